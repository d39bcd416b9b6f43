/*
 * Answers CashDro operations with fixed JSON replies and never contacts a device. runOperation
 * builds and logs the request URL the way a networked client would, then picks a reply by the
 * operation's type alone. Seven of the eight handled types always get the same reply.
 * ASK_OPERATION instead walks a scripted sequence tracked in askOpCount, so the instance keeps
 * state between calls and the number of earlier ask calls decides the answer. The start reply and
 * every scripted ask reply carry operation id 137, so a caller that starts an operation and then
 * polls it sees one consistent id.
 */
package pl.com.galnolix.vendpayment.cashdro;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Implements ICashDroClient, so code written against that interface can use it unchanged; the
 * operation objects call back into its getters while building their query text.
 */
class TCashDroClientTest implements ICashDroClient {
    
    /**
     * Only its log is used, in runOperation, to record each request URL.
     */
    TVPaymentDeviceCashDro vpDev;
    /**
     * Put into the logged URL exactly as given; no connection is ever opened to it.
     */
    String host;
    int port=443;
    /**
     * Stored by the constructor, but getName, getPassword and getPosid return fixed strings
     * instead of these three fields.
     */
    String name;
    String password;
    String posid;
    
    /**
     * Index of the next scripted ASK_OPERATION reply: it starts at 0, rises by one per ask call
     * and is held at the last index once the script is used up. It is never reset, so a second
     * operation polled on the same instance starts from the final, finished reply.
     */
    private int askOpCount = 0;

    /**
     * Only stores its arguments; nothing is checked, resolved or opened here.
     */
    TCashDroClientTest(TVPaymentDeviceCashDro vpDev,String host,String name,String password,String posid) {
        this.vpDev=vpDev;
        this.host=host;
        this.name=name;
        this.password=password;
        this.posid=posid;
    }

    /**
     * Builds the query URL, logs it at INFO, then returns the canned reply for the operation's
     * type. A type with no case in the switch leaves object null, so null is returned; a null type
     * makes the switch itself throw NullPointerException.
     */
    @Override
    public JSONObject runOperation(TCashDroClient.ACashDroOperation operation) throws Exception {
        // The host is inserted as given, after an https scheme and with no explicit port.
        StringBuilder basicUrl = new StringBuilder(String.format("https://%s/Cashdro3WS/index.php?", host));

        // The type is written with toString, which for an enum constant without an override is its
        // name, giving for example operation=ASK_OPERATION.
        basicUrl.append(String.format("operation=%s", operation.operation.toString()));
        
        // getParams runs twice, once for this check and once to append, and each run rebuilds its
        // text from the client's getters. Without the empty check the URL would end in a bare &
        // after the operation name.
        if (!operation.getParams().isEmpty()) {
            basicUrl.append("&");
            basicUrl.append(operation.getParams());
        }
        String url = basicUrl.toString();

        // The URL is only logged; the reply chosen below never depends on it, so parameters such
        // as operationId have no effect on what comes back.
        vpDev.log.logEvent(Level.INFO, "-> " + url);

        JSONObject object = null;
        // The reply is chosen purely by operation type; nothing from the operation's parameters
        // reaches the reply methods.
        switch (operation.operation) {
            case ACKNOWLEDGE_OPERATION_ID:
                object = getAcknowledgeOperationId();
                break;
            // This is the only case with state: each call moves the scripted sequence in
            // getAskOperation one step forward.
            case ASK_OPERATION:
                object = getAskOperation();
                break;
            case ASK_OPERATION_EXECUTING:
                object = askOperationExecuting();
                break;
            case ASK_PENDING_OPERATIONS:
                object = askPendingOperations();
                break;
            case FINISH_OPERATION:
                object = finishOperation();
                break;
            case GET_ALERTS:
                object = getAlerts();
                break;
            case SET_OPERATION_IMPORTED:
                object = setOperationImported();
                break;
            case START_OPERATION:
                object = getStartOperationAnswer();
                break;
        }
        return object;
    }

    /**
     * Success shape shared with acknowledge and set-imported: code 1 and an empty string as data.
     */
    private JSONObject finishOperation() {
/*{code: 1 data: ""}            */
        String ans = String.format("{\"code\":%d,\"data\":\"\"}", 1);
        return new JSONObject(ans);
    }

    /**
     * Same object on every call: code 1, OperationId -1, Type -1, every amount 0 and three device
     * entries, each with a Type and a State.
     */
    private JSONObject askOperationExecuting() {
        String operationExecuting = "{\"code\":1,\"data\":{\"OperationId\":-1,\"Type\":-1,\"Amount\":0,\"AmountRounded\":0,"
                + "\"AmountIn\":0,\"AmountOut\":0,"
                + "\"AmountTransferred\":0,\"Devices\":[{\"Type\":\"1\",\"State\":\"3\"},{\"Type\":\"2\",\"State\":\"1\"},{\"Type\":\"3\",\"State\":\"1\"}],"
                + "\"Error\":\"0\",\"PosId\":\"0\",\"UserName\":\"\",\"UserId\":null,\"Canceled\":null}}";

        return new JSONObject(operationExecuting);
    }

    /**
     * Here data is the JSON string "[]", not an array, so org.json's getString returns the two
     * bracket characters and getJSONArray throws JSONException. getAlerts, by contrast, returns
     * data as a real empty array.
     */
    private JSONObject askPendingOperations() {
        String operationExecuting = "{\"code\":1,\"data\":\"[]\"}";
        
        return new JSONObject(operationExecuting);
    }

    /**
     * Formatting 1 and 137 with %d gives {"code":1,"data":"137"}; the id is quoted, so data is a
     * string, and 137 matches the operationid in every scripted ASK_OPERATION reply.
     */
    private JSONObject getStartOperationAnswer() {
        //return from startOperation
//{code: 1 data: "137"}           
        String ans = String.format("{\"code\":%d,\"data\":\"%d\"}", 1, 137);

        return new JSONObject(ans);
        
    }

    /**
     * Code 1 with empty string data; the operation id in the request never changes it.
     */
    private JSONObject getAcknowledgeOperationId() {
        String ans = String.format("{\"code\":%d,\"data\":\"\"}", 1);

        return new JSONObject(ans);
    }

    /**
     * Four replies for operation 137, in order: state Q with zero totals and no devices; state E
     * with total 500 and device entries; state E with totalin 1000; and state F with totalin 1000
     * and totalout -500. In the last one, 1000 in minus 500 out leaves the 500 total; the 500
     * piece shows unitsoutrecycler -1 and the 1000 piece shows unitsinrecycler 1. The array is
     * rebuilt on every call; only askOpCount carries over.
     */
    private JSONObject getAskOperation() {
        // scripted answers returned one per call; the last one keeps repeating
        String makeWithdrawalAnswer[] = {
            "{\"code\":1,\"data\":{\"operation\":{\"operationid\":\"137\",\"batchid\":null,\"state\":\"Q\","
            + "\"total\":\"0\",\"totalin\":\"0\",\"totalout\":\"0\",\"type\":\"-1\","
            + "\"datefinish\":\"\",\"hourfinish\":\"\",\"amountchangenotavailable\":\"0\""
            + ",\"totalrounded\":\"0\""
            + ",\"error\":\"0\",\"posuser\":\"1\",\"posid\":\"1\",\"progressPartial\":0,\"progressTotal\":0"
            + ",\"aliasid\":\"\",\"canceled\":0,\"userId\":\"0\",\"userName\":\"admin\"},"
            + "\"devices\":[],\"messages\":[],\"withError\":\"false\"}}",
            //state == "E" and devices started moving 
            "{\"code\":1,\"data\":{\"operation\":{\"operationid\":\"137\",\"batchid\":\"0\",\"state\":\"E\",\"total\":\"500\""
            + ",\"totalin\":\"0\",\"totalout\":\"0\",\"type\":\"4\",\"datefinish\":\"\",\"hourfinish\":\"\""
            + ",\"amountchangenotavailable\":\"0\",\"totalrounded\":\"500\",\"error\":\"0\",\"posuser\":\"1\""
            + ",\"posid\":\"1\",\"progressPartial\":0,\"progressTotal\":0,\"aliasid\":\"\""
            + ",\"canceled\":\"0\",\"userId\":\"0\",\"userName\":\"admin\",\"roundValue\":null},"
            + "\"devices\":[{\"type\":\"1\",\"state\":\"4\",\"totalin\":\"0\",\"totalout\":\"0\",\"pieces\":[]},"
            + "{\"type\":\"2\",\"state\":\"3\",\"totalin\":\"0\",\"totalout\":\"0\","
                + "\"pieces\":"
                    + "[{\"value\":\"5\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\","
                    + "\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\""
                    + ",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\""
                    + ",\"startlevelcassette\":\"7\",\"finishlevelrecycler\":\"0\""
                    + ",\"finishlevelcassette\":\"0\",\"initials\":\"zl\",\"initialsfront\":\"1\""
                    + ",\"status\":\"1\",\"Image\":\"\"},"
                    + "{\"value\":\"20\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\""
                    + ",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\""
                    + ",\"unitsoutrecycler\":\"0\",\"unitstransferred\":\"0\""
                    + ",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\""
                    + ",\"startlevelcassette\":\"2\",\"finishlevelrecycler\":\"0\""
                    + ",\"finishlevelcassette\":\"0\",\"initials\":\"zl\""
                    + ",\"initialsfront\":\"1\",\"status\":\"1\",\"Image\":\"\"},"
                    + "{\"value\":\"100\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\""
                    + ",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\","
                    + "\"unitsoutrecycler\":\"0\",\"unitstransferred\":\"0\""
                    + ",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\""
                    + ",\"startlevelcassette\":\"3\",\"finishlevelrecycler\":\"0\","
                    + "\"finishlevelcassette\":\"0\",\"initials\":\"zl\","
                    + "\"initialsfront\":\"1\",\"status\":\"1\",\"Image\":\"\"},"
                    + "{\"value\":\"200\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\""
                    + ",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\""
                    + ",\"unitsoutrecycler\":\"0\",\"unitstransferred\":\"0\""
                    + ",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\""
                    + ",\"startlevelcassette\":\"9\",\"finishlevelrecycler\":\"0\""
                    + ",\"finishlevelcassette\":\"0\",\"initials\":\"zl\""
                    + ",\"initialsfront\":\"1\",\"status\":\"1\",\"Image\":\"\"}"
                    + ",{\"value\":\"500\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\""
                    + ",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\""
                    + ",\"unitsoutrecycler\":\"0\",\"unitstransferred\":\"0\","
                    + "\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"1\""
                    + ",\"startlevelcassette\":\"6\",\"finishlevelrecycler\":\"0\""
                    + ",\"finishlevelcassette\":\"0\",\"initials\":\"zl\""
                    + ",\"initialsfront\":\"1\",\"status\":\"-1\",\"Image\":\"\"}]},"
                + "{\"type\":\"3\",\"state\":\"4\",\"totalin\":\"0\",\"totalout\":\"0\",\"pieces\":"
                    + "[{\"value\":\"1000\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\""
                    + ",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\""
                    + ",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"1\""
                    + ",\"startlevelcassette\":\"7\",\"finishlevelrecycler\":\"0\",\"finishlevelcassette\":\"0\""
                    + ",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"-1\",\"Image\":\"\"},"
                    + "{\"value\":\"2000\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\""
                    + ",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\""
                    + ",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\""
                    + ",\"startlevelcassette\":\"4\",\"finishlevelrecycler\":\"0\",\"finishlevelcassette\":\"0\""
                    + ",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"2\",\"Image\":\"\"}]}]"
            + ",\"messages\":[],\"withError\":\"false\"}}",
            // state ==E, device "in"
            "{\"code\":1,\"data\":{\"operation\":{\"operationid\":\"137\",\"batchid\":\"0\",\"state\":\"E\",\"total\":\"500\",\"totalin\":\"1000\",\"totalout\":\"0\",\"type\":\"4\",\"datefinish\":\"\",\"hourfinish\":\"\",\"amountchangenotavailable\":\"0\",\"totalrounded\":\"500\",\"error\":\"0\",\"posuser\":\"1\",\"posid\":\"1\",\"progressPartial\":0,\"progressTotal\":0,\"aliasid\":\"\",\"canceled\":\"0\",\"userId\":\"0\",\"userName\":\"admin\",\"roundValue\":null},\"devices\":[{\"type\":\"1\",\"state\":\"3\",\"totalin\":\"0\",\"totalout\":\"0\",\"pieces\":[]},{\"type\":\"2\",\"state\":\"1\",\"totalin\":\"0\",\"totalout\":\"0\",\"pieces\":[{\"value\":\"5\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\",\"startlevelcassette\":\"7\",\"finishlevelrecycler\":\"0\",\"finishlevelcassette\":\"0\",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"1\",\"Image\":\"\"},{\"value\":\"20\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\",\"startlevelcassette\":\"2\",\"finishlevelrecycler\":\"0\",\"finishlevelcassette\":\"0\",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"1\",\"Image\":\"\"},{\"value\":\"100\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\",\"startlevelcassette\":\"3\",\"finishlevelrecycler\":\"0\",\"finishlevelcassette\":\"0\",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"1\",\"Image\":\"\"},{\"value\":\"200\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\",\"startlevelcassette\":\"9\",\"finishlevelrecycler\":\"0\",\"finishlevelcassette\":\"0\",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"1\",\"Image\":\"\"},{\"value\":\"500\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"1\",\"startlevelcassette\":\"6\",\"finishlevelrecycler\":\"0\",\"finishlevelcassette\":\"0\",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"-1\",\"Image\":\"\"}]},{\"type\":\"3\",\"state\":\"1\",\"totalin\":\"1000\",\"totalout\":\"0\",\"pieces\":[{\"value\":\"1000\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\",\"unitsinrecycler\":\"1\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"1\",\"startlevelcassette\":\"7\",\"finishlevelrecycler\":\"0\",\"finishlevelcassette\":\"0\",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"-1\",\"Image\":\"\"},{\"value\":\"2000\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\",\"startlevelcassette\":\"4\",\"finishlevelrecycler\":\"0\",\"finishlevelcassette\":\"0\",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"2\",\"Image\":\"\"}]}],\"messages\":[],\"withError\":\"false\"}}",
//finished, 'out'
            "{\"code\":1,\"data\":{\"operation\":{\"operationid\":\"137\",\"batchid\":\"0\",\"state\":\"F\",\"total\":\"500\",\"totalin\":\"1000\","
            + "\"totalout\":\"-500\",\"type\":\"4\",\"datefinish\":\"2019-11-5\",\"hourfinish\":\"9:56:43\",\"amountchangenotavailable\":\"0\",\"totalrounded\":\"500\",\"error\":\"0\",\"posuser\":\"1\",\"posid\":\"1\",\"progressPartial\":0,\"progressTotal\":0,\"aliasid\":\"\",\"canceled\":0,\"userId\":\"0\",\"userName\":\"admin\",\"roundValue\":\"0\",\"finalStatus\":\"1\"},\"devices\":"
            + "[{\"type\":\"1\",\"state\":\"3\",\"totalin\":\"0\",\"totalout\":\"0\",\"pieces\":[]},"
            + "{\"type\":\"2\",\"state\":\"1\",\"totalin\":\"0\",\"totalout\":\"-500\",\"pieces\":["
                + "{\"value\":\"5\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\""
                + ",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\""
                + ",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\""
                + ",\"startlevelcassette\":\"7\",\"finishlevelrecycler\":0,\"finishlevelcassette\":7"
                + ",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"-1\",\"Image\":\"\"},"
                + "{\"value\":\"20\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\","
                + "\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\""
                + ",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\""
                + ",\"startlevelcassette\":\"2\",\"finishlevelrecycler\":0,\"finishlevelcassette\":2"
                + ",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"-1\",\"Image\":\"\"},"
                + "{\"value\":\"100\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\""
                + ",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\""
                + ",\"unitsoutrecycler\":\"0\",\"unitstransferred\":\"0\""
                + ",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\""
                + ",\"startlevelcassette\":\"3\",\"finishlevelrecycler\":0,\"finishlevelcassette\":3"
                + ",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"-1\",\"Image\":\"\"},"
                + "{\"value\":\"200\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\""
                + ",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\""
                + ",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\""
                + ",\"startlevelcassette\":\"9\",\"finishlevelrecycler\":0,\"finishlevelcassette\":9"
                + ",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"-1\",\"Image\":\"\"},"
                + "{\"value\":\"500\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\""
                + ",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"-1\""
                + ",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"1\""
                + ",\"startlevelcassette\":\"6\",\"finishlevelrecycler\":0,\"finishlevelcassette\":6"
                + ",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"-1\",\"Image\":\"\"}"
                + "]"
            + "},"
            + "{\"type\":\"3\",\"state\":\"1\",\"totalin\":\"1000\",\"totalout\":\"0\",\"pieces\":["
                + "{\"value\":\"1000\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\""
                + ",\"unitsinrecycler\":\"1\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\""
                + ",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"1\""
                + ",\"startlevelcassette\":\"7\",\"finishlevelrecycler\":2,\"finishlevelcassette\":7"
                + ",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"-1\",\"Image\":\"\"},"
                + "{\"value\":\"2000\",\"currencyid\":\"PLN\",\"unitsincassette\":\"0\""
                + ",\"unitsinrecycler\":\"0\",\"unitsoutcassette\":\"0\",\"unitsoutrecycler\":\"0\""
                + ",\"unitstransferred\":\"0\",\"exchangerate\":\"1.0000\",\"startlevelrecycler\":\"0\""
                + ",\"startlevelcassette\":\"4\",\"finishlevelrecycler\":0,\"finishlevelcassette\":4"
                + ",\"initials\":\"zl\",\"initialsfront\":\"1\",\"status\":\"2\",\"Image\":\"\"}]}],"
                + "\"messages\":[],\"withError\":\"false\"}}",
            
        };

        // The post-increment reads the current index and then advances it, so with four replies,
        // calls 1 to 4 read indexes 0 to 3.
        String ans = makeWithdrawalAnswer[askOpCount++];
        
        // After the fourth call askOpCount is 4, equal to the length, so it drops back to 3 and
        // every later call rereads the state F reply. Without this step, the fifth call would
        // throw ArrayIndexOutOfBoundsException.
        if (askOpCount >= makeWithdrawalAnswer.length) 
            askOpCount--;

        return new JSONObject(ans);
    }

    private JSONObject getAlerts() {
        // Code 1 with data as an empty JSON array, meaning no alerts are reported.
        String alerts = "{\"code\":1,\"data\":[]}";
        
        String alertsFull = "{\"code\":1,\"data\":[{\"AlertId\":\"3\",\"Type\":\"1\",\"Value\":\"5\",\"Source\":\"1\",\"CurrencyId\":\"PLN\"},"
                + "{\"AlertId\":\"4\",\"Type\":\"1\",\"Value\":\"20\",\"Source\":\"1\",\"CurrencyId\":\"PLN\"},"
                + "{\"AlertId\":\"5\",\"Type\":\"1\",\"Value\":\"50\",\"Source\":\"1\",\"CurrencyId\":\"PLN\"},"
                + "{\"AlertId\":\"6\",\"Type\":\"1\",\"Value\":\"100\",\"Source\":\"1\",\"CurrencyId\":\"PLN\"},"
                + "{\"AlertId\":\"7\",\"Type\":\"1\",\"Value\":\"200\",\"Source\":\"1\",\"CurrencyId\":\"PLN\"},"
                + "{\"AlertId\":\"1\",\"Type\":\"2\",\"Value\":\"2000\",\"Source\":\"2\",\"CurrencyId\":\"PLN\"},"
                + "{\"AlertId\":\"2\",\"Type\":\"2\",\"Value\":\"5000\",\"Source\":\"2\",\"CurrencyId\":\"PLN\"}]}";

        return new JSONObject(alerts);
    }

    /**
     * Same code 1 and empty-string data shape as the finish and acknowledge replies.
     */
    private JSONObject setOperationImported() {
        String setOperationRes = String.format("{\"code\":%d,\"data\":\"\"}", 1);
        
        
        return new JSONObject(setOperationRes);
    }
    
   /**
    * Returns a fixed name, not the one given to the constructor; operation classes read it when
    * building their name= parameter.
    */
   @Override
    public String getName() {
        return "admin";
    }

    /**
     * Also fixed and independent of the constructor's password; the operations put it into the
     * password= parameter, so it appears in the URL that runOperation logs.
     */
    @Override
    public String getPassword() {
        return "admin";
    }

    /**
     * Fixed value that ignores the posid passed to the constructor.
     */
    @Override
    public String getPosid() {
        return "terminal2";
    }    
        
}
