package pl.com.galnolix.petrol.common;

import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Informacja o nowej cenie paliwa <br>
 */
public interface IChangeFuelPrice {

	int getDispenserNumber();

	int getHoseNumber();

	INumber getPrice();

	UdrStruct asUdr();

}
