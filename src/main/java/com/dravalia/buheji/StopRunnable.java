/*
 * Runs the service's stopPlayback on whatever thread starts it, here a fresh background thread.
 */
package com.dravalia.buheji;

final class StopRunnable implements Runnable {
    final soundService service;
	
	StopRunnable(final soundService service) {
        this.service = service;
    }

	@Override
	public final void run() {
    	// Stop the audio
	this.service.stopPlayback();
    }
};
