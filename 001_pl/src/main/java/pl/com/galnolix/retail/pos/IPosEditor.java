/*
 * Edits one point of sale through a working copy: the setters change the copy, acceptChanges
 * pushes it to the original, and group names are resolved through a group map.
 */
package pl.com.galnolix.retail.pos;

public interface IPosEditor {

   String getName();

   void setName(String name);

   int getPosNumber();

   void setPosNumber(int number);

   IPos.PosType getPosType();

   String getExternalId();

   void setExternalId(String externalId);

   void cancelChanges();

   void acceptChanges() throws PosPrinterActionException;

   boolean isModified();

   String[] getAllPosGroupsName();

   String getSelectedPosGroupName();

   void setSelectedPosGroupName(String name) throws PosPrinterActionException;
}
