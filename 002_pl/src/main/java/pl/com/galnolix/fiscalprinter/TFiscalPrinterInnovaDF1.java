/*
 * Drives one fiscal-printer model over a serial port, extending the parent driver with this
 * model's commands for receipt items, receipt closing with payments and packaging, VAT invoices,
 * card-payment slips, prepaid and bill confirmations, kitchen orders, shift reports and status
 * reading. Every command string goes through calculateChecksum and then sendOnly (no reply check)
 * or one of the sendAndCheck variants. Item and discount methods add to the shared running fields
 * total, totalDiscount and lineNo, which the closing methods and sendAdditionalLines later read. A
 * VAT invoice needs vatInvoiceBegin, then vatInvoicePrintItem per item, then vatInvoiceEnd.
 * Non-fiscal documents are framed by printExStart, then printExLine or printExLineEmpty calls,
 * then printExStop.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorType;
import pl.com.galnolix.kitchenserverdisplay.EKitchenDocException;
import pl.com.galnolix.kitchenserverdisplay.IDocDisplay;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/*
 * Model dla drukarki Innova DF1
 * na bazie modelu TFiscalPrinterInnovaProfit451
 */
class TFiscalPrinterInnovaDF1 extends TFiscalPrinterInnovaProfit451 {

    /**
     * Payment form kept by vatInvoiceBegin for vatInvoiceEndVer3. When it is non-null and
     * non-empty, the closing command gets an extra text line and its payment-form flag is set to
     * 1.
     */
    String invoicePaymentForm;
    /**
     * Wrap width that vatInvoiceBegin passes to formatVatCustomerName for the customer name and
     * address lines.
     */
    protected final static int MAX_LINE_LEN = 47;
    /**
     * The creator passed to vatInvoiceBegin, printed as a signature line at invoice end only when
     * cfgIsVatInvoiceSignature is set. There it is cut to 40 characters and padded with dots to at
     * least one character.
     */
    protected String vatInvoiceCustomerNameSignature = "";

    /**
     * All setup is done by the parent constructor, and this class adds no initialisation of its
     * own.
     */
    public TFiscalPrinterInnovaDF1(ISIngleSectionConfigParams initParams, ISIngleSectionConfigParams config, IEventJournal eventJournal, ISerialPort port) throws EFiscalPrinterException {
        super(initParams, config, eventJournal, port);
    }

    /**
     * The chosen method is passed to calculateItemValue in localPrintRecItem and in the total
     * updates. Changing it therefore changes both the printed item value and the running total.
     */
    @Override
    public FPRecItemRoundupMethod getRecItemRoundupMethod() {
        if (cfgPrintLineDiscount)
            return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
        else
            return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
    }

    /**
     * W DF1 Dodajemy jedno pole więcej z rodzajem rabatu na linii.
     *
     */
    @Override
    protected void localPrintRecItem(
            IFPTransactionId receiptId,
            String description,
            String plu,
            IFPVatRate vatRate,
            INumber quantity,
            INumber price,
            IFPDiscount discount,
            boolean isStorno,
            boolean isDiscountAdditional) throws EFiscalPrinterException {
        // Builds and sends one receipt item command. The name is fitted with formatItemName, the
        // quantity text is built, and a unit price, line value and discount amount are derived
        // from the discount mode. Either the discount-bearing or the plain command form is sent.
        // Only after a successful send are lineNo, total and totalDiscount moved, and for a storno
        // line they move downward.
        String newName = "",
                itemText;
        INumber unitPriceAfterDiscount = TNumbersFactory.ZERO,
                value = TNumbersFactory.ZERO,
                itemDiscount = TNumbersFactory.ZERO;
        // Validation runs before any text is built or sent, so a rejected id leaves the printer
        // and the running totals untouched.
        throwBadReceiptId(receiptId);
        // The inherited formatter gets the VAT rate, the bounds 1 and 40, and a space as fill
        // character.
        newName = formatItemName(description, vatRate, 1, 40, ' ');

        // potencjalny jednostkowy kod opakowania
        if (plu.startsWith("")) {
            // Quantity is forced to three decimals, followed by up to three converted characters
            // of the PLU taken from index 4 onward. The PLU must therefore have at least four
            // characters here, or substring throws.
            itemText = quantity.toStringFormatted("0.000") + TTools.strMax(convertPl(plu.substring(4)), 3);
        } else {
            itemText = quantity.toStringFormattedNoTrailingZeros(3);
        }

        // isAdditionalDiscountAllowed returns true in this class, so this branch is taken whenever
        // cfgPrintLineDiscount is set or the item is flagged as an additional discount. Here the
        // printed unit price stays the list price and the value is the undiscounted quantity times
        // price rounded to 2 places. The discount is that value minus the discounted value from
        // calculateItemValue. For example, 3 x 2.00 with a discounted value of 5.40 gives value
        // 6.00 and itemDiscount 0.60.
        if ((cfgPrintLineDiscount) || (isDiscountAdditional && isAdditionalDiscountAllowed())) {
            unitPriceAfterDiscount = price;
            value = quantity.multiply(price).round(2);
            itemDiscount = quantity.multiply(price).round(2).subtract(calculateItemValue(quantity, price, discount, getRecItemRoundupMethod()));
        } else {
            // Here the printed value already includes the discount, so the printer receives a
            // reduced unit price instead of a separate discount amount.
            value = calculateItemValue(quantity, price, discount, getRecItemRoundupMethod());

            // With no discount, the list price is kept unchanged. This avoids dividing by the
            // quantity, which could shift the price by rounding.
            if ((discount.getType() == FPDiscountType.NONE) || (discount.getValue().isZero())) {
                unitPriceAfterDiscount = price;
            } else {
                // The discounted unit price is value divided by quantity to 2 places. For 3 items
                // worth 5.40 this gives 1.80. The quantity must be non-zero.
                unitPriceAfterDiscount = value.divideStd(quantity, 2);
            }

            // itemDiscount is taken as the difference of two rounded products, not as the
            // requested discount. For price 2.00, unit 1.80 and quantity 3, it is 6.00 - 5.40 =
            // 0.60. The same value later feeds totalDiscount and the discount line that
            // sendAdditionalLines prints.
            itemDiscount = quantity.multiply(price).round(2).subtract(quantity.multiply(unitPriceAfterDiscount).round(2));
        }

        String line;
        // Because isAdditionalDiscountAllowed is true in this class, the first group is always
        // true. The discount form of the command is therefore chosen exactly when the discount has
        // a type, a non-zero value and a non-zero computed itemDiscount.
        if ((cfgPrintLineDiscount || isDiscountAdditional || isAdditionalDiscountAllowed())
                && (discount.getType() != FPDiscountType.NONE)
                && (!discount.getValue().isZero())
                && (!itemDiscount.isZero())) {
            int lastDiscountType;
            // Maps the discount kind to the printer's code. A positive VALUE gives 1 and a
            // positive RATE gives 2, while a negative VALUE gives 3 and a negative RATE gives 4.
            // The NONE and default cases cannot be reached past the check above. This numbering
            // differs from the one endFiscalReceiptExtended uses for the receipt-level discount.
            switch (discount.getType()) {
                case NONE:
                    lastDiscountType = 0;
                    break;
                case RATE:
                    if (discount.getValue().signum() > 0) {
                        lastDiscountType = 2;
                    } else {
                        lastDiscountType = 4;
                    }
                    break;
                case VALUE:
                    if (discount.getValue().signum() > 0) {
                        lastDiscountType = 1;
                    } else {
                        lastDiscountType = 3;
                    }
                    break;
                default:
                    lastDiscountType = 0;
                    break;
            }

            // Fields in order are the line number (0 for storno), discount code, name, quantity
            // text, VAT letter, unit price, value and discount amount. The amount is always sent
            // as a non-negative magnitude, and its sign is carried by the discount code.
            line = String.format("",
                    (isStorno) ? 0 : lineNo,
                    lastDiscountType,
                    newName,
                    itemText,
                    vatLetter(vatRate),
                    unitPriceAfterDiscount.toStringFormatted("0.00"),
                    value.toStringFormatted("0.00"),
                    (discount.getValue().signum() < 0) ? discount.getValue().negate().toStringFormatted("0.00") : discount.getValue().toStringFormatted("0.00")
            );
        } else {
            // Plain item form with the same fields, minus the discount code and amount.
            line = String.format("",
                    (isStorno) ? 0 : lineNo,
                    newName,
                    itemText,
                    vatLetter(vatRate),
                    unitPriceAfterDiscount.toStringFormatted("0.00"),
                    value.toStringFormatted("0.00")
            );
        }

        // lineNo advances for storno lines too, even though a storno line is sent with number 0.
        lineNo++;
        // Sent with a wait argument of 4000. If this throws, total and totalDiscount are not
        // updated.
        sendAndCheck(calculateChecksum(line), 4000);
        // Storno reverses the item exactly, using the same discounted value from
        // calculateItemValue and the same itemDiscount that a sale of these arguments would have
        // added.
        if (isStorno) {
            total = total.subtract(calculateItemValue(quantity, price, discount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.subtract(itemDiscount);
        } else {
            total = total.add(calculateItemValue(quantity, price, discount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.add(itemDiscount);
        }
    }

    /**
     * Storno of a receipt item. The id is cast to TFiscalPrinterThermal102.TTransactionId, so
     * another id implementation causes a ClassCastException. Simulate-mode transactions return
     * without sending anything. Quantity is rounded to 3 places and price to 2. isStorno and
     * isDiscountAdditional are both passed as true, so localPrintRecItem always takes the
     * list-price branch for stornos.
     */
    @Override
    public void stornoRecItem(
            IFPTransactionId receiptId,
            String description,
            String plu,
            IFPVatRate vatRate,
            INumber quantity,
            INumber price,
            IFPDiscount discount) throws EFiscalPrinterException {
        // spr. czy realizowana transakcja jest fikcyjna
        if ((receiptId != null) && ((TFiscalPrinterThermal102.TTransactionId) receiptId).simulateMode) {
            return;
        }

        // Rounding here makes the storno's calculateItemValue result match the one computed for
        // the sale only if the sale used the same rounded arguments.
        localPrintRecItem(receiptId, description, plu, vatRate, quantity.round(3), price.round(2), discount, true, true);
    }

    /**
     * Opens a VAT invoice. It remembers the operator, creator signature, register number and
     * payment form for vatInvoiceEnd and sends the invoice header command. It returns a fresh
     * TTransactionId with counter 0, which also becomes openedReceiptId.
     */
    @Override
    public IFPTransactionId vatInvoiceBegin(
            IFPOperator cashier,
            String register,
            String transactionNo,
            IShopInfo shopInfo,
            String invoiceNo,
            String invoicePaymentForm,
            IDateTime creationDate,
            String customerCompanyName,
            String customerCompanyAddress,
            String customerCompanyPlace,
            String customerNIP,
            String creator,
            String additionalInfo) throws EFiscalPrinterException {

        // When the printer reports an open transaction, a preliminary command is sent with
        // sendOnly and its reply is not checked before the header goes out.
        if (isInTransaction()) {
            sendOnly(calculateChecksum(""));
        }

        // These fields are read later by vatInvoiceEndVer3 (operator, the signature and the
        // payment form) and by endFiscalReceiptExtended (ecrNumber). A second vatInvoiceBegin
        // overwrites them.
        this.operator = cashier;
        this.vatInvoiceCustomerNameSignature = creator;
        this.ecrNumber = register;
        this.invoicePaymentForm = invoicePaymentForm;
        // adres i nazwa kontrahenta sformatowane pod format drukarki
        String customerNameAddress = formatVatCustomerName(customerCompanyName, customerCompanyAddress, customerCompanyPlace, MAX_LINE_LEN);

        // Header fields are seven fixed flags, then the invoice number cut to 15 characters, then
        // the multi-line customer block. Last comes the tax number forced to exactly 13 characters
        // by cutting or space padding.
        sendAndCheck(calculateChecksum(String.format("",
                0, // 0 - numer jednostki
                0, // 0 - pokaz VAT
                1, // 1 - drukuj zawsze
                0, // 0 - pokaz zestawienie platnosci
                0, // 0 - drukuj IMPORT
                0, // 0 - drukuj KOMENTARZ
                0, // 0 - numer zamowienia / dostawy
                TTools.strMax(invoiceNo, 15), // numer faktury VAT
                customerNameAddress, // nazwa i adres kontrahenta
                TTools.strMinMax(customerNIP, 13, 13, ' '))));

        // openedReceiptId is what cancelReceipt and openConnection test to decide whether the
        // driver believes a document is open.
        openedReceiptId = new TTransactionId(transactionNo, 0);
        return openedReceiptId;
    }

    /**
     * Rejects a tax number that contains any character besides digits, hyphen, dot and space, and
     * puts the offending text into the exception message.
     */
    private void vatInvoiceCheckNip(String vatNo) throws EFiscalPrinterException {
        String dopuszczalne_znaki = "0123456789-. ";
        if (TTools.containsAnyOtherChar(vatNo, dopuszczalne_znaki.toCharArray())) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Numer_NIP_klienta_zawiera_niedozwolone_znaki,_ktorych_drukarka_nie_przyjmie_") + vatNo + "\".");
        }
    }

    /**
     * Invoice item. The discounted value is computed in DISCOUNT_IN_PRICE mode and that exact
     * value is added to the invoice's totalFV. The item is then printed through printRecItem as an
     * undiscounted line at the derived unit price. Quantity must be non-zero because it is the
     * divisor.
     */
    @Override
    public void vatInvoicePrintItem(
            IFPTransactionId transactionId,
            String name,
            String plu,
            IFPVatRate vatRate,
            INumber quantity,
            INumber price,
            IFPDiscount discount,
            String[] info1,
            String info2) throws EFiscalPrinterException {
        IFPDiscount discount_2;
        INumber value = calculateItemValue(quantity, price, discount, FPRecItemRoundupMethod.DISCOUNT_IN_PRICE);
        // For example, a discounted value of 17.00 for quantity 2 gives priceFV 8.50, and the
        // printer sees 2 x 8.50 with no discount.
        INumber priceFV = value.divideStd(quantity, 2);
        // dodaj do sumy faktury VAT
        ((TTransactionId) transactionId).totalFV = ((TTransactionId) transactionId).totalFV.add(value);

        // An explicit NONE discount of zero keeps printRecItem from applying the discount a second
        // time, since it is already folded into priceFV.
        discount_2 = new TFPDiscount(TFPDiscount.discountType2Int(FPDiscountType.NONE), TNumbersFactory.ZERO.asBigDecimal());
        printRecItem(transactionId, name, "" + plu, vatRate, quantity, priceFV, discount_2, null, null, false);
    }

    /**
     * Invoice closing always goes through vatInvoiceEndVer3. Income, discount and payment
     * arguments are passed along but not used there.
     */
    @Override
    public void vatInvoiceEnd(
            IFPTransactionId transactionId,
            INumber incomeFromCustomer,
            IFPDiscount discount,
            IFPPayment[] summary,
            IFPTransactionExtInfo[] extraInfo) throws EFiscalPrinterException {
        vatInvoiceEndVer3(transactionId, incomeFromCustomer, discount, summary, extraInfo);
    }

    /**
     * Czy dana wersja firmware obsluguje drukowanie faktur VAT
     */
    @Override
    public boolean isVatInvoiceSupported() {
        // Always true here, whatever the firmware, so callers may offer VAT invoices on this
        // model.
        return true;
    }

    /**
     * Sends the invoice closing command. It packs the configured extra lines, the optional payment
     * form, two optional signature lines and the running total. It then resets receipt state and
     * clears openedReceiptId. A simulate-mode id only clears openedReceiptId and prints nothing.
     * The id is validated before the simulate check, so a bad id throws even then.
     */
    private void vatInvoiceEndVer3(
            IFPTransactionId transactionId,
            INumber incomeFromCustomer,
            IFPDiscount discount,
            IFPPayment[] summary,
            IFPTransactionExtInfo[] extraInfo) throws EFiscalPrinterException {
        // The lines array has four slots but only three are ever filled. Unfilled slots stay empty
        // and add nothing when concatenated.
        int noOfAdditionalLines = 0;
        String additionalLines = "";
        String[] lines = {"", "", "", ""};
        TNumbersFactory.createNumber(0);
        // sprawdz czy odebrano poprawny paragon
        throwBadReceiptId(transactionId);
        // spr. czy realizowana transakcja jest fikcyjna
        if ((transactionId != null) && ((TTransactionId) transactionId).simulateMode) {
            openedReceiptId = null;
            return;
        }
        INumber total2 = TNumbersFactory.createNumber(total);

        // dopisz ewentualne dodatkowe linie faktury VAT
        if (cfgDodLinia[0].length() != 0) {
            // Non-empty configured lines are packed from slot 0 up, so an empty first setting lets
            // the second move up. Each is cut to 39 characters and ends with a carriage return,
            // and the count sent matches the filled slots.
            lines[noOfAdditionalLines++] = TTools.strMax(convertPl(cfgDodLinia[0]), 39) + "\r";
        }

        if (cfgDodLinia[1].length() != 0) {
            lines[noOfAdditionalLines++] = TTools.strMax(convertPl(cfgDodLinia[1]), 39) + "\r";
        }

        if (cfgDodLinia[2].length() != 0) {
            lines[noOfAdditionalLines++] = TTools.strMax(convertPl(cfgDodLinia[2]), 39) + "\r";
        }

        additionalLines = lines[0] + lines[1] + lines[2];

        String extraText = "";
        if ((invoicePaymentForm != null) && (invoicePaymentForm.length() > 0)) {
            // The carriage return is appended before cutting to 29. A payment form of 29 or more
            // characters therefore loses its line terminator.
            extraText = convertPl(TTools.strMax(invoicePaymentForm + "\r", 29));
        }

        // Each signature is padded with dots to at least one character and cut to 40, so an empty
        // creator still yields a one-dot line.
        String creatorSign = convertPl(TTools.strMinMax(vatInvoiceCustomerNameSignature, 1, 40, '.')) + "\r";
        String customerSign = convertPl(TTools.strMinMax(formatCashierNameVatInvoice(operator), 1, 40, '.')) + "\r";

        // With signatures disabled, both lines are blanked and the two signature flags below
        // become 2 instead of 1.
        if (!cfgIsVatInvoiceSignature) {
            creatorSign = "";
            customerSign = "";
        }

        // The total is sent twice from a copy of the running total, which was built up by
        // printRecItem calls during vatInvoicePrintItem.
        sendEndTransaction(String.format("",
                0, // int dummy
                noOfAdditionalLines, // liczba dodatkowych linii
                0,
                0,
                0,
                (extraText.length() > 0) ? 1 : 0, // 1 - jesli podano forme platnosci
                cfgIsVatInvoiceSignature ? 1 : 2,
                cfgIsVatInvoiceSignature ? 1 : 2,
                "", // dummy2
                additionalLines, // linie dodatkowe
                convertPl(extraText),
                creatorSign,
                customerSign,
                total2.toStringFormatted("0.00"),
                total2.toStringFormatted("0.00")));

        // State is reset only after sendEndTransaction returns. A failure there leaves the receipt
        // state and openedReceiptId as they were.
        resetReceipt();
        debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaDF1.###_Zakonczono_poprawnie"), 0);
        openedReceiptId = null;
    }

    /**
     * Shorter closing form that sends a fixed "000" field and the total twice, with the same
     * simulate-mode handling and state reset as vatInvoiceEndVer3.
     */
    private void vatInvoiceEndVer1(
            IFPTransactionId transactionId,
            INumber incomeFromCustomer,
            IFPDiscount discount,
            IFPPayment[] summary,
            IFPTransactionExtInfo[] extraInfo) throws EFiscalPrinterException {
        TNumbersFactory.createNumber(0);
        // sprawdz czy odebrano poprawny paragon
        throwBadReceiptId(transactionId);
        // spr. czy realizowana transakcja jest fikcyjna
        if ((transactionId != null) && ((TTransactionId) transactionId).simulateMode) {
            openedReceiptId = null;
            return;
        }
        // Copying total keeps the formatted value independent of later changes to the field.
        INumber total2 = TNumbersFactory.createNumber(total);

        // None of the income, discount or payment arguments reach the printer in this form.
        sendEndTransaction(String.format("",
                "000",
                total2.toStringFormatted("0.00"),
                total2.toStringFormatted("0.00")));
        resetReceipt();
        debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaDF1.###_Zakonczono_poprawnie"), 0);
        openedReceiptId = null;
    }

    /**
     * Lays out the invoice customer block as carriage-return-separated lines. At most two address
     * lines and two name lines are kept, and when the address needs two lines the name is limited
     * to one. The text is converted with convertPl and then padded with blank lines until at least
     * three lines remain. For example, a 60-character name wrapped at 47 gives two name lines,
     * plus one address line, making three lines and no padding.
     */
    protected String formatVatCustomerName(String customerCompanyName, String customerCompanyAddress, String creationPlace, int maxLineLen) {
        // przygotuj nazwę i adres kontrahenta (dane dla faktury VAT)
        String customerNameAddress = "!",
                customerName = "!",
                customerAddress = "!",
                result;
        String[] addressLines;
        String[] nameLines;
        // Any Throwable during wrapping is logged and swallowed. The block is then built from
        // whatever values were assigned so far, for example the raw company name when wrapping the
        // name fails.
        try {
            // dane adresowe
            customerAddress = TTools.strJoinWords(customerCompanyAddress + ",", creationPlace);
            // Address and place are joined with a comma. When only the comma remains, as when both
            // are empty, a single space stands in so the wrapper still gets text.
            if (customerAddress.equals(",")) {       // tzn. brak danych
                customerAddress = " ";
            }
            // Only the first two wrapped address lines are kept, and any further text is dropped.
            addressLines = TTools.wrapWordsToStrings(customerAddress, maxLineLen);
            if (addressLines.length == 0) {
                customerAddress = "";
            } else if (addressLines.length == 1) {
                customerAddress = addressLines[0];
            } else {
                customerAddress = addressLines[0] + "\r"
                        + addressLines[1];
            }

            // dane kontrahenta; przy dwuliniowym adresie nazwa zajmuje jedną linię
            customerName = customerCompanyName;
            nameLines = TTools.wrapWordsToStrings(customerName, maxLineLen);
            // When the address already took two lines, only the first wrapped name line is kept.
            // If the name wraps to no lines in that case, indexing throws and the catch below
            // handles it.
            if (addressLines.length > 1) {
                customerName = nameLines[0];
            } else {
                if (nameLines.length == 0) {
                    customerName = "";
                } else if (nameLines.length == 1) {
                    customerName = nameLines[0];
                } else {
                    customerName = nameLines[0] + "\r"
                            + nameLines[1];
                }
            }
        } catch (Throwable e) {
            locEventJournal.logEvent(Level.SEVERE, Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_formatowania_danych_odbiorcy_") + customerCompanyName + ", " + customerCompanyAddress + ", " + creationPlace + "\"", e);
        }
        /*
         * teraz dodaj linie rozdzielone znakiem specjalnym 0x0d
         */
        customerNameAddress = customerName + "\r"
                + customerAddress;

        // Polish characters are converted after the line breaks are inserted, so the wrapping
        // above is measured on the unconverted text.
        result = convertPl(customerNameAddress);

        // – dodaj puste linie (min. 3 linie)
        while (TTools.strSplit(result, "\r").length < 3) {
            // Each pad adds a carriage return and a space, so the printer always gets at least
            // three non-empty line slots.
            result += "\r";
            result += " ";
        }

        return result;
    }

    /**
     * Reads two status packets into status. The first holds error and mode flags, counters, the
     * last recording date, the VAT rates, the receipt counter, the per-rate gross totalizers, the
     * cash total and the serial number. The second holds the invoice counter and seven invoice
     * gross totalizers. Only NumberFormatException is converted to EFiscalPrinterException.
     */
    @Override
    protected void readStatus() throws EFiscalPrinterException {
        String response;
        int i,
                pos, wordCount, adjustedPos, posB, endPos;
        int ptuWordsNo;
        boolean PTU_minus1;
        String fieldStr;
        try {
            // Query and reply must be paired. Clearing status before parsing means a parse failure
            // leaves it partly filled instead of holding stale values.
            sendOnly("");
            response = receivePacket();
            status.clear();

            // Words are counted on "/" only, while individual fields are selected with ";/" as
            // separators. The rate count is derived from the "/" count.
            wordCount = TTools.countWords(response, "/");

            // An odd word count means one rate less is transmitted and a synthetic last rate of
            // 100 is added. For example, 17 words give (17-3)/2-1 = 6 rates plus the added one,
            // while 18 words give (18-4)/2 = 7 rates.
            if ((wordCount % 2) == 1) {  // wordCount == nieparzysta
                ptuWordsNo = (wordCount - 3) / 2 - 1;
                PTU_minus1 = true;
            } else {
                ptuWordsNo = (wordCount - 4) / 2;
                PTU_minus1 = false;
            }

            // A count of -1 (from 2 or 3 words) is rejected as a malformed status line.
            if (ptuWordsNo == -1) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Przeslana_przez_drukarke_linia_statusu_ma_nieprawidlowa_ilosc_pol._Dopuszczalne,_to_parzyste_liczby_z_zakresu_12-24."));
            }

            // pobierz z odpowiedzi kolejne pola
            pos = 0;

            // numer błędu
            fieldStr = TTools.selectWord(response, pos++, ";/");
            fieldStr = fieldStr.replace("", "");
            status.lastErrorNo = new Integer(fieldStr);
            // Each of these fields is parsed with new Integer, so a non-numeric field throws
            // NumberFormatException, which the catch at the end converts.
            status.fiscalMode = new Integer(TTools.selectWord(response, pos++, ";/"));
            status.workMode = new Integer(TTools.selectWord(response, pos++, ";/"));
            status.transactionFlag = new Integer(TTools.selectWord(response, pos++, ";/"));
            status.ramResetCounter = new Integer(TTools.selectWord(response, pos++, ";/"));
            // romResetCounter - pomijany
            pos++;
            // The field skipped just before this is the ROM reset counter, which is not stored.
            status.lastRecordingPy = new Integer(TTools.selectWord(response, pos++, ";/"));
            status.lastRecordingPm = new Integer(TTools.selectWord(response, pos++, ";/"));
            status.lastRecordingPd = new Integer(TTools.selectWord(response, pos++, ";/"));

            // stawki PTU
            for (adjustedPos = pos; adjustedPos < pos + ptuWordsNo; adjustedPos++) {
                // Rates fill status.ptu from index 0 in the order sent.
                status.ptu[adjustedPos - pos] = TNumbersFactory.createNumber(TTools.selectWord(response, adjustedPos, ";/"));
            }

            // The synthetic rate 100 is later reported by getPrinterStatus as a 0 % exempt rate.
            if (PTU_minus1) {
                status.ptu[ptuWordsNo] = TNumbersFactory.createNumber(100);
            }
            pos += ptuWordsNo;
            // The gross totalizers follow the receipt counter, one per rate plus one more when the
            // synthetic rate was added.
            status.parNum = new Integer(TTools.selectWord(response, pos++, ";/"));
            // totalizery VAT (brutto)
            endPos = pos + ptuWordsNo;
            // Extending endPos by one reads the extra gross totalizer that pairs with the
            // synthetic rate.
            if (PTU_minus1) {
                endPos++;
            }
            adjustedPos = pos;
            for (posB = adjustedPos; posB < endPos; posB++) {
                status.brutto[posB - adjustedPos] = TNumbersFactory.createNumber(TTools.selectWord(response, posB, ";/"));
            }

            // The cash total and serial number are taken from the last two fields, counted this
            // time with both separators, so their positions do not depend on the rate count.
            wordCount = TTools.countWords(response, ";/");
            status.totalCash = TNumbersFactory.createNumber(TTools.selectWord(response, wordCount - 2, ";/"));
            status.serialNo = TTools.selectWord(response, wordCount - 1, ";/");

            // Second query, whose first field is skipped by starting at position 1.
            sendOnly("");
            response = receivePacket();

            pos = 1;

            // pos becomes 2 after this read, so i - 2 below maps reply fields 2..8 onto
            // bruttoFV[0..6].
            status.fvNum = new Integer(TTools.selectWord(response, pos++, ";/"));
            // totalizery brutto faktur VAT
            for (i = pos; i <= pos + 6; i++) {
                status.bruttoFV[i - 2] = TNumbersFactory.createNumber(TTools.selectWord(response, i, ";/"));
            }
        } catch (NumberFormatException ex) {
            // The original exception is kept as the cause, and the printer-side error number is
            // not consulted.
            throw new EFiscalPrinterException(ex.getMessage(), ex);
        }
    }

    /**
     * Card sale slip. When both the DCC currency amount and the conversion rate are present and
     * non-zero, printing is handed to the DCC variant. Otherwise document 46 is opened in variant
     * 1 and filled in this order: header, transaction type, two solicitor lines, approval code,
     * EMV data and the copy marker. Any printer error is rethrown as ECardPaymentPrinterException.
     */
    @Override
    public void printRTAS(IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        if ((data.getDCC_CurrencyAmount() != null) && !data.getDCC_CurrencyAmount().isZero()
                && (data.getDCC_ConversionRate() != null) && !data.getDCC_ConversionRate().isZero()) {
            printRTASDCC(data, isCopy);
            return;
        }

        // Document type 46 is shared by every card slip in this class, and only the variant passed
        // to printExStart differs.
        int docType = 46;

        try {
            // otwórz dokument
            printExStart(docType, 1);

            // drukuj nagłówek z danymi transakcji
            printEFTHeader(docType, data);

            // drukuj typ transakcji
            if (data.getTransactionType().equals("")) {
                // One of two transaction-type lines is chosen by comparing the transaction type
                // string. getTransactionType must not return null.
                printExLine(docType, 18, new String[0]);
            } else {
                printExLine(docType, 17, new String[0]);
            }

            // uzupełnij linię
            printExEmptyLine(docType);

            // drukuj dane solicytanta
            printExLine(docType, 24, new String[0]);

            printExLine(docType, 25, new String[0]);

            // drukowanie pustych linii
            printExEmptyLine(docType);

            // drukuj kod autoryzacji
            if (data.getApprovalCode().length() > 0) {
                // The approval code is cut to 12 characters. printEFTHeader already printed it
                // through line type 17, so it appears on the slip twice.
                printExLine(docType, 29, TTools.strMax(data.getApprovalCode(), 12));
            }

            // drukuj dane EMV
            printEFTEMV(data, docType);

            // drukuj informację o kopii/wyciagu
            if (isCopy) {
                printExLine(docType, 39, new String[0]);
            } else {
                printExLine(docType, 38, new String[0]);
            }

            // zamknij dokument
            printExStop(docType);
        } catch (EFiscalPrinterException e) {
            // The printer exception is wrapped so card-payment callers see only
            // ECardPaymentPrinterException.
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Same flow as printRTAS, except that a single solicitor line, type 23, is printed and DCC
     * cases go to printRTAPDCC.
     */
    @Override
    public void printRTAP(IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        if ((data.getDCC_CurrencyAmount() != null) && !data.getDCC_CurrencyAmount().isZero()
                && (data.getDCC_ConversionRate() != null) && !data.getDCC_ConversionRate().isZero()) {
            printRTAPDCC(data, isCopy);
            return;
        }

        int docType = 46;

        try {
            // otwórz dokument
            printExStart(docType, 1);

            // drukuj nagłówek z danymi transakcji
            printEFTHeader(docType, data);

            // drukuj typ transakcji
            if (data.getTransactionType().equals("")) {
                printExLine(docType, 18, new String[0]);
            } else {
                printExLine(docType, 17, new String[0]);
            }

            // uzupełnij linię
            printExEmptyLine(docType);

            // drukuj dane solicytanta
            printExLine(docType, 23, new String[0]);

            // drukowanie pustych linii
            printExEmptyLine(docType);

            // drukuj kod autoryzacji
            if (data.getApprovalCode().length() > 0) {
                printExLine(docType, 29, TTools.strMax(data.getApprovalCode(), 12));
            }

            // drukuj dane EMV
            printEFTEMV(data, docType);

            // drukuj informację o kopii/wyciagu
            if (isCopy) {
                printExLine(docType, 39, new String[0]);
            } else {
                printExLine(docType, 38, new String[0]);
            }

            // zamknij dokument
            printExStop(docType);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Same flow as printRTAS, but with no solicitor lines at all, and DCC cases go to
     * printRTANDCC.
     */
    @Override
    public void printRTAN(IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        if ((data.getDCC_CurrencyAmount() != null) && !data.getDCC_CurrencyAmount().isZero()
                && (data.getDCC_ConversionRate() != null) && !data.getDCC_ConversionRate().isZero()) {
            printRTANDCC(data, isCopy);
            return;
        }

        int docType = 46;

        try {
            // otwórz dokument
            printExStart(docType, 1);

            // drukuj nagłówek z danymi transakcji
            printEFTHeader(docType, data);

            // drukuj typ transakcji
            if (data.getTransactionType().equals("")) {
                printExLine(docType, 18, new String[0]);
            } else {
                printExLine(docType, 17, new String[0]);
            }

            // uzupełnij linię
            printExEmptyLine(docType);

            // drukuj kod autoryzacji
            if (data.getApprovalCode().length() > 0) {
                printExLine(docType, 29, TTools.strMax(data.getApprovalCode(), 12));
            }

            // drukuj dane EMV
            printEFTEMV(data, docType);

            // drukuj informację o kopii/wyciagu
            if (isCopy) {
                printExLine(docType, 39, new String[0]);
            } else {
                printExLine(docType, 38, new String[0]);
            }

            // zamknij dokument
            printExStop(docType);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Short slip in variant 4 with the header, line type 20 and the copy marker only. DCC cases go
     * to printRTADDCC, as they also do for printRTE and printRTC.
     */
    @Override
    public void printRTD(IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        if ((data.getDCC_CurrencyAmount() != null) && !data.getDCC_CurrencyAmount().isZero()
                && (data.getDCC_ConversionRate() != null) && !data.getDCC_ConversionRate().isZero()) {
            printRTADDCC(data, isCopy);
            return;
        }

        int docType = 46;

        try {
            // otwórz dokument
            printExStart(docType, 4);

            // drukuj nagłówek z danymi transakcji
            printEFTHeader(docType, data);

            // drukuj typ transakcji
            printExLine(docType, 20, new String[0]);

            // drukowanie pustych linii
            printExEmptyLine(docType);

            // drukuj informację o kopii/wyciagu
            if (isCopy) {
                printExLine(docType, 39, new String[0]);
            } else {
                printExLine(docType, 38, new String[0]);
            }

            // zamknij dokument
            printExStop(docType);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Variant 3 slip that skips printEFTHeader. It prints only the POS number, cashier and POS
     * transaction number before line type 19 and the copy marker.
     */
    @Override
    public void printRTE(IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        if ((data.getDCC_CurrencyAmount() != null) && !data.getDCC_CurrencyAmount().isZero()
                && (data.getDCC_ConversionRate() != null) && !data.getDCC_ConversionRate().isZero()) {
            printRTADDCC(data, isCopy);
            return;
        }

        int docType = 46;

        try {
            // otwórz dokument
            printExStart(docType, 3);

            // drukowanie pustych linii
            printExEmptyLine(docType);

            // drukuj dane kasjera i nr transakcji
            String terminalNo = (new Integer(data.getPOSNumber())).toString();
            // The cashier name is converted first and then cut to 7 characters, matching
            // printEFTHeader.
            String cashierId = TTools.strMax(convertPl(data.getPOSCashierName()), 7);
            // getPOSNumber is wrapped in new Integer. If it returns non-numeric text, the
            // resulting NumberFormatException is not caught by the EFiscalPrinterException
            // handler.
            printExLine(docType, 1, new String[]{terminalNo, cashierId});
            printExLine(docType, 5, (new Integer(data.getPOSTransactionNumber())).toString());
            printExEmptyLine(docType);

            // drukuj typ transakcji
            printExLine(docType, 19, new String[0]);

            // drukowanie pustych linii
            printExEmptyLine(docType);

            // drukuj informację o kopii/wyciagu
            if (isCopy) {
                printExLine(docType, 39, new String[0]);
            } else {
                printExLine(docType, 38, new String[0]);
            }

            // zamknij dokument
            printExStop(docType);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Variant 3 slip like printRTE, but with the full printEFTHeader instead of the short cashier
     * block.
     */
    @Override
    public void printRTC(IEFTPrintableData data, boolean isCopy) throws ECardPaymentPrinterException {
        if ((data.getDCC_CurrencyAmount() != null) && !data.getDCC_CurrencyAmount().isZero()
                && (data.getDCC_ConversionRate() != null) && !data.getDCC_ConversionRate().isZero()) {
            printRTADDCC(data, isCopy);
            return;
        }

        int docType = 46;

        try {
            // otwórz dokument
            printExStart(docType, 3);

            // drukuj nagłówek z danymi transakcji
            printEFTHeader(docType, data);

            // drukuj typ transakcji
            printExLine(docType, 19, new String[0]);

            // drukowanie pustych linii
            printExEmptyLine(docType);

            // drukuj informację o kopii/wyciagu
            if (isCopy) {
                printExLine(docType, 39, new String[0]);
            } else {
                printExLine(docType, 38, new String[0]);
            }

            // zamknij dokument
            printExStop(docType);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Common card-slip header, printed between two empty lines. It covers the POS and cashier, the
     * transaction number, the terminal and merchant ids, the POS transaction reference, the card
     * name, the masked card number with input mode and expiry, the amount, optional cash-back, the
     * reference number and the approval code.
     */
    @Override
    protected void printEFTHeader(int docType, IEFTPrintableData data) throws EFiscalPrinterException {
        // uzupełnij linię
        printExEmptyLine(docType);

        // drukuj dane kasjera i nr transakcji
        String terminalNo = (new Integer(data.getPOSNumber())).toString();
        String cashierId = TTools.strMax(convertPl(data.getPOSCashierName()), 7);
        // Field widths here are 7 characters for the cashier, 8 for the terminal id, 16 for the
        // merchant id and 26 for the card name. Longer values are cut rather than wrapped.
        printExLine(docType, 1, new String[]{terminalNo, cashierId});
        printExLine(docType, 2, (new Integer(data.getTransactionNumber())).toString());

        // drukuj identyfikator terminala i sprzedawcy
        printExLine(docType, 4, new String[]{
            TTools.strMax(data.getCardAcceptorTerminalIdentification(), 8),
            TTools.strMax(data.getCardAcceptorIdentificationCodeMID(), 16)
        });

        // drukuj Transaction Reference sprzedawcy
        printExLine(docType, 5, (new Integer(data.getPOSTransactionNumber())).toString());
        // drukuj rodzaj karty
        printExLine(docType, 7, new String[]{
            TTools.strMax(data.getCardName(), 26),
            ""
        });

        // drukuj dane karty
        String dateYear = String.format("", data.getDateExpiration().get(Calendar.YEAR) % 100);
        String dateMonth = String.format("", data.getDateExpiration().get(Calendar.MONTH) + 1);

        // brak daty ważności karty
        if (dateYear.equals("00")) {
            // A year text of "00" is treated as no expiry date, and both month and year are masked
            // with asterisks.
            dateMonth = "**";
            dateYear = "**";
        }

        // The input-mode indicator is appended in parentheses before the cut to 23. A long card
        // number can therefore push it off the line.
        String accountNader = data.getPrimaryAccountNumber_Receipt() + "(" + data.getCardDataInputModeIndicator() + ")";
        accountNader = TTools.strMax(accountNader, 23);
        printExLine(docType, 8, new String[]{
            accountNader,
            dateMonth,
            dateYear
        });

        // uzupełnij linię
        printExEmptyLine(docType);

        // drukuj dane na temat operacji
        INumber kwotaWydruk = TNumbersFactory.createNumber(data.getAmountTransaction());
        // The transaction amount arrives in minor units and is divided by 100 to 2 places, so
        // 12345 prints as 123.45.
        kwotaWydruk = kwotaWydruk.divideStd(TNumbersFactory.createNumber(100), 2);
        // The amount line type is 11 or 10, chosen by the same transaction-type comparison as the
        // slip bodies.
        printExLine(docType, data.getTransactionType().equals("") ? 11 : 10, kwotaWydruk.toStringFormatted("0.00"));

        //  drukuj kwotę cash-back
        if (!data.getCashbackAmountAuthorized().isZero()) {
            // The cash-back value is not divided by 100 like the transaction amount above.
            // getCashbackAmountAuthorized must not return null.
            printExLine(docType, 12, data.getCashbackAmountAuthorized().toStringFormatted("0.00"));
        }

        //  drukuj Reference Number
        if ((data.getReferenceCode() != null) && (data.getReferenceCode().length() > 0)) {
            printExLine(docType, 14, "" + data.getReferenceCode());
        }

        // drukuj Authorisation Code
        if (data.getApprovalCode().length() > 0) {
            printExLine(docType, 17, data.getApprovalCode());
        }

        // uzupełnij linię
        printExEmptyLine(docType);
    }

    /**
     * Prints one line of type 32 per non-empty EMV value in the order AAC, AID, ARQC, TC, ATC,
     * each value cut to 28 characters. The three-field array is reused, with its first field set
     * per value and its middle field fixed. The getters must not return null.
     */
    private void printEFTEMV(IEFTPrintableData data, int docType) throws EFiscalPrinterException {
        String[] lines = new String[3];
        lines[1] = "";
        if (!data.getEMV_AAC().isEmpty()) {
            lines[0] = "";
            lines[2] = TTools.strMax(data.getEMV_AAC(), 28);
            printExLine(docType, 32, lines);
        }
        if (!data.getEMV_AID().isEmpty()) {
            lines[0] = "";
            lines[2] = TTools.strMax(data.getEMV_AID(), 28);
            printExLine(docType, 32, lines);
        }
        if (!data.getEMV_ARQC().isEmpty()) {
            lines[0] = "";
            lines[2] = TTools.strMax(data.getEMV_ARQC(), 28);
            printExLine(docType, 32, lines);
        }
        if (!data.getEMV_TC().isEmpty()) {
            lines[0] = "";
            lines[2] = TTools.strMax(data.getEMV_TC(), 28);
            printExLine(docType, 32, lines);
        }
        if (!data.getEMV_ATC().isEmpty()) {
            lines[0] = "";
            lines[2] = TTools.strMax(data.getEMV_ATC(), 28);
            printExLine(docType, 32, lines);
        }
    }

    /**
     * Both cash-in and cash-out go through cashInOut, and only the direction flag differs.
     */
    @Override
    public void cashIn(IFPOperator cashier, String register, String transactionNo, String customerNo, IFPCurrencyPayment[] inMoney) throws EFiscalPrinterException {
        cashInOut(true, cashier, register, transactionNo, customerNo, inMoney);
    }

    @Override
    public void cashOut(IFPOperator cashier, String register, String transactionNo, String customerNo, IFPCurrencyPayment[] inMoney) throws EFiscalPrinterException {
        cashInOut(false, cashier, register, transactionNo, customerNo, inMoney);
    }

    /**
     * Prints a non-fiscal deposit or withdrawal document of type 5 with one line per currency
     * payment. Cashier, register, transaction and customer arguments are not printed. An empty
     * payment array still opens and closes an empty document.
     */
    @Override
    protected void cashInOut(boolean cashIn, IFPOperator cashier, String register, String transactionNo, String customerNo, IFPCurrencyPayment[] cashInOut) throws EFiscalPrinterException {
        int docType = 5;
        printExStart(docType, 0);

        int lp = 1;
        for (IFPCurrencyPayment payment : cashInOut) {
            // lp numbers the lines from 1 in array order.
            String amount = String.format("", lp++);
            String nr = TTools.strMax(payment.getNameAbbrev(), 3);
            // The description is the localized deposit or withdrawal word, the same on every line,
            // while the value and the 3-character currency abbreviation vary per payment.
            String description = convertPl(cashIn ? Messages.getInstance().getString("TFiscalPrinterThermal102.WPLATA") : Messages.getInstance().getString("TFiscalPrinterThermal102.WYPLATA"));
            String value = payment.getValue().toStringFormatted("0.00");
            printExLine(docType, 1, new String[]{amount, nr, description, value});
        }

        printExStop(docType);
    }

    /**
     * Prepaid voucher confirmation as document type 43. It prints the POS and cashier, the date,
     * the terminal id (8 characters), the optional transaction and phone numbers, the code (24
     * characters), expiry, value and instructions, then the copy marker and two closing lines.
     * Printer errors become EPrepaidPrinterException.
     */
    @Override
    public void printPrepaid(IPrepaidPrintableData data, boolean isCopy) throws EPrepaidPrinterException {
        try {
            int docType = 43;
            printExStart(docType, 0);

            printExLine(docType, 0, data.getPOSNumber() + "\r" + data.getCashierName());
            printExLine(docType, 1, String.format("", data.getDateTimeCurrent()));

            printExLine(docType, 2, TTools.strMax(data.getTID(), 8) + "\r");

            if (!data.getTransactionNo().isEmpty()) {
                printExLine(docType, 7, data.getTransactionNo());
            }

            if (!data.getPhoneNo().isEmpty()) {
                printExLine(docType, 15, data.getPhoneNo());
            }

            printExLineEmpty(docType, 19);

            printExLine(docType, 20, TTools.strMax(data.getCode(), 24));

            printExLine(docType, 21, String.format("", data.getDateTimeExpiration()));

            printExLine(docType, 22, data.getValue().toStringFormatted("0.00"));

            printExLineEmpty(docType, 29);

            if (!data.getInstructions().isEmpty()) {
                String instructions = convertPl(data.getInstructions());
                // Instructions of at most 40 characters after conversion use line type 30 alone.
                // Longer ones are wrapped at 40, only the first two pieces are printed (types 30
                // and 31) and the rest is dropped.
                if (instructions.length() <= 40) {
                    printExLine(docType, 30, instructions);
                } else {
                    String[] intrToken = TTools.wrapWordsToStrings(instructions, 40);

                    // Each wrapped piece goes through convertPrepaidInstrLine with width 40. Empty
                    // pieces are skipped.
                    if (!intrToken[0].isEmpty()) {
                        printExLine(docType, 30, convertPrepaidInstrLine(intrToken[0], 40));
                    }
                    if (!intrToken[1].isEmpty()) {
                        printExLine(docType, 31, convertPrepaidInstrLine(intrToken[1], 40));
                    }
                }
            }

            // Line type 35 marks the customer print and type 36 the copy.
            if (!isCopy) {
                printExLineEmpty(docType, 35);
            } else {
                printExLineEmpty(docType, 36);
            }

            printExLineEmpty(docType, 37);
            printExLineEmpty(docType, 38);

            if (!isCopy) {
                // Only the non-copy print with a non-empty code sends this extra command
                // containing 43 and the code. It is sent with sendOnly before the document is
                // closed, so its reply is not checked.
                if (data.getCode().length() > 0) {
                    sendOnly(calculateChecksum(String.format("", 43, data.getCode())));
                }
            }

            // zamknij dokument
            printExStop(docType);
        } catch (EFiscalPrinterException e) {
            throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_wydruku_potwierdzenia_prepaid"), e);
        }
    }

    /**
     * Bill-payment confirmation as document type 44. Any header type other than ACCEPT_BILL
     * returns at once without printing or raising an error.
     */
    @Override
    public void printBill(IBillPrintableData data, boolean isCopy) throws EPrepaidPrinterException {
        if (data.getHeaderType() != IBillPrintableData.HeaderTypes.ACCEPT_BILL) {
            return;
        }

        try {
            int docType = 44;
            printExStart(docType, 0);

            printExLine(docType, 0, data.getPOSNumber() + "\r" + data.getCashierName());
            printExLine(docType, 1, String.format("", data.getDateTimeCurrent()));

            printExLine(docType, 2, TTools.strMax(data.getTID(), 8) + "\r");

            printExLine(docType, 4, Integer.toString(data.getTransactionNo()));
            printExLine(docType, 9, data.getBillerName());

            if (!data.getProductName().isEmpty()) {
                String productName = convertPl(data.getProductName());
                // Names up to 31 characters print whole on line type 12. Longer ones are wrapped
                // at 40, so a 35-character name still ends up on a single type 12 line and only a
                // second piece uses type 13.
                if (productName.length() <= 31) {
                    printExLine(docType, 12, productName);
                } else {
                    String[] productToken = TTools.wrapWordsToStrings(productName, 40);

                    if (!productToken[0].isEmpty()) {
                        printExLine(docType, 12, convertPrepaidInstrLine(productToken[0], 40));
                    }
                    if (productToken.length > 1 && !productToken[1].isEmpty()) {
                        printExLine(docType, 13, convertPrepaidInstrLine(productToken[1], 40));
                    }
                }
            }

            // The invoice payment date line is printed only when a date is supplied.
            if (data.getDateInvoicePayment() != null) {
                printExLine(docType, 14, String.format("", data.getDateInvoicePayment()));
            }

            printExLine(docType, 15, data.getValOriginalAmount().toStringFormatted("0.00"));
            printExLine(docType, 17, data.getValInterest().toStringFormatted("0.00"));
            printExLine(docType, 18, data.getValCommission().toStringFormatted("0.00"));
            printExLine(docType, 19, data.getValTotal().toStringFormatted("0.00"));

            // Line type 28 marks the customer print and type 29 the copy.
            if (!isCopy) {
                printExLineEmpty(docType, 28);
            } else {
                printExLineEmpty(docType, 29);
            }

            // zamknij dokument
            printExStop(docType);
        } catch (EFiscalPrinterException e) {
            throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_wydruku_potwierdzenia_zaplaty_za_rachunek"), e);
        }
    }

    /**
     * Chooses how to close a receipt. The parent's closing is used when packages were both sold
     * and returned, or when the customer paid zero and any package exists. Every other case uses
     * endFiscalReceiptExtended. For example, sold packages only with an income of 50.00 go to the
     * extended form, while sold plus returned packages go to the parent.
     */
    @Override
    public void endFiscalReceipt(
            IFPTransactionId transactionId,
            INumber incomeFromCustomer,
            IFPDiscount discount,
            IFPPayment[] summary,
            IFPTransactionExtInfo[] extraInfo) throws EFiscalPrinterException {
        if (((!packagesSold.isEmpty()) && (!packagesReturned.isEmpty())) ||
            ((incomeFromCustomer.isZero()) && ((!packagesSold.isEmpty()) || (!packagesReturned.isEmpty())))) {
            super.endFiscalReceipt(transactionId, incomeFromCustomer, discount, summary, extraInfo);
        } else {
            endFiscalReceiptExtended(transactionId, incomeFromCustomer, discount, summary, extraInfo);
        }
    }

    /**
     * Builds and sends the extended closing command. It carries the discount type and amount,
     * per-package lines for sold and returned packaging, payment types with names and amounts,
     * cash, change, the cashier or NIP field, the barcode and the total. It then prints the
     * additional lines and resets the receipt. On failure a further command is sent and the
     * exception rethrown, with openedReceiptId left set.
     */
    public void endFiscalReceiptExtended(
            IFPTransactionId transactionId,
            INumber incomeFromCustomer,
            IFPDiscount discount,
            IFPPayment[] summary,
            IFPTransactionExtInfo[] extraInfo) throws EFiscalPrinterException {
        INumber totalPayment;
        int noOfPayments = 0;
        String paymentsSumStr = "",
                paymentsTypeStr = "",
                paymentsNamesStr = "",
                IDX0Str = "",
                IDX1Str = "",
                amount_0 = "",
                amount_1 = "",
                value_0 = "",
                value_1 = "";
        INumber cash = TNumbersFactory.createNumber(0);
        TNumbersFactory.createNumber(0);
        INumber change = TNumbersFactory.createNumber(0);
        INumber value;
        // sprawdz czy odebrano poprawny paragon
        throwBadReceiptId(transactionId);
        // spr. czy realizowana transakcja jest fikcyjna
        if ((transactionId != null) && ((TTransactionId) transactionId).simulateMode) {
            // Simulate-mode receipts are closed locally, with nothing sent and the running totals
            // left unreset.
            openedReceiptId = null;
            return;
        }
        // The total supplied by the caller is only logged, never compared with the driver's
        // running total.
        debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaDF1.###_TOTAL_przyslany_z_paragonu_") + incomeFromCustomer, 0);
        debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaDF1.###_TOTAL_obliczony_przez_sterownik_") + total, 0);
        if (!packagesReturned.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaDF1.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0);
        }
        if (!packagesSold.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaDF1.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0);
        }
        int discountType = 0;
        // Receipt discount codes are 0 for none, 1 for a positive RATE, 2 for a negative RATE, 3
        // for a positive VALUE and 4 for a negative VALUE. A NONE type with a non-zero value is
        // refused with OPERATION_NOT_POSSIBLE.
        switch (discount.getType()) {
            case NONE:
                if (discount.getValue().isZero()) {
                    discountType = 0;
                } else {
                    // The exception is thrown before anything is sent, so the receipt stays open
                    // on the printer.
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Niezdefiniowany_rodzaj_rabatu"), getErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                }
                break;
            case RATE:
                if (discount.getValue().signum() > 0) {
                    discountType = 1;
                } else {
                    discountType = 2;
                }
                break;
            case VALUE:
                if (discount.getValue().signum() > 0) {
                    discountType = 3;
                } else {
                    discountType = 4;
                }
                break;
        }
        // opakowania sprzedane i zwrócone
        for (int pos = 0; pos < packagesSold.count(); pos++) {
            // Sold packages produce 1-based indices and quantities, each ended by a carriage
            // return, and values separated by "/". Returned packages below follow the same layout
            // in their own strings.
            IDX0Str += (pos + 1) + "\r";
            amount_0 += packagesSold.get(pos).getAmount().toStringFormatted("0.00") + "\r";
            // A package value is price times quantity formatted to 2 places. With price 0.50 and
            // amount 3.00, 1.50 is sent.
            value = packagesSold.get(pos).getPrice().multiply(packagesSold.get(pos).getAmount());
            value_0 += value.toStringFormatted("0.00") + "/";
        }
        for (int pos = 0; pos < packagesReturned.count(); pos++) {
            IDX1Str += (pos + 1) + "\r";
            amount_1 += packagesReturned.get(pos).getAmount().toStringFormatted("0.00") + "\r";
            value = packagesReturned.get(pos).getPrice().multiply(packagesReturned.get(pos).getAmount());
            value_1 += value.toStringFormatted("0.00") + "/";
        }
        //
        // – dodaj dane dotyczące płatności (domyślna waluta)
        for (IFPPayment payment : summary) {
            // Only the first default-currency entry is processed, because the loop skips foreign
            // entries and ends with an unconditional break.
            if (!payment.isDefaultCurrency()) {
                continue;
            }
            // Cash is passed in its own field and does not add to noOfPayments or the payment type
            // list.
            if (!payment.getCash().isZero()) {
                // płatność gotówką
                cash = payment.getCash();
            }
            if (!payment.getCard().isZero()) {
                // Each card description becomes a separate type 1 payment. Its name is lowercased,
                // a leading "karta " is removed, and it is converted and cut to 16 characters.
                for (IFPExtPaymentDescription extDescription : payment.getCardDescription()) {
                    noOfPayments++;
                    paymentsTypeStr += "1;";
                    String name = extDescription.getName().toLowerCase();
                    // The prefix check runs on the lowercased name, so "Karta Visa" becomes
                    // "visa".
                    if (name.startsWith("karta ")) {
                        name = name.replaceFirst("karta ", "");
                    }
                    paymentsNamesStr += String.format("", TTools.strMax(convertPl(name), 16));
                    paymentsSumStr += extDescription.getValue().toStringFormatted("0.00") + "/";
                }
            }
            // Check, transfer, other and credit amounts each count as one payment. Both transfer
            // and other use type 4, and other has a blank name.
            if (!payment.getCheck().isZero()) {
                // płatność czekiem
                noOfPayments++;
                paymentsTypeStr += "2;";
                paymentsNamesStr += TTools.strMax(convertPl(payment.getCheckNumber()), 16) + "\r";
                paymentsSumStr += payment.getCheck().toStringFormatted("0.00") + "/";
            }
            if (!payment.getCoupon().isZero()) {
                // bony
                for (IFPExtPaymentDescription extDescription : payment.getCouponDescription()) {
                    noOfPayments++;
                    paymentsTypeStr += "3;";
                    String name = extDescription.getName().toLowerCase();
                    if (name.startsWith("")) {
                        name = name.replaceFirst("", "");
                    }
                    paymentsNamesStr += String.format("", TTools.strMax(convertPl(name), 16));
                    paymentsSumStr += extDescription.getValue().toStringFormatted("0.00") + "/";
                }
            }
            //
            if (!payment.getMoneyTransfer().isZero()) {
                // przelew
                noOfPayments++;
                paymentsTypeStr += "4;";
                paymentsNamesStr += Messages.getInstance().getString("TFiscalPrinterInnovaDF1.przelew");
                paymentsSumStr += payment.getMoneyTransfer().toStringFormatted("0.00") + "/";
            }

            // Residual amounts share type 4 with transfers but are told apart only by the empty
            // name line.
            if (!payment.getResidual().isZero()) {
                // inne
                noOfPayments++;
                paymentsTypeStr += "4;";
                paymentsNamesStr += "\r";
                paymentsSumStr += payment.getResidual().toStringFormatted("0.00") + "/";
            }

            // Credit is type 5, named by the credit card code cut to 16 characters.
            if (!payment.getCredit().isZero()) {
                // kredyt
                noOfPayments++;
                paymentsTypeStr += "5;";
                paymentsNamesStr += TTools.strMax(convertPl(payment.getCreditCardCode()), 16) + "\r";
                paymentsSumStr += payment.getCredit().toStringFormatted("0.00") + "/";
            }
            // tylko pierwsza płatność w walucie domyślnej
            break;
        }
        // Every foreign-currency entry with a non-zero amount becomes a type 4 payment. Its name
        // holds the amount in that currency, the currency code and the rate, cut to 16, and its
        // sent amount is the value in the default currency.
        for (IFPPayment payment : summary) {
            if (!payment.isDefaultCurrency()) {
                if (!payment.getTotalInCurrency().isZero()) {
                    noOfPayments++;
                    paymentsTypeStr += "4;";
                    String s = String.format("", payment.getTotalInCurrency().toStringFormatted("#.##"), payment.getCurrencyCode(), payment.getCurrencyRate().toStringFormatted("#.####"));
                    s = TTools.strMax(s, 16) + "\r";
                    paymentsNamesStr += s;
                    paymentsSumStr += payment.getTotal().toStringFormatted("0.00") + "/";
                }
            }
        }
        // When several entries carry change, the last non-zero one wins.
        for (IFPPayment payment : summary) {
            if (!payment.getChange().isZero()) {
                change = payment.getChange();
            }
        }

        String barcodeDF;
        INumber suma = null;
        if ((suma != null) && !suma.isZero()) {
            totalPayment = TNumbersFactory.createNumber(suma);
        } else {
            totalPayment = TNumbersFactory.createNumber(total);
        }

        // The payment total starts from the driver's running total, adds sold packages and
        // subtracts returned ones. With total 100.00, sold packages 1.50 and returned packages
        // 0.50, it is 101.00.
        totalPayment = totalPayment.add(packagesSold.sum());
        totalPayment = totalPayment.subtract(packagesReturned.sum());

        barcodeDF = "";

        // With cfgPrintBarcodeSystemNo the system number is encoded with the register number.
        // Otherwise the raw system number is sent.
        if (cfgPrintBarcodeSystemNo) {
            barcodeDF = createBarCode(((TTransactionId) transactionId).systemNo, ecrNumber);
        } else {
            barcodeDF = ((TTransactionId) transactionId).systemNo;
        }

        String cashierNumberOrNIP;
        // The customer NIP from extraInfo (up to 17 characters) replaces the cashier name only
        // when the option is set and a NIP is present. Otherwise the converted cashier name cut to
        // 17 is used.
        if (cfgPrintNipNumberOnCashierField) {
            if (getCustomerNIP(extraInfo, 17, true) != null) {
                cashierNumberOrNIP = getCustomerNIP(extraInfo, 17, true);
            } else {
                cashierNumberOrNIP = TTools.strMax(convertPl(formatCashierName(operator)), 17);
            }
        } else {
            cashierNumberOrNIP = TTools.strMax(convertPl(formatCashierName(operator)), 17);
        }

        // zapisz dane
        String transactionDataSale = String.format("",
                0,
                3, // 3 - we have extend parameters
                0,
                0,
                discountType,
                packagesSold.count(),
                packagesReturned.count(),
                1,
                noOfPayments,
                change.isZero() ? 0 : 1,
                1,
                paymentsTypeStr,
                0, // tip
                TTools.strMax(ecrNumber, 8), // ECR number
                cashierNumberOrNIP, // NIP lub kasjer
                barcodeDF,
                "",
                "",
                paymentsNamesStr,
                IDX0Str,
                amount_0,
                IDX1Str,
                amount_1,
                totalPayment.toStringFormatted("0.00"),
                "0.00",
                discount.getValue().abs().toStringFormatted("0.00"),
                cash.toStringFormatted("0.00"),
                paymentsSumStr,
                change.toStringFormatted("0.00"),
                value_0,
                value_1);
        // sendAdditionalLines logs its own failures and does not throw, so the catch mainly reacts
        // to sendEndTransaction or resetReceipt failing.
        try {
            sendEndTransaction(transactionDataSale);
            sendAdditionalLines(extraInfo);
            resetReceipt();
        } catch (EFiscalPrinterException e) {
            // The extra command is sent with sendOnly and its reply is ignored before the original
            // exception is rethrown.
            sendOnly(calculateChecksum(""));
            throw e;
        }
        debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaDF1.###_Zakonczono_poprawnie"), 0);
        openedReceiptId = null;
    }

    /**
     * The basic cashier report is always printed before the payment breakdown.
     */
    @Override
    public void printCustomReport(IFPCustomShiftReportDef customReportDef) throws EFiscalPrinterException {
        printCustomReportBasic(customReportDef);
        printSaleReport(customReportDef);
    }

    /**
     * Sends the cashier shift report in one checked command with the shift start and end, the
     * income and cash-sale totals, cash in and out, deposits taken and returned, cash on hand, and
     * receipt, cancelled-receipt and storno counts. The remaining fields are fixed placeholders.
     */
    public void printCustomReportBasic(IFPCustomShiftReportDef customReportDef) throws EFiscalPrinterException {
        String start_date = customReportDef.getShiftBeginTime().toStringFormatted("");
        String stop_date = customReportDef.getShiftEndTime().toStringFormatted("");
        String s3 = "0.00";
        String s4 = "";
        String s5 = "0.00";
        String s6 = "0.00";
        String s7 = "";
        INumber get_total = customReportDef.getTotalCash();
        // A negative cash total is replaced by zero, so -12.50 is reported as 0.00.
        get_total = (get_total.signum() == -1) ? TNumbersFactory.ZERO : get_total;
        //
        String kasjerString = TTools.strMax(convertPl(formatCashierName(customReportDef.getOperator())), 32);
        //
        sendAndCheck(calculateChecksum(String.format("",
                0,
                0,
                0,
                Messages.getInstance().getString("TFiscalPrinterInnovaDF1.kasjera"),
                kasjerString,
                "\r\r\r\r\r\r\r", // ile grup
                "\r\r\r", // nazwy grup dotyczacych dokumentow
                "\r\r\r", // grupy - wartosci
                start_date,
                stop_date,
                customReportDef.getTotalIncome().toStringFormatted("0.00"),
                customReportDef.getTotalCashSale().toStringFormatted("0.00"),
                s5,
                s4,
                s6,
                s7,
                s5,
                s3,
                s7,
                customReportDef.getTotalCashIn().toStringFormatted("0.00"),
                customReportDef.getTotalDeposit().toStringFormatted("0.00"),
                customReportDef.getTotalCashOut().toStringFormatted("0.00"),
                customReportDef.getTotalDepositReturned().toStringFormatted("0.00"),
                get_total.toStringFormatted("0.00"),
                customReportDef.getTotalReceiptCount(),
                customReportDef.getTotalCanceledReceiptCount(),
                customReportDef.getTotalStornoCount())));
    }

    /**
     * Prints the payment breakdown as document type 4 using line type 30 throughout. First come
     * non-zero amounts per payment kind from the first default-currency entry, then one line per
     * foreign-currency entry. Last come, for each default-currency entry, its code and the cash
     * sale minus the foreign total.
     */
    @Override
    protected void printSaleReport(IFPCustomShiftReportDef customReportDef) throws EFiscalPrinterException {
        String text1 = "",
                text2 = "";
        int docType = 4;
        printExStart(docType, 0);

        // As in endFiscalReceiptExtended, only the first default-currency entry is itemised
        // because of the break at the end of the loop body.
        for (IFPPayment payment : customReportDef.getPaymentInfo()) {
            if (!payment.isDefaultCurrency()) {
                continue;
            }
            if (!payment.getCard().isZero()) {
                // karty płatnicze
                text2 = Messages.getInstance().getString("TFiscalPrinterInnovaDF1.karty_platnicze");
                text1 = payment.getCard().toStringFormatted("0.00");
                printExLine(docType, 30, new String[]{"", "", text2, text1});
            }
            if (!payment.getCheck().isZero()) {
                // czeki
                text2 = Messages.getInstance().getString("TFiscalPrinterInnovaDF1.czeki");
                text1 = payment.getCheck().toStringFormatted("0.00");
                printExLine(docType, 30, new String[]{"", "", text2, text1});
            }
            if (!payment.getCoupon().isZero()) {
                // bony
                text2 = Messages.getInstance().getString("TFiscalPrinterInnovaDF1.bony");
                text1 = payment.getCoupon().toStringFormatted("0.00");
                printExLine(docType, 30, new String[]{"", "", text2, text1});
            }
            if (!payment.getMoneyTransfer().isZero()) {
                // przelew
                text2 = Messages.getInstance().getString("TFiscalPrinterInnovaDF1.przelewy");
                text1 = payment.getMoneyTransfer().toStringFormatted("0.00");
                printExLine(docType, 30, new String[]{"", "", text2, text1});
            }
            if (!payment.getResidual().isZero()) {
                // inne
                text2 = Messages.getInstance().getString("TFiscalPrinterInnovaDF1.inne");
                text1 = payment.getResidual().toStringFormatted("0.00");
                printExLine(docType, 30, new String[]{"", "", text2, text1});
            }
            if (!payment.getCredit().isZero()) {
                // karty kredytowe
                text2 = Messages.getInstance().getString("TFiscalPrinterInnovaDF1.karty_kredytowe");
                text1 = payment.getCredit().toStringFormatted("0.00");
                printExLine(docType, 30, new String[]{"", "", text2, text1});
            }
            break;
        }
        // suma accumulates default-currency equivalents of all foreign entries for the last
        // section.
        INumber suma = TNumbersFactory.createNumber(0);
        // Foreign entries print the amount in currency, code and rate cut to 12 characters, with
        // the default-currency value beside it.
        for (IFPPayment payment : customReportDef.getPaymentInfo()) {
            if (!payment.isDefaultCurrency()) {
                text2 = TTools.strMax(String.format("", payment.getTotalInCurrency().toStringFormatted("#.##"), payment.getCurrencyCode(), payment.getCurrencyRate().toStringFormatted("#.####")), 12);
                text1 = payment.getTotal().toStringFormatted("0.00");
                suma = suma.add(payment.getTotal());
                printExLine(docType, 30, new String[]{"", "", text2, text1});
            }
        }
        // This loop has no break, so several default-currency entries would each print the same
        // difference.
        for (IFPPayment payment : customReportDef.getPaymentInfo()) {
            if (payment.isDefaultCurrency()) {
                text2 = payment.getCurrencyCode();
                // For a cash sale of 500.00 and one foreign entry worth 120.00, the
                // default-currency line shows 380.00.
                text1 = customReportDef.getTotalCashSale().subtract(suma).toStringFormatted("0.00");
                printExLine(docType, 30, new String[]{"", "", text2, text1});
            }
        }
        printExStop(docType);
    }

    /**
     * Prints the lines below a receipt in this order: a preliminary command, the configured extra
     * lines, the mapped extended info lines, the accumulated discount line and a final command.
     * Every failure is logged as a warning and swallowed, so this method never throws to
     * endFiscalReceiptExtended.
     */
    @Override
    protected void sendAdditionalLines(IFPTransactionExtInfo[] extraInfo) {
        int nr = -1, noOfAdditionalLines = 0;
        String jointAdditionalLines = "";
        try {
            // Sent with sendOnly, so a printer-side rejection goes unnoticed. Only a send failure
            // reaches the log.
            sendOnly(calculateChecksum(""));
        } catch (EFiscalPrinterException ee) {
            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_drukowania_linii_platnosci"), ee);
        }
        // dopisz ewentualne dodatkowe linie
        try {
            // Up to three non-empty configured lines are cut to 40 characters each (39 on
            // invoices) and sent with their count in one command.
            if (cfgDodLinia[0].length() != 0) {
                noOfAdditionalLines++;
                jointAdditionalLines += TTools.strMax(convertPl(cfgDodLinia[0]), 40) + "\r";
            }
            if (cfgDodLinia[1].length() != 0) {
                noOfAdditionalLines++;
                jointAdditionalLines += TTools.strMax(convertPl(cfgDodLinia[1]), 40) + "\r";
            }
            if (cfgDodLinia[2].length() != 0) {
                noOfAdditionalLines++;
                jointAdditionalLines += TTools.strMax(convertPl(cfgDodLinia[2]), 40) + "\r";
            }
            sendOnly(calculateChecksum(String.format("", noOfAdditionalLines, jointAdditionalLines)));
        } catch (EFiscalPrinterException ee) {
            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_drukowania_dodatkowych_linii_informacyjnych"), ee);
        }

        // Info types map to printer codes 6 for the customer card, 0 for the transaction number, 1
        // for points and 2 for the points total. Other types are skipped by continue, and each
        // text is cut to 25 characters.
        for (IFPTransactionExtInfo extInfo : extraInfo) {
            switch (extInfo.getType()) {
                case CUSTOMER_CARD: // 6   (klient_info klient_data)
                    nr = 6;
                    break;
                case TRANSACTION_NUMBER:    // 0
                    nr = 0;
                    break;
                case LS_POINTS: // 1
                    nr = 1;
                    break;
                case LS_POINTS_TOTAL:   // 2
                    nr = 2;
                    break;
                default:
                    continue;
            }
            try {
                // nr is always set by the switch before this point, so the check never blocks a
                // line.
                if (nr >= 0) {
                    sendOnly(calculateChecksum(String.format("", nr, TTools.strMax(extInfo.getInfo(), 25))));
                }
            } catch (EFiscalPrinterException ee) {
                locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), ee);

            }
        }
        // Prints totalDiscount accumulated by item and additional discounts as an info line of
        // code 17, and only when it is non-zero.
        if (!totalDiscount.isZero()) {
            try {
                sendOnly(calculateChecksum(String.format("", 17, totalDiscount.toStringFormatted("0.00"))));
            } catch (EFiscalPrinterException ee) {
                locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), ee);
            }
        }

        String theCommand = String.format("");
        // exec
        try {
            // The final command is sent with a single attempt. A failure is logged and the receipt
            // is still treated as closed by the caller.
            sendAndCheckOnlyOnce(calculateChecksum(theCommand));
        } catch (EFiscalPrinterException ee) {
            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), ee);
        }
    }

    /**
     * Sends a line of a non-fiscal document that carries only its document and line type, with no
     * text fields. The reply is not checked.
     */
    protected void printExLineEmpty(int docType, int lineType) throws EFiscalPrinterException {
        String cmd;

        cmd = String.format("", docType, lineType);
        sendOnly(calculateChecksum(cmd));
    }

    /**
     * Polls the printer's status byte with DLE until it reports ready with no paper or error flag.
     * The port is opened or reinitialised first through openConnection. It returns true when a
     * message window was shown to the operator during the wait.
     */
    @Override
    protected boolean checkDLE() throws EFiscalPrinterException {
        int errCounter = 0;         // odczyty ERRtrue
        boolean paper = false,
                ready, error;
        boolean windowShown = false;

        // Each call goes through openConnection, so a closed port is reopened and the periodic
        // reinitialisation may run here.
        openConnection();
        long startTime = System.currentTimeMillis();
        try {
            do {
                debugIt("", "", 1);
                // 0x10 is the ASCII DLE control byte. Flow-control XON bytes (0x11) in the reply
                // are skipped.
                port.put((byte) 0x10, true);
                byte b;
                while ((b = port.get()) == 0x11) {
                    // po wyslaniu DLE urządzenie odpowiada 0x11 i tak do skutku
                }

                // No bytes received means a timeout and ends with an IO_ERROR at once.
                if (port.bytesReceived() == 0) {
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaDF1.(drukarka_nie_odpowiada)"), 0);
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Drukarka_nie_odpowiada"), getErrorDescription(FPErrorType.IO_ERROR, 0));
                }
                // Bit 0x1 is read as error, 0x2 as paper and 0x4 as ready. For example, 0x04 ends
                // the loop on the first pass and 0x05 enters the error wait.
                error = (b & 0x1) != 0;
                paper = (b & 0x2) != 0;
                ready = (b & 0x4) != 0;
                debugIt("", String.format("", Integer.toString(b, 2), ready, paper, error), 0);
                // The error flag waits 5 seconds per read, and the eleventh consecutive error
                // raises IO_ERROR, after roughly 55 seconds.
                if (error) {
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaDF1.(ponowie_odczyt_DLE_z_powodu_ERRtrue)"), 0);
                    TTools.sleep(5000);                                    // poczekaj, może drukarka usunie błąd
                    if (++errCounter > 10) {
                        debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaDF1.(wyjatek_z_powodu_ERRtrue)"), 0);
                        throw new EFiscalPrinterException(Messages.getInstance().getString( ""), getErrorDescription(FPErrorType.IO_ERROR, 0));
                    }
                } else if (paper) {
                    // The paper condition shows a message and polls again without pausing, so the
                    // message may be shown repeatedly until paper is fixed. In SCO mode it throws
                    // immediately instead.
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaDF1.(okienko_SPRAWDZ_PAPIER)"), 0);
                    errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.SPRAWDZ_PAPIER"));
                    windowShown = true;
                    if (cfgSCOMode) {
                        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.SPRAWDZ_PAPIER"));
                    }
                } // timeout
                else if (!ready && (System.currentTimeMillis() > (startTime + 3000))) {
                    // Reached only when the printer is not ready and more than 3 seconds have
                    // passed since the first poll. The operator is asked to unlock the printer,
                    // and SCO mode throws.
                    debugIt("", Messages.getInstance().getString("TFiscalPrinterInnovaDF1.(okienko_ODBLOKUJ_DRUKARKE)"), 0);
                    errorMessageListener.showErrorMessage(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Odblokuj_drukarke"));
                    windowShown = true;
                    if (cfgSCOMode) {
                        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Odblokuj_drukarke"));
                    }

                }

            } while (!ready || paper || error);

        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Drukarka_nie_odpowiada"), getErrorDescription(FPErrorType.IO_ERROR, 0));
        }
        return windowShown;
    }

    /**
     * Opens the serial port when it is not active, sets RTS, DTR and a 20000 timeout, and retries
     * a pending cancel. It also reinitialises the printer when more than ten minutes have passed.
     * All of this is skipped when the port is already active, so reinitialisation happens only on
     * calls that find the port closed.
     */
    @Override
    protected void openConnection() throws EFiscalPrinterException {
        // jeśli linia COM jest już otwarta, wychodzi
        if (port.isActive()) {
            return;
        }

        // otwarcie linii COM
        try {
            // A name containing a colon is passed whole to the one-argument open. Any other name
            // is opened at 9600 baud, 8 data bits, 1 stop bit and no parity.
            if (cfgPortName.contains(":")) {
                port.open(cfgPortName);
            } // jeśli nazwa portu nie jest URI, traktuj jak lokalny port fizyczny
            else {
                port.open(cfgPortName, ISerialPort.ESpeed.BR__9600, ISerialPort.EDataBits.DATABITS_8, ISerialPort.EStopBits.STOPBITS_1, ISerialPort.EParity.PARITY_NONE);
            }
            // The control lines and timeout are set after every open. Callers such as
            // sendAndCheckEndTransaction change the timeout temporarily and restore it afterwards.
            port.setRTS(true);
            port.setDTR(true);
            port.setTimeout(20000);
        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Blad_otwarcia_portu_komunikacyjnego"), getErrorDescription(FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        }

        // jeśli do tej pory nie udało się anulowania transakcji,
        // próba anulowania ponowiona
        if (this.isInTransaction() && (openedReceiptId == null)) {
            // Sent with sendOnly, so a failing cancel is not reported here.
            sendOnly(calculateChecksum(""));
        }

        // co 10 minut ponów inicjalizację drukarki
        long now = System.currentTimeMillis();
        // lastInitTime is updated before initialize, so a failing initialize is not retried until
        // another ten minutes have passed.
        if ((now - 600000L) > lastInitTime) {
            lastInitTime = now;
            initialize();
        }
    }

    /**
     * Returning true makes localPrintRecItem treat every item as eligible for a separate discount
     * form.
     */
    @Override
    public boolean isAdditionalDiscountAllowed() {
        return true;
    }

    /**
     * Sends additional discounts per VAT rate against the receipt totalizers read from the
     * printer. In SEPARATE mode each discount is sent on its own. Otherwise discounts are summed
     * per rate and one command is sent per rate. Each totalizer must stay strictly positive after
     * the discount, and every discount lowers total and raises totalDiscount.
     */
    @Override
    public void printAddItemDiscount(IFPTransactionId transactionId, IFPItemDiscount[] discounts, boolean isStorno, boolean isDiscountAdditional) throws EFiscalPrinterException {
        // Totalizers are read once, and the local copy is reduced as discounts are applied so
        // later checks in the same call see the reduced values.
        TStatusThermal status = readStatusReceiptTotalizers();
        int discountType = 0;
        Map<Integer, IFPItemDiscount> temporaryDiscountList = new HashMap<>();

        for (IFPItemDiscount discount : discounts) {
            if (!discount.getValue().isZero()) {
                int vatPos = status.getVatIndex(discount.getVatRate());
                if (cfgPrintLineDiscountMode.equals("SEPARATE")) {
                    INumber result = status.getTotalizer(discount.getVatRate());
                    // The check is strict, so a totalizer of 5.00 with a 5.00 discount throws.
                    // Discounts already sent earlier in the loop remain on the printer.
                    if (result.subtract(discount.getValue()).isPositive()) {
                    } else {
                        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Wartosc_totalizera_drukarki_w_stawce_VAT_po_odjeciu_rabatu_musi_byc_dodatnia"));
                    }
                    // Code 3 is used for a discount and 4 for a negative value (markup). The
                    // totalizer before the discount, the magnitude and the joined description and
                    // name cut to 20 characters are sent.
                    status.setTotalizer(discount.getVatRate(), result.subtract(discount.getValue()));
                    discountType = (discount.getValue().isNegative()) ? 4 : 3; // 3 - rabat 4 - Narzut
                    sendAndCheckWithoutSleep(calculateChecksum(String.format("", vatPos, discountType, result.toStringFormatted("0.00"), discount.getValue().abs().toStringFormatted("0.00"), convertPl(TTools.strMax(TTools.strJoinWords(discount.getDescription(), discount.getName()), 20)))));
                } else {
                    IFPItemDiscount summedDiscount;
                    // Discounts at the same rate position are summed into a new item. For example,
                    // 2.00 and 3.00 at one rate become one 5.00 entry.
                    if ((summedDiscount = temporaryDiscountList.get(vatPos)) != null) {
                        INumber sum = summedDiscount.getValue().add(discount.getValue());
                        summedDiscount = new TFPItemDiscount("", "", sum, discount.getVatRate());
                    } else {
                        summedDiscount = new TFPItemDiscount("", "", discount.getValue(), discount.getVatRate());
                    }
                    temporaryDiscountList.put(vatPos, summedDiscount);
                }
                // The running totals change here, before the summed commands are checked and sent,
                // so a later exception in the summed path leaves them already adjusted.
                total = total.subtract(discount.getValue());
                totalDiscount = totalDiscount.add(discount.getValue());
            }
        }
        if (!cfgPrintLineDiscountMode.equals("SEPARATE")) {
            // HashMap iteration order decides the order of the per-rate commands, not the rate
            // position.
            for (Integer i : temporaryDiscountList.keySet()) {
                INumber result = status.getTotalizer(temporaryDiscountList.get(i).getVatRate());
                if (result.subtract(temporaryDiscountList.get(i).getValue()).isPositive()) {
                } else {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterInnovaDF1.Wartosc_totalizera_drukarki_w_stawce_VAT_po_odjeciu_rabatu_musi_byc_dodatnia"));
                }
                status.setTotalizer(temporaryDiscountList.get(i).getVatRate(), result.subtract(temporaryDiscountList.get(i).getValue()));
                discountType = (temporaryDiscountList.get(i).getValue().isNegative()) ? 4 : 3; // 3 - rabat 4 - Narzut
                String discountName = " ";
                // The rate label is added only when discounts span more than one rate. A single
                // rate gets a blank description.
                if (temporaryDiscountList.size() > 1) {
                    discountName = "w stawce " + temporaryDiscountList.get(i).getVatRate().getValue().toStringFormatted("0") + "%";
                }
                sendAndCheckWithoutSleep(calculateChecksum(String.format("", i, discountType, result.toStringFormatted("0.00"), temporaryDiscountList.get(i).getValue().abs().toStringFormatted("0.00"), convertPl(discountName))));
            }
        }
    }

    /**
     * Drukuje zamówienie dla kuchni
     *
     * @param productToDisplay
     * @throws EKitchenDocException
     */
    @Override
    public void printKitchenDoc(IDocDisplay productToDisplay) throws EKitchenDocException {
        // Prints a kitchen order as document type 45 using two-column lines of type 3. It shows a
        // header with POS, document, time, driver, order number, table, user and status notes,
        // then a 24-plus-11-character item table, then the general kitchen comment. Items are
        // sorted before printing. Printer errors become EKitchenDocException.
        int docType = 45;

        try {
            printExStart(docType, 0);

            printExLine(docType, 3, new String[]{"", ""});

            printExLine(docType, 3, new String[]{convertPl("     ZAMÓWIENIE KUCHENNE"), ""});

            printExLine(docType, 3, new String[]{"", ""});

            // kasa id
            boolean isNoPos = false;
            // A POS printer id of -1 drops the POS number and replaces the order number line.
            isNoPos = (productToDisplay.getPosPrinterId() == -1) ? true : false;
            printExLine(docType, 3, new String[]{"Kasa: " + ((!isNoPos) ? productToDisplay.getPosPrinterId() + "" : ""), ""});

            // typ dokumentu
            printExLine(docType, 3, new String[]{productToDisplay.getDocName() + "", ""});

            // czas zamowienia
            printExLine(docType, 3, new String[]{"Czas: " + productToDisplay.getTime().toStringFormatted(""), ""});

            // nazwa kierowcy dowozu
            if (productToDisplay.getDeliveryDriverName() != null) {
                if (productToDisplay.getDeliveryDriverName().length() > 0) {
                    // The pickup marker is compared case-insensitively, so any spelling of
                    // customerpickup prints the self-pickup line instead of a driver name.
                    if (productToDisplay.getDeliveryDriverName().toLowerCase().equals("customerpickup")) {
                        printExLine(docType, 3, new String[]{convertPl("Odbiór własny"), ""});
                    } else {
                        printExLine(docType, 3, new String[]{convertPl("Kierowca: " + productToDisplay.getDeliveryDriverName()), ""});
                    }
                }
            }

            printExLine(docType, 3, new String[]{"", ""});

            boolean deleted = false;
            // numer zamowienia
            printExLine(docType, 3, ((!isNoPos) ? new String[]{convertPl("Zlecenie nr"), productToDisplay.getOrderNo()} : new String[]{convertPl("") + "", ""}));

            if (productToDisplay.getGastroTableNo() != null) {
                // stolik_nr
                if (productToDisplay.getGastroTableNo().length() > 0 && !productToDisplay.getGastroTableNo().equals("-1")) {
                    // A table number of "-1" is treated as no table.
                    printExLine(docType, 3, new String[]{"Stolik nr", productToDisplay.getGastroTableNo()});
                }
            }

            // wyświetl nazwę użytkownika
            printExLine(docType, 3, (productToDisplay.getUserName() != null && productToDisplay.getUserName().length() > 0) ? new String[]{convertPl(productToDisplay.getUserName()), ""} : new String[]{"", ""});

            // jeśli zamówienie było anulowane drukuj info
            if (productToDisplay.isDeleted()) {
                deleted = true;
                printExLine(docType, 3, new String[]{"Anulowano", ""});
            }

            // jeśli zmienił się stolik, drukuj info
            // o ile zamówienie nie zostało anulowane
            if (productToDisplay.isGastroTableChange() && !productToDisplay.isDeleted()) {
                printExLine(docType, 3, new String[]{convertPl("Zaktualizowano nr stolika"), ""});
            }

            // jeśli zamówienie się zmieniło, drukuj info
            // o ile nie zostało anulowane
            if (productToDisplay.isChanged() && !productToDisplay.isDeleted()) {
                printExLine(docType, 3, new String[]{convertPl("Nastąpiły zmiany"), ""});
            }

            // jeśli pojawił się błąd
            if (productToDisplay.isError()) {
                printExLine(docType, 3, new String[]{convertPl(""), ""});
            }

            printExLine(docType, 3, new String[]{"", ""});

            printExLine(docType, 3, new String[]{TTools.strMinMax("", 24, 24, '-'), TTools.strMinMax("", 11, 11, '-')});

            printExLine(docType, 3, new String[]{convertPl("LP | PRODUKT            "), ""});

            printExLine(docType, 3, new String[]{TTools.strMinMax("", 24, 24, '-'), TTools.strMinMax("", 11, 11, '-')});

            // sortItems runs before the loop, so item numbering and grouping follow the sorted
            // order.
            productToDisplay.sortItems();

            for (int i = 0; i < productToDisplay.getItemCount(); i++) {
                String itemName = null;
                String orderNo = null;
                boolean released = false;
                // An item counts as released when its UUID equals that of any done item. Items
                // without a UUID are never released.
                for (int j = 0; j < productToDisplay.getItemsDone().length; j++) {
                    if (productToDisplay.getItem(i).getUUID() != null) {
                        if (productToDisplay.getItem(i).getUUID().equals(productToDisplay.getItemsDone()[j].getUUID())) {
                            released = true;
                        }
                    }
                }

                String[] itemComments;
                itemComments = productToDisplay.getItem(i).getSelectedGastroComments();
                // An item order of 999 prints an empty position number.
                orderNo = (productToDisplay.getItem(i).getItemOrder() == 999) ? "" : Integer.toString(productToDisplay.getItem(i).getItemOrder());
                itemName = convertPl(productToDisplay.getItem(i).getName());

                // "## " flags a changed item that has not been released yet. Set and formula items
                // also get a leading hyphen.
                if (productToDisplay.getItem(i).isChanged() && released == false) {
                    itemName = "## " + itemName;
                }

                if (productToDisplay.getItem(i).isGastroSetItem()) {
                    itemName = "-" + itemName;
                } else if (productToDisplay.getItem(i).isFormulaItem()) {
                    itemName = "-" + itemName;
                }

                String quantity = "";
                String serverMinus = "";
                if (productToDisplay.getItem(i).getQuantity() != null) {
                    // The quantity is blank for normal-type storno items, for every item of a
                    // deleted order, for released items and for item id -6. Because && binds
                    // tighter than ||, the deleted test applies regardless of storno state.
                    if (productToDisplay.getItem(i).isItemStorno() && "Normal".equals(productToDisplay.getItem(i).getStornoType()) || deleted) {
                        quantity = "";
                    } else if (released) {
                        quantity = "";
                    } else if (productToDisplay.getItem(i).getItemId() == -6) {
                        quantity = "";
                        serverMinus = "";
                    } 
                    else {
                        INumber quantityValue = productToDisplay.getItem(i).getQuantity();
                        // When the whole order is marked changed, a sign is shown and the
                        // magnitude printed. A quantity of -2 gives "-" and 2.000, and zero also
                        // gets "-" because it is not positive.
                        if (productToDisplay.isChanged()) {
                            serverMinus = (quantityValue.isPositive()) ? "+" : "-";
                            quantityValue = (quantityValue.isNegative()) ? quantityValue.negate() : quantityValue;
                        }
                        quantity = quantityValue.toStringFormatted("0.000");
                    }
                }
                itemName = itemName.trim();
                // Names longer than 20 characters are cut to 17 plus "...". Shorter ones are
                // padded to 20, which keeps the left column at 24 characters.
                if (itemName.length() > 20) {
                    itemName = itemName.substring(0, 17).concat("...");
                } else {
                    itemName = TTools.strMinMax(itemName, 20, 20, ' ');
                }

                // kolumna ilości: separator, znak zmiany i ilość dopełniona do 11 znaków
                String quantityPrefix = "" + "|" + serverMinus;
                // The right column is the prefix followed by the quantity, padded so both together
                // fill 11 characters.
                printExLine(docType, 3, new String[]{TTools.strMinMax(orderNo, 3, 3, ' ') + "|" + itemName, quantityPrefix + TTools.strPadRight(quantity, 11 - quantityPrefix.length(), ' ')});

                // drukuj komentarze do wybranych pozycji
                String itemCommentsString = productToDisplay.getItem(i).getCommentsToItem();
                if (itemCommentsString != null) {
                    if (itemCommentsString.length() > 0) {
                        // Item comments are wrapped at 16. The first piece gets the "* " bullet
                        // and the others are indented under it, each padded to 24.
                        String formattedItemComments[] = TTools.wrapWordsToStrings(itemCommentsString, 16);
                        String spaceBar = "   |  * ";
                        for (int a = 0; a < formattedItemComments.length; a++) {
                            String commentLine = TTools.strMinMax(spaceBar + convertPl(formattedItemComments[a].replaceAll("", "")), 24, 24, ' ');
                            printExLine(docType, 3, new String[]{commentLine, "|          "});
                            spaceBar = "   |    ";
                        }
                    }
                }

                // drukuj komentrarz kuchenny (do wybranych potraw)
                if (!productToDisplay.getItem(i).isFormulaItem()) {
                    // Selected kitchen comments are skipped for formula items and printed one per
                    // line with the bullet otherwise.
                    if (itemComments != null) {
                        for (int b = 0; b < itemComments.length; b++) {
                            String itemCommentXXX = TTools.strMinMax("   |  * " + convertPl(itemComments[b].replaceAll("", "")), 24, 24, ' ');
                            printExLine(docType, 3, new String[]{itemCommentXXX, "|          "});
                        }
                    }
                }
            }

            // druk linii konca obslugi
            String separatorLine = TTools.strMinMax("", 24, 24, '-');
            printExLine(docType, 3, new String[]{separatorLine, TTools.strMinMax("", 11, 11, '-')});

            // komentarz ogolny do zamowienia
            if (productToDisplay.getKitchenComment() != null) {
                if (productToDisplay.getKitchenComment().length() > 0) {
                    // "## " marks a changed general comment. The text is converted, then wrapped
                    // at 24 into left-column lines.
                    if (productToDisplay.isKitchenCommentChanged()) {
                        printExLine(docType, 3, new String[]{"## Komentarz", ""});
                    } else {
                        printExLine(docType, 3, new String[]{"Komentarz", ""});
                    }
                    String formattedKitchenComments[] = TTools.wrapWordsToStrings(convertPl(productToDisplay.getKitchenComment()), 24);
                    for (int b = 0; b < formattedKitchenComments.length; b++) {
                        printExLine(docType, 3, new String[]{formattedKitchenComments[b], ""});
                    }
                }
            }
            printExLine(docType, 3, new String[]{"", ""});
            // zamknij dokument
            printExStop(docType);
        } catch (EFiscalPrinterException e) {
            // The message is a fixed Polish literal, not a localized key.
            throw new EKitchenDocException("Błąd podczas wydruku zamówienia kuchennego", e);
        }

    }

    /**
     * Reads status and builds the reply. Bit 1 requests receipt and invoice counts, 2 the cash
     * total, 4 the sales totalizers and 16 the invoice totalizers. Bit 8 requests the RAM-clear
     * count, serial number, version and work mode. readStatus runs even when no bit is set.
     */
    @Override
    public IFPStatus getPrinterStatus(int printerStatusRequired) throws EFiscalPrinterException {
        TFPStatus result = null;
        int noOfTotalizers = 0;
        INumber netValue = TNumbersFactory.createNumber(0),
                grossValue = TNumbersFactory.createNumber(0),
                vatFactor = TNumbersFactory.createNumber(0);

        readStatus();

        // Rates equal to 101 are not counted as totalizers and are skipped below.
        for (INumber rate : status.ptu) {
            if (rate.compareTo(TNumbersFactory.createNumber(101)) != 0) {
                noOfTotalizers++;
            }
        }

        result = new TFPStatus(noOfTotalizers, "Posnet Thermal 1.02");

        if ((printerStatusRequired & 1) > 0) {
            result.receiptCount = status.parNum;
            result.isReceiptCount = true;
            result.invoiceCount = status.fvNum;
            result.isInvoiceCount = true;
        }
        if ((printerStatusRequired & 2) > 0) {
            result.cash = TNumbersFactory.createNumber(status.totalCash);
            result.isCash = true;
        }
        if ((printerStatusRequired & 4) > 0) {
            INumber PTU;
            boolean VAT_E;
            int noOfValidTotalizers = 0;
            for (int pos = 0; pos < status.ptu.length; pos++) {
                // Letters are derived from the raw slot, so a skipped slot leaves a gap in the
                // letters while the totalizer index stays compact.
                if (status.ptu[pos].compareTo(TNumbersFactory.createNumber(101)) == 0) {
                    continue;
                }
                // The rate 100, including the one readStatus adds, is reported as rate 0 with the
                // exempt flag set.
                if (status.ptu[pos].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                    PTU = TNumbersFactory.createNumber(0);
                    VAT_E = true;
                } else {
                    PTU = TNumbersFactory.createNumber(status.ptu[pos]);
                    VAT_E = false;
                }
                // Net is gross divided by 1 + rate/100, with the factor kept to 4 places. Rate 23
                // with gross 123.00 gives factor 1.2300 and net 100.00.
                vatFactor = PTU.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));
                netValue = status.brutto[pos].divideStd(vatFactor, 2);
                grossValue = status.brutto[pos];
                result.setTotalizer(noOfValidTotalizers++, PTU, VAT_E, (char) ('A' + pos), netValue, grossValue);
            }
            result.isTotalizers = true;
        }
        // Invoice totalizers are built the same way from bruttoFV. readStatus fills only its first
        // seven slots.
        if ((printerStatusRequired & 16) > 0) {
            INumber PTU;
            boolean VAT_E;
            int noOfValidTotalizers = 0;
            for (int pos = 0; pos < status.ptu.length; pos++) {
                if (status.ptu[pos].compareTo(TNumbersFactory.createNumber(101)) == 0) {
                    continue;
                }
                if (status.ptu[pos].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                    PTU = TNumbersFactory.createNumber(0);
                    VAT_E = true;
                } else {
                    PTU = TNumbersFactory.createNumber(status.ptu[pos]);
                    VAT_E = false;
                }
                vatFactor = PTU.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));
                netValue = status.bruttoFV[pos].divideStd(vatFactor, 2);
                grossValue = status.bruttoFV[pos];
                result.setTotalizerFV(noOfValidTotalizers++, PTU, VAT_E, (char) ('A' + pos), netValue, grossValue);
            }
            result.isTotalizersFV = true;
        }
        // Fiscal mode 1 is reported as FISCAL, and every other value as TRAINING.
        if ((printerStatusRequired & 8) > 0) {
            result.ramClearCount = status.ramResetCounter;
            result.uniqueNumber = status.serialNo;
            result.firmwareVersion = "";
            result.workMode = status.fiscalMode == 1 ? FPWorkMode.FISCAL : FPWorkMode.TRAINING;
            result.isRAMClearCount = true;
            result.isUniqueNumber = true;
            result.isVersionInfo = true;
            result.isWorkMode = true;
        }

        return result;
    }

    /**
     * Makes up to two attempts to close a transaction. An attempt succeeds only when the printer
     * no longer reports an open transaction afterwards. IO_ERROR failures lead to another attempt
     * and any other error type is rethrown at once. If both attempts end without success, an
     * IO_ERROR is thrown.
     */
    @Override
    protected void sendEndTransaction(String data) throws EFiscalPrinterException {
        boolean esc = false;
        for (int proba = 0; ((proba < 2) && !esc); proba++) {
            try {
                // When the printer shows no open transaction before sending, the receipt is
                // reported as cancelled by the printer. This is a TRANSACTION_ERROR, so it is not
                // retried.
                if (isInTransaction()) {
                    sendAndCheckEndTransaction(calculateChecksum(data));
                } else {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Paragon_zostal_samoczynnie_zaanulowany_przez_drukarke"), getErrorDescription(FPErrorType.TRANSACTION_ERROR, 0));
                }
                // A send that returns normally while the printer still reports an open transaction
                // leads to a second send of the same data.
                if (!isInTransaction()) {
                    esc = true;
                }
            } catch (EFiscalPrinterException e) {
                // Only IO errors are retried. Transaction errors from sendAndCheckEndTransaction
                // propagate immediately.
                if (e.getErrorDescription().getType() != FPErrorType.IO_ERROR) {
                    throw e;
                }
            }
        }
        if (!esc) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(FPErrorType.IO_ERROR, 0));
        }
    }

    /**
     * Sends closing data, waits for readiness with checkDLE and polls with ENQ (0x05), using a
     * 2500 timeout that is restored afterwards. A reply with bit 0x4 set returns normally. Printer
     * error numbers 0, 2 and 4 allow one resend, and any other number leads to a further command
     * and a TRANSACTION_ERROR. This method never returns without the CMD bit, so every other exit
     * throws.
     */
    protected void sendAndCheckEndTransaction(String data) throws EFiscalPrinterException {
        int errorNo = 0,
                errCounter = 0;
        final int ERR_COUNT = 4;

        // The previous timeout is restored in the finally block, even when checkDLE or the send
        // throws.
        int oldTimeout = port.getTimeout();
        try {
            port.setTimeout(2500);
            byte status = 0;
            // At most two sends. errCounter is not reset between them, so ENQs without a reply
            // count against one budget of four shared by both sends.
            for (int proba = 0; proba < 2; proba++) {
                sendOnly(data);
                checkDLE();
                try {
                    while (true) {
                        debugIt("", "", 0);
                        port.put((byte) 0x05, true);
                        // Every ENQ counts, answered or not. After the fourth, a missing reply
                        // raises an IO error.
                        errCounter++;
                        while ((status = port.get()) == 0x11) {
                        }
                        // The 0x11 flow-control bytes are skipped first, and any other byte
                        // received ends the polling.
                        if (port.bytesReceived() != 0) {
                            break;
                        }
                        debugIt("", Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"), 0);
                        checkDLE();
                        // Between unanswered ENQs, checkDLE waits again for the printer to become
                        // ready.
                        if (errCounter == ERR_COUNT) {
                            throw new ESerialPortException(Messages.getInstance().getString("TFiscalPrinterThermal102.(drukarka_nie_odpowiada)"));
                        }
                    }
                } catch (ESerialPortException e) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Drukarka_nie_odpowiada"), getErrorDescription(FPErrorType.IO_ERROR, 0));
                }
                // Bit 0x4 of the ENQ reply is read as command accepted, which ends the method
                // successfully.
                boolean CMD = (status & 0x4) != 0;
                debugIt("", String.format("%s (CMD=%b)", Integer.toString(status, 2), CMD), 0);

                if (CMD) {
                    return;
                }

                // Error numbers 0, 2 and 4 are tolerated and lead to the second send. Any other
                // number aborts at once.
                errorNo = readErrorNo();
                // The further command's failure is ignored so that the printer's error number is
                // what the caller sees.
                if ((errorNo != 2) && (errorNo != 4) && (errorNo != 0)) {
                    try {
                        sendOnly(calculateChecksum(""));
                    } catch (EFiscalPrinterException ex) {
                        // błąd anulowania pomijany, zgłaszany jest błąd transakcji
                    }
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(FPErrorType.TRANSACTION_ERROR, errorNo));
                }
            }
        } finally {
            port.setTimeout(oldTimeout);
        }
        // After two sends without acceptance, an error of 2 or 4 is reported as TRANSACTION_ERROR,
        // which sendEndTransaction does not retry. An error of 0 becomes IO_ERROR, which it does
        // retry.
        if (errorNo != 0) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(FPErrorType.TRANSACTION_ERROR, errorNo));
        }

        throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_komunikacji_z_drukarka"), getErrorDescription(FPErrorType.IO_ERROR, 0));
    }

    /**
     * Cancels the current receipt unless the printer has already recorded it. With a receipt open
     * it reads status under a 5000 timeout and refuses when the receipt counter has already moved
     * past the stored number. Otherwise, and also when no receipt is open, it resets local state
     * and sends a checked cancel command with a 2000 wait.
     */
    @Override
    public void cancelReceipt() throws EFiscalPrinterException {
        if (openedReceiptId != null) {
            int oldTimeout = port.getTimeout();
            port.setTimeout(5000);
            try {
                // jeśli licznik paragonów już wzrósł, paragon został wydrukowany
                // i nie można go anulować
                readStatus();
                // For a receipt opened at counter 120, a printer counter of 121 means it was
                // printed. The method then throws TRANSACTION_ERROR without resetting, so the
                // caller must record the receipt instead.
                if (((TTransactionId) openedReceiptId).dfParNum == status.parNum - 1) {
                    debugIt("", Messages.getInstance().getString(""), 0);
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Tego_paragonu_nie_mozna_juz_anulowac._Zostal_juz_poprawnie_wydrukowany_na_drukarce._Ten_paragon_nalezy_ZAPISAC."), getErrorDescription(FPErrorType.TRANSACTION_ERROR, 0));
                }
            } finally {
                port.setTimeout(oldTimeout);
            }
        }
        // Local state is reset before the printer command. If the send then fails, the driver has
        // already forgotten the receipt.
        resetReceipt();
        sendAndCheck(calculateChecksum(""), 2000);
    }

}
