/*
 * Holds one numbered reply of the line protocol: a RESPONSE_ID chosen at construction and the text
 * that follows the number. The constructor fills in a default text for the ID, setData replaces it
 * outright, and setAdditionalData fills the %s slot that only the ID_513 and ID_542 defaults
 * carry. getResponse joins number and text into the line to send, so any change to the text has to
 * be made before it is called; the ID itself cannot change after construction.
 */
package pl.com.galnolix.positab;

public class TPosITABResponse {

    /**
     * The digits after ID_ in each constant name become the number on the wire, so renaming a
     * constant changes what getResponse emits; the trailing comments give the text layout for each
     * code.
     */
    public enum RESPONSE_ID {

        ID_201, // Resumed operation
        ID_202, // Cash Register restored
        ID_210, // <cr_variable>:<cr_value>
        ID_211, // <description>:<price>:[<weight_flag>]:[<age_flag>]:[<block_flag>]:[<cont_barc>]
        ID_212, // <description>[:<price>[:<amount>]]
        ID_213, // desc="<description>" price=<price> [{<*Attribute>} [<Group_flag>]]
        ID_214, // <weight>:<weight_price>:<price>:<barcode>
        ID_220, // SCRP Service ready
        ID_221, // SCRP Service terminating
        ID_230, // <endtotal> Account closed
        ID_231, // <account> Account opened
        ID_232, // <nr_articles>:<subtotal> Article registered
        ID_233, // Account idled
        ID_240, // Transaction succeeded
        ID_250, // Signed Off
        ID_251, // Signed On
        ID_260, // Data printed
        ID_261, // <html_text>
        ID_270, // no data
        ID_340, // Transaction in progress
        ID_450, // Signing rejected
        ID_500, // Unknown command
        ID_501, // Syntax error
        ID_502, // Command failed
        ID_503, // Error state
        ID_510, // No such variable
        ID_511, // No such article
        ID_512, // No stable weight
        ID_513, // Registration error + additional description
        ID_530, // No such account
        ID_531, // Invalid account state
        ID_540, // No such transaction method
        ID_541, // Busy transacting
        ID_542, // additional description + Transaction failed
        ID_550, // Not signed on
        ID_551, // 'Authentication failed'
        ID_560, // CR-printing inactive
        ID_561 // SFU-printing inactive

    }

    /**
     * Assigned only in the constructor; passing null makes the switch there throw a
     * NullPointerException, so a built object always has an ID.
     */
    private RESPONSE_ID responseId; // response ID
    /**
     * Starts as the default text for responseId, may be overwritten by setData or formatted by
     * setAdditionalData, and is sent as it stands after the number.
     */
    private String responseData; // response data to be sent

    /**
     * Every RESPONSE_ID constant has its own case, so responseData always gets a default; several
     * defaults are angle-bracket patterns that describe a layout rather than real values, and real
     * values have to be put in with setData.
     */
    public TPosITABResponse(final RESPONSE_ID id) {
        responseId = id;
        switch (responseId) {
            case ID_201:
                responseData = "Resumed operation";
                break;
            case ID_202:
                responseData = "Cash Register restored";
                break;
            case ID_210:
                responseData = "<cr_variable>:<cr_value>";
                break;
            case ID_211:
                responseData = "<description>:<price>:[<weight_flag>]:[<age_flag>]:[<block_flag>]:[<cont_barc>]";
                break;
            case ID_212:
                responseData = "<description>[:<price>[:<amount>]]";
                break;
            case ID_213:
                responseData = "desc=”<description>” price=<price> [{<*Attribute>} [<Group_flag>]]";
                break;
            case ID_214:
                responseData = "<weight>:<weight_price>:<price>:<barcode>";
                break;
            case ID_220:
                responseData = "SCRP Service ready";
                break;
            case ID_221:
                responseData = "SCRP Service terminating";
                break;
            case ID_230:
                responseData = "<endtotal> Account closed";
                break;
            case ID_231:
                responseData = "<account> Account opened";
                break;
            case ID_232:
                responseData = "<nr_articles>:<subtotal> Article registered";
                break;
            case ID_233:
                responseData = "Account idled";
                break;
            case ID_240:
                responseData = "Transaction succeeded";
                break;
            case ID_250:
                responseData = "Signed Off";
                break;
            case ID_251:
                responseData = "Signed On";
                break;
            case ID_260:
                responseData = "Data printed";
                break;
            case ID_261:
                responseData = "<html_text>";
                break;
            case ID_270:
                responseData = "";
                break;
            case ID_340:
                responseData = "Transaction in progress";
                break;
            case ID_450:
                responseData = "Signing rejected";
                break;
            case ID_500:
                responseData = "Unknown command";
                break;
            case ID_501:
                responseData = "Syntax error";
                break;
            case ID_502:
                responseData = "Command failed";
                break;
            case ID_503:
                responseData = "Error state";
                break;
            case ID_510:
                responseData = "No such variable";
                break;
            case ID_511:
                responseData = "No such article";
                break;
            case ID_512:
                responseData = "No stable weight";
                break;
            case ID_513:
                // The %s is replaced by setAdditionalData, so data "X" gives "Registration
                // error:X", with no space after the colon.
                responseData = "Registration error:%s";//additional data
                break;
            case ID_530:
                responseData = "No such account";
                break;
            case ID_531:
                responseData = "Invalid account state";
                break;
            case ID_540:
                responseData = " No such transaction method";
                break;
            case ID_541:
                responseData = "Busy transacting";
                break;
            case ID_542:
                // Here the extra data comes first: setAdditionalData("FI_TECH") gives "FI_TECH
                // Transaction failed", and getResponse then returns "542 FI_TECH Transaction
                // failed".
                responseData = "%s Transaction failed"; //additional data
                break;
            case ID_550:
                responseData = "Not signed on";
                break;
            case ID_551:
                responseData = "Authentication failed";
                break;
            case ID_560:
                responseData = "CR-printing inactive";
                break;
            case ID_561:
                responseData = "SFU-printing inactive";
                break;
        }
    }

    /**
     * Replaces the whole text, including any %s slot, so a later setAdditionalData formats this
     * new text instead of the default.
     */
    public void setData(final String data) {
        responseData = data;
    }

    /**
     * Only ID_513 and ID_542 are formatted; for every other ID the call changes nothing. The
     * current text is used as the format string, and a null data puts the word "null" into the
     * slot, as String.format prints it.
     */
    public void setAdditionalData(final String data) {
        if (responseId == RESPONSE_ID.ID_513 || responseId == RESPONSE_ID.ID_542) {
            responseData = String.format(responseData, data);
        }
    }

    /**
     * Strips the ID_ prefix from the constant name to get the numeric code, then adds one space
     * and the text: ID_232 with its default text gives "232 <nr_articles>:<subtotal> Article
     * registered". No line ending is added here.
     */
    public String getResponse() {
        return responseId.toString().replace("ID_", "") + " " + responseData; 
    }

    @Override
    public String toString() {
        // Debug form only; it shows the constant name with its ID_ prefix, unlike getResponse.
        return "TPosITABResponse [responseId=" + responseId + ", responseData="
                + responseData + "]";
    }

}
