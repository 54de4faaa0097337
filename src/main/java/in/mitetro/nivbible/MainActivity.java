/*
 * Home screen: loads the bundled index.html in the configured WebView, then the secondary page in
 * webView2. The back key asks for quit confirmation instead of leaving.
 */
package in.mitetro.nivbible;

import android.os.Bundle;
import android.view.KeyEvent;

public class MainActivity extends AbstractActivity {
	
	private static final String INDEX_HTML = "file:///android_asset/www/index.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		webview = findViewById(R.id.webView1);
		configurarWebView(savedInstanceState);
        webview.loadUrl(INDEX_HTML);
        
        configurarWebViewAd();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows the confirmation and skips super.onKeyDown, returning false; every other key
		// goes to super.
		boolean consumed = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmarSaida();
		} else {
			// é backbutton?
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				confirmarSaida();
			} else {
				consumed = super.onKeyDown(keyCode, event);
			}
		}
		return consumed;
	}
	
}
