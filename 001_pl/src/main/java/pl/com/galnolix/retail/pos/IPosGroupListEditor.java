/*
 * Index-based editor over a list of point-of-sale groups: entries are read, edited, added or
 * deleted by position, and the changes to the whole list are committed with acceptChanges or
 * dropped with cancelChanges.
 */
package pl.com.galnolix.retail.pos;

import pl.com.galnolix.udr.UdrIdentifier;

public interface IPosGroupListEditor {

   int getCount();

   UdrIdentifier getIdAt(int index) throws PosPrinterInvalidParameterException;

   String getNameAt(int index) throws PosPrinterInvalidParameterException;

   IPosGroupEditor getItemEditor(int index)
       throws PosPrinterInvalidParameterException;

   void deleteItem(int index) throws PosPrinterInvalidParameterException;

   IPosGroupEditor createNewItemEditor()
       throws PosPrinterInvalidParameterException;

   void cancelChanges();

   void acceptChanges() throws PosPrinterActionException;

   boolean isModified();

}
