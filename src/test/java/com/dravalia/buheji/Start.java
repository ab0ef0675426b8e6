package com.dravalia.buheji;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import com.dravalia.buheji.activities.Main;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start (README): Main through the launcher intent, after its start-up sync from the
 * catalogue stub, printing what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Main main = Launch.main();
		List<TabHost.TabSpec> tabs = ReflectionHelpers.getField(shadowOf(main.getTabHost()), "tabSpecs");
		for (TabHost.TabSpec tab : tabs) {
			System.out.println("tab: " + shadowOf(tab).getIndicatorLabel());
		}
		for (String row : Launch.searchRows(main)) {
			System.out.println("row: " + row);
		}
	}
}
