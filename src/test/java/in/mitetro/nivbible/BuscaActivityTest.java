/*
 * Tests the word search end to end. The buscar helper opens the search dialog through the bridge,
 * types a word and presses OK, and each test checks what starts next. The search page then calls
 * the bridge's buscar, whose worker thread answers with a javascript: call that resposta parses. A
 * chapter from the results then opens with the word marked.
 */
package in.mitetro.nivbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BuscaActivityTest extends AppTest {

	/** Types the word in the search dialog that the page's search button opens. */
	private void buscar(MainActivity main, String palavra) {
		android(main).abrirModalBusca();
		// Runs the pending main-looper work so the dialog exists before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialogo).getView()).setText(palavra);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void shortWordOnlyWarns() {
		buscar(iniciar(), "li");
		assertEquals("Type at least three characters.", ShadowToast.getTextOfLatestToast());
		// Two letters stop at the toast, and no activity is started.
		assertNull(proximaIntent());
	}

	@Test
	public void wordFindsChaptersThatOpenWithTheWordMarked() throws Exception {
		buscar(iniciar(), "light");
		BuscaActivity busca = proxima(BuscaActivity.class).get();
		assertTrue(pagina(busca, "busca.html").contains("Android.buscar('mostrarBusca')"));
		android(busca).buscar("mostrarBusca");
		JSONObject resposta = resposta(busca, "mostrarBusca");
		// count is 4 while only three books come back, so results are grouped by book, with
		// Genesis holding two chapters.
		assertEquals(4, resposta.getInt("count"));
		JSONArray livros = resposta.getJSONArray("dados");
		assertEquals(3, livros.length());
		assertEquals("Genesis", livros.getJSONObject(0).getString("tituloLivro"));
		JSONArray genesis = livros.getJSONObject(0).getJSONArray("capitulos");
		assertEquals(2, genesis.length());
		assertEquals("Revelation", livros.getJSONObject(2).getString("tituloLivro"));
		// the worker thread ends once it has answered
		aguardar(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().startsWith(WebAppInterface.class.getName())));

		// Opens the second Genesis chapter from the results in VersiculoActivity.
		android(busca).chamarVersiculos(genesis.getJSONObject(1).getString("codigoCapitulo"));
		VersiculoActivity versiculos = proxima(VersiculoActivity.class).get();
		android(versiculos).listarVersiculos("mostrarVersiculos");
		String texto = resposta(versiculos, "mostrarVersiculos").getJSONArray("dados").getJSONObject(1).getString("texto");
		// The word was typed as light but comes back in upper case inside a red bold tag.
		assertTrue(texto, texto.contains("<b style=\"color : red\">LIGHT</b>"));
	}

	@Test
	public void apostropheInTheWordIsSearchedAsTyped() throws Exception {
		// The apostrophe and the space stay in the search term and still yield one match, in
		// Exodus.
		buscar(iniciar(), "fathers' flocks");
		BuscaActivity busca = proxima(BuscaActivity.class).get();
		android(busca).buscar("mostrarBusca");
		JSONObject resposta = resposta(busca, "mostrarBusca");
		assertEquals(1, resposta.getInt("count"));
		assertEquals("Exodus", resposta.getJSONArray("dados").getJSONObject(0).getString("tituloLivro"));
	}
}
