/*
 * Actions a list view triggers on its items: adding, editing, showing, deleting and restoring by
 * identifier, plus disposal.
 */
package pl.com.galnolix.appbasegui.list;

import pl.com.galnolix.udr.UdrIdentifier;

public interface IListVisualAction {

    public void addNewItem();

    public void editItem(UdrIdentifier key);

    public void deleteItem(UdrIdentifier key);

    public void restoreItem(UdrIdentifier id);

    public void dipose();

    public void showItem(UdrIdentifier id);

}
