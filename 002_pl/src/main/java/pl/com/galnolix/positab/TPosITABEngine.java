package pl.com.galnolix.positab;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * <tt>TPosITABEngine</tt> komunikuje się z SCO korzystając z protokołu
 * <tt>ITAB</tt>.
 * 
 */
public class TPosITABEngine {

	private final IEventJournal log;

	private final TPosITABProtocol protocol;

	private volatile TPosITABCommunication communication;

	private volatile ConnectionRunnable connectionRunnable = null;

	private volatile CommunicationRunnable communicationRunnable = null;
	
	private final int portNumber;
	
	private final boolean fullLog;

	/**
	 * Konstruktor silnika POS.
	 * 
	 * @param log dziennik zdarzeń.
	 * @param application aplikacja kasa.
	 * @param portNumber numer portu.
	 * @param fullLog pełny log komunikacji z SCO.
	 */
	TPosITABEngine(IEventJournal log, IPOSITABApplication application,
			int portNumber, boolean fullLog) {
		super();
		this.log = log;
		this.protocol = new TPosITABProtocol(this.log, application, this);
		this.portNumber = portNumber;
		this.fullLog = fullLog;
		// The constructor starts the connection thread immediately, so a new engine begins
		// connecting before the caller gets the reference.
		enable();
	}

	/**
	 * Metoda wystartowująca dodatkowy wątek, który nawiązuje komunikację z SCO
	 * i uruchamia wątek obsługi żądań.
	 */
	public synchronized void enable() {

		// Each call creates a new connection thread; nothing here stops a previous one, so callers
		// should disable first as restart does.
		connectionRunnable = new ConnectionRunnable();
		Thread thread = new Thread(connectionRunnable,
				"TPosITABEngine - ConnectionRunnable");
		thread.start();
	}

	/**
	 * Metoda kończąca dzialanie wątków silnika.
	 */
	public synchronized void disable() {

		// Runnables are only flagged to stop; their threads finish the current loop pass before
		// exiting.
		if (connectionRunnable != null) {
			connectionRunnable.terminate();
		}

		if (communicationRunnable != null) {
			communicationRunnable.terminate();
		}

		if (communication != null) {
			communication.terminate();
		}

		// Clearing the fields makes the send methods log "komunikacja wyłączona" instead of using
		// a terminated connection.
		communicationRunnable = null;
		connectionRunnable = null;
		communication = null;
	}

	/**
	 * Metoda wysyła do urządzenia komunikat o postępie transakcji (pakiet 340).
	 * 
	 * @param text
	 *            treść komunikatu.
	 */
	public void sendTransactionProgressMessage(String text) {
		TPosITABCommunication current = communication;
		if (current != null) {
			try {
				TPosITABResponse response = new TPosITABResponse(
						TPosITABResponse.RESPONSE_ID.ID_340);
				response.setData(text);
				current.sendResponse(response);
			} catch (Exception e) {
				// Any send failure tears down and rebuilds the whole connection, not just this
				// packet.
				log.logEvent(Level.SEVERE, "Błąd wysyłania pakietu: "
						+ text.toString(), e);
				restart();
			}
		} else {
			log.logEvent(Level.SEVERE,
					"Błąd wysyłania pakietu (komunikacja wyłączona): " + text);
		}
	}

	/**
	 * Metoda wysyłająca pakiet do urządzenia.
	 * 
	 * @param response
	 *            obiekt zawierający odpowiedź.
	 */
	protected void sendMessage(TPosITABResponse response) {
		TPosITABCommunication current = communication;
		if (current != null) {
			try {
				current.sendResponse(response);
			} catch (Exception e) {
				log.logEvent(Level.SEVERE,
						"Błąd wysyłania pakietu: " + response.toString(), e);
				restart();
			}
		} else {
			log.logEvent(Level.SEVERE,
					"Błąd wysyłania pakietu (komunikacja wyłączona): "
							+ response.toString());
		}
	}

	/**
	 * Metoda wysyłająca pakiety do urządzenia.
	 * 
	 * @param list
	 *            lista obiektów zawierających odpowiedzi.
	 */
	protected void sendMessages(List<TPosITABResponse> list) {
		TPosITABCommunication current = communication;
		if (current != null) {
			try {
				// Packets go out in list order; a failure part way stops the rest and triggers a
				// restart, so earlier packets may already have been sent.
				for (TPosITABResponse response : list) {
					current.sendResponse(response);
				}
			} catch (Exception e) {
				log.logEvent(Level.SEVERE,
						"Błąd wysyłania pakietu: " + list.toString(), e);
				restart();
			}
		} else {
			log.logEvent(Level.SEVERE,
					"Błąd wysyłania pakietu (komunikacja wyłączona): "
							+ list.toString());
		}
	}

	/**
	 * Metoda restartująca komunikację z urządzeniem.
	 */
	protected synchronized void restart() {
		// Runs on whichever thread hit the failure, including protocol worker threads and the
		// communication thread itself.
		disable(); // Zatrzymanie połączenia.
		enable();
	}

	private class CommunicationRunnable implements Runnable {

		private volatile boolean execute = true;
		private TPosITABCommunication communication;

		public CommunicationRunnable(TPosITABCommunication communication) {
			this.communication = communication;
		}

		/**
		 * Metoda kończąca pracę wątków.
		 */
		public void terminate() {
			execute = false;
		}

		@Override
		public void run() {
			log.logEvent(Level.FINE, "Start wątku komunikacji z SCO");

			// The flag is checked only between passes, so terminate takes effect after getRequest
			// returns.
			while (execute) {
				try {

					TPosITABRequest request = communication.getRequest();

					// Empty requests are skipped so only real packets spawn protocol worker
					// threads.
					if (request.getType() != TPosITABRequest.DATA_TYPE.EMPTY) {
						protocol.handelMessage(request);
					}

					communication.isAlive();

					/*
					 * Jeżeli protokół przetwarza informacje z kasy to nie
					 * wysyłamy żadnych żądań do SCO.
					 */
					if (!protocol.isProcessing()) {
						// Timeouts are processed only while no request is being handled, so
						// nothing is sent to SCO in the middle of a response.
						communication.processTimeouts();
					}

				} catch (Throwable e) {
					Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					System.out.println(formatter.format(Calendar.getInstance().getTime()) +"Przerwano komunikację z SCO: " + e.getMessage());
					log.logEvent(Level.FINE,
							"Przerwano komunikację z SCO: " + e.getMessage());
					// Restart sets this runnable's flag to false, so the loop ends after this pass
					// and a fresh connection thread takes over.
					synchronized (TPosITABEngine.this) {
						if (execute) {
							restart(); // Uruchomienie wątku nasłuchującego połączenia.
						}
					}
				}
			}
		}
	}

	private class ConnectionRunnable implements Runnable {

		// informuje wątek o czasie zakończenia jego aktywności
		private volatile boolean execute = true;

		public ConnectionRunnable() {
			super();
		}

		/**
		 * Metoda kończąca pracę wątków.
		 */
		public void terminate() {
			execute = false;
		}

		@Override
		public void run() {
			log.logEvent(Level.FINE,
					"Start wątku nawiązania komunikacji z SCO");

			// Retries until one connection and its communication thread are created; a failure
			// leaves execute true and loops again with no delay.
			while (execute) {

				try {

					// Inicjacja nowego połączenia komunikacyjnego.
					synchronized (TPosITABEngine.this) {
						if (communication != null) {
							// Any previous connection is closed before its replacement is opened, so
							// two never serve the same port at once.
							communication.terminate();
						}
					}

					TPosITABCommunication newCommunication = new TPosITABCommunication(log, portNumber, fullLog);

					synchronized (TPosITABEngine.this) {
						if (!execute) {
							newCommunication.terminate();
							break;
						}

						communication = newCommunication;

						if (communicationRunnable != null) {
							communicationRunnable.terminate();
						}

						communicationRunnable = new CommunicationRunnable(
								newCommunication);

						Thread thread = new Thread(communicationRunnable,
								"TPosHTSCEngine - CommunicationRunnable");
						thread.start();
						// One successful setup is enough, so the thread ends here.
						execute = false;
					}
				} catch (Throwable e) {
					// Próba zostanie ponowiona w kolejnym przebiegu pętli.
				}
			}
		}
	}
}
