/*
 * Product catalogue returned by a prepaid service. Each product has a code, a name and a list of
 * denominations, and each denomination pairs a barcode with a value.
 */
package pl.com.galnolix.prepaid;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPrepaidProducts {
	
	public interface IPrepaidDenomination {
		public String getBarcode();
		public INumber getValue();
	}
	
	public interface IPrepaidProduct {
		public String getCode();
		public String getName();
		public IPrepaidDenomination[] getDenominations();
	}
	
	public IPrepaidProduct[] getProducts();
}
