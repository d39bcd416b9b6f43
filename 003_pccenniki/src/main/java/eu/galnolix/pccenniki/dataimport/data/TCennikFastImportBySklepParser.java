/*
 * Imports a workbook in which each sheet holds one shop. The shop id is read from a fixed cell,
 * given by wierszSklepId and colSklepId. Each row from wierszPocz on becomes a TCennikImportPoz
 * whose properties are filled column by column through index2Property. Each cell is converted by
 * property type, and the entity is inserted at the end of the row. A conversion failure marks the
 * row with status -10 and the error text instead of stopping the import. A sheet named like a
 * parameter is rejected, because that layout belongs to the per-parameter importer.
 */
package eu.galnolix.pccenniki.dataimport.data;

import eu.galnolix.excelimport.IImportHandler;
import eu.galnolix.excelimport.TCell;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pccenniki.pcm.ui.TParamComponent;
import eu.galnolix.pcutils.TObjectUtil;

import java.util.Date;
import java.util.Map;

import org.apache.poi.ss.util.CellReference;

public class TCennikFastImportBySklepParser implements IImportHandler {

    private TCennikImportPoz position;
    private TCennikImport cennikImport;
    /**
     * Set when the shop id cell is read and kept for all later rows until another such cell is
     * met.
     */
    private Long marketId;
    private TCennikFastImportFormat format;
    private Map<Integer, TPropertyNameType> index2Property;
    private TJPASession session;
    private Map<String, String> paramName2DbColumn;
    /**
     * Counts every row reported through handleNewRow across all sheets and is used as nr; it does
     * not restart for each sheet.
     */
    private long rowIndex;
    /**
     * Once set, later cells in the same row no longer overwrite the error status with POPRAWNY.
     */
    private boolean rowInvalid;

    public TCennikFastImportBySklepParser(TJPASession session,
            TCennikFastImportFormat format,
            Map<Integer, TPropertyNameType> index2Property,
            TCennikImport cennikImport) {
        this.format = format;
        this.index2Property = index2Property;
        this.cennikImport = cennikImport;
        this.session = session;
        this.paramName2DbColumn = TCennikImportPoz.createParamName2DbColumn();
    }

    @Override
    public void handleNewSheet(String sheetName) {
        if (paramName2DbColumn.containsKey(sheetName.toLowerCase())) {
            throw new RuntimeException("Plik importu niezgodny z formatem: <b>"
                    + "Sklepy na osobnych arkuszach" + "</b> !!!");
        }
    }

    @Override
    public void handleNewCell(TCell cell) {
        Object value = cell.getCellValue();
        if (isMarketIdCell(cell)) {
            // For example, "123.0" becomes "123" and then 123. The shop cell is checked before the
            // start-row test, so it may lie above the data rows.
            marketId = Long.parseLong((cell.getCellValue() + "").replace(".0", "").replace(" ", ""));
        }
        // Rows above wierszPocz add no values to the entity.
        if (format.getWierszPocz() > cell.getRowIndex()) {
            return;
        }
        // Columns without a mapped property are ignored.
        TPropertyNameType property = index2Property.get(cell.getCellIndex());
        if (property == null) {
            return;
        }
        // The shop id is copied to each row, so the shop cell must be read before the first data
        // row, or sklepId stays null.
        position.setSklepId(marketId);
        position.setPropertyValue(property.getPropertyName(), convertValueToAppriopriate(value, property));
    }

    private Object convertValueToAppriopriate(Object oldValue, TPropertyNameType property) {
        try {
            if (oldValue == null) {
                return null;
            }
            Object value = null;
            TParamComponent.Type type = property.getType();
            // cku is kept as text, and statusZam and doKiedyPrzyjecie return early; these three
            // never set the row status here.
            if ("cku".equalsIgnoreCase(property.getPropertyName())) {
                return String.valueOf(oldValue);
            } else if ("statusZam".equalsIgnoreCase(property.getPropertyName())) {
                // A status of -1 falls through and becomes null; other values are truncated to a
                // Short.
                if (((Double) oldValue).intValue() != -1) {
                    return new Short(((Double) oldValue).shortValue());
                }
            } else if ("doKiedyPrzyjecie".equalsIgnoreCase(property.getPropertyName())) {
                // The day number is shifted down by 25569 and turned into milliseconds; 25570
                // gives 86400000. A result of 0 becomes null.
                long t = (((Double) oldValue).longValue() - 25569)
                        * 24 * 60 * 60 * 1000;
                if (t != 0) {
                    return new Date(t);
                }
            } else {
                switch (type) {
                    case PRICE:
                        value = TObjectUtil.fromObject(oldValue);
                        break;
                    case OTHER_PRICE:
                        value = TObjectUtil
                                .fromObject(oldValue);
                        break;
                    default:
                        //Wartość może mieć przecinek dziesiętny, np. 7,5,
                        //dlatego przed konwersją zamieniamy go na kropkę
                        value = Short.parseShort(Math.round(Double
                                .valueOf(String.valueOf(oldValue).replace(",", ".")))
                                + "");
                        break;
                }
                // Only a successfully converted value of the other kinds marks the row as
                // POPRAWNY, and only if no earlier cell failed.
                if (!rowInvalid) {
                    position.setStatusAsEnum(TCennikImportPoz.RekordStatus.POPRAWNY);
                }
            }
            return value;
        } catch (Exception e) {
            rowInvalid = true;
            position.setStatus((short) -10);
            position.setStatusOpis(e.getMessage());
            return null;
        }
    }

    private boolean isMarketIdCell(TCell cell) {
        return cell.getRowIndex() == format.getWierszSklepId()
                && cell.getCellIndex() == CellReference.convertColStringToIndex(format.getColSklepId());
    }

    @Override
    public void handleNewRow(int rowIndex) {
        // Each row starts with a fresh entity and a cleared error flag.
        position = new TCennikImportPoz();
        rowInvalid = false;
        this.rowIndex++;
    }

    @Override
    public void handleEndOfRow(int rowIndex) {
        // Rows above wierszPocz are not stored. Every later row is inserted, including rows marked
        // invalid.
        if (rowIndex < format.getWierszPocz()) {
            return;
        }
        position.setCennikImport(cennikImport);
        position.setNr(this.rowIndex);
        session.insertEntity(position);
    }

    @Override
    public void handleImportFinished() {
        position = null;
    }

    @Override
    public void handleEndOfSheet(String sheetName) {
    }

    @Override
    public boolean isSheetToBoProcessed(String sheetName) {
        return true;
    }
}
