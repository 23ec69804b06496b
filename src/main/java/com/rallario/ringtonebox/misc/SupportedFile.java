/*
 * Decides whether an audio file can be edited by checking that it exists, its byte size, its
 * duration and its extension, and shows a toast for the first check that fails. It also splits
 * paths into name, directory and extension, and builds a ringtone folder path under external
 * storage. Every extension lookup also sends a Flurry event.
 */
package com.rallario.ringtonebox.misc;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.rallario.ringtonebox.DoodleFlurry;
import com.rallario.ringtonebox.R;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SupportedFile {

	public static String CLASS_TAG = "SupportFormat";

	/**
	 * Matched against the lowercased extension, so "MP3" and "mp3" are treated the same.
	 */
	private static String[] supportedFormat = { "mp3", "wav", "amr", "m4a", "aac" };

	public static boolean isEditable(Context context, String filePath, float audioSec) {
		// Because && short-circuits, the format check runs only once the length check passes, so
		// at most one toast is shown.
		return isValidLength(context, filePath, audioSec) && isSupportFormat(context, filePath);
	}

	/**
	 * audioSec is in seconds: files shorter than 512 bytes or longer than 1800 seconds are
	 * rejected, and each case shows its own toast.
	 */
	public static boolean isValidLength(Context context, String filePath, float audioSec) {
		boolean result = false;
		File file = new File(filePath);
		//if file exist
		if (!file.exists()) {  
			Toast.makeText(context, R.string.no_file, Toast.LENGTH_LONG).show();
		} else if (file.length() < 512) {
			Toast.makeText(context, R.string.edit_file_too_short, Toast.LENGTH_LONG).show();
		} else if (audioSec > 1800) {
			Toast.makeText(context, R.string.edit_file_too_long, Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}
		return result;
	}

	public static boolean isSupportFormat(Context context, String filePath) {
		boolean result = true;
		String fileFormat = getFileFormat(filePath);
		for (String format : supportedFormat) {
			if (fileFormat.equals(format)) {
				return result;
			}
		}
		Toast.makeText(context, R.string.edit_file_not_support, Toast.LENGTH_LONG).show();
		result = false;
		return result;

	}

	/**
	 * Same test as the overload above, but with no Context and no toast.
	 */
	public static boolean isSupportFormat(String filePath) {
		boolean result = false;
		String fileFormat = getFileFormat(filePath);
		for (String format : supportedFormat) {
			if (fileFormat.equals(format)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Everything after the last '.' is taken and lowercased, so "/a/Song.MP3" gives "mp3". With no
	 * dot, lastIndexOf is -1 and the whole path is returned.
	 */
	public static String getFileFormat(String filePath) {
		String fileFormat = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();

		// An analytics failure is only printed, so the extension is still returned.
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put(DoodleFlurry.edit_file_format, fileFormat);
			FlurryAgent.logEvent(DoodleFlurry.edit_file_format, map);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileFormat;
	}

	public static String getFileName(String filePath) {
		// For "/sdcard/x/song.mp3" this gives "song". The path must contain a '.' after its last
		// '/', or substring throws StringIndexOutOfBoundsException.
		String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.lastIndexOf('.'));
		return fileName;
	}

	public static String getFileDir(String filePath) {
		// For "/sdcard/x/song.mp3" this gives "/sdcard/x". A path with no '/' makes the end index
		// -1, and substring throws.
		String fileDir = filePath.substring(0, filePath.lastIndexOf('/'));
		return fileDir;
	}

	/**
	 * Returns "" when storage is not mounted, so getDefaultFolder then yields the relative-looking
	 * "/media/audio/ringtones".
	 */
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory(); //获取根目录
			return sdDir.getAbsolutePath();
		} else {
			return "";
		}
	}

	public static String getDefaultFolder() {
		String defaultFolder = getSDPath() + "/media/audio/ringtones";
		return defaultFolder;
	}
}
