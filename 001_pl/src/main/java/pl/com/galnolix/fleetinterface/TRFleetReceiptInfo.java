/*
 * Holds one fleet receipt as a fixed set of header values plus an array of line items, and
 * converts it to and from an XML element tree. A receipt arrives in one of two ways. Any
 * IFleetReceiptInfo is turned into this concrete type by createInstance. A "receiptInfo" element
 * is parsed field by field by createFromXML, which hands each "item" child to TRFleetReceiptItem.
 * toXML is the reverse path and writes the same tags, though the customer ID and CKU can be read
 * in two spellings. Every field is final: the constructor sets it and it is only read afterwards.
 */
package pl.com.galnolix.fleetinterface;

import java.util.ArrayList;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * The getters return the stored references as they are, so the INumber, IDateTime and array values
 * are shared with whoever built the receipt.
 */
public class TRFleetReceiptInfo implements IFleetReceiptInfo {
    private final String cardCode;
    private final String cardTrack1;
    private final String cardTrack2;
    private final String cardTrack3;
    private final String customerCKU;
    private final String customerID;
    private final String receiptNo;
    /**
     * Uses the concrete item type rather than the interface, so toXML can call each item's
     * package-level toXML; getItems exposes this same array typed as IFleetReceiptItem[].
     */
    private final TRFleetReceiptItem[] items;
    private final INumber valueNet;
    private final INumber valueVat;
    private final INumber valueBrt;
    private final INumber valueDiscount;
    private final String carRegNo;
    private final String carDriverName;
    /**
     * This is a plain int, so unlike the text and number fields it cannot be null; createFromXML
     * needs a parsable whole number for it.
     */
    private final int carCounterValue;
    private final IDateTime receiptTime;
    private final ServiceType entryType;
    private final String authorisationCode;
    private final EAuthorisationType authorisationType;
    private final String carDriverCode;
    private final String currencyCode;
    /**
     * toXML writes this with the pattern "0.0000", while the four money amounts use "0.00".
     */
    private final INumber currencyRate;

    /**
     * The parameter order differs from the field order, and several neighbouring parameters share
     * a type (four card strings, four INumber amounts), so swapped arguments still compile;
     * createInstance and createFromXML both pass values in this order. No checks are made and
     * nulls are stored. toXML later calls methods on receiptTime, entryType, authorisationType,
     * currencyRate and the four value amounts, so these must be set on any receipt that will be
     * serialised.
     */
    public TRFleetReceiptInfo( String receiptNo,
                               IDateTime receiptTime, 
                               ServiceType entryType,
                               String cardCode,
                               String cardTrack1, 
                               String cardTrack2, 
                               String cardTrack3, 
                               String customerID, 
                               String customerCKU, 
                               String carRegNo, 
                               String carDriverName,
                               int carCounterValue,
                               INumber valueNet, 
                               INumber valueVat, 
                               INumber valueBrt, 
                               INumber valueDiscount, 
                               TRFleetReceiptItem[] items,
                               String authorisationCode,
                               EAuthorisationType authorisationType,
                               String carDriverCode,
                               String currencyCode,
                               INumber currencyRate ) {
        this.receiptNo = receiptNo;
        this.receiptTime = receiptTime;
        this.entryType = entryType;
        this.cardCode = cardCode;
        this.cardTrack1 = cardTrack1;
        this.cardTrack2 = cardTrack2;
        this.cardTrack3 = cardTrack3;
        this.customerID = customerID;
        this.customerCKU = customerCKU;
        this.valueNet = valueNet;
        this.valueVat = valueVat;
        this.valueBrt = valueBrt;
        this.valueDiscount = valueDiscount;
        this.items = items;
        this.carRegNo = carRegNo;
        this.carDriverName = carDriverName;
        this.carCounterValue = carCounterValue;
        this.authorisationCode = authorisationCode;
        this.authorisationType = authorisationType;
        this.carDriverCode = carDriverCode;
        this.currencyCode = currencyCode;
        this.currencyRate = currencyRate;
    }

    /**
     * Returns the argument itself, not a copy, when it already is a TRFleetReceiptInfo. Otherwise
     * it copies every getter into a new instance. In that case the receipt's getItems must return
     * a non-null array, and its length sets the size of the new item array.
     */
    static TRFleetReceiptInfo createInstance( IFleetReceiptInfo receipt ) {
        if ( receipt instanceof TRFleetReceiptInfo )
            return (TRFleetReceiptInfo) receipt;

        // Each item follows the same rule: a concrete item is reused as it is, and any other is
        // rebuilt by TRFleetReceiptItem.createInstance, keeping its position. Example: a
        // two-element array holding one TRFleetReceiptItem and one other implementation yields the
        // first object unchanged at index 0 and a new copy at index 1.
        TRFleetReceiptItem[] items = new TRFleetReceiptItem[ receipt.getItems().length ];
        for ( int i = 0; i < items.length; i++ )
            if ( receipt.getItems()[ i ] instanceof TRFleetReceiptItem )
                items[ i ] = (TRFleetReceiptItem) receipt.getItems()[ i ];
            else
                items[ i ] = TRFleetReceiptItem.createInstance( receipt.getItems()[ i ] );

        // The argument order here must follow the constructor signature, not the field list.
        return new TRFleetReceiptInfo(
            receipt.getIdReceiptNo(),
            receipt.getReceiptTime(),
            receipt.getEntryType(),
            receipt.getCardCode(),
            receipt.getCardTrack1(),
            receipt.getCardTrack2(),
            receipt.getCardTrack3(),
            receipt.getCustomerID(),
            receipt.getCustomerCKU(),
            receipt.getCarRegNo(),
            receipt.getCarDriverName(),
            receipt.getCarCounterValue(),
            receipt.getValueNet(),
            receipt.getValueVat(),
            receipt.getValueBrt(),
            receipt.getValueDiscount(),
            items,
            receipt.getAuthorisationCode(),
            receipt.getAuthorisationType(),
            receipt.getCarDriverCode(),
            receipt.getCurrencyCode(),
            receipt.getCurrencyRate() );
    }

    /**
     * Reads each header field from a named subelement, parses the text into typed values and then
     * builds the items from the "items" subelement. Any Throwable raised on the way aborts the
     * whole receipt and is rethrown as EFleetInterfaceException with the original as cause. This
     * covers a bad number, an unknown enum name, an unparsable date and a failing item.
     */
    static TRFleetReceiptInfo createFromXML( IXMLElement elementReceiptInfo )
            throws EFleetInterfaceException {
        try {
			String eReceiptNo = elementReceiptInfo.getSubelementValueNoThrow( "receiptNo" );
            IDateTime eReceiptTime = TDateTimeFactory
					.createDateTimeUnified(elementReceiptInfo
							.getSubelementValueNoThrow("receiptTime"));
            // Enum valueOf needs the exact, case-sensitive constant name. toXML writes
            // entryType.toString(), so a round trip holds only while that returns the name.
            ServiceType eEntryType = ServiceType.valueOf(
                                            elementReceiptInfo
                                            .getSubelementValueNoThrow( "entryType" ) );
            String eCardCode = elementReceiptInfo.getSubelementValueNoThrow( "cardCode" );
            String eCardTrack1 = elementReceiptInfo.getSubelementValueNoThrow( "cardTrack1" );
            String eCardTrack2 = elementReceiptInfo.getSubelementValueNoThrow( "cardTrack2" );
            String eCardTrack3 = elementReceiptInfo.getSubelementValueNoThrow( "cardTrack3" );
            // Two spellings are accepted for these two fields. toXML writes the second spelling,
            // so XML produced by this class is read through the fallback.
            String eCustomerID = getSubelementValueEither( elementReceiptInfo, "customerID", "customerId" );
            String eCustomerCKU = getSubelementValueEither( elementReceiptInfo, "customerCKU", "customerCku" );
            String eCarRegNo = elementReceiptInfo.getSubelementValueNoThrow( "carRegNo" );
            String eCarDriverName = elementReceiptInfo.getSubelementValueNoThrow( "carDriverName" );
            // Integer.valueOf throws NumberFormatException on null, empty, fractional or
            // out-of-range text such as "12.5", which ends in the catch below.
            int eCarCounterValue = Integer.valueOf( elementReceiptInfo
                                           .getSubelementValueNoThrow( "carCounterValue" ) );
            INumber eValueNet = TNumbersFactory.createNumber( elementReceiptInfo
                                                        .getSubelementValueNoThrow( "valueNet" ) );
            INumber eValueVat = TNumbersFactory.createNumber( elementReceiptInfo
                                                        .getSubelementValueNoThrow( "valueVat" ) );
            INumber eValueBrt = TNumbersFactory.createNumber( elementReceiptInfo
                                                        .getSubelementValueNoThrow( "valueBrt" ) );
            INumber eValueDiscount = TNumbersFactory.createNumber( elementReceiptInfo
                                                       .getSubelementValueNoThrow( "valueDiscount" ) );
            // Only children named "item" become items, and they keep document order; any other
            // child of "items" is skipped. An "items" element with no children gives an empty
            // array, not null.
            ArrayList<TRFleetReceiptItem> items = new ArrayList<TRFleetReceiptItem>();
            for ( IXMLElement elementItem : elementReceiptInfo.getSubelement( "items" )
                                                                .getSubelements() )
                if ( elementItem.getName().equals( "item" ) )
                    items.add( TRFleetReceiptItem.createFromXML( elementItem ) );
            // The array is sized exactly items.size(), so eItems has no trailing null slots.
            TRFleetReceiptItem[] eItems = items
                                       .toArray( new TRFleetReceiptItem[ items.size() ] );
            String authorisationCode = elementReceiptInfo
                            .getSubelementValueNoThrow( "authorisationCode" );
            // authorisationType follows the same exact-name rule as entryType, and toXML likewise
            // writes it with toString().
            EAuthorisationType authorisationType = EAuthorisationType.valueOf( elementReceiptInfo
                    .getSubelementValueNoThrow( "authorisationType" ) );
            String carDriverCode = elementReceiptInfo
                            .getSubelementValueNoThrow( "carDriverCode" );
            String currencyCode = elementReceiptInfo
                                    .getSubelementValueNoThrow( "currencyCode" );
            INumber currencyRate = TNumbersFactory.createNumber( elementReceiptInfo
                                            .getSubelementValueNoThrow( "currencyRate" ) );

            return new TRFleetReceiptInfo(
                    eReceiptNo,
                    eReceiptTime,
                    eEntryType,
                    eCardCode,
                    eCardTrack1,
                    eCardTrack2,
                    eCardTrack3,
                    eCustomerID,
                    eCustomerCKU,
                    eCarRegNo,
                    eCarDriverName,
                    eCarCounterValue,
                    eValueNet,
                    eValueVat,
                    eValueBrt,
                    eValueDiscount,
                    eItems,
                    authorisationCode,
                    authorisationType,
                    carDriverCode,
                    currencyCode,
                    currencyRate );
        } catch ( Throwable error ) {
            // Every field gets the same message, so only the cause chain shows which value failed.
            throw new EFleetInterfaceException( "Nieprawidłowe pole", error );
        }
    }

    /**
     * Returns the value under name unless it is null or empty. In that case it tries altName and
     * returns that value only if it has content. Example: name empty and altName "C42" gives
     * "C42"; both empty gives back the original empty value from name.
     */
    private static String getSubelementValueEither( IXMLElement element, String name, String altName ) {
        String value = element.getSubelementValueNoThrow( name );
        if ( value == null || value.isEmpty() ) {
            String altValue = element.getSubelementValueNoThrow( altName );
            if ( altValue != null && !altValue.isEmpty() )
                return altValue;
        }
        return value;
    }

    /**
     * Builds a new "receiptInfo" element on each call, with one text subelement per field, then an
     * "items" element holding each item's own "item" element in array order. The element order
     * here differs from the order createFromXML reads in (carDriverCode comes before
     * carDriverName). The reader asks for each subelement by its name, so the order does not
     * affect it.
     */
    TXMLElement toXML() {
        TXMLElement retValue = new TXMLElement( "receiptInfo", "" );
        retValue.addSubElement( "receiptNo", receiptNo );
        // createFromXML parses this unified date-time text back with createDateTimeUnified.
        retValue.addSubElement( "receiptTime", receiptTime.toStringUnified() );
        retValue.addSubElement( "entryType", entryType.toString() );
        retValue.addSubElement( "cardCode", cardCode );
        retValue.addSubElement( "cardTrack1", cardTrack1 );
        retValue.addSubElement( "cardTrack2", cardTrack2 );
        retValue.addSubElement( "cardTrack3", cardTrack3 );
        // These two are written in the "customerId"/"customerCku" spelling, which createFromXML
        // reaches only through getSubelementValueEither's fallback.
        retValue.addSubElement( "customerId", customerID );
        retValue.addSubElement( "customerCku", customerCKU );
        retValue.addSubElement( "carRegNo", carRegNo );
        retValue.addSubElement( "carDriverCode", carDriverCode );
        retValue.addSubElement( "carDriverName", carDriverName );
        retValue.addSubElement( "carCounterValue", String.valueOf( carCounterValue ) );
        retValue.addSubElement( "authorisationCode", authorisationCode );
        retValue.addSubElement( "authorisationType", authorisationType.toString() );
        // All four money amounts share the pattern "0.00".
        retValue.addSubElement( "valueNet", valueNet.toStringFormatted( "0.00" ) );
        retValue.addSubElement( "valueVat", valueVat.toStringFormatted( "0.00" ) );
        retValue.addSubElement( "valueBrt", valueBrt.toStringFormatted( "0.00" ) );
        retValue.addSubElement( "valueDiscount", valueDiscount.toStringFormatted( "0.00" ) );
        retValue.addSubElement( "currencyCode", currencyCode );
        retValue.addSubElement( "currencyRate", currencyRate.toStringFormatted( "0.0000" ) );

        // elementy
        TXMLElement itemsElement = new TXMLElement( "items", "" );
        // The loop needs a non-null items array; createInstance and createFromXML always supply
        // one.
        for ( TRFleetReceiptItem item : items )
            itemsElement.addSubElement( item.toXML() );
        retValue.addSubElement( itemsElement );

        return retValue;
    }

    @Override
    public String getCardCode() {
        return cardCode;
    }

    @Override
    public String getCardTrack1() {
        return cardTrack1;
    }

    @Override
    public String getCardTrack2() {
        return cardTrack2;
    }

    @Override
    public String getCardTrack3() {
        return cardTrack3;
    }

    @Override
    public String getCustomerCKU() {
        return customerCKU;
    }

    @Override
    public String getCustomerID() {
        return customerID;
    }

    /**
     * The interface method name differs from the field: this returns receiptNo, the value held
     * under the "receiptNo" tag.
     */
    @Override
    public String getIdReceiptNo() {
        return receiptNo;
    }

    /**
     * Returns the stored TRFleetReceiptItem array itself, typed as the interface array, so changes
     * to its elements reach this receipt. Because Java arrays are covariant, storing an
     * IFleetReceiptItem of another class into it throws ArrayStoreException.
     */
    @Override
    public IFleetReceiptItem[] getItems() {
        return items;
    }

    @Override
    public INumber getValueNet() {
        return valueNet;
    }

    @Override
    public INumber getValueVat() {
        return valueVat;
    }

    @Override
    public INumber getValueBrt() {
        return valueBrt;
    }

    @Override
    public INumber getValueDiscount() {
        return valueDiscount;
    }

    @Override
    public String getCarRegNo() {
        return carRegNo;
    }

    @Override
    public int getCarCounterValue() {
        return carCounterValue;
    }

    @Override
    public String getCarDriverName() {
        return carDriverName;
    }

    @Override
    public String getAuthorisationCode() {
        return authorisationCode;
    }

    @Override
    public EAuthorisationType getAuthorisationType() {
        return authorisationType;
    }

    @Override
    public String getCarDriverCode() {
        return carDriverCode;
    }

    @Override
    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public INumber getCurrencyRate() {
        return currencyRate;
    }

    /**
     * Returns the same IDateTime object that was passed in or parsed from "receiptTime".
     */
    @Override
    public IDateTime getReceiptTime() {
        return receiptTime;
    }

    /**
     * Returns the ServiceType that was passed in or parsed by name from "entryType".
     */
    @Override
    public ServiceType getEntryType() {
        return entryType;
    }
}
