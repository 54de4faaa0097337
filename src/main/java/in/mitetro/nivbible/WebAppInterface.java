/*
 * Connects the page in an Android webview to the app's SQLite data on books, chapters, verses and
 * songs, and to navigation between activities. Navigation methods start the target activity with
 * codes passed as string extras. Callback-style query methods run on a new thread and read the
 * current book, chapter, verse, song or search text from the shared activity. They build a JSON
 * object and hand it to rodarComando, which posts a javascript: URL to the UI thread. Every
 * database method releases its cursor and database through fecharConexoes in a finally block.
 */
package in.mitetro.nivbible;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods exposed to the JavaScript running inside the activity's webview.
 * Database queries run on background threads and their results are handed
 * back to the page through JavaScript callbacks.
 */
public class WebAppInterface {
	/**
	 * Shared with every bridge method: its getters supply the current codes and search text, and
	 * its webview receives every JavaScript callback.
	 */
	AbstractActivity activity;
	/**
	 * Every query method opens its own database from this helper and closes it again when done.
	 */
	DataBaseHelper dbHelper;

	/** Instantiate the interface and set the context */
	public WebAppInterface(AbstractActivity activity, Bundle savedInstanceState) {
		this.activity = activity;
		dbHelper = new DataBaseHelper(activity, savedInstanceState);
	}

	/**
	 * Passes the book code from the page unchanged, as a string extra under codigoLivro.
	 */
	@JavascriptInterface
	public void chamarCapitulos(String codigoLivro) {
		Intent i = new Intent(activity, CapituloActivity.class);
		i.putExtra("codigoLivro", codigoLivro);
		activity.startActivity(i);
	}

	/**
	 * Passes the song code from the page unchanged, as a string extra under codigoMusica.
	 */
	@JavascriptInterface
	public void chamarMusica(String codigoMusica) {
		Intent i = new Intent(activity, MusicaActivity.class);
		i.putExtra("codigoMusica", codigoMusica);
		activity.startActivity(i);
	}

	/**
	 * Also forwards this activity's current search text under textoBusca, next to the chapter
	 * code.
	 */
	@JavascriptInterface
	public void chamarVersiculos(String codigoCapitulo) {
		Intent i = new Intent(activity, VersiculoActivity.class);
		i.putExtra("codigoCapitulo", codigoCapitulo);
		i.putExtra("textoBusca", activity.getTextoBusca());
		activity.startActivity(i);
	}

	/**
	 * With REORDER_TO_FRONT, an existing MainActivity in the task is moved forward rather than a
	 * second one being created.
	 */
	@JavascriptInterface
	public void home() {
		Intent i = new Intent(activity, MainActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(i);
	}

	/**
	 * Steps back one chapter code from the activity's current one. Unlike chamarVersiculos, it
	 * sends no search text.
	 */
	@JavascriptInterface
	public void anterior() {
		Intent i = new Intent(activity, VersiculoActivity.class);
		// Integer.valueOf throws NumberFormatException if the current chapter code is not numeric,
		// so the method then fails before any activity starts.
		int codigoCapitulo = Integer.valueOf(activity.getCodigoCapitulo()) - 1;
		// wrap around from the first chapter to the last one (1189)
		if (codigoCapitulo == 0)
			codigoCapitulo = 1189;
		i.putExtra("codigoCapitulo", codigoCapitulo + "");
		activity.startActivity(i);
	}

	@JavascriptInterface
	public void proximo() {
		Intent i = new Intent(activity, VersiculoActivity.class);
		// For code 1189, 1189 + 1 = 1190, which the check below turns into 1.
		int codigoCapitulo = Integer.valueOf(activity.getCodigoCapitulo()) + 1;
		// wrap around from the last chapter back to the first one
		if (codigoCapitulo == 1190)
			codigoCapitulo = 1;
		i.putExtra("codigoCapitulo", codigoCapitulo + "");
		activity.startActivity(i);
	}

	/**
	 * Posts the back press to the UI thread, since bridge calls run on another thread. Closing
	 * from the page then behaves like the back key.
	 */
	@JavascriptInterface
	public void finish() {
		activity.runOnUiThread(new Runnable() {

			public void run() {
				activity.onBackPressed();
			}
		});
	}

	@JavascriptInterface
	public void abrirModalBusca() {
		activity.runOnUiThread(new Runnable() {

			public void run() {
				// The dialog has to be built on the UI thread, but bridge calls arrive on a
				// different thread.
				activity.abrirModalBusca();
			}
		});
	}

	/**
	 * Finds the chapters whose verses contain the activity's search text and returns them grouped
	 * by book. Example: rows (Genesis, 1), (Genesis, 3), (Exodus, 2) give two book entries holding
	 * two and one chapters, with count 3.
	 */
	@JavascriptInterface
	public void buscar(final String callback) {
		new Thread(new Runnable() {

			public void run() {
				String selectQuery = "SELECT distinct " + "l.titulo as tituloLivro, "
						+ "c.titulo as tituloCapitulo, " + "c.codigo as codigoCapitulo "
						+ "FROM versiculo v, capitulo c, livro l "
						+ "WHERE v.codigo_capitulo = c.codigo and c.codigo_livro = l.codigo "
						+ "and v.texto like ? order by l.numero, c.numero, v.numero limit 101";
				// The term is wrapped for LIKE and bound as a parameter, so "God's love" becomes
				// "%God's love%" and matches text containing "God's love".
				String[] args = new String[] { "%" + activity.getTextoBusca() + "%" };
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor c = db.rawQuery(selectQuery, args);
				try {
					// Holds the previous row's book title. The first row's title differs from this
					// start value, so it opens the first group.
					String livro = "";
					JSONArray arrayLivros = new JSONArray();
					JSONArray arrayCapitulos = new JSONArray();
					JSONObject objectLivro;
					JSONObject objectCapitulo;
					int count = 0;
					if (c.moveToFirst()) {
						do {
							String livroConsultado = c.getString(c.getColumnIndex("tituloLivro"));
							// Grouping compares only with the previous row, so it relies on the
							// order by l.numero keeping one book's rows together.
							if (!livro.equals(livroConsultado)) {
								// The fresh array is stored in the book object by reference, so
								// the chapters added to arrayCapitulos afterwards land in that
								// book's list.
								arrayCapitulos = new JSONArray();
								objectLivro = new JSONObject();
								objectLivro.put("tituloLivro", livroConsultado);
								objectLivro.put("capitulos", arrayCapitulos);
								arrayLivros.put(objectLivro);
							}
							objectCapitulo = new JSONObject();
							objectCapitulo.put("codigoCapitulo", c.getInt(c
									.getColumnIndex("codigoCapitulo")));
							objectCapitulo.put("tituloCapitulo", c.getString(c
									.getColumnIndex("tituloCapitulo")));
							arrayCapitulos.put(objectCapitulo);
							livro = livroConsultado;
							count++;
						} while (c.moveToNext());
					}

					JSONObject object = new JSONObject();
					object.put("textoBusca", activity.getTextoBusca());
					// Counts chapter rows, not books; the query's limit keeps it at 101 or fewer.
					object.put("count", count);
					object.put("dados", arrayLivros);

					rodarComando(callback, object);
				} catch (JSONException e) {
					Log.e("erro", e.toString());
				} finally {
					fecharConexoes(db, c);
				}
			}
		}).start();
	}

	/**
	 * Places the JSON text inline as a JavaScript literal inside a call to the named page
	 * function. Example: callback mostrar with {"dados":[]} gives
	 * javascript:mostrar(eval({"dados":[]})). loadUrl is posted to the UI thread because the
	 * callers run on background threads.
	 */
	private void rodarComando(final String callback, JSONObject object) {
		final String comando = "javascript:" + callback + "(eval(" + object.toString() + "))";
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.webview.loadUrl(comando);
			}
		});
	}

	/**
	 * Lists the chapters of the activity's current book in chapter-number order. With no rows, the
	 * callback still runs, with an empty dados array and no titulo_livro key, because putting a
	 * null value removes the key.
	 */
	@JavascriptInterface
	public void listarCapitulos(final String callback) {
		new Thread(new Runnable() {

			public void run() {
				JSONArray array = new JSONArray();
				String tituloLivro = null;
				String selectQuery = "select c.*, l.titulo as titulo_livro from capitulo c "
						+ "inner join livro l on (c.codigo_livro=l.codigo) "
						+ "where c.codigo_livro = ?"
						+ " order by c.numero asc";
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(activity.getCodigoLivro()) });
				try {
					if (c.moveToFirst()) {
						do {
							JSONObject object = new JSONObject();
							object.put("codigo", c.getInt(c.getColumnIndex("codigo")));
							object.put("numero", c.getInt(c.getColumnIndex("numero")));
							object.put("titulo", c.getString(c.getColumnIndex("titulo")));
							object.put("codigo_livro",
									c.getInt(c.getColumnIndex("codigo_livro")));
							// Every row carries the same book title through the join, so only the
							// first one is read.
							if (tituloLivro == null) {
								tituloLivro = c.getString(c.getColumnIndex("titulo_livro"));
							}
							array.put(object);
						} while (c.moveToNext());
					}

					JSONObject object = new JSONObject();
					object.put("titulo_livro", tituloLivro);
					object.put("dados", array);

					rodarComando(callback, object);
				} catch (JSONException e) {
					Log.e("erro", e.toString());
				} finally {
					fecharConexoes(db, c);
				}
			}
		}).start();
	}

	/**
	 * Sends the song with the activity's current code. rodarComando sits inside the moveToFirst
	 * branch, so if no row matches, the page callback is not called.
	 */
	@JavascriptInterface
	public void detalharMusica(final String callback) {
		new Thread(new Runnable() {

			public void run() {
				JSONArray array = new JSONArray();
				String selectQuery = "select * from musica where codigo = ?";
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(activity.getCodigoMusica()) });
				try {
					if (c.moveToFirst()) {
						do {
							JSONObject object = new JSONObject();
							object.put("codigo", c.getInt(c.getColumnIndex("codigo")));
							object.put("numero", c.getInt(c.getColumnIndex("numero")));
							object.put("titulo", c.getString(c.getColumnIndex("titulo")));
							object.put("texto", c.getString(c.getColumnIndex("texto")));
							object.put("url", c.getString(c.getColumnIndex("url")));
							array.put(object);
						} while (c.moveToNext());

						JSONObject object = new JSONObject();
						object.put("dados", array);

						rodarComando(callback, object);
					}					
				} catch (JSONException e) {
					Log.e("erro", e.toString());
				} finally {
					fecharConexoes(db, c);
				}
			}
		}).start();
	}

	/**
	 * Sends all books in book-number order. As in detalharMusica, an empty table produces no
	 * callback.
	 */
	@JavascriptInterface
	public void listarLivros(final String callback) {
		new Thread(new Runnable() {

			public void run() {
				JSONArray array = new JSONArray();
				String selectQuery = "select * from livro order by numero asc";
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor c = db.rawQuery(selectQuery, null);
				try {
					if (c.moveToFirst()) {
						do {
							JSONObject object = new JSONObject();
							object.put("codigo", c.getInt(c.getColumnIndex("codigo")));
							object.put("numero", c.getInt(c.getColumnIndex("numero")));
							object.put("titulo", c.getString(c.getColumnIndex("titulo")));
							array.put(object);
						} while (c.moveToNext());

						JSONObject object = new JSONObject();
						object.put("dados", array);
						
						rodarComando(callback, object);
					}					
				} catch (JSONException e) {
					Log.e("erro", e.toString());
				} finally {
					fecharConexoes(db, c);
				}
			}
		}).start();
	}

	/**
	 * Flips the highlight of the current verse. It writes 0 when the activity reports it
	 * highlighted, and 1 otherwise. Example: destaque false for verse 42 writes 1 and calls
	 * atualizarDestaque(42,true). If the update throws, the page function is not called.
	 */
	@JavascriptInterface
	public void marcarVersiculo() {
		new Thread(new Runnable() {

			public void run() {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					StringBuffer query = new StringBuffer();
					// Only the literal 0 or 1 is joined into the SQL text; the verse code is bound
					// as a parameter.
					query.append("update versiculo set destaque = "
							+ (activity.isDestaque() ? "0" : "1") + " where codigo = ?");
					db.execSQL(query.toString(), new Object[] { String.valueOf(activity.getCodigoVersiculo()) });
					final String comando = "javascript:atualizarDestaque("
							+ activity.getCodigoVersiculo() + "," + !activity.isDestaque() + ")";
					activity.runOnUiThread(new Runnable() {
						
						public void run() {
							activity.webview.loadUrl(comando);	
						}
					});
				} catch (Exception e) {
					Log.e("erro", e.toString());
				} finally {
					fecharConexoes(db, null);
				}
			}
		}).start();
	}

	/**
	 * Saves the note for the verse code held by the activity and then updates the page. An
	 * exception during the update skips the page call and is only logged.
	 */
	@JavascriptInterface
	public void gravarNotas(final String text) {
		new Thread(new Runnable() {

			public void run() {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					StringBuffer query = new StringBuffer();
					query.append("update versiculo set anotacao = ? where codigo = ?");
					// The note is stored as typed. The page callback below gets the same text,
					// quoted as a JSON string.
					db.execSQL(query.toString(), new Object[] { text,
							String.valueOf(activity.getCodigoVersiculo()) });
					final String comando = "javascript:atualizarNotas("+activity.getCodigoVersiculo()+","+JSONObject.quote(text)+")";
					activity.runOnUiThread(new Runnable() {
						
						public void run() {
							activity.webview.loadUrl(comando);	
						}
					});
				} catch (Exception e) {
					Log.e("erro", e.toString());
				} finally {
					fecharConexoes(db, null);
				}
			}
		}).start();
	}

	/**
	 * Runs on the calling bridge thread and returns the note straight to JavaScript, trimmed, or
	 * null. If no verse matches, getString on the unpositioned cursor throws; the exception is
	 * logged and null is returned.
	 */
	@JavascriptInterface
	public String obterAnotacao() {
		String anotacao = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		try {
			StringBuffer query = new StringBuffer();
			query.append("select anotacao from versiculo where codigo = ?");
			c = db.rawQuery(query.toString(), new String[] { String.valueOf(activity.getCodigoVersiculo()) });
			c.moveToFirst();
			anotacao = c.getString(c.getColumnIndex("anotacao"));
		} catch (Exception e) {
			Log.e("erro", e.toString());
		} finally {
			fecharConexoes(db, c);
		}
		return anotacao != null ? anotacao.trim() : null;
	}

	/**
	 * A null or blank query lists every song. Otherwise it matches against the combined text
	 * "numero - titulo". For example, "12 - Am" can match song 12 by number and title together. If
	 * no row matches, the callback is not called.
	 */
	@JavascriptInterface	
	public void listarMusicas(final String callback, final String query) {		
		new Thread(new Runnable() {

			public void run() {
				JSONArray array = new JSONArray();
				String queryAdicional = "";
				// Stays null when there is no filter, because the unfiltered SQL has no
				// placeholder to bind.
				String[] args = null;
				if (query != null && !query.trim().equals("")) {
					queryAdicional = " where (numero||' - '||titulo) like ?";
					args = new String[] { "%" + query + "%" };
				}
				String selectQuery = "select codigo, numero, titulo from musica"+queryAdicional+" order by numero asc";
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor c = db.rawQuery(selectQuery, args);
				try {
					if (c.moveToFirst()) {
						do {
							JSONObject object = new JSONObject();
							object.put("codigo", c.getInt(c.getColumnIndex("codigo")));
							object.put("numero", c.getInt(c.getColumnIndex("numero")));
							object.put("titulo", c.getString(c.getColumnIndex("titulo")));
							array.put(object);
						} while (c.moveToNext());

						JSONObject object = new JSONObject();
						object.put("dados", array);
						
						rodarComando(callback, object);
					}					
				} catch (JSONException e) {
					Log.e("erro", e.toString());
				} finally {
					fecharConexoes(db, c);
				}
			}
		}).start();
	}

	/**
	 * Sends the verses of the current chapter with non-empty text, in verse order. It also sends a
	 * heading such as "John 3"; with no rows the heading becomes "null null".
	 */
	@JavascriptInterface
	public void listarVersiculos(final String callback) {
		new Thread(new Runnable() {

			public void run() {
				JSONArray array = new JSONArray();
				String numeroCapitulo = null;
				String tituloLivro = null;
				StringBuffer selectQuery = new StringBuffer();
				selectQuery.append("select v.*, c.numero as numeroCapitulo, l.titulo as tituloLivro from versiculo v ");
				selectQuery.append("inner join capitulo c on (v.codigo_capitulo=c.codigo) ");
				selectQuery.append("inner join livro l on (c.codigo_livro=l.codigo) ");
				selectQuery.append("where codigo_capitulo = ?"
						+ " and v.texto != '' order by v.numero asc");
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor c = db.rawQuery(selectQuery.toString(),
						new String[] { String.valueOf(activity.getCodigoCapitulo()) });
				try {
					if (c.moveToFirst()) {
						do {
							JSONObject object = new JSONObject();
							object.put("codigo", c.getInt(c.getColumnIndex("codigo")));
							object.put("numero", c.getInt(c.getColumnIndex("numero")));
							String texto = c.getString(c.getColumnIndex("texto"));

							// highlight the searched text inside the verse
							String textoBusca = activity.getTextoBusca();
							if (textoBusca != null) {
								// Pattern.quote makes characters such as ( or $ in the search text
								// match literally.
								Pattern pattern = Pattern.compile(Pattern.quote(textoBusca), Pattern.CASE_INSENSITIVE);
								Matcher matcher = pattern.matcher(texto);
								// Only the first match's exact text is used, and then every
								// occurrence with that same casing is wrapped. Example: searching
								// "lord" in "the LORD ... the LORD" finds "LORD" and wraps both
								// occurrences.
								if (matcher.find()) {
									texto = texto.replaceAll(Pattern.quote(matcher.group()), Matcher.quoteReplacement("<b style=\"color : red\">"
											+ matcher.group() + "</b>"));
								}
							}
							
							// drop footnote markers such as [12]
							object.put("texto", texto != null ? texto.replaceAll("\\[\\d+]",""): "");
							object.put("anotacao", c.getString(c.getColumnIndex("anotacao")));
							// The integer column becomes a boolean for the page, true only for 1.
							object.put("destaque", c.getInt(c.getColumnIndex("destaque")) == 1);
							object.put("codigo_capitulo",
									c.getInt(c.getColumnIndex("codigo_capitulo")));
							if (numeroCapitulo == null) {
								numeroCapitulo = c.getString(c.getColumnIndex("numeroCapitulo"));
							}
							if (tituloLivro == null) {
								tituloLivro = c.getString(c.getColumnIndex("tituloLivro"));
							}
							array.put(object);
						} while (c.moveToNext());
					}

					JSONObject object = new JSONObject();
					object.put("titulo", tituloLivro + " " + numeroCapitulo);
					object.put("dados", array);

					rodarComando(callback, object);
				} catch (JSONException e) {
					Log.e("erro", e.toString());
				} finally {
					fecharConexoes(db, c);
				}
			}
		}).start();
	}
	
	/**
	 * Casts to VersiculoActivity, so a call from any other activity throws ClassCastException. It
	 * stores the verse code, number and highlight flag before the menu opens. The menu and share
	 * methods then read the verse code and highlight flag through the activity's getters.
	 */
	@JavascriptInterface
	public void abrirContextoVersiculo(final String codigoVersiculo, final String numeroVersiculo, final boolean destaque) {
		final VersiculoActivity vActivity = (VersiculoActivity) activity;
		vActivity.setCodigoVersiculo(codigoVersiculo);
		vActivity.setNumeroVersiculo(numeroVersiculo);
		vActivity.setDestaque(destaque);
		vActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				// Registers the webview for a context menu before opening it, so the menu can open
				// on that view.
				vActivity.registerForContextMenu(vActivity.webview);
				vActivity.openContextMenu(vActivity.webview);
			}
		});
	}
	
	/**
	 * Builds the share text from the current verse. Html.fromHtml strips markup from the quoted
	 * text. Example: "In the beginning ..." - Genesis 1:1 - followed by the fixed download line.
	 * It returns null when no verse matches.
	 */
	private String getTextoVersiculo() {
		String selectQuery = "select v.*, c.numero as numeroCapitulo, l.titulo as tituloLivro "
				+ "from versiculo v inner join capitulo c on (v.codigo_capitulo=c.codigo) "
				+ "inner join livro l on (c.codigo_livro=l.codigo) " + "where v.codigo = ?";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(activity.getCodigoVersiculo()) });
		String texto = null; 
		try {
			if (c.moveToFirst()) {
				texto = Html.fromHtml("\"" + c.getString(c.getColumnIndex("texto"))).toString() + "\" - "
						+ c.getString(c.getColumnIndex("tituloLivro")) + " "
						+ c.getString(c.getColumnIndex("numeroCapitulo")) + ":"
						+ c.getString(c.getColumnIndex("numero")) + " - ";
				texto += "Download #NIV #Bible! http://downloads.example/nivbible.apk";
			}
		} finally {
			fecharConexoes(db, c);
		}		
		return texto;
	}
	
	/**
	 * Has no JavascriptInterface annotation, so the page cannot call it. It runs the verse query
	 * on the calling thread before the send intent starts.
	 */
	public void compartilharVersiculo() {		
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, getTextoVersiculo());
		sendIntent.setType("text/plain");
		activity.startActivity(sendIntent);
	}

	/**
	 * Closes the cursor before its database. Either may be null, and the write methods pass no
	 * cursor. Errors are logged and not rethrown, so a finally block calling this cannot replace
	 * an earlier exception.
	 */
	private void fecharConexoes(SQLiteDatabase db, Cursor c) {
		try {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {
			Log.e("erro", e.toString());	
		}		
	}

}
