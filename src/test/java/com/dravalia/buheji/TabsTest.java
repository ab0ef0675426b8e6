/*
 * Checks Main's tabs. On the search tab, typing filters the parts as typed and shows a cancel
 * button, the search button runs the trimmed phrase, a miss shows a toast, and cancel restores the
 * full list. The saved tab lists recordings marked active, with their durations as hours, minutes
 * and seconds. The info tab hides the keyboard, loads the intro page from the assets, hides its
 * progress bar once the page has finished, and loads links in the same WebView.
 */
package com.dravalia.buheji;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravalia.buheji.activities.Main;
import com.dravalia.buheji.db.AudioSound;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Test
	public void searchByTypingAndByTheSearchButton() throws Exception {
		Main main = Launch.main();
		EditText phrase = main.findViewById(R.id.phrase);
		View cancel = main.findViewById(R.id.cancel);
		assertEquals(View.GONE, cancel.getVisibility());
		// Setting the text fires the search at once, with no button press, and shows the cancel
		// button.
		phrase.setText("الصبر");
		assertEquals(View.VISIBLE, cancel.getVisibility());
		// Only the part titles that contain the phrase are listed.
		assertEquals(Arrays.asList("فضل الصبر", "أنواع الصبر"), Launch.searchRows(main));
		// Typing searches the text as it is; the button searches it trimmed.
		phrase.setText("  العلم ");
		// With its spaces kept, the phrase matches no title.
		assertEquals(Collections.emptyList(), Launch.searchRows(main));
		main.findViewById(R.id.search).performClick();
		assertEquals(Arrays.asList("طلب العلم"), Launch.searchRows(main));
	}

	@Test
	public void noMatchShowsAToastAndCancelListsEveryPart() throws Exception {
		Main main = Launch.main();
		EditText phrase = main.findViewById(R.id.phrase);
		// Finding nothing shows a toast and leaves the list empty.
		phrase.setText("لا يوجد");
		assertEquals("ليس هناك اي عناوين فرعية", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Launch.searchRows(main).size());
		View cancel = main.findViewById(R.id.cancel);
		// Cancel empties the phrase, hides itself and lists all nine parts again.
		cancel.performClick();
		assertEquals("", phrase.getText().toString());
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals(9, Launch.searchRows(main).size());
	}

	@Test
	public void savedTabListsActiveRecordingsWithDurations() throws Exception {
		Main main = Launch.main();
		AudioSound sound = new AudioSound();
		assertTrue(sound.loadByAid(2));
		// Once marked active and saved, recording 2 appears on the saved tab under the recording's
		// own title, not a part's.
		sound.markActive();
		assertTrue(sound.update());
		main.getTabHost().setCurrentTabByTag("الخازنة");
		ListView saved = main.findViewById(R.id.saved_list_view);
		assertEquals(Arrays.asList("محاضرة في الشكر"), Launch.rows(saved));
		View row = saved.getAdapter().getView(0, null, saved);
		// Recording 2 lasts 3723 seconds, that is 1 h 2 min 3 s, shown zero-padded as 01:02:03.
		assertEquals("01:02:03", ((TextView) row.findViewById(R.id.duration)).getText().toString());
	}

	@Test
	public void infoTabLoadsTheIntroPageFromTheAssets() throws Exception {
		Main main = Launch.main();
		InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first, so that the tab switch has something to hide.
		keyboard.showSoftInput(main.findViewById(R.id.phrase), 0);
		main.getTabHost().setCurrentTabByTag("عن البرنامج");
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		View progressBar = main.findViewById(R.id.progressBar);
		// The bar stays visible while the page loads.
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		WebView webView = main.findViewById(R.id.webview);
		ShadowWebView shadowWebView = shadowOf(webView);
		String intro = "file:///android_asset/html/intro.html";
		assertEquals(intro, shadowWebView.getLastLoadedUrl());
		try (InputStream page = main.getAssets().open("html/intro.html")) {
			assertTrue(new String(page.readAllBytes(), UTF_8).contains("buheji"));
		}
		WebViewClient client = shadowWebView.getWebViewClient();
		// Signals that the page has finished, which hides the bar (INVISIBLE, not GONE).
		client.onPageFinished(webView, intro);
		assertEquals(View.INVISIBLE, progressBar.getVisibility());
		String link = "file:///android_asset/html/other.html";
		// True means the app handles the link itself, loading it in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
		assertEquals(link, shadowWebView.getLastLoadedUrl());
	}
}
