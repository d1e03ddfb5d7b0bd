package fr.ac6.platform.parsers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the parsers of plain text definition files.
 */
public abstract class AbstractParser {

	public static final String COMMENT_PREFIX = "#"; //$NON-NLS-1$

	/**
	 * The trimmed lines of the file, without the empty ones and the comments.
	 */
	public static List<String> getContentLines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(file.toPath())) {
			line = line.trim();
			if (!line.isEmpty() && !line.startsWith(COMMENT_PREFIX)) {
				lines.add(line);
			}
		}
		return lines;
	}
}
