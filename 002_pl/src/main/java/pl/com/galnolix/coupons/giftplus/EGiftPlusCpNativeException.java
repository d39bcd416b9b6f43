/*
 * Carries the numeric refusal code and the description returned by the server. getMessage shows
 * the description in quotes after a fixed Polish refusal prefix, and both raw values stay
 * available to callers.
 */
package pl.com.galnolix.coupons.giftplus;

class EGiftPlusCpNativeException extends Exception {

	private static final long serialVersionUID = 1L;
	private final int errorNumber;
	private final String errorMessage;

	public EGiftPlusCpNativeException(int errorNumber, String errorMessage) {
		this.errorNumber = errorNumber;
		this.errorMessage = errorMessage;
	}

	@Override
	public String getMessage() {
		return String.format("Odmowa: \"%s\"", errorMessage);
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
