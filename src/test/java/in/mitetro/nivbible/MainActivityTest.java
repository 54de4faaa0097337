/*
 * Tests the main screen started as the launcher does: the database copy, the book list the page
 * asks for, the ad view, the options menu and menu key, the quit prompt and the page buttons. Each
 * bridge call is made directly on the WebAppInterface, and its answer is read from the javascript:
 * URL the WebView loads. Started activities are checked through the next intent Robolectric
 * recorded.
 */
package in.mitetro.nivbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

	@Test
	public void startCopiesTheDatabaseAndListsTheBooks() throws Exception {
		MainActivity main = iniciar();
		// 1189 chapter rows show that the whole database was copied, not just created.
		assertEquals("1189", consultar(main, "select count(*) from capitulo"));
		assertTrue(pagina(main, "index.html").contains("Android.listarLivros('mostrarLivros')"));
		// The second WebView loads the ad page.
		assertEquals("http://publisher.example/nivAd.html", shadowOf(main.webview2).getLastLoadedUrl());

		android(main).listarLivros("mostrarLivros");
		JSONArray livros = resposta(main, "mostrarLivros").getJSONArray("dados");
		// Sixty-six books, with Genesis first and Revelation last.
		assertEquals(66, livros.length());
		assertEquals("Genesis", livros.getJSONObject(0).getString("titulo"));
		assertEquals("Revelation", livros.getJSONObject(65).getString("titulo"));
	}

	@Test
	public void incompleteDatabaseIsCopiedAgainAndAFullOneKept() {
		// Leaves a database with a single chapter row where the copy would go, so start-up must
		// treat it as incomplete and copy over it.
		SQLiteDatabase antigo = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("biblianiv.db"), null);
		antigo.execSQL("create table capitulo (codigo integer)");
		antigo.execSQL("insert into capitulo values (1)");
		antigo.close();
		MainActivity main = iniciar();
		assertEquals("1189", consultar(main, "select count(*) from capitulo"));

		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("biblianiv.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Sets a verse note, then starts a second MainActivity; the note survives, so a full
		// database is kept and not copied again.
		db.execSQL("update versiculo set anotacao = 'kept' where codigo = 1");
		db.close();
		assertTrue(Robolectric.setupActivity(MainActivity.class).dataBaseCriada);
		assertEquals("kept", consultar(main, "select anotacao from versiculo where codigo = 1"));
	}

	@Test
	public void bookOpensItsChapters() throws Exception {
		// Book code 2 opens Exodus.
		android(iniciar()).chamarCapitulos("2");
		CapituloActivity capitulos = proxima(CapituloActivity.class).get();
		assertTrue(pagina(capitulos, "capitulo.html").contains("Android.listarCapitulos('mostrarCapitulos')"));

		android(capitulos).listarCapitulos("mostrarCapitulos");
		JSONObject resposta = resposta(capitulos, "mostrarCapitulos");
		assertEquals("Exodus", resposta.getString("titulo_livro"));
		JSONArray dados = resposta.getJSONArray("dados");
		assertEquals(40, dados.length());
		// Chapter codes run on across books, so Exodus's 40 chapters start at 51, after Genesis's
		// 50.
		assertEquals(51, dados.getJSONObject(0).getInt("codigo"));
	}

	@Test
	public void optionsMenuGoesHomeSearchesAndSharesTheApp() {
		MainActivity main = iniciar();
		// Home brings the existing MainActivity to the front rather than stacking a new one.
		shadowOf(main).clickMenuItem(R.id.inicio);
		Intent inicio = proximaIntent();
		assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
		assertTrue((inicio.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

		shadowOf(main).clickMenuItem(R.id.buscar);
		// Search only opens the dialog here; the search itself is covered in BuscaActivityTest.
		assertEquals("Word search", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		shadowOf(main).clickMenuItem(R.id.compartilhar);
		Intent compartilhar = proximaIntent();
		assertEquals(Intent.ACTION_SEND, compartilhar.getAction());
		// The shared text must name the nivbible.apk file.
		assertTrue(compartilhar.getStringExtra(Intent.EXTRA_TEXT).contains("nivbible.apk"));
	}

	@Test
	public void menuKeyOpensTheMenu() {
		MainActivity main = iniciar();
		assertNull(shadowOf(main.getApplication()).getLatestPopupWindow());
		// The menu key goes to onKeyUp and must open a popup window where there was none before.
		main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(main.getApplication()).getLatestPopupWindow() != null);
	}

	@Test
	public void backAndQuitAskBeforeGoingHome() {
		MainActivity main = iniciar();
		shadowOf(main).clickMenuItem(R.id.sair);
		assertEquals("Are you sure you want to quit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Dismissing this prompt clears the way for the back key's own prompt to be fetched next.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog sair = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to quit?", shadowOf(sair).getMessage());
		// Confirming starts the home screen through an ACTION_MAIN intent with CATEGORY_HOME.
		sair.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = proximaIntent();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void pageButtonsGoBackAndHome() {
		android(iniciar()).chamarCapitulos("1");
		CapituloActivity capitulos = proxima(CapituloActivity.class).get();
		// The page's home button brings MainActivity back to the front, and its finish button
		// closes the current activity.
		android(capitulos).home();
		Intent home = proximaIntent();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

		android(capitulos).finish();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(capitulos.isFinishing());
	}

	@Test
	public void adLinkOpensInTheBrowser() {
		MainActivity main = iniciar();
		// Returning true means the ad WebView does not load the link itself; an ACTION_VIEW intent
		// for the same address is started instead.
		assertTrue(shadowOf(main.webview2).getWebViewClient().shouldOverrideUrlLoading(main.webview2,
				"https://ads.example/offer"));
		Intent ver = proximaIntent();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		assertEquals(Uri.parse("https://ads.example/offer"), ver.getData());
	}
}
