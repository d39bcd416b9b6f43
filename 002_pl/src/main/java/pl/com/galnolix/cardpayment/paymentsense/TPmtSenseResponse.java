package pl.com.galnolix.cardpayment.paymentsense;

import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Odpowiedź serwera PmtSense w formacie JSON
 */
public class TPmtSenseResponse {
    /**
     * Never null: set to an empty object when the body is not valid JSON.
     */
    protected JSONObject responseJson;

    /**
     * Tworzy obiekt typu TPmtSenseResponse na podstawie odpowiedzi z serwera PmtSense
     *
     * @param errorCode kod statusu HTTP
     * @param response  {@link String} odpowiedź serwera w formacie JSON
     * @throws EPmtSenseException gdy kod statusu HTTP wskazuje błąd
     */
    TPmtSenseResponse(final int errorCode, final String response) throws EPmtSenseException {
        try {
            // An empty or non-JSON body, such as error text, must not stop the status check below.
            responseJson = new JSONObject(response);
        } catch (Exception e) {
            responseJson = new JSONObject();
        }
        switch (errorCode) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
            case HttpURLConnection.HTTP_ACCEPTED:
                // wszystko OK
                break;
            // Every non-2xx status, including redirects, becomes an exception with a message built
            // from the body.
            default:
                // wystąpił błąd
                throw new EPmtSenseException(TPmtSenseTools.getErrorMessage(responseJson));
        }
    }

    /**
     * Tworzy obiekt typu {@link TPmtSenseResponseTransaction} na podstawie aktualnego obiektu
     *
     * @return {@link TPmtSenseResponseTransaction} obiekt typu Transaction
     */
    public TPmtSenseResponseTransaction getAsTransaction() {
        // Each getAs call builds a new wrapper over the same shared JSON object.
        return new TPmtSenseResponseTransaction(responseJson);
    }

    /**
     * Tworzy obiekt typu {@link TPmtSenseResponseTerminal} na podstawie aktualnego obiektu
     *
     * @return {@link TPmtSenseResponseTerminal} obiekt typu Terminal
     */
    public TPmtSenseResponseTerminal getAsTerminal() {
        return new TPmtSenseResponseTerminal(responseJson);
    }

    /**
     * Tworzy obiekt typu {@link TPmtSenseResponseTerminals} na podstawie aktualnego obiektu
     *
     * @return {@link TPmtSenseResponseTerminals} obiekt typu Terminals
     */
    public TPmtSenseResponseTerminals getAsTerminals() {
        return new TPmtSenseResponseTerminals(responseJson);
    }

    /**
     * Tworzy obiekt typu {@link TPmtSenseResponseReport} na podstawie aktualnego obiektu
     *
     * @return {@link TPmtSenseResponseReport} obiekt typu Report
     */
    public TPmtSenseResponseReport getAsReport() {
        return new TPmtSenseResponseReport(responseJson);
    }
}
