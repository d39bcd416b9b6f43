/*
 * Presents a customer's cards as a read-only Swing table with five columns: card code, customer
 * code, expiry date, discount level and disabled flag. Row count and cell values are read on each
 * call from the ICustomerCardListEditor given to the constructor, so the table follows that
 * editor's current state.
 */
package pl.com.galnolix.retail.customers;

import javax.swing.table.AbstractTableModel;

/** Model tabeli z kartami klienta.
 *
 */
public class TCustomerCardTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;
    /** Obiekt umo¿liwiaj¹cy edycjê listy kart klienta. */
    private ICustomerCardListEditor locCardListEd = null;

    /** Nazwy kolumn tabeli z kartami klienta. */
    private String[] colNameTab =
        { // Kod karty, kod klienta, Data wa¿noœci, Poziom rabatu, Nieaktywna
            Messages.getInstance().getString( "TCustomerCardTableModel.Kod_karty" ),
            Messages.getInstance().getString( "TCustomerCardTableModel.Kod_klienta" ),
            Messages.getInstance().getString( "TCustomerCardTableModel.Data_waznosci" ),
            Messages.getInstance().getString( "TCustomerCardTableModel.Poziom_rabatu" ),
            Messages.getInstance().getString( "TCustomerCardTableModel.Nieaktywna" )
        };

    /**
     * Tworzy model.
     * 
     * @param locCardListEd Edytor list kart klienta.
     */
    public TCustomerCardTableModel(ICustomerCardListEditor locCardListEd) {
        super();
        this.locCardListEd = locCardListEd;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    @Override
    public int getColumnCount() {
        return 5;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    @Override
    public int getRowCount() {
        // When the data source does not support several cards, at most one row is shown. With 3
        // cards held, the table shows 3 rows if several cards are supported and 1 row otherwise.
        if (locCardListEd.isMultipleCustomerCardSupported())
            return locCardListEd.getCount();
        else
            if (locCardListEd.getCount() == 0)
                return 0;
            else
                return 1;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    @Override
    public Object getValueAt( int rowIndex, int columnIndex )
    {
        try
        {
            switch( columnIndex ) {
                case 0: return new String( locCardListEd.getCardCode( rowIndex ) );
                case 1: return new String( locCardListEd.getCustomerCode( rowIndex ) );
                // Dates are shown as day.month.year, and a missing expiry date appears as an empty
                // string rather than null.
                case 2:
                    if (locCardListEd.isValidUntil( rowIndex ))
                        return new String( locCardListEd.getValidUntil( rowIndex ).toStringFormatted( "dd.MM.yyyy" ) );
                    else
                        return new String( "" );
                case 3:
                    if (locCardListEd.isDiscountLevel( rowIndex ))
                        return new String( new Integer( locCardListEd.getDiscountLevel( rowIndex ) ).toString() );
                    else
                        return new String( "" );
                // Only this column returns Boolean, which lets JTable draw it as a check box
                // through getColumnClass.
                case 4:
                    if (locCardListEd.isDisabled( rowIndex ))
                        return new Boolean( true );
                    else
                        return new Boolean( false );
                default:
                    return new String( "" );
            }
        } catch (ECustomerException e) {
            // Any ECustomerException while reading a row leaves the cell empty instead of breaking
            // the table.
            return new String( "" );
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    @Override
    public String getColumnName( int columnIndex )
    {
        // No bounds check is made; a column index from 0 to 4 is expected.
        return colNameTab[columnIndex];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass( int columnIndex )
    {
        // The class is taken from the value in row 0, so column 4 reports Boolean and the other
        // columns report String. If reading row 0 throws ECustomerException, the empty-string
        // fallback makes the column String.
        return getValueAt( 0, columnIndex ).getClass();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex )
    {
        return false;
    }

}
