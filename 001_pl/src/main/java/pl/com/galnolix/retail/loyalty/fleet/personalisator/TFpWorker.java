/*
 * Connects the personalisation window to a smart-card driver, a fleet server client and a document
 * printer. Card calls and the background status check are synchronized on this worker, so a poll
 * never interleaves with a read or write started from the window. Personalising requires a blank
 * card. The worker swaps its PIN from the transport PIN to a new decimal PIN and writes a data
 * block encrypted with that PIN; clearing reverses this. Printers, the fleet client and print
 * format files are created lazily on first use. start() launches a thread that polls the card
 * every 500 ms and reports status changes to the listener, which setListener should install first.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.TTagCryptedBytes;
import pl.com.galnolix.documentprinting.devices.TDocumentPrinterFactory;
import pl.com.galnolix.documentprinting.formats.TDocumentFormatFactory;
import pl.com.galnolix.documentprinting.interfaces.EDocumentPrintingException;
import pl.com.galnolix.documentprinting.interfaces.IDocumentFormat;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrinter;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormat;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixFormatSaving;
import pl.com.galnolix.documentprinting.matrixprinter.TMatrixPrinter;
import pl.com.galnolix.electroniccards.EAPDUException;
import pl.com.galnolix.electroniccards.EElectronicCardException;
import pl.com.galnolix.electroniccards.IElectronicCard;
import pl.com.galnolix.electroniccards.TFactoryElectronicCards;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fleetinterface.EFleetInterfaceException;
import pl.com.galnolix.fleetinterface.IFleetCardListEntry;
import pl.com.galnolix.fleetinterface.IFleetServerListener;
import pl.com.galnolix.fleetinterface.TFleetServiceClient;
import pl.com.galnolix.retail.loyalty.fleet.TFleetCustomerICCRecord;
import pl.com.galnolix.stela.tools.TTools;

class TFpWorker {
    
    private final IEventJournal                     log;
    private final ISIngleSectionConfigParams        cfgParams;
    private final ISIngleSectionConfigParams        cfgParams_MatrixPrinter;
    private final File                              workingDir;
    private final String                            cfgReaderName;
    private final String                            cfgTransportPIN;
    
    /**
     * Read from the "PinHidden" key with default true; it is package-visible, so classes in this
     * package read it directly.
     */
    final boolean                                   cfgPinHidden;
    
    private final EPrinterType                      cfgPrinterType;

    /**
     * Created once for the configured reader. checkCardStatus disconnects it after every poll, so
     * each operation reaches the card afresh.
     */
    private final IElectronicCard                   cardDriver;
    /**
     * Both printers stay null until the first print of their type and are then reused.
     */
    private IDocumentPrinter                        printerSystem = null;
    private TMatrixPrinter                          printerMatrix = null;
    
    /**
     * Starts as the transport PIN. It is replaced by generateRandomPin, by a successful
     * readCustomerData, and by the transport PIN again in clearCustomerData or
     * setDefaultCurrentPin; writeCustomerData leaves it unchanged.
     */
    private String                                                  currentPIN;
    
    private TRunnable                                               runner        = null;
    private TFleetServiceClient                                     fleetClient   = null;
    private IFpCardChangeListener                                   listener      = null;
    
    /**
     * With Spoof, neither branch in printDocument or printTemplate matches, so printing does
     * nothing and reports no error.
     */
    private enum EPrinterType { Spoof, System, Matrix };

    TFpWorker(ISIngleSectionConfigParams cfgParams, ISIngleSectionConfigParams cfgParams_MatrixPrinter,
                       IEventJournal logger, File workingDir) {
        log = logger;
        this.cfgParams = cfgParams;
        this.cfgParams_MatrixPrinter = cfgParams_MatrixPrinter;
        this.workingDir = workingDir;
        
        // An empty reader name is the default; the transport PIN defaults to "FFFF", which passes
        // the hex check in throwIfBadPin.
        cfgReaderName   = cfgParams.readParamAsStringWithDefault("ReaderName", "");
        cfgTransportPIN = cfgParams.readParamAsStringWithDefault("TransportPIN", "FFFF");
        cfgPinHidden    = cfgParams.readParamAsBooleanWithDefault("PinHidden", true);
        EPrinterType t;
        try {
            // valueOf is case-sensitive and exact, so a value such as "system" or "Laser" throws
            // and falls back to Spoof.
            t = EPrinterType.valueOf(cfgParams.readParamAsStringWithDefault(
                    "PrinterType", EPrinterType.Spoof.toString()));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            t = EPrinterType.Spoof;
        }
        cfgPrinterType = t;
        
        cardDriver = TFactoryElectronicCards.createSLE5528(cfgReaderName, logger);
        currentPIN = cfgTransportPIN;
    }
    
    /**
     * Immediately reports cs_01NoReader with an empty card code, so the listener starts from a
     * known state before the first poll. The method is synchronized because checkCardStatus reads
     * the listener from the polling thread.
     */
    synchronized void setListener(IFpCardChangeListener listener) {
        this.listener = listener;
        this.listener.onCardChange(IFpCardChangeListener.ECardStatus.cs_01NoReader, "");
    }
    
    String getNextFreeCardCode() {
        return "";
    }
    
    String getTransportPin() {
        return this.cfgTransportPIN;
    }
    
    String generateRandomPin() {
        // Zero-pads to four characters, e.g. 42 becomes "0042", so the result passes
        // throwIfBadPinDecimal.
        this.currentPIN = String.format("%04d", TTools.getRandomInt(9999));
        return this.currentPIN;
    }
    
    String getCurrentPin() {
        return this.currentPIN;
    }
    
    void setDefaultCurrentPin() {
        this.currentPIN = this.cfgTransportPIN;
    }
    
    /**
     * Both driver exception types are rethrown as EFpWorkerException with the same message, so
     * callers handle one type.
     */
    synchronized String readCardCode() throws EFpWorkerException {
        try {
            return cardDriver.readCardCode();
        } catch (EAPDUException ex) {
            throw new EFpWorkerException(ex.getMessage(), ex);
        } catch (EElectronicCardException ex) {
            throw new EFpWorkerException(ex.getMessage(), ex);
        }
    }
    
    /**
     * The PIN must be 4 hex characters and the code 1 to 16 digits. Both are checked before the
     * card is touched, then the PIN is presented to authorise the write.
     */
    synchronized void writeCardCode(String currentPIN, String newCardCode) throws EFpWorkerException {
        try {
            throwIfBadPin(currentPIN);
            throwIfBadCardCode(newCardCode);
            byte[] oldPinArr = TTools.hexString2Bytes(currentPIN);
            cardDriver.presentPIN(oldPinArr);
            cardDriver.writeCardCode(newCardCode);
        } catch (EAPDUException ex) {
            throw new EFpWorkerException(ex.getMessage(), ex);
        } catch (EElectronicCardException ex) {
            throw new EFpWorkerException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Refuses to run unless the PIN changes. The old PIN is checked as hex, the new one as
     * decimal, so it matches what readCustomerData and clearCustomerData later accept.
     */
    synchronized void writeCustomerData(String oldPin, String newPin, TFleetCustomerICCRecord data) throws EFpWorkerException {
        if (oldPin.equals(newPin))
            throw new EFpWorkerException("Podczas programowania karty PIN musi zostać zmieniony");
        
        final String currentCardCode;
        try {
            // Reading the code first makes a missing card or uninitialised code fail here, and
            // supplies the code for the log line.
            currentCardCode = cardDriver.readCardCode();
        } catch (Exception ex) {
            throw new EFpWorkerException(ex.getMessage(), ex);
        }

        try {
            // A block that reads without error means the card already holds data and is rejected.
            // Only a driver failure of type ce_09DataBlockNotInitialized is taken as a blank card
            // and allows the write path.
            cardDriver.readDataBlock();
            throw new EFpWorkerException("Ta karta jest już spersonalizowana. Nie jest czysta. A powinna.");
        } catch (EElectronicCardException ex) {
            if (ex.getType() == EElectronicCardException.ECardExceptionType.ce_09DataBlockNotInitialized) {
                // OK
                String s = String.format("Personalizacja. cardCode=%s", currentCardCode);
                log.logEvent(Level.FINEST, s);
                try {
                    throwIfBadPin(oldPin);
                    throwIfBadPinDecimal(newPin);
                    byte[] oldPinArr = TTools.hexString2Bytes(oldPin);
                    byte[] newPinArr = TTools.hexString2Bytes(newPin);
                    // The old PIN unlocks the card for changePIN; the new PIN is then presented so
                    // the write is authorised under the PIN the card now holds.
                    cardDriver.presentPIN(oldPinArr);
                    cardDriver.changePIN(oldPinArr, newPinArr);
                    cardDriver.presentPIN(newPinArr);
                    // The block is encrypted with newPin, which is why reading or clearing it
                    // later needs that same PIN.
                    byte[] dataBlockBytes = data.toCryptedBytes(newPin);
                    cardDriver.writeDataBlock(dataBlockBytes);
                } catch (Exception ex2) {
                    throw new EFpWorkerException(ex2.getMessage(), ex2);
                }
            } else {
                throw new EFpWorkerException(ex.getMessage(), ex);
            }
        } catch (EAPDUException ex) {
            throw new EFpWorkerException(ex.getMessage(), ex);
        }
    }
    
    synchronized TFleetCustomerICCRecord readCustomerData(String currentPIN) throws EFpWorkerException {
        try {
            throwIfBadPinDecimal(currentPIN);
            
            byte[] pinArr = TTools.hexString2Bytes(currentPIN);
            cardDriver.presentPIN(pinArr);
            byte[] dataBlock = cardDriver.readDataBlock();
            
            TFleetCustomerICCRecord ret = TFleetCustomerICCRecord.createFromCryptedBytes(dataBlock, currentPIN);
            // Only updated after the block decrypted with this PIN, so a wrong PIN leaves the
            // remembered PIN unchanged.
            this.currentPIN = currentPIN;
            return ret;
        } catch (Exception ex) {
            throw new EFpWorkerException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Verifies that the PIN opens the block, clears the block, then sets the card back to the
     * transport PIN. That returns the card to the state writeCustomerData expects.
     */
    synchronized void clearCustomerData(String currentPIN) throws EFpWorkerException {
        try {
            throwIfBadPinDecimal(currentPIN);
            
            byte[] pinArr = TTools.hexString2Bytes(currentPIN);
            cardDriver.presentPIN(pinArr);
            byte[] dataBlock = cardDriver.readDataBlock();
            
            // The result is discarded; the call only serves to throw when the PIN does not decrypt
            // the block, so a card with a bad expiry date can still be cleared.
            TTagCryptedBytes.createFromCryptedBytes(dataBlock, currentPIN);    // sprawdza, czy blok danych daje się odczytać tym PINem
            cardDriver.clearDataBlock();
            
            byte[] xPinArr = TTools.hexString2Bytes(cfgTransportPIN);
            // The current PIN was already presented above, so it is reused here as the old PIN for
            // the change.
            cardDriver.changePIN(pinArr, xPinArr);
            this.currentPIN = cfgTransportPIN;
        } catch (Exception ex) {
            throw new EFpWorkerException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Any driver error yields 0, which callers cannot tell apart from a zero-sized block.
     */
    int getCardBlockSize() {
        try {
            return cardDriver.getDataBlockSize();
        } catch (EElectronicCardException ex) {
            return 0;
        }
    }
    
    /**
     * Any result code other than Ok becomes an exception carrying the server's message; transport
     * errors are wrapped with their cause. The two server methods below follow the same pattern.
     */
    IFleetCardListEntry[] fleetServerGetCardList(String masterCardCode) throws EFpWorkerException {
        final TFleetServiceClient fc = getFleetClient();
        try {
            IFleetServerListener.INewCardGetListAnswer result = fc.newCardGetListRequest(masterCardCode);
            if (result.getResult().getResultCode() != IFleetServerListener.EResultCode.Ok)
                throw new EFpWorkerException(result.getResult().getResultMessage());
            return result.getListEntries();
        } catch (EFleetInterfaceException ex) {
            throw new EFpWorkerException(ex.getMessage(), ex);
        }
    }
    
    IFleetServerListener.ICardQueryAnswer fleetServerGetCardData(String masterCardCode) throws EFpWorkerException {
         final TFleetServiceClient fc = getFleetClient();
         try {
            IFleetServerListener.ICardQueryAnswer result = fc.newCardGetInfoRequest(masterCardCode);
            if (result.getResult().getResultCode() != IFleetServerListener.EResultCode.Ok)
                throw new EFpWorkerException(result.getResult().getResultMessage());
            return result;
        } catch (EFleetInterfaceException ex) {
            throw new EFpWorkerException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Returns nothing on success; a non-Ok answer is the only failure signal besides transport
     * exceptions.
     */
    void fleetServerAcceptCardData(String masterCardCode, String cardCode) throws EFpWorkerException {
        final TFleetServiceClient fc = getFleetClient();
        try {
            IFleetServerListener.INewCardSetCodeAnswer result = fc.newCardSetCodeRequest(masterCardCode, cardCode);
            if (result.getResult().getResultCode() != IFleetServerListener.EResultCode.Ok)
                throw new EFpWorkerException(result.getResult().getResultMessage());
        } catch (EFleetInterfaceException ex) {
            throw new EFpWorkerException(ex.getMessage(), ex);
        }
    }
    
    /**
     * The printer type chosen at construction picks the branch. The format file is loaded or
     * extracted on every call, while the printer object is created once.
     */
    void printDocument(TFleetCustomerICCRecord data, String masterCardCode, String currentPin) throws EFpWorkerException {
        try {
            TFpPrintData printData = new TFpPrintData(data, masterCardCode, currentPin);
            if (cfgPrinterType == EPrinterType.System) {
                if (printerSystem == null)
                    printerSystem = TDocumentPrinterFactory.createSystemPrinter(cfgParams, log);
                IDocumentFormat fr = printReadSystemFormat("PinConfirm");
                // Differs from the call in printTemplate only in the data and the fourth argument.
                printerSystem.printDocument(fr, printData, 1, false, true);
            } else if (cfgPrinterType == EPrinterType.Matrix) {
                if (printerMatrix == null)
                    printerMatrix = new TMatrixPrinter(cfgParams_MatrixPrinter, log, null);
                TMatrixFormat fr = printReadMatrixFormat("TxtPinConfirm");
                printerMatrix.printDocument(fr, printData);
            }
        } catch (EDocumentPrintingException ex) {
            throw new EFpWorkerException(ex.getMessage(), ex);
        }
    }
    
    void printTemplate() throws EFpWorkerException {
        try {
            // Prints factory template data instead of a customer record, through the same format
            // files and printers as printDocument.
            IDocumentPrintData templateData = TDocumentFormatFactory.createTemplateData();
            if (cfgPrinterType == EPrinterType.System) {
                if (printerSystem == null)
                    printerSystem = TDocumentPrinterFactory.createSystemPrinter(cfgParams, log);
                IDocumentFormat fr = printReadSystemFormat("PinConfirm");
                printerSystem.printDocument(fr, templateData, 1, true, true);
            } else if (cfgPrinterType == EPrinterType.Matrix) {
                if (printerMatrix == null)
                    printerMatrix = new TMatrixPrinter(cfgParams_MatrixPrinter, log, null);
                TMatrixFormat fr = printReadMatrixFormat("TxtPinConfirm");
                printerMatrix.printDocument(fr, templateData);
            }
        } catch (EDocumentPrintingException ex) {
            throw new EFpWorkerException(ex.getMessage(), ex);
        }
    }
    
    /**
     * Reads <workingDir>/<fileName>.xml. If that fails and the file exists, the original error is
     * rethrown. Otherwise the same-named classpath resource is copied there and read again; a
     * failure of that second read propagates as EDocumentPrintingException.
     */
    private IDocumentFormat printReadSystemFormat(String fileName) throws EFpWorkerException, EDocumentPrintingException {
        File format = new File(workingDir, fileName + ".xml");
        IDocumentFormat fr;
        try {
            fr = TDocumentFormatFactory.readFormatFromFile(format.getAbsolutePath());
        } catch (EDocumentPrintingException e) {
            if (format.exists())
                // plik istnieje, więc to nie z tego powodu
                throw e;
            // plik nie istnieje, trzeba utworzyć
            try {
                InputStream rsrcIS = this.getClass()
                        .getResourceAsStream("/pl/com/galnolix/retail/loyalty/fleet/personalisator/" + format.getName());
                FileOutputStream outIS = new FileOutputStream(format);
                // The copy size comes from available(); when that reports 0, an empty file is
                // written.
                if (rsrcIS.available() != 0) {
                    byte[] buf = new byte[rsrcIS.available()];
                    rsrcIS.read(buf);
                    outIS.write(buf);
                }
                log.logEvent(Level.INFO, "Utworzono plik z szablonem wydruku: " + fileName + ".xml");
            } catch (Throwable ex) {
                throw new EFpWorkerException("Nie udało się utworzyć formatu wydruku: " + fileName + ".xml");
            }
            // a teraz go wczytać
            fr = TDocumentFormatFactory.readFormatFromFile(format.getAbsolutePath());
        }
        return fr;
    }
    
    /**
     * Unlike the system variant, any read failure triggers extraction, even when the file exists,
     * so an unreadable file is overwritten from the resource. The re-read is inside the try, so
     * its failure gives the generic message.
     */
    private TMatrixFormat printReadMatrixFormat(String fileName) throws EFpWorkerException {
        File format = new File(workingDir, fileName + ".xml");
        TMatrixFormat fr;
        try {
            fr = TMatrixFormatSaving.readFormatFromFile(format.getAbsolutePath());
        } catch (EDocumentPrintingException e) {
            try {
                InputStream rsrcIS = this.getClass()
                        .getResourceAsStream("/pl/com/galnolix/retail/loyalty/fleet/personalisator/" + format.getName());
                FileOutputStream outIS = new FileOutputStream(format);
                if (rsrcIS.available() != 0) {
                    byte[] buf = new byte[rsrcIS.available()];
                    rsrcIS.read(buf);
                    outIS.write(buf);
                }
                log.logEvent(Level.INFO, "Utworzono plik z szablonem wydruku: " + fileName + ".xml");
                fr = TMatrixFormatSaving.readFormatFromFile(format.getAbsolutePath());
            } catch (Throwable ex) {
                throw new EFpWorkerException("Błąd utworzenia pliku " + fileName + ".xml");
            }
        }
        return fr;
    }
    
    /**
     * A client that fails to start is logged and not stored, so the next server call tries again.
     */
    private TFleetServiceClient getFleetClient() throws EFpWorkerException {
        if (fleetClient == null)
            try {
                fleetClient = new TFleetServiceClient(cfgParams, log);
            } catch (EFleetInterfaceException ex) {
                log.logEvent(Level.SEVERE, "Błąd uruchomienia komunikacji z PC-Flota", ex);
                throw new EFpWorkerException(ex.getMessage(), ex);
            }
        return fleetClient;
    }
    
    private void throwIfBadCardCode(String cardCode) throws EFpWorkerException {
        // Examples: "" or a 17-digit code fails the length check; "12A4" fails the digit check.
        if ((cardCode.length() < 1) || (cardCode.length() > 16))
            throw new EFpWorkerException("Kod karty może mieć długość w zakresie 1-16 cyfr");
        if (TTools.containsAnyOtherChar(cardCode, TTools.DIGITS))
            throw new EFpWorkerException("Kod karty może się składać tylko z cyfr");
    }

    private void throwIfBadPin(String currentPIN) throws EFpWorkerException {
        // Accepts hex such as "FFFF" or "0A1B"; used where the PIN may still be the transport PIN.
        if (currentPIN.length() != 4)
            throw new EFpWorkerException("PIN musi mieć 4 znaki");
        if (TTools.containsAnyOtherChar(currentPIN, TTools.HEXDIGITS))
            throw new EFpWorkerException("Kod PIN może się składać tylko ze znaków HEX (0123456789ABCDEF)");
    }
    
    private void throwIfBadPinDecimal(String currentPIN) throws EFpWorkerException {
        // Stricter than throwIfBadPin: "FFFF" fails here, "0042" passes.
        if (currentPIN.length() != 4)
            throw new EFpWorkerException("PIN musi mieć 4 znaki");
        if (TTools.containsAnyOtherChar(currentPIN, TTools.DIGITS))
            throw new EFpWorkerException("Kod PIN może się składać tylko z cyfr");
    }

    void start() {
        // Constructing TRunnable starts the polling thread at once.
        runner = new TRunnable();
    }
    
    void stop() {
        // Sets the stop flag and waits for the thread, which exits after finishing its current
        // check and 500 ms sleep. An interrupted wait is ignored.
        runner.stop();
        try {
            runner.getThread().join();
        } catch (InterruptedException ex) {
            
        }
    }
    
    /**
     * Reads the code, then the data block. Success means personalised; otherwise the driver's
     * failure type picks the status. If reading the code throws, the code reported stays "".
     * Example: a card with a code but no data fails at readDataBlock with ce_09 and gives
     * cs_04CardFormatted. The listener is told only when the status differs from the one passed
     * in, and the result is fed back on the next poll.
     */
    private synchronized IFpCardChangeListener.ECardStatus checkCardStatus(IFpCardChangeListener.ECardStatus currentStatus) {
        IFpCardChangeListener.ECardStatus cardStatus = IFpCardChangeListener.ECardStatus.cs_01NoReader;
        String cardCode = ""; 
        IFpCardChangeListener.ECardStatus newStatus;
        
        try {
            cardCode = cardDriver.readCardCode();
            byte[] temp = cardDriver.readDataBlock();
            newStatus = IFpCardChangeListener.ECardStatus.cs_05CardPersonalized;
        } catch (EElectronicCardException ex) {
            switch (ex.getType()) {
                case ce_01NoTerminal:
                case ce_02NoTerminalSuchName:
                    newStatus = IFpCardChangeListener.ECardStatus.cs_01NoReader;
                    break;
                case ce_03NoCardInserted:
                    newStatus = IFpCardChangeListener.ECardStatus.cs_02NoCardInserted;
                    break;
                case ce_10CardCodeNotInitialized:
                    newStatus = IFpCardChangeListener.ECardStatus.cs_03CardWithoutCode;
                    break;
                case ce_09DataBlockNotInitialized:
                    newStatus = IFpCardChangeListener.ECardStatus.cs_04CardFormatted;
                    break;
                default:
                    newStatus = IFpCardChangeListener.ECardStatus.cs_06Error;
                    break;
            }
        } catch (EAPDUException ex) {
            // APDU failures are logged on every poll while they persist, even when the status is
            // unchanged.
            newStatus = IFpCardChangeListener.ECardStatus.cs_06Error;
            log.logEvent(Level.SEVERE, ex.getMessage(), ex);
        }
        // Runs after success and after any caught driver failure, so each poll starts from a
        // disconnected driver.
        cardDriver.disconnect();
        
        if (currentStatus != newStatus) {
            currentStatus = newStatus;
            if (listener != null)
                listener.onCardChange(newStatus, cardCode);
        }
        
        return currentStatus;
    }
    
    private class TRunnable implements Runnable {
        
        /**
         * Written by stop() on the window side and read by the polling loop.
         */
        private volatile boolean                                    isStopped = false;
        private final Thread                                        thread;
        
        private TRunnable() {
            super();
            this.thread = new Thread(this, "TFpWorker.Runner");
            this.thread.start();
        }
        
        private synchronized boolean isStopped() {
            return this.isStopped;
        }
        
        private synchronized void stop() {
            this.isStopped = true;
        }
        
        private Thread getThread() {
            return this.thread;
        }
        
        @Override
        public void run() {
            // Starting from null forces the first poll to report, because checkCardStatus never
            // returns null.
            IFpCardChangeListener.ECardStatus currentCardStatus = null;
            do {
                currentCardStatus = checkCardStatus(currentCardStatus);
                
                // The poll interval; it also bounds how long stop() waits after the flag is set.
                TTools.sleep(500);
            } while( ! isStopped());
        }
        
    }
    
}
