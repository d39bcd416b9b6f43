/*
 * Index-based editor over the list of points of sale: callers read names, device names and numbers
 * by position, open per-item editors, add or delete entries, then commit with acceptChanges or
 * discard with cancelChanges. It also exposes the selectable product-group model for a chosen
 * point of sale and writes a selection back. dispose must be called once the list is no longer
 * needed.
 */
package pl.com.galnolix.retail.pos;

import pl.com.galnolix.appbasegui.ISelectableDataModel;
import pl.com.galnolix.appbasegui.Selection;
import pl.com.galnolix.udr.UdrIdentifier;

public interface IPosListEditor {

   /** Gdy lista nie jest już potrzebna, musimy uwolnić zasoby, które przechowuje */
   void dispose();

   int getCount();

   UdrIdentifier getIdAt(int index) throws PosPrinterInvalidParameterException;

   String getNameAt(int index) throws PosPrinterInvalidParameterException;

   String getDeviceNameAt(int index) throws PosPrinterInvalidParameterException;

   int getNumberAt(int index) throws PosPrinterInvalidParameterException;

   IPosEditor getItemEditor(int index)
       throws PosPrinterInvalidParameterException;

   void deleteItem(int index) throws PosPrinterInvalidParameterException;

   IPosEditor createNewItemEditor() throws PosPrinterInvalidParameterException;

   void cancelChanges();

   void acceptChanges() throws PosPrinterActionException, EPosNameConflict;

   boolean isModified();

   boolean isPosReadOnly(int index) throws PosPrinterInvalidParameterException;

   boolean isForDevice();

   boolean isProductGroupEditValid();

   ISelectableDataModel getPosProductGroupModel(UdrIdentifier posId)
       throws PosPrinterActionException;

   void writeProductGroupModel(UdrIdentifier posId, Selection selection)
       throws PosPrinterActionException;

   /**
    * Lookup between group identifiers and group names, used by the item editors to show and set
    * the group of a point of sale.
    */
   public interface IPosGroupMap {

      String[] getAllPosGroupName();

      String getPosGroupNameForId(UdrIdentifier posGroupId);

      UdrIdentifier getPodGroupIdForName(String posGroupName)
          throws PosPrinterActionException;

      UdrIdentifier getFirstPosGroupId();
   }
}
