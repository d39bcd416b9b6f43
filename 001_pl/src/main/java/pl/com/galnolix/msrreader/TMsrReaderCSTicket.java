/*
 * Reads card numbers from a serial-port reader on a background thread and hands each one to the
 * listeners as track 2. connect starts the thread, which opens the port with the configured
 * connect string and gathers digits byte by byte until a carriage return ends a packet. disconnect
 * raises the stop flag and joins the thread, which closes the port as it leaves. The listener list
 * is guarded by this object's monitor.
 */
package pl.com.galnolix.msrreader;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;

/**
 * Negocjuje z czytnikiem kart przez port szeregowy COM.
 *
 */
class TMsrReaderCSTicket implements IMsrReader {

    private final IEventJournal eventJournal;
    private final ISIngleSectionConfigParams configParams;
    private final ISerialPort serialPort;
    /**
     * When this key is missing from configuration, run uses the default connect string below.
     */
    private static final String CFG_CONNECTSTRING_NAME = "CSTicket_ConnectString";
    private static final String CFG_CONNECTSTRING_DEFAULT = "Port:COM1|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8";

    /**
     * Upper bound on collected digits: a 17th digit empties the buffer before it is appended, so a
     * run of 20 digits leaves only the last 4.
     */
    private static final int MAXNRKARTYLEN = 16; // Maksymalnie 16 cyfr tworzy
						 // numer karty.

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
	    this.setName("TMsrCSTicket.TComThread");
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
		    "MSR: Otwieranie portu szeregowego czytnika kart wg: " + cfgConnectString);
	    // Nawiązanie połączenia z czytnikiem kart
	    try {
		// If opening fails the thread just ends; connect has already returned, so the failure
		// appears only in the journal.
		serialPort.open(cfgConnectString);
	    } catch (ESerialPortException e) {
		eventJournal.logEvent(Level.SEVERE,
			"Błąd otwarcia portu szeregowego czytnika kart elektronicznych: " + e.getMessage());
		return;
	    }

	    // Ustawiam timeout czytania z portu COM
	    serialPort.setTimeout(250);

	    StringBuilder buf = new StringBuilder();

	    do {
		try {
		    // get waits up to the 250 ms timeout and bytesReceived tells whether x is real; an
		    // idle pass also sleeps 250 ms, so stopping can take about half a second.
		    byte x = (byte) serialPort.get();
		    if (serialPort.bytesReceived() > 0) {
			switch (x) {
			// A carriage return sends the buffered digits but leaves the buffer as it is; only
			// '*', the length cap or a port error empty it.
			case '\r':
			    String locStr = buf.toString();
			    eventJournal.logEvent(Level.FINER,
				    "MSR: Odebrano pakiet: " + locStr);
			    callListeners(locStr);
			    break;
			case '\n':
			    break;
			case '*':
			    // zacznij od nowa
			    buf.setLength(0);
			    break;
			default:
			    if ((x >= '0') && (x <= '9')) {
				if (buf.length() >= MAXNRKARTYLEN) {
				    // Coś tu poszło źle, więc zacznij od nowa.
				    buf.setLength(0);
				}
				// x - '0' is an int, so the digit's value is appended as text: the byte '7' (55)
				// gives 55 - 48 = 7 and appends "7".
				buf.append(x - '0');
			    }
			}
		    } else
			sleepMs(250);
		} catch (ESerialPortException e) {
		    eventJournal.logEvent(Level.SEVERE, "MSR IOException: " + e.getMessage());
		    // A port error drops any partial packet so it cannot merge with later data.
		    buf.setLength(0);
		}

	    } while (!stopping());
	    // Zakończ komunikację czytnikiem kart
	    serialPort.close();

	}

	/**
	 * Usypia wątek na podaną liczbę milisekund.
	 *
	 * @param ms
	 *            długość uśpienia wątku w milisekundach
	 */
	private void sleepMs(long ms) {
	    try {
		Thread.sleep(ms);
	    } catch (InterruptedException e) {
		// Nie jest to błąd którego należałoby obsłużyć
	    }
	}
    }

    /**
     * Tworzy obiekt czytnika kart dla rejestratorów CSTicket.
     *
     * @param pSerialPort
     * @param pConfigParams
     * @param pEventJournal
     */
    public TMsrReaderCSTicket(ISerialPort pSerialPort, ISIngleSectionConfigParams pConfigParams,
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
	    if (locComThread != null) {
		locComThread.tryStop();
		// An interrupted join is ignored and leaves the handle set.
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
     */
    private synchronized void callListeners(String track) {
	String track_1 = "";
	String track_2 = track;
	String track_3 = "";
	String track_4 = "";
	// Listeners run in registration order on the reader thread while this monitor is held, so
	// registration calls wait until notification ends.
	for (IMsrListener li : locListeners) {
	    li.notifyTrackRead(track_1, track_2, track_3, track_4);
	}
    }

}
