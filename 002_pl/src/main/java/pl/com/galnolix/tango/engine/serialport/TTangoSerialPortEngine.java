package pl.com.galnolix.tango.engine.serialport;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.tango.ITangoListener;
import pl.com.galnolix.tango.engine.ETangoDataProcessException;
import pl.com.galnolix.tango.engine.ETangoReciverException;
import pl.com.galnolix.tango.engine.ITangoEngine;
import pl.com.galnolix.tango.engine.TTangoPacket;
import pl.com.galnolix.tango.engine.TTangoPacket.PACKET_TYPE;
import pl.com.galnolix.tango.engine.TTangoPacket.TRANSMISSION_TYPE;
import pl.com.galnolix.tango.engine.serialport.TTangoSerialPortState.TANGO_COMM_MODE;
import pl.com.galnolix.tango.engine.serialport.TTangoSerialPortState.TANGO_COMM_STATE;

/**
 * Implementacja komunikacji z urządzeniami TANGO po interfejsie RS232.
 */
public class TTangoSerialPortEngine implements ITangoEngine {

    // stałe specyficzne dla engine (de facto specyficzne dla RS232)
    final int    TANGO_WACK_TIMEOUT  = 1500;
    /**
     * Both timeouts are in milliseconds and compared with differences of
     * System.currentTimeMillis().
     */
    final int    TANGO_DATA_TIMEOUT  = 10000;
    final int    TANGO_DATA_RETRANSMISSION = 3;

    /**
     * <p> Log diagnostyczny urządzenia </p>
     */
    private IEventJournal driverJournal = null;

	/**
	 * <p> Obsługa komunikacji na fizycznym poziomie </p>
	 */
	private TTangoSerialPortReceiver tangoReceiver = null;
	
	/**
	 * <p> Implementacja protokołu komunikacji na poziomie danych </p>
	 */
	private TTangoSerialPortProtocol	tangoProtocol			= null;

	/**
	 * <p> Logika stanów komunikacji </p>
	 */
	private volatile TTangoSerialPortState state     			= null;

	/**
	 * <p> Wątek komunikacji </p>
	 */
	private volatile Thread engineTread = null;

	/**
	 * <p> Port COM i log transmisji do ponownego utworzenia obsługi komunikacji </p>
	 */
	private ISerialPort serialPort = null;
	private IEventJournal journal = null;
	
	
	/**
	 * <p> Konstruktor interfejsu komunikacji </p>
	 *
	 * @param listener - klasa obsługi zdarzeń transmisji
	 * @param driverJournal - log zdarzeń
	 * @param journal - log transmisji
	 * @param serialPort - interface port COM
	 */
	public TTangoSerialPortEngine(ITangoListener listener, IEventJournal driverJournal, IEventJournal journal, ISerialPort serialPort) {

		this.driverJournal = driverJournal;
		this.serialPort = serialPort;
		this.journal = journal;

		state = new TTangoSerialPortState();

		// Starts listening and idle. disconnect also returns the state to these values.
		state.Mode  = TANGO_COMM_MODE.MODE_LISTENING;
		state.State = TANGO_COMM_STATE.STATE_IDLE;

		tangoProtocol = new TTangoSerialPortProtocol(this, listener, state);
		tangoReceiver = new TTangoSerialPortReceiver(serialPort, journal);

	}

	@Override
	public void enableCommunication() {
		
		if (engineTread != null) return;     // wątek już działa - nic nie robimy
		if (tangoReceiver == null) tangoReceiver = new TTangoSerialPortReceiver(serialPort, journal);
		state.Mode = TANGO_COMM_MODE.MODE_LISTENING;
		engineTread = new Thread("TTangoSerialPortEngine - communication thread") {
			@Override
			public synchronized void run() {

				TTangoPacket localPacket = null;
				// pętla obsługi komunikacji
				while (state.Mode != TANGO_COMM_MODE.MODE_OFF && engineTread == this) {
					try {

						// Timeouts are handled before each read, so a silent device still triggers
						// them every pass.
						processTimeouts();

						localPacket = tangoReceiver.getPacket();
						handlePacket(localPacket);

					} catch (ETangoDataProcessException de) {
						// The error answer is sent before logging, and abortTask leaves the state
						// at STATE_ERROR.
						abortTask(de);
						driverJournal.logEvent(Level.SEVERE, "Błąd przetwarzania danych", de);
					} catch (ETangoReciverException re) {
						// A receiver error resets the link through disconnect and the loop keeps
						// running.
						disconnect();
					} catch (Throwable th) {
						driverJournal.logEvent(Level.SEVERE, "Błąd Throwable wątku TTangoSerialPortEngine", th);
						disconnect();
					}
				}
			}
		};

		engineTread.start();
		
	}

	@Override
	public void disableCommunication() {
		
		state.Mode = TANGO_COMM_MODE.MODE_OFF;
		// The port is closed here and the receiver reference dropped, so it is not reused after
		// disabling.
		if (tangoReceiver != null) {
			tangoReceiver.close();
			tangoReceiver = null;
		}
		engineTread = null;
		
	}


    /**
     * <p> Obsługa wbudowanych timeoutów transmisji </p>
     *
     * @throws ETangoReciverException
     */
    private void processTimeouts() throws ETangoReciverException {

    	// While busy and not in STATE_ECOPY, byte 9 is sent after 1500 ms without sending. Each
    	// send refreshes LastAnswerTimeTicks, so it repeats at most every 1500 ms.
    	if (state.IsBusy && (state.State != TANGO_COMM_STATE.STATE_ECOPY) && (System.currentTimeMillis() - state.LastAnswerTimeTicks) >= (long)TANGO_WACK_TIMEOUT)
    		sendByte((byte) 9);

    	if (state.DataMode == TRANSMISSION_TYPE.TRANSIMSION_SET) {
    		// Only in TRANSIMSION_SET mode with an accepted packet. The link is dropped once the
    		// last send is 10000 ms or more after the last request.
    		if ((state.State == TANGO_COMM_STATE.STATE_PACKET_ACCEPTED)
    				&& (state.LastAnswerTimeTicks - state.LastRequestTimeTicks >= (long)TANGO_DATA_TIMEOUT))
    			disconnect();
    	}

    }

    /**
     * <p> Obsługa pakietu </p>
     *
     * @param tangoPacket Kontener pakietu danych
     * @throws ETangoReciverException Błąd komunikacji
     * @throws ETangoDataProcessException Błąd obsługi prodkolu komunikacji
     */
    private void handlePacket(TTangoPacket tangoPacket) throws ETangoReciverException, ETangoDataProcessException {

    	// Only real packets mark the link busy and restart the request timer. EMPTY packets from
    	// read timeouts and UNKNOWN packets do not.
    	if ((tangoPacket.getType() != PACKET_TYPE.EMPTY) && (tangoPacket.getType() != PACKET_TYPE.UNKNOWN)) {
    		state.IsBusy            = true;
    		state.LastRequestTimeTicks = System.currentTimeMillis();
    	}

    	tangoProtocol.handlePacket(tangoPacket);

    }


    /**
     * <p> Wysłanie jednobytowego pakietu do RS232 </p>
     *
     * @param cmd Znak polecenia
     * @throws ETangoReciverException Błąd wysyłania pakietu
     */
    public synchronized void sendByte(byte cmd) throws ETangoReciverException {

    	// Every send refreshes this timestamp, which sets when the next byte 9 is due.
    	state.LastAnswerTimeTicks = System.currentTimeMillis();

    	TTangoPacket sendPackage = new TTangoPacket(new byte[] { cmd});
    	tangoReceiver.sendPacket(sendPackage);

	}

    /**
     * <p> Wysłanie pakietu do RS232 i zapamiętanie go jako ostatnio wysłanego </p>
     *
     * @param lastSendPacket Pakiet do wysłania
     * @throws ETangoReciverException Błąd wysyłania pakietu
     */
    public synchronized void sendByte(final TTangoPacket lastSendPacket) throws ETangoReciverException {

    	state.LastAnswerTimeTicks = System.currentTimeMillis();

    	tangoReceiver.sendPacket(lastSendPacket);
    	// Stored only after sendPacket succeeds. A failed send leaves the previous packet in
    	// place.
    	state.lastSendPacket = lastSendPacket;

	}

    /**
     * <p> Wysłanie jednobytowego potwierdzenia przyjęcia pakietu </p>
     *
     * @param acknowledge potwierdzenie przyjęcia
     * @throws ETangoReciverException Błąd wysyłania pakietu
     */
    public synchronized void sendConfirmation(boolean acknowledge) throws ETangoReciverException {

        // Per the method's contract, 6 confirms acceptance and 21 rejects.
        if (acknowledge) sendByte((byte) 6);
        else             sendByte((byte) 21);

    }


    /**
     * <p> Wysłanie błędów obsługi pakietu </p>
     *
     * @param de Wyjątek obsługi pakietu
     */
    public synchronized void abortTask(final ETangoDataProcessException de) {

        try {

            // The error code is stored before byte 64 is sent, so it is already set when the send
            // happens.
            state.ErrorCode = de.getErrorHexCode();
            sendByte((byte) 64);

        } catch (ETangoReciverException re) {
            driverJournal.logEvent(Level.SEVERE, "Błąd podczas wysyłania pakietu", re);
        }

        // Set even when sending fails, so the protocol always sees the error.
        state.State = TANGO_COMM_STATE.STATE_ERROR;

    }


    /*
     * <p> Obsługa przy wyłaczeniu komunikacji </p>
     */
    public synchronized void disconnect() {

    	// The protocol state is cleared first, then the local fields are set back to listening and
    	// idle.
    	tangoProtocol.disconnect();

        state.IsBusy     = false;

    	state.RetryCount = 0;
        state.State      = TANGO_COMM_STATE.STATE_IDLE;

        state.Mode = TANGO_COMM_MODE.MODE_LISTENING;

        try {
        	// A send failure is only logged, so disconnect never throws.
        	sendByte((byte) 4);
        } catch (ETangoReciverException re) {
        	driverJournal.logEvent(Level.SEVERE, "Błąd podczas wysyłania pakietu", re);
        }
    }


}
