/*
 * Shows a book's chapters: takes the book code from the starting intent, then loads the chapter
 * page into the inherited WebView and sets up its ad view.
 */
package in.mitetro.nivbible;

import android.os.Bundle;

public class CapituloActivity extends AbstractActivity {

	private static final String CAPITULO_HTML = "file:///android_asset/www/capitulo.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capitulo_activity);

		webview = findViewById(R.id.webView1);
		configurarWebView(savedInstanceState);
		setCodigoLivro(getIntent().getExtras().getString("codigoLivro"));
		webview.loadUrl(CAPITULO_HTML);

		configurarWebViewAd();
	}

}
