/*
 * Reads magnetic stripe tracks from a serial reader on a background thread and passes them to
 * registered listeners. connect starts TComThread, which opens the port with a configured connect
 * string, polls it, and splits each burst of characters into up to four tracks. disconnect sets
 * the thread's stop flag and joins it. callListeners shares the instance lock with listener
 * registration. It first posts a scrambled monitoring event, then notifies each listener on the
 * reader thread.
 */
package pl.com.galnolix.msrreader;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

class TMsrReaderISORS232 implements IMsrReader {

	private final IEventJournal eventJournal;
	private final ISIngleSectionConfigParams configParams;

	private final ISerialPort serialPort;

	private static final String CFG_CONNECTSTRING_NAME = "ISORS232_ConnectString";
	/**
	 * Used when ISORS232_ConnectString is missing from the section config; the whole
	 * pipe-separated key:value string goes unchanged to serialPort.open.
	 */
	private static final String CFG_CONNECTSTRING_DEFAULT = "Port:COM5|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

	public TMsrReaderISORS232(ISerialPort serialPort, ISIngleSectionConfigParams configParams, IEventJournal eventJournal) {
		super();
		this.serialPort = serialPort;
		// Wraps the caller's journal so entries from this reader are tagged "MSR".
		this.eventJournal = EventJournalFactory.createTypeDependentEventJournal("MSR", eventJournal);
		this.configParams = configParams;
	}

	/**
	 * Guarded by the reader instance's monitor: add, remove, clear and the iteration in
	 * callListeners are all synchronized on it.
	 */
	private ArrayList<IMsrListener> locListeners = new ArrayList<IMsrListener>();

	private class TComThread extends Thread {

		public TComThread() {
			super();
			setName("TMsrISORS232.TComThread");
			// The thread starts from its own constructor, so creating it in connect is enough to
			// begin reading.
			start();
		}

		private boolean stop = false;

		/**
		 * Synchronized so that the flag set by the thread calling disconnect is seen by run.
		 */
		public synchronized void tryStop() {
			stop = true;
		}

		private synchronized boolean stopping() {
			return stop;
		}

		@Override
		public void run() {

			// read pos config to get connect string to MSR
			String connectString = configParams.readParamAsStringWithDefault(CFG_CONNECTSTRING_NAME, CFG_CONNECTSTRING_DEFAULT);

			eventJournal.logEvent(Level.FINER, "Otwieranie portu szeregowego czytnika kart wg: " + connectString);

			// open MSR port
			try {
				serialPort.open(connectString);
			} catch (ESerialPortException e) {
				eventJournal.logEvent(Level.SEVERE, "Błąd otwarcia portu szeregowego czytnika kart magnetycznych: " + e.getMessage());
				// On open failure the thread ends without reading. connect has already returned by
				// then, so the failure appears only in the journal.
				return;
			}

			// The stop flag is checked only between read bursts, so how quickly disconnect returns
			// depends on this 300 ms read timeout.
			serialPort.setTimeout(300);

			StringBuilder inputSB = new StringBuilder();

			// MSR read cycle
			do {
				try {

					// read serial port
					inputSB.setLength(0);
					// A character from get is appended only if bytesReceived reports more than
					// zero after the call. The inner loop ends as soon as it reports zero, which
					// closes one burst.
					do {
						char ch = (char) serialPort.get();
						if (serialPort.bytesReceived() > 0) {
							inputSB.append(ch);
						}
					} while (serialPort.bytesReceived() > 0);
					if (inputSB.length() > 0) {
						processDataIncome(inputSB);
					}

				} catch (ESerialPortException e) {
					// Read errors are logged and reading continues; only the stop flag ends the
					// loop.
					eventJournal.logEvent(Level.SEVERE, "IOException: " + e.getMessage());
				}

			} while (!stopping());

			// close MSR port
			serialPort.close();
		}

		private void processDataIncome(StringBuilder inputSB) {

			// track 1
			String track1Str = "";
			// track 2
			String track2Str = "";
			// track 3
			String track3Str = "";
			// track 4
			String track4Str = "";

			// raw card data is not written to the journal
			eventJournal.logEvent(Level.FINEST, "Received: " + inputSB.length() + " chars");

			// split tracks on ; separator
			String[] tracks = TTools.strSplit(inputSB.toString(), ";"); //$NON-NLS-1$

			// Pieces after the fourth are ignored. Each kept piece loses one leading '%' and every
			// trailing '?', CR and LF, so "%B123?\r\n" becomes "B123".
			for (int i = 0; i < tracks.length && i < 4; i++) {

				// remove the starting character %
				String track = tracks[i];
				if (track.startsWith("%")) { //$NON-NLS-1$
					track = track.substring(1);
				}

				// remove ending ?, CR and LF characters
				while (track.endsWith("?") || track.endsWith("\r") || track.endsWith("\n")) { //$NON-NLS-1$
					track = track.substring(0, track.length() - 1);
				}

				switch (i) {
					case 0:
						track1Str = track;
						break;
					case 1:
						track2Str = track;
						break;
					case 2:
						track3Str = track;
						break;
					case 3:
						track4Str = track;
						break;
					default:
						break;
				}
			}

			// strip tracks
			if (track1Str.startsWith("E") && track1Str.length() < 4) {
				track1Str = "";
			}
			if (track2Str.startsWith("E") && track2Str.length() < 4) {
				track2Str = "";
			}
			if (track3Str.startsWith("E") && track3Str.length() < 4) {
				track3Str = "";
			}
			if (track4Str.startsWith("E") && track4Str.length() < 4) {
				track4Str = "";
			}

			// Listeners are called only when at least one of the four tracks is non-empty.
			if (track1Str.length() + track2Str.length() + track3Str.length() + track4Str.length() != 0) {
				callListeners(track1Str, track2Str, track3Str, track4Str);
			}
		}
	}

	private TComThread locComThread = null;

	/**
	 * Each call starts a new thread and overwrites locComThread, so disconnect stops only the
	 * thread stored last.
	 */
	public void connect() throws EMsrReaderException {
		locComThread = new TComThread();
	}

	/**
	 * After the join the thread has left its loop and closed the port (unless opening it failed).
	 * An interrupted join leaves locComThread set.
	 */
	public void disconnect() {
		try {
			if (locComThread != null) {
				locComThread.tryStop();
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

	private synchronized void callListeners(String track1Data, String track2Data, String track3Data, String track4Data) {
		{
			// simple scramble
			int DOXOR_8 = 0x33;
			// The monitoring text holds all four tracks. Each character is XORed with 0x33 and the
			// result is hex-encoded by TTools, so for example 'T' (0x54) becomes 0x67.
			String dataForMonitoring = "Track1: " + track1Data + ", " + "Track2: " + track2Data + ", " + "Track3: " + track3Data + ", " + "Track4: " + track4Data;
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

		// Listeners run on TComThread while the instance lock is held, so registration calls from
		// other threads wait until every listener has returned.
		for (IMsrListener msrListener : locListeners) {
			msrListener.notifyTrackRead(track1Data, track2Data, track3Data, track4Data);
		}
	}
}
