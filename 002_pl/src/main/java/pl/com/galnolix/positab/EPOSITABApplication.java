/*
 * Exception for failures in ITAB command handling. It carries a text message and an optional
 * RESPONSE_ID for the reply, and the message can be derived from a wrapped exception.
 */
package pl.com.galnolix.positab;

import pl.com.galnolix.positab.TPosITABResponse.RESPONSE_ID;

public class EPOSITABApplication extends Exception {

	private static final long serialVersionUID = 1L;
	
	private final String message;
	/**
	 * Stays null unless a constructor sets it. The no-argument form uses ID_502.
	 */
	private RESPONSE_ID id = null;
	
	public EPOSITABApplication() {
		this.message = "";
		this.id = TPosITABResponse.RESPONSE_ID.ID_502;
	}

	public EPOSITABApplication(String s, RESPONSE_ID id) {
		this.message = s;
		this.id = id;
	}

	public EPOSITABApplication(String s) {
		this.message = s;
	}

	public EPOSITABApplication(RESPONSE_ID id) {
		this.message = "";
		this.id = id;
	}

	public EPOSITABApplication(Exception e) {
		this.message = parseException(e);
	}

	public EPOSITABApplication(Exception e, RESPONSE_ID id) {
		this.message = parseException(e);
		this.id = id;
	}
	
	/**
	 * Keeps the inner exception's response id while trimming its text.
	 */
	public EPOSITABApplication(EPOSITABApplication e) {
		this.message = parseException(e);
		this.id = e.getID();
	}

	@Override
	public String getMessage() {
		return message;
	}

	public RESPONSE_ID getID() {
		return id;
	}
	
	// Keeps only the text after the last ": " of the exception's description
	public static String parseException(Exception e) {
		
		String s = e.toString();
		if(s.contains(":"))
			s = s.substring(Math.min(s.lastIndexOf(":")+2, s.length()), s.length() );
		
		return s;
		
	}

}
