/*
 * Describes one card format. It holds a position mask over the card code; pattern strings for the
 * customer-code, discount-level and expiry-date parts; and a prefix, a control string, a name and
 * a code type. A mask character picks the part that a position of the card code belongs to: '2'
 * for customer code, '3' for date, '4' for discount level. Each getter walks the mask, checks each
 * chosen card character against the next pattern character with test, and collects the matches.
 * The inner TCardFormatMask reads the enclosing object's fields live, so setFormatMask and
 * duplicate take effect through it; asUdr and the UdrStruct constructor move the same fields to
 * and from a record.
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

class TCustomerCardFormat implements ICustomerCardFormat {

    private UdrIdentifier DbId = null;
    private Boolean IsDeleted = false;
    private Boolean IsReadOnly = false;
    private ICardFormatMask maska = null;
    private String kod = "";
    private String data = "";
    private String rabat = "";
    private String mask = "";
    private String prefix = "";
    private String kontrola = "";
    private String locName = "";
    /**
     * Stored in records as 0 or 1 through TypToInt and IntToTyp.
     */
    private CardCodeType typkodu = CardCodeType.EAN13;

    // Checks a card code character against a mask character; typ '3' marks date segments
    private boolean test(int typ, char mask, char value, boolean ToValue) {
        // With ToValue set, the card character must equal the mask character exactly.
        if (ToValue) {
            if (mask == value) {
                return true;
            } else {
                return false;
            }
        } else {
            // Date patterns: 'y', 'm', 'd' and 'D' accept only digits, and any other pattern
            // character rejects.
            if (typ == '3')
            {
                switch (mask) {
                    case 'y':
                        if (Character.isDigit(value)) {
                            return true;
                        }
                        break;
                    case 'm':
                        if (Character.isDigit(value)) {
                            return true;
                        }
                        break;
                    case 'd':
                        if (Character.isDigit(value)) {
                            return true;
                        }
                        break;
                    case 'D':
                        if (Character.isDigit(value)) {
                            return true;
                        }
                        break;
                    default:
                        return false;
                }
            } else {
                // Other patterns: 'c' and 'C' accept a letter or digit, and 'd' and 'D' accept a
                // digit. Any other character must match literally, so a pattern can fix constant
                // characters.
                switch (mask) {
                    case 'c':
                        if (Character.isLetterOrDigit(value)) {
                            return true;
                        }
                        break;
                    case 'C':
                        if (Character.isLetterOrDigit(value)) {
                            return true;
                        }
                        break;
                    case 'd':
                        if (Character.isDigit(value)) {
                            return true;
                        }
                        break;
                    case 'D':
                        if (Character.isDigit(value)) {
                            return true;
                        }
                        break;
                    default:
                        if (mask == value) {
                            return true;
                        } else {
                            return false;
                        }
                }
            }
        }
        // Reached when a case above breaks, meaning the character was not of the required class.
        return false;
    }

    /**
     * Starts with a null identifier and empty pattern strings, so every availability check returns
     * false until setFormatMask is called.
     */
    TCustomerCardFormat() {
        DbId = UdrFactory.createNullIdentifier();
        maska = new TCardFormatMask();
    }

    /**
     * Every field except Control is required, and a missing one becomes a
     * CustomerInvalidParameterException. A missing Control becomes an empty string.
     */
    TCustomerCardFormat(UdrStruct custcE) throws CustomerInvalidParameterException {
        try {
            DbId = custcE.getFieldIdentifierValue("CustomerCardFormatId");
            IsDeleted = custcE.getFieldBooleanValue("IsDeleted");
            IsReadOnly = custcE.getFieldBooleanValue("IsReadOnly");
            locName = custcE.getFieldStringValue("Name");
            mask = custcE.getFieldStringValue("Mask");
            kod = custcE.getFieldStringValue("Code");
            rabat = custcE.getFieldStringValue("Discount");
            prefix = custcE.getFieldStringValue("Prefix");
            data = custcE.getFieldStringValue("Date");
            typkodu = IntToTyp(custcE.getFieldIntegerValue("CodeType"));
            maska = new TCardFormatMask();
            try {
                kontrola = custcE.getFieldStringValue("Control");
            } catch (UdrException uie) {
                kontrola = "";
            }
        } catch (UdrException uie) {
            throw new CustomerInvalidParameterException(Messages.getInstance().getString("TCustomerCardFormat.Blad_tworzenia_klasy_formatu_kart_klienta"), uie);
        }
    }


    /**
     * Without clone the copy keeps the null identifier from the no-argument constructor, so it is
     * written as a new format.
     */
    public ICustomerCardFormat duplicate(boolean clone) {
        TCustomerCardFormat dest = new TCustomerCardFormat();
        // The copy gets its own mask view, which reads the copy's fields, so the copy's getters
        // return the copied values.
        dest.maska = dest.new TCardFormatMask();
        dest.mask = mask;
        dest.prefix = prefix;
        dest.data = data;
        dest.kod = kod;
        dest.rabat = rabat;
        dest.kontrola = kontrola;
        dest.typkodu = typkodu;
        dest.locName = locName;
        dest.IsDeleted = IsDeleted;
        dest.IsReadOnly = IsReadOnly;
        if (clone) {
            dest.DbId = DbId.duplicateUdr();
        }
        return dest;
    }

    public UdrIdentifier getId() {
        return DbId.duplicateUdr();
    }

    public boolean isDeleted() {
        return IsDeleted;
    }

    /**
     * Only the strings are copied from NewMask; getFormatMask afterwards returns a view of this
     * object, not NewMask itself.
     */
    public void setFormatMask(ICardFormatMask NewMask) throws CustomerInvalidParameterException {
        maska = new TCardFormatMask();
        mask = NewMask.getMask();
        data = NewMask.getValidUntilValue();
        rabat = NewMask.getDiscountLevelValue();
        kod = NewMask.getCustomerCodeValue();
        prefix = NewMask.getPrefixValue();
        kontrola = NewMask.getControlValue();
    }

    public ICardFormatMask getFormatMask() {
        return maska;
    }

    public void setCardCodeType(CardCodeType value) {
        typkodu = value;
    }

    public CardCodeType getCardCodeType() {
        return typkodu;
    }

    /**
     * A part counts as available when its pattern string is non-empty; the date and discount
     * checks below follow the same rule.
     */
    public boolean isCustomerCodeAvailable() {
        if (maska.getCustomerCodeValue().length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Example: mask "1122220" with customer-code pattern "dddd" and card code "5901234" takes
     * positions 2 to 5 and returns "0123". A letter at one of those positions would throw.
     */
    public String getCustomerCode(String cardCode) throws CustomerInvalidParameterException {
        String result = "";
        char letter;
        int ile = 0;
        for (int a = 0; a < maska.getMask().length(); a++) {
            letter = maska.getMask().charAt(a);
            if (letter == '2') {
                // A card code shorter than a '2' position throws. '2' positions beyond the
                // pattern's length are skipped without a check.
                if (cardCode.length() > a) {
                    letter = cardCode.charAt(a);
                    if (maska.getCustomerCodeValue().length() > ile) {
                        if (test('2', maska.getCustomerCodeValue().charAt(ile++), letter, false)) {
                            result = result + letter;
                        } else {
                            throw new CustomerInvalidParameterException(Messages.getInstance().getString("TCustomerCardFormat.Bledny_kod_pracownika"));
                        }
                    }
                } else {
                    throw new CustomerInvalidParameterException(Messages.getInstance().getString("TCustomerCardFormat.Bledny_kod_pracownika"));
                }
            }
        }
        return new String(result);
    }

    public boolean isValidUntilDateAvailable() {
        if (maska.getValidUntilValue().length() == 0) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Positions marked '3' are matched in order against the date pattern. Digits under 'y', 'm'
     * and 'd' are collected, while 'D' is checked as a digit but not used.
     */
    public IDateTime getValidUntilDate(String cardCode) throws CustomerInvalidParameterException {
        IDateTime now = TDateTimeFactory.createDateTime();
        int year = 2006;
        int month = 12;
        int day = 31;
        String year_s = "";
        String month_s = "";
        String day_s = "";
        char letter;
        int ile = 0;
        for (int a = 0; a < maska.getMask().length(); a++) {
            letter = maska.getMask().charAt(a);
            if (letter == '3') {
                if (cardCode.length() > a) {
                    if (maska.getValidUntilValue().length() > ile) {
                        letter = maska.getValidUntilValue().charAt(ile++);
                        if (test('3', letter, cardCode.charAt(a), false)) {
                            switch (letter) {
                                case 'y':
                                    year_s = year_s + cardCode.charAt(a);
                                    break;
                                case 'm':
                                    month_s = month_s + cardCode.charAt(a);
                                    break;
                                case 'd':
                                    day_s = day_s + cardCode.charAt(a);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            throw new CustomerInvalidParameterException(Messages.getInstance().getString("TCustomerCardFormat.Bledna_data"));
                        }
                    }
                } else {
                    throw new CustomerInvalidParameterException(Messages.getInstance().getString("TCustomerCardFormat.Bledna_data"));
                }
            }
        }
        // A four-digit year is taken as is, any other length is added to 2000, and no digits mean
        // the current year. Example: mask "1333300", pattern "yymm" and code "5450200" give year
        // 2045 and month 2.
        if (year_s.length() == 0) {
            year = now.getYear();
        } else {
            if (year_s.length() == 4) {
                year = new Integer(year_s);
            }
            else {
                year = 2000 + new Integer(year_s);
            }
        }

        // With no month digits, the current month is used.
        if (month_s.length() == 0) {
            month = now.getMonth();
        } else {
            month = new Integer(month_s);
        }
        if (day_s.length() == 0)
        {
            // No day in the code: use the last valid day of the month
            day = 1;
            // Tries 31 downward and keeps the first day the date factory accepts, so month 2 of
            // 2045 gives 28. If no day is accepted, day stays 1 and the final build below decides.
            for (int x = 31; x >= 1; x--) {
                try {
                    TDateTimeFactory.createDateTime(year, month, x);
                    day = x;
                    break;
                } catch (EInvalidDateTimeException e) {
                }
            }
        } else {
            day = new Integer(day_s);
        }
        try {
            return TDateTimeFactory.createDateTime(year, month, day);
        } catch (EInvalidDateTimeException e) {
            // Any date the factory rejects is reported as a CustomerInvalidParameterException.
            throw new CustomerInvalidParameterException(Messages.getInstance().getString("TCustomerCardFormat.Blad_konwersji_daty"), e);
        }
    }

    public boolean isDiscountLevelAvailable() {
        if (maska.getDiscountLevelValue().length() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Works like getCustomerCode over the '4' positions, then parses the collected characters as a
     * decimal integer. Example: mask "14400" with pattern "dd" and code "70500" collects "05" and
     * returns 5.
     */
    public int getDiscountLevel(String cardCode) throws CustomerInvalidParameterException {
        String result = "";
        char letter;
        int ile = 0;
        for (int a = 0; a < maska.getMask().length(); a++) {
            letter = maska.getMask().charAt(a);
            if (letter == '4') {
                if (cardCode.length() > a) {
                    letter = cardCode.charAt(a);
                    if (maska.getDiscountLevelValue().length() > ile) {
                        if (test('4', maska.getDiscountLevelValue().charAt(ile++), letter, false)) {
                            result = result + letter;
                        } else {
                            throw new CustomerInvalidParameterException(Messages.getInstance().getString("TCustomerCardFormat.Bledny_poziom_rabatu"));
                        }
                    }
                } else {
                    throw new CustomerInvalidParameterException(Messages.getInstance().getString("TCustomerCardFormat.Bledny_poziom_rabatu"));
                }
            }
        }
        // -1 means nothing was collected, for example when the mask has no '4' positions or the
        // pattern is empty.
        if (result.length() == 0) {
            return (-1);
        } else {
            return new Integer(result);
        }
    }

    /**
     * Maps the code type to its stored integer. IntToTyp reverses the mapping and turns any
     * unknown integer into EAN13.
     */
    private int TypToInt(CardCodeType typ) {
        switch (typ) {
            case EAN13:
                return 0;
            case PLAIN_TEXT:
                return 1;
        }
        return 0;
    }

    private CardCodeType IntToTyp(int i) {
        switch (i) {
            case 0:
                return CardCodeType.EAN13;
            case 1:
                return CardCodeType.PLAIN_TEXT;
        }
        return CardCodeType.EAN13;
    }

    /**
     * Reads the enclosing format's current fields on each call and returns fresh strings, so it
     * holds no values of its own.
     */
    private class TCardFormatMask implements ICardFormatMask {

        public String getCustomerCodeValue() {
            return new String(kod);
        }

        public String getDiscountLevelValue() {
            return new String(rabat);
        }

        public String getMask() {
            return new String(mask);
        }

        public String getPrefixValue() {
            return new String(prefix);
        }

        public String getValidUntilValue() {
            return new String(data);
        }

        public String getControlValue() {
            return new String(kontrola);
        }
    }

    public boolean isReadOnly() {
        return IsReadOnly;
    }

    /**
     * Writes the same fields the UdrStruct constructor reads, with the code type stored as its
     * integer.
     */
    public UdrStruct asUdr() {
        TBasicUdrStruct result = new TBasicUdrStruct();
        result.addIdentifierValue("CustomerCardFormatId", DbId.duplicateUdr());
        result.addBooleanValue("IsDeleted", new Boolean(IsDeleted));
        result.addBooleanValue("IsReadOnly", new Boolean(IsReadOnly));
        result.addStringValue("Name", new String(locName));
        result.addStringValue("Mask", new String(mask));
        result.addStringValue("Prefix", new String(prefix));
        result.addStringValue("Code", new String(kod));
        result.addStringValue("Discount", new String(rabat));
        result.addStringValue("Date", new String(data));
        result.addIntegerValue("CodeType", new Integer(TypToInt(typkodu)));
        result.addStringValue("Control", new String(kontrola));
        return result;
    }

    /**
     * Takes the identifier from a write result only while this format has none yet, so an existing
     * identifier is never replaced. The deleted flag is refreshed on every call.
     */
    public void setWriteResult(UdrStruct udrwr) throws UdrException {
        if (DbId.isNull()) {
            DbId = udrwr.getFieldIdentifierValue("CustomerCardFormatId").duplicateUdr();
        }
        IsDeleted = udrwr.getFieldBooleanValue("IsDeleted").booleanValue();
    }
}
