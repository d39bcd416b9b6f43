/*
 * One volume-table row, a height in millimetres with its volume, comparable to other rows.
 */
package pl.com.galnolix.petrol.common;

import pl.com.galnolix.utilities.numbers.INumber;

public interface ITankVolTabItem extends Comparable<ITankVolTabItem> {

	int getHeightMm();

	INumber getVolume();

}
