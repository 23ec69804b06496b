/*
 * Joins a collection of Strings into one string, with an optional delimiter.
 */
package com.ai.feedbacklib.util;

import java.util.AbstractCollection;
import java.util.Iterator;

public class CollectionUtil {

	public static String join(AbstractCollection s) {
		return join(s, "");
	}

	public static String join(AbstractCollection s, String delimiter) {
		if (s == null || s.isEmpty()) {
			return "";
		}
		Iterator iter = s.iterator();
		// The first element starts the builder, so the delimiter goes only between elements: {a,
		// b, c} with "," gives "a,b,c".
		StringBuilder builder = new StringBuilder((String) (iter.next()));
		while (iter.hasNext()) {
			builder.append(delimiter).append(((String) iter.next()));
		}
		return builder.toString();
	}
}
