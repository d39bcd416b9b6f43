/*
 * Index-based editor over discount levels: a table view, per-index level numbers, item editors
 * opened read-only or editable, creation, deletion, read-only checks and dispose.
 */
package pl.com.galnolix.retail.customers;

public interface IDiscountLevelListEditor {
    public IDiscountLevelTableView getListDefinition();
    public int getDiscountLevelNumber(final int index) throws ECustomerEditingException;
    public IDiscountLevelEditor getItemEditor(final int index, final boolean readOnly) throws ECustomerEditingException;
    public void deleteItem(final int index) throws ECustomerEditingException;
    public IDiscountLevelEditor createNewItemEditor()  throws ECustomerEditingException;
    public void dispose();
    public boolean isListReadOnly();
    public boolean isObjectReadOnly (final int index);    
}
