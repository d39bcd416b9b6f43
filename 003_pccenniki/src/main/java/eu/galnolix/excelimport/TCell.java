package eu.galnolix.excelimport;

/**
 * Komórka wczytana z arkusza: numer wiersza (od 1) i indeks kolumny (od 0), typ komórki (stałe Cell.CELL_TYPE_*) i
 * wartość (Double dla liczb i dat, String, Boolean albo tekst formuły).
 */
public class TCell {

	private final int rowIndex;
	private final int cellIndex;
	private final int cellType;
	private final Object cellValue;

	public TCell(int rowIndex, int cellIndex, int cellType, Object cellValue) {
		this.rowIndex = rowIndex;
		this.cellIndex = cellIndex;
		this.cellType = cellType;
		this.cellValue = cellValue;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getCellIndex() {
		return cellIndex;
	}

	public int getCellType() {
		return cellType;
	}

	public Object getCellValue() {
		return cellValue;
	}

	@Override
	public String toString() {
		return "[" + rowIndex + "," + cellIndex + "]=" + cellValue;
	}
}
