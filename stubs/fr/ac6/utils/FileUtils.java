/*
 * Stand-in for the maker's utility library (fr.ac6.utils.FileUtils), which can't be had: a small
 * working replacement written from what the plug-in calls.
 */
package fr.ac6.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class FileUtils {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Downloads the URL into the directory dst (created if missing). file: URLs are copied the
	 * same way.
	 * @param src the URL to download
	 * @param dst the destination directory
	 * @param monitor progress monitor, may be <code>null</code>
	 * @return the path of the downloaded file, or <code>null</code> when cancelled
	 */
	@SuppressWarnings("deprecation")
	public static String download(String src, String dst, IProgressMonitor monitor) throws MalformedURLException, FileNotFoundException, IOException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		URL url = new URL(src);
		File dir = new File(dst);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, getFileName(url.getPath()));

		URLConnection connection = url.openConnection();
		int length = connection.getContentLength();
		monitor.beginTask("Downloading " + src, length > 0 ? length : IProgressMonitor.UNKNOWN);
		boolean canceled = false;
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				if (monitor.isCanceled()) {
					canceled = true;
					break;
				}
				out.write(buffer, 0, read);
				monitor.worked(read);
			}
		} finally {
			monitor.done();
		}
		if (canceled) {
			file.delete();
			return null;
		}
		return file.getAbsolutePath();
	}

	/**
	 * Deletes a file, or a folder with its content. Symbolic links are removed, not followed.
	 * A missing file is left alone.
	 */
	public static void delete(File file) throws IOException {
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		Files.deleteIfExists(file.toPath());
	}

	/**
	 * Last segment of a path or URL: "http://host/dir/foo-1.0.tar.gz" gives "foo-1.0.tar.gz" and
	 * "/x/foo/" gives "foo".
	 */
	public static String getFileName(String path) {
		String name = path;
		while (name.length() > 1 && name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it. A read error is printed and the text
	 * read so far is returned.
	 */
	public static String getStringFromInputStream(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
