/*
 * Issues VAT invoices on this printer model. vatInvoiceBegin sends the invoice number, a
 * fixed-size buyer address block and the buyer tax number as three commands, in that order. Each
 * command must be accepted, and the status byte read after it must be zero. Any failure sends an
 * abort command and rethrows. On success, a new TTransaction becomes openedReceiptId, which item
 * printing then adds to. Items are printed without a discount, with the discount folded into the
 * quantity, and the invoice is closed through the ordinary receipt ending.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFiscalPrinterElzabMeraEFV201 extends TFiscalPrinterElzabMera302 {

    TFiscalPrinterElzabMeraEFV201(IEventJournal eventJournal, IFiscalPrintersConfig printersConfig) {
        super(eventJournal, printersConfig);
    }

    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator operator, String operatorId,
            String operatorPassword, IShopInfo shopInfo, String invoiceNo,
            String logo, IDateTime saleDateTime,
            String buyerName, String buyerAddress, String buyerCity, String buyerPostCode,
            String buyerTicerNo, String invoiceConstNo) throws EFiscalPrinterException {

        try {
            // The invoice number is padded or cut to exactly 20 characters.
            if (!sendAndCheck(77, TTools.strMinMax(invoiceNo, 20, 20, ' '), true,
                    false, false, true)) {
                throw new EFiscalPrinterException("Drukarka nie pozwala na wystawienie faktury VAT");
            }
            // A nonzero status byte means the printer rejected the content. One more byte is read
            // before throwing.
            if (getResponseByte() != 0) {
                getResponseByte();
                throw new EFiscalPrinterException("Nieprawid\u0142owe znaki w numerze faktury");
            }

            // The buyer block is always 6 lines of 40 characters, 240 in all.
            if (!sendAndCheck(78,
                    formatVatCustomerAddress(convertPl(buyerName), convertPl(buyerAddress), convertPl(buyerCity),
                            convertPl(buyerPostCode)),
                    false, false, false, false)) {
                throw new EFiscalPrinterException("Drukarka nie pozwala na wystawienie faktury VAT");
            }
            if (getResponseByte() != 0) {
                getResponseByte();
                throw new EFiscalPrinterException("Nieprawid\u0142owe znaki w danych adresowych");
            }

            // The tax number is padded or cut to exactly 13 characters.
            if (!sendAndCheck(79, TTools.strMinMax(buyerTicerNo, 13, 13, ' '), false, false, false,
                    false)) {
                throw new EFiscalPrinterException("Drukarka nie pozwala na wystawienie faktury VAT");
            }
            if (getResponseByte() != 0) {
                getResponseByte();
                throw new EFiscalPrinterException("Nieprawid\u0142owe znaki w danych adresowych");
            }
        } catch (EFiscalPrinterException ex) {
            // abort the started invoice before rethrowing
            sendAndCheck(35, "", false, false, false, false);
            throw ex;
        }

        // The transaction is created only after all three commands have succeeded, so a failed
        // begin leaves openedReceiptId untouched.
        openedReceiptId = new TTransaction(
                operator, operatorId, operatorPassword,
                0
        );

        return openedReceiptId;
    }

    private String formatVatCustomerAddress(String buyerName, String buyerAddress, String buyerCity,
            String buyerPostCode) {
        /* Zwraca 6 linii dokladnie dopełnionych spacjami do 40 znaków
         */
        ArrayList<String> lines = new ArrayList<>();

        // Lines are filled in this order: name, then address, then postcode and city. This means a
        // long name or address pushes the later lines out.
        String[] linesBuyerName = TTools.wrapWordsToStrings(buyerName, 40);
        String[] linesBuyerAddress = TTools.wrapWordsToStrings(buyerAddress, 40);
        // Postcode and city are joined as "postcode, city" before wrapping.
        String[] linesBuyerCity = TTools.wrapWordsToStrings(
                String.format("%s, %s", buyerPostCode, buyerCity), 40);

        for (String line : linesBuyerName) {
            lines.add(TTools.strMinMax(line, 40, 40, ' '));
        }
        for (String line : linesBuyerAddress) {
            lines.add(TTools.strMinMax(line, 40, 40, ' '));
        }
        for (String line : linesBuyerCity) {
            lines.add(TTools.strMinMax(line, 40, 40, ' '));
        }

        // Short input is padded with blank 40-character lines, for example 1 name line, 1 address
        // line and 1 city line plus 3 blank lines.
        while (lines.size() < 6) {
            lines.add(TTools.strMinMax("", 40, 40, ' '));
        }

        // Excess lines are dropped from the end. With a 4-line name and a 2-line address, the city
        // line is the one lost.
        while (lines.size() > 6) {
            lines.remove(lines.size() - 1);
        }

        StringBuilder sb = new StringBuilder(40 * 6);
        for (String line : lines) {
            sb.append(line);
        }

        return sb.toString();
    }

    /**
     * The quantity sent is the calculated value divided by the price to 2 decimals. For example,
     * price 5.00 with a discounted value of 18.00 becomes quantity 3.60, and a NONE discount is
     * passed with it.
     */
    @Override
    public void vatInvoicePrintItem(IFPTransactionId receiptId,
            String name, String unit,
            IFPVatRate vatRate, INumber price, INumber itemQuantity,
            IFPDiscount discount) throws EFiscalPrinterException {
        // the discount is folded into the quantity, the item is printed without a discount
        printRecItem(receiptId,
                name, unit,
                vatRate,
                price,
                calculateItemValue(
                        price, itemQuantity, discount,
                        getRecItemRoundupMethod()
                ).divideStd(price, 2),
                new TFPDiscount(TFPDiscount.discountType2Int(FPDiscountType.NONE),
                        TNumbersFactory.ZERO.asBigDecimal())
        );
    }

    @Override
    public void vatInvoiceEnd(IFPTransactionId receiptId,
            INumber totalDiscount,
            IFPDiscount footerDiscount, IFPPayment[] payments,
            IFPTransactionExtInfo[] extInfo) throws EFiscalPrinterException {
        // An invoice closes exactly as a fiscal receipt does, with the same discount, payment and
        // extra-info handling.
        endFiscalReceipt(receiptId, totalDiscount, footerDiscount, payments, extInfo);
    }

}
