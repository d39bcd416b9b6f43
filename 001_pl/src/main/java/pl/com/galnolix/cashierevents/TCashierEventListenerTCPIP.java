/*
 * Sends the base class's text lines to a TCP server. sendText queues each line on a
 * TMessageThread, and deliveryMessage, the thread's listener, writes it to a socket. The
 * connection is opened on delivery rather than in the constructor, and any write error drops it.
 * Reconnect attempts are spaced by the configured retry timeout, and lines arriving while
 * disconnected are discarded. openTCPIPConnection, deliveryMessage and dispose set and clear
 * socket and oStream together.
 */
package pl.com.galnolix.cashierevents;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TMessageThread;
import pl.com.galnolix.stela.tools.TTools;

class TCashierEventListenerTCPIP extends ACashierEventListener 
	implements ICashierEventListener, TMessageThread.IMessageThreadListener<String> {

	/**
	 * Used both as the connect timeout and as the socket read timeout, in milliseconds.
	 */
	private final static int TIMEOUT = 1000;
	
	private final String cfgHostIp;
	private final int cfgPortIp;
	private final int cfgConnectionRetryTimeout;
	
	private Socket socket = null;
	private OutputStream oStream = null;
	
	/**
	 * Time of the last connect attempt; starting at 0 lets the first delivery try at once.
	 */
	private long lastTry = 0;
	
	TCashierEventListenerTCPIP(ISIngleSectionConfigParams cfgParams, IEventJournal eventLog) 
			throws ECashierEventsException {
		
		super(cfgParams, eventLog);

		cfgHostIp = cfgParams.readParamAsStringWithDefault("TCPIPHost", "127.0.0.1");
		cfgPortIp = cfgParams.readParamAsIntWithDefault("TCPIPPort", 1002);
		cfgConnectionRetryTimeout = cfgParams.readParamAsIntWithDefault("TCPIPRetryTimeoutMs", 60000);
		
		messageThread.addListener(this);
	}

	private final TMessageThread<String> messageThread = new TMessageThread<String>(300);
	
	private void openTCPIPConnection() {

		if (socket == null) {
			long curTime = System.currentTimeMillis();
			// Attempts are rate-limited. After a try at t = 1,000,000 ms with the default 60000,
			// the next try happens only once the clock passes 1,060,000. lastTry is set before
			// connecting, so both success and failure restart the wait.
			if (curTime > lastTry + cfgConnectionRetryTimeout) {
				
				lastTry = curTime;
				
				try {

					socket = new Socket();
					socket.connect(new InetSocketAddress(cfgHostIp, cfgPortIp), TIMEOUT);
					socket.setSoTimeout(TIMEOUT);
					oStream = socket.getOutputStream();
				}
				catch (Exception e) {
					eventLog.logEvent(Level.SEVERE, 
							"Nie można nawiązać połączenia z serwerem " + cfgHostIp + ":" + cfgPortIp, e);
					// Closing and nulling the half-made socket makes the next attempt start from
					// socket == null again.
					if (socket != null) {
						try { socket.close(); } catch (Throwable x) { }
						socket = null;
						oStream = null;
					}
				}
			}
		}
	}
	
	@Override
	public void dispose() {

		// The message thread is disposed before the socket is closed. Close errors are only
		// logged, and the finally block clears both fields regardless.
		messageThread.dispose();
		if (socket != null) {
			try {
				if (oStream != null) {
					try { oStream.close(); } catch (IOException e) {
						eventLog.logEvent(Level.SEVERE,
							"Błąd podczas zamykania strumienia TCP/IP", e);
					}
				}

				try {
					socket.close();
				} catch (IOException e) {
					eventLog.logEvent(Level.SEVERE,
							"Błąd podczas zamykania socketu TCP/IP", e);
				}
			}
			finally {
				oStream = null;
				socket = null;
			}
		}
	}

	@Override
	protected void sendText(String data) {
		
		try {
			messageThread.addMessage(data);
		} catch (Exception e) {
			eventLog.logEvent(Level.SEVERE, e.getMessage());
		}
	}

	@Override
	public void deliveryMessage(String text) {

		openTCPIPConnection();
		// Both fields must be set. While the connection is down or inside the retry wait, the line
		// is dropped without logging.
		if (socket != null && oStream != null) {
			
			// Text is converted from UTF-8 to the inherited CharSet (default ASCII) before
			// strLSBBytes turns it into bytes.
			byte[] data = TTools.strLSBBytes(TTools.convertPl(text, TTools.PlCharSet.UTF8, cfgCharSet));
			
			try {
				oStream.write(data);
			} catch (IOException e) {
				eventLog.logEvent(Level.SEVERE, "Błąd wysłania danych", e);
				try {
					try {
						oStream.close();
					} catch (IOException e1) {
						eventLog.logEvent(Level.SEVERE, "Błąd podczas zamykania strumienia TCP/IP", e);
					}
					try {
						socket.close();
					} catch (IOException e1) {
						eventLog.logEvent(Level.SEVERE, "Błąd podczas zamykania socketu TCP/IP", e);
					}
				}
				finally {
					// Clearing both fields makes the next delivery a reconnect attempt, subject to
					// the retry wait measured from the last attempt.
					oStream = null;
					socket = null;
				}
			}
		}
	}
}
