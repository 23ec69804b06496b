package com.doodlemobile.appcenter.utils;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DFillPro$innerPhone {

	/**
	 * Writes to app-private storage, replacing any earlier file of that name. I/O errors propagate
	 * to the caller.
	 */
	public static void saveFile(String fileName, byte[] byteFile, Context ctx) throws IOException {
		Log.w("devtrace", "in");
		FileOutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
		out.write(byteFile);
		out.flush();
		out.close();
	}

	/**
	 * Returns null for a file that is missing, unreadable, or empty.
	 */
	public static byte[] getFile(String fileName, Context ctx) {
		byte[] byteFile = null;
		try {
			FileInputStream in = ctx.openFileInput(fileName);
			byteFile = new byte[in.available()];
			in.read(byteFile);
			in.close();
			// Maps an empty file to null so callers treat it like a missing one.
			if (byteFile.length == 0)
				byteFile = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return byteFile;
	}

	public static void deleteFile(String fileName, Context ctx) {
		try {
			ctx.deleteFile(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
