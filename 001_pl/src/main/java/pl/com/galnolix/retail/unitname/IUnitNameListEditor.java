package pl.com.galnolix.retail.unitname;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Interfejs obsługi list jednostka miar.
 */
public interface IUnitNameListEditor {
	
	/**
	 * Interfejs przekazywania akcji na zewnątrz
	 */
	public interface UnitNameListActions{
		
	    /**
	     * Metoda usuwająca jednostkę jednostek miar
	     * @param itemId niepusty identyfikator jednostki miar UDR
	     * @throws UnitNameActionException sytuacje wyjątkowe podczas obsługi
	     */
	    void deleteUnitName( UdrIdentifier itemId ) throws UnitNameActionException;
	    
	    /**
	     * Metoda tworzy, lub nadpisuje jednostkę jednostek miar.
	     * Metoda odczytuje dane z podanego parametru i wykonuje zapis/update na wskazanej pozycji.
	     * Jeśli pozycja nie istnieje, następuje próba dopisania do listy.
	     * @param itemData niepusta struktura UDR zawierająca dane jednostki miar
	     * @throws UnitNameActionException sytuacje wyjątkowe podczas obsługi
	     */
	    void writeUnitName( UdrStruct itemData ) throws UnitNameActionException;
		
	}

	/**
	 * Metoda podaje liczbę jednostek miar znajdujących się
	 * @return liczba jednostek miar
	 */
	public int getCount();
	
	/**
	 * Metoda podaje identyfikator jednostki miar na określonej pozycji.
	 * @param index - pozycja jednostki miar
	 * @return identyfikator jednostki miar
	 * @throws UnitNameInvalidParameterException 
	 */
	public UdrIdentifier getIdAt( int index ) throws UnitNameInvalidParameterException;
	
	/**
	 * Metoda podaje nazwę jednostki miar na określonej pozycji.
	 * @param index - pozycja jednostki miar
	 * @return nazwa jednostki miar
	 * @throws UnitNameInvalidParameterException 
	 */
	public String getNameAt( int index ) throws UnitNameInvalidParameterException;
	
	/**
	 * Metoda podaje liczbę miejsc dziesiętnych dla jednostki miar na danej pozycji.
	 * @param index - pozycja jednostki miar.
	 * @return liczba miejsc dziesiętnych
	 * @throws UnitNameInvalidParameterException 
	 */
	public int getPrecissionAt( int index ) throws UnitNameInvalidParameterException;
	
	/**
	 * Metoda tworzy edytor obsługi pozycji 'index' listy jednostki miar.
	 * @param index - index pozycji do edycji.
	 * @return implementacja edytora.
	 * @throws UnitNameInvalidParameterException 
	 */
	public IUnitNameEditor getItemEditor( int index ) throws UnitNameInvalidParameterException;
	
	/**
	 * Metoda usuwa wskazaną pozycję
	 * @param index - pozycja z listy jednostek miar
	 * @throws UnitNameInvalidParameterException 
	 */
	public void deleteItem( int index ) throws UnitNameInvalidParameterException;
	
	/**
	 * Metoda tworzy nowy edytor obsługi edycji jednostki miar,
	 * @return edytor obsługi edycji jednostki miar.
	 * @throws UnitNameInvalidParameterException 
	 */
	public IUnitNameEditor createNewItemEditor() throws UnitNameInvalidParameterException;
	
	/**
	 * Metoda anuluje wprowadzone zmiany do zbioru listy jednostka miar.
	 */
	public void cancelChanges();
	
	/**
	 * Metoda akceptuje wprowadzone zmiany do zbioru listy jednostka miar.
	 * @throws UnitNameActionException sytuacje wyjątkowe podczas obsługi
	 */
	public void acceptChanges() throws UnitNameActionException;
	
	/**
	 * Metoda informująca, czy lista jednostki miar była modyfikowana.
	 * @return true - jeśli modyfikowana, false - w przeciwnym wypadku.
	 */
	public boolean isModified();
	
	/**
	 * Metoda wywoływana, gdy jest chęć zamknięcia i zwolnienia edytora
	 * jednostki miar.
	 */
	public void dispose();
	
	/**
	 * Metoda informująca, czy lista jednostki miar jest tylko do odczytu.
	 * @return true - jeśli tylko do odczytu, false w przeciwnym przypadku
	 */
	public boolean isListReadOnly();
	
	/**
	 * Metoda informująca, czy zapis jednostki miar jest tylko do odczytu
	 * @param index pozycja jednostki miar
	 * @return true, jeśli jednostka miar tylko do odczytu, false w przeciwnym wypadku
	 */
	public boolean isUnitNameReadOnly( int index );
}
