package pl.com.galnolix.cardpayment.paymentsense;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * HTTP client for the terminal service: builds URLs, sends JSON bodies and retries on transport
 * errors.
 */
class TPmtSenseEngine {
    /**
     * Number of attempts per request; only non-EPmtSenseException failures use up an attempt.
     */
    private static final int TIMEOUT_MAX_RETRY = 3;
    /**
     * Used for both connect and read timeout, in milliseconds.
     */
    private static final int TIMEOUT_CONNECT = 5000;
    /**
     * Pause used by timeout(), in milliseconds; sendRequest itself does not sleep between
     * attempts.
     */
    private static final int TIMEOUT_RETRY = 1000;
    private static final String HTTP_HEADER_ACCEPT = "Accept";
    private static final String HTTP_HEADER_AUTHORIZATION = "Authorization";
    private static final String HTTP_HEADER_BASIC = "Basic ";
    private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * Versioned media type the service expects in the Accept header.
     */
    private static final String HTTP_HEADER_ACCEPT_VALUE = "application/connect.v2+json";
    private static final String HTTP_HEADER_SOFTWARE_HOUSE = "Software-House-Id";
    private static final String HTTP_HEADER_INSTALLER = "Installer-Id";
    private static final String URL_TERMINALS = "/pac/terminals";
    private static final String URL_TERMINAL = "/pac/terminals/%s";
    private static final String URL_TRANSACTION = "/pac/terminals/%s/transactions";
    private static final String URL_TRANSACTION_SIGNATURE = "/pac/terminals/%s/transactions/%s/signature";
    private static final String URL_TRANSACTION_ID = "/pac/terminals/%s/transactions/%s";
    private static final String URL_REPORTS = "/pac/terminals/%s/reports";
    private static final String URL_REPORTS_ID = "/pac/terminals/%s/reports/%s";
    private static final String JSON_TRANSACTIONTYPE = "transactionType";
    private static final String JSON_CURRENCY = "currency";
    private static final String JSON_AMOUNT = "amount";
    private static final String JSON_AMOUNTCASHBACK = "amountCashback";
    private static final String JSON_CARDHOLDERNOTPRESENT = "cardholderNotPresent";
    private static final String JSON_ACCEPTED = "accepted";
    private static final String JSON_REPORTTYPE = "reportType";
    private final IEventJournal log;
    private String url;
    private String basicAuth;
    private int timeout = TIMEOUT_CONNECT;
    /**
     * Default value sent in the Software-House-Id header; nothing in this class changes it.
     */
    private String softwareHouseId = "SOFTWARE-HOUSE-ID";
    private String installerId;

    /**
     * Tworzy obiekt typu TPmtSenseEngine
     *
     * @param log       {@link IEventJournal} dziennik zdarzeń
     * @param host      {@link String} adres serwera Pmt Sense
     * @param password  {@link String} password
     * @param number    {@link String} identyfikator wysyłany w nagłówku Installer-Id
     * @param installer nazwa użytkownika do autoryzacji Basic
     */
    TPmtSenseEngine(final IEventJournal log, final String host, final String password, final String number, final int installer) {
        super();
        this.log = log;
        // A host without a scheme is taken as HTTPS; any value starting with "http" (including
        // "https") is used as given.
        url = host.startsWith("http") ? host : String.format("https://%s", host);
        installerId = number;
        // Basic credentials are "installer:password" in Base64, so the int installer is the user
        // name and number goes only to Installer-Id.
        basicAuth = HTTP_HEADER_BASIC
                + TTools.base64Encode(installer + ":" + password);
    }

    /**
     * Usypia wykonanie na czas przerwy między kolejnymi próbami
     */
    public void timeout() {
        // Blocks the calling thread; callers polling a transaction or report use this between
        // polls.
        TTools.sleep(TIMEOUT_RETRY);
    }

    /**
     * Zwraca informacje o terminalach
     *
     * @return obiekt odpowiedzi {@link TPmtSenseResponse}
     * @throws EPmtSenseException błąd operacji PmtSense
     */
    public TPmtSenseResponse getTerminals() throws EPmtSenseException {
        return sendRequest(getURLTerminals(), REQUEST_METHOD.GET);
    }

    /**
     * Zwraca informacje o wskazanym terminalu
     *
     * @param tid identyfikator terminala
     * @return obiekt odpowiedzi {@link TPmtSenseResponse}
     * @throws EPmtSenseException błąd operacji PmtSense
     */
    public TPmtSenseResponse getTerminal(final String tid) throws EPmtSenseException {
        return sendRequest(getURLTerminal(tid), REQUEST_METHOD.GET);
    }

    /**
     * Rozpocznij transakcję
     *
     * @param tid             identyfikator terminala
     * @param type            {@link TPmtSenseResponseTransaction.TRANSACTION_TYPE} rodzaj transakcji
     * @param currency        {@link String} waluta
     * @param amountTotal     {@link INumber} łączna wartość transakcji
     * @param amountCashback  {@link INumber} opcjonalna wartość transakcji cashback
     * @param noCardInserted  czy posiadacz karty jest nieobecny
     * @return obiekt odpowiedzi {@link TPmtSenseResponse}
     * @throws EPmtSenseException błąd operacji PmtSense
     */
    public TPmtSenseResponse startTransaction(final String tid,
                                              final TPmtSenseResponseTransaction.TRANSACTION_TYPE type,
                                              final String currency,
                                              final INumber amountTotal,
                                              final INumber amountCashback,
                                              final boolean noCardInserted) throws EPmtSenseException {
        JSONObject json = new JSONObject();
        json.put(JSON_TRANSACTIONTYPE, type.toString());
        json.put(JSON_CURRENCY, currency);
        json.put(JSON_AMOUNT, parseNumber(amountTotal));
        // Cashback is sent only when present and greater than zero, so zero or null leaves the
        // field out of the body.
        if (amountCashback != null && amountCashback.isPositive())
            json.put(JSON_AMOUNTCASHBACK, parseNumber(amountCashback));
        // Always sent, so false is explicit rather than omitted.
        json.put(JSON_CARDHOLDERNOTPRESENT, noCardInserted);
        return sendRequest(getURLTransaction(tid), REQUEST_METHOD.POST, json);
    }

    /**
     * Zwróć informacje o transakcji
     *
     * @param tid           identyfikator terminala
     * @param transactionId identyfikator transakcji
     * @return obiekt odpowiedzi {@link TPmtSenseResponse}
     * @throws EPmtSenseException błąd operacji PmtSence
     */
    public TPmtSenseResponse getTransaction(final String tid, final String transactionId) throws EPmtSenseException {
        return sendRequest(getURLTransaction(tid, transactionId), REQUEST_METHOD.GET);
    }

    /**
     * Anuluj transakcję
     *
     * @param tid           identyfikator terminala
     * @param transactionId identyfikator transakcji
     * @return obiekt odpowiedzi {@link TPmtSenseResponse}
     * @throws EPmtSenseException błąd operacji PmtSence
     */
    public TPmtSenseResponse cancelTransaction(final String tid, final String transactionId) throws EPmtSenseException {
        // Cancellation uses DELETE on the transaction URL, the same URL used to read it.
        return sendRequest(getURLTransaction(tid, transactionId), REQUEST_METHOD.DELETE);
    }

    /**
     * Potwierdzenie podpisu transakcji
     *
     * @param tid           identyfikator terminala
     * @param transactionId identyfikator transakcji
     * @param accepted      czy transakcja zaakceptowana
     * @return obiekt odpowiedzi {@link TPmtSenseResponse}
     * @throws EPmtSenseException błąd operacji PmtSence
     */
    public TPmtSenseResponse acceptTransaction(final String tid, final String transactionId, final boolean accepted) throws EPmtSenseException {
        JSONObject json = new JSONObject();
        json.put(JSON_ACCEPTED, accepted);
        // Signature answer goes to the signature sub-resource with PUT.
        return sendRequest(getURLTransactionSignature(tid, transactionId), REQUEST_METHOD.PUT, json);
    }

    /**
     * Rozpocznij raport
     *
     * @param tid  identyfikator terminala
     * @param type {@link TPmtSenseResponseReport.REPORT_TYPE} typ raportu
     * @return obiekt odpowiedzi {@link TPmtSenseResponse}
     * @throws EPmtSenseException błąd operacji PmtSence
     */
    public TPmtSenseResponse startReport(final String tid, TPmtSenseResponseReport.REPORT_TYPE type) throws EPmtSenseException {
        JSONObject json = new JSONObject();
        json.put(JSON_REPORTTYPE, type.toString());
        return sendRequest(getURLReports(tid), REQUEST_METHOD.POST, json);
    }

    /**
     * Pobierz raport
     *
     * @param tid      identyfikator terminala
     * @param reportId identyfikator raportu
     * @return obiekt odpowiedzi {@link TPmtSenseResponse}
     * @throws EPmtSenseException błąd operacji PmtSence
     */
    public TPmtSenseResponse getReport(final String tid, final String reportId) throws EPmtSenseException {
        return sendRequest(getURLReports(tid, reportId), REQUEST_METHOD.GET);
    }

    // kwota w groszach
    private int parseNumber(INumber amount) {
        // Converts to minor units: 12.34 becomes 1234; asInt keeps only the whole part of any
        // extra digits.
        return amount.multiply(TNumbersFactory.HUNDRED).asInt();
    }

    private String getURLTerminals() {
        // Formats url + path with no arguments, so a '%' in the base URL would be read as a format
        // specifier.
        return String.format(url + URL_TERMINALS);
    }

    private String getURLTerminal(final String tid) {
        // The base URL is joined before formatting, so it is also parsed as a format string.
        return String.format(url + URL_TERMINAL, tid);
    }

    private String getURLTransaction(final String tid) {
        return String.format(url + URL_TRANSACTION, tid);
    }

    private String getURLTransaction(final String tid, final String transactionId) {
        return String.format(url + URL_TRANSACTION_ID, tid, transactionId);
    }

    private String getURLTransactionSignature(final String tid, final String transactionId) {
        return String.format(url + URL_TRANSACTION_SIGNATURE, tid, transactionId);
    }

    private String getURLReports(final String tid) {
        return String.format(url + URL_REPORTS, tid);
    }

    private String getURLReports(final String tid, final String reportId) {
        return String.format(url + URL_REPORTS_ID, tid, reportId);
    }

    /**
     * Wywołaj żądanie podaną metodą bez treści
     *
     * @param url           adres żądania {@link String}
     * @param requestMethod metoda protokołu HTTP {@link REQUEST_METHOD}
     * @return obiekt odpowiedzi {@link TPmtSenseResponse}
     * @throws EPmtSenseException błąd operacji PmtSence
     */
    private TPmtSenseResponse sendRequest(final String url, REQUEST_METHOD requestMethod) throws EPmtSenseException {
        return sendRequest(url, requestMethod, null);
    }

    /**
     * Wywołaj żądanie podaną metodą
     *
     * @param url          adres żądania {@link String}
     * @param method       metoda protokołu HTTP {@link REQUEST_METHOD}
     * @param jsonFormData parametry w formacie JSON {@link JSONObject}
     * @return obiekt odpowiedzi {@link TPmtSenseResponse}
     * @throws EPmtSenseException błąd operacji PmtSence
     */
    private TPmtSenseResponse sendRequest(final String url, REQUEST_METHOD method, JSONObject jsonFormData) throws EPmtSenseException {
        Exception exceptionInfo = null;
        int trial = 0;
        // Retries only on transport or parsing errors; an HTTP error status produces
        // EPmtSenseException inside the response and ends the loop at once.
        while (trial < TIMEOUT_MAX_RETRY) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // The verifier passes through to the JVM default, so plain HTTP hosts skip this
                // step.
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(new TPmtSenseHostnameVerifier());
                }
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                // Output is enabled only when there is a body; GET and DELETE send none.
                connection.setDoOutput(jsonFormData != null);
                connection.setDoInput(true);
                connection.setRequestMethod(method.toString());
                connection.setRequestProperty(HTTP_HEADER_ACCEPT, HTTP_HEADER_ACCEPT_VALUE);
                connection.setRequestProperty(HTTP_HEADER_AUTHORIZATION, basicAuth);
                // Content-Type is sent on every request, even those without a body.
                connection.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, "application/json");
                connection.setRequestProperty(HTTP_HEADER_SOFTWARE_HOUSE, softwareHouseId);
                connection.setRequestProperty(HTTP_HEADER_INSTALLER, installerId);
                log.logEvent(Level.FINE, "-> " + method.toString() + " " + url);
                if (jsonFormData != null) {
                    // The full request body is logged at FINE, including amounts.
                    log.logEvent(Level.FINE, "   " + jsonFormData.toString());
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    // writeBytes keeps only the low byte of each char, so non-ASCII text in the
                    // JSON is not sent as UTF-8.
                    out.writeBytes(jsonFormData.toString());
                    out.flush();
                    out.close();
                }
                int errorCode = connection.getResponseCode();
                BufferedReader in = null;
                // Success codes read the normal stream; any other status reads the error stream so
                // the server's error JSON reaches TPmtSenseResponse.
                switch (errorCode) {
                    case HttpURLConnection.HTTP_OK:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_ACCEPTED:
                        in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        break;
                    default:
                        in = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                        break;
                }
                String line;
                String response = new String();
                while ((line = in.readLine()) != null) {
                    // Line breaks are dropped; this is harmless for JSON.
                    response = response + line;
                }
                in.close();
                connection.disconnect();
                log.logEvent(Level.FINE, "<- [" + errorCode + "] " + response);
                // Throws EPmtSenseException for non-success statuses, which the catch below
                // rethrows without retry.
                return new TPmtSenseResponse(errorCode, response);
            } catch (EPmtSenseException e) {
                log.logEvent(Level.SEVERE, e.getLocalizedMessage());
                throw e;
            } catch (Exception e) {
                log.logEvent(Level.SEVERE, Messages.getInstance().getString("TPmtSenseEngine.Blad_komunikacji"), e);
                // Only the last failure is kept for the final message.
                exceptionInfo = e;
            }
            trial++;
        }
        // exceptionInfo is always set here, since the loop ends only after a caught exception; the
        // else branch is a fallback.
        if (exceptionInfo != null) {
            throw new EPmtSenseException(Messages.getInstance().getString("TPmtSenseEngine.Blad_komunikacji")
                    + "\n" + exceptionInfo.getClass().getSimpleName() + ": " + exceptionInfo.getMessage());
        } else {
            throw new EPmtSenseException(Messages.getInstance().getString("TPmtSenseEngine.Blad_komunikacji"));
        }
    }

    /// Definicje \\\

    private enum REQUEST_METHOD {
        POST, GET, PUT, DELETE
    }

    private class TPmtSenseHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(final String s, final SSLSession sslSession) {
            // Delegates to the default verifier, so hostname checking behaves the same as with no
            // custom verifier set.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }
}
