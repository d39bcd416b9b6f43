package pl.com.galnolix.utilities.swing.cardpanels2;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Source of button data for auto panels, queried by pattern.
 */
public interface ICp2PanelDataSource {

	static public interface ICp2ButtonDataSourceInfo {

		static public enum ButtonType {

			SubPanelAuto,
			Item
		}

		ButtonType getButtonType();

		Object getButtonAction();

		String getName();

		String getNameShort();

		INumber getPrice();

		INumber getPrice1();

		INumber getPrice2();

		INumber getPrice3();

		INumber getPrice4();

		String getUnitName();

		String getBarcode();

		INumber getStockAmount();
	}

	/**
	 * Each result becomes either a sub-panel button or an item button, following its ButtonType.
	 */
	Iterable<ICp2ButtonDataSourceInfo> getButtonsByPattern(ICp2Pattern pattern) throws ECp2Exception;

	/**
	 * Metoda sprawdza czy dany panel powinien zostać ukryty
	 *
	 * @param panel panel który zamierzamy spradzić pod kątem ukrycia
	 * @return wartość logiczna powidująca czy panel ma zostać ukryty
	 */
	boolean isHidden(ICp2Panel panel) ;
		
		
	void dispose();
}
