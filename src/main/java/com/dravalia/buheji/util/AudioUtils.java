package com.dravalia.buheji.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AudioUtils {

	/**
	 * Formats seconds as zero-padded hours, minutes and seconds, e.g. 3723 gives 01:02:03.
	 */
	public static String formatTime(long seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	/**
	 * Returns the body of the url, or null when the request fails. HttpURLConnection honours the
	 * JVM's http.proxyHost and http.proxyPort settings.
	 */
	public static byte[] download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte buf[] = new byte[16384];
			int read;
			while ((read = is.read(buf)) != -1) {
				body.write(buf, 0, read);
			}
			is.close();
			return body.toByteArray();
		} catch (final Exception ex) {
			Log.i("AudioUtils", "download Exception: " + ex.toString());
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
