/*
 * Value holder for one button offered by a data source, with final fields that are set once in a
 * constructor and returned unchanged by the getters. The constructor overload fixes the button
 * type. A String action gives Item, and an ICp2Pattern action gives SubPanelAuto. The runtime
 * class of getButtonAction therefore always matches getButtonType.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import pl.com.galnolix.utilities.numbers.INumber;

class TCp2ButonDataSourceInfo implements ICp2PanelDataSource.ICp2ButtonDataSourceInfo {

	/**
	 * Holds either a String or an ICp2Pattern, depending on which constructor ran.
	 */
	private final Object action;
	private final ButtonType type;
	private final String name;
	private final String nameShort;
	private final INumber price;
	private final INumber price1;
	private final INumber price2;
	private final INumber price3;
	private final INumber price4;
	private final String unitName;
	private final String barcode;
	private final INumber stockAmount;
	
	/**
	 * Item constructor: a String action sets type to Item, and every other argument, null
	 * included, is stored as given.
	 */
	TCp2ButonDataSourceInfo(
			String pAction, String pName, String pNameShort, INumber pPrice,
			INumber pPrice1, INumber pPrice2, INumber pPrice3, INumber pPrice4,
			String pUnitName, String pBarcode, INumber pStockAmount) {
		
		super();
		action = pAction;
		type = ButtonType.Item;
		name = pName;
		nameShort = pNameShort;
		price = pPrice;
		price1 = pPrice1;
		price2 = pPrice2;
		price3 = pPrice3;
		price4 = pPrice4;
		unitName = pUnitName;
		barcode = pBarcode;
		stockAmount = pStockAmount;
	}

	/**
	 * Sub-panel constructor: an ICp2Pattern action sets type to SubPanelAuto, so the pattern
	 * travels with the button instead of a plain action string.
	 */
	TCp2ButonDataSourceInfo(
			ICp2Pattern pAction, String pName, String pNameShort, INumber pPrice,
			INumber pPrice1, INumber pPrice2, INumber pPrice3, INumber pPrice4,
			String pUnitName, String pBarcode, INumber pStockAmount) {
		
		super();
		action = pAction;
		type = ButtonType.SubPanelAuto;
		name = pName;
		nameShort = pNameShort;
		price = pPrice;
		price1 = pPrice1;
		price2 = pPrice2;
		price3 = pPrice3;
		price4 = pPrice4;
		unitName = pUnitName;
		barcode = pBarcode;
		stockAmount = pStockAmount;
	}

	/**
	 * Returns the raw action as Object, so check getButtonType before treating it as a String or
	 * an ICp2Pattern.
	 */
	@Override
	public Object getButtonAction() {
		
		return action;
	}

	@Override
	public ButtonType getButtonType() {
		
		return type;
	}
	
	@Override
	public String getName() {
		
		return name;
	}

	@Override
	public INumber getPrice() {
		
		return price;
	}

	@Override
	public INumber getPrice1() {
		
		return price1;
	}

	@Override
	public INumber getPrice2() {
		
		return price2;
	}

	@Override
	public INumber getPrice3() {
		
		return price3;
	}

	@Override
	public INumber getPrice4() {
		
		return price4;
	}
	
	@Override
	public String getUnitName() {
		
		return unitName;
	}

	@Override
	public String getBarcode() {
		
		return barcode;
	}

	@Override
	public String getNameShort() {
		
		return nameShort;
	}

	@Override
	public INumber getStockAmount() {

		return stockAmount;
	}

}
