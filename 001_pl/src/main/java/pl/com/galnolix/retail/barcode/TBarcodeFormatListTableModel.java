/*
 * Adapts a barcode format list editor to a Swing table, with one row per entry the editor reports.
 * Which columns appear, and in what order, is decided once in the constructor from the header
 * strings it receives. The constructor records the kind of each visible column in columnMap. The
 * value, class and header lookups each switch on that map, so a column index always resolves to
 * the same kind of data.
 */
package pl.com.galnolix.retail.barcode;

import java.math.BigDecimal;

import javax.swing.table.AbstractTableModel;

class TBarcodeFormatListTableModel extends AbstractTableModel {

    private enum ColumnType {
        NONE,
        NAME,
        DISPLAYFORMAT,
        WEIGHTPARTINTERPRETATION,
        WEIGHTPARTPRECISION,
    }
    /**
     * Maps each visible column index to a column kind. Slots at or beyond columnCount stay NONE.
     */
    private ColumnType[] columnMap = new ColumnType[4];
    private IBarcodeFormatListEditor locBfle = null;
    private int columnCount = 0;
    private String locNameColumnName = "";
    private String locDispFormatColumnName = "";
    private String locWeightPartInterpretColumnName = "";
    private String locWeightPartPrecColumnName = "";
    private static final long serialVersionUID = 1L;

    /**
     * A header that is not blank after trimming adds a column. Columns always take the order
     * display format, weight interpretation, weight precision, name, whatever the parameter order.
     * Example: blank display and interpretation headers, with non-blank precision and name
     * headers, give columnMap [WEIGHTPARTPRECISION, NAME, NONE, NONE] and columnCount 2.
     */
    TBarcodeFormatListTableModel(IBarcodeFormatListEditor locBfle,
            String locDispFormatColumnName, String locWeightPartInterpretColumnName,
            String locWeightPartPrecColumnName, String locNameColumnName) {
        this.locBfle = locBfle;
        this.columnMap[0] = ColumnType.NONE;
        this.columnMap[1] = ColumnType.NONE;
        this.columnMap[2] = ColumnType.NONE;
        this.columnMap[3] = ColumnType.NONE;
        this.locNameColumnName = locNameColumnName;
        this.locDispFormatColumnName = locDispFormatColumnName;
        this.locWeightPartInterpretColumnName = locWeightPartInterpretColumnName;
        this.locWeightPartPrecColumnName = locWeightPartPrecColumnName;

        if (this.locDispFormatColumnName.trim().length() > 0) {
            this.columnMap[columnCount] = ColumnType.DISPLAYFORMAT;
            columnCount++;
        }
        if (this.locWeightPartInterpretColumnName.trim().length() > 0) {
            this.columnMap[columnCount] = ColumnType.WEIGHTPARTINTERPRETATION;
            columnCount++;
        }
        if (this.locWeightPartPrecColumnName.trim().length() > 0) {
            this.columnMap[columnCount] = ColumnType.WEIGHTPARTPRECISION;
            columnCount++;
        }
        if (this.locNameColumnName.trim().length() > 0) {
            this.columnMap[columnCount] = ColumnType.NAME;
            columnCount++;
        }
    }

    /**
     * Between 0 and 4, one for each non-blank header.
     */
    public int getColumnCount() {
        return columnCount;
    }

    public int getRowCount() {
        return locBfle.getCount();
    }

    /**
     * Reads the cell from the editor according to the column kind. If the editor throws
     * EBarcodeException, the stack trace is printed and an empty string is returned. A NONE column
     * also yields an empty string.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        String value = "";
        try {
            switch (columnMap[columnIndex]) {
                case NONE:
                    break;
                case NAME:
                    value = locBfle.getNameAt(rowIndex);
                    break;
                case DISPLAYFORMAT:
                    value = locBfle.getDisplayFormatAt(rowIndex);
                    break;
                case WEIGHTPARTINTERPRETATION:
                    value = locBfle.getWeighedPartInterpretationAt(rowIndex);
                    break;
                case WEIGHTPARTPRECISION:
                    value = locBfle.getWeighedPartPrecisionAt(rowIndex);
                    break;
            }
        } catch(EBarcodeException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The precision column reports BigDecimal and every other kind reports String. The table uses
     * this to choose a renderer and sorter for the column.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnMap[columnIndex]) {
            case NONE:
                return String.class;
            case NAME:
                return String.class;
            case DISPLAYFORMAT:
                return String.class;
            case WEIGHTPARTINTERPRETATION:
                return String.class;
            case WEIGHTPARTPRECISION:
                return BigDecimal.class;
            default:
                return String.class;
        }
    }

    /**
     * Returns the header string exactly as given to the constructor, not trimmed.
     */
    public String getColumnName(int column) {
        String name = "";
        switch (columnMap[column]) {
            case NONE:
                break;
            case NAME:
                name = locNameColumnName;
                break;
            case DISPLAYFORMAT:
                name = locDispFormatColumnName;
                break;
            case WEIGHTPARTINTERPRETATION:
                name = locWeightPartInterpretColumnName;
                break;
            case WEIGHTPARTPRECISION:
                name = locWeightPartPrecColumnName;
                break;
        }
        return name;
    }

}
