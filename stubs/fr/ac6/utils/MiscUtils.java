/*
 * Stand-in for the maker's utility library (fr.ac6.utils.MiscUtils), which can't be had: a small
 * working replacement written from what the plug-in calls.
 */
package fr.ac6.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MiscUtils {

	/**
	 * The current date and time in the given SimpleDateFormat pattern.
	 */
	public static String getCurrentDate(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * The elements of a followed by those of b. When one array is null the other is returned.
	 */
	public static String[] concat(String[] a, String[] b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		String[] result = new String[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
