/*
 * Turns spreadsheet cells into TCennikImportPoz rows through the callbacks of IImportHandler.
 * handleNewSheet fixes the row range, and handleNewRow starts a position for each row in range.
 * handleNewCell looks up the cell's column in propertyIndexMap and converts the value according to
 * the property's type, and handleEndOfRow inserts the position through the session.
 * propertyIndexMap must be filled before cells arrive, because unmapped columns are skipped. A
 * conversion error does not stop the import: it marks the current row with status -10 and the
 * error message.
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

import org.apache.poi.hssf.util.CellReference;

public class TCennikImportNarzDostParser implements IImportHandler {

    /**
     * Keyed by the column index from TCell.getCellIndex; the LinkedHashMap keeps the order in
     * which the mappings were added.
     */
    private Map<Integer, TPropertyNameType> propertyIndexMap;
    private int firstRowIndex;
    private int lastRowIndex;
    /**
     * Marks an explicit first row, so countFirstRowIndex keeps it even when it is 0.
     */
    private boolean firstRowIndexSet;
    private String sheetName;
    private TCennikImport cennikImport;
    private TJPASession session;
    /**
     * Counts started sheets; with no sheetName, only the first sheet passes isSheetToBoProcessed.
     */
    private int count = 0;
    /**
     * The position of the row being read, replaced by handleNewRow and filled by handleNewCell.
     */
    private TCennikImportPoz impPoz;
    TCennikImportFormatNarzDost format;

    public TCennikImportNarzDostParser(TJPASession session,
			TCennikImport cennikImport,
			TCennikImportFormatNarzDost tCennikImportFormatNarzDost) {
		// With 0 and 0, the first row becomes 1 when the first sheet starts, and a last row of 0
		// means there is no upper bound.
		this(0, 0, session, cennikImport, tCennikImportFormatNarzDost);
	}

	public TCennikImportNarzDostParser(int firstRowIndex, int lastRowIndex, TJPASession session, TCennikImport cennikImport, TCennikImportFormatNarzDost tCennikImportFormatNarzDost) {
        propertyIndexMap = new LinkedHashMap<Integer, TPropertyNameType>();
        this.firstRowIndex = firstRowIndex;
        this.lastRowIndex = lastRowIndex;
        this.cennikImport = cennikImport;
		this.format = tCennikImportFormatNarzDost;
        this.session = session;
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

    /**
     * Dispatches on the cell type code, then on the property type; each rejection throws a message
     * built from the display name and column letter, which handleNewCell stores on the position.
     */
    private void fillPositionFromCell(TPropertyNameType property, TCell cell, TEntity poz) {

        String propertyName = property.getPropertyName();

        switch (cell.getCellType()) {
        	
            case 0: // liczba
            	// Entered only when the property name equals the cku literal.
            	if (property.getType() == TParamComponent.Type.FLAG_IMPORTANT && "cku".equals(property.getPropertyName())){
            		poz.setPropertyValue(propertyName, 
	            			//np: 112312243223(NIP bez przecinkow i apostrofu) wchodzi i nie zmienia sie
            				"cku".equalsIgnoreCase(propertyName) ? 
            						((Double) cell.getCellValue()).longValue()+"" //rzutuj liczbe na calkowitą
            						: 
            						TEntity.TBoolean.fromDouble((Double) cell.getCellValue()).getValue()); //true/false
            		break;
			}
            	TParamComponent.Type type = property.getType();
				if (type == TParamComponent.Type.OTHER_PRICE) {
					// BigDecimal.valueOf goes through Double.toString, so 12.5 stays 12.5 rather
					// than taking the binary expansion.
					BigDecimal cellValue = BigDecimal.valueOf((Double) cell.getCellValue());
					checkPrice(property, cell, propertyName, cellValue);
					poz.setPropertyValue(property.getPropertyName(), cellValue);
					break;
    			}
            	//pozostale
            	poz.setPropertyValue(propertyName, 
            			//np.:23: wchodzi jako: 23,0 a wychodzi 23
                    	"nipDostawcy".equalsIgnoreCase(propertyName) ? 
                                ((Double) cell.getCellValue()).longValue()+"" //rzutuj liczbe na calkowitą
                                : 
                                TEntity.TBoolean.fromDouble((Double) cell.getCellValue()).getValue()); //true/false
                break;
            case 1: // tekst
            	Object value = cell.getCellValue();
            	// In text, apostrophes and commas are stripped: "'590,123" is stored as "590123".
            	if(property.getType() == TParamComponent.Type.FLAG_IMPORTANT &&
            			"cku".equals(property.getPropertyName())){
	                if(propertyName.equalsIgnoreCase("cku")){
	                	value = cutUnnecessarySigns(value.toString());
	                	poz.setPropertyValue(propertyName, value);
	                } else if(TEntity.TBoolean.fromString(value.toString()) == null) {
	                	throw new RuntimeException(createGeneralErrorMessage(value, property, cell));
	                }
	                break;
            	} else if (property.getType() == TParamComponent.Type.OTHER_PRICE) {
                    // Text prices must pass validBigDecimal first; otherwise the error message
                    // quotes the raw value.
                    if (!TObjectUtil.validBigDecimal(value)) {
                        throw new NumberFormatException(createGeneralErrorMessage(value, property, cell));
                    }
                    BigDecimal cellValue = TObjectUtil.fromObject(value);
                    checkPrice(property, cell, propertyName, cellValue);
                    poz.setPropertyValue(property.getPropertyName(), cellValue);
                    break;
                }
                // Other text properties must parse as TBoolean; text that does not parse is
                // rejected rather than stored.
                if(propertyName.equalsIgnoreCase("nipDostawcy")){
                	value = cutUnnecessarySigns(value.toString());
	                poz.setPropertyValue(propertyName, value);
                } else if(TEntity.TBoolean.fromString(value.toString()) == null) {
                	throw new RuntimeException(createGeneralErrorMessage(value, property, cell));
                } else {
                	poz.setPropertyValue(propertyName, TEntity.TBoolean.fromString(value.toString()).getValue());
                }
                break;
            case 2: // formula
                // Formula cells are always rejected, whatever the property.
                throw new NumberFormatException(createErrorMessage(": zawiera formu\u0139\u201a\u00c4\u2122 w kolumnie: ", property, cell));
            case 4: // wartosc logiczna
            	// Boolean cells are accepted only for FLAG_IMPORTANT properties.
            	if(property.getType() == TParamComponent.Type.FLAG_IMPORTANT){
            		poz.setPropertyValue(propertyName, TEntity.TBoolean.fromBoolean((Boolean) cell.getCellValue()).getValue());
            		break;
            	} 
            	throw new NumberFormatException(createErrorMessage(": nale\u0139\u013dy wpisa\u00c4\u2021 warto\u0139\u203a\u00c4\u2021 liczbow\u00c4\u2026 w kolumnie: ", property, cell));
            default:
                throw new RuntimeException(createErrorMessage(": nieobs\u0139\u201augiwany format danych w kolumnie: ", property, cell));
        }

    }

    /**
     * Names match case-insensitively. narzCenaZak and narzCenaDet must be above 0, so 0 fails. The
     * other three may be 0 but fail at -0.01. Any other name is not checked.
     */
    public void checkPrice(TPropertyNameType property, TCell cell, String propertyName, BigDecimal cellValue) {
        if (TObjectUtil.stringInIgnoreCase(propertyName, new String[]{"narzCenaZak", "narzCenaDet"})) {
            if (BigDecimal.ZERO.compareTo(cellValue) >= 0) {
                throw new NumberFormatException(createErrorMessage(": cena musi by\u00c4\u2021 wi\u00c4\u2122ksza od 0 w kolumnie: ", property, cell));
            }
        } else if (TObjectUtil.stringInIgnoreCase(propertyName, new String[]{"narzCenaHurt", "narzCenaNoc", "narzCenaDod"})) {
            if (BigDecimal.ZERO.compareTo(cellValue) > 0) {
                throw new NumberFormatException(createErrorMessage(": cena musi by\u00c4\u2021 wi\u00c4\u2122ksza lub r\u0102\u0142wna 0 w kolumnie: ", property, cell));
            }
        }
    }
 
    
	private String createGeneralErrorMessage(
			Object value, TPropertyNameType property, TCell cell) {
		return createErrorMessage(String.format(": zawiera niepoprawne dane '%s' w kolumnie: ", value), property, cell);
	}

	/**
	 * CellReference turns a zero-based column number into letters: 0 gives "A" and 27 gives "AB".
	 */
	private String createErrorMessage(String customMessage, TPropertyNameType property, TCell cell) {
		return String.format("%s %s %s",
				property.getPropertyDisplayName(),
				customMessage,
				CellReference.convertNumToColString(cell.getCellIndex()));
	}
	
//	usuniecie apostrofow i przecinkow
	private static String cutUnnecessarySigns(String value){
		return value.replace("'", "").replace(",","");
	}
    /**
     * nr is the sheet row index; the status starts as POPRAWNY until a failing cell overrides it.
     */
    private TCennikImportPoz createImportPoz(long order) {
        TCennikImportPoz poz = new TCennikImportPoz();
        poz.setNr(order);
        poz.setCennikImport(cennikImport);
        poz.setStatusAsEnum(TCennikImportPoz.RekordStatus.POPRAWNY);
        return poz;
    }

    private int countFirstRowIndex() {
        // Without an explicit setFirstRowIndex, rows below 1 are skipped.
        return firstRowIndexSet ? firstRowIndex : 1;
    }

    private int countLastRowIndex() {
        // A last row set below the first is raised to it, so first 5 and last 3 reads only row 5;
        // a value of 0 or less is left alone and means no limit.
        return (lastRowIndex > 0 && lastRowIndex < firstRowIndex) ? firstRowIndex : lastRowIndex;
    }

    public void clearPropertyIndexMap() {
        propertyIndexMap.clear();
    }

    public Map<Integer, TPropertyNameType> getPropertyIndexMap() {
        return propertyIndexMap;
    }

    /**
     * A named sheet matches case-insensitively; without a name, only a call made before any
     * handleNewSheet returns true.
     */
    public boolean isSheetToBoProcessed(String name) {
        return (sheetName == null && count == 0) || (sheetName != null && sheetName.equalsIgnoreCase(name));
    }

    public void handleNewSheet(String sheetName) {
        // The first row is computed before the last, because countLastRowIndex compares against
        // the updated firstRowIndex.
        firstRowIndex = countFirstRowIndex();
        lastRowIndex = countLastRowIndex();
        count++;
    }

    public void handleNewCell(TCell cell) {

        // Uses the same range test as handleNewRow, so impPoz here is always the position created
        // for this cell's row.
        if (firstRowIndex <= cell.getRowIndex() && (lastRowIndex <= 0 || lastRowIndex >= cell.getRowIndex())) {
            TPropertyNameType property = propertyIndexMap.get(cell.getCellIndex());
            if (property == null) {
                return;//if not included in import format just ignore
            }
            // Errors are caught per cell, so the row is still read and saved; a later failing cell
            // overwrites the earlier message.
            try {
                fillPositionFromCell(property, cell, impPoz);
            } catch (Exception e) {
                this.impPoz.setStatusOpis(e.getMessage());
                this.impPoz.setStatus((short) -10);
            }
        }
    }

    public void handleNewRow(int rowIndex) {

        if (rowIndex >= firstRowIndex && (lastRowIndex <= 0 || rowIndex <= lastRowIndex)) {
            this.impPoz = createImportPoz(rowIndex);
        }

    }

    public void handleEndOfRow(int rowIndex) {

        if (rowIndex >= firstRowIndex && (lastRowIndex <= 0 || rowIndex <= lastRowIndex)) {
            // Each in-range row is inserted once its last cell has been handled, including rows
            // marked with status -10.
            session.insertEntity(impPoz);
        }
    }

    public void handleEndOfSheet(String sheetName) {
    }

    /**
     * Inserts the current entity, if any, once more at the end of the import and then clears it.
     */
    public void handleImportFinished() {
        if (impPoz != null)
            session.insertEntity(impPoz);
        // Clearing the field makes any further call to this method do nothing.
        impPoz = null;
    }
}
