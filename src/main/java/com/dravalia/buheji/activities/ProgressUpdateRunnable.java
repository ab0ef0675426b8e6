/*
 * Applies a reported playback position and track length, both in milliseconds, to SubMain's seek
 * bar and time label, and stores the position as startPositionMs.
 */
package com.dravalia.buheji.activities;

import com.dravalia.buheji.util.AudioUtils;

final class ProgressUpdateRunnable implements Runnable {
    final SubMain activity;
    private final int duration;
    private final int position;

    ProgressUpdateRunnable(SubMain activity, int position, int duration) {
        this.activity = activity;
        this.position = position;
        this.duration = duration;
    }

    @Override
    public final void run() {
        activity.startPositionMs = position;
        activity.seekBar.setMax(duration);
        activity.seekBar.setProgress(position);
        // The label is given whole seconds, so 65400 ms is formatted as 65.
        activity.timeView.setText(AudioUtils.formatTime(position / 1000));
    }
}
