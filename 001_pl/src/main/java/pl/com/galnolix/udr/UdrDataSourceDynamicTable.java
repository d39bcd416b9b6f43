package pl.com.galnolix.udr;

import java.math.BigDecimal;
import java.util.Date;

/**
 * UDR Table 
 *  with methods addedd for supporting editing
 *
 */
public interface UdrDataSourceDynamicTable {
	/**
	 * Nastepuje zwolnienie zasobów.
	 * 
	 * UWAGA!:
	 * Wywołanie powoduje, ze obiekt tabeli nie moze zostac
	 * juz uzywany.
	 */
	void dispose();

	/**
	 *  Interface for Column Definiton
	 */
	public static interface UdrDataSourceColumnDef {
		/**
		 * Name under which the column is addressed by the String overloads of the getValueAs
		 * methods.
		 */
		String getName();

		/**
		 * Index used by the int overloads of the getValueAs methods; the same column can be
		 * reached either by this number or by its name.
		 */
		int getNumber();

		/**
		 * Declared UDR type of the column, which tells the caller which getValueAs variant matches
		 * the stored value.
		 */
		UdrStruct.FieldType getType();

		/**
		 * Only columns that report true here should be passed to sortByColumn or compareRows;
		 * isColumnSortable gives the same answer by name.
		 */
		boolean isSortable();
	}

	/**
	 * Pobiera tablice z definicjami kolumn.
	 * 
	 * @return Tablica z definicjami kolumn.
	 */
	UdrDataSourceColumnDef[] getColumnsDef();

	/**
	 * 
	 * Porownuje wiersz o numerach <b>r1</b> oraz <b>r2</b> po danej
	 * kolumnie. Kolumna moze byc obliczona dynamicznie i nie musi wystepowac
	 * w tabeli. W takim przypadku metoda podnosi wyjatek. Jako wynik
	 * zwracana jest liczba mniejsza od zera, jezeli wierwsz 1 jest ,,mniejszy''
	 * od wiersza 2. Gdy obie wiersze sa rownowazne, zwracana wartosc wynosi 0. 
	 * 
	 * @param columnName Nazwa kolumny
	 * @param r1 Nr wiersza 1
	 * @param r2 Nr wiersza 2
	 * @return -1 gdy wiersz 1 < wiersz 2; 0 - gdy rowne; +1 gdy wiersz 2 < wiersz 1
	 */
	int compareRows(String columnName, int r1,int r2);
	/**
	 * Pobiera ilosc wierszy w tabeli.
	 * @return Ilosc wierszy
	 */
	int getRowCount();
	/**
	 *  Pobiera definicje kolumny o danej nazwie.
	 *  
	 * @param columnName Nazwa kolumny.
	 * @return Obiekt zawierajacy definicje kolumny.
	 * @throws UdrException Gdy nie mozna pobrac informacji o kolumnie. 
	 */
	UdrDataSourceColumnDef getColumnDef(String columnName) throws UdrException;
	/**
	 * Sprawdza czy dana kolumna jest sortowalna.
	 * 
	 * @param columnName Nazwa kolumny.
	 * @return true - gdy kolumna mozna sortowac.
	 * @throws UdrException Gdy nie mozna pobrac informacji o kolumnie. 
	 */
	boolean isColumnSortable(String columnName) throws UdrException;

	
	/**
	 * Pobiera wartosc w danej kolumnie i wierszu jesli typ
	 * posiada przydzielone do niego pole. Jesli typ nie
	 * posiada przydzielonego typu UDRa pobierany jest obiekt, ktory
	 * zostal przekazany w polu. Jesli nie ma takiego metoda podchodzi
	 * z Iterface dla UdrString i zwraca String.
	 * 
	 * Dla ulatwienia kolumna obliczana pobierana jest poprzez getValueAsObject
	 * i sama obsluguje sobie obliczanie
	 * 
	 * @param r_i Nr wiersza
	 * @param c_i Nazwa kolumny
	 * @return Obiekt wartosci lub null
	 * 
	 */
	Object getValueAsObject(final int r_i, final String c_i) throws UdrException;

	/**
	 * Pobiera wartosc jako String
	 * @param r_i Nr wiersza
	 * @param c_i Nazwa kolumny
	 * @return Obiekt typu String
	 */
	String getValueAsString(final int r_i, final String c_i) throws UdrException;

	/**
	 * Pobiera wartosc jako BigDecimal
	 * @param r_i Nr wiersza
	 * @param c_i Nazwa kolumny
	 * @return Obiekt typu BigDecimal
	 */
	BigDecimal getValueAsBigDecimal(final int r_i, final String c_i)
			throws UdrException;

	/**
	 * Pobiera wartosc jako Boolean
	 * @param r_i Nr wiersza
	 * @param c_i Nazwa kolumny
	 * @return Obiekt zawierajacy true/false  
	 */
	Boolean getValueAsBoolean(final int r_i, final String c_i)
			throws UdrException;

	/**
	 * Pobiera wartosc jako Data
	 * @param r_i Nr wiersza
	 * @param c_i Nazwa kolumny
	 * @return Obiekt typu Date  
	 */
	Date getValueAsDate(final int r_i, final String c_i)
			throws UdrException;

	/**
	 * Pobiera wartosc jako Identyfikator
	 * @param r_i Nr wiersza
	 * @param c_i Nazwa kolumny
	 * @return Obiekt typu UdrIdentifier 
	 */
	UdrIdentifier getValueAsIdentifier(final int r_i, final String c_i)
			throws UdrException;
	/**
	 * Pobiera wartosc jako Integer
	 * @param r_i Nr wiersza
	 * @param c_i Nazwa kolumny
	 * @return Obiekt typu Integer 
	 */
	Integer getValueAsInteger(final int r_i, final String c_i)
			throws UdrException;

	/**
	 * Pobiera wartosc jako Struktura
	 * @param r_i Nr wiersza
	 * @param c_i Nazwa kolumny
	 * @return Obiekt typu UdrStruct 
	 */
	UdrStruct getValueAsStruct(final int r_i, final String c_i)
			throws UdrException;

	/**
	 * Pobiera wartosc jako Tabela
	 * @param r_i Nr wiersza
	 * @param c_i Nazwa kolumny
	 * @return Obiekt typu UdrTable 
	 */
	UdrTable getValueAsTable(final int r_i, final String c_i)
			throws UdrException;
	
	/**
	 * Pobiera wartosc jako Object
	 * @param r_i Nr wiersza
	 * @param c_i Nr kolumny
	 * @return Obiekt typu Object 
	 */

	Object getValueAsObject(final int r_i, final int c_i) throws UdrException;

	/**
	 * Pobiera wartosc jako String
	 * @param r_i Nr wiersza
	 * @param c_i Nr kolumny
	 * @return Obiekt typu String 
	 */
	String getValueAsString(final int r_i, final int c_i)
			throws UdrException;

	/**
	 * Pobiera wartosc jako BigDecimal
	 * @param r_i Nr wiersza
	 * @param c_i Nr kolumny
	 * @return Obiekt typu BigDecimal 
	 */
	BigDecimal getValueAsBigDecimal(final int r_i, final int c_i)
			throws UdrException;

	/**
	 * Pobiera wartosc jako Boolean
	 * @param r_i Nr wiersza
	 * @param c_i Nr kolumny
	 * @return Obiekt typu Boolean 
	 */
	Boolean getValueAsBoolean(final int r_i, final int c_i)
			throws UdrException;

	/**
	 * Pobiera wartosc jako Date
	 * @param r_i Nr wiersza
	 * @param c_i Nr kolumny
	 * @return Obiekt typu Date 
	 */
	Date getValueAsDate(final int r_i, final int c_i)
			throws UdrException;
	
	/**
	 * Pobiera wartosc jako Identifier
	 * @param r_i Nr wiersza
	 * @param c_i Nr kolumny
	 * @return Obiekt typu UdrIdentifer 
	 */

	UdrIdentifier getValueAsIdentifier(final int r_i, final int c_i)
			throws UdrException;

	/**
	 * Pobiera wartosc jako Integer
	 * @param r_i Nr wiersza
	 * @param c_i Nr kolumny
	 * @return Obiekt typu Integer 
	 */
	Integer getValueAsInteger(final int r_i, final int c_i)
			throws UdrException;

	/**
	 * Pobiera wartosc jako Struct
	 * @param r_i Nr wiersza
	 * @param c_i Nr kolumny
	 * @return Obiekt typu UdrStruct 
	 */

	UdrStruct getValueAsStruct(final int r_i, final int c_i)
			throws UdrException;

	/**
	 * Pobiera wartosc jako Table
	 * @param r_i Nr wiersza
	 * @param c_i Nr kolumny
	 * @return Obiekt typu UdrTable 
	 */
	UdrTable getValueAsTable(final int r_i, final int c_i)
			throws UdrException;
	
	/**
	 * Sortuje tabele po podanej kolumnie.
	 * 
	 * @param columnName Nazwa kolumny do sortowania.
	 * @param ascending Czy sortowac w porwadku rosnacym.
	 * @throws UdrException Gdy sortowanie nie jest mozliwe.
	 */
	void sortByColumn(final String columnName, final boolean ascending)
		throws UdrException;

	
	/**
	 * Wykonuje reformat danych na podstawie funkcji
	 * <b>converter</b>. Na podstawie funkcji wartosc jest
	 * pobierana ze zrodla i konwertowana na string.
	 * 
	 * @param converter Konwerter na string
	 * @throws UdrException Jesli nie powiedzie sie reformat. 
	 */
	void reformat(UdrRowConverter converter) throws UdrException;

	/**
	 * Callbacks fire when the function that orders the table's data changes, for example after a
	 * sort or reformat, so a listener should re-read rows by index rather than keep row numbers
	 * cached from before the change.
	 */
	interface UdrDataSourceChangeListener {
		/**
		 * Wywolywane w momencie, gdy zmienia sie funkcja ukladajace
		 * dane, ktore obslugiwane sa przez ta kolekcje.
		 */
		void dataChanged();
	}

	/**
	 * Dodaje nowego listnera, ktory otrzymuje infomrmacje o zmianie danych.
	 * @param lst Listener do dodania.
	 */
	void addChangeListener(UdrDataSourceChangeListener lst);

	/**
	 * Usuwa listnera, ktory otrzymuje infomrmacje o zmianie danych.
	 * @param lst Listener do usuniecia.
	 */
	void removeChangeListener(UdrDataSourceChangeListener lst);
	


	/**
	 * Binary search for row with given key
	 * @param keyValues
	 * @return
	 * @throws UdrException
	 */
	int binarySearchRowByKey(final UdrIdentifier[] keyValues,
		final String[] columnNames) throws UdrException;

	/**
	 * Binary search for row with given key
	 * @param keyValues
	 * @return
	 * @throws UdrException
	 */
	int binarySearchRowByKey(final int[] keyValues, final String[] columnNames)
		throws UdrException;
	
	/**
	 * Sorts by several columns at once with one direction for all of them; the first name in the
	 * array is the primary key and each later name only breaks ties left by the ones before it.
	 */
	void sortByColumns(String[] columnNames, boolean asc) throws UdrException;
}
