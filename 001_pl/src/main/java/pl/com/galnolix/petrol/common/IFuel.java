package pl.com.galnolix.petrol.common;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Paliwo, które może sprzedawać Stacja
 *
 */
public interface IFuel {

	int getId();
	
	String getBarcode();

	String getName();

	INumber getPrice();

	INumber getDestiny();
		
	/**
	 * Fuel kinds. parseType falls back to FLUID, so an unknown symbol never fails.
	 */
	public static enum FuelType {
		FLUID, GAS;

		/**
		 * Comparison ignores case, so "gas" gives GAS. A null value throws NullPointerException
		 * from compareToIgnoreCase instead of returning the default.
		 */
		static public FuelType parseType(String value) {
			// Znajdź typ dla przekazanego symbolu
			for (FuelType type : FuelType.values()) {
				if (type.name().compareToIgnoreCase(value) == 0) {
					// znaleźliśmy odpowiedniego typa
					return type;
				}
			}
			// nie znaleziono dla przekazanrgo ciągu znaków - zwróć domyślny
			return FLUID;
		}
	}

}
