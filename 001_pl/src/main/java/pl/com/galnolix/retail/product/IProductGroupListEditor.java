/*
 * Edits a product group list by index: it reads ids and names by position, opens an editor for an
 * existing or new group, deletes by position, and reports changes through a single change
 * listener.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrIdentifier;

public interface IProductGroupListEditor {

    public interface IProductGroupListChangeListener {
        public void updateData();
    }
    
    // ustaw nasluchiwacza zmiany danych
    public void setChangeListener(IProductGroupListChangeListener listener);
    
    // Przygotowanie listy
    public int getCount();
    public UdrIdentifier getIdAt(int index) throws ProductGroupInvalidParameterException;
    public String getNameAt(int index) throws ProductGroupInvalidParameterException;

    /**
     * All three editing calls declare ProductEditingException, while the read accessors above
     * declare ProductGroupInvalidParameterException.
     */
    public IProductGroupEditor getItemEditor(int index) throws ProductEditingException;
    public void deleteItem(int index) throws ProductEditingException;
    public IProductGroupEditor createNewItemEditor() throws ProductEditingException;
    
    public boolean isModified();
    
    public void dispose();
    // NoCan edit
    public boolean isListReadOnly();
    
    public boolean isObjectReadOnly(int index);

}
