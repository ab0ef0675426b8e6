/*
 * Carries a URL and start offset to a new thread, which calls the service's play there so the
 * blocking prepare stays off the caller's thread.
 */
package com.dravalia.buheji;

import android.util.Log;

final class PlayRunnable implements Runnable {
	private final int time;
	private final String url;
    final soundService service;

	PlayRunnable(final soundService service, final String nUrl, final int nTime) {
        this.service = service;
		url = nUrl;
		time = nTime;
    }

	@Override
	public final void run() {
		Log.i("soundService", "Audio Start");
		// Start the audio
		this.service.play(url, time);
	}
};
