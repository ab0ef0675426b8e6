package com.dravalia.buheji;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dravalia.buheji.db.DatabaseHelper;

import java.io.File;

/**
 * Application subclass whose static fields are filled in onCreate, which runs before any activity
 * or service of the process, so other classes can read them directly.
 */
public class Stats extends Application {
	// Status
	public static boolean ready = false;
	
	// Application
	public static String appName = "buheji";
	
	// Directories
	public static String appDir = "";
	
	// Database
	public static SQLiteDatabase database = null;
	
	/**
	 * Utility Functions
	 */
	
	/**
	 * @return the appDir
	 */
	public static String getAppDir() {
		return appDir;
	}
	
	/**
	 * Android Application Events
	 */
	
	@Override
	public void onCreate() {
		super.onCreate();
		// A little logging
		Log.d("buheji", "Starting...");
		// Get application name set in resources
		appName = getResources().getString(R.string.app_name);
		// Initialize database
	SQLiteOpenHelper initialDatabase = new DatabaseHelper(this);
		// getWritableDatabase runs DatabaseHelper.onCreate on first launch, so the tables exist
		// before anything queries Stats.database.
		database = initialDatabase.getWritableDatabase();
		// Determine external app directory
		File appDirectory = getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable; falling back to
		// internal storage means appDir is always set.
		if (appDirectory == null) {
			appDirectory = getFilesDir();
		}
		Stats.appDir = appDirectory.getAbsolutePath();
		Log.i("buheji", "appDir: " + Stats.appDir);

		// Ensure that app directory exists
		if (!appDirectory.exists()) {
			if (!appDirectory.mkdir()) {
				Log.i("buheji", "Unable to create app directory");
			}
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Just some more logging here
		Log.d("buheji", "Terminating...");
	}
}
