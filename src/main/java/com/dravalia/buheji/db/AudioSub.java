package com.dravalia.buheji.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.dravalia.buheji.Stats;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One row of the audiosub table: a titled position (seek, in seconds) within recording aid, keyed
 * by asid. The order of COLUMNS must match the fromCursor indexes.
 */
public final class AudioSub extends DatabaseObject {
		/*
		 * Components of Database Object
		 */
		
		// Table columns
		static String[] COLUMNS = new String[] { "_id", "aid", "asid", "title", "seek", "stamp" };

	    // Table data
	    long aid = 0;
	    long asid = 0;
	    String title = ""; 
	    long seek = 0;
	    long stamp = 0;
	    
	    /**
		 * Creating/Ending Objects
		 */
	    
		/**
		 * Constructor
		 */
	    
	    // Constructor
		public AudioSub()
	    {   
	    	// Call parent constructor
			super("audiosub", BaseColumns._ID, COLUMNS);
	    }
		
		/**
		 * Select a particular item
		 */
		
		public static Cursor queryByAid(long aid)
        {
		    // Load all objects for the given aid
       	return Stats.database.query("audiosub", COLUMNS, "aid=" + aid, null, null, null, "asid ASC", null);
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
	    	asid = cursor.getLong(2);
	    	title = cursor.getString(3);
	    	seek = cursor.getLong(4);
	    	stamp = cursor.getLong(5);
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
			values.put("asid", asid);
			values.put("title", title);
			values.put("seek", seek);
			values.put("stamp", stamp);

	    	// Return values
	    	return values;
	    }
		
		/**
		 * Loading/Generating XML
		 */
		
		public void parseXml(Node audiosub)
		{
			// seek is in seconds, e.g. 0 h 5 min 30 s gives 330; parts that are missing count as
			// 0.
			int hour = 0;
			int minute = 0;
			int second = 0;
			// Try to fill in details using XML nodes
			NodeList subdata = audiosub.getChildNodes();
			for (int j=0; j<=subdata.getLength(); j++) {
				Node subbase = subdata.item(j);
				
				// Check if node exists
				if (subbase != null) {
					if (subbase.getNodeType() == Node.ELEMENT_NODE) {
						if (subbase.getNodeName().equals("aid")) {
							this.aid = Long.parseLong(subbase.getTextContent());
						} else if (subbase.getNodeName().equals("asid")) {
							this.asid = Long.parseLong(subbase.getTextContent());
						} else if (subbase.getNodeName().equals("sa_title1")) {
							this.title = subbase.getTextContent();
						} else if (subbase.getNodeName().equals("sa_hour")) {
							hour = Integer.parseInt(subbase.getTextContent());
						} else if (subbase.getNodeName().equals("sa_minute")) {
							minute = Integer.parseInt(subbase.getTextContent());
						} else if (subbase.getNodeName().equals("sa_second")) {
							second = Integer.parseInt(subbase.getTextContent());
						}
					}
						
				}
			}
			// Computed once, after every child element has been read.
			this.seek = (hour * 60 * 60) + (minute * 60) + second;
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
		 * @return the asid
		 */
		public long getAsid() {
			return asid;
		}

		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}

		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * @return the seek
		 */
		public long getSeek() {
			return seek;
		}

		/**
		 * @param seek the seek to set
		 */
		public void setSeek(long seek) {
			this.seek = seek;
		}
		
		/**
		 * Search
		 */
		
		public Cursor searchByTitle(String title)
		{
	    	// The title is bound as a parameter between % wildcards, so it matches any substring;
	    	// a % or _ in the title also acts as a wildcard. SELECT * returns the columns in table
	    	// order.
	    	return Stats.database.rawQuery("SELECT * FROM " + tableName + " WHERE title LIKE ? ORDER BY aid ASC", new String[] {"%" + title + "%"});
	    }
	    
		/**
		 * Copies the row matching both aid and asid into the object; returns false when none
		 * matches or the query throws.
		 */
		public boolean loadByAidAndAsid(long aid, long asid)
		{
			Cursor results = null;
			try {
				results = Stats.database.query(true, tableName, COLUMNS, "aid=" + aid + " AND asid=" + asid,
						null, null, null, null, null);
    			if ((results == null) || (results.getCount() == 0))
				return false;
			results.moveToFirst();
			this.fromCursor(results);
			results.close();
		} catch (final Exception ex) {
			Log.i("AudioSub", "Exception: " + ex.toString());
				return false;
			} finally {
				if (results != null) {
					results.close();
				}
			}
			
			return true;
	    }
		
	    
	    /**
	     * Overrides the base version to order rows by aid.
	     */
	    @Override
	    public Cursor loadAll()
	    {
	    	return Stats.database.query("audiosub", COLUMNS, null, null, null, null, "aid ASC");
	    }
	    
	    /**
		 * String
		 */
	    
		@Override
		public String toString()
		{
			// minute is total minutes, not minutes left over after hours, e.g. seek 3723 prints
			// hour 1, minute 62, second 3.
			return "aid: " + this.aid + " asid: " + this.asid + " title: " + this.title + " hour: " + (this.seek / 3600) + " minute: " + (this.seek / 60) + " second: " + (this.seek % 60) + " stamp: " + this.stamp;
		}
	}
