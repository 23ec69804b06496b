/*
 * Reads, writes and deletes whole files as byte arrays, either in a directory on external storage
 * (SDCard) or in the app's private internal storage (innerPhone). The SDCard methods share the
 * static SDCARD_DIR path. hasSDCard rewrites that path to the external storage root plus the
 * platform apps directory, so calling it first changes where later SDCard reads and writes go.
 * Failures are printed and turned into null or ignored, except in innerPhone.saveFile, which
 * throws IOException.
 */
package com.doodlemobile.appcenter.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds no members of its own. The file helpers are the nested SDCard and innerPhone.
 */
public class DFillPro {

	public static class SDCard {

		public static String SDCARD_DIR = "/" + "sdcard" + "/" + ".doodlemobile_platform/";

		private static String SDCARD = "sdcard";

		public static byte[] getFile(String fileName) {
			// If the directory is missing, it is created first. If creation fails, the method
			// returns null without trying to read.
			if (hasDIR(SDCARD_DIR) || hasCreateDIR(SDCARD_DIR)) {
				try {
					byte[] byteFile = null;
					InputStream in = new FileInputStream(SDCARD_DIR + fileName);
					try {
						// The buffer is sized from available() and filled by a single read call.
						byteFile = new byte[in.available()];
						in.read(byteFile);
					} finally {
						in.close();
					}
					return byteFile;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		public static void saveFile(String fileName, byte[] byteFile) {
			if (hasDIR(SDCARD_DIR) || hasCreateDIR(SDCARD_DIR)) {
				try {
					OutputStream out = new FileOutputStream(SDCARD_DIR + fileName);
					try {
						out.write(byteFile);
					} finally {
						out.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public static void deleteFile(String fileName) {
			try {
				File file = new File(SDCARD_DIR + fileName);
				if (file.exists())
					file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static boolean hasSDCard() {
			SDCARD = Environment.getExternalStorageDirectory().getPath();
			// This overwrites the initial SDCARD_DIR value for every later SDCard call, whether or
			// not the storage turns out to be mounted.
			SDCARD_DIR = SDCARD + File.separator + DGlobalParams.DIR_PLATFORM_APPS + File.separator;
			String state = Environment.getExternalStorageState();
			return state.equals(Environment.MEDIA_MOUNTED);
		}

		public static boolean hasDIR(String dir_path) {
			File target = new File(dir_path);
			return target.exists();
		}

		/**
		 * The argument is ignored and SDCARD_DIR is always the directory created. mkdirs returns
		 * false both when the directory already exists and when creation fails.
		 */
		public static boolean hasCreateDIR(String dir_path) {
			try {
				File file = new File(SDCARD_DIR);
				return file.mkdirs();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		public static boolean hasFile(String file_name) {
			File target = new File(SDCARD_DIR + file_name);
			return target.exists();
		}

	}

	public static class innerPhone {

		public static void saveFile(String fileName, byte[] byteFile, Context ctx) throws IOException {
			Log.w("devtrace", "in");
			// MODE_PRIVATE replaces any existing file with the same name instead of appending to
			// it.
			FileOutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(byteFile);
				out.flush();
			} finally {
				out.close();
			}
		}

		public static byte[] getFile(String fileName, Context ctx) {
			byte[] byteFile = null;
			try {
				FileInputStream in = ctx.openFileInput(fileName);
				try {
					byteFile = new byte[in.available()];
					in.read(byteFile);
				} finally {
					in.close();
				}
				// An empty file is reported as null, the same as a missing or unreadable one.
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
}
