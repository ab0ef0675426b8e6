/*
 * Feeds Main's list of saved sounds from activity.savedCursor. The row count is that cursor's
 * count, or 0 when there is no cursor. getItem reads a row by moving the shared cursor to the
 * position and building an AudioSound from it. getView inflates a fresh sound_list row and fills
 * in the title and the formatted duration. Because getItem and getItemId move Main's cursor, other
 * code reading savedCursor must not rely on its current position.
 */
package com.dravalia.buheji.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravalia.buheji.R;
import com.dravalia.buheji.Stats;
import com.dravalia.buheji.db.AudioSound;
import com.dravalia.buheji.util.AudioUtils;

public final class SoundListAdapter extends BaseAdapter {
    final Main activity;
    Context context;

    public SoundListAdapter(Main activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return (activity.savedCursor != null) ? activity.savedCursor.getCount() : 0;
    }

    @Override
    public final Object getItem(int position) {
        AudioSound audioSound = null;
        // An empty cursor, a position outside 0 to count-1 (for example 5 when there are 5 rows)
        // or a failed move gives null.
        if ((getCount() != 0) && (position >= 0) && (position < getCount()) && activity.savedCursor.moveToPosition(position)) {
            // Use the cursor to populate the sound
            audioSound = new AudioSound();
            audioSound.fromCursor(activity.savedCursor);
        }
        return audioSound;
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
        AudioSound audioSound = (AudioSound) getItem(pos);
        String title = "";
        String duration = "";
        // For a null item the row keeps the texts inflated from the layout.
        if (audioSound != null) {
            title = audioSound.getTitle();
            // The stored duration is passed to formatTime without scaling.
            duration = AudioUtils.formatTime(audioSound.getDuration());

            // When Stats.ready is set, extra title lines show the sound's aid, local file, url and
            // status.
            if (Stats.ready) {
                title += "\naid:" + audioSound.getAid();
                title += "\nfile:" + audioSound.getLocal();
                title += "\nurl:" + audioSound.getUrl();
                title += "\nstatus:" + audioSound.getStatus();
            }

            titleView.setText(title);
            durationView.setText(duration);
        }
        return rowView;
    }
}
