/*
 * Edits one point of sale through a duplicate: getters and setters act on the copy, and
 * acceptChanges copies the name, number, external id and group onto the original and marks the
 * editor modified. Group names are translated to identifiers through the shared group map.
 */
package pl.com.galnolix.retail.pos;

public class TPosEditor implements IPosEditor {

   /**
    * Becomes true only once acceptChanges has run; the setters alone never set it.
    */
   private boolean locIsModified = false;
   private IPos tmpPos = null;
   private IPos orgPos = null;

   private IPosListEditor.IPosGroupMap pg = null;

   TPosEditor(IPos p, IPosListEditor.IPosGroupMap posGroupMap) {
      orgPos = p;
      tmpPos = orgPos.duplicate();
      pg = posGroupMap;
   }

   @Override
   public void acceptChanges() {
      orgPos.setName(tmpPos.getName());
      orgPos.setPosNumber(tmpPos.getPosNumber());
      orgPos.setExternalId(tmpPos.getExternalId());
      // A copy with no group gets the first group from the map when any group exists; when there
      // are no groups, the original keeps its own group id.
      if (!tmpPos.getPosGroupId().isNull())
         orgPos.setPosGroupId(tmpPos.getPosGroupId());
      else if (pg.getAllPosGroupName().length > 0)
         orgPos.setPosGroupId(pg.getFirstPosGroupId());
      locIsModified = true;
   }

   @Override
   public void cancelChanges() {
   }

   @Override
   public String getExternalId() {
      return tmpPos.getExternalId();
   }

   @Override
   public String getName() {
      return tmpPos.getName();
   }

   @Override
   public int getPosNumber() {
      return tmpPos.getPosNumber();
   }

   @Override
   public IPos.PosType getPosType() {
      return tmpPos.getPosType();
   }

   @Override
   public boolean isModified() {
      return locIsModified;
   }

   @Override
   public void setExternalId(String id) {
      tmpPos.setExternalId(id);
   }

   @Override
   public void setName(String name) {
      tmpPos.setName(name);
   }

   @Override
   public void setPosNumber(int posNumber) {
      tmpPos.setPosNumber(posNumber);
   }

   @Override
   public String[] getAllPosGroupsName() {
      return pg.getAllPosGroupName();
   }

   @Override
   public String getSelectedPosGroupName() {
      return pg.getPosGroupNameForId(tmpPos.getPosGroupId());
   }

   @Override
   public void setSelectedPosGroupName(String posGroupName)
       throws PosPrinterActionException {
      // The map resolves the name to an identifier and may reject an unknown name with
      // PosPrinterActionException, leaving the copy unchanged.
      tmpPos.setPosGroupId(pg.getPodGroupIdForName(posGroupName));
   }

}
