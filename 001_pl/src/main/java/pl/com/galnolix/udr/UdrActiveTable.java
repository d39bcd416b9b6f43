package pl.com.galnolix.udr;

/**
 * Obiekt tabeli aktywnej
 * 
 */

public interface UdrActiveTable {

	/**
	 * Opis kolumny
	 */
	public interface UdrActiveTableColumnDef {
		/**
		 * Zwraca nazwę kolumny
		 * @return Nazwa kolumny
		 */
		public String getColumnName();
		/**
		 * Zwraca typ kolumny
		 * @return Typ kolumny
		 */
		public UdrStruct.FieldType getColumnType();
	}
	
	/**
	 * Zwraca ilość wierszy
	 * @return Ilość wierszy
	 */
	public int getCount();
	/**
	 * Zwraca opis kolumn tabeli
	 * @return Opis kolumn
	 */
	public UdrActiveTableColumnDef[] getColumnDef();
	/**
	 * Zwraca wartość komórki
	 * @param columnName Nazwa kolumny
	 * @param iRow Numer wiersza
	 * @return Wartość komórki
	 * @throws UdrException Błąd UDR (np. nieprawidłowa nazwa kolumny)
	 */
	public Object getValueAt( String columnName, int iRow ) throws UdrException;
	/**
	 * Zwalnia obiekt tabeli (usuwanie zbednych danych)
	 */
	public void dispose();

}
