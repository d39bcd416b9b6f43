/*
 * TCP connection built on a SocketChannel used through blocking socket streams. open only parses
 * "Host:...|Port:..." and stores the address. The actual connect happens lazily on the first get,
 * put, write or readBytes, so open must come first or connect receives a null address.
 * bytesReceived reports the byte count of the most recent read.
 */
package pl.com.galnolix.connectport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

import pl.com.galnolix.stela.tools.TTools;

class TPortSocket implements IConnectPort {

	private SocketChannel socketChannel = null;
	private InputStream istream = null;
	private OutputStream ostream = null;
	private int timeout = 5000;
	private InetSocketAddress inetadr = null;
	/**
	 * Count from the last get or readBytes, never negative.
	 */
	int bytesReceived = 0;
	byte[] maxBuffer = null;

	/**
	 * The channel is created unconnected, and the 5000 ms default timeout is applied to its socket
	 * at once.
	 */
	TPortSocket() throws IOException {
		socketChannel = SocketChannel.open();
		socketChannel.socket().setSoTimeout(timeout);

	}

	@Override
	public int bytesReceived() throws EConnectPortException {
		return bytesReceived;
	}

	@Override
	public void close() {
		try {
			socketChannel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public byte get() throws EConnectPortException {
		iniatializeStreams();
		try {
			int read = istream.read();
			// At end of stream read returns -1, reported as 0 bytes received and returned as the
			// byte -1.
			bytesReceived = read < 0 ? 0 : 1;
			return (byte) read;
		} catch (IOException e) {
			throw new EConnectPortException(e);
		}
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Called after a failed write; errors are printed rather than thrown so the original write
	 * exception is still the one raised.
	 */
	void reconnect() {
		if (!socketChannel.isConnected()) {
			if (!socketChannel.isConnectionPending()) {
				try {
					iniatializeStreams();
				} catch (EConnectPortException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Connects and creates the streams only while either is null, so later calls do nothing. The
	 * purge buffer is sized to the socket's receive buffer.
	 */
	private synchronized void iniatializeStreams()
			throws EConnectPortException {
		try {
			if (istream == null || ostream == null) {
				socketChannel.connect(inetadr);
				istream = socketChannel.socket().getInputStream();
				ostream = socketChannel.socket().getOutputStream();
				maxBuffer = new byte[socketChannel.socket().getReceiveBufferSize()];
			}
		} catch (IOException e) {
			throw new EConnectPortException(e);
		}
	}

	@Override
	public boolean isActive() {
		return socketChannel.socket().isConnected();
	}

	private void localPut(byte what) throws EConnectPortException {
		iniatializeStreams();
		try {
			ostream.write(what);
		} catch (IOException e) {
			reconnect();
			throw new EConnectPortException(e);
		}
	}

	public void localWrite(byte[] str) throws EConnectPortException {
		iniatializeStreams();
		try {
			ostream.write(str);
		} catch (IOException e) {
			reconnect();
			throw new EConnectPortException(e);
		}
	}

	@Override
	public synchronized void open(String arg0) throws EConnectPortException {
		try {
			ArrayList<String> params = new ArrayList<String>();
			String argument = "";
			String value = "";
			int count = TTools.countWords(arg0, "|");
			String hostnameStr = null;
			Integer port = null;
			for (int i = 0; i < count; i++) {
				argument = TTools.selectWord(arg0, i, "|").trim();
				params.add(argument);
			}

			for (String param : params) {
				argument = TTools.selectWord(param, 0, ":").trim();
				value = TTools.selectWord(param, 1, ":").trim();

				if (argument.compareTo("Host") == 0) {
					hostnameStr = value;
				} else if (argument.compareTo("Port") == 0) {
					try {
						port = Integer.parseInt(value);
					} catch (NumberFormatException e) {
						throw new EConnectPortException("Błąd przy parsowaniu numeru portu", e);
					}
				}
			}

			if (port == null || hostnameStr == null) {

				throw new EConnectPortException("Nieprawidłowy zestaw parametrów: " + arg0);
			}
			inetadr = new InetSocketAddress(hostnameStr, port);

		} catch (Throwable e) {
			// Exceptions already of this type are rethrown as they are, so they are not wrapped
			// twice.
			if (e instanceof EConnectPortException) {
				throw (EConnectPortException) e;
			}
			throw new EConnectPortException(e);
		}
	}

	/**
	 * Discards pending input with at most one buffer-sized read, so a reply to a later request is
	 * not mixed with stale bytes. This does nothing before the first connect.
	 */
	private synchronized void purgeBeforeSend() throws EConnectPortException {
		if (istream != null) {
			try {
				if (istream.available() > 0) {
					istream.read(maxBuffer);
				}
			} catch (IOException e) {
				throw new EConnectPortException(e);
			}
		}
	}

	@Override
	public void put(byte what, boolean purgeFirst) throws EConnectPortException {
		if (purgeFirst)
			purgeBeforeSend();
		localPut(what);
	}

	@Override
	public byte[] readBytes(int lenght) throws EConnectPortException {
		iniatializeStreams();
		try {
			byte[] bytes = new byte[lenght];
			int received = istream.read(bytes);
			bytesReceived = received > 0 ? received : 0;

			return bytes;
		} catch (IOException e) {
			throw new EConnectPortException(e);
		}
	}

	@Override
	public synchronized void setTimeout(int timeoutMiliseconds) {
		if (this.timeout == timeoutMiliseconds)
			return;
		try {
			socketChannel.socket().setSoTimeout(timeoutMiliseconds);
			this.timeout = timeoutMiliseconds;
		} catch (SocketException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void write(byte[] str, boolean purgeFirst)
			throws EConnectPortException {
		if (purgeFirst)
			purgeBeforeSend();
		localWrite(str);
	}

}
