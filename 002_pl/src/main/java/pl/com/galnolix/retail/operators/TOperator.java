/*
 * Holds one operator record in memory and converts it to and from a UDR struct. There are two ways
 * to build one: the no-argument constructor gives a new record with a null DbId, and the UDR
 * constructor reads the required fields and then each optional field only if hasField finds it.
 * asUdr writes the fields back, and the prepaid password goes out through
 * TPcm72Connection.encodeUserPassword into the "New" field pair. duplicate makes a separate copy,
 * with the DbId kept or left null, and setWriteResult takes the id and the deleted flag from the
 * result of a database write. Password encoding and checking go to TOperatorsFactory.getPwd(),
 * keyed by the current DbId and Identyfikator.
 */
package pl.com.galnolix.retail.operators;

import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

class TOperator implements IOperator {
    private String locGUID = "";
    private String locIdCardCode = ""; 
    /**
     * Separate from locCashierNr because 0 is a valid cashier number. With only the int, "not set"
     * could not be told apart from cashier 0.
     */
    private boolean locCashierNrSet = false; 
    private int locCashierNr = 0;
    private UdrIdentifier DbId = null; //Id operatora w bazie danych
    /**
     * A null identifier here means no profile, and asUdr then leaves ProfileId out.
     */
    private UdrIdentifier profileId = UdrFactory.createNullIdentifier();
    private String Identyfikator=""; //Identyfikator operatora
    private String Haslo=""; //Hasło operatora
    private String Imie="";
    private String Nazwisko="";
    private String locPrepaidUser = "";
    private String locPrepaidPassword = "";
    private String Opis="";
    /**
     * null means no external id. asUdr writes ExternalId only when this is non-null, and
     * getExternalId can return null.
     */
    private String locExternalId = null;
    private IPrivilegeController.AccessRole Rola = new TAccessRole("","");
    private boolean Deleted = false;
    private OperatorLanguage locLang = OperatorLanguage.PL;
    /**
     * isOffline is derived from this: any non-null identifier makes the operator offline.
     */
    private UdrIdentifier locPosId = UdrFactory.createNullIdentifier();
    private boolean locIsCarDriver = false;

    //Konstruktor: dla nowego rekordu
    TOperator() {
        DbId = UdrFactory.createNullIdentifier();
        Deleted = false;
    }
    
    //Konstruktor: na podstawie rekordu UDR
    TOperator(UdrStruct struct) {
        try {
            //Dane możliwe do odczytu
            DbId = struct.getFieldIdentifierValue("OperatorId").duplicateUdr();
            Imie = new String(struct.getFieldStringValue("Name"));
            Nazwisko = new String(struct.getFieldStringValue("FamilyName"));
            Identyfikator = new String(struct.getFieldStringValue("Identifier"));
            Opis = new String(struct.getFieldStringValue("Description"));

            Haslo = "";
            // Haslo stays "" when the stored EncodedPassword is null, so the getFieldStringValue
            // call on the next line only runs on a non-null value.
            if (struct.getFieldObjectValue("EncodedPassword")!=null)
                    Haslo = new String(struct.getFieldStringValue("EncodedPassword"));

            Deleted = struct.getFieldBooleanValue("IsDeleted");//deleted boolean

            String lRoleKey = struct.getFieldStringValue("RoleKey");
            String lRoleName = struct.getFieldStringValue("RoleName");
            Rola = new TAccessRole(lRoleKey,lRoleName); //Uprawnienia operatora


            if (struct.hasField("CashierNumber")) { //integer
                // A field that is present but null leaves the number unset, and getCashierNumber
                // will then throw rather than return the default 0.
                if (struct.getFieldIntegerValue("CashierNumber") == null) {
                    locCashierNrSet = false;
                } else {
                    locCashierNr = struct.getFieldIntegerValue("CashierNumber");
                    locCashierNrSet = true;
                }
            }
            
            if (struct.hasField("IdCardCode")) { //string
                locIdCardCode = struct.getFieldStringValue("IdCardCode");
            }
            if (struct.hasField("PosId")) { //identyfikator
                locPosId = struct.getFieldIdentifierValue("PosId");
            }
            if (struct.hasField("PrepaidUser")) { //string
                locPrepaidUser = struct.getFieldStringValue("PrepaidUser");
            };
            if (struct.hasField("PrepaidPassword")) { //string
                locPrepaidPassword = struct.getFieldStringValue("PrepaidPassword");
            };
            if (struct.hasField("ExternalId")) {
                locExternalId = struct.getFieldStringValue("ExternalId");
            }
            if (struct.hasField("ProfileId")) {
                profileId = struct.getFieldIdentifierValue("ProfileId");
            } else {
                profileId = UdrFactory.createNullIdentifier();
            }
            if (struct.hasField("OperatorLanguage")) {
                // Only the value "EN", in any case, selects EN. For example "en" gives EN, while
                // "DE" or "" gives PL.
                if (struct.getFieldStringValue("OperatorLanguage").equalsIgnoreCase("EN")) {
                    locLang = OperatorLanguage.EN;
                } else {
                    locLang = OperatorLanguage.PL;
                }
            }
            if (struct.hasField("Guid")) {
                locGUID = struct.getFieldStringValue("Guid");
            }
            // The "New" pair replaces PrepaidUser/PrepaidPassword only when both fields exist and
            // both are non-empty. For example, PrepaidUserNew "" keeps the values read above. The
            // password in this pair is passed through decodeUserPassword together with the user
            // name.
            if (struct.hasField("PrepaidUserNew") && 
                    struct.hasField("PrepaidPasswordNew")) {
                
                if ((struct.getFieldStringValue("PrepaidPasswordNew").length()>0) && 
                        (struct.getFieldStringValue("PrepaidUserNew").length()>0)) {
                    String lUser = struct.getFieldStringValue("PrepaidUserNew");
                    String lPass = struct.getFieldStringValue("PrepaidPasswordNew");
                    lPass = TPcm72Connection.decodeUserPassword(lUser, lPass);
                    locPrepaidUser = lUser;
                    locPrepaidPassword = lPass;
                }
            }
            if (struct.hasField("IsCarDriver")) {
                // A null IsCarDriver value keeps the default false instead of being unboxed.
                if (struct.getFieldObjectValue("IsCarDriver")!=null) {
                    locIsCarDriver = struct.getFieldBooleanValue("IsCarDriver");
                }
            }
        } catch (final Throwable t) {
            // A read failure is passed to the caller instead of returning a partly filled operator.
            t.printStackTrace();
            throw new IllegalArgumentException("Cannot read operator from UDR record", t);
        }
    }
    
    //Konwersja do UDR
    @Override
    public UdrStruct asUdr() {
        // Writes the same field names the UDR constructor reads, except
        // PrepaidUser/PrepaidPassword. Only the New pair is written, so prepaid data read back
        // from this struct comes from that pair alone.
        TBasicUdrStruct struct = new TBasicUdrStruct();
        
        struct.addIdentifierValue("OperatorId", this.DbId.duplicateUdr());
        struct.addStringValue("Identifier", new String(Identyfikator));
        struct.addStringValue("Name", new String(this.Imie));
        struct.addStringValue("FamilyName", new String(this.Nazwisko));
        struct.addStringValue("Description", new String(this.Opis));
        struct.addStringValue("EncodedPassword", new String(this.Haslo));
        // isReadOnly returns false in this class, so IsReadOnly is always written as false.
        struct.addBooleanValue("IsReadOnly", new Boolean(this.isReadOnly()));
        struct.addBooleanValue("IsDeleted", new Boolean(Deleted));
        struct.addStringValue("RoleKey", Rola.getRoleKey());
        struct.addStringValue("RoleName",Rola.getName());
        // CashierNumber is left out when unset. Reading the struct back then gives an operator
        // whose number is still unset.
        if (locCashierNrSet) struct.addIntegerValue("CashierNumber",new Integer(this.locCashierNr));
        // A code that is blank after trimming, such as "  ", is not written. Reading back then
        // leaves the default "".
        if (this.locIdCardCode.trim().length()>0) {
            struct.addStringValue("IdCardCode",new String(this.locIdCardCode));
        }
        struct.addBooleanValue("IsOffline", this.isOffline());
        struct.addIdentifierValue("PosId", this.locPosId.duplicateUdr());
        struct.addStringValue("PrepaidUserNew", new String(locPrepaidUser));
        try {
            // If encoding throws, PrepaidPasswordNew is missing. On a later read the hasField
            // check then fails for the pair, and the prepaid values from it are not applied.
            struct.addStringValue("PrepaidPasswordNew", TPcm72Connection.encodeUserPassword(locPrepaidUser, locPrepaidPassword));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // A language other than PL or EN writes no OperatorLanguage field, and reading back then
        // keeps the PL default.
        switch (locLang) {
            case PL: struct.addStringValue("OperatorLanguage", "PL"); break;
            case EN: struct.addStringValue("OperatorLanguage", "EN"); break;
        }
        if (!profileId.isNull()) {
            struct.addIdentifierValue("ProfileId", profileId);
        }
        if (locExternalId != null) {
            struct.addStringValue("ExternalId", new String(locExternalId));
        }
        struct.addStringValue("Guid", new String(locGUID));
        struct.addBooleanValue("IsCarDriver", locIsCarDriver);
        return struct;
    }
    
    //Dupliaktor operatora
    @Override
    public IOperator duplicate(final boolean copyDbId) {
        
        // The no-argument constructor sets DbId to a null identifier. With copyDbId false the copy
        // therefore looks like a new record until setWriteResult gives it an id.
        TOperator result = new TOperator();
        
        result.Deleted = this.Deleted;
        // The role is rebuilt from its key and name, not shared with this operator.
        result.Rola = new TAccessRole(this.Rola.getRoleKey(), this.Rola.getName());
        result.Identyfikator = new String(this.Identyfikator);
        result.Haslo = new String(this.Haslo);
        result.Nazwisko = new String(this.Nazwisko);
        result.Imie = new String(this.Imie);
        result.Opis = new String(this.Opis);
        result.locCashierNr = this.locCashierNr;
        result.locCashierNrSet = this.locCashierNrSet;
        result.locIdCardCode = new String(this.locIdCardCode);
        result.locPosId = this.locPosId.duplicateUdr();
        result.locPrepaidUser = new String(locPrepaidUser);
        result.locPrepaidPassword = new String(locPrepaidPassword);
        result.locLang = this.locLang;
        result.locGUID = new String(this.locGUID);
        if (this.locExternalId != null) {
            result.locExternalId = new String(this.locExternalId);
        }
        if (copyDbId) {
            result.DbId = this.DbId.duplicateUdr();
        }
        // profileId is assigned as is, not through duplicateUdr.
        result.profileId = this.profileId;
        result.locIsCarDriver = locIsCarDriver;
        return result;
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // IOperator - Metody interfejsu //////////////////////////////////////////

    @Override
    public UdrIdentifier getId() {
        return DbId.duplicateUdr();
    }

    @Override
    public boolean isDeleted() {
        return Deleted;
    }

    @Override
    public String getName() {
        // getName and setName work on Identyfikator, the login-style identifier, not on the first
        // or family name.
        return new String(Identyfikator);
    }

    @Override
    public void setName(String name) {
        this.Identyfikator = name;
    }

    @Override
    public void setPasswd(String passwd) throws Exception {
        // Stores only the encoded form in Haslo. DbId and Identyfikator are passed in, so changing
        // either after this call means verifyPasswd receives different values from those used to
        // encode.
        this.Haslo = TOperatorsFactory.getPwd().encodePassword(DbId, Identyfikator, passwd);
    }
    

    @Override
    public String getPrepaidUser() {
        return new String(locPrepaidUser);
    }

    @Override
    public void setPrepaidUser(String newUser) {
        locPrepaidUser = new String(newUser);
    }

    @Override
    public String getPrepaidPassword() {
        return new String(locPrepaidPassword);
    }

    @Override
    public void setPrepaidPassword(String newPassword) {
        locPrepaidPassword = new String(newPassword);
    }

    @Override
    public String getFirstName() {
        return new String(Imie);
    }

    @Override
    public void setFirstName(String firstName) {
        this.Imie = firstName;
    }

    @Override
    public String getFamilyName() {
        return new String(Nazwisko);
    }

    @Override
    public void setFamilyName(String familyName) {
        this.Nazwisko = familyName;
    }

    @Override
    public String getDescription() {
        return new String(Opis);
    }

    @Override
    public void setDescription(String description) {
        this.Opis = description;
    }

    @Override
    public IPrivilegeController.AccessRole getRole() {
        return Rola;
    }

    @Override
    public void setRole(IPrivilegeController.AccessRole role) {
        Rola = role;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
    
    @Override
    public boolean verifyPasswd(final String password) throws Exception {
        // Passes the stored encoded Haslo and the candidate password, with the current DbId and
        // Identyfikator, to the same object that encoded it in setPasswd.
        return TOperatorsFactory.getPwd().verifyPassword(DbId, Identyfikator, Haslo, password);
    }

    @Override
    public void setWriteResult(final UdrStruct result) throws UdrException {
        // The id is taken from the write result only while DbId is still null. This way a new
        // operator picks up the id it was given, and an existing id is never replaced. Deleted is
        // always overwritten.
        if (DbId.isNull()) this.DbId = result.getFieldIdentifierValue("OperatorId").duplicateUdr();
        Deleted = result.getFieldBooleanValue("IsDeleted");
    }

    @Override
    public int getCashierNumber() throws EOperatorException {
        if (!locCashierNrSet) {
            // Thrown both before any number was set and when the source record had a null
            // CashierNumber.
            throw new EOperatorException(EOperatorException.OperatorExceptionType.NUMBER_NOT_DEFINED);
        }
        return locCashierNr;
    }

    @Override
    public void setCashierNumber(int cashierNumber) {
        this.locCashierNr = cashierNumber;
        this.locCashierNrSet = true;
    }

    @Override
    public String getIdCardCode() throws EOperatorException {
        if (this.locIdCardCode.trim().length()==0) {
            // A code made only of spaces counts as not defined, the same rule asUdr uses when it
            // decides whether to write IdCardCode.
            throw new EOperatorException(EOperatorException.OperatorExceptionType.IDCARDCODE_NOT_DEFINED);
        }
        return new String(this.locIdCardCode);
    }

    @Override
    public void setIdCardCode(String idCardCode) {
        // A null argument throws NullPointerException from the String constructor, so the code
        // cannot be set to null.
        this.locIdCardCode = new String(idCardCode);
    }

    @Override
    public UdrIdentifier getPosId() {
        return this.locPosId.duplicateUdr();
    }

    @Override
    public boolean isOffline() {
        // For example, a record read without a PosId field keeps the null identifier from the
        // field initialiser and is not offline.
        if (this.locPosId==null || this.locPosId.isNull()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void setPosId(UdrIdentifier pPosId) {
        this.locPosId = pPosId.duplicateUdr();
    }

    @Override
    public String getExternalId() {
        return locExternalId;
    }

    @Override
    public void setExternalId(String pExternalId) {
        // Like setIdCardCode, a null argument throws NullPointerException, so once an external id
        // is set it cannot be cleared back to null through this method.
        this.locExternalId = new String(pExternalId);
    }

    @Override
    public UdrIdentifier getProfileId() {
        return this.profileId.duplicateUdr();
    }

    @Override
    public void setProfile(IOperatorDataSource.IOperatorProfile pProfile) {
        this.profileId = pProfile.getId();
    }

    @Override
    public OperatorLanguage getLanguage() {
        return this.locLang;
    }

    @Override
    public void setLanguage(final OperatorLanguage pLanguage) {
        this.locLang = pLanguage;
    }

    @Override
    public String getGUID() {
        // There is no setter. The GUID comes only from a UDR Guid field or a duplicate, and a new
        // operator has "".
        return locGUID;
    }

    @Override
    public boolean isCarDriver() {
        return locIsCarDriver;
    }

    @Override
    public void setCarDriver(boolean isCarDriver) {
        this.locIsCarDriver = isCarDriver;
    }
        
}
