/*
 * Stand-in for the maker's utility library (fr.ac6.utils.ArchiveUtils), which can't be had: a small
 * working replacement written from what the plug-in calls. Archive formats are read by Apache
 * Commons Compress.
 */
package fr.ac6.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ArchiveUtils {

	private static final String[] ARCHIVE_EXTENSIONS = { ".tar", ".tar.gz", ".tgz", ".tar.bz2", ".tbz2", ".tbz", ".tar.xz", ".txz", ".zip" };

	private static final String ZIP_EXTENSION = ".zip";

	/**
	 * True when the file is not a folder and its name ends with a known archive extension (tar,
	 * compressed tar, zip).
	 */
	public static boolean isArchive(File file) {
		if (file == null || file.isDirectory()) {
			return false;
		}
		String name = file.getName().toLowerCase();
		for (String extension : ARCHIVE_EXTENSIONS) {
			if (name.endsWith(extension)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Extracts the archive into destDir (created if missing).
	 */
	public static void extract(File archive, File destDir, IProgressMonitor monitor) {
		extract(archive, destDir, 0, monitor);
	}

	/**
	 * Extracts the archive into destDir (created if missing), dropping the first stripComponents
	 * segments of every entry path, as tar --strip-components does; entries with no segment left
	 * are skipped. Tar archives may be plain or compressed (gzip, bzip2, xz when available): the
	 * compression is detected from the content. File modes and dates are kept. Errors are printed.
	 */
	public static void extract(File archive, File destDir, int stripComponents, IProgressMonitor monitor) {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask("Extracting " + archive.getName(), IProgressMonitor.UNKNOWN);
		try {
			destDir.mkdirs();
			if (archive.getName().toLowerCase().endsWith(ZIP_EXTENSION)) {
				extractZip(archive, destDir, stripComponents, monitor);
			} else {
				extractTar(archive, destDir, stripComponents, monitor);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			monitor.done();
		}
	}

	private static void extractTar(File archive, File destDir, int stripComponents, IProgressMonitor monitor) throws IOException {
		// Folder modes are applied at the end, so read-only folders can still be filled
		Map<Path, TarArchiveEntry> folders = new LinkedHashMap<Path, TarArchiveEntry>();

		try (InputStream in = openTarStream(archive); TarArchiveInputStream tar = new TarArchiveInputStream(in)) {
			TarArchiveEntry entry;
			while ((entry = tar.getNextEntry()) != null && !monitor.isCanceled()) {
				Path target = getTarget(destDir, entry.getName(), stripComponents);
				if (target == null) {
					continue;
				}
				monitor.subTask(entry.getName());
				if (entry.isDirectory()) {
					Files.createDirectories(target);
					folders.put(target, entry);
				} else if (entry.isSymbolicLink()) {
					Files.createDirectories(target.getParent());
					Files.deleteIfExists(target);
					Files.createSymbolicLink(target, Paths.get(entry.getLinkName()));
				} else if (entry.isLink()) {
					// Hard link to an entry extracted before
					Path linked = getTarget(destDir, entry.getLinkName(), stripComponents);
					if (linked != null) {
						Files.createDirectories(target.getParent());
						Files.copy(linked, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
					}
				} else if (entry.isFile()) {
					Files.createDirectories(target.getParent());
					Files.copy(tar, target, StandardCopyOption.REPLACE_EXISTING);
					setMode(target, entry.getMode());
					Files.setLastModifiedTime(target, FileTime.fromMillis(entry.getModTime().getTime()));
				}
				monitor.worked(1);
			}
		}

		List<Path> paths = new ArrayList<Path>(folders.keySet());
		for (int i = paths.size() - 1; i >= 0; i--) {
			TarArchiveEntry entry = folders.get(paths.get(i));
			setMode(paths.get(i), entry.getMode());
			Files.setLastModifiedTime(paths.get(i), FileTime.fromMillis(entry.getModTime().getTime()));
		}
	}

	/**
	 * Archive stream, decompressed when the content is compressed.
	 */
	private static InputStream openTarStream(File archive) throws IOException {
		InputStream in = new BufferedInputStream(new FileInputStream(archive));
		String compressor;
		try {
			compressor = CompressorStreamFactory.detect(in);
		} catch (CompressorException e) {
			// Not compressed: a plain tar
			return in;
		}
		try {
			// Concatenated streams (as written by parallel compressors) are read to the end
			return new BufferedInputStream(new CompressorStreamFactory(true).createCompressorInputStream(compressor, in));
		} catch (CompressorException e) {
			in.close();
			throw e;
		}
	}

	@SuppressWarnings("deprecation")
	private static void extractZip(File archive, File destDir, int stripComponents, IProgressMonitor monitor) throws IOException {
		try (ZipFile zip = new ZipFile(archive)) {
			Enumeration<ZipArchiveEntry> entries = zip.getEntries();
			while (entries.hasMoreElements() && !monitor.isCanceled()) {
				ZipArchiveEntry entry = entries.nextElement();
				Path target = getTarget(destDir, entry.getName(), stripComponents);
				if (target == null) {
					continue;
				}
				monitor.subTask(entry.getName());
				if (entry.isDirectory()) {
					Files.createDirectories(target);
				} else if (entry.isUnixSymlink()) {
					Files.createDirectories(target.getParent());
					Files.deleteIfExists(target);
					Files.createSymbolicLink(target, Paths.get(zip.getUnixSymlink(entry)));
				} else {
					Files.createDirectories(target.getParent());
					try (InputStream in = zip.getInputStream(entry)) {
						Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
					}
					if (entry.getUnixMode() != 0) {
						setMode(target, entry.getUnixMode());
					}
					Files.setLastModifiedTime(target, FileTime.fromMillis(entry.getTime()));
				}
				monitor.worked(1);
			}
		}
	}

	/**
	 * Path of an entry under destDir once the leading components are dropped, or null when
	 * nothing is left.
	 */
	private static Path getTarget(File destDir, String entryName, int stripComponents) {
		List<String> segments = new ArrayList<String>();
		for (String segment : entryName.split("/")) {
			if (!segment.isEmpty() && !segment.equals(".")) {
				segments.add(segment);
			}
		}
		if (segments.size() <= stripComponents) {
			return null;
		}
		return destDir.toPath().resolve(String.join("/", segments.subList(stripComponents, segments.size())));
	}

	/**
	 * Applies the permission bits of a Unix mode (rwx for owner, group, others).
	 */
	private static void setMode(Path path, int mode) throws IOException {
		if (Files.isSymbolicLink(path)) {
			return;
		}
		PosixFilePermission[] bits = {
				PosixFilePermission.OTHERS_EXECUTE, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_READ,
				PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_READ,
				PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_READ };
		Set<PosixFilePermission> permissions = EnumSet.noneOf(PosixFilePermission.class);
		for (int i = 0; i < bits.length; i++) {
			if ((mode & (1 << i)) != 0) {
				permissions.add(bits[i]);
			}
		}
		try {
			Files.setPosixFilePermissions(path, permissions);
		} catch (UnsupportedOperationException e) {
			// File system without POSIX permissions
			path.toFile().setExecutable((mode & 0100) != 0, false);
		}
	}
}
