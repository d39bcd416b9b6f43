/*
 * Drives a receipt printer through escape-sequence commands, adding a 42-column layout and its own
 * document printouts on top of the inherited driver. Closing a receipt reads state the superclass
 * has built up during the sale (total, packagesSold, packagesReturned, operator, ecrNumber,
 * airTicketInfo). It turns that state into one finalize command and sends it between the payment
 * and additional-line commands, then clears the receipt. The VAT invoice, order, report,
 * confirmation, kitchen and card-slip printouts each open a non-fiscal printout on channel 200
 * with printExStart, emit lines with printExLine and printExEmptyLine, and close it with
 * printExStop. vatInvoiceBegin stores operator and ecrNumber in fields that the receipt-closing
 * code reads later, so it must run before the invoice is closed.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.notfiscalsprinter.TAdapterFiscalCustomReport;
import pl.com.galnolix.pcm72db.TPcmTypWplatWyplat;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Printer driver that inherits the command transport, checksums and receipt bookkeeping and
 * overrides receipt closing and every non-fiscal printout for a 42-character line.
 */
public class TFiscalPrinterAldelinOnline extends TFiscalPrinterAldelinDelio403 implements IFiscalPrinter {

    /**
     * Line width in characters, returned by getPrintDocumentLineSize. Most column layouts in this
     * class are built so their widths add up to this value, so changing it means rechecking the
     * hard-coded column widths below.
     */
    private static final int MAX_LINE_LEN = 42;

    /**
     * Package-private, so instances are created from within this package. Every argument is passed
     * unchanged to the superclass constructor.
     */
    TFiscalPrinterAldelinOnline(ISIngleSectionConfigParams conf, ISIngleSectionConfigParams globalConfig, IEventJournal eventJournal, ISerialPort port) throws EFiscalPrinterException {
        super(conf, globalConfig, eventJournal, port);
    }

    /**
     * Runs the inherited initialization, then sends two configuration commands. Each is preceded
     * by a 100 ms sleep, checksummed with calculateChecksum and sent with sendAndCheck. Each
     * command has its own try block, so a failure is logged as a WARNING and the second command is
     * still attempted. initialize itself only throws what super.initialize throws.
     */
    @Override
    public void initialize() throws EFiscalPrinterException {

        // Must run first so that port and journal state set up by the superclass exists before the
        // extra commands are sent.
        super.initialize();

        try {
            TTools.sleep(100);

            // The integer parameter 1 is placed into the command text with %d, giving the ^c5
            // command followed by "1" and a carriage return. The logged message names it as the
            // communication protocol setup.
            String cmd = String.format("\u001BP1^c5\r%d\r", 1);
            sendAndCheck(calculateChecksum(cmd));
        } catch (Exception e) {
            locEventJournal.logEvent(Level.WARNING, "Błąd inicjalizacji protokołu komunikacyjnego", e);
        }

        // Same pattern as the block above but independent of it: its own sleep, its own checksum
        // and its own catch, so its failure does not undo the first command.
        try {
            TTools.sleep(100);

            // Parameter 0 is placed into the ^c8 command. The log text names this as setting the
            // receipt system-number line.
            String cmd = String.format("\u001BP1^c8\r%d\r", 0);
            sendAndCheck(calculateChecksum(cmd));
        } catch (Exception e) {
            locEventJournal.logEvent(Level.WARNING, "Błąd ustawienie lini numeru systemowego paragonu", e);
        }
    }

    /**
     * Maksymalna wielkość linii wydruku
     *
     * @return liczba znaków w linii
     */
    @Override
    public int getPrintDocumentLineSize() {
        // Callers use this to size wrapped text, padded columns and prepareLine widths in every
        // printout below.
        return MAX_LINE_LEN;
    }

    /**
     * Zakończ paragon.
     *
     * @param idt identyfikator paragonu
     * @param receiptTotal kwota całkowita przysłana z paragonu
     * @param discount rodzaj i wysokość rabatu dla całego paragonu
     * @param payments informacja o płatnościach
     * @param extname dodatkowe informacje o transakcji
     * @throws EFiscalPrinterException gdy wystąpi błąd komunikacji z
     * drukarką lub gdy paragon nie może zostać zakończony
     */
    @Override
    public void endFiscalReceipt(IFiscalPrinter.IFPTransactionId idt,
            INumber receiptTotal, IFiscalPrinter.IFPDiscount discount,
            IFiscalPrinter.IFPPayment[] payments,
            IFiscalPrinter.IFPTransactionExtInfo[] extname)
            throws EFiscalPrinterException {

        // Closes the open fiscal receipt. After the simulation check and id validation, it maps
        // the discount to a numeric code and splits the first default-currency payment into three
        // parallel strings. It computes the total with packages, formats the finalize command, and
        // sends payments, foreign-currency payments, customer id, finalize command, additional
        // lines and air-ticket info in that order. Receipt state is reset, and openedReceiptId is
        // cleared, only when all of these succeed; an exception from any send leaves both
        // untouched.
        String payPaid = "";
        // Amounts for the same payment parts, each formatted with "0.00" and followed by '/', in
        // the same order as payPaid.
        String payPaid2 = "";
        // Descriptions for the payment parts in the same order, each ended by a carriage return in
        // the card, check, coupon, residual and credit branches.
        String payPaid3 = "";
        // Stays zero unless the processed default-currency payment carries a non-zero cash amount;
        // it is written into the finalize command and also passed to sendPayments.
        INumber cash = TNumbersFactory.createNumber(0);

        //check state of simulation
        if (idt != null) {

            // A simulated transaction returns before anything is sent or reset, so no receipt is
            // closed on the printer. The cast requires idt to be the TTransactionId type. A null
            // idt skips this check and goes straight to throwBadReceiptId.
            if (((TTransactionId) idt).simulateMode) {
                return;
            }
        }

        // Called before any command is built, so its check on idt runs ahead of every printer
        // command in this method.
        throwBadReceiptId(idt);

        // Logs the total sent by the caller next to the total field kept by the driver, so
        // differences between the two can be seen in the debug output.
        debugIt("",
                Messages.getInstance().getString(
                        "TFiscalPrinterAldelinDelio403.###_TOTAL_przyslany_z_paragonu_") + receiptTotal, 0);

        debugIt("", Messages.getInstance().getString(
                "TFiscalPrinterAldelinDelio403.###_TOTAL_obliczony_przez_sterownik_")
                + total, 0);

        // The package sums are logged only when the corresponding collections are non-empty.
        if (!packagesReturned.isEmpty()) {
            debugIt("",
                    Messages.getInstance().getString(
                            "TFiscalPrinterAldelinDelio403.###_OPAK_ZWR._obliczone_przez_sterownik_")
                    + packagesReturned.sum(), 0);
        }

        if (!packagesSold.isEmpty()) {
            debugIt("",
                    Messages.getInstance().getString(
                            "TFiscalPrinterAldelinDelio403.###_OPAK_SPRZ._obliczone_przez_sterownik_")
                    + packagesSold.sum(), 0);
        }

        // zamieniamy rodzaj rabatu na postać numeryczną
        int disType = 0;

        // Discount code sent in the finalize command: 0 none, 1 positive rate, 2 rate with a value
        // not above zero, 3 positive value, 4 value not above zero. A RATE or VALUE discount of
        // exactly 0 therefore gives 2 or 4, because signum 0 fails the > 0 test. Any type not
        // listed leaves disType at 0.
        switch (discount.getType()) {

            // A NONE type with a non-zero value is rejected with OPERATION_NOT_POSSIBLE before any
            // command is sent. With a zero value it yields code 0.
            case NONE:

                if (discount.getValue().isZero()) {
                    disType = 0;

                } else {

                    throw new EFiscalPrinterException(Messages.getInstance().getString(
                            "TFiscalPrinterAldelinDelio403.Niezdefiniowany_rodzaj_rabatu"),
                            getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                }

                break;

            // Example: RATE with value 10 gives disType 1; RATE with value -10 gives 2. The
            // absolute value of the discount is what goes into the amount list later.
            case RATE:

                if (discount.getValue().signum() > 0) {

                    disType = 1;

                } else {

                    disType = 2;
                }

                break;

            // Example: VALUE with 5.00 gives 3; VALUE with -5.00 gives 4.
            case VALUE:

                if (discount.getValue().signum() > 0) {

                    disType = 3;

                } else {

                    disType = 4;
                }

                break;
        }

        // rozłoż pierwszą płatność w walucie domyślnej na pola
        for (IFiscalPrinter.IFPPayment pay : payments) {

            if (!pay.isDefaultCurrency()) {
                continue;
            }

            // Only the cash amount is kept outside the three parallel strings. It goes to the
            // finalize command and to sendPayments.
            if (!pay.getCash().isZero()) {
                cash = pay.getCash();
            }

            // The card total only gates the loop. The amounts written come from each description
            // item, so a card payment split over two cards produces two entries with code 1.
            if (!pay.getCard().isZero()) {

                //osobna metoda zapłat
                for (IFiscalPrinter.IFPExtPaymentDescription item : pay.getCardDescription()) {
                    // Code 1 marks a card payment part.
                    payPaid += "1;";

                    // The name is lowercased, and a leading "karta " is removed, before the
                    // 16-character limit. Example: "Karta Visa" becomes "visa".
                    String payDescr = item.getName().toLowerCase();

                    if (payDescr.startsWith("karta ")) {
                        payDescr = payDescr.replaceFirst("karta ", "");
                    }
                    // The description is passed through convertPl and limited to 16 characters
                    // with strMax, then ended with a carriage return.
                    payPaid3 += String.format("%s\r", TTools.strMax(convertPl(payDescr), 16));

                    // The item value is formatted with two decimals and ended with '/', so 12.5
                    // becomes "12.50/".
                    payPaid2 += item.getValue().toStringFormatted("0.00") + "/";
                }
            }

            // Code 2 marks a check. Its description is the check number, limited to 16 characters.
            if (!pay.getCheck().isZero()) {
                payPaid += "2;"; // czek
                payPaid3 += TTools
                        .strMax(convertPl(pay.getCheckNumber()), 16) + "\r";
                payPaid2 += pay.getCheck().toStringFormatted("0.00") + "/";
            }

            // Coupons are also expanded per description item, each getting code 3.
            if (!pay.getCoupon().isZero()) {

                //osobna metoda zapłat
                for (IFiscalPrinter.IFPExtPaymentDescription item : pay.getCouponDescription()) {

                    payPaid += "3;";

                    String payDescr = item.getName().toLowerCase();

                    // Example: "Bon Obiadowy" is lowercased to "bon obiadowy" and becomes
                    // "obiadowy" before the 16-character limit.
                    if (payDescr.startsWith("bon ")) {
                        payDescr = payDescr.replaceFirst("bon ", "");
                    }

                    payPaid3 += String.format("%s\r", TTools.strMax(convertPl(payDescr), 16));

                    payPaid2 += item.getValue().toStringFormatted("0.00") + "/";
                }
            }

            // Code 4 with a description taken from the message bundle.
            if (!pay.getMoneyTransfer().isZero()) {
                payPaid += "4;"; // przelew
                payPaid3 += Messages.getInstance().getString(
                        "TFiscalPrinterAldelinDelio403.przelew");
                payPaid2 += pay.getMoneyTransfer().toStringFormatted("0.00") + "/";
            }

            // Residual payments also use code 4, with an empty description.
            if (!pay.getResidual().isZero()) {
                payPaid += "4;"; // inna płatność
                payPaid3 += "\r";
                payPaid2 += pay.getResidual().toStringFormatted("0.00") + "/";
            }

            // Code 5, described by the credit card code limited to 16 characters.
            if (!pay.getCredit().isZero()) {
                payPaid += "5;"; // karta kredytowa
                payPaid3 += TTools
                        .strMax(convertPl(pay.getCreditCardCode()), 16) + "\r";
                payPaid2 += pay.getCredit().toStringFormatted("0.00") + "/";
            }

            // Ends the loop after the first default-currency payment, whether or not it contained
            // any non-zero parts.
            break;
        }

        // totalCal is the driver's own receipt total. totalPay adds sold packages and subtracts
        // returned ones. Example: total 50.00, sold 2.00, returned 5.00 gives 47.00. If returns
        // exceed total plus sales, totalPay is negative: the negative flag becomes 1 and its
        // absolute value is sent.
        INumber totalCal = TNumbersFactory.createNumber(total);
        INumber totalPay = totalCal.add(packagesSold.sum()).subtract(packagesReturned.sum());

        // The system number is sent either as a barcode prefixed with '#' (when
        // cfgPrintBarcodeSystemNo is set) or as plain text. Either branch casts idt to
        // TTransactionId.
        String ascNs = "";

        if (this.cfgPrintBarcodeSystemNo) {
            ascNs = "#" + createBarCode(((TTransactionId) idt).systemNo, ecrNumber, null, null);
        } else {
            ascNs = ((TTransactionId) idt).systemNo;
        }

        //finalize
        String comp = String.format("\u001BP%d;3;0;%d;%d;%d;%d;%d;0;0;1;%d$y%s\r%s\r%s\r%s%s%s%s%s/%s/%s/%s/%s/%s%s",
                //typ paragon
                0,
                //negative TOTAL
                (totalPay.signum() == -1 ? 1 : 0),
                // typ rabatu
                disType,
                // czy sprzedaz opakowan
                (packagesSold.count() > 0 ? 1 : 0),
                //czy zwrot opakowan
                (packagesReturned.count() > 0 ? 1 : 0),
                1,
                0,
                //numer kasy
                TTools.strMax(ecrNumber, 8),
                //nazwa kasjera
                TTools.strMax(convertPl(formatCashierName(operator)), 17),
                //numer systemowy, z '#' jesli kreskowy
                "" + ascNs,
                "",
                //sprzedaz opakowan
                (packagesSold.count() > 0 ? "\r\r" : ""),
                //zwrot opakowan
                (packagesReturned.count() > 0 ? "\r\r" : ""),
                "",
                //suma paragonu
                totalCal.toStringFormatted("0.00"),
                //suma z opakowaniami
                totalPay.abs().toStringFormatted("0.00"),
                //rabat
                discount.getValue().abs().toStringFormatted("0.00"),
                //gotowka
                cash.toStringFormatted("0.00"),
                "0.00",
                //kwota sprzedanych opakowan
                (packagesSold.count() > 0 ? packagesSold.sum().toStringFormatted("0.00") + "/" : ""),
                //kwota zwroconych opakowan
                (packagesReturned.count() > 0 ? packagesReturned.sum().toStringFormatted("0.00") + "/" : "")
                );

        // The three parallel strings and the cash amount are handed over before the finalize
        // command is sent.
        sendPayments(payPaid, payPaid3, payPaid2, cash);
        
        // Foreign-currency payments follow the default-currency ones, still before the finalize
        // command.
        sendCurrencyPayments(payments);

        // Customer id is also sent ahead of the finalize command.
        sendCustomerID(extname);

        //ending
        sendEndTransaction(comp);

        // Additional lines are sent only after the finalize command.
        sendAdditionalLines(extname);

        // Air-ticket information is sent only when the field has been set, after the additional
        // lines.
        if (airTicketInfo != null) {
            sendAirTicketInfo(airTicketInfo);
        }

        // Reached only when every send above succeeded, so a failed close keeps the accumulated
        // receipt data for another attempt.
        resetReceipt();
        debugIt(
                "",
                Messages.getInstance().getString(
                        "TFiscalPrinterAldelinDelio403.###_Zakonczono_poprawnie"), 0);

        // Clearing the id marks that no receipt is open any more. This is the last step, after the
        // reset.
        openedReceiptId = null;
    }

    /**
     * Wysyła płatności w walutach obcych wraz z kursem
     * @param payments płatności
     * @throws EFiscalPrinterException gdy wystąpi błąd komunikacji z drukarką
     */
    protected void sendCurrencyPayments(IFiscalPrinter.IFPPayment[] payments) throws EFiscalPrinterException {

        // For each non-default currency with a non-zero amount in that currency, sends one $b
        // command. The fields are the total in base currency formatted "0.00", '/', the currency
        // code, CR, the rate times 10000 as an integer, CR, the amount in currency formatted
        // "#.##", and '/'. Example: total 432.15, code EUR, rate 4.3215, 100 in currency gives
        // "432.15/EUR", "43215" and the currency amount. Each command is sent with sendOnly,
        // unlike the sendAndCheck used in initialize.
        for (IFiscalPrinter.IFPPayment pay : payments) {

            if (pay.isDefaultCurrency()) {
                continue;
            }

            // Entries with a zero amount in their currency are skipped, so they send no command.
            if (pay.getTotalInCurrency().isZero()) {
                continue;
            }

            String total = pay.getTotal().toStringFormatted("0.00");
            String symbol = pay.getCurrencyCode();
            // Scales the rate to an integer with four implied decimals: rate 4.3215 becomes 43215.
            String itemp = Integer.toString(pay.getCurrencyRate().multiply(TNumbersFactory.createNumber("10000")).asInt());
            // Uses "#.##" rather than the "0.00" used for the base-currency total, so the two
            // amounts in one command can be formatted differently.
            String itemValue = pay.getTotalInCurrency().toStringFormatted("#.##");
            
            String arg1 = String
                    .format("\u001BP0;7;0;0;0;0$b%s/%s\r%s\r%s/", total, symbol, itemp, itemValue);
            String cmd = calculateChecksum(arg1);

            // Each currency payment is checksummed separately and sent as its own command, one per
            // qualifying array entry.
            sendOnly(cmd);
        }
    }

    /**
     * Rozpocznij fakturę VAT dla nabywcy.
     *
     * @param operator obiekt klasy IFPOperator reprezentujący operatora
     * @param ecrNumber numer kasy
     * @param transactionId ciąg identyfikacyjny nadany przez system
     * @param shopInfo dane sprzedawcy
     * @param posName nazwa stanowiska kasowego
     * @param invoiceDocNo numer dokumentu
     * @param date data dokumentu
     * @param comments dodatkowy tekst dokumentu
     * @param taxPayerName nazwa płatnika VAT
     * @param taxPayerStreet adres płatnika VAT
     * @param taxPayerTaxId numer identyfikacyjny płatnika VAT
     * @param taxPayerCity miasto płatnika VAT
     * @param to odbiorca
     * @return identyfikator potrzebny dla następnych funkcji
     * @throws EFiscalPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie rozpocząć dokumentu.
     */
    @Override
    public IFiscalPrinter.IFPTransactionId vatInvoiceBegin(IFiscalPrinter.IFPOperator operator, String ecrNumber, String transactionId, IShopInfo shopInfo, String posName, String invoiceDocNo, IDateTime date, String comments, String taxPayerName, String taxPayerStreet, String taxPayerTaxId, String taxPayerCity, String to)
            throws EFiscalPrinterException {

        // Starts a VAT invoice on the printer with two commands, a $h header command and an @c
        // command, and returns a transaction id that later closing calls use. byReg is 0 here and
        // is used in two places: as two of the numeric fields in the $h command and as the second
        // argument of the returned id.
        final int byReg = 0;//0=nie, 1 = tak

        // While isInTransaction reports an open transaction, a checksummed $e command is sent
        // first with sendOnly, before the invoice header.
        if (isInTransaction()) {
            // jestesmy w transakcji
            sendOnly(calculateChecksum("\u001BP0$e"));
        }

        // Saved in fields so endFiscalReceipt can format the cashier name and ECR number of this
        // invoice. Those fields are overwritten by each new begin call.
        this.operator = operator;
        this.ecrNumber = ecrNumber;

        // Name and street are wrapped at 42 characters and joined with carriage returns. The
        // street goes into the parameter that formatVatCustomerName calls city.
        String buyerNameAndAddress = formatVatCustomerName(taxPayerName, taxPayerStreet, 42);
        // The number of address rows is counted from the same joined text with "\r" as separator
        // and sent as the second numeric field.
        int lines = TTools.countWords(buyerNameAndAddress, "\r");
        String dateStr = date.toStringFormatted("dd-MM-yyyy");

        // Header command. Its numeric fields are byReg, the address row count, 1, 2, byReg, 0, a
        // signature flag (0 when cfgIsVatInvoiceSignature is set, otherwise 1) and 0. Its text
        // fields, each ended by a carriage return, are: position name, buyer name and address, tax
        // id (limit 13), date dd-MM-yyyy, document number, city (limit 26), cashier (limit 26),
        // transaction id and comments. Text fields other than posName, the tax id, the date and
        // transactionId pass through convertPl.
        String arg0 = String
                .format("\u001BP%d;%d;%d;%d;%d;;%d;;;%d;%d$h%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r%s\r",
                        byReg,
                        //liczba wierszy adresu
                        lines,
                        1,
                        2,
                        byReg,
                        0,
                        cfgIsVatInvoiceSignature ? 0 : 1,
                        0,
                        posName,
                        //nazwa i adres nabywcy
                        buyerNameAndAddress,
                        //Nr NIP
                        TTools.strMax(taxPayerTaxId, 13),
                        dateStr,
                        convertPl(invoiceDocNo),
                        convertPl(TTools.strMax(taxPayerCity, 26)),
                        //wprowadzony przez
                        convertPl(TTools.strMax(formatCashierName(operator), 26)),
                        transactionId,
                        convertPl(comments)
                        );

        // Second command, with the same date, transaction id and comments placed between fixed
        // empty fields.
        String p0Cmd = String.format("\u001BP0;1;1;0;0;0;0;0;128;0;0;0@c%s\r\r\r\r\r%s\r\r%s\r",
                dateStr, transactionId, convertPl(comments));

        // The header is checked with sendAndCheck before the second command goes out with
        // sendOnly, so a rejected header stops the method before the @c command and before an id
        // is returned.
        sendAndCheck(calculateChecksum(arg0));

        sendOnly(calculateChecksum(p0Cmd));

        // The id type comes from TFiscalPrinterThermal102 and is stored in openedReceiptId as well
        // as returned, so later calls compare against this object.
        openedReceiptId = new TFiscalPrinterThermal102.TTransactionId(transactionId, byReg);
        return openedReceiptId;
    }

    /**
     * Builds the buyer block for the invoice header: name, a comma, a newline and the second part
     * are wrapped to maxLineLen. The rows are joined with carriage returns, the trailing one is
     * removed, and the result goes through convertPl. Example: rows "ABC" and "Main St 1" give
     * "ABC\rMain St 1". Any Throwable during wrapping is logged as SEVERE with both inputs and is
     * not rethrown. The method then returns whatever had been built, possibly an empty string.
     */
    protected String formatVatCustomerName(String name, String city, int maxLineLen) {

        String rc = new String();

        try {

            // The comma and newline separate the two parts before wrapping, so the second part can
            // start on its own row.
            String fullInfo = name + ",\n" + city;
            String[] rows = TTools.wrapWordsToStrings(fullInfo, maxLineLen);

            for (String item : rows) {
                rc += item + "\r";
            }

            // Removes the carriage return added after the last row, so the caller's row count and
            // the command field do not gain an empty row.
            if (rc.endsWith("\r")) {
                rc = rc.substring(0, rc.length() - 1);
            }

        } catch (Throwable ex) {
            locEventJournal.logEvent(Level.SEVERE, Messages
                    .getInstance()
                    .getString(
                            "TFiscalPrinterAldelinQuarto.Blad_podczas_formatowania_danych_odbiorcy_")
                    + ", " + name + ", " + city + "\"", ex);
        }

        // convertPl runs once on the joined text, also when the catch block above ran.
        return convertPl(rc);
    }

    /**
     * Wydrukuj fakturę VAT jako wydruk niefiskalny.
     *
     * @param invoiceData dane faktury
     * @param payments płatności uiszczone przez nabywcę
     * @param copy jeśli true, dokument oznaczony jest jako kopia
     * @throws EFiscalPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub gdy faktura nie może zostać wydrukowana.
     */
    @Override
    public void vatInvoice(IInvoiceData invoiceData, IFiscalPrinter.IFPPayment[] payments, boolean copy) throws EFiscalPrinterException {
        // Prints a full VAT invoice as a non-fiscal printout on channel 200, with header and body
        // both using font 1. Sections follow in a fixed order: title and document data, seller,
        // optional tax payer, customer, items, VAT summary, totals, returnable packages, amount
        // due, discount, payment data and optional signature lines. Only EFiscalPrinterException
        // is caught, and it is rewrapped with an invoice message. Other exceptions, for example
        // from null invoice fields, pass through unchanged.
        final int JRN_NOSLIP = 200;
        final int HEADER_FONT = 1;
        final int BODY_FONT = 1;

        String arg1 = new String();

        try {

            // Opens the printout. Every line until printExStop is sent on the same channel 200.
            this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("FAKTURA VAT"), true, false, 0, true, 0);
            // The duplicate line carries the current date at print time, not the invoice date.
            if (invoiceData.isDuplicate()) {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("DUPLIKAT Z DNIA " + TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy")), true, false, 0, true, 0);
            }
            printExEmptyLine(JRN_NOSLIP);
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Numer dokumentu: ") + invoiceData.getDocumentNumber(), false, false, 0, false, 0);
            if (invoiceData.getDocumentDate() != null) {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Data wystawienia: ") + invoiceData.getDocumentDate().toStringFormatted("dd-MM-yyyy"), false, false, 0, false, 0);
            }
            if (invoiceData.getDocumentDateOfSale() != null) {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Data dokonania dostawy"), false, false, 0, false, 0);
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("lub wykonania usługi: ") + invoiceData.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy"), false, false, 0, false, 0);
            }
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Numer kasy: ") + invoiceData.getPosName(), false, false, 0, false, 0);
            // Base receipt numbers are printed only when present and non-empty. Commas get a
            // following space so the wrapper can break between numbers, and each piece is at most
            // 23 characters. The first piece follows "Numer systemowy: " (17 characters). Later
            // pieces follow 17 spaces, so they line up under the first, giving lines of at most 40
            // characters.
            if ((invoiceData.getBaseReceiptDocumentNumber() != null) && (!invoiceData.getBaseReceiptDocumentNumber().isEmpty())) {
                String[] lines = TTools.wrapWordsToStrings(invoiceData.getBaseReceiptDocumentNumber().replace(",", ", "), 23);
                for (int i = 0; i < lines.length; i++) {
                    if (i == 0)
                        printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Numer systemowy: ") + lines[i], false, false, 0, false, 0);
                    else
                        printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("                 ") + lines[i], false, false, 0, false, 0);
                }
            }
            // The copy flag picks which of the two markers is printed. It has no other effect on
            // the invoice.
            if (copy) {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("KOPIA"), true, false, 0, true, 0);
            } else {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("ORYGINAŁ"), true, false, 0, true, 0);
            }
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("------------------------------------------"), false, false, 0, false, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Sprzedawca:"), false, false, 0, false, 0);

            // Seller name is wrapped at 42 characters, one printExLine per piece. Street, city and
            // tax id are printed unwrapped.
            String[] name = TTools.wrapWordsToStrings(invoiceData.getShopInfo().getName(), 42);
            for (int i = 0; i < name.length; i++) {
                printExLine(JRN_NOSLIP, BODY_FONT, convertPl(name[i]), false, false, 0, true, 0);
            }
            printExLine(JRN_NOSLIP, BODY_FONT, convertPl(invoiceData.getShopInfo().getStreet()), false, false, 0, true, 0);
            printExLine(JRN_NOSLIP, BODY_FONT, convertPl(invoiceData.getShopInfo().getMiastoPoczta()), false, false, 0, true, 0);
            printExLine(JRN_NOSLIP, BODY_FONT, convertPl("NIP: " + invoiceData.getShopInfo().getNip()), false, false, 0, true, 0);
            // Bank account lines appear only when the account text is non-null and non-empty.
            if ((invoiceData.getShopInfo().getBankAccount() != null) && (invoiceData.getShopInfo().getBankAccount().length() > 0)) {
                printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Numer konta bankowego:"), false, false, 0, true, 0);
                printExLine(JRN_NOSLIP, BODY_FONT, convertPl(invoiceData.getShopInfo().getBankAccount()), false, false, 0, true, 0);
            }
            // With separate tax payer data, that block gets the "Nabywca / Płatnik" label, and the
            // customer block below is relabelled "Odbiorca". Without it, the customer block
            // carries the buyer label.
            if (invoiceData.getTaxPayerInfo() != null) {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("------------------------------------------"), false, false, 0, false, 0);
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Nabywca / Płatnik:"), false, false, 0, false, 0);
                name = TTools.wrapWordsToStrings(invoiceData.getTaxPayerInfo().getName(), 42);
                for (int i = 0; i < name.length; i++) {
                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl(name[i]), false, false, 0, true, 0);
                }
                printExLine(JRN_NOSLIP, BODY_FONT, convertPl(TTools.strMax(invoiceData.getTaxPayerInfo().getStreet(), 42)), false, false, 0, true, 0);
                printExLine(JRN_NOSLIP, BODY_FONT, convertPl(TTools.strMax(invoiceData.getTaxPayerInfo().getMiastoPoczta(), 42)), false, false, 0, true, 0);
                printExLine(JRN_NOSLIP, BODY_FONT, convertPl("NIP: " + invoiceData.getTaxPayerInfo().getNip()), false, false, 0, true, 0);
            }

            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("------------------------------------------"), false, false, 0, false, 0);
            if (invoiceData.getTaxPayerInfo() == null) {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Nabywca / Płatnik:"), false, false, 0, false, 0);
            } else {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Odbiorca:"), false, false, 0, false, 0);
            }
            // The customer name is wrapped at 42 like the seller name. The optional driver,
            // registration, meter, car type and comment lines below each appear only when non-null
            // and non-empty.
            name = TTools.wrapWordsToStrings(invoiceData.getCustomerInfo().getName(), 42);
            for (int i = 0; i < name.length; i++) {
                printExLine(JRN_NOSLIP, BODY_FONT, convertPl(name[i]), false, false, 0, true, 0);
            }
            printExLine(JRN_NOSLIP, BODY_FONT, convertPl(invoiceData.getCustomerInfo().getStreet()), false, false, 0, true, 0);
            printExLine(JRN_NOSLIP, BODY_FONT, convertPl(invoiceData.getCustomerInfo().getMiastoPoczta()), false, false, 0, true, 0);
            if ((invoiceData.getCustomerInfo().getDriveName() != null) && (!invoiceData.getCustomerInfo().getDriveName().isEmpty())) {
                printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Kierowca: " + invoiceData.getCustomerInfo().getDriveName()), false, false, 0, true, 0);
            }
            if ((invoiceData.getCustomerInfo().getRegistrationNumber() != null) && (!invoiceData.getCustomerInfo().getRegistrationNumber().isEmpty())) {
                printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Numer rejestracyjny: " + invoiceData.getCustomerInfo().getRegistrationNumber()), false, false, 0, true, 0);
            }
            if ((invoiceData.getCustomerInfo().getMeterInfo() != null) && (!invoiceData.getCustomerInfo().getMeterInfo().isEmpty())) {
                printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Stan licznika: " + invoiceData.getCustomerInfo().getMeterInfo()), false, false, 0, true, 0);
            }
            if ((invoiceData.getCustomerInfo().getCarType() != null) && (!invoiceData.getCustomerInfo().getCarType().isEmpty())) {
                printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Typ samochodu: " + invoiceData.getCustomerInfo().getCarType()), false, false, 0, true, 0);
            }
            if ((invoiceData.getCustomerInfo().getComment() != null) && (!invoiceData.getCustomerInfo().getComment().isEmpty())) {
                printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Uwagi: " + invoiceData.getCustomerInfo().getComment()), false, false, 0, true, 0);
            }
            printExLine(JRN_NOSLIP, BODY_FONT, convertPl("NIP: " + invoiceData.getCustomerInfo().getNip()), false, false, 0, true, 0);

            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("------------------------------------------"), false, false, 0, false, 0);

            // The heading says gross or net according to isSourceRetailValueBrutto. The same flag
            // picks which price getter the item lines use.
            if (invoiceData.isSourceRetailValueBrutto()) {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Nazwa         Ilość JM * Cena Jedn. Brutto"), false, false, 0, false, 0);
            } else {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Nazwa          Ilość JM * Cena Jedn. Netto"), false, false, 0, false, 0);
            }
            // Second header row. It lines up with the second line printed for each item: 2 spaces,
            // net value, rate with '%', tax and gross value.
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("  Wart.Netto Stawka  Podatek   Wart.Brutto"), false, false, 0, false, 0);

            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("------------------------------------------"), false, false, 0, false, 0);
            // Each item takes two lines, plus a third when a line discount is shown. The first
            // line has name 21, quantity 6, unit 4, " * " 3 and price 8, widths that add up to the
            // 42-character line size.
            for (IInvoiceData.IInvoiceVATItem item : invoiceData.getItems()) {

                // When an item has a discount and cfgPrintLineDiscount is set, the first line
                // shows the base price before discount and a separate line shows the discount.
                // Otherwise the first line shows the price after discount and no discount line.
                if (!item.getDiscountValue().isZero() && this.cfgPrintLineDiscount) {

                    // sama nazwa
                    arg1 = TTools.strMinMax(item.getProductName(), 21, 21, ' ');

                    // ilosc
                    arg1 += TTools.strPadRight(
                            item.getQuantity().toStringFormattedNoTrailingZeros(3), 6, ' ');

                    // jednostka
                    arg1 += TTools.strPadRight(item.getUnitName(), 4, ' ');

                    // ilosc x
                    arg1 += " * ";

                    // The base price getters are used only in this branch, where the discount gets
                    // its own line.
                    if (invoiceData.isSourceRetailValueBrutto()) {
                        // cena
                        arg1 += TTools.strMinMax(item.getPriceBaseBrutto()
                                .toStringFormatted("0.00"), 8, 8, ' ');
                    } else {
                        // cena
                        arg1 += TTools.strMinMax(item.getPriceBaseNetto()
                                .toStringFormatted("0.00"), 8, 8, ' ');
                    }

                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl(arg1), false, false, 0, false, 0);

                    // rabat
                    if (item.getDiscountValue().isPositive()) {
                        // Label width 26 plus value width 16 give 42. The value is negated, so a
                        // discount of 5.00 prints as -5.00.
                        arg1 = TTools.strMinMax("Rabat:", 26, 26, ' ');

                        arg1 += TTools.strMinMax(item.getDiscountValue()
                                .negate().toStringFormatted("0.00"), 16, 16, ' ');

                        printExLine(JRN_NOSLIP, BODY_FONT, convertPl(arg1), false, false, 0, false, 0);
                    } else if (cfgPrintNarzut) {
                        arg1 = TTools.strMinMax("Narzut:", 26, 26, ' ');

                        arg1 += TTools.strMinMax(item.getDiscountValue()
                                .negate().toStringFormatted("0.00"), 16, 16, ' ');

                        printExLine(JRN_NOSLIP, BODY_FONT, convertPl(arg1), false, false, 0, false, 0);
                    }

                } else {
                    // sama nazwa
                    arg1 = TTools.strMinMax(item.getProductName(), 21, 21, ' ');

                    // ilosc
                    arg1 += TTools.strPadRight(
                            item.getQuantity().toStringFormattedNoTrailingZeros(3), 6, ' ');

                    // jednostka
                    arg1 += TTools.strPadRight(item.getUnitName(), 4, ' ');

                    // ilosc x
                    arg1 += " * ";

                    // The non-discount branch uses the final price getters, so the value already
                    // includes any discount that is not shown on a separate line.
                    if (invoiceData.isSourceRetailValueBrutto()) {
                        // cena
                        arg1 += TTools.strMinMax(item.getPriceBrutto()
                                .toStringFormatted("0.00"), 8, 8, ' ');
                    } else {
                        // cena
                        arg1 += TTools.strMinMax(item.getPriceNetto()
                                .toStringFormatted("0.00"), 8, 8, ' ');
                    }

                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl(arg1), false, false, 0, false, 0);

                }

                // wartosc netto, stawka i podatek
                arg1 = "  ";
                // Widths 2 + 11 + 4 + 1 ('%') + 8 + 16 add up to 42. Net value, rate, tax and
                // gross sit under the second header row.
                arg1 += TTools.strMinMax(item.getAmountNetto().toStringFormatted(
                        "0.00"), 11, 11, ' ');
                arg1 += TTools.strPadRight(item.getVatRate(), 4, ' ');
                arg1 += "%";
                arg1 += TTools.strPadRight(item.getVatAmount().toStringFormatted(
                        "0.00"), 8, ' ');

                // wartosc brutto
                arg1 += TTools.strPadRight(item.getAmountBrutto().toStringFormatted(
                        "0.00"), 16, ' ');

                printExLine(JRN_NOSLIP, BODY_FONT, convertPl(arg1), false, false, 0, false, 0);

            }

            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("------------------------------------------"), false, false, 0, false, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("St.VAT  Wart.Netto   Wart.VAT  Wart.Brutto"), false, false, 0, false, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("------------------------------------------"), false, false, 0, false, 0);

            // One row per VAT rate: rate name with '%' (4), net (12), VAT (13) and gross (13),
            // again 42 in total.
            for (int i = 0; i < invoiceData.getVatInfo().length; i++) {

                ISingleVatRateInfo item = invoiceData.getVatInfo()[i];

                arg1 = TTools.strMinMax(item.getVatRate().getName() + "%", 4, 4, ' ');
                arg1 += TTools.strPadRight(item.getNetto().toStringFormatted("0.00"), 12, ' ');
                arg1 += TTools.strPadRight(item.getVat().toStringFormatted("0.00"), 13, ' ');
                arg1 += TTools.strPadRight(item.getBrutto().toStringFormatted("0.00"), 13, ' ');

                printExLine(JRN_NOSLIP, BODY_FONT, convertPl(arg1), false, false, 0, false, 0);
            }

            // Four leading spaces stand in for the rate column, so the totals line up under the
            // per-rate columns.
            arg1 = "    ";
            arg1 += TTools.strPadRight(invoiceData.getVatTotalNetto().toStringFormatted("0.00"), 12, ' ');
            arg1 += TTools.strPadRight(invoiceData.getVatTotalVat().toStringFormatted("0.00"), 13, ' ');
            arg1 += TTools.strPadRight(invoiceData.getVatTotalBrutto().toStringFormatted("0.00"), 13, ' ');

            printExLine(JRN_NOSLIP, BODY_FONT, convertPl(arg1), false, false, 0, false, 0);

            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("------------------------------------------"), false, false, 0, false, 0);
            // The "Razem:" label is padded to 21 minus the amount length, so label and amount
            // together take 21 characters. Example: amount 123.45 (6 characters) pads the label to
            // 15. This line is printed with the third printExLine flag set to true, like the title
            // lines, and without convertPl.
            arg1 = invoiceData.getTotal().toStringFormatted("0.00");
            arg1 = TTools.strMinMax("Razem: ", 21 - arg1.length(), 21 - arg1.length(), ' ') + arg1;
            printExLine(JRN_NOSLIP, HEADER_FONT, arg1, true, false, 0, false, 0);

            // The returnable-package block appears when either the returned or the sold package
            // amount is non-zero.
            if ((!invoiceData.getPackagesReturnedAmount().isZero()) || (!invoiceData.getPackagesSoldAmount().isZero())) {
                printExEmptyLine(JRN_NOSLIP);
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("          Opakowania zwrotne              "), false, false, 0, false, 0);
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("------------------------------------------"), false, false, 0, false, 0);

                // Returned packages print negated quantity and amount. Widths 6 ("Zwrot ") + 16 +
                // 4 + 1 + 7 + 8 give 42.
                if (!invoiceData.getPackagesReturnedAmount().isZero()) {

                    for (IInvoiceData.IVatInvoicePackageItem item : invoiceData.getPackagesReturned()) {
                        arg1 = "Zwrot ";
                        arg1 += TTools.strMinMax(item.getProductName(), 16, 16, ' ');
                        arg1 += TTools.strPadRight(item.getQuantity().negate().toStringFormatted("0"), 4, ' ');
                        arg1 += "*";
                        arg1 += TTools.strMinMax(item.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
                        arg1 += TTools.strPadRight(item.getAmount().negate().toStringFormatted("0.00"), 8, ' ');

                        printExLine(JRN_NOSLIP, BODY_FONT, convertPl(arg1), false, false, 0, false, 0);
                    }
                }

                // Sold packages use the same widths as returned ones, with the "Sprz. " prefix and
                // signs unchanged.
                if (!invoiceData.getPackagesSoldAmount().isZero()) {
                    for (IInvoiceData.IVatInvoicePackageItem item : invoiceData.getPackagesSold()) {

                        arg1 = "Sprz. ";
                        arg1 += TTools.strMinMax(item.getProductName(), 16, 16, ' ');
                        arg1 += TTools.strPadRight(item.getQuantity().toStringFormatted("0"), 4, ' ');
                        arg1 += "*";
                        arg1 += TTools.strMinMax(item.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
                        arg1 += TTools.strPadRight(item.getAmount().toStringFormatted("0.00"), 8, ' ');

                        printExLine(JRN_NOSLIP, BODY_FONT, convertPl(arg1), false, false, 0, false, 0);

                    }
                }

                // Package total padded to a full 42 characters, unlike the 21-character total and
                // amount-due lines.
                arg1 = invoiceData.getTotalPackages().toStringFormatted("0.00");
                arg1 = TTools.strMinMax("Razem: ", 42 - arg1.length(), 42 - arg1.length(), ' ') + arg1;
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(arg1), false, false, 0, false, 0);
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("------------------------------------------"), false, false, 0, false, 0);
            }

            printExEmptyLine(JRN_NOSLIP);
            // Amount due uses the same 21-character layout as the "Razem:" line and the same true
            // flag.
            arg1 = invoiceData.getValueToPay().toStringFormatted("0.00");
            arg1 = TTools.strMinMax("Do zapłaty: ", 21 - arg1.length(), 21 - arg1.length(), ' ') + arg1;
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(arg1), true, false, 0, false, 0);

            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Słownie:"), false, false, 0, false, 0);
            // The amount in words comes from TNumbersFactory.numberToText and is limited to 42
            // characters, so longer text is cut, not wrapped.
            printExLine(JRN_NOSLIP, BODY_FONT, convertPl(TTools.strMax(TNumbersFactory.numberToText(invoiceData.getValueToPay()), 42)), false, false, 0, false, 0);

            printExEmptyLine(JRN_NOSLIP);
            // A non-zero total discount is labelled "Rabat" when positive and "Narzut" when
            // negative, printed with its own sign and padded to 42.
            if (!invoiceData.getTotalDiscount().isZero()) {
                arg1 = invoiceData.getTotalDiscount().toStringFormatted("0.00");
                if (invoiceData.getTotalDiscount().isPositive()) {
                    arg1 = TTools.strMinMax("Rabat: ", 42 - arg1.length(), 42 - arg1.length(), ' ') + arg1;
                } else {
                    arg1 = TTools.strMinMax("Narzut: ", 42 - arg1.length(), 42 - arg1.length(), ' ') + arg1;
                }
                printExLine(JRN_NOSLIP, HEADER_FONT, arg1, false, false, 0, false, 0);
            }
            // The payment date line appears only when a date is set. Type DAY gives a "pay on day"
            // label; any other type gives a "pay within term" label. Both show the date as
            // dd.MM.yyyy.
            if (invoiceData.getPaymentDate() != null) {
                if (invoiceData.getPaymentType().equals(IInvoiceData.PAYMENT_DATE_TYPE.DAY)) {
                    arg1 = invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
                    arg1 = TTools.strMinMax("Płatne w dniu: ", 42 - arg1.length(), 42 - arg1.length(), ' ') + arg1;
                } else {
                    arg1 = invoiceData.getPaymentDate().toStringFormatted("dd.MM.yyyy");
                    arg1 = TTools.strMinMax("Płatne w terminie: ", 42 - arg1.length(), 42 - arg1.length(), ' ') + arg1;
                }
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(arg1), false, false, 0, false, 0);
            }
            // The paid amount is always printed, also when it is zero.
            arg1 = invoiceData.getValuePaid().toStringFormatted("0.00");
            arg1 = TTools.strMinMax("Zapłacono: ", 42 - arg1.length(), 42 - arg1.length(), ' ') + arg1;
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(arg1), false, false, 0, false, 0);

            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Forma płatności:"), false, false, 0, false, 0);
            // The payment method text is wrapped at 42, one line per piece.
            for (String item : TTools.wrapWordsToStrings(invoiceData.getPaymentMethod(), 42)) {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(item), false, false, 0, false, 0);
            }
            printExEmptyLine(JRN_NOSLIP);

            // Signature lines for issuer and recipient, preceded by the cashier name, are printed
            // only when cfgIsVatInvoiceSignature is set. The same flag also changes the signature
            // field of the invoice header command.
            if (this.cfgIsVatInvoiceSignature) {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(invoiceData.getCashierName()), false, false, 0, true, 0);
                printExEmptyLine(JRN_NOSLIP);
                printExEmptyLine(JRN_NOSLIP);

                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("   ....................................   "), false, false, 0, false, 0);
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("       imię, nazwisko, podpis osoby       "), false, false, 0, false, 0);
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("  upoważnionej do wystawienia faktury VAT "), false, false, 0, false, 0);
                printExEmptyLine(JRN_NOSLIP);
                printExEmptyLine(JRN_NOSLIP);
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("   ....................................   "), false, false, 0, false, 0);
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("       imię, nazwisko, podpis osoby       "), false, false, 0, false, 0);
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("  upoważnionej do odbioru faktury VAT     "), false, false, 0, false, 0);
            }

            // Closes the printout. It is skipped if any line above throws, because there is no
            // finally block here.
            this.printExStop(JRN_NOSLIP);

        } catch (EFiscalPrinterException e) {
            // The printer exception is kept as the cause under an invoice-specific message.
            throw new EFiscalPrinterException("Błąd podczas wydruku faktury", e);
        }
    }

    /**
     * Wydrukuj zlecenie transportu lub odbioru własnego.
     *
     * @param def dane klienta
     * @param cookText opis zamówienia kuchennego
     * @param driverName nazwa kierowcy
     * @param pickupOrder odbiór własny
     * @param changed czy nastąpiły zmiany
     * @throws ETransportOrderException gdy wystąpi błąd podczas wydruku
     */
    @Override
    public void printTransportOrder(IPropertyCustomerDef def,
            String cookText, String driverName, boolean pickupOrder, boolean changed) throws ETransportOrderException {

        // Prints a transport order, or an own-pickup order when pickupOrder is true, with a
        // timestamp, customer data, address and kitchen text. Printer errors are rewrapped as
        // ETransportOrderException.
        final int JRN_NOSLIP = 200;
        final int HEADER_FONT = 1;

        try {

            // Starts the printout; the lines below go to channel 200 with font 1.
            this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

            // The title is chosen only by pickupOrder; changed adds one extra line under it.
            if (pickupOrder == true) {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("ODBIÓR WŁASNY"), true, false, 0, true, 0);
            } else {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("ZLECENIE TRANSPORTU"), true, false, 0, true, 0);
            }
            if (changed == true) {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("NASTĄPIŁY ZMIANY"), true, false, 0, true, 0);
            }
            // The timestamp is taken when the order is printed, as dd.MM.yyyy HH:mm.
            printExLine(JRN_NOSLIP, HEADER_FONT, TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), false, false, 0, true, 0);
            printExEmptyLine(JRN_NOSLIP);

            // Label and value are laid out by prepareLine for the full document width. The driver
            // line is skipped when the name is null or empty.
            if (def.getCustomerName() != null) {
                printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(
                        "Nazwa klienta:", def.getCustomerName(), getPrintDocumentLineSize()), false, false, 0, false, 0);
            }

            if ((driverName != null) && (driverName.length() > 0)) {
                printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(
                        "Nazwa kierowcy:", driverName, getPrintDocumentLineSize()), false, false, 0, false, 0);
            }

            // Phone and address lines appear only when the definition carries a customer object.
            ICustomer customer = def.getCustomer();
            if (customer != null) {
                if (customer.getPhoneNumber() != null) {
                    printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(
                            "Numer telefonu:", customer.getPhoneNumber(), getPrintDocumentLineSize()), false, false, 0, false, 0);
                }

                // utworz adres
                String adres = "";
                // City and ZIP code are joined with a newline into one string. Its length, newline
                // included, decides the layout below.
                if (customer.getCity() != null) {
                    adres += customer.getCity() + "\n";
                }
                if (customer.getZIPCode() != null) {
                    adres += customer.getZIPCode();
                }

                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Adres:"), false, false, 0, false, 0);
                // When the joined address is longer than 42 characters, city and ZIP code are
                // printed as two separate lines. Otherwise the joined string is printed as one
                // printExLine, and nothing is printed if both parts are missing. Example: a
                // 30-character city and a 6-character ZIP give 37 and use a single call.
                if (adres.length() > getPrintDocumentLineSize()) {
                    printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(customer.getCity()), false, false, 0, false, 0);
                    printExLine(JRN_NOSLIP, HEADER_FONT, customer.getZIPCode(), false, false, 0, false, 0);
                } else {
                    if (adres.length() > 0) {
                        printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(adres), false, false, 0, false, 0);
                    }
                }

                // Street, house and flat are wrapped at the document width, one line per piece.
                if (customer.getUlicaDomLokal() != null) {
                    String[] lines = TTools.wrapWordsToStrings(customer.getUlicaDomLokal(), getPrintDocumentLineSize());

                    for (String line : lines) {

                        printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(line), false, false, 0, false, 0);
                    }
                }
            }

            // Kitchen text gets a blank line before it and appears only when non-empty.
            if ((cookText != null) && (cookText.length() > 0)) {
                printExEmptyLine(JRN_NOSLIP);
                printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(
                        "Zamówienie kuchenne:", cookText, getPrintDocumentLineSize()), false, false, 0, false, 0);
            }

            this.printExStop(JRN_NOSLIP);

        } catch (EFiscalPrinterException e) {
            // The printer exception is kept as the cause under a confirmation-printing message.
            throw new ETransportOrderException(Messages.getInstance()
                    .getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Prints an unfiscalized preview of a receipt with item lines, a VAT table, tax and grand
     * totals, and optionally one summed discount line. No try block: a printer error leaves the
     * method directly, without printExStop.
     */
    @Override
    public void printPreliminaryBill(IFPPreliminaryBill pre) throws EFiscalPrinterException {

        final int JRN_NOSLIP = 200;
        final int HEADER_FONT = 1;
        final int BODY_FONT = 1;

        // Reused for the two sum lines and the discount summary at the end.
        String line = "";
        // Running total of per-item discounts, computed as undiscounted value minus discounted
        // value. It is printed at the end only when per-line discounts are not shown.
        INumber discount = TNumbersFactory.ZERO;

        this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

        printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("PARAGON"), true, false, 0, true, 0);
        printExEmptyLine(JRN_NOSLIP);

        // Sum of discounted item values, printed as the PLN total.
        INumber sumPln = TNumbersFactory.ZERO;

        for (IFPReceiptItem item : pre.getRecItems()) {

            // The item name takes a full 42-character line of its own. Quantity, price and value
            // go on the following line.
            printExLine(JRN_NOSLIP, BODY_FONT,
                    TTools.strMinMax(convertPl(item.getName()), getPrintDocumentLineSize(), getPrintDocumentLineSize(), ' '),
                    false, false, 0, false, 0);

            INumber itemCost = item.getPrice();
            INumber itemQiantity = item.getAmount();
            IFiscalPrinter.IFPDiscount disc = item.getDiscount();

            // calTotal is price times quantity rounded to 2 decimals. recTotal is the discounted
            // value from calculateItemValue with the configured rounding method. Their difference
            // is the item discount. Example: price 10.00, quantity 3 gives calTotal 30.00; if
            // calculateItemValue returns 27.00, calDisc is 3.00 and the running discount grows by
            // 3.00.
            INumber calTotal = itemCost.multiply(itemQiantity).round(2);
            INumber recTotal = calculateItemValue(itemQiantity, itemCost, disc,
                    getRecItemRoundupMethod());

            // A surcharge makes recTotal larger than calTotal, so calDisc and the running total
            // can go negative.
            INumber calDisc = calTotal.subtract(recTotal);
            discount = discount.add(calDisc);

            // Items whose discount value is zero skip both discount layouts and print price and
            // undiscounted value.
            if (!item.getDiscount().getValue().isZero()) {
                // With per-line discounts, the item shows quantity, undiscounted price and value.
                // A second line then shows "RABAT" with the discount negated when the discount
                // value is positive, or "NARZUT" with calDisc as is otherwise. Both discount lines
                // are 40 characters: 5+35 and 6+34.
                if (this.cfgPrintLineDiscount) {
                    // Layout: 8 spaces, quantity (9), " x ", price (9), two spaces, value (9), 40
                    // characters in total.
                    String newArg2 = String.format("        %9s x %9s  %9s", itemQiantity.toStringFormatted("0.00"),
                            itemCost.toStringFormatted("0.00"), calTotal.toStringFormatted("0.00"));

                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl(newArg2),
                            false, false, 0, false, 0);

                    if (item.getDiscount().getValue().isPositive()) {
                        newArg2 = String.format("RABAT%35s", calDisc.negate()
                                .toStringFormatted("0.00"));

                        printExLine(JRN_NOSLIP, BODY_FONT, convertPl(newArg2),
                                false, false, 0, false, 0);
                    } else {
                        newArg2 = String.format("NARZUT%34s", calDisc.toStringFormatted("0.00"));

                        printExLine(JRN_NOSLIP, BODY_FONT, convertPl(newArg2),
                                false, false, 0, false, 0);
                    }

                } else {
                    // Without per-line discounts, the price column shows the discounted value
                    // divided by quantity, rounded to 2 decimals. Example: 27.00 / 3 gives 9.00,
                    // so the line reads 3.00 x 9.00 = 27.00.
                    INumber itemValueWithDiscount = recTotal.divideStd(itemQiantity, 2);

                    String newArg2 = String.format("        %9s x %9s  %9s", itemQiantity.toStringFormatted("0.00"),
                            itemValueWithDiscount.toStringFormatted("0.00"), recTotal.toStringFormatted("0.00"));

                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl(newArg2),
                            false, false, 0, false, 0);

                }

            } else {

                String newArg2 = String.format("        %9s x %9s  %9s", itemQiantity.toStringFormatted("0.00"),
                        itemCost.toStringFormatted("0.00"), calTotal.toStringFormatted("0.00"));

                printExLine(JRN_NOSLIP, BODY_FONT, convertPl(newArg2),
                        false, false, 0, false, 0);

            }

            // The discounted value is added for every item, whichever layout was printed.
            sumPln = sumPln.add(recTotal);
        }

        INumber vatSum = TNumbersFactory.ZERO;
        printExLine(JRN_NOSLIP, BODY_FONT, "________________________________________", false, false, 0, false, 0);

        // One row per VAT record: rate value without decimals and '%', gross, then the tax value.
        // Format widths 15+4+1+1+10+1+8 give 40 characters. The tax values are summed for the
        // "Suma PTU" line.
        for (IFPVatRecord vatItem : pre.getRecVatTable()) {
            String newArg2 = String.format("SP. OP.        %4s%% %10s %8s",
                    vatItem.getRate().getValue().toStringFormatted("0"),
                    vatItem.getBrutto().toStringFormatted("0.00"),
                    vatItem.getValue().toStringFormatted("0.00"));

            printExLine(JRN_NOSLIP, BODY_FONT, convertPl(newArg2), false, false, 0, false, 0);
            vatSum = vatSum.add(vatItem.getValue());
        }

        // 18 spaces, the 10-character label and a 12-character amount give 40 characters. The PLN
        // line below uses the same layout.
        line = String.format("                  Suma PTU: %12s", vatSum.toStringFormatted("0.00"));
        printExLine(JRN_NOSLIP, BODY_FONT, convertPl(line), false, false, 0, false, 0);

        printExLine(JRN_NOSLIP, BODY_FONT, "________________________________________", false, false, 0, false, 0);
        line = String.format("                  Suma PLN: %12s", sumPln.toStringFormatted("0.00"));
        printExLine(JRN_NOSLIP, BODY_FONT, convertPl(line),
                false, false, 0, false, 0);

        // The summed discount appears only when it is non-zero and per-line discounts were not
        // printed, so a discount never appears twice. The label and the 15-character amount give
        // 40 characters.
        if (!discount.isZero() && !this.cfgPrintLineDiscount) {
            printExEmptyLine(JRN_NOSLIP);
            line = String.format("Udzielono rabatów łącznie%15s", discount.toStringFormatted("0.00"));

            printExLine(JRN_NOSLIP, BODY_FONT, convertPl(line),
                    false, false, 0, false, 0);
        }

        // Reached only when every line above succeeded.
        this.printExStop(JRN_NOSLIP);
    }

    /**
     * Prints an order-number slip with date, cashier, optional table, the number drawn as large
     * text lines and the number in plain digits. Printer errors are rewrapped as
     * EOrderNumberException.
     */
    @Override
    public void printOrderNumber(int number, String cashierName, String tableNo) throws EOrderNumberException {

        final int JRN_NOSLIP = 200;
        final int HEADER_FONT = 1;

        try {

            this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("NUMER ZLECENIA"), true, false, 0, true, 0);
            printExEmptyLine(JRN_NOSLIP);
            String timeMark = TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm");
            // "Data:" and padding take 24 characters, leaving 16 for the "dd.MM.yyyy HH:mm"
            // timestamp, 40 in total.
            printExLine(JRN_NOSLIP, HEADER_FONT, "Data:                   " + timeMark, false, false, 0, false, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, "Kasjer: " + TTools.strPadRight(cashierName, 32, ' '), false, false, 0, false, 0);
            if ((tableNo != null) && (tableNo.length() > 0)) {
                // The table line uses the three-argument printExLine, unlike the neighbouring
                // lines.
                printExLine(JRN_NOSLIP, HEADER_FONT, "Numer stolika:" + TTools.strPadRight(tableNo, 26, ' '));
            }

            printExEmptyLine(JRN_NOSLIP);
            // The big-number rendering from parseNumberToASCII gets a limit of 2 when
            // cfgOrderNumberLimit is set and -1 otherwise. Each returned string is printed as its
            // own line with the third and sixth printExLine flags set to true, like the title.
            String[] numberExText = TTools.parseNumberToASCII(number, cfgOrderNumberLimit ? 2 : -1);
            for (int i = 0; i < numberExText.length; i++) {

                printExLine(JRN_NOSLIP, HEADER_FONT, numberExText[i], true, false, 0, true, 0);
            }
            printExEmptyLine(JRN_NOSLIP);
            String arg1 = Integer.toString(number);
            if (cfgOrderNumberLimit) {
                // With the limit on, only the last two digits are printed: 1234 gives "34", while
                // 7 stays "7" because shorter numbers are not cut.
                arg1 = arg1.substring(arg1.length() > 2 ? arg1.length() - 2 : 0);
            }
            printExLine(JRN_NOSLIP, HEADER_FONT, "Numer: " + TTools.strPadRight(arg1, 33, ' '), false, false, 0, false, 0);

            this.printExStop(JRN_NOSLIP);

        } catch (EFiscalPrinterException e) {
            // The printer exception is kept as the cause.
            throw new EOrderNumberException("Błąd podczas wydruku raportu", e);
        }
    }

    /**
     * Wydrukuj raport kasjera. Dla typu innego niż EXTENDED używana jest
     * implementacja klasy bazowej.
     *
     * @param def dane raportu zmianowego
     * @throws EFiscalPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie wydrukować raportu.
     */
    @Override
    public void printCustomReport(IFPCustomShiftReportDef def) throws EFiscalPrinterException {

        // Only the "EXTENDED" report type is printed here; any other value hands the whole report
        // to the superclass and returns. The extended report prints header data, shift statistics
        // and cash movements, then sales, discounts, invoice, WZ and RW totals and per-currency
        // cash state. No try block wraps the printing, so errors leave the method without
        // printExStop.
        if (!this.cfgCashierShiftReportType.equals("EXTENDED")) {
            super.printCustomReport(def);
            return;
        }

        // The JVM default locale decides the cash-in/out type names: language "en", in any letter
        // case, selects English names, and every other language selects Polish.
        final String lineLang = Locale.getDefault().getLanguage();
        final int JRN_NOSLIP = 200;
        final int HEADER_FONT = 1;

        // When set, every optional line below is printed even with a zero value. When not set,
        // most lines appear only when their value is non-zero or their count is above zero.
        final boolean printZeroItems = def.isPrintZeroItems();

        this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

        printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("RAPORT KASJERA"), true, false, 0, true, 0);
        printExEmptyLine(JRN_NOSLIP);

        // The cashier line is laid out for 40 characters, while the other header lines use the
        // 42-character document width.
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(
                "Kasjer:", formatCashierName(def.getOperator()), 40));

        printExLine(JRN_NOSLIP, HEADER_FONT,
                prepareLine("Data:", TDateTimeFactory.createDateTime()
                        .toStringFormatted("dd.MM.yyyy HH:mm"), getPrintDocumentLineSize()));

        printExLine(JRN_NOSLIP, HEADER_FONT,
                prepareLine("Numer kasy:", def.getECRNumber(), getPrintDocumentLineSize()));

        printExLine(JRN_NOSLIP, HEADER_FONT,
                prepareLine("Zmianę otwarto:", def.getShiftBeginTime()
                        .toStringFormatted("yyyy-MM-dd HH:mm:ss"), getPrintDocumentLineSize()));

        printExLine(JRN_NOSLIP, HEADER_FONT,
                prepareLine("Zmianę zamknięto:", def.getShiftEndTime()
                        .toStringFormatted("yyyy-MM-dd HH:mm:ss"), getPrintDocumentLineSize()));

        printExEmptyLine(JRN_NOSLIP);

        printExLine(JRN_NOSLIP, HEADER_FONT, "----------------------------------------");

        // Shift length and receipts per hour are computed by TAdapterFiscalCustomReport from the
        // shift begin and end times, and the total receipt count for the rate.
        printExLine(JRN_NOSLIP, HEADER_FONT,
                prepareLine("Czas trwania zmiany:",
                        TAdapterFiscalCustomReport.calculateShiftLengthTime(
                                def.getShiftBeginTime(), def.getShiftEndTime()),
                        getPrintDocumentLineSize()));

        printExLine(JRN_NOSLIP, HEADER_FONT,
                prepareLine("Paragonów/godz.:",
                        TAdapterFiscalCustomReport.calculateReceiptPerHour(
                                def.getTotalReceiptCount(), def.getShiftBeginTime(),
                                def.getShiftEndTime()),
                        getPrintDocumentLineSize()));

        printExLine(JRN_NOSLIP, HEADER_FONT,
                prepareLine(
                        "Ilość parg. wystawionych:",
                        String.valueOf(def.getTotalReceiptCount()),
                        getPrintDocumentLineSize()));

        printExLine(JRN_NOSLIP, HEADER_FONT,
                prepareLine(
                        "Ilość parg. anulowanych:",
                        String.valueOf(def.getTotalCanceledReceiptCount()),
                        getPrintDocumentLineSize()));

        printExLine(JRN_NOSLIP, HEADER_FONT,
                prepareLine("Ilość pozycji wystornowanych:",
                        String.valueOf(def.getTotalStornoCount()),
                        getPrintDocumentLineSize()));

        printExLine(JRN_NOSLIP, HEADER_FONT,
                prepareLine("Ilość sprz. sztuk na parg.:",
                        def.getTotalReceiptItemsCount().toStringFormattedNoTrailingZeros(4),
                        getPrintDocumentLineSize()));

        printExLine(JRN_NOSLIP, HEADER_FONT,
                prepareLine("Ilość faktur VAT wyst.:",
                        String.valueOf(def.getTotalInvoiceVATCount()),
                        getPrintDocumentLineSize()));

        printExLine(JRN_NOSLIP, HEADER_FONT, "----------------------------------------");

        // The cash-in block appears when forced, when its total is non-zero, or when there is at
        // least one typed entry, even if the total is zero. Its first line prints only the total
        // value, although its label announces count and value.
        if (printZeroItems
                || (!def.getTotalCashIn().isZero())
                || (def.getCashInByExtType().length > 0)) {
            printExLine(JRN_NOSLIP, HEADER_FONT,
                    prepareLine("Wpłaty (ilość/wartość):",
                            def.getTotalCashIn().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));

            // One line per cash-in type: " - " plus the localized type name, then "count / value".
            // Example: 3 entries worth 150.00 give "3 / 150.00".
            for (IFPCashInOutByExtType cashInType : def.getCashInByExtType()) {
                String prefix = "";

                if (lineLang.equalsIgnoreCase("en")) {
                    prefix = " - " + TPcmTypWplatWyplat.getNameEN(cashInType.getExtType());
                } else {
                    prefix = " - " + TPcmTypWplatWyplat.getNamePL(cashInType.getExtType());
                }

                int item = cashInType.getCount();
                printExLine(
                        JRN_NOSLIP,
                        HEADER_FONT,
                        prepareLine(prefix, Integer.toString(item) + " / "
                                + cashInType.getValue().toStringFormatted("0.00"),
                                getPrintDocumentLineSize()));
            }
        }

        // Cash-out uses the same rules and layout as the cash-in block above.
        if (printZeroItems
                || (!def.getTotalCashOut().isZero())
                || (def.getCashOutByExtType().length > 0)) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("Wypłaty (ilość/wartość):",
                            def.getTotalCashOut().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));

            for (IFPCashInOutByExtType cashOutType : def.getCashOutByExtType()) {
                String prefix = "";

                if (lineLang.equalsIgnoreCase("en")) {
                    prefix = " - " + TPcmTypWplatWyplat.getNameEN(cashOutType.getExtType());
                } else {
                    prefix = " - " + TPcmTypWplatWyplat.getNamePL(cashOutType.getExtType());
                }

                printExLine(
                        JRN_NOSLIP,
                        HEADER_FONT,
                        prepareLine(prefix,
                                Integer.toString(cashOutType.getCount()) + " / "
                                + cashOutType.getValue().toStringFormatted("0.00"),
                                getPrintDocumentLineSize()));
            }
        }

        if (printZeroItems
                || (!def.getTotalCashSale().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("Gotówka ze sprzedaży det.:", def.getTotalCashSale()
                            .toStringFormatted("0.00"), getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalChange().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("Wydane reszty: (sprzed. det.)", def.getTotalChange()
                            .toStringFormatted("0.00"), getPrintDocumentLineSize()));

        }

        // doładowania i rachunki
        if (printZeroItems
                || (def.getTotalPrepaidCount() > 0)) {
            // Prepaid top-ups and bills have separate count and value lines. The count lines test
            // count > 0, the value lines test a non-zero value.
            printExLine(JRN_NOSLIP, HEADER_FONT,
                    prepareLine("Ilość sprz. doładowań:", String.valueOf(def.getTotalPrepaidCount()),
                            getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalPrepaid().isZero())) {
            printExLine(JRN_NOSLIP, HEADER_FONT,
                    prepareLine("Wartość doładowań:", def.getTotalPrepaid()
                            .toStringFormatted("0.00"), getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (def.getTotalBillCount() > 0)) {
            printExLine(JRN_NOSLIP, HEADER_FONT,
                    prepareLine("Ilość sprz. rachunków:", String.valueOf(def.getTotalBillCount()),
                            getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalBill().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("Wartość rachunków:",
                            def.getTotalBill().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalCashInForBill().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("Gotówka z rachunków:",
                            def.getTotalCashInForBill().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalDeposit().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("Opakowania sprzedane:", def.getTotalDeposit()
                            .toStringFormatted("0.00"), getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalDepositReturned().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("Opakowania zwrócone:",
                            def.getTotalDepositReturned().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalSale().isZero())) {
            printExLine(JRN_NOSLIP, HEADER_FONT,
                    prepareLine("Sprzedaż cał. det.:", def.getTotalSale()
                            .toStringFormatted("0.00"), getPrintDocumentLineSize()));
        }

        // Sale without packages is the total sale minus sold deposits plus returned deposits.
        // Example: sale 100.00, deposits 5.00, returned 2.00 gives 97.00. The same expression is
        // computed twice, once for the test and once for printing.
        if (printZeroItems
                || (!def.getTotalSale().subtract(def.getTotalDeposit())
                        .add(def.getTotalDepositReturned()).isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine(
                            "Sprzedaż cał.(bez opk) det.:",
                            def.getTotalSale().subtract(def.getTotalDeposit())
                                    .add(def.getTotalDepositReturned())
                                    .toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        // Revenue without returns is the total sale minus cash-out tied to returns. Example:
        // 100.00 minus 10.00 gives 90.00.
        if (printZeroItems
                || (!def.getTotalSale()
                        .subtract(def.getTotalCashOutConnectedWithReturns()).isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("Utarg bez zwrotów:",
                            def.getTotalSale()
                                    .subtract(
                                            def.getTotalCashOutConnectedWithReturns())
                                    .toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        // The blank line separates sales from the discount and invoice lines.
        printExEmptyLine(JRN_NOSLIP);

        if (printZeroItems
                || (!def.getTotalDiscount().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("Rabaty łącznie (sprz. det.):",
                            def.getTotalDiscount().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalValueDiscount().isZero())) {
            printExLine(JRN_NOSLIP, HEADER_FONT,
                    prepareLine("Rabaty kwotowe (sprz. det.):",
                            def.getTotalValueDiscount().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalPercentDiscount().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("Rabaty procentowe (sprz. det.):",
                            def.getTotalPercentDiscount().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        // Count fields are compared through intValue and printed with toString. Amount fields use
        // isZero and "0.00".
        if (printZeroItems
                || (def.getReceiptWithDiscountCount().intValue() > 0)) {
            printExLine(JRN_NOSLIP, HEADER_FONT,
                    prepareLine("Ilość paragonów z rabatami:", def.getReceiptWithDiscountCount()
                            .toString(), getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalInvoiceVat().isZero())) {
            printExLine(JRN_NOSLIP, HEADER_FONT,
                    prepareLine("Wartość faktur VAT:", def.getTotalInvoiceVat()
                            .toStringFormatted("0.00"), getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalInvoiceVatCash().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine(" - zapłacone gotówką",
                            def.getTotalInvoiceVatCash().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalInvoiceVatPaymentCard().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine(" - zapłacone kartą",
                            def.getTotalInvoiceVatPaymentCard().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalInvoiceVatPaymentCardDebit().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("    - Karta płat.",
                            def.getTotalInvoiceVatPaymentCardDebit().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalInvoiceVatPaymentCardCredit().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("    - Karta kred.",
                            def.getTotalInvoiceVatPaymentCardCredit().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getTotalInvoiceVatMoneyTransfer().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine(" - zapłacone przelewem",
                            def.getTotalInvoiceVatMoneyTransfer().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        // The WZ block prints count and total on one line, then one line per payment type from
        // getWZByPaymentType. The per-type lines appear only inside this block, so with a zero
        // count and printZeroItems unset none of them are printed.
        if (printZeroItems
                || (def.getWZCount().intValue() > 0)) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("WZ (ilość / wartość:)",
                            def.getWZCount().toString() + " / "
                            + def.getWZTotal().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));

            for (IFPWZByPaymentType pay : def.getWZByPaymentType()) {
                printExLine(JRN_NOSLIP, HEADER_FONT,
                        prepareLine(" " + pay.getName(), pay.getCountValue(),
                                getPrintDocumentLineSize()));
            }
        }

        if (printZeroItems
                || (def.getWZParCount().intValue() > 0)) {
            printExLine(JRN_NOSLIP, HEADER_FONT,
                    prepareLine("Ilość WZ parag.", def.getWZParCount().toString(),
                            getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getWZParTotal().isZero())) {
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    prepareLine("Wartość WZ parg.", def.getWZParTotal()
                            .toStringFormatted("0.00"), getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (def.getRWCount().intValue() > 0)) {
            printExLine(JRN_NOSLIP, HEADER_FONT,
                    prepareLine("Ilość RW", def.getRWCount().toString(),
                            getPrintDocumentLineSize()));
        }

        if (printZeroItems
                || (!def.getRWTotal().isZero())) {
            printExLine(JRN_NOSLIP, HEADER_FONT,
                    prepareLine("Wartość RW", def.getRWTotal().toStringFormatted("0.00"),
                            getPrintDocumentLineSize()));
        }

        // This separator is 38 dashes, shorter than the 40-dash separators above.
        printExLine(JRN_NOSLIP, HEADER_FONT, "--------------------------------------");
        // Each default-currency entry gets its own block, headed by a centred label. The block
        // appears when forced or when any of its eight amounts is non-zero. Inside it, each amount
        // line follows its own zero test.
        for (IFPPayment payment : def.getPaymentInfo()) {
            if (payment.isDefaultCurrency()) {
                INumber cardInCurrency = payment.getCardInCurrency();
                INumber creditInCurrency = payment.getCreditInCurrency();
                INumber checkInCurrency = payment.getCheckInCurrency();
                INumber couponInCurrency = payment.getCouponInCurrency();
                INumber moneyTransferInCurrency = payment.getMoneyTransferInCurrency();
                INumber residualInCurrency = payment.getResidualInCurrency();
                INumber changeInCurrency = payment.getChangeInCurrency();
                INumber cashInCurrency = payment.getCashInCurrency();

                if (printZeroItems
                        || (!cardInCurrency.isZero()) || (!creditInCurrency.isZero()) || (!checkInCurrency.isZero())
                        || (!couponInCurrency.isZero()) || (!moneyTransferInCurrency.isZero()) || (!residualInCurrency.isZero())
                        || (!changeInCurrency.isZero()) || (!cashInCurrency.isZero())) {

                    // The label passes through convertPl before centring, so centring works on the
                    // converted text.
                    String currencyName = "Waluta domyślna";
                    String line = TTools.strCenter(convertPl(currencyName),
                            getPrintDocumentLineSize(), ' ');
                    printExLine(JRN_NOSLIP, HEADER_FONT, line);

                    if (printZeroItems
                            || (!cardInCurrency.isZero())) {
                        printExLine(
                                JRN_NOSLIP,
                                HEADER_FONT,
                                prepareLine("Karty płatnicze:", cardInCurrency.toStringFormatted("0.00"),
                                        getPrintDocumentLineSize()));
                    }

                    if (printZeroItems
                            || (!creditInCurrency.isZero())) {
                        printExLine(
                                JRN_NOSLIP,
                                HEADER_FONT,
                                prepareLine("Karty kredytowe:", creditInCurrency.toStringFormatted("0.00"),
                                        getPrintDocumentLineSize()));
                    }

                    if (printZeroItems
                            || (!checkInCurrency.isZero())) {
                        printExLine(JRN_NOSLIP, HEADER_FONT,
                                prepareLine("Czeki:", checkInCurrency.toStringFormatted("0.00"),
                                        getPrintDocumentLineSize()));
                    }

                    if (printZeroItems
                            || (!couponInCurrency.isZero())) {
                        printExLine(JRN_NOSLIP, HEADER_FONT,
                                prepareLine("Bony:", couponInCurrency.toStringFormatted("0.00"),
                                        getPrintDocumentLineSize()));
                    }

                    if (printZeroItems
                            || (!moneyTransferInCurrency.isZero())) {
                        printExLine(
                                JRN_NOSLIP,
                                HEADER_FONT,
                                prepareLine("Przelewy (paragony):",
                                        payment.getMoneyTransferInCurrency()
                                                .toStringFormatted("0.00"),
                                        getPrintDocumentLineSize()));
                    }

                    if (printZeroItems
                            || (!residualInCurrency.isZero())) {
                        printExLine(JRN_NOSLIP, HEADER_FONT,
                                prepareLine("Inne f. płat.:", residualInCurrency.toStringFormatted("0.00"),
                                        getPrintDocumentLineSize()));

                    }

                    if (printZeroItems
                            || (!changeInCurrency.isZero())) {
                        printExLine(
                                JRN_NOSLIP,
                                HEADER_FONT,
                                prepareLine("Wydane reszty gotówką:", changeInCurrency.toStringFormatted("0.00"),
                                        getPrintDocumentLineSize()));
                    }

                    if (printZeroItems
                            || (!cashInCurrency.isZero())) {
                        printExLine(
                                JRN_NOSLIP,
                                HEADER_FONT,
                                prepareLine("STAN KASY:", cashInCurrency.toStringFormatted("0.00"),
                                        getPrintDocumentLineSize()));
                    }

                }
            }
        }

        // Foreign-currency blocks follow all default-currency blocks. Each shows the centred
        // currency code, the rate to 4 decimals, change given and cash state. Once a block is
        // shown, all four lines print, zero values included.
        for (IFPPayment payment : def.getPaymentInfo()) {
            if (!payment.isDefaultCurrency()) {
                INumber changeInCurrency = payment.getChangeInCurrency();
                INumber cashInCurrency = payment.getCashInCurrency();

                if (printZeroItems
                        || (!changeInCurrency.isZero()) || (!cashInCurrency.isZero())) {

                    printExLine(JRN_NOSLIP, HEADER_FONT,
                            TTools.strCenter(convertPl(payment.getCurrencyCode()),
                                    getPrintDocumentLineSize(), ' '));

                    printExLine(
                            JRN_NOSLIP,
                            HEADER_FONT,
                            prepareLine("Aktualny kurs:", payment.getCurrencyRate()
                                    .toStringFormatted("0.0000"), getPrintDocumentLineSize()));

                    printExLine(JRN_NOSLIP, HEADER_FONT,
                            prepareLine("Wydane reszty tą walutą:", changeInCurrency.toStringFormatted("0.00"),
                                    getPrintDocumentLineSize()));

                    printExLine(JRN_NOSLIP, HEADER_FONT,
                            prepareLine("STAN KASY:", cashInCurrency.toStringFormatted("0.00"),
                                    getPrintDocumentLineSize()));
                }
            }
        }

        // Reached only if no line above threw.
        this.printExStop(JRN_NOSLIP);

    }

    /**
     * Wydrukuj potwierdzenie wydania karty.
     *
     * @param data dane potwierdzenia
     * @throws EConfirmationException gdy wystąpi błąd podczas wydruku
     */
    @Override
    public void printConfirmation(IConfirmationAddNewCardPrintData data) throws EConfirmationException {

        // Prints a card issue confirmation: title, card number, current time, then header, content
        // and footer texts, each wrapped at the document width. Printer errors are rewrapped as
        // EConfirmationException.
        final int JRN_NOSLIP = 200;
        final int HEADER_FONT = 1;

        try {

            // The printout starts with a blank line before the title, unlike most other printouts
            // here.
            this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);
            this.printExEmptyLine(JRN_NOSLIP);

            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("POTWIERDZENIE WYDANIA KARTY"), true, false, 0, true, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("NR: ") + data.getCardNumber(), true, false, 0, true, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), false, false, 0, true, 0);
            printExEmptyLine(JRN_NOSLIP);

            // Each of the three texts is followed by a blank line only when wrapping produced at
            // least one line, so an empty section leaves no extra gap. The same test repeats for
            // content and footer.
            String[] tmpText = TTools.wrapWordsToStrings(data.getHeader(), getPrintDocumentLineSize());
            if (tmpText.length > 0) {
                for (String item : tmpText) {
                    printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(item), false, false, 0, false, 0);
                }
                printExEmptyLine(JRN_NOSLIP);
            }

            tmpText = TTools.wrapWordsToStrings(data.getContent(), getPrintDocumentLineSize());
            if (tmpText.length > 0) {
                for (String item : tmpText) {
                    printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(item), false, false, 0, false, 0);
                }
                printExEmptyLine(JRN_NOSLIP);
            }

            tmpText = TTools.wrapWordsToStrings(data.getFooter(), getPrintDocumentLineSize());
            if (tmpText.length > 0) {
                for (String item : tmpText) {
                    printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(item), false, false, 0, false, 0);
                }
                printExEmptyLine(JRN_NOSLIP);
            }

            this.printExStop(JRN_NOSLIP);

        } catch (EFiscalPrinterException e) {
            // The printer exception is kept as the cause under a report message.
            throw new EConfirmationException("Błąd podczas wydruku raportu", e);
        }
    }

    /**
     * Wydrukuj podany tekst jako wydruk niefiskalny.
     *
     * @param lines lista linii tekstu do wydruku
     * @param footerLine linia stopki
     * @throws EFiscalPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie wydrukować tekstu
     */
    @Override
    public void printDocument(String[] lines, String footerLine) throws EFiscalPrinterException {

        // Prints caller-supplied text lines as a non-fiscal document, with an optional footer.
        // There is no try block, so an error leaves without printExStop.
        final int JRN_NOSLIP = 200;

        this.printExStart(JRN_NOSLIP, 1, 12);

        // All input lines are first split into chunks of the document width and gathered here.
        // Printing starts only after every line has been split.
        List<String> lineTxtList = new ArrayList<>();

        int lineLength = getPrintDocumentLineSize();
        // TTools.split cuts each input line at 42 characters, so one long line becomes several
        // printed lines.
        for (String line : lines) {
            lineTxtList.addAll(Arrays.asList(TTools.split(line, lineLength)));
        }

        // Each chunk passes through convertPl and strMinMax with 42 as both limits, after
        // splitting.
        for (String line : lineTxtList) {
            line = convertPl(line);
            line = TTools.strMinMax(line, lineLength, lineLength, ' ');

            printExLine(JRN_NOSLIP, 1, line, false, false, 0, false, 0);
        }

        // A non-empty footer goes out through the three-argument printExLine with channel value
        // 254 and font 0, unlike the body lines on channel 200.
        if (footerLine != null && footerLine.length() > 0) {
            printExLine(254, 0, footerLine);
        }
        this.printExStop(JRN_NOSLIP);

    }

    /**
     * Wpłata / wypłata.
     *
     * @param receive za true wpłata, za false - wypłata
     * @param operator obiekt klasy IFPOperator reprezentujący operatora
     * @param posName stanowisko kasowe
     * @param client opis klienta (może być pusty)
     * @param comment komentarz (może być pusty)
     * @param payment dane o płatności
     * @throws EFiscalPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie przeprowadzić wpłaty / wypłaty
     */
    @Override protected void cashInOut(boolean receive, IFiscalPrinter.IFPOperator operator, String posName, String client, String comment,
            IFiscalPrinter.IFPCurrencyPayment[] payment)
            throws EFiscalPrinterException {

        // Prints a cash-in or cash-out slip, chosen by receive, with cashier, position, optional
        // client, one line per currency amount and an optional comment. Printer errors are
        // rewrapped with a report message.
        final int JRN_NOSLIP = 200;
        final int HEADER_FONT = 1;

        try {

            this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

            if (receive == true) {
                this.printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("WPŁATA"), true, false, 0, true, 0);
            } else {
                this.printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("WYPŁATA"), true, false, 0, true, 0);
            }

            // Cashier and position lines are always printed. The client line only when client is
            // non-empty.
            this.printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(
                    "Kasjer:", operator.getName(), getPrintDocumentLineSize()), false, false, 0, false, 0);

            this.printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(
                    "Kasa:", posName, getPrintDocumentLineSize()), false, false, 0, false, 0);

            if ((client != null) && (client.length() > 0)) {
                this.printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(
                        "Klient:", client, getPrintDocumentLineSize()), false, false, 0, false, 0);
            }

            // Each currency payment prints its value with two decimals followed by its currency
            // code. Example: 200 and PLN give "200.00 PLN".
            for (IFiscalPrinter.IFPCurrencyPayment pay : payment) {

                String arg = (receive == true ? "Wpłata środków:" : "Wypłata środków:");

                this.printExLine(
                        JRN_NOSLIP,
                        HEADER_FONT,
                        prepareLine(convertPl(arg),
                                pay.getValue().toStringFormatted("0.00") + " " + pay.getCode(),
                                getPrintDocumentLineSize()), false, false, 0, false, 0);
            }

            // Comments of up to 25 characters go on the same line as the label. Longer comments
            // get a label line and are wrapped at the document width, each piece passing through
            // convertPl.
            if ((comment != null) && (comment.length() > 0)) {
                if (comment.length() <= 25) {
                    this.printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Komentarz:",
                            comment, getPrintDocumentLineSize()), false, false, 0, false, 0);
                } else {
                    this.printExLine(JRN_NOSLIP, HEADER_FONT, "Komentarz:", false, false, 0, false, 0);
                    String[] wrappedLine = TTools.wrapWordsToStrings(comment, getPrintDocumentLineSize());
                    for (String line : wrappedLine) {
                        this.printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(line), false, false, 0, false, 0);
                    }
                }
            }

            this.printExStop(JRN_NOSLIP);

        } catch (EFiscalPrinterException e) {
            // The printer exception is kept as the cause.
            throw new EFiscalPrinterException("Błąd podczas wydruku raportu", e);
        }
    }

    /**
     * Wydrukuj dzienny raport transakcji kartowych.
     *
     * @param data dane raportu
     * @param reportMode rodzaj raportu
     * @throws ECardPaymentPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie wydrukować raportu.
     */
    @Override
    public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData data, ICardPaymentPrinter.REPORT_MODE reportMode)
            throws ECardPaymentPrinterException {

        // Prints the daily card-payment summary: date, receipt range, TID and MID, the count and
        // amount for each transaction kind, and cashback. An optional transaction list follows,
        // with a layout that depends on reportMode. Printer errors become
        // ECardPaymentPrinterException.
        final int JRN_NOSLIP = 200;
        final int HEADER_FONT = 1;
        final int BODY_FONT = 1;

        try {

            this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("ZAMKNIĘCIE DNIA"), true, false, 0, true, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, data.getDate().toStringFormatted("dd.MM.yyyy HH:mm"), true, false, 0, true, 0);
            printExEmptyLine(JRN_NOSLIP);

            // Receipt range, TID and MID values are printed as supplied, each laid out by
            // prepareLine at the document width.
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("od rach.:", data.getReceiptBegin(), getPrintDocumentLineSize()), false, false, 0, false, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("do rach.:", data.getReceiptEnd(), getPrintDocumentLineSize()), false, false, 0, false, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("TID:", data.getTID(), getPrintDocumentLineSize()), false, false, 0, false, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("MID:", data.getMID(), getPrintDocumentLineSize()), false, false, 0, false, 0);

            printExEmptyLine(JRN_NOSLIP);

            // Column heading for count and amount. The value columns below use a 3-character
            // count, a space and an 8-character amount.
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("", "ilość   kwota", getPrintDocumentLineSize()), false, false, 0, false, 0);
            // Example: 5 sales worth 123.40 give the count padded to 3, a space, and the amount
            // padded to 8. Cancellations, refunds, refund cancellations, the total and cashback
            // use the same layout.
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(
                    "Sprzedaż:", TTools.strPadRight(Integer.toString(data.getSaleNumber()), 3, ' ') + " " + TTools.strPadRight(data.getSaleAmount().toStringFormatted("0.00"), 8, ' '), getPrintDocumentLineSize()), false, false, 0, false, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(
                    "Sprzedaż anul:", TTools.strPadRight(Integer.toString(data.getSaleCancelNumber()), 3, ' ') + " " + TTools.strPadRight(data.getSaleCancelAmount().toStringFormatted("0.00"), 8, ' ' ), getPrintDocumentLineSize()), false, false, 0, false, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(
                    "Zwrot:", TTools.strPadRight(Integer.toString(data.getRefundNumber()), 3, ' ') + " " + TTools.strPadRight(data.getRefundAmount().toStringFormatted("0.00"), 8, ' ' ), getPrintDocumentLineSize()), false, false, 0, false, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(
                    "Zwrot anul.:", TTools.strPadRight(Integer.toString(data.getRefundCancelNumber()), 3, ' ') + " " + TTools.strPadRight(data.getRefundCancelAmount().toStringFormatted("0.00"), 8, ' ' ), getPrintDocumentLineSize()), false, false, 0, false, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, "-------------------------------------", false, false, 0, false, 0);
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(
                    "Razem:", TTools.strPadRight(Integer.toString(data.getTotalNumber()), 3, ' ') + " " + TTools.strPadRight(data.getTotalAmount().toStringFormatted("0.00"), 8, ' ' ), getPrintDocumentLineSize()), false, false, 0, false, 0);

            printExEmptyLine(JRN_NOSLIP);
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Wypłata got.:", TTools.strPadRight(Integer.toString(data.getCashBackNumber()), 3, ' ') + " " + TTools.strPadRight(data.getCashBackAmount().toStringFormatted("0.00"), 8, ' ' ),
                    getPrintDocumentLineSize()), false, false, 0, false, 0);
            printExEmptyLine(JRN_NOSLIP);

            // wypisz transakcje
            if ((cfgPrintTransactionsOnSPReport) || (reportMode != ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED)) {
                // The transaction list appears when cfgPrintTransactionsOnSPReport is set or the
                // mode is anything other than SIMPLIFIED. In SIMPLIFIED mode with the flag set,
                // and in UNKNOWN mode with the flag unset, the list heading and closing dashes
                // print but the inner branches print no transactions.
                printExLine(JRN_NOSLIP, HEADER_FONT, "--------------TRANSAKCJE-------------", false, false, 0, false, 0);

                for (TCardPaymentDailyReportData.TDailyReportTransaction tran : data.getTransactions()) {

                    String tt = "";
                    // Transaction types become short codes: sale S, sale cancel SC, refund R,
                    // refund cancel RC, and UN for any other value.
                    switch (tran.getType()) {
                        case SALE:
                            tt = "S";

                            break;
                        case SALE_CANCEL:
                            tt = "SC";

                            break;
                        case REFUND:
                            tt = "R";

                            break;
                        case REFUND_CANCEL:
                            tt = "RC";

                            break;
                        default:
                            tt = "UN";

                            break;
                    }

                    // EXTENDED mode, or UNKNOWN mode with the flag set, prints three lines and a
                    // blank line per transaction. The first line holds code (2), transaction
                    // number (10) and time (24).
                    if ((reportMode == ICardPaymentPrinter.REPORT_MODE.EXTENDED)
                            || ((reportMode == ICardPaymentPrinter.REPORT_MODE.UNKNOWN)
                            && (cfgPrintTransactionsOnSPReport))) {

                        // line 1
                        String line = String.format("%-2s %10s %24s",
                                tt,
                                tran.getTransactionNumber(),
                                tran.getDate().toStringFormatted("HH:mm dd.MM.yy"));

                        // strMax with the document width is applied to each line of the detailed
                        // layout.
                        line = TTools.strMax(line, getPrintDocumentLineSize());

                        printExLine(JRN_NOSLIP, BODY_FONT, line, false, false, 0, false, 0);


                        /// line 2
                        line = String.format("%16s %11s %9s",
                                TTools.strMax(tran.getCardNumber(), 16),
                                TTools.strMax(tran.getCardName(), 11),
                                tran.getAmount().toStringFormatted("0.00"));

                        // The second line holds card number (16), card name (11) and amount (9).
                        printExLine(JRN_NOSLIP, BODY_FONT, TTools.strMax(line, getPrintDocumentLineSize()), false, false, 0, false, 0);

                        // line 3 - dane autoryzacji, a gdy ich brak powtórzona linia 2
                        if (tran.getAuthorizationCode().length() > 0
                                || tran.getAuthorizationMethod().length() > 0
                                || tran.getCardReadMethod().length() > 0) {

                            // The third line holds authorization code (16), method (4) and card
                            // read method (4) when any of them is non-empty. That 26-character
                            // text then gets the cashback amount in an 11-character column.
                            line = String.format("%-16s %-4s %4s",
                                    TTools.strMax(tran.getAuthorizationCode(), 16),
                                    TTools.strMax(tran.getAuthorizationMethod(), 4),
                                    TTools.strMax(tran.getCardReadMethod(), 4)
                            );
                        }

                        // %26s pads the text to 26 characters and the cashback takes 11 more after
                        // a space.
                        line = String.format("%26s %11s", line, tran.getCashback().toStringFormatted("0.00"));
                        line = TTools.strMax(line, getPrintDocumentLineSize());
                        printExLine(JRN_NOSLIP, BODY_FONT, line, false, false, 0, false, 0);

                        printExEmptyLine(JRN_NOSLIP);

                    } else if (reportMode == ICardPaymentPrinter.REPORT_MODE.NORMAL) {
                        // NORMAL mode prints one line per transaction: code, card name (7),
                        // transaction number (8), cashback (9) and amount (9), 38 characters in
                        // total.
                        String line = String.format("%-2s %7s%8s %9s %9s",
                                tt,
                                TTools.strMax(tran.getCardName(), 7),
                                tran.getTransactionNumber(),
                                tran.getCashback().toStringFormatted("0.00"),
                                tran.getAmount().toStringFormatted("0.00"));

                        line = TTools.strMax(line, getPrintDocumentLineSize());
                        printExLine(JRN_NOSLIP, BODY_FONT, line, false, false, 0, false, 0);
                    }
                }

                printExLine(JRN_NOSLIP, HEADER_FONT, "-------------------------------------", false, false, 0, false, 0);
            }

            this.printExStop(JRN_NOSLIP);

        } catch (EFiscalPrinterException e) {
            // The printer exception is kept as the cause under a report message.
            throw new ECardPaymentPrinterException("Błąd podczas wydruku raportu", e);
        }
    }

    /**
     * Wydrukuj pokwitowanie transakcji kartowej z podpisem.
     *
     * @param data dane transakcji
     * @param copy czy drukowana jest kopia
     * @throws ECardPaymentPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie wydrukować pokwitowania.
     */
    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {

        // DCC data, meaning both a non-null, non-zero currency amount and a non-null, non-zero
        // conversion rate, sends the slip to printRTASDCC. printRTAP and printRTAN use the same
        // test. Otherwise a signature slip is printed: header, an account debit or credit line, a
        // signature line and the footer.
        if ((data.getDCC_CurrencyAmount() != null) && (!data.getDCC_CurrencyAmount().isZero()) && (data.getDCC_ConversionRate() != null) && (!data.getDCC_ConversionRate().isZero())) {
            printRTASDCC(data, copy);
        } else {

            final int JRN_NOSLIP = 200;
            final int HEADER_FONT = 1;
            final int BODY_FONT = 1;

            try {

                // printExStart sits outside the inner try, so printExStop in finally runs only if
                // the printout was opened, and then it runs even when a line fails.
                this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

                try {

                    printEFTHeader(JRN_NOSLIP, data, false);

                    printExEmptyLine(JRN_NOSLIP);

                    // Type "R" prints the credit-my-account request; every other type prints the
                    // debit request.
                    if (data.getTransactionType().compareTo("R") == 0) {
                        printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Proszę uznać moje konto"), false, false, 0, true, 0);
                    } else {
                        printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Proszę obciążyć moje konto"), false, false, 0, true, 0);
                    }
                    printExEmptyLine(JRN_NOSLIP);
                    printExEmptyLine(JRN_NOSLIP);
                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl("  ..................................  "), false, false, 0, true, 0);
                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl("podpis"), false, false, 0, true, 0);

                    // The footer adds the copy or original marker and any EMV fields.
                    printEFTFooter(JRN_NOSLIP, data, copy);

                } finally {
                    this.printExStop(JRN_NOSLIP);
                }
            } catch (EFiscalPrinterException e) {
                // The original message is reused for the card-payment exception, with the printer
                // exception as cause.
                throw new ECardPaymentPrinterException(e.getMessage(), e);
            }
        }
    }

    /**
     * Wydrukuj pokwitowanie transakcji kartowej z elementami DCC (Dynamic
     * Currency Conversion).
     *
     * @param data dane transakcji
     * @param copy czy drukowana jest kopia
     * @throws ECardPaymentPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie wydrukować pokwitowania.
     */
    @Override
    public void printRTASDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {

        // DCC signature slip: DCC header, then either a signature-confirmed line (copy) or a blank
        // signature field, then the DCC footer. printExStop runs in finally once the printout is
        // open.
        final int JRN_NOSLIP = 200;
        final int HEADER_FONT = 1;
        final int BODY_FONT = 1;

        try {
            this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

            try {

                printEFTHeaderDCC(JRN_NOSLIP, data, false);

                printExEmptyLine(JRN_NOSLIP);
                // The copy carries the text confirming the signature in place of the blank
                // signature field that the original has.
                if (copy == true) {
                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Signature is correct"), false, false, 0, true, 0);
                    printExEmptyLine(JRN_NOSLIP);
                } else {
                    printExEmptyLine(JRN_NOSLIP);
                    printExEmptyLine(JRN_NOSLIP);
                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl("  ..................................  "), false, false, 0, true, 0);
                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Cardholder signature"), false, false, 0, true, 0);
                    printExEmptyLine(JRN_NOSLIP);
                }

                printEFTFooterDCC(JRN_NOSLIP, data, copy);

            } finally {
                this.printExStop(JRN_NOSLIP);
            }
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }

    /**
     * Wydrukuj pokwitowanie transakcji kartowej z PIN.
     *
     * @param data dane transakcji
     * @param copy czy drukowana jest kopia
     * @throws ECardPaymentPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie wydrukować pokwitowania.
     */
    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {

        // PIN slip. It uses the same DCC test and delegation as printRTAS. Otherwise it prints the
        // header, two lines confirming the transaction and PIN, and the footer.
        if ((data.getDCC_CurrencyAmount() != null) && (!data.getDCC_CurrencyAmount().isZero()) && (data.getDCC_ConversionRate() != null) && (!data.getDCC_ConversionRate().isZero())) {
            printRTAPDCC(data, copy);
        } else {

            final int JRN_NOSLIP = 200;
            final int HEADER_FONT = 1;
            final int BODY_FONT = 1;

            try {
                this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

                try {
                    printEFTHeader(JRN_NOSLIP, data, false);

                    printExEmptyLine(JRN_NOSLIP);

                    // No signature field is printed here, only the confirmation text.
                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Transakcja potwierdzona"), false, false, 0, true, 0);
                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Kod PIN zgodny"), false, false, 0, true, 0);

                    printEFTFooter(JRN_NOSLIP, data, copy);

                } finally {
                    this.printExStop(JRN_NOSLIP);
                }
            } catch (EFiscalPrinterException e) {
                throw new ECardPaymentPrinterException(e.getMessage(), e);
            }
        }
    }

    /**
     * Wydrukuj pokwitowanie transakcji kartowej z PIN i elementami DCC
     * (Dynamic Currency Conversion).
     *
     * @param data dane transakcji
     * @param copy czy drukowana jest kopia
     * @throws ECardPaymentPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie wydrukować pokwitowania.
     */
    @Override
    public void printRTAPDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {

        // DCC PIN slip: DCC header, the PIN-verified line and the DCC footer, with printExStop in
        // finally.
        final int JRN_NOSLIP = 200;
        final int HEADER_FONT = 1;
        final int BODY_FONT = 1;

        try {
            this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

            try {
                printEFTHeaderDCC(JRN_NOSLIP, data, false);

                printExEmptyLine(JRN_NOSLIP);

                printExLine(JRN_NOSLIP, BODY_FONT, convertPl("PIN Verified"), false, false, 0, true, 0);

                printExEmptyLine(JRN_NOSLIP);

                printEFTFooterDCC(JRN_NOSLIP, data, copy);

            } finally {
                this.printExStop(JRN_NOSLIP);
            }
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }

    /**
     * Wydrukuj pokwitowanie transakcji kartą bezstykową.
     *
     * @param data dane transakcji
     * @param copy czy drukowana jest kopia
     * @throws ECardPaymentPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie wydrukować pokwitowania.
     */
    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {

        // Contactless slip. It uses the same DCC test and delegation as printRTAS. Otherwise it
        // prints the header, two lines confirming the transaction and naming a contactless card,
        // and the footer.
        if ((data.getDCC_CurrencyAmount() != null) && (!data.getDCC_CurrencyAmount().isZero()) && (data.getDCC_ConversionRate() != null) && (!data.getDCC_ConversionRate().isZero())) {
            printRTANDCC(data, copy);
        } else {

            final int JRN_NOSLIP = 200;
            final int HEADER_FONT = 1;
            final int BODY_FONT = 1;

            try {
                this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

                try {
                    printEFTHeader(JRN_NOSLIP, data, false);

                    printExEmptyLine(JRN_NOSLIP);

                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Transakcja potwierdzona"), false, false, 0, true, 0);
                    printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Karta bezstykowa"), false, false, 0, true, 0);

                    printEFTFooter(JRN_NOSLIP, data, copy);

                } finally {
                    this.printExStop(JRN_NOSLIP);
                }
            } catch (EFiscalPrinterException e) {
                throw new ECardPaymentPrinterException(e.getMessage(), e);
            }
        }
    }

    /**
     * Wydrukuj pokwitowanie transakcji kartą bezstykową z elementami DCC
     * (Dynamic Currency Conversion).
     *
     * @param data dane transakcji
     * @param copy czy drukowana jest kopia
     * @throws ECardPaymentPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie wydrukować pokwitowania.
     */
    @Override
    public void printRTANDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {

        // DCC contactless slip: DCC header, the contactless line and the DCC footer, with
        // printExStop in finally.
        final int JRN_NOSLIP = 200;
        final int HEADER_FONT = 1;
        final int BODY_FONT = 1;

        try {
            this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

            try {
                printEFTHeaderDCC(JRN_NOSLIP, data, false);

                printExEmptyLine(JRN_NOSLIP);

                printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Contactless"), false, false, 0, true, 0);

                printExEmptyLine(JRN_NOSLIP);

                printEFTFooterDCC(JRN_NOSLIP, data, copy);

            } finally {
                this.printExStop(JRN_NOSLIP);
            }
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }

    /**
     * Wydrukuj pokwitowanie unieważnionej transakcji kartowej.
     *
     * @param data dane transakcji
     * @param copy czy drukowana jest kopia
     * @throws ECardPaymentPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie wydrukować pokwitowania.
     */
    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {

        // Voided transaction slip. There is no DCC check here, so a voided transaction always gets
        // the non-DCC layout.
        final int JRN_NOSLIP = 200;
        final int HEADER_FONT = 1;
        final int BODY_FONT = 1;

        try {
            this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

            try {
                // voided=true makes printEFTHeader skip the amount, cashback and approval code
                // lines.
                printEFTHeader(JRN_NOSLIP, data, true);

                printExEmptyLine(JRN_NOSLIP);
                printExLine(JRN_NOSLIP, BODY_FONT, convertPl("Transakcja unieważniona"), false, false, 0, true, 0);

                printEFTFooter(JRN_NOSLIP, data, copy);

            } finally {
                this.printExStop(JRN_NOSLIP);
            }
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }

    /**
     * Wydrukuj pokwitowanie transakcji kartowej w postaci jak printRTD.
     *
     * @param data dane transakcji
     * @param copy czy drukowana jest kopia
     * @throws ECardPaymentPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie wydrukować pokwitowania.
     */
    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {
        // Prints exactly what printRTD prints, including its voided-transaction line.
        printRTD(data, copy);
    }

    /**
     * Wydrukuj pokwitowanie transakcji kartowej w postaci jak printRTD.
     *
     * @param data dane transakcji
     * @param copy czy drukowana jest kopia
     * @throws ECardPaymentPrinterException gdy wystąpi błąd komunikacji z drukarką
     * lub drukarka nie jest w stanie wydrukować pokwitowania.
     */
    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws ECardPaymentPrinterException {
        // Also prints exactly what printRTD prints.
        printRTD(data, copy);
    }

    /**
     * Prints the card-slip header: title by transaction type, date, position and cashier,
     * transaction number, TID and MID, receipt number, card name, masked card number with expiry,
     * and for non-voided slips the amounts and approval code. JRN_NOSLIP is a parameter here, so
     * the caller's channel is used.
     */
    protected void printEFTHeader(int JRN_NOSLIP, ICardPaymentPrinter.IEFTPrintableData data, boolean voided) throws EFiscalPrinterException {

        final int HEADER_FONT = 1;

        printExEmptyLine(JRN_NOSLIP);

        printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("POTWIERDZENIE"), true, false, 0, true, 0);
        // Type "R" gets the credit title; every other type gets the payment title.
        if (data.getTransactionType().compareTo("R") == 0) {
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("TRANSAKCJI UZNANIA"), true, false, 0, true, 0);
        } else {
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("ZAPŁATY KARTĄ"), true, false, 0, true, 0);
        }

        printExEmptyLine(JRN_NOSLIP);

        // The date line is skipped when the transaction date is null. %1$tF %1$tT formats it as
        // ISO date then time.
        if (data.getDateTimeTransaction() != null) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Data transakcji:", String.format("%1$tF %1$tT", data.getDateTimeTransaction()), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }
        // prepareLine places the position and cashier texts within one 42-character line.
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Kasa: " + String.valueOf(data.getPOSNumber()), "Kasjer: " + data.getPOSCashierName(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Nr transakcji:", String.valueOf(data.getTransactionNumber()), getPrintDocumentLineSize()), false, false, 0, false, 0);
        // TID and MID are each laid out for 17 and 21 characters, then combined into one
        // document-width line.
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(prepareLine("TID:", data.getCardAcceptorTerminalIdentification(), 17), prepareLine(" MID:", data.getCardAcceptorIdentificationCodeMID(), 21), getPrintDocumentLineSize()), false, false, 0, false, 0);
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Nr rachunku:", String.valueOf(data.getPOSTransactionNumber()), getPrintDocumentLineSize()), false, false, 0, false, 0);
        // The card name line appears only when the name is non-empty, and is limited to 26
        // characters.
        if (data.getCardName().length() > 0) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Karta:", TTools.strMax(data.getCardName(), 26), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }

        // The card number and expiry line appears only when the receipt card number is non-empty.
        if (data.getPrimaryAccountNumber_Receipt().length() > 0) {

            // Expiry is shown as MM/YY: the year modulo 100 and the month plus one, because
            // Calendar months start at 0. Example: a Calendar set to the fourth month of a year
            // ending in 27 gives "04/27".
            String date_Y = String.format("%02d", data.getDateExpiration().get(Calendar.YEAR) % 100);
            String date_M = String.format("%02d", data.getDateExpiration().get(Calendar.MONTH) + 1);

            if (date_Y.equals("00")) {
                date_Y = "**";
                date_M = "**";
            }

            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(data.getPrimaryAccountNumber_Receipt() + " (" + data.getCardDataInputModeIndicator() + ")", "Ważna do:" + String.format("%s/%s", date_M, date_Y), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }

        printExEmptyLine(JRN_NOSLIP);

        // Voided slips stop after the card line. Amount, cashback and approval code are printed
        // only for non-voided slips.
        if (voided == false) {
            // The transaction amount is in minor units and is divided by 100 to 2 decimals: 12345
            // becomes 123.45. A zero amount prints no amount line.
            INumber amountPay = TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);

            if (!amountPay.isZero()) {
                // Non-"R" types print the amount as a sale, "R" as a credit. Both amount lines use
                // width 19 with the third printExLine flag set to true.
                if (data.getTransactionType().equals("R") == false) {
                    printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Sprzedaż:", amountPay.toStringFormatted("0.00"),
                            19), true, false, 0, false, 0);
                } else {
                    printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Uznanie:", amountPay.toStringFormatted("0.00"),
                            19), true, false, 0, false, 0);
                }
            }

            // Cashback appears only when non-zero, with the same 19-character layout as the
            // amount.
            if (!data.getCashbackAmountAuthorized().isZero()) {
                printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Cashback:", data.getCashbackAmountAuthorized().toStringFormatted("0.00"), 19), true, false, 0, false, 0);
            }

            // The approval code line appears only when the code is non-empty.
            if (data.getApprovalCode().length() > 0) {
                printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Kod autoryzacji:", data.getApprovalCode(), getPrintDocumentLineSize()), false, false, 0, false, 0);
            }
        }
    }

    /**
     * Prints the copy or original marker, then each EMV field (AID, TC, ATC, AAC, ARQC) that is
     * non-empty, each labelled at the document width.
     */
    protected void printEFTFooter(int JRN_NOSLIP, ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws EFiscalPrinterException {

        final int HEADER_FONT = 1;

        printExEmptyLine(JRN_NOSLIP);

        if (copy == true) {
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("KOPIA"), true, false, 0, true, 0);
        } else {
            printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("ORYGINAL"), true, false, 0, true, 0);
        }

        printExEmptyLine(JRN_NOSLIP);
        // Each EMV field is tested on its own, so any combination of them can appear.
        if (data.getEMV_AID().length() != 0) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("AID:", data.getEMV_AID(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }
        if (data.getEMV_TC().length() != 0) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("TC:", data.getEMV_TC(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }
        if (data.getEMV_ATC().length() != 0) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("ATC:", data.getEMV_ATC(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }
        if (data.getEMV_AAC().length() != 0) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("AAC:", data.getEMV_AAC(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }
        if (data.getEMV_ARQC().length() != 0) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("ARQC:", data.getEMV_ARQC(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }
    }

    /**
     * English DCC header: position, cashier, slip and transaction numbers, TID, MID, card, expiry,
     * card number, transaction kind, amount in PLN, cashback, exchange rate, commission and
     * mark-up. The currency amount follows. Non-voided slips then add a currency conversion
     * statement.
     */
    @Override
    protected void printEFTHeaderDCC(int JRN_NOSLIP, ICardPaymentPrinter.IEFTPrintableData data, boolean voided) throws EFiscalPrinterException {

        final int HEADER_FONT = 1;
        final int BODY_FONT = 1;

        // Unlike the non-DCC header, these lines print unconditionally, even when a value is
        // empty.
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("POS ID:", String.valueOf(data.getPOSNumber()), getPrintDocumentLineSize()), false, false, 0, false, 0);
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Cashier:", convertPl(data.getPOSCashierName()), getPrintDocumentLineSize()), false, false, 0, false, 0);
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Slip number:", String.valueOf(data.getPOSTransactionNumber()), getPrintDocumentLineSize()), false, false, 0, false, 0);
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Tran. number:", String.valueOf(data.getTransactionNumber()), getPrintDocumentLineSize()), false, false, 0, false, 0);
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("TID:", data.getCardAcceptorTerminalIdentification(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("MID:", data.getCardAcceptorIdentificationCodeMID(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Card:", data.getCardName(), getPrintDocumentLineSize()), false, false, 0, false, 0);

        // Expiry uses the same MM/YY rule and "**" masking as printEFTHeader, but is printed even
        // without a card number.
        String date_Y = String.format("%02d", data.getDateExpiration().get(Calendar.YEAR) % 100);
        String date_M = String.format("%02d", data.getDateExpiration().get(Calendar.MONTH) + 1);

        if (date_Y.equals("00")) {
            date_Y = "**";
            date_M = "**";
        }
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Valid to:", String.format("%s/%s", date_M, date_Y), getPrintDocumentLineSize()), false, false, 0, false, 0);
        // The card number with input mode takes the label side of prepareLine, with an empty
        // value.
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine(data.getPrimaryAccountNumber_Receipt() + " (" + data.getCardDataInputModeIndicator() + ")", "", getPrintDocumentLineSize()), false, false, 0, false, 0);

        printExEmptyLine(JRN_NOSLIP);

        // Voided slips print a voided line in place of the REFUND or SALE title. The amount and
        // rate lines below are still printed.
        if (voided == true) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("TRANSACTION VOIDED", "", getPrintDocumentLineSize()), false, false, 0, true, 0);
        } else {
            if (data.getTransactionType().compareTo("R") == 0) {
                printExLine(JRN_NOSLIP, HEADER_FONT, "REFUND", true, false, 0, true, 0);
            } else {
                printExLine(JRN_NOSLIP, HEADER_FONT, "SALE", true, false, 0, true, 0);
            }
        }

        // Amount in minor units divided by 100, as in printEFTHeader: 5000 becomes 50.00, printed
        // with a " PLN" suffix.
        INumber amountPay = TNumbersFactory.createNumber(data.getAmountTransaction()).divideStd(TNumbersFactory.createNumber(100), 2);

        if (data.getTransactionType().equals("R") == false) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Amount:", amountPay.toStringFormatted("0.00") + " PLN", getPrintDocumentLineSize()), false, false, 0, false, 0);
        } else {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Refund:", amountPay.toStringFormatted("0.00") + " PLN", getPrintDocumentLineSize()), false, false, 0, false, 0);
        }

        if (!data.getCashbackAmountAuthorized().isZero()) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Cashback:", data.getCashbackAmountAuthorized().toStringFormatted("0.00"), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }
        // Rate to 4 decimals. Commission appears only when non-zero; mark-up is printed as
        // supplied, followed by '%'.
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Exchange Rate:", data.getDCC_ConversionRate().toStringFormatted("0.0000"), getPrintDocumentLineSize()), false, false, 0, false, 0);
        if (!data.getDCC_ConversionCommision().isZero()) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Commision:", data.getDCC_ConversionCommision().toStringFormatted("0.00"), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Fee/Mark-Up:", data.getDCC_ConversionMarkUp() + "%", getPrintDocumentLineSize()), false, false, 0, false, 0);
        printExEmptyLine(JRN_NOSLIP);
        printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Transaction Amount"), true, false, 0, true, 0);
        printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(data.getDCC_CurrencyAmount().toStringFormatted("0.00") + " " + data.getDCC_CurrencyShortcut()), true, false, 0, true, 0);

        // The conversion statement and the charge request appear only on non-voided slips.
        if (voided == false) {
            printExEmptyLine(JRN_NOSLIP);

            String FEE_text = new String();

            // With no statement supplied, a default two-part text naming getDCC_Service is used.
            // Otherwise, literal backslash-n pairs in the supplied text become real newlines
            // before wrapping.
            if ((data.getDCC_Statement() == null) || (data.getDCC_Statement().length() == 0)) {
                FEE_text = "This currency conversion is provided by " + data.getDCC_Service() + "\n";
                FEE_text += "I have chosen not to use card issuer currency conversion method and I will have no recourse against card issuer concerning the currency conversion or its disclosure";
            } else {
                FEE_text = data.getDCC_Statement();
                FEE_text = FEE_text.replace("\\n", "\n");
            }

            // The statement is wrapped at the document width, and each line goes through
            // convertPl.
            for (String line : TTools.wrapWordsToStrings(FEE_text, getPrintDocumentLineSize())) {
                printExLine(JRN_NOSLIP, HEADER_FONT, convertPl(line), false, false, 0, true, 0);
            }
            printExEmptyLine(JRN_NOSLIP);
            printExLine(JRN_NOSLIP, BODY_FONT, "Please charge my account", false, false, 0, true, 0);
        }
    }

    /**
     * Prints any non-empty EMV fields, the approval code and the transaction date. Then comes the
     * copy or original marker and a closing line. Unlike the non-DCC slips, the approval code and
     * date are in this footer rather than the header.
     */
    @Override
    protected void printEFTFooterDCC(int JRN_NOSLIP, ICardPaymentPrinter.IEFTPrintableData data, boolean copy) throws EFiscalPrinterException {

        final int HEADER_FONT = 1;

        if (data.getEMV_AID().length() != 0) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("AID:", data.getEMV_AID(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }
        if (data.getEMV_TC().length() != 0) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("TC:", data.getEMV_TC(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }
        if (data.getEMV_ATC().length() != 0) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("ATC:", data.getEMV_ATC(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }
        if (data.getEMV_AAC().length() != 0) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("AAC:", data.getEMV_AAC(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }
        if (data.getEMV_ARQC().length() != 0) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("ARQC:", data.getEMV_ARQC(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }

        if (data.getApprovalCode().length() > 0) {
            printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Auth. code:", data.getApprovalCode(), getPrintDocumentLineSize()), false, false, 0, false, 0);
        }
        // The date is printed without a null test, unlike the non-DCC header.
        printExLine(JRN_NOSLIP, HEADER_FONT, prepareLine("Date:", String.format("%1$tF %1$tT", data.getDateTimeTransaction()), getPrintDocumentLineSize()), false, false, 0, false, 0);

        // The copy is marked as the cardholder copy; the other slip as the original.
        if (copy == true) {
            printExLine(JRN_NOSLIP, HEADER_FONT, "CARDHOLDER COPY", true, false, 0, true, 0);
        } else {
            printExLine(JRN_NOSLIP, HEADER_FONT, "ORIGINAL", true, false, 0, true, 0);
        }

        printExEmptyLine(JRN_NOSLIP);
        printExLine(JRN_NOSLIP, HEADER_FONT, "Please retain receipt", false, false, 0, true, 0);
    }

    /**
     * Prints a kitchen order: a header with position, document, time, driver and state flags, then
     * a table of items with order number, name and quantity. Each item can have wrapped item
     * comments and selected set comments, and a general kitchen comment closes the document.
     * Printer errors become EKitchenDocException.
     */
    @Override
    public void printKitchenDoc(IDocDisplay display) throws EKitchenDocException {

        final int JRN_NOSLIP = 200;
        final int HEADER_FONT = 1;

        try {
            this.printExStart(JRN_NOSLIP, HEADER_FONT, 12);

            // A non-empty table number selects the kitchen-order title; otherwise the plain order
            // title is used.
            String docTitle = (display.getGastroTableNo().length() > 0) ? "ZAMÓWIENIE KUCHENNE" : "ZAMÓWIENIE";
            
            // A position id of -1 means all positions: the header shows "Kuchnia" and the order
            // line says all orders instead of one order number.
            int posId = display.getPosPrinterId();
            boolean all = posId == -1;
            
            printExLine(JRN_NOSLIP, HEADER_FONT, docTitle, true, false, 0, true, 0);
            printExEmptyLine(JRN_NOSLIP);
            
            this.printExLine(JRN_NOSLIP, HEADER_FONT, "Kasa: " + TTools.strPadRight(all ? "Kuchnia" : ""+posId, 32, ' '), false, false, 0, false, 0);
            
            // The document name is printed only when a table number is present.
            if (display.getGastroTableNo().length() > 0) {
                this.printExLine(JRN_NOSLIP, HEADER_FONT, "Dokument: " + TTools.strPadRight(display.getDocName(), 30, ' '), false, false, 0, false, 0);
            }
            
            this.printExLine(JRN_NOSLIP, HEADER_FONT, "Czas: " + TTools.strPadRight(display.getTime().toStringFormatted("HH:mm:ss"), 32, ' '), false, false, 0, false, 0);
            
            // A driver name equal to "customerpickup", in any letter case, prints the own-pickup
            // text. Any other non-empty name prints a driver line.
            if ((display.getDeliveryDriverName() != null) && (display.getDeliveryDriverName().length() > 0)) {
                if(display.getDeliveryDriverName().toLowerCase().equals("customerpickup") == true)
                    this.printExLine(JRN_NOSLIP, HEADER_FONT, TTools.strPadRight(convertPl("Odbiór własny"), getPrintDocumentLineSize(), ' '), false, false, 0, false, 0);
                else
                    this.printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Kierowca: " + TTools.strPadRight(display.getDeliveryDriverName(), 28, ' ')), false, false, 0, false, 0);
            }
            
            this.printExEmptyLine(JRN_NOSLIP);
            
            // The order line is printed with the fifth printExLine argument set to 1, as are the
            // table number and the state lines.
            printExLine(
                    JRN_NOSLIP,
                    HEADER_FONT,
                    convertPl(all ? "Wszystkie zamówienia" : "Zlecenie nr " + display.getOrderNo()),
                    false, false, 1, true, 0);

            // The table number is printed only when non-null, non-empty and not "-1".
            if ((display.getGastroTableNo() != null) && (display.getGastroTableNo().length() > 0) && !display.getGastroTableNo().equals("-1")) {
                printExLine(JRN_NOSLIP, HEADER_FONT, "Stolik nr " + display.getGastroTableNo(), true, false, 1, true, 0);
            }
            
            // The user name line is printed in every case, with an empty string when no name is
            // given.
            printExLine(JRN_NOSLIP, HEADER_FONT, (display.getUserName() != null && display.getUserName().length() > 0) ? display.getUserName() : "", false, false, 0, true, 0);

            // Once the document is deleted, every item's quantity column shows the cancelled text.
            boolean deleted = false;
            if (display.isDeleted()) {
                printExLine(JRN_NOSLIP, HEADER_FONT, "Anulowano", false, false, 1, true, 0);
                deleted = true;
            }
            // The table change and change lines are suppressed for deleted documents. The
            // connection-break line appears whenever isError is true.
            if (display.isGastroTableChange() && !display.isDeleted()) {
                printExLine(
                        JRN_NOSLIP,
                        HEADER_FONT, "Zaktualizowano nr stolika",
                        false, false, 1, true, 0);
            }

            if (display.isChanged() && !display.isDeleted()) {
                printExLine(
                        JRN_NOSLIP, HEADER_FONT,
                        convertPl("Nastąpiły zmiany"),
                        false, false, 1, true, 0);
            }

            if (display.isError()) {
                this.printExLine(JRN_NOSLIP, HEADER_FONT, convertPl("Przerwa w łączności"), false, false, 1, true, 0);
            }

            this.printExEmptyLine(JRN_NOSLIP);
            // The table header between two dashed lines has columns of 3, 27 and the rest of the
            // width, matching the item lines.
            this.printExLine(JRN_NOSLIP, HEADER_FONT, TTools.strMinMax("", getPrintDocumentLineSize(), getPrintDocumentLineSize(), '-'));
            this.printExLine(JRN_NOSLIP, HEADER_FONT, "LP | PRODUKT                   | " + convertPl("ILOŚĆ"));
            this.printExLine(JRN_NOSLIP, HEADER_FONT, TTools.strMinMax("", getPrintDocumentLineSize(), getPrintDocumentLineSize(), '-'));

            // Items are sorted before the loop, so getItem indexes refer to the sorted order.
            display.sortItems();

            // For each item: mark it done if its UUID matches any entry in getItemsDone, work out
            // the name marks and the quantity text, print one table line, then its comments.
            for (int itemNo = 0; itemNo < display.getItemCount(); itemNo++) {
                // An item with a null UUID never counts as done. The scan goes through all done
                // entries even after a match.
                boolean done = false;

                for (int i = 0; i < display.getItemsDone().length; i++) {
                    if ((display.getItem(itemNo).getUUID() != null) && (display.getItem(itemNo).getUUID().equals(display.getItemsDone()[i].getUUID()))) {
                        done = true;
                    }
                }

                String[] selectedGastroComments = display.getItem(itemNo).getSelectedGastroComments();

                // An item order of 999 leaves the order column blank; any other value is printed
                // as a number.
                String oi = (display.getItem(itemNo).getItemOrder() == 999) ? "" : Integer.toString(display.getItem(itemNo).getItemOrder());

                String name = convertPl(display.getItem(itemNo).getName());
                // oznacz pozycje zmienione, o ile nie są już wykonane
                if (display.getItem(itemNo).isChanged() && (done == false)) {
                    // Changed items get a "## " prefix unless they are already done.
                    name = "## " + name;
                }
                //drukowanie serwisów
                if (display.getItem(itemNo).isGastroSetItem()) {
                    // Set items and formula items are both marked with a leading '-'.
                    name = "-" + name;
                } else if (display.getItem(itemNo).isFormulaItem()) {
                    name = "-" + name;
                }

                // ilosc
                String remark = "";
                // remark holds a sign for changed documents and stays empty otherwise. A null
                // quantity leaves both empty.
                String quantity = "";
                if (display.getItem(itemNo).getQuantity() != null) {
                    // Quantity text, in order of priority: cancelled for a storno item of type
                    // "Normal" or any item on a deleted document, done for finished items, empty
                    // for item id -6, otherwise the number with 3 decimals.
                    if ((display.getItem(itemNo).isItemStorno() && "Normal".equals(display.getItem(itemNo).getStornoType())) || deleted) {
                        quantity = "anul.";
                    } else if (done) {
                        quantity = "wyk.";
                    } else if (display.getItem(itemNo).getItemId() == -6) {
                        quantity = "";
                        remark = "";
                    } else {
                        // On changed documents the quantity is split into a sign and a magnitude:
                        // -2 gives remark "-" and "2.000", and 1.5 gives "+" and "1.500".
                        INumber qt = display.getItem(itemNo).getQuantity();

                        if (!display.isChanged()) {
                            quantity = display.getItem(itemNo).getQuantity().toStringFormatted("0.000");
                        } else {
                            remark = qt.isPositive() ? "+" : "-";
                            if (qt.isNegative()) {
                                qt = qt.negate();
                            }

                            quantity = qt.toStringFormatted("0.000");
                        }
                    }
                }

                // Names longer than 27 characters after trimming are cut to 24 characters plus
                // "...", which is 27. Shorter names are laid out with strMinMax at 27.
                String trimmedProduktName = name.trim();
                if (trimmedProduktName.length() > 27) {
                    trimmedProduktName = trimmedProduktName.substring(0, 24).concat("...");
                } else {
                    trimmedProduktName = TTools.strMinMax(trimmedProduktName, 27, 27, ' ');
                }

                // Order number (3), '|', name (27), '|' take 32 characters. After the remark, the
                // quantity is padded to the remaining width, so the line fills 42 characters.
                String line = "";
                line += TTools.strMinMax(oi, 3, 3, ' ');
                line += '|';
                line += trimmedProduktName;
                line += '|';
                line += remark;
                line += TTools.strPadRight(quantity, getPrintDocumentLineSize()
                        - line.length(), ' ');

                this.printExLine(JRN_NOSLIP, HEADER_FONT, line);

                // czesc druga - komentarz do pozycji
                if ((display.getItem(itemNo).getCommentsToItem() != null) && (display.getItem(itemNo).getCommentsToItem().length() > 0)) {
                    // Item comments are wrapped at 20 characters. Carriage returns and line feeds
                    // are removed from each piece before it passes through convertPl.
                    String[] tmpText = TTools.wrapWordsToStrings(
                            display.getItem(itemNo).getCommentsToItem(), 20);
                    // The first comment line gets an asterisk marker; later lines use plain
                    // indentation. Each is laid out at 28 characters, then the name column is
                    // closed with '|' and blank quantity space.
                    String prefixLine = "   |  * ";
                    for (int i = 0; i < tmpText.length; i++) {

                        line = prefixLine + convertPl(tmpText[i].replaceAll("(\\r|\\n)", ""));
                        line = TTools.strMinMax(line, 28, 28, ' ') + "|        ";

                        this.printExLine(JRN_NOSLIP, HEADER_FONT, line);

                        prefixLine = "   |    ";
                    }
                }

                // czesc trzecia - komentarze z serwisow
                if ((display.getItem(itemNo).isFormulaItem() == false)
                        && (selectedGastroComments != null)) {
                    // Selected set comments use the same 28-character layout, each with the
                    // asterisk marker. They are skipped for formula items.
                    for (int i = 0; i < selectedGastroComments.length; i++) {

                        String line3 = "   |  * "
                                + convertPl(selectedGastroComments[i].replaceAll("(\\r|\\n)", ""));
                        line3 = TTools.strMinMax(line3, 28, 28, ' ') + "|        ";

                        this.printExLine(JRN_NOSLIP, HEADER_FONT, line3);

                    }
                }
            }

            this.printExLine(JRN_NOSLIP, HEADER_FONT, TTools.strMinMax("", getPrintDocumentLineSize(), getPrintDocumentLineSize(), '-'));

            // The kitchen comment heading gets a "## " prefix when the comment changed. The text
            // is converted before wrapping at the document width.
            if ((display.getKitchenComment() != null) && (display.getKitchenComment().length() > 0)) {
                if (display.isKitchenCommentChanged()) {
                    this.printExLine(JRN_NOSLIP, HEADER_FONT, "## Komentarz", false, false, 0, true, 0);
                } else {
                    this.printExLine(JRN_NOSLIP, HEADER_FONT, "Komentarz", false, false, 0, true, 0);
                }

                String[] tmpText = TTools.wrapWordsToStrings(
                        convertPl(display.getKitchenComment()), getPrintDocumentLineSize());
                for (String line : tmpText) {
                    this.printExLine(JRN_NOSLIP, HEADER_FONT, line);
                }
            }

            this.printExEmptyLine(JRN_NOSLIP);

            // Printed only after every line above succeeded; an error skips it and is rewrapped
            // below.
            this.printExStop(JRN_NOSLIP);

        } catch (EFiscalPrinterException e) {
            // The printer exception is kept as the cause under a kitchen-order message.
            throw new EKitchenDocException("Błąd podczas wydruku zamówienia kuchennego", e);
        }
    }
}
