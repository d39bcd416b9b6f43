/*
 * Refusal reported by the ILC server, carrying the error number and text taken from the reply's
 * status section.
 */
package pl.com.galnolix.coupons.ilc;

class EIlcCpNativeException extends Exception {
	private final static long serialVersionUID = 1L;

//	----------------------------------------------------------------------------------------------------------------//
	private final int errorNumber;
	private final String errorMessage;

//	----------------------------------------------------------------------------------------------------------------//
	public EIlcCpNativeException(int errorNumber, String errorMessage) {
		// No message is passed to Exception; getMessage builds one from errorMessage instead.
		super();
		this.errorNumber = errorNumber;
		this.errorMessage = errorMessage;
	}

//	----------------------------------------------------------------------------------------------------------------//
	@Override
	public String getMessage() {
		// The server text is put in quotes after the "Odmowa:" prefix. A null errorMessage is
		// formatted as the text null.
		return String.format("Odmowa: \"%s\"", errorMessage);
	}

//	----------------------------------------------------------------------------------------------------------------//
	public int getErrorNumber() {
		return errorNumber;
	}

//	----------------------------------------------------------------------------------------------------------------//
	public String getErrorMessage() {
		return errorMessage;
	}

}
