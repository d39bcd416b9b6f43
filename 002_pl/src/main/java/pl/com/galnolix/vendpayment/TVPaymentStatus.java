/*
 * Status snapshot of a payment receiver: its state, the amount deposited, an error text and
 * warning lines. It also provides field-based equality and a compact comma-separated text form.
 */
package pl.com.galnolix.vendpayment;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Obiekt strukturalny opisujący status odbiornika.
 *
 */

public class TVPaymentStatus {
	private final EVPaymentState state;
	private final INumber depositValue;
	private final String errorMessage;
	private final String[] warningMessages;

	public TVPaymentStatus( final EVPaymentState state, final INumber depositValue,
			final String errorMessage, final String warningMessages[] ){
        this.state = state;
        this.depositValue = depositValue;
        this.errorMessage = errorMessage;
        // The warnings array is stored as passed, and getWarningMessages hands back that same
        // array.
        this.warningMessages = warningMessages;				
	}


	/**
	 * stan głównego odbiornika
	 */
	public EVPaymentState getState() {
		return state;
	}


	/**
	 * Zawiera wartość wpłaconych pieniędzy (do zasobnika)
	 * @return
	 */
	public INumber getDepositValue() {
		return depositValue;
	}


	/**
	 * Komunikat błędu
	 * @return
	 */
	public String getErrorMessage() {
		return errorMessage;
	}


	/**
	 * Tekstowe informacje
	 * @return
	 */
	public String[] getWarningMessages() {
		return warningMessages;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Two statuses are equal when the state matches, the deposits compare as zero difference
		// with compareTo, and the warnings match element by element in order. errorMessage takes
		// no part in equality.
		if( obj instanceof TVPaymentStatus ){
			TVPaymentStatus pStatus = (TVPaymentStatus) obj;			
			if( state != pStatus.state ){
				return false;
			}
			if( depositValue.compareTo( pStatus.depositValue ) != 0 ){
				return false;
			}
			// Both sides need a non-null deposit, a non-null warnings array and non-null entries,
			// because none of these is checked for null before use.
			if( warningMessages.length != pStatus.warningMessages.length ){
				return false;
			}
			for( int i =0; i < warningMessages.length; i++ ){
				if( ! warningMessages[i].equals( pStatus.warningMessages[i]) ){
					return false;
				}
			}
			return true;
		}
		return false;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		// Joins the state, the deposit formatted with the "0.00" pattern and the error text in
		// double quotes, separated by commas. Warnings are left out.
		return state.toString()+ ","+ 
				depositValue.toStringFormatted("0.00") + "," +
				 "\""+errorMessage + "\"";
	}


}
