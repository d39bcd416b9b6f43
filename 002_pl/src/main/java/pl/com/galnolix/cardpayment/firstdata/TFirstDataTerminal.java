/*
 * Frames, sends and receives messages between the application and a card payment terminal over
 * either an RS-232 serial port or a TCP socket, chosen once by cfgMedium. openPort must run before
 * any send or read, and closePort ends the session. Outgoing messages are built by createPacket
 * from pipe-separated fields plus optional TLV tags, then framed for the chosen medium. Incoming
 * frames are unwrapped, checked and handed to the inner TFirstDataPacket. That packet joins
 * multi-part replies and decodes their TLV data once the last part has arrived.
 */
package pl.com.galnolix.cardpayment.firstdata;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Holds one connection to the terminal. The serial port or socket it opens is shared by all send,
 * read and timeout methods, so these calls must not overlap on one instance.
 */
class TFirstDataTerminal {

    private final ISerialPort serialPort;
    private final IEventJournal log;
    /**
     * Accepted values are only CFG_MEDIUM_RS232 (0) and CFG_MEDIUM_ETHERNET (1). Any other value
     * makes openPort and sendData throw, makes closePort log a warning and makes readData return
     * null.
     */
    private final int cfgMedium;
    private static final int CFG_MEDIUM_RS232 = 0;
    private static final int CFG_MEDIUM_ETHERNET = 1;
    // bajty sterujące protokołu RS-232
    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    private static final byte EOT = 0x04;
    private static final byte ACK = 0x06;
    private static final byte NAK = 0x15;
    // obsługa sieci
    private Socket ethernetSocket = null;
    private final String cfgRs232ConnectString;
    private final int cfgTimeoutSec;
    private final String cfgIP;
    private final int cfgPort;

    TFirstDataTerminal(ISerialPort serialPort, IEventJournal log, int cfgMedium, String cfgRs232ConnectString,
            int cfgTimeoutSec, String cfgIP, int cfgPort) {
        this.serialPort = serialPort;
        this.log = log;
        this.cfgMedium = cfgMedium;
        this.cfgRs232ConnectString = cfgRs232ConnectString;
        this.cfgTimeoutSec = cfgTimeoutSec;
        this.cfgIP = cfgIP;
        this.cfgPort = cfgPort;
    }

    public void openPort() throws ECardPaymentException {
        // uruchomienie komunikacji, w zależności od konfiguracji, drogą RS, czy sieci
        switch (cfgMedium) {
            case CFG_MEDIUM_RS232:
                openRS232Port();
                break;
            case CFG_MEDIUM_ETHERNET:
                openEthernetPort();
                break;
            default:
                throw new ECardPaymentException("Nieznane medium komunikacyjne (Ethernet, czy RS-232).");
        }
    }

    public void closePort() {
        // zamknięcie komunikacji, w zależności od konfiguracji, drogą RS, czy sieci
        switch (cfgMedium) {
            case CFG_MEDIUM_RS232:
                closeRS232Port();
                break;
            case CFG_MEDIUM_ETHERNET:
                closeEthernetPort();
                break;
            default:
                log.logEvent(Level.WARNING, "Nieznane medium komunikacyjne (Ethernet, czy RS-232).");
                break;
        }
    }

    /**
     * The TLV list must not be null, because createPacket calls size() on it.
     */
    public void sendMessage(List<TFirstDataTag> TLVData, String... fields) throws ECardPaymentException {
        sendData(createPacket(TLVData, fields));
    }

    public void sendMessage(String... fields) throws ECardPaymentException {
        sendData(createPacket(new ArrayList<TFirstDataTag>(), fields));
    }

    /**
     * Reads frames until a part reports itself as the last, adding each to one packet. TLV
     * decoding runs once, over the text joined from all parts. Single-part messages end after one
     * frame because isLastPart starts as true.
     */
    public TFirstDataPacket readMessage(boolean sendNAK) throws ECardPaymentException, IOException {
        TFirstDataPacket packet = new TFirstDataPacket();
        do {
            packet.addPacket(readData(sendNAK));
        } while (packet.getIsLastPart() == false);
        if (packet.getPacketsNumber() > 0) {
            packet.decodeTLV();
        }
        return packet;
    }

    private void sendData(byte[] data) throws ECardPaymentException {
        // uruchomienie komunikacji, w zależności od konfiguracji, drogą RS, czy sieci
        switch (cfgMedium) {
            case CFG_MEDIUM_RS232:
                sendRS232(data);
                break;
            case CFG_MEDIUM_ETHERNET:
                sendEthernet(data);
                break;
            default:
                throw new ECardPaymentException("Nieznane medium komunikacyjne (Ethernet, czy RS-232).");
        }
    }

    /**
     * The sendNAK flag only matters for RS-232; the Ethernet path ignores it.
     */
    private byte[] readData(boolean sendNAK) throws ECardPaymentException, IOException {
        // uruchomienie komunikacji, w zależności od konfiguracji, drogą RS, czy sieci
        switch (cfgMedium) {
            case CFG_MEDIUM_RS232:
                return readRS232(sendNAK);
            case CFG_MEDIUM_ETHERNET:
                return readEthernet();
        }
        return null;
    }

    /**
     * Sends the frame up to three times, each time waiting for one reply byte under a 5000
     * timeout. Only ACK counts as success. Any other byte or a timeout leads to another write.
     */
    private void sendRS232(byte[] data) throws ECardPaymentException {
        byte ACK = (byte) 0x06;
        byte EOT = (byte) 0x04; // 0x04 --> 4 DEC
        byte responseFromTerminalAfterSendata = 0x00;

        boolean isTermResponse = false;
        try {
            // The timeout is raised only for the handshake, and the finally block always sets it
            // back to a third of the configured value. For example, cfgTimeoutSec = 30 leaves it
            // at 10, whether the send succeeded or threw.
            setTimeout(5000);
            OUTER:
            for (int attempts = 0; attempts < 3; attempts++) {
                portWriteRS232(data);
                try {
                    responseFromTerminalAfterSendata = portGetRS232();
                    log.logEvent(Level.INFO, "<- " + TTools.bytes2LogString(new byte[]{responseFromTerminalAfterSendata}));
                    // czekaj na bajt ACK (kiedy terminal potwierdzi odebranie wysłanych danych)
                    if (responseFromTerminalAfterSendata == ACK) {
                        isTermResponse = true;
                        break OUTER;
                    }
                } catch (TimeoutException e) {
                    log.logEvent(Level.INFO, "<- (timeout)");
                }
            }
            if (isTermResponse) {
                return;	// zwróć sukces
            }

            /*
             * kod poniżej jest wykonywany, tylko jeśli terminal nie odpowiedział
             * ACK-iem, jeśli tak było (dokładnie 3 próby wysyłki) wyślij EOT i wyżuć
             * exception.
             */
            portWriteRS232(new byte[]{EOT});
            if (responseFromTerminalAfterSendata == NAK) {	// NAK
                throw new ECardPaymentException("Błąd komunikacji z terminalem (NAK)");
            } else {
                throw new ECardPaymentException("Terminal nie odpowiada");
            }
        } finally {
            setTimeout(cfgTimeoutSec / 3);
        }
    }

    /**
     * Writes the length-prefixed frame in one call. There is no ACK handshake on this medium.
     */
    private void sendEthernet(byte[] data) throws ECardPaymentException {
	// wysłanie żądania

        log.logEvent(Level.INFO, "-> " + TTools.bytes2LogString(data));
        try {
            ethernetSocket.getOutputStream().write(data);
        } catch (IOException e) {
            throw new ECardPaymentException("Błąd wysyłania danych do terminala.", e);
        }
    }

    /**
     * Odczyt danych z terminala
     *
     * @return Tablica bajtów odebranych z terminala.
     * @throws ECardPaymentException
     */
    private byte[] readRS232(boolean sendNAK) throws ECardPaymentException {
        int attempts = 0;
        do {
            byte[] receivedBytes = new byte[0];
            byte chk1 = 0x00;
            try {
                receivedBytes = receiveBytesRS232();
            } catch (Exception e) {
                if (sendNAK) {
                    portWriteRS232(new byte[]{NAK});	// wyślij potwierdzenie błędnej odpowiedzi
                }
                attempts++;
                if (attempts < 3) {
                    continue;
                }
                throw new ECardPaymentException(e.getMessage(), e);
            }

            // sprawdźmy, czy czasem nie odebraliśmy przypadkiem bajtu przerywającego
            // komunikację (tylko w przypadku przekroczenia dozwolonej ilości prób ponownego
            // wysyłania poprzedniej wiadomości
            if (receivedBytes.length >= 1 && receivedBytes[0] == EOT) {
                throw new ECardPaymentException("Komunikacja została przerwana przez terminal (EOT)");
            }

            // The checksum is the XOR of the bytes taken between the leading STX and the trailing
            // checksum byte. It must equal the last received byte, matching how createPacket
            // builds RS-232 frames.
            byte[] recievedBytesWithoutStartEndByteAndHash = TTools.subTable(receivedBytes, 1, receivedBytes.length - 2);
            for (int i = 0; i < recievedBytesWithoutStartEndByteAndHash.length; i++) {
                chk1 ^= recievedBytesWithoutStartEndByteAndHash[i];
            }
            if (chk1 == receivedBytes[receivedBytes.length - 1]) {
                portWriteRS232(new byte[]{ACK}); // komunikaty odebrane poprawnie
                // Frames of four bytes or fewer are returned with their framing bytes intact.
                // Longer ones have STX, ETX and the checksum removed before being passed to
                // TFirstDataPacket.
                if (receivedBytes.length > 4) {
                    receivedBytes = TTools.subTable(receivedBytes, 1, receivedBytes.length - 3);
                }
                return receivedBytes;
            }
            portWriteRS232(new byte[]{NAK}); // suma kontrola nie odpowiada
        } while (true);
    }

    /**
     * Each frame starts with a two-byte big-endian length that excludes the header itself. For
     * example, header bytes 0x00 0x0C give 12 + 2 = 14, so reading stops after 14 bytes in total.
     */
    private byte[] readEthernet() throws IOException, ECardPaymentException {
        byte[] data = null;
        List<Byte> dataBytes = new ArrayList<>();

        try {
            int readByte, lenght = -1, bytesRead = 0;
            do {
                // Reading also stops early when the stream ends, returning -1. A socket timeout
                // lands in the catch block instead.
                readByte = ethernetSocket.getInputStream().read();
                if (readByte != -1) {
                    dataBytes.add((byte) readByte);
                    bytesRead++;
                } else {
                    // połączenie zamknięte przez terminal
                    break;
                }
                if (dataBytes.size() >= 2) {
                    if (dataBytes.size() == 2) {
                        lenght = ((dataBytes.get(1) & 0xFF) + (dataBytes.get(0) & 0xFF) * 256) + 2;
                        log.logEvent(Level.INFO, "<- [Lenght: " + lenght + "]");
                    }
                }
            } while (lenght != bytesRead);

        } catch (Exception e) {
            // Timeouts are not logged as warnings. Whatever bytes arrived before the error are
            // still returned by the finally block.
            if (e.getMessage().contains("Read timed out") == false) {
                log.logEvent(Level.WARNING, "Błąd odbioru danych", e);
            }
        } finally {
            // Throwing here, inside finally, replaces any other outcome, so an empty read always
            // ends as "no data" even after a timeout.
            if (dataBytes.size() == 0) {
                throw new ECardPaymentException("Brak danych");
            }
            data = new byte[dataBytes.size()];
            for (int i = 0; i < data.length; i++) {
                data[i] = dataBytes.get(i);
            }
            log.logEvent(Level.INFO, "<- " + TTools.bytes2LogString(data));
            // Drops the two length bytes so the caller gets the same pipe-separated text as from
            // the RS-232 path.
            if (data.length > 2) {
                data = TTools.subTable(data, 2, data.length);
            }
        }
        return data;
    }

    /**
     * Odebranie danych z wewnętrznego bufora portu.
     *
     * @return Tablica bajtów odebranych z terminala.
     * @throws ECardPaymentException
     * @throws TimeoutException
     */
    private byte[] receiveBytesRS232() throws ECardPaymentException, TimeoutException {
        byte bufor;
        List<Byte> list = new ArrayList<>();

        do {
            bufor = portGetRS232();
            if (bufor == STX) {
                list.clear();
            }
            list.add(bufor);
            if (bufor == EOT) {	// END OF TRANSMISSION BYTE
                break;
            } else if (bufor == ETX) { // END OF TEXT BYTE
                bufor = portGetRS232();
                list.add(bufor);
                break;
            }
        } while (true);

        byte[] ret = new byte[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.get(i);
        }
        log.logEvent(Level.INFO, "<- " + TTools.bytes2LogString(ret));
        return ret;
    }

    /**
     * Otwarcie portu COM do komunikacji z terminalem.
     *
     * @throws ECardPaymentException
     */
    private void openRS232Port() throws ECardPaymentException {
        try {
            if (!serialPort.isActive()) {
                serialPort.open(cfgRs232ConnectString);
                serialPort.setTimeout(cfgTimeoutSec);
            }
        } catch (ESerialPortException e) {
            throw new ECardPaymentException("Błąd otwarcia portu szeregowego", e);
        }
    }

    /**
     * Each call creates a new socket and does not close any earlier one. Socket.setSoTimeout takes
     * milliseconds, so cfgTimeoutSec is used as a millisecond value here.
     */
    private void openEthernetPort() throws ECardPaymentException {
        try {
            log.logEvent(Level.INFO, "<- [Timeout: " + cfgTimeoutSec + "]");
            ethernetSocket = new Socket(cfgIP, cfgPort);
            ethernetSocket.setSoTimeout(cfgTimeoutSec);
        } catch (Exception e) {
            throw new ECardPaymentException("Błąd otwarcia połączenia ethernetowego", e);
        }
    }

    private void closeRS232Port() {
        if (serialPort.isActive()) {
            serialPort.close();
        }
    }

    /**
     * Close errors are ignored, and the field keeps referring to the closed socket.
     */
    private void closeEthernetPort() {
        try {
            if (ethernetSocket != null) {
                ethernetSocket.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Odczytanie jednego znaku z portu komunikacyjnego z terminalem.
     *
     * @return Jeden odczytany z portu bajt.
     * @throws ECardPaymentException
     */
    private byte portGetRS232() throws ECardPaymentException, TimeoutException {
        try {
            if (!serialPort.isActive()) {
                throw new ECardPaymentException("Próba odczytu znaku z nieotwartego portu.");
            }
            byte ret = serialPort.get();
            if (serialPort.bytesReceived() == 0) {
                throw new TimeoutException("Terminal nie odpowiada.");
            }
            return ret;
        } catch (ESerialPortException e) {
            throw new ECardPaymentException("Błąd komunikacji.", e);
        }
    }

    /**
     * Wysłanie przez port szeregowy danych przeznaczonych dla terminala.
     *
     * @param data Tablica bajtów przeznaczonych do wysłania.
     * @throws ECardPaymentException
     */
    private void portWriteRS232(byte[] data) throws ECardPaymentException {
        log.logEvent(Level.INFO, "-> " + TTools.bytes2LogString(data));
        if (serialPort.isActive()) {
            try {
                serialPort.write(data, false);
            } catch (ESerialPortException e) {
                throw new ECardPaymentException("Błąd wysyłania danych do terminala.", e);
            }
        } else {
            throw new ECardPaymentException("Próba wysłania znaków na nieotwarty port.");
        }
    }

    /**
     * All exceptions are swallowed. Calling this in Ethernet mode before openPort hits a null
     * socket and silently changes nothing.
     */
    public void setTimeout(int timeout) {
        try {
            switch (cfgMedium) {
                case CFG_MEDIUM_RS232:
                    serialPort.setTimeout(timeout);
                    break;
                case CFG_MEDIUM_ETHERNET:
                    ethernetSocket.setSoTimeout(timeout);
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds "|f1|f2|...|" from the fields. With tags present it appends a four-character TLV
     * length, a pipe, the tag bytes and a closing pipe. The result is then framed for the
     * configured medium, and an unknown medium gives null.
     */
    public byte[] createPacket(List<TFirstDataTag> TLVData, String... fields) {
        StringBuilder message = new StringBuilder();
        byte[] TLVMessage = new byte[4];
        byte[] TLV = new byte[0];

        message.append('|');
        for (String field : fields) {
            message.append(field);
            message.append('|');
        }
        if (TLVData.size() > 0) {	// dołącz do danych przesyłanych obsługiwane tagi
            for (TFirstDataTag tt : TLVData) {
                TLV = TTools.splitTables(TLV, tt.getBytes());
            }
            // The TLV length is written as a four-character decimal padded on the left with '0',
            // so a length of 12 becomes "0012".
            TLVMessage = TTools.strPadRight(Integer.toString(TLV.length), 4, '0').getBytes();
            TLV = TTools.splitTables(message.toString().getBytes(), TLVMessage, "|".getBytes(), TLV, "|".getBytes());
        } else {	// dane bez TLV
            TLV = message.toString().getBytes();
        }

        // RS-232 frame: STX, body, ETX, then an XOR checksum over the body and ETX. For a body
        // "|A|" (0x7C 0x41 0x7C) plus ETX 0x03, the XOR is 0x7C^0x41 = 0x3D, ^0x7C = 0x41, ^0x03 =
        // 0x42, so the frame ends with 0x42.
        switch (cfgMedium) {
            case CFG_MEDIUM_RS232:
                byte chk1 = 0x00;
                TLV = TTools.splitTables(TLV, new byte[]{ETX});
                for (int i = 0; i < TLV.length; i++) {
                    chk1 ^= TLV[i]; // obliczenie sumy kontrolnej
                }
                return TTools.splitTables(new byte[]{STX}, TLV, new byte[]{chk1});
            case CFG_MEDIUM_ETHERNET:
                // Ethernet frame: a two-byte big-endian body length in front of the body. For
                // example, 300 bytes give 0x01 0x2C. Only the low 16 bits are stored, so lengths
                // above 65535 wrap.
                TLVMessage = new byte[2];
                TLVMessage[1] = (byte) (TLV.length & 0xFF);
                TLVMessage[0] = (byte) ((TLV.length & 0xFF00) >> 8);
                return TTools.splitTables(TLVMessage, TLV);
        }
        return null;
    }

    // ======================= KLASA, PAKIET DANYCH =================================
    public class TFirstDataPacket {

        /**
         * Holds one reply, possibly spread over several frames. The ID is overwritten by each
         * added part, FIELDS keeps every part's split fields in arrival order, and TLV receives
         * one decoded array per decodeTLV call.
         */
        private int MESSAGE_ID;
        private ArrayList<String[]> FIELDS = null;
        private ArrayList<TFirstDataTag[]> TLV = null;
        /**
         * The TLV text gathered from multi-part frames, in arrival order, which decodeTLV turns
         * into tags.
         */
        private String tlvString = "";	// ciąg TLV multi-part
        private boolean isMultiplePartPacket = false;
        private boolean isLastPart = true;

        TFirstDataPacket() {
            FIELDS = new ArrayList<>();
            TLV = new ArrayList<>();
        }

        /**
         * The message ID is taken from the second split element. Only the five listed IDs are
         * treated as multi-part. Any other ID stores its fields and returns, leaving isLastPart as
         * it was.
         */
        public void addPacket(byte[] packetBytes) throws ECardPaymentException {
            String receivedMessage = "";
            try {
                receivedMessage = new String(packetBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new ECardPaymentException("Błąd odczytu danych");
            }

            String[] pkt = TTools.strSplit(receivedMessage, "[|]");
            MESSAGE_ID = Integer.parseInt(pkt[2 - 1]);
            FIELDS.add(pkt);
            if (MESSAGE_ID == 2810000
                    || MESSAGE_ID == 2880300
                    || MESSAGE_ID == 2880400
                    || MESSAGE_ID == 2821311
                    || MESSAGE_ID == 2810200) {
                isMultiplePartPacket = true;
            } else {
                return;
            }

            // A part number above zero means more frames follow. Zero or less marks the last part
            // and ends the read loop in readMessage.
            int currentPart = Integer.parseInt(pkt[3 - 1]);
            if (currentPart > 0) {
                isLastPart = false;
            } else {
                isLastPart = true;
            }

            int lenght = -1;
            String tlv = "";
            try {
                // The TLV length and data sit in the sixth and seventh elements for four IDs, but
                // in the fourth and fifth for 2821311.
                if (MESSAGE_ID == 2810000
                        || MESSAGE_ID == 2880300
                        || MESSAGE_ID == 2880400
                        || MESSAGE_ID == 2810200) {
                    lenght = Integer.parseInt(pkt[6 - 1]);
                    tlv = pkt[7 - 1];
                } else if (MESSAGE_ID == 2821311) {
                    lenght = Integer.parseInt(pkt[4 - 1]);
                    tlv = pkt[5 - 1];
                }
            } catch (Exception e) {
                return;
            }

            // The declared length is compared with the character count of the TLV text. For
            // example, "12" with an 11-character string throws.
            if (lenght != tlv.length()) {
                throw new ECardPaymentException("Zła długość danych TLV.");
            }
            tlvString += tlv;
        }

        /**
         * Runs only for multi-part packets. The joined text is turned into bytes through the
         * TTools helpers, then tags are parsed one after another, each starting where the previous
         * tag's length ends.
         */
        public void decodeTLV() {
            if (isMultiplePartPacket == true) {
                TFirstDataTag tag = null;
                List<TFirstDataTag> list = new ArrayList<>();
                byte[] b = TTools.hexString2Bytes(TTools.strLSBBytes(tlvString.getBytes()));

                // The step expression reads the tag created in that pass, so the null start value
                // is never dereferenced. A tag length of zero would keep x from advancing.
                for (int x = 0; x < b.length; x += tag.getLenght()) {
                    tag = new TFirstDataTag();
                    tag.createTag(b, x);
                    list.add(tag);
                }
                TLV.add(list.toArray(new TFirstDataTag[list.size()]));
            }
        }

        public int getMessageID() {
            return MESSAGE_ID;
        }

        public boolean getIsMultiplePartPacket() {
            return isMultiplePartPacket;
        }

        public boolean getIsLastPart() {
            return isLastPart;
        }

        public int getPacketsNumber() {
            return FIELDS.size();
        }

        /**
         * The page is the part index in arrival order. The field index is the position in that
         * part's split array, where index 1 is the message ID.
         */
        public String getField(int page, int field) {
            return FIELDS.get(page)[field];
        }

        public ArrayList<TFirstDataTag[]> getTLVList() {
            return TLV;
        }

        /**
         * Returns the value of the first matching tag, searching decoded arrays in order, or null
         * when none matches.
         */
        public String getTLVStringValue(int tag) {
            for (TFirstDataTag[] tt : TLV) {
                for (TFirstDataTag t : tt) {
                    if (t.getTag() == tag) {
                        return t.getValueAsString();
                    }
                }
            }
            return null;
        }

        /**
         * Returns -1 when no tag matches, so a stored value of -1 cannot be told apart from a
         * missing tag.
         */
        public int getTLVNumberValue(int tag) {
            for (TFirstDataTag[] tt : TLV) {
                for (TFirstDataTag t : tt) {
                    if (t.getTag() == tag) {
                        return t.getValueAsNumber();
                    }
                }
            }
            return -1;
        }

    }
}
