/*
 * Drives a receipt printer over a serial link, using TProtocolElzabSTX to frame commands and parse
 * replies, and implements the fiscal receipt, VAT invoice, cash movement, report and free-text
 * calls of IFiscalPrinter on top of it. Every device call goes through sendAndCheck, which opens
 * the port on demand, runs initialize once to read the VAT table and detect model and type, writes
 * one packet and reads one reply frame. A sale runs in order: beginFiscalReceipt stores a
 * TTransactionElzabSTX in openedReceiptId, item, package and discount calls add to its totals, and
 * endFiscalReceipt or vatInvoiceEnd sends payments, extra lines and the closing packet, then
 * clears it. Non-fiscal printouts are built as TElzabSTXNonFiscalData line lists and sent in one
 * pass by printNonfiscalReport.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fiscalprinter.TFiscalPrinterAldelinDelio403.ADD_LINE;
import pl.com.galnolix.fiscalprinter.TProtocolElzabSTX.STX_MODEL;
import pl.com.galnolix.fiscalprinter.TProtocolElzabSTX.STX_TYPE;
import pl.com.galnolix.fiscalprinter.TProtocolElzabSTX.TElzabSTXData;
import pl.com.galnolix.fiscalprinter.TProtocolElzabSTX.TElzabSTXData.TElzabSTXField;
import pl.com.galnolix.fiscalprinter.TProtocolElzabSTX.TElzabSTXNFL;
import pl.com.galnolix.fiscalprinter.TProtocolElzabSTX.TElzabSTXNFL.NFL_DATA_TYPE;
import pl.com.galnolix.fiscalprinter.TProtocolElzabSTX.TElzabSTXNonFiscalData;
import pl.com.galnolix.fiscalprinter.TProtocolElzabSTX.TElzabSTXPacket;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.EOrderNumberException;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.notfiscalsprinter.TAdapterFiscalCustomReport;
import pl.com.galnolix.pcm72db.TPcmTypWplatWyplat;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Printer state lives in instance fields shared by all calls: openedReceiptId holds the current
 * receipt or invoice, vatRates the printer's rate table, and PRINTER_MODEL, PRINTER_TYPE and
 * NON_FISCAL_LINE_LENGHT the values detected in initialize. Calls on one instance are not guarded
 * against running at the same time, so callers must keep one device dialogue at a time.
 */
class TFiscalPrinterElzabSTX extends AFiscalPrinter implements IFiscalPrinter {

    /**
     * Passed to port.setTimeout right after the port is opened; when port.get returns with
     * bytesReceived still at zero, sendAndCheck reports that the printer does not respond.
     */
    protected final int TIMEOUT = 5000;
    /**
     * Target character set for convertPl, which converts UTF8 text to it before it is placed in
     * any packet. The same value is handed to the protocol object for the non-fiscal lines it
     * builds.
     */
    protected final TTools.PlCharSet CHARSET = TTools.PlCharSet.LATINII;
    /**
     * Width of a non-fiscal line. It starts at 42; initialize sets 48 for the SIGMA model and 42
     * for any other, and getPrintDocumentLineSize returns it, so every truncation and wrap width
     * in this class follows the detected model.
     */
    protected int NON_FISCAL_LINE_LENGHT = 42;
    /**
     * Detected in initialize; sendAndCheck only shows printer error 710 through
     * errorMessageListener when this is D10 or ZETA.
     */
    protected TProtocolElzabSTX.STX_MODEL PRINTER_MODEL = TProtocolElzabSTX.STX_MODEL.OTHER;
    /**
     * Detected in initialize; ONLINE changes the payment line format in formatPayment and adds
     * three header fields in vatInvoiceBegin.
     */
    protected TProtocolElzabSTX.STX_TYPE PRINTER_TYPE = TProtocolElzabSTX.STX_TYPE.BASIC;
    /**
     * Set before the first device call inside initialize so that the nested openConnection calls
     * made by sendAndCheck do not start initialize again.
     */
    private boolean initialized = false;
    /**
     * Built at field initialisation with the default width of 42, because the fields above are
     * initialised first; initialize later pushes the real width, model and type into it.
     */
    private TProtocolElzabSTX protocol = new TProtocolElzabSTX(CHARSET, NON_FISCAL_LINE_LENGHT);

    /**
     * One entry per printer rate slot, in the order the printer reports them; the slot index gives
     * the VAT letter ('A' plus index). A value of 100 marks the tax-free slot and 101 an undefined
     * slot, as set in readVatRates.
     */
    protected INumber[] vatRates;
    /**
     * Bank account captured in vatInvoiceBegin; formatAdditionalLines prints it only when called
     * for a VAT invoice.
     */
    protected String bankAccount;

    /**
     * Starts with an empty rate table so that getPrinterStatus knows it must call initialize
     * first, and vatLetter throws until the rates have been read.
     */
    protected TFiscalPrinterElzabSTX(ISIngleSectionConfigParams fiscalPrinterConfig,
            ISIngleSectionConfigParams fiscalGenericConfig,
            IEventJournal eventJournal,
            ISerialPort serial) {

        super(fiscalPrinterConfig, fiscalGenericConfig, eventJournal, serial);
        vatRates = new INumber[0];

    }

    @Override
    public boolean isDepositInFirstLineAllowed() {
        return true;
    }

    @Override
    public boolean isDepositReturnedInFirstLineAllowed() {
        return true;
    }

    @Override
    public boolean isCashCalculated() {
        return false;
    }

    @Override
    public boolean isDepositAsOnlyItemAllowed() {
        return true;
    }

    @Override
    public boolean isPackageFractionalQuantityAllowed() {
        return true;
    }

    @Override
    public boolean isAdditionalDiscountAllowed() {
        return true;
    }

    @Override
    public boolean isDiscountLinesCountLimited() {
        return false;
    }

    /**
     * Upper limit on receipt lines reported to callers; this class does not count lines itself.
     */
    @Override
    public int getMaxLinesCount() {
        return 800;
    }

    /**
     * The method returned here is passed to calculateItemValue by every item, invoice and
     * preliminary-bill calculation below, so it decides how discounts are rounded into value or
     * price. Line-discount mode uses DISCOUNT_IN_VALUE_2 because the printer then receives the
     * full price and a separate discount; otherwise the discount is folded into the unit price.
     */
    @Override
    public IFPRecItemRoundupMethod getRecItemRoundupMethod() {
        if (cfgPrintLineDiscount) {
            return IFPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
        }
        return IFPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
    }

    /**
     * Returns the width currently in force, which is only correct for a SIGMA model after
     * initialize has run.
     */
    @Override
    public int getPrintDocumentLineSize() {
        return NON_FISCAL_LINE_LENGHT;
    }

    @Override
    public boolean isVatInvoiceSupported() {
        return true;
    }

    @Override
    public boolean isCouponPrinterAvailable() {
        return true;
    }

    /**
     * Intentionally does nothing for this printer; card-payment printing holds no device lock
     * here.
     */
    @Override
    public void freePrinter(boolean prepaidCancel, boolean prepaidSell, String extra)
            throws ECardPaymentPrinterException {
    }

    /**
     * Every call to sendAndCheck goes through this first, so it must stay cheap once the port is
     * open. On the first real open it also runs initialize, which itself sends packets and
     * therefore re-enters this method while the port is already active.
     */
    protected void openConnection() throws EFiscalPrinterException {

        // An already active port skips all the steps below, including the initialize check, so
        // initialize only runs from here right after a fresh open.
        if (port.isActive()) {
            return;
        }

        try {
            // A name containing a colon is opened with the port's own settings; any other name is
            // treated as a local serial device and opened at 9600 baud, 8 data bits, 1 stop bit,
            // even parity.
            if (cfgPortName.contains(":")) {
                port.open(cfgPortName);
            } else {
                port.open(cfgPortName, ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8, ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_EVEN);
            }
            port.setTimeout(TIMEOUT);
        } catch (ESerialPortException ex) {
            // A failing open is reported as OPERATION_NOT_POSSIBLE; the serial exception itself is
            // not attached to the new exception.
            throw new EFiscalPrinterException(Messages.getInstance().getString(""),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        if (openedReceiptId == null && isInTransaction()) {
            cancelReceipt();
        }

        // Runs once per instance; initialize resets the flag on a failed VAT read so a later
        // connection attempt retries.
        if (!initialized) {
            initialize();
        }

    }

    /**
     * Only closes the port; initialized and vatRates are kept, so the next openConnection does not
     * read the VAT table or detect the model again.
     */
    @Override
    public void closeConnection() {
        if (port != null) {
            port.close();
        }
    }

    /**
     * Reads the VAT table, corrects the printer clock, uploads up to three configured extra header
     * lines, then queries device information to choose model, type and line width. The model and
     * width affect all later formatting, so this must finish before any receipt or printout is
     * built.
     */
    @Override
    public void initialize() throws EFiscalPrinterException {

        if (initialized) {
            return;
        }
        // Marked done before the first packet so that openConnection, reached again through
        // sendAndCheck, does not call this method recursively.
        initialized = true;

        try {
            readVatRates();
        } catch (EFiscalPrinterException ex) {
            // A failed VAT read clears the flag so the next openConnection tries the whole
            // initialisation again instead of running with an empty rate table.
            initialized = false;
            throw ex;
        }

        try {
            // A clock that cannot be corrected is only logged as a warning; the printer stays
            // usable.
            correctPrinterClock(false);
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.WARNING, ex.getMessage(), ex);
        }

        // Each non-empty entry of cfgDodLinia is sent with its slot number 1, 2 or 3 and a fixed
        // flag "1". asStop is false, so an error reply for these lines does not stop
        // initialisation.
        if (cfgDodLinia[0].length() > 0) {
            sendAndCheck(false, "",
                    new TElzabSTXField("", "1"),
                    new TElzabSTXField("", convertPl(cfgDodLinia[0])),
                    new TElzabSTXField("", "1"));
        }
        if (cfgDodLinia[1].length() > 0) {
            sendAndCheck(false, "",
                    new TElzabSTXField("", "2"),
                    new TElzabSTXField("", convertPl(cfgDodLinia[1])),
                    new TElzabSTXField("", "1"));
        }
        if (cfgDodLinia[2].length() > 0) {
            sendAndCheck(false, "",
                    new TElzabSTXField("", "3"),
                    new TElzabSTXField("", convertPl(cfgDodLinia[2])),
                    new TElzabSTXField("", "1"));
        }

        // The reply text is upper-cased and tested against model names in order, and the first
        // match wins; an unmatched reply leaves the model as OTHER.
        TProtocolElzabSTX.TElzabSTXPacket status = sendAndCheck("");
        if (status.getField("").toUpperCase().contains("")) {
            PRINTER_MODEL = TProtocolElzabSTX.STX_MODEL.D10;
        } else if (status.getField("").toUpperCase().contains("ZETA")) {
            PRINTER_MODEL = TProtocolElzabSTX.STX_MODEL.ZETA;
        } else if (status.getField("").toUpperCase().contains("SIGMA")) {
            PRINTER_MODEL = TProtocolElzabSTX.STX_MODEL.SIGMA;
        } else if (status.getField("").toUpperCase().contains("MERA")) {
            PRINTER_MODEL = TProtocolElzabSTX.STX_MODEL.MERA_PLUS;
        } else {
            PRINTER_MODEL = TProtocolElzabSTX.STX_MODEL.OTHER;
        }

        // The printer type is taken from the same reply: the text ONLINE anywhere in the field
        // selects the ONLINE type, anything else BASIC.
        if (status.getField("").toUpperCase().contains("ONLINE")) {
            PRINTER_TYPE = TProtocolElzabSTX.STX_TYPE.ONLINE;
        } else {
            PRINTER_TYPE = TProtocolElzabSTX.STX_TYPE.BASIC;
        }

        // Only the SIGMA model prints 48 columns; every other model keeps the 42-column layout
        // that the fixed separator lines in this class are drawn for.
        if (PRINTER_MODEL == TProtocolElzabSTX.STX_MODEL.SIGMA) {
            NON_FISCAL_LINE_LENGHT = 48;
        } else {
            NON_FISCAL_LINE_LENGHT = 42;
        }

        // The protocol object builds all non-fiscal lines, so it must get the new width, model and
        // type before any printout is prepared.
        protocol.setLenght(NON_FISCAL_LINE_LENGHT);
        protocol.setModel(PRINTER_MODEL);
        protocol.setType(PRINTER_TYPE);
    }

    /**
     * A transaction counts as open only while this object holds an id; the printer itself is not
     * asked.
     */
    @Override
    public boolean isInTransaction() throws EFiscalPrinterException {
        return (openedReceiptId != null);
    }

    /**
     * Starts a fiscal receipt. It first reads the printer's receipt counter, then decides what to
     * do with an id left over from an earlier receipt, resets any receipt still open on the
     * device, and finally stores a new TTransactionElzabSTX whose number is the counter plus one.
     */
    @Override
    public IFPTransactionId beginFiscalReceipt(IFPOperator operator, String operatorCode, String systemNo, boolean openDrawer, IFPAirlineTicketInfo airlineTicketInfo, String requestNoFiscalId)
            throws EFiscalPrinterException {

        debugIt("", Messages.getInstance().getString("")
                + systemNo
                + " #################", 1);

        // Flag 1 asks getPrinterStatus for the report, receipt and invoice counters; only the
        // receipt counter is used here.
        IFPStatus status = getPrinterStatus(1);
        debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabSTX.###_Numer_ostatniego_par._na_drukarce_")
                + status.getReceiptCount(), 1);

        // A leftover id means the previous receipt never reached endFiscalReceipt. Its fate is
        // judged from the system number and the printer's receipt counter before a new receipt is
        // opened.
        if (openedReceiptId != null) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabSTX.###_Istnieje_niezniszczony_obiekt_IFPTransactionId_poprzedniego_paragonu!!!"), 0);

            // A different system number means the leftover belongs to another sale, so it is
            // dropped without further checks.
            if (systemNo.compareTo(((TTransactionElzabSTX) openedReceiptId).systemNo) == 0) {
                debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabSTX.#_-_numer_systemowy_zgadza_sie_z_biezacym"), 0);

                // Same sale and a counter equal to the number stored for the old receipt: the
                // leftover id is dropped and printing starts afresh. Example: stored number 58,
                // printer reports 58, so openedReceiptId becomes null.
                if (status.getReceiptCount() == ((TTransactionElzabSTX) openedReceiptId).getReceiptNo()) {
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabSTX.#_-_brak_zmiany_numeru_paragonu_na_drukarce._Czyli_poprzednim_razem_paragon_sie_nie_wydrukowal"), 0);
                    openedReceiptId = null;
                }
                else {
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabSTX.#_-_zmiana_numeru_paragonu_na_drukarce_") + ((TTransactionElzabSTX) openedReceiptId).getReceiptNo()
                            + Messages.getInstance().getString("")
                            + status.getReceiptCount(), 0);
                    // Otherwise the old transaction object is flagged simulateMode; item, package,
                    // discount and closing calls that test this flag on the object they look at
                    // return without sending anything.
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabSTX.#_-_praca_w_trybie_symulacji_drukowania._Tego_paragonu_nie_nalezy_drukowac"), 0);
                    ((TTransactionElzabSTX) openedReceiptId).simulateMode = true;
                }
            }
            else {
                debugIt("", Messages.getInstance().getString(""), 0);
                openedReceiptId = null;
            }
        }

        // Sends the same packet shape that cancelReceipt sends, with asStop false, so an error
        // reply (for example when nothing is open on the device) does not abort starting the
        // receipt.
        sendAndCheck(false, "",
                new TElzabSTXField("",
                        new TElzabSTXData.TElzabSTXField[]{new TElzabSTXData.TElzabSTXField("")}));

        // This reply is checked by calling parseError with an argument on the returned packet
        // rather than by sendAndCheck's own check.
        sendAndCheck("", new TElzabSTXField("", "0")).parseError("");

        sendAndCheck("");

        // Stores the counter plus one as this receipt's number; cancelReceipt compares it with the
        // printer counter later. Example: printer reports 57, so the new receipt is number 58.
        openedReceiptId = new TTransactionElzabSTX(operator, operatorCode, systemNo, (status.getReceiptCount() + 1));

        return openedReceiptId;
    }

    /**
     * Reports whether the printer has a slot for this VAT rate. Any failure of vatLetter,
     * including a rate table not yet read, gives false instead of an exception.
     */
    @Override
    public boolean checkRecItem(String name, IFPVatRate vatRate) throws EFiscalPrinterException {
        try {
            vatLetter(vatRate);
        } catch (EFiscalPrinterException ex) {
            return false;
        }
        return true;
    }

    /**
     * Plain sale line; passes isCancelled false and keeps the caller's return flag.
     */
    @Override
    public void printRecItem(IFPTransactionId transactionId, String name, String code, IFPVatRate vatRate, INumber quantity, INumber basePrice, IFPDiscount basePriceDiscount, String[] pluComments, String pluExtraDescription, boolean returnOperation)
            throws EFiscalPrinterException {
        locPrintRecItem(transactionId, name, code, vatRate, quantity, basePrice, basePriceDiscount, pluComments, pluExtraDescription, false, returnOperation);
    }

    /**
     * A storno is sent as a cancelled line with no comments or extra text, and is always flagged
     * as a return operation.
     */
    @Override
    public void stornoRecItem(IFPTransactionId transactionId, String name, String code, IFPVatRate vatRate, INumber quantity, INumber basePrice, IFPDiscount discount)
            throws EFiscalPrinterException {
        locPrintRecItem(transactionId, name, code, vatRate, quantity, basePrice, discount, new String[0], "", true, true);
    }

    /**
     * Builds and sends one receipt line, then updates the transaction's running total and
     * discount. Quantity, price and value are derived so that the printer's own arithmetic matches
     * calculateItemValue, using one of two layouts depending on cfgPrintLineDiscount.
     */
    protected void locPrintRecItem(IFPTransactionId transactionId, String name, String code, IFPVatRate vatRate, INumber quantity, INumber basePrice,
            IFPDiscount discount, String[] plucomments, String additionalDescription, boolean isCancelled, boolean isReturnOperation)
            throws EFiscalPrinterException {

        // In simulate mode nothing is sent and no totals change, and this check comes before
        // throwBadReceiptId, so a simulated receipt never fails the id check here.
        if (openedReceiptId != null && ((TTransactionElzabSTX) openedReceiptId).simulateMode) {
            return;
        }

        throwBadReceiptId(transactionId);

        String additionalLine = new String();
        // Chooses the extra line under the item from configuration: one of the PLU comments or the
        // free text. An unknown setting, a missing comment index or a null array falls into the
        // catch and leaves the extra line empty.
        try {
            ADD_LINE lineType = ADD_LINE.valueOf(cfgAdditionalLine.toUpperCase());
            switch (lineType) {
                case DESC1:
                    additionalLine = plucomments[0];
                    break;
                case DESC2:
                    additionalLine = plucomments[1];
                    break;
                case DESC3:
                    additionalLine = plucomments[2];
                    break;
                case DESC4:
                    additionalLine = plucomments[3];
                    break;
                case DESC5:
                    additionalLine = plucomments[4];
                    break;
                case TEXT:
                    additionalLine = "" + additionalDescription;
                    break;
            }
        } catch (Throwable e) {
        }

        // Starts from the caller's quantity; only the cancelled-with-discount path below replaces
        // it.
        INumber localQuantity = quantity;
        INumber pluDiscount = TNumbersFactory.ZERO;
        INumber pluPrice = TNumbersFactory.ZERO;
        INumber pluValue = TNumbersFactory.ZERO;

        // Line-discount mode: the printer gets the full base price and value, and the discount is
        // their difference from the rounded discounted value. Example: quantity 2 at 10.00 with
        // calculateItemValue giving 18.00 yields price 10.00, value 20.00, discount 2.00.
        if (cfgPrintLineDiscount && !isCancelled) {
            pluPrice = basePrice;

            pluValue = localQuantity.multiply(basePrice).round(2);

            pluDiscount = localQuantity.multiply(basePrice).round(2).subtract(
                    calculateItemValue(localQuantity, basePrice, discount, getRecItemRoundupMethod()));

        } else {
            // Otherwise the discount is folded into the unit price. Example: quantity 3 at 10.00
            // with a discounted value of 25.00 gives price 25.00 / 3 = 8.33 and value 25.00, and
            // pluDiscount = 30.00 - 24.99 = 5.01, which may differ from the plain difference
            // because of price rounding.
            pluValue = calculateItemValue(localQuantity, basePrice, discount, getRecItemRoundupMethod());

            if (discount.getType() != FPDiscountType.NONE && !discount.getValue().isZero()) {
                pluPrice = pluValue.divideStd(localQuantity, 2);

            } else {
                pluPrice = basePrice;
            }

            pluDiscount = localQuantity.multiply(basePrice).round(2).subtract(
                    localQuantity.multiply(pluPrice).round(2));
        }

        // A cancelled line with a discount sends the base price and adjusts quantity so that
        // quantity times price matches the value. Example: value 25.00 at price 10.00 gives
        // quantity 2.500 (three decimals).
        if (isCancelled
                && !pluDiscount.isZero()) {

            pluPrice = basePrice;
            localQuantity = pluValue.divideStd(pluPrice, 3);
        }

        // Field order: name truncated to the line width, VAT letter, quantity with three decimals,
        // price, value, a line flag ("0" cancelled, "1" normal), code cut to six characters, then
        // the optional extra line.
        List<TElzabSTXField> paramsItem = new ArrayList<TElzabSTXField>();
        paramsItem.add(new TElzabSTXField("", TTools.strMax(convertPl(name), getPrintDocumentLineSize())));
        paramsItem.add(new TElzabSTXField("", String.valueOf(vatLetter(vatRate))));
        // formatNumber swaps the decimal point for a comma, so 2.500 is sent as 2,500.
        paramsItem.add(new TElzabSTXField("", formatNumber(localQuantity.toStringFormatted("0.000"))));
        paramsItem.add(new TElzabSTXField("", formatNumber(pluPrice.toStringFormatted("0.00"))));
        paramsItem.add(new TElzabSTXField("", formatNumber(pluValue.toStringFormatted("0.00"))));
        paramsItem.add(new TElzabSTXField("", (isCancelled) ? "0" : "1"));
        paramsItem.add(new TElzabSTXField("", TTools.strMax(convertPl(code), 6)));
        // The extra line is cut to seven characters less than the line width, 35 characters on a
        // 42-column printer.
        if (additionalLine != null && additionalLine.length() > 0) {
            paramsItem.add(new TElzabSTXField("", "" + TTools.strMax(convertPl(additionalLine), (getPrintDocumentLineSize() - 7))));
        }

        // A discount field is only added in line-discount mode for a non-cancelled line whose
        // discount is set, non-zero and actually changed the value after rounding.
        if (cfgPrintLineDiscount && !isCancelled
                && discount.getType() != FPDiscountType.NONE
                && !discount.getValue().isZero()) {

            if (!pluDiscount.isZero()) {
                String temp = "";

                // The first part of the field is "1" for a positive discount value and "0" for
                // zero or negative, followed by the absolute value and, when present, the discount
                // name cut to the line width less seven.
                if (discount.getValue().signum() > 0) {
                    temp += "1";
                } else {
                    temp += "0";
                }
                temp += SEPARATOR;

                if (discount.getType() == FPDiscountType.VALUE) {
                    temp += "";
                } else {
                    temp += "";
                }
                temp += formatNumber(discount.getValue().abs().toStringFormatted("0.00"));

                if (discount.getName() != null && discount.getName().length() > 0) {
                    temp += SEPARATOR + "" + TTools.strMax(discount.getName(), (getPrintDocumentLineSize() - 7));
                }

                paramsItem.add(new TElzabSTXField("", convertPl(temp)));
            }
        }

        // All item fields travel as one nested field of a single packet; any printer error throws
        // before the totals below change.
        sendAndCheck("", new TElzabSTXField("", paramsItem.toArray(new TElzabSTXField[paramsItem.size()])));

        // Totals use the caller's original quantity and calculateItemValue, not the adjusted
        // quantity sent to the printer, so a storno subtracts exactly what the matching sale
        // added. totalDiscount feeds the discount summary line in formatAdditionalLines.
        TTransactionElzabSTX locTransaction = ((TTransactionElzabSTX) openedReceiptId);
        if (isCancelled) {
            locTransaction.total = locTransaction.total.subtract(calculateItemValue(quantity, basePrice, discount, getRecItemRoundupMethod()));
            locTransaction.totalDiscount = locTransaction.totalDiscount.subtract(pluDiscount);

        } else {
            locTransaction.total = locTransaction.total.add(calculateItemValue(quantity, basePrice, discount, getRecItemRoundupMethod()));
            locTransaction.totalDiscount = locTransaction.totalDiscount.add(pluDiscount);
        }

    }

    /**
     * Sends additional discounts for the open receipt, either one packet per discount or summed
     * per VAT letter, depending on cfgPrintLineDiscountMode, and adds each signed value to the
     * transaction's totalDiscount.
     */
    @Override
    public void printAddItemDiscount(IFPTransactionId transactionId, IFPItemDiscount[] additionalDiscount, boolean withRoundup, boolean newLinIALBeforeRoundup) throws EFiscalPrinterException {
        if (openedReceiptId != null && ((TTransactionElzabSTX) openedReceiptId).simulateMode) {
            return;
        }
        throwBadReceiptId(transactionId);
        TTransactionElzabSTX locTransaction = ((TTransactionElzabSTX) openedReceiptId);

        // printSubTotal does nothing for this printer, so withRoundup and newLinIALBeforeRoundup
        // have no effect on the device.
        if (withRoundup) {
            printSubTotal();
        }

        // SEPARATE mode: each non-zero discount becomes its own packet with a sign flag ("0"
        // negative, "1" otherwise), the absolute value, the name cut to the line width less seven,
        // a fixed "1" and the discount's VAT letter.
        if (cfgPrintLineDiscountMode.equals("SEPARATE")) {
            for (IFPItemDiscount discount : additionalDiscount) {
                if (discount.getValue().isZero()) {
                    continue;
                }

                List<TElzabSTXField> fieldsDiscount = new ArrayList<TElzabSTXField>();
                fieldsDiscount.add(new TElzabSTXField("", (discount.getValue().isNegative()) ? "0" : "1"));
                fieldsDiscount.add(new TElzabSTXField("", formatNumber(discount.getValue().abs().toStringFormatted("0.00"))));
                fieldsDiscount.add(new TElzabSTXField("", TTools.strMax(convertPl(discount.getName()), (getPrintDocumentLineSize() - 7))));

                List<TElzabSTXField> params = new ArrayList<TElzabSTXField>();
                params.add(new TElzabSTXField("", true, fieldsDiscount.toArray(new TElzabSTXField[fieldsDiscount.size()])));
                params.add(new TElzabSTXField("", "1"));
                params.add(new TElzabSTXField("", "" + vatLetter(discount.getVatRate())));
                sendAndCheck("", new TElzabSTXField("", params.toArray(new TElzabSTXField[params.size()])));

                locTransaction.totalDiscount = locTransaction.totalDiscount.add(discount.getValue());
            }

        } else {

            // Other modes merge discounts by VAT letter. Example: 2.00 and 3.00 at letter A plus
            // 1.50 at letter B give two packets, A with 5.00 and B with 1.50; the rate of the last
            // discount seen for a letter is kept.
            HashMap<Character, TFPItemDiscount> lstDiscounts = new HashMap<Character, TFPItemDiscount>();

            for (IFPItemDiscount discount : additionalDiscount) {
                if (discount.getValue().isZero()) {
                    continue;
                }

                char vatLetter = vatLetter(discount.getVatRate());

                TFPItemDiscount old = lstDiscounts.get(vatLetter);
                TFPItemDiscount dis = null;

                if (old != null) {
                    INumber oldValue = old.getValue();
                    oldValue = oldValue.add(discount.getValue());
                    dis = new TFPItemDiscount("", "", oldValue, discount.getVatRate());

                } else {
                    dis = new TFPItemDiscount("", "", discount.getValue(), discount.getVatRate());

                }

                lstDiscounts.put(vatLetter, dis);
            }

            // HashMap gives no fixed order, so the per-letter discount lines may print in any
            // letter order.
            for (char letter : lstDiscounts.keySet()) {

                // The merged line is labelled with its rate letter instead of a discount name,
                // since several discounts share it.
                List<TElzabSTXField> fieldsDiscount = new ArrayList<TElzabSTXField>();
                fieldsDiscount.add(new TElzabSTXField("", (lstDiscounts.get(letter).getValue().isNegative()) ? "0" : "1"));
                fieldsDiscount.add(new TElzabSTXField("", formatNumber(lstDiscounts.get(letter).getValue().abs().toStringFormatted("0.00"))));
                fieldsDiscount.add(new TElzabSTXField("", "w stawce " + vatLetter(lstDiscounts.get(letter).getVatRate())));

                List<TElzabSTXField> params = new ArrayList<TElzabSTXField>();
                params.add(new TElzabSTXField("", true, fieldsDiscount.toArray(new TElzabSTXField[fieldsDiscount.size()])));
                params.add(new TElzabSTXField("", "1"));
                params.add(new TElzabSTXField("", "" + letter));
                sendAndCheck("", new TElzabSTXField("", params.toArray(new TElzabSTXField[params.size()])));

                // Adds the signed merged value, so totalDiscount grows exactly as in the separate
                // mode.
                locTransaction.totalDiscount = locTransaction.totalDiscount.add(lstDiscounts.get(letter).getValue());
            }
        }

        if (newLinIALBeforeRoundup) {
            printSubTotal();
        }
    }

    /**
     * The discount argument is not passed on; packages are always sent at their base price.
     */
    @Override
    public void printRecPackage(IFPTransactionId transactionId, String description, INumber quantity, INumber basePrice, IFPDiscount discount)
            throws EFiscalPrinterException {
        locPrintRecPackage(transactionId, description, quantity, basePrice, false);
    }

    @Override
    public void stornoRecPackage(IFPTransactionId transactionId, String description, INumber quantity, INumber price)
            throws EFiscalPrinterException {
        locPrintRecPackage(transactionId, description, quantity, price, true);
    }

    /**
     * Sends a deposit package line and keeps the transaction's package list in step. A sale takes
     * the next package id; a storno looks up an earlier package with the same price and amount and
     * reuses its id.
     */
    protected void locPrintRecPackage(IFPTransactionId transactionId, String description, INumber quantity, INumber basePrice, boolean isCancelled)
            throws EFiscalPrinterException {

        // Simulated receipts send nothing and leave the package list unchanged.
        if (openedReceiptId != null && ((TTransactionElzabSTX) openedReceiptId).simulateMode) {
            return;
        }

        throwBadReceiptId(transactionId);
        int pkgsid = 0;
        TTransactionElzabSTX locTransaction = ((TTransactionElzabSTX) openedReceiptId);

        // Takes the first stored package whose price and amount both compare equal to the storno's
        // values. When none matches, pkgsid stays 0 and the list is unchanged, but the packet is
        // still sent.
        if (isCancelled) {
            int index = 0;
            while (index < locTransaction.packages.count()) {
                AFiscalPrinter.TPackagesList.TPackage pkg = locTransaction.packages.get(index);
                if (pkg.getPrice().compareTo(basePrice) == 0
                        && pkg.getAmount().compareTo(quantity) == 0) {

                    // Package names are the numeric ids written when the sale was added, so they
                    // parse back to the id.
                    pkgsid = Integer.valueOf(pkg.getName()).shortValue();
                    locTransaction.packages.sub(pkg.getName(), pkg.getAmount(), pkg.getPrice());
                    break;
                }
                index++;
            }
        }
        else {
            // Ids start at 1 for each transaction and rise by one per sold package; stornos never
            // reuse a number for a new sale.
            pkgsid = locTransaction.packageNo;
            locTransaction.packageNo++;
            locTransaction.packages.add(Integer.valueOf(pkgsid).toString(), quantity, basePrice);
        }

        // Sends the absolute quantity with three decimals, the price, the package id, a sign flag
        // ("1" when quantity is positive, "0" otherwise) and a flag that is "0" for a storno.
        List<TElzabSTXField> paramspkg = new ArrayList<TElzabSTXField>();
        paramspkg.add(new TElzabSTXField("", formatNumber(quantity.abs().toStringFormatted("0.000"))));
        paramspkg.add(new TElzabSTXField("", formatNumber(basePrice.toStringFormatted("0.00"))));
        paramspkg.add(new TElzabSTXField("", Integer.toString(pkgsid)));
        paramspkg.add(new TElzabSTXField("", (quantity.signum() > 0) ? "1" : "0"));
        paramspkg.add(new TElzabSTXField("", (isCancelled) ? "0" : "1"));

        sendAndCheck("", new TElzabSTXField("", paramspkg.toArray(new TElzabSTXField[paramspkg.size()])));
    }

    /**
     * Closes a fiscal receipt: payment lines in the default currency, then foreign-currency lines,
     * the customer's NIP when there is one, a further command, the extra text lines, and finally
     * the closing packet with the paid amount. openedReceiptId is cleared only after the last step
     * succeeds.
     */
    @Override
    public void endFiscalReceipt(IFPTransactionId paymentTransactionId,
            INumber payValue,
            IFPDiscount additionalDiscountValuePercent,
            IFPPayment[] payments,
            IFPTransactionExtInfo[] returnInfo)
            throws EFiscalPrinterException {

        // Checks the receipt held by this object, not the id passed in.
        throwBadReceiptId(openedReceiptId);

        // A simulated payment id returns here without sending anything and without clearing
        // openedReceiptId.
        if (paymentTransactionId != null && ((TTransactionElzabSTX) paymentTransactionId).simulateMode) {
            return;
        }

        // formatPayment is called twice with opposite flags, so default-currency lines always come
        // first; each call numbers its lines from 1 again.
        String[] tmpPayment = formatPayment(payments, true);

        for (String line : tmpPayment) {
            sendAndCheck("", new TElzabSTXField("", convertPl(line)));
        }

        tmpPayment = formatPayment(payments, false);

        for (String line : tmpPayment) {
            sendAndCheck("", new TElzabSTXField("", convertPl(line)));
        }

        // getCustomerNIP is evaluated twice with the same arguments; the NIP packet is only sent
        // when it returns non-null.
        if (getCustomerNIP(returnInfo, getPrintDocumentLineSize(), false) != null) {
            sendAndCheck("", new TElzabSTXField("", "" + getCustomerNIP(returnInfo, getPrintDocumentLineSize(), false)));
        }

        sendAndCheck("");

        // Must run while openedReceiptId is still set, because formatAdditionalLines reads the
        // transaction's totalDiscount and systemNo from it.
        TProtocolElzabSTX.TElzabSTXNFL[] lines = formatAdditionalLines(returnInfo, false);
        for (TProtocolElzabSTX.TElzabSTXNFL line : lines) {
            sendAndCheck("", new TElzabSTXField("", convertPl(line.toString())));
        }

        // The paid amount is sent with two decimals and a decimal comma, e.g. 45.50 as 45,50.
        sendAndCheck("",
                new TElzabSTXField("",
                        new TElzabSTXData.TElzabSTXField[]{
                            new TElzabSTXData.TElzabSTXField("", formatNumber(payValue.toStringFormatted("0.00")))
                        }));

        debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabSTX.###_Zakonczono_poprawnie"), 0);
        // Any exception above leaves openedReceiptId set, so the next beginFiscalReceipt goes
        // through its leftover-receipt checks.
        openedReceiptId = null;
    }

    /**
     * Cancels the receipt on the device unless the printer counter shows it has already been
     * printed. Example: stored receipt number 58 and printer counter 59 throws TRANSACTION_ERROR,
     * telling the operator to save the receipt instead.
     */
    @Override
    public void cancelReceipt() throws EFiscalPrinterException {
        if (openedReceiptId != null) {
            IFPStatus status = getPrinterStatus(1);

            if (((TTransactionElzabSTX) openedReceiptId).receiptNo == (status.getReceiptCount() - 1)) {
                debugIt("", Messages.getInstance().getString(""), 0);

                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterElzabSTX.Tego_paragonu_nie_mozna_juz_anulowac._Zostal_juz_poprawnie_wydrukowany_na_drukarce._Ten_paragon_nalezy_ZAPISAC."),
                        getErrorDescription(EFiscalPrinterException.FPErrorType.TRANSACTION_ERROR, 0));
            }
        }

        // Sent with asStop false, so an error reply from the device does not throw;
        // openedReceiptId is not changed by this method.
        sendAndCheck(false, "",
                new TElzabSTXField("",
                        new TElzabSTXData.TElzabSTXField[]{
                            new TElzabSTXData.TElzabSTXField("")
                        }));
    }

    /**
     * Opens a VAT invoice on the device: resets any open document, sends the invoice header, then
     * the buyer block from formatVatCustomerName, then stores a new transaction with receipt
     * number 0.
     */
    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String posName, String systemNo, IShopInfo shopInfo, String extra, String header, IDateTime dateTime, String name, String buyName, String buyAddress, String buyNIP, String extra2, String templateName) throws EFiscalPrinterException {

        // Kept for vatInvoiceEnd, where formatAdditionalLines prints it as an extra line.
        bankAccount = shopInfo.getBankAccount();

        // Same reset packet as in beginFiscalReceipt and cancelReceipt, sent without error
        // checking.
        sendAndCheck(false, "",
                new TElzabSTXField("",
                        new TElzabSTXData.TElzabSTXField[]{new TElzabSTXData.TElzabSTXField("")}));

        sendAndCheck("", new TElzabSTXField("", "0")).parseError("");

        List<TElzabSTXField> params = new ArrayList<TElzabSTXField>();
        // Header fields: the caller's extra text and the configured invoice number.
        params.add(new TElzabSTXData.TElzabSTXField("", extra));
        params.add(new TElzabSTXData.TElzabSTXField("", Integer.toString(
                cfgInvoiceNo)));

        // ONLINE printers take three more fields, ending with the template name converted and cut
        // to the line width.
        if (PRINTER_TYPE == STX_TYPE.ONLINE) {
            params.add(new TElzabSTXData.TElzabSTXField("", ""));

            params.add(new TElzabSTXData.TElzabSTXField("", "1"));

            params.add(new TElzabSTXData.TElzabSTXField("", TTools.strMax(
                    convertPl(templateName), getPrintDocumentLineSize())));
        }

        sendAndCheck("", new TElzabSTXField("", params.toArray(new TElzabSTXField[params.size()])));

        // Lines are lettered and joined with SEPARATOR; see formatVatCustomerName for the layout.
        String template = formatVatCustomerName(name, buyName, buyAddress, buyNIP);

        List<TElzabSTXField> fieldsCust = new ArrayList<TElzabSTXField>();
        fieldsCust.add(new TElzabSTXField("", ""));
        fieldsCust.add(new TElzabSTXField("", convertPl(template)));
        // The sale date is sent as day.month.year, e.g. 05.03.2024 style.
        fieldsCust.add(new TElzabSTXField("", dateTime.toStringFormatted("dd.MM.yyyy")));
        fieldsCust.add(new TElzabSTXField("", convertPl(header)));

        sendAndCheck("", new TElzabSTXField("", fieldsCust.toArray(new TElzabSTXField[fieldsCust.size()])));

        // posName is stored as the transaction's ECR number; receipt number 0 means the
        // cancelReceipt check compares against 0.
        openedReceiptId = new TTransactionElzabSTX(operator, posName, systemNo, 0);
        return openedReceiptId;
    }

    /**
     * Prints an invoice item as a receipt line whose discount is already folded into the price:
     * value from calculateItemValue divided by quantity with two decimals, passed on with a NONE
     * discount, so no discount field reaches the printer. Example: 3 at 10.00 with value 25.00 is
     * sent at 8.33; the line value is then recomputed from that rounded price and can differ by
     * cents.
     */
    @Override
    public void vatInvoicePrintItem(IFPTransactionId transactionId, String name, String code, IFPVatRate vatRate, INumber quantity, INumber price, IFPDiscount discount, String[] plucomments, String pludescription) throws EFiscalPrinterException {

        printRecItem(transactionId, name, code, vatRate,
                quantity,
                calculateItemValue(quantity, price, discount, getRecItemRoundupMethod()).divideStd(quantity, 2),
                new TFPDiscount(TFPDiscount.discountType2Int(FPDiscountType.NONE), TNumbersFactory.ZERO.asBigDecimal()),
                new String[0], "",
                false);
    }

    /**
     * Closes a VAT invoice in the same order as endFiscalReceipt, except that no NIP packet is
     * sent and the extra lines include the bank account stored by vatInvoiceBegin.
     */
    @Override
    public void vatInvoiceEnd(IFPTransactionId paymentTransactionId,
            INumber payValue,
            IFPDiscount additionalDiscountValuePercent,
            IFPPayment[] payments,
            IFPTransactionExtInfo[] returnInfo)
            throws EFiscalPrinterException {

        throwBadReceiptId(openedReceiptId);

        // As in endFiscalReceipt, a simulated id returns early and leaves openedReceiptId set.
        if (paymentTransactionId != null && ((TTransactionElzabSTX) paymentTransactionId).simulateMode) {
            return;
        }

        String[] tmpPayment = formatPayment(payments, true);

        for (String line : tmpPayment) {
            sendAndCheck("", new TElzabSTXField("", convertPl(line)));
        }

        tmpPayment = formatPayment(payments, false);

        for (String line : tmpPayment) {
            sendAndCheck("", new TElzabSTXField("", convertPl(line)));
        }

        sendAndCheck("");

        // The true flag adds the bank account line when vatInvoiceBegin stored one.
        TProtocolElzabSTX.TElzabSTXNFL[] lines = formatAdditionalLines(returnInfo, true);
        for (TProtocolElzabSTX.TElzabSTXNFL line : lines) {
            sendAndCheck("", new TElzabSTXField("", convertPl(line.toString())));
        }

        sendAndCheck("",
                new TElzabSTXField("",
                        new TElzabSTXData.TElzabSTXField[]{
                            new TElzabSTXData.TElzabSTXField("", formatNumber(payValue.toStringFormatted("0.00")))
                        }));

        debugIt("", Messages.getInstance().getString("TFiscalPrinterElzabSTX.###_Zakonczono_poprawnie"), 0);
        openedReceiptId = null;
    }

    /**
     * Lays out a complete invoice as a non-fiscal printout: title, dates, seller, optional tax
     * payer, buyer, item table, VAT summary, packages, amount due, payment data and an optional
     * signature block. All lines are collected first and printed by one printNonfiscalReport call,
     * so a formatting exception prints nothing.
     */
    @Override
    public void vatInvoice(IInvoiceData invoice, IFPPayment[] additionalInfo, boolean isDuplicate)
            throws EFiscalPrinterException {

        String companyPrefixText = new String();

        TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();

        nonFiscalData.add(protocol.prepareLine(invoice.getDocumentName() + " " + invoice.getDocumentNumber(), true, true));
        // The dated duplicate line always shows today's date, not the original issue date.
        if (invoice.isDuplicate()) {
            nonFiscalData.add(protocol.prepareLine("DUPLIKAT Z DNIA " + TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy"), false, true));
        }

        if (invoice.getDocumentAdditionalTitle() != null && invoice.getDocumentAdditionalTitle().length() > 0) {
            nonFiscalData.add(protocol.prepareLine(invoice.getDocumentAdditionalTitle(), false, true));
        }
        nonFiscalData.add(protocol.prepareLine());

        if (invoice.getDocumentDate() != null) {
            nonFiscalData.add(protocol.prepareLine("Data wystawienia:", invoice.getDocumentDate().toStringFormatted("dd-MM-yyyy")));
        }

        if (invoice.getDocumentDateOfSale() != null) {
            nonFiscalData.add(protocol.prepareLine("Data dokonania dostawy"));
            nonFiscalData.add(protocol.prepareLine("", invoice.getDocumentDateOfSale().toStringFormatted("dd-MM-yyyy")));

        }
        nonFiscalData.add(protocol.prepareLine("Numer kasy:", invoice.getPosName()));

        // A list of base receipt numbers gets a space after each comma so it can wrap at 23
        // characters; only the first wrapped line carries the label, the rest are printed under it
        // with an empty label.
        if (invoice.getBaseReceiptDocumentNumber() != null && !invoice.getBaseReceiptDocumentNumber().isEmpty()) {
            String[] wrappedNumerSystemowy = TTools.wrapWordsToStrings(invoice.getBaseReceiptDocumentNumber().replace(",", ", "), 23);
            for (int i = 0; i < wrappedNumerSystemowy.length; i++) {
                if (i == 0) {
                    nonFiscalData.add(protocol.prepareLine("Numer systemowy:", wrappedNumerSystemowy[i]));
                } else {
                    nonFiscalData.add(protocol.prepareLine("", wrappedNumerSystemowy[i]));
                }
            }
        }

        // The isDuplicate argument adds a KOPIA line; it is independent of invoice.isDuplicate
        // above.
        if (isDuplicate) {
            nonFiscalData.add(protocol.prepareLine("KOPIA", true, true));
        } else {
            nonFiscalData.add(protocol.prepareLine("", true, true));
        }
        nonFiscalData.add(protocol.prepareLine("------------------------------------------", false, true));

        nonFiscalData.add(protocol.prepareLine("Sprzedawca:", false, true));
        nonFiscalData.add(protocol.prepareLine(invoice.getShopInfo().getName(), false, true));
        nonFiscalData.add(protocol.prepareLine(invoice.getShopInfo().getStreet(), false, true));
        nonFiscalData.add(protocol.prepareLine(invoice.getShopInfo().getMiastoPoczta(), false, true));
        nonFiscalData.add(protocol.prepareLine("" + invoice.getShopInfo().getNip(), false, true));

        if (invoice.getShopInfo().getBankAccount() != null && invoice.getShopInfo().getBankAccount().length() > 0) {
            nonFiscalData.add(protocol.prepareLine("Numer konta bankowego:", false, true));
            nonFiscalData.add(protocol.prepareLine(invoice.getShopInfo().getBankAccount(), false, true));
        }

        if (invoice.getShopInfo().getBDO() != null && invoice.getShopInfo().getBDO().length() > 0) {
            nonFiscalData.add(protocol.prepareLine("Numer rejestrowy BDO: " + invoice.getShopInfo().getBDO(), false, true));
        }

        if (invoice.getTaxPayerInfo() != null) {
            nonFiscalData.add(protocol.prepareLine("------------------------------------------", false, true));
            nonFiscalData.add(protocol.prepareLine("", false, true));
            nonFiscalData.add(protocol.prepareLine(invoice.getTaxPayerInfo().getName(), false, true));
            nonFiscalData.add(protocol.prepareLine(invoice.getTaxPayerInfo().getStreet(), false, true));
            nonFiscalData.add(protocol.prepareLine(invoice.getTaxPayerInfo().getMiastoPoczta(), false, true));
            nonFiscalData.add(protocol.prepareLine("" + invoice.getTaxPayerInfo().getNip(), false, true));
        }
        nonFiscalData.add(protocol.prepareLine("------------------------------------------", false, true));

        if (invoice.getTaxPayerInfo() == null) {
            nonFiscalData.add(protocol.prepareLine("", false, true));
        } else {
            nonFiscalData.add(protocol.prepareLine("Odbiorca:", false, true));
        }
        nonFiscalData.add(protocol.prepareLine(invoice.getCustomerInfo().getName(), false, true));
        nonFiscalData.add(protocol.prepareLine(invoice.getCustomerInfo().getStreet(), false, true));
        nonFiscalData.add(protocol.prepareLine(invoice.getCustomerInfo().getMiastoPoczta(), false, true));
        nonFiscalData.add(protocol.prepareLine("" + invoice.getCustomerInfo().getNip(), false, true));

        if (invoice.getCustomerInfo().getDriveName() != null && !invoice.getCustomerInfo().getDriveName().isEmpty()) {
            nonFiscalData.add(protocol.prepareLine("Kierowca:", invoice.getCustomerInfo().getDriveName()));
        }

        if (invoice.getCustomerInfo().getRegistrationNumber() != null && !invoice.getCustomerInfo().getRegistrationNumber().isEmpty()) {
            nonFiscalData.add(protocol.prepareLine("Numer rejestracyjny:", invoice.getCustomerInfo().getRegistrationNumber()));
        }

        if (invoice.getCustomerInfo().getMeterInfo() != null && !invoice.getCustomerInfo().getMeterInfo().isEmpty()) {
            nonFiscalData.add(protocol.prepareLine("", invoice.getCustomerInfo().getMeterInfo()));
        }

        if (invoice.getCustomerInfo().getCarType() != null && !invoice.getCustomerInfo().getCarType().isEmpty()) {
            nonFiscalData.add(protocol.prepareLine("Typ samochodu:", invoice.getCustomerInfo().getCarType()));
        }

        if (invoice.getCustomerInfo().getComment() != null && !invoice.getCustomerInfo().getComment().isEmpty()) {
            nonFiscalData.add(protocol.prepareLine("", invoice.getCustomerInfo().getComment()));
        }
        nonFiscalData.add(protocol.prepareLine("------------------------------------------", false, true));
        if (invoice.isSourceRetailValueBrutto()) {
            nonFiscalData.add(protocol.prepareLine("Nazwa         Ilość JM * Cena Jedn. Brutto", false, true));
        } else {
            nonFiscalData.add(protocol.prepareLine("Nazwa          Ilość JM * Cena Jedn. Netto", false, true));
        }
        nonFiscalData.add(protocol.prepareLine("  Wart.Netto Stawka  Podatek   Wart.Brutto", false, true));
        nonFiscalData.add(protocol.prepareLine("------------------------------------------", false, true));
        // Each item takes one or two lines plus a tax line. The column widths add up to 42: name
        // 21, quantity 6, unit 4, " * " 3 and price 8.
        for (IInvoiceData.IInvoiceVATItem i : invoice.getItems()) {
            String _name = i.getProductName();

            // A name longer than 21 characters is printed whole on its own line first; the row
            // then shows only what lies beyond the line width, or nothing. Example: a 50-character
            // name on a 42-column printer leaves its last 8 characters in the row.
            if (_name.length() > 21) {
                nonFiscalData.add(protocol.prepareLine(_name));
                _name = (_name.length() > getPrintDocumentLineSize()) ? _name.substring(getPrintDocumentLineSize()) : "";
            }

            // With line discounts enabled, a discounted item shows its base price and then a
            // separate line: a positive discount as a negated Rabat amount, a negative one only
            // when cfgPrintNarzut is set.
            if (!i.getDiscountValue().isZero() && cfgPrintLineDiscount) {
                String name = TTools.strMinMax(_name, 21, 21, ' ');
                name += TTools.strPadRight(i.getQuantity().toStringFormattedNoTrailingZeros(3), 6, ' ');
                name += TTools.strPadRight(i.getUnitName(), 4, ' ');
                name += " * ";
                if (invoice.isSourceRetailValueBrutto()) {
                    name += TTools.strMinMax(i.getPriceBaseBrutto().toStringFormatted("0.00"), 8, 8, ' ');
                } else {
                    name += TTools.strMinMax(i.getPriceBaseNetto().toStringFormatted("0.00"), 8, 8, ' ');
                }
                nonFiscalData.add(protocol.prepareLine(name, false, true));
                if (i.getDiscountValue().isPositive()) {
                    nonFiscalData.add(protocol.prepareLine("Rabat:", i.getDiscountValue().negate().toStringFormatted("0.00")));
                } else if (cfgPrintNarzut) {
                    nonFiscalData.add(protocol.prepareLine("", i.getDiscountValue().negate().toStringFormatted("0.00")));
                }
            } else {
                // Without line discounts the row shows the price that already includes the
                // discount, brutto or netto depending on the source of the retail value.
                String name = TTools.strMinMax(_name, 21, 21, ' ');
                name += TTools.strPadRight(i.getQuantity().toStringFormattedNoTrailingZeros(3), 6, ' ');
                name += TTools.strPadRight(i.getUnitName(), 4, ' ');
                name += " * ";
                if (invoice.isSourceRetailValueBrutto()) {
                    name += TTools.strMinMax(i.getPriceBrutto().toStringFormatted("0.00"), 8, 8, ' ');
                } else {
                    name += TTools.strMinMax(i.getPriceNetto().toStringFormatted("0.00"), 8, 8, ' ');
                }
                nonFiscalData.add(protocol.prepareLine(name, false, true));
            }
            // Tax line widths: 2 spaces, netto 11, rate 4 plus %, VAT 8 and brutto 16, again 42
            // columns in total.
            String tax = "  " + TTools.strMinMax(i.getAmountNetto().toStringFormatted("0.00"), 11, 11, ' ');
            tax += TTools.strPadRight(i.getVatRate(), 4, ' ') + "%";
            tax += TTools.strPadRight(i.getVatAmount().toStringFormatted("0.00"), 8, ' ');
            tax += TTools.strPadRight(i.getAmountBrutto().toStringFormatted("0.00"), 16, ' ');
            nonFiscalData.add(protocol.prepareLine(tax, false, true));
        }

        nonFiscalData.add(protocol.prepareLine("------------------------------------------", false, true));
        nonFiscalData.add(protocol.prepareLine("St.VAT  Wart.Netto   Wart.VAT  Wart.Brutto", false, true));
        nonFiscalData.add(protocol.prepareLine("------------------------------------------", false, true));

        // One summary row per VAT rate: rate name with % cut to 4, then netto 12, VAT 13 and
        // brutto 13, again 42 columns.
        for (int i = 0; i < invoice.getVatInfo().length; i++) {
            ISingleVatRateInfo tax = invoice.getVatInfo()[i];
            String vat = TTools.strMinMax(tax.getVatRate().getName() + "%", 4, 4, ' ');
            vat += TTools.strPadRight(tax.getNetto().toStringFormatted("0.00"), 12, ' ');
            vat += TTools.strPadRight(tax.getVat().toStringFormatted("0.00"), 13, ' ');
            vat += TTools.strPadRight(tax.getBrutto().toStringFormatted("0.00"), 13, ' ');
            nonFiscalData.add(protocol.prepareLine(vat, false, true));
        }

        // The totals row uses the same widths with four spaces in place of the rate name, so its
        // figures line up under the rows above.
        String vat = "    " + TTools.strPadRight(invoice.getVatTotalNetto().toStringFormatted("0.00"), 12, ' ');
        vat += TTools.strPadRight(invoice.getVatTotalVat().toStringFormatted("0.00"), 13, ' ');
        vat += TTools.strPadRight(invoice.getVatTotalBrutto().toStringFormatted("0.00"), 13, ' ');
        nonFiscalData.add(protocol.prepareLine(vat, false, true));
        nonFiscalData.add(protocol.prepareLine("------------------------------------------", false, true));
        nonFiscalData.add(protocol.prepareLine("Razem:", invoice.getTotal().toStringFormatted("0.00"), true, false));

        // The package section appears only if returned or sold packages have a non-zero amount.
        // Returned packages show negated quantity and amount; each row is 16 + 4 + 1 + 7 + 8 = 36
        // columns.
        if (!invoice.getPackagesReturnedAmount().isZero() || !invoice.getPackagesSoldAmount().isZero()) {
            nonFiscalData.add(protocol.prepareLine());
            nonFiscalData.add(protocol.prepareLine("", false, true));
            nonFiscalData.add(protocol.prepareLine("------------------------------------------", false, true));

            if (!invoice.getPackagesReturnedAmount().isZero()) {
                for (IInvoiceData.IVatInvoicePackageItem item : invoice.getPackagesReturned()) {
                    String pkg = "" + TTools.strMinMax(item.getProductName(), 16, 16, ' ');
                    pkg += TTools.strPadRight(item.getQuantity().negate().toStringFormatted("0"), 4, ' ');
                    pkg += "*";
                    pkg += TTools.strMinMax(item.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
                    pkg += TTools.strPadRight(item.getAmount().negate().toStringFormatted("0.00"), 8, ' ');
                    nonFiscalData.add(protocol.prepareLine(pkg, false, true));
                }
            }

            if (!invoice.getPackagesSoldAmount().isZero()) {
                for (IInvoiceData.IVatInvoicePackageItem item : invoice.getPackagesSold()) {
                    String pkg = "" + TTools.strMinMax(item.getProductName(), 16, 16, ' ');
                    pkg += TTools.strPadRight(item.getQuantity().toStringFormatted("0"), 4, ' ');
                    pkg += "*";
                    pkg += TTools.strMinMax(item.getPrice().toStringFormatted("0.00"), 7, 7, ' ');
                    pkg += TTools.strPadRight(item.getAmount().toStringFormatted("0.00"), 8, ' ');
                    nonFiscalData.add(protocol.prepareLine(pkg, false, true));
                }
            }

            nonFiscalData.add(protocol.prepareLine("Razem:", invoice.getTotalPackages().toStringFormatted("0.00")));

            nonFiscalData.add(protocol.prepareLine("------------------------------------------", false, true));
        }

        nonFiscalData.add(protocol.prepareLine());

        nonFiscalData.add(protocol.prepareLine("Do zapłaty:", invoice.getValueToPay().toStringFormatted("0.00"), true, false));
        // The split-payment lines appear only when both the netto and the VAT split-payment
        // amounts are non-zero.
        if (!invoice.getTotalNettoSP().isZero() && !invoice.getTotalVatSP().isZero()) {
            nonFiscalData.add(protocol.prepareLine("W tym minimum podzieloną płatnością:"));
            nonFiscalData.add(protocol.prepareLine("Netto: " + invoice.getTotalNettoSP().toStringFormatted("0.00"), "" + invoice.getTotalVatSP().toStringFormatted("0.00")));
        }
        nonFiscalData.add(protocol.prepareLine("Słownie:"));
        // The amount due is also written out in words by TNumbersFactory.numberToText.
        nonFiscalData.add(protocol.prepareLine(TNumbersFactory.numberToText(invoice.getValueToPay())));

        nonFiscalData.add(protocol.prepareLine());

        // A positive total discount is labelled Rabat; a negative one is printed with another
        // label.
        if (!invoice.getTotalDiscount().isZero()) {
            if (invoice.getTotalDiscount().isPositive()) {
                nonFiscalData.add(protocol.prepareLine("Rabat: ", invoice.getTotalDiscount().toStringFormatted("0.00")));
            } else {
                nonFiscalData.add(protocol.prepareLine("", invoice.getTotalDiscount().toStringFormatted("0.00")));
            }
        }

        if (invoice.getPaymentDate() != null) {
            // A DAY payment type prints the date with one label, any other type as a payment term.
            if (invoice.getPaymentType().equals(IInvoiceData.PAYMENT_DATE_TYPE.DAY)) {
                nonFiscalData.add(protocol.prepareLine("", invoice.getPaymentDate().toStringFormatted("dd.MM.yyyy")));
            } else {
                nonFiscalData.add(protocol.prepareLine("Płatne w terminie:", invoice.getPaymentDate().toStringFormatted("dd.MM.yyyy")));
            }
        }

        nonFiscalData.add(protocol.prepareLine("Zapłacono:", invoice.getValuePaid().toStringFormatted("0.00")));
        nonFiscalData.add(protocol.prepareLine("Forma płatności:"));
        nonFiscalData.add(protocol.prepareLine(invoice.getPaymentMethod()));

        if (invoice.getGroupsGTU() != null && invoice.getGroupsGTU().length() > 0) {
            nonFiscalData.add(protocol.prepareLine("Grupy GTU:", invoice.getGroupsGTU()));
        }
        if (invoice.getComment() != null && invoice.getComment().length() > 0) {
            nonFiscalData.add(protocol.prepareLine("Komentarz:", invoice.getComment()));
        }
        nonFiscalData.add(protocol.prepareLine());

        // The signature block adds two dotted lines for the issuer and the recipient, with blank
        // lines above each to leave room to sign.
        if (cfgIsVatInvoiceSignature) {
            nonFiscalData.add(protocol.prepareLine(invoice.getCashierName(), false, true));
            nonFiscalData.add(protocol.prepareLine());
            nonFiscalData.add(protocol.prepareLine());
            nonFiscalData.add(protocol.prepareLine("....................................", false, true));
            nonFiscalData.add(protocol.prepareLine("imię, nazwisko, podpis osoby", false, true));
            nonFiscalData.add(protocol.prepareLine("upoważnionej do wystawienia faktury VAT", false, true));
            nonFiscalData.add(protocol.prepareLine());
            nonFiscalData.add(protocol.prepareLine());
            nonFiscalData.add(protocol.prepareLine("....................................", false, true));
            nonFiscalData.add(protocol.prepareLine("imię, nazwisko, podpis osoby", false, true));
            nonFiscalData.add(protocol.prepareLine("upoważnionej do odbioru faktury VAT", false, true));
        }
        nonFiscalData.add(protocol.prepareLine());
        // Everything is sent only here; see printNonfiscalReport for error recovery.
        printNonfiscalReport(nonFiscalData);

    }

    @Override
    public void cashIn(IFPOperator operator, String operatorCode, String referenceData, String comment,
            IFPCurrencyPayment[] payment)
            throws EFiscalPrinterException {
        cashInOut(true, operator, operatorCode, referenceData, comment, payment);
    }

    @Override
    public void cashOut(IFPOperator operator, String operatorCode, String referenceData, String comment,
            IFPCurrencyPayment[] payment)
            throws EFiscalPrinterException {
        cashInOut(false, operator, operatorCode, referenceData, comment, payment);
    }

    /**
     * Prints a cash-in or cash-out slip: title chosen by cashIn, till and cashier, one line per
     * currency amount with its abbreviation, and the comment when given. Nothing is booked on the
     * device beyond the printout.
     */
    private void cashInOut(boolean cashIn, IFPOperator operator, String operatorCode, String referenceData, String comment,
            IFPCurrencyPayment[] payments)
            throws EFiscalPrinterException {

        TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();

        nonFiscalData.add(protocol.prepareLine((cashIn) ? "POKWITOWANIE WPŁATY" : "POKWITOWANIE WYPŁATY", true, true));
        nonFiscalData.add(protocol.prepareLine());

        nonFiscalData.add(protocol.prepareLine("Kasa:", operatorCode));
        nonFiscalData.add(protocol.prepareLine("Kasjer:", operator.getName()));

        for (IFPCurrencyPayment payment : payments) {
            nonFiscalData.add(protocol.prepareLine((cashIn) ? "Wpłata:" : "Wypłata:", payment.getValue().toStringFormatted("0.00") + " " + payment.getNameAbbrev()));
        }

        if (comment != null && comment.length() > 0) {
            nonFiscalData.add(protocol.prepareLine("Komentarz:", comment));
        }

        nonFiscalData.add(protocol.prepareLine());

        printNonfiscalReport(nonFiscalData);
    }

    /**
     * Sends the password first and then the converted cashier name, each in its own checked
     * packet, so a wrong password stops before the name is set.
     */
    @Override
    public void operatorLogOn(IFPOperator operator, String password) throws EFiscalPrinterException {
        sendAndCheck("", new TElzabSTXField("", password));

        sendAndCheck("", new TElzabSTXField("", convertPl(formatCashierName(operator))));
    }

    /**
     * Intentionally empty; this printer has no log-off step here.
     */
    @Override
    public void operatorLogOff(IFPOperator operator, String password) throws EFiscalPrinterException {
    }

    /**
     * Sends one command with two fixed "1" fields; the totalizers argument is not used.
     */
    @Override
    public void printDailyReport(IFPTotalizer[] totalizers) throws EFiscalPrinterException {

        sendAndCheck("",
                new TElzabSTXField("", "1"),
                new TElzabSTXField("", "1"));

    }

    /**
     * Sends a periodic report request made of a type field and a date field. The type is "1" for
     * MONTHLY_FULL and FULL and "3" for the summary types.
     */
    @Override
    public void printPeriodicReport(IDateTime dateTimeFrom, IDateTime dateTimeTo, FPPeriodicReportType reportType)
            throws EFiscalPrinterException {

        String dmypFrom = dateTimeFrom.toStringFormatted("");
        String hmsFrom = dateTimeFrom.toStringFormatted("");
        String hmsTo = dateTimeTo.toStringFormatted("");

        String type = "3";
        String data = "";
        if (reportType == FPPeriodicReportType.MONTHLY_FULL
                || reportType == FPPeriodicReportType.FULL) {
            type = "1";
        }

        // Monthly reports send only the start date; other reports send start and end joined by the
        // record-separator character U+001E.
        if (reportType == FPPeriodicReportType.MONTHLY_FULL
                || reportType == FPPeriodicReportType.MONTHLY_SUMMARY) {
            data += dmypFrom;
        }
        else {
            data += hmsFrom + '\u001e';
            data += "" + hmsTo;
        }

        sendAndCheck("",
                new TElzabSTXField("", type),
                new TElzabSTXField("", data));

    }

    /**
     * Prints a voucher or coupon slip with validity dates, description, amount (with % for
     * percentage coupons, else the currency code) and, when present, a Code 128 barcode followed
     * by its text.
     */
    @Override
    public void printCoupon(ICouponsPmtCoupon coupon, String operatorName)
            throws ECouponsException {

        try {
            // Falls back to a fixed currency text when the coupon carries no code.
            String currencyCode = (coupon.getCurrencyCode() != null && coupon.getCurrencyCode().length() > 0) ? coupon.getCurrencyCode() : "";

            TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();

            nonFiscalData.add(protocol.prepareLine((coupon.getCouponType() == ICouponsPmtCoupon.CouponType.bon) ? "" : "KUPON", true, true));
            nonFiscalData.add(protocol.prepareLine());

            nonFiscalData.add(protocol.prepareLine("Kasa:", operatorName));

            if (coupon.getValidFrom() != null) {
                nonFiscalData.add(protocol.prepareLine("Ważny od:", coupon.getValidFrom().toStringFormatted("dd-MM-yyyy")));
            }
            if (coupon.getValidTo() != null) {
                nonFiscalData.add(protocol.prepareLine("Ważny do:", coupon.getValidTo().toStringFormatted("dd-MM-yyyy")));
            }

            if (coupon.getDescription() != null && coupon.getDescription().length() > 0) {
                nonFiscalData.add(protocol.prepareLine("Opis:", coupon.getDescription()));
            }

            if (coupon.getCouponAmountType() == ICouponsPmtCoupon.CouponAmountType.procent) {
                nonFiscalData.add(protocol.prepareLine("", coupon.getAmount().toStringFormatted("0.00") + " %", true, false));
            } else {
                nonFiscalData.add(protocol.prepareLine("", coupon.getAmount().toStringFormatted("0.00") + currencyCode, true, false));
            }

            if (coupon.getBarcode() != null && coupon.getBarcode().length() > 0) {
                nonFiscalData.add(protocol.prepareLine(NFL_DATA_TYPE.C128, coupon.getBarcode()));
                nonFiscalData.add(protocol.prepareLine(coupon.getBarcode(), false, true));
            }

            nonFiscalData.add(protocol.prepareLine());

            printNonfiscalReport(nonFiscalData);

        } catch (EFiscalPrinterException ex) {
            throw new ECouponsException(ex.getLocalizedMessage(), false);
        }
    }

    /**
     * Prints a cashier shift report built from the definition's totals. Most lines appear only
     * when their value is non-zero, unless isPrintZeroItems forces every line.
     */
    @Override
    public void printCustomReport(IFPCustomShiftReportDef def)
            throws EFiscalPrinterException {

        // Read once from the default locale; it selects the English or Polish names of cash-in and
        // cash-out types below.
        String language = Locale.getDefault().getLanguage();
        boolean flagShowZeroValues = def.isPrintZeroItems();

        TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();

        nonFiscalData.add(protocol.prepareLine("RAPORT KASJERA", true, true));
        nonFiscalData.add(protocol.prepareLine());

        nonFiscalData.add(protocol.prepareLine("Kasjer:", formatCashierName(def.getOperator())));
        nonFiscalData.add(protocol.prepareLine("Data:", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm")));
        nonFiscalData.add(protocol.prepareLine("Numer kasy:", def.getECRNumber()));
        nonFiscalData.add(protocol.prepareLine("Zmianę otwarto:", def.getShiftBeginTime().toStringFormatted("yyyy-MM-dd HH:mm:ss")));
        nonFiscalData.add(protocol.prepareLine("", def.getShiftEndTime().toStringFormatted("yyyy-MM-dd HH:mm:ss")));

        nonFiscalData.add(protocol.prepareLine());

        nonFiscalData.add(protocol.prepareLine("--------------------------------------", false, true));
        // Shift length and receipts per hour are computed by TAdapterFiscalCustomReport from the
        // shift start and end times.
        nonFiscalData.add(protocol.prepareLine("Czas trwania zmiany:", TAdapterFiscalCustomReport.calculateShiftLengthTime(
                def.getShiftBeginTime(), def.getShiftEndTime())));
        nonFiscalData.add(protocol.prepareLine("Paragonów/godz.:", TAdapterFiscalCustomReport.calculateReceiptPerHour(
                def.getTotalReceiptCount(), def.getShiftBeginTime(), def.getShiftEndTime())));

        if (flagShowZeroValues || (def.getTotalReceiptCount() > 0)) {
            nonFiscalData.add(protocol.prepareLine("Ilość parg. wystawionych:", String.valueOf(def.getTotalReceiptCount())));
        }
        if (flagShowZeroValues || (def.getTotalCanceledReceiptCount() > 0)) {
            nonFiscalData.add(protocol.prepareLine("Ilość parg. anulowanych:", String.valueOf(def.getTotalCanceledReceiptCount())));
        }
        if (flagShowZeroValues || (def.getTotalStornoCount() > 0)) {
            nonFiscalData.add(protocol.prepareLine("Ilość pozycji wystornowanych:", String.valueOf(def.getTotalStornoCount())));
        }
        if (flagShowZeroValues || !def.getTotalReceiptItemsCount().isZero()) {
            nonFiscalData.add(protocol.prepareLine("", def.getTotalReceiptItemsCount().toStringFormattedNoTrailingZeros(4)));
        }
        if (flagShowZeroValues || (def.getTotalInvoiceVATCount() > 0)) {
            nonFiscalData.add(protocol.prepareLine("Ilość faktur VAT wyst.:", String.valueOf(def.getTotalInvoiceVATCount())));
        }

        nonFiscalData.add(protocol.prepareLine("--------------------------------------", false, true));

        // The cash-in block also prints when only its per-type breakdown has entries; each entry
        // shows count / value, e.g. 3 / 150.00.
        if (flagShowZeroValues || !def.getTotalCashIn().isZero() || (def.getCashInByExtType().length > 0)) {
            nonFiscalData.add(protocol.prepareLine("", def.getTotalCashIn().toStringFormatted("0.00")));
            for (IFPCashInOutByExtType pmt : def.getCashInByExtType()) {
                String description = "";
                if (language.equalsIgnoreCase("")) {
                    description = " - " + TPcmTypWplatWyplat.getNameEN(pmt.getExtType());
                } else {
                    description = " - " + TPcmTypWplatWyplat.getNamePL(pmt.getExtType());
                }
                String value = Integer.toString(pmt.getCount()) + " / " + pmt.getValue().toStringFormatted("0.00");
                nonFiscalData.add(protocol.prepareLine(description, value));
            }
        }
        if (flagShowZeroValues || !def.getTotalCashOut().isZero() || (def.getCashOutByExtType().length > 0)) {
            nonFiscalData.add(protocol.prepareLine("", def.getTotalCashOut().toStringFormatted("0.00")));
            for (IFPCashInOutByExtType pmt : def.getCashOutByExtType()) {
                String description = "";
                if (language.equalsIgnoreCase("")) {
                    description = " - " + TPcmTypWplatWyplat.getNameEN(pmt.getExtType());
                } else {
                    description = " - " + TPcmTypWplatWyplat.getNamePL(pmt.getExtType());
                }
                String value = Integer.toString(pmt.getCount()) + " / " + pmt.getValue().toStringFormatted("0.00");
                nonFiscalData.add(protocol.prepareLine(description, value));
            }
        }

        if (flagShowZeroValues || !def.getTotalCashSale().isZero()) {
            nonFiscalData.add(protocol.prepareLine("", def.getTotalCashSale().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || !def.getTotalChange().isZero()) {
            nonFiscalData.add(protocol.prepareLine("", def.getTotalChange().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || def.getTotalPrepaidCount() > 0) {
            nonFiscalData.add(protocol.prepareLine("Ilość sprz. doładowań:", String.valueOf(def.getTotalPrepaidCount())));
        }

        if (flagShowZeroValues || !def.getTotalPrepaid().isZero()) {
            nonFiscalData.add(protocol.prepareLine("", def.getTotalPrepaid().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || def.getTotalBillCount() > 0) {
            nonFiscalData.add(protocol.prepareLine("Ilość sprz. rachunków:", String.valueOf(def.getTotalBillCount())));
        }

        if (flagShowZeroValues || !def.getTotalBill().isZero()) {
            nonFiscalData.add(protocol.prepareLine("Wartość rachunków:", def.getTotalBill().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || !def.getTotalCashInForBill().isZero()) {
            nonFiscalData.add(protocol.prepareLine("", def.getTotalCashInForBill().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || !def.getTotalDeposit().isZero()) {
            nonFiscalData.add(protocol.prepareLine("Opakowania sprzedane:", def.getTotalDeposit().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || !def.getTotalDepositReturned().isZero()) {
            nonFiscalData.add(protocol.prepareLine("Opakowania zwrócone:", def.getTotalDepositReturned().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || !def.getTotalSale().isZero()) {
            nonFiscalData.add(protocol.prepareLine("", def.getTotalSale().toStringFormatted("0.00")));
        }

        // Sales without deposits: sale minus deposits sold plus deposits returned. Example:
        // 1000.00 - 50.00 + 20.00 = 970.00.
        if (flagShowZeroValues || !def.getTotalSale().subtract(def.getTotalDeposit())
                .add(def.getTotalDepositReturned()).isZero()) {
            nonFiscalData.add(protocol.prepareLine("",
                    def.getTotalSale().subtract(def.getTotalDeposit()).add(def.getTotalDepositReturned()).toStringFormatted("0.00")));
        }

        // Sales less cash paid out for returns, e.g. 1000.00 - 120.00 = 880.00.
        if (flagShowZeroValues || !def.getTotalSale().subtract(def.getTotalCashOutConnectedWithReturns()).isZero()) {
            nonFiscalData.add(protocol.prepareLine("",
                    def.getTotalSale().subtract(def.getTotalCashOutConnectedWithReturns()).toStringFormatted("0.00")));
        }

        nonFiscalData.add(protocol.prepareLine());
        if (flagShowZeroValues || !def.getTotalDiscount().isZero()) {
            nonFiscalData.add(protocol.prepareLine("", def.getTotalDiscount().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || !def.getTotalValueDiscount().isZero()) {
            nonFiscalData.add(protocol.prepareLine("Rabaty kwotowe (sprz. det.):", def.getTotalValueDiscount().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || !def.getTotalPercentDiscount().isZero()) {
            nonFiscalData.add(protocol.prepareLine("Rabaty procentowe (sprz. det.):", def.getTotalPercentDiscount().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || (def.getReceiptWithDiscountCount().intValue() > 0)) {
            nonFiscalData.add(protocol.prepareLine("Ilość paragonów z rabatami:", def.getReceiptWithDiscountCount().toString()));
        }

        if (flagShowZeroValues || !def.getTotalInvoiceVat().isZero()) {
            nonFiscalData.add(protocol.prepareLine("Wartość faktur VAT:", def.getTotalInvoiceVat().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || !def.getTotalInvoiceVatCash().isZero()) {
            nonFiscalData.add(protocol.prepareLine(" - zapłacone gotówką", def.getTotalInvoiceVatCash().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || !def.getTotalInvoiceVatPaymentCard().isZero()) {
            nonFiscalData.add(protocol.prepareLine(" - zapłacone kartą", def.getTotalInvoiceVatPaymentCard().toStringFormatted("0.00")));

        }
        if (flagShowZeroValues || !def.getTotalInvoiceVatPaymentCardDebit().isZero()) {
            nonFiscalData.add(protocol.prepareLine("    - Karta płat.", def.getTotalInvoiceVatPaymentCardDebit().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || !def.getTotalInvoiceVatPaymentCardCredit().isZero()) {
            nonFiscalData.add(protocol.prepareLine("    - Karta kred.", def.getTotalInvoiceVatPaymentCardCredit().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || !def.getTotalInvoiceVatMoneyTransfer().isZero()) {
            nonFiscalData.add(protocol.prepareLine(" - zapłacone przelewem", def.getTotalInvoiceVatMoneyTransfer().toStringFormatted("0.00")));
        }

        // The WZ block lists count / total and then one line per payment type from
        // getWZByPaymentType.
        if (flagShowZeroValues || (def.getWZCount().intValue() > 0)) {
            nonFiscalData.add(protocol.prepareLine("WZ (ilość / wartość):",
                    def.getWZCount().toString() + " / " + def.getWZTotal().toStringFormatted("0.00")));

            for (IFPWZByPaymentType wz : def.getWZByPaymentType()) {
                nonFiscalData.add(protocol.prepareLine(" " + wz.getName(), wz.getCountValue()));
            }
        }

        if (flagShowZeroValues || (def.getWZParCount().intValue() > 0)) {
            nonFiscalData.add(protocol.prepareLine("Ilość WZ parag.", def.getWZParCount().toString()));
        }

        if (flagShowZeroValues || !def.getWZParTotal().isZero()) {
            nonFiscalData.add(protocol.prepareLine("Wartość WZ parg.", def.getWZParTotal().toStringFormatted("0.00")));
        }

        if (flagShowZeroValues || (def.getRWCount().intValue() > 0)) {
            nonFiscalData.add(protocol.prepareLine("", def.getRWCount().toString()));
        }

        if (flagShowZeroValues || !def.getRWTotal().isZero()) {
            nonFiscalData.add(protocol.prepareLine("Wartość RW", def.getRWTotal().toStringFormatted("0.00")));
        }

        nonFiscalData.add(protocol.prepareLine("--------------------------------------", false, true));

        // Every default-currency payment record gets its own block; the block prints when the flag
        // is set or any of its eight amounts is non-zero.
        for (IFPPayment pmt : def.getPaymentInfo()) {

            if (pmt.isDefaultCurrency()) {
                INumber cardValue = pmt.getCardInCurrency();
                INumber creditValue = pmt.getCreditInCurrency();
                INumber checkValue = pmt.getCheckInCurrency();
                INumber couponValue = pmt.getCouponInCurrency();
                INumber moneyTransferValue = pmt.getMoneyTransferInCurrency();
                INumber residualValue = pmt.getResidualInCurrency();
                INumber changeValue = pmt.getChangeInCurrency();
                INumber cashValue = pmt.getCashInCurrency();

                if (flagShowZeroValues
                        || !cardValue.isZero()
                        || !creditValue.isZero()
                        || !checkValue.isZero()
                        || !couponValue.isZero()
                        || !moneyTransferValue.isZero()
                        || !residualValue.isZero()
                        || !changeValue.isZero()
                        || !cashValue.isZero()) {

                    nonFiscalData.add(protocol.prepareLine("Waluta domyślna", false, true));

                    if (flagShowZeroValues || !cardValue.isZero()) {
                        nonFiscalData.add(protocol.prepareLine("Karty płatnicze:", cardValue.toStringFormatted("0.00")));
                    }

                    if (flagShowZeroValues || !creditValue.isZero()) {
                        nonFiscalData.add(protocol.prepareLine("Karty kredytowe:", creditValue.toStringFormatted("0.00")));
                    }

                    if (flagShowZeroValues || !checkValue.isZero()) {
                        nonFiscalData.add(protocol.prepareLine("", checkValue.toStringFormatted("0.00")));
                    }

                    if (flagShowZeroValues || !couponValue.isZero()) {
                        nonFiscalData.add(protocol.prepareLine("Bony:", couponValue.toStringFormatted("0.00")));
                    }

                    if (flagShowZeroValues || !moneyTransferValue.isZero()) {
                        nonFiscalData.add(protocol.prepareLine("Przelewy (paragony):", moneyTransferValue.toStringFormatted("0.00")));
                    }

                    if (flagShowZeroValues || !residualValue.isZero()) {
                        nonFiscalData.add(protocol.prepareLine("Inne f. płat.:", residualValue.toStringFormatted("0.00")));
                    }

                    if (flagShowZeroValues || !changeValue.isZero()) {
                        nonFiscalData.add(protocol.prepareLine("Wydane reszty gotówką:", changeValue.toStringFormatted("0.00")));
                    }

                    if (flagShowZeroValues || !cashValue.isZero()) {
                        nonFiscalData.add(protocol.prepareLine("STAN KASY:", cashValue.toStringFormatted("0.00")));
                    }

                }
            }
        }

        // Foreign currencies are listed after all default-currency blocks, each with its code, its
        // rate to four decimals, change given and cash held.
        for (IFPPayment pmt : def.getPaymentInfo()) {
            if (!pmt.isDefaultCurrency()) {

                INumber changeValue = pmt.getChangeInCurrency();
                INumber cashValue = pmt.getCashInCurrency();

                if (flagShowZeroValues
                        || !changeValue.isZero()
                        || !cashValue.isZero()) {

                    nonFiscalData.add(protocol.prepareLine(pmt.getCurrencyCode(), false, true));
                    nonFiscalData.add(protocol.prepareLine("", pmt.getCurrencyRate().toStringFormatted("0.0000")));
                    nonFiscalData.add(protocol.prepareLine("Wydane reszty tą walutą:", changeValue.toStringFormatted("0.00")));
                    nonFiscalData.add(protocol.prepareLine("STAN KASY:", cashValue.toStringFormatted("0.00")));
                }
            }
        }

        nonFiscalData.add(protocol.prepareLine());

        printNonfiscalReport(nonFiscalData);

    }

    /**
     * Prints the cash status report: one numbered line per non-zero amount, first for the default
     * currency, then for every foreign currency.
     */
    @Override
    public void printCashStatusReport(IFPCustomShiftReportDef def)
            throws EFiscalPrinterException {

        TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();

        nonFiscalData.add(protocol.prepareLine("RAPORT STANU KASY", true, true));
        nonFiscalData.add(protocol.prepareLine());
        nonFiscalData.add(protocol.prepareLine("Kasjer:", formatCashierName(def.getOperator())));

        // The counter numbers lines across both loops, so foreign-currency lines continue the
        // numbering of the default-currency lines.
        int counter = 1;
        String sformat = "";

        // only the first default-currency payment record is listed
        for (IFPPayment pmt : def.getPaymentInfo()) {
            if (pmt.isDefaultCurrency()) {
                if (!pmt.getCashInCurrency().isZero()) {
                    nonFiscalData.add(protocol.prepareLine(String.format(sformat, counter++, pmt.getCurrencyCode(), ""),
                            pmt.getCashInCurrency().toStringFormatted("0.00")));
                }
                if (!pmt.getCardInCurrency().isZero()) {
                    nonFiscalData.add(protocol.prepareLine(String.format(sformat, counter++, pmt.getCurrencyCode(), "KARTY"),
                            pmt.getCardInCurrency().toStringFormatted("0.00")));
                }
                if (!pmt.getCheckInCurrency().isZero()) {
                    nonFiscalData.add(protocol.prepareLine(String.format(sformat, counter++, pmt.getCurrencyCode(), ""),
                            pmt.getCheckInCurrency().toStringFormatted("0.00")));
                }
                if (!pmt.getCouponInCurrency().isZero()) {
                    nonFiscalData.add(protocol.prepareLine(String.format(sformat, counter++, pmt.getCurrencyCode(), "BONY"),
                            pmt.getCouponInCurrency().toStringFormatted("0.00")));
                }
                if (!pmt.getResidualInCurrency().isZero()) {
                    nonFiscalData.add(protocol.prepareLine(String.format(sformat, counter++, pmt.getCurrencyCode(), "INNE"),
                            pmt.getResidualInCurrency().toStringFormatted("0.00")));
                }
                break;
            }
        }

        // Unlike the loop above, every foreign-currency record is listed, not only the first.
        for (IFPPayment pmt : def.getPaymentInfo()) {
            if (!pmt.isDefaultCurrency()) {
                if (!pmt.getCashInCurrency().isZero()) {
                    nonFiscalData.add(protocol.prepareLine(String.format(sformat, counter++, pmt.getCurrencyCode(), ""),
                            pmt.getCashInCurrency().toStringFormatted("0.00")));
                }
                if (!pmt.getCardInCurrency().isZero()) {
                    nonFiscalData.add(protocol.prepareLine(String.format(sformat, counter++, pmt.getCurrencyCode(), "KARTY"),
                            pmt.getCardInCurrency().toStringFormatted("0.00")));
                }
                if (!pmt.getCheckInCurrency().isZero()) {
                    nonFiscalData.add(protocol.prepareLine(String.format(sformat, counter++, pmt.getCurrencyCode(), ""),
                            pmt.getCheckInCurrency().toStringFormatted("0.00")));
                }
                if (!pmt.getCouponInCurrency().isZero()) {
                    nonFiscalData.add(protocol.prepareLine(String.format(sformat, counter++, pmt.getCurrencyCode(), "BONY"),
                            pmt.getCouponInCurrency().toStringFormatted("0.00")));
                }
                if (!pmt.getResidualInCurrency().isZero()) {
                    nonFiscalData.add(protocol.prepareLine(String.format(sformat, counter++, pmt.getCurrencyCode(), "INNE"),
                            pmt.getResidualInCurrency().toStringFormatted("0.00")));
                }
            }
        }

        nonFiscalData.add(protocol.prepareLine());

        printNonfiscalReport(nonFiscalData);
    }

    /**
     * Prints a card receipt that needs a signature. When the DCC amount or rate is null or zero,
     * the local layout is used; otherwise printRTASDCC prints the currency-conversion layout.
     */
    @Override
    public void printRTAS(ICardPaymentPrinter.IEFTPrintableData data, boolean printSignaturePlace)
            throws ECardPaymentPrinterException {

        if (data.getDCC_CurrencyAmount() == null
                || data.getDCC_CurrencyAmount().isZero()
                || data.getDCC_ConversionRate() == null
                || data.getDCC_ConversionRate().isZero()) {

            try {
                TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();

                nonFiscalData.add(printEFTHeader(data, false));

                // When printSignaturePlace is set only a signature-accepted line is printed;
                // otherwise an account instruction chosen by transaction type is printed, followed
                // by a dotted line to sign on.
                if (printSignaturePlace) {
                    nonFiscalData.add(protocol.prepareLine("Podpis prawidłowy", false, true));
                } else {
                    if (data.getTransactionType().compareTo("") == 0) {
                        nonFiscalData.add(protocol.prepareLine("Proszę uznać moje konto", false, true));
                    } else {
                        nonFiscalData.add(protocol.prepareLine("Proszę obciążyć moje konto", false, true));
                    }

                    nonFiscalData.add(protocol.prepareLine());
                    nonFiscalData.add(protocol.prepareLine());
                    nonFiscalData.add(protocol.prepareLine("..................................", false, true));
                    nonFiscalData.add(protocol.prepareLine("podpis", false, true));
                }

                nonFiscalData.add(printEFTFooter(data, printSignaturePlace));

                printNonfiscalReport(nonFiscalData);
            } catch (EFiscalPrinterException ex) {
                // Printer errors are rethrown as ECardPaymentPrinterException with the original as
                // cause.
                throw new ECardPaymentPrinterException(ex.getMessage(), ex);
            }
        }
        else {
            printRTASDCC(data, printSignaturePlace);

        }
    }

    /**
     * English DCC version of printRTAS; the header carries the conversion details and the footer
     * the EMV data.
     */
    public void printRTASDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean printSignaturePlace)
            throws ECardPaymentPrinterException {

        try {
            TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();

            nonFiscalData.add(printEFTHeaderDCC(data, false));

            if (printSignaturePlace) {
                nonFiscalData.add(protocol.prepareLine("Signature is correct", false, true));
            } else {
                nonFiscalData.add(protocol.prepareLine());
                nonFiscalData.add(protocol.prepareLine());
                nonFiscalData.add(protocol.prepareLine("..................................", false, true));
                nonFiscalData.add(protocol.prepareLine("Cardholder signature", false, true));
            }

            nonFiscalData.add(printEFTFooterDCC(data, printSignaturePlace));

            printNonfiscalReport(nonFiscalData);
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    /**
     * Prints an approved PIN transaction; the same DCC test as printRTAS chooses the local or the
     * DCC layout.
     */
    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy)
            throws ECardPaymentPrinterException {

        if (data.getDCC_CurrencyAmount() == null
                || data.getDCC_CurrencyAmount().isZero()
                || data.getDCC_ConversionRate() == null
                || data.getDCC_ConversionRate().isZero()) {

            try {
                TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();

                nonFiscalData.add(printEFTHeader(data, false));

                nonFiscalData.add(protocol.prepareLine("Transakcja potwierdzona", false, true));
                nonFiscalData.add(protocol.prepareLine("", false, true));

                nonFiscalData.add(printEFTFooter(data, isCopy));

                printNonfiscalReport(nonFiscalData);
            } catch (EFiscalPrinterException ex) {
                throw new ECardPaymentPrinterException(ex.getMessage(), ex);
            }
        }
        else {
            printRTAPDCC(data, isCopy);

        }
    }

    /**
     * DCC layout for a PIN transaction; the signature-not-required line depends on the transaction
     * type, the PIN line is always printed.
     */
    public void printRTAPDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy)
            throws ECardPaymentPrinterException {

        try {
            TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();

            nonFiscalData.add(printEFTHeaderDCC(data, false));

            if (data.getTransactionType().compareTo("") == 0) {
                nonFiscalData.add(protocol.prepareLine("Signature not required", false, true));
            }

            nonFiscalData.add(protocol.prepareLine("PIN Verified", false, true));

            nonFiscalData.add(printEFTFooterDCC(data, isCopy));

            printNonfiscalReport(nonFiscalData);
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    /**
     * Prints an approved no-PIN transaction, adding one extra line when the card was read
     * contactless; DCC data switches to printRTANDCC.
     */
    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy)
            throws ECardPaymentPrinterException {

        if (data.getDCC_CurrencyAmount() == null
                || data.getDCC_CurrencyAmount().isZero()
                || data.getDCC_ConversionRate() == null
                || data.getDCC_ConversionRate().isZero()) {

            try {
                TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();

                nonFiscalData.add(printEFTHeader(data, false));

                nonFiscalData.add(protocol.prepareLine("Transakcja potwierdzona", false, true));

                if (data.getAuthorizationMethod()
                        == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.CONTACTLESS) {
                    nonFiscalData.add(protocol.prepareLine("", false, true));
                }

                nonFiscalData.add(printEFTFooter(data, isCopy));

                printNonfiscalReport(nonFiscalData);
            } catch (EFiscalPrinterException ex) {
                throw new ECardPaymentPrinterException(ex.getMessage(), ex);
            }
        }
        else {
            printRTANDCC(data, isCopy);

        }
    }

    /**
     * DCC layout for a no-PIN transaction, marking contactless reads.
     */
    public void printRTANDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy)
            throws ECardPaymentPrinterException {

        try {
            TElzabSTXNonFiscalData liniaTresci = new TElzabSTXNonFiscalData();

            liniaTresci.add(printEFTHeaderDCC(data, false));

            if (data.getTransactionType().compareTo("") == 0) {
                liniaTresci.add(protocol.prepareLine("Signature not required", false, true));
            }

            if (data.getAuthorizationMethod()
                    == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.CONTACTLESS) {
                liniaTresci.add(protocol.prepareLine("Contactless", false, true));
            }

            liniaTresci.add(printEFTFooterDCC(data, isCopy));

            printNonfiscalReport(liniaTresci);
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    /**
     * Prints a voided transaction receipt; the true flag makes the header add its extra title
     * line. The receipt message from the terminal is printed when present.
     */
    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy)
            throws ECardPaymentPrinterException {

        if (data.getDCC_CurrencyAmount() == null
                || data.getDCC_CurrencyAmount().isZero()
                || data.getDCC_ConversionRate() == null
                || data.getDCC_ConversionRate().isZero()) {

            try {
                TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();

                nonFiscalData.add(printEFTHeader(data, true));

                nonFiscalData.add(protocol.prepareLine("Transakcja unieważniona", false, true));

                if (data.getMessageReceipt() != null && data.getMessageReceipt().length() > 0) {
                    nonFiscalData.add(protocol.prepareLine(data.getMessageReceipt(), false, true));
                }

                nonFiscalData.add(printEFTFooter(data, isCopy));

                printNonfiscalReport(nonFiscalData);
            } catch (EFiscalPrinterException ex) {
                throw new ECardPaymentPrinterException(ex.getMessage(), ex);
            }
        }
        else {
            printRTDDCC(data, isCopy);

        }
    }

    /**
     * DCC void layout: the true flag makes printEFTHeaderDCC print TRANSACTION VOIDED and omit the
     * credit or charge request.
     */
    public void printRTDDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy)
            throws ECardPaymentPrinterException {

        try {
            TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();

            nonFiscalData.add(printEFTHeaderDCC(data, true));

            if (data.getMessageReceipt() != null && data.getMessageReceipt().length() > 0) {
                nonFiscalData.add(protocol.prepareLine(data.getMessageReceipt(), false, true));
            }

            nonFiscalData.add(printEFTFooterDCC(data, isCopy));

            printNonfiscalReport(nonFiscalData);

        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    /**
     * Uses the void layout of printRTD for this receipt kind.
     */
    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy)
            throws ECardPaymentPrinterException {
        printRTD(data, isCopy);
    }

    /**
     * Uses the void layout of printRTD for this receipt kind.
     */
    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean isCopy)
            throws ECardPaymentPrinterException {
        printRTD(data, isCopy);
    }

    /**
     * Builds the local card receipt header: titles, date, till, cashier, terminal and merchant
     * ids, card data, expiry and amounts. zadanie adds a second title line.
     */
    protected TElzabSTXNonFiscalData printEFTHeader(ICardPaymentPrinter.IEFTPrintableData data, boolean zadanie)
            throws EFiscalPrinterException {

        TElzabSTXNonFiscalData nagłówekPokwitowania = new TElzabSTXNonFiscalData();
        nagłówekPokwitowania.add(protocol.prepareLine("POTWIERDZENIE", true, true));
        if (zadanie) {
            nagłówekPokwitowania.add(protocol.prepareLine("", true, true));
        }

        if (data.getTransactionType().compareTo("") == 0) {
            nagłówekPokwitowania.add(protocol.prepareLine("", true, true));
        } else {
            nagłówekPokwitowania.add(protocol.prepareLine("", true, true));
        }

        nagłówekPokwitowania.add(protocol.prepareLine());

        if (data.getDateTimeTransaction() != null) {
            nagłówekPokwitowania.add(protocol.prepareLine("",
                    String.format("", data.getDateTimeTransaction())));
        }

        nagłówekPokwitowania.add(protocol.prepareLine("Kasa:", String.valueOf(data.getPOSNumber())));
        nagłówekPokwitowania.add(protocol.prepareLine("Kasjer: ", data.getPOSCashierName()));
        nagłówekPokwitowania.add(protocol.prepareLine("", String.valueOf(data.getTransactionNumber())));
        nagłówekPokwitowania.add(protocol.prepareLine("", data.getCardAcceptorTerminalIdentification()));
        nagłówekPokwitowania.add(protocol.prepareLine("MID:", data.getCardAcceptorIdentificationCodeMID()));
        nagłówekPokwitowania.add(protocol.prepareLine("Nr rachunku:", String.valueOf(data.getPOSTransactionNumber())));

        if (data.getCardName().length() > 0) {
            nagłówekPokwitowania.add(protocol.prepareLine("Karta:", data.getCardName()));
        }

        // GregorianCalendar months count from zero, hence the +1; the year is reduced to two
        // digits, e.g. 2027 gives 27. When the year text is 00 both month and year are shown as **
        // instead.
        String tempRok = String.format("", (data.getDateExpiration().get(GregorianCalendar.YEAR)) % 100);
        String tempMiesiac = String.format("", (data.getDateExpiration().get(GregorianCalendar.MONTH) + 1));
        if (tempRok.equals("00")) {
            tempMiesiac = "**";
            tempRok = "**";
        }
        nagłówekPokwitowania.add(protocol.prepareLine("Ważna do:", String.format("", tempMiesiac, tempRok)));
        if (data.getPrimaryAccountNumber_Receipt().length() > 0) {
            nagłówekPokwitowania.add(protocol.prepareLine(data.getPrimaryAccountNumber_Receipt() + " (" + data.getCardDataInputModeIndicator() + ")"));
        }

        nagłówekPokwitowania.add(protocol.prepareLine());

        // The transaction amount arrives in minor units and is divided by 100 with two decimals,
        // e.g. 12345 becomes 123.45; a zero amount prints no amount line.
        INumber podzielnik = TNumbersFactory.createNumber(100);
        INumber kwota = TNumbersFactory.createNumber(data.getAmountTransaction());
        kwota = kwota.divideStd(podzielnik, 2);

        if (!kwota.isZero()) {
            if (!data.getTransactionType().equals("")) {
                nagłówekPokwitowania.add(protocol.prepareLine("Sprzedaż:",
                        kwota.toStringFormatted("0.00") + "",
                        true, true));
            } else {
                nagłówekPokwitowania.add(protocol.prepareLine("Uznanie:",
                        kwota.toStringFormatted("0.00") + "",
                        true, true));
            }
        }

        // Cashback is printed in bold only when it is non-zero.
        if (!data.getCashbackAmountAuthorized().isZero()) {
            nagłówekPokwitowania.add(protocol.prepareLine("Cashback:",
                    data.getCashbackAmountAuthorized().toStringFormatted("0.00") + "",
                    true, true));
        }

        nagłówekPokwitowania.add(protocol.prepareLine());

        return nagłówekPokwitowania;
    }

    /**
     * Builds the local card receipt footer: KOPIA or ORYGINAL, then each EMV value that is
     * non-empty, then the approval code.
     */
    protected TElzabSTXNonFiscalData printEFTFooter(ICardPaymentPrinter.IEFTPrintableData data,
            boolean isCopy)
            throws EFiscalPrinterException {

        TElzabSTXNonFiscalData stopkaPokwitowania = new TElzabSTXNonFiscalData();
        stopkaPokwitowania.add(protocol.prepareLine());

        if (isCopy) {
            stopkaPokwitowania.add(protocol.prepareLine("KOPIA", true, true));
        } else {
            stopkaPokwitowania.add(protocol.prepareLine("ORYGINAL", true, true));
        }
        stopkaPokwitowania.add(protocol.prepareLine());

        if (data.getEMV_AID().length() != 0) {
            stopkaPokwitowania.add(protocol.prepareLine("", data.getEMV_AID()));
        }
        if (data.getEMV_TC().length() != 0) {
            stopkaPokwitowania.add(protocol.prepareLine("", data.getEMV_TC()));
        }
        if (data.getEMV_ATC().length() != 0) {
            stopkaPokwitowania.add(protocol.prepareLine("", data.getEMV_ATC()));
        }
        if (data.getEMV_AAC().length() != 0) {
            stopkaPokwitowania.add(protocol.prepareLine("", data.getEMV_AAC()));
        }
        if (data.getEMV_ARQC().length() != 0) {
            stopkaPokwitowania.add(protocol.prepareLine("", data.getEMV_ARQC()));
        }

        if (data.getApprovalCode().length() > 0) {
            stopkaPokwitowania.add(protocol.prepareLine("", data.getApprovalCode()));
        }

        return stopkaPokwitowania;
    }

    /**
     * Builds the English DCC header: POS and card data, the transaction kind, the local amount,
     * exchange rate, optional commission and mark-up, the total in the cardholder's currency and
     * the conversion statement.
     */
    protected TElzabSTXNonFiscalData printEFTHeaderDCC(ICardPaymentPrinter.IEFTPrintableData data,
            boolean wydrukControlny)
            throws EFiscalPrinterException {

        TElzabSTXNonFiscalData naglowek = new TElzabSTXNonFiscalData();
        naglowek.add(protocol.prepareLine("POS ID:", String.valueOf(data.getPOSNumber())));
        naglowek.add(protocol.prepareLine("Cashier:", data.getPOSCashierName()));
        naglowek.add(protocol.prepareLine("Slip number:", String.valueOf(data.getPOSTransactionNumber())));
        naglowek.add(protocol.prepareLine("Tran. number:", String.valueOf(data.getTransactionNumber())));

        naglowek.add(protocol.prepareLine("", data.getCardAcceptorTerminalIdentification()));
        naglowek.add(protocol.prepareLine("MID:", data.getCardAcceptorIdentificationCodeMID()));

        naglowek.add(protocol.prepareLine("Card:", data.getCardName()));

        // Same expiry formatting as printEFTHeader: month plus one, year modulo 100, both masked
        // as ** when the year text is 00.
        String tempRok = String.format("", (data.getDateExpiration().get(GregorianCalendar.YEAR)) % 100);
        String tempMiesiac = String.format("", (data.getDateExpiration().get(GregorianCalendar.MONTH) + 1));
        if (tempRok.equals("00")) {
            tempMiesiac = "**";
            tempRok = "**";
        }
        naglowek.add(protocol.prepareLine("Valid to:", String.format("", tempMiesiac, tempRok)));
        naglowek.add(protocol.prepareLine(data.getPrimaryAccountNumber_Receipt() + " (" + data.getCardDataInputModeIndicator() + ")"));

        naglowek.add(protocol.prepareLine());

        // wydrukControlny marks a void; otherwise the transaction type chooses between REFUND and
        // SALE.
        if (wydrukControlny) {
            naglowek.add(protocol.prepareLine("TRANSACTION VOIDED", true, true));
        } else if (data.getTransactionType().compareTo("") == 0) {
            naglowek.add(protocol.prepareLine("REFUND", true, true));
        } else {
            naglowek.add(protocol.prepareLine("SALE", true, true));
        }

        // Minor units divided by 100, as in printEFTHeader.
        INumber kwota = TNumbersFactory.createNumber(data.getAmountTransaction());
        INumber dzielnik = TNumbersFactory.createNumber(100);
        kwota = kwota.divideStd(dzielnik, 2);
        naglowek.add(protocol.prepareLine("Transaction Amount:", kwota.toStringFormatted("0.00") + ""));

        if (!data.getCashbackAmountAuthorized().isZero()) {
            naglowek.add(protocol.prepareLine("Cashback:", data.getCashbackAmountAuthorized().toStringFormatted("0.00")));
        }

        naglowek.add(protocol.prepareLine("Exchange Rate:",
                "" + data.getDCC_ConversionRate().toStringFormattedNoTrailingZeros(6) + " "
                + data.getDCC_CurrencyShortcut()));

        if (!data.getDCC_ConversionCommision().isZero()) {
            naglowek.add(protocol.prepareLine("Commision:", data.getDCC_ConversionCommision().toStringFormatted("0.00")));
        }
        // The mark-up line uses the supplied caption when there is one, otherwise a fixed caption,
        // and always ends with %.
        if (data.getDCC_ConversionMarkUp() != null && data.getDCC_ConversionMarkUp().length() != 0) {
            if (data.getDCC_ConversionMarkUpText() != null && data.getDCC_ConversionMarkUpText().length() != 0) {
                naglowek.add(protocol.prepareLine(data.getDCC_ConversionMarkUpText(), data.getDCC_ConversionMarkUp() + "%"));
            } else {
                naglowek.add(protocol.prepareLine("", data.getDCC_ConversionMarkUp() + "%"));
            }
        }
        naglowek.add(protocol.prepareLine("Transaction currency:", data.getDCC_CurrencyShortcut()));

        naglowek.add(protocol.prepareLine());
        naglowek.add(protocol.prepareLine("Total Transaction Amount", true, true));
        naglowek.add(protocol.prepareLine(data.getDCC_CurrencyAmount().toStringFormatted("0.00")
                + " " + data.getDCC_CurrencyShortcut(),
                true, true));
        naglowek.add(protocol.prepareLine());

        String statement = new String();

        // A statement sent by the terminal replaces the built-in conversion disclaimer.
        if (data.getDCC_Statement() != null && data.getDCC_Statement().length() > 0) {
            statement = data.getDCC_Statement().replace("", "\n");

        } else {
            statement = "This currency conversion is provided by " + data.getDCC_Service() + "\n";
            statement += "I have chosen not to use card issuer currency conversion method and I will have no recourse against card issuer concerning the currency conversion or its disclosure";
        }

        naglowek.add(protocol.prepareLine(statement, false, true));

        // Voided receipts carry no request to credit or charge the account.
        if (!wydrukControlny) {
            naglowek.add(protocol.prepareLine());

            if (data.getTransactionType().compareTo("") == 0) {
                naglowek.add(protocol.prepareLine("Please credit my account", false, true));
            } else {
                naglowek.add(protocol.prepareLine("Please charge my account", false, true));
            }
        }

        naglowek.add(protocol.prepareLine());
        return naglowek;
    }

    /**
     * Builds the DCC footer: non-empty EMV values, authorisation code, transaction date and the
     * copy marker.
     */
    protected TElzabSTXNonFiscalData printEFTFooterDCC(ICardPaymentPrinter.IEFTPrintableData data,
            boolean wydrucControlny)
            throws EFiscalPrinterException {

        TElzabSTXNonFiscalData footer = new TElzabSTXNonFiscalData();

        if (data.getEMV_AID().length() != 0) {
            footer.add(protocol.prepareLine("", data.getEMV_AID()));
        }
        if (data.getEMV_TC().length() != 0) {
            footer.add(protocol.prepareLine("", data.getEMV_TC()));
        }
        if (data.getEMV_ATC().length() != 0) {
            footer.add(protocol.prepareLine("", data.getEMV_ATC()));
        }
        if (data.getEMV_AAC().length() != 0) {
            footer.add(protocol.prepareLine("", data.getEMV_AAC()));
        }
        if (data.getEMV_ARQC().length() != 0) {
            footer.add(protocol.prepareLine("", data.getEMV_ARQC()));
        }

        if (data.getApprovalCode().length() > 0) {
            footer.add(protocol.prepareLine("Auth. code:", data.getApprovalCode()));
        }

        footer.add(protocol.prepareLine("Date:", String.format("", data.getDateTimeTransaction())));

        // Callers pass their isCopy flag here, so true prints CARDHOLDER COPY and false ORIGINAL.
        if (wydrucControlny) {
            footer.add(protocol.prepareLine("CARDHOLDER COPY", true, true));
        } else {
            footer.add(protocol.prepareLine("ORIGINAL", true, true));
        }

        footer.add(protocol.prepareLine());
        footer.add(protocol.prepareLine("Please retain receipt", false, true));
        return footer;
    }

    /**
     * Prints the card terminal's daily report: totals for sales, cancellations, refunds and
     * cashback, a DCC section when DCC transactions exist, and a transaction list whose detail
     * depends on the report mode and configuration.
     */
    @Override
    public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData data,
            ICardPaymentPrinter.REPORT_MODE mode)
            throws ECardPaymentPrinterException {

        try {
            TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();
            nonFiscalData.add(protocol.prepareLine("", true, true));
            nonFiscalData.add(protocol.prepareLine(data.getDate().toStringFormatted("dd.MM.yyyy HH:mm"), true, true));

            nonFiscalData.add(protocol.prepareLine());
            nonFiscalData.add(protocol.prepareLine("Od rach.:", data.getReceiptBegin()));
            nonFiscalData.add(protocol.prepareLine("Do rach.:", data.getReceiptEnd()));
            nonFiscalData.add(protocol.prepareLine("", data.getTID()));
            nonFiscalData.add(protocol.prepareLine("MID:", data.getMID()));

            nonFiscalData.add(protocol.prepareLine());
            nonFiscalData.add(protocol.prepareLine("", ""));

            // Each total shows the count and the amount separated by a space, e.g. 12 1530.00.
            nonFiscalData.add(protocol.prepareLine("Sprzedaż:", Integer.toString(data.getSaleNumber()) + " " + data.getSaleAmount().toStringFormatted("0.00")));
            nonFiscalData.add(protocol.prepareLine("Sprzedaż anul:", Integer.toString(data.getSaleCancelNumber()) + " " + data.getSaleCancelAmount().toStringFormatted("0.00")));
            nonFiscalData.add(protocol.prepareLine("", Integer.toString(data.getRefundNumber()) + " " + data.getRefundAmount().toStringFormatted("0.00")));
            nonFiscalData.add(protocol.prepareLine("", Integer.toString(data.getRefundCancelNumber()) + " " + data.getRefundCancelAmount().toStringFormatted("0.00")));

            nonFiscalData.add(protocol.prepareLine("-------------------------------------", false, true));
            nonFiscalData.add(protocol.prepareLine("Razem:", Integer.toString(data.getTotalNumber()) + " " + data.getTotalAmount().toStringFormatted("0.00")));
            nonFiscalData.add(protocol.prepareLine());

            nonFiscalData.add(protocol.prepareLine("Wypłata got.:", Integer.toString(data.getCashBackNumber()) + " " + data.getCashBackAmount().toStringFormatted("0.00")));
            nonFiscalData.add(protocol.prepareLine());

            // The DCC section is printed only if there was at least one DCC sale or refund.
            if (data.getDCCSaleNumber() != 0 || data.getDCCRefundNumber() != 0) {
                nonFiscalData.add(protocol.prepareLine(""));
                nonFiscalData.add(protocol.prepareLine("Sprzedaż:", Integer.toString(data.getDCCSaleNumber()) + " " + data.getDCCSaleAmount().toStringFormatted("0.00")));
                nonFiscalData.add(protocol.prepareLine("", Integer.toString(data.getDCCRefundNumber()) + " " + data.getDCCRefundAmount().toStringFormatted("0.00")));
                nonFiscalData.add(protocol.prepareLine());
            }

            // The list frame is printed when configured or when the mode is not SIMPLIFIED; in
            // SIMPLIFIED mode neither branch inside the loop matches, so only the frame lines
            // appear.
            if (cfgPrintTransactionsOnSPReport
                    || mode != ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED) {

                nonFiscalData.add(protocol.prepareLine("--------------TRANSAKCJE-------------", false, true));
                for (TCardPaymentDailyReportData.TDailyReportTransaction trans : data.getTransactions()) {

                    String tmpType = "";
                    switch (trans.getType()) {
                        case SALE:
                            tmpType = "";
                            break;
                        case SALE_CANCEL:
                            tmpType = "";
                            break;
                        case REFUND:
                            tmpType = "";
                            break;
                        case REFUND_CANCEL:
                            tmpType = "";
                            break;
                    }

                    // EXTENDED mode, or UNKNOWN with the configuration flag, prints three or four
                    // lines per transaction: type, number and date; card number cut to 16 and card
                    // name to 11 with the amount; authorisation data with cashback; and the
                    // currency data when the currency amount is non-zero.
                    if (mode == ICardPaymentPrinter.REPORT_MODE.EXTENDED
                            || (mode == ICardPaymentPrinter.REPORT_MODE.UNKNOWN
                            && cfgPrintTransactionsOnSPReport)) {

                        String transaction = String.format("", tmpType,
                                trans.getTransactionNumber(),
                                trans.getDate().toStringFormatted(""));
                        nonFiscalData.add(protocol.prepareLine(transaction, false, true));

                        String cardData = String.format("",
                                TTools.strMax(trans.getCardNumber(), 16),
                                TTools.strMax(trans.getCardName(), 11),
                                trans.getAmount().toStringFormatted("0.00"));
                        nonFiscalData.add(protocol.prepareLine(cardData, false, true));

                        String auth = String.format("",
                                ((trans.getAuthorizationCode().length() > 0
                                || trans.getAuthorizationMethod().length() > 0
                                || trans.getCardReadMethod().length() > 0)
                                        ? String.format("",
                                                TTools.strMax(trans.getAuthorizationCode(), 16),
                                                TTools.strMax(trans.getAuthorizationMethod(), 4),
                                                TTools.strMax(trans.getCardReadMethod(), 4))
                                        : ""),
                                trans.getCashback().toStringFormatted("0.00"));
                        nonFiscalData.add(protocol.prepareLine(auth, false, true));

                        if (!trans.getCurrencyAmount().isZero()) {
                            auth = String.format("",
                                    trans.getCurrencyName(),
                                    trans.getCurrencyConversionRate().toStringFormatted("0.000"),
                                    trans.getCurrencyAmount().toStringFormatted("0.00"));
                            nonFiscalData.add(protocol.prepareLine(auth, false, true));
                        }

                        nonFiscalData.add(protocol.prepareLine());
                    }
                    else if (mode == ICardPaymentPrinter.REPORT_MODE.NORMAL) {

                        // NORMAL mode fits each transaction on one line, with the card name cut to
                        // 7 characters.
                        String transaction = String.format("",
                                tmpType,
                                TTools.strMax(trans.getCardName(), 7),
                                trans.getTransactionNumber(),
                                trans.getCashback().toStringFormatted("0.00"),
                                trans.getAmount().toStringFormatted("0.00"));
                        nonFiscalData.add(protocol.prepareLine(transaction, false, true));

                    }
                }
                nonFiscalData.add(protocol.prepareLine("-------------------------------------", false, true));
            }

            nonFiscalData.add(protocol.prepareLine());
            printNonfiscalReport(nonFiscalData);
        } catch (EFiscalPrinterException ex) {
            // Printer errors become ECardPaymentPrinterException with the original as cause.
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterElzabSTX.Blad_podczas_wydruku_potwierdzenia"), ex);
        }
    }

    /**
     * Prints a prepaid top-up confirmation with transaction data, the value in PLN, the code split
     * into lines and the instructions; only the original gets the code as a Code 128 barcode.
     */
    @Override
    public void printPrepaid(IPrepaidPrintableData data, boolean isCopy)
            throws EPrepaidPrinterException {
        try {
            TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();
            nonFiscalData.add(protocol.prepareLine("POTWIERDZENIE DOŁADOWANIA", true, true));
            nonFiscalData.add(protocol.prepareLine((isCopy ? "KOPIA" : "") + "", false, true));

            if (data.getHashCode() != null
                    && data.getHashCode().length() > 0) {
                nonFiscalData.add(protocol.prepareLine(data.getHashCode(), false, true));
            }

            nonFiscalData.add(protocol.prepareLine());
            nonFiscalData.add(protocol.prepareLine("Kasa:", Integer.toString(data.getPOSNumber())));
            nonFiscalData.add(protocol.prepareLine("Kasjer:", data.getCashierName()));
            nonFiscalData.add(protocol.prepareLine("Data trans.:", String.format("", data.getDateTimeCurrent())));

            if (data.getDateTimeExpiration() != null) {
                nonFiscalData.add(protocol.prepareLine("", String.format("", data.getDateTimeExpiration())));
            }

            if (data.getTID().length() != 0) {
                nonFiscalData.add(protocol.prepareLine("", data.getTID()));
            }

            if (data.getSerialNo().length() != 0) {
                nonFiscalData.add(protocol.prepareLine("", data.getSerialNo()));
            }

            if (data.getProductName().length() != 0) {
                nonFiscalData.add(protocol.prepareLine("Tytułem:", data.getProductName()));
            }

            nonFiscalData.add(protocol.prepareLine("Wartość PLN:", data.getValue().toStringFormatted("0.00")));

            if (data.getCode().length() != 0) {
                // The code is split into pieces of the line width less 8, e.g. 34 characters on a
                // 42-column printer, so a 40-character code takes two lines.
                String[] tac = TTools.split(data.getCode(), getPrintDocumentLineSize() - 8);
                for (int i = 0; i < tac.length; i++) {
                    nonFiscalData.add(protocol.prepareLine("TELEKOD:" , tac[i]));
                }
            }

            nonFiscalData.add(protocol.prepareLine());
            nonFiscalData.add(protocol.prepareInstructions(data.getInstructions()));

            // Copies omit the barcode so the code cannot be scanned from them.
            if (!isCopy && data.getCode().length() != 0) {
                nonFiscalData.add(protocol.prepareLine(NFL_DATA_TYPE.C128, data.getCode()));
            }

            nonFiscalData.add(protocol.prepareLine());

            printNonfiscalReport(nonFiscalData);
        } catch (EFiscalPrinterException ex) {
            throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterElzabSTX.Blad_podczas_wydruku_potwierdzenia"), ex);
        }
    }

    /**
     * Prints a bill payment confirmation; any header type other than ACCEPT_BILL prints nothing
     * and returns without error.
     */
    @Override
    public void printBill(IBillPrintableData data, boolean isCopy)
            throws EPrepaidPrinterException {

        if (data.getHeaderType() != IBillPrintableData.HeaderTypes.ACCEPT_BILL) {
            return;
        }

        try {
            TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();
            nonFiscalData.add(protocol.prepareLine("POTWIERDZENIE ZAPŁATY RACHUNKU", true, true));
            nonFiscalData.add(protocol.prepareLine((isCopy ? "KOPIA" : "") + "", false, true));

            if (data.getHashCode() != null
                    && data.getHashCode().length() > 0) {
                nonFiscalData.add(protocol.prepareLine(data.getHashCode(), false, true));
            }

            nonFiscalData.add(protocol.prepareLine());

            nonFiscalData.add(protocol.prepareLine("Kasa:", Integer.toString(data.getPOSNumber())));
            nonFiscalData.add(protocol.prepareLine("Kasjer:", data.getCashierName()));
            nonFiscalData.add(protocol.prepareLine("Data trans.:", String.format("", data.getDateTimeCurrent())));
            nonFiscalData.add(protocol.prepareLine("Numer trans.:", Integer.toString(data.getTransactionNo())));

            if (data.getTID().length() != 0) {
                nonFiscalData.add(protocol.prepareLine("", data.getTID()));
            }

            if (data.getUID().length() != 0) {
                nonFiscalData.add(protocol.prepareLine("UTID:", data.getUID()));
            }

            nonFiscalData.add(protocol.prepareLine("Zapłata rachunku nr:", data.getProductName()));
            nonFiscalData.add(protocol.prepareLine("", data.getBillerName()));

            if (data.getDateInvoicePayment() != null) {
                nonFiscalData.add(protocol.prepareLine("Termin pł.:", String.format("", data.getDateInvoicePayment())));
            }

            if (data.getProductCode().length() != 0) {
                // The product code is split into pieces of the line width less 4, e.g. 38
                // characters on a 42-column printer.
                String[] tac = TTools.split(data.getProductCode(), getPrintDocumentLineSize() - 4);
                for (int i = 0; i < tac.length; i++) {
                    nonFiscalData.add(protocol.prepareLine("", tac[i]));
                }
            }

            nonFiscalData.add(protocol.prepareLine());

            if (!data.getValOriginalAmount().isZero()) {
                nonFiscalData.add(protocol.prepareLine("Sprzedaż:", data.getValOriginalAmount().toStringFormatted("0.00")));
            }
            if (!data.getValCommission().isZero()) {
                nonFiscalData.add(protocol.prepareLine("Prowizja:", data.getValCommission().toStringFormatted("0.00")));
            }
            if (!data.getValInterest().isZero()) {
                nonFiscalData.add(protocol.prepareLine("", data.getValInterest().toStringFormatted("0.00")));
            }
            nonFiscalData.add(protocol.prepareLine("Razem:", data.getValTotal().toStringFormatted("0.00"), true, false));
            nonFiscalData.add(protocol.prepareLine());

            nonFiscalData.add(protocol.prepareInstructions(data.getMarketingNotices()));

            // A barcode containing any letter is printed as text; otherwise it is printed as Code
            // 128.
            if (!TTools.strContainsAnyChar(data.getProductBarcode(), TTools.LETTERS)) {
                nonFiscalData.add(protocol.prepareLine(NFL_DATA_TYPE.C128, data.getProductBarcode()));
            } else {
                nonFiscalData.add(protocol.prepareLine("", data.getProductBarcode()));
            }

            nonFiscalData.add(protocol.prepareLine());

            printNonfiscalReport(nonFiscalData);
        } catch (EFiscalPrinterException ex) {
            throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterElzabSTX.Blad_podczas_wydruku_potwierdzenia"), ex);
        }
    }

    /**
     * Prints a preliminary bill from the item list: each line with quantity, price and value, the
     * VAT table with its total, the bill total and, outside line-discount mode, the total discount
     * granted.
     */
    @Override
    public void printPreliminaryBill(IFPPreliminaryBill bill) throws EFiscalPrinterException {
        TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();

        nonFiscalData.add(protocol.prepareLine("RACHUNEK", true, true));
        nonFiscalData.add(protocol.prepareLine());

        INumber totalDisc = TNumbersFactory.ZERO;
        INumber totalValue = TNumbersFactory.ZERO;

        for (IFPReceiptItem item : bill.getRecItems()) {
            nonFiscalData.add(protocol.prepareLine(item.getName()));

            INumber price = item.getPrice();
            INumber quantity = item.getAmount();
            IFPDiscount discount = item.getDiscount();

            // value is the undiscounted amount rounded to cents, newValue the discounted amount
            // from calculateItemValue, and their difference accumulates in totalDisc. Example: 2
            // at 10.00 with newValue 18.00 adds 2.00.
            INumber value = price.multiply(quantity).round(2);
            INumber newValue = calculateItemValue(quantity, price, discount, getRecItemRoundupMethod());
            INumber discDelta = value.subtract(newValue);
            totalDisc = totalDisc.add(discDelta);

            if (!item.getDiscount().getValue().isZero()) {
                // In line-discount mode the full price and value are shown, followed by the
                // difference as a negative RABAT line for positive discounts, or unchanged for
                // negative ones.
                if (cfgPrintLineDiscount) {

                    String line = String.format("",
                            quantity.toStringFormatted("0.00"),
                            price.toStringFormatted("0.00"),
                            value.toStringFormatted("0.00"));
                    nonFiscalData.add(protocol.prepareLine(line));

                    if (item.getDiscount().getValue().isPositive()) {
                        nonFiscalData.add(protocol.prepareLine("RABAT", discDelta.negate().toStringFormatted("0.00")));
                    } else {
                        nonFiscalData.add(protocol.prepareLine("", discDelta.toStringFormatted("0.00")));
                    }

                } else {
                    // Otherwise the shown price is the discounted value per unit, e.g. 25.00 / 3 =
                    // 8.33, and the value is the discounted value.
                    INumber price2 = newValue.divideStd(quantity, 2);
                    String line = String.format("",
                            quantity.toStringFormatted("0.00"),
                            price2.toStringFormatted("0.00"),
                            newValue.toStringFormatted("0.00"));
                    nonFiscalData.add(protocol.prepareLine(line));
                }
            } else {
                String line = String.format("",
                        quantity.toStringFormatted("0.00"),
                        price.toStringFormatted("0.00"),
                        value.toStringFormatted("0.00"));
                nonFiscalData.add(protocol.prepareLine(line));
            }

            // The bill total always sums discounted values, whichever layout is printed.
            totalValue = totalValue.add(newValue);
        }

        INumber tempVat = TNumbersFactory.ZERO;

        nonFiscalData.add(protocol.prepareLine("________________________________________", false, true));

        // The VAT total is summed from the table's VAT amounts, not recomputed from the items.
        for (IFPVatRecord vr : bill.getRecVatTable()) {
            String vatrate = String.format("",
                    vr.getRate().getValue().toStringFormatted("0"),
                    vr.getBrutto().toStringFormatted("0.00"),
                    vr.getValue().toStringFormatted("0.00"));
            nonFiscalData.add(protocol.prepareLine(vatrate));

            tempVat = tempVat.add(vr.getValue());
        }

        nonFiscalData.add(protocol.prepareLine("", "" + tempVat.toStringFormatted("0.00")));
        nonFiscalData.add(protocol.prepareLine("________________________________________", false, true));
        nonFiscalData.add(protocol.prepareLine("", "" + totalValue.toStringFormatted("0.00")));

        if (!totalDisc.isZero() && !cfgPrintLineDiscount) {
            nonFiscalData.add(protocol.prepareLine());
            nonFiscalData.add(protocol.prepareLine("Udzielono rabatów łącznie:", totalDisc.toStringFormatted("0.00")));
        }

        nonFiscalData.add(protocol.prepareLine());

        printNonfiscalReport(nonFiscalData);

    }

    /**
     * Prints a kitchen order: header with till, time, driver or pickup, order and table numbers
     * and status markers, then one line per item with order number, name and quantity, the item
     * and gastro comments, and the kitchen comment.
     */
    @Override
    public void printKitchenDoc(IDocDisplay data)
            throws EKitchenDocException {
        try {
            TElzabSTXNonFiscalData nonFiscalData = new TElzabSTXNonFiscalData();
            nonFiscalData.add(protocol.prepareLine((data.getGastroTableNo().length() > 0 ? "ZAMÓWIENIE KUCHENNE" : "ZAMÓWIENIE"), true, true));
            nonFiscalData.add(protocol.prepareLine());

            // A printer id of -1 means an unknown till: the till and order-number lines are then
            // printed with empty text.
            boolean unknownPos = (data.getPosPrinterId() == -1);
            nonFiscalData.add(protocol.prepareLine("Kasa:", ((!unknownPos) ? "" + data.getPosPrinterId() : "")));

            if (data.getGastroTableNo().length() > 0) {
                nonFiscalData.add(protocol.prepareLine("Dokument:", data.getDocName()));
            }

            nonFiscalData.add(protocol.prepareLine("Czas:", data.getTime().toStringFormatted("")));

            if (data.getDeliveryDriverName() != null
                    && data.getDeliveryDriverName().length() > 0) {
                if (data.getDeliveryDriverName().toLowerCase().equals("customerpickup")) {
                    nonFiscalData.add(protocol.prepareLine("Odbiór własny", false, true));
                } else {
                    nonFiscalData.add(protocol.prepareLine("Kierowca:", data.getDeliveryDriverName()));
                }
            }
            nonFiscalData.add(protocol.prepareLine());

            boolean isDeleted = false;
            nonFiscalData.add(protocol.prepareLine(((!unknownPos) ? "Zlecenie nr " + data.getOrderNo() : ""), false, true));
            if (data.getGastroTableNo() != null
                    && data.getGastroTableNo().length() > 0
                    && !data.getGastroTableNo().equals("-1")) {
                nonFiscalData.add(protocol.prepareLine("Stolik nr " + data.getGastroTableNo(), false, true));
            }
            nonFiscalData.add(protocol.prepareLine(((data.getUserName() != null && data.getUserName().length() > 0) ? data.getUserName() : ""), false, true));
            if (data.isDeleted()) {
                nonFiscalData.add(protocol.prepareLine("Anulowano", false, true));
                isDeleted = true;
            }
            if (data.isGastroTableChange() && !data.isDeleted()) {
                nonFiscalData.add(protocol.prepareLine("Zaktualizowano nr stolika", false, true));
            }
            if (data.isChanged() && !data.isDeleted()) {
                nonFiscalData.add(protocol.prepareLine("Nastąpiły zmiany", false, true));
            }
            if (data.isError()) {
                nonFiscalData.add(protocol.prepareLine("", false, true));
            }
            nonFiscalData.add(protocol.prepareLine());

            nonFiscalData.add(protocol.prepareLine("------------------------------------------"));
            nonFiscalData.add(protocol.prepareLine(""));
            nonFiscalData.add(protocol.prepareLine("------------------------------------------"));

            // Items are sorted in place on the data object before printing, so the caller sees the
            // sorted order afterwards.
            data.sortItems();

            for (int i = 0; i < data.getItemCount(); i++) {
                boolean isItemDone = false;
                // An item counts as done when its UUID equals the UUID of any entry in
                // getItemsDone; items without a UUID are never done.
                for (int j = 0; j < data.getItemsDone().length; j++) {
                    if (data.getItem(i).getUUID() != null
                            && data.getItem(i).getUUID().equals(data.getItemsDone()[j].getUUID())) {
                        isItemDone = true;
                    }
                }

                String[] selectedGastroComments = data.getItem(i).getSelectedGastroComments();

                // Order 999 prints an empty order column.
                String itemOrder = (data.getItem(i).getItemOrder() == 999) ? "" : Integer.toString(data.getItem(i).getItemOrder());
                String tableName = convertPl(data.getItem(i).getName());

                // Changed items that are not done get a ## prefix; set and formula components get
                // a - prefix after that.
                if (data.getItem(i).isChanged() && !isItemDone) {
                    tableName = "## " + tableName;
                }

                if (data.getItem(i).isGastroSetItem()) {
                    tableName = "-" + tableName;

                } else if (data.getItem(i).isFormulaItem()) {
                    tableName = "-" + tableName;
                }

                String sign = "";
                String pluquantity;
                if (data.getItem(i).getQuantity() != null) {

                    // Quantity column: anul. for a normal storno or a deleted document, empty for
                    // done items and for item id -6, otherwise the quantity with three decimals.
                    if ((data.getItem(i).isItemStorno() && "Normal".equals(data.getItem(i).getStornoType())) || isDeleted) {
                        pluquantity = "anul.";

                    } else if (isItemDone) {
                        pluquantity = "";

                    } else if (data.getItem(i).getItemId() == -6) {
                        pluquantity = "";
                        sign = "";

                    } else {
                        INumber quantity = data.getItem(i).getQuantity();
                        // On a changed document the quantity is shown as a sign plus its absolute
                        // value, e.g. -2 becomes - and 2.000.
                        if (data.isChanged()) {
                            sign = (quantity.isPositive()) ? "+" : "-";
                            if (quantity.isNegative()) {
                                quantity = quantity.negate();
                            }
                        }
                        pluquantity = quantity.toStringFormatted("0.000");
                    }

                } else {
                    pluquantity = "";
                }

                // Names longer than 27 characters are cut to 24 plus ..., shorter ones padded to
                // 27, so the column bars line up.
                String tmpItemName = tableName.trim();

                if (tmpItemName.length() > 27) {
                    tmpItemName = tmpItemName.substring(0, 24).concat("...");
                } else {
                    tmpItemName = TTools.strMinMax(tmpItemName, 27, 27, ' ');
                }

                // Line layout: order 3, bar, name 27, bar, sign, then the quantity padded to fill
                // the rest of the line width.
                String line = "" + TTools.strMinMax(itemOrder, 3, 3, ' ');
                line += "|";
                line += tmpItemName;
                line += "|";
                line += sign;
                line += TTools.strPadRight(pluquantity, getPrintDocumentLineSize() - line.length(), ' ');
                nonFiscalData.add(protocol.prepareLine(line));

                String itemComment = data.getItem(i).getCommentsToItem();
                if (itemComment != null
                        && itemComment.length() > 0) {

                    // Item comments wrap at 20 characters; the first line carries an asterisk
                    // marker, the rest are indented under it, and each is fitted to 28 columns
                    // before the closing bar.
                    String[] cmts = TTools.wrapWordsToStrings(itemComment, 20);

                    String initialLine = "   |  * ";
                    for (int j = 0; j < cmts.length; j++) {
                        line = TTools.strMinMax(initialLine + convertPl(cmts[j].replaceAll("", "")), 28, 28, ' ');
                        line += "|        ";
                        nonFiscalData.add(protocol.prepareLine(line));
                        initialLine = "   |    ";
                    }
                }

                // Formula items do not print their selected gastro comments.
                if (!data.getItem(i).isFormulaItem()
                        && selectedGastroComments != null) {

                    for (int j = 0; j < selectedGastroComments.length; j++) {
                        line = TTools.strMinMax("   |  * " + convertPl(selectedGastroComments[j].replaceAll("", "")), 28, 28, ' ');
                        line += "|        ";
                        nonFiscalData.add(protocol.prepareLine(line));
                    }
                }
            }

            nonFiscalData.add(protocol.prepareLine("------------------------------------------"));
            if (data.getKitchenComment() != null
                    && data.getKitchenComment().length() > 0) {

                // A changed kitchen comment is marked with ## in its heading.
                if (data.isKitchenCommentChanged()) {
                    nonFiscalData.add(protocol.prepareLine("## Komentarz", false, true));
                } else {
                    nonFiscalData.add(protocol.prepareLine("Komentarz", false, true));
                }

                String[] tmpKitchenComment = TTools.wrapWordsToStrings(convertPl(data.getKitchenComment()), getPrintDocumentLineSize());
                for (String s : tmpKitchenComment) {
                    nonFiscalData.add(protocol.prepareLine(s));
                }
            }

            nonFiscalData.add(protocol.prepareLine());
            printNonfiscalReport(nonFiscalData);
        } catch (EFiscalPrinterException ex) {
            throw new EKitchenDocException(Messages.getInstance().getString("TFiscalPrinterElzabSTX.Blad_podczas_wydruku_potwierdzenia"), ex);
        }
    }

    /**
     * Prints a transport order with date, customer, driver, phone, address and order description;
     * printAddress only changes the title line.
     */
    @Override
    public void printTransportOrder(IPropertyCustomerDef buyerInfo, String description, String driver, boolean printAddress, boolean printGastroedit)
            throws ETransportOrderException {
        try {
            TElzabSTXNonFiscalData printer = new TElzabSTXNonFiscalData();
            if (printAddress) {
                printer.add(protocol.prepareLine("", true, true));
            } else {
                printer.add(protocol.prepareLine("ZLECENIE TRANSPORTU", true, true));
            }
            if (printGastroedit) {
                printer.add(protocol.prepareLine("", true, true));
            }
            printer.add(protocol.prepareLine());

            printer.add(protocol.prepareLine("Data:", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm")));
            if (buyerInfo.getCustomerName() != null) {
                printer.add(protocol.prepareLine("", buyerInfo.getCustomerName()));
            }

            if (driver != null
                    && driver.length() > 0) {
                printer.add(protocol.prepareLine("Nazwa kierowcy:", driver));
            }

            ICustomer customer = buyerInfo.getCustomer();
            if (customer != null) {

                // City and ZIP code are joined on one line when they fit the line width; otherwise
                // each is printed on its own line.
                String tmpcity = "";
                if (customer.getPhoneNumber() != null) {
                    printer.add(protocol.prepareLine("Numer telefonu:", customer.getPhoneNumber()));
                }

                if (customer.getCity() != null) {
                    tmpcity = tmpcity + customer.getCity() + " ";
                }
                if (customer.getZIPCode() != null) {
                    tmpcity = tmpcity + customer.getZIPCode();
                }

                printer.add(protocol.prepareLine("Adres:"));
                if (tmpcity.length() > getPrintDocumentLineSize()) {
                    printer.add(protocol.prepareLine(customer.getCity()));
                    printer.add(protocol.prepareLine(customer.getZIPCode()));
                } else if (tmpcity.length() > 0) {
                    printer.add(protocol.prepareLine(tmpcity));
                }

                if (customer.getUlicaDomLokal() != null) {
                    printer.add(protocol.prepareLine(customer.getUlicaDomLokal()));
                }
            }

            if (description != null
                    && description.length() > 0) {
                printer.add(protocol.prepareLine("Zamówienie kuchenne:", description));
            }
            printer.add(protocol.prepareLine());

            printNonfiscalReport(printer);
        } catch (EFiscalPrinterException ex) {
            throw new ETransportOrderException(Messages.getInstance().getString("TFiscalPrinterElzabSTX.Blad_podczas_wydruku_potwierdzenia"), ex);
        }
    }

    /**
     * Prints an order number slip with date, cashier, table and the number both as text and as
     * large characters.
     */
    @Override
    public void printOrderNumber(int orderId, String cashier, String tableNr)
            throws EOrderNumberException {
        try {
            TElzabSTXNonFiscalData printer = new TElzabSTXNonFiscalData();
            printer.add(protocol.prepareLine("NUMER ZLECENIA", true, true));
            printer.add(protocol.prepareLine());

            printer.add(protocol.prepareLine("Data:", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm")));
            printer.add(protocol.prepareLine("Kasjer:", cashier));

            if (tableNr != null
                    && tableNr.length() > 0) {
                printer.add(protocol.prepareLine("Numer stolika:", tableNr));
            }

            String tempNumerZamówiena = Integer.toString(orderId);
            // With cfgOrderNumberLimit only the last two digits are shown, e.g. 1234 gives 34 and
            // 7 stays 7.
            if (cfgOrderNumberLimit) {
                tempNumerZamówiena = tempNumerZamówiena.substring((tempNumerZamówiena.length() > 2) ? tempNumerZamówiena.length() - 2 : 0);
            }
            printer.add(protocol.prepareLine("Numer zlecenia:", tempNumerZamówiena));
            printer.add(protocol.prepareLine());

            // parseNumberToASCII receives 2 as the digit limit when the limit is on and -1
            // otherwise, and each returned string is printed as its own line.
            String[] tmpOT = TTools.parseNumberToASCII(orderId, (cfgOrderNumberLimit ? 2 : -1));
            for (int i = 0; i < tmpOT.length; i++) {
                printer.add(protocol.prepareLine(tmpOT[i], false, true));
            }

            printer.add(protocol.prepareLine());

            printNonfiscalReport(printer);
        } catch (EFiscalPrinterException ex) {
            throw new EOrderNumberException(Messages.getInstance().getString("TFiscalPrinterElzabSTX.Blad_podczas_wydruku_potwierdzenia"), ex);
        }
    }

    /**
     * Prints a card issue confirmation with the card number, current date and the header, content
     * and footer when each is non-empty.
     */
    @Override
    public void printConfirmation(IConfirmationAddNewCardPrintData data)
            throws EConfirmationException {
        try {
            TElzabSTXNonFiscalData printer = new TElzabSTXNonFiscalData();
            printer.add(protocol.prepareLine("POTWIERDZENIE WYDANIA KARTY", true, true));
            printer.add(protocol.prepareLine("" + data.getCardNumber(), true, true));
            printer.add(protocol.prepareLine(TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), true, true));
            printer.add(protocol.prepareLine());

            if (data.getHeader() != null
                    && data.getHeader().length() > 0) {
                printer.add(protocol.prepareLine(data.getHeader()));
                printer.add(protocol.prepareLine());
            }

            if (data.getContent() != null
                    && data.getContent().length() > 0) {
                printer.add(protocol.prepareLine(data.getContent()));
                printer.add(protocol.prepareLine());
            }

            if (data.getFooter() != null
                    && data.getFooter().length() > 0) {
                printer.add(protocol.prepareLine(data.getFooter()));
                printer.add(protocol.prepareLine());
            }

            printer.add(protocol.prepareLine());

            printNonfiscalReport(printer);
        } catch (EFiscalPrinterException ex) {
            throw new EConfirmationException(Messages.getInstance().getString("TFiscalPrinterElzabSTX.Blad_podczas_wydruku_potwierdzenia"), ex);
        }
    }

    /**
     * Prints free text lines and, when given, a Code 128 barcode after them.
     */
    @Override
    public void printDocument(String[] lines, String barcode) throws EFiscalPrinterException {
        TElzabSTXNonFiscalData nfl = new TElzabSTXNonFiscalData();

        for (String line : lines) {
            nfl.add(protocol.prepareLine(line));
        }

        if (barcode != null
                && barcode.length() > 0) {
            nfl.add(protocol.prepareLine(NFL_DATA_TYPE.C128, barcode));
        }

        printNonfiscalReport(nfl);
    }

    /**
     * Only the line texts are used; the listener and any other line attributes are ignored.
     */
    @Override
    public void printDocument(IFiscalPrinterProgressListener listener, TFPPrintLine[] lines) throws EFiscalPrinterException {
        List lst = new ArrayList<String>();
        for (TFPPrintLine line : lines) {
            lst.add(line.getLine());
        }
        printDocument((String[]) lst.toArray(new String[lst.size()]), null);
    }

    /**
     * A failure to send the command is logged as SEVERE instead of being thrown.
     */
    @Override
    public void openDrawer() {
        try {
            sendAndCheck("");
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterElzabSTX.Blad_podczas_otwierania_szuflady"), ex);
        }
    }

    /**
     * The line count is sent as decimal text.
     */
    @Override
    public void paperFeed(int lines) throws EFiscalPrinterException {
        sendAndCheck("", new TElzabSTXField("", "" + lines));
    }

    /**
     * Intentionally empty for this printer.
     */
    @Override
    public void printTotalCash() throws EFiscalPrinterException {
    }

    /**
     * Intentionally empty; this printer has no customer display handled here.
     */
    @Override
    public void displayMessage(String message, boolean wait) throws EFiscalPrinterException {
    }

    /**
     * Parses the date field from the device reply; any parsing exception is wrapped with an
     * invalid-value message.
     */
    @Override
    public IDateTime getDeviceDateTime() throws EFiscalPrinterException {
        TElzabSTXPacket packet = sendAndCheck("");
        try {
            return TDateTimeFactory.createDateTime("", packet.getField(""));
        } catch (Exception ex) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterElzabSTX.Nieprawidlowa_wartosc_parametru_odebranego_z_drukarki"), ex);
        }
    }

    /**
     * Converts the calendar to an IDateTime and sends it formatted in a single packet.
     */
    @Override
    protected void setPrinterRTC(GregorianCalendar dateTimeToSet) throws EFiscalPrinterException {

        IDateTime dt = TDateTimeFactory.createDateTime(dateTimeToSet);
        sendAndCheck("", new TElzabSTXField("", dt.toStringFormatted("")));

    }

    /**
     * Builds a status object; additionalFlags is a bit set choosing what is read: 1 counters, 2
     * cash flag, 4 receipt totalizers, 0x10 invoice totalizers, 8 version, unique number and work
     * mode.
     */
    @Override
    public IFPStatus getPrinterStatus(int additionalFlags) throws EFiscalPrinterException {

        TElzabSTXPacket packet = null;

        // The rate table must be loaded before the totalizers can be matched to rates, so an empty
        // table triggers initialize.
        if (vatRates.length == 0) {
            initialize();
        }

        // rates stored as 101 are undefined on the printer and are not counted
        int vatRecordCount = 0;
        for (INumber vr : vatRates) {
            if (vr.compareTo(TNumbersFactory.createNumber(101)) != 0) {
                vatRecordCount++;
            }
        }

        TFPStatus status = new TFPStatus(vatRecordCount, "");

        if ((additionalFlags & 1) > 0) {

            packet = sendAndCheck("");
            // The device's report counter is stored less one, e.g. 31 becomes 30; a value that
            // does not parse gives 0 and thus -1.
            status.reportCount = TTools.parseInt(packet.getField(""), 0) - 1;
            status.isReportCount = true;

            packet = sendAndCheck("", new TElzabSTXField("", "1"));
            status.receiptCount = TTools.parseInt(packet.getField(""), 0);
            status.isReceiptCount = true;

            packet = sendAndCheck("", new TElzabSTXField("", "3"));
            status.invoiceCount = TTools.parseInt(packet.getField(""), 0);
            status.isInvoiceCount = true;

        }

        if ((additionalFlags & 2) > 0) {
            // Cash in drawer is not supported on this printer, so the flag is cleared.
            status.isCash = false;
        }

        // Each reply field holds a symbol character followed by a gross amount; field i is matched
        // with rate slot i, so the reply order must follow the table read by readVatRates.
        if ((additionalFlags & 4) > 0) {

            INumber netto;
            INumber brutto;
            INumber rate;

            packet = sendAndCheck("STR");

            String[] f = TTools.strSplit(packet.getField(""), "");

            char symbol;
            int idx = 0;
            int i = 0;
            while (i < f.length) {

                symbol = f[i].substring(0, 1).charAt(0);

                brutto = TNumbersFactory.createNumber(f[i].substring(1));

                // A reply with more fields than rate slots would index past vatRates.
                rate = vatRates[i];

                boolean taxFree = false;
                // The tax-free slot is reported with rate 0 and the taxFree flag; undefined slots
                // are skipped and do not take a totalizer index.
                if (rate.compareTo(TNumbersFactory.createNumber(100)) == 0) {
                    taxFree = true;
                    rate = TNumbersFactory.createNumber(0);

                } else if (rate.compareTo(TNumbersFactory.createNumber(101)) == 0) {
                    i++;
                    continue;
                }

                // Net is gross less VAT extracted from the gross: tax = gross × rate / (100 +
                // rate). Example: gross 123.00 at 23 gives tax 23.00 and net 100.00.
                INumber bruttoRate = TNumbersFactory.HUNDRED.add(rate);
                INumber bruttoTax = brutto.multiply(rate);
                bruttoTax = bruttoTax.divideStd(bruttoRate, 2);

                netto = brutto.subtract(bruttoTax);

                status.setTotalizer(idx++, rate, taxFree, symbol, netto, brutto);

                i++;
            }
            status.isTotalizers = true;
        }

        // Invoice totalizers are taken from the reply part chosen by its prefix, with the prefix
        // dropped, and then parsed the same way as the receipt totalizers.
        if ((additionalFlags & 0x10) > 0) {

            INumber netto;
            INumber brutto;
            INumber rate;
            char symbol;

            packet = sendAndCheck("", new TElzabSTXField("", "2"));
            String totalizersFV = "";
            // When several parts match, the last one is used; none leaves the string empty and
            // nothing is set.
            for (String s : TTools.strSplit(packet.getField(""), "")) {
                if (s.startsWith("")) {
                    totalizersFV = s;
                }
            }

            if (totalizersFV.length() > 0) {
                String[] f = TTools.strSplit(totalizersFV.substring(1), "");
                int i = 0;
                int idx = 0;
                while (i < f.length) {

                    symbol = f[i].substring(0, 1).charAt(0);

                    brutto = TNumbersFactory.createNumber(f[i].substring(1));

                    rate = vatRates[i];

                    boolean taxFree = false;
                    if (rate.compareTo(TNumbersFactory.createNumber(100)) == 0) {
                        taxFree = true;
                        rate = TNumbersFactory.createNumber(0);

                    } else if (rate.compareTo(TNumbersFactory.createNumber(101)) == 0) {
                        i++;
                        continue;
                    }

                    INumber bruttoRate = TNumbersFactory.HUNDRED.add(rate);
                    INumber bruttoTax = brutto.multiply(rate);
                    bruttoTax = bruttoTax.divideStd(bruttoRate, 2);

                    netto = brutto.subtract(bruttoTax);

                    status.setTotalizerFV(idx++, rate, taxFree, symbol, netto, brutto);

                    i++;
                }

                status.isTotalizersFV = true;
            }
        }

        if ((additionalFlags & 8) > 0) {

            packet = sendAndCheck("");
            status.firmwareVersion = packet.getField("") + "/"
                    + packet.getField("");
            status.isVersionInfo = true;

            packet = sendAndCheck("");
            status.uniqueNumber = packet.getField("");
            status.isUniqueNumber = true;

            // Bit 3 of digital status 6 selects training mode; a clear bit means fiscal mode.
            status.workMode = getStatusBitValue(6, 3) ? FPWorkMode.TRAINING : FPWorkMode.FISCAL;
            status.isWorkMode = true;

            // RAM clear count is not available here and is marked as missing.
            status.ramClearCount = 0;
            status.isRAMClearCount = false;
        }

        return status;
    }

    /**
     * All printed text is converted from UTF8 to the printer's LATINII set before sending.
     */
    @Override
    protected String convertPl(String content) {
        return TTools.convertPl(content, TTools.PlCharSet.UTF8, CHARSET);
    }

    /**
     * Maps a VAT rate to the printer's slot letter: 'A' for slot 0, 'B' for slot 1 and so on.
     * Tax-free rates match the slot stored as 100, others the slot whose value equals the rate.
     */
    @Override
    protected char vatLetter(IFPVatRate rate) throws EFiscalPrinterException {

        int index = -1;

        if (vatRates.length == 0) {
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterElzabSTX.Lista_stawek_VAT_nie_zostala_sciagnieta_z_drukarki"));
        }

        // The whole table is scanned, so when two slots hold the same rate the later one is
        // returned.
        for (int i = 0; i < vatRates.length; i++) {

            if (rate.isTaxFree()
                    && vatRates[i].equals(TNumbersFactory.createNumber(100))) {
                index = i;
            }

            if (!rate.isTaxFree()
                    && rate.getValue().equals(vatRates[i])) {
                index = i;
            }

        }

        if (index == -1) {
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterElzabSTX.Niezdefiniowana_stawka_VAT"));
        }

        // Example: table 23, 8, 5, 0, 100 gives B for 8% and E for tax-free.
        return (char) ((int) 'A' + index);
    }

    /**
     * Intentionally empty, so callers asking for a subtotal get no device action.
     */
    @Override
    public void printSubTotal() throws EFiscalPrinterException {
    }

    /**
     * Prints a prepared list of non-fiscal lines: waits until the printer is not busy, sends a
     * packet before the lines, one packet per line, and one after, then waits again.
     */
    private void printNonfiscalReport(TElzabSTXNonFiscalData data) throws EFiscalPrinterException {

        try {

            verifyPrint();

            sendAndCheck("", new TElzabSTXField(""));

            for (TProtocolElzabSTX.TElzabSTXNFL line : data.getLines()) {
                sendAndCheck("", new TElzabSTXField("", line.toString()));
            }

            sendAndCheck("", new TElzabSTXField(""));

            verifyPrint();
        } catch (EFiscalPrinterException ex) {
            // After a printer error the packet sent after the lines is tried again so the printout
            // is not left open; errors from that attempt are ignored and the original exception is
            // rethrown.
            try {
                sendAndCheck("", new TElzabSTXField(""));
                verifyPrint();
            } catch (Exception ex1) {
            }
            throw ex;
        } catch (Exception ex) {
            // Other exceptions lose their type and stack and become EFiscalPrinterException with
            // the message only.
            throw new EFiscalPrinterException(ex.getLocalizedMessage());
        }
    }

    /**
     * Reads the rate table from the device and replaces vatRates with one entry per reply field.
     */
    protected void readVatRates() throws EFiscalPrinterException {

        TElzabSTXPacket packet = sendAndCheck("");

        String[] rates = TTools.strSplit(packet.getField(""), "");
        vatRates = new INumber[rates.length];
        for (int i = 0; i < rates.length; i++) {

            // The first character of each entry is dropped; the rest is the rate, e.g. text 23
            // after it gives rate 23.
            String value = rates[i].substring(1);
            INumber rate;

            // "=" marks the tax-free rate (stored as 100), "?" an undefined rate (stored as 101)
            if (value.equals("=")) {
                rate = TNumbersFactory.createNumber("100");

            } else if (value.equals("?")) {
                rate = TNumbersFactory.createNumber("101");

            } else {
                rate = TNumbersFactory.createNumber(value);
            }

            vatRates[i] = rate;
        }

    }

    /**
     * Reads one digital status word and tests one bit. The reply must split into exactly two
     * parts; the second part without its first character is parsed as hexadecimal, and any other
     * reply shape gives false.
     */
    private boolean getStatusBitValue(int digitalStatus, int bit) throws EFiscalPrinterException {
        TElzabSTXPacket packet = sendAndCheck("", new TElzabSTXField("", Integer.toString(digitalStatus)));

        String[] values = TTools.strSplit(packet.getField(""), "");
        if (values.length == 2) {
            // Example: text 0204 is 0x204 = 516; for bit 9, (516 >> 9) & 1 = 1, so the result is
            // true.
            Long status = Long.parseLong(values[1].substring(1), 16);
            return ((status >> bit) & 0x01) == 1;
        } else {
            return false;
        }
    }

    // waits up to 15 seconds while bit 9 of status 2 is set
    private void verifyPrint() throws EFiscalPrinterException {

        final int RETRIES = 15;

        int retryCount = 0;
        // Polls once per second while the printer reports busy. After 15 polls it stops waiting
        // without throwing, so printing continues even if the printer is still busy.
        while (getStatusBitValue(2, 9)) {

            retryCount++;

            TTools.sleep(1000);

            if (retryCount == RETRIES) {
                break;
            }
        }
    }

    /**
     * Turns the payments into formatted payment lines. With true only default-currency records are
     * used: cash, each card, check, each coupon, credit, transfer and other, each with its type
     * code; with false only foreign-currency records, with total and rate.
     */
    private String[] formatPayment(IFPPayment[] payments, boolean isDefaultCurrency)
            throws EFiscalPrinterException {

        List<String> lines = new ArrayList<String>();
        // Line numbers start at 1 in each call and rise with each line produced.
        int typewplat = 1;

        String formatPayment0;

        // The line format depends on the printer type, so type detection in initialize must have
        // run.
        if (PRINTER_TYPE == STX_TYPE.ONLINE) {
            formatPayment0 = "";

        } else {
            formatPayment0 = "";

        }

        String formatPayment2 = "";

        if (isDefaultCurrency) {
            for (IFPPayment rec : payments) {
                if (rec.isDefaultCurrency()) {

                    if (!rec.getCash().isZero()) {
                        lines.add(String.format(formatPayment0, typewplat++, "",
                                formatNumber(rec.getCash().toStringFormatted("0.00")), 1));
                    }

                    // Cards and coupons print one line per description entry with that entry's
                    // value, not the record's total.
                    if (!rec.getCard().isZero()) {
                        for (IFPExtPaymentDescription cr : rec.getCardDescription()) {
                            lines.add(String.format(formatPayment0, typewplat++, cr.getName(),
                                    formatNumber(cr.getValue().toStringFormatted("0.00")), 2));
                        }
                    }

                    if (!rec.getCheck().isZero()) {
                        lines.add(String.format(formatPayment0, typewplat++, rec.getCheckNumber(),
                                formatNumber(rec.getCheck().toStringFormatted("0.00")), 5));
                    }

                    if (!rec.getCoupon().isZero()) {
                        for (IFPExtPaymentDescription cp : rec.getCouponDescription()) {
                            lines.add(String.format(formatPayment0, typewplat++, cp.getName(),
                                    formatNumber(cp.getValue().toStringFormatted("0.00")), 4));
                        }
                    }

                    if (!rec.getCredit().isZero()) {
                        lines.add(String.format(formatPayment0, typewplat++, "KARTA KREDYTOWA",
                                formatNumber(rec.getCredit().toStringFormatted("0.00")), 6));
                    }

                    if (!rec.getMoneyTransfer().isZero()) {
                        lines.add(String.format(formatPayment0, typewplat++, "PRZELEW",
                                formatNumber(rec.getMoneyTransfer().toStringFormatted("0.00")), 7));
                    }

                    if (!rec.getResidual().isZero()) {
                        lines.add(String.format(formatPayment0, typewplat++, "INNA",
                                formatNumber(rec.getResidual().toStringFormatted("0.00")), 10));
                    }
                }
            }
        }

        if (!isDefaultCurrency) {
            for (IFPPayment rec : payments) {
                if (!rec.isDefaultCurrency()) {
                    // Foreign-currency lines carry the currency code, the total in that currency
                    // and the rate, the rate cut to two decimals.
                    lines.add(String.format(formatPayment2, typewplat++, rec.getCurrencyCode(),
                            formatNumber(rec.getTotalInCurrency().toStringFormatted("0.00")),
                            formatNumber(rec.getCurrencyRate().toStringFormatted("0.00"))));
                }
            }
        }

        return lines.toArray(new String[0]);
    }

    /**
     * Unit separator character used to split sub-fields inside one field's text, e.g. in discount
     * and customer data.
     */
    final private static String SEPARATOR = "\u001f";

    // frame start and end bytes of a printer response
    final private static byte STX = 0x02;
    /**
     * sendAndCheck clears its buffer when STX arrives and stops reading at ETX, so bytes before a
     * frame are discarded.
     */
    final private static byte ETX = 0x03;

    /**
     * Builds the lettered buyer block for vatInvoiceBegin: up to four word-wrapped lines of name,
     * up to three hard-split lines of buyer name, one address line cut to the line width, then the
     * NIP, each preceded by the next letter from A and separated by SEPARATOR.
     */
    private String formatVatCustomerName(String name, String buyName, String buyAddress, String buyNIP) {

        int lineLength = getPrintDocumentLineSize();
        String tempOut = new String();
        char number = 'A';

        String[] lines = TTools.wrapWordsToStrings(name, lineLength);
        // The i <= 3 limit keeps at most four name lines; any further lines are dropped.
        for (int i = 0; i < lines.length && i <= 3; i++) {
            tempOut += number + lines[i] + SEPARATOR;
            number++;
        }

        lines = TTools.split(buyName, lineLength);
        for (int i = 0; i < lines.length && i <= 2; i++) {
            tempOut += number + lines[i] + SEPARATOR;
            number++;
        }

        tempOut += number + TTools.strMax(buyAddress, lineLength) + SEPARATOR;

        // Example: two name lines A and B and one buyer line C put the address under D and the NIP
        // under E, since number still holds D here.
        tempOut += ((char) (number + 1)) + "" + buyNIP;

        return tempOut;
    }

    /**
     * Collects the extra lines printed before a receipt or invoice is closed: bank account for
     * invoices, total discount, one line per extra info item, and an optional system-number
     * barcode. openedReceiptId must be set, because its totals and system number are read.
     */
    private TElzabSTXNFL[] formatAdditionalLines(IFPTransactionExtInfo[] returnInfo,
            boolean isVATinvoice) {

        List<TElzabSTXNFL> lines = new ArrayList<TElzabSTXNFL>();

        if (isVATinvoice) {
            if (bankAccount != null && bankAccount.length() > 0) {
                lines.addAll(protocol.prepareLine("Nr konta: ", bankAccount));
            }
        }

        // The discount summary appears only when the item and additional discounts did not cancel
        // out to zero.
        if (!((TTransactionElzabSTX) openedReceiptId).totalDiscount.isZero()) {
            lines.addAll(protocol.prepareLine("Udzielono łącznie rabatów:", ((TTransactionElzabSTX) openedReceiptId).totalDiscount.toStringFormatted("0.00")));
        }

        for (IFPTransactionExtInfo info : returnInfo) {
            switch (info.getType()) {

                case CUSTOMER_CARD:
                    lines.addAll(protocol.prepareLine("Nr karty:", info.getInfo()));
                    break;

                case LS_POINTS:
                    lines.addAll(protocol.prepareLine("Punkty:", info.getInfo()));
                    break;

                case LS_POINTS_TOTAL:
                    lines.addAll(protocol.prepareLine("Suma punktów:", info.getInfo()));
                    break;

                case TRANSACTION_NUMBER:
                    lines.addAll(protocol.prepareLine("Nr tran.:", info.getInfo()));
                    break;

                case CAR_LICENSE_PLATE:
                    lines.addAll(protocol.prepareLine("", info.getInfo()));
                    break;
                case CAR_DRIVER_NAME:
                    lines.addAll(protocol.prepareLine("", info.getInfo()));
                    break;
                case CAR_MILEAGE:
                    lines.addAll(protocol.prepareLine("", info.getInfo()));
                    break;

                case BDO_NUMBER:
                    // BDO numbers are printed only when cfgPrintBDO is set.
                    if (cfgPrintBDO) {
                        lines.addAll(protocol.prepareLine("", info.getInfo()));
                    }
                    break;

                case MARKETING_TEXT:
                    lines.addAll(protocol.prepareLine(info.getInfo()));
                    break;

                case LS_POINTS_INCOME:
                    lines.addAll(protocol.prepareLine("Ilość naliczonych punktów:", info.getInfo()));
                    break;

                case LS_POINTS_OUTCOME:
                    lines.addAll(protocol.prepareLine("Ilość zużytych punktów:", info.getInfo()));
                    break;

                case GTU_GROUPS:
                    lines.addAll(protocol.prepareLine("Grupy GTU:", info.getInfo()));
                    break;
            }
        }

        // The barcode is added only when configured and the system number is all digits, e.g.
        // 00123 qualifies and A12 does not.
        if (cfgPrintBarcodeSystemNo
                && ((TTransactionElzabSTX) openedReceiptId).systemNo.matches("[0-9]+")) {
            String strBarcode = createBarCode(((TTransactionElzabSTX) openedReceiptId).systemNo, ((TTransactionElzabSTX) openedReceiptId).ecrNumber, null, null);
            lines.add(protocol.prepareLine(NFL_DATA_TYPE.C128, strBarcode));

        }

        return lines.toArray(new TElzabSTXNFL[lines.size()]);
    }

    /**
     * Swaps every decimal point for a comma, e.g. 12.50 becomes 12,50, as the printer expects in
     * numeric fields.
     */
    private String formatNumber(String number) {
        return number.replaceAll("\\.", ",");
    }

    /**
     * Checked variant: an error reply throws.
     */
    private TElzabSTXPacket sendAndCheck(String comm, TElzabSTXData.TElzabSTXField... params)
            throws EFiscalPrinterException {
        return sendAndCheck(true, comm, params);
    }

    /**
     * Sends one command and returns the reply. With asStop true the reply's error is checked by
     * parseError; with false it is returned unchecked so callers can ignore device errors.
     */
    private TElzabSTXPacket sendAndCheck(boolean asStop, String comm, TElzabSTXData.TElzabSTXField... params)
            throws EFiscalPrinterException {
        TElzabSTXPacket packet = null;

        // Runs on every call, so the first command of a session also triggers initialize.
        openConnection();

        try {
            TElzabSTXData data = new TElzabSTXData(comm, params);
            packet = new TElzabSTXPacket(data);
            debugIt("", packet.toString(), 0);

            // Writes the whole packet before reading; the reply is then read byte by byte until
            // ETX.
            port.write(packet.toBytes(), true);

            StringBuilder buffer = new StringBuilder();
            byte chars;
            do {
                chars = (byte) port.get();

                // A get that leaves bytesReceived at zero means the timeout ran out without data,
                // reported as printer not responding.
                if (port.bytesReceived() == 0) {
                    debugIt("", buffer.toString(), 0);
                    debugIt("", "Drukarka nie odpowiada", 0);
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterElzabSTX.Drukarka_nie_odpowiada"));
                }

                if (chars == STX) {
                    buffer.setLength(0);
                }

                buffer.append((char) chars);
            }
            while (chars != ETX);

            debugIt("", TProtocolElzabSTX.parsePacket(buffer.toString()), 0);

            // The reply packet is tied to the command id of the request so it can be matched and
            // decoded.
            TElzabSTXPacket receivedPacket = new TElzabSTXPacket(packet.getCommandId(), TTools.strLSBBytes(buffer.toString()));
            if (asStop) {

                // For D10 and ZETA, error 710 is shown to the user through errorMessageListener
                // before parseError reports it.
                if ((PRINTER_MODEL == STX_MODEL.D10 || PRINTER_MODEL == STX_MODEL.ZETA)
                        && receivedPacket.getErrorCode() == 710) {
                    debugIt("", "[" + receivedPacket.getErrorDesc() + "]", 0);
                    errorMessageListener.showErrorMessage(receivedPacket.getErrorDesc());
                }

                receivedPacket.parseError();
            }
            return receivedPacket;
        } catch (ESerialPortException ex) {
            // Serial faults are reported as IO_ERROR with the original exception as cause.
            throw new EFiscalPrinterException(Messages.getInstance().getString(""),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.IO_ERROR, 0),
                    ex);
        } catch (EFiscalPrinterException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new EFiscalPrinterException(ex.getLocalizedMessage());
        }
    }

    /**
     * Receipt or invoice session held in openedReceiptId. Besides identity it carries the running
     * total and discount used by formatAdditionalLines, and the package list needed to match
     * stornos to earlier package sales.
     */
    protected class TTransactionElzabSTX implements IFPTransactionId {

        private final IFPOperator operator;
        private final String ecrNumber;
        private final String systemNo;
        private final int receiptNo;

        /**
         * Set by beginFiscalReceipt on a leftover receipt; the print and close methods test it on
         * the object they look at and skip all device traffic when set.
         */
        boolean simulateMode = false;

        /**
         * Sum of item values added by sales and subtracted by stornos.
         */
        protected INumber total = TNumbersFactory.ZERO;

        /**
         * Signed sum of line and additional discounts; a non-zero value prints a total-discount
         * line on closing.
         */
        protected INumber totalDiscount = TNumbersFactory.ZERO;

        /**
         * Next id for a sold package; starts at 1 for each transaction.
         */
        protected int packageNo = 1;

        /**
         * Sold packages still open for storno; a storno removes the matching entry.
         */
        protected TPackagesList packages = new TPackagesList();

        protected TTransactionElzabSTX(IFPOperator operator, String ecrNumber, String systemNo, int receiptNo) {
            this.operator = operator;
            this.ecrNumber = ecrNumber;
            this.systemNo = systemNo;
            this.receiptNo = receiptNo;
        }

        protected IFPOperator getOperator() {
            return operator;
        }

        protected String getEcrNumber() {
            return ecrNumber;
        }

        protected String getSystemNo() {
            return systemNo;
        }

        protected int getReceiptNo() {
            return receiptNo;
        }
    }
}
