/*
 * Listens on TCP port 9100 on a background thread and delivers whatever text a client sends to the
 * listeners as track 2. The outer loop opens the server socket and retries every 500 ms if that
 * fails. The inner loop accepts one client at a time with a one-second timeout, does a single read
 * of up to 100 characters, notifies the listeners and closes the client. Both loops test the stop
 * flag set by disconnect, which is why accept must time out.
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

/**
 * Obsługa klawiatury .NET API, która przesyła przez TCP/IP znaki tam gdzie
 * stoi kursor. W tym przypadku możliwa jest obsługa w Javie, ponieważ ze stroną
 * klienta jest umówione, że qreader będzie przesyłał bajty wskazane przez
 * cudzysłów (mam przez to na myśli ENTER) np.:
 * "(file);+2;1111222233334444=4912101000000000000=00000000?"
 * ...nie jest to zgodne ze standardem ISO.
 *
 */
class TMsrReaderOverIP implements IMsrReader {

    private final IEventJournal eventJournal;

    private ArrayList<IMsrListener> locListeners = new ArrayList<>();

    private TComThread locComThread = null;

    /**
     * Dziedziczy z TComThread w celu wydzielenia wątku obsługi połączenia z
     * czytnikiem.
     *
     */
    private class TComThread extends Thread {
	private boolean stopped = false;

	/**
	 * Tworzy i startuje wątek realizujący komunikację z czytnikiem przez
	 * TCP/IP.
	 *
	 */
	TComThread() throws EMsrReaderException {
	    super();
	    this.setName("TMsrReaderOverIP.TComThread");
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
	 * Pętla wątku nadzorująca nasłuch TCP/IP dla komunikacji z
	 * czytnikiem kart
	 */
	public void run() {
	    ServerSocket serverSocket = null;
	    Socket clientSocket = null;
	    BufferedReader cksIn = null;
	    do {
		try {
		    // Gniazdo serwera zaakceptuwe 100 bajtów do zrzutu
		    // z pakietu wysyłanego przez klienta .Net.
		    char[] caBufIn = new char[100];

		    eventJournal.logEvent(Level.FINER, "Otwieranie portu 9100 serwera");
		    // Binds port 9100 on all local addresses; if the port is taken the constructor throws
		    // IOException, which is logged below and retried after 500 ms.
		    serverSocket = new ServerSocket(9100);
		    // The one-second timeout makes accept return regularly, so the stop flag is checked at
		    // least once a second.
		    serverSocket.setSoTimeout(1000);
		    // Ustawiam timeout czytania do portu
		    do {
			try {
			    // tutaj wątek jest blokowany w oczekiwaniu na
			    // zaakceptowanie klienta
			    clientSocket = serverSocket.accept();
			    eventJournal.logEvent(Level.FINER, "Zaakceptowano połączenie");
			    // Gniazdo
			    cksIn = new BufferedReader(
				    new InputStreamReader(
					    clientSocket.getInputStream()));
			    // A single read returns whatever has arrived, at most 100 characters; if the
			    // client closes without sending, it returns -1, substring then throws, and the
			    // generic handler logs it and pauses 500 ms.
			    int iBytesIn = cksIn.read(caBufIn);
			    // Kod klienta IP .NET przesyła 8bitowo litery
			    // ISO <128 zatem nie przejmuję się
			    // kodowaniem multibajtowym i nie używam
			    // "public String(byte[] bytes, Charset
			    // charset)"
			    String sIn = (new String(caBufIn)).substring(0,
				    iBytesIn);
			    eventJournal.logEvent(Level.FINER, "Odebrano pakiet");
			    // Przekaż odczytane ścieżki do listenerów
			    callListeners(sIn);

			    cksIn.close();
			    cksIn = null;

			    clientSocket.close();
			    clientSocket = null;

			    eventJournal.logEvent(Level.FINER, "Zakończono połączenie");
			} catch (SocketTimeoutException e) {
			    // To nie jest błąd, ale reguła, zatem tu nie
			    // dokumentuję banalnymi treściami
			} catch (SocketException e) {
			    // Socket failures during accept or read are logged and retried after 500 ms while
			    // the server socket stays open.
			    eventJournal.logEvent(Level.SEVERE, "Błąd typu SocketException: " + e.getMessage());
			    // W razie awarii czytnika nie komunikuj co sekunde,
			    // tylko co pół sekundy
			    sleepMs(500);
			} catch (Exception e) {
			    eventJournal.logEvent(Level.SEVERE, "Błąd typu Exception: " + e.getMessage());
			    // W razie awarii czytnika nie komunikuj co sekunde,
			    // tylko co pół sekundy
			    sleepMs(500);
			} catch (Throwable t) {
			    eventJournal.logEvent(Level.SEVERE, "Błąd typu Throwable w pętli wewnętrznej: " + t.getMessage());
			    sleepMs(500);
			}
		    } while (!isStopped());
		    eventJournal.logEvent(Level.FINER, "Zamykanie portu serwera");
		    serverSocket.close();
		    serverSocket = null;
		} catch (IOException e) {
		    // Mostly failures to open the server socket; the outer loop tries again after 500 ms.
		    eventJournal.logEvent(Level.SEVERE, "Błąd typu IOException: " + e.getMessage());

		    sleepMs(500);
		} catch (Throwable t) {
		    eventJournal.logEvent(Level.SEVERE, "Błąd typu Throwable w pętli zewnętrznej:" + t.getMessage());
		    sleepMs(500);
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
     * Tworzy obiekt czytnika kart odbierającego dane przez TCP/IP.
     *
     * @param pEventJournal
     */
    TMsrReaderOverIP(IEventJournal pEventJournal) {
	super();
	eventJournal = EventJournalFactory.createTypeDependentEventJournal(
		"MSR",
		pEventJournal);
    }

    @Override
    public void connect() throws EMsrReaderException {
	try {
	    // The thread starts and this returns at once; bind failures happen later on that thread
	    // and appear only in the journal.
	    locComThread = new TComThread();
	} catch (EMsrReaderException e) {
	    if (locComThread != null)
		if (locComThread.isAlive())
		    locComThread.stopTh();
	    throw new EMsrReaderException("Błąd podczas włączania nasłuchu TCP/IP czytnika MSRoIP", e);
	}
    }

    @Override
    public void disconnect() {
	// Zamknij obsługę czytnika kart
	try {
	    // The join can last up to about a second, the accept timeout, or through a 500 ms pause.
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
	// Duplicates are kept, so a listener added twice is notified twice per packet.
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
     *            track_2
     */
    private synchronized void callListeners(String track) {
	String track_1 = "";
	String track_2 = track;
	String track_3 = "";
	String track_4 = "";
	// Runs on the server thread with this monitor held, so registration waits while listeners are
	// notified.
	for (IMsrListener li : locListeners) {
	    li.notifyTrackRead(track_1, track_2, track_3, track_4);
	}
    }

}
