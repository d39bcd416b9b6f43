/*
 * Read-only view of the gross, VAT and net amounts booked under one VAT rate.
 */
package pl.com.galnolix.retail.vatrate;

import pl.com.galnolix.utilities.numbers.INumber;

public interface ISingleVatRateInfo {
	IVatRate	getVatRate();	
	INumber 	getBrutto();
	INumber 	getVat();
	INumber 	getNetto();
}
