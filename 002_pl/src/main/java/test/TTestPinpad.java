/*
 * Runs one pinpad verification from the command line and prints its outcome. Configuration comes
 * from one named section of a config file, events go to a console journal, and the pinpad talks
 * through a native serial port loaded from a library file. These three are handed to the factory
 * that builds the pinpad. The verify call gets a TVe listener, which the pinpad calls back for
 * prompts and messages, and which only prints the name of each call.
 */
package test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.eservice.TEserviceFactory;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pinpad.EPinpadException;
import pl.com.galnolix.pinpad.IPinpad;
import pl.com.galnolix.pinpad.IPinpadVisualEditorListener;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.SerialPortFactory;

public class TTestPinpad {

    public static void main(String[] args) throws ESerialPortException {
        new TTestPinpad().run();
    }

    private void run() throws ESerialPortException {
        ISIngleSectionConfigParams configParams = AppConfigFactory.createSingleSectionParams(AppConfigFactory.createConfigParamController("c:\\Projects\\Java\\PcPos7.baza\\xmltest.conf", "Pinpad", "ble"), "Pinpad");
        final IEventJournal eventJournal = EventJournalFactory.createEventJournalConsole();
        // The chain builds the port, then the pinpad, then calls verify at once, so the port
        // library and the config must load first. The returned info is read only for its result
        // message.
        IPinpad.IPinpadVerifyInfo verifyInfo = TEserviceFactory.createUTAPinpad(SerialPortFactory.createSerialPortNative("c:\\Projects\\Java\\Utilities\\additional\\serialdll\\TNativeSerialPort.dll"), configParams, eventJournal).verify(new TVe());
        System.out.println(verifyInfo.getResultMessage());

    }

    /**
     * Console listener for the visual editor: each callback prints its name, and the callbacks
     * that must answer give null or false, so no user input is ever asked for.
     */
    private class TVe implements IPinpadVisualEditorListener {

        @Override
        public void closeEditor() {
            System.out.println("closeEditor()");
        }

        @Override
        public IVEExtInfo getExtInfo(EVEDialogType aDialogType, String aMessage, String aDefaultValue, EVEInputMode aInputMode, int aMinLength, int aMaxLength, EVEAuthorityLevel aAuthorityLevel) {
            System.out.println("");
            return null;
        }

        @Override
        public IVEAdvInfo getInfo(String string) {
            System.out.println("getInfo(" + string + ")");
            return null;
        }

        public String getMSRTrack2(String aPrompt) throws EPinpadException {
            System.out.println("getMSRTrack2(" + aPrompt + ")");
            return null;
        }

        /**
         * Always answers false, so any yes/no question raised during verification is answered no.
         */
        @Override
        public boolean getYesNo(String string) {
            System.out.println("getYesNo(" + string + ")");
            return false;
        }

        @Override
        public void lockEditor() {
            System.out.println("lockEditor()");
        }

        @Override
        public void setMessage(String string) {
            System.out.println("setMessage(" + string + ")");
        }

        @Override
        public void showErrorMessage(String string) {
            System.out.println("showErrorMessage(" + string + ")");
        }

        @Override
        public void showErrorMessage(String string, Exception exc) {
            System.out.println("showErrorMessage(" + string + ")");
        }

        @Override
        public void unlockEditor() {
            System.out.println("unlockEditor()");
        }

        @Override
        public void setPinpadVerifyInfo(IPinpad.IPinpadVerifyInfo verifyInfo) {
            System.out.println("setPinpadVerifyInfo()");
        }
    }
}
