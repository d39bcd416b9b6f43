package pl.com.galnolix.utilities.swing.configurable;

import pl.com.galnolix.configurable.ISingleParamDef;

/**
 * Interfejs graficznego edytora pojedynczego parametru konfigurowalnego obiektu
 *
 */
public interface IVisualSingleParamDef {
	/**
	 * Metoda ta ma zwracac wlasciwy dla tego edytora parametru parametr do edycji
	 * 
	 * @return obiekt parametru
	 */
	public ISingleParamDef getEditParam();

	/**
	 * indykuje czy wartosc parametru zostalazmieniona
	 * 
	 * @return true gdy wartosc parametru zostala zmieniona.
	 */
	public boolean isChange();
}
