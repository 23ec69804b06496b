/*
 * Robolectric tests of online search in SearchActivity against the music sites that SiteServer
 * serves. open builds the screen, with an optional query passed through the intent, and waits
 * until the fragment's MusicSearcherHolder exists; type fills the search field; waitForEnd waits
 * for the holder's stop flag and then drains the main looper. results turns each adapter item into
 * "title size url", so whole lists can be compared in order, and in these tests each site's
 * matches come in a block, in the order soso, sogou, top100. The tests cover enter, button and
 * popup searches, no network, one site failing, load more and refresh by pull, back key handling,
 * downloads after the screen is closed, and the play, download and share actions of a result row.
 */
package com.rallario.mp3searcher;

import static com.rallario.ringtonebox.Waits.idle;
import static com.rallario.ringtonebox.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.rallario.downloadermin.DownloaderManager;
import com.rallario.downloadermin.DownloaderManagerListener;
import com.rallario.mp3searcher.core.MusicItem;
import com.rallario.mp3searcher.core.MusicSearcherHolder;
import com.rallario.mp3searcher.fragment.SearchListFragment;
import com.rallario.mp3searcher.misc.DownloadPath;
import com.rallario.ringtonebox.R;
import com.rallario.ringtonebox.RingtoneBoxActivity;
import com.rallario.ringtonebox.SearchActivity;
import com.rallario.ringtonebox.custom.ClearableEditText;
import com.rallario.ringtonebox.service.DownloadingService;
import com.rallario.stubs.HostSetup;
import com.rallario.stubs.MusicSites;
import com.rallario.stubs.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Online search in SearchActivity against the stand-in sites of SiteServer. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	/**
	 * Base addresses of the three sites' file links; every expected result ends with one of them
	 * plus a file name.
	 */
	private static final String SOSO = "http://cgi.music.soso.com/file/", SOGOU = "http://mp3.sogou.com/file/",
			TOP100 = "http://www.top100.cn/file/";
	private final Application app = RuntimeEnvironment.getApplication();
	private SearchActivity activity;
	private SearchListFragment fragment;

	@Before
	public void setUp() {
		// SiteServer and HostSetup are started before each test; open waits on the fragment, which
		// needs both of them.
		SiteServer.start();
		HostSetup.install();
	}

	/**
	 * A test can swap the /all_song.so handler on port 80; putting MusicSites back keeps the swap
	 * from reaching later tests.
	 */
	@After
	public void putSitesBack() {
		SiteServer.addContext(80, "/all_song.so", new MusicSites());
	}

	@Test
	public void typedQueryListsAllThreeSitesAndHidesTheSpinner() {
		open(null);
		// The enter key on the field starts the search without the search button.
		type("love").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForEnd();
		// Two hits per site from three sites, six in all, grouped by site in the order soso,
		// sogou, top100.
		assertEquals(List.of("Love Song 4.2K " + SOSO + "2.mp3", "Love Again 6.2K " + SOSO + "3.mp3",
				"Love Song 4.2K " + SOGOU + "2.mp3", "Love Again 6.2K " + SOGOU + "3.mp3",
				"Love Song 4.2K " + TOP100 + "2.mp3", "Love Again 6.2K " + TOP100 + "3.mp3"), results());
		assertEquals(View.GONE, view(R.id.progress_loading).getVisibility());
	}

	@Test
	public void popupQueryByArtistInChineseSearchesAtOnce() {
		// A query given in the intent fills the field and starts the search at once.
		open("林小雨");
		assertEquals("林小雨", type(null).getText().toString());
		waitForEnd();
		assertEquals(List.of("晴空 6.2K " + SOSO + "5.mp3", "海风 4.2K " + SOSO + "6.mp3", "晴空 6.2K " + SOGOU + "5.mp3",
				"海风 4.2K " + SOGOU + "6.mp3", "晴空 6.2K " + TOP100 + "5.mp3", "海风 4.2K " + TOP100 + "6.mp3"), results());
	}

	@Test
	public void queryMatchingNothingLeavesTheListEmpty() {
		open(null);
		type("nothing like this");
		// The action bar search button starts the same search as the enter key.
		view(R.id.actionbar_search).performClick();
		waitForEnd();
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(View.VISIBLE, view(R.id.list_empty_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.progress_loading).getVisibility());
	}

	@Test
	public void withoutNetworkItToastsAndSearchesNothing() {
		open(null);
		// The network is taken away after the screen has opened, so only the search itself sees no
		// connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type("love");
		view(R.id.actionbar_search).performClick();
		idle();
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		// The holder is marked stopped even though no site was asked.
		assertTrue(holder().getIsStop());
		assertEquals(0, list().getAdapter().getCount());
	}

	@Test
	public void aFailingSiteLeavesTheOthersListed() {
		// Closing the exchange without a reply makes this site fail; only the sogou results go
		// missing, and the other two sites still list theirs in order.
		SiteServer.addContext(80, "/all_song.so", exchange -> exchange.close());
		open(null);
		type("love");
		view(R.id.actionbar_search).performClick();
		waitForEnd();
		assertEquals(List.of("Love Song 4.2K " + SOSO + "2.mp3", "Love Again 6.2K " + SOSO + "3.mp3",
				"Love Song 4.2K " + TOP100 + "2.mp3", "Love Again 6.2K " + TOP100 + "3.mp3"), results());
		assertEquals(View.GONE, view(R.id.progress_loading).getVisibility());
	}

	@Test
	public void loadMoreAppendsTheNextPageAndRefreshStartsAgain() {
		open(null);
		type("love").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForEnd();
		List<String> first = results();
		// A finger moving up from 300 to 20 loads the next page, which adds one more hit per site
		// after the existing rows.
		pull(300, 20);
		waitForEnd();
		List<String> more = new ArrayList<>(first);
		more.addAll(List.of("Summer Love 4.2K " + SOSO + "4.mp3", "Summer Love 4.2K " + SOGOU + "4.mp3",
				"Summer Love 4.2K " + TOP100 + "4.mp3"));
		assertEquals(more, results());
		// A finger moving down from 20 to 300 refreshes, starting again from the first page.
		pull(20, 300);
		waitForEnd();
		assertEquals(first, results());
	}

	@Test
	public void backStopsARunningSearchThenLeaves() {
		open("love");
		// Waits for the first row so the search is still running when back is pressed.
		waitUntil(() -> results().size() > 0);
		// The first back only stops the search and hides the spinner; the screen stays open.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(holder().getIsStop());
		assertEquals(View.GONE, view(R.id.progress_loading).getVisibility());
		assertFalse(activity.isFinishing());
		// Gives running site requests 1.5 s of real time; fewer than six rows afterwards shows
		// that no more results were added once the search had stopped.
		SystemClock.sleep(1500);
		idle();
		assertTrue(results().size() < 6);
		// With no search running, back opens RingtoneBoxActivity and finishes this screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(RingtoneBoxActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNewSearchWhileOneRunsListsOnlyItsOwnResults() {
		open("love");
		waitUntil(() -> results().size() > 0);
		// Starts a new search while the first one is still running; rows from the first search
		// must not get mixed into the new list.
		type("林小雨").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForEnd();
		assertEquals(List.of("晴空 6.2K " + SOSO + "5.mp3", "海风 4.2K " + SOSO + "6.mp3", "晴空 6.2K " + SOGOU + "5.mp3",
				"海风 4.2K " + SOGOU + "6.mp3", "晴空 6.2K " + TOP100 + "5.mp3", "海风 4.2K " + TOP100 + "6.mp3"), results());
	}

	@Test
	public void backBeforeTheServiceConnectsLeavesAndAClosedScreenHearsNoDownloads() {
		// Created and started but not resumed, so back is pressed before the service connection is
		// in place.
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class).create().start();
		activity = screen.get();
		fragment = (SearchListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		// The fragment's holder appears once the service binds, after the activity has already
		// finished.
		waitUntil(() -> holder() != null);
		// The binder is private to the fragment, so it is read by reflection to reach the
		// service's DownloaderManager.
		DownloaderManager downloads = ((DownloadingService.DownloadingServiceBinder) ReflectionHelpers.getField(fragment,
				"downloadingServiceBinder")).getDownloaders();
		screen.destroy();
		// A NEW event fired after destroy must not reach the closed screen, so no toast is shown.
		downloads.callListeners(DownloaderManagerListener.NEW, null);
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aResultPlaysDownloadsAndShares() throws Exception {
		open("晴空");
		waitForEnd();
		ListView list = list();
		// Clicking the first row opens its actions; after the main looper is drained the row is
		// fetched again because the list may have rebuilt its children.
		list.getChildAt(0).performClick();
		idle();
		View row = list.getChildAt(0);
		row.findViewById(R.id.more_play).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		assertEquals(SOSO + "5.mp3", play.getDataString());

		row.findViewById(R.id.more_download).performClick();
		// Downloads go through the system DownloadManager, whose shadow records each request.
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals(SOSO + "5.mp3", request.getUri().toString());
		assertEquals("晴空.mp3", request.getTitle());
		// The destination is the default download folder plus the title and ".mp3".
		assertEquals("file://" + DownloadPath.getDefaultFolder() + "/晴空.mp3", request.getDestination().toString());
		new File(DownloadPath.getDefaultFolder()).mkdirs();
		// With a file of that name already present, the next download is saved as 晴空(1).mp3.
		new File(DownloadPath.getDefaultFolder(), "晴空.mp3").createNewFile();
		row.findViewById(R.id.more_download).performClick();
		assertEquals("file://" + DownloadPath.getDefaultFolder() + "/晴空(1).mp3",
				shadowOf(downloads.getRequest(1)).getDestination().toString());

		row.findViewById(R.id.more_share).performClick();
		// Share is started from the application as a chooser; the ACTION_SEND inside it carries
		// the link as its text.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(SOSO + "5.mp3", share.getStringExtra(Intent.EXTRA_TEXT));

		// With storage unmounted, download shows no_sd and adds no request, so the count stays at
		// 2.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		row.findViewById(R.id.more_download).performClick();
		assertEquals(app.getString(R.string.no_sd), ShadowToast.getTextOfLatestToast());
		assertEquals(2, downloads.getRequestCount());
	}

	/** Opens the search screen, with a query from the popup when given, once the fragment is bound. */
	private void open(String query) {
		Intent intent = new Intent(app, SearchActivity.class);
		if (query != null) {
			intent.putExtra(SearchListFragment.ATTR_SEARCH_STRING, query);
		}
		// setup takes the activity through create, start, resume and visible.
		activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		fragment = (SearchListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
		waitUntil(() -> holder() != null);
	}

	private EditText type(String text) {
		// ClearableEditText wraps the real field, which is what takes text and key events.
		EditText edit = ((ClearableEditText) view(R.id.audio_search)).getEditText();
		// null leaves the field as it is, so a prefilled query can be read back.
		if (text != null) {
			edit.setText(text);
		}
		return edit;
	}

	/** A finger drawn over the list from one height to another. */
	private void pull(float fromY, float toY) {
		ListView list = list();
		// Down, move and up 10 ms apart at x = 50, then 600 ms of main-looper time so the list can
		// react to the gesture and start loading.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private List<String> results() {
		List<String> texts = new ArrayList<>();
		// Rows are read from the adapter, not from views, so rows scrolled out of sight are
		// counted too.
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			MusicItem item = (MusicItem) list().getAdapter().getItem(i);
			texts.add(item.getTitle() + " " + item.getSizeMB() + " " + item.getDownloadUrl());
		}
		return texts;
	}

	private ListView list() {
		return (ListView) view(R.id.list_search_result);
	}

	private View view(int id) {
		return fragment.getView().findViewById(id);
	}

	private MusicSearcherHolder holder() {
		// The holder is private to the fragment and stays null until the fragment is bound to the
		// service.
		return ReflectionHelpers.getField(fragment, "musicSearcherHolder");
	}

	private void waitForEnd() {
		// The stop flag is set before the last rows are posted to the list, so 100 ms of real time
		// and a main-looper drain follow before results are read.
		waitUntil(() -> holder().getIsStop());
		SystemClock.sleep(100);
		idle();
	}
}
