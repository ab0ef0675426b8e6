/*
 * Player screen for one recording: it reads the sound id, file path, sub item id and start second
 * from its intent, then lists the recording's sub items. It drives playback by sending action
 * intents that carry the file path to soundService. PlaybackReceiver is registered for the same
 * actions plus an error action. updateProgress receives position updates and posts them to the UI
 * thread, skipping some after a seek. soundService is linked to this activity from onCreate until
 * onDestroy, and each onResume either plays or pauses.
 */
package com.dravalia.buheji.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravalia.buheji.R;
import com.dravalia.buheji.db.AudioSub;
import com.dravalia.buheji.soundService;
import com.dravalia.buheji.util.AudioUtils;

public class SubMain extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    Cursor cursor;
    ImageButton pauseButton;
    ImageButton playButton;
    ListView playlist;
    /**
     * While true, onResume sends pause instead of play; next and prev clear it.
     */
    public boolean paused;
    SeekBar seekBar;
    TextView timeView;
    private Button backButton;
    private SubSoundListAdapter adapter;
    private long audioId;
    private String fileUrl;
    private ImageButton nextButton;
    private PlaybackReceiver receiver;
    private ImageButton prevButton;

    /**
     * Each control method sends one startService intent, in which the action names the command and
     * the URL extra names the file.
     */
    private void stopPlayback() {
        Intent intent = new Intent(SubMain.this, soundService.class);
        intent.setAction("com.dravalia.buheji.INTENT_STOP");
        intent.putExtra("com.dravalia.buheji.URL", fileUrl);
        startService(intent);
    }

    /**
     * Here TIME carries milliseconds, taken from startPositionMs, while seekTo sends seconds.
     */
    private void startPlayback(int position) {
        Intent intent = new Intent(SubMain.this, soundService.class);
        intent.setAction("com.dravalia.buheji.INTENT_PLAY");
        intent.putExtra("com.dravalia.buheji.URL", fileUrl);
        intent.putExtra("com.dravalia.buheji.TIME", position);
        startService(intent);
    }

    private void pausePlayback() {
        Intent intent = new Intent(SubMain.this, soundService.class);
        intent.setAction("com.dravalia.buheji.INTENT_PAUSE");
        intent.putExtra("com.dravalia.buheji.URL", fileUrl);
        startService(intent);
    }

    /**
     * Takes a time in seconds, sent as the TIME extra.
     */
    public final void seekTo(int seconds) {
        Intent intent = new Intent(this, soundService.class);
        intent.setAction("com.dravalia.buheji.INTENT_SEEK");
        intent.putExtra("com.dravalia.buheji.URL", fileUrl);
        intent.putExtra("com.dravalia.buheji.TIME", seconds);
        startService(intent);
    }

    /**
     * While above 0, the next progress updates are skipped, so the seek bar stays where the user
     * let go until the service has moved.
     */
    private int positionUIBroadcastCounter;

    /**
     * Example: after this call the next two updateProgress calls return early and the third
     * reaches the UI.
     */
    public final void setPositionUIBroadcastCounter() {
        positionUIBroadcastCounter = 2;
    }

    public final void updateProgress(int position, int duration) {
        if (positionUIBroadcastCounter > 0) {
            positionUIBroadcastCounter--;
            return;
        }
        // runOnUiThread lets the caller be on any thread.
        runOnUiThread(new ProgressUpdateRunnable(this, position, duration));
    }

    /**
     * A new adapter makes every row redraw, so the row state is read again.
     */
    public final void refreshPlaylist() {
        adapter = new SubSoundListAdapter(this, this);
        playlist.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.back:
                    // Playback is stopped before the screen closes.
                    stopPlayback();
                    finish();
                    break;
                case R.id.pause:
                    pausePlayback();
                    break;
                case R.id.next:
                    paused = false;
                    // Example with three rows: from index 2 the index becomes 3, fails the bound
                    // and is set back to 2, with no seek. Otherwise the seek goes to the new sub
                    // item's stored second.
                    selectedIndex++;
                    if (selectedIndex < adapter.getCount()) {
                        AudioSub asb = (AudioSub) adapter.getItem(selectedIndex);
                        if (asb != null) {
                            subItemId = asb.getAsid();
                            seekTo((int) asb.getSeek());
                            break;
                        }
                    } else {
                        selectedIndex = adapter.getCount() > 0 ? adapter.getCount() - 1 : 0;
                    }
                    break;
                case R.id.play:
                    // Play always starts from the intent's start position, not from where playback
                    // last was.
                    startPlayback(startPositionMs);
                    break;
                case R.id.prev:
                    paused = false;
                    // From index 0 the index becomes -1 and is reset to 0 with no seek; an index
                    // past the list also resets to 0.
                    selectedIndex--;
                    if (selectedIndex < 0 || selectedIndex >= adapter.getCount()) {
                        selectedIndex = 0;
                    } else {
                        AudioSub asb = (AudioSub) adapter.getItem(selectedIndex);
                        if (asb != null) {
                            subItemId = asb.getAsid();
                            seekTo((int) asb.getSeek());
                            break;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("SubMain", "exc", e);
        }
    }

    /**
     * Start position in milliseconds; an intent position of 90 seconds gives 90000.
     */
    int startPositionMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submain);
        // The receiver is registered before the extras are checked, so an early finish still
        // reaches onDestroy, which unregisters it.
        receiver = new PlaybackReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravalia.buheji.INTENT_ERROR");
        filter.addAction("com.dravalia.buheji.INTENT_PLAY");
        filter.addAction("com.dravalia.buheji.INTENT_STOP");
        filter.addAction("com.dravalia.buheji.INTENT_PAUSE");
        filter.addAction("com.dravalia.buheji.INTENT_SEEK");
        registerReceiver(receiver, filter);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            Toast toast = Toast.makeText(this, "خطئ في رقم الملف الصوتي", Toast.LENGTH_LONG);
            toast.show();
            finish();
            return;
        }
        // Bundle.getLong gives 0 for a missing key, so a missing aid fails the check below.
        audioId = extras.getLong("aid");
        subItemId = extras.getLong("asid");
        fileUrl = extras.getString("file");
        startPositionMs = ((int) extras.getLong("position")) * 1000;
        if (audioId == 0 || fileUrl == null || fileUrl.length() == 0) {
            Toast toast = Toast.makeText(this, "Invalid audio ID!", Toast.LENGTH_LONG);
            toast.show();
            finish();
            return;
        }
        timeView = (TextView) findViewById(R.id.time);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        backButton = (Button) findViewById(R.id.back);
        prevButton = (ImageButton) findViewById(R.id.prev);
        playButton = (ImageButton) findViewById(R.id.play);
        pauseButton = (ImageButton) findViewById(R.id.pause);
        nextButton = (ImageButton) findViewById(R.id.next);
        // Background resource 0 removes the buttons' backgrounds.
        nextButton.setBackgroundResource(0);
        prevButton.setBackgroundResource(0);
        playButton.setBackgroundResource(0);
        pauseButton.setBackgroundResource(0);
        playlist = (ListView) findViewById(R.id.list_view);
        playlist.setCacheColorHint(getResources().getColor(R.color.bg));
        playlist.setSelector(R.drawable.selector);
        playlist.setDividerHeight(1);
        playlist.setOnItemClickListener(this);
        prevButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Only play is shown at first.
        pauseButton.setVisibility(View.GONE);
        timeView.setText(AudioUtils.formatTime(startPositionMs / 1000));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        if (this.cursor != null) {
            this.cursor.close();
        }
        cursor = AudioSub.queryByAid(audioId);
        refreshPlaylist();
        // selectedIndex is still 0 here, so the list starts at its first row whatever asid was
        // given.
        playlist.setSelection(selectedIndex);
        soundService.setActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Stops playback, closes the cursor, unregisters the receiver once and unlinks the service
        // from this activity.
        super.onDestroy();
        stopPlayback();
        if (this.cursor != null) {
            cursor.close();
        }
        if (this.receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        soundService.setActivity(null);
    }

    /**
     * Row of the current sub item; next and prev keep it within the list.
     */
    int selectedIndex;
    /**
     * Sub item id from the asid extra, replaced whenever a row click, next or prev picks another
     * item.
     */
    long subItemId = 0;

    @Override
    public void onItemClick(AdapterView aView, View arg1, int selectedIndex, long arg3) {
        // The clicked row's stored second is sent as a seek, then the list is rebuilt and the row
        // selected again.
        this.selectedIndex = selectedIndex;
        AudioSub asb = (AudioSub) aView.getItemAtPosition(selectedIndex);
        if (asb != null) {
            Log.i("SubMain", "Sub: " + asb);
            subItemId = asb.getAsid();
            seekTo((int) asb.getSeek());
        }
        refreshPlaylist();
        playlist.setSelection(this.selectedIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so opening the screen starts playback at
        // startPositionMs.
        if (paused) {
            pausePlayback();
        } else {
            startPlayback(startPositionMs);
        }
    }
}
