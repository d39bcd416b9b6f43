/*
 * Simulated pinpad that needs no device: verify plays a timed sequence of prompts on the editor
 * and always returns a fixed successful result. The mode given to the constructor picks one of two
 * static result objects, the UTA one deriving card number and restriction levels from a sample
 * track 2 string, the PCFlota one returning plain constants. Each call returns the same shared
 * instance for its mode. It reports card reading as supported and itself as not a spoof device.
 */
package pl.com.galnolix.pinpad;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obsługa pinpada "DEMO"
 * Implementuje funkcje interface IPinpad.
 */
final class TPinpadDemo implements IPinpad {

    /**
     * Selects which canned result verify returns.
     */
    public enum EPinpadMode {UTA, PCFlota};

    private final EPinpadMode mode;

    public TPinpadDemo(EPinpadMode mode) {
        this.mode = mode;
    }

    @Override
    public boolean isCardReadingSupported() {
        return true;
    }

    @Override
    public boolean isSpoofDevice() {
        return false;
    }

    /**
     * Blocks the caller for about seven seconds in total (2000 + 500 + 1000 + 1000 + 1000 + 1500
     * ms of sleeps).
     */
    @Override
    public IPinpadVerifyInfo verify(IPinpadVisualEditorListener pinpadVisualEditorListener) {

        IPinpadVerifyInfo vInfo;
        // A null mode makes this switch throw NullPointerException before the editor is locked;
        // the default branch is reached by no other current constant.
        switch (mode) {
            case UTA     : vInfo = infUTAOk;    break;
            case PCFlota : vInfo = infPCFlotaOk;    break;
            default      : vInfo = infUTAOk;
        }

        // lockEditor comes first so the prompts below run on a locked editor; nothing here calls
        // unlockEditor.
        try {
            pinpadVisualEditorListener.lockEditor();
            pinpadVisualEditorListener.setMessage("PINPAD DEMO!\nNIE UŻYWAĆ DO PRAWDZIWYCH TRANSAKCJI!"); TTools.sleep(2000);
            pinpadVisualEditorListener.setMessage("Nawiązywanie połączenia z terminalem DEMO..."); TTools.sleep(500);
            pinpadVisualEditorListener.setMessage("Odczytaj kartę"); TTools.sleep(1000);
            pinpadVisualEditorListener.setMessage("Wpisz PIN"); TTools.sleep(1000);
            pinpadVisualEditorListener.setMessage("Wpisz przebieg pojazdu"); TTools.sleep(1000);
            pinpadVisualEditorListener.setMessage("Dziękuję. PIN zgodny"); TTools.sleep(1500);

        } finally {
            // Runs even if a listener call or a sleep throws, so the result is always handed over
            // and the editor always closed before the exception propagates.
            pinpadVisualEditorListener.setPinpadVerifyInfo(vInfo);
            pinpadVisualEditorListener.closeEditor();
        }
        // The same static instance is returned on every call, so callers share one object per
        // mode.
        return vInfo;
    }

    /* testowa odpowiedź dla karty PCFlota */
    private static final IPinpadVerifyInfo infPCFlotaOk = new IPinpadVerifyInfo(){
        // PCFlota sample: fixed card number, empty tracks and restriction levels, and a card
        // counter value that is mandatory while registration number and driver name are not.
        @Override public EPinpadResult getResultCode() { return EPinpadResult.pr00_Ok; }
        @Override public String getResultMessage() { return "PIN zgodny"; }
        @Override public String getCustomerName() { return "Przykładowa Firma sp. z o.o."; }
        @Override public String getLocation() { return "PL00000 Przykładowo, Testowa 1"; }
        @Override public int getCarCounterValue() { return 123456; }
        @Override public String getCarLicensePlateNo() { return "KR 0001A"; }
        // If the date cannot be created the exception is swallowed and null is returned as the
        // expiry.
        @Override public IDateTime getCardExpiry() { try {return TDateTimeFactory.createDateTime(2040,12,31);} catch(Exception e) {return null;} }
        @Override public String getRestrictionLevel1() { return ""; }
        @Override public String getRestrictionLevel2() { return ""; }
        @Override public INumber getLimit() { return TNumbersFactory.THOUSAND; }
        @Override public String getCustomerNameShort() { return "FIRMA"; }
        @Override public String getCustomerCode() { return ""; }
        @Override public String getCustomerNip() { return "000-000-00-00"; }
        @Override public String getCustomerPhoneNo() { return "(000) 000-00-00"; }
        @Override public String getCustomerEmail() { return "serwis@firma.example"; }
        @Override public String getCustomerStreet() { return "ul. Przykładowa 1"; }
        @Override public String getCustomerPostalCode() { return "00-000"; }
        @Override public String getCustomerCity() { return "Przykładowo"; }
        @Override public String getCustomerCountryCode() { return "PL"; }
        @Override public String getFleetName() { return "samochody osobowe"; }
        @Override public String getCardPAN() { return "10000010200003"; }
        @Override public String getTrack1() { return ""; }
        @Override public String getTrack2() { return ""; }
        @Override public String getCarDriverName() { return "Jan Kowalski"; }
        @Override public boolean isMandatoryCarRegNo() { return false; }
        @Override public boolean isMandatoryCarDriverName() { return false; }
        @Override public boolean isMandatoryCarCounterValue() { return true; }
    };

    /* testowa odpowiedź z pinpada UTA */
    private static final String track1 = "PRZYKLADOWA FIRMA          ^00000 PRZYKLADOWO          ^XX YY 000          ^";
    /**
     * Source for the UTA result's derived fields; the '=' separator sits at index 17.
     */
    private static final String track2 = "70600012345616827=1108093000000000070";
    /**
     * Static fields are initialized in textual order, so track1 and track2 are already set when
     * this object is built.
     */
    private static final IPinpadVerifyInfo infUTAOk = new IPinpadVerifyInfo() {
        @Override public EPinpadResult getResultCode() { return EPinpadResult.pr00_Ok; };
        @Override public String getResultMessage() { return "PIN zgodny"; }
        // substring(0, 17) takes every character before '=', giving "70600012345616827".
        @Override public String getCardPAN() { return track2.substring(0, 17); }
        @Override public String getTrack1() { return track1; }
        @Override public String getTrack2() { return track2; }
        @Override public int getCarCounterValue() { return 123456; }
        @Override public String getCustomerName() { return "Przykładowa Firma sp. z o.o."; }
        @Override public String getLocation() { return "PL00000 Przykładowo, Testowa 1"; }
        @Override public String getCarLicensePlateNo() { return "KR 0001A"; }
        @Override public IDateTime getCardExpiry() { try {return TDateTimeFactory.createDateTime(2040,12,31);} catch(Exception e) {return null;} }
        // Index 23 of track2 is '9' and index 24 is '3', so the two restriction levels are "9" and
        // "3".
        @Override public String getRestrictionLevel1() { return track2.substring(23, 24); }
        @Override public String getRestrictionLevel2() { return track2.substring(24, 25); }
        @Override public INumber getLimit() { return TNumbersFactory.THOUSAND; }
        @Override public String getCustomerNameShort() { return "FIRMA"; }
        @Override public String getCustomerCode() { return ""; }
        @Override public String getCustomerNip() { return "000-000-00-00"; }
        @Override public String getCustomerPhoneNo() { return "(000) 000-00-00"; }
        @Override public String getCustomerEmail() { return "serwis@firma.example"; }
        @Override public String getCustomerStreet() { return "ul. Przykładowa 1"; }
        @Override public String getCustomerPostalCode() { return "00-000"; }
        @Override public String getCustomerCity() { return "Przykładowo"; }
        @Override public String getCustomerCountryCode() { return "PL"; }
        @Override public String getFleetName() { return "samochody osobowe"; }
        @Override public String getCarDriverName() { return "Jan Kowalski"; }
        @Override public boolean isMandatoryCarRegNo() { return false; }
        @Override public boolean isMandatoryCarDriverName() { return false; }
        @Override public boolean isMandatoryCarCounterValue() { return true; }
    };
}
