/*
 * Turns spreadsheet reader callbacks into TCennikImportPoz rows that are saved through the JPA
 * session. The calls come in order: handleNewSheet fixes the row range, handleNewRow starts a
 * fresh position in impPoz, handleNewCell fills properties for mapped columns, handleEndOfRow
 * inserts the position if its row is in range, and handleImportFinished saves any position still
 * open. A cell that cannot be converted does not stop the import; it sets the position's status to
 * -10 and stores the error text.
 */
package eu.galnolix.pccenniki.dataimport.data;

import eu.galnolix.excelimport.IImportHandler;
import eu.galnolix.excelimport.TCell;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.pcm.ui.TParamComponent;
import eu.galnolix.pcutils.TObjectUtil;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.util.CellReference;

public class TCennikImportParser implements IImportHandler {

	/**
	 * Maps column index to target property, in insertion order; filled by callers through
	 * getPropertyIndexMap, and columns missing here are skipped.
	 */
	private Map<Integer, TPropertyNameType> propertyIndexMap = new LinkedHashMap<>();

	private int firstRowIndex;
	private int lastRowIndex;
	/**
	 * Set only by setFirstRowIndex; this is what tells an explicit start row apart from the
	 * default.
	 */
	private boolean firstRowIndexSet;
	private String sheetName;
	private TCennikImport cennikImport;
	private TJPASession session;
	private boolean blokCenyZakDefault;
	private boolean blokCenSpDefault;

	/**
	 * Counts handleNewSheet calls, so isSheetToBoProcessed can tell whether any sheet was handled
	 * yet.
	 */
	private int count = 0;

	/**
	 * Both bounds start at 0; at handleNewSheet the first row becomes 1 and a last row of 0 means
	 * no upper limit.
	 */
	public TCennikImportParser(TJPASession session, TCennikImport cennikImport, TCennikImportFormat format) {
		this(0, 0, session, cennikImport, format);
	}

	public TCennikImportParser(int firstRowIndex, int lastRowIndex, TJPASession session, TCennikImport cennikImport,
			TCennikImportFormat format) {
		this.firstRowIndex = firstRowIndex;
		this.lastRowIndex = lastRowIndex;
		this.cennikImport = cennikImport;
		this.format = format;
		this.session = session;
	}

	public boolean isBlokCenyZakDefault() {
		return blokCenyZakDefault;
	}

	public TCennikImportParser setBlokCenyZakDefault(boolean blokCenyZakDefault) {
		this.blokCenyZakDefault = blokCenyZakDefault;
		return this;
	}

	public boolean isBlokCenSpDefault() {
		return blokCenSpDefault;
	}

	public TCennikImportParser setBlokCenSpDefault(boolean blokCenSpDefault) {
		this.blokCenSpDefault = blokCenSpDefault;
		return this;
	}

	public int getFirstRowIndex() {
		return firstRowIndex;
	}

	public void setFirstRowIndex(int firstRowIndex) {
		this.firstRowIndex = firstRowIndex;
		this.firstRowIndexSet = true;
	}

	public void setLastRowIndex(int lastRowIndex) {
		this.lastRowIndex = lastRowIndex;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	private void fillPositionFromCell(TPropertyNameType property, TCell cell, TEntity poz) {

		final String propertyName = property.getPropertyName();
		Object cellValue;

		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_NUMERIC:
			// For the "cku" property a number is stored as whole-number text, e.g. 12345.0 becomes
			// "12345"; other flags go through TBoolean.fromDouble.
			if (property.getType() == TParamComponent.Type.FLAG_IMPORTANT) {
				// poz.cku jest String - liczbę trzeba zamienić na tekst
				Object value = "cku".equalsIgnoreCase(propertyName) ? ((Double) cell.getCellValue()).longValue() + ""
						: TEntity.TBoolean.fromDouble((Double) cell.getCellValue()).getValue();
				poz.setPropertyValue(propertyName, value);
			} else if (property.getType() == TParamComponent.Type.OTHER_PRICE) {
				// Numbers for property types other than flag or price are ignored, leaving that
				// property unset.
				BigDecimal cellValue2 = BigDecimal.valueOf((Double) cell.getCellValue());
				checkPrice(property, cell, propertyName, cellValue2);
				poz.setPropertyValue(property.getPropertyName(), cellValue2);
			}
			break;
		case HSSFCell.CELL_TYPE_STRING:
			cellValue = cell.getCellValue();
			if (property.getType() == TParamComponent.Type.FLAG_IMPORTANT) {
				//trzeba spełnić co najmniej jeden z warunków
				if (propertyName.equalsIgnoreCase("cku")) {
					// Apostrophes and commas are removed, e.g. "'1,234" becomes "1234".
					poz.setPropertyValue(propertyName, cutUnnecessarySigns(cellValue.toString()));
				} else if (TEntity.TBoolean.fromString(cellValue.toString()) == null) {
					throw new RuntimeException(createGeneralErrorMessage(cellValue, property, cell));
				} else {
					poz.setPropertyValue(propertyName, TEntity.TBoolean.fromString(cellValue.toString()).getValue());
				}
			} else if (property.getType() == TParamComponent.Type.OTHER_PRICE) {
				// Text must parse as a decimal before it is converted and range checked like a
				// numeric cell.
				if (!TObjectUtil.validBigDecimal(cellValue)) {
					throw new NumberFormatException(createGeneralErrorMessage(cellValue, property, cell));
				}
				BigDecimal cellValue2 = TObjectUtil.fromObject(cellValue);
				checkPrice(property, cell, propertyName, cellValue2);
				poz.setPropertyValue(property.getPropertyName(), cellValue2);
			}
			break;
		case HSSFCell.CELL_TYPE_BOOLEAN:
			// A boolean cell is accepted only for flags; in a price column it is rejected.
			if (property.getType() == TParamComponent.Type.FLAG_IMPORTANT) {
				poz.setPropertyValue(propertyName, TEntity.TBoolean.fromBoolean((Boolean) cell.getCellValue()).getValue());
			} else {
				throw new NumberFormatException(
						createErrorMessage(": należy wpisać wartość liczbową w kolumnie: ", property, cell));
			}
			break;
		case HSSFCell.CELL_TYPE_FORMULA:
			throw new NumberFormatException(
					createErrorMessage(": zawiera formułę w kolumnie: ", property, cell));
		// Any other cell type is rejected, with the column letter in the message.
		default:
			throw new RuntimeException(
					createErrorMessage(": nieobsługiwany format danych w kolumnie: ", property, cell));
		}

	}

	/**
	 * Names match case-insensitively; properties outside both lists get no range check.
	 */
	public void checkPrice(final TPropertyNameType property, TCell cell, final String propertyName,
			BigDecimal cellValue2) {
		if (TObjectUtil.stringInIgnoreCase(propertyName, new String[] { "narzCenaZak", "narzCenaDet" })) {
			// Purchase and retail prices must be strictly positive: 0 fails here, 0.01 passes.
			if (BigDecimal.ZERO.compareTo(cellValue2) >= 0) {
				throw new NumberFormatException(
						createErrorMessage(": cena musi być większa od 0 w kolumnie: ", property, cell));
			}
		} else if (TObjectUtil.stringInIgnoreCase(propertyName,
				new String[] { "narzCenaHurt", "narzCenaNoc", "narzCenaDod" })) {
			// These prices only must not be negative: 0 passes, -0.01 fails.
			if (BigDecimal.ZERO.compareTo(cellValue2) > 0) {
				throw new NumberFormatException(
						createErrorMessage(": cena musi być większa lub równa 0 w kolumnie: ", property, cell));
			}
		}
	}

	private String createGeneralErrorMessage(Object cellValue, final TPropertyNameType property, TCell cell) {
		return createErrorMessage(String.format(": zawiera niepoprawne dane '%s' w kolumnie: ", cellValue), property,
				cell);
	}

	/**
	 * Message is display name, text, then column letter, e.g. cell index 0 gives "A" and 27 gives
	 * "AB".
	 */
	private String createErrorMessage(String customMessage, final TPropertyNameType property, TCell cell) {
		return String.format("%s %s %s", property.getPropertyDisplayName(), customMessage,
				CellReference.convertNumToColString(cell.getCellIndex()));
	}

	private static String cutUnnecessarySigns(String value) {
		return value.replace("'", "").replace(",", "");
	}

	TCennikImportFormat format;
	private TCennikImportPoz impPoz;

	/**
	 * The row index becomes the position number, and its status starts as correct until a failing
	 * cell changes it.
	 */
	private TCennikImportPoz createImportPoz(final long order) {
		TCennikImportPoz poz = new TCennikImportPoz();
		poz.setNr(order);
		if (blokCenyZakDefault) {
			poz.setBlokCenyZak((short) 1);
		}
		if (blokCenSpDefault) {
			poz.setBlokCenSp((short) 1);
		}
		poz.setCennikImport(cennikImport);		
		poz.setStatusAsEnum(TCennikImportPoz.RekordStatus.POPRAWNY);
		return poz;
	}

	private int countFirstRowIndex() {
		// The constructor's start row counts only after setFirstRowIndex; otherwise 1 is used.
		return firstRowIndexSet ? firstRowIndex : 1;
	}

	private int countLastRowIndex() {
		// A positive end row below the start row is raised to it, e.g. first 5 and last 3 yields
		// only row 5.
		return lastRowIndex > 0 && lastRowIndex < firstRowIndex ? firstRowIndex : lastRowIndex;
	}

	public void clearPropertyIndexMap() {
		propertyIndexMap.clear();
	}

	public Map<Integer, TPropertyNameType> getPropertyIndexMap() {
		return propertyIndexMap;
	}

	
	/**
	 * With no sheet name, only the first sheet qualifies, since count is zero only before
	 * handleNewSheet runs.
	 */
	public boolean isSheetToBoProcessed(String name) {
		//if there is no sheetname set, parse first sheet only, on other ones do not parse
		return (sheetName == null && count == 0) || (sheetName != null && sheetName.equalsIgnoreCase(name));
	}

	public void handleNewSheet(String sheetName) {
		// firstRowIndex must be settled first, because countLastRowIndex compares against it.
		firstRowIndex = countFirstRowIndex();
		lastRowIndex = countLastRowIndex();
		count++;
	}

	/**
	 * Cells outside the row range or in unmapped columns are skipped.
	 */
	public void handleNewCell(TCell cell) {
		// sprawdzamy indeks wiersza - czy w tym typie dokumentu ma byc
		// analizowany?
		if (firstRowIndex > cell.getRowIndex() || (lastRowIndex > 0 && lastRowIndex < cell.getRowIndex()))
			return;

		TPropertyNameType property = propertyIndexMap.get(cell.getCellIndex());
		// jezeli właściwość danej kolumny nieobslugiwana, koncz
		if (property == null)
			return;

		try {
			fillPositionFromCell(property, cell, impPoz);
		} catch (Exception e) {
			// Later cells are still processed, so a later failure replaces this message.
			impPoz.setStatusOpis(e.getMessage());
			impPoz.setStatus((short) -10);
		}

	}

	public void handleNewRow(int rowIndex) {
		impPoz = createImportPoz(rowIndex);
	}

	public void handleEndOfRow(int rowIndex) {
		TCennikImportPoz poz = impPoz;
		impPoz = null;
		// impPoz is cleared first so a row outside the range is dropped, and handleImportFinished
		// does not insert it again.
		if (rowIndex < firstRowIndex || (lastRowIndex > 0 && rowIndex > lastRowIndex))
			return;
		
		session.insertEntity(poz);	
	}

	public void handleEndOfSheet(String sheetName) {
	}

	public void handleImportFinished() {
		// Saves a position whose row was started but never ended.
		if (impPoz != null)
			session.insertEntity(impPoz);
		impPoz = null;
	}

}
