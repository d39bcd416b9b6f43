package pl.com.galnolix.kitchenserverdisplay;

import pl.com.galnolix.retail.customers.IPropertyCustomerDef;

/**
 * Prints a transport order for a customer; isCopy marks a reprint.
 */
public interface ITransportOrderPrinter {
	/**
	 * Drukowanie zlecenia transportu.
	 * 
	 * @param customer
	 * @param orderNo
	 * @param courierOr
	 * @param isPrepayment
	 * @param isCopy
	 * @throws ETransportOrderException
	 */
	void printTransportOrder(IPropertyCustomerDef customer, String orderNo, String courierOr
					, boolean isPrepayment ,boolean isCopy) throws ETransportOrderException;

}
