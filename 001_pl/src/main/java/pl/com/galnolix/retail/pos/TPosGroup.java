/*
 * A mutable record of one point-of-sale group, read from a UDR structure and written back under
 * matching field names, with a duplicate that serves as an editor's working copy.
 */
package pl.com.galnolix.retail.pos;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public class TPosGroup implements IPosGroup{

   private UdrIdentifier posGroupId;
   private String name;
   private boolean isDelete;

   protected TPosGroup(UdrStruct struct) throws UdrException {
      posGroupId = struct.getFieldIdentifierValue("posgroupid");
      name = struct.getFieldStringValue("name");
      isDelete = struct.getFieldBooleanValue("IsDeleted");
   }

   /**
    * A blank group: null identifier, empty name, not deleted; duplicate uses it as the base for
    * the copy.
    */
   protected TPosGroup() {
      posGroupId = UdrFactory.createNullIdentifier();
      name = "";
      isDelete = false;
   }

   @Override
   public UdrStruct asUdr() {
      TBasicUdrStruct info = new TBasicUdrStruct();
      info.addIdentifierValue("posgroupid", posGroupId);
      info.addStringValue("name", name);
      info.addBooleanValue("isDeleted", isDelete);
      return info;
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public UdrIdentifier getPosGroupId() {
      return posGroupId;
   }

   @Override
   public boolean isDeleted() {
      return isDelete;
   }

   @Override
   public void setName(String name) {
      // new String throws NullPointerException on a null name.
      this.name = new String(name);
   }

   /**
    * Copies the identifier using duplicateUdr and the name into a new String.
    */
   @Override
   public IPosGroup duplicate() {
      TPosGroup posgroup = new TPosGroup();

      posgroup.posGroupId = posGroupId.duplicateUdr();
      posgroup.name = new String(name);
      posgroup.isDelete = isDelete;

      return posgroup;
   }

}
