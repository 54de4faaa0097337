/*
 * Shows one song: takes the song code from the starting intent, then loads the song page into the
 * inherited WebView, reusing the chapter layout, and sets up the ad view.
 */
package in.mitetro.nivbible;

import android.os.Bundle;

public class MusicaActivity extends AbstractActivity {

	private static final String MUSICA_HTML = "file:///android_asset/www/musica.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capitulo_activity);

		webview = findViewById(R.id.webView1);
		configurarWebView(savedInstanceState);
		setCodigoMusica(getIntent().getExtras().getString("codigoMusica"));
		webview.loadUrl(MUSICA_HTML);

		configurarWebViewAd();
	}

}
