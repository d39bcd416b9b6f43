package pl.com.galnolix.retail.unitname;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Interfejs dla obslugi własności w kontekscie jednostki miar
 */
public interface IPropertyUnitNameDef {
	/**
	 * Interfejs posiadacza własności jednostki miary
	 */
	public interface IUnitNamePropertyOwner{
		/**
		 * Pobranie jednostki zamówienia
		 * @return jednostka zamówienia lub null
		 */
		public IUnitName getUnitName();
		
		/**
		 * Ustalenie jednostki zamówienia
		 * @param orderUnit jednostka zamówienia lub null
		 */
		public void setUnitName( IUnitName orderUnit );		
	}

	/**
	 * Interfejs obsługi bazy danych jednostek zamówienia dla potrzeb własności
	 */
	public interface IPropertyUnitNameDataSource{
		
        /**
         * Metoda zwracająca iterator po liście jednostek zamówienia
         * @return iterator po liście jednostek zamówienia
         */
        UdrClosableIterator getListData();
        
		/**
         * Metoda informująca, czy lista jednostek zamówienia jest tylko
         * do odczytu.
         * @return true, jeśli lista jednostek zamówienia ma być tylko do odczytu,
         * false w przeciwnym przypadku.
		 */		
		public boolean isListReadOnly();
		
		/**
		 * Metoda informująca, czy wspierane jest ID zewnętrzne
		 * @return true, jeśli jest wspierane.
		 */
		public boolean isExternalIdSupported();
		
        /**
         * Metoda usuwająca jednostkę zamówienia z bazy.
         * @param itemId niepusty identyfikator jednostki zamówienia UDR
         * @throws UnitNameActionException sytuacje wyjątkowe podczas obsługi
         */
        void deleteUnitName( UdrIdentifier itemId ) throws UnitNameActionException;
        
        /**
         * Metoda tworzy, lub nadpisuje jednostkę zamówienia.
         * Metoda odczytuje dane z podanego parametru i wykonuje zapis/update na wskazanej pozycji.
         * Jeśli pozycja nie istnieje, następuje próba dopisania do listy.
         * @param itemData niepusta struktura UDR zawierająca dane jednostki zamówienia
         * @throws UnitNameActionException sytuacje wyjątkowe podczas obsługi
         */
        void writeUnitName( UdrStruct itemData ) throws UnitNameActionException;
        
        /**
         * Metoda obsługi jednostki zamówienia z bazy danych
         * @param itemId niepusty identyfikator jednostki zamówienia
         * @return jednostka zamówienia z bazy danych lub null
         * @throws UnitNameActionException sytuacje wyjątkowe podczas obsługi
         */
        IUnitName readUnitName( UdrIdentifier itemId ) throws UnitNameActionException;
	}
	
	/**
	 * Pobranie listy edytora jednostek zamówienia dla własności
	 * @return lista edytora jednostek zamówienia
	 */
	public IUnitNameListEditor getUnitNameListEditor();
	
	/**
	 * Metoda zwraca indeks listy jednostek zamówienia jednostki zamówienia przechowywanej w     
	 * landzie.
	 * @return bieżący indeks listy wyboru zamówienia
	 */
	public int getValueAsListIndex();
	
	/**
	 * Pobranie jednostki zamówienia dla land'a
	 * @return jednostka zamówienia
	 * @throws UnitNameInvalidParameterException 
	 */
	public IUnitName getValueAsUnitName() throws UnitNameInvalidParameterException;
	
	/**
	 * Metoda informująca, czy land jednostki zamówienia przechowuje wartośc specjalna
	 * @return true - wartość specjalna, false - normalne dane
	 */
	public boolean isNullValue();
	
	/**
	 * Metoda informująca, czy wartość specjalna jest dopuszczalna
	 * @return true - dopuszczalna, false - w przeciwnym wypadku.
	 */
	public boolean isNullValueAllowed();
	
	/**
	 * Ustalenie wartości specjalnej jednostki zamówienia
	 */
	public void setNullValue();
	
	/**
	 * Metoda ustala wartość jednostki zamówienia na podstawie indeksu w liście
	 * @param listIndex indeks w liście edytora jednostek zamówienia.
	 */
	public void setValueAsListIndex( int listIndex );
	
}
