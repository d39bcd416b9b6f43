/*
 * Dispatches key events by first letting an emulated magnetic card reader claim them, then passing
 * the rest to the current keyboard context with the focus owner as source. A read starts on a
 * KEY_PRESSED prefix character; later released characters fill the current track, and each suffix
 * moves to the next track. When the configured track count is reached, the tracks are logged,
 * trimmed and handed to a new thread that notifies the listeners, whose list is guarded by this
 * object's lock.
 */
package pl.com.galnolix.keyboard;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.msrreader.EMsrReaderException;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.msrreader.IMsrReader;

/**
 * Klawiatura programowana. Klasa łączy zdolności ozdobnika dla
 * {@link KeyboardFocusManager}.<br>
 * W wersji rozszerzonej jednoczy działanie klawiatury z czytnikiem kart
 * magnetycznych. 
 */
public class TProgrammableKeyboard implements IProgrammableKeyboard, IMsrReader
{
    /**
     * Null when built with the first constructor, which turns off track logging in clearSuffixes.
     */
    private final IEventJournal log;

    //Menedżer klawiatury, który jest ozdabiany przez obiekt.
    private final KeyboardFocusManager kbdManager;

    //Kontekst klawiatury, zgłaszany przez metody ustawiające kontekst.
    private IKeyboardContext locContext = null;
    
    // Słuchacze zdarzeń MSR.
    private ArrayList<IMsrListener> msrListeners = new ArrayList<IMsrListener>();
    
    // Zminna informująca, czy akutalnie trwa wprowadzanie danych kartowych.
    private boolean msrDuringRead = false;
    
    // Czas startu - uruchomienia czytnika.
    private long msrStartTime = 0;

    // Zmienna stwierdzająca, czy mechanizm obsługi MSR został uruchomiony.
    private boolean msrFeatureActive = false;
    
    // Zmienna stanu - przechowuje wartość bierzącego toru.
    private int msrTrackIndex = 0;
    
    // Tor.    
    private String[] msrTracks;
    
    // Liczba torów czytana przez czytnik.
    private int cfgMsrTrackCount = 3;
    
    // Prefiksy
    private String cfgMsrPrefixes = "%;";
    
    // Sufiksy
    private String cfgMsrSuffixes = "?";

    // Limit czasu odczytu danych karty (ms).
    private int cfgMsrTimeoutMs = 3000;
    
    /**
     * Carries its own copy of the finished tracks to a separate thread and maps them onto the four
     * listener arguments.
     */
    private class TMsrRunnable implements Runnable
    {
        private final String[] tracks;
        private TMsrRunnable(String tracks[])
        {
            this.tracks = new String[tracks.length];
            for (int i = 0; i < this.tracks.length; i++)
            {
                this.tracks[i] = new String(tracks[i]);
            }
        }
        /**
         * A single track is delivered as track1; with more, array index i becomes track i, so
         * three tracks fill track0 to track2 and track3 stays empty.
         */
        public void run()
        {
            String track0 = "";
            String track1 = "";
            String track2 = "";
            String track3 = "";
            if (tracks.length == 1)
            {
                track1 = tracks[0];
            }
            else
            {
                if (tracks.length > 1)
                    track0 = tracks[0];
                if (tracks.length >= 2)
                    track1 = tracks[1];
                if (tracks.length >= 3)
                    track2 = tracks[2];
                if (tracks.length >= 4)
                    track3 = tracks[3];
            }
            // Listeners are not called when every track is empty, for example when each track held
            // only its prefix and suffix.
            if (track0.length() + track1.length() + track2.length() + track3.length() > 0)
                callMsrListeners(track0, track1, track2, track3);
        }
    }
    
    /**
     * Ustawienie bieżącego kontekstu klawiatury na brak kontekstu.
     */
    public void clearContext()
    {
        locContext = null;
    }
	
	/**
	 * Ustawienie kontekstu klawiatury.
	 * @param context - nowy kontekst klawiatury.
	 */
	public void setContext(IKeyboardContext context)
	{
		clearContext();
		locContext = context;
	}
	
    /* (non-Javadoc)
     * @see java.awt.KeyEventDispatcher#dispatchKeyEvent(java.awt.event.KeyEvent)
     */
    public boolean dispatchKeyEvent(KeyEvent e)
    {
        // Card input is checked first, so keystrokes claimed by a read never reach the context.
        boolean msrProcessed = msrProcess(e); 
        if (msrProcessed)
            return true;
        
        // Wszystko, co nie zostało przechwycone wcześniej, musi przejść przez kontekst.        
        if(locContext == null)
        {
            // False tells the focus manager to continue its normal dispatch of the event.
            return false;
        }
        else
        {
        	// The focus owner can be null; TBaseKbdContext passes it on to consumeTypedEvent and
        	// the bound actions.
        	return locContext.processEvent(e, kbdManager.getFocusOwner());
        }
    }

    private boolean msrProcess(KeyEvent e)
    {
        // Sprawdzenie, czy obsługa MSR aktywna.
        if (!msrFeatureActive)
            return false;
        // Outside a read, only a KEY_PRESSED prefix character is claimed; it clears the tracks and
        // starts the timeout clock.
        if (!msrDuringRead)
        {
            // Poszukiwanie prefiksu, uruchomienie MSR
            if (e.getID() != KeyEvent.KEY_PRESSED)
                return false;
            if (cfgMsrPrefixes.indexOf(e.getKeyChar()) != -1)
            {
                msrDuringRead = true;
                resetTracks();
                msrStartTime = System.currentTimeMillis();
                return true;
            }
            else
                return false;
        }
        else
        {
            // Interpretacja, akceptacja / odrzucenie znaków z torów kart
            if (System.currentTimeMillis() > msrStartTime + cfgMsrTimeoutMs)
            {
                msrDuringRead = false;               
                resetTracks();
                return false;
            }

            // Akceptacja wszystkich zdarzeń w trakcie przetwarzania
            if (e.getID() != KeyEvent.KEY_RELEASED)
                return true;
            // Releases of keys without a character, such as modifiers, are swallowed but not
            // stored.
            if (e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
                return true;
            // The suffix is stored before the index advances, and the prefix key's own release is
            // stored too when it has a character, so tracks are trimmed later.
            msrTracks[msrTrackIndex] += e.getKeyChar();
            if (cfgMsrSuffixes.indexOf(e.getKeyChar()) != -1)
            {
                msrTrackIndex += 1;
                // With three tracks and suffix ?, the third ? raises the index to 3, which
                // completes the read and resets the state.
                if (msrTrackIndex >= cfgMsrTrackCount) 
                {
                    clearSuffixes();
                    createListenersThread();
                    msrDuringRead = false;
                    resetTracks();
                }
            }
            return true;
        }
        
    }
        
    /**
     * Each prefix character, in configured order, removes one matching leading character, and each
     * suffix character removes one trailing character: with prefixes %; and suffix ?, %B12?
     * becomes B12.
     */
    private void clearSuffixes()
    {
        if (log != null)
            for (int i = 0; i < msrTracks.length; i++)
                log.logEvent(Level.FINEST, String.format("Track%d: \"%s\"", i + 1, msrTracks[i]));

        for (int i = 0; i < msrTracks.length; i++)
        {
            // Odfiltrowanie prefiksu.
            for (int j = 0; j < cfgMsrPrefixes.length(); j++)
                if (msrTracks[i].startsWith(cfgMsrPrefixes.substring(j, j+1)))
                    msrTracks[i] = msrTracks[i].substring(1);
            // Odfiltrowanie sufiksu.
            for (int j = 0; j < cfgMsrSuffixes.length(); j++)
                if (msrTracks[i].endsWith(cfgMsrSuffixes.substring(j, j+1)))
                    msrTracks[i] = msrTracks[i].substring(0, msrTracks[i].length() - 1);
        }
    }

    /**
     * Without listeners no thread is started; otherwise notification runs on its own thread, so
     * dispatchKeyEvent does not wait for it.
     */
    private void createListenersThread()
    {
        // Generowanie wątku listenerów
        if (msrListeners.size() == 0)
            return;
        TMsrRunnable runnable = new TMsrRunnable(msrTracks);
        Thread thread = new Thread(runnable);
        thread.setName("TProgrammableKeyboard.TMsrRunnable");
        thread.start();
    }
    
    /**
     * Builds a fresh array of empty strings sized by cfgMsrTrackCount and restarts at the first
     * track.
     */
    private void resetTracks()
    {
        msrTrackIndex = 0;
        msrTracks = new String[cfgMsrTrackCount];
        for (int i = 0; i < cfgMsrTrackCount; i++)
            msrTracks[i] = "";
    }
    
    /* (non-Javadoc)
     * @see pl.com.galnolix.msrreader.IMsrReader#connect()
     */
    @Override
    public void connect() throws EMsrReaderException
    {
        msrFeatureActive = true;
        resetTracks();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.msrreader.IMsrReader#disconnect()
     */
    @Override
    public void disconnect()
    {
        // msrProcess then returns false at once, so all events go to the context.
        msrFeatureActive = false;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.msrreader.IMsrReader#registerMsrListener(pl.com.galnolix.msrreader.IMsrListener)
     */
    @Override
    public synchronized void registerMsrListener(IMsrListener listener)
    {
        // The list methods share the lock held by callMsrListeners, so a change waits for a
        // notification in progress to finish.
        msrListeners.add(listener);        
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.msrreader.IMsrReader#removeMsrListener(pl.com.galnolix.msrreader.IMsrListener)
     */
    @Override
    public synchronized void removeMsrListener(IMsrListener listener)
    {
        msrListeners.remove(listener);
    }
    
    @Override
    public synchronized void removeAllMsrListeners()
    {
        msrListeners.clear();
    }

    /**
     * Runs on the TMsrRunnable thread while holding this object's lock.
     */
    private synchronized void callMsrListeners(String track0, String track1, String track2, String track3)
    {
        for (IMsrListener listener : msrListeners)
            listener.notifyTrackRead(track0, track1, track2, track3);
    }    
    
    /**
     * Konstruktor obiektu klawiatury.
     * @param kbdManager - obsługiwany menedżer klawiatury.
     */
    public TProgrammableKeyboard(KeyboardFocusManager kbdManager)
    {
        clearContext();
        this.kbdManager = kbdManager;
        this.log = null;
    }

    /**
     * Konstruktor obiektu klawiatury.
     * @param kbdManager - obsługiwany menedżer klawiatury.
     * @param params - parametry konfiguracyjne czytnika kart.
     * @param eventJournal - dziennik zdarzeń.
     */
    public TProgrammableKeyboard(KeyboardFocusManager kbdManager,
                    ISIngleSectionConfigParams params, IEventJournal eventJournal)
    {
        clearContext();
        this.kbdManager = kbdManager;
        // The journal used for track logging is obtained from EventJournalFactory under the type
        // MSR.
        log = EventJournalFactory.createTypeDependentEventJournal("MSR", eventJournal);
        
        // Configured values replace the field defaults; the defaults passed here match those
        // initial values.
        cfgMsrTrackCount = params.readParamAsIntWithDefault("Keyboard_TrackCount", 3);
        cfgMsrPrefixes = params.readParamAsStringWithDefault("Keyboard_Prefixes", "%;");
        cfgMsrSuffixes = params.readParamAsStringWithDefault("Keyboard_Suffixes", "?");
        cfgMsrTimeoutMs = 
                params.readParamAsIntWithDefault("Keyboard_TimeoutMs", 3000);
    }
}
