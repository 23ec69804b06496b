/*
 * Formats values for display and text handling: file sizes given in megabytes, floats to two
 * decimals, audio times in seconds as [hh:]mm:ss, and a day-plus-month prefix built from today's
 * date. convertGBK re-reads a string by turning each char into one byte through ISO-8859-1 and
 * decoding those bytes as GBK, using a shared encoder and decoder pair.
 */
package com.rallario.ringtonebox.misc;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.text.DecimalFormat;
import java.util.Calendar;

public class ScaleString {
	private final static String[] MONTH = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * The input is in megabytes: values above 1.0 print in MB, values from 0 up to 1.0 are scaled
	 * to KB, and negatives give "unknown"; 0.5 gives "512.00KB" and exactly 1.0 gives "1024.00KB".
	 */
	public static String scaleFileSize(float fileSize) {
		String s;
		if (fileSize > 1.0f) {
			DecimalFormat fnum = new DecimalFormat("##0.00");
			s = fnum.format(fileSize) + "MB";
		} else if (fileSize >= 0.0f) {
			float sizeInKB = fileSize * 1024.0f;
			DecimalFormat fnum = new DecimalFormat("##0.00");
			s = fnum.format(sizeInKB) + "KB";
		} else {
			s = "unknown";
		}

		return s;
	}
	
	public static String scaleFloat(float toScale) { 
		DecimalFormat fnum = new DecimalFormat("##0.00");
		String scaled = "" + fnum.format(toScale); 
		return scaled;
	}

	/**
	 * The time is in seconds; 3725.5 gives hour 1, minute (int)(62.09) % 60 = 2 and second 5.5, so
	 * the result is "01:02:05", or "01:02:05.50" when secondInFloat is set.
	 */
	public static String scaleAudioTime(float time, boolean secondInFloat) {
		int audioHour = (int) (time / 3600);
		int audioMinute = (int) (time / 60) % 60;
		float audioSecond = time % 60;
		DecimalFormat iNum = new DecimalFormat("##00");
		DecimalFormat fNum = new DecimalFormat("##00.00");
		String scaledHour = iNum.format(audioHour);
		String scaledMinute = iNum.format(audioMinute);
		// Whole seconds are cut, not rounded, as the minutes are, so 59.6 shows as "59". The float
		// branch replaces this value.
		String scaledSecond = iNum.format((int) audioSecond);
		// A zero hour is dropped entirely, so times under an hour read as mm:ss.
		if (audioHour == 0)
			scaledHour = "";
		else
			scaledHour += ":";
		if (secondInFloat)
			scaledSecond = fNum.format(audioSecond);
		String scaled = scaledHour + scaledMinute + ":" + scaledSecond;
		return scaled;
	}

	/**
	 * 
	 * @return e.g 3Jul_
	 */
	public static String getCurrDate() {
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Keeps the index into MONTH within 0 to 11.
		if (month < 1)
			month = 1;
		else if (month > MONTH.length)
			month = MONTH.length;
		String ret = String.valueOf(day) + MONTH[month - 1] + "_";
		return ret;
	}

	/**
	 * Charset encoders and decoders keep internal state and are not thread-safe, which is why
	 * convertGBK is synchronized.
	 */
	private static CharsetDecoder sDecoder = Charset.forName("GBK").newDecoder();
	private static CharsetEncoder sEncoder = Charset.forName("ISO-8859-1").newEncoder();

	/**
	 * If failed return the same string.
	 */
	public static synchronized String convertGBK(String text) {
		// An empty string is skipped by hasRemaining. A char above 255 makes encode throw, and the
		// catch then returns the input unchanged.
		try {
			CharBuffer tmpBuffer = CharBuffer.wrap(text);
			if (tmpBuffer != null && tmpBuffer.hasRemaining()) {
				ByteBuffer encoded = sEncoder.encode(tmpBuffer);
				if (encoded != null) {
					String decoded = sDecoder.decode(encoded).toString();
					text = decoded;
				}
			}
		} catch (Exception e) {
		} catch (Error e2) {
		}
		return text;
	}

}
