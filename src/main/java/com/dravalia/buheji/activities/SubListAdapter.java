/*
 * Feeds Main's search results list from activity.searchCursor. The row count is that cursor's
 * count, or 0 when there is no cursor. getItem reads a row by moving the shared cursor and
 * building an AudioSub from it. getView inflates a fresh sub_list row that shows only the title,
 * plus the aid and asid when Stats.ready is set.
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

public final class SubListAdapter extends BaseAdapter {
    final Main activity;
    Context context;

    public SubListAdapter(Main activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return (activity.searchCursor != null) ? activity.searchCursor.getCount() : 0;
    }

    @Override
    public final Object getItem(int position) {
        AudioSub audio = null;
        // An empty cursor, an out-of-range position or a failed move gives null, so the caller
        // must handle a missing item.
        if ((getCount() != 0) && (position >= 0) && (position < getCount()) && activity.searchCursor.moveToPosition(position)) {
            // Use the cursor to populate the sub sound
            audio = new AudioSub();
            audio.fromCursor(activity.searchCursor);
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
        View rowView = activity.getLayoutInflater().inflate(R.layout.sub_list, null);
        TextView titleView = (TextView) rowView.findViewById(R.id.title);
        AudioSub audio = (AudioSub) getItem(pos);
        String title = "";
        // For a null item the title view keeps the text inflated from the layout.
        if (audio != null) {
            title = audio.getTitle();

            if (Stats.ready) {
                title += "\naid:" + audio.getAid();
                title += "\nasid:" + audio.getAsid();
            }
            titleView.setText(title);
        }
        return rowView;
    }
}
