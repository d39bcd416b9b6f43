/*
 * Wraps one TJsonCommClient to call a remote JSON service. Each public method builds a JSONObject
 * request and posts it to a fixed command path with a single JSON content-type header. The reply
 * is wrapped in THTTPResponseJson and passed through checkReceivedData before it is returned. The
 * client and the event journal are set once in the constructor and shared by every call. Failures
 * reach the caller as EJsonCommException from the transport, or as TMPLatformInterfaceException
 * when the reply body has an "error" key; sendReceipt also rejects any body other than an accepted
 * flag.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.comm.json.EJsonCommException;
import pl.com.galnolix.utilities.comm.json.TJsonCommClient;
import pl.com.galnolix.utilities.comm.json.TJsonCommProperty;
import pl.com.galnolix.utilities.xml.IXMLHandlerCreator;

public class TMPlatformServiceClient {

    public static final int STATUS_SEND_ALL = 0;
    public static final int STATUS_SEND_RECEIPT = 1;
    private final String SERVICE_DOMAIN = "";
    private final String SSL_KEY_STORAGE_FILE = "";
    private final String SSL_KEY_STORAGE_ALIAS = "";
    /**
     * Single transport shared by every request method; its endpoint, timeouts and key-store
     * settings are fixed at construction.
     */
    private final TJsonCommClient client;
    public static final String PROTOCOL_VER = "1.0.0";
    /**
     * Journal for the FINER progress messages of each call and the SEVERE message in sendReceipt;
     * the same instance is handed to the client.
     */
    private IEventJournal _log;

    public TMPlatformServiceClient(final String mPlatformService,
            final String mPlatformCert,
            final String mPlatformAlias,
            final int connectionTimeout,
            final int soTimeout,
            final IEventJournal eventJournal,
            final IXMLHandlerCreator handlerCreator) throws EJsonCommException {

        // The service path and the certificate file argument are each joined to one of this
        // class's constant fields before reaching the client. Any EJsonCommException from the
        // client's constructor propagates, so no instance exists without a client.
        client = new TJsonCommClient(SERVICE_DOMAIN + mPlatformService,
                connectionTimeout, soTimeout,
                SSL_KEY_STORAGE_FILE + mPlatformCert,
                mPlatformAlias,
                SSL_KEY_STORAGE_ALIAS,
                eventJournal, handlerCreator);
        _log = eventJournal;
    }

    /**
     * Posts the entry's own JSON form to the promotions read command; the parsed reply is returned
     * only when it has no "error" key.
     */
    public THTTPResponseJson getPromos(final TMPLPromosEntry promosEntry) throws EJsonCommException, TMPLatformInterfaceException {

        _log.logEvent(Level.FINER, "Odczyt promocji");

        final String COMMAND = "/promos/get_promos/";

        final JSONObject request = promosEntry.asJson();

        final TJsonCommClient.THTTPResponse response = client.sendAndReceive(
                COMMAND, request,
                createHeaders(), new int[]{},
                "POST",
                true);

        // Parsing comes before the error check, so a reply body that is not a JSON object fails
        // here with org.json's JSONException rather than TMPLatformInterfaceException.
        final THTTPResponseJson responseJson = new THTTPResponseJson(response);
        checkReceivedData(COMMAND, response, responseJson);
        return responseJson;
    }

    /**
     * Sends the confirmation entry as JSON to the promos_response command, with the same request
     * and check path as getPromos.
     */
    public THTTPResponseJson promosResponse(TMPLPromosConfirmEntry confirmEntry) throws EJsonCommException, TMPLatformInterfaceException {

        _log.logEvent(Level.FINER, "Wysylanie potwierdzenia zapisania regul");

        final String COMMAND = "/promos/promos_response/";

        final JSONObject request = confirmEntry.asJson();

        final TJsonCommClient.THTTPResponse response = client.sendAndReceive(
                COMMAND, request,
                createHeaders(), new int[]{},
                "POST",
                true);

        final THTTPResponseJson responseJson = new THTTPResponseJson(response);
        checkReceivedData(COMMAND, response, responseJson);
        return responseJson;
    }

    /**
     * Reads events for one device id by posting a one-key object under the /devices/ path; the
     * matching acknowledgement call here is confirmEvent.
     */
    public THTTPResponseJson getEvents(final String radId) throws EJsonCommException, SocketTimeoutException, TMPLatformInterfaceException {

        _log.logEvent(Level.FINER, "Odczyt zdarzen (devices)");

        final String COMMAND = "/devices/get_events/";
        final JSONObject radIdObj = new JSONObject();
        radIdObj.put("radId", radId);

        final TJsonCommClient.THTTPResponse response = client.sendAndReceive(
                COMMAND, radIdObj,
                createHeaders(), new int[]{},
                "POST",
                true);

        final THTTPResponseJson responseJson = new THTTPResponseJson(response);
        checkReceivedData(COMMAND, response, responseJson);
        return responseJson;
    }

    /**
     * PCMP counterpart of getEvents: same flow, but the id goes under the lower-case key "pcmpuid"
     * and the path is under /pcmp/.
     */
    public THTTPResponseJson getEventsPcmp(final String pcmpUid) throws EJsonCommException, SocketTimeoutException, TMPLatformInterfaceException {

        _log.logEvent(Level.FINER, "Odczyt zdarzen (PCMP)");

        final String COMMAND = "/pcmp/get_events/";
        final JSONObject pcmpUidObj = new JSONObject();
        pcmpUidObj.put("pcmpuid", pcmpUid);

        final TJsonCommClient.THTTPResponse response = client.sendAndReceive(
                COMMAND, pcmpUidObj,
                createHeaders(), new int[]{},
                "POST",
                true);

        final THTTPResponseJson responseJson = new THTTPResponseJson(response);
        checkReceivedData(COMMAND, response, responseJson);
        return responseJson;
    }


    /**
     * Acknowledges events by id on the /devices/ confirm path; confirmEventsPcmp below differs
     * only in the path.
     */
    public THTTPResponseJson confirmEvent(final List<String> eventIdList) throws EJsonCommException, TMPLatformInterfaceException {

        // The array is sized from the list, so each id fills one slot in list order; an empty list
        // still sends a request with no event entries.
        final JSONObject[] eventTab = new JSONObject[eventIdList.size()];

        int i = 0;
        for (String id : eventIdList) {
            final JSONObject eventJson = new JSONObject();
            eventJson.put("eventId", id);
            eventTab[i] = eventJson;
            i++;
        }

        _log.logEvent(Level.FINER, "Potwierdzenie wykonania eventu (PCMP)");

        final String COMMAND = "/devices/confirm_events";
        final JSONObject eventJsonObj = new JSONObject();
        // Resulting body shape: {"events": [{"eventId": id1}, {"eventId": id2}, ...]}.
        eventJsonObj.put("events", eventTab);

        final TJsonCommClient.THTTPResponse response = client.sendAndReceive(
                COMMAND, eventJsonObj,
                createHeaders(), new int[]{},
                "POST",
                true);

        final THTTPResponseJson responseJson = new THTTPResponseJson(response);
        checkReceivedData(COMMAND, response, responseJson);
        return responseJson;
    }

    /**
     * Same as confirmEvent except that it posts to the /pcmp/ confirm path.
     */
    public THTTPResponseJson confirmEventsPcmp(final List<String> eventIdList) throws EJsonCommException, TMPLatformInterfaceException {

        final JSONObject[] eventTab = new JSONObject[eventIdList.size()];

        int i = 0;
        for (String id : eventIdList) {
            final JSONObject eventJson = new JSONObject();
            eventJson.put("eventId", id);
            eventTab[i] = eventJson;
            i++;
        }

        _log.logEvent(Level.FINER, "Potwierdzenie wykonania eventu (PCMP)");

        final String COMMAND = "/pcmp/confirm_events";
        final JSONObject eventJsonObj = new JSONObject();
        eventJsonObj.put("events", eventTab);

        final TJsonCommClient.THTTPResponse response = client.sendAndReceive(
                COMMAND, eventJsonObj,
                createHeaders(), new int[]{},
                "POST",
                true);

        final THTTPResponseJson responseJson = new THTTPResponseJson(response);
        checkReceivedData(COMMAND, response, responseJson);
        return responseJson;
    }

    /**
     * Posts a promotion-usage entry as JSON; the reply gets no check beyond the "error" key.
     */
    public THTTPResponseJson sendUsage(final TMPLUsagePromoEntry usagePromoEntry) throws EJsonCommException, TMPLatformInterfaceException {

        _log.logEvent(Level.FINER, "Wysylanie informacji o użyciu promocji");

        final String COMMAND = "/promos/send_usage";

        final JSONObject request = usagePromoEntry.asJson();

        final TJsonCommClient.THTTPResponse response = client.sendAndReceive(
                COMMAND, request,
                createHeaders(), new int[]{},
                "POST",
                true);

        final THTTPResponseJson responseJson = new THTTPResponseJson(response);
        checkReceivedData(COMMAND, response, responseJson);
        return responseJson;
    }

    /**
     * Doc type 33 only selects which start and end log texts are written; the request itself is
     * the same for every type.
     */
    public THTTPResponseJson sendReceipt(final TMPLReceiptEntry receiptEntry) throws EJsonCommException, TMPLatformInterfaceException {

        if (receiptEntry.getDocType() == 33) {
            _log.logEvent(Level.FINER, "Rozpoczecie wysylania faktury VAT: ");
        } else {
            _log.logEvent(Level.FINER, "Rozpoczecie wysylania paragonu: ");
        }

        final String COMMAND = "/receipts/send_receipt";

        final JSONObject jsonRequest = receiptEntry.asJson();

        final TJsonCommClient.THTTPResponse response = client.sendAndReceive(
                COMMAND, jsonRequest,
                createHeaders(), new int[]{},
                "POST",
                true);

        final THTTPResponseJson responseJson = new THTTPResponseJson(response);
        // The generic error check runs first, so a reply with an "error" key raises its own code
        // before the acceptance check below.
        checkReceivedData(COMMAND, response, responseJson);

        // Sprawdzam odpowiedz czy jest true
        if (!response.body.equals("{\"requestAccepted\":true}") && !response.body.equals("{\"requestAccepted\":\"true\"}")) {
            // The body is compared as raw text, so only exactly {"requestAccepted":true} or the
            // quoted "true" form passes. Extra fields or whitespace count as rejection, which is
            // reported with code 0 and the raw body.
            _log.logEvent(Level.SEVERE, "Odpowiedz serwisu po wyslaniu dokumentu paragonu nie zgodna z oczekiwana ");
            throw new TMPLatformInterfaceException(0, "Odpowiedz " + COMMAND + " nie zgodna z oczekiwana ", response.body);
        }

        // End messages are logged only after acceptance, so a start entry without an end entry in
        // the journal marks a send that failed.
        if (receiptEntry.getDocType() == 33) {
            _log.logEvent(Level.FINER, "Zakonczenie wysylania faktury VAT: ");
        } else {
            _log.logEvent(Level.FINER, "Zakonczenie wysylania paragonu:");
        }

        return responseJson;
    }

    /**
     * Requests firmware for one PCMP id; unlike the other calls, it passes false as the final
     * sendAndReceive flag.
     */
    public THTTPResponseJson firmware(final String pcmpUid) throws EJsonCommException, TMPLatformInterfaceException {

        _log.logEvent(Level.FINER, "Pobranie aktualizacji oproogramowania");

        final String COMMAND = "/pcmp/firmware/";

        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("pcmpuid", pcmpUid);

        final TJsonCommClient.THTTPResponse response = client.sendAndReceive(
                COMMAND,
                jsonObject,
                createHeaders(), new int[]{},
                "POST",
                false);

        final THTTPResponseJson responseJson = new THTTPResponseJson(response);
        checkReceivedData(COMMAND, response, responseJson);
        return responseJson;
    }

    /**
     * The body comes straight from diagnostics.asJson(); otherwise the flow matches the other
     * calls.
     */
    public THTTPResponseJson diagnostics(final TMPLDiagnostics diagnostics) throws EJsonCommException, TMPLatformInterfaceException {

        _log.logEvent(Level.FINER, "Diagnostyka PCMP");

        final String COMMAND = "/pcmp/diagnostics/";

        final TJsonCommClient.THTTPResponse response = client.sendAndReceive(
                COMMAND,
                diagnostics.asJson(),
                createHeaders(), new int[]{},
                "POST",
                true);

        final THTTPResponseJson responseJson = new THTTPResponseJson(response);
        checkReceivedData(COMMAND, response, responseJson);
        return responseJson;
    }

    /**
     * Builds a new one-element header array on each call, so no caller shares or alters another's
     * instance.
     */
    private TJsonCommProperty[] createHeaders() {
        TJsonCommProperty[] headers = new TJsonCommProperty[1];
        headers[0] = new TJsonCommProperty("content-type", "application/json");
        return headers;
    }

    /**
     * Only the body's "error" key decides failure; respCode is carried in THTTPResponseJson but
     * not checked here. getInt throws JSONException when the value is not numeric, and the raw
     * body text goes into the thrown exception.
     */
    private void checkReceivedData(final String command,
            final TJsonCommClient.THTTPResponse response,
            final THTTPResponseJson responseJson) throws TMPLatformInterfaceException {
        if (responseJson.body.has("error")) {
            final int errorCode = responseJson.body.getInt("error");
            throw new TMPLatformInterfaceException(errorCode,
                    "Wywolanie rozkazu " + command + " zwrocilo kod błedu: ", response.body);
        }
    }

    /**
     * Parsed view of a reply: the body is parsed once from the raw text and respCode is copied, so
     * callers read fields without parsing again.
     */
    public static class THTTPResponseJson {

        public final JSONObject body;
        public final int respCode;

        public THTTPResponseJson(final TJsonCommClient.THTTPResponse response) {
            // Requires the body to be a JSON object; an array or non-JSON text makes this
            // constructor throw JSONException.
            this.body = new JSONObject(response.body);
            this.respCode = response.respCode;
        }
    }

}
