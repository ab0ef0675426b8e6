/*
 * Feeds SubMain's playlist of sub sounds from activity.cursor, building each AudioSub by moving
 * that shared cursor to the requested position. Each row reuses the sound_list layout and puts the
 * formatted seek value in the duration column. The row whose asid equals activity.subItemId gets
 * an extra status line while playback is not paused. PlaybackReceiver's refreshPlaylist calls make
 * these rows follow play and pause.
 */
package com.dravalia.buheji.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravalia.buheji.R;
import com.dravalia.buheji.Stats;
import com.dravalia.buheji.db.AudioSub;
import com.dravalia.buheji.util.AudioUtils;

public final class SubSoundListAdapter extends BaseAdapter {
    final SubMain activity;
    private Context context;

    public SubSoundListAdapter(SubMain activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return (activity.cursor != null) ? activity.cursor.getCount() : 0;
    }

    @Override
    public final Object getItem(int position) {
        AudioSub audio = null;
        // An empty cursor, an out-of-range position or a failed move gives null.
        if ((getCount() != 0) && (position >= 0) && (position < getCount()) && activity.cursor.moveToPosition(position)) {
            // Use the cursor to populate the sub sound
            audio = new AudioSub();
            audio.fromCursor(activity.cursor);
        }
        return audio;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are not used; the lookup still moves the cursor
        getItem(position);
        return -1;
    }

    @Override
    public final View getView(int pos, View v, ViewGroup vg) {
        View rowView = activity.getLayoutInflater().inflate(R.layout.sound_list, null);
        TextView titleView = (TextView) rowView.findViewById(R.id.title);
        TextView durationView = (TextView) rowView.findViewById(R.id.duration);
        AudioSub audio = (AudioSub) getItem(pos);
        String title = "";
        String duration = "";
        if (audio != null) {
            title = audio.getTitle();
            // The duration column shows where this sub item starts (its seek value), not a length.
            duration = AudioUtils.formatTime(audio.getSeek());

            if (Stats.ready) {
                title += "\naid:" + audio.getAid();
                title += "\nasid:" + audio.getAsid();
            }

            // The status line marks the current item only while playing, so rows must be redrawn
            // after paused or subItemId changes.
            if (audio.getAsid() == activity.subItemId && !activity.paused)
                duration += "\nيعمل...";
            titleView.setText(title);
            durationView.setText(duration);
        }
        return rowView;
    }
}
