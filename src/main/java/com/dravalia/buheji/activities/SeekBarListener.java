/*
 * Turns the user's drags of SubMain's seek bar into seeks. The fromUser check ignores progress set
 * by code, such as ProgressUpdateRunnable's setProgress.
 */
package com.dravalia.buheji.activities;

import android.util.Log;
import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final SubMain activity;

    SeekBarListener(SubMain activity)
    {
        this.activity = activity;
    }
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser)
        {
            activity.setPositionUIBroadcastCounter();
            Log.e("SubMain", "progress: " + progress);
            // Bar progress is in milliseconds, and integer division gives whole seconds: 90500
            // becomes 90.
            activity.seekTo(progress / 1000);
            activity.seekBar.setProgress(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
