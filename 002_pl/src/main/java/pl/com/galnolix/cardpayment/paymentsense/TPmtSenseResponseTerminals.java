/*
 * Turns a terminal-list reply into a list of TPmtSenseResponseTerminal, one per element of the
 * terminals array and in array order, keeping the JSONObject passed in for getJSON.
 */
package pl.com.galnolix.cardpayment.paymentsense;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Informacje o terminalach
 * <p>
 * terminals - tablica obiektów typu Terminal
 */
public class TPmtSenseResponseTerminals {

    private static final String JSON_TERMINALS = "terminals";

    private JSONObject json;
    private List<TPmtSenseResponseTerminal> terminals;

    public TPmtSenseResponseTerminals(JSONObject json) {
        this.json = json;
        this.terminals = new ArrayList<TPmtSenseResponseTerminal>();
        // Without the key the list stays empty, never null; an empty JSONObject from an
        // unparseable body therefore yields zero terminals.
        if (json.has(JSON_TERMINALS)) {
            JSONArray jsonArray = json.getJSONArray(JSON_TERMINALS);
            for (int i = 0; i < jsonArray.length(); i++) {
                // org.json throws JSONException if an element is not an object, which ends
                // construction.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                terminals.add(new TPmtSenseResponseTerminal(jsonObject));
            }
        }
    }

    public JSONObject getJSON() {
        return json;
    }

    public List<TPmtSenseResponseTerminal> getTerminals() {
        return terminals;
    }
}
