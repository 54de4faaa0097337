/*
 * Follows the song flow: the main page lists songs through the bridge and a filter narrows them.
 * Choosing a song opens MusicaActivity, whose page asks for that song's details.
 */
package in.mitetro.nivbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class MusicaActivityTest extends AppTest {

	@Test
	public void songsAreListedFilteredAndOpened() throws Exception {
		MainActivity main = iniciar();
		assertTrue(pagina(main, "index.html").contains("Android.listarMusicas('mostrarMusicas'"));
		// An empty filter returns all three songs.
		android(main).listarMusicas("todas", "");
		JSONArray todas = resposta(main, "todas").getJSONArray("dados");
		assertEquals(3, todas.length());
		assertEquals(12, todas.getJSONObject(2).getInt("numero"));

		// This filter keeps two of the three: Evening Hymn and song 12, River Song.
		android(main).listarMusicas("filtradas", "2 - ");
		JSONArray filtradas = resposta(main, "filtradas").getJSONArray("dados");
		assertEquals(2, filtradas.length());
		assertEquals("Evening Hymn", filtradas.getJSONObject(0).getString("titulo"));
		assertEquals("River Song", filtradas.getJSONObject(1).getString("titulo"));

		android(main).chamarMusica(filtradas.getJSONObject(1).getString("codigo"));
		MusicaActivity musica = proxima(MusicaActivity.class).get();
		assertTrue(pagina(musica, "musica.html").contains("Android.detalharMusica('mostrarMusica')"));
		android(musica).detalharMusica("mostrarMusica");
		JSONObject detalhe = resposta(musica, "mostrarMusica").getJSONArray("dados").getJSONObject(0);
		assertEquals("River Song", detalhe.getString("titulo"));
		// The song text reaches the page with an HTML <br> break, and each song carries its own
		// url.
		assertEquals("Sample words: the river runs, the river sings,<br>and carries us along.", detalhe.getString("texto"));
		assertEquals("https://songs.example/12", detalhe.getString("url"));
	}
}
