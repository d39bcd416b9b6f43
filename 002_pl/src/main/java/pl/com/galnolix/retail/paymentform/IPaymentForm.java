package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Interfejs wyliczenia typu informacji o sposobie p³atnoœci
 *
 * #.id=Id
 * #.id.desc=Identyfikator
 * #.name=Name
 * #.name.desc=Sposób p³atnoœci
 * #.type=Type
 * #.type.desc=Typ sposobu p³atnoœci
 * #.ischangeallowed=isChangeAllowed
 * #.ischangeallowed.desc=Czy dozwolona reszta?
 * #.isRequiredAuthorization=isRequiredAuthorization
 * #.isRequiredAuthorization.desc=Czy wymagana autoryzacja?
 *
 *
 */
public interface IPaymentForm {

    /**
     * Order and meaning of these constants are shown to users through the editor's type list,
     * whose indexes 0..6 follow this declaration order.
     */
    public enum PaymentType {

        //<.Cash> gotowka </.Cash>
        CASH,
        //<.Credit> karta kredytowa </.Credit>
        CREDIT,
        //<.Card> karta p³atnicza </.Card>
        CARD,
        //<.Czek> czek </.Czek>
        CHECK,
        //<.Coupon> bon </.Coupon>
        COUPON,
        //<.Coupon> przelew </.Coupon>
        MONEY_TRANSFER,
        //<.Other> inne </.Other>
        OTHER
    }

    /**
     * Codes stored for each payment type; UNKNOWN uses -1 so it cannot collide with a real code
     * 0..4.
     */
    public enum PCMPaymentType {
        CASH(0),
        MONEY_TRANSFER(1),
        CHECK(2),
        CARD(3),
        OTHER(4),
        UNKNOWN(-1);

        private int typ;

        private PCMPaymentType(int typ) {
            this.typ = typ;
        }

        public int getTyp() {
            return typ;
        }
    }

    UdrIdentifier getId();

    boolean isDeleted();

    boolean isReadOnly();

    /**
     * When keepId is false the copy carries a null identifier, so writing it creates a new record.
     */
    IPaymentForm duplicate(boolean keepId);

    String getName();

    void setName(String name);

    PaymentType getType();

    void setType(PaymentType typ);

    boolean isChangeAllowed();

    void setChangeAllowed(boolean changeAllowed);

    UdrStruct asUdr();

    /**
     * Called after a write with the stored record; a new form takes its identifier from it, and
     * the deleted flag is refreshed.
     */
    void setWriteResult(UdrStruct udr) throws UdrException;

    String getExternalId();

    void setExternalId(String externalId);

    String getPaymentServiceName();
    void setPaymentServiceName(String paymentServiceName);

    public String getCouponServiceName();
    public void setCouponServiceName(String couponServiceName);

    public boolean isRequiredAuthorization();
    public void setRequiredAuthorization(boolean locRequiredAuthorization);
}
