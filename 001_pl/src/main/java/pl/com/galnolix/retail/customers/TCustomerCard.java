/*
 * Holds one customer card: its code, lock flag, stored expiry date, card type and deleted flag,
 * plus an identifier that stays null until a stored record supplies one. Each constructor that
 * takes a code, and setCardCode, asks the format source for a format compatible with that code and
 * keeps a duplicate of it; if the lookup throws ECustomerException the format is null. Customer
 * code, expiry and discount level are parsed from the code by that format, and fall back to the
 * raw code, the stored date or -1. asUdr writes the record that the UdrStruct constructor reads,
 * with the derived customer code added.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TCustomerCard implements ICustomerCard {

    /**
     * Null identifier for a card that is not yet stored; only the UdrStruct constructor and
     * duplicate(true) give it a real one.
     */
    private UdrIdentifier DbId = null;
    ICustomerCardFormat format = null;
    private boolean Deleted = false;
    private String kodkarty = "";
    private boolean blokada = false;
    /**
     * Expiry kept on the card itself; getValidUntil returns it only when the format gives no date.
     */
    private IDateTime loc_date = null;
    /**
     * Years added to the current year to get a new card's default expiry.
     */
    private final int YEAR_SHIFT = 4;
    private int kartType = 0;
    private ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs = null;

    /**
     * The default expiry is 31 December of the current year plus YEAR_SHIFT, so a card created in
     * year Y runs to the end of Y+4. No format is resolved because there is no code yet.
     */
    TCustomerCard(ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs) {
        this.locCardFmtDs = locCardFmtDs;
        DbId = UdrFactory.createNullIdentifier();
        Deleted = false;
        kodkarty = "";
        try {
            IDateTime today = TDateTimeFactory.createDateTime();
            loc_date = TDateTimeFactory.createDateTime(today.getYear() + YEAR_SHIFT, 12, 31);
        } catch (EInvalidDateTimeException e) {
            // If building that date fails, the current date-time is used instead.
            loc_date = TDateTimeFactory.createDateTime();
        }
    }

    TCustomerCard(String kodkarty, ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs, IDateTime loc_date) {
        this.locCardFmtDs = locCardFmtDs;
        DbId = UdrFactory.createNullIdentifier();
        Deleted = false;
        this.kodkarty = kodkarty;
        this.loc_date = loc_date;
        try {
            // The card keeps a duplicate of the found format; a failed lookup leaves it without
            // one, and the getters then use their fallbacks.
            format = this.locCardFmtDs.getCompatibleCustomerCardFormat(kodkarty).duplicate(true);
        } catch (ECustomerException e) {
            format = null;
        }
    }

    /**
     * Unlike the constructor above, this one sets no expiry, so loc_date stays null and
     * isValidUntil returns false when no format is found.
     */
    TCustomerCard(String kodkarty, ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs) {
        this.locCardFmtDs = locCardFmtDs;
        DbId = UdrFactory.createNullIdentifier();
        Deleted = false;
        this.kodkarty = kodkarty;
        try {
            format = this.locCardFmtDs.getCompatibleCustomerCardFormat(kodkarty).duplicate(true);
        } catch (ECustomerException e) {
            format = null;
        }
    }

    /**
     * CustomerCardId, CardCode, Lock and IsDeleted are read as required fields, and Date and
     * CardType only when present. A UdrException is printed and swallowed, which leaves the card
     * holding whatever fields were read before the failure.
     */
    TCustomerCard(UdrStruct udrcard, ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs) {
        try {
            this.locCardFmtDs = locCardFmtDs;
            DbId = udrcard.getFieldIdentifierValue("CustomerCardId").duplicateUdr();
            kodkarty = new String(udrcard.getFieldStringValue("CardCode"));
            blokada = new Boolean(udrcard.getFieldBooleanValue("Lock")).booleanValue();
            if (udrcard.hasField("Date")) {
                loc_date = TDateTimeFactory.createDateTime(udrcard.getFieldDateValue("Date"));
            }
            Deleted = udrcard.getFieldBooleanValue("IsDeleted");
            try {
                format = this.locCardFmtDs.getCompatibleCustomerCardFormat(kodkarty).duplicate(true);
            } catch (ECustomerException e) {
                format = null;
            }

            if (udrcard.hasField("CardType")) {
                kartType = udrcard.getFieldIntegerValue("CardType");
            }

        } catch (UdrException ue) {
            ue.printStackTrace();
        }
    }

    public UdrStruct asUdr() {
        TBasicUdrStruct result = new TBasicUdrStruct();

        result.addIdentifierValue("CustomerCardId", DbId.duplicateUdr());
        result.addStringValue("CardCode", new String(kodkarty));
        result.addIntegerValue("CardType", new Integer(kartType));
        result.addBooleanValue("Lock", new Boolean(blokada));
        // Date is written only when set, which matches the optional read in the UdrStruct
        // constructor.
        if (loc_date != null) {
            result.addDateValue("Date", TDateTimeFactory.createDateTime(loc_date).getTime());
        }
        result.addBooleanValue("IsDeleted", new Boolean(Deleted));
        // Derived field: the customer code parsed by the format, or the card code itself.
        result.addStringValue("CustomerCode", getCustomerCode());
        return result;
    }

    public ICustomerCard duplicate(boolean Copy) {
        // The helper constructor fills in a default expiry and a null identifier. The assignments
        // below then overwrite everything except the identifier.
        TCustomerCard dest = new TCustomerCard(locCardFmtDs);
        if (format != null) {
            dest.format = format.duplicate(true);
        } else {
            dest.format = null;
        }
        dest.kodkarty = new String(kodkarty);
        dest.Deleted = new Boolean(Deleted);
        dest.blokada = new Boolean(blokada);
        if (loc_date != null) {
            dest.loc_date = TDateTimeFactory.createDateTime(loc_date);
        } else {
            dest.loc_date = null;
        }
        dest.kartType = new Integer(kartType);
        // Without Copy the duplicate keeps a null identifier, so it stands for a new card that is
        // not yet stored.
        if (Copy) {
            dest.DbId = DbId.duplicateUdr();
        }
        return dest;
    }

    public UdrIdentifier getId() {
        return DbId.duplicateUdr();
    }

    public boolean isDeleted() {
        return Deleted;
    }

    public String getCardCode() {
        return new String(kodkarty);
    }

    public String getCustomerCode() {
        // Falls back to the full card code when there is no format, when the format has no
        // customer-code part, or when the code does not fit the format's pattern.
        if ((format != null) && (format.isCustomerCodeAvailable())) {
            try {
                return new String(format.getCustomerCode(kodkarty));
            } catch (CustomerInvalidParameterException e) {
            }
        }
        return new String(kodkarty);
    }

    public IDateTime getValidUntil() {
        // The date parsed from the code takes precedence over loc_date. A value given to
        // setValidUntil only shows here when the format has no date part or parsing fails.
        if ((format != null) && (format.isValidUntilDateAvailable())) {
            try {
                return format.getValidUntilDate(kodkarty);
            } catch (CustomerInvalidParameterException e) {
            }
        }
        return loc_date;
    }

    public int getDiscountLevel() {
        if ((format != null) && (format.isDiscountLevelAvailable())) {
            try {
                return format.getDiscountLevel(kodkarty);
            } catch (CustomerInvalidParameterException e) {
            }
        }
        // -1 means no discount level could be read from the code.
        return -1;
    }

    public boolean isDisabled() {
        return blokada;
    }

    /**
     * Changing the code resolves the format again, so the derived values follow the new code.
     */
    public void setCardCode(String cardCode) {
        kodkarty = cardCode;
        try {
            format = locCardFmtDs.getCompatibleCustomerCardFormat(kodkarty).duplicate(true);
        } catch (ECustomerException err) {
            format = null;
        }
    }

    public boolean isDiscountLevel() {

        if (format == null) {
            return false;
        } else {
            return format.isDiscountLevelAvailable();
        }
    }

    /**
     * With a format, the answer depends only on whether the format has a date part, even when
     * loc_date is set.
     */
    public boolean isValidUntil() {
        if (format == null) {
            if (loc_date == null) {
                return false;
            } else {
                return true;
            }

        } else {
            return format.isValidUntilDateAvailable();
        }
    }

    public boolean isCardFormat() {
        if (format != null) {
            return true;
        }
        return false;
    }

    public void setDisabled(boolean disabled) {
        blokada = disabled;
    }

    public void setValidUntil(IDateTime value) {
        loc_date = value;
    }

    public boolean isReadOnly() {
        return false;
    }

    public int getCardType() {
        return kartType;
    }

    public void setCardType(int type) {
        kartType = type;
    }
}
