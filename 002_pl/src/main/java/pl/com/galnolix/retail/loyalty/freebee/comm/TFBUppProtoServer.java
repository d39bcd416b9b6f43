/*
 * Server side of the upper layer: it decodes method calls arriving from a client into typed calls
 * on the IFBUppProtoClient listener, and it pushes an authUser call with a customer card id back
 * to the client. It owns a TFBMedProto built with isServer true, so its own requests go out as
 * RequestAsync with ids above 1000. Each handled call returns null as the reply params. An
 * exception from the listener passes up to TFBMedProto, which answers with an error or exception
 * packet.
 */
package pl.com.galnolix.retail.loyalty.freebee.comm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;

/**
 * Protokół upper level protocol for Freebee.
 */
class TFBUppProtoServer implements IFBMethodReceiveListener, IFBUppProtoServer {

    private final TFBMedProto medProto;
    private final IFBUppProtoClient uppProtoListener;

    TFBUppProtoServer(IEventJournal log,
            IFBUppProtoClient uppProtoListener,
            IFBLowProto lowProto,
            String applicationName, String applicationVersion,
            String tid, String lang, int responseTimeutMs) {
        this.uppProtoListener = uppProtoListener;
        medProto = new TFBMedProto(log, true, lowProto, this, applicationName, applicationVersion, tid, lang, responseTimeutMs);
    }

    /**
     * Wywołanie zwrotne, kiedy pojawi się pakiet dla serwera.
     * Obsługiwane są funkcje w kierunku klient &gt;&gt; serwer:
     * authUser, beginTransaction, endTransaction, startTransaction.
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
            uppProtoListener.authUser();
            return null;
        } else if (method.equals("beginTransaction")) {
            // getString and getDouble throw JSONException when a key is missing or has the wrong
            // type.
            String transactionId = params.getString("transaction_id");
            uppProtoListener.beginTransaction(transactionId);
            return null;
        } else if (method.equals("endTransaction")) {
            String transactionId = params.getString("transaction_id");
            String receiptId = params.getString("receipt_id");
            double sum = params.getDouble("sum");
            String sellerId = params.getString("seller_id");
            uppProtoListener.endTransaction(transactionId, receiptId, sum, sellerId);
            return null;
        } else if (method.equals("startTransaction")) {
            String transactionId = params.getString("transaction_id");
            String receiptId = params.getString("receipt_id");
            double sum = params.getDouble("sum");
            String sellerId = params.getString("seller_id");
            // Products are read one at a time; if the products key is missing or an entry is
            // malformed, the JSONException stops the loop and the products read so far are passed
            // on. Example: three entries where the second lacks type give an array of one product.
            List<TFBProduct> arr = new ArrayList<TFBProduct>();

            try {
                JSONArray jsonProducts = params.getJSONArray("products");
                for (int i = 0; i < jsonProducts.length(); i++) {
                    JSONObject obj = jsonProducts.getJSONObject(i);
                    arr.add(new TFBProduct(obj));
                }
            } catch (JSONException e) {
            }
            TFBProduct[] products = arr.toArray(new TFBProduct[arr.size()]);
            uppProtoListener.startTransaction(transactionId, receiptId, sum, sellerId, products);
            return null;
        } else {
            // An unknown method name becomes an exception packet sent back to the caller.
            throw new EFBIOException("Metoda " + method + " nie jest obsługiwana przez serwer.");
        }
    }

    /**
     * Blocks in sendAndReceive until the client replies or the response timeout passes.
     */
    @Override
    public void authUserAsync(String customerCardId) throws EFBNativeError, EFBIOException {
        JSONObject object = new JSONObject();
        object.put("customer_card_id", customerCardId);
        medProto.sendAndReceive("authUser", object);
    }
}
