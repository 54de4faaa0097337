/*
 * Tests a chapter's verse screen: listing its verses, wrapping between the first and last chapter,
 * and the verse menu that a tap on a verse opens through the bridge. The menu's highlight, share
 * and notes items are picked by id. Their effects are checked in the page's javascript: calls, the
 * started intents and the database. Notes go through NotasActivity, whose answer comes back to the
 * same VersiculoActivity as a new intent.
 */
package in.mitetro.nivbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class VersiculoActivityTest extends AppTest {

	/**
	 * Opens a chapter from the main page and returns its controller, already set up, so a test can
	 * later pause it and deliver a new intent.
	 */
	private ActivityController<VersiculoActivity> capitulo(String codigoCapitulo) {
		android(iniciar()).chamarVersiculos(codigoCapitulo);
		return proxima(VersiculoActivity.class);
	}

	/** Taps a verse on the page and returns the verse menu that opens. */
	private AlertDialog menu(VersiculoActivity versiculos, String codigo, boolean destaque) {
		// The verse code is passed as both of the first two arguments; destaque tells the menu
		// whether the verse is highlighted now.
		android(versiculos).abrirContextoVersiculo(codigo, codigo, destaque);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private MenuItem item(AlertDialog menu, int posicao) {
		return (MenuItem) menu.getListView().getAdapter().getItem(posicao);
	}

	/** Picks an item of the verse menu as a tap on it does. */
	private void escolher(AlertDialog menu, int id) {
		ListView lista = menu.getListView();
		// Looks items up by id, so tests do not depend on menu order, and clicks each matching
		// row.
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			if (item(menu, i).getItemId() == id) {
				shadowOf(lista).performItemClick(i);
			}
		}
		// Lets the click's main-looper work run before the test checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chapterListsItsVerses() throws Exception {
		VersiculoActivity versiculos = capitulo("1").get();
		String pagina = pagina(versiculos, "versiculo.html");
		assertTrue(pagina.contains("Android.listarVersiculos('mostrarVersiculos')"));
		assertTrue(pagina.contains("function atualizarDestaque(codigo, destaque)"));
		assertTrue(pagina.contains("function atualizarNotas(codigo, texto)"));
		android(versiculos).listarVersiculos("mostrarVersiculos");
		JSONObject resposta = resposta(versiculos, "mostrarVersiculos");
		assertEquals("Genesis 1", resposta.getString("titulo"));
		JSONArray dados = resposta.getJSONArray("dados");
		// The sample chapter has three verses and the third is numbered 4, so verse numbers need
		// not follow list positions.
		assertEquals(3, dados.length());
		assertEquals("Sample text: the fields were green and the rivers ran to the sea.",
				dados.getJSONObject(1).getString("texto"));
		assertEquals("A note kept with this verse.", dados.getJSONObject(1).getString("anotacao"));
		assertEquals(4, dados.getJSONObject(2).getInt("numero"));
		assertTrue(dados.getJSONObject(2).getBoolean("destaque"));
	}

	@Test
	public void previousAndNextWrapAround() {
		VersiculoActivity primeiro = capitulo("1").get();
		// Previous from chapter 1 wraps to the last chapter, 1189, and next from 1189 wraps back
		// to 1.
		android(primeiro).anterior();
		VersiculoActivity ultimo = proxima(VersiculoActivity.class).get();
		assertEquals("1189", ultimo.getCodigoCapitulo());
		android(ultimo).proximo();
		assertEquals("1", proxima(VersiculoActivity.class).get().getCodigoCapitulo());
	}

	@Test
	public void verseMenuOffersHighlightByState() {
		VersiculoActivity versiculos = capitulo("1").get();
		AlertDialog menu = menu(versiculos, "4", true);
		assertEquals("Verse 4", shadowOf(menu).getTitle());
		// The second item reads Remove highlight for a highlighted verse and Highlight otherwise.
		assertEquals("Remove highlight", item(menu, 1).getTitle());
		menu.dismiss();
		assertEquals("Highlight", item(menu(versiculos, "1", false), 1).getTitle());
	}

	@Test
	public void highlightFlipsTheVerse() {
		VersiculoActivity versiculos = capitulo("1").get();
		escolher(menu(versiculos, "1", false), R.id.marcarVersiculo);
		// Highlighting verse 1, which starts unhighlighted, flips it to true: the page is told
		// through atualizarDestaque and the column reads 1.
		aguardarUrl(versiculos, "javascript:atualizarDestaque(1,true)");
		assertEquals("1", consultar(versiculos, "select destaque from versiculo where codigo = 1"));
	}

	@Test
	public void shareSendsTheVerseText() {
		VersiculoActivity versiculos = capitulo("1").get();
		escolher(menu(versiculos, "1", false), R.id.compartilharVersiculo);
		Intent enviar = proximaIntent();
		assertEquals(Intent.ACTION_SEND, enviar.getAction());
		// The shared text is the verse in quotes, then the book and chapter:verse, with more text
		// after a final dash.
		assertTrue(enviar.getStringExtra(Intent.EXTRA_TEXT).startsWith(
				"\"Sample text: at the start the morning light rose over the quiet hills.\" - Genesis 1:1 - "));
	}

	@Test
	public void notesOpenWithTheStoredNoteAndSaveOrCancel() {
		ActivityController<VersiculoActivity> controle = capitulo("1");
		VersiculoActivity versiculos = controle.get();
		escolher(menu(versiculos, "2", false), R.id.anotacoes);
		NotasActivity notas = proxima(NotasActivity.class).get();
		// The notes screen opens titled with the verse and filled with its stored note.
		assertEquals("Verse 2 - Notes", ((TextView) notas.findViewById(R.id.textView1)).getText().toString());
		EditText texto = notas.findViewById(R.id.editText1);
		assertEquals("A note kept with this verse.", texto.getText().toString());
		// button2 clears the text, and button1 saves and finishes.
		notas.findViewById(R.id.button2).performClick();
		assertEquals("", texto.getText().toString());
		texto.setText("God's new note");
		notas.findViewById(R.id.button1).performClick();
		assertTrue(notas.isFinishing());
		// Returns to the chapter as Android would: pause, the new intent from NotasActivity, then
		// resume. The save then reaches both the database and the page, apostrophe included.
		controle.pause().newIntent(proximaIntent()).resume();
		aguardarUrl(versiculos, "javascript:atualizarNotas(2,\"God's new note\")");
		assertEquals("God's new note", consultar(versiculos, "select anotacao from versiculo where codigo = 2"));
		// once saved, a later return to the chapter does not save it again on another verse
		assertFalse(versiculos.getIntent().getBooleanExtra("gravar", false));

		escolher(menu(versiculos, "2", false), R.id.anotacoes);
		notas = proxima(NotasActivity.class).get();
		((EditText) notas.findViewById(R.id.editText1)).setText("discarded");
		// button3 cancels: the returning intent carries gravar false, and the stored note is left
		// as it was.
		notas.findViewById(R.id.button3).performClick();
		Intent cancelar = proximaIntent();
		assertFalse(cancelar.getBooleanExtra("gravar", true));
		controle.pause().newIntent(cancelar).resume();
		assertEquals("God's new note", consultar(versiculos, "select anotacao from versiculo where codigo = 2"));
	}
}
