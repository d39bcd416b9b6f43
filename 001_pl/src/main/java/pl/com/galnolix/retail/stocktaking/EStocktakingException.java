/*
 * Checked exception, with a message and an optional cause, that the stocktaking device methods
 * throw.
 */
package pl.com.galnolix.retail.stocktaking;

public class EStocktakingException extends Exception {

	private static final long serialVersionUID = 9116563337442938408L;

	public EStocktakingException(String message) {
		super(message);
	}

	public EStocktakingException(String message, Throwable cause) {
		super(message, cause);
	}

}
