/*
 * Launches Main through the launcher intent and checks the first screen: three tabs, each found by
 * a tag equal to its label and each with an icon. It also checks that Stats.database is the
 * buheji.db file holding both tables.
 */
package com.dravalia.buheji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.TabHost;

import com.dravalia.buheji.activities.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartsMainWithTabsAndTables() throws Exception {
		Main main = Launch.main();
		TabHost tabHost = main.getTabHost();
		for (String label : new String[] {"البحث", "الخازنة", "عن البرنامج"}) {
			// The spec is looked up by tag, so the label check below also shows that tag and label
			// match.
			TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(label);
			ShadowTabHost.ShadowTabSpec shadowSpec = shadowOf(spec);
			assertEquals(label, shadowSpec.getIndicatorLabel());
			assertNotNull(shadowSpec.getIndicatorIcon());
		}
		assertTrue(Stats.database.getPath().endsWith("buheji.db"));
		Cursor tables = Stats.database.rawQuery(
				"SELECT name FROM sqlite_master WHERE type = ? AND name IN (?, ?)",
				new String[] {"table", "audiosound", "audiosub"});
		// A count of 2 means both table names were found.
		assertEquals(2, tables.getCount());
		tables.close();
	}
}
