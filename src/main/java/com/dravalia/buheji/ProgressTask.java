/*
 * Timer task that pushes the player's position and duration to the registered activity.
 */
package com.dravalia.buheji;

import java.util.TimerTask;

public final class ProgressTask extends TimerTask {
	final soundService service;

	public ProgressTask(final soundService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// Runs on the Timer's thread; the checks skip the tick when no activity is registered, or
		// the player is gone or paused.
		if (soundService.activity != null && this.service.player != null
				&& this.service.player.isPlaying()) {
			// calculate current progress
			final int currentTime = this.service.player.getCurrentPosition();
			final int duration = this.service.player.getDuration();
			// notify UI to update progress
			soundService.activity.updateProgress(currentTime, duration);
		}
	}
}
