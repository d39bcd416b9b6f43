/*
 * Supplies default answers for every ITableFormat query except getColumnCount, which subclasses
 * must implement, so a concrete format overrides only the values it needs to change. Most defaults
 * ignore the column, level and type arguments and return fixed values: centred text, 15 for each
 * border, width 100 per column, a page width of 1945, and no lead or master column areas. Fonts
 * are shared static Arial instances visible to the whole package.
 */
package pl.com.galnolix.documentprinting.templates;

import java.awt.Font;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;

/**
 * Abstract table format
 */
public abstract class ATableFormat implements ITableFormat {
    
    /**
     * Shared, package-visible font instances, so every caller that receives one of these gets the
     * same Font object.
     */
    static Font Arial7         = new Font("Arial", Font.PLAIN, 7);
    static Font Arial9         = new Font("Arial", Font.PLAIN, 9);
    static Font Arial10        = new Font("Arial", Font.PLAIN, 10);
    static Font Arial10Bold    = new Font("Arial", Font.BOLD, 10);
    static Font Arial12        = new Font("Arial", Font.PLAIN, 12);
    static Font Arial12Bold    = new Font("Arial", Font.BOLD, 12);
    static Font Arial14        = new Font("Arial", Font.PLAIN, 14);
    static Font Arial14Bold    = new Font("Arial", Font.BOLD, 14);
    static Font Arial16        = new Font("Arial", Font.PLAIN, 16);
    static Font Arial16Bold    = new Font("Arial", Font.BOLD, 16);

    @Override
    public String getColumnCaption(int column, PrintColumnType type) {
        // Placeholder caption built from the index alone; for example, column 3 gives
        // abstract_col_name_3.
        return "abstract_col_name_" + column;
    }

    @Override
    public abstract int getColumnCount(PrintColumnType type);

    @Override
    public String getColumnName(int column, PrintColumnType type) {
        return "abstract_col_" + column;
    }

    @Override
    public int getColumnWidth(int column, PrintColumnType type) {
        return 100;
    }

    @Override
    public IDocumentFormatFieldText.EDocFormatTextJustify getDataTextOrientation(int column, PrintColumnType type) {
        return IDocumentFormatFieldText.EDocFormatTextJustify.Center;
    }

    @Override
    public Font getDataFont(int column, PrintColumnType type) {
        return Arial9;
    }

    @Override
    public IDocumentFormatFieldText.EDocFormatTextJustify getHeaderTextOrientation(int column, PrintColumnType type) {
        return IDocumentFormatFieldText.EDocFormatTextJustify.Center;
    }

    @Override
    public String getName(PrintColumnType type) {
        // Uses the enum constant name, so Data yields Data_abstract.
        return type.toString() + "_abstract";
    }

    @Override
    public IDocumentFormatFieldText.EDocFormatTextJustify getFooterTextOrientation(int column, PrintColumnType type) {
        return IDocumentFormatFieldText.EDocFormatTextJustify.Center;
    }

    @Override
    public boolean isFooterFieldActive(int column, PrintColumnType type) {
        return true;
    }

    @Override
    public int getFooterBorder(int column, PrintColumnType type) {
        return 15;
    }

    @Override
    public Font getFooterFont(int column, PrintColumnType type) {
        return Arial10Bold;
    }

    @Override
    public Font getHeaderFont(int column, PrintColumnType type) {
        return Arial12Bold;
    }

    @Override
    public int getHeaderLevel(PrintColumnType type) {
        return 0;
    }

    @Override
    public boolean isLeadColumnsActive() {
        return false;
    }

    @Override
    public boolean isMasterColumnsActive() {
        return false;
    }
    
    @Override
    public int getPageWidth() {
        return 1945;
    }
    
    @Override
    public int getRepeatableColumnsSpacing() {
        // Uses integer division of getPageWidth, so the default 1945 gives 32 (60 times 32 is
        // 1920, and the remainder is dropped); a subclass that overrides the page width changes
        // this spacing too.
        return getPageWidth()/60;
    }
    
    @Override
    public int getBorder(int level, int column, PrintColumnType type) {
        return 15;
    }
    
    @Override
    public int getLineBorder(int line, PrintColumnType columnType) {
        return 15;
    }
    
    @Override
    public String getHeaderFieldName(int level, int column, PrintColumnType type) {
        // Key built from both indices; for example, level 1 and column 2 give level_1_col_2.
        return "level_" + Integer.toString(level) + "_col_" + Integer.toString(column);
    }
    
    @Override
    public boolean isTableScaledToPageWidth() {
        return true;
    }
    
    @Override
    public int getDataRowsDistance() {
        return 5;
    }
    
    @Override
    public IDocumentPrintData getDocumentPrintData() { return null; }
}
