/*
 * Reads ISO-formatted card data from a serial-port reader on a background thread and passes up to
 * four tracks to the listeners. The thread started by connect opens the port with the configured
 * connect string, then gathers bytes into a burst until a read times out. Each burst is split on
 * ';', each part is trimmed of sentinels and line ends, and the result is delivered unless every
 * track ended up empty. disconnect sets the stop flag and joins the thread, which closes the port.
 */
package pl.com.galnolix.msrreader;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Negocjuje z czytnikiem kart ISOPROTCOL przez port szeregowy COM.
 *
 */
class TMsrReaderISORS232 implements IMsrReader {

    private final IEventJournal eventJournal;
    private final ISIngleSectionConfigParams configParams;
    private final ISerialPort serialPort;
    /**
     * When this key is missing from configuration, run uses the default connect string below.
     */
    private static final String CFG_CONNECTSTRING_NAME = "ISORS232_ConnectString";
    private static final String CFG_CONNECTSTRING_DEFAULT = "Port:COM5|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

    private ArrayList<IMsrListener> locListeners = new ArrayList<>();

    private TComThread locComThread = null;

    /**
     * Dziedziczy z TComThread w celu wydzielenia wątku obsługi połączenia z
     * czytnikiem.
     *
     */
    private class TComThread extends Thread {
	private boolean stop = false;

	/**
	 * Tworzy i startuje wątek realizujący komunikację z czytnikiem przez
	 * port COM.
	 */
	TComThread() {
	    super();
	    this.setName("TMsrISORS232.TComThread");
	    start();
	}

	/**
	 * Inicjuje pętlę wyjścia z wątku.
	 */
	public synchronized void tryStop() {
	    stop = true;
	}

	/**
	 * Test pętli wyjścia z wątku.
	 *
	 * @return
	 */
	private synchronized boolean stopping() {
	    return stop;
	}

	@Override
	public void run() {
	    // Inicjacja czytnika kart
	    String cfgConnectString = configParams.readParamAsStringWithDefault(
		    CFG_CONNECTSTRING_NAME,
		    CFG_CONNECTSTRING_DEFAULT);
	    eventJournal.logEvent(Level.FINER,
		    "Otwieranie portu szeregowego czytnika kart wg: " + cfgConnectString);
	    // Nawiązanie połączenia z czytnikiem kart
	    try {
		// If opening fails the thread ends at once; connect has already returned, so only the
		// journal shows it.
		serialPort.open(cfgConnectString);
	    } catch (ESerialPortException e) {
		eventJournal.logEvent(Level.SEVERE,
			"Błąd otwarcia portu szeregowego czytnika kart magnetycznych: " + e.getMessage());
		return;
	    }

	    // Ustawiam timeout czytania z portu COM
	    serialPort.setTimeout(300);

	    StringBuilder buf = new StringBuilder();

	    do
		try {
		    // Cleared for every burst, so each burst is parsed on its own.
		    buf.setLength(0);

		    // Bytes are collected while reads keep delivering; the first read that waits the full
		    // 300 ms without data ends the burst, so data pausing for longer is split into two
		    // bursts.
		    do {
			char c = (char) serialPort.get();
			if (serialPort.bytesReceived() > 0)
			    buf.append(c);
		    } while (serialPort.bytesReceived() > 0);

		    // A burst with no bytes is skipped and the loop polls again at once, with the 300 ms
		    // timeout as its only pause.
		    if (buf.length() > 0)
			processDataIncome(buf);
		} catch (ESerialPortException e) {
		    eventJournal.logEvent(Level.SEVERE, "IOException: " + e.getMessage());

		}
	    while (!stopping());

	    // Zakończ komunikację czytnikiem kart
	    serialPort.close();

	}

	/**
	 * Rozdziela odebrane dane na ścieżki i przekazuje je do listenerów.
	 */
	private void processDataIncome(StringBuilder data) {
	    // data: ;1111222233334444=1212101?

	    // Full - ISO format: ;1234567890123456789=2612128222000000000?
	    // TRACK1: field 1
	    String t1 = "";
	    // Full - ISO format: ;5544332211=99991010001=990110?
	    // TRACK2: field 2
	    String t2 = "";
	    // Full - ISO format: ;3344?
	    // TRACK3 field 3
	    String t3 = "";
	    // Full - ISO format: ;223344?
	    // TRACK4 field 4
	    String t4 = "";

	    // data: ;
	    // data: ;1111222233334444=1212101?
	    // data: ;=1212101?

	    eventJournal.logEvent(Level.FINEST, "Received: " + data.toString());

	    String parts[] = TTools.strSplit(data.toString(), ";");

	    // Parts map to tracks 1 to 4 in order, and any part beyond the fourth is ignored.
	    for (int n = 0; n < parts.length && n < 4; n++) {
		String s = parts[n];
		// A leading '%' is removed once, while trailing '?', CR and LF are removed repeatedly, so
		// "%ABC?" followed by CR LF becomes "ABC".
		if (s.startsWith("%"))
		    s = s.substring(1);
		while (s.endsWith("?") || s.endsWith("\r") || s.endsWith("\n"))
		    s = s.substring(0, s.length() - 1);
		switch (n) {
		case 0:
		    t1 = s;
		    break;
		case 1:
		    t2 = s;
		    break;
		case 2:
		    t3 = s;
		    break;
		case 3:
		    t4 = s;
		    break;
		}
	    }

	    // A track that starts with 'E' and is shorter than four characters is treated as no data:
	    // "E1" is cleared while "E123" is kept.
	    if (t1.startsWith("E") && t1.length() < 4)
		t1 = "";
	    if (t2.startsWith("E") && t2.length() < 4)
		t2 = "";
	    if (t3.startsWith("E") && t3.length() < 4)
		t3 = "";
	    if (t4.startsWith("E") && t4.length() < 4)
		t4 = "";

	    // Nothing is reported when every track is empty.
	    if (t1.length() + t2.length() + t3.length() + t4.length() == 0)
		return;

	    callListeners(t1, t2, t3, t4);
	}

    }

    /**
     * Tworzy obiekt czytnika kart ISO podłączonego przez port szeregowy.
     *
     * @param pSerialPort
     * @param pConfigParams
     * @param pEventJournal
     */
    public TMsrReaderISORS232(ISerialPort pSerialPort, ISIngleSectionConfigParams pConfigParams,
	    IEventJournal pEventJournal) {
	serialPort = pSerialPort;
	eventJournal = EventJournalFactory.createTypeDependentEventJournal(
		"MSR",
		pEventJournal);
	configParams = pConfigParams;
    }

    @Override
    public void connect() throws EMsrReaderException {
	locComThread = new TComThread();
    }

    @Override
    public void disconnect() {
	// Zamknij obsługę czytnika kart
	try {
	    // The join waits for the current 300 ms read to finish; an interrupted join is ignored.
	    if (locComThread != null) {
		locComThread.tryStop();
		locComThread.join();
		locComThread = null;
	    }
	} catch (InterruptedException e) {
	}

    }

    @Override
    public synchronized void registerMsrListener(IMsrListener msrListener) {
	// Duplicates are kept, so a listener added twice is notified twice per card.
	locListeners.add(msrListener);
    }

    @Override
    public synchronized void removeMsrListener(IMsrListener msrListener) {
	locListeners.remove(msrListener);
    }

    @Override
    public synchronized void removeAllMsrListeners() {
	locListeners.clear();
    }

    /**
     * Wywołuje listenery rejestracji karty.
     *
     * @param track
     *            track_1, track_2, track_3, track_4
     */

    private synchronized void callListeners(String track_1, String track_2, String track_3, String track_4) {
	// Runs on the reader thread with this monitor held, so registration waits while listeners are
	// notified.
	for (IMsrListener li : locListeners)
	    li.notifyTrackRead(track_1, track_2, track_3, track_4);
    }

}
