/*
 * Stand-in for the maker's utility library (fr.ac6.utils.TarUtils), which can't be had: only the
 * member the plug-in uses.
 */
package fr.ac6.utils;

public class TarUtils {

	public static final String ARCHIVE_TAR_BZ2_EXTENSION = ".tar.bz2";
}
