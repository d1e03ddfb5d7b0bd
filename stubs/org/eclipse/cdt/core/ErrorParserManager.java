/*
 * Stand-in for CDT's org.eclipse.cdt.core.ErrorParserManager (CDT is not on Maven Central): it
 * parses nothing and only passes the output through to the stream it is given.
 */
package org.eclipse.cdt.core;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.core.resources.IProject;

public class ErrorParserManager extends OutputStream {

	private OutputStream outputStream;

	/**
	 * @param project the project the output belongs to, unused here
	 * @param markerGenerator CDT marker generator, unused here (callers pass null)
	 * @param parserIds ids of the error parsers to use, unused here
	 */
	public ErrorParserManager(IProject project, Object markerGenerator, String[] parserIds) {
	}

	/**
	 * Sets the stream the output is passed to.
	 */
	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	@Override
	public void write(int b) throws IOException {
		if (outputStream != null) {
			outputStream.write(b);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (outputStream != null) {
			outputStream.write(b, off, len);
		}
	}

	@Override
	public void flush() throws IOException {
		if (outputStream != null) {
			outputStream.flush();
		}
	}

	@Override
	public void close() throws IOException {
		if (outputStream != null) {
			outputStream.close();
		}
	}
}
