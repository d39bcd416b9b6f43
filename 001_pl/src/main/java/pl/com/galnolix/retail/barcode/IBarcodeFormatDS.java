package pl.com.galnolix.retail.barcode;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * <p>
 * Zrodlo danych formatow kodow kreskowych: pobieranie, zapis i usuwanie szkicow
 * </p>
 *
 */
public interface IBarcodeFormatDS {
	
	/**
	 * <p>
	 * <strong>Pobieranie formatow kodow kreskowych</strong>
	 * </p>
	 * 
	 * @return tablica dostepnych formatow
	 */
	IBarcodeFormat[] getBarcodeFormats(); 
	
	
	/**
	 * <p>
	 * <strong>Czy listy obiektow sa tylko do odczytu</strong>
	 * </p> 
	 * 
	 * @return jesli listy formatow nie moga byc modyfikowane, metoda zwroci true
	 * 
	 */
	boolean isListReadOnly();
	
	
	/**
	 * <p>
	 * <strong>Usuwanie formatu z DS</strong>
	 * </p>
	 * 
	 * @param id Identyfikator formatu
	 * @throws EBarcodeException blad usuwania formatu
	 */
	void deleteBarcodeFormat(UdrIdentifier id) throws EBarcodeException;

	/**
	 * <p>
	 * <strong>Zapis formatu w DS</strong>
	 * </p>
	 * 
	 * @param format format zapisywany
	 * @throws EBarcodeException blad zapisu formatu
	 */
	void writeBarcodeFormat(IBarcodeFormat format) throws EBarcodeException;
	
	/**
	 * <p>
	 * <strong>Pobieranie formatu zgodnego z podanym numerem kreskowym</strong>
	 * </p>
	 * 
	 * @param str argument - ciag cyfr dowolnej dlugosci
	 * @return format zgodny z podanym kodem
	 * @throws EBarcodeException blad wyszukiwania formatu
	 */
	IBarcodeFormat getCompatibleBarcodeFormat(String str) throws EBarcodeException;
	
}
