/*
 * Reads card swipes from a USB HID reader on a background thread and hands the decoded tracks to
 * the listeners. An outer loop opens the device by name, and an inner loop reads fixed-size
 * reports, slices three tracks out of each valid one and strips their sentinels. A USB error
 * closes the device and falls back to the outer loop, which waits three seconds and opens it
 * again. Both loops end once disconnect sets the stop flag.
 */
package pl.com.galnolix.msrreader;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.usb.EUsbException;
import pl.com.galnolix.usb.IUsbHid;

/**
 * Negocjuje z czytnikiem kart Elo całą "bebechią" jego komunikatów.
 *
 */
class TMsrReaderElo implements IMsrReader {

    private final IEventJournal eventJournal;
    private final IUsbHid usbHidPort;

    private ArrayList<IMsrListener> locListeners = new ArrayList<>();

    private TComThread locComThread = null;

    /**
     * Dziedziczy z TComThread w celu wydzielenia wątku obsługi połączenia z
     * czytnikiem.
     *
     */
    private class TComThread extends Thread {

	private final IUsbHid usbHidPort;

	/**
	 * Read and written only through synchronized methods, because disconnect sets it from another
	 * thread.
	 */
	private boolean stopped = false;

	/**
	 * Tworzy i startuje wątek realizujący komunikację z czytnikiem przez
	 * magistralę USB.
	 *
	 * @param usbHidPort
	 */
	TComThread(IUsbHid usbHidPort) {
	    super();
	    this.usbHidPort = usbHidPort;
	    this.setName("TMsrReaderElo.TComThread");
	    start();
	}

	/**
	 * Inicjuje pętlę wyjścia z wątku.
	 */
	public synchronized void stopTh() {
	    stopped = true;
	}

	/**
	 * Test pętli wyjścia z wątku.
	 *
	 * @return
	 */
	private synchronized boolean isStopped() {
	    return stopped;
	}

	@Override
	/**
	 * Pętla wątku nadzorująca obsługę magistrali USB dla komunikacji z
	 * czytnikiem kart Elo
	 */
	public void run() {
	    do {
		try {
		    // The device is looked up by this fixed name on every open.
		    String devicename = "USB Swipe Reader";
		    eventJournal.logEvent(Level.FINER,
			    "Nawiązywanie połączenia z \"" + devicename + "\"");
		    usbHidPort.open(devicename);
		    // Ustawiam timeout czytania z portu USB
		    usbHidPort.setTimeoutMs(500);
		    do {
			try {
			    // Reports must be exactly 338 bytes long with byte 7 equal to 0, 1 or 2; any other
			    // read, including a short one after the 500 ms timeout, is dropped without notice.
			    byte[] x = usbHidPort.read(338);
			    // Jeśli poprawna ilośc danych odczytana
			    if (x.length == 338)
				// Jeśli poprawna karta
				if (x[7] == (byte) 0 || x[7] == (byte) 1
					|| x[7] == (byte) 2) {
				    // Odczytaj poszczególne ścieżki wg nagłówka
				    String t1 = TTools.bytes2String(TTools.subTable(x, 8, 110));
				    String t2 = TTools.bytes2String(TTools.subTable(x, 118, 110));
				    String t3 = TTools.bytes2String(TTools.subTable(x, 228, 110));
				    String t4 = "";
				    // Only strings longer than two characters are trimmed: track 1 loses a leading
				    // '%' and a trailing '?', so "%ABC?" becomes "ABC", while "%?" is passed
				    // unchanged.
				    if (t1.length() > 2) {
					if (t1.startsWith("%"))
					    t1 = t1.substring(1);
					if (t1.endsWith("?"))
					    t1 = t1.substring(0,
						    t1.length() - 1);
				    }
				    // Track 2 loses ';' and '?' the same way; track 3 is passed untrimmed and
				    // track 4 is always empty.
				    if (t2.length() > 2) {
					if (t2.startsWith(";"))
					    t2 = t2.substring(1);
					if (t2.endsWith("?"))
					    t2 = t2.substring(0,
						    t2.length() - 1);
				    }
				    // Przekaż odczytane ścieżki do
				    // listenerów
				    callListeners(t1, t2, t3, t4);
				}
			} catch (Exception e) {
			    eventJournal.logEvent(Level.SEVERE,
				    "Błąd typu Exception: " + e.getMessage());
			    // A USB error closes the device, ignoring any failure to close, and is rethrown to
			    // the outer catch; other exceptions keep the device open and retry after 500 ms.
			    if (e instanceof EUsbException) {
				// Urządzenie niedostępne - zamknij i nawiąż połączenie ponownie
				try {
				    usbHidPort.close();
				} catch (Throwable ce) {
				}
				throw e;
			    }
			    sleepMs(500);
			} catch (Throwable t) {
			    eventJournal.logEvent(Level.SEVERE,
				    "Błąd typu Throwable w pętli wewnętrznej: " + t.getMessage());
			    sleepMs(500);
			}
		    } while (!isStopped());
		    eventJournal.logEvent(Level.FINER,
			    "Zamykanie połączenia z \"" + devicename + "\"");
		    usbHidPort.close();
		} catch (EUsbException e) {
		    // Also reached when open fails; waiting 3 s limits repeated log entries while the
		    // device is missing.
		    eventJournal.logEvent(Level.SEVERE, e.getMessage());
		    // W razie awarii czytnika nie komunikuj co sekunde, tylko co
		    // 3s.
		    sleepMs(3000);
		} catch (Throwable t) {
		    eventJournal.logEvent(Level.SEVERE,
			    "Błąd typu Throwable w pętli zewnętrznej:" + t.getMessage());
		    sleepMs(3000);
		}
	    } while (!isStopped());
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
     * Tworzy obiekt czytnika kart dla rejestratorów ELO.
     *
     * @param pUsbHidPort
     * @param pConfigParams
     * @param pEventJournal
     */
    TMsrReaderElo(IUsbHid pUsbHidPort,
	    ISIngleSectionConfigParams pConfigParams, IEventJournal pEventJournal) {
	super();
	usbHidPort = pUsbHidPort;
	eventJournal = EventJournalFactory.createTypeDependentEventJournal(
		"MSR",
		pEventJournal);
    }

    @Override
    public void connect() throws EMsrReaderException {
	locComThread = new TComThread(usbHidPort);
    }

    @Override
    public void disconnect() {
	// Zamknij obsługę czytnika kart
	try {
	    // The join may last through a 500 ms read or a 3 s back-off before the flag is seen.
	    if (locComThread != null) {
		locComThread.stopTh();
		locComThread.join();
		locComThread = null;
	    }
	} catch (InterruptedException e) {
	}

    }

    @Override
    public synchronized void registerMsrListener(IMsrListener msrListener) {
	// Duplicates are kept, so a listener added twice is notified twice per swipe.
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
	// Runs on the reader thread with this monitor held, so registration calls wait while listeners
	// are notified.
	for (IMsrListener li : locListeners) {
	    li.notifyTrackRead(track_1, track_2, track_3, track_4);
	}
    }

}
