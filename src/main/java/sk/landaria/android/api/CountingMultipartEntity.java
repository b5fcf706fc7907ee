/*
 * Extends MultipartEntity so that writing the body reports progress. writeTo wraps the target
 * stream in a counter, and every write adds its length to a running total that goes to the
 * listener.
 */
package sk.landaria.android.api;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that reports the bytes written so far while it writes itself.
 */
public class CountingMultipartEntity extends MultipartEntity {
	private final ProgressListener listener;

	public CountingMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Each call wraps the stream in a new counter, so every write of the entity counts again
		// from 0.
		super.writeTo(new CountingOutputStream(outstream));
	}

	public interface ProgressListener {
		void transferred(long num);
	}

	private class CountingOutputStream extends FilterOutputStream {
		private long transferred = 0;

		public CountingOutputStream(OutputStream out) {
			super(out);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Writes the whole block in one call; FilterOutputStream's own version would send it
			// byte by byte through write(int). Writes of 4096 and then 1000 bytes report 4096 and
			// then 5096.
			out.write(b, off, len);
			transferred += len;
			listener.transferred(transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
