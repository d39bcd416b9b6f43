/*
 * Callback that receives an accepted number together with a barcode string.
 */
package pl.com.galnolix.appbasegui;

import pl.com.galnolix.utilities.numbers.INumber;

public interface INumberAcceptAction {
	void numberAccepted( INumber number, String barcode);
}
