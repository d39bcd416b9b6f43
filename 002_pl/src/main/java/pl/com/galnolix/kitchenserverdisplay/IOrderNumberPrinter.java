package pl.com.galnolix.kitchenserverdisplay;

/**
 * Prints an order number for the given printer, with both the short and full number.
 */
public interface IOrderNumberPrinter {
	/**
	 * Drukowanie numeru zamówienia.
	 * 
	 * @param trnprnId
	 * @param orderNo
	 * @param fullOrderNo
	 * @throws EOrderNumberException
	 */
	void printOrderNumber(int trnprnId, String orderNo, String  fullOrderNo) throws EOrderNumberException;

}
