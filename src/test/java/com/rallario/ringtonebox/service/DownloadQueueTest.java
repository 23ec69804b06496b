/*
 * Tests DownloadingService's queue by binding it through Waits.bind and adding downloads through
 * its binder. Results are read from DownloaderManager, the DownloadingDAO table, notifications,
 * toasts and the DownloadingActivity list. setUp adds a /held/ handler that, for requests carrying
 * a Range header, sends half a file and then blocks on release. That freezes downloads halfway.
 * Listeners fill failed and completed from the service's threads, and waitUntil polls them while
 * idling the main looper. After each test the latch is released, and the test waits for the queue
 * to empty.
 */
package com.rallario.ringtonebox.service;

import static com.rallario.ringtonebox.Waits.idle;
import static com.rallario.ringtonebox.Waits.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallario.downloadermin.Downloader;
import com.rallario.downloadermin.DownloaderManager;
import com.rallario.downloadermin.DownloaderManagerListener;
import com.rallario.downloadermin.DownloadingDAO;
import com.rallario.downloadermin.misc.UrlMisc;
import com.rallario.mp3searcher.misc.DownloadPath;
import com.rallario.ringtonebox.DownloadingActivity;
import com.rallario.ringtonebox.R;
import com.rallario.ringtonebox.custom.DownloadFragment;
import com.rallario.ringtonebox.Waits;
import com.rallario.stubs.HostSetup;
import com.rallario.stubs.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The download queue of DownloadingService, fetching from the stand-in sites of SiteServer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {
	/**
	 * SiteServer serves this host on port 80, with file/ paths that answer at once and held/ paths
	 * that use the handler below.
	 */
	private static final String SITE = "http://www.top100.cn/";
	private final Application app = RuntimeEnvironment.getApplication();
	/** Files under /held/ send half their bytes, then wait for this. */
	private final CountDownLatch release = new CountDownLatch(1);
	private final List<Downloader> failed = new ArrayList<>();
	private final List<Downloader> completed = new ArrayList<>();
	private DownloadingService.DownloadingServiceBinder binder;
	private String dir;

	@Before
	public void setUp() throws Exception {
		SiteServer.start();
		// Every held/ name serves these same bytes: 6336 in all, so a held download stops at 3168.
		byte[] held = Files.readAllBytes(Paths.get("stubs/sites/tone_b.mp3"));
		SiteServer.addContext(80, "/held/", exchange -> {
			// The header announces the full length even though only half is sent before the wait.
			exchange.sendResponseHeaders(200, held.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(held, 0, held.length / 2);
				out.flush();
				// Only whether a Range header is present matters; its value is not read, and the
				// body always starts at byte 0.
				if (exchange.getRequestHeaders().containsKey("Range")) {
					release.await();
				}
				out.write(held, held.length / 2, held.length - held.length / 2);
			} catch (Exception gone) {
				exchange.close();
			}
		});
		HostSetup.install();
		dir = DownloadPath.getDefaultFolder();
	}

	@After
	public void releaseHeld() {
		// Frees any handler still blocked, so pending downloads can finish or fail.
		release.countDown();
		if (binder != null) {
			// Only when a test bound the service: waits for its queue to empty so nothing runs
			// into the next test.
			waitUntil(() -> manager().getDownloaders().isEmpty());
		}
	}

	@Test
	public void aDownloadFetchesTheFileBesideAnOldOneAndFinishes() throws Exception {
		new File(dir).mkdirs();
		// An existing file with the same name makes the download save as Love Song(1).mp3 and
		// leaves the old content as it was.
		Files.write(Paths.get(dir, "Love Song.mp3"), "old".getBytes());
		startService().newDownloader(SITE + "file/2.mp3", "Love Song.mp3", dir);
		String path = dir + "/Love Song(1).mp3";
		waitUntil(() -> completionText() != null);
		assertEquals("Love Song(1) " + app.getString(R.string.view_pager_downloaded), completionText());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/sites/tone_a.mp3")), Files.readAllBytes(Paths.get(path)));
		assertEquals("old", new String(Files.readAllBytes(Paths.get(dir, "Love Song.mp3"))));
		assertTrue(manager().getDownloaders().isEmpty());
		assertTrue(DownloadingDAO.getInfos(app).isEmpty());
		// Waits for the media scan broadcast for the new file's Uri; after it, MediaStore has
		// exactly one row with that path.
		waitUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(
				i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(new File(path)).equals(i.getData())));
		try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Media.DATA + "=?", new String[] { path }, null)) {
			assertEquals(1, c.getCount());
		}
	}

	@Test
	public void twoRunWhileTheRestWaitAndTheScreenListsAndCancelsThem() throws Exception {
		startService();
		// Each add waits for the queue to grow before the next, so a, b and c keep that order.
		for (String name : new String[] { "a", "b", "c" }) {
			int queued = manager().getDownloaders().size();
			binder.newDownloader(SITE + "held/" + name + ".mp3", name + ".mp3", dir);
			waitUntil(() -> manager().getDownloaders().size() == queued + 1);
		}
		// Only two run at once, each blocked at 3168 of 6336 bytes, so c is still waiting.
		waitUntil(() -> manager().getDownloadingCount() == 2 && complete(0) == 3168 && complete(1) == 3168);
		assertTrue(manager().getDownloaders().get(2).isWaiting());

		DownloadingActivity activity = Robolectric.buildActivity(DownloadingActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.downloading_list);
		waitUntil(() -> list.getChildCount() == 3);
		// Percent is 3168/6336 = 50%, and the sizes are 3168/1024 = 3.09KB and 6336/1024 = 6.19KB;
		// the name has no extension.
		assertEquals(List.of("a", "50%", "3.09KB/6.19KB", SITE + "held/a.mp3"), texts(list.getChildAt(0)));
		List<String> waiting = texts(list.getChildAt(2));
		// For a waiting row only the name and url are checked, because the wait view replaces the
		// percent.
		assertEquals(List.of("c", SITE + "held/c.mp3"), List.of(waiting.get(0), waiting.get(3)));
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.downloading_wait).getVisibility());
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.downloading_percent).getVisibility());

		// Cancelling a removes its row and its partial file; c, now at index 1, then leaves the
		// waiting state.
		list.getChildAt(0).findViewById(R.id.downloading_cancel).performClick();
		waitUntil(() -> list.getChildCount() == 2 && !new File(dir, "a.mp3").exists());
		waitUntil(() -> !manager().getDownloaders().get(1).isWaiting());

		// b and c get their second halves, reach the full 6336 bytes, and leave the list, which
		// shows its empty layout.
		release.countDown();
		waitUntil(() -> list.getChildCount() == 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_empty_layout).getVisibility());
		assertEquals(6336, new File(dir, "b.mp3").length());
		assertEquals(6336, new File(dir, "c.mp3").length());
		assertFalse(new File(dir, "a.mp3").exists());
	}

	@Test
	public void theScreenPausedBeforeItsServiceConnectsAndClosedLaterLeavesNoListener() throws Exception {
		startService();
		ActivityController<DownloadingActivity> screen = Robolectric.buildActivity(DownloadingActivity.class).create().start();
		// Pausing and resuming before the service connects, then destroying later, must not leave
		// the fragment in the manager's private listener list, which the test reads by reflection.
		screen.resume().pause().resume();
		ListView list = screen.get().findViewById(R.id.downloading_list);
		waitUntil(() -> list.getAdapter() != null);
		screen.pause().stop().destroy();
		Field listeners = DownloaderManager.class.getDeclaredField("mDownloaderManagerListeners");
		listeners.setAccessible(true);
		assertFalse(((List<?>) listeners.get(manager())).stream().anyMatch(l -> l instanceof DownloadFragment));
	}

	@Test
	public void aQueueLeftInTheDatabaseIsRestoredWhenTheServiceStarts() throws Exception {
		new File(dir).mkdirs();
		// A row like one left by an earlier run (url, target path, size 6336); binding the service
		// resumes it and deletes the row when done.
		DownloadingDAO.insertInfos(app, SITE + "file/3.mp3", dir + "/Love Again.mp3", 6336);
		startService();
		waitUntil(() -> completionText() != null);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/sites/tone_b.mp3")), Files.readAllBytes(Paths.get(dir, "Love Again.mp3")));
		assertTrue(DownloadingDAO.getInfos(app).isEmpty());
	}

	@Test
	public void theQueueTakesThirtyAndEachAddressOnce() {
		startService();
		for (int i = 0; i < 30; i++) {
			binder.newDownloader(SITE + "held/" + i + ".mp3", i + ".mp3", dir);
			int queued = i + 1;
			waitUntil(() -> manager().getDownloaders().size() == queued);
			if (i == 0) {
				// Added right after the first entry is queued, with the same address; the final
				// count of 30 and the missing again.mp3 show it was dropped.
				binder.newDownloader(SITE + "held/0.mp3", "again.mp3", dir);
			}
		}
		// A 31st entry is refused with the downloading_max toast.
		binder.newDownloader(SITE + "file/1.mp3", "31.mp3", dir);
		// The toast is posted to the main looper, so it must run before it can be read.
		idle();
		assertEquals(app.getString(R.string.downloading_max), ShadowToast.getTextOfLatestToast());
		assertEquals(30, manager().getDownloaders().size());
		assertFalse(new File(dir, "again.mp3").exists());
		assertFalse(new File(dir, "31.mp3").exists());
	}

	@Test
	public void anUnreachableAddressIsRetriedThenReported() {
		// Names under .invalid never resolve, so each attempt fails; the error is reported with
		// tryCount 4, then the toast shows and the entry leaves the queue and the table.
		startService().newDownloader("http://nowhere.invalid/x.mp3", "x.mp3", dir);
		waitUntil(() -> !failed.isEmpty());
		assertEquals(4, failed.get(0).tryCount);
		waitUntil(() -> app.getString(R.string.downloading_error).equals(ShadowToast.getTextOfLatestToast()));
		waitUntil(() -> manager().getDownloaders().isEmpty() && DownloadingDAO.getInfos(app).isEmpty());
	}

	@Test
	public void aNameWithoutFormatTakesTheAddressOneOfAnyLength() throws Exception {
		// A name without an extension takes the URL's, so this saves as Love Song.mp3;
		// getUrlFormat lower-cases it and drops the query, as in a.FLAC?x=1 giving flac.
		startService().newDownloader(SITE + "file/2.mp3", "Love Song", dir);
		waitUntil(() -> completionText() != null);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/sites/tone_a.mp3")), Files.readAllBytes(Paths.get(dir, "Love Song.mp3")));
		assertEquals("flac", UrlMisc.getUrlFormat(SITE + "file/a.FLAC?x=1"));
		assertEquals("au", UrlMisc.getUrlFormat(SITE + "file/a.au"));
	}

	@Test
	public void aRunningDownloadStartedAgainEndsTheOldRunFirst() throws Exception {
		startService().newDownloader(SITE + "held/a.mp3", "a.mp3", dir);
		waitUntil(() -> manager().getDownloaders().size() == 1 && complete(0) == 3168);
		Downloader downloader = manager().getDownloaders().get(0);
		// A second download() on the same downloader starts while the first run is held at 3168
		// bytes.
		Thread again = new Thread(downloader::download);
		again.start();
		Thread.sleep(300);
		release.countDown();
		again.join();
		waitUntil(() -> !completed.isEmpty());
		// Gives any duplicate completion time to arrive before checking for exactly one event and
		// a 6336-byte file, not a doubled one.
		Thread.sleep(300);
		assertEquals(List.of(downloader), completed);
		assertEquals(6336, downloader.getDownloaderInfors().getCompleteSize());
		assertEquals(6336, new File(dir, "a.mp3").length());
	}

	@Test
	public void aListenerAddedWhileEventsAreSentGetsTheNextOnes() throws Exception {
		CountDownLatch inStart = new CountDownLatch(1);
		CountDownLatch added = new CountDownLatch(1);
		// This listener blocks inside onDownloaderStart on the service's thread until the second
		// listener has been added.
		startService().addListener(new Events() {
			public void onDownloaderStart() {
				inStart.countDown();
				try {
					added.await();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		});
		List<String> seen = new ArrayList<>();
		binder.newDownloader(SITE + "file/1.mp3", "1.mp3", dir);
		inStart.await();
		binder.addListener(new Events() {
			public void onDownloaderNew() {
				seen.add("new");
			}
		});
		added.countDown();
		// The listener added during that blocked event must still get a later onDownloaderNew.
		waitUntil(() -> seen.contains("new"));
	}

	/** Binds the service, which the host creates then, and listens for failures and completions. */
	private DownloadingService.DownloadingServiceBinder startService() {
		// Waits.bind returns only after the connection delivers the binder.
		binder = (DownloadingService.DownloadingServiceBinder) Waits.bind(DownloadingService.class);
		binder.addListener(new Events() {
			public void onDownloaderError(Downloader downloader) {
				failed.add(downloader);
			}

			public void onDownloaderComplete(Downloader downloader) {
				completed.add(downloader);
			}
		});
		return binder;
	}

	/** A listener that ignores every event; cases override the ones they watch. */
	private static class Events implements DownloaderManagerListener {
		public void onDownloaderError(Downloader downloader) {
		}

		public void onDownloaderStart() {
		}

		public void onDownloaderComplete(Downloader downloader) {
		}

		public void onDownloaderAllStop() {
		}

		public void onDownloaderRefresh() {
		}

		public void onDownloaderNew() {
		}

		public void onDownloaderDelete() {
		}

		public void onDownloaderMax() {
		}
	}

	/**
	 * Needs startService first, since binder is null before it.
	 */
	private DownloaderManager manager() {
		return binder.getDownloaders();
	}

	private int complete(int position) {
		// Bytes written so far by the downloader at that queue position.
		return manager().getDownloaders().get(position).getDownloaderInfors().getCompleteSize();
	}

	private String completionText() {
		// Returns the first posted notification text that ends with the downloaded string, or null
		// while there is none.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
			if (text != null && text.toString().endsWith(app.getString(R.string.view_pager_downloaded))) {
				return text.toString();
			}
		}
		return null;
	}

	private static List<String> texts(View row) {
		List<String> texts = new ArrayList<>();
		// Fixed order: name, percent, size, url, so indices 0 and 3 are the name and the url.
		for (int id : new int[] { R.id.downloading_name, R.id.downloading_percent, R.id.downloading_size, R.id.downloading_url }) {
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
