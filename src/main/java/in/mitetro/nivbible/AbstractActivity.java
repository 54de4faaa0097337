/*
 * Base activity for the app's screens. It applies fade transitions on lifecycle events and keeps
 * the screen on. It sets up a JavaScript-enabled WebView bridged to a WebAppInterface under the
 * name "Android", plus a second WebView whose link clicks open outside the app. It handles the
 * options menu: quit confirmation, return to the main screen, sharing a text, and a word-search
 * dialog. It also holds per-screen state through getters and setters. Subclasses must assign
 * webview from their layout before calling configurarWebView, then load their page.
 */
package in.mitetro.nivbible;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

public class AbstractActivity extends AppCompatActivity {
	public WebView webview;
	public WebView webview2;
	/**
	 * Written by DataBaseHelper when its context is this activity: set from the startup check, and
	 * set to true later from the copy thread once the copy finishes.
	 */
	public boolean dataBaseCriada;
	public boolean kill = false;
	/**
	 * Null until configurarWebView runs; subclasses such as VersiculoActivity call into it after
	 * that.
	 */
	WebAppInterface webAppInterface;

	private Menu mainMenu;

	private String codigoLivro;
	private String codigoCapitulo;
	private String codigoVersiculo;
	private String numeroVersiculo;
	private String textoBusca;
	private boolean destaque;
	private String codigoMusica;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fade is requested before super.onCreate so it applies to the window's entrance.
		overridePendingTransition();
		// Keeps the display awake for as long as this activity's window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition();
	}

	/**
	 * Uses the system fade-in and fade-out animations; it is called after each lifecycle step and
	 * after back, so every screen switch uses the same fade.
	 */
	private void overridePendingTransition() {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		overridePendingTransition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Screens are brought back with FLAG_ACTIVITY_REORDER_TO_FRONT, which delivers the new
		// intent here instead of to onCreate; replacing it lets later getIntent calls, such as
		// checkGravar in VersiculoActivity, see the new extras.
		setIntent(intent);
	}

	/**
	 * The Handler binds to the calling thread's Looper, so this must be called from a thread that
	 * has one, normally the UI thread.
	 */
	public void toast(final String text) {
		new Handler().post(new Runnable() {
			public void run() {
				Toast.makeText(AbstractActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void configurarWebView(Bundle savedInstanceState) {
        // Page start and finish just defer to the default behaviour; only load errors add a short
        // toast carrying the error description.
        webview.setWebViewClient(new WebViewClient() {
             public void onPageFinished(WebView view, String url) {
                 super.onPageFinished(view, url);
             }
             
             public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	 super.onPageStarted(view, url, favicon);
             }
             
         	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         		Toast.makeText(getApplicationContext(), "Erro! " + description, Toast.LENGTH_SHORT).show();
         	}
        });
        
        // The bridge is registered and JavaScript is enabled before any page loads, because
        // subclasses call loadUrl only after this method returns.
        webAppInterface = new WebAppInterface(this, savedInstanceState);
        webview.addJavascriptInterface(webAppInterface, "Android");
        WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
        webview.setWebChromeClient(new WebChromeClient() {
        	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
        	};
        });
        
        // Pinch zoom plus the built-in zoom controls for reading text.
        webview.getSettings().setSupportZoom(true); 
        webview.getSettings().setBuiltInZoomControls(true);
		
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    }
	
	/**
	 * Requires a layout containing R.id.webView2; the MainActivity and VersiculoActivity
	 * subclasses call it after setContentView.
	 */
	protected void configurarWebViewAd() {
		webview2 = findViewById(R.id.webView2);
        webview2.setWebChromeClient(new WebChromeClient());
		
        webview2.setWebViewClient(new WebViewClient() {
			  @Override
			  public boolean shouldOverrideUrlLoading(WebView view, String url) {
			     Uri uri = Uri.parse(url);
			     Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			     intent.addCategory(Intent.CATEGORY_BROWSABLE);
			     intent.setComponent(null);
			     intent.setSelector(null);
			     startActivity(intent);
			     return true;
			  }
			});
		
		WebSettings webSettings = webview2.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		webview2.loadUrl("http://publisher.example/nivAd.html");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Kept so the hardware menu key in onKeyUp can trigger the settings item.
		mainMenu = menu;
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// On MENU key release it triggers the settings item and reports the key as consumed, even
		// when the menu has not been created yet. Every other key, and any non-UP action, goes to
		// super.
		boolean consumed = true;
		
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					if (mainMenu != null) {
						mainMenu.performIdentifierAction(R.id.menu_settings, 0);
					}
					break;
				default:
					consumed = super.onKeyUp(keyCode, event);
					break;
			}
		} else {
			consumed = super.onKeyUp(keyCode, event);
		}
		
		return consumed;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		
		switch (item.getItemId()) {
			// Each handled case breaks out and still returns super's result below.
			case R.id.sair:
				confirmarSaida();
				break;
				
			case R.id.inicio:
				Intent it = new Intent(this, MainActivity.class);
				// Brings an existing MainActivity forward instead of stacking a new copy.
				it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(it);
				break;
				
			case R.id.compartilhar:

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Download #NIV #Bible http://nivbible.publisher.example/nivbible.apk");
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
				break;

			case R.id.buscar:
				abrirModalBusca();
				break;
		};

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Opens a text dialog; only input longer than two characters starts BuscaActivity. For
	 * example, "God" (3 chars) opens a search with textoBusca "God", while "of" shows a toast.
	 */
	public void abrirModalBusca() {
		final EditText input = new EditText(this);

		new AlertDialog.Builder(AbstractActivity.this)
			.setIcon(android.R.drawable.ic_menu_search)
			.setTitle("Word search")
			.setView(input)
			.setPositiveButton("Search", new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int whichButton) {
					
					String valueBusca = input.getText().toString();
					
					if (valueBusca != null && valueBusca.length() > 2) {
					
						Intent it = new Intent(AbstractActivity.this, BuscaActivity.class);
						it.putExtra("textoBusca", valueBusca);
						AbstractActivity.this.startActivity(it);
						
					} else {
						toast("Type at least three characters.");
					}

				}
			})
		.setNegativeButton("Cancel", null).show();
	}
	
	/**
	 * "Yes" launches the home screen as a new task and does not finish this activity, so the app
	 * stays in the background.
	 */
	protected void confirmarSaida() {
		new AlertDialog.Builder(AbstractActivity.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("Confirm")
			.setMessage("Are you sure you want to quit?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
					
				}
			})
		.setNegativeButton("No", null).show();
	}

	/**
	 * Plain fields with no validation; subclasses fill them from intent extras, and they live only
	 * as long as this activity instance.
	 */
	public String getCodigoLivro() {
		return codigoLivro;
	}

	public void setCodigoLivro(String codigoLivro) {
		this.codigoLivro = codigoLivro;
	}

	public String getCodigoCapitulo() {
		return codigoCapitulo;
	}

	public void setCodigoCapitulo(String codigoCapitulo) {
		this.codigoCapitulo = codigoCapitulo;
	}

	public String getCodigoVersiculo() {
		return codigoVersiculo;
	}

	public void setCodigoVersiculo(String codigoVersiculo) {
		this.codigoVersiculo = codigoVersiculo;
	}

	public String getNumeroVersiculo() {
		return numeroVersiculo;
	}

	public void setNumeroVersiculo(String numeroVersiculo) {
		this.numeroVersiculo = numeroVersiculo;
	}

	public String getTextoBusca() {
		return textoBusca;
	}

	public void setTextoBusca(String textoBusca) {
		this.textoBusca = textoBusca;
	}

	public boolean isDestaque() {
		return destaque;
	}

	public void setDestaque(boolean destaque) {
		this.destaque = destaque;
	}

	public String getCodigoMusica() {
		return codigoMusica;
	}

	public void setCodigoMusica(String codigoMusica) {
		this.codigoMusica = codigoMusica;
	}
}
