/*
 * Drives the real main screen and the setting screens under Robolectric, using the three audio
 * rows that LocalScreens prepares. The tests cover browsing, filtering, sorting, preview playback,
 * details, delete, setting defaults and contact ringtones, rescan, volume keys, the options menu
 * and finished system downloads. Each test builds an activity through start() or Robolectric and
 * acts through clicks, key events, menu items or broadcasts. It then runs settle() or waitFor() so
 * that posted work lands, and reads list adapters, the media and contact providers, toasts and
 * dialogs. The fields that setUp fills are rebuilt before every test.
 */
package com.rallario.ringtonebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rallario.mp3searcher.misc.DownloadPath;
import com.rallario.ringtonebox.custom.ClearableEditText;
import com.rallario.ringtonebox.dialog.AboutDialog;
import com.rallario.ringtonebox.dialog.DetailDialog;
import com.rallario.ringtonebox.service.AudioPlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The local jobs of the main screen and the setting screens, through the real activities. */
public class LocalJobsTest extends LocalScreens {
	@Test
	public void browseListsEachPageSortedByTitle() throws Exception {
		start();
		// Titles compare without regard to case, so "city lights" sits between "Bell" and "Morning
		// Walk"; a plain code-point order would put it last. The downloaded page holds only
		// lights.mp3 and the history page only bell.mp3, matching the folders setUp wrote them to.
		assertEquals(Arrays.asList("Bell", "city lights", "Morning Walk"), titles("audioInfoListView"));
		assertEquals(Arrays.asList("city lights"), titles("audioDownloadedListView"));
		assertEquals(Arrays.asList("Bell"), titles("audioHistoryListView"));
	}

	@Test
	public void browseEmptyPageSaysNoAudioOrNoSd() throws Exception {
		// Removing every audio row before start() leaves the first page empty, so its empty view
		// must be visible and carry the no-audio text.
		app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
		start();
		View empty = page("audioInfoListView").getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(text(R.string.no_audio), ((TextView) empty.findViewById(R.id.list_empty)).getText().toString());
		activity.finish();
		// The second activity starts with storage reported removed, and the history page's empty
		// view is then expected to carry the no-SD text instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		empty = page("audioHistoryListView").getEmptyView();
		assertEquals(text(R.string.no_sd), ((TextView) empty.findViewById(R.id.list_empty)).getText().toString());
	}

	@Test
	public void filterNarrowsAllPagesAndBackRestoresThem() throws Exception {
		start();
		// Bar item 1 opens the search bar, which takes the place of the action bar.
		barItem(1).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.actionbar_search_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.actionbar).getVisibility());
		// Only city lights matches "DOWN town", through its album Downtown, so case does not
		// matter and the filter reaches all three pages at once. History holds only Bell and so
		// ends up empty.
		type("DOWN town");
		assertEquals(Arrays.asList("city lights"), titles("audioInfoListView"));
		assertEquals(Arrays.asList("city lights"), titles("audioDownloadedListView"));
		assertEquals(Arrays.asList(), titles("audioHistoryListView"));

		// Tapping the popup that the filter shows hands the typed text to SearchActivity as
		// ATTR_SEARCH_STRING, with its case and spacing unchanged.
		shadowOf(app).getLatestPopupWindow().getContentView().performClick();
		Intent search = shadowOf(app).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("DOWN town", search.getStringExtra("ATTR_SEARCH_STRING"));

		// Back closes the search bar, brings the action bar back and restores the full lists:
		// three rows on the first page and one on history.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.actionbar).getVisibility());
		assertEquals(3, titles("audioInfoListView").size());
		assertEquals(1, titles("audioHistoryListView").size());
	}

	@Test
	public void aPageComingBackIntoViewShowsTheFilteredRows() throws Exception {
		start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.audiolistpager);
		// The pager moves to page 2 before filtering, so the downloaded page is off screen while
		// "bell" is typed; coming back to page 0 must still show it filtered.
		pager.setCurrentItem(2, false);
		Waits.idle();
		barItem(1).performClick();
		type("bell");
		pager.setCurrentItem(0, false);
		Waits.idle();
		ListView downloaded = page("audioDownloadedListView");
		// The adapter must be empty, no children may be laid out and the empty view must be
		// visible, so the page that returns reflects the filter in its data, its views and its
		// empty state.
		assertEquals(Arrays.asList(), titles("audioDownloadedListView"));
		assertEquals(0, downloaded.getChildCount());
		assertEquals(View.VISIBLE, downloaded.getEmptyView().getVisibility());
	}

	@Test
	public void sortByArtistAndAlbumFromThePopupMenu() throws Exception {
		start();
		// Bar item 2 opens the sort popup, and the same content view serves all three clicks
		// below.
		barItem(2).performClick();
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.menu_sort_music_artist).performClick();
		// Artist order is Anna Bell, Night Bus, Ringtone Box.
		assertEquals(Arrays.asList("Morning Walk", "city lights", "Bell"), titles("audioInfoListView"));
		assertEquals("Anna Bell", ((TextView) row("audioInfoListView", 0, R.id.audio_artist)).getText().toString());
		menu.findViewById(R.id.menu_sort_music_album).performClick();
		// Album order is Downtown, Ringtones, Spring. The row's artist text is expected to show
		// the album while sorting by album and the artist otherwise, as the Downtown and Ringtone
		// Box checks show.
		assertEquals(Arrays.asList("city lights", "Bell", "Morning Walk"), titles("audioInfoListView"));
		assertEquals("Downtown", ((TextView) row("audioInfoListView", 0, R.id.audio_artist)).getText().toString());
		menu.findViewById(R.id.menu_sort_music_name).performClick();
		assertEquals(Arrays.asList("Bell", "city lights", "Morning Walk"), titles("audioInfoListView"));
		assertEquals("Ringtone Box", ((TextView) row("audioInfoListView", 0, R.id.audio_artist)).getText().toString());
	}

	@Test
	public void previewPlaysTheRowAndASecondTapStops() throws Exception {
		start();
		// Binding the service first gives the test a handle for checking playback state.
		AudioPlayerService service = player();
		row("audioInfoListView", 2, R.id.more_play_audio_button).performClick();
		assertTrue(service.getIsPlaying());
		// Advancing the main looper by 1500 ms of the 183000 ms track should move the per-mille
		// bar to 1000 * 1500 / 183000, which integer division makes 8.
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		ProgressBar progress = (ProgressBar) row("audioInfoListView", 2, R.id.play_audio_progress);
		// Progress updates are posted from timers rather than run at the tap, so waitFor keeps
		// settling for up to 5 s.
		waitFor(() -> progress.getProgress() == 1000 * 1500 / 183000, 5000);
		assertEquals(1000 * 1500 / 183000, progress.getProgress());
		// A second tap on the same row stops playback.
		row("audioInfoListView", 2, R.id.more_play_audio_button).performClick();
		assertFalse(service.getIsPlaying());
	}

	@Test
	public void longPressShowsDetails() throws Exception {
		start();
		// A long press on row 2, Morning Walk, opens the detail dialog.
		row("audioInfoListView", 2, R.id.audio_default).performLongClick();
		DetailDialog dialog = (DetailDialog) ShadowDialog.getLatestDialog();
		assertEquals("Title: Morning Walk", ((TextView) dialog.findViewById(R.id.detail_audio_t)).getText().toString());
		assertEquals("Path: " + walk.getAbsolutePath(), ((TextView) dialog.findViewById(R.id.detail_audio_path)).getText().toString());
		// 183000 ms is 183 s, shown as 03:03. The file holds "walk.mp3" written 100 times, which
		// is 800 bytes, and 800 / 1024 shows as 0.78KB.
		assertEquals("Length: 03:03", ((TextView) dialog.findViewById(R.id.detail_audio_time)).getText().toString());
		assertEquals("Size: 0.78KB", ((TextView) dialog.findViewById(R.id.detail_audio_size)).getText().toString());
		assertEquals("Format: mp3", ((TextView) dialog.findViewById(R.id.detail_audio_type)).getText().toString());
	}

	@Test
	public void deleteRemovesFileRowAndListEntry() throws Exception {
		start();
		// Row 1 is city lights in title order. The sequence opens its more panel, taps delete,
		// then confirms with the dialog's OK button.
		row("audioInfoListView", 1, R.id.more_show).performClick();
		row("audioInfoListView", 1, R.id.more_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.audio_ok).performClick();
		settle();
		// Confirming removes the file, its media row and its row on both pages it appeared on.
		assertFalse(lights.exists());
		Cursor c = app.getContentResolver().query(audioUri(lightsId), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		assertEquals(Arrays.asList("Bell", "Morning Walk"), titles("audioInfoListView"));
		assertEquals(Arrays.asList(), titles("audioDownloadedListView"));
	}

	@Test
	public void deleteRefusesTheDefaultAlarm() throws Exception {
		// Making Bell the default alarm before start() must block its deletion with a toast,
		// leaving both the file and the row in place.
		RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM, audioUri(bellId));
		start();
		row("audioHistoryListView", 0, R.id.more_show).performClick();
		row("audioHistoryListView", 0, R.id.more_delete).performClick();
		assertEquals(text(R.string.audio_delete_is_default_alarm), ShadowToast.getTextOfLatestToast());
		assertTrue(bell.exists());
		assertEquals(1, titles("audioHistoryListView").size());
	}

	@Test
	public void deleteDefaultChecksLeaveTheRowAsItWas() throws Exception {
		start();
		// Walk is not a default, so tapping delete only opens the confirm dialog; the checks made
		// on the way must not change its title or its IS_RINGTONE flag.
		row("audioInfoListView", 2, R.id.more_show).performClick();
		row("audioInfoListView", 2, R.id.more_delete).performClick();
		Cursor c = app.getContentResolver().query(audioUri(walkId),
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.IS_RINGTONE }, null, null, null);
		c.moveToFirst();
		assertEquals("Morning Walk", c.getString(0));
		assertEquals(0, c.getInt(1));
		c.close();
	}

	@Test
	public void setAsRingtoneAndAlarmPointsTheDefaultsAtTheRow() throws Exception {
		start();
		row("audioInfoListView", 2, R.id.more_show).performClick();
		row("audioInfoListView", 2, R.id.more_setting).performClick();
		// The setting tap starts RingtoneMultiSettingActivity, and building that activity from the
		// started intent carries over the row's path and title.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity setting = Robolectric.buildActivity(RingtoneMultiSettingActivity.class, intent).setup().get();
		// Ringtone and alarm are ticked and notification is left off. Only the first two defaults
		// point at walk's content URI, and the toast joins the two done messages with a newline.
		setting.findViewById(R.id.set_ringtone).performClick();
		setting.findViewById(R.id.set_alarm).performClick();
		setting.findViewById(R.id.set_ok).performClick();
		assertEquals(audioUri(walkId), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		assertEquals(audioUri(walkId), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
		assertEquals(text(R.string.set_ringtone_done) + "\n" + text(R.string.set_alarm_done), ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void contactsListFilterKeepTickedAndSubmit() throws Exception {
		// Zoe starts with Bell as her custom ringtone.
		Uri contacts = ContactsContract.Contacts.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put("display_name", "Zoe");
		values.put("custom_ringtone", audioUri(bellId).toString());
		Uri zoe = app.getContentResolver().insert(contacts, values);
		// Clearing the map after Zoe means that adam, and Mark Smith after him through the
		// overwritten display_name, get no custom ringtone.
		values.clear();
		values.put("display_name", "adam");
		Uri adam = app.getContentResolver().insert(contacts, values);
		values.put("display_name", "Mark Smith");
		Uri mark = app.getContentResolver().insert(contacts, values);

		// The setting screen is built straight from the path and title extras; its single-ringtone
		// button then starts the contact screen.
		Activity setting = Robolectric.buildActivity(RingtoneMultiSettingActivity.class, new Intent()
				.putExtra("AUDIO_SAVE_PATH", walk.getAbsolutePath()).putExtra("AUDIO_SAVE_TITLE", "Morning Walk")).setup().get();
		setting.findViewById(R.id.set_single_ringtone).performClick();
		Intent intent = shadowOf(setting).getNextStartedActivity();
		RingtoneContactActivity screen = Robolectric.buildActivity(RingtoneContactActivity.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.contact_list);
		// Measuring and laying out at 480×800 creates the row views so that they can be read.
		// Names sort without regard to case, so adam comes first and Zoe last, and Zoe's row shows
		// her ringtone's title, Bell.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals(3, list.getChildCount());
		assertEquals("adam", ((TextView) list.getChildAt(0).findViewById(R.id.contact_display_name)).getText().toString());
		assertEquals("Zoe", ((TextView) list.getChildAt(2).findViewById(R.id.contact_display_name)).getText().toString());
		assertEquals("Bell", ((TextView) list.getChildAt(2).findViewById(R.id.contact_display_ringtone)).getText().toString());

		// Zoe is ticked before filtering. "k sm" matches only Mark Smith, yet the adapter holds
		// two items with Mark first, so the ticked contact stays listed after the match.
		list.getChildAt(2).findViewById(R.id.contact_check).performClick();
		((ClearableEditText) screen.findViewById(R.id.contact_search)).setText("k sm");
		settle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Mark Smith", ((com.rallario.ringtonebox.audiolist.ContactItem) list.getAdapter().getItem(0)).contactName);
		// The list is laid out again so that the filtered rows exist before Mark is ticked.
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).findViewById(R.id.contact_check).performClick();

		screen.findViewById(R.id.choose_submit).performClick();
		settle();
		// Submitting writes walk's URI to both ticked contacts, replacing Zoe's Bell, while the
		// unticked adam keeps none.
		assertEquals(audioUri(walkId).toString(), ringtoneOf(mark));
		assertEquals(audioUri(walkId).toString(), ringtoneOf(zoe));
		assertNull(ringtoneOf(adam));
		assertEquals(text(R.string.set_single_ringtone_done), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rescanAddsNewFilesAndSaysDone() throws Exception {
		start();
		// The new file is on disk but not in the media provider until the refresh item runs a
		// scan. The start toast shows at once, and the done toast shows after settling.
		file(new File(storage, "Music"), "New Song.mp3");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(text(R.string.scan_start), ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals(text(R.string.scan_done), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Bell", "city lights", "Morning Walk", "New Song"), titles("audioInfoListView"));
	}

	@Test
	public void volumeKeysMoveBarAndStreamAndShowOverlay() throws Exception {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// Stream volume starts at 5, so one volume-down press must land on 4 in both the stream
		// and the seek bar.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		start();
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(4, ((SeekBar) activity.findViewById(R.id.seekbar_volume)).getProgress());
		View overlay = activity.findViewById(R.id.volume_layout);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// The overlay hides itself later, so waitFor polls for up to 5 s.
		waitFor(() -> overlay.getVisibility() == View.GONE, 5000);
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void optionsMenuGuideRateAboutPrivacy() throws Exception {
		start();
		shadowOf(activity).clickMenuItem(R.id.menu_guide);
		assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// checkActivities(true) makes Robolectric fail any start that resolves to no activity, so
		// the rate item falls back to the device_market toast. The check is turned off again
		// before the remaining items.
		shadowOf(app).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.menu_rate);
		assertEquals(text(R.string.device_market), ShadowToast.getTextOfLatestToast());
		shadowOf(app).checkActivities(false);
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
		// Privacy starts a view intent whose data must match the policy address exactly.
		shadowOf(activity).clickMenuItem(R.id.menu_privacypolicy);
		Intent privacy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://www.policy-site.example/policy.htm", privacy.getDataString());
	}

	@Test
	public void finishedSystemDownloadShowsOnDownloadedPage() throws Exception {
		start();
		finishDownload();
	}

	@Test
	public void aDownloadAfterLeavingAndComingBackIsAddedOnce() throws Exception {
		// The activity is paused and resumed twice before the download completes, and the finished
		// download must still appear only once.
		activity = Robolectric.buildActivity(RingtoneBoxActivity.class).setup().pause().resume().pause().resume().get();
		finishDownload();
	}

	/**
	 * Writes the target file first, enqueues a request aimed at it, marks the request successful
	 * and broadcasts completion with its id, as the system would.
	 */
	private void finishDownload() throws Exception {
		File song = file(new File(DownloadPath.getDefaultFolder()), "Fresh.mp3");
		DownloadManager manager = app.getSystemService(DownloadManager.class);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://localhost/Fresh.mp3"))
				.setTitle("Fresh").setDestinationUri(Uri.fromFile(song));
		long id = manager.enqueue(request);
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		settle();
		// The downloaded page lists the new row by its file name, Fresh.mp3, not by the request
		// title. The order ignores case, so c comes before F.
		assertEquals(Arrays.asList("city lights", "Fresh.mp3"), titles("audioDownloadedListView"));
	}
}
