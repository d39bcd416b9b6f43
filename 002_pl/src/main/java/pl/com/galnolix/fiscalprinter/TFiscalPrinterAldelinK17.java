/*
 * Drives a fiscal receipt printer over a serial link. Each command is framed with a 16-bit XOR
 * checksum, and the printer's status byte is polled before and after commands. Receipts and VAT
 * invoice transactions are closed by assembling payment lists and a closing command, sent in a
 * fixed order. Beside the fiscal path it lays out non-fiscal printouts as fixed-width lines,
 * mostly 38 columns, between printExStart and printExStop: the VAT invoice copy, the cashier shift
 * report, cash in/out slips, card slips and daily card reports, and kitchen orders. Transaction
 * state (total, package lists, openedReceiptId, operator, ecrNumber) lives in inherited fields;
 * vatInvoiceBegin sets openedReceiptId, and it is cleared only when a closing method finishes.
 * readStatus fills the inherited status object, and getPrinterStatus copies parts of it out
 * according to a bit mask.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.Calendar;
import java.util.Locale;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.pcm72db.TPcmTypWplatWyplat;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * sterownik do drukarki Aldelin K17
 */
public class TFiscalPrinterAldelinK17 extends TFiscalPrinterAldelinDelio403 implements IFiscalPrinter {

    /**
     * maksymalna liczba znaków w linii
     */
    private static final int MAX_LINE_LEN = 44;
    /**
     * Read from the PrintQR setting in the constructor. When true, both closing methods put a code
     * built by prepareQRCode from the QRCode template into the receipt number field, in place of
     * the barcode or the plain system number.
     */
    boolean printQR = false;
    String QRCode;
    /**
     * Bank account of the shop, captured from the shop info when vatInvoiceBegin opens an invoice
     * transaction.
     */
    private String invoiceShopAccount;
    /**
     * Invoice comment captured by vatInvoiceBegin. After the closing command,
     * sendAdditionalLinesVat prints it under the invoice, wrapped at 25 characters; null or empty
     * prints no comment lines.
     */
    private String invoiceComment;
    /**
     * Set after the first run of initialize, whether or not its steps succeeded. While it is true,
     * later calls to initialize send nothing, including the ten-minute call made from
     * openConnection.
     */
    boolean isInitialize = false;

    /**
     * The parent constructor runs first and reads the shared configuration. This constructor then
     * forces cfgFiscalOnLineByPrinter to false and reads the QR options, so whatever the parent
     * assigned to that flag is replaced for this driver.
     */
    TFiscalPrinterAldelinK17(ISIngleSectionConfigParams appConfig, ISIngleSectionConfigParams fontConfig, IEventJournal locEventJournal, ISerialPort port) throws EFiscalPrinterException {
        super(appConfig, fontConfig, locEventJournal, port);
        
        cfgFiscalOnLineByPrinter = false;
        // PrintQR defaults to false when the setting is absent. In that case the closing methods
        // fall back to the barcode or the plain system number for the receipt number field.
        printQR = appConfig.readParamAsBooleanWithDefault("PrintQR", false);
        QRCode = appConfig.readParamAsStringWithDefault("QRCode", "");
    }

    @Override
    protected void finalize() {

    }
    /**
     * inicjalizuje drukarkę
     */
    @Override
    public void initialize() {
        // The guard limits the whole sequence to one run per driver instance, because nothing in
        // this class resets isInitialize. A second call returns at once without touching the port.
        if (!isInitialize) {
            try {
                // A failure in the parent initialization is only logged. This way the
                // printer-specific settings below are still attempted on a printer that rejected
                // part of the common setup.
                super.initialize();
            } catch (EFiscalPrinterException ex) {
                locEventJournal.logEvent(Level.WARNING, "Błąd podczas inicjalizacji drukarki", ex);                
            }            
            
            try {
                // Each of the four steps pauses 100 ms before sending its command and sits in its
                // own try block, so one rejected setting does not stop the later ones.
                TTools.sleep(100);
                // Every step keeps the same order: format the command text, add the checksum with
                // calculateChecksum, then send it with sendAndCheck. The checksum has to be
                // computed over the finished text, so it is added after formatting.
                String cmd = String.format("", 1);
                cmd = calculateChecksum(cmd);
                sendAndCheck(cmd);
            } catch (Exception ex) {
                // Any exception in this step, runtime ones included, is logged at WARNING level
                // and the next step still runs.
                locEventJournal.logEvent(Level.WARNING, "", ex);
            }            
            
            try {
                // ustawiamy parametry obcinacza
                int printerCutterVal = 0;
                // Maps the configured cutter mode to the numeric parameter: DISABLED gives 0, FULL
                // gives 1, PARTIAL gives 2. Any other value keeps the initial 0, the same as
                // DISABLED.
                if (cfgPrinterCutter.equals(AFiscalPrinter.PRINTER_CUTTER.DISABLED)) {
                    printerCutterVal = 0;
                } else if (cfgPrinterCutter.equals(AFiscalPrinter.PRINTER_CUTTER.FULL)) {
                    printerCutterVal = 1;
                } else if (cfgPrinterCutter.equals(AFiscalPrinter.PRINTER_CUTTER.PARTIAL)) {
                    printerCutterVal = 2;
                }
                TTools.sleep(100);
                // The cutter value chosen above is the only argument passed to this command's
                // format.
                String cmd = String.format("", printerCutterVal);
                cmd = calculateChecksum(cmd);
                sendAndCheck(cmd);    
            } catch (Exception ex) {
                locEventJournal.logEvent(Level.WARNING, "Błąd inicjalizacji parametrów obcinacza", ex);
            }
            
            try {
                TTools.sleep(100);
                // Sent with the argument 0. A failure is logged under the unique-number message
                // and does not stop the invoice-option step that follows.
                String cmd = String.format("", 0);
                cmd = calculateChecksum(cmd);
                sendAndCheck(cmd);    
            } catch (Exception ex) {
                locEventJournal.logEvent(Level.WARNING, "Błąd inicjalizacji numeru unikatowego", ex);
            }

            try {
                TTools.sleep(100);
                // Also sent with 0; a failure is logged under the invoice print option message.
                // This is the last step before the instance is marked as initialized.
                String cmd = String.format("", 0);
                cmd = calculateChecksum(cmd);
                sendAndCheck(cmd);    
            } catch (Exception ex) {
                locEventJournal.logEvent(Level.WARNING, "Błąd inicjalizacji opcji wydruku fakury", ex);
            }                        
            
            // Marked done even when some steps failed. Failed settings are therefore not retried
            // by later calls, since the guard at the top skips the whole sequence from now on.
            isInitialize = true;
        }
    }    
    /**
     * generuje sume kontrolna dla danej komendy
     * 
     * @param cmd co kontrolujemy
     * @return komenda wraz z sumą kontrolną
     */
    @Override
    protected String calculateChecksum(String cmd) {
        // Converts the command to bytes with TTools.strLSBBytes and folds them into a 16-bit
        // value. The first two bytes are left out of the sum, as the loop comment says.
        byte[] cmdb = TTools.strLSBBytes(cmd);
        // The sum starts with all 16 bits set, so an input of two bytes or fewer yields 0xFFFF.
        final int P = 0xFFFF;
        int s = P;
        // Each byte from index 2 on is XORed in after a left shift of (i - 2 + 0xAA) % 9 bits, so
        // the shifts run 8, 0, 1, ..., 7 and repeat every nine bytes. Example: 0x41 at index 2 has
        // shift 170 % 9 = 8, so s becomes 0xFFFF ^ 0x4100 = 0xBEFF. A following 0x42 at index 3
        // has shift 0, giving 0xBEFF ^ 0x0042 = 0xBEBD.
        for (int i = 2; i < cmdb.length; i++) // pomija dwa pierwsze znaki
            s = s ^ ((cmdb[i] & 0xFF) << ((i - 2 + 0xAA) % 9));
        // Masking with 0xFFFF keeps 16 bits. A shifted byte reaches at most 0xFF00, so XOR with
        // the 16-bit start never leaves that range. The command and the sum are combined by the
        // format, and callers send this returned string rather than their input.
        cmd = String.format("", cmd, s & 0xFFFF);
        return cmd;
    }

    /**
     * otwiera połączenie z drukarką i ewentualnie inicjuje ją
     * 
     * @throws EFiscalPrinterException 
     */
    @Override
    protected void openConnection() throws EFiscalPrinterException {
        // Returns at once when the port is already active. Repeated calls then do no work and
        // never reach the ten-minute reinitialization check below.
        if (port.isActive())
            return;
        try {
            // A port name containing ':' is passed to open as it is. Any other name is opened with
            // fixed settings: 9600 baud, 8 data bits, 1 stop bit, no parity.
            if (cfgPortName.contains(":"))
                port.open(cfgPortName);
            else
                port.open(cfgPortName, ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8,
                    ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);
            
            // RTS and DTR are raised and reads get a 5000 ms timeout right after opening. Because
            // of the early return above, these run only on a fresh open.
            port.setRTS(true);
            port.setDTR(true);
            port.setTimeout(5000);
        } catch (ESerialPortException ex) {
            // A serial error while opening becomes an EFiscalPrinterException of type
            // OPERATION_NOT_POSSIBLE with error number 0, and the steps below are skipped.
            throw new EFiscalPrinterException(
                Messages.getInstance().getString("TFiscalPrinterThermal102."
                    + "Blad_otwarcia_portu_komunikacyjnego"),
                getErrorDescription(EFiscalPrinterException.
                    FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }
        // The printer can report an open transaction while this driver holds no openedReceiptId.
        // In that case a checksummed command is sent without waiting for a reply, before anything
        // else uses the new connection.
        if (isInTransaction() && openedReceiptId == null)
            sendOnly(calculateChecksum(""));
        
        // raz na 10 minut inicjalizujemy drukarkę
        final long now = System.currentTimeMillis();
        // Reinitializes when more than ten minutes (600000 ms) have passed since lastInitTime.
        // Example: lastInitTime 1000000 and now 1700001 give 1100001 > 1000000, so initialize is
        // called; at now 1600000 the test is 1000000 > 1000000 and nothing happens.
        if ((now - 10 * 60 * 1000) > lastInitTime) {
            // The timestamp is stored before initialize is called, so the next ten-minute window
            // counts from this open whatever initialize does.
            lastInitTime = now;
            initialize();
        }        
    }
    
    /**
     * czeka aż drukarka nawiąże połączenie (zgłosi gotowość do pracy).
     * 
     * @return czy wywołano okno z komunikatem do operatora
     * @throws EFiscalPrinterException - kiedy brak polaczenia
     */
    @Override
    protected boolean checkDLE() throws EFiscalPrinterException {
        // Polls the printer by sending byte 16 (DLE) and reading the low three bits of the reply
        // until it reports ready. The return value tells the caller whether an operator message
        // was shown along the way.
        byte state = 0;
        // Counts error replies over the whole call; it is not reset between iterations, so the
        // limit applies to the total.
        int ERRcnt = 0;        // licznik "ERRtrue" w czytanych bitach
        boolean in_dialog = false;
        // Opens the port first, and possibly reinitializes, so the poll always runs on a live
        // connection.
        openConnection();
        // Deadline for the not-ready state only. After 3 seconds, each further not-ready reply
        // also shows the unlock message; error and paper replies ignore it.
        final long stop = System.currentTimeMillis() + 3000L;
        try {
            for (;;) {
                debugIt("", "", 1);
                // Sends DLE, then reads bytes and discards any 17 (DC1), so the byte kept is
                // treated as the status.
                port.put((byte) 16, true);
                for (;;) {
                    state = port.get();
                    if (state != 17)
                        break;
                }
                // No received bytes means no reply at all. This ends the poll with an IO_ERROR
                // rather than retrying.
                if (port.bytesReceived() == 0) {
                    debugIt("", Messages.getInstance().getString(
                        "TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
                    throw new EFiscalPrinterException(
                        Messages.getInstance().getString(
                            "TFiscalPrinterThermal102.Drukarka_nie_odpowiada"),
                        getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
                }
                // Bit 0 flags an error, bit 1 paper or battery, bit 2 readiness, and the branches
                // test them in that priority order. Example: reply 5 (binary 101) is handled as an
                // error although the ready bit is set, reply 6 (110) as a paper problem, and reply
                // 4 (100) ends the poll.
                boolean error = (state & 0x1) != 0;          // ERR
                boolean paperError = (state & 0x2) != 0;     // SPR
                boolean ready = (state & 0x4) != 0;          // RDY
                debugIt("",
                        String.format("", Integer.toString(state, 2), ready, paperError, error), 0);

                if (error) { // ERR
                    debugIt("", Messages.getInstance().
                        getString("TFiscalPrinterThermal102.(ponowie_odczyt_" +
                        "DLE_z_powodu_ERRtrue)"), 0);
                    // An error reply waits 300 ms and polls again. Ten error replies are retried,
                    // and the eleventh throws IO_ERROR.
                    TTools.sleep(300);
                    if (++ERRcnt > 10) {    // próbowaliśmy 10 razy
                        debugIt("",
                            Messages.getInstance().
                                getString("TFiscalPrinterThermal102.(wyjatek_" +
                                    "z_powodu_ERRtrue)"), 0);
                        throw new EFiscalPrinterException(
                                Messages.getInstance().
                                    getString(""),
                                getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
                    }
                } else if (paperError) { // SPR
                    debugIt("",
                            Messages.getInstance().
                                getString("TFiscalPrinterThermal102."
                                    + "(okienko_SPRAWDZ_PAPIER_LUB_BATERIE_AKUMULATOROW)"),
                            0);
                    // in_dialog is set before the message is shown, so both the flag passed to the
                    // listener and the method result record it. The poll repeats every 500 ms for
                    // as long as the paper bit stays set.
                    in_dialog = true;
                    errorMessageListener.
                        showErrorMessage(Messages.getInstance().
                            getString("TFiscalPrinterThermal102."
                                + "SPRAWDZ_PAPIER_LUB_BATERIE_AKUMULATOROW"),
                                in_dialog);
                    TTools.sleep(500);
                } else if (!ready) { // NRDY
                    // Not-ready replies are retried every 500 ms with no limit. Only after the
                    // 3-second deadline does each retry also show the unlock message.
                    if (System.currentTimeMillis() > stop) {
                        debugIt("",
                            Messages.getInstance().
                                getString("TFiscalPrinterThermal102."
                                + "(okienko_ODBLOKUJ_DRUKARKE)"), 0);
                        in_dialog = true;
                        errorMessageListener.
                            showErrorMessage(Messages.getInstance().
                                getString("TFiscalPrinterThermal102."
                                    + "Odblokuj_drukarke"),
                                in_dialog);
                    }
                    TTools.sleep(500);
                } else if (ready && !paperError && !error)
                    break;
            }
        } catch (ESerialPortException ex) {
            // Serial errors while polling are reported as IO_ERROR, the same type used when the
            // printer does not reply.
            throw new EFiscalPrinterException(
                Messages.getInstance().
                    getString("TFiscalPrinterThermal102."
                        + "Drukarka_nie_odpowiada"),
                getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }
        // True when either operator message was shown at least once during this call.
        return in_dialog;
    }
    /**
     * drukuje fakturę VAT
     *
     * @param vatInvoiceData - dane faktury VAT
     * @param payments - wpłaty
     * @param idVatTotal - flaga nieużywana przez ten sterownik
     * @throws EFiscalPrinterException
     */
    @Override
    public void vatInvoice(
            IInvoiceData vatInvoiceData,
            IFPPayment[] payments,
            boolean idVatTotal) throws EFiscalPrinterException {
        // Every print call in this method passes the same width value 200 through to the parent
        // printEx helpers.
        int width = 200;
        // 44 - 6 = 38 columns; discount and payment lines are aligned to this width.
        final int printWidth = MAX_LINE_LEN - 6;
        String description = "";
        String additionalText = "";
        String paymentMethod;
        try {
            // The printout is opened here and closed by printExStop at the end. An
            // EFiscalPrinterException thrown in between skips printExStop and is rethrown wrapped
            // with the invoice message.
            printExStart(width, 1);
            // nagłówek
            printExLine(width, 0, convertPl("FAKTURA") ,true, false, 0, true , 0);

            // Document number, dates, register name and an optional receipt number form the
            // header. Each date prints only when present, formatted dd-MM-yyyy.
            printExLine(width, 0, convertPl("Numer dokumentu: ") + vatInvoiceData.getDocumentNumber(), false, false, 0, false, 0);
            if (vatInvoiceData.getDocumentDate() != null)
                printExLine(width, 0, convertPl("Data wystawienia: ") + vatInvoiceData.getDocumentDate().toStringFormatted("dd-MM-yyyy"), false, false, 0, false, 0);
            if (vatInvoiceData.getDocumentDateOfSale() != null)
                printExLine(width, 0, convertPl("Data sprzedaży: ") + vatInvoiceData.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"), false, false, 0, false, 0);

            printExLine(width, 0, convertPl("Numer kasy: ") + vatInvoiceData.getPosName(), false, false, 0, false, 0);
            String receiptNumber = vatInvoiceData.getBaseReceiptDocumentNumber();
            // The base receipt line prints only for a receipt number that is neither null nor
            // empty.
            if (receiptNumber != null && !receiptNumber.isEmpty())
                printExLine(width, 0, convertPl("Do paragonu nr: ") + receiptNumber, false, false, 0, false, 0);
            printExLine(width, 0, convertPl(                 "--------------------------------------"), false, false, 0, false, 0);
            // Dane sprzedawcy
            printExLine(width, 0, convertPl("Sprzedawca:"), false, false, 0, false, 0);
            {
                // The seller name is word-wrapped to 38 columns, so a long name takes several
                // lines rather than being cut.
                final String[] wrappedLines = TTools.wrapWordsToStrings(vatInvoiceData.getShopInfo().getName(), MAX_LINE_LEN - 6);
                for (int i = 0; i < wrappedLines.length; i++) {
                    printExLine(width, 0, convertPl(wrappedLines[i]), false, false, 0, true, 0);
                }
            }
            // The seller street and zip/city lines are printed as given, without the strMax cut
            // applied to the customer address below.
            printExLine(width, 0, convertPl(vatInvoiceData.getShopInfo().getStreet()), false, false, 0, true, 0);
            printExLine(width, 0, convertPl(vatInvoiceData.getShopInfo().getZIPCode() + " " + vatInvoiceData.getShopInfo().getCity()), false, false, 0, true, 0);
            printExLine(width, 0, convertPl("" + vatInvoiceData.getShopInfo().getNip()), false, false, 0, true, 0);
            // The two bank account lines appear only when the account is neither null nor empty.
            if (vatInvoiceData.getShopInfo().getBankAccount() != null && vatInvoiceData.getShopInfo().getBankAccount().length() > 0) {
                printExLine(width, 0, convertPl("Numer rachunku bankowego:"), false, false, 0, true, 0);
                printExLine(width, 0, convertPl(vatInvoiceData.getShopInfo().getBankAccount()), false, false, 0, true, 0);
            }

            // rozdzielacz
            printExLine(width, 0, convertPl(                 "--------------------------------------"), false, false, 0, false, 0);
            printExLine(width, 0, convertPl(""), false, false, 0, false, 0);

            // Dane nabywcy
            {
                // The customer name is wrapped like the seller name. Street and zip/city are
                // instead cut to 38 characters by strMax, so any excess is dropped.
                final String[] wrappedLines = TTools.wrapWordsToStrings(vatInvoiceData.getCustomerInfo().getName(), MAX_LINE_LEN - 6);
                for (int i = 0; i < wrappedLines.length; i++) {
                    printExLine(width, 0, convertPl(wrappedLines[i]), false, false, 0, true, 0);
                }
            }
            printExLine(width, 0, convertPl(TTools.strMax(vatInvoiceData.getCustomerInfo().getStreet(), MAX_LINE_LEN - 6)), false, false, 0, true, 0);
            printExLine(width, 0, convertPl(TTools.strMax(vatInvoiceData.getCustomerInfo().getZIPCode() + " " + vatInvoiceData.getCustomerInfo().getCity(), MAX_LINE_LEN - 6)), false, false, 0, true, 0);
            // driveName - pole Nazwa kierowcy.
            String driver = vatInvoiceData.getCustomerInfo().getDriveName();
            // Each optional customer field here (driver, registration number, meter, car type,
            // comment) prints only when it is neither null nor empty.
            if (driver !=  null && !driver.isEmpty())
                printExLine(width, 0, convertPl("Kierowca: " + vatInvoiceData.getCustomerInfo().getDriveName()), false, false, 0, true, 0);

            // registrationNumber - Numer rejestracyjny.
            String registrationNumber = vatInvoiceData.getCustomerInfo().getRegistrationNumber();
            if (registrationNumber != null && !registrationNumber.isEmpty())
                printExLine(width, 0, convertPl("Numer rejestracyjny: " + vatInvoiceData.getCustomerInfo().getRegistrationNumber()), false, false, 0, true, 0);

            // pole Przebieg samochodu
            String meter = vatInvoiceData.getCustomerInfo().getMeterInfo();
            if (meter != null && !meter.isEmpty())
                printExLine(width, 0, convertPl("" + vatInvoiceData.getCustomerInfo().getMeterInfo()), false, false, 0, true, 0);
            // pole Rodzaj samochodu
            String carType = vatInvoiceData.getCustomerInfo().getCarType();
            if (carType != null && !carType.isEmpty())
                printExLine(width, 0, convertPl("Typ samochodu: " + vatInvoiceData.getCustomerInfo().getCarType()), false, false, 0, true, 0);

            // pole Komentarz
            String recommendation = vatInvoiceData.getCustomerInfo().getComment();
            if (recommendation !=  null && !recommendation.isEmpty())
                printExLine(width, 0, convertPl("" + vatInvoiceData.getCustomerInfo().getComment()), false, false, 0, true, 0);


            printExLine(width, 0, convertPl("" + vatInvoiceData.getCustomerInfo().getNip()), false, false, 0, true, 0);
            // The recipient block prints only when separate tax payer info is supplied. It uses
            // the same wrap and cut rules as the customer block.
            if (vatInvoiceData.getTaxPayerInfo() != null) {
                printExLine(width, 0, convertPl(                 "--------------------------------------"), false, false, 0, false, 0);
                printExLine(width, 0, convertPl("Odbiorca:"), false, false, 0, false, 0);
                {
                    final String[] wrappedLines = TTools.wrapWordsToStrings(vatInvoiceData.getTaxPayerInfo().getName(), MAX_LINE_LEN - 6);
                    for (int i = 0; i < wrappedLines.length; i++) {
                        printExLine(width, 0,  convertPl(wrappedLines[i]), false, false, 0, true, 0);
                    }
                }
                printExLine(width, 0, convertPl(TTools.strMax(vatInvoiceData.getTaxPayerInfo().getStreet(), MAX_LINE_LEN - 6)), false, false, 0, true, 0);
                printExLine(width, 0, convertPl(TTools.strMax(vatInvoiceData.getTaxPayerInfo().getZIPCode() + " " + vatInvoiceData.getTaxPayerInfo().getCity(), MAX_LINE_LEN - 6)), false, false, 0, true, 0);
                printExLine(width, 0, convertPl("" + vatInvoiceData.getTaxPayerInfo().getNip()), false, false, 0, true, 0);
            }
            printExLine(width, 0, convertPl(                 "--------------------------------------"), false, false, 0, false, 0);

            // Nagłówek tabeli
            if (vatInvoiceData.isSourceRetailValueBrutto()) {
                // The table header wording follows whether source prices are gross or net. Each
                // item line below picks its price column by the same test.
                printExLine(width, 0, convertPl("Nazwa     Ilość JM *Cena Jedn. Brutto ") , false, false, 0, false , 0);
            } else {
                printExLine(width, 0, convertPl("Nazwa      Ilość JM *Cena Jedn. Netto ") , false, false, 0, false , 0);
            }
            printExLine(width, 0, convertPl(" Wart.Netto Stawka Podatek Wart.Brutto") , false, false, 0, false , 0);
            printExLine(width, 0, convertPl(                 "--------------------------------------"), false, false, 0, false, 0);

            // pozycje
            for (IInvoiceData.IInvoiceVATItem  item: vatInvoiceData.getItems()) {
                // Drukowanie dodatkowej linii
                ADD_LINE enumAdd = ADD_LINE.valueOf(cfgAdditionalLine.toUpperCase());
                // The additional-line mode is read from configuration for every item, and an
                // unknown name makes valueOf above throw IllegalArgumentException, which the catch
                // at the end does not handle. DESC1 to DESC5 put the matching description into
                // description; TEXT puts the barcode into additionalText. The mode is the same for
                // every item, so the other variable stays empty for the whole invoice.
                switch(enumAdd) {
                    case DESC1:
                        description = item.getDescription1();
                        break;
                    case DESC2:
                        description = item.getDescription2();
                        break;
                    case DESC3:
                        description = item.getDescription3();
                        break;
                    case DESC4:
                        description = item.getDescription4();
                        break;
                    case DESC5:
                        description = item.getDescription5();
                        break;
                    case TEXT:
                        additionalText = item.getBarcode();
                        break;
                    default:
                        break;
                }
                String line;

                //drukowanie linii z rabatem jeżeli istnieje rabat
                if (!item.getDiscountValue().isZero() && cfgPrintLineDiscount == true) {

                    // With a nonzero discount and cfgPrintLineDiscount on, the item line shows the
                    // base price before discount and a separate discount line follows. Layout:
                    // name 18, quantity 6, unit 4, ' *', price 8, for 38 columns in all.
                    String itemLine = TTools.strMinMax(item.getProductName(),18,18,' ');
                    itemLine += TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3), 6, ' ');
                    itemLine += TTools.strPadRight(item.getUnitName(), 4, ' ');
                    itemLine += " *";
                    if(vatInvoiceData.isSourceRetailValueBrutto()) {
                        itemLine += TTools.strMinMax(item.getPriceBaseBrutto().toStringFormatted("0.00"),8,8,' ');
                    }else{
                        itemLine += TTools.strMinMax(item.getPriceBaseNetto().toStringFormatted("0.00"),8,8,' ');
                    }

                    printExLine(width, 0, convertPl(itemLine) , false, false, 0, false , 0);
                    // A positive discount prints the 'Rabat:' label with the value negated, so
                    // 5.00 shows as -5.00. A negative one prints a blank label and the value as
                    // positive. Both use a 26-column label and a 12-column amount, 38 in all.
                    if( item.getDiscountValue().isPositive()) {
                        line = TTools.strMinMax("Rabat:",26,26,' ');
                        line += TTools.strMinMax(item.getDiscountValue().negate().toStringFormatted("0.00"),12,12,' ');
                        printExLine(width, 0, convertPl(line) , false, false, 0, false , 0);
                    } else {
                        line = TTools.strMinMax("",26,26,' ');
                        line += TTools.strMinMax(item.getDiscountValue().negate().toStringFormatted("0.00"),12,12,' ');
                        printExLine(width, 0, convertPl(line) , false, false, 0, false , 0);
                    }
                } else {
                    // Without a printed discount, the same 38-column layout shows the final price,
                    // gross or net by the source mode.
                    String itemLine = TTools.strMinMax(item.getProductName(),18,18,' ');
                    itemLine += TTools.strPadRight(item.getQuantity().toStringFormattedNoTrailingZeros(3), 6, ' ');
                    itemLine += TTools.strPadRight(item.getUnitName(), 4, ' ');
                    itemLine += " *";
                    if (vatInvoiceData.isSourceRetailValueBrutto()) {
                        itemLine += TTools.strMinMax(item.getPriceBrutto().toStringFormatted("0.00"), 8, 8, ' ');
                    } else {
                        itemLine += TTools.strMinMax(item.getPriceNetto().toStringFormatted("0.00"), 8, 8, ' ');
                    }

                    printExLine(width, 0, convertPl(itemLine), false, false, 0, false, 0);
                }

                // druk opisu
                if (description.length() > 0) {
                    // A description of up to 32 characters fits after the 6-character 'Opis: '
                    // label on one 38-column line. A longer one gets the label alone, and the text
                    // is word-wrapped to 38 below it.
                    if (description.length() <= 32) {
                        printExLine(width, 0, convertPl("Opis: ") + description, false, false, 0, false, 0);
                    }
                    else {
                        printExLine(width, 0, convertPl("Opis: "), false, false, 0, false, 0);
                        final String[] wrappedLinesItemName = TTools.wrapWordsToStrings(description, MAX_LINE_LEN - 6);
                        for (int i = 0; i < wrappedLinesItemName.length; i++) {
                            printExLine(width, 0, convertPl(wrappedLinesItemName[i]), false, false, 0, false, 0);
                        }
                    }
                }
                // The barcode line prints only in TEXT mode, and only when the item returned a
                // non-empty barcode.
                if (additionalText.length() > 0) printExLine(width, 0,  convertPl("") + additionalText, false, false, 0, false, 0);

                // druk netto, vat i brutto
                line = " " + TTools.strMinMax(item.getAmountNetto().toStringFormatted("0.00"), 9, 9, ' ');
                // Amounts line: a space, net in 9, the VAT rate in 5 followed by '%', the VAT
                // amount in 8 and gross in 14, for 38 columns.
                line += TTools.strPadRight(item.getVatRate(), 5, ' ') + "%";
                line += TTools.strPadRight(item.getVatAmount().toStringFormatted("0.00"), 8, ' ');
                line += TTools.strPadRight(item.getAmountBrutto().toStringFormatted("0.00"), 14, ' ');
                printExLine(width, 0, convertPl(line), false, false, 0, false, 0);
                // Pauses 40 ms after each item before the next item's lines are sent.
                TTools.sleep(40);
            }
            // linia rozdzielająca sekcje
            printExLine(width, 0, convertPl(                 "--------------------------------------"), false, false, 0, false, 0);

            // Podsumowanie VAT
            printExLine(width, 0, convertPl("St.VAT Wart.Netto Wart.VAT Wart.Brutto"), false, false, 0, false, 0);
            printExLine(width, 0, convertPl(                 "--------------------------------------"), false, false, 0, false, 0);
            ISingleVatRateInfo info;
            String summary;
            // One row per VAT rate: the rate name cut or padded to 3, then net 12, VAT 11 and
            // gross 12, again 38 columns.
            for (int i = 0; i < vatInvoiceData.getVatInfo().length; i++) {
                info = vatInvoiceData.getVatInfo()[i];
                summary = TTools.strMinMax(info.getVatRate().getName(), 3, 3, ' ');
                summary += TTools.strPadRight(info.getNetto().toStringFormatted("0.00"), 12, ' ');
                summary += TTools.strPadRight(info.getVat().toStringFormatted("0.00"), 11, ' ');
                summary += TTools.strPadRight(info.getBrutto().toStringFormatted("0.00"), 12, ' ');
                printExLine(width, 0, convertPl(summary), false, false, 0, false, 0);
            }

            // The totals row starts with three spaces where the rate name goes, so its columns
            // line up with the rows above.
            summary = "   ";
            summary += TTools.strPadRight(vatInvoiceData.getVatTotalNetto().toStringFormatted("0.00"), 12, ' ');
            summary += TTools.strPadRight(vatInvoiceData.getVatTotalVat().toStringFormatted("0.00"), 11, ' ');
            summary += TTools.strPadRight(vatInvoiceData.getVatTotalBrutto().toStringFormatted("0.00"), 12, ' ');
            printExLine(width, 0, convertPl(summary), false, false, 0, false, 0);

            // linia rozdzielająca sekcje
            printExLine(width, 0, convertPl(                 "--------------------------------------"), false, false, 0, false, 0);

            // Podsumowanie
            String totalStr = vatInvoiceData.getTotal().toStringFormatted("0.00");
            // The total is right-aligned in 19 columns: 'Suma: ' is sized to 19 minus the amount's
            // length. Example: a total of 1234.56 (7 characters) pads the label to 12, making a
            // 19-character line.
            printExLine(width, 0, TTools.strMinMax("Suma: ", 19 - totalStr.length(), 19 - totalStr.length(), ' ') + totalStr, true, false, 0, false, 0);

            // opakowania
            if (!vatInvoiceData.getPackagesReturnedAmount().isZero() || !vatInvoiceData.getPackagesSoldAmount().isZero()) {
                // The packages section prints only when the returned or the sold packages have a
                // nonzero amount. Each list is then printed only when its own amount is nonzero.
                printExEmptyLine(width);
                printExLine(width, 0, convertPl(""), false, false, 0, false, 0);
                printExLine(width, 0, convertPl(                 "--------------------------------------"), false, false, 0, false, 0);

                if (!vatInvoiceData.getPackagesReturnedAmount().isZero()) {
                    for (IInvoiceData.IVatInvoicePackageItem  item: vatInvoiceData.getPackagesReturned()) {
                        String packageLine = "" + TTools.strMinMax(item.getProductName(), 12, 12, ' ');
                        // Returned packages show quantity and amount negated. Each row has name
                        // 12, quantity 4, '*', price 7 and amount 8.
                        packageLine += TTools.strPadRight(item.getQuantity().negate().toStringFormatted("0"), 4, ' ') + "*";
                        packageLine += TTools.strMinMax(item.getPrice().toStringFormatted("0.00"), 7, 7, ' ');

                        printExLine(width, 0, convertPl(packageLine + TTools.strPadRight (item.getAmount().negate().toStringFormatted("0.00"), 8, ' ')) , false, false, 0, false , 0);
                    }
                }
                if (!vatInvoiceData.getPackagesSoldAmount().isZero()) {
                    for (IInvoiceData.IVatInvoicePackageItem  item: vatInvoiceData.getPackagesSold()) {
                        String packageLine = "" + TTools.strMinMax(item.getProductName(), 12, 12, ' ');
                        packageLine += TTools.strPadRight(item.getQuantity().toStringFormatted("0"), 4, ' ') + "*";
                        packageLine += TTools.strMinMax(item.getPrice().toStringFormatted("0.00"), 7, 7, ' ');

                        printExLine(width, 0, convertPl(packageLine + TTools.strPadRight(item.getAmount().toStringFormatted("0.00"), 8, ' ')), false, false, 0, false, 0);
                    }
                }
                // The packages total uses the same 19-column right alignment as the main total.
                String packagesTotal = vatInvoiceData.getTotalPackages().toStringFormatted("0.00");
                printExLine(width, 0, convertPl(TTools.strMinMax("Suma: ", 19 - packagesTotal.length(), 19 - packagesTotal.length(), ' ') + packagesTotal), false, false, 0, false, 0);

                printExLine(width, 0, convertPl(                 "--------------------------------------"));
            }

            // Podsumowanie FAKTURY
            if (!vatInvoiceData.getTotalDiscount().isZero()) {
                // With a nonzero invoice discount, the label takes 38 minus the amount's width, so
                // the amount ends at column 38. A negative discount gets no 'Rabat:' text.
                // Example: '12.00' pads the label to 33.
                String discountStr = vatInvoiceData.getTotalDiscount().toStringFormatted("0.00");
                String discountLine;
                if (vatInvoiceData.getTotalDiscount().isPositive()) {
                    discountLine = "Rabat: ";
                    discountLine = TTools.strMinMax(discountLine,printWidth-discountStr.length(),printWidth-discountStr.length(),' ');
                    discountLine += discountStr;
                } else{
                    discountLine = "";
                    discountLine = TTools.strMinMax(discountLine,printWidth-discountStr.length(),printWidth-discountStr.length(),' ');
                    discountLine += discountStr;
                }

                printExLine(width, 0, discountLine, false, false, 0, false, 0);
            }

            paymentMethod = vatInvoiceData.getPaymentMethod();
            // The payment method name is appended after a label padded to the full 38 columns.
            printExLine(width, 0, convertPl(TTools.strMinMax("Formy płatności: ",printWidth,printWidth,' ') + paymentMethod), false, false, 0, false, 0);

            // Płatności
            String label;
            String amount;
            // Change is taken from the first default-currency payment. It is printed after the
            // foreign currency lines, not next to the cash line.
            INumber changeAmount = null;
            // Only the first payment in the default currency is used: non-default ones are
            // skipped, and the break at the end of the body stops after the first match.
            for (IFPPayment pay: payments) {
                if (!pay.isDefaultCurrency())
                    continue;

                if( !pay.getChange().isZero()){
                    changeAmount = pay.getChange();
                }
                if (!pay.getCash().isZero()) {
                    label = "";
                    amount = pay.getCash().toStringFormatted("0.00");
                    // Each payment line gives the label 38 minus the amount's width and puts the
                    // amount after it, so amounts align at column 38. Example: amount 125.50 (6
                    // characters) pads the label to 32.
                    printExLine(width, 0, convertPl(TTools.strMinMax(label,printWidth - amount.length(),printWidth - amount.length(),' ') + amount ), false, false, 0, false, 0);
                }
                if (!pay.getCard().isZero()) {
                    for (IFPExtPaymentDescription  desc: pay.getCardDescription()) {
                        // Card names are lowercased and a leading 'karta ' is stripped before
                        // 'Karta ' is put back. Example: 'KARTA Debit' prints as 'Karta debit',
                        // and so does 'debit'.
                        String cardName = desc.getName().toLowerCase();
                        if (cardName.startsWith("karta "))
                            cardName = cardName.replaceFirst("karta ", "");
                        label = "Karta "+cardName;
                        amount = desc.getValue().toStringFormatted("0.00");
                        printExLine(width, 0, convertPl(TTools.strMinMax(label,printWidth - amount.length(),printWidth - amount.length(),' ') + amount), false, false, 0, false, 0);
                    }
                }
                if (!pay.getCheck().isZero()) {
                    label = "" + convertPl(pay.getCheckNumber());
                    amount = pay.getCheck().toStringFormatted("0.00");
                    printExLine(width, 0, convertPl(TTools.strMinMax(label, printWidth - amount.length(), printWidth - amount.length(), ' ') + amount), false, false, 0, false, 0);
                }
                if (!pay.getCoupon().isZero()) {
                    for (IFPExtPaymentDescription desc : pay.getCouponDescription()) {
                        String couponName = desc.getName().toLowerCase();
                        if (couponName.startsWith(""))
                            couponName = couponName.replaceFirst("", "");
                        label = "" + couponName;
                        amount = desc.getValue().toStringFormatted("0.00");
                        printExLine(width, 0, convertPl(TTools.strMinMax(label, printWidth - amount.length(), printWidth - amount.length(), ' ') + amount), false, false, 0, false, 0);
                    }
                }
                if (!pay.getMoneyTransfer().isZero()) {
                    label = "Przelew ";
                    amount = pay.getMoneyTransfer().toStringFormatted("0.00");
                    printExLine(width, 0, convertPl(TTools.strMinMax(label,printWidth - amount.length(),printWidth - amount.length(),' ') + amount), false, false, 0, false, 0);
                }
                if (!pay.getCredit().isZero()) {
                    label = "Karta k. " + convertPl(pay.getCreditCardCode());
                    amount = pay.getCredit().toStringFormatted("0.00");
                    printExLine(width, 0, convertPl(TTools.strMinMax(label, printWidth - amount.length(), printWidth - amount.length(), ' ') + amount), false, false, 0, false, 0);
                }
                if (!pay.getResidual().isZero()) {
                    label = "Inne ";
                    amount = pay.getResidual().toStringFormatted("0.00");
                    printExLine(width, 0, convertPl(TTools.strMinMax(label, printWidth - amount.length(), printWidth - amount.length(), ' ') + amount), false, false, 0, false, 0);
                }
                break;
            }
            // Each foreign currency payment with a nonzero amount in its currency gets one line.
            // The currency details are cut to 38 on the left, and the amount in the default
            // currency goes on the right.
            for (IFPPayment pay: payments) {
                if(pay.isDefaultCurrency()) continue;
                if(pay.getTotalInCurrency().isZero()) continue;
                amount = pay.getTotal().toStringFormatted("0.00");
                label = TTools.strMax(String.format("",
                        pay.getTotalInCurrency().toStringFormatted("#.##"),
                        pay.getCurrencyCode(),
                        pay.getCurrencyRate().toStringFormatted("#.####")), MAX_LINE_LEN - 6);
                printExLine(width, 0, convertPl(TTools.strMinMax(label, printWidth - amount.length(), printWidth - amount.length(), ' ') + amount), false, false, 0, false, 0);
            }
            // Change prints last among the payment lines, and only when the first default-currency
            // payment had nonzero change.
            if (changeAmount != null) {
                label = "";
                amount = changeAmount.toStringFormatted("0.00");
                printExLine(width, 0, convertPl(TTools.strMinMax(label, printWidth - amount.length(), printWidth - amount.length(), ' ') + amount), false, false, 0, false, 0);
            }
            // data zapłaty
            if (vatInvoiceData.getPaymentDate() != null) {
                // The due date uses the two-column prepareLine, so the date sits at the right end
                // of 38 columns.
                printExLine(width, 0, prepareLine(convertPl("Termin płatności: "), vatInvoiceData.getPaymentDate().toStringFormatted("dd-MM-yyyy"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            }

            // Komentarz - druk komentarza
            if (vatInvoiceData.getDocumentComment() != null && vatInvoiceData.getDocumentComment().length() > 0) {
                printExLine(width, 0, convertPl("Komentarz:"), false, false, 0, false, 0);
                final String[] wrappedLines = TTools.wrapWordsToStrings(vatInvoiceData.getDocumentComment(), MAX_LINE_LEN - 6);
                for (int i = 0; i < wrappedLines.length; i++) {
                    printExLine(width, 0, convertPl(wrappedLines[i]), false, false, 0, false, 0);
                }
            }

            // 'Do zapłaty' uses the total including packages, right-aligned in 19 columns. The
            // same amount is spelled out by TNumbersFactory.numberToText and wrapped to 38.
            String toPay = vatInvoiceData.getTotalWithPackages().toStringFormatted("0.00");
            printExLine(width, 0, convertPl(TTools.strMinMax("Do zapłaty: ", 19 - toPay.length(), 19 - toPay.length(), ' ') + toPay), true, false, 0, false, 0);
            printExLine(width, 0, convertPl("Słownie:"), false, false, 0, false, 0);
            for (String lines: TTools.wrapWordsToStrings(convertPl(TNumbersFactory.numberToText(vatInvoiceData.getTotalWithPackages())),MAX_LINE_LEN - 6)) {
                printExLine(width, 0, lines, false, false, 0, false, 0);
            }
            printExEmptyLine(width);

            // The issuer and receiver signature blocks print only when cfgIsVatInvoiceSignature is
            // set. vatInvoiceBegin sends the opposite of this flag to the printer.
            if (cfgIsVatInvoiceSignature) {
                printExLine(width, 0, convertPl(vatInvoiceData.getCashierName()), false, false, 0, true, 0);
                printExEmptyLine(width);
                printExEmptyLine(width);
                printExLine(width, 0, convertPl("  ..................................  "), false, false, 0, false, 0);
                printExLine(width, 0, convertPl("     imię, nazwisko, podpis osoby     "), false, false, 0, false, 0);
                printExLine(width, 0, convertPl(" upoważnionej do wystaw. faktury VAT  "), false, false, 0, false, 0);
                printExEmptyLine(width);
                printExEmptyLine(width);
                printExLine(width, 0, convertPl("  ..................................  "), false, false, 0, false, 0);
                printExLine(width, 0, convertPl("     imię, nazwisko, podpis osoby     "), false, false, 0, false, 0);
                printExLine(width, 0, convertPl(" upoważnionej do odbioru faktury VAT  "), false, false, 0, false, 0);
            }
            printExStop(width);
        } catch (EFiscalPrinterException ex) {
            // Only EFiscalPrinterException is wrapped here; runtime exceptions, such as the
            // valueOf failure above, pass out unchanged.
            throw new EFiscalPrinterException("Błąd podczas wydruku faktury VAT", ex);
        }

    }

    /**
     * kończy transakcję, finalizuje wydruk
     * 
     * @param transId transakcja
     * @param paid kwota przysłana z paragonu
     * @param discount rabat wyliczony przez kasę
     * @param payments płatności
     * @param idInfo informacja dodatkowa (jeżeli dostępna)
     * @throws EFiscalPrinterException 
     */
    @Override
    public void endFiscalReceipt(IFPTransactionId transId,
            INumber paid, IFPDiscount discount, IFPPayment[] payments,
            IFPTransactionExtInfo[] idInfo) throws EFiscalPrinterException {
        // paymentTypes, paymentNames and paymentValues grow in step, one entry each per payment
        // line, so their n-th entries describe the same payment. Cash is kept apart in cashValue.
        int paymentCount = 0;
        String paymentTypes = "";
        String paymentValues = "";
        String paymentNames = "";
        INumber cashValue = TNumbersFactory.createNumber(0);
        // Holds the single foreign payment that goes through sendPaymentEUR instead of the general
        // payment list; it stays null when none matches.
        IFPPayment paymentEUR = null;

        // jeśli paragon jest drukowany w trybie symulacji to po prostu
        // zakończ wydruk
        if ((transId != null) && ((TTransactionId) transId).simulateMode)
            return;

        // This runs after the simulation check, so a simulated transaction returns before its id
        // is checked and before any command is sent.
        throwBadReceiptId(transId);    // tak na wszelki wypadek sprawdźmy poprawność identyfikatora
        // logujemy sumy przysłane z paragonu i obliczone przez sterownik
        debugIt("", Messages.getInstance().getString(
                "TFiscalPrinterAldelinDelio403.###_TOTAL_przyslany_z_paragonu_")
                + paid, 0);
        // Logs the printer-side total next to the amount passed by the caller. The paid argument
        // is only logged; the closing command is built from total.
        debugIt("", Messages.getInstance().getString(
                "TFiscalPrinterAldelinDelio403.###_TOTAL_obliczony_przez_sterownik_")
                + total, 0);
        if (!packagesReturned.isEmpty())
            debugIt("", Messages.getInstance().getString(
                    "TFiscalPrinterAldelinDelio403.###_OPAK_ZWR._obliczone_przez_sterownik_")
                    + packagesReturned.sum(), 0);
        if (!packagesSold.isEmpty())
            debugIt("", Messages.getInstance().getString(
                    "TFiscalPrinterAldelinDelio403.###_OPAK_SPRZ._obliczone_przez_sterownik_")
                    + packagesSold.sum(), 0);

        // kr encodes the discount for the closing command. NONE gives 0 and throws if a value is
        // present anyway; RATE gives 1 when positive and 2 otherwise; VALUE gives 3 when positive
        // and 4 otherwise. Example: a VALUE discount of -2.00 gives kr 4, and 2.00 is sent because
        // the value goes out as an absolute.
        int kr = 0;// Typ rabatu
        switch (discount.getType()) {
            case NONE:
                if (!discount.getValue().isZero()) {
                    throw new EFiscalPrinterException(
                            Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.Niezdefiniowany_rodzaj_rabatu"),
                            getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                }
                kr = 0;
                break;
            case RATE:
                // Zero is not positive here, so a zero rate discount gives 2.
                if (discount.getValue().signum() > 0)
                    kr = 1;
                else
                    kr = 2;
                break;
            case VALUE:
                if (discount.getValue().signum() > 0)
                    kr = 3;
                else
                    kr = 4;
                break;
            default:
                kr = 0;
                break;
        }        

        // płatności w walucie domyślnej
        for (IFPPayment payment : payments) {

            // Only the first default-currency payment is read; the break at the end of the loop
            // body ends the loop after it.
            if (!payment.isDefaultCurrency()) continue;

            // uzyskujemy wartość płatności gotówką
            if (!payment.getCash().isZero()) {
                // Cash is not added to the lists. It goes to the closing command and to
                // sendPayments as a separate value.
                cashValue = payment.getCash();
            }

            // uzyskujemy wartość płatności kartami płatniczymi
            if (!payment.getCard().isZero()) {
                // Each card description adds type 1, its name cut to 16 characters after the same
                // 'karta ' stripping as on the invoice, and its value followed by '/'.
                for (IFPExtPaymentDescription desc : payment.getCardDescription()) {
                    paymentCount++;
                    paymentTypes += "1;";
                    String cardName = desc.getName().toLowerCase();
                    if (cardName.startsWith("karta "))
                        cardName = cardName.replaceFirst("karta ", "");
                    paymentNames += String.format("", 
                        TTools.strMax(convertPl(cardName), 16));
                    // Example: a card of 50.00 followed by a money transfer of 30.00 gives
                    // paymentTypes '1;4;' and paymentValues '50.00/30.00/'.
                    paymentValues += desc.getValue()
                            .toStringFormatted("0.00") + "/";
                }
            }

            // uzyskujemy wartość płatności czekami
            if (!payment.getCheck().isZero()) {
                // A check adds type 2, with the check number cut to 16 and followed by a carriage
                // return as its name.
                paymentCount++;
                paymentTypes += "2;";
                paymentNames += TTools.strMax(convertPl(payment.getCheckNumber()), 16) 
                    + "\r";
                paymentValues += payment.getCheck()
                        .toStringFormatted("0.00") + "/";
            }

            // uzyskujemy wartość płatności bonami
            if (!payment.getCoupon().isZero()) {
                // Coupons add type 3, one entry per coupon description, with the name cut to 16.
                for (IFPExtPaymentDescription desc : payment.getCouponDescription()) {
                    paymentCount++;
                    paymentTypes += "3;";
                    String couponName = desc.getName().toLowerCase();
                    if (couponName.startsWith(""))
                        couponName = couponName.replaceFirst("", "");
                    paymentNames += String.format("", 
                        TTools.strMax(convertPl(couponName), 16));
                    paymentValues += desc.getValue()
                            .toStringFormatted("0.00") + "/";
                }
            }

            // uzyskujemy wartość płatności przelewem
            if (!payment.getMoneyTransfer().isZero()) {
                // A money transfer adds type 4, with its name taken from the message resources.
                paymentCount++;
                paymentTypes += "4;";
                paymentNames += Messages.getInstance().getString("TFiscalPrinterAldelinDelio403.przelew");
                paymentValues += payment.getMoneyTransfer()
                        .toStringFormatted("0.00") + "/";
            }

            // uzyskujemy wartość pozostałych płatności
            if (!payment.getResidual().isZero()) {
                // A residual payment also uses type 4, with a bare carriage return as its name.
                paymentCount++;
                paymentTypes += "4;";
                paymentNames += "\r";
                paymentValues += payment.getResidual()
                        .toStringFormatted("0.00") + "/";
            }

            // uzyskujemy wartość płatności kartami kredytowymi
            if (!payment.getCredit().isZero()) {
                // A credit card adds type 5, with the card code cut to 16 and followed by a
                // carriage return.
                paymentCount++;
                paymentTypes += "5;";
                paymentNames += TTools.strMax(convertPl(payment.getCreditCardCode()), 16) 
                    + "\r";
                paymentValues += payment.getCredit()
                        .toStringFormatted("0.00") + "/";
            }

            break;
        }

        // Foreign payments with a nonzero amount in their currency become type 4 entries: currency
        // details cut to 16 and the default-currency total as the value. A payment matched by the
        // currency code test goes to paymentEUR instead; if several match, only the last is kept.
        for (IFPPayment pay : payments) {
            // uzyskujemy płatności w innych walutach
            if (pay.isDefaultCurrency()) continue;                        
            if (pay.getTotalInCurrency().isZero()) continue;

            if (pay.getCurrencyCode().equalsIgnoreCase("")) {
                paymentEUR = pay;
                continue;
            }

            paymentCount++;
            paymentTypes += "4;";
            String currencyInfo = String.format("", 
                    pay.getTotalInCurrency().toStringFormatted("#.##"),
                    pay.getCurrencyCode(),
                    pay.getCurrencyRate().toStringFormatted("#.####"));
            paymentNames += TTools.strMax(currencyInfo, 16) + "\r";
            paymentValues += pay.getTotal()
                    .toStringFormatted("0.00") + "/";
        }
        INumber paidOverride = null;
        INumber basePaid;
        if (paidOverride != null && !paidOverride.isZero())
            basePaid = TNumbersFactory.createNumber(paidOverride);
        else
            basePaid = TNumbersFactory.createNumber(total);

        // calculatedPaid adds sold packages to the base total and subtracts returned ones.
        // Example: total 3.00, sold 0.00 and returned 5.00 give -2.00, so the sign flag in the
        // closing command is 1 and 2.00 is sent as the absolute amount.
        INumber calculatedPaid = basePaid.add(packagesSold.sum()).
                subtract(packagesReturned.sum());

        String paraNo;
        // With printQR on, the receipt number field holds a QR code built from the template.
        // Otherwise, with cfgPrintBarcodeSystemNo on, it holds '#' plus a barcode from the system
        // number and register number, and with both off the plain system number.
        if(printQR== true){
            paraNo = prepareQRCode(QRCode, ((TTransactionId) transId).systemNo, ecrNumber, shopNumber);
        }else {
            if (cfgPrintBarcodeSystemNo)
                paraNo = "#" + createBarCode(((TTransactionId) transId).systemNo, ecrNumber, null, null);
            else
                paraNo = ((TTransactionId) transId).systemNo;
        }

        // The closing command fields include: the sign flag, kr, flags for sold and returned
        // packages, the register number cut to 8 and the cashier name cut to 17. Then the receipt
        // number, base total, absolute paid amount, absolute discount and cash follow. Each
        // package sum is followed by '/' and appears only when its list is not empty.
        String endCmd = String.format("",
            0,
            calculatedPaid.signum() == -1 ? 1 : 0,
            kr,
            packagesSold.count() > 0 ? 1 : 0,
            packagesReturned.count() > 0 ? 1 : 0,
            1,
            0,
            TTools.strMax(ecrNumber, 8),
            TTools.strMax(convertPl(formatCashierName(operator)), 17),
            paraNo,
            "",
            packagesSold.count() > 0 ? "\r\r" : "",
            packagesReturned.count() > 0 ? "\r\r" : "",
            "",
            basePaid.toStringFormatted("0.00"),
            calculatedPaid.abs().toStringFormatted("0.00"),
            discount.getValue().abs().toStringFormatted("0.00"),
            cashValue.toStringFormatted("0.00"),
            "0.00",
            packagesSold.count() > 0 ? packagesSold.sum().toStringFormatted("0.00") +  "/" : "",
            packagesReturned.count() > 0 ? packagesReturned.sum().toStringFormatted("0.00") + "/" : "");


        // The sending order is fixed: the separate foreign payment, the payment list, the customer
        // id, then the closing command. Additional lines and air ticket info go out only after
        // sendEndTransaction returns without throwing.
        sendPaymentEUR(paymentEUR, calculatedPaid);

        sendPayments(paymentTypes, paymentNames, paymentValues, cashValue);

        sendCustomerID(idInfo);

        // wysyłamy podsumowanie transakcji
        sendEndTransaction(endCmd);

        // drukujemy dodatkowe linie
        sendAdditionalLines(idInfo);

        // Air ticket data is printed only when it has been set.
        if (airTicketInfo != null)
            sendAirTicketInfo(airTicketInfo);

        // The receipt state is reset and openedReceiptId cleared only on this success path. An
        // exception earlier leaves both as they were.
        resetReceipt();
        debugIt("", Messages.getInstance().
                getString("TFiscalPrinterAldelinDelio403."
                + "###_Zakonczono_poprawnie"), 0);
        openedReceiptId = null;     
    }

    /**
     * wysyła komende zakończenia transakcji.
     * 
     * @param txt komenda
     * @throws EFiscalPrinterException
     */
    @Override
    protected void sendEndTransaction(String txt)
        throws EFiscalPrinterException {
        // Up to two attempts. An IO_ERROR from an attempt is swallowed and the loop tries again;
        // any other EFiscalPrinterException is rethrown at once.
        boolean success = false;
        for (int i = 0; i < 2; i++)
            try {
                // If the printer no longer reports a transaction before the send, the closing
                // command is not sent and a TRANSACTION_ERROR is thrown. That type is not retried.
                if (!isInTransaction()) {
                    throw new EFiscalPrinterException(
                            Messages.getInstance().getString("TFiscalPrinterThermal102.Paragon_zostal_samoczynnie_zaanulowany_przez_drukarke"),
                            getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0));
                }
                String cmd = calculateChecksum(txt);
                sendAndCheckEndTransaction(cmd);
                // Success is judged by the printer leaving the transaction state after the
                // command, not only by the command being accepted. If a transaction is still
                // reported, the loop tries again.
                if (!isInTransaction()) {
                    success = true;
                    break;
                }
            } catch (EFiscalPrinterException ex) {
                if (ex.getErrorDescription().getType() != EFiscalPrinterException.FPErrorType.IO_ERROR)
                    throw ex;
            }
        // Reached after two attempts that did not leave the transaction state; this is reported as
        // IO_ERROR.
        if (!success) {
            throw new EFiscalPrinterException(
                Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"),
                getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }
    }

    /**
     * wysyła komende i sprawdza jej wykonanie
     * 
     * @param cmd co wysłać
     * @throws EFiscalPrinterException jeśli błąd komunikacji lub
     * nie możemy wykonać operacji
     */
    protected void sendAndCheckEndTransaction(String cmd)
        throws EFiscalPrinterException {
        // Sends the command and confirms it was accepted, with up to two sends. Bit 2 of the
        // status reply marks acceptance.
        byte state = 0;
        int i;
        int err = 0;
        for (i = 0; i < 2; i++) {
            // After each send, checkDLE waits until the printer is ready; then byte 5 (ENQ) asks
            // for the command status.
            sendOnly(cmd);
            checkDLE();
            try {
                for (;;) {                    
                    debugIt("", "", 0);
                    port.put((byte) 5, true);
                    // Discards 17 (DC1) bytes, as checkDLE does, before keeping the status byte.
                    for (;;) {
                        state = port.get();
                        if (state != 17)
                            break;
                    }
                    // With no reply, checkDLE runs again and ENQ is repeated. checkDLE throws
                    // IO_ERROR itself if its own poll gets no reply, which ends this loop.
                    if (port.bytesReceived() != 0)
                        break;
                    debugIt("", Messages.getInstance().
                        getString("TFiscalPrinterThermal102."
                            + "(drukarka_nie_odpowiada)"), 0);
                    checkDLE();
                }
            } catch (ESerialPortException ex) {
                throw new EFiscalPrinterException(
                    Messages.getInstance().
                        getString("TFiscalPrinterThermal102."
                            + "Drukarka_nie_odpowiada"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
            }
            // Bit 2 set means the command was accepted and the method returns normally. Example:
            // reply 4 (binary 100) returns, while reply 0 goes on to read the error number.
            boolean acc = (state & 0x4) != 0;       // CMD
            debugIt("",
                String.format("%s (CMD=%b)", Integer.toString(state, 2), acc), 0);
            if (acc)
                return;
            // Error numbers 0, 2 and 4 lead to one more send of the same command. In
            // getSuplementaryMessage, 2 and 4 are the transmission and parameter errors.
            err = readErrorNo();
            if (err == 0x02 || err == 0x04 || err == 0)
                continue;
            try {
                // For any other error, a checksummed command is sent without waiting and its own
                // failure is ignored. Then TRANSACTION_ERROR carrying the printer's error number
                // is thrown.
                sendOnly(calculateChecksum(""));
            } catch (EFiscalPrinterException ex) {
            }
            throw new EFiscalPrinterException(
                Messages.getInstance().
                    getString("TFiscalPrinterThermal102."
                        + "Blad_komunikacji_z_drukarka"),
                getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, err));
        }
        // After two sends without acceptance, a nonzero last error number gives TRANSACTION_ERROR
        // with that number, and 0 gives IO_ERROR. sendEndTransaction retries only the IO_ERROR
        // case.
        if (err != 0)
            throw new EFiscalPrinterException(
                Messages.getInstance().
                    getString("TFiscalPrinterThermal102."
                        + "Blad_komunikacji_z_drukarka"),
                getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, err));
        throw new EFiscalPrinterException(
            Messages.getInstance().
                getString("TFiscalPrinterThermal102."
                    + "Blad_komunikacji_z_drukarka"),
            getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
    }
    
    
    /**
     * Sends one foreign payment as its own command ahead of the payment list, and does nothing
     * when paymentEUR is null. The rate is formatted with up to four decimals, the amount due is
     * calculatedPaid divided by the rate to two decimals, and the amount paid has up to three.
     * Example: calculatedPaid 430.00 at rate 4.3 gives 100.00 due. sendOnly is used, so no status
     * check follows.
     */
    protected void sendPaymentEUR(IFPPayment paymentEUR, INumber calculatedPaid) throws EFiscalPrinterException {
        if (paymentEUR != null) {
            
            String rate = paymentEUR.getCurrencyRate().toStringFormatted("#.####"); // kurs
            String amountInCurrency = calculatedPaid.divideStd(paymentEUR.getCurrencyRate(),2).toStringFormatted("#.##"); // kwota w walucie

            String paidInCurrency = paymentEUR.getTotalInCurrency().toStringFormatted("#.###"); // wartość płatności w walucie
            String cmd = String.format("", rate, amountInCurrency, paidInCurrency, "0.00");
            sendOnly(calculateChecksum(cmd));
        }
    }

    /**
     * otwiera transakcję faktury VAT.
     *
     * @return identyfikator transakcji
     * @throws EFiscalPrinterException
     */
    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String cashDeskNo, String transactionNo,
            IShopInfo shopInfo, String clientId, String clientName,
            IDateTime saleDate, String customerNameLine1, String customerNameLine2,
            String customerNameLine3, String customerNip, String customerAddress, String invoiceComment)
            throws EFiscalPrinterException {
        // If the printer is still in a transaction, a checksummed command is sent first, without
        // checking the reply.
        if (isInTransaction())
            sendOnly(calculateChecksum(""));
        // The operator and register number are kept in inherited fields, where vatInvoiceEnd reads
        // them to build its closing command.
        this.operator = operator;
        this.ecrNumber = cashDeskNo;
        invoiceShopAccount = shopInfo.getBankAccount();
        this.invoiceComment = invoiceComment;
        // formatVatCustomerName joins the customer lines within 44 columns. Their count, taken as
        // the number of carriage-return separated words, goes into the opening command.
        String customer = formatVatCustomerName(customerNameLine1, customerNameLine2, customerNameLine3, MAX_LINE_LEN);
        int customerLines = TTools.countWords(customer, "\r");
        String saleDateStr = saleDate.toStringFormatted("dd-MM-yyyy");

        // Opening fields include the customer line count and a signature flag: 0 when
        // cfgIsVatInvoiceSignature is on, 1 otherwise. Client id is cut to 15, NIP to 13, and
        // address and cashier to 26, alongside the customer text, sale date and client name.
        String cmd = String.format("",
                0,
                customerLines,
                1,
                2,
                0,
                0,
                cfgIsVatInvoiceSignature ? 0 : 1,
                TTools.strMax(clientId, 15),
                customer,
                TTools.strMax(customerNip, 13),
                saleDateStr,
                convertPl(clientName),
                convertPl(TTools.strMax(customerAddress, 26)),
                convertPl(TTools.strMax(formatCashierName(operator), 26)),
                ""
        );

        // The opening command is checked with sendAndCheck, so a rejected opening throws before
        // openedReceiptId is set. The date command that follows is sent without a check.
        sendAndCheck(calculateChecksum(cmd));

        // The sale date followed by six carriage returns forms the date command text, which is
        // then checksummed.
        String dateCmd = String.format("" + saleDateStr + "\r\r\r\r\r\r");
        sendOnly(calculateChecksum(dateCmd));

        // The returned id carries transactionNo and stays in openedReceiptId until vatInvoiceEnd
        // completes.
        openedReceiptId = new TTransactionId(transactionNo, 0);
        return openedReceiptId;
    }

    /**
     * kończy transakcję faktury VAT.
     *
     * @param transId transakcja
     * @param paid kwota przysłana z paragonu
     * @param discount rabat wyliczony przez kasę
     * @param payments płatności
     * @param idInfo informacja dodatkowa (jeżeli dostępna)
     * @throws EFiscalPrinterException
     */
    @Override
    public void vatInvoiceEnd(IFPTransactionId transId,
            INumber paid, IFPDiscount discount, IFPPayment[] payments,
            IFPTransactionExtInfo[] idInfo) throws EFiscalPrinterException {

        // Follows endFiscalReceipt with these differences: every foreign payment goes into the
        // general list (there is no separate sendPaymentEUR), no customer id or air ticket data is
        // sent, and sendAdditionalLinesVat prints the invoice comment after the closing command.
        int paymentCount = 0;
        String paymentTypes = "";
        String paymentValues = "";
        String paymentNames = "";
        INumber cashValue = TNumbersFactory.createNumber(0);

        // jeśli paragon jest drukowany w trybie symulacji to po prostu
        // zakończ wydruk
        if ((transId != null) && ((TTransactionId) transId).simulateMode)
            return;

        // The id is checked only for transactions that are not simulated, after the early return
        // above.
        throwBadReceiptId(transId);

        // logujemy sumy przysłane z paragonu i obliczone przez sterownik
        debugIt("", Messages.getInstance().
                getString("TFiscalPrinterAldelinDelio403."
                + "###_TOTAL_przyslany_z_paragonu_")
                + paid, 0);
        debugIt("", Messages.getInstance().
                getString("TFiscalPrinterAldelinDelio403."
                + "###_TOTAL_obliczony_przez_sterownik_")
                + total, 0);
        if (!packagesReturned.isEmpty())
            debugIt("", Messages.getInstance().
                    getString("TFiscalPrinterAldelinDelio403."
                    + "###_OPAK_ZWR._obliczone_przez_sterownik_")
                    + packagesReturned.sum(), 0);
        if (!packagesSold.isEmpty())
            debugIt("", Messages.getInstance().
                    getString("TFiscalPrinterAldelinDelio403."
                    + "###_OPAK_SPRZ._obliczone_przez_sterownik_")
                    + packagesSold.sum(), 0);

        // Same discount code table as for receipts: 0 for none, 1 or 2 for a positive or other
        // rate, 3 or 4 for a positive or other value.
        int kr = 0;// Typ rabatu
        switch (discount.getType()) {
            case NONE:
                if (!discount.getValue().isZero()) {
                    throw new EFiscalPrinterException(
                            Messages.getInstance().getString(
                                "TFiscalPrinterAldelinDelio403."
                                + "Niezdefiniowany_rodzaj_rabatu"),
                            getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                }
                kr = 0;
                break;
            case RATE:
                if (discount.getValue().signum() > 0)
                    kr = 1;
                else
                    kr = 2;

                break;
            case VALUE:
                if (discount.getValue().signum() > 0)
                    kr = 3;
                else
                    kr = 4;
                break;
            default:
                kr = 0;
                break;
        }

        // płatności w walucie domyślnej
        for (IFPPayment payment : payments) {

            // Only the first default-currency payment is taken, as in endFiscalReceipt.
            if (!payment.isDefaultCurrency()) continue;

            // uzyskujemy wartość płatności gotówką
            if (!payment.getCash().isZero()) {
                cashValue = payment.getCash();
            }

            // uzyskujemy wartość płatności kartami płatniczymi
            if (!payment.getCard().isZero()) {
                for (IFPExtPaymentDescription desc : payment.getCardDescription()) {
                    paymentCount++;
                    paymentTypes += "1;";
                    String cardName = desc.getName().toLowerCase();
                    if (cardName.startsWith("karta "))
                        cardName = cardName.replaceFirst("karta ", "");
                    paymentNames += String.format("",
                            TTools.strMax(convertPl(cardName), 16));
                    // Example: two card descriptions of 20.00 and 15.00 add '1;1;' to paymentTypes
                    // and '20.00/15.00/' to paymentValues.
                    paymentValues += desc.getValue()
                            .toStringFormatted("0.00") + "/";
                }
            }
            // uzyskujemy wartość płatności czekami
            if (!payment.getCheck().isZero()) {
                paymentCount++;
                paymentTypes += "2;";
                paymentNames += TTools.strMax(convertPl(payment.getCheckNumber()), 16)
                        + "\r";
                paymentValues += payment.getCheck()
                        .toStringFormatted("0.00") + "/";
            }

            // uzyskujemy wartość płatności bonami
            if (!payment.getCoupon().isZero()) {
                for (IFPExtPaymentDescription desc : payment.getCouponDescription()) {
                    paymentCount++;
                    paymentTypes += "3;";
                    String couponName = desc.getName().toLowerCase();
                    if (couponName.startsWith(""))
                        couponName = couponName.replaceFirst("", "");
                    paymentNames += String.format("",
                            TTools.strMax(convertPl(couponName), 16));
                    paymentValues += desc.getValue()
                            .toStringFormatted("0.00") + "/";
                }
            }
            // uzyskujemy wartość płatności przelewem
            if (!payment.getMoneyTransfer().isZero()) {
                paymentCount++;
                paymentTypes += "4;";
                paymentNames += Messages.getInstance().
                        getString("TFiscalPrinterAldelinDelio403.przelew");
                paymentValues += payment.getMoneyTransfer()
                        .toStringFormatted("0.00") + "/";
            }
            // uzyskujemy wartość pozostałych płatności
            if (!payment.getResidual().isZero()) {
                paymentCount++;
                paymentTypes += "4;";
                paymentNames += "\r";
                paymentValues += payment.getResidual()
                        .toStringFormatted("0.00") + "/";
            }
            // uzyskujemy wartość płatności kartami kredytowymi
            if (!payment.getCredit().isZero()) {
                paymentCount++;
                paymentTypes += "5;";
                paymentNames += TTools.strMax(convertPl(payment.getCreditCardCode()), 16)
                        + "\r";
                paymentValues += payment.getCredit()
                        .toStringFormatted("0.00") + "/";
            }
            break;
        }

        // Every foreign payment with a nonzero amount in its currency becomes a type 4 entry here;
        // no currency gets separate handling.
        for (IFPPayment pay : payments) {
            // uzyskujemy płatności w innych walutach
            if (pay.isDefaultCurrency()) continue;
            if (pay.getTotalInCurrency().isZero()) continue;

            paymentCount++;
            paymentTypes += "4;";
            String currencyInfo = String.format("",
                    pay.getTotalInCurrency().toStringFormatted("#.##"),
                    pay.getCurrencyCode(),
                    pay.getCurrencyRate().toStringFormatted("#.####"));
            paymentNames += TTools.strMax(currencyInfo, 16) + "\r";
            paymentValues += pay.getTotal()
                    .toStringFormatted("0.00") + "/";
        }
        INumber paidOverride = null;
        INumber basePaid;

        if (paidOverride != null && !paidOverride.isZero())
            basePaid = TNumbersFactory.createNumber(paidOverride);
        else
            basePaid = TNumbersFactory.createNumber(total);

        // Same package adjustment as for receipts: base total plus sold packages minus returned
        // ones, sent as an absolute with a sign flag.
        INumber calculatedPaid = basePaid.add(packagesSold.sum()).
                subtract(packagesReturned.sum());

        String paraNo;
        // The receipt number field follows the same three-way choice as in endFiscalReceipt: QR
        // code, '#' barcode or plain system number.
        if(printQR == true){
            paraNo = prepareQRCode(QRCode, ((TTransactionId) transId).systemNo, ecrNumber, shopNumber);
        }else {
            if (cfgPrintBarcodeSystemNo)
                paraNo = "#" + createBarCode(((TTransactionId) transId).systemNo, ecrNumber, null, null);
            else
                paraNo = ((TTransactionId) transId).systemNo;
        }


        // Built with the same field order as the receipt closing command, so both closing paths
        // send the same layout.
        String endCmd = String.format("",
                0,
                calculatedPaid.signum() == -1 ? 1 : 0,
                kr,
                packagesSold.count() > 0 ? 1 : 0,
                packagesReturned.count() > 0 ? 1 : 0,
                1,
                0,
                TTools.strMax(ecrNumber, 8),
                TTools.strMax(convertPl(formatCashierName(operator)), 17),
                paraNo,
                "",
                packagesSold.count() > 0 ? "\r\r" : "",
                packagesReturned.count() > 0 ? "\r\r" : "",
                "",
                basePaid.toStringFormatted("0.00"),
                calculatedPaid.abs().toStringFormatted("0.00"),
                discount.getValue().abs().toStringFormatted("0.00"),
                cashValue.toStringFormatted("0.00"),
                "0.00",
                packagesSold.count() > 0 ? packagesSold.sum().toStringFormatted("0.00") +  "/" : "",
                packagesReturned.count() > 0 ? packagesReturned.sum().toStringFormatted("0.00") + "/" : "");

        // The payment list goes first, then the closing command. The comment lines are sent only
        // after the closing command returns.
        sendPayments(paymentTypes, paymentNames, paymentValues, cashValue);

        sendEndTransaction(endCmd);

        sendAdditionalLinesVat();

        // State is reset only on success; an exception above leaves openedReceiptId set.
        resetReceipt();
        debugIt("", Messages.getInstance().
                getString("TFiscalPrinterAldelinDelio403."
                + "###_Zakonczono_poprawnie"), 0);
        openedReceiptId = null;     
    }

    /**
     * Drukuje komentarz faktury pod dokumentem.
     */
    private void sendAdditionalLinesVat() {
        // generowanie komentarza
        final String cmd = "";
        // Comment lines are wrapped at 25 characters; each is formatted with the argument 33 and
        // the converted text, then sent with sendOnly. Errors are logged, not thrown, so a failed
        // comment does not fail an invoice that is already closed.
        try {
            if (invoiceComment != null && invoiceComment.length() > 0) {
                final String[] wrappedLines = TTools.wrapWordsToStrings(invoiceComment, 25);
                for (int i = 0; i < wrappedLines.length; i++) {
                    sendOnly(calculateChecksum(String.format(cmd, 33, convertPl(wrappedLines[i]))));
                }
            }
        } catch (Exception ex) {
            locEventJournal.logEvent(Level.WARNING,
                Messages.getInstance().
                    getString("TFiscalPrinterAldelinDelio403."
                        + "Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), ex);
        }

        // A final command goes out through sendAndCheckOnlyOnce after the comment lines, even when
        // there is no comment. Its failure is also only logged.
        final String cmd1 = String.format("");
        try {
            sendAndCheckOnlyOnce(calculateChecksum(cmd1));
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.WARNING,
                Messages.getInstance().
                    getString("TFiscalPrinterAldelinDelio403."
                        + "Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), ex);
        }
    }


    /**
     * robi raport kasjera.
     * 
     * @param def co ma być na raporcie.
     * @throws EFiscalPrinterException 
     */
    @Override
    public void printCashierReport(IFPCashierShiftReportDef def) throws EFiscalPrinterException {
        // Builds the shift report as a non-fiscal printout. Each two-column line is laid out by
        // prepareLine to 38 columns, with the label left and the value right.
        int width = 200;
        String curName = "";
        INumber cash = TNumbersFactory.ZERO;
        // isPL decides whether getNamePL or getNameEN supplies the names of cash in/out types
        // below.
        boolean isPL = !Locale.getDefault().getLanguage().equals("");
        try {
            printExStart(width, 1);

            // The title depends on whether the shift is closed, and so does the status line below
            // it.
            if (def.getIsShiftClosed())
                printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.RAPORT_KASJERA")), true, false, 0, true, 0);
            else
                printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.STAN_KASY")), true, false, 0, true, 0);


            // Status, shift number, cashier, start time and the per-hour figures all use the
            // two-column prepareLine at 38 columns.
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Status_zmiany"), (!def.getIsShiftClosed() ? convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.otwarta")) : convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.zamknieta"))), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Zmiana_nr"), String.valueOf(def.getShiftNo()), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Kasjer"), def.getOperatorName(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Zmiane_rozpoczeto"), def.getStartTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            // The end time prints only when the stop time is not null.
            if (def.getStopTime() != null)
                printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Zmiane_zakonczono"), def.getStopTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), MAX_LINE_LEN - 6), false, false, 0, false, 0);

            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Czas_trwania"), def.getDurationString(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("") , def.getRecPerHour().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Utarg_godz"), def.getValuePerHour().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Pozycji_godz"), def.getItemsPerHour().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExEmptyLine(width);

            // Only the first default-currency fund is handled here. curName and cash keep its code
            // and cash for the turnover section, and stay empty and zero when there is no such
            // fund.
            for (IFPCashierShiftReportDef.IFPCashierShiftFund fund: def.getFunds()) {
                if (!fund.isCurrencyDefault())
                    continue;
                INumber cashout = TNumbersFactory.ZERO;
                curName = fund.getCurrencyCode();
                cash = fund.getCash();
                // cashout takes the value of the cash-out entry with ext type 2. If several
                // entries have that type the last wins, and with none it stays zero.
                for (IFPCashInOutByExtType cass: def.getCashOutByExtType()) {
                    if (cass.getExtType() == 2)
                        cashout = cass.getValue();
                }

                // With printUllageSurplus on, expected cash is fund cash plus cashout and the
                // declared amount is cashout. A positive fund cash prints as Manko, anything else
                // as Superata, both as absolute values. Example: cash 20.00 and cashout 480.00
                // print 500.00 expected, 480.00 declared and Manko 20.00.
                if (def.printUllageSurplus()) {
                    printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Rozliczenie_gotowki") + fund.getCurrencyCode()), false, false, 0, true, 0);
                    printExLine(width, 0, convertPl(Messages.getInstance().getString("")), false, false, 0, true, 0);
                    printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Winno_byc"), fund.getCash().add(cashout).toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 2);
                    printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Zadeklarowano"), cashout.toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 2);
                    if (fund.getCash().isPositive())
                        printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Manko"), fund.getCash().abs().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 2);                
                    else
                        printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Superata"), fund.getCash().abs().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 2);
                    printExEmptyLine(width);
                }
                break;
            }

            // Cash balances are listed with the default currency first, then every other currency,
            // then the non-cash totals of the default-currency fund.
            printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Stan_srodkow_w_kasie")), false, false, 0, true, 0);

            for (IFPCashierShiftReportDef.IFPCashierShiftFund fund: def.getFunds()) {
                if (fund.isCurrencyDefault()) {
                    printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Gotowka")
                            + fund.getCurrencyCode() + " "
                            + Messages.getInstance().getString("TFiscalPrinterAldelinK17.saldo") + ":", fund.getCash().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                    break;
                }
            }
            for (IFPCashierShiftReportDef.IFPCashierShiftFund fund: def.getFunds()) {
                if (!fund.isCurrencyDefault()) {
                    printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Gotowka")
                            + fund.getCurrencyCode() + ":", fund.getCash().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                }
            }            
            for (IFPCashierShiftReportDef.IFPCashierShiftFund fund: def.getFunds()) {
                if (fund.isCurrencyDefault()) {
                    printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Karty_platnicze"), fund.getCard().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                    printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Karty_kredytowe"), fund.getCredit().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                    printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Bony"), fund.getCoupon().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                    printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Przelewy"), fund.getMoneyTransfer().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                    printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Czeki"), fund.getCheck().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                    printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Inne_platnosci"), fund.getOther().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                }
            }
            printExEmptyLine(width);
            printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Obrot_gotowki") + " " + curName), false, false, 0, true, 0);
            // Cash from sales takes the net cash movements out of the balance: cash minus (cashIn
            // minus cashOut). Example: cash 500.00, cashIn 100.00 and cashOut 50.00 give 450.00.
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Gotowka_ze_sprzedazy"), cash.subtract(def.getCashIn().subtract(def.getCashOut())).toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Wplaty"), def.getCashIn().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            // Both branches print the same lines; they differ only in the language of the ext type
            // names.
            if (isPL) {
                for (IFPCashInOutByExtType ext: def.getCashInByExtType()) {
                    printExLine(width, 0, prepareLine(" - " + TPcmTypWplatWyplat.getNamePL(ext.getExtType()), ext.getValue().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                }
                printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Wyplaty"), def.getCashOut().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                for (IFPCashInOutByExtType ext: def.getCashOutByExtType()) {
                    printExLine(width, 0, prepareLine(" - " + TPcmTypWplatWyplat.getNamePL(ext.getExtType()), ext.getValue().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                }
            } else {
                for (IFPCashInOutByExtType ext: def.getCashInByExtType()) {
                    printExLine(width, 0, prepareLine(" - " + TPcmTypWplatWyplat.getNameEN(ext.getExtType()), ext.getValue().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                }
                printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Wyplaty"), def.getCashOut().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                for (IFPCashInOutByExtType ext: def.getCashOutByExtType()) {
                    printExLine(width, 0, prepareLine(" - " + TPcmTypWplatWyplat.getNameEN(ext.getExtType()), ext.getValue().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                }
            }

            // The balance label is a format string with the currency code inserted.
            printExLine(width, 0, prepareLine(String.format(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Gotowka_saldo"), curName), cash.toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExEmptyLine(width);
            printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Podsumowanie_sprzedazy")), false, false, 0, true, 0);
            // These three-column lines use the private prepareLine: label 20, count 7, value 11.
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Paragony_i_faktury"), String.valueOf(def.getReceiptCount()), def.getReceiptValue().toStringFormatted("0.00")), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Pozycje_towarowe"), String.valueOf(def.getItemsCount()), ""), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Anulowane_paragony"), String.valueOf(def.getReceiptCancelCount()), def.getReceiptCancelValue().toStringFormatted("0.00")), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Stornowanye_pozycje"), String.valueOf(def.getStornoCount()), def.getStornoValue().toStringFormatted("0.00")), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Rabaty_suma") + def.getDiscountStat2Perc().toStringFormattedNoTrailingZeros(2) + "%:", def.getDiscountStat2Value().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.kwotowe"), def.getDiscountValued().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.procentowe"), def.getDiscountPerc().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Transakcje_z_rabatem") + def.getDiscountStat1Perc().toStringFormattedNoTrailingZeros(2) + "%:", def.getDiscountStat1Value().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            // The packages balance shows returned minus sold, for both count and value. Example: 3
            // sold worth 1.50 and 5 returned worth 2.50 print 2 and 1.00.
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Opakowania_saldo"), String.valueOf(-(def.getPackagesSoldCount() - def.getPackagesReturnedCount())), def.getPackagesSold().subtract(def.getPackagesReturned()).negate().toStringFormatted("0.00")), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.wydane"), String.valueOf(def.getPackagesSoldCount()), def.getPackagesSold().toStringFormatted("0.00")), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.przyjete"), String.valueOf(def.getPackagesReturnedCount()), def.getPackagesReturned().toStringFormatted("0.00")), false, false, 0, false, 0);
            printExEmptyLine(width);
            printExStop(width);
        } catch (EFiscalPrinterException ex) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Blad_podczas_wydruku_raportu"), ex);
        }
    }


    /**
     * Zwraca linię o danej długości 
     * 
     * @param s1 prefix
     * @param s2 postfix
     * @param width szerokość
     */
    @Override
    public String prepareLine(String s1, String s2, int width) {
        // The right part is cut to width, and the left part is cut or padded to exactly the space
        // left, so the result is always width characters before convertPl. Example: width 38 and
        // s2 '12.50' size s1 to 33.
        String s = TTools.strMax(s2, width);
        s = TTools.strMinMax(s1, width - s.length(), width - s.length(), ' ') + s;
        return convertPl(s);
    }

    /**
     * Three-column layout for summary lines: s1 fixed at 20, s2 at 7 and s4 at 11, 38 in all.
     */
    private String prepareLine(String s1, String s2, String s4) {
        s1 = TTools.strMinMax(s1,20,20,' ');

        // An s2 longer than 7 keeps its first 3 characters plus '...', padded to 7. Example:
        // '12345678' becomes '123...' plus one space.
        if( s2.length()>7)
            s2=TTools.strMax(TTools.strPadRight(s2.substring(0,3)+"...", 7, ' '),7);
        else
            s2=TTools.strMax(TTools.strPadRight(s2, 7, ' '),7);
        s1 += s2;

        // An s4 longer than 11 keeps its first 7 characters plus '...', 10 in all, padded to 11.
        if( s4.length()>11)
           s4=TTools.strMax(TTools.strPadRight(s4.substring(0,7)+"...", 11, ' '),11);
        else
           s4=TTools.strMax(TTools.strPadRight(s4, 11, ' '),11);
        s1 += s4;

        return convertPl(s1);
    }

    /**
     * wydruk potwierdzenia wpłaty/wypłaty gotówki z kasy.
     * 
     * @param isDeposit true jeżeli wpłata
     * @param operator kasjer
     * @param cashDesk numer kasy
     * @param client imię i nazwisko klienta
     * @param comment komentarz
     * @param values wartości waluty
     */
    @Override
    protected void cashInOut(boolean isDeposit, IFPOperator operator,
            String cashDesk, String client, String comment, IFPCurrencyPayment[] values) throws EFiscalPrinterException {
        // Prints a deposit or withdrawal slip. The title follows isDeposit; cashier, register and
        // an optional client come next, then one line per currency amount with its code, then an
        // optional comment.
        int width = 200;
        
        try {
            
            printExStart(width, 1);
            
            if (isDeposit)
                printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.WPLATA")), true, false, 0, true, 0); // tytuł raportu
            else
                printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.WYPLATA")), true, false, 0, true, 0); // tytuł raportu
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Kasjer"), operator.getName(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Kasa"), cashDesk, MAX_LINE_LEN - 6), false, false, 0, false, 0);
            if (client != null && client.length() > 0)
                printExLine(width, 0,  prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Klient"), client, MAX_LINE_LEN - 6), false, false, 0, false, 0);
            
            // wypisanie wpłaconych/wypłaconych kwot
            for (IFPCurrencyPayment val: values) {                
                // Each amount is followed by its currency code and right-aligned by prepareLine.
                printExLine(width, 0, prepareLine(convertPl((isDeposit ? Messages.getInstance().getString("TFiscalPrinterAldelinK17.Wplata_srodkow") : Messages.getInstance().getString("TFiscalPrinterAldelinK17.Wyplata_srodkow"))), val.getValue().toStringFormatted("0.00") + " "+ val.getCode(), MAX_LINE_LEN - 6), false, false, 0, false, 0);                
            } 
            if (comment != null && comment.length() > 0) {
                // A comment of up to 25 characters fits on the label line. A longer one goes below
                // the label in pieces of at most 38 from TTools.split.
                if (comment.length() <= 25)
                    printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Komentarz"), comment, MAX_LINE_LEN - 6), false, false, 0, false, 0);		
                else {
                    printExLine(width, 0, Messages.getInstance().getString("TFiscalPrinterAldelinK17.Komentarz"), false, false, 0, false, 0);
                    String[] comments = TTools.split(comment, MAX_LINE_LEN - 6);
                    for (String c: comments)
                        printExLine(width, 0, convertPl(c), false, false, 0, false, 0);
                }            
            }
            printExStop(width);
        } catch (EFiscalPrinterException ex) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Blad_podczas_wydruku_raportu"), ex);
        }       
    }
    

    @Override
    public void printCardPaymentDailyReport(
            ICardPaymentPrinter.IEFTDailyReportPrintableData data,
            ICardPaymentPrinter.REPORT_MODE mode) throws ECardPaymentPrinterException {
        // Prints a daily summary for card payments. Exceptions from the print helpers are rethrown
        // as ECardPaymentPrinterException.
        int width = 200;
        try {
            printExStart(width, 1);
            printExLine(width, 0, convertPl(""), true, false, 0, true, 0);
            printExLine(width, 0, data.getDate().toStringFormatted("dd.MM.yyyy HH:mm"), true, false, 0, true, 0);
            printExEmptyLine(width);
            printExLine(width, 0, prepareLine("od rach.:", data.getReceiptBegin(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine("do rach.:", data.getReceiptEnd(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine("", data.getTID(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExLine(width, 0, prepareLine("MID:", data.getMID(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
            printExEmptyLine(width);
            printExLine(width, 0, prepareLine("", "", MAX_LINE_LEN - 6), false, false, 0,  false, 0);
            // Count and amount columns: the count padded to 3, a space, then the amount padded to
            // 8, the whole right-aligned by prepareLine.
            printExLine(width, 0, prepareLine("Sprzedaż", TTools.strPadRight(Integer.toString(data.getSaleNumber()), 3, ' ') + " " + TTools.strPadRight(data.getSaleAmount().toStringFormatted("0.00"),8,' '), MAX_LINE_LEN - 6), false, false, 0,  false, 0); 
            printExLine(width, 0, prepareLine("Sprzedaż anul", TTools.strPadRight(Integer.toString(data.getSaleCancelNumber()), 3, ' ') + " " + TTools.strPadRight(data.getSaleCancelAmount().toStringFormatted("0.00"),8,' '), MAX_LINE_LEN - 6), false, false, 0,  false, 0);
            printExLine(width, 0, prepareLine("", TTools.strPadRight(Integer.toString(data.getRefundNumber()), 3, ' ') + " " + TTools.strPadRight(data.getRefundAmount().toStringFormatted("0.00"),8,' '), MAX_LINE_LEN - 6), false, false, 0,  false, 0);
            printExLine(width, 0, prepareLine("", TTools.strPadRight(Integer.toString(data.getRefundCancelNumber()), 3, ' ') + " " + TTools.strPadRight(data.getRefundCancelAmount().toStringFormatted("0.00"),8,' '), MAX_LINE_LEN - 6), false, false, 0,  false, 0);
            printExLine(width, 0, "-------------------------------------", false, false, 0, false, 0);
            printExLine(width, 0, prepareLine("Razem", TTools.strPadRight(Integer.toString(data.getTotalNumber()), 3,' ') + " " + TTools.strPadRight(data.getTotalAmount().toStringFormatted("0.00"),8,' '), MAX_LINE_LEN - 6), false, false, 0,  false, 0);        
            printExEmptyLine(width);
            printExLine(width, 0, prepareLine("Wypłata got.", TTools.strPadRight(Integer.toString(data.getCashBackNumber()), 3,' ') + " " + TTools.strPadRight(data.getCashBackAmount().toStringFormatted("0.00"),8,' '), MAX_LINE_LEN - 6), false, false, 0,  false, 0);
            printExEmptyLine(width);
            
            // lista transakcji, jeżeli raport nie jest uproszczony lub włączono drukowanie transakcji
            if (cfgPrintTransactionsOnSPReport || mode != ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED) {
                // The transaction section appears when the setting is on or the mode is not
                // SIMPLIFIED. In SIMPLIFIED mode with the setting on, only the frame lines print,
                // because no per-transaction branch matches that mode.
                printExLine(width, 0, "--------------TRANSAKCJE-------------", false, false, 0, false, 0); 
                String type = "";
                for (TCardPaymentDailyReportData.TDailyReportTransaction transaction: data.getTransactions()) {
                    switch (transaction.getType()) {
                        case SALE: type = ""; break;
                        case SALE_CANCEL: type = ""; break;
                        case REFUND: type = ""; break;
                        case REFUND_CANCEL: type = ""; break;                 
                        default: type = "";
                    }
                    // EXTENDED, or UNKNOWN with the setting on, prints three lines and a blank
                    // line per transaction. NORMAL prints one line each, and other modes print
                    // none.
                    if (mode == ICardPaymentPrinter.REPORT_MODE.EXTENDED || (mode == ICardPaymentPrinter.REPORT_MODE.UNKNOWN && cfgPrintTransactionsOnSPReport == true)) {
                        printExLine(width, 0, TTools.strMax(String.format("", type, transaction.getTransactionNumber(), transaction.getDate().toStringFormatted("")),MAX_LINE_LEN - 6), false, false, 0, false, 0);
                        String t = String.format("", TTools.strMax(transaction.getCardNumber(),16),  TTools.strMax(transaction.getCardName(),11), transaction.getAmount().toStringFormatted("0.00"));
                        printExLine(width, 0, TTools.strMax(t,MAX_LINE_LEN - 6), false, false, 0, false, 0);
                        // The authorization details replace t only when at least one of them is
                        // non-empty. Otherwise t still holds the card line, and the next line is
                        // built from it.
                        if (transaction.getAuthorizationCode().length() > 0 ||
                             transaction.getAuthorizationMethod().length() > 0 ||
                             transaction.getCardReadMethod().length() > 0) {
                                 t = String.format("", TTools.strMax(transaction.getAuthorizationCode(),16),  TTools.strMax(transaction.getAuthorizationMethod(),4), TTools.strMax(transaction.getCardReadMethod(),4));                                 
                        }
                        printExLine(width, 0, TTools.strMax(String.format("", t, transaction.getCashback().toStringFormatted("0.00")), MAX_LINE_LEN - 6), false, false, 0, false, 0);
                        printExEmptyLine(width);
                    } else if (mode == ICardPaymentPrinter.REPORT_MODE.NORMAL)
                        printExLine(width, 0, TTools.strMax(String.format("", type, TTools.strMax(transaction.getCardName(),7), transaction.getTransactionNumber(), transaction.getCashback().toStringFormatted("0.00"), transaction.getAmount().toStringFormatted("0.00")), MAX_LINE_LEN - 6) ,false, false, 0, false , 0);
                }
                printExLine(width, 0, "-------------------------------------", false, false, 0, false, 0); 
            }        
            printExStop(width);
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Blad_podczas_wydruku_raportu"), ex);
        }
    }
    
    /**
     * Drukuje potwierdzenie autoryzacji
     * 
     * @param data dane o transakcji
     * @param isCopy czy to kopia
     * @throws ECardPaymentPrinterException 
     */
    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy)  throws ECardPaymentPrinterException {
        // A transaction with a non-null, nonzero currency amount and a non-null, nonzero
        // conversion rate is printed by the DCC variant instead. The same test opens printRTAP and
        // printRTAN.
        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()) {
            if (data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
                printRTASDCC(data, isCopy);
                return;
            }
        }
        
        int width = 200;
        try {
            // printExStop runs in the finally block, so the printout is closed even when a line
            // fails; the failure is then rethrown as ECardPaymentPrinterException.
            printExStart(width, 0);
            try {                    
                printEFTHeader(width, data, false);  // nagłówek
                printExEmptyLine(width);
                if (data.getTransactionType().compareTo("") == 0)
                    printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Prosze_uznac_moje_konto")), false, false, 0, true, 0);
                else
                    printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Prosze_obciazyc_moje_konto")), false, false, 0, true, 0);
                printExEmptyLine(width);
                printExEmptyLine(width);
                printExLine(width, 0, convertPl("  ..................................  "), false, false, 0, false, 0);
                printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.podpis")), false, false, 0, true, 0);
                // The footer marks the slip as original or copy and adds the EMV and DCC details.
                printEFTFooter(width, data, isCopy);
            } finally {
                printExStop(width);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }
    
    @Override
    public void printRTASDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean isCardholderCopy)  throws ECardPaymentPrinterException {
        int width = 200;

        try {
            printExStart(width, 0);
            try {                    
                printEFTHeaderDCC(width, data, false);  // nagłówek
                printExEmptyLine(width);
                // The cardholder copy states that the signature is correct. The other copy leaves
                // a signature line instead.
                if (isCardholderCopy){
                    printExLine(width, 0, convertPl("Signature is correct"), false, false, 0, true, 0);
                    printExEmptyLine(width);
                } else {
                    printExEmptyLine(width);
                    printExEmptyLine(width);
                    printExLine(width, 0, convertPl("  ..................................  "), false, false, 0, false, 0);
                    printExLine(width, 0, convertPl("Cardholder signature"), false, false, 0, true, 0);
                    printExEmptyLine(width);
                }
                printEFTFooterDCC(width, data, isCardholderCopy);
            } finally {
                printExStop(width);
            }
        } catch (EFiscalPrinterException ex) {

            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy)  throws ECardPaymentPrinterException {
        // Switches to printRTAPDCC under the same DCC test as printRTAS.
        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()) {
            if (data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
                printRTAPDCC(data, isCopy);
                return;
            }
        }
        
        int width = 200;
        try {
            
            printExStart(width, 0);
            try {
                printEFTHeader(width, data, false);              
                printExEmptyLine(width);
                printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Transakcja_potwierdzona")), false, false, 0, true, 0);
                printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Kod_PIN_zgodny")), false, false, 0, true, 0);
                printEFTFooter(width, data, isCopy);
            } finally {
                printExStop(width);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }
    
    @Override
    public void printRTAPDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean isCardholderCopy)  throws ECardPaymentPrinterException {
        int width = 200;
        try {
            printExStart(width, 0);
            try {                    
                printEFTHeaderDCC(width, data, false);              
                printExEmptyLine(width);
                printExLine(width, 0, convertPl("PIN Verified"), false, false, 0, true, 0);
                printExEmptyLine(width);
                printEFTFooterDCC(width, data, isCardholderCopy);
            } finally {
                printExStop(width);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        // Switches to printRTANDCC under the same DCC test as printRTAS.
        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()) {
            if (data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
                printRTANDCC(data, isCopy);
                return;
            }
        }
        
        int width = 200;
        try {            
            printExStart(width, 0);
            try {
                printEFTHeader(width, data, false);                
                printExEmptyLine(width);
                printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Transakcja_potwierdzona")), false, false, 0, true, 0);                        
                printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Karta_bezstykowa")), false, false, 0, true, 0);
                printEFTFooter(width, data, isCopy);
            } finally {
                printExStop(width);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }
    
    @Override
    public void printRTANDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean isCardholderCopy)  throws ECardPaymentPrinterException {
        int width = 200;
        try {            
            printExStart(width, 0);
            try {
                printEFTHeaderDCC(width, data, false);                
                printExEmptyLine(width);
                printExLine(width, 0, convertPl("Contactless"), false, false, 0, true, 0);
                printExEmptyLine(width);
                printEFTFooterDCC(width, data, isCardholderCopy);
            } finally {
                printExStop(width);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }    
    }

    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy)  throws ECardPaymentPrinterException {
        int width = 200;
        try {
            printExStart(width, 0);
            try {                
                // The header is printed in void mode, which leaves out the amount, cashback and
                // approval code lines.
                printEFTHeader(width, data, true);                                
                printExEmptyLine(width);
                printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Transakcja_uniewazniona")), false, false, 0, true, 0);                
                printEFTFooter(width, data, isCopy);
            } finally {
                printExStop(width);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy)   throws ECardPaymentPrinterException {
        // Prints exactly what printRTD prints for the same data.
        printRTD(data, isCopy);

    }

    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy)   throws ECardPaymentPrinterException {
        // Prints exactly what printRTD prints for the same data.
        printRTD(data, isCopy);
    }
    
    
    /**
     * Header for card slips: title and type line, date, register and cashier, transaction number,
     * terminal and merchant ids, receipt number, card name, and the card number with expiry. The
     * amount lines follow only when isVoid is false.
     */
    protected void printEFTHeader(int width, ICardPaymentPrinter.IEFTPrintableData data, boolean isVoid) throws EFiscalPrinterException {
        printExEmptyLine(width);
        printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.POTWIERDZENIE")), true, false, 0, true, 0);                
        
        if (data.getTransactionType().compareTo("") == 0)
            printExLine(width, 0, convertPl(Messages.getInstance().getString("")), true, false, 0, true, 0);                
        else
             printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.ZAPLATY_KARTA")), true, false, 0, true, 0);                
        printExEmptyLine(width);
        if (data.getDateTimeTransaction() != null)
            printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Data_transakcji"), String.format("", data.getDateTimeTransaction()), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Kasa") + " " +  String.valueOf(data.getPOSNumber()), Messages.getInstance().getString("TFiscalPrinterAldelinK17.Kasjer") + " " + data.getPOSCashierName(),   MAX_LINE_LEN - 6), false, false, 0, false, 0);
        printExLine(width, 0, prepareLine(Messages.getInstance().getString(""),  String.valueOf(data.getTransactionNumber()),  MAX_LINE_LEN - 6), false, false, 0, false, 0);
        // Nested prepareLine calls fit the terminal id into 17 columns and the merchant id into
        // 21, then join them into one 38-column line.
        printExLine(width, 0, prepareLine(prepareLine(convertPl(""),  data.getCardAcceptorTerminalIdentification(), 17),  prepareLine(convertPl(" MID:"), data.getCardAcceptorIdentificationCodeMID(), 21),  MAX_LINE_LEN - 6), false, false, 0, false, 0);                                
        printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Nr_rachunku"), String.valueOf(data.getPOSTransactionNumber()), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        if (data.getCardName().length() > 0)
             printExLine(width, 0, prepareLine(Messages.getInstance().getString("TFiscalPrinterAldelinK17.Karta"), TTools.strMax(data.getCardName(), 26), MAX_LINE_LEN - 6), false, false, 0, false, 0);        
        if (data.getPrimaryAccountNumber_Receipt().length() > 0) {
            // The expiry uses the year modulo 100 and the month plus one, since Calendar months
            // count from 0; month index 11 prints as 12. When the formatted year equals '00', both
            // parts are blanked.
            String year = String.format("", data.getDateExpiration().get(Calendar.YEAR) % 100);
            String month = String.format("", data.getDateExpiration().get(Calendar.MONTH) + 1);
            if( year.equals("00")) {
                month = "";
                year = "";
            }
            printExLine(width, 0, prepareLine( data.getPrimaryAccountNumber_Receipt() + " ("+data.getCardDataInputModeIndicator()+")", Messages.getInstance().getString("TFiscalPrinterAldelinK17.Wazna_do") + String.format("", month, year), MAX_LINE_LEN - 6), false,false,0,false,0);
        }

        // kwota transakcji
        printExEmptyLine(width);
        if (!isVoid) {
            // The terminal amount is in minor units and is divided by 100 to two decimals: 2599
            // prints as 25.99. A zero amount prints no amount line.
            INumber amount = TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
            if (!amount.isZero()) {
                 if (!data.getTransactionType().equals(""))
                     printExLine(width, 0, prepareLine( Messages.getInstance().getString("TFiscalPrinterAldelinK17.Sprzedaz"),  amount.toStringFormatted("0.00"), 19), true, false, 0, false, 0);
                 else
                     printExLine(width, 0, prepareLine( Messages.getInstance().getString("TFiscalPrinterAldelinK17.Uznanie"),  amount.toStringFormatted("0.00"), 19), true, false, 0, false, 0);
            }
               
            // Cashback prints only when nonzero, and the approval code only when non-empty.
            if (!data.getCashbackAmountAuthorized().isZero())
                printExLine(width, 0,prepareLine( convertPl("Cashback:"), data.getCashbackAmountAuthorized().toStringFormatted("0.00"), 19),true, false,0,false,0); 

            if (data.getApprovalCode().length() > 0)
                printExLine(width, 0,prepareLine(Messages.getInstance().getString(""), data.getApprovalCode(), MAX_LINE_LEN - 6),false, false,0,false,0);            
            
        }
    }
    
    protected void printEFTFooter(int width, ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy) throws EFiscalPrinterException {
        printExEmptyLine(width);
        // Marks the slip as copy or original, then lists each EMV field only when it is non-empty.
        if (isCopy)
            printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.KOPIA")), true, false, 0, true, 0);
        else                                     
            printExLine(width, 0, convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinK17.ORYGINAL")), true, false, 0, true, 0);
        printExEmptyLine(width);
        // dane EMV, wyświetlamy jeżeli nie są puste
        if (data.getEMV_AID().length() != 0)
            printExLine(width, 0, prepareLine(convertPl(""), data.getEMV_AID(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        
        if (data.getEMV_TC().length() != 0)
            printExLine(width, 0, prepareLine(convertPl(""), data.getEMV_TC(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        
        if (data.getEMV_ATC().length() != 0)
            printExLine(width, 0, prepareLine(convertPl(""), data.getEMV_ATC(), MAX_LINE_LEN - 6), false, false, 0, false, 0);        
        if (data.getEMV_AAC().length() != 0)
            printExLine(width, 0, prepareLine(convertPl(""), data.getEMV_AAC(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        if (data.getEMV_ARQC().length() != 0)
            printExLine(width, 0, prepareLine(convertPl(""), data.getEMV_ARQC(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
 
        // A positive DCC currency amount adds the conversion details, the final amount in the card
        // currency, a statement and a signature line.
        if (data.getDCC_CurrencyAmount() != null && data.getDCC_CurrencyAmount().isPositive()) {
             printExEmptyLine(width);
             printExLine(width, 0, convertPl("DCC Transaction"), false, false, 0, true, 0);
             INumber amount = TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);
             printExLine(width, 0, prepareLine(convertPl("Transaction amount:"), amount.toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
             printExLine(width, 0, prepareLine(convertPl("FX Rate:"), data.getDCC_ConversionRate().toStringFormatted("0.0000"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
             if (!data.getDCC_ConversionCommision().isZero())
                 printExLine(width, 0, prepareLine(convertPl("Commision:"), data.getDCC_ConversionCommision().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
             printExLine(width, 0, prepareLine(convertPl("FX Mark-Up:"), data.getDCC_ConversionMarkUp() + "%", MAX_LINE_LEN - 6), false, false, 0, false, 0);
             printExEmptyLine(width);        
             printExLine(width, 0, convertPl("Final amount transaction currency"), false, false, 0, true, 0);
             printExLine(width, 0, convertPl(data.getDCC_CurrencyAmount().toStringFormatted("0.00")+" "+data.getDCC_CurrencyShortcut()), true, false, 0, true, 0);
             printExEmptyLine(width);
             printExLine(width, 0, convertPl("DCC Statement"), false, false, 0, true, 0);
             String dccStatement = new String();
             
             // The statement comes from the data when present, with its separators turned into
             // line breaks. Otherwise a fixed text naming the DCC service is used. Either way it
             // is word-wrapped at 38.
             if (data.getDCC_Statement() != null && data.getDCC_Statement().length() > 0)
                 dccStatement = data.getDCC_Statement().replace("", "\n");
             else{
                 dccStatement = ""+data.getDCC_Service()+"\n";             
                 dccStatement += "I have chosen not to use card issuer currency conversion method and I will have no recourse against card issuer concerning the currency conversion or its disclosure";
                }
             final String[] strDCC_Statement = TTools.wrapWordsToStrings(dccStatement, 38);
             for (int i = 0; i < strDCC_Statement.length; i++)
                printExLine(width, 0, convertPl(strDCC_Statement[i]), false, false, 0, true, 0);
        
             printExEmptyLine(width);     
             printExEmptyLine(width);
             printExLine(width, 0, convertPl("  ..................................  "), false, false, 0, false, 0);
             printExLine(width, 0, convertPl("signature"), false, false, 0, true, 0);
             printExEmptyLine(width);    
        }
    }
    
    @Override
    protected void printEFTHeaderDCC(int width, ICardPaymentPrinter.IEFTPrintableData data, boolean isVoid) throws EFiscalPrinterException {
        // English-language header for DCC slips; every line is aligned to 38 columns by
        // prepareLine.
        printExLine(width, 0, prepareLine(convertPl("POS ID:"), String.valueOf(data.getPOSNumber()), MAX_LINE_LEN - 6), false, false, 0, false, 0);                               
        printExLine(width, 0, prepareLine(convertPl("Cashier:"), convertPl(data.getPOSCashierName()), MAX_LINE_LEN - 6), false, false, 0, false, 0);                                       
        printExLine(width, 0, prepareLine(convertPl("Slip number:"), String.valueOf(data.getPOSTransactionNumber()), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        printExLine(width, 0, prepareLine(convertPl("Tran. number:"),  String.valueOf(data.getTransactionNumber()),  MAX_LINE_LEN - 6), false, false, 0, false, 0);
        printExLine(width, 0, prepareLine(convertPl(""),  data.getCardAcceptorTerminalIdentification(), MAX_LINE_LEN - 6), false, false, 0, false, 0);                                
        printExLine(width, 0, prepareLine(convertPl("MID:"), data.getCardAcceptorIdentificationCodeMID(), MAX_LINE_LEN - 6), false, false, 0, false, 0);                                
        printExLine(width, 0, prepareLine(convertPl("Card:"), data.getCardName(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        // The expiry follows the same rules as in printEFTHeader: year modulo 100, month plus one,
        // and both blanked when the year equals '00'.
        String year = String.format("", data.getDateExpiration().get(Calendar.YEAR) % 100);
        String month = String.format("", data.getDateExpiration().get(Calendar.MONTH) + 1);
        if( year.equals("00")) {
            month = "";
            year = "";
        }
        printExLine(width, 0, prepareLine(convertPl("Valid to:"), String.format("", month, year), MAX_LINE_LEN - 6), false, false, 0, false, 0);                                
        printExLine(width, 0,prepareLine(data.getPrimaryAccountNumber_Receipt() + " ("+data.getCardDataInputModeIndicator()+")", "", MAX_LINE_LEN - 6), false, false,0,false,0); 
        printExEmptyLine(width);
        
        // A void slip takes priority over the type test, which chooses between REFUND and SALE.
        if (isVoid) 
            printExLine(width, 0, prepareLine( convertPl("TRANSACTION VOIDED"), "", MAX_LINE_LEN - 6), false, false, 0, true, 0); 
        else if (data.getTransactionType().compareTo("") == 0)
            printExLine(width, 0, prepareLine(convertPl("REFUND"), "", MAX_LINE_LEN - 6), false, false, 0, true, 0); 
        else 
            printExLine(width, 0, prepareLine(convertPl("SALE"), "", MAX_LINE_LEN - 6), false, false, 0, true, 0);        
        // The amount is converted from minor units, as in printEFTHeader: 2599 gives 25.99.
        INumber amount = TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);        
        if (!data.getTransactionType().equals("")) {
            printExLine(width, 0, prepareLine(convertPl("Transaction Amount:"), "", 19), true, false, 0, false, 0);                             
            printExLine(width, 0, prepareLine( "",  amount.toStringFormatted("0.00")+"", 19), true, false, 0, false, 0);
        } else {
            printExLine(width, 0, prepareLine(convertPl("Refund:"), amount.toStringFormatted("0.00") + "", 19), true, false, 0, false, 0);
        }  
        
        if (!data.getCashbackAmountAuthorized().isZero())
            printExLine(width, 0, prepareLine(convertPl("Cashback:"), data.getCashbackAmountAuthorized().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        printExLine(width, 0, prepareLine(convertPl("Exchange Rate:"), data.getDCC_ConversionRate().toStringFormatted("0.0000"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        if (!data.getDCC_ConversionCommision().isZero())
            printExLine(width, 0, prepareLine(convertPl("Commision:"), data.getDCC_ConversionCommision().toStringFormatted("0.00"), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        printExLine(width, 0, prepareLine(convertPl(""), data.getDCC_ConversionMarkUp() + "%", MAX_LINE_LEN - 6), false, false, 0, false, 0);
        printExEmptyLine(width);      
        
        printExLine(width, 0, convertPl("Final amount in transaction currency"), false, false, 0, true, 0);
        printExLine(width, 0, convertPl(data.getDCC_CurrencyAmount().toStringFormatted("0.00")+" "+data.getDCC_CurrencyShortcut()), true, false, 0, true, 0);
        // The statement and 'Please charge my account' print only on slips that are not void.
        if (!isVoid) { 
            printExEmptyLine(width);
            String dccStatement = new String();
            if (data.getDCC_Statement() != null && data.getDCC_Statement().length() > 0)
                dccStatement = data.getDCC_Statement().replace("", "\n");
            else{
                dccStatement = "This currency conversion is provided by "+data.getDCC_Service()+"\n";             
                dccStatement += "I have chosen not to use card issuer currency conversion method and I will have no recourse against card issuer concerning the currency conversion or its disclosure";
               }
            final String[] strDCC_Statement = TTools.wrapWordsToStrings(dccStatement, 38);
            for (int i = 0; i < strDCC_Statement.length; i++)
               printExLine(width, 0, convertPl(strDCC_Statement[i]), false, false, 0, true, 0);
            printExEmptyLine(width);
            printExLine(width, 0, "Please charge my account", false, false, 0, true, 0); 
        }
    }
    
    @Override
    protected void printEFTFooterDCC(int width, ICardPaymentPrinter.IEFTPrintableData data, boolean isCardholderCopy) throws EFiscalPrinterException {
        // dane EMV, wyświetlamy jeżeli nie są puste
        if (data.getEMV_AID().length() != 0)
            printExLine(width, 0, prepareLine(convertPl(""), data.getEMV_AID(), MAX_LINE_LEN - 6), false, false, 0, false, 0);        
        // As above, each EMV field prints only when non-empty, and the approval code only when
        // present.
        if (data.getEMV_TC().length() != 0)
            printExLine(width, 0, prepareLine(convertPl(""), data.getEMV_TC(), MAX_LINE_LEN - 6), false, false, 0, false, 0);        
        if (data.getEMV_ATC().length() != 0)
            printExLine(width, 0, prepareLine(convertPl(""), data.getEMV_ATC(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        if (data.getEMV_AAC().length() != 0)
            printExLine(width, 0, prepareLine(convertPl(""), data.getEMV_AAC(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        if (data.getEMV_ARQC().length() != 0)
            printExLine(width, 0, prepareLine(convertPl(""), data.getEMV_ARQC(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        if (data.getApprovalCode().length() > 0)            
            printExLine(width, 0, prepareLine(convertPl("Auth. code:"), data.getApprovalCode(), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        // The rate source, the date and the copy marker always print, whatever the EMV data.
        printExLine(width, 0, "Exchange rate is based on:", false, false, 0, true, 0);
        printExLine(width, 0, data.getDCC_Service(), false, false, 0, true, 0);
        printExLine(width, 0, prepareLine(convertPl("Date:"), String.format("", data.getDateTimeTransaction()), MAX_LINE_LEN - 6), false, false, 0, false, 0);
        if (isCardholderCopy)
            printExLine(width, 0, "CARDHOLDER COPY", true, false, 0, true, 0);
        else
            printExLine(width, 0, "ORIGINAL", true, false, 0, true, 0);
        printExEmptyLine(width);
        printExLine(width, 0, "Please retain receipt", false, false, 0, true, 0);       
    }
    

    @Override
    public void printKitchenDoc(IDocDisplay docDisplay) throws EKitchenDocException {
        // Prints a kitchen order ticket: a header with register, document, time and delivery info,
        // the status notices, an item table with quantities and comments, and the kitchen comment.
        int width = 200;
        try {
            printExStart(width, 1);
            // The title depends on whether a table number is set.
            printExLine(width, 0, (docDisplay.getGastroTableNo().length() > 0 ? "ZAMÓWIENIE KUCHENNE" : "ZAMÓWIENIE"), true, false, 0, true, 0);
            printExEmptyLine(width);
            // A printer id of -1 marks a ticket with no printer; it blanks the register number and
            // the order number line.
            boolean nonPrinterMode = docDisplay.getPosPrinterId() == -1 ? true : false;
            printExLine(width, 0, "Kasa: " + TTools.strPadRight(nonPrinterMode == false ? ""+docDisplay.getPosPrinterId() : "", 32, ' '), false, false, 0, false, 0);
            if (docDisplay.getGastroTableNo().length() > 0)
                printExLine(width, 0, "Dokument: " + TTools.strPadRight(docDisplay.getDocName(), 30, ' '), false, false, 0, false, 0);
            printExLine(width, 0, "Czas: " + TTools.strPadRight(docDisplay.getTime().toStringFormatted(""), 32, ' '), false, false, 0, false, 0);
            if (docDisplay.getDeliveryDriverName() != null && docDisplay.getDeliveryDriverName().length() > 0) {
                // A driver name equal to 'customerpickup', ignoring case, prints the pickup text
                // instead of a driver line.
                if (docDisplay.getDeliveryDriverName().toLowerCase().equals("customerpickup")) {
                    printExLine(width, 0, TTools.strPadRight(convertPl("Odbiór własny"), 38, ' '), false, false, 0, false, 0);
                } else {
                    printExLine(width, 0, convertPl("Kierowca: " + TTools.strPadRight(docDisplay.getDeliveryDriverName(), 28, ' ')), false, false, 0, false, 0);
                }
            }
            printExEmptyLine(width);

            boolean deleted = false;
            printExLine(width, 0, convertPl(nonPrinterMode == false ? "Zlecenie nr " + docDisplay.getOrderNo() : ""), false, false, 1, true, 0);

            // The table line is skipped for a null, empty or '-1' table number.
            if (docDisplay.getGastroTableNo() != null && docDisplay.getGastroTableNo().length() > 0 && docDisplay.getGastroTableNo().equals("-1") == false) {
                printExLine(width, 0, "Stolik nr "+docDisplay.getGastroTableNo(), true, false, 1, true, 0);
            }

            printExLine(width, 0, docDisplay.getUserName() != null && docDisplay.getUserName().length() > 0 ? docDisplay.getUserName() : "", false, false, 0, true, 0);

            // A deleted document prints 'Anulowano' and blanks every item quantity below. The
            // table-change and changed notices are not printed for it.
            if (docDisplay.isDeleted()) {
                printExLine(width, 0, "Anulowano", false, false, 1, true, 0);
                deleted = true;
            }

            if (docDisplay.isGastroTableChange() && docDisplay.isDeleted() == false) {
                printExLine(width, 0, "Zaktualizowano nr stolika",false, false, 1, true, 0);
            }

            if (docDisplay.isChanged() && docDisplay.isDeleted() == false)
                printExLine(width, 0, convertPl("Nastąpiły zmiany"), false, false, 1, true, 0);          
            
            if (docDisplay.isError())
                printExLine(width, 0, convertPl(""), false, false, 1, true, 0);

            printExEmptyLine(width);

            final String line = TTools.strMinMax("", 38, 38, '-');

            printExLine(width, 0, line);
            printExLine(width, 0, "LP | PRODUKT                   | " + convertPl(""));
            printExLine(width, 0, line);

            // Items are sorted before printing, so the ticket follows the order set by sortItems.
            docDisplay.sortItems();

            for (int i = 0; i < docDisplay.getItemCount(); i++) {
                // sprawdzamy, czy pozycja jest już zrealizowana
                boolean isDone = false;
                // An item counts as done when its non-null UUID equals the UUID of any done item;
                // an item with a null UUID is never done.
                for (int k = 0; k < docDisplay.getItemsDone().length; k++) {
                    if ((docDisplay.getItem(i).getUUID() != null && docDisplay.getItem(i).getUUID().equals(docDisplay.getItemsDone()[k].getUUID()))) {
                        isDone = true;
                    }
                }

                final String[] gComments = docDisplay.getItem(i).getSelectedGastroComments();

                // Item order 999 prints as a blank order column.
                String itemOrder = docDisplay.getItem(i).getItemOrder() == 999 ? "" : Integer.toString(docDisplay.getItem(i).getItemOrder());
                String itemName = convertPl(docDisplay.getItem(i).getName());
                String itemChange = "";

                if (docDisplay.getItem(i).isChanged() && isDone == false) {
                    itemName = "" + itemName;
                }

                if (docDisplay.getItem(i).isGastroSetItem()) {                                        
                    itemName = "" + itemName;
                } else if (docDisplay.getItem(i).isFormulaItem()) {
                    itemName = "" + itemName;
                }

                INumber qty;
                String print_qty = "";

                // The quantity is blank for a normal storno, a deleted document, a done item or
                // item id -6; otherwise it prints with three decimals. On a changed document the
                // sign goes into a separate marker and the number is shown as absolute: -2 gives
                // '-' and 2.000, and zero gives '-' because zero is not positive.
                if (docDisplay.getItem(i).getQuantity() != null) {
                    if ( (docDisplay.getItem(i).isItemStorno() && "Normal".equals(docDisplay.getItem(i).getStornoType())) ||  deleted)
                        print_qty = "";
                    else if (isDone)
                        print_qty = "";
                    else if (docDisplay.getItem(i).getItemId() == -6){
                        // Item id -6 also clears the change marker, so its line has neither marker
                        // nor quantity.
                        print_qty = "";
                        itemChange = "";
                    } else {
                        qty = docDisplay.getItem(i).getQuantity();
                        if (docDisplay.isChanged()) {
                            itemChange = qty.isPositive() ? "+" : "-";
                            if (qty.isNegative())
                                qty = qty.negate();
                        }
                        print_qty = qty.toStringFormatted("0.000");
                    }
                }
                String shownName = itemName.trim();
                // Names longer than 27 characters keep 24 and get '...', so the column stays 27
                // wide. Shorter names are padded to 27.
                if (shownName.length() > 27) {
                    shownName = shownName.substring(0, 24).concat("...");
                } else {
                    shownName = TTools.strMinMax(shownName,27,27,' ');
                }

                String itemLine = "" + TTools.strMinMax(itemOrder,3,3,' ');
                itemLine += "|";
                itemLine += shownName;
                itemLine += "|";
                itemLine += itemChange;

                // The quantity is padded into whatever remains of the 38 columns after the order,
                // name and change marker.
                printExLine(width, 0, itemLine + TTools.strPadRight(print_qty, 38 - itemLine.length(), ' '));

                final String comment = docDisplay.getItem(i).getCommentsToItem();

                // Item comments are wrapped at 20 characters. The first line gets the '*' bullet
                // and later lines only an indent; each cell is fixed at 28 characters before the
                // closing column.
                if (comment != null && comment.length() > 0) {
                    final String[] gc = TTools.wrapWordsToStrings(comment, 20);
                    String prefix = "   |  * ";

                    for (int j = 0; j < gc.length; j++) {
                        printExLine(width, 0, TTools.strMinMax(prefix + convertPl(gc[j].replaceAll("", "")), 28, 28, ' ')+"|        ");
                        prefix = "   |    ";
                    }
                }

                // Gastro comments print one per line with a bullet, except for formula items.
                if (docDisplay.getItem(i).isFormulaItem() == false && gComments != null) {
                    for (int j = 0; j < gComments.length; j++) {
                        printExLine(width, 0, TTools.strMinMax("   |  * " + convertPl(gComments[j].replaceAll("", "")), 28, 28, ' ')+"|        ");
                    }
                }
            }
            printExLine(width, 0, line);

            // The kitchen comment heading gets '##' when the comment has changed; the text is
            // wrapped at 38.
            if (docDisplay.getKitchenComment() != null && docDisplay.getKitchenComment().length() > 0) {
                if (docDisplay.isKitchenCommentChanged()) {
                    printExLine(width, 0, "## Komentarz", false, false, 0, true, 0);
                } else {
                    printExLine(width, 0, "Komentarz", false, false, 0, true, 0);
                }
                final String[] lines = TTools.wrapWordsToStrings(convertPl(docDisplay.getKitchenComment()), 38);
                for (String l : lines) {
                    printExLine(width, 0, l);
                }
            }
            printExEmptyLine(width);
            printExStop(width);
        } catch (EFiscalPrinterException ex) {
            throw new EKitchenDocException("Błąd podczas wydruku zamówienia kuchennego", ex);
        }
    }
    
    /**
     * Maskuje sumę kontrolną w logowanych komunikatach.
     * 
     * @param source typ wiadomości
     * @param message wiadomosc
     * @param level poziom szczegółowości
     */
    @Override
    protected void debugIt(String source, String message, int level) {
        // Routes every debug message through replaceChecksum before the parent logs it.
        super.debugIt(source, replaceChecksum(message), level);
    }
    
    /**
     * Maskuje sumę kontrolną w logowanych komunikatach.
     * 
     * @param source typ wiadomości
     * @param message wiadomosc
     * @param level poziom szczegółowości
     * @param quiet czy kompaktować wpis
     */
    @Override
    protected void debugIt(String source, String message, int level, 
            boolean quiet) {
        // Same masking for the overload that carries the quiet flag.
        super.debugIt(source, replaceChecksum(message), level, quiet);
    }
    
    /**
     * Masks the checksum in a logged command. A message longer than 6 characters that starts with
     * ESC and ends with ESC then '\' has the four characters before that ending replaced by
     * 'xxxx', provided all four are hex digits. Any other message, including one whose four
     * characters are not all hex, is returned unchanged.
     */
    private String replaceChecksum(String message) {
        int length = message.length();
        if (length > 6 && message.charAt(0) == '\u001b' && message.charAt(length - 1) == '\\' && message.charAt(length - 2) == '\u001b') {            
            // length - 6 to length - 2 takes exactly the four characters before the two-character
            // ending.
            String s = message.substring(length - 6, length-2);
            if (!TTools.containsAnyOtherChar(s, TTools.HEXDIGITS)) {
                StringBuffer sb = new StringBuffer(message);
                sb.replace(length - 6, length - 2, "xxxx");
                return sb.toString();
            }
        }
        return message;
    }

    /**
     * Programuje stawki VAT
     * 
     * @param rates stawki VAT
     * @throws EFiscalPrinterException 
     */
    @Override
    public void sendVatRates(IFPVatRate[] rates) throws EFiscalPrinterException {
        // Exactly seven rates are required; any other length throws before anything is sent.
        if (rates.length != 7)
            throw new EFiscalPrinterException("Błąd programisty: dostarczona tablica stawek VAT do sterownika musi zawierać 7 elementów.");
        // The seven rates fill the slash-separated slots of one ESC-prefixed command, in array
        // order.
        String format = "\u001bP7$p1\rkasjer\r%s/%s/%s/%s/%s/%s/%s/";
        String s = String.format(format,
                convertVatRateToString(rates[0]),
                convertVatRateToString(rates[1]),
                convertVatRateToString(rates[2]),
                convertVatRateToString(rates[3]),
                convertVatRateToString(rates[4]),
                convertVatRateToString(rates[5]),
                convertVatRateToString(rates[6]));
        // The checksum is added to the finished text, and the command is sent with a status check.
        s = calculateChecksum(s);
        sendAndCheck(s);
    }

    /**
     * Konwertuje stawke VAT do stringa
     * @param rate stawka VAT
     * @return stawka w postaci tekstowej
     */
    private String convertVatRateToString(IFPVatRate rate) {
        // A null slot is sent as 99.99 and a tax-free rate as 98.99. Other rates print their value
        // with two decimals, so 23 becomes 23.00.
        if (rate == null) 
            return "99.99";

        if (rate.isTaxFree()) 
            return "98.99";
        
        return rate.getValue().toStringFormatted("0.00");
    }

    /**
     * pobiera informacje o statusie wszystkiego od drukarki.
     * 
     * @param info co potrzeba
     * @return status
     * @throws EFiscalPrinterException 
     */
    @Override
    public IFPStatus getPrinterStatus(int info) throws EFiscalPrinterException {
        // Reads the status once through readStatus, then copies parts of it into the result by the
        // bits of info: 1 counters, 0x20 report count, 2 cash, 4 totalizers, 0x10 invoice
        // totalizers, 8 parameters.
        AFiscalPrinter.TFPStatus result = null;
        int j = 0;
        
        INumber changeRate = TNumbersFactory.createNumber(0);
        INumber percentage = TNumbersFactory.createNumber(0);
        INumber valueWithVAT = TNumbersFactory.createNumber(0);

        readStatus();

        // Counts the rate slots whose value is not 101; that count sizes the result.
        for (INumber rate: status.ptu)
            if (rate.compareTo(TNumbersFactory.createNumber(101)) != 0) j ++;   

        result = new AFiscalPrinter.TFPStatus(j, "Posnet Thermal 1.02");
        
        // liczniki paragonów
        if ((info & 1) > 0) {
            // The invoice and print counters are flagged as present only when readStatus did not
            // set them to -1 after failing to parse them.
            result.receiptCount = status.parNum;
            result.isReceiptCount = true;
            if (status.fvNum != -1) {
                result.invoiceCount = status.fvNum;
                result.isInvoiceCount = true;                
            }
            if (status.printNum != -1) {
                result.printsCount = status.printNum;
                result.isPrintsCount = true;                
            }
        }
        
        // liczniki raportów
        if ((info & 0x20) > 0) {
            // The report count needs an extra query. Its reply is split on carriage returns, and
            // word 6 is parsed as an integer.
            String s = "";
            sendOnly(s);
            String packet = receivePacket();
            result.reportCount = Integer.valueOf(
                TTools.selectWord(packet, 6, "\r"));
            result.isReportCount = true;
        }
        
        // gotówka w kasie
        if ((info & 2) > 0) {
            result.cash = TNumbersFactory.createNumber(status.totalCash);
            result.isCash = true;
        }
        // totalizery
        if (((info & 4) > 0)) {
            j = 0;
            // Slots equal to 101 are skipped and j numbers the used slots consecutively. The
            // letter stays tied to the slot index: A for slot 0, B for slot 1, even when an
            // earlier slot was skipped.
            for (int i = 0; i < status.ptu.length; i++) {
                if (status.ptu[i].compareTo(TNumbersFactory.createNumber(101)) !=
                    0) {
                    boolean taxFree = false;
                    // A slot value of 100 is flagged as tax free with a 0% rate.
                    if (status.ptu[i].compareTo(
                            TNumbersFactory.createNumber(100)) == 0) {
                        taxFree = true;
                        percentage = TNumbersFactory.createNumber(0);
                    } else
                        percentage = TNumbersFactory.createNumber(
                            status.ptu[i]);
                    // valueWithVAT is gross divided by 1 + rate/100, at two decimals. Example:
                    // gross 123.00 at 23% gives 123.00 / 1.23 = 100.00.
                    changeRate = percentage.divideStd(TNumbersFactory.HUNDRED,
                        4).add(TNumbersFactory.createNumber(1));
                    valueWithVAT = status.brutto[i].
                        divideStd(changeRate, 2);

                    // ustawiamy odczytane z drukarki wartości w strukturze danych
                    result.setTotalizer(j++, percentage, taxFree,
                        (char) (65 + i), valueWithVAT, status.brutto[i]);
                }
            }
            result.isTotalizers = true;
        }        
        // totalizery FV
        if (((info & 0x10) > 0)) {
            // The same calculation as above, applied to the invoice gross totals.
            j = 0;
            for (int i = 0; i < status.ptu.length; i++) {
                if (status.ptu[i].compareTo(TNumbersFactory.createNumber(101)) !=
                    0) {
                    boolean taxFree = false;
                    if (status.ptu[i].compareTo(
                            TNumbersFactory.createNumber(100)) == 0) {
                        taxFree = true;
                        percentage = TNumbersFactory.createNumber(0);
                    } else
                        percentage = TNumbersFactory.createNumber(
                            status.ptu[i]);
                    changeRate = percentage.divideStd(TNumbersFactory.HUNDRED,
                        4).add(TNumbersFactory.createNumber(1));
                    valueWithVAT = status.bruttoFV[i].
                        divideStd(changeRate, 2);

                    // ustawiamy odczytane z drukarki wartości w strukturze danych
                    result.setTotalizerFV(j++, percentage, taxFree,
                        (char) (65 + i), valueWithVAT, status.bruttoFV[i]);
                }
            }
            result.isTotalizersFV = true;
        }
        
        // parametry
        if ((info & 8) > 0) {
            // Parameters come from the status fields: fiscal mode 1 maps to FISCAL and any other
            // value to TRAINING. The firmware version is fixed text.
            result.ramClearCount = this.status.ramResetCounter;
            result.uniqueNumber = status.serialNo;
            result.firmwareVersion = "";
            result.workMode = status.fiscalMode == 1 ? IFiscalPrinter.
                FPWorkMode.FISCAL : IFiscalPrinter.FPWorkMode.TRAINING;
            result.isRAMClearCount = true;
            result.isUniqueNumber = true;
            result.isVersionInfo = true;
            result.isWorkMode = true;
        }
        return result;
    }

    /**
     * pobiera status drukarki. po wykonaniu metody uzupełnione jest pole status
     * 
     * @throws EFiscalPrinterException 
     */
    @Override
    protected void readStatus() throws EFiscalPrinterException {
        try {
            // Clears the inherited status object before any field is filled from the replies
            // below.
            this.status.clear();

            // Pobieranie statusu
            String cmd;
            // This local String named status shadows the field, so the field is always reached as
            // this.status.
            String status;
            String short_status;

            // Each query sends a checksummed command, then a second string without a checksum,
            // then reads one reply packet with receivePacket.
            cmd = "";
            cmd = calculateChecksum(cmd);
            sendOnly(cmd);

            status = "";
            sendOnly(status);

            status = receivePacket();

            // The fields are split on ';' and '/' together. Word 0 holds the last error number, 1
            // the fiscal mode, 2 the work mode, 3 the transaction flag, 4 the RAM reset counter,
            // and 6 to 8 the parts of the last recording date.
            short_status = TTools.selectWord(status, 0, ";/").replace("", "");
            this.status.lastErrorNo = Integer.valueOf(short_status);
            this.status.fiscalMode = Integer.valueOf(TTools.selectWord(
                status, 1, ";/"));

            this.status.workMode = Integer.valueOf(TTools.selectWord(
                status, 2, ";/"));
            this.status.transactionFlag = Integer.valueOf(TTools.selectWord(
                status, 3, ";/"));
            this.status.ramResetCounter = Integer.valueOf(
                TTools.selectWord(status, 4, ";/"));

            this.status.lastRecordingPy = Integer.valueOf(
                TTools.selectWord(status, 6, ";/"));
            this.status.lastRecordingPm = Integer.valueOf(TTools.selectWord(
                status, 7, ";/"));
            this.status.lastRecordingPd = Integer.valueOf(TTools.selectWord(
                status, 8, ";/"));

            // Rate slots are words 1 to 7 split on '/' only, a different separator set from the
            // fields above.
            for (int i = 1; i <= 7; i++) {
                this.status.ptu[i - 1] = TNumbersFactory.createNumber(
                    TTools.selectWord(status, i, "/"));
            }

            this.status.parNum = Integer.valueOf(
                TTools.selectWord(status, 16, ";/"));
            // Gross totals are words 9 to 15 of the '/' split, one per rate slot, in the same
            // order as the rates.
            for (int i = 9; i <= 15; i++) {
                this.status.brutto[i - 9] = TNumbersFactory.createNumber(
                    TTools.selectWord(status, i, "/"));
            }

            // Cash is the second-to-last ';/' word. The serial number is the last word without its
            // final four characters, so a 12-character word keeps its first 8.
            int n = TTools.countWords(status, ";/");
            this.status.totalCash = TNumbersFactory.createNumber(
                TTools.selectWord(status, (n - 2), ";/"));
            short_status = TTools.selectWord(status, (n - 1), ";/");
            this.status.serialNo = short_status.substring(0,
                short_status.length() - 4);

            // Pobieranie sum VAT faktur
            cmd = "";
            cmd = calculateChecksum(cmd);
            sendOnly(cmd);

            status = "";
            sendOnly(status);

            status = receivePacket();
            // The second query's reply fills the invoice gross totals from the same word
            // positions, 9 to 15.
            for (int i = 9; i <= 15; i++) {
                this.status.bruttoFV[i - 9] = TNumbersFactory.createNumber(
                    TTools.selectWord(status, i, "/"));
            }

            // Pobieranie liczników faktur i wydruków
            cmd = "";
            cmd = calculateChecksum(cmd);
            sendOnly(cmd);

            status = "";
            sendOnly(status);

            status = receivePacket();

            try {
                int ww = TTools.countWords(status, "/");
                // A reply of exactly seven '/' words takes the invoice count from word 2 and the
                // print count from word 0 after its first five characters. Otherwise the invoice
                // count is word 1 and the print count is that count plus the number from word 0.
                if (ww == 7) {
                    this.status.fvNum = Integer.valueOf(TTools.selectWord(
                        status, 2, ";/\r"));
                    this.status.printNum = Integer.valueOf(TTools.
                        selectWord(status, 0, ";/\r", "").substring(5));
                } else {
                    this.status.fvNum = Integer.valueOf(TTools.selectWord(
                        status, 1, ";/\r"));
                    this.status.printNum = this.status.fvNum +
                        Integer.valueOf(TTools.selectWord(status, 0, ";/\r",
                        "").substring(5));
                }

            } catch (Exception ex) {
                // Any failure in this last query sets both counters to -1 rather than failing the
                // read, and getPrinterStatus then leaves them unflagged.
                this.status.fvNum = (-1);
                this.status.printNum = (-1);
            }
        } catch (NumberFormatException ex) {
            // A NumberFormatException in the first two queries is rethrown as an
            // EFiscalPrinterException carrying its message.
            throw new EFiscalPrinterException(ex.getMessage(), ex);
        }
    }
    
    /**
     * zwraca uzupełniającą wiadomość dla metody getErrorDescription() dla ogólnych błędów
     * @param _errNo - nr błedu
     */
    @Override
    protected ISuplementaryMessage getSuplementaryMessage(final int _errNo) {
        // The anonymous object captures _errNo, which is why the parameter is declared final.
        return new ISuplementaryMessage() {

            @Override
            public boolean consumed() {
                // consumed is true for codes 1 to 58, 82 to 84, and every code from 99 upward.
                if ((_errNo >= 1 && _errNo <= 58) || (_errNo >= 82 && _errNo <= 84) || (_errNo >= 99) ||(_errNo >= 1000 && _errNo <= 1076) || (_errNo >= 1084 && _errNo <= 1087))
                    return true;
                else
                    return false;
            }

            @Override
            public String getMessage() {
                // Each listed code returns its text, and any code not listed falls to the default
                // branch.
                switch (_errNo) {
                    case 1: return "Niezaprogramowany zegar";
                    case 2: return "Błąd transmisji";
                    case 3: return "Błąd ilości parametrów";
                    case 4: return "Błąd parametru";
                    case 5: return "Błąd zegara";
                    case 6: return "Błąd modułu fiskalnego";
                    case 7: return "";
                    case 8: return "Sprzedaż musi być zerowa. Wykonaj raport fiskalny dobowy.";
                    case 9: return "Błąd operacji I/O";
                    case 10: return ""; 
                    case 11: return "Zła ilość stawek PTU";
                    case 12: return ""; 
                    case 13: return "Refiskalizacja niedozwolona";
                    case 14: return "";
                    case 15: return "Błąd tekstu paragonu";
                    case 16: return "Błąd nazwy towaru";
                    case 17: return "Błąd ilości towaru";
                    case 18: return "Błąd stawki PTU towaru";
                    case 19: return "Błąd ceny towaru";
                    case 20: return "Błąd wartości towaru";
                    case 21: return "";
                    case 22: return "Błąd operacji STORNO";
                    case 23: return "Błąd liczby linii paragonu";
                    case 24: return "Przepełnienie bufora wydruku";
                    case 25: return "Błąd danych kasjera lub tekstu";
                    case 26: return "Błąd kwoty WPŁATA";
                    case 27: return "Błąd kwoty SUMA lub RABAT";
                    case 28: return "Przepełnienie totalizera";
                    case 29: return "";
                    case 30: return "Błąd kwoty WPŁATA";
                    case 31: return "Przepełnienie stanu gotówki";
                    case 32: return "Ujemny stan kasy wyzerowany";
                    case 33: return "Błąd tekstu zmiany kasjera";
                    case 34: return "Błąd kwoty lub tekstu";
                    case 35: return "Sprzedaż zerowa";
                    case 36: return "Istnieje zapis o tej dacie";
                    case 37: return "Operacja anulowana";
                    case 38: return "";                    
                    case 39: return "Błąd symbolu PTU";
                    case 40: return "";
                    case 41: return "Błąd numeru kasy";
                    case 42: return "Błąd numeru kasjera";
                    case 43: return "Błąd numeru pararagonu";
                    case 44: return "Błąd pola Kontrahent";
                    case 45: return "Błąd pola Terminal";
                    case 46: return "Błąd pola Nazwa Karty";
                    case 47: return "Błąd pola Numer karty";
                    case 48: return "Błąd pola Data miesiąc";
                    case 49: return "Błąd pola Data rok";
                    case 50: return "";
                    case 51: return "Błąd pola Kwota";                    
                    case 52: return "Niepusta tablica wycen";
                    case 53: return "";                    
                    case 54: return "Brak wyceny leku";                    
                    case 55: return "Brak opisu leku";
                    case 56: return "Błąd kwoty OPŁATA";
                    case 57: return "Przepełnienie tablicy wycen"; 
                    case 58: return "Bufor offline pełny";
                    case 82: return "Niedozwolony rozkaz";
                    case 83: return "";
                    case 84: return "";
                    case 99: return "Niedozwolony rozkaz";
                    case 1000: return "Błąd inicjalizacji";
                    case 1001: return "Błąd pamięci RAM";
                    case 1002: return "";
                    case 1003: return "Brak numeru NIP";
                    case 1004: return "Błąd rabatu";
                    case 1005: return "Błąd danych";
                    case 1006: return "Tryb niefiskalny";
                    case 1007: return "Brak zaprogramowanych stawek";
                    case 1008: return "Koniec pamięci fiskalnej";
                    case 1009: return "Błąd pamięci RAM";
                    case 1010: return "Błąd bazy PLU";
                    case 1011: return "";
                    case 1012: return "Błąd danych kasjera";
                    case 1013: return "Błąd stanu kasy";
                    case 1014: return "";
                    case 1015: return "Brak numeru unikatowego";
                    case 1016: return "Brak pamięci fiskalnej";
                    case 1017: return "Brak drukarki";
                    case 1018: return "";
                    case 1019: return "Zmiana pamięci fiskalnej";
                    case 1020: return "Stawki PTU już zaprogramowane";
                    case 1021: return ""; 
                    case 1022: return ""; 
                    case 1023: return "";                     
                    case 1024: return "Błąd zakresu raportu";
                    case 1025: return "Brak danych w tym zakresie";
                    case 1026: return "Przepełniony bufor komunikacji";                    
                    case 1027: return "";
                    case 1028: return "Błąd danych w pamięci fisk.";
                    case 1029: return "";                                       
                    case 1030: return "Błąd mapy pam. fiskalnej";
                    case 1031: return ""; 
                    case 1032: return "Błąd transmisji";
                    case 1033: return "Błąd magistrali pamięci fisk.";
                    case 1034: return "Drukarka jest zajęta";
                    case 1035: return ""; 
                    case 1036: return "Błąd nieprawidłowe logo graficzne";                     
                    case 1037: return "Brak papieru";
                    case 1038: return "";
                    case 1039: return "Błąd instalacji karty pamięci";
                    case 1040: return "Karta pamięci została zamknięta";
                    case 1041: return "";
                    case 1042: return "Pamięć podręczna pełna.";
                    case 1043: return "";
                    case 1044: return "";                    
                    case 1045: return "";
                    case 1046: return "Brak danych";
                    case 1047: return "Karta niegotowa";
                    case 1048: return "";
                    case 1049: return "Błąd otwierania karty";
                    case 1050: return "Błąd pliku id.txt";
                    case 1051: return "Błąd pliku no.txt";
                    case 1052: return ""; 
                    case 1053: return "Błąd hasła karty pamięci";
                    case 1054: return "Brak dostępu";                    
                    case 1055: return "";
                    case 1056: return "";                        
                    case 1057: return "Błąd bazy kart Kopii El.";
                    case 1058: return "Błąd bazy plików Kopii El.";
                    case 1059: return "";
                    case 1060: return "";
                    case 1061: return "Błąd formatowania karty pamięci";                                        
                    case 1062: return "Błąd dostępu wew. karty pamięci"; 
                    case 1063: return "Błąd linii wew. kopii elektron.";
                    case 1064: return "Błąd weryf.wew. kopii elektron.";
                    case 1065: return "Brak bieżącej karty pamięci";
                    case 1066: return "Błąd stanu kopii zapasowej";
                    case 1067: return "Błąd podpisu kopii zapasowej";
                    case 1068: return "Błąd danych weryf. zapisu";
                    case 1069: return "";
                    case 1070: return "";
                    case 1071: return "";
                    case 1072: return ""; 
                    case 1073: return ""; 
                    case 1074: return "Błędna grafika wydruku";                    
                    case 1075: return "Błędna grafika";
                    case 1076: return "Grafika już zaprogramowana";
                    case 1084: return "Niedozwolona wersja programu";  
                    case 1085: return "";                    
                    case 1086: return "Wykonaj zaległy raport dobowy";
                    case 1087: return "Błąd źródła pamięci podręcznej"; 
                    default: return "";
                }
            }
        };
    }
    
    @Override
    public int getMaxLinesCount() {
        // Reports 255 as the line limit for this printer.
        return 255;
    }
    
    @Override
    public void openDrawer()  {
        // The drawer command is sent without a status check. Any exception is printed to standard
        // error rather than thrown, so callers never see a failure.
        try {
            String cmd = "";
            cmd = calculateChecksum(cmd);
            sendOnly(cmd);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private String prepareQRCode(String template, String systemNo, String cashDeskName, String shopNumber) {
        // An '@' is put in front of the template before the placeholders are replaced; the result
        // is then cut to 120 characters and uppercased. Example: template '@systemNo' becomes
        // '@@systemNo', and with system number 123 the replacement gives '@123'.
        String tmp = "@" + template;

        if (tmp.contains("@systemNo"))
            tmp = tmp.replaceAll("@systemNo", systemNo != null ? systemNo : "");

        // @accountName is filled with the value passed in as cashDeskName, which both closing
        // methods supply from ecrNumber.
        if (tmp.contains("@accountName"))
            tmp = tmp.replaceAll("@accountName", cashDeskName != null ? cashDeskName : "");

        if (tmp.contains("")) {
            tmp = tmp.replaceAll("", shopNumber != null ? shopNumber : "");
        }

        return TTools.strMax(tmp, 120).toUpperCase();
    }


}
