/*
 * Holds one operator account in memory and converts it to and from a UdrStruct record. asUdr
 * writes the required fields always and the optional ones (cashier number, id card code, profile,
 * external id) only when they are set; the UdrStruct constructor reads the optional fields only
 * when hasField reports them. duplicate makes an independent copy, optionally without the database
 * id, and setWriteResult takes back the id and deleted flag after a record is written. The
 * password is stored only in encoded form, through the password helper obtained from
 * TOperatorsFactory.
 */
package pl.com.galnolix.retail.operators;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

class TOperator implements IOperator
{
  /**
   * Filled only from the Guid field of a record or by duplicate; no setter exists, so a new
   * operator keeps the empty string.
   */
  private String locGUID = "";
  private String locIdCardCode = ""; //id karty przypisanej do operatora (klucz mag., karta kredytowa, ...)
  private boolean locCashierNrSet = false; //czy podano nr kasjera
  private int locCashierNr = 0; // nr kasjera
  /**
   * Null identifier for an operator that has not been written yet; setWriteResult replaces it with
   * the id assigned by the write.
   */
  private UdrIdentifier DbId = null;
  /**
   * A null identifier means no profile; asUdr then omits the ProfileId field.
   */
  private UdrIdentifier profileId = UdrFactory.createNullIdentifier();
  private String Identyfikator = "";
  private String Haslo = "";
  private String Imie = "";
  private String Nazwisko = "";
  private String locPrepaidUser = "";
  private String locPrepaidPassword = "";
  private String Opis = "";
  private String locExternalId = null;
  /**
   * Placeholder role with an empty key and name until a real role is set or read from a record.
   */
  private IPrivilegeController.AccessRole Rola = new TAccessRole("", "");

  private boolean Deleted = false;

  // Język operatora
  private OperatorLanguage locLang = OperatorLanguage.PL;

  // ID POS, z którego zaczytano operatora
  private UdrIdentifier locPosId = UdrFactory.createNullIdentifier();

  /*
   * Konstruktor: Operator w trybie edycji
   */
  TOperator()
  {
    DbId = UdrFactory.createNullIdentifier();
    Deleted = false;
  }

  public UdrStruct asUdr()
  {
    TBasicUdrStruct poStruct = new TBasicUdrStruct();
    poStruct.addIdentifierValue("OperatorId", DbId.duplicateUdr());
    poStruct.addStringValue("Identifier", new String(Identyfikator));
    poStruct.addStringValue("Name", new String(Imie));
    poStruct.addStringValue("FamilyName", new String(Nazwisko));
    poStruct.addStringValue("Description", new String(Opis));
    poStruct.addStringValue("EncodedPassword", new String(Haslo));
    // Always written as false, matching isReadOnly, which also always returns false.
    poStruct.addBooleanValue("IsReadOnly", new Boolean(false));
    poStruct.addBooleanValue("IsDeleted", new Boolean(Deleted));
    poStruct.addStringValue("RoleKey", Rola.getRoleKey());
    poStruct.addStringValue("RoleName", Rola.getName());
    // The locCashierNrSet flag, not a special number, marks an unset cashier number, so 0 is a
    // valid assigned value and is written.
    if (locCashierNrSet)
    {
      poStruct.addIntegerValue("CashierNumber", new Integer(locCashierNr));
    }
    // A code made only of blanks counts as missing: for "   " the field is omitted, and
    // getIdCardCode throws for it.
    if (locIdCardCode.trim().length() > 0)
    {
      poStruct.addStringValue("IdCardCode", new String(locIdCardCode));
    }
    // locPosId wskazuje obecnie na ID POS, z którego zaczytano obecnego operatora
    // lub, jeśli nie został wczytany, na NULL_IDENTIFIER.
    poStruct.addBooleanValue("IsOffline", new Boolean(isOffline()));
    poStruct.addIdentifierValue("PosId", locPosId.duplicateUdr());

    poStruct.addStringValue("PrepaidUser", new String(locPrepaidUser));
    poStruct.addStringValue("PrepaidPassword", new String(locPrepaidPassword));

    // Only EN and PL are written; any other language value would leave the field out, and reading
    // it back would then keep the PL default.
    switch (locLang)
    {
      case EN:
        poStruct.addStringValue("OperatorLanguage", "EN");
        break;
      case PL:
        poStruct.addStringValue("OperatorLanguage", "PL");
        break;
      default:
        break;
    }

    if(!profileId.isNull())
    	poStruct.addIdentifierValue("ProfileId", profileId);
    
    if (locExternalId != null)
    {
      poStruct.addStringValue("ExternalId", new String(locExternalId));
    }
    poStruct.addStringValue("Guid", new String(locGUID));
    return poStruct;
  }

  /**
   * Required fields are read without hasField checks; any UdrException is printed and construction
   * finishes with the fields read so far plus defaults for the rest, e.g. a record missing RoleKey
   * still yields an operator with the empty role and no cashier number.
   */
  TOperator(UdrStruct poStruct)
  {
    try
    {
      DbId = poStruct.getFieldIdentifierValue("OperatorId").duplicateUdr();
      Imie = new String(poStruct.getFieldStringValue("Name"));
      Nazwisko = new String(poStruct.getFieldStringValue("FamilyName"));
      Identyfikator = new String(poStruct.getFieldStringValue("Identifier"));
      Opis = new String(poStruct.getFieldStringValue("Description"));
      Haslo = new String(poStruct.getFieldStringValue("EncodedPassword"));
      Deleted = poStruct.getFieldBooleanValue("IsDeleted");
      String RoleKey = poStruct.getFieldStringValue("RoleKey");
      String RoleName = poStruct.getFieldStringValue("RoleName");
      Rola = new TAccessRole(RoleKey, RoleName);
      if (poStruct.hasField("CashierNumber"))
      {
        // A present but null CashierNumber is treated the same as an absent one.
        if (poStruct.getFieldIntegerValue("CashierNumber") == null) locCashierNrSet = false;
        else
        {
          locCashierNr = poStruct.getFieldIntegerValue("CashierNumber");
          locCashierNrSet = true;
        }
      }
      if (poStruct.hasField("IdCardCode"))
      {
        locIdCardCode = poStruct.getFieldStringValue("IdCardCode");
      }
      if (poStruct.hasField("PosId"))
      {
        locPosId = poStruct.getFieldIdentifierValue("PosId");
      }
      if (poStruct.hasField("PrepaidUser"))
      {
        locPrepaidUser = poStruct.getFieldStringValue("PrepaidUser");
      }
      if (poStruct.hasField("PrepaidPassword"))
      {
        locPrepaidPassword = poStruct.getFieldStringValue("PrepaidPassword");
      }
      if (poStruct.hasField("ExternalId"))
      {
        locExternalId = poStruct.getFieldStringValue("ExternalId");
      }
      if( poStruct.hasField("ProfileId") ) 
      	profileId = poStruct.getFieldIdentifierValue("ProfileId");
      else
      	profileId = UdrFactory.createNullIdentifier();
      	
      if (poStruct.hasField("OperatorLanguage"))
      {
        String operatorLanguage = poStruct.getFieldStringValue("OperatorLanguage");
        // Case-insensitive: "en" and "EN" both give EN, any other text gives PL, and an absent
        // field keeps the PL default.
        if (operatorLanguage.equalsIgnoreCase("EN")) locLang = OperatorLanguage.EN;
        else locLang = OperatorLanguage.PL;
      }
      if (poStruct.hasField("Guid"))
      {
        locGUID = poStruct.getFieldStringValue("Guid");
      }
    }
    catch (UdrException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * With pbCopyId false, the copy keeps the null identifier from the no-argument constructor, so
   * it behaves like an operator not yet written; all other fields are copied, strings into new
   * instances.
   */
  public IOperator duplicate(boolean pbCopyId)
  {
    TOperator operDestination = new TOperator();
    operDestination.Deleted = this.Deleted;
    operDestination.Rola = new TAccessRole(this.Rola.getRoleKey(), this.Rola.getName());
    operDestination.Identyfikator = new String(this.Identyfikator);
    operDestination.Haslo = new String(this.Haslo);
    operDestination.Nazwisko = new String(this.Nazwisko);
    operDestination.Imie = new String(this.Imie);
    operDestination.Opis = new String(this.Opis);
    operDestination.locCashierNr = this.locCashierNr;
    operDestination.locCashierNrSet = this.locCashierNrSet;
    operDestination.locIdCardCode = new String(this.locIdCardCode);
    operDestination.locPosId = this.locPosId.duplicateUdr();
    operDestination.locPrepaidUser = new String(this.locPrepaidUser);
    operDestination.locPrepaidPassword = new String(this.locPrepaidPassword);
    operDestination.locLang = this.locLang;
    operDestination.locGUID = new String(this.locGUID);
    if (this.locExternalId != null)
    {
      operDestination.locExternalId = new String(this.locExternalId);
    }

    if (pbCopyId) operDestination.DbId = this.DbId.duplicateUdr();
    // The profile identifier is assigned by reference, not through duplicateUdr, so both operators
    // hold the same identifier object.
    operDestination.profileId = this.profileId;
    return operDestination;
  }

  public UdrIdentifier getId()
  {
    return DbId.duplicateUdr();
  }

  public boolean isDeleted()
  {
    return Deleted;
  }

  /**
   * Returns the login identifier field, not the first name; getFirstName returns the first name.
   */
  public String getName()
  {
    return new String(Identyfikator);
  }

  public void setName(String poName)
  {
    Identyfikator = poName;
  }

  public void setPasswd(String poPasswd) throws Exception
  {
    // The current DbId and Identyfikator are passed to the encoder together with the plain text;
    // verifyPasswd passes the current values of both, so the stored Haslo is checked against the
    // same inputs only if neither changed after the password was set.
    Haslo = TOperatorsFactory.getPwd().encodePassword(DbId, Identyfikator, poPasswd);
  }

  public String getPrepaidUser()
  {
    return new String(locPrepaidUser);
  }

  public void setPrepaidUser(String poPrepaidUser)
  {
    locPrepaidUser = new String(poPrepaidUser);
  }

  public String getPrepaidPassword()
  {
    return new String(locPrepaidPassword);
  }

  public void setPrepaidPassword(String poPrepaidPassword)
  {
    locPrepaidPassword = new String(poPrepaidPassword);
  }

  public String getFirstName()
  {
    return new String(Imie);
  }

  public void setFirstName(String poFirstName)
  {
    Imie = poFirstName;
  }

  public String getFamilyName()
  {
    return new String(Nazwisko);
  }

  public void setFamilyName(String poFamilyName)
  {
    Nazwisko = poFamilyName;
  }

  public String getDescription()
  {
    return new String(Opis);
  }

  public void setDescription(String poDescription)
  {
    Opis = poDescription;
  }

  public IPrivilegeController.AccessRole getRole()
  {
    return Rola;
  }

  public void setRole(IPrivilegeController.AccessRole poObject)
  {
    Rola = poObject;
  }

  public boolean isReadOnly()
  {
    return false;
  }

  public boolean verifyPasswd(String poPasswd) throws Exception
  {
    return TOperatorsFactory.getPwd().verifyPassword(DbId, Identyfikator, Haslo, poPasswd);
  }

  /**
   * An existing id is never overwritten: only an operator still holding the null identifier takes
   * OperatorId from the record, while IsDeleted is refreshed every time.
   */
  public void setWriteResult(UdrStruct poRecord) throws UdrException
  {
    if (DbId.isNull())
    {
      DbId = poRecord.getFieldIdentifierValue("OperatorId").duplicateUdr();
    }
    Deleted = poRecord.getFieldBooleanValue("IsDeleted");
  }

  public int getCashierNumber() throws EOperatorException
  {
    // Signals an unassigned number with an exception instead of a sentinel value, since 0 is a
    // legal cashier number.
    if (!locCashierNrSet) throw new EOperatorException(EOperatorException.OperatorExceptionType.NUMBER_NOT_DEFINED);
    return locCashierNr;
  }

  public void setCashierNumber(int knr)
  {
    locCashierNr = knr;
    locCashierNrSet = true;
  }

  public String getIdCardCode() throws EOperatorException
  {
    if (locIdCardCode.trim().length() == 0) throw new EOperatorException(
        EOperatorException.OperatorExceptionType.IDCARDCODE_NOT_DEFINED);
    return new String(locIdCardCode);
  }

  public void setIdCardCode(String poIdCardCode)
  {
    locIdCardCode = new String(poIdCardCode);
  }

  /**
   * Pobiera identyfikator POS, z którego zaczytano obecnego operatora.
   * Uwaga, w  niektórych przypadkach ta metoda domyślnie zwraca null_identifier.
   * Aby sprawdzić, czy obecny operator został zaczytany z POS, należy zawsze
   * używać isOffline()!
   * 
   * @return identyfikator POS, z którego zaczytano obecnego operatora.
   */
  public UdrIdentifier getPosId()
  {
    return locPosId.duplicateUdr();
  }
  
  /**
   * Sprawdza, czy obecny operator został zaczytany z POS.
   * 
   * @return true lub false. 
   */
  public boolean isOffline()
  {
    // Treats a null as well as a null identifier as not offline; asUdr derives the IsOffline field
    // from this check.
    if (locPosId != null && !locPosId.isNull()) return true;
    return false;
  }

  public void setPosId(UdrIdentifier poPosId)
  {
    locPosId = poPosId.duplicateUdr();
  }

  public String getExternalId()
  {
    return locExternalId;
  }

  public void setExternalId(String psExternalId)
  {
    locExternalId = new String(psExternalId);
  }

  public UdrIdentifier getProfileId()
  {
    return profileId.duplicateUdr();
  }

  public void setProfile(IOperatorDataSource.IOperatorProfile poOperatorProfile)
  {
    // Only the profile's id is kept, and it is stored without duplicateUdr.
    profileId = poOperatorProfile.getId();
  }

  public OperatorLanguage getLanguage()
  {
    return locLang;
  }

  public void setLanguage(OperatorLanguage language)
  {
    locLang = language;
  }

  public String getGUID()
  {
    return locGUID;
  }

}
