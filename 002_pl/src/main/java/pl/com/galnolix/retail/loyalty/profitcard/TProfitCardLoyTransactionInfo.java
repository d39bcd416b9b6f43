package pl.com.galnolix.retail.loyalty.profitcard;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.unsent.IUnsentTransaction;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Transakcja na potrzeby systemu lojalnościowego ProfitCard
 */
class TProfitCardLoyTransactionInfo implements IUnsentTransaction {
    /**
     * Counts failed send attempts. It is saved to XML, so the count survives restarts.
     */
    private int txErrorCounter;
    private LinkedHashMap<String, Object> data;
    private EProfitCardCommand command;
    /**
     * Empty until set, or until loaded from the utn field of saved JSON.
     */
    private String profitCardTransactionId = "";

    /** 
     * Polecenia komunikacji z ProfitCardem
     */
    static enum EProfitCardCommand {
        GetCardDetails,
        AddPoints,
        RegisterCard,
        AwardConfirm,
        AwardAuthorize,
        UseCoupon, 
        VerifyCoupon;

        /**
         * The action string is the constant's name, so renaming a constant changes what is sent
         * and breaks loading of saved transactions.
         */
        String getAction() {
            return name();
        }
    };

    /**
     * Konstruktor z elementu XML bazy
     *
     * @param element element zawierający transakcję i jej informację
     * @throws java.lang.Exception
     */
    TProfitCardLoyTransactionInfo(IXMLElement element) throws Exception {
        // wybierz element zawierajacy transakcję
        IXMLElement xmltx = element.getSubelement("TProfitCardTransaction");

        // pobierz liczbę wysyłek transakcji
        this.txErrorCounter = TTools.parseInt(xmltx.getSubelementValueNoThrow("TxErrorCounter"), 0);
        // wczytaj transakcję w postaci JSON
        fromJSON(xmltx.getSubelementValueNoThrow("JSON"));
    }

    /**
     * Konstruktor "prosty"
     *
     * @param data dane do komunikacji
     */
    TProfitCardLoyTransactionInfo(LinkedHashMap<String, Object> data) {
        // ustaw licznik prób wysyłki na zero
        this.txErrorCounter = 0;
        // ustaw
        this.data = data;
        // zapamiętaj polecenie
        command = EProfitCardCommand.valueOf((String) data.get("action"));
    }

    @Override
    public String getTransactionId() {
        return profitCardTransactionId;
    }

    public void setTransactionId(String id) {
        profitCardTransactionId = id;
    }

    @Override
    public TXMLElement toXml() {
        // stwórz element z polami transakcji
        TXMLElement xmltx = new TXMLElement("TProfitCardTransaction", "");
        // zapamiętaj liczbę wysyłek transakcji
        xmltx.addSubElement("TxErrorCounter", String.valueOf(txErrorCounter));
        // i dane do komunikacji w postaci JSON
        xmltx.addSubElement("JSON", toJSON());
        // zwróć element
        return xmltx;
    }

    @Override
    public void incTxErrorCounter() {
        txErrorCounter++;
    }

    @Override
    public int getTxErrorCounter() {
        return txErrorCounter;
    }

    /**
     * Wykonywane polecenie
     *
     * @return polecenie
     */
    public EProfitCardCommand getCommand() {
        return command;
    }

    /**
     * Wybierz wartość pola
     *
     * @param name nazwa pola
     * @return wartość pola
     */
    public Object getField(String name) {
        return data.get(name);
    }

    /**
     * Numer karty klienta
     *
     * @return numer karty klienta
     */
    public String getCustomerCard() {
        return (String) data.get("card_nr");
    }

    /**
     * Numer systemowy dokumentu
     *
     * @return numer systemowy dokumentu
     */
    public String getSystemNumber() {
        return (String) data.get("receipt");
    }

    /**
     * Wartość transakcji
     *
     * @return wartość transakcji
     */
    public String getTransactionValue() {
        return (String) data.get("value_full");
    }

    /**
     * Tworzenie wiadomosci JSON
     *
     * @return wiadomość w postaci JSON
     */
    public String toJSON() {
        // stwórz bufor
        StringBuilder json = new StringBuilder("{");
        // kolejne pola
        for (String name : data.keySet()) {
            // wybierz wartość
            Object value = data.get(name);
            // w zależności rodzaju wartości
            if (value instanceof String) {
                // dodaj ciąg
                json.append(String.format("\"%s\":\"%s\",", name, (String) value));
            } else if (value instanceof Integer) {
                // dodaj liczbę
                json.append(String.format("\"%s\":%d,", name, (Integer) value));
            } else if (value instanceof ArrayList<?>) {
                // dodaj listę
                StringBuilder list = new StringBuilder("[");
                // dodaj elementy
                ArrayList<LinkedHashMap<String, String>> arraylist = (ArrayList<LinkedHashMap<String, String>>) value;
                // elementy kolejno
                for (int i = 0; i < arraylist.size(); i++) {
                    // wybierz element
                    LinkedHashMap<String, String> el = arraylist.get(i);
                    // dodaj element
                    list.append("{");
                    // dodaj pola elementu
                    int p = 0;
                    // Items are written as strings whatever their type, with commas only between
                    // fields.
                    for (Object ename : el.keySet()) {
                        // wybierz element
                        list.append(String.format("\"%s\":\"%s\"", ename, el.get(ename)));
                        // nie ostatni element?
                        if (p < el.size() - 1) {
                            // dodaj przecinek
                            list.append(",");
                        }
                        p++;
                    }
                    // domknij element
                    list.append("}");
                    // nie ostatni element?
                    if (i < arraylist.size() - 1) {
                        // dodaj przecinek
                        list.append(",");
                    }
                }
                // domknij listę
                list.append("]");
                // dodaj listę
                json.append(String.format("\"%s\":%s,", name, list.toString()));
            }
        }
        // usuń ostatni znak przecinka
        json.setLength(json.length()-1);
        // domknij
        json.append("}");
        // zwróć JSON
        return json.toString();
    }

    /**
     * Wczytanie JSON
     *
     * @param json JSON do wczytania
     */
    private void fromJSON(String json) {
        // przetwarzaj JSON
        JSONObject jo = new JSONObject(json);
        // polecenie
        command = EProfitCardCommand.valueOf(jo.optString("action"));
        // identyfikator transakcji w systemie ProfitCard
        profitCardTransactionId = jo.optString("utn");
        // ustaw
        data = new LinkedHashMap<>();
        // ustaw dane
        data.put("action", jo.optString("action"));
        data.put("card_nr", jo.optString("card_nr"));
        data.put("date", jo.optString("date"));
        data.put("value", jo.optString("value"));
        data.put("value_full", jo.optString("value_full"));
        data.put("receipt", jo.optString("receipt"));
        data.put("source", jo.optString("source"));
        data.put("cashiers_number", jo.optString("cashiers_number"));
        data.put("transaction_items", getTransactionItems(jo.optJSONArray("transaction_items")));
        data.put("utn", jo.optString("utn"));
        data.put("pos_id", jo.optString("pos_id"));
        data.put("hash", jo.optString("hash"));
    }

    /**
     * Pozycje transakcji
     *
     * @param jarray tablica pozycji transakcji
     * @return lista pozycji transakcji
     */
    private ArrayList<LinkedHashMap<String, Object>> getTransactionItems(JSONArray jarray) {
        // ustaw
        ArrayList<LinkedHashMap<String, Object>> data = new ArrayList<>();
        // przejrzyj tablicę
        if (jarray != null) {
            for (int i = 0; i < jarray.length(); i++) {
                // wybierz element tablicy
                JSONObject jo = jarray.optJSONObject(i);
                // wczytaj go
                if (jo != null) {
                    // kod towaru
                    LinkedHashMap<String, Object> items = new LinkedHashMap<>();
                    // ustaw
                    items.put("code", jo.optString("code"));
                    // Amount and value are kept as strings, whatever their JSON type.
                    items.put("amount", jo.optString("amount"));
                    items.put("value", jo.optString("value"));
                    // zapamięaj pozycję
                    data.add(items);
                }
            }
        }
        // zwróć dane
        return data;
    }
}
