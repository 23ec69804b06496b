/*
 * Host stand-in for the device's media scanner. On ACTION_MEDIA_MOUNTED for a file: path it sends
 * ACTION_MEDIA_SCANNER_STARTED, adds the audio files under that path that the media table lacks,
 * then sends ACTION_MEDIA_SCANNER_FINISHED; on ACTION_MEDIA_SCANNER_SCAN_FILE it adds that one
 * file. Title, artist, album and duration come from the file's tags through ffprobe; without tags
 * the title is the file name, the artist <unknown> and the album the folder's name, as on a device.
 */
package com.rallario.stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class MediaScanner extends BroadcastReceiver {
	static final Map<String, String> TYPES = new HashMap<String, String>();
	static {
		TYPES.put("mp3", "audio/mpeg");
		TYPES.put("wav", "audio/x-wav");
		TYPES.put("amr", "audio/amr");
		TYPES.put("m4a", "audio/mp4");
		TYPES.put("aac", "audio/aac");
		TYPES.put("ogg", "audio/ogg");
		TYPES.put("flac", "audio/flac");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		File path = new File(intent.getData().getPath());
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, intent.getData()));
			scan(context, path);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, intent.getData()));
		} else {
			scan(context, path);
		}
	}

	static String mimeType(File file) {
		String name = file.getName();
		return TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
	}

	static void scan(Context context, File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				scan(context, child);
			}
			return;
		}
		if (!file.isFile() || mimeType(file) == null) {
			return;
		}
		Cursor known = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + " = ?",
				new String[] { file.getAbsolutePath() }, null);
		try {
			if (known.getCount() > 0) {
				return;
			}
		} finally {
			known.close();
		}
		String name = file.getName();
		Map<String, String> tags = probe(file);
		String title = tags.containsKey("TAG:title") ? tags.get("TAG:title") : name.substring(0, name.lastIndexOf('.'));
		String artist = tags.containsKey("TAG:artist") ? tags.get("TAG:artist") : MediaStore.UNKNOWN_STRING;
		String album = tags.containsKey("TAG:album") ? tags.get("TAG:album") : file.getParentFile().getName();
		HostSetup.addAudio(file, title, artist, album, tags.containsKey("duration") ? durationMs(tags) : 0);
	}

	static long durationMs(Map<String, String> tags) {
		return Math.round(Double.parseDouble(tags.get("duration")) * 1000);
	}

	/** ffprobe's key=value lines for the file's duration and tags; empty when it can't read them. */
	static Map<String, String> probe(File file) {
		Map<String, String> tags = new HashMap<String, String>();
		try {
			Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
					"format=duration:format_tags=title,artist,album", "-of", "default=noprint_wrappers=1",
					file.getAbsolutePath()).redirectErrorStream(true).start();
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				int eq = line.indexOf('=');
				if (eq > 0 && !line.endsWith("=N/A")) {
					tags.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
			p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tags;
	}
}
