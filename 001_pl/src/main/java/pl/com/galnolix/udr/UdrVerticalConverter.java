package pl.com.galnolix.udr;

import java.util.ArrayList;

/**
 * Folds several consecutive rows into one row, using the previous row to detect where a new record
 * begins.
 */
public interface UdrVerticalConverter
{
	 /**
     * Sprawdza czy pobrano już nowy rekord.<br>
     *
     * row - bieżący kontent wiersza
     * p_row - poprzedni kontent wiersza
     */
	boolean isNewRow(UdrRowConverter.UdrColumnMap mp, Object[] row, Object[] p_row );

	/**
	 * Merges the rows collected for one record into a single output row.
	 */
	Object[] convertRowList(UdrRowConverter.UdrColumnMap mp, ArrayList<Object[]> packageList) throws UdrException;

	UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap map);
}
