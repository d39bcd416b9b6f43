/*
 * Checked exception for product stock errors, carrying only a message.
 */
package pl.com.galnolix.retail.product;

public class ProductStockException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductStockException(String message) {
		super(message);
	}

}
