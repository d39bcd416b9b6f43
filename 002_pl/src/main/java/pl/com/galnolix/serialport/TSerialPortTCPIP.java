/*
 * Serves the serial-port contract over a client TCP connection and ignores all line settings. open
 * expects "host;port", connects with a one-second connect timeout and applies timeoutMs as the
 * read timeout. Reads and writes go straight to the socket streams after throwIfNotConnected, and
 * each read stores its count in bytesReceived, which bytesReceived() later reports. RTS and DTR
 * requests do nothing, and CTS, DSR and DCD always read high.
 */
package pl.com.galnolix.serialport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import pl.com.galnolix.stela.tools.TTools;

class TSerialPortTCPIP extends ASerialPort implements ISerialPort {

	/**
	 * Read timeout in milliseconds; it is kept while disconnected so that the next open applies it
	 * to the new socket.
	 */
	private int timeoutMs = 5000;
	private Socket socket = null;
	private OutputStream oStream = null;
	private InputStream iStream = null;
	/**
	 * Count from the last read: reset to 0 at the start of get and readBytes, then set to what the
	 * stream returned, which from get can be -1 at end of stream.
	 */
	private int bytesReceived = 0;
	
	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#open(java.lang.String,
	 * pl.com.galnolix.serialport.ISerialPort.ESpeed,
	 * pl.com.galnolix.serialport.ISerialPort.EDataBits,
	 * pl.com.galnolix.serialport.ISerialPort.EStopBits,
	 * pl.com.galnolix.serialport.ISerialPort.EParity)
	 */
	@Override
	public void open(String address, ESpeed speed, EDataBits dataBits, EStopBits stopBits,
			EParity parity) throws ESerialPortException {
		
		// Exactly two parts are required, e.g. "myhost;4001" gives host "myhost" and port 4001;
		// anything else fails before a socket is created.
		String []adr = TTools.strSplit(address, ";");
		if (adr.length != 2) {
			throw new ESerialPortException("Nieprawidłowy adres (powinno być: \"host;port\"): " + address);
		}
		String host = adr[0];
		int port = TTools.parseInt(adr[1], 1000);
		// If a socket already exists open returns without reconnecting, so a second open with
		// another address keeps the first connection.
		if (socket == null) {
			try {
				socket = new Socket();
				socket.connect(new InetSocketAddress(host, port), 1000);
				socket.setSoTimeout(timeoutMs);
				oStream = socket.getOutputStream();
				iStream = socket.getInputStream();
			} catch (Exception e) {
				// The half-built socket is closed and all three fields cleared, so isActive
				// reports false and a later open starts afresh.
				if (socket != null) {
					try {
						socket.close();
					} catch (Throwable t) {
					}
					socket = null;
					oStream = null;
					iStream = null;
				}
				throw new ESerialPortException("Nie można nawiązać połączenia z " + address);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#open(java.lang.String)
	 */
	@Override
	public void open(String address) throws ESerialPortException {
		// Line settings mean nothing over TCP, and the five-argument open never reads them, so
		// null is passed for each.
		open(address, null, null, null, null);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#close()
	 */
	@Override
	public void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (Throwable t) {
			}
			socket = null;
			oStream = null;
			iStream = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#put(byte, boolean)
	 */
	@Override
	public void put(byte b, boolean sync) throws ESerialPortException {
		throwIfNotConnected();
		try {
			// wyślij dane na socket
			oStream.write(new byte[] {b});
			// The sync flag is ignored; flush pushes the byte out of any stream buffer at once.
			oStream.flush();
		} catch (IOException e) {
			throw new ESerialPortException("Błąd I/O podczas wysyłania bajtu na port TCP/IP", e);
		}
	}


	private void throwIfNotConnected() throws ESerialPortException {
		if (socket == null) {
			throw new ESerialPortException("Połączenie TCP/IP nie jest otwarte.");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#get()
	 */
	@Override
	public byte get() throws ESerialPortException {
		byte[] txt = new byte[] {(byte)0};
		// Cleared before the connection check, so a call that fails leaves the count at 0.
		bytesReceived = 0;
		
		throwIfNotConnected();
		try {
			// At end of stream read returns -1 and leaves the buffer untouched, so get returns 0
			// and only bytesReceived() shows nothing arrived. A read timeout raises
			// SocketTimeoutException, an IOException, which is wrapped.
			bytesReceived = iStream.read(txt);
		} catch (IOException e) {
			throw new ESerialPortException("Błąd podczas komunikacji TCP/IP", e);
		}
		return txt[0];
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#bytesReceived()
	 */
	@Override
	public int bytesReceived() throws ESerialPortException {
		return bytesReceived;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#write(byte[], boolean)
	 */
	@Override
	public void write(byte[] data, boolean sync) throws ESerialPortException {
		throwIfNotConnected();
		try {
			oStream.write(data);
			oStream.flush();
		} catch (IOException e) {
			throw new ESerialPortException("Błąd podczas komunikacji TCP/IP", e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#write(java.lang.String, boolean)
	 */
	@Override
	public void write(String s, boolean sync) throws ESerialPortException {
		write(TTools.strLSBBytes(s), sync);
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#readBytes(int)
	 */
	@Override
	public byte[] readBytes(int expectedBytes) throws ESerialPortException {
		// A negative expectedBytes fails here with NegativeArraySizeException; zero yields an
		// empty array, since a zero-length read returns 0 at once.
		byte[] buffer = new byte[expectedBytes];
		byte[] rtn;
		bytesReceived = 0;
		
		throwIfNotConnected();
		try {
			// A single read may return fewer bytes than expected; no loop waits for the rest. If
			// the peer closed, read returns -1 and an ESerialPortException is thrown below.
			bytesReceived = iStream.read(buffer);
		} catch (IOException e) {
			throw new ESerialPortException("Błąd podczas komunikacji TCP/IP", e);
		}
		if (bytesReceived < 0) {
			throw new ESerialPortException("Połączenie TCP/IP zostało zamknięte przez drugą stronę.");
		}
		
		// The result is trimmed to the count read, e.g. 4 bytes arriving for an expected 10 give a
		// 4-byte array.
		rtn = new byte[bytesReceived];
		for(int i = 0; i < bytesReceived; i++){
			rtn[i] = buffer[i];
		}
		return rtn;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#readString(int)
	 */
	@Override
	public String readString(int expectedBytes) throws ESerialPortException {
		return TTools.strLSBBytes(readBytes(expectedBytes));
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#isActive()
	 */
	@Override
	public boolean isActive() {
		// Reports only that open succeeded and close has not run; a peer that disconnected is
		// noticed by a later read or write.
		return socket != null;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#setTimeout(int)
	 */
	@Override
	public void setTimeout(int milisec) {
		// The value is stored first so a later open also uses it; a failure to apply it to the
		// current socket is only printed.
		this.timeoutMs = milisec;
		if (socket != null) {
			try {
				socket.setSoTimeout(timeoutMs);
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#getTimeout()
	 */
	@Override
	public int getTimeout() {
		return timeoutMs;
	}


	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#setRTS(boolean)
	 */
	@Override
	public void setRTS(boolean p) throws ESerialPortException {
		/* nieobsługiwane */
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#setDTR(boolean)
	 */
	@Override
	public void setDTR(boolean p) throws ESerialPortException {
		/* nieobsługiwane */
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#isCTSHigh()
	 */
	@Override
	public boolean isCTSHigh() throws ESerialPortException {
		// The status lines have no TCP counterpart, so each of them reports high unconditionally.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#isDSRHigh()
	 */
	@Override
	public boolean isDSRHigh() throws ESerialPortException {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#isDCDHigh()
	 */
	@Override
	public boolean isDCDHigh() throws ESerialPortException {
		return true;
	}

}
