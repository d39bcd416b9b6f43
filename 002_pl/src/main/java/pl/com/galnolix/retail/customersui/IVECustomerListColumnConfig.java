package pl.com.galnolix.retail.customersui;

import pl.com.galnolix.retail.databuffer.ITableModelColumnDef;

public interface IVECustomerListColumnConfig {

	/**
	 * Metoda zwraca justowanie kolumny
	 * @param aCol 	numer kolumny
	 * @return 		justowanie
	 */
	int getJustify(int aCol);

	/**
	 * Metoda zwraca szerokość kolumny
	 * @param aCol 	numer kolumny 
	 * @return 		szerokość kolumny
	 */
	int getWidth(int aCol);

	/**
	 * Column definitions in mapped order, used by getMappedCurrentColNo.
	 */
	ITableModelColumnDef[] getColumnsMap();

	/**
	 * Metoda zwraca nazwę kolumny
	 * @param aCol 	Numer kolumny
	 * @return 		nazwa kolumny
	 */
	String getName(int aCol);

	/**
	 * Metoda zwraca czy kolumna ustawione jest jako widoczna/niewidoczna
	 * @param aCol 	numer kolumny 
	 * @return 		true/false widoczna/niewidoczna
	 */
	boolean getVisibility(int aCol);

	/**
	 * Ustawia na którą kolumnę dodawać filtr
	 * @param aColumnsSearchBy 	Numer kolumny
	 */
	void setColumnsSearchBy(int aColumnsSearchBy);

	/**
	 * zwraca numer aktualnej kolumny po zmapowaniu
	 * @return numer aktualnej kolumny
	 */
	int getMappedCurrentColNo();

	/**
	 * Metoda ustawia szerokość kolumny
	 * @param aCol			numer kolumny
	 * @param aColumnWidth	szerokość kolumny
	 */
	void setWidth(int aCol, int aColumnWidth);

	/**
	 * Metoda inicjalizuje kolumny
	 * @param aSysDef Definicje kolumn.
	 */
	void initializeColumns(String[] aSysDef);

	/**
	 * Metoda zapisuje aktualny wygląd listy
	 */
	void save();

}
