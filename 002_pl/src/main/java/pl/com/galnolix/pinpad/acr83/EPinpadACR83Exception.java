package pl.com.galnolix.pinpad.acr83;

/**
 * Wraps PC/SC return codes; code 0 means success and is never thrown.
 */
class EPinpadACR83Exception extends Exception {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Numer błędu
	 */
	private final int errorNo;
	
	/**
	 * komunikat błędu
	 */
	private final String msg;
	
	/**
	 * Konstruktor z komunikatem
	 *
	 */
	EPinpadACR83Exception(String msg)  {
		// -1 marks an exception built from text only, with no native error code.
		errorNo = -1;
		this.msg = msg;
	}

	/**
	 * Konstruktor
	 * 
	 * @param errorNo numer błędu
	 */
	EPinpadACR83Exception(int errorNo) {
		this.errorNo = errorNo;
		// This one code gets its own fixed message; all others are translated by ACSModule.
		if(this.errorNo == -2146434970) msg = "Unsupported smardcard.";
		else msg = ACSModule.GetScardErrMsg(errorNo);
	}
	
	/**
	 * Generuje wyjątek jeżeli kod jest niezerowy
	 * 
	 * @param errorCode
	 * @throws EPinpadACR83Exception
	 */
	public static void throwException(int errorCode) throws EPinpadACR83Exception  {
		// Builds the exception only to inspect the code; nothing is thrown when errorCode is 0.
		EPinpadACR83Exception ep = new EPinpadACR83Exception(errorCode);
		if(ep.isException()) throw ep;
	}

	/**
	 * Generuje wyjątek jeżeli dwubajtowy status odpowiedzi czytnika jest niezerowy
	 * 
	 * @param status dwa bajty statusu, starszy pierwszy
	 * @throws EPinpadACR83Exception
	 */
	public static void throwException(byte[] status) throws EPinpadACR83Exception  {
		throwException(((status[0] & 0xFF) << 8) | (status[1] & 0xFF));
	}

	/**
	 * @return the errorNo
	 */
	public int getErrorNo() {
		return errorNo;
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
		return msg;
	}

	/**
	 * Czy dany wyjąek faktycznie jest zgłaszany
	 * 
	 * @return
	 */
	private boolean isException() {
		if(errorNo != 0) return true;
		else return false;
	}

}
