/*
 * Shares one timestamp pattern with a 'T' separator and a numeric zone offset.
 */
package com.ai.feedbacklib.util;

import java.text.SimpleDateFormat;

public class RFCUtil {
	public final static SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ");
}
