/*
 * Robolectric tests of cutting audio in RingtoneEditActivity, which is opened either from a row of
 * the RingtoneBoxActivity list or by an ACTION_EDIT intent. Real audio files are made with ffmpeg
 * and measured with ffprobe, so both tools must be on the path. HostSetup.install gives the
 * storage root, and addAudio registers a file with its title, artist, album and length in
 * milliseconds so that the list shows it. The tests check the length and place of saved cuts, the
 * share screen that follows, the History page, the refusal toasts for bad selections and bad
 * files, and recording followed by a cut.
 */
package com.rallario.ringtonebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rallario.ringtonebox.audiolist.AudioInfoItem;
import com.rallario.ringtonebox.custom.AudioInfoListAdapter;
import com.rallario.ringtonebox.misc.SupportedFile;
import com.rallario.stubs.HostSetup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditJobsTest {
	/**
	 * Storage root returned by HostSetup; every test file is created beneath it.
	 */
	private File root;

	@Before
	public void setUp() {
		root = HostSetup.install();
	}

	/** A sine tone of the given length at 8 kHz, encoded by ffmpeg after the file's extension. */
	private static File tone(File f, int seconds) throws Exception {
		// Parent folders are created first because ffmpeg does not create them.
		f.getParentFile().mkdirs();
		// -y overwrites an existing file and inheritIO sends ffmpeg errors to the test output; the
		// bitrate is 8 kbit/s.
		Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
				"sine=frequency=440:sample_rate=8000:duration=" + seconds, "-b:a", "8k", f.getPath()).inheritIO().start();
		// A non-zero exit code fails the test before the missing or broken file is used.
		assertEquals(0, p.waitFor());
		return f;
	}

	private static double seconds(File f) throws Exception {
		// ffprobe prints only the duration, as a bare number of seconds on one line, which is read
		// and parsed.
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
				f.getPath()).start();
		String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
		p.waitFor();
		return Double.parseDouble(line.trim());
	}

	private static RingtoneBoxActivity openList() {
		RingtoneBoxActivity box = Robolectric.buildActivity(RingtoneBoxActivity.class).setup().get();
		// Draining the main looper lets the list pages finish loading before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return box;
	}

	/** The adapter of the list page of the given AudioInfoListAdapter type. */
	private static AudioInfoListAdapter page(RingtoneBoxActivity box, int type) {
		ViewGroup pager = (ViewGroup) box.findViewById(R.id.audiolistpager);
		// Only the pages the pager has created are its children, so a page that has not been built
		// yet is not found and the method throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.audio_info_listview);
			if (list != null && ((AudioInfoListAdapter) list.getAdapter()).getType() == type)
				return (AudioInfoListAdapter) list.getAdapter();
		}
		throw new AssertionError("no page of type " + type);
	}

	private static List<String> paths(AudioInfoListAdapter adapter) {
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			paths.add(adapter.getItem(i).getAudioData());
		return paths;
	}

	/** Taps the row of the All page that holds the file; returns the activity that it started, or null. */
	private static Intent tap(RingtoneBoxActivity box, File file) {
		AudioInfoListAdapter all = page(box, AudioInfoListAdapter.TYPE_ALL);
		int position = paths(all).indexOf(file.getPath());
		assertTrue(file + " is listed", position >= 0);
		// A row view built by the adapter with no recycled view and no parent is enough to click
		// its audio_default button.
		all.getView(position, null, null).findViewById(R.id.audio_default).performClick();
		return shadowOf(box).getNextStartedActivity();
	}

	private static RingtoneEditActivity editor(Intent intent) {
		return Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get();
	}

	private static Intent editIntent(File file) {
		// The plain file path is used as the data Uri, with no file scheme.
		return new Intent(Intent.ACTION_EDIT, Uri.parse(file.getPath()));
	}

	/** Types the selection and taps Save; returns the activity that it started, or null. */
	private static Intent save(Activity editor, String start, String end) {
		((EditText) editor.findViewById(R.id.edit_start)).setText(start);
		((EditText) editor.findViewById(R.id.edit_end)).setText(end);
		// Save reads the two fields as seconds.
		editor.findViewById(R.id.edit_save).performClick();
		return shadowOf(editor).getNextStartedActivity();
	}

	@Test
	public void cutFromTheListSavesThePartListsItAndOpensShare() throws Exception {
		File song = tone(new File(root, "Music/song.mp3"), 10);
		// The original bytes are kept to show that cutting leaves the source file unchanged.
		byte[] original = Files.readAllBytes(song.toPath());
		HostSetup.addAudio(song, "song", "artist", "album", 10000);

		Intent edit = tap(openList(), song);
		assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());
		RingtoneEditActivity editor = editor(edit);
		assertEquals("song.mp3", text(editor, R.id.edit_title));
		assertEquals("00:10", text(editor, R.id.edit_duration));
		// The end field starts at the file's full length, within a thousandth of a second of what
		// ffprobe measures.
		assertEquals(seconds(song), Float.parseFloat(text(editor, R.id.edit_end)), 0.001);
		// Selecting 2 to 5 should give a 3 s cut, which is checked below with a 0.3 s tolerance.
		Intent share = save(editor, "2", "5");
		assertEquals(RingtoneShareActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(editor.isFinishing());
		File cut = new File(share.getStringExtra("AUDIO_SAVE_PATH"));
		assertEquals(SupportedFile.getDefaultFolder(), cut.getParent());
		// The cut is saved in the default folder under a name ending in the source name, not over
		// the source.
		assertTrue(cut.getName().endsWith("song.mp3"));
		assertEquals(3.0, seconds(cut), 0.3);
		assertArrayEquals(original, Files.readAllBytes(song.toPath()));

		// A second cut of the same range goes to a new file and leaves the first one intact.
		File again = new File(save(editor(edit), "2", "5").getStringExtra("AUDIO_SAVE_PATH"));
		assertNotEquals(cut, again);
		assertEquals(3.0, seconds(again), 0.3);
		assertEquals(3.0, seconds(cut), 0.3);

		// A fresh list shows both cuts on the History page but not the source file.
		List<String> history = paths(page(openList(), AudioInfoListAdapter.TYPE_HISTORY));
		assertTrue(history.contains(cut.getPath()));
		assertTrue(history.contains(again.getPath()));
		assertFalse(history.contains(song.getPath()));
	}

	@Test
	public void emptyOrBackwardsSelectionIsRefused() throws Exception {
		RingtoneEditActivity editor = editor(editIntent(tone(new File(root, "Music/song.mp3"), 6)));
		// An empty end and an end before the start are each refused with the same toast, and no
		// activity is started.
		for (String[] selection : new String[][] { { "2", "" }, { "5", "2" } }) {
			ShadowToast.reset();
			assertNull(save(editor, selection[0], selection[1]));
			assertEquals(editor.getString(R.string.edit_selection_invalid), ShadowToast.getTextOfLatestToast());
		}
		assertFalse(editor.isFinishing());
		String[] saved = new File(SupportedFile.getDefaultFolder()).list();
		// The default folder may not exist at all, in which case list returns null.
		assertTrue(saved == null || saved.length == 0);
	}

	@Test
	public void refusedFilesKeepTheEditorClosed() throws Exception {
		File missing = tone(new File(root, "Music/missing.mp3"), 3);
		HostSetup.addAudio(missing, "missing", "a", "b", 3000);
		// Registered in the media store and then deleted, so the list still shows a row for a file
		// that is gone.
		missing.delete();
		File tiny = new File(root, "Music/tiny.mp3");
		try (FileOutputStream out = new FileOutputStream(tiny)) {
			// 511 bytes of zeros, refused as too short.
			out.write(new byte[511]);
		}
		HostSetup.addAudio(tiny, "tiny", "a", "b", 1000);
		// 1801 s, which the editor refuses as too long.
		File lengthy = tone(new File(root, "Music/lengthy.mp3"), 1801);
		HostSetup.addAudio(lengthy, "lengthy", "a", "b", 1801000);
		File flac = tone(new File(root, "Music/lossless.flac"), 3);
		HostSetup.addAudio(flac, "lossless", "a", "b", 3000);

		RingtoneBoxActivity box = openList();
		Object[][] cases = { { missing, R.string.no_file }, { tiny, R.string.edit_file_too_short },
				{ lengthy, R.string.edit_file_too_long }, { flac, R.string.edit_file_not_support } };
		for (Object[] c : cases) {
			ShadowToast.reset();
			assertNull(tap(box, (File) c[0]));
			assertEquals(box.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
		}

		// Opening the editor directly with these files makes it finish at once with the same toast
		// as tapping them in the list.
		for (Object[] c : new Object[][] { { flac, R.string.edit_file_not_support }, { lengthy, R.string.edit_file_too_long } }) {
			assertTrue(editor(editIntent((File) c[0])).isFinishing());
			assertEquals(box.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aRecordingIsEditedCutAndSavedIntoTheDefaultFolder() throws Exception {
		// The data "record" opens the editor in recording mode.
		RingtoneEditActivity editor = editor(new Intent(Intent.ACTION_EDIT, Uri.parse("record")));
		assertEquals(View.VISIBLE, editor.findViewById(R.id.record_layout).getVisibility());
		// The recorder is private, so it is read by reflection after each start to reach its
		// shadow.
		Field field = RingtoneEditActivity.class.getDeclaredField("recorder");
		field.setAccessible(true);
		editor.findViewById(R.id.record_start).performClick();
		File empty = new File(shadowOf((MediaRecorder) field.get(editor)).getOutputPath());
		// Stopping straight after starting yields a recording too short to keep; it is deleted and
		// the editor goes back to the recording controls.
		editor.findViewById(R.id.record_stop).performClick();
		assertEquals(editor.getString(R.string.edit_file_too_short), ShadowToast.getTextOfLatestToast());
		assertFalse(empty.exists());
		assertTrue(editor.findViewById(R.id.record_start).isEnabled());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.record_layout).getVisibility());

		editor.findViewById(R.id.record_start).performClick();
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(editor));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		String path = recorder.getOutputPath();
		assertEquals(SupportedFile.getDefaultFolder(), new File(path).getParent());
		assertTrue(SupportedFile.isSupportFormat(path));
		assertFalse(editor.findViewById(R.id.record_start).isEnabled());

		// Four seconds of main-looper time give a recording the editor shows as 00:04.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		editor.findViewById(R.id.record_stop).performClick();
		// Stop releases the recorder and switches the screen to the edit layout.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertTrue(editor.findViewById(R.id.record_start).isEnabled());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.edit_layout).getVisibility());
		assertEquals("00:04", text(editor, R.id.edit_duration));

		// Cutting 1 to 3 of the recording gives a 2 s file, checked within 0.1 s.
		Intent share = save(editor, "1", "3");
		assertEquals(RingtoneShareActivity.class.getName(), share.getComponent().getClassName());
		File cut = new File(share.getStringExtra("AUDIO_SAVE_PATH"));
		assertEquals(SupportedFile.getDefaultFolder(), cut.getParent());
		assertEquals(2.0, seconds(cut), 0.1);
		// Exactly one media store row with the cut's path shows that the saved file was
		// registered.
		try (Cursor c = editor.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Media.DATA + "=?", new String[] { cut.getPath() }, null)) {
			assertEquals(1, c.getCount());
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
