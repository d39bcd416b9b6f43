/*
 * Describes one position of a prepaid session. The base type carries the item type, barcode, value
 * and transaction id, and the two nested subtypes add prepaid or bill fields. IPrepaidSession
 * returns arrays of these subtypes from addNextPrepaid and addNextBill.
 */
package pl.com.galnolix.prepaid;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IPrepaidItem {
    /**
     * Typ usługi prepaidowej
     */
    public static enum EPrepaidItemType {

        sp_Prepaid,
        sp_Bill
    }

    /**
     * Typy rachunków
     */
    public static enum EBillType {

        UNKNOW,
        BILL,
        BANK_ACCOUNT_NUMBER,
        ENERGY,
        PAYSAFECARD
    }

    public static interface IPrepaidItemPrepaid extends IPrepaidItem {
        public UdrIdentifier getId();

        public String getProductName();

        /**
         * The payment kind reuses the session's EPrepaidSessionPayment enum instead of a separate
         * type.
         */
        public IPrepaidSession.EPrepaidSessionPayment getPayment();
    }

    /**
     * Faktura jest oznaczona jako ID transakcji opłaty i zawiera
     * jedynie interfejs umożliwiający odczyt interesujących metod
     * klasy.
     */
    public static interface IPrepaidItemBill extends IPrepaidItem {

        public INumber getInterest();

        public INumber getCommission();

        public String getReason();

        public String getIssuer();

        public EBillType getBillType();
    }

    public EPrepaidItemType getType();

    public String getBarcode();

    public INumber getValue();

    public String getTransactionId();
}
