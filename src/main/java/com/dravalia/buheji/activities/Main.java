/*
 * Start screen with three tabs: a searchable list of sub items, a list of saved sounds and a local
 * HTML info page. The mode field records which list is showing and decides how a row click is
 * read. A click opens SubMain at once when the sound's file is on disk; otherwise a DownloadTask
 * fetches the file and opens SubMain when it is done. Search text arrives from the search and
 * cancel buttons and from SearchWatcher, and each of these sets query and calls refreshList.
 */
package com.dravalia.buheji.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.Toast;

import com.dravalia.buheji.R;
import com.dravalia.buheji.db.AudioSound;
import com.dravalia.buheji.db.AudioSub;
import com.dravalia.buheji.util.helper;

public class Main extends TabActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		TabHost.OnTabChangeListener {

	/**
	 * Tab tags double as indicator labels and are matched against the id passed to onTabChanged.
	 */
	private String searchTabTag = "البحث";
	private String savedTabTag = "الخازنة";
	private String infoTabTag = "عن البرنامج";
	/**
	 * Replaced by each loadList call.
	 */
	private SyncTask listLoadTask;
	private ListView searchList;
	private ListView savedList;
	/**
	 * Each cursor is closed before it is replaced and again in onDestroy.
	 */
	Cursor searchCursor;
	Cursor savedCursor;

	ImageButton cancelButton;
	private ImageButton searchButton;
	EditText phrase;

	private WebView webView;
	ProgressBar progressBar;
	private TabHost tabHost;
	/**
	 * Empty means the search list shows every sub item; otherwise refreshList searches titles for
	 * this text.
	 */
	String query;

	/**
	 * Passes the sound's id and local path, plus the sub item's id and seek value, which SubMain
	 * reads as seconds. With no sub item, asid is an empty string and position is 0.
	 */
	final void openSubMain(final AudioSub asb, final AudioSound sas) {
		Intent smIntent = new Intent(Main.this, SubMain.class);
		smIntent.putExtra("aid", sas.getAid());
		String filePath = sas.getLocal();
		smIntent.putExtra("file", filePath);
		smIntent.putExtra("asid", (asb == null) ? "" : asb.getAsid());
		smIntent.putExtra("position", (asb == null) ? 0 : asb.getSeek());
		startActivity(smIntent);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.search:
					// The search button trims the phrase, whereas SearchWatcher stores it
					// untrimmed.
					query = phrase.getText().toString().trim();
					refreshList();
					break;

				case R.id.cancel:
					// Clearing the field also fires SearchWatcher, which on empty text only hides
					// this button.
					query = "";
					phrase.setText(query);
					refreshList();
					break;
			}
		} catch (final Exception e) {
			Log.e("Main2", "exc", e);
			e.printStackTrace();
		}
	}

	private void loadList(final boolean checkExpiry) {

		listLoadTask = new SyncTask(this, this, checkExpiry);
		listLoadTask.execute();
	}

	// 0 = search list, 1 = saved list, 2 = info page
	int mode = 0;

	/**
	 * Used at start and whenever the search tab is chosen again.
	 */
	private void resetToSearch() {
		mode = 0;
		refreshList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An empty query makes the first refreshList load every sub item.
		query = "";

		setContentView(R.layout.main);

		tabHost = getTabHost();

		// HOME
		TabHost.TabSpec listSpec = tabHost.newTabSpec(searchTabTag);
		listSpec.setContent(R.id.list_layout);
		listSpec.setIndicator(searchTabTag, getResources().getDrawable(R.drawable.tab_list));
		tabHost.addTab(listSpec);

		// FAVOURITES
		TabHost.TabSpec savedSpec = tabHost.newTabSpec(savedTabTag);
		savedSpec.setIndicator(savedTabTag, getResources().getDrawable(R.drawable.tab_saved));
		savedSpec.setContent(R.id.saved_layout);
		tabHost.addTab(savedSpec);

		// INFO
		TabHost.TabSpec infoSpec = tabHost.newTabSpec(infoTabTag);
		infoSpec.setIndicator(infoTabTag, getResources().getDrawable(R.drawable.tab_info));
		infoSpec.setContent(R.id.info_layout);
		tabHost.addTab(infoSpec);

		// The listener is set once the search tab is current, so only later tab changes reach it.
		tabHost.setCurrentTabByTag(searchTabTag);
		tabHost.setOnTabChangedListener(this);

		searchButton = (ImageButton) findViewById(R.id.search);
		cancelButton = (ImageButton) findViewById(R.id.cancel);
		phrase = (EditText) findViewById(R.id.phrase);

		searchList = (ListView) findViewById(R.id.list_list_view);
		searchList.setCacheColorHint(getResources().getColor(R.color.bg));
		searchList.setSelector(R.drawable.selector);
		searchList.setDividerHeight(1);
		searchList.setOnItemClickListener(this);

		searchButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// Stays hidden until SearchWatcher sees text.
		cancelButton.setVisibility(View.GONE);

		phrase.addTextChangedListener(new SearchWatcher(this));

		savedList = (ListView) findViewById(R.id.saved_list_view);
		savedList.setCacheColorHint(getResources().getColor(R.color.bg));
		savedList.setSelector(R.drawable.selector);
		savedList.setDividerHeight(1);
		savedList.setOnItemClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setAllowFileAccess(true);

		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setDomStorageEnabled(true);

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.TRANSPARENT);

		webView.setInitialScale(1);

		webView.setWebViewClient(new IntroWebClient(this));
		// Starts the sync with expiry checking, then builds the search list in mode 0.
		loadList(true);
		resetToSearch();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 1 and 2 are matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.redownload).setIcon(R.drawable.ic_menu_refresh);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.close).setIcon(R.drawable.ic_menu_close);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (searchCursor != null) {
			searchCursor.close();
		}
		if (savedCursor != null) {
			savedCursor.close();
		}
	}

	@Override
	public void onItemClick(AdapterView aView, View arg1, int selectedIndex, long arg3) {
		// Rows are AudioSub items in search mode and AudioSound items in saved mode. The info mode
		// (2) ignores clicks.
		if (mode == 0) {
			AudioSub sab = (AudioSub) aView.getItemAtPosition(selectedIndex);
			if (sab != null) {
				Log.i("Main2", "Sub: " + sab);
				AudioSound sas = new AudioSound();
				// If no AudioSound row matches the sub item's aid, only a toast is shown.
				boolean sasExist = sas.loadByAid(sab.getAid());
				if (sasExist) {
					String filePath = sas.getLocal();
					boolean audioExists = false;
					// A missing path or a missing file leads to a download, after which
					// DownloadTask opens SubMain.
					if (filePath != null && filePath.length() != 0) {
						audioExists = helper.fileExists(filePath);
						if (audioExists) {
							openSubMain(sab, sas);
						} else {
							new DownloadTask(this, this, sab, sas).execute();
						}
					} else {
						new DownloadTask(this, this, sab, sas).execute();
					}
				} else {
					Toast toast = Toast.makeText(this, "الملف الصوتي غير موجود", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		} else if (mode == 1) {
			// Saved rows carry no sub item, so SubMain gets an empty asid and position 0.
			AudioSound sas = (AudioSound) aView.getItemAtPosition(selectedIndex);
			if (sas == null) {
				Toast toast = Toast.makeText(this, "الملف الصوتي غير موجود", Toast.LENGTH_LONG);
				toast.show();
			} else {
				String filePath = sas.getLocal();
				boolean audioExists = false;
				if (filePath != null && filePath.length() != 0) {
					audioExists = helper.fileExists(filePath);
					if (audioExists) {
						openSubMain(null, sas);
					} else {
						new DownloadTask(this, this, null, sas).execute();
					}
				} else {
					new DownloadTask(this, this, null, sas).execute();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case 1:
				// Reruns the sync with checkExpiry false.
				loadList(false);
				break;
			case 2:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals(searchTabTag)) {
			resetToSearch();
		} else if (tabId.equals(savedTabTag)) {
			// The active sounds are reloaded each time this tab opens, so sounds downloaded since
			// then appear.
			mode = 1;
			if (savedCursor != null) {
				savedCursor.close();
			}
			savedCursor = AudioSound.loadActive();
			SoundListAdapter adapter = new SoundListAdapter(this, this);
			savedList.setAdapter(adapter);
		} else if (tabId.equals(infoTabTag)) {
			// The keyboard is hidden and the progress bar shown; IntroWebClient hides the bar when
			// the page finishes.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(phrase.getWindowToken(), 0);
			mode = 2;
			progressBar.setVisibility(View.VISIBLE);
			webView.loadUrl("file:///android_asset/html/intro.html");
		}
	}

	/**
	 * Reloads the search cursor from query and sets a fresh adapter. A search with no hits, or a
	 * null cursor, still sets the adapter and also shows a toast.
	 */
	public final void refreshList() {

		AudioSub sab = new AudioSub();
		if (searchCursor != null) {
			searchCursor.close();
		}

		if (query == null || query.length() == 0) {
			searchCursor = sab.loadAll();
		} else {
			searchCursor = sab.searchByTitle(query);
			int listSize = 0;
			if (searchCursor != null) {
				listSize = searchCursor.getCount();
			}
			if (listSize == 0) {
				Toast toast = Toast.makeText(this, "ليس هناك اي عناوين فرعية", Toast.LENGTH_LONG);
				toast.show();
			}
		}

		SubListAdapter adapter = new SubListAdapter(this, this);
		searchList.setAdapter(adapter);
	}
}
