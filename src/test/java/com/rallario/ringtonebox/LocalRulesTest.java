/*
 * Checks the rules and failure paths beneath the same screens. These cover filtering across
 * refresh and delete, which folder counts as downloaded, preview switching and a released or
 * unbindable player, and volume at zero. They also cover rescan without storage or scanner,
 * contacts whose ringtone is gone, failed downloads, and size and time formatting.
 */
package com.rallario.ringtonebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.rallario.mp3searcher.misc.DownloadPath;
import com.rallario.ringtonebox.audiolist.AudioInfoList;
import com.rallario.ringtonebox.audiolist.ContactItem;
import com.rallario.ringtonebox.audiolist.ContactList;
import com.rallario.ringtonebox.misc.ScaleString;
import com.rallario.ringtonebox.service.AudioPlayerService;
import com.rallario.stubs.HostSetup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The rules, branches and error paths under the local jobs. */
public class LocalRulesTest extends LocalScreens {

	@Test
	public void refreshKeepsTheActiveFilterAndDeleteTakesTheTappedFilteredRow() throws Exception {
		start();
		barItem(1).performClick();
		type("bell");
		// "bell" matches Bell by its title and Morning Walk by its artist, Anna Bell.
		assertEquals(Arrays.asList("Bell", "Morning Walk"), titles("audioInfoListView"));
		// refreshList reloads the data, and the active filter must still apply afterwards.
		activity.refreshList();
		settle();
		assertEquals(Arrays.asList("Bell", "Morning Walk"), titles("audioInfoListView"));
		// Row 1 of the filtered list is Morning Walk, whereas row 1 unfiltered is city lights; the
		// delete must take walk.mp3 and leave bell.mp3.
		row("audioInfoListView", 1, R.id.more_show).performClick();
		row("audioInfoListView", 1, R.id.more_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.audio_ok).performClick();
		settle();
		assertFalse(walk.exists());
		assertTrue(bell.exists());
		assertEquals(Arrays.asList("Bell"), titles("audioInfoListView"));
	}

	@Test
	public void downloadedPageTakesOnlyTheDownloadFolderItself() throws Exception {
		// A file in a subfolder of the download folder is in the media provider but stays off the
		// downloaded page, which takes only files directly in that folder.
		HostSetup.addAudio(file(new File(DownloadPath.getDefaultFolder(), "old"), "old.mp3"), "Old", "a", "b", 1000);
		AudioInfoList downloaded = new AudioInfoList(app, AudioInfoList.TYPE_DOWNLOADED);
		downloaded.refreshAudioInfo();
		assertEquals(1, downloaded.audioInfoList.size());
		assertEquals("city lights", downloaded.audioInfoList.get(0).getAudioTitle());
	}

	@Test
	public void previewMovesToAnotherRow() throws Exception {
		start();
		AudioPlayerService service = player();
		// Tapping row 0 and then row 2 switches playback: the binder reports the second title, and
		// only row 2's box stays checked.
		row("audioInfoListView", 0, R.id.more_play_audio_button).performClick();
		row("audioInfoListView", 2, R.id.more_play_audio_button).performClick();
		assertTrue(service.getIsPlaying());
		assertEquals("Morning Walk", ((AudioPlayerService.AudioPlayerServiceBinder) service.onBind(null)).getAudioTitle());
		assertFalse(((CheckBox) row("audioInfoListView", 0, R.id.more_play_audio_button)).isChecked());
		assertTrue(((CheckBox) row("audioInfoListView", 2, R.id.more_play_audio_button)).isChecked());
	}

	@Test
	public void previewMovedToAnotherRowStaysOnThatRow() throws Exception {
		start();
		row("audioInfoListView", 0, R.id.more_play_audio_button).performClick();
		row("audioInfoListView", 2, R.id.more_play_audio_button).performClick();
		// A real 400 ms pause lets late callbacks from the first row's playback arrive, and row 2
		// must still be checked after them.
		Thread.sleep(400);
		settle();
		assertTrue(((CheckBox) row("audioInfoListView", 2, R.id.more_play_audio_button)).isChecked());
	}

	@Test
	public void aReleasedPlayerIgnoresStartAndSeek() throws Exception {
		AudioPlayerService service = player();
		// After release, both start and seek must leave the player stopped.
		service.initPlayer(walk.getAbsolutePath(), "Morning Walk");
		service.releasePlayer();
		service.startPlayer();
		service.seekTo(1000);
		assertFalse(service.getIsPlaying());
	}

	@Test
	public void previewWithoutThePlayerResetsTheRow() throws Exception {
		// Declaring the service unbindable makes the bind fail. The row is checked at the tap and
		// must reset to unchecked within 5 s.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioPlayerService.class));
		start();
		CheckBox play = (CheckBox) row("audioInfoListView", 0, R.id.more_play_audio_button);
		play.performClick();
		assertTrue(((CheckBox) row("audioInfoListView", 0, R.id.more_play_audio_button)).isChecked());
		waitFor(() -> !((CheckBox) row("audioInfoListView", 0, R.id.more_play_audio_button)).isChecked(), 5000);
		assertFalse(((CheckBox) row("audioInfoListView", 0, R.id.more_play_audio_button)).isChecked());
	}

	@Test
	public void volumeKeyAtZeroStillShowsTheOverlay() throws Exception {
		AudioManager audio = app.getSystemService(AudioManager.class);
		// At volume 0 a down press cannot go lower, yet the overlay must still appear.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		start();
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.volume_layout).getVisibility());
	}

	@Test
	public void rescanWithoutStorageSaysNoSd() throws Exception {
		start();
		// Storage is reported removed only after start(), so the rescan is what meets it and
		// answers with the no-SD toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertEquals(text(R.string.no_sd), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rescanWithoutScannerTimesOut() throws Exception {
		start();
		// Registering a null provider for the media authority leaves the scan without an answer,
		// so the timeout toast is awaited for up to 15 s.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitFor(() -> text(R.string.scan_time_out).equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertEquals(text(R.string.scan_time_out), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactWhoseRingtoneIsGoneIsListedWithoutTitle() throws Exception {
		ContentValues values = new ContentValues();
		values.put("display_name", "Eve");
		// walkId + 100 has no audio row, so Eve's ringtone resolves to no title. bob reuses the
		// map with walk's URI, and since names sort without regard to case, bob precedes Eve.
		values.put("custom_ringtone", audioUri(walkId + 100).toString());
		app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
		values.put("display_name", "bob");
		values.put("custom_ringtone", audioUri(walkId).toString());
		app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
		ContactList contacts = new ContactList(app);
		assertEquals(2, contacts.contactList.size());
		ContactItem bob = contacts.contactList.get(0);
		ContactItem eve = contacts.contactList.get(1);
		assertEquals("bob", bob.contactName);
		assertEquals("Morning Walk", bob.contactRintone);
		assertEquals("Eve", eve.contactName);
		assertNull(eve.contactRintone);
	}

	@Test
	public void failedSystemDownloadIsNotAdded() throws Exception {
		start();
		File song = file(new File(DownloadPath.getDefaultFolder()), "Broken.mp3");
		DownloadManager manager = app.getSystemService(DownloadManager.class);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://localhost/Broken.mp3"))
				.setDestinationUri(Uri.fromFile(song));
		long id = manager.enqueue(request);
		// A failed status must leave the downloaded page unchanged, even though the target file
		// exists.
		shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		settle();
		assertEquals(Arrays.asList("city lights"), titles("audioDownloadedListView"));
	}

	@Test
	public void sizesAndTimesAreScaledForTheRows() {
		// Sizes are given in MB: 0.5 MB shows as 512.00KB, and a negative size shows as unknown.
		// 3725.4 s is 1 h 2 min 5 s, and the true flag adds hundredths, so 65.25 s shows as
		// 01:05.25.
		assertEquals("5.00MB", ScaleString.scaleFileSize(5.0f));
		assertEquals("512.00KB", ScaleString.scaleFileSize(0.5f));
		assertEquals("unknown", ScaleString.scaleFileSize(-1f));
		assertEquals("01:02:05", ScaleString.scaleAudioTime(3725.4f, false));
		assertEquals("01:05.25", ScaleString.scaleAudioTime(65.25f, true));
	}
}
