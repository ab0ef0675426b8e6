/*
 * Drives Main and SubMain under Robolectric to check two things: that tapping a part saves its
 * recording, records the local path and opens SubMain with the aid, file, asid and position
 * extras; and that soundService plays, pauses, steps, seeks and stops on SubMain's commands.
 * SubMain and the service are not linked here: each test builds the service itself and hands it
 * the recorded startService intents through deliver. So every click that sends a command needs a
 * deliver before the player is checked. The player and progress updates run on the app's own
 * threads, so the tests poll them with Launch.waitFor.
 */
package com.dravalia.buheji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dravalia.buheji.activities.Main;
import com.dravalia.buheji.activities.SubMain;
import com.dravalia.buheji.db.AudioSound;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/** Taps a row of the list, as a user does, and returns the activity that Main started. */
	private static Intent tap(Main main, int listId, String title) {
		// The position is found from the titles the rows show, so tests name a part by title
		// rather than by index; the view is null and the id 0.
		ListView list = main.findViewById(listId);
		list.performItemClick(null, Launch.rows(list).indexOf(title), 0);
		// Runs the work the click posted to the main looper before the started activity is read.
		Launch.idle();
		// Null when the tap started nothing, which openingErrors relies on; reading it also takes
		// it off Robolectric's queue.
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * The service, with the host's decoder: the player knows the downloaded file as 45 minutes
	 * long, and a call in the wrong state puts it in the error state, as on a device.
	 */
	private static soundService serviceFor(Intent opened) {
		// The key must be built from the same path SubMain hands the player, or the 45-minute info
		// (2,700,000 ms, no preparation delay) would not apply.
		DataSource file = DataSource.toDataSource(opened.getStringExtra("file"));
		ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(45 * 60 * 1000, 0));
		// The listener applies to each MediaPlayer created after this, so the service's player
		// gets the emulated state checks.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(EMULATE));
		// Only onCreate runs here; nothing plays until deliver passes on a start command.
		return Robolectric.buildService(soundService.class).create().get();
	}

	/** Robolectric records startService: the service gets what SubMain sent. */
	private static void deliver(soundService service) {
		Intent intent;
		// Started services come off the queue in the order they were sent, so commands reach the
		// service in click order; the start id is always 1.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			service.onStartCommand(intent, 0, 1);
		}
	}

	private static void waitForPlayback(soundService service) throws InterruptedException {
		// The null check covers the time before the first command has created the player.
		Launch.waitFor(() -> service.player != null && service.player.isPlaying());
		Launch.idle();
	}

	@Test
	public void aPartWithNoLocalFileIsDownloadedMarkedActiveAndOpened() throws Exception {
		Main main = Launch.main();
		Intent opened = tap(main, R.id.list_list_view, "فضل الصبر");
		File file = new File(Stats.appDir, "1.wav");
		// The saved file must hold exactly the bytes CatalogueServer served from
		// stubs/audio/1.wav.
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/audio/1.wav")), Files.readAllBytes(file.toPath()));
		AudioSound sound = new AudioSound();
		assertTrue(sound.loadByAid(1));
		assertEquals(file.getPath(), sound.getLocal());
		assertEquals(SubMain.class.getName(), opened.getComponent().getClassName());
		// The intent carries recording 1, the tapped part 2 and its position 330 seconds, that is
		// 5 min 30 s.
		assertEquals(1L, opened.getLongExtra("aid", 0));
		assertEquals(file.getPath(), opened.getStringExtra("file"));
		assertEquals(2L, opened.getExtras().getLong("asid"));
		assertEquals(330L, opened.getLongExtra("position", 0));

		// Once the file is there, the saved tab lists the recording and opens it at once.
		Files.write(file.toPath(), new byte[] {1});
		// The file was overwritten with one byte just above, so it still holding that byte shows
		// the saved tab opened the local file without downloading it again.
		main.getTabHost().setCurrentTabByTag("الخازنة");
		opened = tap(main, R.id.saved_list_view, "محاضرة في الصبر");
		assertArrayEquals(new byte[] {1}, Files.readAllBytes(file.toPath()));
		assertEquals(file.getPath(), opened.getStringExtra("file"));
		// Opened from the saved tab, the recording starts at 0 rather than at a part's position.
		assertEquals(0L, opened.getLongExtra("position", -1));
	}

	@Test
	public void subMainAndSoundServicePlayPauseSeekAndStop() throws Exception {
		Intent opened = tap(Launch.main(), R.id.list_list_view, "فضل الصبر");
		// SubMain is built from the very intent Main started, with its extras.
		SubMain sub = Robolectric.buildActivity(SubMain.class, opened).setup().get();
		soundService service = serviceFor(opened);
		View play = sub.findViewById(R.id.play);
		View pause = sub.findViewById(R.id.pause);
		TextView time = sub.findViewById(R.id.time);
		ListView parts = sub.findViewById(R.id.list_view);

		deliver(service);
		waitForPlayback(service);
		// The part's 330 s become 330,000 ms: playback starts at the tapped part, not at 0.
		assertEquals(330000, service.player.getCurrentPosition());
		assertEquals(View.GONE, play.getVisibility());
		assertEquals(View.VISIBLE, pause.getVisibility());
		// Row 1 is the tapped part; its label shows its start time and a playing marker.
		TextView current = parts.getAdapter().getView(1, null, parts).findViewById(R.id.duration);
		assertEquals("00:05:30\nيعمل...", current.getText().toString());
		// ProgressTask's first update sets the seek bar and the time label.
		SeekBar seekBar = sub.findViewById(R.id.seekbar);
		// The maximum is the 45-minute length, 2,700,000 ms, from the media info set in
		// serviceFor.
		Launch.waitFor(() -> seekBar.getMax() == 45 * 60 * 1000);
		assertEquals(330000, seekBar.getProgress());
		assertEquals("00:05:30", time.getText().toString());

		// Pausing needs only an idle, not waitFor, since isPlaying turns false as soon as the
		// service handles the command.
		pause.performClick();
		deliver(service);
		Launch.idle();
		assertFalse(service.player.isPlaying());
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.GONE, pause.getVisibility());

		play.performClick();
		deliver(service);
		waitForPlayback(service);
		assertEquals(View.VISIBLE, pause.getVisibility());
		// The first row is selected on opening: next steps to the second part, then the third.
		sub.findViewById(R.id.next).performClick();
		sub.findViewById(R.id.next).performClick();
		deliver(service);
		Launch.idle();
		// The third part starts at 1,200,000 ms, which the time label shows as 00:20:00.
		assertEquals(1200000, service.player.getCurrentPosition());
		Launch.waitFor(() -> time.getText().toString().equals("00:20:00"));
		// Acts as a user drag (fromUser true) to 600,000 ms, i.e. 10:00, which SubMain passes on
		// to the service as a seek.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 600000, true);
		deliver(service);
		Launch.idle();
		assertEquals(600000, service.player.getCurrentPosition());

		// Back stops playback, so the service drops its player (it becomes null), and SubMain
		// finishes.
		sub.findViewById(R.id.back).performClick();
		deliver(service);
		Launch.waitFor(() -> service.player == null);
		assertTrue(sub.isFinishing());
	}

	@Test
	public void aPartTappedWhilePausedStartsAtItsPosition() throws Exception {
		Intent opened = tap(Launch.main(), R.id.list_list_view, "فضل الصبر");
		SubMain sub = Robolectric.buildActivity(SubMain.class, opened).setup().get();
		soundService service = serviceFor(opened);
		deliver(service);
		waitForPlayback(service);
		sub.findViewById(R.id.pause).performClick();
		deliver(service);

		ListView parts = sub.findViewById(R.id.list_view);
		// Row 2 is the third part; tapping it while paused restarts playback at that part's
		// 1,200,000 ms.
		parts.performItemClick(null, 2, 0);
		deliver(service);
		waitForPlayback(service);
		assertEquals(1200000, service.player.getCurrentPosition());

		sub.findViewById(R.id.back).performClick();
		deliver(service);
		Launch.waitFor(() -> service.player == null);
	}

	@Test
	public void openingErrors() throws Exception {
		Main main = Launch.main();
		AudioSound sound = new AudioSound();
		assertTrue(sound.loadByAid(1));
		// A recording the server doesn't have: its error page is neither saved nor opened.
		sound.setUrl("http://localhost:18080/audio/gone.wav");
		assertTrue(sound.update());
		assertNull(tap(main, R.id.list_list_view, "فضل الصبر"));
		assertFalse(new File(Stats.appDir, "gone.wav").exists());
		assertTrue(sound.loadByAid(1));
		assertEquals("", sound.getLocal());

		// The url's path names no file, and the tap shows the url error toast that quotes aid 1.
		sound.setUrl("http://localhost:18080/");
		assertTrue(sound.update());
		assertNull(tap(main, R.id.list_list_view, "فضل الصبر"));
		assertEquals("خطئ في الملف الصوتي/url (ID:1)!", ShadowToast.getTextOfLatestToast());

		// With recording 2's row deleted, its parts are still listed, and tapping one gives the
		// not-found toast.
		Stats.database.delete("audiosound", "aid = ?", new String[] {"2"});
		assertNull(tap(main, R.id.list_list_view, "معنى الشكر"));
		assertEquals("الملف الصوتي غير موجود", ShadowToast.getTextOfLatestToast());

		// Without extras SubMain finishes at once with the audio-number toast.
		SubMain bare = Robolectric.buildActivity(SubMain.class).setup().get();
		assertTrue(bare.isFinishing());
		assertEquals("خطئ في رقم الملف الصوتي", ShadowToast.getTextOfLatestToast());
		// An aid of 0 is refused even when a file is given, with a different message.
		Intent noAid = new Intent(main, SubMain.class).putExtra("aid", 0L).putExtra("file", "1.wav");
		assertTrue(Robolectric.buildActivity(SubMain.class, noAid).setup().get().isFinishing());
		assertEquals("Invalid audio ID!", ShadowToast.getTextOfLatestToast());
	}
}
