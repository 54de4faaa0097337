/*
 * Chapter screen: loads versiculo.html in the configured WebView using the chapter code and search
 * text from the extras. Each verse gets a context menu to highlight, share or annotate through
 * WebAppInterface. Notes return from NotasActivity as extras. checkGravar saves them on creation
 * and on each resume, then drops the flag so the same intent is not saved twice.
 */
package in.mitetro.nivbible;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

public class VersiculoActivity extends AbstractActivity {
	
	private static final String VERSICULO_HTML = "file:///android_asset/www/versiculo.html";

	private String tituloVersiculo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capitulo_activity);
		
		webview = findViewById(R.id.webView1);
		configurarWebView(savedInstanceState);
		setCodigoCapitulo(getIntent().getExtras().getString("codigoCapitulo"));
		setTextoBusca(getIntent().getExtras().getString("textoBusca"));
		webview.loadUrl(VERSICULO_HTML);
		
		// Runs after configurarWebView so webAppInterface exists; onResume calls it again for
		// intents delivered by reordering.
		checkGravar();
		configurarWebViewAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		checkGravar();
	}

	// grava a nota recebida quando o extra "gravar" vier true
	private void checkGravar() {
		// getBoolean yields false when the extra is absent, so a plain open saves nothing.
		if (getIntent().getExtras().getBoolean("gravar")) {
			webAppInterface.gravarNotas(getIntent().getExtras().getString("textoNota"));
			// saved once: a later onResume must not write it again on another verse
			getIntent().removeExtra("gravar");
		}
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Built from the verse number stored earlier through setNumeroVersiculo and kept in the
		// field, so the notes screen receives the same title.
		String tituloVersiculo = "Verse " + getNumeroVersiculo();
		setTituloVersiculo(tituloVersiculo);
				
		if (menu != null) {
			menu.setHeaderTitle(tituloVersiculo);
		}
		
		getMenuInflater().inflate(R.menu.context_menu, menu);
		
		// Index 1 is the second item of context_menu; its label switches with the current
		// highlight flag.
		MenuItem item = menu.getItem(1);
		
		if (isDestaque()) {
			item.setTitle("Remove highlight");
		} else {
			item.setTitle("Highlight");
		}
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			case R.id.marcarVersiculo:
				webAppInterface.marcarVersiculo();
				break;
				
			case R.id.compartilharVersiculo:
				webAppInterface.compartilharVersiculo();
				break;
				
			case R.id.anotacoes:
				Intent it = new Intent(this, NotasActivity.class);
				it.putExtra("tituloVersiculo", this.tituloVersiculo);
				it.putExtra("codigoCapitulo", getCodigoCapitulo());
				// The current note is passed so the editor opens with the existing text.
				it.putExtra("anotacao", webAppInterface.obterAnotacao());
				startActivity(it);
				break;
		};

		return super.onContextItemSelected(item);
	}

	public String getTituloVersiculo() {
		return tituloVersiculo;
	}

	public void setTituloVersiculo(String tituloVersiculo) {
		this.tituloVersiculo = tituloVersiculo;
	}
	
}
