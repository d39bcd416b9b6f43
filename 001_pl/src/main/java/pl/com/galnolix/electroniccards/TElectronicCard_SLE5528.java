/*
 * Drives a memory card through a PC/SC reader with javax.smartcardio, offering PIN presentation,
 * PIN change and byte-addressed reads and writes over a 1024-byte area. Every public operation
 * connects on demand when card is null. All reads and writes go through readRandom and
 * writeRandom, which split transfers into chunks of at most 127 bytes, encode lengths with
 * codeLengthBytes and send commands through sendAPDUCommand, checking each answer with
 * EAPDUException.throwIfError. Writes need a successful presentPIN on the current connection,
 * because isPinPresented is cleared on every disconnect. Fixed addresses hold the card code (0x0D,
 * 8 bytes), the serial number (0x15, 5 bytes) and a length-prefixed data block (0x20).
 */
package pl.com.galnolix.electroniccards;

import java.util.List;
import java.util.logging.Level;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

class TElectronicCard_SLE5528 implements IElectronicCard {
    
    /** Początek obszaru pamięci karty */
    private static final int RESERVED_AREA  =    0x0000;
    /** Rozmiar obszaru Random Access na karcie. */
    private static final int RANDOM_AREA    =    0x0400;
    
    /**
     * Exact reader name to use; an empty string means the first reader the system lists is taken.
     */
    private final String terminalName;
    /**
     * Wraps the journal passed in under the "ICC" type; here it only records failures while
     * disconnecting.
     */
    private final IEventJournal log;
    
    // stany modułu
    
    /** czy kod PIN2 został prezentowany */
    private boolean isPinPresented = false;
    
    /** połączenie ze sterownikiem karty */
    private Card card = null;
    

    public TElectronicCard_SLE5528(String terminalName, IEventJournal log) {
        this.terminalName = terminalName;
        this.log = EventJournalFactory.createTypeDependentEventJournal("ICC", log);
    }

    /**
     * Nawiązuje połączenie z pierwszą karta w danym terminalu.
     * <p>
     * Postcondition:
     *
     * - W wyniku wykonania tej metody pole 'card' przyjmuje wartość różną od
     * null.
     * </p>
     */
    @Override
    public void connect() throws EElectronicCardException {
        // Dropping any existing connection first also resets isPinPresented, so after every
        // connect the PIN must be presented again before writing.
        disconnect();
        
        CardTerminal ct;
        
        try {
            //1. Pobranie obiektu termianala do którego jest podłączona karta
            List<CardTerminal> terminalList = TerminalFactory.getDefault().terminals().list();
            
            // With a configured name, only an exact match of terminal.getName() is accepted. There
            // is no fallback to another reader, so a missing match yields ce_02NoTerminalSuchName
            // even if other readers are attached.
            if (terminalName.length() != 0) {
                // czytnik musi być o nazwie podanej w konfiguracji
                ct = null;
                for (CardTerminal terminal : terminalList) {
                    if (terminal.getName().equals(terminalName)) {
                        ct = terminal;
                        break;
                    }
                }
                
                if (ct == null) {
                    throw new EElectronicCardException(
                            EElectronicCardException.ECardExceptionType.ce_02NoTerminalSuchName);
                }
            } else {
                if (terminalList.isEmpty()) {
                    throw new EElectronicCardException(
                            EElectronicCardException.ECardExceptionType.ce_01NoTerminal);
                }
                
                // brak nazwy, czyli bierzemy pierwszy 
                ct = terminalList.get(0);
            }
            
        } catch (CardException ex) {
            // A CardException while listing readers is reported as ce_01NoTerminal, the same type
            // as an empty list.
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_01NoTerminal, ex);
        }
        
        // 2. Pobranie obiektu karty
        try {
            // "*" lets the reader choose any protocol; a CardException here is reported as no card
            // inserted.
            card = ct.connect("*");
        } catch (CardException ex) {
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_03NoCardInserted, ex);
        }
    }

    @Override
    public void disconnect() {
        try {
            if (card != null) {
                // false asks the library not to reset the card when disconnecting.
                card.disconnect(false);
            }
        } catch (CardException e) {
            // Failures are logged and swallowed, so disconnect, and dispose which calls it, never
            // throw CardException.
            log.logEvent(Level.WARNING,
                    "Błąd podczas odłączania karty", e);
        } finally {
            // The finally block clears the state even when disconnect fails, so the object always
            // ends up disconnected and without a presented PIN.
            card = null;
            isPinPresented = false;
        }
    }

    @Override
    public void presentPIN(byte[] pin) throws EElectronicCardException, EAPDUException {
        if (card == null) {
            connect();
        }
        
        if (pin.length != 2) {
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_06BadPINFormat);
        }
        
        // The PIN is copied, so the caller's array is untouched here. Only the first byte is sent
        // as given; the second is always replaced by 0xFF. For example, {0x12, 0x34} goes out as
        // 0x12 0xFF after the fixed header.
        byte[] newPIN = new byte[] {pin[0], pin[1]};
        newPIN[1] = (byte)0xff;
        byte[] header = TTools.hexString2Bytes("FF20000002");
        byte[] tabSendCommand = TTools.splitTables(header, newPIN);
        ResponseAPDU response = sendAPDUCommand(card, tabSendCommand);
        // throwIfError lets SW1 0x61 to 0x63 pass, so the wrong-PIN case 0x63 has to be detected
        // here; 0x61 and 0x62 continue to the success path.
        EAPDUException.throwIfError(response);
        if (response.getSW1() == 0x63) {
            // ile zostało prób
            int retries = response.getSW2() & 0x0f;
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_07WrongPIN, String.valueOf(retries));
        }

        // Set only after the card accepted the PIN; writeRandom checks this flag before any write.
        isPinPresented = true;
    }

    @Override
    public boolean isPINPresented() throws EElectronicCardException {
        return isPinPresented;
    }

    @Override
    public void changePIN(byte[] pin, byte[] newPin) throws EElectronicCardException, EAPDUException {
        if (card == null) {
            connect();
        }
        
        // 0. Sprawdzenie poprawności danych wejściowych
        
        if (pin.length != 2 || newPin.length != 2) {
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_06BadPINFormat);
        }
        
        // Unlike presentPIN, this writes 0xFF into the second byte of the caller's own arrays, so
        // both arrays are changed after the call.
        pin[1] = (byte)0xff;
        newPin[1] = (byte)0xff;

        // 1. Prezentacja PIN'u
        presentPIN(pin);
        
        // 2. Zmiana PIN'u
        byte[] header = TTools.hexString2Bytes("FFD603FE01");
        // Only the first byte of the new PIN is sent, as the single data byte after the fixed
        // header. A failed presentPIN above throws before this command is built.
        byte newKey = newPin[0];
        byte[] tabSendCommand = TTools.splitTables(header, new byte[] {newKey});
        ResponseAPDU response = sendAPDUCommand(card, tabSendCommand);
        EAPDUException.throwIfError(response);
    }

    /**
     * Zwraca maksymalną pojemność zapisu / odczytu z bloku danych.
     *
     * @return liczba bajtów (974)
     */
    @Override
    public int getDataBlockSize() throws EElectronicCardException {
        // Matches the block layout: a 2-byte length at 0x20 and data from 0x22. That gives 0x22 +
        // 974 = 1008 bytes, within the 0x400 (1024-byte) random area.
        return 974;
    }

    /**
     * Zapis kawałka danych do karty elektronicznej; dane nie mogą być szyfrowane.
     *
     * @precondition
     *
     * - PIN2 musi zostać zaprezentowany i poprawny.
     *
     * - Dane nie mogą przekraczać rozmiaru bloku danych
     *
     * - W czasie wykonywania żadna inna aplikacja nie może współdzielić karty
     *
     * @param data tablica danych do przekazania na kartę
     *
     * @postcondition
     *
     * - dane zostaną zapisane na karcie jeśli metoda się powiodła
     */
    @Override
    public void writeDataBlock(byte[] data) throws EElectronicCardException, EAPDUException {
        if (card == null) {
            connect();
        }
        
        // Only the payload is compared with 974; the two length bytes added below still fit, since
        // 0x20 + 2 + 974 = 1008.
        if (data.length > getDataBlockSize()) {
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_08OutOfAddressable);
        }
        
        // 1. Zapis długości danych i samych danych

        int dataLength = data.length;
        byte[] dataLengthAsTab = new byte[2];

        // The length is stored big-endian, high byte first: 300 bytes gives 0x01, 0x2C.
        dataLengthAsTab[0] = (byte)((dataLength >> 8) & 0xff);
        dataLengthAsTab[1] = (byte)(dataLength & 0xff);
        
        byte[] bytesToSend = TTools.splitTables(dataLengthAsTab, data);
        // Length and data go out as one write starting at 0x20. For example, 300 data bytes make
        // 302 bytes, which writeRandom sends as 127, 127 and 48 bytes at 0x20, 0x9F and 0x11E.
        // writeRandom also enforces the presented PIN.
        writeRandom(RESERVED_AREA + 0x20, bytesToSend);
    }
    
    @Override
    public byte[] readDataBlock() throws EElectronicCardException, EAPDUException {
        if (card == null) {
            connect();
        }
        
        // 1. Odczyt długości danych
        
        byte[] dataLengthAsTab = readRandom(RESERVED_AREA + 0x20, 2);
        // Guards against a short response, because readRandom itself does not check how many bytes
        // came back.
        if (dataLengthAsTab.length != 2) {
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_05CommunicationError);
        }
        
        // TTools.cast rebuilds the stored length from the two bytes; clearDataBlock stores 0xFF
        // 0xFF here, which reads as 0xffff.
        int dataLength = TTools.cast(dataLengthAsTab[1], dataLengthAsTab[0]);
        // 0xffff marks a cleared or never-written block, and a value over 974 cannot come from
        // writeDataBlock, so both are reported as an unpersonalized card.
        if (dataLength == 0xffff || dataLength > getDataBlockSize()) {
            // niepoprawna długość danych, czyli karta nie jest spersonalizowana
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_09DataBlockNotInitialized);
        }
        
        // No PIN is needed, since readRandom does not look at isPinPresented.
        return readRandom(RESERVED_AREA + 0x22, dataLength);
    }
    
    /**
     * Checks the stored length the same way as readDataBlock before erasing, so an already cleared
     * card raises ce_09DataBlockNotInitialized instead of writing.
     */
    public void clearDataBlock() throws EElectronicCardException, EAPDUException {
        if (card == null) {
            connect();
        }
        
        // 1. Odczyt długości danych
        
        byte[] dataLengthAsTab = readRandom(RESERVED_AREA + 0x20, 2);
        if (dataLengthAsTab.length != 2) {
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_05CommunicationError);
        }
        
        int dataLength = TTools.cast(dataLengthAsTab[1], dataLengthAsTab[0]);
        if (dataLength == 0xffff || dataLength > getDataBlockSize()) {
            // niepoprawna długość danych, czyli karta nie jest spersonalizowana
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_09DataBlockNotInitialized);
        }
        
        // 2. Usuniecie długości danych i samych danych
        byte[] nulls = new byte[] {(byte)0xff, (byte)0xff};
        // The length is overwritten with 0xFF 0xFF first, so if erasing the data below fails, the
        // block already reads as not initialized.
        writeRandom(RESERVED_AREA + 0x20, nulls);
        
        // Only the recorded length is erased. For example, a 300-byte block overwrites 0x22 to
        // 0x14D with 0xFF, and bytes past it stay as they are. Both writes need a presented PIN.
        byte[] dataToSend = new byte[dataLength];
        for (int i = 0; i < dataToSend.length; i++) dataToSend[i] = (byte)0xff;
        writeRandom(RESERVED_AREA + 0x22, dataToSend);
    }
    
    public void writeCardCode(String cardCode) throws EElectronicCardException, EAPDUException {
        if (card == null) {
            connect();
        }

        // Length is checked before content; an empty string passes both checks and is then padded.
        if (cardCode.length() > 16) {
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_11BadCardCodeFormat);
        }
        
        // Any character outside TTools.DIGITS rejects the code, so only decimal digits are stored.
        if (TTools.containsAnyOtherChar(cardCode, TTools.DIGITS)) {
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_11BadCardCodeFormat);
        }

        // After padding on the right to 16 digits, the string is packed two digits per byte into 8
        // bytes at 0x0D to 0x14, the same 8 bytes readCardCode reads back.
        cardCode = TTools.strPadRight(cardCode, 16, '0');
        byte[] cardCodeBytes = TTools.hexString2Bytes(cardCode);
        writeRandom(0x0D, cardCodeBytes);
    }
    
    public String readCardCode() throws EElectronicCardException, EAPDUException {
        if (card == null) {
            connect();
        }
        
        // Reading the code needs no PIN, unlike writeCardCode.
        byte[] cardCodeBytes = readRandom(0x0D, 8);
        
        // pierwszy bajt równy 0xff oznacza brak zapisanego kodu karty
        if (cardCodeBytes[0] == (byte)0xff) {
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_10CardCodeNotInitialized);
        }
        
        return TTools.bcdBytes2String(cardCodeBytes);
    }
    
    public byte[] readRID() throws EElectronicCardException, EAPDUException {
        if (card == null) {
            connect();
        }
        
        // na adresie 0x15 jest numer karty
        return readRandom(0x15, 5);
    }

    @Override
    public int getRandomSize() throws EElectronicCardException {
        // Valid addresses for writeRandom and readRandom run from 0 to 0x3FF; address plus length
        // must not exceed this value.
        return RANDOM_AREA;
    }

    @Override
    public void writeRandom(int address, byte[] data) throws EElectronicCardException, EAPDUException {
        // 0. Sprawdzenie czy miesci sie w adresowanym obszarze
        if (address + data.length > getRandomSize()) {
            // The range check comes before connecting, so an out-of-range request never reaches
            // the card. For example, address 0x3F0 with 32 bytes (end 0x410) is refused.
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_08OutOfAddressable);
        }
        
        // 1. Sprawdzenie stanu karty
        if (card == null) {
            // After this implicit connect, isPinPresented is false, so the check below fails
            // unless presentPIN was called on an existing connection.
            connect();
        }
        
        if (!isPinPresented) {
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_04PinNotPresent);
        }
        
        // 2. Wysyłanie danych
        if (data.length <= 127) {
            // Up to 127 bytes fit one command, which keeps each chunk within the one-byte length
            // form of codeLengthBytes.
            writeRandomBlock(address, data);
        } else {
            // wysyłamy paczki po maksymalnie 127 bajtów
            for (int offset = 0; offset < data.length; offset += 127) {
                // Every chunk is 127 bytes except the last, which takes the rest, and each goes to
                // address + offset. For example, 200 bytes at 0x100 go as 127 at 0x100 and 73 at
                // 0x17F. Chunks already sent stay written if a later one throws.
                byte[] subdata = TTools.subTable(data, offset, 
                        data.length - offset <= 127 ? data.length - offset : 127);
                writeRandomBlock(address + offset, subdata);
            }
        }
    }
    
    @Override
    public byte[] readRandom(int address, int count) throws EElectronicCardException, EAPDUException {
        try {
            // 0. Sprawdzenie czy miesci sie w adresowanym obszarze
            if (address + count > getRandomSize()) {
                // Same range rule as writeRandom, but reading needs no presented PIN.
                throw new EElectronicCardException(
                        EElectronicCardException.ECardExceptionType.ce_08OutOfAddressable);
            }

            // 1. Sprawdzenie stanu karty
            if (card == null) {
                connect();
            }

            // 2. Wysyłanie danych
            if (count <= 127) {
                return readRandomBlock(address, count);
            } else {
                byte[] outData = new byte[count];

                // czytamy paczki po maksymalnie 127 bajtów
                for (int offset = 0; offset < count; offset += 127) {
                    // Each request asks for the remaining count capped at 127, and the result is
                    // copied to its offset. For example, count 300 reads 127, 127 and 46 bytes.
                    byte[] block = readRandomBlock(address + offset,
                            count - offset <= 127 ? count - offset : 127);
                    // The copy uses block.length, so a shorter response leaves zero bytes at the
                    // end of outData instead of raising an error.
                    for (int i = 0; i < block.length; i++) {
                        outData[offset + i] = block[i];
                    }
                }
                return outData;
            }
        } catch (IllegalStateException e) {
            // Karta przestała działać: zwalniamy połączenie z kartą
            // i podnosimy nasz wyjątek.
            disconnect();
            // Because the connection is dropped first, the next call reconnects from scratch and
            // must present the PIN again before writing.
            throw new EElectronicCardException(EElectronicCardException.ECardExceptionType.ce_05CommunicationError);
        }
    }
    
    @Override
    public void dispose() {
        disconnect();
    }

    // PRIVATE
    // ===========================================================================================
    
    /**
     * Metoda zapisuje do karty ciąg bajtów w APDU bez żadnej weryfikacji.
     */
    private void writeRandomBlock(int address, byte[] data) 
            throws EElectronicCardException, EAPDUException {
        // 1. Zbudowanie pojedynczej komendy
        byte[] header = TTools.hexString2Bytes("FFD6");
        
        byte[] address2Tab = new byte[2];
        // The address goes big-endian into the two parameter bytes after the header (0x11E becomes
        // 0x01, 0x1E); only its low 16 bits are kept.
        address2Tab[0] = (byte)((address >> 8) & 0xff);
        address2Tab[1] = (byte)(address & 0xff);

        byte[] lcTab = codeLengthBytes(data.length);

        // The command is header, two address bytes, encoded length, then data. No range or PIN
        // check happens here, so callers go through writeRandom.
        byte[] tabSendCommand = TTools.splitTables(header, address2Tab, lcTab, data);
        
        // 2. Wysłanie komendy
        ResponseAPDU response = sendAPDUCommand(card, tabSendCommand);
        EAPDUException.throwIfError(response);
    }

    /**
     * Metoda czyta z karty ciąg bajtów w APDU bez żadnej weryfikacji.
     */
    private byte[] readRandomBlock(int address, int size) 
            throws EElectronicCardException, EAPDUException {
        byte[] header = TTools.hexString2Bytes("FFB0");
        
        byte[] address2Tab = new byte[2];
        address2Tab[0] = (byte)((address >> 8) & 0xff);
        address2Tab[1] = (byte)(address & 0xff);

        // Here the encoded size ends the command and gives the number of bytes expected back.
        byte[] lcTab = codeLengthBytes(size);

        byte[] tabSendCommand = TTools.splitTables(header, address2Tab, lcTab);

        ResponseAPDU response = sendAPDUCommand(card, tabSendCommand);
        EAPDUException.throwIfError(response);
        
        // getData drops the two trailing status bytes and returns only the data.
        return response.getData();
    }
    
    /**
     * Metoda koduje długość (w sensie Lc lub Le) na odpowiedni format, który wymagany jest w APDU
     */
    private byte[] codeLengthBytes(int length) {
        final int MAX_LEN_ONE_BYTE = 0x7F;
        
        // Values up to 0x7F take a single byte; the chunking in writeRandom and readRandom keeps
        // every call from this class in this branch.
        if (length <= MAX_LEN_ONE_BYTE) {
            return new byte[] {(byte)(length & 0xff)};
        } else {
            // bajt 0x80 | liczba bajtów, po nim długość zapisana na tej liczbie bajtów
            String hexNumber  = Integer.toHexString(length);
            int len = hexNumber.length();
            if (len % 2 != 0) {
                len++;
            }
            
            int numberCodeLen = len / 2;
            byte[] first = new byte[] {(byte)((0x80 | numberCodeLen) & 0xff)};
            
            byte[] sndArr = new byte[numberCodeLen];
            for (int i = 0; i < sndArr.length; i++) {
                int index = sndArr.length - i - 1;
                sndArr[index] = (byte)((length >> (i * 8)) & 0xff);
            }

            return TTools.splitTables(first, sndArr);
        }
    }
    
    /**
     * Metoda wysyłająca komendę do karty 
     */
    private ResponseAPDU sendAPDUCommand(Card card, byte[] commandToSend) throws EElectronicCardException {
        // CommandAPDU rejects a malformed byte layout with IllegalArgumentException, and
        // getBasicChannel throws IllegalStateException on a disconnected card, which readRandom
        // catches. Only CardException from transmit is turned into ce_05CommunicationError.
        try {
            // 1. Transmisja danych
            return card.getBasicChannel().transmit(new CommandAPDU(commandToSend));
        } catch (CardException ex) {
            throw new EElectronicCardException(
                    EElectronicCardException.ECardExceptionType.ce_05CommunicationError, ex);
        }
    }
}
