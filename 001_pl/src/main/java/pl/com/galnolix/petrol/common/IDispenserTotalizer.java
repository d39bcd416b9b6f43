package pl.com.galnolix.petrol.common;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Stan liczników dystrybutora
 *
 */
public interface IDispenserTotalizer {

	/**
	 * Totalizer readings of one dispenser, given per hose.
	 */
	int getDispenserNumber();

	/**
	 * Pobiera stan liczników w poszczególnych wężach dystrybutora
	 */
	IHoseTotalizer[] getHoseTotalizers();

	public interface IHoseTotalizer {

		String getHoseCode();
		INumber getQuantityTotalizer();
		INumber getSaleTotalizer();
		/**
		 * Each isXxxTotalizer flag tells whether the matching getter carries a reading.
		 */
		boolean isClearRefused();
		boolean isQuantityTotalizer();
		boolean isSaleTotalizer();
	}
}
