package pl.com.galnolix.petrol.common;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejst aby z zewnątrz monitorować daną dostawę i móc reagować na alarmy
 * zbiornika jeżeli posiada sonde
 * 
 */
public interface ITankTotalizer {

	/**
	 * Probe readings of one tank. Every isXxx flag guards the getter that follows it, so check the
	 * flag before reading the value.
	 */
	String getErrorDescription();

	int getErrorNumber();

	String getFuelTankCode();

	boolean isError();

	/**
	 * Levels are whole millimetres, as int; quantities are INumber.
	 */
	boolean isFuelLevelMm();
	int getFuelLevelMm();
	boolean isFuelQuantity15();
	INumber getFuelQuantity15();
	boolean isFuelQuantity();
	INumber getFuelQuantity();
	boolean isTemperatute();
	INumber getTemperatute();
	boolean isWaterLevelMm();
	int getWaterLevelMm();
	boolean isWaterQuantity();
	INumber getWaterQuantity();

	/**
	 * Informacja o ostrzeżeniach
	 */
	boolean isMinFuelLevelAlert();

	/**
	 * Informacja o ostrzeżeniach
	 */
	boolean isMaxWaterLevelAlert();

	/**
	 * Informacja o ostrzeżeniach
	 */
	boolean isMaxFuelLevelAlert();

	/**
	 * Informacja o dostepności alarmów
	 */
	boolean isAlertsAccessible();

	/**
	 * Maksymalny poziom napełnienia zbiornika
	 */
	int getMaxFuelMm();

	/**
	 * Maksymalny dopuszczalny poziom wody w zbiorniku
	 */
	int getMaxWaterMm();

	/**
	 * Minimalny poziom napełnienia zbiornika
	 */
	int getMinFuelMm();

	/**
	 * Barcode of the fuel held in the tank.
	 */
	String fuelBarcode();

	int getTankNumber();
}
