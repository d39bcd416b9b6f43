/*
 * Checked exception declared where shop info is read, written or accepted.
 */
package pl.com.galnolix.retail.shopinfo;

public class EShopInfoEditingException extends Exception {
	private static final long serialVersionUID = 1L;

	public EShopInfoEditingException(String message) {
		super(message);
	}

	public EShopInfoEditingException(String message, Throwable cause) {
		super(message, cause);
	}

}
