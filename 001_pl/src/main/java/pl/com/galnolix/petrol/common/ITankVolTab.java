/*
 * Numbered volume table of height/volume items with a height-to-volume conversion.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.utilities.numbers.INumber;

public interface ITankVolTab {

	int getNumber();

	public ITankVolTabItem[] getTable();

	public INumber height2volume(int height);
	
}
