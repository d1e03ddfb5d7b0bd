/*
 * Stand-in for the maker's utility library (fr.ac6.utils.SHA1Utils), which can't be had: a small
 * working replacement written from what the plug-in calls.
 */
package fr.ac6.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class SHA1Utils {

	/**
	 * Hex SHA-1 of the UTF-8 bytes of the text.
	 */
	public static String hashHex(String text) {
		MessageDigest digest = newDigest();
		return HexFormat.of().formatHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Hex SHA-1 of the file content. A null, missing or unreadable file gives null.
	 */
	public static String hash(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		MessageDigest digest = newDigest();
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return HexFormat.of().formatHex(digest.digest());
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform provides SHA-1
			throw new IllegalStateException(e);
		}
	}
}
