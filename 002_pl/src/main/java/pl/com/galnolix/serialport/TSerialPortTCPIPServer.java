/*
 * Serves the serial-port contract as a TCP server holding one client socket at a time. open binds
 * a ServerSocket to a port given as text and starts TSocketConnectThread, which keeps accepting
 * until it takes a client, then publishes the socket, its streams and isActive for the caller's
 * thread. Reads and writes run on the caller's thread; a SocketException, or a read at end of
 * stream, calls restartConnection, which clears isActive and starts a new accept thread unless one
 * is still waiting. Fields are shared between caller and accept thread, and close stops the thread
 * before closing the sockets.
 */
package pl.com.galnolix.serialport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import pl.com.galnolix.stela.tools.TTools;

class TSerialPortTCPIPServer extends ASerialPort implements ISerialPort  {
	/**
	 * Accept thread still waiting for a client; the thread sets this to null itself once it has
	 * taken one, and close also clears it.
	 */
	private TSocketConnectThread connTread = null;
	private ServerSocket server = null;
	private Socket socket = null;
	private OutputStream oStream = null;
	private InputStream iStream = null;
	private int bytesReceived = 0;
	/**
	 * Set true by the accept thread when a client is taken, set false by restartConnection.
	 */
	private boolean isActive = false;
	/**
	 * Never assigned in this class, so it stays null and the first client to connect is accepted.
	 */
	private String clientIP = null;
	/**
	 * Used both as the accept timeout of the listening socket and as the read timeout of each
	 * accepted socket.
	 */
	private int timeoutMs = 1000;
	
	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#open(java.lang.String,
	 * pl.com.galnolix.serialport.ISerialPort.ESpeed,
	 * pl.com.galnolix.serialport.ISerialPort.EDataBits,
	 * pl.com.galnolix.serialport.ISerialPort.EStopBits,
	 * pl.com.galnolix.serialport.ISerialPort.EParity)
	 */
	@Override
	public void open(String portText, ESpeed speed, EDataBits dataBits,
			EStopBits stopBits, EParity parity) throws ESerialPortException {
		try {
			// The text must be a bare port number such as "4001"; no host part is accepted. The
			// accept timeout makes accept return periodically, so the accept thread can notice
			// cancellation.
			server = new ServerSocket(Integer.parseInt(portText));
			server.setSoTimeout(timeoutMs);
		} catch (NumberFormatException e) {
			throw new ESerialPortException("Nieprawidłowy adres (powinno być: \"port\"): " + portText);
		} catch (IOException e) {
			throw new ESerialPortException("Błąd utworzenia serwera na porcie: \"port\"): " + portText);
		}
		
		//wystartuj wątek akceptacji połączenia
		connTread = new TSocketConnectThread();
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#close()
	 */
	@Override
	public void close() {
		// The thread is cancelled first, so that when closing the server below makes its pending
		// accept fail, it exits instead of looping to accept again.
		if (connTread != null) {
			connTread.cancel();
			connTread = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (Throwable t) {
			}
			socket = null;
			oStream = null;
			iStream = null;
		}
		if (server != null) {
			try {
				server.close();
			} catch (Throwable t) {
			}
			server = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#put(byte, boolean)
	 */
	@Override
	public void put(byte b, boolean sync) throws ESerialPortException {
		// Until a client is accepted oStream is null, so writes report ESerialPortException while
		// reads throw NullPointerException.
		OutputStream out = oStream;
		if (out == null) {
			throw new ESerialPortException("Brak połączenia TCP/IP");
		}
		try {
			out.write(new byte[] {b});
		} catch (SocketException e) {
			// Only a SocketException, taken as a broken connection, restarts accepting; other I/O
			// errors are reported and keep the client.
			restartConnection();
			throw new ESerialPortException("Błąd podczas komunikacji TCP/IP", e);
		} catch (IOException e) {
			throw new ESerialPortException("Błąd I/O podczas wysyłania bajtu na port TCP/IP", e);
		}
	}


	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#get()
	 */
	@Override
	public byte get() throws ESerialPortException {
		byte[] txt = new byte[] {(byte)0};
		bytesReceived = 0;
		try {
			bytesReceived = iStream.read(txt);
			// End of stream is turned into a SocketException, so a client that disconnected
			// follows the same restart path as a broken connection.
			if (bytesReceived == -1) {
				throw new SocketException("Błąd, odczyt z zamkniętego socketu");
			}
		} catch (SocketException e) {
			restartConnection();
			throw new ESerialPortException("Błąd podczas komunikacji TCP/IP", e);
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
		OutputStream out = oStream;
		if (out == null) {
			throw new ESerialPortException("Brak połączenia TCP/IP");
		}
		try {
			out.write(data);
		} catch (SocketException e) {
			restartConnection();
			throw new ESerialPortException("Błąd podczas komunikacji TCP/IP", e);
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
		byte[] buffer = new byte[expectedBytes];
		byte[] rtn;
		bytesReceived = 0;
		
		try {
			bytesReceived = iStream.read(buffer);
			if (bytesReceived == -1) {
				throw new SocketException("Błąd, odczyt z zamkniętego socketu");
			}
		} catch (SocketException e) {
			restartConnection();
			throw new ESerialPortException("Błąd podczas komunikacji TCP/IP", e);
		} catch (IOException e) {
			throw new ESerialPortException("Błąd podczas komunikacji TCP/IP", e);
		}
		
		// As in the client variant only the bytes actually read are returned, e.g. 3 of an
		// expected 8.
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
		// Reflects the accept thread's last success; it turns false only through restartConnection
		// after a failed read or write.
		return isActive;
	}

	/*
	 * (non-Javadoc)
	 * @see pl.com.galnolix.serialport.ISerialPort#setTimeout(int)
	 */
	@Override
	public void setTimeout(int milisec) {
		this.timeoutMs = milisec;
		if (socket != null) {
			try {
				// Only the accepted socket gets the new read timeout; the listening socket keeps
				// the accept timeout set in open.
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
		// While a client is connected the socket's live SO_TIMEOUT is reported, otherwise the
		// stored value.
		if (socket == null) {
			return timeoutMs;
		}
		try {
			return socket.getSoTimeout();
		} catch (SocketException e) {
			return timeoutMs;
		}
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
	
	/**
	 * If the current accept thread is still waiting it is left alone, so this method starts a
	 * thread only when none is waiting. Otherwise any stale thread object is cancelled and a fresh
	 * one starts, and its loop closes the old client socket before accepting.
	 */
	private void restartConnection() {
		isActive = false;
		if (connTread != null && connTread.isRunning()) {
			// jeśli jesteśmy wciąż w procesie oczekiwania na połączenie	to nie startuj kolejnego wątku akceptacji połączenia
		}
		else {
			if (connTread != null) {
				connTread.cancel();
				connTread = null;
			}

			//wystartuj wątek akceptacji połączenia
			connTread = new TSocketConnectThread();
		}
	}

	
	//------------------------------------private------------------------------
	private class TSocketConnectThread extends Thread {
		/**
		 * Volatile because cancel runs on another thread and the accept loop must see the change
		 * on its next check.
		 */
		private volatile boolean shouldContinue = true;

		/**
		 * The constructor starts the thread, so creating the object is all that open and
		 * restartConnection need to do.
		 */
		TSocketConnectThread() {
			setName("TSocketConnectThread");
			start();
		}
		
		/**
		 * True until the thread either takes a client or is cancelled.
		 */
		public boolean isRunning() {
			return shouldContinue;
		}
		
		
		@Override
		public void run() {
			while (shouldContinue) {
				try {
					// Any previous client socket is closed before waiting, so a reconnect drops
					// the old connection; a client rejected by the address check is closed here on
					// the next pass.
					if (socket != null) {
						try { 
							socket.close(); 
						} catch (Exception e){};
						socket = null;
					}
					socket = server.accept();
					// With clientIP null every client passes; otherwise only one whose address
					// string equals clientIP is kept.
					if (clientIP == null || socket.getInetAddress().getHostAddress().equals(clientIP)) {
						// akceptuj
						socket.setSoTimeout(timeoutMs);
						oStream = socket.getOutputStream();
						iStream = socket.getInputStream();
						isActive = true;
						
						//zakończ działanie wątku
						shouldContinue = false;
						// Clearing connTread lets restartConnection find no waiting thread and
						// start a new one after the next failure.
						connTread = null;
					}
				} catch(IOException e) {
					// Accept timeouts arrive here and just repeat the loop; after cancel,
					// including the failure caused by closing the server, the thread ends.
					if (!shouldContinue) {
						// zakończ wątek...
						return;
					}
				}
			}
		}
		
		/**
		 * Only sets the flag; a pending accept keeps waiting until its timeout expires or the
		 * server socket is closed.
		 */
		public void cancel() {
			shouldContinue = false;
		}
	}
}
