/*
 * Read-only receipt line holding product identity and group, VAT rate, product type and price
 * modifier, and four gross price levels. It also holds the purchase price, line quantity and
 * values, and spot price data. Amounts use INumber, while getPrecision returns a plain int.
 */
package pl.com.galnolix.fleetinterface;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IFleetReceiptItem {

	public enum EPriceModifier {
		Open,
		Closed
	}
	
	public enum EProductType {
		Item,
		Fuel,
		Prepaid,
		Package,
		Service
	}

	public String getCKU();
	public String getID();
	public String getBarcode();
	public String getAcceptorCode(); 
	public String getNameLong();
	public String getNameShort();
	public INumber getVatRate();
	public EPriceModifier getPriceModifier();
	public EProductType getProductType();
	public String getGroupCKU();
	public String getGroupID();
	public String getGroupName();
	public String getUnitName();
	public int getPrecision();
	public INumber getPricePurchaseNet();
	public INumber getPrice1Brt();
	public INumber getPrice2Brt();
	public INumber getPrice3Brt();
	public INumber getPrice4Brt();
	public INumber getLinePriceBrt();
	public INumber getLineQuantity();
	public INumber getLineValueNet();
	public INumber getLineValueVat();
	public INumber getLineValueBrt();
	public INumber getLineValueDiscountBrt();
	/**
	 * The spot code, time and net base have the same types as IFleetSpotPrice's code, date-time
	 * and net value.
	 */
	public String getSpotCode();
	public IDateTime getSpotDateTime();
	public INumber getSpotBaseNet();
	public INumber getSpotPriceAddBrt();
}
