package pl.com.galnolix.posscale;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Called from the scale's polling thread, not the caller's thread, once per frame that parses to a
 * non-zero weight.
 */
public interface IPosScaleMeasurementListener {
	/**
	 * Metoda wywoływana po zakończeniu pomiaru wagi
	 * @param measurement - masa
	 */
	void notifyMeasurement(INumber measurement);
}
