/*
 * Edits one group's name through a duplicate; acceptChanges copies the name to the original and
 * sets the modified flag.
 */
package pl.com.galnolix.retail.pos;

public class TPosGroupEditor implements IPosGroupEditor {

   /**
    * True only after acceptChanges; renaming the copy alone leaves it false.
    */
   private boolean locIsModified = false;
   private IPosGroup tmpPos = null;
   private IPosGroup orgPos = null;

   TPosGroupEditor(IPosGroup p) {
      orgPos = p;
      tmpPos = orgPos.duplicate();
   }

   @Override
   public void acceptChanges() {
      orgPos.setName(tmpPos.getName());
      locIsModified = true;
   }

   @Override
   public void cancelChanges() {
   }

   @Override
   public String getName() {
      return tmpPos.getName();
   }

   @Override
   public boolean isModified() {
      return locIsModified;
   }

   @Override
   public void setName(String s) {
      tmpPos.setName(s);
   }

}
