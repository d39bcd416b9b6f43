package pl.com.galnolix.utilities.swing.table;

import javax.swing.table.TableModel;

/**
 * Interface pozwalajacy na przypisanie do tabeli z obsluga kolumn "przyklejonych"
 * (tabel reprezentujacych takie kolumny)
 * 
 */
public interface ITableModelComposite {
	/**
	 * Zwraca model tabeli dataColumns
	 * 
	 * @return tableModel tabeli z danymi dataColumns
	 */
	public ITableModelExtended getTableModelDataColumns();
	
	/**
	 * Zwraca model tabeli stickyColumns
	 * 
	 * @return tableModel tabeli z danymi stickyColumns
	 */
	public ITableModelExtended getTableModelStickyColumns();
	
	/**
	 * Zwraca model tabeli zawierajacy podsumowanie danego rodzaju (musi byc w formacie javax.swing.table.TableModel)
	 * 
	 * @param summaryType rodzaj podsumowania
	 * @return tableModel tabeli z podsumowaniem
	 */
	public TableModel getTableModelStickyColumnsSummary(int summaryType);
	
	/**
	 * Zwraca model tabeli z podsumowaniem wartosci w tabeli dataColumns (musi byc w formacie javax.swing.table.TableModel)
	 * 
	 * @param summaryType rodzaj podsumowania
	 * @return tableModel tabeli z podsumowaniem
	 */
	public TableModel getTableModelDataSummary(int summaryType);
}
