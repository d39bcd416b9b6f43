/*
 * Holds one currency's share of a cash movement: the name, short name and code, the
 * default-currency flag, the amount, the rate and that amount in the default currency. All fields
 * are final and set once in the constructor.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.utilities.numbers.INumber;

class TFPCurrencyPayment implements IFiscalPrinter.IFPCurrencyPayment {

	private final String name;
	private final String nameAbbrev;
	private final String code;
	private final boolean isDefault;
	private final INumber value;
	private final INumber rate;
	private final INumber valueInDefaultCurrency;

	/**
	 * Nothing is computed here, and valueInDefaultCurrency is stored as passed rather than derived
	 * from value and rate. The class is package-private, so it is constructed only inside this
	 * package.
	 */
	public TFPCurrencyPayment(String name, String nameAbbrev, String code, boolean isDefault, INumber value, INumber rate, INumber valueInDefaultCurrency) {
		super();
		this.name = name;
		this.nameAbbrev = nameAbbrev;
		this.code = code;
		this.isDefault = isDefault;
		this.value = value;
		this.rate = rate;
		this.valueInDefaultCurrency = valueInDefaultCurrency;
	}
	public String getName() {
		return this.name;
	}
	public String getNameAbbrev() {
		return this.nameAbbrev;
	}
	public String getCode() {
		return this.code;
	}
	public INumber getValue() {
		return this.value;
	}
	public INumber getValueInDefaultCurrency() {
		return this.valueInDefaultCurrency;
	}
	public boolean isDefault() {
		return this.isDefault ;
	}
	public INumber getRate() {
		return this.rate;
	}
}
