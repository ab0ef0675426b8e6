/*
 * Creates buheji.db at version 1 by reading a raw XML resource and running the text of each
 * statement element as SQL, in document order. On an upgrade it drops the audiosound table and
 * reruns that script. A failure while loading or running the script is only logged, so the schema
 * can be left partly built.
 */
package com.dravalia.buheji.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravalia.buheji.R;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DatabaseHelper extends SQLiteOpenHelper {
    
	protected Context context = null;

	public DatabaseHelper(Context nContext) {
	super(nContext, "buheji.db", null, 1);
	    this.context = nContext;
	}

	@Override
    public final void onCreate(final SQLiteDatabase db) {
    	try {
    		// Load document from app resources
    		final InputStream raw = context.getResources().openRawResource(R.raw.sql);
    		
    		// Initialize document traversal utilities
        	final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        	final DocumentBuilder builder = dbf.newDocumentBuilder();
        	final Document doc = builder.parse(raw, null);
        	raw.close();
    	
        	final NodeList statements = doc.getElementsByTagName("statement");
        		for (int i=0; i < statements.getLength(); i++) {
        		  final Node item = statements.item(i);
        		  // Only the first child node's value is taken, so each statement's SQL must be
        		  // its leading text.
        		  final String sql = item.getChildNodes().item(0).getNodeValue();
        		  Log.i("Database", "SQL: " + sql);
        		  db.execSQL(sql);
        		}
    	} catch (final Exception ex) {
    		// Because the error is caught here, getWritableDatabase still opens the database and
    		// records it as version 1.
    		Log.i("Database", "onCreate Error: " + ex.toString());
    	}

    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.w("Database", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS audiosound");
        onCreate(db);
    }
}
