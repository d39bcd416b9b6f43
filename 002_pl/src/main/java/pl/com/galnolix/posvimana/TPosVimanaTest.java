/*
 * Holds ad hoc entry points rather than assertions. main only prints the current date-time in a
 * millisecond pattern. testEngine constructs an engine against a test journal and a local address
 * with no application. testResponse builds a full InputRequest, including repeated grouped
 * entries, and prints its serialized text.
 */
package pl.com.galnolix.posvimana;

import pl.com.galnolix.posvimana.TPosVimanaResponse.TPosVimanaResposneField;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPosVimanaTest {

    /**
     * Calls neither test method; they must be invoked separately.
     */
    public static void main(String[] args) {
        System.out.println(TDateTimeFactory.createDateTime().toStringFormatted("yyyy.MM.dd'T'HH:mm:ss.SSS"));
    }

    public static void testEngine() {

        // Passes null as the application, so anything the engine forwards to it is not handled
        // here.
        new TPosVimanaEngine(new TTestJournal(), null, "127.0.0.1", 46983, 46982, 0);
    }

    public static void testResponse() {
        TPosVimanaResponse response = new TPosVimanaResponse(TPosVimanaResponse.MessageOutgoing.InputRequest);

        response.addField("InputNeeded", "FiscalRetry");

        response.addField("Display1", "Pytanie");
        response.addField("Display2", "Pytanie - tekst");
        response.addField("Prompt1", "prompt1");
        response.addField("Prompt2", "prompt2");
        response.addField("MinChars", "2");
        // These top-level limits sit beside different per-key limits set inside each KeyEntry
        // below.
        response.addField("MaxChars", "11");

        // The same field objects are reused across entries. Each addField call copies their
        // strings into new elements, so reuse does not link the entries.
        TPosVimanaResposneField minChars = new TPosVimanaResposneField();
        minChars.key = "MinChars";
        minChars.value = "0";
        TPosVimanaResposneField maxChars = new TPosVimanaResposneField();
        maxChars.key = "MaxChars";
        maxChars.value = "3";
        TPosVimanaResposneField minPreset = new TPosVimanaResposneField();
        minPreset.key = "MinPreset";
        minPreset.value = "1";
        TPosVimanaResposneField maxPreset = new TPosVimanaResposneField();
        maxPreset.key = "MaxPreset";
        maxPreset.value = "1";

        TPosVimanaResposneField terminatorCancel = new TPosVimanaResposneField();
        terminatorCancel.key = "Terminator";
        terminatorCancel.value = "Cancel";
        TPosVimanaResposneField terminatorEnter = new TPosVimanaResposneField();
        terminatorEnter.key = "Terminator";
        terminatorEnter.value = "Enter";
        TPosVimanaResposneField terminatorClear = new TPosVimanaResposneField();
        terminatorClear.key = "Terminator";
        terminatorClear.value = "Clear";

        // Produces one KeysArray holding three KeyEntry elements in call order: Cancel, Clear,
        // then Enter.
        response.addField("KeysArray", "KeyEntry", terminatorCancel, minChars, maxChars, minPreset, maxPreset);
        response.addField("KeysArray", "KeyEntry", terminatorClear, minChars, maxChars, minPreset, maxPreset);
        response.addField("KeysArray", "KeyEntry", terminatorEnter, minChars, maxChars, minPreset, maxPreset);

        TPosVimanaResposneField keyCardNumber = new TPosVimanaResposneField();
        keyCardNumber.key = "Key";
        keyCardNumber.value = "CARD_NUMBER";
        TPosVimanaResposneField valueCardNumber = new TPosVimanaResposneField();
        valueCardNumber.key = "Value";
        valueCardNumber.value = "5032024013000021611=35121011093231183";

        TPosVimanaResposneField keyMessageCode = new TPosVimanaResposneField();
        keyMessageCode.key = "Key";
        keyMessageCode.value = "MESSAGE_CODE";
        TPosVimanaResposneField valueMessageCode = new TPosVimanaResposneField();
        valueMessageCode.key = "Value";
        valueMessageCode.value = "32";

        TPosVimanaResposneField keyErrorMessage = new TPosVimanaResposneField();
        keyErrorMessage.key = "Key";
        keyErrorMessage.value = "ERROR_MESSAGE";
        TPosVimanaResposneField valueErrorMessage = new TPosVimanaResposneField();
        valueErrorMessage.key = "Value";
        valueErrorMessage.value = "Tekst";

        TPosVimanaResposneField keySrvLock = new TPosVimanaResposneField();
        keySrvLock.key = "Key";
        keySrvLock.value = "SRV_LOCK";
        TPosVimanaResposneField valueSrvLock = new TPosVimanaResposneField();
        valueSrvLock.key = "Value";
        valueSrvLock.value = "0";

        // The four calls share a single AdditionalInfo container, each adding one Key and Value
        // pair.
        response.addField("AdditionalInfo", "AdditionalInfoEntry", keyCardNumber, valueCardNumber);
        response.addField("AdditionalInfo", "AdditionalInfoEntry", keyMessageCode, valueMessageCode);
        response.addField("AdditionalInfo", "AdditionalInfoEntry", keyErrorMessage, valueErrorMessage);
        response.addField("AdditionalInfo", "AdditionalInfoEntry", keySrvLock, valueSrvLock);

        String kioskPayloadFormat = "KioskPayloadLen=%06d";
        String endKioskPayload = "EndKioskPayload";

        // Uses getDataAsString, the form written with the true flag.
        System.out.println(response.getDataAsString());
    }

}
