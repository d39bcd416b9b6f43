package pl.com.galnolix.utilities.swing.cardpanels2;

import pl.com.galnolix.utilities.numbers.INumber;

//!Klasa odpowiedzialna za dostarczenie danych do paneli kart.
public interface ICp2PanelDataSource {

	/**
	 * One generated button: either an item or an entry into an automatic subpanel, chosen by
	 * getButtonType.
	 */
	static interface ICp2ButtonDataSourceInfo {

		static enum ButtonType {
			//!Przycisk przejścia do automatycznego podpanelu
			SubPanelAuto,
			//!Przycisk towaru
			Item
		};

		//!Typ przycisku
		ButtonType getButtonType();

		//!Akcja
		Object getButtonAction();

		//!Nazwa
		String getName();
		
		/**
		 * Short variant of the name; may be null when the source supplies none.
		 */
		String getNameShort();

		//!Zwraca cenę podstawową
		INumber getPrice();

		//!Zwraca cenę 1
		INumber getPrice1();

		/**
		 * Price levels 2 to 4 sit next to the base price and price 1; which one is shown depends
		 * on the current price level.
		 */
		INumber getPrice2();

		INumber getPrice3();

		INumber getPrice4();

		//!Zwraca nazwę jednostki miary
		String getUnitName();

		//!Zwraca kod kreskowy
		String getBarcode();

		//!Zwraca ilość w magazynie
		INumber getStockAmount();
	};

	//!Pobranie istniejących przycisków.
	Iterable<ICp2ButtonDataSourceInfo> getButtonsByPattern(ICp2Pattern pattern) throws ECp2Exception;

}
