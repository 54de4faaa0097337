package in.mitetro.nivbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does and follows its bridge calls to the page callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** MainActivity started, once its DataBaseHelper has copied the database. */
	protected MainActivity iniciar() {
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		aguardar(() -> main.dataBaseCriada);
		return main;
	}

	/** The bridge object that the activity hands its page as "Android". */
	protected WebAppInterface android(AbstractActivity activity) {
		return (WebAppInterface) shadowOf(activity.webview).getJavascriptInterface("Android");
	}

	/** Waits for the worker thread's javascript: call and returns the object it passes. */
	protected JSONObject resposta(AbstractActivity activity, String callback) throws Exception {
		String prefixo = "javascript:" + callback + "(eval(";
		String url = aguardarUrl(activity, prefixo);
		return new JSONObject(url.substring(prefixo.length(), url.length() - 2));
	}

	/** The page that the activity loaded, as the WebView reads it from the app's assets. */
	protected String pagina(AbstractActivity activity, String nome) throws IOException {
		String url = "file:///android_asset/www/" + nome;
		assertEquals(url, shadowOf(activity.webview).getLastLoadedUrl());
		try (InputStream in = activity.getAssets().open("www/" + nome)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected String aguardarUrl(final AbstractActivity activity, final String prefixo) {
		aguardar(() -> String.valueOf(shadowOf(activity.webview).getLastLoadedUrl()).startsWith(prefixo));
		return shadowOf(activity.webview).getLastLoadedUrl();
	}

	protected void aguardar(BooleanSupplier condicao) {
		for (int i = 0; i < 500 && !condicao.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(condicao.getAsBoolean());
	}

	protected Intent proximaIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that the last startActivity asked for, as Android would. */
	protected <T extends Activity> ActivityController<T> proxima(Class<T> classe) {
		Intent intent = proximaIntent();
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(classe, intent).setup();
	}

	protected String consultar(Context context, String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("biblianiv.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.stringForQuery(db, sql, null);
		} finally {
			db.close();
		}
	}
}
