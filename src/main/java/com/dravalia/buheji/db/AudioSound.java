package com.dravalia.buheji.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.dravalia.buheji.Stats;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One row of the audiosound table. The order of COLUMNS must match the indexes read in fromCursor,
 * and _id is left out of toContentValues so SQLite assigns it on insert.
 */
public final class AudioSound extends DatabaseObject  {
	/*
	 * Components of Database Object
	 */
	
	// Table columns
	static String[] COLUMNS = new String[] { "_id", "aid", "title", "url", "local", "duration", "stamp", "status" };

    // Table data
    long aid = 0;
    String title = ""; 
    String url = "";
    String local = "";
    long duration = 0;
    long stamp = 0;
	int status = 0;
    
    /**
	 * Creating/Ending Objects
	 */
    
	/**
	 * Constructor
	 */
    
    // Constructor
	public AudioSound()
    {   
    	// Call parent constructor
		super("audiosound", BaseColumns._ID, COLUMNS);
    }
	
	/**
	 * Select a particular item
	 */
    
	public static Cursor loadActive()
    {
		// Load all active objects in table
		Log.i("AudioSound", "Loading table audiosound by status = 1");
   	// Returns only rows with status 1, as set by markActive, ordered by _id; the caller must close
   	// the cursor.
   	return Stats.database.query("audiosound", COLUMNS, "status=1", null, null,
				null, BaseColumns._ID + " ASC", null);
    }

	/**
	 * Copies the first row with this aid into the object. Returns false when no row matches
	 * (fields stay unchanged) or when the query throws.
	 */
	public boolean loadByAid(long aid)
	{
		Cursor results = null;
		try {
			results = Stats.database.query(true, tableName, COLUMNS, "aid=" + aid,
					null, null, null, null, null);
			if ((results == null) || (results.getCount() == 0))
				return false;
			results.moveToFirst();
			this.fromCursor(results);
			results.close();
		} catch (final Exception ex) {
			Log.i("AudioSound", "Exception: " + ex.toString());
			return false;
		} finally {
			if (results != null) {
				results.close();
			}
		}
		
		return true;
	}
	
	/**
	 * Columns to Attributes
	 */
    
    public void fromCursor(Cursor cursor)
    {
    	// Set row ID
    	rowId = cursor.getLong(0);
    	
    	// Set column values to object data
    	aid = cursor.getLong(1);
    	title = cursor.getString(2);
    	url = cursor.getString(3);
    	local = cursor.getString(4);
    	duration = cursor.getLong(5);
    	stamp = cursor.getLong(6);
	status = cursor.getInt(7);
    }
    
    /**
	 * Attributes to Columns
	 */
	
	@Override
	protected ContentValues toContentValues()
	{
		// Create ContentValues object
		ContentValues values = new ContentValues();
		
		// Add object data to values to save
		values.put("aid", aid);
		values.put("title", title);
        values.put("url", url);
        values.put("local", local);
		values.put("duration", duration);
        values.put("stamp", stamp);
		values.put("status", status);

    	// Return values
    	return values;
    }
	
	/**
	 * Loading/Generating XML
	 */

	public void parseXml(Node sound) {
		// Hours, minutes and seconds come from separate child elements and are combined into
		// seconds, e.g. 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723. Parts that are missing count as
		// 0, and text that is not a number throws NumberFormatException.
		int hour = 0;
		int minute = 0;
		int second = 0;
		// Try to fill in details using XML nodes
		NodeList audiodata = sound.getChildNodes();
		for (int j = 0; j <= audiodata.getLength(); j++) {
			// item() returns null past the last index, and the null check below skips it.
			Node audiobase = audiodata.item(j);

			// Check if node exists
			if (audiobase != null) {
				// Text and comment children are skipped; unknown element names leave the fields as
				// they are.
				if (audiobase.getNodeType() == Node.ELEMENT_NODE) {
					if (audiobase.getNodeName().equals("aid")) {
						this.aid = Long.parseLong(audiobase.getTextContent());
					} else if (audiobase.getNodeName().equals("audio_title")) {
						this.title = audiobase.getTextContent();
					} else if (audiobase.getNodeName().equals("audio_file")) {
						this.url = audiobase.getTextContent();
					} else if (audiobase.getNodeName().equals("audio_hour")) {
						hour = Integer.parseInt(audiobase.getTextContent());
					} else if (audiobase.getNodeName().equals("audio_minute")) {
						minute = Integer.parseInt(audiobase.getTextContent());
					} else if (audiobase.getNodeName().equals("audio_second")) {
						second = Integer.parseInt(audiobase.getTextContent());
					}
					// Recomputed after every element, so the last pass uses all three parts in any
					// order.
					this.duration = (hour * 60 * 60) + (minute * 60) + second;
				}

			}
		}
	}

	/**
	 * Properties
	 */

	/**
	 * @return the aid
	 */
	public long getAid() {
		return aid;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the local
	 */
	public String getLocal() {
		return local;
	}

	/**
	 * @param local
	 *            the local to set
	 */
	public void setLocal(String local) {
		this.local = local;
	}

	/**
	 * @return the duration
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @param duration
	 *            the duration to set
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Use Object
	 */

	public void markActive() {
		// The row shows up in loadActive only after it is saved with insert or update.
		status = 1;
	}
    
    /**
	 * String
	 */
    
	@Override
	public String toString()
	{
		return "id: " + this.rowId + " aid: " + this.aid + " title: " + this.title + " url: " + this.url + " local: " + this.local + " duration: " + this.duration + " stamp: " + this.stamp + " status: " + this.status;
	}
}
