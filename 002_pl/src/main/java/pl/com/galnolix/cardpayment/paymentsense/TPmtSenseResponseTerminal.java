/*
 * Holds one terminal's tid, status, currency and location, read once in the constructor from a
 * JSON object through TPmtSenseTools helpers. Instances come from TPmtSenseResponse.getAsTerminal
 * for a single-terminal reply and from TPmtSenseResponseTerminals for each element of its
 * terminals array.
 */
package pl.com.galnolix.cardpayment.paymentsense;

import static pl.com.galnolix.cardpayment.paymentsense.TPmtSenseTools.*;

import org.json.JSONObject;

/**
 * Informacje o terminalu
 * <p>
 * tid - identyfikator terminala
 * status - status terminala [AVAILABLE/BUSY]
 * currency - waluta
 * location - lokalizacja
 */
public class TPmtSenseResponseTerminal {

    private static final String JSON_TID = "tid";
    private static final String JSON_STATUS = "status";
    private static final String JSON_CURRENCY = "currency";
    private static final String JSON_LOCATION = "location";

    private JSONObject json;
    private String tid;
    /**
     * Status is mapped to TERMINAL_STATUS by a helper, while the other three fields stay as text.
     */
    private TERMINAL_STATUS status;
    private String currency;
    private String location;

    /**
     * json is the object passed in, not a copy, and getJSON returns that same instance.
     */
    public TPmtSenseResponseTerminal(JSONObject json) {
        this.json = json;
        this.tid = getValueAsString(json, JSON_TID);
        this.status = getValueAsTerminalStatus(json, JSON_STATUS);
        this.currency = getValueAsString(json, JSON_CURRENCY);
        this.location = getValueAsString(json, JSON_LOCATION);
    }

    public JSONObject getJSON() {
        return json;
    }

    public String getTid() {
        return tid;
    }

    public TERMINAL_STATUS getStatus() {
        return status;
    }

    public String getCurrency() {
        return currency;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Status terminala
     */
    enum TERMINAL_STATUS {
        AVAILABLE,
        BUSY,
        UNKNOWN
    }

}
