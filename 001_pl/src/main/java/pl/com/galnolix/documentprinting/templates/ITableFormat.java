package pl.com.galnolix.documentprinting.templates;

import java.awt.Font;

import pl.com.galnolix.documentprinting.interfaces.IDocumentFormatFieldText;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;

/**
 * Table Format definition for table
 */
public interface ITableFormat {
    
    /**
     * Column areas of a table: the main data columns plus the optional Master and Lead areas.
     */
    public enum PrintColumnType { Data, Master, Lead; }
    
    
    /**
     * name of table format
     * @param type type of format
     * @return name of table format
     */
    String getName(PrintColumnType type);
    
    /**
     * number of columns in table
     * @param type
     * @return 
     */
    int getColumnCount(PrintColumnType type);
    
    /**
     * Number of stacked header rows for the given column area.
     */
    int getHeaderLevel(PrintColumnType type);
    
    String getHeaderFieldName(int level, int column, PrintColumnType type);
    
    /**
     * Border flags for one header cell, given by header level and column.
     */
    int getBorder(int level, int column, PrintColumnType type);
    
    /**
     * Border flags for a data line, given by line index.
     */
    int getLineBorder(int line, PrintColumnType columnType);
    
    /**
     * name of column
     * @param column
     * @param type
     * @return 
     */
    String getColumnName(int column, PrintColumnType type);
    
    /**
     *  column caption
     * @param column
     * @param type
     * @return 
     */
    String getColumnCaption(int column, PrintColumnType type);
    
    /**
     * width of column
     * @param column
     * @param type
     * @return 
     */
    int getColumnWidth(int column, PrintColumnType type);
    
    /**
     * font for column in header
     * @param column
     * @param type
     * @return 
     */
    Font getHeaderFont(int column, PrintColumnType type);
    
    /**
     * font for column in body
     * @param column
     * @param type
     * @return 
     */
    Font getDataFont(int column, PrintColumnType type);
    
    /**
     * font for column in footer
     * @param column
     * @param type
     * @return 
     */
    Font getFooterFont(int column, PrintColumnType type);
    
    /**
     * justification for column in header
     * @param column
     * @param type
     * @return 
     */
    IDocumentFormatFieldText.EDocFormatTextJustify getHeaderTextOrientation(int column, PrintColumnType type);
    
    /**
     * justification for column in body
     * @param column
     * @param type
     * @return 
     */
    IDocumentFormatFieldText.EDocFormatTextJustify getDataTextOrientation(int column, PrintColumnType type);
    
    /**
     * justification for column in footer
     * @param column
     * @param type
     * @return 
     */
    IDocumentFormatFieldText.EDocFormatTextJustify getFooterTextOrientation(int column, PrintColumnType type);
    
    /**
     * Is number/information in column of footer active ?
     * @param column
     * @param type
     * @return 
     */
    boolean isFooterFieldActive(int column, PrintColumnType type);
    
    /**
     * All borders for footer column
     * @param column
     * @param type
     * @return 
     */
    int getFooterBorder(int column, PrintColumnType type);

    /**
     * Spacing between repeatable columns
     * @return 
     */
    public int getRepeatableColumnsSpacing();

    /**
     * Is area with master columns active
     * @return 
     */
    public boolean isMasterColumnsActive();

    /**
     * Is area with lead columns active
     * @return 
     */
    public boolean isLeadColumnsActive();
    
    /**
     * draw of printing table region is scaled to page width
     * @return 
     */
    public boolean isTableScaledToPageWidth();

    /**
     * width of page
     * @return 
     */
    public int getPageWidth();
    
    /**
     * distance between data rows
     * @return 
     */
    public int getDataRowsDistance();
    
    /**
     * Print data bound to this format. It may be null.
     */
    public IDocumentPrintData getDocumentPrintData();
}
