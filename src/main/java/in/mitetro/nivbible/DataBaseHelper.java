/*
 * Ensures a prebuilt SQLite database from the app assets is present in the app's database
 * directory. The constructor computes that directory, then checks the file by opening it read-only
 * and counting CAPITULO rows. If the check fails, the asset is copied on a background thread. The
 * outcome goes to dataBaseCriada when the context is an AbstractActivity. openDataBase and close
 * manage a separate read-only handle.
 */
package in.mitetro.nivbible;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {
	 
	/**
	 * Static and overwritten by each constructor; it always ends with "/" so the name can be
	 * appended.
	 */
	private static String DB_PATH = "";
	 
    private static String DB_NAME = "biblianiv.db";
    
    private SQLiteDatabase myDataBase;
 
    private final Context myContext;
 
    public DataBaseHelper(Context context, Bundle savedInstanceState) {
    	// Schema version 1; if a stored database reports a different version when the helper opens
    	// it, onUpgrade copies the asset again.
    	super(context, DB_NAME, null, 1);
        myContext = context;
        
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
        createDataBase();
    }
    
    public void createDataBase() {
        boolean dbExist = checkDataBase();
        if(!dbExist) {
        	copyDataBase();
        }
    }
    
    private boolean checkDataBase() {
    	SQLiteDatabase checkDB = null;
    	boolean dataBaseExiste = false;
    	
    	try {
    		String myPath = DB_PATH + DB_NAME;
    		File fileDest = new File(myPath);
    		
    		// A directory sitting at the file path is removed first; mkdirs then ensures the
    		// parent exists so the copy can create the file.
    		if (fileDest.isDirectory()) {
    			fileDest.delete();
    		}
    		new File(DB_PATH).mkdirs();
    		
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS|SQLiteDatabase.OPEN_READONLY);
    		
    		// A missing file or table throws here, and the catch below treats that as "no
    		// database".
    		Cursor c = checkDB.rawQuery("SELECT COUNT(*) as count FROM CAPITULO", null);
    		
    		// get the cursor pointer to the first row
    		c.moveToNext();
    		String count = c.getString(c.getColumnIndex("count"));
    		c.close();
    		Log.d("sqlite", "teste se banco existe, count de livros : " + count);
    		
    		// Only this exact count marks the database as present; any other count leads to a
    		// fresh copy.
    		if ("1189".equals(count)) {
    			dataBaseExiste = true;
    		}
			if (myContext instanceof AbstractActivity) {
				((AbstractActivity) myContext).dataBaseCriada = dataBaseExiste;
			}
    		
    	} catch(Exception e) {
    		dataBaseExiste = false;
    		Log.d("sqlite", "Banco nao existe");
    	}
    	
    	if (checkDB != null) {
    		checkDB.close();
    	}
    	return dataBaseExiste;
    }
    
	public void toast(final String text) {
		new Handler().post(new Runnable() {
			public void run() {
				Toast.makeText(myContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
    
    private void copyDataBase() {
    	// Opens the database through the helper first, which creates the file if it is missing;
    	// the copy below then overwrites it.
    	this.getReadableDatabase();
    	
    	// The copy runs on a new thread, so createDataBase returns before the file is complete.
    	// dataBaseCriada turns true only after the streams close; a failure is only logged and
    	// leaves the flag unchanged.
    	new Thread(new Runnable() {
    		public void run() {
		    	try {
		    		Log.d("sqlite", "Copiando banco.");
		    		InputStream myInput = myContext.getAssets().open(DB_NAME);
		    		String outFileName = DB_PATH + DB_NAME;
		    		OutputStream myOutput = new FileOutputStream(outFileName);
	
		    		byte[] buffer = new byte[1024];
		    		int length;
		    		// Copies in 1 KB chunks until read returns -1 at end of stream.
		    		while ((length = myInput.read(buffer)) > 0){
		    			myOutput.write(buffer, 0, length);
		    		}
		 
		    		myOutput.flush();
		    		myOutput.close();
		    		myInput.close();
		    		
					if (myContext instanceof AbstractActivity) {
						((AbstractActivity) myContext).dataBaseCriada = true;
					}
		    	} catch (Exception e) {
		    		Log.d("sqlite", "Erro ao copiar o banco. " + e.toString());
		    	}
    		}
    	}).start();
    }
    
    /**
     * Throws SQLException if the file cannot be opened; close() releases this handle before the
     * helper's own.
     */
    public void openDataBase() throws SQLException {
    	myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
    }
 
    @Override
	public synchronized void close() {
    	    if(myDataBase != null) {
    		    myDataBase.close();
    	    }
    	    super.close();
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("sqlite", "Nova versao, copiando...");
		copyDataBase();
	}
}
