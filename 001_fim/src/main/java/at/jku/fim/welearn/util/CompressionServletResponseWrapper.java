package at.jku.fim.welearn.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response that is sent gzip-compressed once its body grows beyond the compression threshold.
 * The body is kept in memory up to the threshold; a smaller body is sent as it is when the
 * response is finished. Used by CompressionFilter, which calls finishResponse at the end.
 */
public class CompressionServletResponseWrapper extends HttpServletResponseWrapper {

	/** Bodies of more bytes than this are compressed. */
	protected int compressionThreshold;

	private CompressionStream stream = null;
	private PrintWriter writer = null;

	public CompressionServletResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	public void setCompressionThreshold(int threshold) {
		compressionThreshold = threshold;
	}

	public ServletOutputStream getOutputStream() throws IOException {
		if (writer != null) {
			throw new IllegalStateException("getWriter() has already been called");
		}
		if (stream == null) {
			stream = new CompressionStream();
		}
		return stream;
	}

	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			if (stream != null) {
				throw new IllegalStateException("getOutputStream() has already been called");
			}
			stream = new CompressionStream();
			// the header names the encoding the writer uses, as the container's own writer does
			setCharacterEncoding(getCharacterEncoding());
			writer = new PrintWriter(new OutputStreamWriter(stream, getCharacterEncoding()));
		}
		return writer;
	}

	/**
	 * The length of the body sent is not known before it is finished.
	 */
	public void setContentLength(int length) {
	}

	public void flushBuffer() throws IOException {
		if (writer != null) {
			writer.flush();
		}
		else if (stream != null) {
			stream.flush();
		}
	}

	/**
	 * Sends what is still buffered and ends the compressed body.
	 */
	public void finishResponse() throws IOException {
		if (writer != null) {
			writer.close();
		}
		else if (stream != null) {
			stream.close();
		}
	}

	/**
	 * Buffers the body until it passes the threshold, then compresses it to the response.
	 */
	private class CompressionStream extends ServletOutputStream {

		private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		private OutputStream gzip = null;
		private boolean closed = false;

		public void write(int b) throws IOException {
			write(new byte[] {(byte) b}, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			if (closed) {
				throw new IOException("the response has already been finished");
			}
			if (gzip != null) {
				gzip.write(b, off, len);
				return;
			}
			buffer.write(b, off, len);
			if (buffer.size() > compressionThreshold) {
				setHeader("Content-Encoding", "gzip");
				gzip = new GZIPOutputStream(getResponse().getOutputStream());
				buffer.writeTo(gzip);
				buffer = null;
			}
		}

		public void flush() throws IOException {
			if (gzip != null) {
				gzip.flush();
			}
		}

		public void close() throws IOException {
			if (closed) {
				return;
			}
			closed = true;
			if (gzip != null) {
				gzip.close();
			}
			else {
				OutputStream out = getResponse().getOutputStream();
				buffer.writeTo(out);
				out.close();
			}
		}
	}
}
