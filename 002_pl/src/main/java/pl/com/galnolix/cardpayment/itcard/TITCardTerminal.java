/*
 * Builds, sends and receives packets for a card terminal over either a serial port or a TCP
 * socket, with the medium fixed by the cfgMedium value given to the constructor. Each public
 * method switches on that value and hands off to a medium-specific helper. Callers therefore open
 * the port first, follow each sendPacket with readPacket calls, and close the port at the end.
 * Serial frames are STX, DLE-escaped content, ETX and an XOR LRC, and every valid received serial
 * frame is answered with ACK. TCP frames instead carry a two-byte big-endian length prefix and no
 * LRC. The socket field is the only mutable state.
 */
package pl.com.galnolix.cardpayment.itcard;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Package-private; TITCardTransaction creates one per payment and closes it in a finally block, so
 * an instance serves one exchange.
 */
class TITCardTerminal {

    /**
     * Compared with cfgMedium. For any other value, openPort and sendPacket throw, readPacket
     * returns null, closePort only logs, setTimeout does nothing and getTimeout returns 5000.
     */
    private static final int CFG_MEDIUM_RS232 = 0;
    private static final int CFG_MEDIUM_ETHERNET = 1;

    private final int cfgMedium;
    private final IEventJournal log;      //dziennik, do którego będą trafiać informacje z pracy tego serwisu
    private final ISerialPort serialPort;
    /**
     * Null until openEthernetPort succeeds, so Ethernet sends, reads and getTimeout need openPort
     * first; closeEthernetPort skips a null socket and setTimeout swallows the resulting error.
     */
    private Socket socket = null;

    private final String cfgRs232ConnectString;
    /**
     * Applied only when openRS232Port actually opens the serial port; the Ethernet path never uses
     * it.
     */
    private final int cfgTimeoutSec;
    private final String cfgIP;
    private final int cfgPort;

    TITCardTerminal(ISerialPort serialPort, IEventJournal eventLog, int cfgMedium, String cfgRs232ConnectString, int cfgTimeoutSec, String cfgIP, int cfgPort) {
        this.serialPort = serialPort;
        this.log = eventLog;
        this.cfgMedium = cfgMedium;
        this.cfgRs232ConnectString = cfgRs232ConnectString;
        this.cfgTimeoutSec = cfgTimeoutSec;
        this.cfgIP = cfgIP;
        this.cfgPort = cfgPort;
    }



    public void openPort() throws ECardPaymentException {

        switch (cfgMedium) {
            case CFG_MEDIUM_RS232:
                openRS232Port();
                break;
            case CFG_MEDIUM_ETHERNET:
                openEthernetPort();
                break;
            default:
                throw new ECardPaymentException("Nieznane medium komunikacyjne (Ethernet, RS-232).");
        }
    }

    /**
     * Declares no checked exception, so it can run in a finally block: an unknown medium is only
     * logged and socket close errors are ignored.
     */
    public void closePort() {

        switch (cfgMedium) {
            case CFG_MEDIUM_RS232:
                closeRS232Port();
                break;
            case CFG_MEDIUM_ETHERNET:
                closeEthernetPort();
                break;
            default:
                log.logEvent(Level.WARNING, "Nieznane medium komunikacyjne (Ethernet, RS-232).");
        }
    }

    public void sendPacket(int MessageType, TTag... tags) throws ECardPaymentException {

        switch (cfgMedium) {
            case CFG_MEDIUM_RS232:
                sendRS232(createPacketRS232(MessageType, tags));
                break;
            case CFG_MEDIUM_ETHERNET:
                sendEthernet(createPacketTCPIP(MessageType, tags));
                break;
            default:
                throw new ECardPaymentException("Nieznane medium komunikacyjne (Ethernet, RS-232).");
        }
    }

    /**
     * For RS-232 the result is the whole frame, from its first byte through ETX and LRC, with DLE
     * escapes removed. For Ethernet it is the body after the length prefix, wrapped as 0x02, body,
     * 0x03, 0x00.
     */
    public byte[] readPacket() throws ECardPaymentException, TimeoutException {

        switch (cfgMedium) {
            case CFG_MEDIUM_RS232:
                return readRS232();
            case CFG_MEDIUM_ETHERNET:
                return readEthernet();
            default:
                return null;
        }
    }


    //-----------------------------------------------------------------------------------------------------------------
    // RS-232
    //-----------------------------------------------------------------------------------------------------------------
    private void openRS232Port() throws ECardPaymentException {
        // Opens the port and sets the timeout only when the port is inactive, so calling openPort
        // on an already open port keeps its current timeout.
        try {
            //otwórz port
            if (!serialPort.isActive()) {
                serialPort.open(cfgRs232ConnectString);
                serialPort.setTimeout(cfgTimeoutSec);
            }
        } catch (ESerialPortException e) {
            throw new ECardPaymentException("B\u0142\u0105d otwarcia portu szeregowego", e);
        }
    }

    private void closeRS232Port() {
        if (serialPort.isActive()) {
            serialPort.close();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // ETHERNET
    //-----------------------------------------------------------------------------------------------------------------
    private void openEthernetPort() throws ECardPaymentException {
        try {
            // Connects inside the Socket constructor; any exception, such as an unknown host or a
            // refused connection, is wrapped in ECardPaymentException.
            socket = new Socket(cfgIP, cfgPort);
        } catch (Exception e) {
            throw new ECardPaymentException("B\u0142\u0105d otwarcia po\u0142\u0105czenia ethernetowego", e);
        }
    }

    private void closeEthernetPort() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
    }

    //WYSYŁANIE DO TERMINALA
    private void sendRS232(byte[] txPacket) throws ECardPaymentException {
        //wyślij pakiet do terminala

        int oldTimeout = getTimeout();
        // The previous timeout is read first and restored in finally, so the caller's setting
        // survives even when the write throws.
        try {
            setTimeout(5000);

            byte receivedByte = 0;
            int simpleRetryCount = 0;

            if (simpleRetryCount >= 3) {
                if (receivedByte == 0x15) {
                    throw new ECardPaymentException("B\u0142\u0105d komunikacji z terminalem (NAK)");
                } else {
                    throw new ECardPaymentException("Terminal nie odpowiada");
                }
            }

            portWriteRS232(txPacket);

        } finally {
            setTimeout(oldTimeout);
        }
    }

    private void portWriteRS232(byte[] packet) throws ECardPaymentException {
        // Logged before the port check, so a refused frame still appears in the log.
        log.logEvent(Level.INFO, "-> " + TTools.bytes2LogString(packet));
        if (serialPort.isActive()) {
            try {
                serialPort.write(packet, false);
            } catch (ESerialPortException e) {
                throw new ECardPaymentException("B\u0142\u0105d wysy\u0142ania danych do terminala.", e);
            }
        } else {
            throw new ECardPaymentException("Pr\u00f3ba wys\u0142ania znak\u00f3w na nieotwarty port.");
        }
    }

    private void sendEthernet(byte[] tableToSend) throws ECardPaymentException {
        log.logEvent(Level.INFO, "-> " + TTools.bytes2LogString(tableToSend));
        try {
            socket.getOutputStream().write(tableToSend);
        } catch (IOException e) {
            throw new ECardPaymentException("B\u0142\u0105d wysy\u0142ania danych do terminala.", e);
        }
    }

    //ODBIERANIE Z TERMINALA
    private byte[] readRS232() throws ECardPaymentException, TimeoutException {
        // Reads byte by byte until an unescaped 0x03 (ETX) and the one byte after it, the LRC. A
        // 0x06 (ACK) that arrives while nothing is stored yet is logged and dropped; later 0x06
        // bytes are kept as data. After 0x10 (DLE) the next byte is stored as is and the DLE
        // discarded, so an escaped 0x03 does not end the frame. Example: 02 10 03 41 03 5C is
        // stored as 02 03 41 03 5C.
        ArrayList<Byte> rxByteTableAsList = new ArrayList<>();

        while (true) {

            byte b = portGetRS232();
            if (b == 0x06 && rxByteTableAsList.size() == 0) {
                log.logEvent(Level.INFO, "<- " + TTools.bytes2LogString(new byte[] {b}));
                continue;
            } else if (b == 0x10) {
                rxByteTableAsList.add(portGetRS232());
            } else {
                rxByteTableAsList.add(b);
                if (b == 0x03) {
                    rxByteTableAsList.add(portGetRS232());
                    break;
                }
            }
        }

        byte[] rxByteTable = new byte[rxByteTableAsList.size()];
        for (int i = 0; i < rxByteTable.length; i++) {
            rxByteTable[i] = rxByteTableAsList.get(i).byteValue();
        }
        // The check below XORs the bytes taken from index 1 and compares the result with the last
        // byte, mirroring createPacketRS232, which XORs everything between STX and the LRC with
        // ETX included. A mismatch throws before the ACK is written, so the terminal is not
        // acknowledged.
        log.logEvent(Level.INFO, "<- " + TTools.bytes2LogString(rxByteTable));

        //sprawdź lrc
        if (calculateLRC(TTools.subTable(rxByteTable, 1, rxByteTable.length - 2)) != rxByteTable[rxByteTable.length - 1]) {
            throw new ECardPaymentException("Nie zgadza si\u0119 LRC otrzymanego pakietu");
        }
        //wyślij ACK
        portWriteRS232(new byte[]{0x06});

        return rxByteTable;
    }

    /**
     * A get() after which bytesReceived() reports zero counts as no data and raises
     * TimeoutException. This lets callers tell a silent terminal from a port error, which becomes
     * ECardPaymentException.
     */
    private byte portGetRS232() throws ECardPaymentException, TimeoutException {
        try {
            if (serialPort.isActive()) {
                byte result = serialPort.get();
                if (serialPort.bytesReceived() == 0) {
                    throw new TimeoutException("Terminal nie odpowiada.");
                }
                return result;
            } else {
                throw new ECardPaymentException("Pr\u00f3ba odczytu znaku z nieotwartego portu.");
            }
        } catch (ESerialPortException e) {
            throw new ECardPaymentException("B\u0142\u0105d komunikacji.", e);
        }
    }

    private byte[] readEthernet() throws ECardPaymentException, TimeoutException {
        int iSocketReadResult;
        byte b;
        ArrayList<Byte> rxByteTableAsList = new ArrayList<>();
        ArrayList<Byte> rxByteTableAsListTemp = new ArrayList<>();
        // packetSize stays -1 until two bytes have arrived, so the loop cannot end before the
        // length is known; a length of 0 ends it right after the prefix with an empty body.
        int packetSize = -1;
        int packetSizeProgress = 0;

        try {
            // The first two bytes are a big-endian length, for example 0x01 0x2C gives 300, and
            // exactly that many following bytes are collected. A read of -1 at end of stream
            // ends the read with an error.
            do {
                try {
                    iSocketReadResult = socket.getInputStream().read();
                    if (iSocketReadResult < 0) {
                        throw new ECardPaymentException("Po\u0142\u0105czenie zamkni\u0119te przez terminal.");
                    }
                    b = (byte) (iSocketReadResult & 0xFF);
                } catch (SocketTimeoutException e) {
                    throw e;
                }
                rxByteTableAsListTemp.add(b);

                //pierwsze dwa bajty to długość pakietu
                if (rxByteTableAsListTemp.size() < 2) {
                    continue;
                }
                if (rxByteTableAsListTemp.size() == 2) {
                    packetSize = (rxByteTableAsListTemp.get(1) & 0xFF) + (rxByteTableAsListTemp.get(0) & 0xFF) * 256;
                } else {
                    // Only bytes after the prefix are kept and counted, so the body excludes the
                    // length field.
                    rxByteTableAsList.add(b);
                    packetSizeProgress++;
                }
            } while (packetSize != packetSizeProgress);

        } catch (SocketTimeoutException e) {
            // A read that exceeds the socket's SO_TIMEOUT is reported as TimeoutException,
            // distinct from other I/O errors and from the end-of-stream error above.
            throw new TimeoutException("Terminal nie odpowiada.");
        } catch (IOException e) {
            throw new ECardPaymentException("B\u0142\u0105d podczas odczytu danych z portu TCP", e);
        } finally {
            byte[] rxByteTable = new byte[rxByteTableAsList.size()];
            for (int i = 0; i < rxByteTable.length; i++) {
                rxByteTable[i] = rxByteTableAsList.get(i).byteValue();
            }
            TTools.splitTables(new byte[]{0x2}, rxByteTable, new byte[]{0x3, 0x00});
        }
        byte[] rxByteTable = new byte[rxByteTableAsList.size()];
        for (int i = 0; i < rxByteTable.length; i++) {
            rxByteTable[i] = rxByteTableAsList.get(i).byteValue();
        }
        // The body is returned between 0x02 and 0x03 0x00, giving it the same STX-to-ETX shape
        // that readRS232 yields for TITCardPacket.
        return TTools.splitTables(new byte[]{0x2}, rxByteTable, new byte[]{0x3, 0x00});
    }

    /**
     * The number is passed through unchanged; for Ethernet it goes to Socket.setSoTimeout, which
     * counts milliseconds and treats 0 as no limit. Errors, including a socket not yet opened, are
     * ignored.
     */
    public void setTimeout(int timeoutSec) {
        switch (cfgMedium) {
            case CFG_MEDIUM_RS232:
                serialPort.setTimeout(timeoutSec);
                break;
            case CFG_MEDIUM_ETHERNET:
                try {
                    socket.setSoTimeout(timeoutSec);
                } catch (Exception e) {
                    //Nie przerywaj pracy z powodu błędu timeoutu, jeśli jest tak krytyczny,
                    // to wystąpi przy następnej komunikacji
                }
                break;
            default:
        }
    }

    /**
     * Returns 5000 when the socket option cannot be read or the medium is unknown.
     */
    public int getTimeout() {
        switch (cfgMedium) {
            case CFG_MEDIUM_RS232:
                return serialPort.getTimeout();
            case CFG_MEDIUM_ETHERNET:
                try {
                    return socket.getSoTimeout();
                } catch (SocketException e) {
                    return 5000;
                }
            default:
                return 5000;
        }
    }

    /**
     * Frame layout: 0x02, then the DLE-escaped header 0xF4, a two-byte big-endian content length,
     * two message-type bytes and the tags, then 0x03 and the LRC. The length counts message type
     * plus tags, so type 0x9000 with 5 tag bytes gives 00 07. The LRC covers the unescaped header,
     * type and tags plus 0x03, is computed before DLE insertion, and is appended unescaped.
     */
    private byte[] createPacketRS232(int MessageType, TTag... tags) {

        //wygeneruj nagłówek pakietu
        byte[] msgType = new byte[]{
            (byte) ((MessageType >> 8) & 0xff),
            (byte) (MessageType & 0xff)
        };

        //przelicz tagi i je połącz
        byte[][] tagsTablesArray = new byte[tags.length][];
        for (int i = 0; i < tags.length; i++) {
            tagsTablesArray[i] = tags[i].getBytes();

        }
        byte[] tagsTable = TTools.splitTables(tagsTablesArray);

        //oblicz długość użytecznej treści pakietu
        int dlugoscUzytecznejTresciPakietu = msgType.length + tagsTable.length;

        //wygeneruj TPDU
        byte[] TPDU = new byte[]{
            (byte) ((dlugoscUzytecznejTresciPakietu >> 8) & 0xff),
            (byte) (dlugoscUzytecznejTresciPakietu & 0xff)
        };
        //dodaj nagłówek ITCard
        byte[] ITCardHeader = new byte[]{(byte) 0xf4};
        //pakiet dla linka
        byte[] linkShell = TTools.splitTables(ITCardHeader, TPDU, msgType, tagsTable);

        //oblicz LRC
        byte lrc = calculateLRC(TTools.splitTables(linkShell, new byte[]{0x03}));

        //wstaw DLE
        byte[] dleError = insertDLE(linkShell);

        //dodaj STX, ETX i LRC
        byte[] finalPacket = TTools.splitTables(new byte[]{0x02}, dleError, new byte[]{0x03, lrc});

        return finalPacket;
    }

    /**
     * Uses the same header, length field, message type and tags as the serial frame, without STX,
     * ETX, escaping or LRC, and then prefixes its own total length. Example: type 0x9000 with 5
     * tag bytes gives F4 00 07 90 00 plus tags, 10 bytes in all, so the prefix is 00 0A.
     */
    private byte[] createPacketTCPIP(int MessageType, TTag... tags) {

        //wygeneruj nagłówek pakietu
        byte[] msgType = new byte[]{
            (byte) ((MessageType >> 8) & 0xff),
            (byte) (MessageType & 0xff)
        };

        //przelicz tagi i je połącz
        byte[][] tagsTablesArray = new byte[tags.length][];
        for (int i = 0; i < tags.length; i++) {
            tagsTablesArray[i] = tags[i].getBytes();

        }
        byte[] tagsTable = TTools.splitTables(tagsTablesArray);

        //oblicz długość użytecznej treści pakietu
        int dlugoscUzytecznejTresciPakietu = msgType.length + tagsTable.length;

        //wygeneruj TPDU
        byte[] TPDU = new byte[]{
            (byte) ((dlugoscUzytecznejTresciPakietu >> 8) & 0xff),
            (byte) (dlugoscUzytecznejTresciPakietu & 0xff)
        };
        //dodaj nagłówek ITCard
        byte[] ITCardHeader = new byte[]{(byte) 0xf4};
        //pakiet final
        byte[] finalPacket = TTools.splitTables(ITCardHeader, TPDU, msgType, tagsTable);

        //dodaj na początku długość pakietu
        int finalPacketSize = finalPacket.length;
        byte[] lenAsBytes = new byte[]{
            (byte) ((finalPacketSize >> 8) & 0xff),
            (byte) (finalPacketSize & 0xff)
        };
        finalPacket = TTools.splitTables(lenAsBytes, finalPacket);

        return finalPacket;
    }

    /**
     * XOR of all bytes, and 0 for empty input; for example, 01 02 03 gives 00.
     */
    private byte calculateLRC(byte[] message) {
        byte lrc = 0;

        for (int i = 0; i < message.length; i++) {
            lrc = (byte) (lrc ^ message[i]);
        }
        return lrc;
    }

    /**
     * Puts 0x10 before every 0x03 and every 0x10, which readRS232 reverses by taking the byte
     * after each 0x10 literally. Example: F4 00 03 90 00 becomes F4 00 10 03 90 00.
     */
    private byte[] insertDLE(byte[] packetNoDLE) {
        //stwórz listę z bajtów wejściowych
        ArrayList<Byte> packetNoDLEList = new ArrayList<>();
        for (byte b : packetNoDLE) {
            packetNoDLEList.add(b);
        }
        //zacznij od końca
        for (int i = packetNoDLEList.size() - 1; i >= 0; i--) {
            //pobierz bajt
            byte b = packetNoDLEList.get(i);
            //jeśli to ETX albo 0x10, dodaj przed ten bajt 0x10
            if (b == 0x03 || b == 0x10) {
                // Walking from the end means inserting at index i only shifts bytes already
                // visited, so no byte is skipped and an inserted 0x10 is never escaped again.
                packetNoDLEList.add(i, (byte) 0x10);
            }
        }
        //przerób listę na tabelę bajtów
        byte[] finalPacket = new byte[packetNoDLEList.size()];
        for (int i = 0; i < finalPacket.length; i++) {
            finalPacket[i] = packetNoDLEList.get(i);
        }
        return finalPacket;
    }
}
