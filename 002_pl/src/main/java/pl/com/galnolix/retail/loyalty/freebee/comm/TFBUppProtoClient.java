package pl.com.galnolix.retail.loyalty.freebee.comm;

import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Protokół upper level protocol for Freebee.
 */
class TFBUppProtoClient implements IFBMethodReceiveListener, IFBUppProtoClient {

    private final TFBMedProto medProto;
    private final IFBUppProtoServer uppProtoListener;

    TFBUppProtoClient(IEventJournal log,
            IFBUppProtoServer uppProtoListener,
            IFBLowProto lowProto,
            String applicationName, String applicationVersion,
            String tid, String lang, int responseTimeutMs) {
        this.uppProtoListener = uppProtoListener;
        // false marks this end as client, so its request ids stay in 1..999.
        medProto = new TFBMedProto(log, false, lowProto, this, applicationName, applicationVersion, tid, lang, responseTimeutMs);
    }

    /**
     * Wywołanie zwrotne, kiedy pojawi się pakiet dla klienta.
     * Obsługiwana jest jedna funkcja w kierunku serwer &gt;&gt; klient: authUser.
     *
     * @param method Nazwa funkcji.
     * @param params Lista parametrów zawarta w obiekcie JSON, tej funkcji.
     * @return Obiekt JSON, który  jest zwracany zleceniodawcy
     * @throws EFBNativeError Błąd zgłoszony przez obsługę funkcji.
     * @throws EFBIOException Błąd IO lub nieobsługiwana funkcja.
     */
    @Override
    public JSONObject onPacketReceived(String method, JSONObject params) throws EFBNativeError, EFBIOException {
        if (method.equals("authUser")) {
            String customerCardId = params.getString("customer_card_id");
            // Returns null, so the response carries no params; exceptions from the listener become
            // error or exception replies.
            uppProtoListener.authUserAsync(customerCardId);
            return null;
        } else {
            throw new EFBIOException("Metoda " + method + " nie jest obsługiwana przez klienta komunikacji.");
        }
    }

    @Override
    public void authUser() throws EFBNativeError, EFBIOException {
        medProto.sendAndReceive("authUser", null);
    }

    @Override
    public void beginTransaction(String transactionId) throws EFBNativeError, EFBIOException {
        JSONObject method = new JSONObject();
        method.put("transaction_id", transactionId);
        medProto.sendAndReceive("beginTransaction", method);
    }

    @Override
    public void endTransaction(String transactionId, String receiptId, double sum, final String sellerId) throws EFBNativeError, EFBIOException {
        JSONObject method = new JSONObject();
        method.put("transaction_id", transactionId);
        method.put("receipt_id", receiptId);
        method.put("sum", sum);
        method.put("seller_id", sellerId);
        medProto.sendAndReceive("endTransaction", method);
    }

    @Override
    public void startTransaction(String transactionId, String receiptId, double sum, String sellerId, TFBProduct[] products) throws EFBNativeError, EFBIOException {
        JSONObject method = new JSONObject();
        method.put("transaction_id", transactionId);
        method.put("receipt_id", receiptId);
        method.put("sum", sum);
        method.put("seller_id", sellerId);
        for (TFBProduct product : products) {
            method.append("products", product);
        }
        medProto.sendAndReceive("startTransaction", method);
    }
}
