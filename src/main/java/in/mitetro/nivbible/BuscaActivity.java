/*
 * Search-results screen: stores the term from the "textoBusca" extra on the activity, then loads
 * the bundled busca.html into the configured WebView.
 */
package in.mitetro.nivbible;

import android.os.Bundle;

public class BuscaActivity extends AbstractActivity {

	private static final String BUSCA_HTML = "file:///android_asset/www/busca.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busca_activity);
		
		webview = findViewById(R.id.webView1);
		configurarWebView(savedInstanceState);
		setTextoBusca(getIntent().getExtras().getString("textoBusca"));
		webview.loadUrl(BUSCA_HTML);
	}

}
