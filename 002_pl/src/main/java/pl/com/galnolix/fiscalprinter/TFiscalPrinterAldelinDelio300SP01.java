/*
 * Drives a serial-connected fiscal receipt printer and extends the base printer driver with
 * handling for returnable packaging, coupon printouts, cash deposits and withdrawals, the daily
 * fiscal report and status reading. When a receipt has no packages, closing it is left to the
 * superclass. Otherwise one end-of-transaction command is built from the discount, the packages,
 * the payments, the advert lines and the cashier or customer data. Lines below the receipt for
 * packages, payments, change, extra info and the discount summary follow it. All commands pass
 * through calculateChecksum and then sendOnly or sendAndCheck. State such as packagesSold,
 * packagesReturned, totalDiscount, openedReceiptId and lastInitTime is shared with the superclass,
 * and openConnection must have succeeded before printDailyReport talks to the port.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Printer driver that reuses the superclass transport and receipt state, and overrides receipt
 * closing, payment lines, coupon printing, cash operations, connection setup, the daily report and
 * the status read.
 */
class TFiscalPrinterAldelinDelio300SP01 extends TFiscalPrinterAldelinQuarto implements IFiscalPrinter{

    /**
     * Time the daily report poll may go without an answer and without DLE data before the busy
     * message is shown; the timer then restarts, so the wait repeats in 30-second rounds rather
     * than failing.
     */
    private static final long TIMEOUT_MS_WAIT_FOR_DAILY_REPORT = 30_000;

    /**
     * All configuration, the journal and the port are handed to the superclass; this class adds no
     * state of its own besides the timeout constant.
     */
    TFiscalPrinterAldelinDelio300SP01(ISIngleSectionConfigParams _cfg, ISIngleSectionConfigParams _extendedCfg, IEventJournal _eventJournal, ISerialPort _port) throws EFiscalPrinterException {
        super(_cfg, _extendedCfg, _eventJournal, _port);
    }

    /**
     * <B>Obsluga metody endFiscalReceipt.</B>
     *
     * @param ridt identyfikator zwrocony z funkcji snchronizePrinter()
     * @param total suma która prezentowana jest u kasjera
     * @param discount
     * @param payments
     * @throws EFiscalPrinterException
     */
    @Override
    public void endFiscalReceipt(IFPTransactionId ridt, INumber total,
            IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] infos) throws EFiscalPrinterException {

        // With no packages sold and none returned, the superclass closing path is used unchanged;
        // any package forces the package-aware command below.
        if (packagesSold.isEmpty() && packagesReturned.isEmpty()) {

            super.endFiscalReceipt(ridt, total, discount, payments, infos);

        } else {

            endFiscalReceiptDelio300(ridt, total, discount, payments, infos);

        }
    }

    /**
     * Collects every parameter of the single end-of-transaction command into strings. Per-item
     * lists are separated by CR, ';' or '/', and the lists are sent together after the command
     * with sendAdditionalLines.
     */
    protected void endFiscalReceiptDelio300(IFPTransactionId ridt, INumber receiptTotal,
            IFPDiscount discount, IFPPayment[] payments, IFPTransactionExtInfo[] infos) throws EFiscalPrinterException {

        int nDklLines = 0;
        String DataDkl = "";
        int nPayForms = 0;
        String PayForms = "";
        String PayNames = "";
        String AmountsPayed = "";
        INumber Cash = TNumbersFactory.createNumber(0);
        String SklPackNames = "";
        String ZwrPackNames = "";
        String SklPackCodes = "";
        String ZwrPackCodes = "";
        String SklPackGrossUnitPrices = "";
        String ZwrPackGrossUnitPrices = "";
        INumber Crs = TNumbersFactory.createNumber(0);
        INumber CrRate = TNumbersFactory.createNumber(0);
        INumber CrValue = TNumbersFactory.ZERO;
        int nRebate = 0;

        // In simulate mode nothing is sent and no state is reset. A non-null ridt must be a
        // TFiscalPrinterThermal102.TTransactionId, or the cast fails.
        if (ridt != null && ((TFiscalPrinterThermal102.TTransactionId) ridt).simulateMode) {
            return;
        }

        // Validation happens before any byte reaches the printer, so a bad id leaves the receipt
        // untouched.
        throwBadReceiptId(ridt);

        debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.###_TOTAL_przyslany_z_paragonu_") + receiptTotal, 0);                
        // Here total is the inherited field computed by the driver, not the receiptTotal argument;
        // both are logged so that a mismatch is visible, and the command later uses the field
        // value.
        debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.###_TOTAL_obliczony_przez_sterownik_") + total, 0);

        if (!packagesReturned.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0);            
        }
        if (!packagesSold.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0);
        }

        // Dodatkowa reklama pod paragonem (3 linie)
        if (cfgDodLinia[0].length() != 0) {
            // Each non-empty advert line raises the count and is cut to 40 characters and ended
            // with CR; for example, two filled lines give nDklLines = 2 and two CR-terminated
            // segments in DataDkl.
            nDklLines++;
            DataDkl += TTools.strMax(convertPl(cfgDodLinia[0]), 40) + (char) 0x0d;
        }
        if (cfgDodLinia[1].length() != 0) {
            nDklLines++;
            DataDkl += TTools.strMax(convertPl(cfgDodLinia[1]), 40) + (char) 0x0d;
        }
        if (cfgDodLinia[2].length() != 0) {
            nDklLines++;
            DataDkl += TTools.strMax(convertPl(cfgDodLinia[2]), 40) + (char) 0x0d;
        }

        // Obsluga rabatu (po sprawdzeniu aktualnosci ponizszych kodow)
        // 0 - brak rabatu; 1 - rabat procentowy udzielony; 2 - rabat procentowy udzielony; 3 - rabat wartosciowy udzielony; 4 - rabat wartosciowy udzielony
        switch (discount.getType()) {
            // A NONE discount must carry a zero value; any other value stops the receipt with an
            // exception before anything is sent.
            case NONE:
                if (!discount.getValue().isZero()) {
                    throw new EFiscalPrinterException(
                            Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.Niezdefiniowany_rodzaj_rabatu"),
                            getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                } else {
                    nRebate = 0;
                }
                break;
            // The sign selects the code: a value of 5 gives 1, while -5 or 0 gives 2, because zero
            // falls into the else branch.
            case RATE:
                if (discount.getValue().signum() > 0) {
                    nRebate = 1;
                } else {
                    nRebate = 2;
                }
                break;
            // Same sign rule for an amount discount: a positive value gives 3, and zero or
            // negative gives 4.
            case VALUE:
                if (discount.getValue().signum() > 0) {
                    nRebate = 3;
                } else {
                    nRebate = 4;
                }
                break;
            // Any other discount type is sent as no discount (0) rather than rejected.
            default:
                nRebate = 0;
                break;
        }

        // Informacje o opakowaniach
        for (int i = 0; i < packagesSold.count(); i++) {
            // Names and codes get only a CR per package, so they carry the item count but no text.
            // The price entry is price times amount rounded to 2 places; for example, 0.50 × 3
            // adds "1.50/".
            SklPackNames += (char) 0x0d;
            SklPackCodes += (char) 0x0d;
            INumber myValue = packagesSold.get(i).getPrice().multiply(packagesSold.get(i).getAmount()).round(2);
            SklPackGrossUnitPrices += myValue.toStringFormatted("0.00") + "/";
        }
        // Returned packages are encoded exactly like sold ones, into the separate Zwr lists.
        for (int i = 0; i < packagesReturned.count(); i++) {
            ZwrPackNames += (char) 0x0d;
            ZwrPackCodes += (char) 0x0d;
            INumber myValue = packagesReturned.get(i).getPrice().multiply(packagesReturned.get(i).getAmount()).round(2);
            ZwrPackGrossUnitPrices += myValue.toStringFormatted("0.00") + "/";
        }
        // Informacje o platnosciach
        for (IFPPayment payment : payments) {
            // Only the first default-currency payment is read, because the break ends the loop.
            // Its change goes to Crs, and its cash replaces the zero default only when it is
            // non-zero.
            if (payment.isDefaultCurrency()) {
                Crs = payment.getChange();
                if (!payment.getCash().isZero()) {
                    Cash = payment.getCash();
                }
                if (!payment.getCard().isZero()) {
                    // Each card description becomes its own form "1;". The name is lowercased and
                    // the leading "karta " prefix is removed before the 16-character limit, so one
                    // card payment can add several forms.
                    for (IFPExtPaymentDescription opis : payment.getCardDescription()) {
                        nPayForms++;
                        PayForms += "1;";
                        String FormName = opis.getName().toLowerCase();
                        if (FormName.startsWith("karta ")) {
                        	FormName = FormName.replaceFirst("karta ", "");
                        }                        
                        
                        PayNames += String.format("", TTools.strMax(convertPl(FormName), 16));
                        AmountsPayed += opis.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                // A check is one form "2;", named by its check number (at most 16 characters) and
                // ended with CR so that sendPayments can split the names.
                if (!payment.getCheck().isZero()) {
                    nPayForms++;
                    PayForms += "2;";
                	PayNames += TTools.strMax(convertPl(payment.getCheckNumber()), 16) + (char) 0x0d;
                    AmountsPayed += payment.getCheck().toStringFormatted("0.00") + "/";
                }
                // Each coupon description becomes its own form "3;" with its own amount, mirroring
                // the card loop.
                if (!payment.getCoupon().isZero()) {
                    for (IFPExtPaymentDescription opis : payment.getCouponDescription()) {
                        nPayForms++;
                        PayForms += "3;";
                        String FormName = opis.getName().toLowerCase();
                        if (FormName.startsWith(""))
                        	FormName = FormName.replaceFirst("", "");
                        
                        PayNames += String.format("", TTools.strMax(convertPl(FormName), 16));
                        AmountsPayed += opis.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                // A money transfer is one form "4;" with a localized label taken from Messages.
                if (!payment.getMoneyTransfer().isZero()) {
                    nPayForms++;
                    PayForms += "4;";
                    PayNames += Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.przelew");
                    AmountsPayed += payment.getMoneyTransfer().toStringFormatted("0.00") + "/";
                }
                // Residual also uses form code "4;", with an empty name followed by CR.
                if (!payment.getResidual().isZero()) {
                    nPayForms++;
                    PayForms += "4;";
                    PayNames += "" + (char) 0x0d;
                    AmountsPayed += payment.getResidual().toStringFormatted("0.00") + "/";
                }
                // Credit is form "5;", named by the credit card code cut to 16 characters.
                if (!payment.getCredit().isZero()) {
                    nPayForms++;
                    PayForms += "5;";
                    PayNames += TTools.strMax(convertPl(payment.getCreditCardCode()), 16) + (char) 0x0d;
                    AmountsPayed += payment.getCredit().toStringFormatted("0.00") + "/";
                }
                // uwzgledniana jest tylko pierwsza platnosc w walucie domyslnej
                break;
            }
        }

        // Every foreign-currency payment whose currency total is non-zero adds one more "4;" form.
        // The name is formatted from the currency total, code and rate, and the amount field takes
        // getTotal.
        for (IFPPayment payment : payments) {
            if (!payment.isDefaultCurrency()) {
                if (!payment.getTotalInCurrency().isZero()) {
                    nPayForms++;
                    PayForms += "4;";
                    String FormName = String.format("",
                            payment.getTotalInCurrency().toStringFormatted("#.##"),
                            payment.getCurrencyCode(),
                            payment.getCurrencyRate().toStringFormatted("#.####"));
                    PayNames += TTools.strMax(FormName, 16) + (char) 0x0d;
                    AmountsPayed += payment.getTotal().toStringFormatted("0.00") + "/";
                }
            }
        }

        // CrTotal = total + sold packages − returned packages. For example, 10.00 + 0.50 − 1.20 =
        // 9.30. With 12.00 returned the result is -1.50, so the correction flag becomes 1 and 1.50
        // is sent, because abs is used.
        INumber Total = TNumbersFactory.createNumber(total);
        INumber CrTotal = Total.add(packagesSold.sum()).subtract(packagesReturned.sum());
        String SystemNo = "";
        // The system number is printed either as a barcode prefixed with "#" or as plain text;
        // both paths cast ridt to TFiscalPrinterThermal102.TTransactionId.
        if (cfgPrintBarcodeSystemNo) {
            SystemNo = "#" + createBarCode(((TFiscalPrinterThermal102.TTransactionId) ridt).systemNo, ecrNumber, null, null);
        } else {
            SystemNo = ((TFiscalPrinterThermal102.TTransactionId) ridt).systemNo;
        }

        String NipNo = "";
        
        // NIP klienta drukowany w miejscu kasjera, jesli jest dostepny
        if (cfgPrintNipNumberOnCashierField) {        	
        	// When configured, a customer NIP found in infos (at most 17 characters) goes into the
        	// cashier field. Otherwise, or when none is found, the cashier name cut to 17
        	// characters is used. sendAdditionalLines then leaves out the NIP info line.
        	if (getCustomerNIP(infos, 17, true) != null) {
        		NipNo = getCustomerNIP(infos, 17, true);
        	} else  {
        		NipNo = TTools.strMax(convertPl(formatCashierName(operator)), 17);
        	}
        } else {
        	NipNo = TTools.strMax(convertPl(formatCashierName(operator)), 17);
        }                

        // Parameters are positional, so their order must follow the command layout; inserting or
        // moving a value shifts every later field.
        String cmdParams = String.format(
                "",
                nDklLines,             // Ilosc linii reklamy (od 0 do 3)
                3,          // Typ transakcji  (0 - Anulowanie; 1 - Sprzedaz; 2 - Korekta; 3 - Paragon)
                0,                          // Wystawic faktuzre VAT (0 - nie; 1 - tak)
                CrTotal.signum() == -1 ? 1 : 0, // Korekta obrotu (0 - nie; 1 - tak)
                nRebate,                      // 0 - brak rabatu; 1 - rabat procentowy udzielony; 2 - rabat procentowy udzielony; 3 - rabat wartosciowy udzielony; 4 - rabat wartosciowy udzielony
                packagesSold.count(),       // Liczba opakowan sprzedanych (0 do 128)
                packagesReturned.count(),   // Liczba opakowan zwroconych (0 do 128)
                1,                          // Liczba płatności (1 lub 2)
                nPayForms,                  // Liczba form płatności (1 do 5db)
                0,                          // Wydrukowac uwagi kasjera (0 - nie; 1 - tak)
                1,
                /* Flagi
                 *      Bit 0 
                 *          Suma pieniezna podana z dokladnoscia 2 cyfr po przecinku 
                 *          (0 - tylko liczby całkowite; 1 - dokładność do 2 cyfr po przecinku - tak jak w przykładzie procedury)
                 *      Bit 1 
                 *          Wydruk artykułow powiązanych (0 - nie drukowac; 1 - drukowac)
                 *      Bit 2,3 
                 *          Wydrukowac linie promocji: 0 - Bez wydruku; 1 - po każdej pozycji paragonu; 2 - po wszystkich pozycjach paragonu
                 */
                PayForms,   // Rodzaje form płatności oddzielone ;
                TTools.strMax(ecrNumber, 8),
                NipNo,
                SystemNo,
                DataDkl,    // Dane linii reklamy - jedna linia po 40 znakow (by posnet od entera bierze po 40) 
                PayNames,
                SklPackNames,
                SklPackCodes,
                ZwrPackNames,
                ZwrPackCodes,
                "",         // Nazwa Kelnera z PayNames
                Total.toStringFormatted("0.00"),
                CrTotal.abs().toStringFormatted("0.00"),
                discount.getValue().abs().toStringFormatted("0.00"),
                Cash.toStringFormatted("0.00"),
                AmountsPayed,
                "0.00",
                SklPackGrossUnitPrices,
                ZwrPackGrossUnitPrices
        );

        // The end-of-transaction command goes out first; the package, payment, change and info
        // lines are sent after it.
        sendEndTransaction(cmdParams);

        // sendAdditionalLines reads packagesSold, packagesReturned and totalDiscount, so it must
        // run before resetReceipt. Its failures are only journalled, so the receipt still counts
        // as closed.
        sendAdditionalLines(infos, PayForms, PayNames, AmountsPayed, Cash, Crs);

        // po wszystkim, dodatkowo wydruk jesli jest karta lotnicza
        if (airTicketInfo != null) {
            // The air ticket printout comes last, after all receipt lines.
            sendAirTicketInfo(airTicketInfo);
        }

        resetReceipt();

        debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.###_Zakonczono_poprawnie"), 0);
        // Clearing the id marks that no receipt is open; openConnection uses isInTransaction
        // together with a null id to decide on its extra command.
        openedReceiptId = null;
    }
    
    /**
     * Sends one line for cash first, when it is non-zero, and then one line per payment form.
     */
    @Override
    // Wysyla linie platnosci: najpierw gotowke, potem kolejne formy platnosci
    protected void sendPayments(String PayForms, String PayNames,
            String AmountsPayed, INumber Cash) throws EFiscalPrinterException {

        // sendAdditionalLines passes ZERO here when no package sum is non-zero, which suppresses
        // the cash line.
        if (!Cash.isZero()) {
            sendOnly(calculateChecksum(String.format("", 0, Cash.toStringFormatted("0.00"), "")));
        }
        // The form count is the number of ';' words in PayForms. Index i takes the i-th
        // CR-separated name and the i-th '/'-separated amount, so the three lists must be built in
        // step. For example, "1;2;" sends two lines.
        int cards = TTools.countWords(PayForms, ";");
        for (int i = 0; i < cards; i++) {
            String s_rodzajFormyPlatnosci = TTools.selectWord(PayForms, i, ";");
            String s_opis = TTools.selectWord(PayNames, i, "\r");
            String s_paid = TTools.selectWord(AmountsPayed, i, "/");
            sendOnly(calculateChecksum(String.format("", s_rodzajFormyPlatnosci, s_paid, s_opis)));
        }
    }
       
    // Drukowanie kuponow promocyjnych
    @Override
    public void printCoupon(ICouponsPmtCoupon coupon, String pmtCode) throws ECouponsException {
        // Prints a coupon as a non-fiscal printout with line type 112: the cash point code, a
        // wrapped description, the amount, the validity range and the barcode. Any printer error
        // is rethrown as ECouponsException.
        String bulid;
        String valid_from = "-";
        String valid_to = "-";
        int lineType = 112;

        try {
            // Start and stop use the same lineType, and every line between them is printed with
            // it, except the barcode.
            printExStart(lineType, 0); // Z3;03;06;07;10;24;26;27;112

            printExEmptyLine(lineType);

            printExLine(lineType, 3, Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.Kasa_") + pmtCode);

            if (coupon.getDescription() != null && coupon.getDescription().length() > 0) {
                String b = convertPl(coupon.getDescription());                
                printExLine(lineType, 3, Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.Opis"));
                // The description is wrapped at 24 characters, one printed line per piece; a null
                // or empty description skips the whole block.
                String[] opisLinie = TTools.wrapWordsToStrings(b, 24);                
                for (String opisLinia : opisLinie) {
                	printExLine(lineType, 3, opisLinia);	
                }                
            }          
            
            // A percent coupon prints its amount with " %". Any other type prints the amount
            // followed by the currency code, when one is present.
            if (coupon.getCouponAmountType() == ICouponsPmtCoupon.CouponAmountType.procent) {
                printExLine(lineType, 5, coupon.getAmount().toStringFormatted("0.00") + " %");
            } else {
                bulid = coupon.getAmount().toStringFormatted("0.00")
                        + (coupon.getCurrencyCode() != null && coupon.getCurrencyCode().length() > 0 ? " " + coupon.getCurrencyCode() : "");
                printExLine(lineType, 5, bulid);
            }            

            // A missing start or end date leaves "-" in its place, so the validity line is always
            // printed.
            if (coupon.getValidFrom() != null) {
                valid_from = coupon.getValidFrom().toStringFormatted("dd-MM-yyyy");
            }

            if (coupon.getValidTo() != null) {
                valid_to = coupon.getValidTo().toStringFormatted("dd-MM-yyyy");
            }

            printExLine(lineType, 7, new String[]{valid_from, valid_to});

            printExEmptyLine(lineType);
            // The barcode uses line code 0xFE instead of lineType.
            printExLine(0xFE, 0, coupon.getBarcode());

            printExStop(lineType);
        } catch (EFiscalPrinterException e) {
            // Printer errors are rethrown as ECouponsException with the last argument false; the
            // original exception is kept as the cause.
            throw new ECouponsException(Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.Blad_podczas_wydruku_bonu"), e, false);
        }
    }

    @Override
    public boolean isCouponPrinterAvailable() {
        // Always reports the coupon printer as available; no printer check is made.
        return true;
    }
    
    // Jesli NIP jest drukowany zamiast imienia kasjera, nie jest wysylany jako linia informacyjna
    protected void sendAdditionalLines(IFPTransactionExtInfo[] infos, String PayForms, String PayNames,
            String AmountsPayed, INumber Cash, INumber Crs) {

        // (1) Linie sprzedanych i zwroconych opakowan
        try {
            // Each section below has its own try, so a failure is only journalled as a warning and
            // the later sections still print. Nothing is thrown to endFiscalReceiptDelio300.
            for (int i = 0; i < packagesSold.count(); i++) {
                TPackagesList.TPackage pack = packagesSold.get(i);
                String cmdStr = String.format("",
                        "",
                        /* x: cena jednostkowa nie istotna */
                        pack.getAmount().toStringFormatted("0.00"),
                        pack.getValue().toStringFormatted("0.00"));
                sendOnly(calculateChecksum(cmdStr));
            }
            for (int i = 0; i < packagesReturned.count(); i++) {
                TPackagesList.TPackage pack = packagesReturned.get(i);
                String cmdStr = String.format("",
                        "",
                        /* x: cena jednostkowa nie istotna */
                        pack.getAmount().toStringFormatted("0.00"),
                        pack.getValue().toStringFormatted("0.00"));
                sendOnly(calculateChecksum(cmdStr));
            }
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.Blad_podczas_drukowania_linii_opakowan"), e);
        }

        // (2) Linie platnosci; gotowka przekazywana tylko, gdy sa opakowania
        try {
            // Cash is passed on only when at least one package sum is non-zero; otherwise ZERO
            // suppresses the cash line in sendPayments.
            sendPayments(PayForms, PayNames, AmountsPayed, packagesSold.sum().isZero() && packagesReturned.sum().isZero() ? TNumbersFactory.ZERO : Cash);

        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.Blad_podczas_drukowania_linii_platnosci"), e);
        }

        // (3) Wydrukuj RESZTE, jesli jest.
        try {
            // Change is printed only when it is strictly positive; zero or negative change prints
            // nothing.
            if (Crs.isPositive()) {
                sendOnly(calculateChecksum(String.format("", Crs.toStringFormatted("0.00"))));
            }
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.Blad_podczas_drukowania_reszty"), e);
        }

        // linie informacji pod paragonem
        for (IFPTransactionExtInfo info : infos) {
            // Info types without a case keep -1 and are skipped; each mapped type sends one line
            // with its code and the text cut to 25 characters.
            int nInfo = -1;
            switch (info.getType()) {                
                case CUSTOMER_CARD:
                    nInfo = 6;
                    break;
                case LS_POINTS:
                    nInfo = 1;
                    break;
                case LS_POINTS_TOTAL:
                    nInfo = 2;
                    break;
                // When the NIP is already printed in the cashier field, -1 stops it from being
                // printed twice.
                case NIP_NUMBER:
                    // jesli NIP wydrukowany w miejscu kasjera, to tutaj go pomijam
                	if (cfgPrintNipNumberOnCashierField) {
                		nInfo = -1;
                	} else {
                		nInfo = 25;
               		}
                    break;                
                case CAR_LICENSE_PLATE:
                    nInfo = 3;
                    break;
                case CAR_DRIVER_NAME:
                    nInfo = 4;
                    break;
                case CAR_MILEAGE:
                    nInfo = 12;
                    break;
            }

            try {
                if (nInfo >= 0) {
                	String x = "";
                	// For the NIP the value goes through "" + info.getInfo(), so a null prints as
                	// "null" instead of being passed as null.
                	if (nInfo == 25) {
                		x = String.format("", nInfo, TTools.strMax("" + info.getInfo(), 25));
                	} else {
                		x = String.format("", nInfo, TTools.strMax(info.getInfo(), 25));
                	}
                    sendOnly(calculateChecksum(x));
                }
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
            }
        }

        // The discount summary is sent only when totalDiscount is non-zero, as two lines: a
        // localized heading cut to 40 characters with code 24, and the amount with code 17.
        if (!totalDiscount.isZero()) {
            try {
                String intro = String.format("", 24, TTools.strMax(convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.UDZIELONO_RABATU")), 40));
                sendOnly(calculateChecksum(intro));

                String totalDisc = String.format("", 17, totalDiscount.toStringFormatted("0.00"));
                sendOnly(calculateChecksum(totalDisc));
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
            }
        }

        // (5) dodaj goly wiersz
        String aa = String.format("");
        // The closing line is sent even when earlier sections failed.
        try {
            sendOnly(calculateChecksum(aa));
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), e);
        }

    }

    @Override
    protected void openConnection() throws EFiscalPrinterException {
        // When the port is already active, the method returns at once, so neither the reconnect
        // command nor the reinitialization check runs.
        if (port.isActive())
        {
            return;
        }

        try {
            // A port name containing ':' is opened with the name alone; any other name is opened
            // at 9600 baud, 8 data bits, 1 stop bit and no parity.
            if (cfgPortName.contains(":")) {
                port.open(cfgPortName);
            } else {
                port.open(cfgPortName, ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8, ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);
            }
            // RTS and DTR are raised and a 20-second timeout is set, but only after a successful
            // open; an open failure becomes OPERATION_NOT_POSSIBLE.
            port.setRTS(true);
            port.setDTR(true);
            port.setTimeout(20000);

        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.Blad_otwarcia_portu_komunikacyjnego"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        // When a transaction is active but no receipt id is recorded, a command is sent as soon as
        // the port opens.
        if (isInTransaction() && openedReceiptId == null) {
            sendOnly(calculateChecksum(""));
        }

        // ponowna inicjalizacja najwyzej co 10 minut
        final long now = System.currentTimeMillis();
        // 600000 ms is 10 minutes, so initialize runs on a reconnect only when the last
        // initialization is older than that.
        if (now - 600000L > lastInitTime) {
            lastInitTime = now;
            initialize();
        }
    }    
    
    // cash in - korekta w dol, sumarycznie
    @Override
    public void cashIn(IFPOperator opid, String docNumber, INumber Amount, String CashName, String AdditionalText) throws EFiscalPrinterException {
    	// Sends a single command with the amount in two decimal places followed by '/';
    	// sendAndCheck surfaces any printer error.
    	sendAndCheck(calculateChecksum("" + Amount.toStringFormatted("0.00") + "/"));    	
    }
    
    // cash out - korekta w górę, sumarycznie
    @Override
    public void cashOut(IFPOperator opid, String docNumber, INumber Amount, String CashName, String AdditionalText) throws EFiscalPrinterException {
    	// Same single command form as cashIn, with the amount followed by '/'.
    	sendAndCheck(calculateChecksum("" + Amount.toStringFormatted("0.00") + "/"));    	
    }
    
    @Override
    public void cashIn(IFPOperator opid, String docNumber, String ReceiptTitle, String AdditionalText, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
        // Delegates to cashInOut with true, which selects the deposit label.
        cashInOut(true, opid, docNumber, ReceiptTitle, AdditionalText, payments);   	
    }
    
    @Override
    public void cashOut(IFPOperator opid, String docNumber, String ReceiptTitle, String AdditionalText, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
        // Delegates to cashInOut with false, which selects the withdrawal label.
        cashInOut(false, opid, docNumber, ReceiptTitle, AdditionalText, payments);   	
    }
    
    @Override
    protected void cashInOut(boolean isDepozyt, IFPOperator opid, String docNumber, String ReceiptTitle, String AdditionalText, IFPCurrencyPayment[] payments) throws EFiscalPrinterException {
		// Prints one numbered line per currency payment, starting at 1, inside one printout of
		// line type 5. Each line holds its number, the name abbreviation cut to 3 characters, the
		// localized deposit or withdrawal word and the value in two decimal places.
		int lineType = 5;
		printExStart(lineType, 0);
		int nr = 1;
		for (IFPCurrencyPayment p : payments) {
			String nd = String.format("", nr++);
			String ab = TTools.strMax(p.getNameAbbrev(), 3);			
			String m = convertPl(isDepozyt ? Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.WPLATA") : Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.WYPLATA"));
			String value = p.getValue().toStringFormatted("0.00");
			printExLine(lineType, 1, new String[]{nd, ab, m, value});
		}
		printExStop(lineType);		
    }
    
    @Override
    public void printDailyReport(IFPTotalizer[] cfgPropertyGetTotalizers) throws EFiscalPrinterException {

        // The connection is opened first, and the report date is taken from the printer clock
        // rather than the host clock.
        openConnection();

        IDateTime czas = getDeviceDateTime();

        String oper = ""; // parametry rapotu raportu
        // Operator data is used only when both logon values are set, and it is sent only when
        // cfgPrintCashierLogins is false.
        if (ecrNumberLogOn != null && operatorLogOn != null) {
            oper = String.format("", TTools.strMax(ecrNumberLogOn, 8), TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17));
        }

        // year % 2000 turns the four-digit year into the two digits the command expects.
        sendAndCheckDailyReport(calculateChecksum(String.format("", czas.getYear() % 2000, czas.getMonth(), czas.getDay(), cfgPrintCashierLogins ? "" : oper)));

        try {
            // A failed clock correction is only journalled as a warning; the report itself has
            // already been accepted.
            correctPrinterClock(true);
        } catch (final EFiscalPrinterException e) {
            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Nie_powiodla_sie_korekta_czasu_na_drukarce._") + e.getMessage());
        }
    }

    /**
     * Sends the report command up to twice and polls the status until the printer answers. Success
     * returns; codes 2 and 4 allow a second try; any other result throws.
     */
    private void sendAndCheckDailyReport(String SendData) throws EFiscalPrinterException {

        int errorCode = 0;
        long start = System.currentTimeMillis();
        for (int i = 0; i < 2; i++) {

            // Raport fiskalny - moze sie nie udac za pierwszym razem
            sendOnly(SendData);
            // A 100 ms pause and a DLE check come before status polling, so the printer has time
            // to react.
            TTools.sleep(100);
            checkDLE();

            int status;
            try {
                // Sends byte 5 and reads the reply, skipping status values equal to 0x11. The loop
                // leaves only once bytes have been received, or through a port exception, which
                // becomes IO_ERROR.
                while (true) {
                    debugIt("", "", 0);
                    port.put((byte) 5, true);
                    do {
                        status = port.get();
                    } while (status == 0x11);
                    if (port.bytesReceived() != 0) {
                        break;
                    }
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.(drukarka_nie_odpowiada)"), 0);

                    // sprobuj odczytac bufor i wykonaj obsluge DLE, kasownie poprawnosci tez wykona
                    if (!checkDLE() && System.currentTimeMillis() > start + TIMEOUT_MS_WAIT_FOR_DAILY_REPORT) {
                        debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.(okienko_DRUKARKA_ZAJETA_RAPORTEM)"), 0);
                        errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Drukarka_jest_zajeta_wykonywaniem_raportu_fiskalnego._Poczekaj_chwile_i_nacisnij_OK"));
                        start = System.currentTimeMillis();
                    }
                }
            } catch (final ESerialPortException e) {
                throw new EFiscalPrinterException(
                        Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Drukarka_jest_zajeta_wykonywaniem_raportu_fiskalnego._Poczekaj_chwile_i_nacisnij_OKDrukarka_nie_odpowiada"),
                        getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
            }
            // Bit 2 (mask 4) is the CMD flag; for example, status 0b0100 means the command
            // succeeded and the method returns.
            final boolean commandFlag = (status & (1 << 2)) != 0; // Bit CMD
            debugIt("", String.format("%s (CMD=%b)", Integer.toString(status, 2), commandFlag), 0);
            if (commandFlag) {
                return; // komenda powiodla sie
            }
            // Codes 2 and 4 fall through to the second attempt; 0 and every other code throw
            // immediately with the code attached.
            errorCode = readErrorNo();

            // pobierz kod bledu, dzieje sie to przez cisza na porcie
            if (errorCode == 2 || errorCode == 4) // blad drukarki lub wartosci przekroczonej, niewazne
            ; else if (errorCode == 0) // nie rozpoznano bledu
            {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Drukarka_zglasza_blad,_lecz_kod_bledu_to_0"),
                        getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorCode));
            } else {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Blad_komunikacji_z_drukarka"),
                        getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorCode));
            }
        }

        // Reached only after both attempts ended with code 2 or 4, so a TRANSACTION_ERROR carrying
        // that code is thrown.
        if (errorCode != 0) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Blad_komunikacji_z_drukarka"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, errorCode));
        } else {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaProfit451.Blad_komunikacji_z_drukarka"), getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0));
        }
    }    
    
    @Override
    // Niestety pobieranie danych o statusie ma byc zawsze wykonywane w komorkach
    public IFPStatus getPrinterStatus(int nEndPrintingInfo) throws EFiscalPrinterException {

        // Bit masks for the data groups; because nStatusFlags is 0xFF, every group below is filled
        // regardless of nEndPrintingInfo.
        final int kFpsDrukarka = 0x0001,
                kFpsDrukarkaStaryRaport = 0x0020,
                kFpsDrukarkaStanZapisuKasowan = 0x0002,
                kFpsDrukarkaStawkiPodatkowe = 0x0004,
                kFpsDrukarkaSumaSprzedazyPTU = 0x0010,
                kFpsDrukarkaDane = 0x0008;
        // zawsze pobierane sa wszystkie dane, niezaleznie od nEndPrintingInfo
        int nStatusFlags = 0xFF;
        // Counts the rates whose slot is not 101; this count sizes TFPStatus.
        int stawekUstawione = 0; //
        int nTot = 0;
        INumber val;
        INumber Crs;
        INumber totals[] = null;

        // odswiez aktualny obraz drukarki...
        readStatus();

        /**
         * *
         * Wykrywanie podatków
         */
        for (INumber v : status.ptu) {
            // A slot equal to 101 is treated as an undefined rate and is skipped here and in both
            // totalizer loops.
            if (v.compareTo(TNumbersFactory.createNumber(101)) != 0) {
                stawekUstawione++; // tylko jak jest zdefiniowana ta stawka tylko wtedy liczymy
            }
        }

        final TFPStatus FPstatus = new TFPStatus(stawekUstawione, "Posnet Thermal 1.02");

        // Pobierz odpowiednie dane z drukarki
        if ((nStatusFlags & kFpsDrukarka) > 0) {

            // The receipt count is always set, while the invoice count is set only when fvNum is
            // not -1.
            FPstatus.receiptCount = status.parNum;
            FPstatus.isReceiptCount = true;

            if (status.fvNum != -1) {
                FPstatus.invoiceCount = status.fvNum;
                FPstatus.isInvoiceCount = true;
            }
        }

        if ((nStatusFlags & kFpsDrukarkaStaryRaport) > 0) {
            try {
                String cmd = "";
                sendOnly(cmd);
                // The report count is word 6 of the CR-split reply. Any failure, whether I/O or
                // parsing, is only logged at debug level, and isReportCount stays false.
                FPstatus.reportCount = Integer.valueOf(TTools.selectWord(receivePacket(), 6, "\r"));
                FPstatus.isReportCount = true;
            } catch (Exception e) {
                debugIt("", e.getMessage(), 0);
            }
        }

        if ((nStatusFlags & kFpsDrukarkaStanZapisuKasowan) > 0) {
            // The cash total is copied from the status, and its flag is set.
            FPstatus.cash = TNumbersFactory.createNumber(status.totalCash);
            FPstatus.isCash = true;
        }

        if ((nStatusFlags & kFpsDrukarkaStawkiPodatkowe) > 0) {
            for (int x = 0; x < status.ptu.length; x++) {
                if (status.ptu[x].compareTo(TNumbersFactory.createNumber(101)) != 0) {
                    INumber stawka;
                    boolean zwolniony;
                    // A value of 100 marks a VAT-exempt slot: the rate becomes 0 and zwolniony is
                    // true.
                    if (status.ptu[x].compareTo(TNumbersFactory.createNumber(100)) == 0) // 100 jest flagą zwolnienia z VAT
                    {
                        stawka = TNumbersFactory.createNumber(0);
                        zwolniony = true;
                    } else {
                        stawka = TNumbersFactory.createNumber(status.ptu[x]);
                        zwolniony = false;
                    }
                    // Net = gross / (1 + rate / 100), with rate / 100 kept to 4 places. For
                    // example, a rate of 23 gives 1.23, and a gross of 123.00 gives a net of
                    // 100.00. The letter is 'A' plus the slot index, so skipped slots keep letters
                    // stable while nTot packs the totalizers densely.
                    Crs = stawka.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));
                    val = status.brutto[x].divideStd(Crs, 2);
                    FPstatus.setTotalizer(nTot++, stawka, zwolniony, (char) ('A' + (char) x), val, status.brutto[x]);
                }
            }
            FPstatus.isTotalizers = true;
        }

        if ((nStatusFlags & kFpsDrukarkaSumaSprzedazyPTU) > 0) //
        {
            // POZOR!!! Ilosc stawek jest STALA, dlatego nie mozemy uzywac tutaj nTot
            int nIndeks = 0;
            // The same computation on bruttoFV, with its own index nIndeks, so it does not depend
            // on nTot from the block above.
            for (int x = 0; x < status.ptu.length; x++) {
                if (status.ptu[x].compareTo(TNumbersFactory.createNumber(101)) != 0) {
                    INumber stawka;
                    boolean zwolniony;
                    if (status.ptu[x].compareTo(TNumbersFactory.createNumber(100)) == 0) // 100 jest flagą zwolnienia z VAT
                    {
                        stawka = TNumbersFactory.createNumber(0);
                        zwolniony = true;
                    } else {
                        stawka = TNumbersFactory.createNumber(status.ptu[x]);
                        zwolniony = false;
                    }
                    Crs = stawka.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));
                    val = status.bruttoFV[x].divideStd(Crs, 2);
                    FPstatus.setTotalizerFV(nIndeks++, stawka, zwolniony, (char) ('A' + (char) x), val, status.bruttoFV[x]);
                }
            }
            FPstatus.isTotalizersFV = true;
        }

        if ((nStatusFlags & kFpsDrukarkaDane) > 0) {
            // The firmware version is left empty but still marked available. The work mode is
            // FISCAL only when fiscalMode equals 1; every other value maps to TRAINING.
            FPstatus.ramClearCount = status.ramResetCounter;
            FPstatus.uniqueNumber = status.serialNo;
            FPstatus.firmwareVersion = "";

            FPstatus.workMode = status.fiscalMode == 1
                    ? FPWorkMode.FISCAL
                    : FPWorkMode.TRAINING;

            FPstatus.isRAMClearCount = true;
            FPstatus.isUniqueNumber = true;
            FPstatus.isVersionInfo = true;
            FPstatus.isWorkMode = true;
        }
        return FPstatus;
    }    
}
