/*
 * Shared fixture and helpers for the local-job tests under Robolectric. setUp installs the host
 * storage, writes three audio files into three folders and registers each one in the media
 * provider. All three appear on the first page, lights.mp3 alone on the downloaded page and
 * bell.mp3 alone on the history page. Subclasses call start() to build the main screen, then use
 * the helpers to drive loopers, read private list fields by reflection and lay out rows so that
 * their views exist.
 */
package com.rallario.ringtonebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rallario.mp3searcher.misc.DownloadPath;
import com.rallario.ringtonebox.audiolist.AudioInfoItem;
import com.rallario.ringtonebox.custom.ClearableEditText;
import com.rallario.ringtonebox.misc.SupportedFile;
import com.rallario.ringtonebox.service.AudioPlayerService;
import com.rallario.stubs.HostSetup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Audio files on the three pages and the main screen, for the local jobs' tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class LocalScreens {
	Application app;
	File storage;
	RingtoneBoxActivity activity;
	/**
	 * Each id comes from addAudio for the matching file and feeds audioUri, so the files and ids
	 * must stay paired.
	 */
	File walk, lights, bell;
	long walkId, lightsId, bellId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		storage = HostSetup.install();
		walk = file(new File(storage, "Music"), "walk.mp3");
		// The last argument is the duration in milliseconds; 183000 shows as 03:03 in the detail
		// dialog and drives the preview progress.
		walkId = HostSetup.addAudio(walk, "Morning Walk", "Anna Bell", "Spring", 183000);
		lights = file(new File(DownloadPath.getDefaultFolder()), "lights.mp3");
		lightsId = HostSetup.addAudio(lights, "city lights", "Night Bus", "Downtown", 3000);
		bell = file(new File(SupportedFile.getDefaultFolder()), "bell.mp3");
		bellId = HostSetup.addAudio(bell, "Bell", "Ringtone Box", "Ringtones", 3000);
	}

	static File file(File dir, String name) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		// The content is the name's bytes written 100 times, so the size is 100 × the name length,
		// for example 800 bytes for walk.mp3.
		try (FileOutputStream out = new FileOutputStream(f)) {
			for (int i = 0; i < 100; i++) {
				out.write(name.getBytes());
			}
		}
		return f;
	}

	static void settle() {
		// Three passes over every looper let work that one looper posts to another also run.
		for (int i = 0; i < 3; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
		}
	}

	/** Runs the loopers until the condition holds, for work that real threads and timers post. */
	static void waitFor(java.util.concurrent.Callable<Boolean> condition, long ms) throws Exception {
		// Gives up silently at the deadline, so callers assert the condition afterwards to get a
		// failure.
		for (long end = System.currentTimeMillis() + ms; !condition.call() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			settle();
		}
	}

	/** The player service that the screens bind. */
	static AudioPlayerService player() {
		return ((AudioPlayerService.AudioPlayerServiceBinder) Waits.bind(AudioPlayerService.class)).getService();
	}

	RingtoneBoxActivity start() {
		activity = Robolectric.buildActivity(RingtoneBoxActivity.class).setup().get();
		settle();
		return activity;
	}

	ListView page(String field) throws Exception {
		// The lists are private fields of the activity, read by name through reflection.
		Field f = RingtoneBoxActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		return (ListView) f.get(activity);
	}

	List<String> titles(String field) throws Exception {
		ListView list = page(field);
		List<String> titles = new ArrayList<String>();
		// Reads the adapter rather than the child views, so rows that were never laid out still
		// count.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((AudioInfoItem) list.getAdapter().getItem(i)).getAudioTitle());
		}
		return titles;
	}

	View barItem(int index) {
		return ((ViewGroup) activity.findViewById(R.id.actionbar_actioncitems)).getChildAt(index)
				.findViewById(R.id.actionbar_item);
	}

	View row(String field, int position, int id) throws Exception {
		ListView list = page(field);
		// A fixed 480×800 layout creates the child views. Children exist only for visible rows, so
		// getChildAt is offset by the first visible position.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	void type(String text) {
		((ClearableEditText) activity.findViewById(R.id.audio_search)).getEditText().setText(text);
		settle();
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static Uri audioUri(long id) {
		// Builds the content URI of one audio row from its id.
		return Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
	}


	String ringtoneOf(Uri contact) {
		// Reads the contact's custom_ringtone column, expecting exactly one row for the contact
		// URI.
		Cursor c = app.getContentResolver().query(contact, new String[] { "custom_ringtone" }, null, null, null);
		c.moveToFirst();
		String ringtone = c.getString(0);
		c.close();
		return ringtone;
	}
}
