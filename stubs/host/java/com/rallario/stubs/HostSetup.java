/*
 * Host setup for the start and the tests: mounts Robolectric's external storage, registers the
 * media and contacts stand-ins and the media scanner, lets Robolectric's MediaPlayer play the files
 * added here (it knows a file opened by descriptor by the file's content) and tells its metadata
 * reader their length and title, and has bindService create the app's own services and hand their
 * binders over, as the system does.
 */
package com.rallario.stubs;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.zip.CRC32;

public class HostSetup {

	/** Registers the stand-ins, mounts external storage and returns its root. */
	public static File install() {
		Application app = RuntimeEnvironment.getApplication();
		System.setProperty("robolectric.bindRealServices", "true");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		root.mkdirs();
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		DataSource.setFileDescriptorTransform(HostSetup::contentKey);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addDataScheme("file");
		app.registerReceiver(new MediaScanner(), filter);
		return root;
	}

	/** Inserts a MediaStore audio row for an existing file and returns its _id. */
	public static long addAudio(File f, String title, String artist, String album, long durationMs) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, f.getAbsolutePath());
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.DURATION, durationMs);
		values.put(MediaStore.Audio.Media.SIZE, f.length());
		values.put(MediaStore.Audio.Media.MIME_TYPE, MediaScanner.mimeType(f));
		values.put(MediaStore.Audio.Media.IS_MUSIC, true);
		long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
		try (FileInputStream in = new FileInputStream(f)) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(in.getFD(), 0, f.length()),
					new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		addMetadata(f.getAbsolutePath());
		return id;
	}

	/** Tells the metadata reader the file's length and title, as ffprobe reads them. */
	static void addMetadata(String path) {
		Map<String, String> tags = MediaScanner.probe(new File(path));
		if (tags.containsKey("duration")) {
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
					String.valueOf(MediaScanner.durationMs(tags)));
		}
		if (tags.containsKey("TAG:title")) {
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, tags.get("TAG:title"));
		}
	}

	/** Names a descriptor's data source by the file's size and checksum, read without moving it. */
	private static String contentKey(FileDescriptor fd, long offset) {
		try {
			FileChannel channel = new FileInputStream(fd).getChannel();
			CRC32 crc = new CRC32();
			ByteBuffer buffer = ByteBuffer.allocate(8192);
			for (long pos = 0; channel.read(buffer, pos) > 0; pos += buffer.position(), buffer.clear()) {
				buffer.flip();
				crc.update(buffer);
			}
			return "file:" + channel.size() + ":" + crc.getValue() + "@" + offset;
		} catch (IOException e) {
			return fd + "@" + offset;
		}
	}
}
