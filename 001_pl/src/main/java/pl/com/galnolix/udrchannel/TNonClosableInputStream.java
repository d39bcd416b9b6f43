/*
 * TAsynchUdrChannel.doReceive wraps its input in this for each receive, so parsing one packet
 * leaves the source open and positioned for the next; reads, skip, mark and reset pass straight
 * through.
 */
package pl.com.galnolix.udrchannel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream wrapper whose close() does nothing, so the wrapped stream stays open
 * after the SAX parser finishes.
 *
 */
class TNonClosableInputStream extends InputStream {
	private InputStream locInStream = null;

	TNonClosableInputStream(InputStream sourceInputStream) {
		super();
		locInStream = sourceInputStream;
	}

	@Override
	public int available() throws IOException {
		return locInStream.available();
	}

	/**
	 * Leaves the wrapped stream and its position untouched.
	 */
	@Override
	public void close() {
	}

	@Override
	public void mark(int readlimit) {
		// mark and reset act on the wrapped stream, so a reset here moves the shared source as
		// well.
		locInStream.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return locInStream.markSupported();
	}

	@Override
	public int read() throws IOException {
		return locInStream.read();
	}

	@Override
	public int read(byte[] b) throws IOException {
		return locInStream.read(b);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return locInStream.read(b, off, len);
	}

	@Override
	public void reset() throws IOException {
		locInStream.reset();
	}

	@Override
	public long skip(long n) throws IOException {
		return locInStream.skip(n);
	}
}
