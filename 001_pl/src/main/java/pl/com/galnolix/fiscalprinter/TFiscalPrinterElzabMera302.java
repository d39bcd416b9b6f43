/*
 * Sends one sale line to the printer and keeps the opened transaction's running total in step with
 * it. Ordinary items are printed at their undiscounted value, price times quantity rounded to 2
 * places. When there is a discount, a separate discount command follows that line. Return items go
 * to printRecItemNoDiscount instead, which folds any discount into a recomputed quantity and
 * prints the discounted value. Both methods check the receipt id first and then add or subtract
 * the discounted item value to or from the total of openedReceiptId.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFiscalPrinterElzabMera302 extends TFiscalPrinterElzabMera301 {

    TFiscalPrinterElzabMera302(IEventJournal eventJournal, IFiscalPrintersConfig printersConfig) {
        super(eventJournal, printersConfig);
    }

    @Override
    protected void printRecItem(IFPTransactionId receiptId, String name, String unit, IFPVatRate vatRate, INumber price, INumber qty, IFPDiscount discount, boolean returnItem)
            throws EFiscalPrinterException {

        if (returnItem) {
            printRecItemNoDiscount(receiptId, name, unit, vatRate, price, qty, discount, returnItem);
            return;
        }

        throwBadReceiptId(receiptId);

        INumber itemValue = calculateItemValue(
                price, qty, discount,
                getRecItemRoundupMethod());

        // Gross value before any discount, so that the printed line and the separate discount
        // command add up to the discounted item value.
        INumber value = price.multiply(qty).round(2);

        INumber itemDiscount;
        if (discount.getType() == FPDiscountType.NONE) {
            itemDiscount = TNumbersFactory.ZERO;
        } else if (discount.getType() == FPDiscountType.RATE) {
            // For a rate discount the amount is taken as the difference from the computed value:
            // if value is 30.00 and calculateItemValue gives 27.00, the discount sent is 3.00.
            itemDiscount = value.subtract(itemValue);
        } else {
            // Any other discount type sends its stored value directly as the amount.
            itemDiscount = discount.getValue();
        }

        String sname = formatItemName(name, vatRate, 1, 40, '.');

        // Line layout: sign character, name padded to 40, '0' or '1' telling whether a discount
        // command follows, price with 3 decimals, unit cut to 4 and left-aligned, quantity with 2
        // decimals, then ESC, the VAT digit and the gross value.
        sendAndCheck(5,
                String.format("%c%-40s%c%s%c%-4s%s\u001b%c%s",
                        returnItem ? 0x2D : 0x20,
                        sname,
                        discount.getType() == FPDiscountType.NONE ? 48 : 49,
                        valToString(price, 3),
                        3,
                        TTools.strMax(convertPl(unit), 4),
                        valToString(qty, 2),
                        getVatDigit(vatRate),
                        valToString(value, 2)
                ), false, true, true, false);


        // The discount goes as its own command, with a leading minus sign, and only when it is
        // nonzero.
        if (!itemDiscount.isZero()) {
            sendAndCheck(24,
                    String.format("-%s",
                            valToString(itemDiscount, 2)
                    ), false, false, false, false
            );
        }

        // The total is changed only after the commands above have been sent without an exception.
        if (returnItem) {
            ((TTransaction) (openedReceiptId)).total
                    = ((TTransaction) (openedReceiptId)).total.subtract(itemValue);
        } else {
            ((TTransaction) (openedReceiptId)).total
                    = ((TTransaction) (openedReceiptId)).total.add(itemValue);
        }
    }

    protected void printRecItemNoDiscount(IFPTransactionId receiptId, String name, String unit, IFPVatRate vatRate, INumber price, INumber qty, IFPDiscount discount, boolean returnItem)
            throws EFiscalPrinterException {

        throwBadReceiptId(receiptId);

        // In simulate mode nothing is sent and the total is left unchanged.
        if (receiptId != null && ((TTransaction) receiptId).simulateMode == true) {
            return;
        }

        INumber itemValue = calculateItemValue(
                price, qty, discount,
                getRecItemRoundupMethod());

        INumber itemQuantity;
        if (discount.getType() == FPDiscountType.NONE) {
            itemQuantity = qty;
        } else {
            // The discount is expressed as a reduced quantity: price 10.00 with a discounted value
            // of 27.00 gives quantity 2.70, printed at the unchanged price.
            itemQuantity = itemValue.divideStd(price, 2);
        }

        String sname = formatItemName(name, vatRate, 1, 40, '.');

        String itemCommand
                = String.format("%c%-40s%c%s%c%-4s%s\u001b%c%s",
                        returnItem ? 0x2D : 0x20,
                        sname,
                        discount.getType() == FPDiscountType.NONE ? 48 : 49,
                        valToString(price, 3),
                        3,
                        TTools.strMax(convertPl(unit), 4),
                        valToString(itemQuantity, 2),
                        getVatDigit(vatRate),
                        valToString(itemValue, 2)
                );

        // Unlike printRecItem, the total is updated before sending, so it already includes the
        // item if the send then throws.
        if (returnItem) {
            ((TTransaction) (openedReceiptId)).total
                    = ((TTransaction) (openedReceiptId)).total.subtract(itemValue);
        } else {
            ((TTransaction) (openedReceiptId)).total
                    = ((TTransaction) (openedReceiptId)).total.add(itemValue);
        }

        sendAndCheck(5,
                itemCommand,
                false, true, true, false);
    }

}
