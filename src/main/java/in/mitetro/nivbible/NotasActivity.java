/*
 * Note editor for one verse. It fills the text box with the current note and the verse title from
 * the intent extras. Cancel returns to VersiculoActivity with gravar=false. Save returns with
 * gravar=true and the trimmed text. Both pass the chapter code back and finish this screen. Clear
 * only empties the box.
 */
package in.mitetro.nivbible;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class NotasActivity extends AbstractActivity {

	private EditText editText1;
	
	private TextView textView1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notas_activity);
		
		editText1 = findViewById(R.id.editText1);
		// Requires extras on the intent; a missing note shows an empty box instead of null.
		String anotacao = getIntent().getExtras().getString("anotacao");
		editText1.setText(anotacao == null ? "" : anotacao);
		
		textView1 = findViewById(R.id.textView1);
		textView1.setText(getIntent().getExtras().getString("tituloVersiculo") + " - Notes");

		Button cancelar = findViewById(R.id.button3);
		cancelar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent(v.getContext(), VersiculoActivity.class);
				// Reorders the existing VersiculoActivity to the front; its onNewIntent replaces
				// its intent so checkGravar sees these extras when it resumes.
				it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				
				it.putExtra("codigoCapitulo", getIntent().getExtras().getString("codigoCapitulo"));
				it.putExtra("gravar", false);

				startActivity(it);
				finish();
			}
		});

		Button limpar = findViewById(R.id.button2);
		limpar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				editText1.setText("");
			}
		});

		Button gravar = findViewById(R.id.button1);
		gravar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent(v.getContext(), VersiculoActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				it.putExtra("gravar", true);
				it.putExtra("codigoCapitulo", getIntent().getExtras().getString("codigoCapitulo"));
				// Trimmed before sending, so "  note  " arrives as "note".
				it.putExtra("textoNota", editText1.getText().toString().trim());
				startActivity(it);
				finish();
			}
		});
	}

}
