/*
 * Carries a numeric error and its text. getMessage ignores the superclass message, which super()
 * leaves unset, and instead returns errorMessage in double quotes after "Odmowa: ".
 */
package pl.com.galnolix.giftcards.boncard;

class EBoncardGcNativeException extends Exception{

	private static final long serialVersionUID = 1L;
	private final int errorNumber;
	private final String errorMessage;

	public EBoncardGcNativeException( int errorNumber, String errorMessage ){
		super();
		this.errorNumber = errorNumber;
		this.errorMessage = errorMessage;
	}

	@Override
	public String getMessage() {
		return String.format("Odmowa: \"%s\"",  errorMessage);
	}

	public int getErrorNumber(){
		return errorNumber;
	}

	public String getErrorMessage(){
		return errorMessage;
	}
}
