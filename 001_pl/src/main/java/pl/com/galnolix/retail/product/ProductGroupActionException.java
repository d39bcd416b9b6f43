/*
 * Checked exception declared by addValueAsListIndex and by the delete, write and read methods of
 * the product group data source; constructors pass the message and any cause to Exception.
 */
package pl.com.galnolix.retail.product;

public class ProductGroupActionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProductGroupActionException(String message, String productGroupName) {
		super(message);
	}

	public ProductGroupActionException(String message) {
		super(message);
	}

	public ProductGroupActionException(String message, String productGroupName,
			Throwable cause) {
		super(message, cause);
	}

	public ProductGroupActionException(String message, Throwable cause) {
		super(message, cause);
	}

}
