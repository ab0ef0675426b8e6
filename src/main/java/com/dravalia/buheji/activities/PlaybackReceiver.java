/*
 * Updates SubMain's playback screen when playback broadcasts arrive. Play and pause set the paused
 * flag and swap which of the play and pause buttons is visible. Play, pause and seek each then
 * call refreshPlaylist and scroll the list back to selectedIndex. Stop and error actions are
 * matched but change nothing.
 */
package com.dravalia.buheji.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

final class PlaybackReceiver extends BroadcastReceiver {
    final SubMain activity;

    PlaybackReceiver(SubMain activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (intent != null) {
                final String action = intent.getAction();
                final Bundle extras = intent.getExtras();
                Log.i("SubMain", "action: " + action);
                if (action.equals("com.dravalia.buheji.INTENT_PLAY")) {
                    // paused is set before refreshPlaylist because SubSoundListAdapter reads it
                    // when drawing rows to decide whether the current row gets its status line.
                    activity.paused = false;
                    activity.playButton.setVisibility(View.GONE);
                    activity.pauseButton.setVisibility(View.VISIBLE);
                    activity.refreshPlaylist();
                    activity.playlist.setSelection(activity.selectedIndex);
                }
                else if (action.equals("com.dravalia.buheji.INTENT_PAUSE")) {
                    activity.paused = true;
                    activity.playButton.setVisibility(View.VISIBLE);
                    activity.pauseButton.setVisibility(View.GONE);
                    activity.refreshPlaylist();
                    activity.playlist.setSelection(activity.selectedIndex);
                }
                else if (action.equals("com.dravalia.buheji.INTENT_STOP")) {}
                else if (action.equals("com.dravalia.buheji.INTENT_SEEK")) {
                    activity.refreshPlaylist();
                    activity.playlist.setSelection(activity.selectedIndex);
                }
                else if (action.equals("com.dravalia.buheji.INTENT_ERROR")) {}
            }
        }
        catch (Exception e) {
            // Any exception raised while handling is printed and dropped, so onReceive returns
            // normally.
            e.printStackTrace();
        }
    }
}
