package pl.com.galnolix.posscale;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Implementations differ: only the CAT17 driver notifies measurement listeners; the others accept
 * and ignore them and only answer getWeight.
 */
public interface IPosScale {

	/**
	 * Metoda rozpoczynająca ważenie i zwracająca wynik ważenia. Metoda powinna poinformowac operatora
	 * o przebiegu pomiaru i w razie nieprawidlowego wyniku pomiaru ponowic go.  
	 * 
	 * @throws EPosScaleException 
	 */
	public INumber getWeight() throws EPosScaleException;
	
	/**
	 * Metoda dodaje nowgo listenera, ktory bedzie informowany o zakonczeniu pomiaru
	 * @param locl
	 */
	void addMeasurementListener(IPosScaleMeasurementListener locl);
	
	/**
	 * Metoda usuwa wskazanego listenera
	 * @param locl
	 */
	void removeMeasurementListener(IPosScaleMeasurementListener locl);
	
	/**
	 * Metoda nakazuje wadze zakonczyc prace i zamknac port 
	 */
	void close();
}
