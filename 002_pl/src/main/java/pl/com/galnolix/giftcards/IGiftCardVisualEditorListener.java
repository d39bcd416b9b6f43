/*
 * Callback passed to service operations to ask for a number or a yes/no answer.
 */
package pl.com.galnolix.giftcards;

import pl.com.galnolix.utilities.numbers.INumber;

public interface IGiftCardVisualEditorListener {
	
	INumber getValue( String lblValue, int maxValueLen, boolean requestFocus );
	boolean getAnswer( String question );
}
