/*
 * Holds one line of a fleet receipt as final fields: the product, its prices, the line amounts and
 * the spot data. It converts that line between the IFleetReceiptItem interface, an "item" XML
 * element and this concrete type. TRFleetReceiptInfo drives all three paths. Its createInstance
 * calls createInstance here for foreign items, its createFromXML calls createFromXML for each
 * "item" child, and its toXML appends each item's toXML output. Both factory methods end in the
 * same 29-parameter constructor, so that parameter order is the contract they share.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;

/**
 * Nothing changes once an item is built. The getters return the stored references, so INumber and
 * IDateTime values are shared with the source they came from.
 */
public class TRFleetReceiptItem implements IFleetReceiptItem {
    private final String barcode;
    private final String acceptorCode;
    private final String cku;
    private final String groupCku;
    private final String groupId;
    private final String groupName;
    private final String id;
    /**
     * The field, the XML tag written by toXML and the getter getLineValueDiscountBrt use different
     * names, but all three refer to this one value.
     */
    private final INumber lineDiscountBrt;
    private final INumber linePriceBrt;
    private final INumber lineQuantity;
    private final INumber lineValueBrt;
    private final INumber lineValueNet;
    private final INumber lineValueVat;
    private final String nameLong;
    private final String nameShort;
    private final INumber price1Brt;
    private final INumber price2Brt;
    private final INumber price3Brt;
    private final INumber price4Brt;
    private final EPriceModifier priceModifier;
    private final INumber pricePurchaseNet;
    private final EProductType productType;
    /**
     * This value is read from and written to the XML tag "vat", not "vatRate".
     */
    private final INumber vatRate;
    private final String unitName;
    /**
     * This is a plain int, read with Integer.valueOf and written with String.valueOf. Nothing in
     * this class applies it to the amounts.
     */
    private final int precision;
    private final String spotCode;
    /**
     * This value is serialised as the same unified date-time text that createFromXML parses back,
     * as the receipt time is in TRFleetReceiptInfo.
     */
    private final IDateTime spotDateTime;
    private final INumber spotBaseNet;
    private final INumber spotPriceAddBrt;

    /**
     * Stores every argument as given, with no checks. The parameters run in groups: identity,
     * names, tax and type, product group, unit, prices, line values, spot data. That order differs
     * from the field order and from the toXML element order, so a new field must be added here, in
     * both factories and in toXML together. toXML calls methods on vatRate, priceModifier,
     * productType, spotDateTime and every INumber field, so these must be non-null for any item
     * that will be written.
     */
    public TRFleetReceiptItem(
            String itemID,
            String itemCKU,
            String itemBarcode,
            String itemAcceptorCode,
            String itemNameLong,
            String itemNameShort,
            INumber itemVatRate,
            EPriceModifier itemPriceModifier,
            EProductType itemProductType,
            String itemGroupCKU,
            String itemGroupID,
            String itemGroupName,
            String itemUnitName,
            int itemPrecision,
            INumber itemPricePurchaseNet,
            INumber itemPrice1Brt,
            INumber itemPrice2Brt,
            INumber itemPrice3Brt,
            INumber itemPrice4Brt,
            INumber itemLineDiscountBrt,
            INumber itemLinePriceBrt,
            INumber itemLineQuantity,
            INumber itemLineValueBrt,
            INumber itemLineValueNet,
            INumber itemLineValueVat,
            String itemSpotCode,
            IDateTime itemSpotDateTime,
            INumber itemSpotBaseNet,
            INumber itemSpotPriceAddBrt ) {
        id = itemID;
        cku = itemCKU;
        barcode = itemBarcode;
        acceptorCode = itemAcceptorCode;
        nameLong = itemNameLong;
        nameShort = itemNameShort;
        vatRate = itemVatRate;
        priceModifier = itemPriceModifier;
        productType = itemProductType;
        groupCku = itemGroupCKU;
        groupId = itemGroupID;
        groupName = itemGroupName;
        unitName = itemUnitName;
        precision = itemPrecision;
        pricePurchaseNet = itemPricePurchaseNet;
        price1Brt = itemPrice1Brt;
        price2Brt = itemPrice2Brt;
        price3Brt = itemPrice3Brt;
        price4Brt = itemPrice4Brt;
        lineDiscountBrt = itemLineDiscountBrt;
        linePriceBrt = itemLinePriceBrt;
        lineQuantity = itemLineQuantity;
        lineValueBrt = itemLineValueBrt;
        lineValueNet = itemLineValueNet;
        lineValueVat = itemLineValueVat;
        spotCode = itemSpotCode;
        spotDateTime = itemSpotDateTime;
        spotBaseNet = itemSpotBaseNet;
        spotPriceAddBrt = itemSpotPriceAddBrt;
    }

    /**
     * Returns the same object when it already is a TRFleetReceiptItem; otherwise it copies each
     * getter into a new item. The discount comes from getLineValueDiscountBrt and lands in the
     * itemLineDiscountBrt slot, twentieth in the list.
     */
    static TRFleetReceiptItem createInstance( IFleetReceiptItem item ) {
        if ( item instanceof TRFleetReceiptItem )
            return (TRFleetReceiptItem) item;

        return new TRFleetReceiptItem(
            item.getID(),
            item.getCKU(),
            item.getBarcode(),
            item.getAcceptorCode(),
            item.getNameLong(),
            item.getNameShort(),
            item.getVatRate(),
            item.getPriceModifier(),
            item.getProductType(),
            item.getGroupCKU(),
            item.getGroupID(),
            item.getGroupName(),
            item.getUnitName(),
            item.getPrecision(),
            item.getPricePurchaseNet(),
            item.getPrice1Brt(),
            item.getPrice2Brt(),
            item.getPrice3Brt(),
            item.getPrice4Brt(),
            item.getLineValueDiscountBrt(),
            item.getLinePriceBrt(),
            item.getLineQuantity(),
            item.getLineValueBrt(),
            item.getLineValueNet(),
            item.getLineValueVat(),
            item.getSpotCode(),
            item.getSpotDateTime(),
            item.getSpotBaseNet(),
            item.getSpotPriceAddBrt() );
    }

    /**
     * Parses one "item" element. Strings are taken as given, amounts go through
     * TNumbersFactory.createNumber, enums through valueOf, precision through Integer.valueOf and
     * the spot time through createDateTimeUnified. The first failure, or any other Throwable,
     * stops parsing and is rethrown as EFleetInterfaceException with the original as cause.
     * TRFleetReceiptInfo.createFromXML catches that and wraps it again, so the root cause sits two
     * levels down.
     */
    static TRFleetReceiptItem createFromXML( IXMLElement elementFleetReceiptItem )
            throws EFleetInterfaceException {
        try {
            String iID = elementFleetReceiptItem.getSubelementValueNoThrow( "id" );
            String iCKU = elementFleetReceiptItem.getSubelementValueNoThrow( "cku" );
            String iBarcode = elementFleetReceiptItem
                                            .getSubelementValueNoThrow( "barcode" );
            String iAcceptorCode = elementFleetReceiptItem
                                        .getSubelementValueNoThrow( "acceptorCode" );
            String iNameLong = elementFleetReceiptItem
                                        .getSubelementValueNoThrow( "nameLong" );
            String iNameShort = elementFleetReceiptItem
                                            .getSubelementValueNoThrow( "nameShort" );
            // The tag is "vat", matching what toXML writes for vatRate.
            INumber iVatRate = TNumbersFactory.createNumber(
                elementFleetReceiptItem.getSubelementValueNoThrow( "vat" ) );
            // valueOf needs the exact constant name. toXML writes toString(), so a round trip for
            // priceModifier and productType relies on that returning the name.
            EPriceModifier iPriceModifier = EPriceModifier.valueOf(
                    elementFleetReceiptItem.getSubelementValueNoThrow( "priceModifier" ) );
            EProductType iProductType = EProductType.valueOf(
                    elementFleetReceiptItem.getSubelementValueNoThrow( "productType" ) );
            String iGroupCKU = elementFleetReceiptItem
                                       .getSubelementValueNoThrow( "groupCku" );
            String iGroupID = elementFleetReceiptItem
                                         .getSubelementValueNoThrow( "groupId" );
            String iGroupName = elementFleetReceiptItem
                                         .getSubelementValueNoThrow( "groupName" );
            String iUnitName = elementFleetReceiptItem
                                         .getSubelementValueNoThrow( "unitName" );
            // Integer.valueOf rejects empty or fractional text: for example "2.0" throws
            // NumberFormatException and ends in the catch below.
            int iPrecision = Integer.valueOf(
                         elementFleetReceiptItem.getSubelementValueNoThrow( "precision" ) );
            INumber iPricePurchaseNet = TNumbersFactory.createNumber(
                    elementFleetReceiptItem.getSubelementValueNoThrow( "pricePurchaseNet" ) );
            INumber iPrice1Brt = TNumbersFactory.createNumber(
                           elementFleetReceiptItem.getSubelementValueNoThrow( "price1Brt" ) );
            INumber iPrice2Brt = TNumbersFactory.createNumber(
                           elementFleetReceiptItem.getSubelementValueNoThrow( "price2Brt" ) );
            INumber iPrice3Brt = TNumbersFactory.createNumber(
                           elementFleetReceiptItem.getSubelementValueNoThrow( "price3Brt" ) );
            INumber iPrice4Brt = TNumbersFactory.createNumber(
                           elementFleetReceiptItem.getSubelementValueNoThrow( "price4Brt" ) );
            // The line discount is read from "lineValueDiscountBrt", the name toXML writes, or
            // else from "lineDiscountBrt". The constructor position must stay in step with
            // createInstance.
            String eLineDiscountBrt = elementFleetReceiptItem
                                       .getSubelementValueNoThrow( "lineValueDiscountBrt" );
            if ( eLineDiscountBrt.isEmpty() )
                eLineDiscountBrt = elementFleetReceiptItem
                                       .getSubelementValueNoThrow( "lineDiscountBrt" );
            INumber iLineDiscountBrt = TNumbersFactory.createNumber( eLineDiscountBrt );
            INumber iLinePriceBrt = TNumbersFactory.createNumber(
                      elementFleetReceiptItem.getSubelementValueNoThrow( "linePriceBrt" ) );
            INumber iLineQuantity = TNumbersFactory.createNumber(
                       elementFleetReceiptItem.getSubelementValueNoThrow( "lineQuantity" ) );
            INumber iLineValueBrt = TNumbersFactory.createNumber(
                       elementFleetReceiptItem.getSubelementValueNoThrow( "lineValueBrt" ) );
            INumber iLineValueNet = TNumbersFactory.createNumber(
                       elementFleetReceiptItem.getSubelementValueNoThrow( "lineValueNet" ) );
            INumber iLineValueVat = TNumbersFactory.createNumber(
                           elementFleetReceiptItem.getSubelementValueNoThrow( "lineValueVat" ) );
            String iSpotCode = elementFleetReceiptItem
                                            .getSubelementValueNoThrow( "spotCode" );
            // The unified format here is the one toXML produces with toStringUnified.
            IDateTime iSpotDateTime = TDateTimeFactory
                    .createDateTimeUnified(elementFleetReceiptItem
                        .getSubelementValueNoThrow("spotDateTime"));
            INumber iSpotBaseNet = TNumbersFactory.createNumber(
                       elementFleetReceiptItem.getSubelementValueNoThrow( "spotBaseNet" ) );
            INumber iSpotPriceAddBrt = TNumbersFactory.createNumber(
                    elementFleetReceiptItem.getSubelementValueNoThrow( "spotPriceAddBrt" ) );

            // The arguments follow the constructor order. iLineDiscountBrt is twentieth, between
            // the four list prices and linePriceBrt.
            return new TRFleetReceiptItem(
                iID,
                iCKU,
                iBarcode,
                iAcceptorCode,
                iNameLong,
                iNameShort,
                iVatRate,
                iPriceModifier,
                iProductType,
                iGroupCKU,
                iGroupID,
                iGroupName,
                iUnitName,
                iPrecision,
                iPricePurchaseNet,
                iPrice1Brt,
                iPrice2Brt,
                iPrice3Brt,
                iPrice4Brt,
                iLineDiscountBrt,
                iLinePriceBrt,
                iLineQuantity,
                iLineValueBrt,
                iLineValueNet,
                iLineValueVat,
                iSpotCode,
                iSpotDateTime,
                iSpotBaseNet,
                iSpotPriceAddBrt );
        } catch ( Throwable error ) {
            // This is the same fixed message the receipt-level parser uses, so only the cause
            // tells which field failed.
            throw new EFleetInterfaceException( "Nieprawidłowe pole", error );
        }
    }

    /**
     * Builds a new "item" element on each call. Amounts and the VAT rate use the pattern "0.00",
     * while lineQuantity uses "0.000", one more decimal place. The element order (groupId before
     * groupCku, line values before the discount) need not match createFromXML, which asks for each
     * tag by name.
     */
    TXMLElement toXML() {
        TXMLElement retValue = new TXMLElement( "item", "" );
        retValue.addSubElement( "id", id );
        retValue.addSubElement( "cku", cku );
        retValue.addSubElement( "barcode", barcode );
        retValue.addSubElement( "acceptorCode", acceptorCode );
        retValue.addSubElement( "nameLong", nameLong );
        retValue.addSubElement( "nameShort", nameShort );
        retValue.addSubElement( "vat", vatRate.toStringFormatted( "0.00" ) );
        retValue.addSubElement( "priceModifier", priceModifier.toString() );
        retValue.addSubElement( "productType", productType.toString() );
        retValue.addSubElement( "groupId", groupId );
        retValue.addSubElement( "groupCku", groupCku );
        retValue.addSubElement( "groupName", groupName );
        retValue.addSubElement( "unitName", unitName );
        retValue.addSubElement( "precision", String.valueOf( precision ) );
        retValue.addSubElement( "pricePurchaseNet",
                                      pricePurchaseNet.toStringFormatted( "0.00" ) );
        retValue.addSubElement( "price1Brt", price1Brt.toStringFormatted( "0.00" ) );
        retValue.addSubElement( "price2Brt", price2Brt.toStringFormatted( "0.00" ) );
        retValue.addSubElement( "price3Brt", price3Brt.toStringFormatted( "0.00" ) );
        retValue.addSubElement( "price4Brt", price4Brt.toStringFormatted( "0.00" ));
        retValue.addSubElement( "linePriceBrt", linePriceBrt.toStringFormatted( "0.00" ) );
        // Quantities get a three-decimal pattern, unlike the two-decimal money values around them.
        retValue.addSubElement( "lineQuantity", lineQuantity.toStringFormatted( "0.000" ) );
        retValue.addSubElement( "lineValueNet", lineValueNet.toStringFormatted( "0.00" ) );
        retValue.addSubElement( "lineValueVat", lineValueVat.toStringFormatted( "0.00" ) );
        retValue.addSubElement( "lineValueBrt", lineValueBrt.toStringFormatted( "0.00" ) );
        retValue.addSubElement(
                "lineValueDiscountBrt",
                lineDiscountBrt.toStringFormatted( "0.00" ) );
        retValue.addSubElement( "spotCode", spotCode );
        // toStringUnified is called unconditionally, so spotDateTime must be non-null here.
        retValue.addSubElement( "spotDateTime", spotDateTime.toStringUnified() );
        retValue.addSubElement( "spotBaseNet", spotBaseNet.toStringFormatted( "0.00" ) );
        retValue.addSubElement( "spotPriceAddBrt",
                                    spotPriceAddBrt.toStringFormatted( "0.00" ) );

        return retValue;
    }

    @Override
    public String getBarcode() {
        return barcode;
    }

    @Override
    public String getCKU() {
        return cku;
    }

    @Override
    public String getGroupCKU() {
        return groupCku;
    }

    @Override
    public String getGroupID() {
        return groupId;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public String getID() {
        return id;
    }

    /**
     * Returns lineDiscountBrt. The getter name matches the XML tag "lineValueDiscountBrt" that
     * toXML writes, not the field name.
     */
    @Override
    public INumber getLineValueDiscountBrt() {
        return lineDiscountBrt;
    }

    @Override
    public INumber getLinePriceBrt() {
        return linePriceBrt;
    }

    @Override
    public INumber getLineQuantity() {
        return lineQuantity;
    }

    @Override
    public INumber getLineValueBrt() {
        return lineValueBrt;
    }

    @Override
    public INumber getLineValueNet() {
        return lineValueNet;
    }

    @Override
    public INumber getLineValueVat() {
        return lineValueVat;
    }

    @Override
    public String getNameLong() {
        return nameLong;
    }

    @Override
    public String getNameShort() {
        return nameShort;
    }

    @Override
    public INumber getPrice1Brt() {
        return price1Brt;
    }

    @Override
    public INumber getPrice2Brt() {
        return price2Brt;
    }

    @Override
    public INumber getPrice3Brt() {
        return price3Brt;
    }

    @Override
    public INumber getPrice4Brt() {
        return price4Brt;
    }

    @Override
    public EPriceModifier getPriceModifier() {
        return priceModifier;
    }

    @Override
    public INumber getPricePurchaseNet() {
        return pricePurchaseNet;
    }

    @Override
    public EProductType getProductType() {
        return productType;
    }

    /**
     * Returns the rate that was passed in or read from the "vat" tag.
     */
    @Override
    public INumber getVatRate() {
        return vatRate;
    }

    /**
     * Returned exactly as stored; no rounding in this class depends on it.
     */
    @Override
    public int getPrecision() {
        return precision;
    }

    @Override
    public String getUnitName() {
        return unitName;
    }

    @Override
    public String getAcceptorCode() {
        return acceptorCode;
    }

    @Override
    public INumber getSpotBaseNet() {
        return spotBaseNet;
    }

    @Override
    public String getSpotCode() {
        return spotCode;
    }

    @Override
    public INumber getSpotPriceAddBrt() {
        return spotPriceAddBrt;
    }

    /**
     * Returns the IDateTime object that was passed in or parsed from "spotDateTime", not a copy.
     */
    @Override
    public IDateTime getSpotDateTime() {
        return spotDateTime;
    }

}
