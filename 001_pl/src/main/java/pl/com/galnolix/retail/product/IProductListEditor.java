/*
 * Edits a product list whose contents come from getListDefinition: it opens, creates or deletes
 * product editors, prints labels and reads product details by position, and reports updates
 * through one change listener.
 */
package pl.com.galnolix.retail.product;

public interface IProductListEditor {

    public interface IProductListChangeListener {
        public void updateData();
    }
    
    // ustaw nasluchiwacza zmiany danych
    public void setChangeListener(IProductListChangeListener listener);
    
    
    // definicja przeglądanej listy
    public IProductTableView getListDefinition();
    

    /**
     * Each editing, naming, printing and info call declares ProductEditingException, while the
     * read-only checks declare none.
     */
    public IProductEditor getItemEditor(int index) throws ProductEditingException;
    public void deleteItem(int index) throws ProductEditingException;
    public String getItemName(int index) throws ProductEditingException;
    public IProductEditor createNewItemEditor() throws ProductEditingException;
    
    public void dispose();
    // NoCan edit
    public boolean isListReadOnly();
    
    public boolean isObjectReadOnly(int index);
    // Drukuj etykiety
    public void printLabel(int index,int copies) throws ProductEditingException;
    
    
    // Szczegóły karty towarowej
    public IProductInfo getProductInfo(int index) throws ProductEditingException;
}
