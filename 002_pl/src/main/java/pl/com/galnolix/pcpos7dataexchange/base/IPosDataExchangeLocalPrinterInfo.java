package pl.com.galnolix.pcpos7dataexchange.base;

import pl.com.galnolix.retail.pos.IPos;

/**
 * Describes one POS printer as returned by readPosPrinters and writePos.
 */
public interface IPosDataExchangeLocalPrinterInfo {
	/**
	 * 
	 * @return id drukarki POS
	 */
	int getPosid();

	/**
	 * 
	 * @return nazwa drukarki na POS
	 */
	String getName();

	/**
	 * Zwraca numer drukarki na POS.
	 * 
	 * @return
	 */
	int getNumber();

	/**
	 * 
	 * @return typ drukarki na POS
	 */
	IPos.PosType getPosType();

}
