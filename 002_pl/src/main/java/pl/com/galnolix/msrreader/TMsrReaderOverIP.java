/*
 * Receives track 2 data over TCP instead of a serial port. A background thread listens on port
 * 9100, takes the first read from each accepted connection as the track text and passes it to
 * listeners. connect starts the thread, and disconnect sets its stop flag and joins it. The outer
 * loop reopens the server socket after errors. The inner loop accepts with a one-second timeout so
 * that the stop flag is rechecked at least that often.
 */
package pl.com.galnolix.msrreader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.stela.tools.TTools;

class TMsrReaderOverIP implements IMsrReader {

	private final IEventJournal eventJournal;

	public TMsrReaderOverIP(IEventJournal eventJournal) {
		super();
		// Wraps the caller's journal so entries are tagged "MSR".
		this.eventJournal = EventJournalFactory.createTypeDependentEventJournal("MSR", eventJournal);
	}

	/**
	 * Guarded by the instance monitor through the synchronized register, remove, clear and
	 * callListeners methods.
	 */
	private ArrayList<IMsrListener> locListeners = new ArrayList<IMsrListener>();

	private class TComThread extends Thread {

		public TComThread() throws EMsrReaderException {
			super();
			setName("TMsrReaderOverIP.TComThread");
			// Starts in its own constructor, so connect returns before the port is bound.
			start();
		}

		private boolean stopped = false;

		public synchronized void stopTh() {
			stopped = true;
		}

		private synchronized boolean isStopped() {
			return stopped;
		}

		public void run() {
			ServerSocket serverSock = null;
			Socket sock = null;
			BufferedReader strIn = null;
			// A single read fills at most 100 characters; anything sent beyond that is dropped
			// when the socket is closed.
			char[] inBuff = new char[100];

			do {
				try {
					eventJournal.logEvent(Level.FINER, "Otwieranie portu 9100 serwera");
					// ServerSocket(int) binds port 9100 on all local addresses.
					serverSock = new ServerSocket(9100);
					// accept gives up after 1000 ms with SocketTimeoutException, which is ignored
					// so the loop can recheck isStopped.
					serverSock.setSoTimeout(1000);
					do {
						try {
							sock = serverSock.accept();
							eventJournal.logEvent(Level.FINER, "Zaakceptowano połączenie");
							strIn = new BufferedReader(new InputStreamReader(sock.getInputStream()));
							// Only one read is made per connection. A client that sends
							// "1234=5678" gets whatever that first read returns as track 2.
							int readNum = strIn.read(inBuff);
							// The buffer still holds characters from earlier connections past
							// readNum; the substring cuts them off.
							String trackStr = new String(inBuff).substring(0, readNum);
							eventJournal.logEvent(Level.FINER, "Odebrano pakiet");
							callListeners(trackStr);
							strIn.close();
							sock.close();
							eventJournal.logEvent(Level.FINER, "Zakończono połączenie");

						} catch (SocketTimeoutException e) {
							// do nothing
						} catch (SocketException e) {
							eventJournal.logEvent(Level.SEVERE, "Błąd typu SocketException: " + e.getMessage());
							// The 500 ms pause keeps a repeating error from spinning the loop.
							sleepMs(500);
						} catch (Exception e) {
							eventJournal.logEvent(Level.SEVERE, "Błąd typu Exception: " + e.getMessage());
							sleepMs(500);
						} catch (Throwable e) {
							eventJournal.logEvent(Level.SEVERE, "Błąd typu Throwable w pętli wewnętrznej: " + e.getMessage());
							sleepMs(500);
						}

					} while (!isStopped());
					eventJournal.logEvent(Level.FINER, "Zamykanie portu serwera");
					// Reached only once stopped; closing frees port 9100 for a later connect.
					serverSock.close();

				} catch (IOException e) {
					eventJournal.logEvent(Level.SEVERE, "Błąd typu IOException: " + e.getMessage());
					// Failures such as binding the port are retried every 500 ms until stopped.
					sleepMs(500);
				} catch (Throwable e) {
					eventJournal.logEvent(Level.SEVERE, "Błąd typu Throwable w pętli zewnętrznej:" + e.getMessage());
					sleepMs(500);
				}
			} while (!isStopped());
		}

		private void sleepMs(long timeToSleepMs) {
			try {
				Thread.sleep(timeToSleepMs);
			} catch (InterruptedException e) {
			}
		}
	}

	private TComThread locComThread = null;

	/**
	 * Thread creation is all that happens here; bind failures are only journaled and retried by
	 * the thread.
	 */
	public void connect() throws EMsrReaderException {
		try {
			locComThread = new TComThread();
		} catch (EMsrReaderException e) {
			if (locComThread != null && locComThread.isAlive()) {
				locComThread.stopTh();
			}
			throw new EMsrReaderException("Błąd podczas włączania nasłuchu TCP/IP czytnika MSRoIP", e);
		}
	}

	/**
	 * The join waits up to about one accept timeout plus any connection being handled.
	 */
	public void disconnect() {
		try {
			if (locComThread != null) {
				locComThread.stopTh();
				locComThread.join();
				locComThread = null;
			}
		} catch (InterruptedException e) {
		}
	}

	public synchronized void registerMsrListener(IMsrListener msrListener) {
		locListeners.add(msrListener);
	}

	public synchronized void removeMsrListener(IMsrListener msrListener) {
		locListeners.remove(msrListener);
	}

	public synchronized void removeAllMsrListeners() {
		locListeners.clear();
	}

	private synchronized void callListeners(String track2Data) {
		{
			// simple scramble
			int DOXOR_8 = 0x33;
			// Only track 2 goes into the monitoring text, which is scrambled with XOR 0x33 and
			// hex-encoded as in the serial readers.
			String dataForMonitoring = "Track2: " + track2Data;
			StringBuilder scrambledString = new StringBuilder(""); //$NON-NLS-1$
			for (int i = 0; i < dataForMonitoring.length(); i++) {
				char ch1 = dataForMonitoring.charAt(i);
				ch1 = (char) (ch1 ^ DOXOR_8);
				scrambledString.append(ch1);
			}
			String scrambledHexString = TTools.bytes2HexString(TTools.strLSBBytes(scrambledString.toString()));
			TFactoryMonitoring.sharedMonitoring.putEvent(TMonConstants.TMonModuleTypes.MagneticStripeReader,
					TMsrReaderFactory.TMonMsrOperationTypes.NotifyTrackRead,
					scrambledHexString
					);
		}

		for (IMsrListener msrListener : locListeners) {
			// This transport carries only track 2, so listeners always get empty strings for
			// tracks 1, 3 and 4.
			msrListener.notifyTrackRead("", track2Data, "", "");
		}
	}
}
