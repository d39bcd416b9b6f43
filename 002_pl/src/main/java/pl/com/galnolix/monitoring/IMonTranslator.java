package pl.com.galnolix.monitoring;

/**
 * Interfejs zbioru tłumaczeń dla typów monitoringu. Stosuje się do tłumaczenia
 * wartości przechowywanych itp.
 * 
 *
 */

public interface IMonTranslator {

	/**
	 * 
	 * Metoda zwraca sparsowany tekst.
	 * 
	 * @param typeDef
	 *            Wartość typu wzorcowego.
	 * @param type
	 *            Rodzaj tekstu jaki ma zostać zwrócony.
	 * @return Przetłumaczony i sparsowany tekst.
	 */
	public String getString(IMonTypeDef typeDef,
			IMonTypeDef.ELocalizedStringType type);

}
