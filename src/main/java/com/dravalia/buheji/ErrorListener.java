/*
 * Reports MediaPlayer errors by logging them and broadcasting INTENT_ERROR with the what and extra
 * codes as text.
 */
package com.dravalia.buheji;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

final class ErrorListener implements MediaPlayer.OnErrorListener {
	
    final soundService service;

	ErrorListener(final soundService service) {
        this.service = service;
    }

	@Override
	public final boolean onError(final MediaPlayer mp, final int what,
			final int extra) {
		final String errorString = "what: " + what + " extra: " + extra;
		Log.i("soundService", "Error... " + errorString);

		// Notify the UI
		Intent broadcast = new Intent("com.dravalia.buheji.INTENT_ERROR");
		broadcast.putExtra("com.dravalia.buheji.ERROR", errorString);
		this.service.sendBroadcast(broadcast);

		// Returning false leaves the error unhandled, so MediaPlayer goes on to its completion
		// listener, if one is set.
		return false;
	}
}
