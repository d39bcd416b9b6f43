/*
 * Lookup source for price checkers: finds a product, or a customer's points, by barcode and lists
 * products by index, exposing name, barcode, price or points.
 */
package pl.com.galnolix.retail.pricechecker;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IPriceCheckerDataSource {

	public interface IPCProduct {
		String getName();
		String getBarcode();
		INumber getPrice();
	}
	
	public interface IPCCustomer {
		String getName();
		INumber getPoints();
	}
	
	IPCCustomer readCustomerPoint(String barcode) throws EPriceCheckerException;
	IPCProduct  readProductByBarcode(String barcode) throws EPriceCheckerException;
	
	int getProductCount();
	IPCProduct readProductByIndex(int index) throws EPriceCheckerException;

}
