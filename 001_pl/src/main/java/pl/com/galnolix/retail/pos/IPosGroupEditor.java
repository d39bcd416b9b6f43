/*
 * Edits one group's name; acceptChanges applies the edit and may raise PosPrinterActionException.
 */
package pl.com.galnolix.retail.pos;

public interface IPosGroupEditor {

   String getName();

   void setName(String name);

   void cancelChanges();

   void acceptChanges() throws PosPrinterActionException;

   boolean isModified();

}
