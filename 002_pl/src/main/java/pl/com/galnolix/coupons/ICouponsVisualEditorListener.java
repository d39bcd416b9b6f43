/*
 * Callback that supplies a numeric value for a title, a digit limit and a print-button flag, and a
 * boolean answer to a message.
 */
package pl.com.galnolix.coupons;

import pl.com.galnolix.utilities.numbers.INumber;

public interface ICouponsVisualEditorListener 
{
	public INumber getValue(String sTitle, int maxDigits, boolean bPrintButton);

	boolean getAnswer(String message);
}
