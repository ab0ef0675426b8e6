/*
 * Checks the catalogue sync that Main runs at start-up and again from menu item 1. It covers the
 * rows and parsed values after start-up, a re-download that updates known rows in place and
 * appends new ones, and feeds that must leave the tables alone: one with another root element, or
 * one from a port where nothing listens. Each re-download points http.proxyPort at a
 * CatalogueServer serving a temporary folder. The port is set back in finally, so the next test's
 * sync reaches CatalogueServer.PORT again.
 */
package com.dravalia.buheji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import catalogue.CatalogueServer;
import com.dravalia.buheji.activities.Main;
import com.dravalia.buheji.db.AudioSound;
import com.dravalia.buheji.db.AudioSub;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A catalogue like the stub's, its sub feed edited (from, to, ...) and its root renamed. */
	private File catalogue(String root, String... edits) throws Exception {
		// The server maps a request's path to this folder, so the feeds must sit under feeds/ as
		// in stubs.
		Path feeds = folder.newFolder("feeds").toPath();
		Files.copy(Path.of("stubs/feeds/audio_sound.xml"), feeds.resolve("audio_sound.xml"));
		String subs = Files.readString(Path.of("stubs/feeds/audio_sub.xml"));
		// Edits are applied in order as literal from/to pairs, before the rename, so an edit may
		// target the closing root tag.
		for (int i = 0; i < edits.length; i += 2) {
			subs = subs.replace(edits[i], edits[i + 1]);
		}
		// Replacing "schema>" renames both the opening and the closing tag; passing "schema" keeps
		// the root as it is.
		Files.writeString(feeds.resolve("audio_sub.xml"), subs.replace("schema>", root + ">"));
		return folder.getRoot();
	}

	/**
	 * Part 10 of recording 3, 28 minutes long; it ends with the closing root tag because it
	 * replaces that tag, which appends the entry.
	 */
	private static final String NEW_ENTRY = "<audio_sub><aid>3</aid><asid>10</asid>"
			+ "<sa_title1>فضل العلماء</sa_title1><sa_hour>0</sa_hour><sa_minute>28</sa_minute>"
			+ "<sa_second>0</sa_second></audio_sub></schema>";

	private static long rowId(long aid, long asid) {
		AudioSub sub = new AudioSub();
		assertTrue(sub.loadByAidAndAsid(aid, asid));
		return sub.rowId;
	}

	@Test
	public void startupSyncListsTheCataloguesParts() throws Exception {
		Main main = Launch.main();
		// The nine parts of the feed, in the order the search tab lists them.
		assertEquals(Arrays.asList("مقدمة", "فضل الصبر", "أنواع الصبر", "معنى الشكر", "شكر النعم",
				"الخاتمة", "طلب العلم", "آداب المتعلم", "أسئلة"), Launch.searchRows(main));
		// parseXml turns hours, minutes and seconds into seconds.
		AudioSound sound = new AudioSound();
		assertTrue(sound.loadByAid(2));
		// 3723 is 1 h 2 min 3 s: 3600 + 120 + 3.
		assertEquals(3723, sound.getDuration());
		assertEquals("http://localhost:18080/audio/2.wav", sound.getUrl());
		AudioSub sub = new AudioSub();
		assertTrue(sub.loadByAidAndAsid(3, 9));
		// 1545 is 25 min 45 s.
		assertEquals(1545, sub.getSeek());
	}

	@Test
	public void redownloadUpdatesKnownRowsAndAddsNewOnes() throws Exception {
		Main main = Launch.main();
		long known = rowId(1, 2);
		HttpServer server = Launch.proxyTo(
				catalogue("schema", "فضل الصبر", "فضل الصبر الجميل", "</schema>", NEW_ENTRY));
		try {
			// Menu item 1 downloads and parses the feed again.
			shadowOf(main).clickMenuItem(1);
			Launch.idle();
		} finally {
			Launch.stop(server);
		}
		List<String> rows = Launch.searchRows(main);
		// Nine known parts plus the appended one.
		assertEquals(10, rows.size());
		assertEquals("فضل الصبر الجميل", rows.get(1));
		assertEquals("فضل العلماء", rows.get(9));
		// An unchanged row id shows part 2 of recording 1 was updated in place, not deleted and
		// inserted again.
		assertEquals(known, rowId(1, 2));
	}

	@Test
	public void aFeedWithAnotherRootOrNoServerLeavesTheTables() throws Exception {
		Main main = Launch.main();
		List<String> before = Launch.searchRows(main);
		// The edit renames the first part, so if the sync read this feed the rows would differ.
		HttpServer server = Launch.proxyTo(catalogue("catalogue", "مقدمة", "عنوان آخر"));
		try {
			shadowOf(main).clickMenuItem(1);
			Launch.idle();
		} finally {
			Launch.stop(server);
		}
		assertEquals(before, Launch.searchRows(main));

		int closedPort;
		// The socket is closed again at once, so nothing listens on this port.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		try {
			shadowOf(main).clickMenuItem(1);
			Launch.idle();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(CatalogueServer.PORT));
		}
		assertEquals(before, Launch.searchRows(main));
		Cursor sounds = new AudioSound().loadAll();
		// The three recordings are still there after both failed syncs.
		assertEquals(3, sounds.getCount());
		sounds.close();
		assertFalse(main.isFinishing());
	}

	@Test
	public void closeItemFinishesMain() throws Exception {
		Main main = Launch.main();
		// Menu item 2 closes Main.
		shadowOf(main).clickMenuItem(2);
		assertTrue(main.isFinishing());
	}
}
