/*
 * Shows the rows of a payment form list editor in a Swing table, with up to three columns: name, a
 * localized type label, and the change-allowed flag. The constructor keeps only the columns whose
 * header text is not blank, in the fixed order name, type, change, and records them in columnMap.
 * getValueAt and getColumnName then use that map to turn a visible column index into a kind of
 * data. The row count and every cell are read from the editor on each call and never cached, so
 * the table always shows the editor's current state.
 */
package pl.com.galnolix.retail.paymentform;

import javax.swing.table.AbstractTableModel;

class TPaymentFormListTableModel extends AbstractTableModel{
    private static final long serialVersionUID = 1L;
    
    private IPaymentFormListEditor locPfle = null;
    private String locNameColumnName = "";
    private String locTypeColumnName = "";
    private String locChangeColumnName = "";
    private int columnCount = 0;
    //-----------------------------------------------------------------
    private static enum ColumnType {NONE,NAME,TYPE,ISCHANGEALLOWED};
    /**
     * Maps each visible column index to the kind of data it shows, and slots at or beyond
     * columnCount stay NONE. Example: headers "Name", "" and "Change" give {NAME, ISCHANGEALLOWED,
     * NONE} with columnCount 2.
     */
    private ColumnType[] columnMap = new ColumnType[3];
    //-----------------------------------------------------------------
    TPaymentFormListTableModel(IPaymentFormListEditor locPfle
                        ,String locNameColumnName
                        ,String locTypeColumnName
                        ,String locChangeColumnName){
        super();
        //---------------------------------------
        columnMap[0]=ColumnType.NONE;
        columnMap[1]=ColumnType.NONE;
        columnMap[2]=ColumnType.NONE;
        //---------------------------------------
        this.locPfle = locPfle;
        this.locNameColumnName = locNameColumnName;
        this.locTypeColumnName = locTypeColumnName;
        this.locChangeColumnName = locChangeColumnName;
        // A header that is empty or only whitespace leaves its column out. Each header must be
        // non-null, because trim() is called on it.
        if(this.locNameColumnName.trim().length()>0){          
            columnMap[columnCount]=ColumnType.NAME;
            columnCount++;
        }
        if(this.locTypeColumnName.trim().length()>0){
            columnMap[columnCount]=ColumnType.TYPE;
            columnCount++;
        }
        
        if(this.locChangeColumnName.trim().length()>0){
            columnMap[columnCount]=ColumnType.ISCHANGEALLOWED;
            columnCount++;
        }
        
    }
    //=================================================================
     public int getRowCount(){
        // Asked of the editor on every call, so rows added or removed there show up without any
        // refresh of this model.
        return locPfle.getCount();
     }
     
     public int getColumnCount(){
        return columnCount; 
     }
     
     public Class<?> getColumnClass(int column){
         // The column class is taken from the value in row 0. The change column therefore reports
         // Boolean, which JTable draws as a check box, but only when at least one row exists and
         // row 0 could be read. Otherwise it reports String.
         if (getRowCount()> 0){
             return getValueAt(0, column).getClass();
         }else{
            return new String("").getClass(); 
         }
     }
     
     public Object getValueAt(int row, int column) {
         String value = "";
         // Each lookup failure is caught and leaves value as "". For the change column, that means
         // a failing row returns an empty String instead of a Boolean.
         switch(columnMap[column]){
            case NAME:
                try {
                    value = locPfle.getNameAt(row);
                } catch (PaymentFormInvalidParameterException ex) {
                }
                break;
            case TYPE:
                try{
                    // Turns the stored payment type into localized text looked up by key. Any type
                    // not listed falls back to the cash label.
                    switch (locPfle.getTypeAt(row)){
                        case CARD:
                            value = Messages.getInstance().getString("TPaymentFormListTableModel.Karta_platnicza");
                            break;
                        case CREDIT:
                            value = Messages.getInstance().getString("TPaymentFormListTableModel.Karta_kredytowa");
                            break;
                        case CASH:
                            value = Messages.getInstance().getString("TPaymentFormListTableModel.Gotowka");
                            break;
                        case CHECK:
                            value = Messages.getInstance().getString("TPaymentFormListTableModel.Czek");
                            break;
                        case COUPON:
                            value = Messages.getInstance().getString("TPaymentFormListTableModel.Bon");
                            break;
                        case MONEY_TRANSFER:
                            value = Messages.getInstance().getString("TPaymentFormListTableModel.Przelew");
                            break;
                        case OTHER:
                            value = Messages.getInstance().getString("TPaymentFormListTableModel.Inna");
                            break;
                        default:
                            value = Messages.getInstance().getString("TPaymentFormListTableModel.Gotowka");
                    }
                }catch(PaymentFormInvalidParameterException ex){
                }
                break;
            case ISCHANGEALLOWED:
                try{
                    // Returns straight away so that the cell holds a Boolean rather than text.
                    return new Boolean(locPfle.isChangeAllowedAt(row));
                }catch(PaymentFormInvalidParameterException ex){
                }
                break;
        }            
        return value;
    }  
    
    @Override
    public String getColumnName(int column) {
        String name = "";
        // NONE, or any kind not listed, gives an empty header.
        switch(columnMap[column]){
            case NAME:
                name = locNameColumnName;
                break;
            case TYPE:
                name = locTypeColumnName;
                break;
            case ISCHANGEALLOWED:
                name = locChangeColumnName;
                break;
        }
        return name;
    }
}
