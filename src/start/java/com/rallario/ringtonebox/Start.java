/*
 * The app's start on this machine: Robolectric plays the Android host. It creates the manifest's
 * launcher activity through the real classes, renders its window to target/start.png and prints
 * the texts on the screen. Run: mvn -q test -Dtest=Start
 */
package com.rallario.ringtonebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallario.mp3searcher.misc.DownloadPath;
import com.rallario.ringtonebox.misc.SupportedFile;
import com.rallario.stubs.HostSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes draw produce real pixels, and the qualifiers fix the screen at 400 by
 * 700 dp so that the saved image has a set size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class Start {
	@Test
	public void start() throws Exception {
		com.rallario.stubs.SiteServer.start();
		// The storage root it returns is where the sample files below are placed.
		File storage = HostSetup.install();
		// Four clips with different tones: two under Music, one in the downloads folder and one in
		// the editor's default folder.
		addAudio(new File(storage, "Music/Morning Walk.mp3"), "Morning Walk", "Anna Bell", "Spring", 440);
		addAudio(new File(storage, "Music/Blue Harbour.mp3"), "Blue Harbour", "The Tides", "Coast", 523);
		addAudio(new File(DownloadPath.getDefaultFolder(), "City Lights.mp3"), "City Lights", "Night Bus", "Downtown", 659);
		addAudio(new File(SupportedFile.getDefaultFolder(), "Wake Up Bell.mp3"), "Wake Up Bell", "Ringtone Box", "Ringtones", 784);
		Context context = RuntimeEnvironment.getApplication();
		// The activity is found through the manifest's launch intent, so no screen class is named
		// here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup takes the activity through create, start, resume and becoming visible.
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// Runs work the screen posted during start-up, so the drawing shows its loaded state.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size after layout, the fixed screen given above.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + main.getName() + "; screen saved to target/start.png");
		printTexts(root);
	}

	/** Makes a 3 s tone with ffmpeg and adds it to the media table. */
	private static void addAudio(File file, String title, String artist, String album, int hz) throws Exception {
		file.getParentFile().mkdirs();
		// Needs ffmpeg on the PATH; -y overwrites an earlier file, and waitFor blocks until it
		// ends while its exit code is not checked.
		new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=3",
				file.getPath()).inheritIO().start().waitFor();
		// 3000 ms matches the duration=3 given to ffmpeg.
		HostSetup.addAudio(file, title, artist, album, 3000);
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped along with all its children, so only what shows on
		// screen is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
