/*
 * Runs a card sale on a payment terminal over either a serial line or a TCP/IP socket, chosen by
 * service.cfgMedium. executePayment drives the editor UI and calls doTransaction, which opens the
 * port, sends one 0x9000 sale packet and then answers every 0x9006 state report with a 0x9016
 * packet until a 0x9990 terminate packet ends the exchange. The value of the terminate packet's DE
 * tag decides success; any ECardPaymentException along the way becomes a declined payment. The
 * socket, streams and serial port all live on the shared TElavonService, and doTransaction closes
 * them in a finally block after each transaction.
 */
package pl.com.galnolix.cardpayment.elavon;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Holds no connection state of its own: every open, read, write and close goes through the fields
 * of the shared service, so the medium setting there must not change during a transaction.
 */
class TElavonTransaction implements ICardPaymentTransaction {

    /**
     * Values compared with service.cfgMedium to pick the framing, reading, writing and port
     * handling; any other value makes open, read and write throw, and packet building return null.
     */
    private static final int CFG_MEDIUM_RS232 = 0;
    private static final int CFG_MEDIUM_TCPIP = 1;
    /**
     * UI callback used to lock the editor, show terminal state text and ask the cashier yes/no
     * questions when the terminal goes silent.
     */
    private final ICardPaymentVisualEditorListener visualEditor;
    private final TElavonService service;

    TElavonTransaction(ICardPaymentVisualEditorListener visualEditor, TElavonService service) {
        this.visualEditor = visualEditor;
        this.service = service;
    }

    /**
     * Success and failure are both reported through the editor rather than by exceptions: only
     * ECardPaymentException is caught, and either branch marks the session finished.
     */
    @Override
    public void executePayment(ICardPaymentEditor editor) {
        visualEditor.lockEditor();
        visualEditor.setMessage("Komunikacja z terminalem...");
        try {
            service.eventLog.logEvent(Level.FINE,
                    String.format("-> Rozpoczęcie transakcji na kwotę %szł", editor.getAmount().toStringFormatted("0.00")));
            visualEditor.getMSRTrack2("");
            // A refund is rejected inside the try, so it ends up in the decline branch below with
            // its text shown to the cashier.
            if (editor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund) {
                throw new ECardPaymentException("Zwrot na kartę nie jest osługiwany przez terminal Elavon!");
            } else {
                doTransaction(editor.getAmount(), editor.getPOSNumber());
            }
            service.eventLog.logEvent(Level.FINE,
                    String.format("<- Rozpoczęcie transakcji na kwotę %szł", editor.getAmount().toStringFormatted("0.00")));
            // Reached when doTransaction returns normally, either on a zero DE code from the
            // terminal or after the cashier confirmed success by hand following a timeout.
            editor.setAcceptance(true);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage("");
            editor.setAccountNumber("");
            visualEditor.setMessage("Transakcja zaakceptowana.");
            // The pause keeps the acceptance message visible before the editor is closed.
            sleepMs(1500);
            visualEditor.closeEditor();
        } catch (ECardPaymentException e) {
            // On failure the editor is unlocked rather than closed, so the cashier still sees the
            // reason and can try again.
            service.eventLog.logEvent(Level.WARNING, "<- " + e.getMessage());
            editor.setAcceptance(false);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage(e.getMessage());
            editor.setAccountNumber("");
            visualEditor.setMessage(e.getMessage());
            visualEditor.unlockEditor();
        }
    }

    /**
     * An interruption only ends the pause early; it is ignored.
     */
    private void sleepMs(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Whatever happens inside, the port is closed in the finally block, so each call opens a fresh
     * connection and ends with none.
     */
    private void doTransaction(INumber amount, int posNumber) throws ECardPaymentException {
        String stateMessage = "";
        try {
            openPort();
            // portSetTimeout only acts on the serial port; over TCP/IP the socket read timeout
            // stays at cfgWaitTimeoutMs from openTCPIPPort.
            portSetTimeout(5 * 1000);//5s
            //Sale
            TTag t01 = TTag.createDC(Integer.toString(posNumber));
            TTag t02 = TTag.createDF01((byte) 1, (byte) 0);
            TTag t03 = TTag.createBCDValue((byte) 0x9F, (byte) 0x02, amount, 6);
            TTag t05 = TTag.createEmpty((byte) 0xE3);
            portWrite(createPacketBytes(0x9000, t01, t02, t03, t05));
            byte[] buff;
            try {
                // Both timeout kinds become ECardPaymentException here, so silence after the sale
                // packet declines the payment without asking the cashier.
                buff = receiveBytes();
            } catch (TimeoutException e) {
                throw new ECardPaymentException(e.getMessage(), e);
            } catch (SocketTimeoutException e) {
                throw new ECardPaymentException(e.getMessage(), e);
            }
            TElavonPacket inputPacket = new TElavonPacket(buff);
            // A 0x9006 reply means the terminal accepted the sale and is reporting progress; the
            // state code from tag DF02 is turned into display text and acknowledged at once.
            if (inputPacket.messageType == 0x9006) {
                stateMessage = tDF02Message(inputPacket.findTag(0xdf02).getValueAsB());
                visualEditor.setMessage(stateMessage); //Terminal transaction state
                on9006StateReport(inputPacket, t01);
                // After the first report the terminal waits for the customer, so the serial
                // timeout is raised to the configured wait time.
                portSetTimeout(service.cfgWaitTimeoutMs);
                stateMessage = "Postępuj zgodnie z instrukcjami na terminalu.\n\n"
                        + "Jeśli chcesz przerwać - naciśnij CANCEL.";
                visualEditor.setMessage(stateMessage);
                // Loops until a 0x9990 terminate packet arrives, acknowledging each 0x9006 report;
                // any other message type aborts the payment.
                while (true) {
                    try {
                        buff = receiveBytes();
                        inputPacket = new TElavonPacket(buff);
                        if (inputPacket.messageType == 0x9006) {
                            stateMessage = tDF02Message(inputPacket.findTag(0xdf02).getValueAsB());
                            visualEditor.setMessage(stateMessage); //Terminal transaction state
                            on9006StateReport(inputPacket, t01);
                        } else if (inputPacket.messageType == 0x9990) {
                            on9990Terminate(inputPacket);
                            break;
                        } else {
                            throw new ECardPaymentException("Nieprawidłowa odpowiedź terminala");
                        }
                    } catch (TimeoutException e) {
                        service.eventLog.logEvent(Level.WARNING, "Timeout oczekiwania na terminal");
                        if (visualEditor.getYesNo("Terminal dość długo nie odpowiada...\n\n"
                                + "Czy transakcja na terminalu jeszcze trwa?")) {
                            visualEditor.setMessage(stateMessage);
                        } else {
                            // If the cashier says the terminal is done, a yes leaves the loop and
                            // the payment is accepted without any terminate packet; a no declines
                            // it.
                            if (visualEditor.getYesNo("Czy transakcja kartą udała się?\n\nTAK - paragon zostanie zakończony")) {
                                service.eventLog.logEvent(Level.WARNING, "Kasjer ręcznie potwierdził, że transakcja się udała");
                            } else { //czy przypadkiem nie wystąpił błąd
                                service.eventLog.logEvent(Level.WARNING, "Kasjer ręcznie stwierdził, że transakcja nie powiodła się");
                                throw new ECardPaymentException("Transakcja nie powiodła się.");
                            }
                            break; //Break out of loop
                        }
                    } catch (SocketTimeoutException e) {
                        service.eventLog.logEvent(Level.WARNING, "Timeout oczekiwania na terminal");
                        if (visualEditor.getYesNo("Terminal dość długo nie odpowiada...\n\n"
                                + "Czy transakcja na terminalu jeszcze trwa?")) {
                            visualEditor.setMessage(stateMessage);
                        } else {
                            if (visualEditor.getYesNo("Czy transakcja kartą udała się?\n\nTAK - paragon zostanie zakończony")) {
                                service.eventLog.logEvent(Level.WARNING, "Kasjer ręcznie potwierdził, że transakcja się udała");
                            } else { //czy przypadkiem nie wystąpił błąd
                                service.eventLog.logEvent(Level.WARNING, "Kasjer ręcznie stwierdził, że transakcja nie powiodła się");
                                throw new ECardPaymentException("Transakcja nie powiodła się.");
                            }
                            break; //Break out of loop
                        }
                    }
                }
            } else if (inputPacket.messageType == 0x9990) {
                on9990Terminate(inputPacket);
                service.eventLog.logEvent(Level.WARNING, "Otrzymano niespodziewaną odpowiedź Terminate z kodem błędu 0x0000");
            } else {
                throw new ECardPaymentException("Nieprawidłowa odpowiedź terminala");
            }
        } finally {
            // Closing here also resets the service streams, so a later transaction reconnects.
            closePort();
        }
    }

    /**
     * Returns silently only when the DE tag value is zero; any other value throws with a readable
     * message. Example: DE 0x1055 gives "Transakcja nieudana!" followed by "Nieprawidłowy PIN
     * (0x1055)." and, if tag 0x008A is readable, the authorisation error number.
     */
    private void on9990Terminate(TElavonPacket inputPacket) throws ECardPaymentException {
        String errorMessage = "";
        TTag tDE = inputPacket.findTag(0x00DE);
        if (tDE.getValueAsB() == 0) {
            return;
        }
        errorMessage = tDEErrorMessage(tDE.getValueAsB());
        // When reading tag 0x008A throws ECardPaymentException, the message is sent without the
        // number.
        try {
            errorMessage += String.format("\nBłąd autoryzacji nr %s.", inputPacket.findTag(0x008A).getValueAsAN());
        } catch (ECardPaymentException e) {
            //nieważne
        }
        errorMessage = String.format("Transakcja nieudana!\n%s", errorMessage);
        throw new ECardPaymentException(errorMessage);
    }

    /**
     * Acknowledges one 0x9006 state report with a 0x9016 packet that repeats the POS-number tag
     * from the sale and adds a DE tag built from two zero bytes.
     */
    private void on9006StateReport(TElavonPacket packet, TTag t01) throws ECardPaymentException {
        TTag t02 = TTag.createDE((byte) 0, (byte) 0);
        portWrite(createPacketBytes(0x9016, t01, t02));
    }

    /*
     * Tworzy buffer bytów w pakiecie zależnym od rodzaju komunikacji z terminalem
     */
    private byte[] createPacketBytes(int messageType, TTag... tags) {
        // An unknown medium yields null here; openPort has already thrown for that case before any
        // packet is built.
        switch (service.cfgMedium) {
            case CFG_MEDIUM_RS232:
                return createPacketRS232(messageType, tags);
            case CFG_MEDIUM_TCPIP:
                return createPacketTCPIP(messageType, tags);
            default:
                return null;
        }
    }

    /**
     * Serial framing: the bytes F4, a two-byte length, the two-byte message type and the tag bytes
     * are handed to splitTables in that order. That block is checksummed, DLE-escaped, then
     * wrapped between 0x02 and 0x03 followed by the checksum.
     */
    private byte[] createPacketRS232(int messageType, TTag... tags) {
        byte[] bt00 = {(byte) (messageType >> 8 & 0xff), (byte) (messageType & 0xff)};
        //budowanie tablicy z bytami kolejnych Tagów
        byte[][] a = new byte[tags.length][];
        for (int i = 0; i < tags.length; i++) {
            a[i] = tags[i].getBytes();
        }
        byte[] bt01 = TTools.splitTables(a);
        // The length counts only the message type and tags, not F4 or the length bytes themselves.
        // Example: type 0x9000 with 20 tag bytes gives 22, sent as 00 16.
        int packetLength = bt00.length + bt01.length;
        byte[] bt02 = {(byte) (packetLength >> 8 & 0xff), (byte) (packetLength & 0xff)};

        byte[] bt03 = {(byte) 0xf4}; //Terminal Identifier
        byte[] buff = TTools.splitTables(bt03, bt02, bt00, bt01);
        // The checksum is taken before escaping, so added DLE bytes do not enter it;
        // receiveBytesRS232 likewise checks it on the unescaped bytes.
        byte bt04 = calculateLRC(buff);
        // Escaping applies only to the body; the leading 0x02, the closing 0x03 and the checksum
        // byte stay unescaped because they are added afterwards.
        buff = insertDLE(buff);
        byte[] bt05 = {0x02};
        byte[] bt06 = {0x03, bt04};
        buff = TTools.splitTables(bt05, buff, bt06);
        return buff;
    }

    /**
     * TCP/IP framing builds the same F4, length, type and tag block but without checksum or
     * escaping, and prefixes it with a second two-byte length. Example: 20 tag bytes give an inner
     * length of 22 and a block of 1+2+22 = 25 bytes, so the prefix is 00 19.
     */
    private byte[] createPacketTCPIP(int messageType, TTag... tags) {
        byte[] bt00 = {(byte) (messageType >> 8 & 0xff), (byte) (messageType & 0xff)};
        //budowanie tablicy z bytami kolejnych Tagów
        byte[][] a = new byte[tags.length][];
        for (int i = 0; i < tags.length; i++) {
            a[i] = tags[i].getBytes();
        }
        byte[] bt01 = TTools.splitTables(a);
        int packetLength = bt00.length + bt01.length;
        byte[] bt02 = {(byte) (packetLength >> 8 & 0xff), (byte) (packetLength & 0xff)};
        byte[] bt03 = {(byte) 0xf4}; //Terminal Identifier
        byte[] buff = TTools.splitTables(bt03, bt02, bt00, bt01);
        //budowanie tablicy nagłówka
        packetLength = buff.length;
        bt02 = new byte[]{(byte) (packetLength >> 8 & 0xff), (byte) (packetLength & 0xff)};
        buff = TTools.splitTables(bt02, buff);
        return buff;
    }

    /**
     * Checksum is the XOR of all bytes; an empty array gives 0. Example: 0xF4 ^ 0x00 ^ 0x16 =
     * 0xE2.
     */
    private byte calculateLRC(byte[] bt_table) {
        byte result = 0;
        for (int i = 0; i < bt_table.length; i++) {
            result = (byte) (result ^ bt_table[i]);
        }
        return result;
    }

    /**
     * Puts a 0x10 byte before every 0x03 and every 0x10, so the receiver cannot mistake a data
     * byte for the closing 0x03. Example: 41 03 10 becomes 41 10 03 10 10.
     */
    private byte[] insertDLE(byte[] bt_table) {
        ArrayList<Byte> bb = new ArrayList<Byte>();
        for (byte b : bt_table) {
            bb.add(b);
        }
        // Walks backwards so that an insertion only shifts bytes already handled; going forwards,
        // the index would land on the same byte again after each insertion and never pass it.
        for (int i = bb.size() - 1; i >= 0; i--) {
            byte b = bb.get(i);
            if (b == 3 || b == 0x10) {
                bb.add(i, (byte) 0x10);
            }
        }
        byte[] buff = new byte[bb.size()];
        for (int i = 0; i < buff.length; i++) {
            buff[i] = bb.get(i);
        }
        return buff;
    }

    /**
     * Both readers return a frame of the same shape, starting byte 0x02, packet body, 0x03 and a
     * checksum byte, which TElavonPacket then parses.
     */
    private byte[] receiveBytes() throws ECardPaymentException, TimeoutException, SocketTimeoutException {
        switch (service.cfgMedium) {
            case CFG_MEDIUM_RS232:
                return receiveBytesRS232();
            case CFG_MEDIUM_TCPIP:
                return receiveBytesTCPIP();
            default:
                throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
        }
    }

    /**
     * Reads byte by byte until an unescaped 0x03, then one checksum byte, dropping each 0x10
     * escape. A missing byte surfaces as TimeoutException from portGet.
     */
    private byte[] receiveBytesRS232() throws ECardPaymentException, TimeoutException {
        ArrayList<Byte> bb = new ArrayList<Byte>();
        while (true) {
            byte b = portGet();
            // After a 0x10 the next byte is kept as data even if it is 0x03, which is why the loop
            // end tests escaped.
            boolean escaped = b == 0x10;
            if (escaped) {
                b = portGet();
            }
            bb.add(b);
            if (b == 3 && !escaped) {
                break;
            }
        }
        // The byte after the closing 0x03 is taken as the checksum and never unescaped.
        byte b = portGet(); //LRC check sum
        bb.add(b);
        byte[] buff = new byte[bb.size()];
        for (int i = 0; i < buff.length; i++) {
            buff[i] = bb.get(i);
        }
        service.eventLog.logEvent(Level.INFO, "<- " + TTools.bytes2LogString(buff));
        //kontrola sumy LRC
        if (calculateLRC(TTools.subTable(buff, 1, buff.length - 3)) != buff[buff.length - 1]) {
            throw new ECardPaymentException("Nie zgadza się LRC otrzymanego pakietu");
        }
        return buff;
    }

    /**
     * Reads a two-byte big-endian length, then exactly that many bytes, and returns them framed as
     * 0x02, body, 0x03, 0 to match the serial shape; the zero checksum byte is not checked for
     * this medium.
     */
    private byte[] receiveBytesTCPIP() throws ECardPaymentException, TimeoutException, SocketTimeoutException {
        // The socket is opened on demand when no input stream is set, for example after
        // closeTCPIPPort.
        if (service.iStream == null) {
            openTCPIPPort();
        }
        byte b;
        byte[] buff;
        ArrayList<Byte> bb = new ArrayList<Byte>();
        ArrayList<Byte> ll = new ArrayList<Byte>();
        try {
            int packetLength = -1;
            int bytesCount = 0;
            // Until two bytes arrive, packetLength stays -1 and cannot equal the count; a length
            // of zero ends the loop right after the prefix with an empty body.
            do {
                try {
                    int r = service.iStream.read();
                    // End of stream becomes an IOException, which is turned into
                    // ECardPaymentException below, so a closed connection declines the payment
                    // instead of prompting the cashier.
                    if (r < 0) {
                        throw new IOException("Terminal zamknął połączenie");
                    }
                    b = (byte) r;
                } catch (SocketTimeoutException e) {
                    throw e;
                }
                ll.add(b); //pierwsze 2 bajty pakietu to jego długość
                // Example: prefix bytes 00 19 give 0x19 = 25, and the loop then collects 25 more
                // bytes.
                if (ll.size() >= 2)
                 if (ll.size() == 2) {
                        packetLength = (ll.get(1) & 0xFF) + (ll.get(0) & 0xFF) * 0x100;
                    } else {
                        bb.add(b);
                        bytesCount += 1;
                    }
            } while (packetLength != bytesCount);
        } catch (SocketTimeoutException e) {
            // Socket timeouts are passed through untouched so doTransaction can ask the cashier
            // whether the transaction is still running.
            throw e;
        } catch (IOException e) {
            throw new ECardPaymentException("Błąd podczas odczytu danych z portu TCP", e);
        } finally {
            buff = new byte[bb.size()];
            for (int i = 0; i < buff.length; i++) {
                buff[i] = bb.get(i);
            }
            TTools.splitTables(new byte[]{0x02}, buff, new byte[]{0x03, (byte) 0});
        }
        buff = new byte[bb.size()];
        for (int i = 0; i < buff.length; i++) {
            buff[i] = bb.get(i);
        }
        return TTools.splitTables(new byte[]{0x02}, buff, new byte[]{0x03, (byte) 0});
    }

    /**
     * Only this method throws for an unknown medium before any packet is built; closePort only
     * logs it.
     */
    private void openPort() throws ECardPaymentException {
        switch (service.cfgMedium) {
            case CFG_MEDIUM_RS232:
                openRS232Port();
                break;
            case CFG_MEDIUM_TCPIP:
                openTCPIPPort();
                break;
            default:
                throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
        }
    }

    /**
     * Runs from a finally block, so it logs instead of throwing for an unknown medium, and close
     * failures are not rethrown.
     */
    private void closePort() {
        switch (service.cfgMedium) {
            case CFG_MEDIUM_RS232:
                closeRS232Port();
                break;
            case CFG_MEDIUM_TCPIP:
                closeTCPIPPort();
                break;
            default:
                service.eventLog.logEvent(Level.WARNING, "Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
                break;
        }
    }

    /**
     * An already active serial port is reused as is, keeping its current timeout.
     */
    private void openRS232Port() throws ECardPaymentException {
        try {
            if (!service.serialPort.isActive()) {
                service.serialPort.open(service.cfgRs232ConnectString);
                // The 500 ms timeout applies only until doTransaction sets its own longer values.
                service.serialPort.setTimeout(500);
            }
        } catch (ESerialPortException e) {
            throw new ECardPaymentException("Błąd otwarcia portu szeregowego", e);
        }
    }

    /**
     * Opens a new socket each call; cfgWaitTimeoutMs limits both the connection attempt and every
     * later read.
     */
    private void openTCPIPPort() throws ECardPaymentException {
        try {
            service.socket = new Socket();
            service.socket.connect(new InetSocketAddress(service.cfgHostIP, service.cfgPortIP),
                    service.cfgWaitTimeoutMs);
            service.socket.setSoTimeout(service.cfgWaitTimeoutMs);
            service.iStream = service.socket.getInputStream();
            service.oStream = service.socket.getOutputStream();
        } catch (IOException e) {
            throw new ECardPaymentException("Błąd otwarcia portu TCP/IP", e);
        }
    }

    /**
     * Closes the serial port only when it is active.
     */
    private void closeRS232Port() {
        if (service.serialPort.isActive()) {
            service.serialPort.close();
        }
    }

    /**
     * Clearing both streams makes the next read or write reopen the socket.
     */
    private void closeTCPIPPort() {
        if (service.socket != null) {
            try {
                service.socket.close();
            } catch (IOException e) {
                service.eventLog.logEvent(Level.SEVERE, "Zamykanie portu TCP/IP nie powiodło się");
            }
            service.socket = null;
        }
        service.iStream = null;
        service.oStream = null;
    }

    /**
     * Serial-only single-byte read; a TCP/IP setting throws here because that medium reads from
     * the socket stream in receiveBytesTCPIP.
     */
    private byte portGet() throws ECardPaymentException, TimeoutException {
        byte result;
        if (service.cfgMedium == CFG_MEDIUM_RS232) {
            try {
                if (!service.serialPort.isActive()) {
                    throw new ECardPaymentException("Próba odczytu znaku z nieotwartego portu.");
                }
                result = service.serialPort.get();
                // A get that received zero bytes counts as the terminal going silent and is
                // reported as TimeoutException, which doTransaction treats as a timeout.
                if (service.serialPort.bytesReceived() == 0) {
                    throw new TimeoutException("Terminal nie odpowiada.");
                }
            } catch (ESerialPortException e) {
                throw new ECardPaymentException("Błąd komunikacji.", e);
            }
        } else {
            throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
        }
        return result;
    }

    /**
     * Every outgoing packet is logged in byte form before it is sent, whichever medium is used.
     */
    private void portWrite(byte[] data) throws ECardPaymentException {
        service.eventLog.logEvent(Level.INFO, "-> " + TTools.bytes2LogString(data));
        if (service.cfgMedium == CFG_MEDIUM_RS232) {
            if (!service.serialPort.isActive()) {
                throw new ECardPaymentException("Próba wysłania znaków na nieotwarty port.");
            }
            try {
                service.serialPort.write(data, true);
            } catch (ESerialPortException e) {
                throw new ECardPaymentException("Błąd wysyłania danych do terminala.", e);
            }
        } else if (service.cfgMedium == CFG_MEDIUM_TCPIP) {
            // As on the read side, a missing output stream triggers a fresh connection before
            // writing.
            if (service.oStream == null) {
                openTCPIPPort();
            }
            try {
                service.oStream.write(data);
            } catch (IOException e) {
                throw new ECardPaymentException("Błąd wysyłania danych do terminala.", e);
            }
        } else {
            throw new ECardPaymentException("Nieznane medium komunikacyjne (TCP/IP, czy RS-232).");
        }
    }

    /**
     * Only the serial port takes a per-call timeout; TCP/IP keeps the socket timeout set when it
     * was opened.
     */
    private void portSetTimeout(int timeoutMs) {
        switch (service.cfgMedium) {
            case CFG_MEDIUM_RS232:
                service.serialPort.setTimeout(timeoutMs);
                break;
            default: //do nothing
        }
    }

    /**
     * The high byte picks an error group and, for group 0x10, the low byte picks the detail.
     * Example: 0x0107 gives "Błąd protokołu komunikacyjnego (0x0107).", while 0x1099 matches the
     * group but no detail and gives "Nieznany kod błędu: 0x1099".
     */
    private String tDEErrorMessage(int state) {
        //rodzaje błędów
        String sResult = "";
        switch (state & 0xff00) {
            case 0x0000:
                sResult = "Nie podano szczególnego powodu"; //brak
                break;
            case 0x0100:
                sResult = "Błąd protokołu komunikacyjnego";
                break;
            case 0x0200:
                sResult = "Błąd związany z PIN-padem";
                break;
            case 0x0300:
                sResult = "Błąd związany z obsługą terminala";
                break;
            case 0x0400:
                sResult = "Bład związany z drukarką";
                break;
            case 0x0500:
                sResult = "Błąd komunikacji terminal-centrum";
                break;
            // Group 0x10 is the only one whose text depends on the low byte; a group not listed
            // leaves the text empty.
            case 0x1000:
                switch (state & 0x00ff) {
                    case 0x0001:
                    case 0x0002:
                        sResult = "Serwer: \"na konsultację!\"";
                        break;
                    case 0x0043:
                        sResult = "Karta zatrzymana";
                        break;
                    case 0x0051:
                        sResult = "Odmowa wykonania transakcji";
                        break;
                    case 0x0054:
                        sResult = "Karta przeterminowana";
                        break;
                    case 0x0055:
                        sResult = "Nieprawidłowy PIN";
                        break;
                    case 0x0058:
                        sResult = "Transakcja niedozwolona";
                        break;
                    case 0x00a0:
                    case 0x00a1:
                        sResult = "Brak danych karty";
                        break;
                    case 0x00a2:
                        sResult = "Nieprawidłowe dane karty";
                        break;
                    case 0x00a3:
                        sResult = "Karta nieobsługiwana";
                        break;
                    case 0x00a4:
                        sResult = "Błąd odczytu karty";
                        break;
                    case 0x00a5:
                        sResult = "Karta nieważna";
                        break;
                    case 0x00a6:
                        sResult = "Karta ICC - proszę włożyć";
                        break;
                    case 0x00f0:
                        sResult = "Transakcja nieobsługiwana";
                        break;
                    case 0x00f1:
                        sResult = "Kod karty nie może być wpisany ręcznie";
                        break;
                    case 0x00f2:
                        sResult = "Zbyt mała kwota";
                        break;
                    case 0x00f3:
                        sResult = "Zbyt duża kwota";
                        break;
                    case 0x00f4:
                        sResult = "Zbyt mała kwota zwrotu";
                        break;
                    case 0x00f5:
                        sResult = "Zbyt duża kwota zwrotu";
                        break;
                    case 0x00f6:
                        sResult = "Transakcja anulowana";
                        break;
                    case 0x00f7:
                        sResult = "Błąd biblioteki EMV";
                        break;
                    case 0x00f8:
                        sResult = "Błąd komunikacji EMV";
                        break;
                    case 0x00f9:
                        sResult = "Nieudane potwierdzenie kwoty";
                        break;
                    case 0x00fa:
                        sResult = "Nieobsługiwana aplikacja na karcie";
                        break;
                    case 0x00fb:
                        sResult = "Błąd karty ICC";
                        break;
                    case 0x00fc:
                        sResult = "Karta ICC zablokowana";
                        break;
                    case 0x00ff:
                        sResult = "Upłynął czas oczekiwania";
                        break;
                }
                break;
            case 0x1500:
                sResult = "Błąd konfiguracji terminala";
                break;
        }
        // An empty text means no case matched; either way the full code is shown in four hex
        // digits.
        if (sResult.length() == 0) {
            sResult = String.format("Nieznany kod błędu: 0x%04X", state);
        } else {
            sResult = String.format("%s (0x%04X).", sResult, state);
        }
        return sResult;
    }

    /**
     * Only the low byte of the DF02 state is matched. Example: 0x30 gives the PIN prompt text, and
     * an unlisted value such as 0x40 gives "Nieznany kod błędu: 0x0040".
     */
    private String tDF02Message(int state) {
        String sResult = "";
        switch (state & 0xff) {
            case 0x00:
                sResult = "Stan bezczynności";
                break;
            case 0x10:
                sResult = "Oczekiwanie na potwierdzenie kwoty...";
                break;
            case 0x20:
                sResult = "Oczekiwanie na odczyt karty...";
                break;
            case 0x30:
                sResult = "Oczekiwanie na PIN...";
                break;
            case 0x50:
                sResult = "Wysyłanie danych...";
                break;
            case 0x60:
                sResult = "Odbiór danych...";
                break;
            case 0x80:
                sResult = "Oczekiwanie na reakcję klienta...";
                break;
            case 0x90:
                sResult = "Przetwarzanie...";
                break;
            case 0xa0:
                sResult = "Oczekiwanie na usnięcie karty...";
                break;
            case 0xb0:
                sResult = "Drukowanie potwierdzenia (kopia)...";
                break;
            case 0xc0:
                sResult = "Drukowanie potwierdzenia (oryginał)...";
                break;
        }
        if (sResult.length() == 0) {
            sResult = String.format("Nieznany kod błędu: 0x%04X", state);
        } else {
            sResult = String.format("%s", sResult);
        }
        return sResult;
    }

    /**
     * Answered by the shared service, not by this transaction object.
     */
    @Override
    public boolean isLastTransactionAvailable() {
        return service.isLastTransactionAvailable();
    }
}
