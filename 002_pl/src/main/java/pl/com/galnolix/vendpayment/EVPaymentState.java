/*
 * States of a payment receiver, each with a text form used to convert to and from strings.
 */
package pl.com.galnolix.vendpayment;

public enum EVPaymentState {
	IDLE( "IDLE" ),
	ACTIVE( "ACTIVE" ),
	FINISHED( "FINISHED" ),
	DISPOSING( "DISPOSING" ),
	ERROR( "ERROR" );

	private final String strValue;

	private EVPaymentState(String aValue) {
		strValue = aValue;
	}
	/**
	 * Tworzy z Stringa typ
	 * @param aValue
	 * @return
	 */
	public static EVPaymentState createEnum(String aValue) {
		// Matching is exact and case-sensitive. Any other text, such as "idle" or null, yields
		// ERROR instead of an exception.
		for( EVPaymentState val : values() ){
			if( val.strValue.equals(aValue) ){
				return val;
			}
		}
		return ERROR;
	}
	public String getStrValue() {
		return strValue;
	}
}
