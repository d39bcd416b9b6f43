/*
 * Drives a PC/SC pinpad reader through javax.smartcardio. connect picks the first terminal whose
 * upper-cased name contains pinpadName and opens it in DIRECT mode. displayLCD and readKeys each
 * call connect again, then send one control command through sendControlCommand. The card field
 * holds the one open connection that these methods share, and connect disconnects the previous one
 * first. Each control reply starts with two status bytes that EPinpadACR83Exception.throwException
 * checks before any later bytes are used.
 */
package pl.com.galnolix.pinpad.acr83;

import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

import pl.com.galnolix.electroniccards.EElectronicCardException;
import pl.com.galnolix.electroniccards.EElectronicCardException.ECardExceptionType;
import pl.com.galnolix.stela.tools.TTools;

class TPinpadACR83PCSC {

    /**
     * Matched against the upper-cased terminal name, so it must be upper case itself to ever
     * match.
     */
    private final String pinpadName;
    private Card card = null;

    TPinpadACR83PCSC(String pinpadName) {
        this.pinpadName = pinpadName;
    }

    public void connect() throws EElectronicCardException {
        // Releases any earlier connection before the card field is overwritten below.
        dispose();
        CardTerminal ct = null;
        try {
            TerminalFactory tf = TerminalFactory.getDefault();
            List<CardTerminal> terminals = tf.terminals().list();
            for (CardTerminal terminal : terminals) {
                if (terminal.getName().toUpperCase().contains(pinpadName)) {
                    ct = terminal;
                    break;
                }
            }
            if (ct == null) {
                throw new EElectronicCardException(ECardExceptionType.ce_02NoTerminalSuchName);
            }
        } catch (CardException ex) {
            // Listing failures and a missing matching name become two different exception types.
            throw new EElectronicCardException(ECardExceptionType.ce_01NoTerminal, ex);
        }
        try {
            // DIRECT mode opens the reader for control commands even without a card inserted.
            card = ct.connect("DIRECT");
        } catch (CardException ex) {
            System.out.println(ex.getLocalizedMessage());
            throw new EElectronicCardException(ECardExceptionType.ce_05CommunicationError, ex);
        }
    }

    /**
     * The connection is released without resetting the card, and disconnect errors are only
     * printed, never rethrown.
     */
    public void dispose() {
        try {
            if (card != null) {
                card.disconnect(false);
            }
        } catch (CardException ex) {
            System.out.println("Błąd podczas odłączania urządzenia: " + ex.getLocalizedMessage());
        }
    }

    public void displayLCD(String text) throws EPinpadACR83Exception, EElectronicCardException {
        connect();
        String res = "";
        byte[] buffer = new byte[32];
        if (text.equals("")) { //Nie potrzeba nic pisac
            return;
        }

        // The 32-byte buffer below relies on this strMinMax(32, 32, ' ') result being no longer
        // than 32 characters, since a longer string would overflow it.
        text = TTools.convertPl(TTools.strMinMax(text, 32, 32, ' '), TTools.PlCharSet.UTF8, TTools.PlCharSet.ASCII);

        for (int i = 0; i < text.length(); i++) {
            // The char-to-byte cast keeps only the low 8 bits of each character.
            buffer[i] = (byte) text.charAt(i);
        }
        // 3219580 = IOCTL wyświetlenia komunikatu na LCD
        EPinpadACR83Exception.throwException(TTools.subTable(sendControlCommand(3219580, buffer), 0, 2));
    }

    public TPinpadACR83PinpadResponse readKeys(int minLen, int maxLen, int etext_msg, boolean engage, int timeOut, boolean disable_backlight)
            throws EPinpadACR83Exception, EElectronicCardException {
        connect();

        int bypass_pin = 0;

        int backspace_enable = 1;
        int display_msg_enable;

        // Only upper limits are applied here; negative values pass through unchanged.
        if (timeOut > 60) {
            timeOut = 60;
        }
        if (minLen > 31) {
            minLen = 31;
        }
        if (maxLen > 31) {
            maxLen = 31;
        }
        if (etext_msg > 31) {
            etext_msg = 31;
        }

        // With a timeout of 0, bit 0x04 stays clear.
        if (timeOut > 0) {
            display_msg_enable = 1;
        } else {
            display_msg_enable = 0;
        }

        byte SendBuff[] = new byte[6];

        for (int i = 0; i < 6; i++) {
            SendBuff[i] = 0;
        }

        SendBuff[0] = (byte) timeOut;
        SendBuff[1] = (byte) maxLen;
        SendBuff[2] = (byte) minLen;
        SendBuff[3] = 0;

        // For example, timeOut 30 with disable_backlight true gives 0x02 | 0x04 | 0x08 = 0x0E.
        if (bypass_pin != 0) {
            SendBuff[3] |= 0x01;
        }
        if (backspace_enable != 0) {
            SendBuff[3] |= 0x02;
        }
        if (display_msg_enable != 0) {
            SendBuff[3] |= 0x04;
        }
        if (disable_backlight) {
            SendBuff[3] |= 0x08;
        }
        SendBuff[4] = (byte) etext_msg;
        SendBuff[5] = 0;
        if (!engage) {
            SendBuff[5] |= 0x00;
        }
        // Only bit 0 of byte 5 ever carries a value, and it is set when engage is true.
        if (engage) {
            SendBuff[5] |= 0x01;
        }

        // 3219584 = IOCTL odczytu klawiatury
        byte RecvBuff[] = sendControlCommand(3219584, SendBuff);
        EPinpadACR83Exception.throwException(TTools.subTable(RecvBuff, 0, 2));

        String res = "";
        TPinpadACR83PinpadResponse.ANSWER_TYPE type = TPinpadACR83PinpadResponse.ANSWER_TYPE.CANCEL;
        // Byte 2 holds the result code: 50 maps to ENTER and 51 to TIMEOUT, and any other value
        // leaves CANCEL.
        int rt = Byte.valueOf(RecvBuff[2]).intValue();
        if (rt == 50) {
            type = TPinpadACR83PinpadResponse.ANSWER_TYPE.ENTER;
        }
        if (rt == 51) {
            type = TPinpadACR83PinpadResponse.ANSWER_TYPE.TIMEOUT;
        }
        if (rt == 52) {
            type = TPinpadACR83PinpadResponse.ANSWER_TYPE.CANCEL;
        }
        // Each byte from index 3 on is a key character, and zero bytes are skipped rather than
        // ending the loop.
        for (int i = 3; i < RecvBuff.length; i++) {
            if (RecvBuff[i] != 0) {
                res += (char) RecvBuff[i];
            }
        }
        return new TPinpadACR83PinpadResponse(res, type);
    }

    /**
     * Requires connect to have set card first. Failures are printed and rethrown as a
     * communication error.
     */
    private byte[] sendControlCommand(int controlCode, byte[] inputBytes) throws EElectronicCardException {
        try {
            return card.transmitControlCommand(controlCode, inputBytes);
        } catch (CardException ex) {
            ex.printStackTrace();
            throw new EElectronicCardException(ECardExceptionType.ce_05CommunicationError, ex);
        }
    }
}
