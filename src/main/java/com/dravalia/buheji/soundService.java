/*
 * Plays one audio stream with MediaPlayer, driven by action intents and answering the UI with
 * broadcasts. onStartCommand hands PLAY and STOP to new threads via PlayRunnable and StopRunnable,
 * and handles SEEK and PAUSE on the player directly. The player and the progress Timer are shared
 * with those threads and with ProgressTask; stopPlayback releases and nulls the player so the next
 * play builds a fresh one.
 */
package com.dravalia.buheji;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.dravalia.buheji.activities.SubMain;

import java.io.IOException;
import java.util.Timer;

public class soundService extends Service {
	// Control stuff
	public static SubMain activity = null;
	public static boolean playing = false;
	/**
	 * Set only while progress updates are scheduled; cancelTimer cancels it and nulls it.
	 */
	private Timer progressTimer;
	
	// Sound stuff
	MediaPlayer player;
	
	// Notifications
	private NotificationManager notificationManager;
	
	/**
	 * Activity call back
	 * 
	 * @param activity
	 */
	public static void setActivity(SubMain activity) {
		// Static so ProgressTask can reach it; null halts progress updates.
		soundService.activity = activity;
	}
	
	/**
	 * Audio Processing
	 */

	private void stopInBackground() {
		// Offload stopping of MediaPlayer to background thread
		new Thread(new StopRunnable(this)).start();
	}
	
	/**
	 * release the current MediaPlayer
	 */
	public final void stopPlayback() {
		Log.i("soundService", "Audio Stop");

		try {
			// Notify the UI
			Intent broadcast = new Intent("com.dravalia.buheji.INTENT_STOP");
			// Broadcast first, so the UI hears of the stop even if releasing the player throws.
			sendBroadcast(broadcast);

			if (player != null) {
				if (player.isPlaying()) {
					player.stop();
				}
				// Nulling after release makes the next play create a new MediaPlayer rather than
				// reuse a released one.
				player.release();
				player = null;
			}
			cancelTimer();
		} catch (final Exception ex) {
			// do nothing
		}

		playing = false;
		
		notificationManager.cancel(0);
	}

	/**
	 * @param nUrl
	 * @param nTime
	 */
	private void playInBackground(final String nUrl, final int nTime) {
		// Offload starting of MediaPlayer to background thread
		new Thread(new PlayRunnable(this, nUrl, nTime)).start();
	}

	/**
	 * start playback of a recording
	 * 
	 * @param url
	 * @param time
	 */
	public final void play(final String url, final int time) {

		// A reused player is stopped and reset to idle, where setDataSource is allowed; a failure
		// here is only logged.
		if (player == null) {
			player = new MediaPlayer();
		} else {
			try {
				if (player.isPlaying()) {
					player.stop();
				}
				player.reset();
			} catch (final Exception ex) {
				Log.i("soundService", "Reset exception: " + ex.toString());
			}
		}

		try {
			Log.i("soundService", "Source: " + url);
			player.setOnErrorListener(new ErrorListener(this));
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(url);
			player.prepare();
			
			// The duration is known only once the player is prepared.
			Intent broadcast = new Intent("com.dravalia.buheji.INTENT_PLAY");
			broadcast.putExtra("com.dravalia.buheji.TIME", time);
			broadcast.putExtra("com.dravalia.buheji.DURATION", player.getDuration());
			sendBroadcast(broadcast);
			// seekTo takes milliseconds and runs after start; PLAY with time 5000 begins 5 seconds
			// in, and 0 plays from the start.
			player.start();
			if (time != 0) {
				player.seekTo(time);
			}
			// Cancel first so only one ProgressTask ticks, first at 750 ms and then every 750 ms.
			cancelTimer();
			progressTimer = new Timer();
			progressTimer.schedule(new ProgressTask(this), 750, 750);
			Log.e("soundService", "time: " + time + " total: " + player.getDuration());
		} catch (final IOException ex) {
			Log.i("soundService", "IOException: " + ex.toString());
		} catch (final Exception ex) {
			Log.i("soundService", "Exception: " + ex.toString());
		}
	}
	
	private void cancelTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = null;
	}

	/**
	 * Android Service Events
	 */

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Get handle for notification manager
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		// Stopping runs on a separate thread that may still be running after onDestroy returns.
		stopInBackground();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("soundService", "Service Start Command...");

		// extract parameters from intent
		if (intent != null) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final String action = intent.getAction();
				final String url = extras
						.getString("com.dravalia.buheji.URL");
				// getInt gives 0 when TIME is absent.
				final int time = extras.getInt("com.dravalia.buheji.TIME");
				Log.e("soundService", "action: " + action + " url: " + url + " time: " + time);
				if (action.equals("com.dravalia.buheji.INTENT_PLAY")) {
					playInBackground(url, time);
				} else if (action.equals("com.dravalia.buheji.INTENT_SEEK")) {
					try {
						if (player != null && player.isPlaying()) {
							Intent broadcast = new Intent(
									"com.dravalia.buheji.INTENT_SEEK");
							broadcast.putExtra("com.dravalia.buheji.TIME", time);
							sendBroadcast(broadcast);
							player.pause();
							// SEEK's TIME is in seconds: it is broadcast as given and multiplied
							// for seekTo, so 90 becomes 90000 ms.
							player.seekTo(time * 1000);
							player.start();
						} else {
							// When not playing, including while paused, the stream restarts from
							// the URL at that offset.
							playInBackground(url, time * 1000);
						}
					} catch (final Exception ex) {
						// do nothing
					}
				} else if (action.equals("com.dravalia.buheji.INTENT_STOP")) {
					stopInBackground();
				} else if (action.equals("com.dravalia.buheji.INTENT_PAUSE")) {
					try {
						if (player != null && player.isPlaying()) {
							// Read before pausing and sent in milliseconds, unlike SEEK's seconds.
							final int position = player.getCurrentPosition();

							// Notify the UI
							Intent broadcast = new Intent(
									"com.dravalia.buheji.INTENT_PAUSE");
							broadcast.putExtra("com.dravalia.buheji.TIME",
									position);
							sendBroadcast(broadcast);

							// Pause the audio output
							player.pause();
							
							// Stop the timer
							cancelTimer();
							
						}
					} catch (final Exception ex) {
						// do nothing
					}
				}
			}
		}

		// A START_STICKY restart may deliver a null intent, which the check above skips.
		return Service.START_STICKY;
	}
	
}
