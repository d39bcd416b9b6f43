/*
 * Talks to the loyalty server over HTTP with JSON and replays queued add-points requests. Each
 * request method fills an ordered parameter map with the action, the call's fields, a utn, pos_id
 * and, last, a hash over everything before it. The map is wrapped in TProfitCardLoyTransactionInfo
 * and posted by sendAndReceive on a worker thread capped at timeout seconds. A non-200 reply comes
 * back as null, which most callers turn into a no-response exception. Failed add-points requests
 * are saved to the service's unsent store, and sendTransaction later resends them, mapping each
 * outcome to a retry, fail or abort level.
 */
package pl.com.galnolix.retail.loyalty.profitcard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import org.json.JSONObject;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.document.sale.shared.ISaleTransactionInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.profitcard.TProfitCardLoyTransactionInfo.EProfitCardCommand;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.unsent.EUnsentException;
import pl.com.galnolix.unsent.IUnsentTransaction;
import pl.com.galnolix.unsent.IUnsentTransactionExporter;

class TProfitCardLoyCommClient implements IUnsentTransactionExporter, IProfitCardCommClientExternal {

    /**
     * Seconds that sendAndReceive waits for a whole request, connection and reply included.
     */
    private final int timeout;
    private final String host;
    private final String posId;
    /**
     * Prefixed to the checksum input; it is never itself placed among the sent parameters.
     */
    private final String privKey;
    /**
     * Set only by the service-bound constructor; funAddPoints reaches the unsent store through it.
     */
    private final TProfitCardLoyService service;
    private final IEventJournal log;

    /**
     * Service-bound setup: the host comes from COM_Host, the timeout from the caller and the log
     * from the service, so thisService must not be null here.
     */
    TProfitCardLoyCommClient(TProfitCardLoyService thisService, ISIngleSectionConfigParams configurationParams, int timeout) {
        this.timeout = timeout;
        // The default has no protocol, so new URL in TConnectionThread throws and every request
        // fails until a host URL is configured.
        this.host = configurationParams.readParamAsStringWithDefault("COM_Host", "0.0.0.0");
        this.privKey = configurationParams.readParamAsStringWithDefault("priv_key", "");
        this.posId = configurationParams.readParamAsStringWithDefault("pos_id", "");
        this.service = thisService;
        this.log = service.log;
    }

    /**
     * Standalone setup with its own log; the host comes from Host_Address and the timeout from
     * ConnectionTimeout, 15 seconds when absent.
     */
    TProfitCardLoyCommClient(final ISIngleSectionConfigParams configurationParams, IEventJournal log) {
        this.timeout = configurationParams.readParamAsIntWithDefault("ConnectionTimeout", 15);
        this.host = configurationParams.readParamAsStringWithDefault("Host_Address", "0.0.0.0");
        this.privKey = configurationParams.readParamAsStringWithDefault("priv_key", "");
        this.posId = configurationParams.readParamAsStringWithDefault("pos_id", "");
        this.service = null;
        this.log = log;
    }

    /**
     * Returns null when the server answers with a non-200 status; a positive response_code throws
     * with the server's code and error text, while zero or below yields the card info.
     */
    TProfitCardCardInfo funGetCardDetails(String cardToken) throws EProfitCardLoyException {
        String utn = getNewUtn();
        LinkedHashMap<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("action", EProfitCardCommand.GetCardDetails.getAction());
        parameters.put("card_nr", cardToken);
        parameters.put("utn", utn);
        parameters.put("pos_id", posId);
        // The hash must be the last entry: it covers every value already in the map in insertion
        // order, so reordering parameters changes it and anything added afterwards is not covered.
        parameters.put("hash", calculateCheckSum(privKey, parameters));
        TProfitCardLoyTransactionInfo query = new TProfitCardLoyTransactionInfo(parameters);
        query.setTransactionId(utn);
        JSONObject resultJSON = sendAndReceive(query);
        TProfitCardCardInfo result = null;
        if (resultJSON != null) {
            result = new TProfitCardCardInfo(cardToken, resultJSON);
            if (result.getResponseCode() > 0) {
                throw new EProfitCardLoyException(result.getResponseCode(), result.getErrorMessage());
            }
        }
        return result;
    }

    /**
     * Success, meaning response_code zero or below, returns the raw reply. The utn is reused when
     * the input is a TProfitCardLoyTransactionInfo with a non-empty id; otherwise a new one is
     * made.
     */
    JSONObject funAddPoints(ISaleTransactionInfo saleTransactionInfo) throws EProfitCardLoyException, ELoyaltyException {
        String utn = "";
        if (saleTransactionInfo instanceof TProfitCardLoyTransactionInfo) {
            TProfitCardLoyTransactionInfo _transactionInfo = (TProfitCardLoyTransactionInfo) saleTransactionInfo;
            if (!_transactionInfo.getTransactionId().isEmpty()) {
                utn = _transactionInfo.getTransactionId();
            } else {
                utn = getNewUtn();
            }
        } else {
            utn = getNewUtn();
        }

        LinkedHashMap<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("action", EProfitCardCommand.AddPoints.getAction());
        parameters.put("card_nr", saleTransactionInfo.getCustomerCard());
        parameters.put("date", saleTransactionInfo.getTransactionTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"));
        // value and value_full both carry the transaction total with two decimals.
        parameters.put("value", saleTransactionInfo.getTransactionValue().toStringFormatted("0.00"));
        parameters.put("value_full", saleTransactionInfo.getTransactionValue().toStringFormatted("0.00"));
        parameters.put("receipt", saleTransactionInfo.getSystemNumber());
        parameters.put("source", "1");
        parameters.put("cashiers_number", saleTransactionInfo.getCashierNumber());
        parameters.put("transaction_items", getTransactionItems(saleTransactionInfo));
        parameters.put("utn", utn);
        parameters.put("pos_id", posId);
        parameters.put("hash", calculateCheckSum(privKey, parameters));
        TProfitCardLoyTransactionInfo query = new TProfitCardLoyTransactionInfo(parameters);
        query.setTransactionId(utn);

        // The utn is stored on the sale before sending, so the sale keeps it even if the request
        // ends up offline.
        saleTransactionInfo.setLoyaltyTransactionId(utn);
        JSONObject resultJSON = null;
        try {
            resultJSON = sendAndReceive(query);
            if (resultJSON != null) {
                // Code 1 makes the method rebuild and resend the whole request by calling itself;
                // a new utn and hash are generated unless the input carries its own id.
                if (resultJSON.getInt("response_code") <= 0) {
                    return resultJSON;
                } else if (resultJSON.getInt("response_code") == 1) {
                    // Response code 1: send the transaction again.
                    return funAddPoints(saleTransactionInfo);
                } else {
                    throw new EProfitCardLoyException(resultJSON.getInt("response_code"), resultJSON.getString("error"));
                }
            } else {
                throw new EProfitCardLoyException("Brak odpowiedzi serwera");
            }
        } catch (EProfitCardLoyException ex) {
            // Every EProfitCardLoyException from the try lands here, including timeouts, a missing
            // reply and server codes above 1. The query is queued for sendTransaction, a failure
            // to queue is ignored, and the caller only sees the offline message.
            try {
                service.unsentDb.saveTransaction(query);
            } catch (Exception ex1) {

            }
            throw new EProfitCardLoyException("Transakcja OFFLINE. Punkty zostaną wysłane później");
        }
    }

    /**
     * Builds one map per sale line, in sale order: barcode, quantity with three decimals and base
     * price with two. All values are strings, which the String cast in calculateCheckSum depends
     * on.
     */
    private ArrayList<LinkedHashMap<String, Object>> getTransactionItems(ISaleTransactionInfo saleTransactionInfo) throws ELoyaltyException {
        ArrayList<LinkedHashMap<String, Object>> iteml = new ArrayList<>();
        for (int i = 0; i < saleTransactionInfo.getItemsCount(); i++) {
            LinkedHashMap<String, Object> item = new LinkedHashMap<>();
            item.put("code", saleTransactionInfo.getItemBarcode(i));
            item.put("amount", saleTransactionInfo.getItemQuantity(i).toStringFormatted("0.000"));
            item.put("value", saleTransactionInfo.getItemBasePrice(i).toStringFormatted("0.00"));
            iteml.add(item);
        }
        return iteml;
    }

    /**
     * Register, confirm, authorize and the coupon calls return the reply as is; only a missing
     * reply throws, so callers must check response_code themselves.
     */
    JSONObject funRegisterCard(String cardToken, String cellphone) throws EProfitCardLoyException {
        String utn = getNewUtn();
        LinkedHashMap<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("action", EProfitCardCommand.RegisterCard.getAction());
        parameters.put("card_nr", cardToken);
        parameters.put("cellphone_number", cellphone);
        parameters.put("utn", utn);
        parameters.put("pos_id", posId);
        parameters.put("hash", calculateCheckSum(privKey, parameters));
        TProfitCardLoyTransactionInfo query = new TProfitCardLoyTransactionInfo(parameters);
        query.setTransactionId(utn);
        JSONObject resultJSON = sendAndReceive(query);
        if (resultJSON != null) {
            return resultJSON;
        } else {
            throw new EProfitCardLoyException("Brak odpowiedzi serwera");
        }
    }

    JSONObject funAwardConfirm(TProfitCardLoyCallbackInfo callbackInfo) throws EProfitCardLoyException {
        String utn = "";
        // A utn is present only when the callback info came from the direct constructor;
        // JSON-built callbacks get a fresh one.
        if (callbackInfo.getUtn() != null) {
            utn = callbackInfo.getUtn();
        } else {
            utn = getNewUtn();
        }
        LinkedHashMap<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("action", EProfitCardCommand.AwardConfirm.getAction());
        parameters.put("card_nr", callbackInfo.getCardNumber());
        parameters.put("award_id", callbackInfo.getAwardId());
        parameters.put("award_quantity", callbackInfo.getAwardQuantity());
        // The barcode format is fixed here, not taken from the callback.
        parameters.put("barcode_format", "EAN13");
        parameters.put("utn", utn);
        parameters.put("pos_id", posId);
        parameters.put("hash", calculateCheckSum(privKey, parameters));
        TProfitCardLoyTransactionInfo query = new TProfitCardLoyTransactionInfo(parameters);
        query.setTransactionId(utn);
        JSONObject resultJSON = sendAndReceive(query);
        if (resultJSON != null) {
            return resultJSON;
        } else {
            throw new EProfitCardLoyException("Brak odpowiedzi serwera");
        }
    }

    JSONObject funAwardAuthorize(String cardNumber) throws EProfitCardLoyException {
        String utn = getNewUtn();
        LinkedHashMap<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("action", EProfitCardCommand.AwardAuthorize.getAction());
        parameters.put("card_nr", cardNumber);
        parameters.put("utn", utn);
        parameters.put("pos_id", posId);
        parameters.put("hash", calculateCheckSum(privKey, parameters));
        TProfitCardLoyTransactionInfo query = new TProfitCardLoyTransactionInfo(parameters);
        query.setTransactionId(utn);
        JSONObject resultJSON = sendAndReceive(query);
        if (resultJSON != null) {
            // The request's utn is added to the returned JSON, so the caller can read which utn
            // the authorization used.
            resultJSON.put("utn", utn);
            return resultJSON;
        } else {
            throw new EProfitCardLoyException("Brak odpowiedzi serwera");
        }
    }

    @Override
    public JSONObject funUseCoupon(String couponNumber, String cardNumber) throws EProfitCardLoyException {
        String utn = getNewUtn();
        LinkedHashMap<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("action", EProfitCardCommand.UseCoupon.getAction());
        parameters.put("card_nr", cardNumber);
        parameters.put("barcode", couponNumber);
        parameters.put("utn", utn);
        parameters.put("pos_id", posId);
        parameters.put("hash", calculateCheckSum(privKey, parameters));
        TProfitCardLoyTransactionInfo query = new TProfitCardLoyTransactionInfo(parameters);
        query.setTransactionId(utn);
        JSONObject resultJSON = sendAndReceive(query);
        if (resultJSON != null) {
            return resultJSON;
        } else {
            throw new EProfitCardLoyException("Brak odpowiedzi serwera");
        }
    }

    @Override
    public JSONObject funVerifyCoupon(String couponNumber) throws EProfitCardLoyException {
        String utn = getNewUtn();
        LinkedHashMap<String, Object> parameters = new LinkedHashMap<>();
        parameters.put("action", EProfitCardCommand.VerifyCoupon.getAction());
        // Coupon verification sends no card number, only the barcode.
        parameters.put("barcode", couponNumber);
        parameters.put("utn", utn);
        parameters.put("pos_id", posId);
        parameters.put("hash", calculateCheckSum(privKey, parameters));
        TProfitCardLoyTransactionInfo query = new TProfitCardLoyTransactionInfo(parameters);
        query.setTransactionId(utn);
        JSONObject resultJSON = sendAndReceive(query);
        if (resultJSON != null) {
            return resultJSON;
        } else {
            throw new EProfitCardLoyException("Brak odpowiedzi serwera");
        }
    }

    private String getNewUtn() {
        // A random UUID without dashes, 32 hex characters, identifies each request.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * A fresh single-thread executor runs each request so the wait can be capped. A timeout gets
     * its own message; other failures, such as I/O errors, bad JSON or a bad URL, arrive wrapped
     * and are rethrown with the wrapper's message. shutdownNow interrupts the worker even when the
     * wait gave up.
     */
    private JSONObject sendAndReceive(TProfitCardLoyTransactionInfo transactionInfo) throws EProfitCardLoyException {
        TConnectionThread connectionTread = new TConnectionThread(transactionInfo);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<JSONObject> submit = executor.submit(connectionTread);
            return submit.get(timeout, TimeUnit.SECONDS);
        } catch (TimeoutException ex) {
            throw new EProfitCardLoyException("Brak połączenia (timeout)");
        } catch (Exception ex) {
            throw new EProfitCardLoyException(ex.getMessage(), ex);
        } finally {
            executor.shutdownNow();
        }

    }

    /**
     * Computes MD5 over privKey followed by the map values in insertion order: strings as is,
     * integers in decimal, and each item's string values for a list, while other value types add
     * nothing. For privKey k, action a, card 12, utn u and pos_id p the input is ka12up, and the
     * hex digest is lowercased.
     */
    private String calculateCheckSum(String privKey, LinkedHashMap<String, Object> parameters) {
        StringBuilder paramValuesConcat = new StringBuilder(privKey);
        for (Object val : parameters.values()) {
            if (val instanceof String) paramValuesConcat.append((String) val);
            if (val instanceof Integer) paramValuesConcat.append((Integer) val);
            if (val instanceof ArrayList) {
                ArrayList<LinkedHashMap<String, Object>> items = (ArrayList<LinkedHashMap<String, Object>>) val;
                for (LinkedHashMap<String, Object> item : items) {
                    for (Object itemval : item.values()) paramValuesConcat.append((String) itemval);
                }
            }
        }
        // Stays null only if MD5 is unavailable, in which case the hash parameter sent is null.
        String hexDigest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII values depends
            // on the platform.
            md5.update(paramValuesConcat.toString().getBytes());
            byte[] digest = md5.digest();
            hexDigest = TTools.bytes2HexString(digest).toLowerCase();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return hexDigest;
    }

    @Override
    public void sendTransaction(IUnsentTransaction transaction, boolean isLastTryBeforeDiscard) throws EUnsentException {
        JSONObject resultJSON = null;
        if (transaction instanceof TProfitCardLoyTransactionInfo) {
            TProfitCardLoyTransactionInfo trans = (TProfitCardLoyTransactionInfo) transaction;
            switch (trans.getCommand()) {
                case AddPoints:
                    try {
                        resultJSON = sendAndReceive(trans);
                    } catch (EProfitCardLoyException ex) {
                        throw new EUnsentException(EUnsentException.EUnsentErrorLevel.ueRetry, ex);
                    }
                    if (resultJSON != null) {
                        if (resultJSON.getInt("response_code") <= 0) {
                            // Logs the success with the card, receipt number, amount and the
                            // points_awarded field of the reply.
                            String msg = String.format("OfflineThr: Naliczono punkty. karta: %s, par: %s, kwota: %s, pkt.: %s", trans.getCustomerCard(), trans.getSystemNumber(), trans.getTransactionValue(), resultJSON.getInt("points_awarded"));
                            log.logEvent(Level.INFO, msg);
                        } else {
                            throw new EUnsentException(EUnsentException.EUnsentErrorLevel.ueFail, new EProfitCardLoyException(resultJSON.getInt("response_code"), resultJSON.getString("error")));
                        }
                    } else {
                        log.logEvent(Level.WARNING, "OfflineThr: Brak odpowiedzi serwera");
                        throw new EUnsentException(EUnsentException.EUnsentErrorLevel.ueRetry, new EProfitCardLoyException("Brak odpowiedzi serwera"));
                    }
                    break;
            }
        } else {
            throw new EUnsentException(EUnsentException.EUnsentErrorLevel.ueAbort);
        }
    }

    /**
     * Performs one POST of the transaction's JSON to host, run on the executor from
     * sendAndReceive.
     */
    private class TConnectionThread implements Callable<JSONObject> {

        /**
         * Kept as a field so the finally block can log the parsed reply, or null when none was
         * parsed.
         */
        JSONObject json = null;
        TProfitCardLoyTransactionInfo tr;

        TConnectionThread(TProfitCardLoyTransactionInfo tr) {
            this.tr = tr;
        }

        @Override
        public JSONObject call() throws Exception {
            log.logEvent(Level.FINEST, "-> " + tr.toJSON());
            try {
                // host must be a full URL with a protocol; it is the only endpoint for every
                // action.
                URL url = new URL(host);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setDoInput(true);
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestMethod("POST");
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(tr.toJSON());
                wr.flush();
                // Any status other than 200 returns null without reading the body; callers treat
                // null as no server response.
                if (con.getResponseCode() == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuffer strBuffer = new StringBuffer();
                    String line = null;
                    // Lines are joined without separators, which leaves JSON content intact.
                    while ((line = br.readLine()) != null) {
                        strBuffer.append(line);
                    }
                    br.close();

                    json = new JSONObject(strBuffer.toString());
                    return json;
                } else {

                    return null;
                }
            } finally {
                // Runs on success, on a null return and on an exception alike, logging the reply
                // at FINEST.
                log.logEvent(Level.FINEST, "<- " + (json != null ? json.toString() : "null"));
            }
        }
    }
}
