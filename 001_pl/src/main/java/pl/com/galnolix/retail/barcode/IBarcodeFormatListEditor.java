package pl.com.galnolix.retail.barcode;

/**
 * <p>
 * <strong>Edytor listy formatow kodow kreskowych</strong>
 * </p>
 * 
 */
public interface IBarcodeFormatListEditor {

	// - Accessors
	
	/**
	 * <p>
	 * <strong>Uzyskanie dostepu do edytora obiektu szkicu</strong>
	 * </p>
	 * 
	 * @param recordNo numer wiersza
	 * @return obiekt edytora szkicu z podanego wiersza
	 * @throws EBarcodeException blad uzyskania edytora
	 */
	IBarcodeFormatEditor getItemEditor(int recordNo) throws EBarcodeException;
	
	/**
	 * <p>
	 * Metoda usuwa pozycje o podanym indeksie.
	 * </p>
	 * 
	 * @param recordNo pozycja rekordu, ktory ma byc usuniety
	 * @throws EBarcodeException blad usuwania
	 */
	void deleteItem(int recordNo) throws EBarcodeException; 
	
	
	/**
	 * <p>
	 * <strong>Liczba rekordow</strong>
	 * </p>
	 *
	 * @return liczba rekordow
	 */
	int getCount();
	
	/**
	 * <p>
	 * <strong>Nazwa formatu w wierszu</strong>
	 * </p>
	 * 
	 * @param idx numer wiersza
	 * @return nazwa formatu w wierszu
	 * @throws EBarcodeException jesli zadana pozycja nie istnieje
	 */
	String getNameAt(int idx)  throws EBarcodeException;
	
	/**
	 * <p>
	 * <strong>Format wyswietlania z wiersza</strong>
	 * </p>
	 * 
	 * @param idx numer wiersza
	 * @return format wyswietlania numeru
	 */
	String getDisplayFormatAt(int idx) throws EBarcodeException;
	
	
	
	/**
	 * <p>
	 * <strong>Interpretacja czesci zmiennej z wiersza</strong>
	 * </p>
	 * 
	 * @param idx numer wiersza
	 * @return opis interpretacji czesci zmiennej
	 */
	String getWeighedPartInterpretationAt(int idx) throws EBarcodeException;

	/**
	 * <p>
	 * <strong>Dokladnosc czesci zmiennej z wiersza</strong>
	 * </p>
	 * 
	 * @param idx numer wiersza
	 * @return opis dokladnosci czesci zmiennej
	 */
	String getWeighedPartPrecisionAt(int idx) throws EBarcodeException;

	
	/**
	 * <p>
	 * <strong>Tworzy nowy edytor formatu</strong>
	 * </p>
	 * 
	 * @return Edytor do edytowania nowego formatu
	 * @throws EBarcodeException blad utworzenia
	 */
	IBarcodeFormatEditor createNewItemEditor() throws EBarcodeException;
	
	
	/**
	 * <p>
	 * <strong>Czy zawartosc edytora jest zmodyfikowana</strong>
	 * </p>
	 * 
	 * @return true jesli zawartosc zmodyfikowano
	 */
	boolean isModified();
	
	/**
	 * <p>
	 * <strong>Zapisanie zmian w edytowanym zestawie danych</strong>
	 * </p>
	 * 
	 * 
	 * @throws EBarcodeException blad zapisu
	 */
	void acceptChanges() throws EBarcodeException;
	
			
	/**
	 * <p>
	 * <strong>Odrzucenie zmian w edytowanym zestawie danych</strong>
	 * </p>
	 */
	void cancelChanges();
	
	
	
	
	/**
	 * <p>
	 * <strong>Zwolnienie edytora</strong>
	 * </p>
	 */
	void dispose();
	
	
	/**
	 * <p>
	 * <strong>Czy lista jest tylko do odczytu</strong>
	 * </p> 
	 * 
	 * @return jesli lista nie moze byc modyfikowana, metoda zwroci true
	 */
	boolean isListReadOnly();
	
}
