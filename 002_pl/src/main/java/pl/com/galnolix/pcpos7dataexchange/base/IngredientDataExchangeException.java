/*
 * Checked exception for ingredient data exchange errors, carrying a message and an optional cause.
 */
package pl.com.galnolix.pcpos7dataexchange.base;

public class IngredientDataExchangeException extends Exception {
	private static final long serialVersionUID = 1L;

	public IngredientDataExchangeException(String s) {
		super(s);
	}

	public IngredientDataExchangeException(String s, Throwable t) {
		super(s, t);
	}
}
