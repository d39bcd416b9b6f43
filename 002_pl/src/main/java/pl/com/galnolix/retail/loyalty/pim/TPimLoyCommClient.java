/*
 * Reads loyalty card details from a PIM loyalty service through the csl_funkcje library and sends
 * points records to it. Each operation opens its own connection with funConnect and closes it with
 * funDisconnect. The handle is keyed by a fresh UUID in connectionHandleMap, so every call must
 * connect, then make the library call, then disconnect. Card reads run on a separate thread while
 * the caller polls the shared map and a done flag; on timeout or error the caller falls back to a
 * locally built offline record. Points sending runs on the caller's thread under the object's
 * monitor and skips receipts this instance has already sent.
 */
package pl.com.galnolix.retail.loyalty.pim;

import com.asysteml.csl_funkcje;
import com.asysteml.csl_pomoc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TPimLoyCommClient implements IPimLoyCommClient {
	private final String host;
	private final String port;
	private final String shopId;
	private csl_pomoc asysteml_pomoc = new csl_pomoc();
	/**
	 * Maps each operation's UUID to the value returned by asysteml_otwarcie, including zero or
	 * negative failure codes. An entry is removed only after a close that does not throw. A
	 * concurrent map is used because the card-read worker writes it while the calling thread polls
	 * it.
	 */
	private ConcurrentHashMap<UUID, Long> connectionHandleMap = new ConcurrentHashMap<UUID, Long>();
	private final IEventJournal log;
	/**
	 * Card-read timeout in seconds, compared against whole elapsed seconds in funGetCardDetails.
	 */
	private final int readCardTimeout;
	private final IPimLoyDb pimDb;
	/**
	 * Receipt system numbers that funAwardPoints has sent. The list is guarded by that method's
	 * synchronized monitor and cleared entirely once it holds more than 1000 entries.
	 */
	private ArrayList<String> transactionsSent = new ArrayList<String>();
	/**
	 * Number of running card-read worker threads, changed only through changeThreadCount and read
	 * for logging without the lock.
	 */
	private int threadsCount = 0;

	/**
	 * Unit of work run on a worker thread. executeFunction fills the result, error and exception
	 * state, and isTaskDone turns true only after that state and the disconnect are finished.
	 */
	private interface IPimCommTask {
		void executeFunction();

		UdrStruct getResult();

		boolean isTaskDone();

		boolean isError();

		EPimLoyCommException getException();

		UUID getId();
	}

	/**
	 * Stores the settings without connecting. The port string is parsed only on each connect, so a
	 * non-numeric port fails there with a NumberFormatException from Integer.valueOf.
	 */
	TPimLoyCommClient(IPimLoyDb pimDb, IEventJournal log, String host, String port, String shopId, int readCardTimeout) {
		this.pimDb = pimDb;
		this.host = host;
		this.port = port;
		this.shopId = shopId;
		this.log = log;
		this.readCardTimeout = readCardTimeout;

		// Logs the csl_pomoc result of podaj_nr_wersji_testowej() plus JVM and OS details, once
		// per client instance.
		this.log.logEvent(Level.INFO, asysteml_pomoc.podaj_nr_wersji_testowej());
		this.log.logEvent(Level.INFO, "Java: " + System.getProperty("java.vendor") + " " + System.getProperty("java.version"));
		this.log.logEvent(Level.INFO, "System: " + System.getProperty("os.name") + " " + System.getProperty("os.arch"));
	}

	/**
	 * 
	 * @param asysteml
	 * @param threadId
	 * @return Brak połączenia online (transakcja off-line)?
	 * @throws EPimLoyCommException
	 */
	private boolean funConnect(csl_funkcje asysteml, UUID threadId) throws EPimLoyCommException {
		this.log.logEvent(Level.FINER, String.format("-> funConnect(%s)", threadId.toString()));

		boolean noOnlineConnection = false;

		// Retrieve connection handle from map
		Long handleObj = connectionHandleMap.get(threadId);
		long connectionHandle = handleObj == null ? -1 : handleObj.longValue();

		// A missing entry reads as -1; only a positive stored handle counts as an active
		// connection and makes this call throw.
		if (connectionHandle > 0) {
			// Already connected
			throw new EPimLoyCommException("Połączenie jest już aktywne");
		}

		connectionHandle = -1;
		long pw = 0;

		this.log.logEvent(Level.FINEST, String.format("PIM connect: Host: %s, Port: %s, ShopId: %s", this.host, this.port, this.shopId));
		this.log.logEvent(Level.FINEST, "asysteml_otwarcie() start");
		// A return of zero or below means no connection. It is not thrown; it is logged at INFO
		// and reported to the caller as offline.
		long return_otwarcie = asysteml.asysteml_otwarcie(this.host, Integer.valueOf(this.port), this.shopId, pw);
		this.log.logEvent(Level.FINEST, String.format("asysteml_otwarcie() return: %d", return_otwarcie));
		if (return_otwarcie <= 0) {
			noOnlineConnection = true;

			EPimLoyCommException e = new EPimLoyCommException(return_otwarcie, EPimLoyCommException.PimOperationType.Otwarcie, String.format("Host: %s, Port: %s, ShopId: %s", this.host, this.port, this.shopId));
			this.log.logEvent(Level.INFO, "Nie udało się połączyć z serwisem lojalnościowym PIM. Transakcja off-line", e);
		} else {
			String logMessage = String.format("Połączono! (connectionHandle: %d)", return_otwarcie);
			this.log.logEvent(Level.INFO, logMessage);
		}
		// The raw return value is stored even on failure, so later lookups for this id see a
		// handle of 0 or less, which the card-read poller treats as not connected.
		connectionHandle = return_otwarcie;

		connectionHandleMap.put(threadId, connectionHandle);
		this.log.logEvent(Level.FINER, String.format("<- funConnect(%s)", threadId.toString()));
		return noOnlineConnection;
	}

	private void funDisconnect(csl_funkcje asysteml_funkcje, UUID threadId) throws EPimLoyCommException {

		this.log.logEvent(Level.FINER, String.format("-> funDisconnect(%s)", threadId.toString()));

		// Retrieve connection handle from map
		Long handleObj = connectionHandleMap.get(threadId);
		long connectionHandle = handleObj == null ? -1 : handleObj.longValue();

		try {
			// Only -1, which is also what a missing entry maps to, skips the close, and then any
			// entry stays in the map. Other non-positive codes are still passed to
			// asysteml_zamkniecie.
			if (connectionHandle == -1) {
				this.log.logEvent(Level.SEVERE, "Próba wywołania asysteml_zamkniecie() z uchwytem logowania: -1");
				this.log.logEvent(Level.FINER, "<- funDisconnect()");
				return;
			}
			this.log.logEvent(Level.INFO, String.format("asysteml_zamkniecie(%d)", connectionHandle));
			asysteml_funkcje.asysteml_zamkniecie(connectionHandle);
		} catch (Exception e) {
			// Any library exception is wrapped and thrown before the removal below, so the map
			// entry is left in place.
			throw new EPimLoyCommException("Błąd w bibliotece komunikacyjnej", e);
		}
		String logMessage = String.format("Rozłączono! (connectionHandle: %d)", connectionHandle);
		this.log.logEvent(Level.INFO, logMessage);

		connectionHandleMap.remove(threadId);
		this.log.logEvent(Level.FINER, String.format("<- funDisconnect(%s)", threadId.toString()));
	}

	private String getSpoofCardRecord(String cardCode) {
		// Tworzy "rekord", gdy nie udało się nawiązać połączenia z serwisem lojalnościowym
		int vYear = TDateTimeFactory.createDateTime().getYear();

		// Drops the first three characters of the card code, then strips leading zeros but keeps
		// one if only zeros remain: "9990004567" gives "4567", and "999000" gives "0". A code
		// shorter than three characters throws StringIndexOutOfBoundsException.
		StringBuilder pointsRecord = new StringBuilder(cardCode.substring(3).replaceFirst("^0+(?!$)", ""));

		pointsRecord.append(SEPARATOR);
		// The second field is the year two years after the current one followed by 0101; the
		// remaining seven fields are fixed values.
		pointsRecord.append(String.format("%d0101", vYear + 2));
		pointsRecord.append(SEPARATOR);
		pointsRecord.append("0");
		pointsRecord.append(SEPARATOR);
		pointsRecord.append("0");
		pointsRecord.append(SEPARATOR);
		pointsRecord.append("0");
		pointsRecord.append(SEPARATOR);
		pointsRecord.append("0");
		pointsRecord.append(SEPARATOR);
		pointsRecord.append("0");
		pointsRecord.append(SEPARATOR);
		pointsRecord.append("1");
		pointsRecord.append(SEPARATOR);
		pointsRecord.append("1");

		return pointsRecord.toString();
	}

	@Override
	public TPimCardDetails funGetCardDetails(final String _cardCode) throws EPimLoyCommException {
		this.log.logEvent(Level.FINER, "-> funGetCardDetails()");
		this.log.logEvent(Level.FINER, "Thread Count: " + threadsCount);
		// Create an object implementing the IPimCommTask interface
		final IPimCommTask task = new IPimCommTask() {
			// taskDone is volatile and written last in the finally block. Once the poller sees it
			// true, the plain fields isError, exception and locResponse written earlier by the
			// worker are visible too.
			private volatile boolean taskDone = false;
			private boolean isError = false;
			private final TBasicUdrStruct locResponse = new TBasicUdrStruct();
			private EPimLoyCommException exception;
			private UUID threadId = UUID.randomUUID();
			private final csl_funkcje asysteml = new csl_funkcje();

			@Override
			public void executeFunction() {
				try {
					TPimLoyCommClient.this.log.logEvent(Level.FINEST, "CardCode: " + _cardCode);

					// If funConnect throws because this id already holds an active handle, the
					// read is skipped, but the finally block still disconnects.
					boolean isCardOffline = funConnect(asysteml, this.threadId);

					StringBuffer result = new StringBuffer("");

					if (!isCardOffline) {
						// Retrieve connection handle from map
						Long handleObj = connectionHandleMap.get(this.threadId);
						long connectionHandle = handleObj == null ? -1 : handleObj.longValue();

						TPimLoyCommClient.this.log.logEvent(Level.FINEST, String.format("asysteml_odczytaj_karte(%d, %s)", connectionHandle, _cardCode));
						if (connectionHandle == -1) {
							TPimLoyCommClient.this.log.logEvent(Level.SEVERE, "Próba wywołania asysteml_odczytaj_karte() z uchwytem logowania: -1");
						}
						long return_odczytaj_karte = this.asysteml.asysteml_odczytaj_karte(connectionHandle, _cardCode, result);
						// The library's raw return code is stored as Response; the caller later
						// throws if it is negative.
						this.locResponse.addBigDecimalValue("Response", new BigDecimal(return_odczytaj_karte));
					} else {
						// The offline path reports Response 1, which passes the caller's
						// negative-code check, and supplies the locally built record.
						this.locResponse.addBigDecimalValue("Response", new BigDecimal(1));
						result.append(getSpoofCardRecord(_cardCode));
					}

					this.locResponse.addBooleanValue("IsCardOffline", isCardOffline);
					this.locResponse.addStringValue("Result", result.toString());
					TPimLoyCommClient.this.log.logEvent(Level.FINEST, "Result: " + result.toString());

				} catch (EPimLoyCommException e) {
					this.isError = true;
					this.exception = e;
				} catch (Throwable t) {
					this.isError = true;
					// Any other throwable, including runtime errors from the library, becomes an
					// EPimLoyCommException.
					this.exception = new EPimLoyCommException("Błąd w bibliotece komunikacyjnej", t);
				} finally {
					try {
						// Disconnect runs even after an error, and a disconnect failure overwrites
						// any earlier exception.
						funDisconnect(asysteml, this.threadId);
					} catch (EPimLoyCommException e) {
						this.isError = true;
						this.exception = e;
					}
					this.taskDone = true;
				}

			}

			@Override
			public UdrStruct getResult() {
				return this.locResponse;
			}

			@Override
			public boolean isTaskDone() {
				return this.taskDone;
			}

			@Override
			public boolean isError() {
				return this.isError;
			}

			@Override
			public EPimLoyCommException getException() {
				return this.exception;
			}

			@Override
			public UUID getId() {
				return this.threadId;
			}
		};

		final long startTimeStamp = System.nanoTime();

		// Run task in a new thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Count changes use the same monitor as the synchronized funAwardPoints, so a
				// worker can wait here while a points send is in progress.
				changeThreadCount(true);
				TPimLoyCommClient.this.log.logEvent(Level.FINE, "[Odczyt karty] Uruchamiam wątek: " + task.getId().toString());
				task.executeFunction();
				TPimLoyCommClient.this.log.logEvent(Level.FINE, "[Odczyt karty] Kończę wątek: " + task.getId().toString());
				changeThreadCount(false);
			}
		}).start();

		// Wait for the task to finish or for the timeout
		long result = 1, returnResponse = -1;
		String recordForOnlineTransaction = null;
		boolean isCardOffline = false;

		// Polls every 50 ms. The timeout is checked only while the map shows no positive handle
		// for this task: before connecting, after an offline connect, or after disconnect removed
		// the entry. While a positive handle is held, the loop waits for the task with no limit.
		while (!task.isTaskDone()) {
			// Retrieve connection handle from map
			Long handleObj = connectionHandleMap.get(task.getId());
			long connectionHandle = handleObj == null ? -1 : handleObj.longValue();

			if (connectionHandle <= 0) {
				// Check timeout
				long waitTimeSeconds = TimeUnit.SECONDS.convert(System.nanoTime() - startTimeStamp, TimeUnit.NANOSECONDS);
				// Elapsed time is truncated to whole seconds and compared with >. With
				// readCardTimeout 5, the loop keeps waiting at 5.9 s and breaks once 6 s have
				// passed.
				if (waitTimeSeconds > this.readCardTimeout) {
					this.log.logEvent(Level.WARNING, String.format("TIMEOUT! (funGetCardDetails(), connectionHandle: %d)", connectionHandle));
					break; // exit main monitoring loop
				}
			}

			TTools.sleep(50);

		}

		if (task.isTaskDone()) {

			// A task error does not propagate; it is logged and an offline record is returned
			// instead.
			if (task.isError()) {
				this.log.logEvent(Level.SEVERE, "Błąd podczas komunikacji z serwerem lojalnościowym", task.getException());
				recordForOnlineTransaction = getSpoofCardRecord(_cardCode);
				TPimCardDetails errorDetails = new TPimCardDetails(recordForOnlineTransaction, true);
				this.log.logEvent(Level.FINER, "<- funGetCardDetails()");
				return errorDetails;
			}

			// task done
			try {
				returnResponse = task.getResult().getFieldBigDecimalValue("Response").longValue();
				recordForOnlineTransaction = task.getResult().getFieldStringValue("Result");
				isCardOffline = task.getResult().getFieldBooleanValue("IsCardOffline");
				// Setting result to 0 marks that the task's values were read and enables the
				// checks below. On timeout it stays 1 and the checks are skipped.
				result = 0;
			} catch (UdrException e) {
				throw new EPimLoyCommException("Błąd podczas pobierania kodu odpowiedzi serwera", e);
			}

		} else {// timeout reached
			// The worker thread is not stopped here; it keeps running and its result is discarded.
			this.log.logEvent(Level.INFO, "Upłynął limit czasu żądania");
			isCardOffline = true;
			recordForOnlineTransaction = getSpoofCardRecord(_cardCode); // create a "fake" points record
		}

		if (result == 0) {
			if (returnResponse < 0) {
				// A negative library code from the online read is thrown with the OdczytajKarte
				// operation type.
				throw new EPimLoyCommException(returnResponse, EPimLoyCommException.PimOperationType.OdczytajKarte);
			}
			// An online read that returned a non-negative code but wrote nothing into the buffer
			// is also an error.
			if (recordForOnlineTransaction.length() == 0) {
				throw new EPimLoyCommException("Serwer nie zwrócił informacji o karcie klienta");
			}
		}

		TPimCardDetails cardDetails = new TPimCardDetails(recordForOnlineTransaction.toString(), isCardOffline);
		this.log.logEvent(Level.FINER, "<- funGetCardDetails()");

		return cardDetails;
	}

	@Override
	public synchronized void funAwardPoints(TPimLoyTransactionInfo pimLoyTransactionInfo) throws EPimLoyCommException {
		this.log.logEvent(Level.FINER, "-> funAwardPoints()");

		// The duplicate check compares the receipt system number against this instance's in-memory
		// list only. The list is empty for each new instance and is emptied when it is cleared.
		if (this.transactionsSent.contains(pimLoyTransactionInfo.getReceiptSystemNumber())) {
			this.log.logEvent(Level.WARNING, String.format("Transakcja %s została już wcześniej wysłana! Pomijam ponowne wysyłanie...", pimLoyTransactionInfo.getReceiptSystemNumber()));
			return;
		}

		// Award points or debit a client's account
		StringBuilder points = new StringBuilder(pimLoyTransactionInfo.getCardCode());
		// Fields in order: card code, receipt system number, receipt date, POS number, gross
		// value, awarded points, and the award code only when it is non-null.
		points.append(SEPARATOR);
		points.append(pimLoyTransactionInfo.getReceiptSystemNumber());
		points.append(SEPARATOR);
		points.append(pimLoyTransactionInfo.getReceiptDate());
		points.append(SEPARATOR);
		points.append(pimLoyTransactionInfo.getPosNumber());
		points.append(SEPARATOR);
		points.append(pimLoyTransactionInfo.getReceiptBruttoValue());
		points.append(SEPARATOR);
		points.append(pimLoyTransactionInfo.getAwardedPoints());
		if (pimLoyTransactionInfo.getAwardCode() != null) {
			points.append(SEPARATOR);
			points.append(pimLoyTransactionInfo.getAwardCode());
		}

		this.log.logEvent(Level.FINEST, "points record: " + points.toString());

		// For offline cards nothing is sent and the receipt is not added to transactionsSent, so a
		// later call with the same receipt is not treated as a duplicate.
		if (!pimLoyTransactionInfo.isCardOffline()) {

			// Get an id
			UUID threadId = UUID.randomUUID();
			csl_funkcje asysteml = new csl_funkcje();

			long result = -1;
			// Runs on the caller's thread with no timeout. funConnect's offline flag is ignored,
			// so after a failed connect the non-positive handle is still passed to
			// asysteml_zapisz_rekord.
			funConnect(asysteml, threadId);

			// Retrieve connection handle from map
			Long handleObj = connectionHandleMap.get(threadId);
			long connectionHandle = handleObj == null ? -1 : handleObj.longValue();

			this.log.logEvent(Level.FINEST, String.format("asysteml_zapisz_rekord(%d, %s)", connectionHandle, points.toString()));
			if (connectionHandle == -1) {
				this.log.logEvent(Level.SEVERE, "Próba wywołania asysteml_zapisz_rekord() z uchwytem logowania: -1");
			}
			result = asysteml.asysteml_zapisz_rekord(connectionHandle, points.toString());

			// The database is marked only for a result of exactly 0, while only negative results
			// throw. A positive result is logged as success but not marked.
			if (result == 0) {
				pimDb.setTransactionSent(pimLoyTransactionInfo);
			}

			// Disconnect comes before the error check, so the connection is closed even when the
			// write failed. If disconnect throws, the receipt is not added to transactionsSent.
			funDisconnect(asysteml, threadId);

			if (result < 0) {
				throw new EPimLoyCommException(result, EPimLoyCommException.PimOperationType.ZapiszRekord);
			}

			this.log.logEvent(Level.INFO, String.format("Pomyślnie przyznano lub odjęto klientowi punkty: points: %d, receipt: %s, receiptValue: %d, receiptDate: %s", pimLoyTransactionInfo.getAwardedPoints(), pimLoyTransactionInfo.getReceiptSystemNumber(),
					pimLoyTransactionInfo.getReceiptBruttoValue(), pimLoyTransactionInfo.getReceiptDate()));

			// The check runs before adding: the list grows to 1001 entries, and the next
			// successful send clears it and starts again with one entry.
			if (this.transactionsSent.size() > 1000) {
				this.transactionsSent.clear();
			}

			this.transactionsSent.add(pimLoyTransactionInfo.getReceiptSystemNumber());
		}
		this.log.logEvent(Level.FINER, "<- funAwardPoints()");
	}

	/**
	 * true adds one and false subtracts one. The method is synchronized so that updates from
	 * concurrent worker threads are not lost.
	 */
	private synchronized void changeThreadCount(boolean operation) {

		this.threadsCount += operation ? 1 : -1;
	}

}
