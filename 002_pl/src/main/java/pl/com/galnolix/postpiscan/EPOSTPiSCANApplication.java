/*
 * Exception that the POS-side handlers throw to report a failure, carrying a text and a result
 * kind. It renders them as the interface's message, error-details and error-id objects.
 */
package pl.com.galnolix.postpiscan;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcErrorDetails;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMessage;

public class EPOSTPiSCANApplication extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept in its own field and never passed to the superclass; getIfcMessage reads this field,
	 * not getMessage().
	 */
	private final String message;
	private TPiSCAN_RESULT result = TPiSCAN_RESULT.ERROR_OTHER;

	public EPOSTPiSCANApplication(final String message) {
		this.message = message;
	}

	public EPOSTPiSCANApplication(final String message, TPiSCAN_RESULT result) {
		this.message = message;
		this.result = result;
	}

	public EPOSTPiSCANApplication(final Exception e) {
		this.message = parseException(e);
	}

	/**
	 * Strips the class-name prefix from toString(). With exactly two colons it keeps what follows
	 * the first colon and space, otherwise what follows the last. Example: "java.io.IOException:
	 * Connection refused" becomes "Connection refused", "x.E: host: down" becomes "host: down",
	 * and text with no colon is returned unchanged.
	 */
	public static String parseException(final Exception e) {
		String errorMessage = e.toString();

		if(errorMessage.contains(":")) {
			if((errorMessage.length()-errorMessage.replace(":", "").length()) == 2)
				errorMessage = errorMessage.substring(
						errorMessage.indexOf(":")+2,
						errorMessage.length());
			else
				errorMessage = errorMessage.substring(
						Math.min(errorMessage.lastIndexOf(":")+2, errorMessage.length()),
						errorMessage.length());
		}

		return errorMessage;
	}

	public IfcMessage getIfcMessage() {
		final IfcMessage msg = new IfcMessage();
		msg.setUntranslatableText(this.message);
		return msg;
	}

	public IfcErrorDetails getIfcErrorDetails() {
		final IfcErrorDetails errorDetails = new IfcErrorDetails();
		errorDetails.setAttendantInfo(getIfcMessage());
		errorDetails.setCustomerInfo(getIfcMessage());
		return errorDetails;
	}

	public String getIfcErrorId() {
		String retval = "IFC_ERROR_OTHER";

		if(result == TPiSCAN_RESULT.ERROR_OTHER)
			retval = "IFC_ERROR_OTHER";
		else if(result == TPiSCAN_RESULT.ERROR_IS_CUSTOMERCARD)
			retval = "IFC_ERROR_IS_CUSTOMERCARD";
		
		return retval;
	}

	public enum TPiSCAN_RESULT {
		ERROR_OTHER,
		ERROR_IS_CUSTOMERCARD
	};

}
