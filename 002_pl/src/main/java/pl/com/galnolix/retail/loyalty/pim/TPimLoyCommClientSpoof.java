/*
 * Implements IPimLoyCommClient on top of an in-memory simulator that always connects and builds
 * card data from the card code, so card lookups and point awards run with no loyalty server. Each
 * public operation builds an IPimCommTask, runs it on a new thread that connects, makes one
 * simulator call and disconnects, and polls it every 50 ms from the calling thread. The worker and
 * the poller share connectionHandle, the delay and getCard flags, and the task's done, error and
 * result fields. A card lookup that times out falls back to a locally built offline card record,
 * while a point award that times out throws.
 */
package pl.com.galnolix.retail.loyalty.pim;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPimLoyCommClientSpoof implements IPimLoyCommClient {

    private final String host;
    private final String port;
    private final String shopId;
    /**
     * A value of 0 or below means no open connection. funConnect stores the positive handle from
     * the open call and funDisconnect sets it back to -1. The polling loops read it from the
     * caller's thread to decide whether the timeout may fire.
     */
    private long connectionHandle = -1;
    private final IEventJournal log;
    /**
     * Measured in seconds, because the polling loops compare it with whole elapsed seconds.
     */
    private final int timeout;
    private final TPimAsystemlSimulator asysteml = new TPimAsystemlSimulator();
    /**
     * Used only to mark a transaction as sent after a record write returns status 0.
     */
    private final IPimLoyDb pimDb;

    TPimLoyCommClientSpoof(IPimLoyDb pimDb, IEventJournal log, String host, String port, String shopId, int timeout) {
        this.pimDb = pimDb;
        this.host = host;
        this.port = port;
        this.shopId = shopId;
        this.log = log;
        this.timeout = timeout;
    }

    /**
     * Returns true, meaning the operation goes on offline, when the open call reports 0 or below;
     * that failure is only logged, not thrown. It throws if a handle is already held, so each
     * connect needs a funDisconnect before the next one.
     */
    private boolean funConnect() throws EPimLoyCommException {
        log.logEvent(Level.FINER, "-> funConnect()");
        boolean transactionOffline = false;
        if (connectionHandle > 0) {
            throw new EPimLoyCommException("Połączenie jest już aktywne");
        }
        log.logEvent(Level.FINEST, String.format("PIM connect: Host: %s, Port: %s, ShopId: %s", host, port, shopId));
        
        // Integer.valueOf throws NumberFormatException for a non-numeric port; the worker task
        // catches it as a Throwable and wraps it. The open call gets 0 here, not the timeout
        // field.
        long asyInitStatus = asysteml.asysteml_otwarcie(host, Integer.valueOf(port), shopId, 0);
        if (asyInitStatus <= 0) {
            transactionOffline = true;
            EPimLoyCommException e = new EPimLoyCommException(
                    asyInitStatus,
                    EPimLoyCommException.PimOperationType.Otwarcie,
                    String.format("Host: %s, Port: %s, ShopId: %s", host, port, shopId));
            log.logEvent(Level.INFO,
                    "Nie udało się połączyć z serwisem lojalnościowym PIM. Transakcja off-line",
                    e);
        } else {
            connectionHandle = asyInitStatus;
            log.logEvent(Level.INFO,
                    String.format("Połączono z serwisem lojalnościowym PIM: Host: %s, Port: %s, ShopId: %s", host, port, shopId));
        }
        log.logEvent(Level.FINER, "<- funConnect()");
        return transactionOffline;
    }

    /**
     * Does nothing when no handle is held, so the tasks' finally blocks can call it in every case,
     * including after an offline connect. If the close call throws, the exception is wrapped and
     * the handle keeps its value.
     */
    private void funDisconnect() throws EPimLoyCommException {
        log.logEvent(Level.FINER, "-> funDisconnect()");
        if (connectionHandle > 0) {
            try {
                asysteml.asysteml_zamkniecie(connectionHandle);
            } catch (Exception e) {
                throw new EPimLoyCommException("Błąd w bibliotece komunikacyjnej", e);
            }

            connectionHandle = -1;
            log.logEvent(Level.INFO,
                    String.format("Rozłączono z serwisem lojalnościowym PIM: Host: %s, Port: %s, ShopId: %s", host, port, shopId));
        }
        log.logEvent(Level.FINER, "<- funDisconnect()");
    }

    // Fake card record: card number without its 3-character prefix and leading zeros,
    // a date two years ahead and fixed values for the remaining fields
    private String getSpoofCardRecord(String cardCode, boolean offlineRecord) {
        int year = TDateTimeFactory.createDateTime().getYear();
        if (offlineRecord)
        {
            // Example: card code "XYZ000123" gives "123", while "XYZ000" gives "0" because the
            // lookahead keeps the last zero. substring(3) throws for a code shorter than three
            // characters.
            return cardCode.substring(3).replaceFirst("^0+(?!$)", "")
                    + SEPARATOR + String.format("%d0101", year + 2)
                    + SEPARATOR + "0"
                    + SEPARATOR + "0"
                    + SEPARATOR + "0"
                    + SEPARATOR + "0"
                    + SEPARATOR + "0"
                    + SEPARATOR + "1"
                    + SEPARATOR + "1";
        } else
        {
            // The online record differs from the offline one only in the fifth and seventh fields,
            // which hold 10 and 100 instead of 0.
            return cardCode.substring(3).replaceFirst("^0+(?!$)", "")
                    + SEPARATOR + String.format("%d0101", year + 2)
                    + SEPARATOR + "0"
                    + SEPARATOR + "0"
                    + SEPARATOR + "10"
                    + SEPARATOR + "0"
                    + SEPARATOR + "100"
                    + SEPARATOR + "1"
                    + SEPARATOR + "1";
        }
    }

    /**
     * This is an inner class, not a static one, so it can call getSpoofCardRecord and read the
     * delay and getCard flags of the enclosing client.
     */
    private class TPimAsystemlSimulator {
        long asysteml_otwarcie(String host, int port, String shopId, int timeout) {
            // The arguments are ignored. The fixed positive handle makes funConnect take the
            // online branch every time.
            return 2;
        }
        void asysteml_zamkniecie(long connectionHandle) {
        }
        long asysteml_odczytaj_karte(long connectionHandle, String cardCode, StringBuffer records){
            // The card code is always handled as an online card, and status 0 reports success.
            records.append(getSpoofCardRecord(cardCode, false));
            return 0;
        }
        long asysteml_zapisz_rekord(long connectionHandle, String record) {
            System.out.println("$$$$$$$$$$$ Zapisałem rekord (sent: " +  delay + "): " + record);
            // Sleeps for 15 seconds only when both flags are set. During that sleep the handle
            // stays positive, so the caller's timeout check cannot fire and the caller waits it
            // out.
            if (delay && getCard) TTools.sleep(15000);
            System.out.println("$$$$$$$$$$$ Zapisałem rekord (sent: " +  delay + "): " + record);
            return 0;
        }
    }
    
   /**
    * Set to false by either polling loop when it times out. Nothing here sets it back to true.
    */
   boolean delay = true;
   /**
    * Set when a card lookup starts and cleared right after the simulated card read. The record
    * write reads it from another thread.
    */
   boolean getCard = false;

    @Override
    public synchronized TPimCardDetails funGetCardDetails(final String _cardCode) throws EPimLoyCommException {
        getCard = true;
        log.logEvent(Level.FINER, "-> funGetCardDetails()");
        IPimCommTask locTask = new IPimCommTask() {
            private boolean taskDone = false;
            private boolean isError = false;
            private final TBasicUdrStruct locResponse = new TBasicUdrStruct();
            private EPimLoyCommException exception;

            @Override
            public void executeFunction() {
                try {
                    log.logEvent(Level.FINEST, "CardCode: " + _cardCode);
                    // When the connection is offline, no card read happens and getCard is left
                    // set.
                    boolean transactionOffline = funConnect();
                    StringBuffer cardRecord = new StringBuffer("");
                    if (transactionOffline == false) {
                        long status = asysteml.asysteml_odczytaj_karte(connectionHandle, _cardCode, cardRecord);
                        getCard = false;

                        locResponse.addBigDecimalValue("Response", new BigDecimal(status));
                    } else {
                        // Offline results carry status 1, so they pass the caller's
                        // negative-status check and reach the offline flag and record.
                        locResponse.addBigDecimalValue("Response", new BigDecimal(1));
                        cardRecord.append(getSpoofCardRecord(_cardCode, true));
                    }

                    locResponse.addBooleanValue("IsCardOffline", transactionOffline);
                    locResponse.addStringValue("Result", cardRecord.toString());
                    log.logEvent(Level.FINEST, String.format("Result (transactionOffline = %s): %s", String.valueOf(transactionOffline), cardRecord.toString()));
                } catch (EPimLoyCommException e) {
                    isError = true;
                    this.exception = e;
                } catch (Throwable e) {
                    isError = true;
                    this.exception = new EPimLoyCommException("Błąd w bibliotece komunikacyjnej", e);
                } finally {
                    try {
                        funDisconnect();
                    } catch (EPimLoyCommException _e) {
                        isError = true;
                        this.exception = _e;
                    }
                    // Set last, so when the caller sees the task as done, the connection is
                    // already closed and the result or exception is final.
                    taskDone = true;
                }
            }

            @Override
            public UdrStruct getResult() {
                return locResponse;
            }

            @Override
            public boolean isTaskDone() {
                return taskDone;
            }

            @Override
            public boolean isError() {
                return isError;
            }

            @Override
            public EPimLoyCommException getException() {
                return exception;
            }
        };
        long startTimeNanos = System.nanoTime();
        Thread locTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                locTask.executeFunction();
            }
        });
        locTaskThread.start();

        // This stays true only when the loop ends through the timeout break.
        boolean commFailed = true;
        long status = -1;
        String cardRecord = null;
        boolean transactionOffline = false;
        do {
            if (locTask.isTaskDone() == false) {
                // The timeout applies only while no handle is held; once connected, the loop waits
                // for the task however long it takes. TimeUnit.convert truncates, so with timeout
                // 5 an elapsed 5.9 s counts as 5 and keeps waiting, while 6.0 s counts as 6 and
                // breaks.
                if (connectionHandle <= 0 && TimeUnit.SECONDS.convert(System.nanoTime() - startTimeNanos, TimeUnit.NANOSECONDS) > timeout) {
                    delay = false;
                    break;
                }
                TTools.sleep(50);
                continue;
            }

            if (locTask.isError()) {
                // Rethrows the worker's exception on the calling thread, so callers see the same
                // exception type either way.
                throw locTask.getException();
            }

            try {
                // A missing field surfaces as a UdrException, which becomes a generic
                // communication exception.
                status = locTask.getResult().getFieldBigDecimalValue("Response").longValue();
                cardRecord = locTask.getResult().getFieldStringValue("Result");
                transactionOffline = locTask.getResult().getFieldBooleanValue("IsCardOffline");
                commFailed = false;
            } catch (UdrException ex) {
                throw new EPimLoyCommException("Błąd podczas pobierania kodu odpowiedzi serwera");
            }
            break;
        } while (true);

        if (commFailed == false) {
            // Only negative statuses fail, and they carry the operation type. Status 0 and any
            // positive status, such as the offline value 1, are accepted.
            if (status < 0) {
                throw new EPimLoyCommException(status, EPimLoyCommException.PimOperationType.OdczytajKarte);
            }

            if (cardRecord.length() == 0) {
                throw new EPimLoyCommException("Serwer nie zwrócił informacji o karcie klienta");
            }
        } else {
            // On timeout the worker is stopped and the handle is forced back to -1, so the next
            // funConnect does not reject the call as already connected. A lookup returns an
            // offline card instead of failing.
            locTaskThread.stop();
            connectionHandle = -1;
            log.logEvent(Level.INFO, "Upłynął limit czasu żądania");
            transactionOffline = true;
            cardRecord = getSpoofCardRecord(_cardCode, true);
        }

        TPimCardDetails result = new TPimCardDetails(cardRecord.toString(), transactionOffline);
        log.logEvent(Level.FINER, "<- funGetCardDetails()");
        return result;
    }

    @Override
    public synchronized void funAwardPoints(final TPimLoyTransactionInfo _transInfo) throws EPimLoyCommException {
        log.logEvent(Level.FINER, "-> funAwardPoints()");
        // The record holds the card code, receipt system number, receipt date, POS number, gross
        // value and awarded points, joined by SEPARATOR, so it has six fields, or seven when an
        // award code is present.
        final StringBuilder record = new StringBuilder(_transInfo.getCardCode());
        record.append(SEPARATOR);
        record.append(_transInfo.getReceiptSystemNumber());
        record.append(SEPARATOR);
        record.append(_transInfo.getReceiptDate());
        record.append(SEPARATOR);
        record.append(_transInfo.getPosNumber());
        record.append(SEPARATOR);
        record.append(_transInfo.getReceiptBruttoValue());
        record.append(SEPARATOR);
        record.append(_transInfo.getAwardedPoints());
        if (_transInfo.getAwardCode() != null) {
            record.append(SEPARATOR);
            record.append(_transInfo.getAwardCode());
        }

        IPimCommTask locTask = new IPimCommTask() {
            private boolean taskDone = false;
            private boolean isError = false;
            private final TBasicUdrStruct locResponse = new TBasicUdrStruct();
            private EPimLoyCommException exception;

            @Override
            public void executeFunction() {
                try {
                    log.logEvent(Level.FINEST, "points record: " + record.toString());
                    // For an offline card no connection is made and status 1 is reported. The
                    // later funDisconnect then does nothing because no handle is held.
                    if (_transInfo.isCardOffline() == false) {
                        funConnect();
                        long status = asysteml.asysteml_zapisz_rekord(connectionHandle, record.toString());
                        // Only status 0 marks the transaction as sent. A positive status is not
                        // marked, yet the caller still logs it as a success.
                        if (status == 0) {
                            pimDb.setTransactionSent(_transInfo);
                        }

                        locResponse.addBigDecimalValue("Response", new BigDecimal(status));
                    } else {
                        locResponse.addBigDecimalValue("Response", new BigDecimal(1));
                    }
                } catch (EPimLoyCommException e) {
                    isError = true;
                    this.exception = e;
                } catch (Throwable e) {
                    isError = true;
                    this.exception = new EPimLoyCommException("Błąd w bibliotece komunikacyjnej", e);
                } finally {
                    try {
                        funDisconnect();
                    } catch (EPimLoyCommException _e) {
                        isError = true;
                        this.exception = _e;
                    }
                    taskDone = true;
                }
            }

            @Override
            public UdrStruct getResult() {
                return locResponse;
            }

            @Override
            public boolean isTaskDone() {
                return taskDone;
            }

            @Override
            public boolean isError() {
                return isError;
            }

            @Override
            public EPimLoyCommException getException() {
                return exception;
            }
        };
        long startTimeNanos = System.nanoTime();
        Thread locTaskThread = new Thread(new Runnable() {
            @Override
            public void run() {
                locTask.executeFunction();
            }
        });
        locTaskThread.start();

        boolean commFailed = true;
        long status = -1;
        do {
            if (locTask.isTaskDone() == false) {
                // Same timeout rule as the card lookup: it fires only while not connected, after
                // more than timeout whole seconds.
                if (connectionHandle <= 0 && TimeUnit.SECONDS.convert(System.nanoTime() - startTimeNanos, TimeUnit.NANOSECONDS) > timeout) {
                    delay = false;
                    break;
                }

                TTools.sleep(50);
                continue;
            }

            if (locTask.isError()) {
                throw locTask.getException();
            }

            try {
                status = locTask.getResult().getFieldBigDecimalValue("Response").longValue();
                commFailed = false;
            } catch (UdrException ex) {
                throw new EPimLoyCommException("Błąd podczas pobierania kodu odpowiedzi serwera");
            }
            break;
        } while (true);

        if (commFailed == false) {
            // A negative status is reported with the record-write operation type. Any other status
            // is logged with the points, receipt number, value and date.
            if (status < 0) {
                throw new EPimLoyCommException(status, EPimLoyCommException.PimOperationType.ZapiszRekord);
            } else {
                log.logEvent(Level.INFO, String.format("Pomyślnie przyznano lub odjęto klientowi punkty: points: %d, receipt: %s, receiptValue: %d, receiptDate: %s",
                        _transInfo.getAwardedPoints(), _transInfo.getReceiptSystemNumber(), _transInfo.getReceiptBruttoValue(), _transInfo.getReceiptDate()));
            }
        } else {
            // Unlike the card lookup, a timed-out award has no offline fallback and ends in an
            // exception after the worker is stopped.
            locTaskThread.stop();
            connectionHandle = -1;
            log.logEvent(Level.INFO, "Upłynął limit czasu żądania");
            throw new EPimLoyCommException("Upłynął limit czasu żądania");
        }
        log.logEvent(Level.FINER, "<- funAwardPoints()");
    }

    /**
     * The caller polls isTaskDone until it is true, and only then reads isError and getException,
     * or getResult. The fields behind these methods are written on the worker thread.
     */
    private interface IPimCommTask {

        void executeFunction();

        UdrStruct getResult();

        boolean isTaskDone();

        boolean isError();

        EPimLoyCommException getException();
    }

}
