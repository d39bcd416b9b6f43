/*
 * Holds one point of sale as a mutable record that is read from a UDR structure and written back
 * to one under fixed field names. The type is stored as a number and mapped through
 * TPosEditorFactory in both directions. duplicate produces the working copy that editors change,
 * and the setters copy strings and the group identifier on the way in.
 */
package pl.com.galnolix.retail.pos;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public class TPos implements IPos {

   private UdrIdentifier posid;
   private UdrIdentifier posGroupId;
   private String name;
   /**
    * Stays empty unless the source structure has a DeviceName field.
    */
   private String devicename="";
   private String externalId;
   private int number;
   private PosType type;
   private boolean isDelete;

   /**
    * An absent DeviceName field is tolerated; any type code other than 0 to 3 becomes Reserved, so
    * for example a stored 7 reads as Reserved.
    */
   protected TPos(UdrStruct pel) throws UdrException {
      posid = pel.getFieldIdentifierValue("PrinterId");
      posGroupId = pel.getFieldIdentifierValue("posgroupid");
      name = pel.getFieldStringValue("name");
      externalId = pel.getFieldStringValue("externalId");
      number = pel.getFieldIntegerValue("number");
      isDelete = pel.getFieldBooleanValue("IsDeleted");
      if (pel.hasField("DeviceName"))
	      devicename = pel.getFieldStringValue("DeviceName");
      type = TPosEditorFactory.int2Type(pel.getFieldIntegerValue("PosPremiumType"));
   }

   /**
    * A blank new point of sale: null identifiers, empty name and external id, number 1, the
    * printing type, not deleted.
    */
   public TPos() {
      posid = UdrFactory.createNullIdentifier();
      posGroupId = UdrFactory.createNullIdentifier();
      name = "";
      externalId = "";
      number = 1;
      type = PosType.PosPrinter;
      isDelete = false;
   }

   @Override
   public UdrStruct asUdr() {
      TBasicUdrStruct pel = new TBasicUdrStruct();
      pel.addIdentifierValue("PrinterId", posid);
      pel.addIdentifierValue("posgroupid", posGroupId);
      pel.addStringValue("name", name);
      pel.addStringValue("externalId", externalId);
      pel.addIntegerValue("number", number);
      pel.addBooleanValue("isDeleted", isDelete);
      // The type is written as its numeric code, so for example MinimarketBackOffice becomes 2 and
      // Reserved becomes -1.
      pel.addIntegerValue("PosPremiumType", TPosEditorFactory.type2int(type));
      return pel;
   }

   @Override
   public String getExternalId() {
      return externalId;
   }

   @Override
   public void setId(UdrIdentifier posid) {
      this.posid = posid;
   }

   @Override
   public UdrIdentifier getId() {
      return posid;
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
   public int getPosNumber() {
      return number;
   }

   @Override
   public PosType getPosType() {
      return type;
   }

   @Override
   public boolean isDeleted() {
      return isDelete;
   }

   @Override
   public boolean isReadOnly() {
      return type == PosType.PosAdminBackOffice;
   }

   @Override
   public void setExternalId(String s) {
      // new String throws NullPointerException on null, so callers must pass a non-null id; the
      // same applies to setName.
      externalId = new String(s);
   }

   @Override
   public void setName(String s) {
      name = new String(s);
   }

   @Override
   public void setPosNumber(int number) {
      this.number = number;
   }

   /**
    * Builds the copy using duplicateUdr for the identifiers and new String for the texts, on top
    * of a blank TPos.
    */
   @Override
   public IPos duplicate() {
      TPos pel = new TPos();

      pel.posid = posid.duplicateUdr();
      pel.posGroupId = posGroupId.duplicateUdr();
      pel.name = new String(name);
      pel.number = number;
      pel.type = type;
      pel.externalId = new String(externalId);
      pel.isDelete = isDelete;

      return pel;
   }

   @Override
   public void setPosGroupId(UdrIdentifier posGroupId) {
      // Stores what duplicateUdr returns instead of the passed reference; a null argument throws
      // NullPointerException.
      this.posGroupId = posGroupId.duplicateUdr();
   }

	@Override
	public String getDeviceName() {
		return devicename;
	}

}
