/*
 * Holds one receipt line: name, unit name, VAT rate, amount, price and discount. All six fields
 * are final and set once by the constructor, so an item never changes after it is built.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPDiscount;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.utilities.numbers.INumber;

public class TFPReceiptItem implements IFPReceiptItem {
	
	private final String name;
	private final String unitName;
	private final IFPVatRate vatRate;
	private final INumber amount;
	private final INumber price;
	private final IFPDiscount discount;
	
	/**
	 * No argument is checked, so a null name, rate, number or discount is stored as given and
	 * comes back from its getter.
	 */
	public TFPReceiptItem(String name, String unitName, IFPVatRate vatRate, INumber amount, INumber price, IFPDiscount discount) {
		super();
		this.name     = name;
		this.unitName = unitName;
		this.vatRate  = vatRate;
		this.amount   = amount;
		this.price    = price;
		this.discount = discount;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUnitName() {
		return unitName;
	}

	@Override
	public IFPVatRate getVatRate() {
		return vatRate;
	}

	@Override
	public INumber getAmount() {
		// Returns the amount reference passed to the constructor, not a copy.
		return amount;
	}

	@Override
	public INumber getPrice() {
		return price;
	}

	@Override
	public IFPDiscount getDiscount() {
		return discount;
	}

}
