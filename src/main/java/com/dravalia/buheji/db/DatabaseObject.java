package com.dravalia.buheji.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Log;

import com.dravalia.buheji.Stats;

/**
 * Base for table-row classes. Subclasses pass the table name, id column and columns, and supply
 * toContentValues.
 */
abstract class DatabaseObject
{
	/**
	 * Components
	 */

	// Class setup
	protected String logTag = "DatabaseObject";

	// Table setup
	protected String[] columns = new String[] {};
	protected String idColumn = BaseColumns._ID;
	protected String tableName;

	// Table data
	public long rowId;

	/**
	 * Create/Destroy Objects
	 */

	public DatabaseObject(String sTableName, String sIdColumn,
			String[] aColumns) {
		this.tableName = sTableName;
		this.idColumn = sIdColumn;
		this.columns = aColumns;
		rowId = 0;
	}

	/**
	 * Misc Methods
	 */

	public Cursor loadAll() {
		// Load all objects in table
		Log.i(logTag, "Loading table " + tableName);
		return Stats.database.query(tableName, columns, null, null,
				null, null, null);
	}

	/**
	 * Operations Methods
	 */

	protected abstract ContentValues toContentValues();

	/**
	 * Returns the new row id, or -1 when the insert fails; this.rowId is not changed.
	 */
	public final long insert() {
		// Insert values to the database
		return Stats.database.insert(tableName, null, toContentValues());
	}

	/**
	 * Matches on rowId, so it must already hold the row's id, e.g. from fromCursor. Returns true
	 * when at least one row changed.
	 */
	public final boolean update() {
		// Update values in the database
		int affectedRows = Stats.database.update(tableName, toContentValues(),
				idColumn + "=" + rowId, null);
		return (affectedRows > 0);
	}
}
