/*
 * Persists cashier operators and their configuration in the Operator, OperatorProfile,
 * OperatorConfig and ProfileConfig tables through the sqldb layer, and maps rows back into UDR
 * structs. operatorWrite is the main entry point. Inside one transaction it finds or creates the
 * profile for the operator's role, inserts or updates the Operator row according to the write
 * mode, stores language and GUID through operatorConfigWrite, then commits. Two pieces of static
 * state are shared by every caller: the identifier factory, which must be set through setIdFactory
 * before operatorWrite runs, and the role table set by initRolesTab, whose array index is the
 * integer stored as OperatorProfile.Type. Configuration values are split into 255-character rows
 * numbered by Ordinal and joined again on read.
 */
package pl.com.galnolix.pos72db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import pl.com.galnolix.retail.operators.IPrivilegeController;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDbLibOperatorBase
{
    // lista obowiązujących ról, ustawiana przez initRolesTab
    private static IPrivilegeController.AccessRole locRolesTab[] = {};

    /**
     * Shared by operatorWrite and its parameter builders to turn database ints into identifiers
     * and back; it stays null until setIdFactory is called, and operatorWrite dereferences it
     * right after starting the transaction.
     */
    private static IUdrIdFactory locIdFactory = null;
    public static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    public static void setIdFactory(IUdrIdFactory locIdFactory) {
        TDbLibOperatorBase.locIdFactory = locIdFactory;
    }

    /**
     * Zapis operatora
     * @param dbRes - resource
     * @param updateOp - struktura danych
     * @param operId - tekst przekazywany do zapisu przy wstawianiu nowego rekordu
     * @param writeMode - tryb zapisu (TDbLib.WriteMode)
     * @param identityInsert - czy przy wstawianiu operatora wraz z identyfikatorem włączyć IDENTITY_INSERT
     * @param closeTrans - czy zwolnić zasób sqlDb po zapisie
     * @return - struktura dla operatora z uzupełnionym Id
     * @throws ESqlDbException
     * @throws SqlDbNoneTransactionException
     */
    public static UdrStruct operatorWrite(ISqlDbResource dbRes, UdrStruct updateOp, String operId, TDbLib.WriteMode writeMode, boolean identityInsert, boolean closeTrans)
            throws ESqlDbException, SqlDbNoneTransactionException
    {
        // result starts as the caller's struct and is replaced by a combined struct only when a
        // new operator row receives a generated id.
        UdrStruct result = updateOp;

        try
        {
            // Every statement below runs in this one transaction; the catch clauses roll it back,
            // and finally releases the resource only when closeTrans is set, whether the write
            // succeeded or not.
            locStartTransaction(dbRes);
            UdrIdentifier noId = locIdFactory.createNullIdentifier();
            // jeśli struktura ma Id profilu, bierzemy je do dalszego przetwarzania
            UdrIdentifier idProfile = noId;
            // A missing field and a null value both leave idProfile as the null identifier, which
            // sends control to the lookup by role below.
            if (result.hasField("ProfileId") && result.getFieldIdentifierValue("ProfileId") != null) {
                // mamy pole
                idProfile = result.getFieldIdentifierValue("ProfileId");
            }
            if (idProfile.isNull())
            {
// nie ma - szukamy profilu po typie, a jak go nie ma, to go wprowadzamy
                try
                {
                    // The role key is turned into its index in the role table and used as Type, so
                    // with roles [a, b, c] a RoleKey of "b" searches Type=1. Any ESqlDbException
                    // from this lookup is treated as a missing profile: a new OperatorProfile row
                    // with that Type is inserted, and the int returned by write becomes the
                    // ProfileId.
                    UdrStruct udrProfileId = TSqlDbFactory.readStructWithRowConv(dbRes, getSelectForProfileIdByType(), getProfileIdParam(updateOp), new TLocOperatorProfileUdrRowConverter(locIdFactory), "", false);
                    idProfile = udrProfileId.getFieldIdentifierValue("ProfileId");
                }
                catch(ESqlDbException ex)
                {
                    int idOrig = TSqlDbFactory.write(dbRes, getInsertForOperatorProfile(), getProfileIdParam(updateOp), operId, false);
                    idProfile = locIdFactory.createFromInt(idOrig);
                }
                catch(UdrException ex)
                {
                    throw new ESqlDbException("[PcPosPremium:TDbOperator:operatorWrite]" + dbRes.getDbControllerDescription() + " Wystąpił błąd przy pobieraniu Id profilu", ex);
                }
            }
            // id operatora
            UdrIdentifier idOp = result.getFieldIdentifierValue("OperatorId");
            // A null OperatorId means a new operator: the row is inserted without an id column and
            // with getdate() dates, and the returned int is merged with updateOp so the caller
            // gets a struct with its Id filled in.
            if (idOp.isNull())
            {
                // brak Id operatora, musimy zrobic insert
                int idOrig = TSqlDbFactory.write(dbRes, getInsertForOperator(false, false), getInsertParams(result, locIdFactory, idProfile, false, false), operId, false);
                TBasicUdrStruct udrTmp = new TBasicUdrStruct();
                udrTmp.addIdentifierValue("OperatorId", locIdFactory.createFromInt(idOrig));
                result = UdrFactory.combineUdrStruct(updateOp, udrTmp);
                idOp = result.getFieldIdentifierValue("OperatorId");
            }
            else
            {
                // istnieje
                boolean needUpdate = false;
                // sprawdzenie daty aktualizacji juz w bazie
                if ((writeMode==TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK) || (writeMode==TDbLib.WriteMode.REGENERATEDATABASE))
                    try {
                        // A successful read is what marks the row as existing; if it throws
                        // ESqlDbException, needUpdate stays false and the branch further down
                        // inserts the operator with its own id instead of updating.
                        UdrStruct locRet = TSqlDbFactory.readStructWithRowConv(dbRes, getIsOperator(), TSqlDbFactory.createOneIntIdParamList(idOp, locIdFactory), new TLastUpdateConverter(), "", false);
                        needUpdate = true;
                        if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                            // REGENERATEDATABASE keeps the newer database row: if its LastUpdate
                            // is later than the incoming one, nothing is written and the method
                            // returns early; the transaction is then rolled back here, and the
                            // resource is released only by finally when closeTrans is set.
                            if (locRet.getFieldDateValue("LastUpdate").after(updateOp.getFieldDateValue("LastUpdate"))) {
                                locRollbackTransaction(dbRes);
                                return updateOp;
                            }
                        }
                    }
                    catch(ESqlDbException ex)
                    {
                        needUpdate = false;
                    }

                // NORMAL never checks existence: it updates by OperatorId and lets the database
                // stamp LastUpdate, so when no row has that id the statement changes nothing and
                // no row is inserted.
                if (writeMode==TDbLib.WriteMode.NORMAL)
                {
                    TSqlDbFactory.write(dbRes, getUpdateForOperator(false), getUpdateParams(updateOp, locIdFactory, idProfile, false), "", false);
                }
                else
                {
                    // Only REGENERATEDATABASE copies Creation and LastUpdate from the struct;
                    // SYNCHRONIZATION_WITH_CHECK and the other non-NORMAL modes leave the dates to
                    // getdate().
                    boolean with_aware_dates = false;
                    if (writeMode==TDbLib.WriteMode.REGENERATEDATABASE)
                    {
                        // z datami
                        with_aware_dates = true;
                    }
                    // Any mode other than NORMAL and the two checked modes skips the existence
                    // read, so needUpdate stays false here and the operator is inserted with the
                    // id it already carries.
                    if (needUpdate)
                    {
                        TSqlDbFactory.write(dbRes, getUpdateForOperator(with_aware_dates), getUpdateParams(updateOp, locIdFactory, idProfile, with_aware_dates), "", false);
                    }
                    else
                    {
                        // insert wraz z Id operatora
                        String properSql = (identityInsert)?" SET IDENTITY_INSERT operator ON; ":"";
                        // The IDENTITY_INSERT prefix is sent in the same statement text as the
                        // insert that carries an explicit OperatorId; with identityInsert false,
                        // the plain insert with id is sent.
                        properSql += getInsertForOperator(true,with_aware_dates);

                        TSqlDbFactory.write(dbRes,
                                properSql,
                                getInsertParams(updateOp, locIdFactory, idProfile, true, with_aware_dates),
                                "", false);
                    }
                }
            }

            // zapisac jezyk i GUID
            if (result.hasField("OperatorLanguage"))
            {
                // idOp is either the caller's id or the one just generated, so these config rows
                // point at the operator written above. Each value replaces earlier rows of the
                // same group and name, because operatorConfigWrite deletes before inserting.
                String jezyk = result.getFieldStringValue("OperatorLanguage");
                operatorConfigWrite(dbRes, locIdFactory.getIntFromId(idOp), "UserInterface", "Language", jezyk);
            }
            if (result.hasField("Guid"))
            {
                String guid = result.getFieldStringValue("Guid");
                operatorConfigWrite(dbRes, locIdFactory.getIntFromId(idOp), "Extension", "GUID", guid);
            }

            // A failed commit is rethrown as ESqlDbException inside this try, so the
            // ESqlDbException clause below catches it, rolls back and wraps it once more; an
            // out-of-resources failure becomes SqlDbNoneTransactionException and goes through the
            // first clause.
            try {
                dbRes.commitTransaction();
            } catch(SQLException ex) {
                throw new ESqlDbException(ex.getMessage(), ex);
            } catch(SqlDbOutOfResourcesException ex) {
                throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
            }
        }
        catch(SqlDbNoneTransactionException ex)
        {
            // Rollback failures are only printed by locRollbackTransaction, so the exception that
            // caused the rollback is the one the caller receives.
            locRollbackTransaction(dbRes);
            throw ex;
        }
        catch(ESqlDbException ex)
        {
            locRollbackTransaction(dbRes);
            ex.printStackTrace();
            throw new ESqlDbException(ex.getMessage(), ex);
        }
        catch(UdrException ex)
        {
            // Any UdrException that reaches this clause is reported with the same profile-Id
            // message, including a missing field read in getInsertParams.
            ex.printStackTrace();
            locRollbackTransaction(dbRes);
            throw new ESqlDbException("[PcPosPremium:TDbOperator:operatorWrite]" + dbRes.getDbControllerDescription() + " Wystąpił błąd przy pobieraniu Id profilu", ex);
        }
        finally {
            if (closeTrans) dbRes.release();
        }
        return result;
    }

    /**
     * Column order here fixes the parameter numbers built by getInsertParams: twelve fixed
     * columns, then Creation and LastUpdate (placeholders only when aware_dates, otherwise
     * getdate()), then the two prepaid columns, then OperatorId when existOperId. For example,
     * existOperId and aware_dates together give 17 placeholders, and neither gives 14.
     */
    private static String getInsertForOperator(boolean existOperId, boolean aware_dates) {
        String sql="Insert Into Operator(ProfileId,PosId,IsActive,Number,FirstName,FamilyName,Description,IdCardCode,Password,LoginName,IsOffline,ExternalId,Creation,LastUpdate,PrepaidUser,PrepaidPassword";

        if(existOperId) sql += ",OperatorId";
        if (aware_dates)
            sql += ")Values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?";
        else
            sql += ")Values(?,?,?,?,?,?,?,?,?,?,?,?,getdate(),getdate(),?,?";
        
        if(existOperId) sql += ",?)";
        else sql += ")";
            
        return sql;
    }

    /**
     * Keeps the insert's parameter order and puts OperatorId last, in the WHERE clause, which is
     * why getUpdateParams can reuse getInsertParams with exist_id_oper set.
     */
    private static String getUpdateForOperator(boolean aware_dates) {
        String sql = "Update Operator set ProfileId=?, PosId=?,IsActive=?,Number=?,FirstName=?,FamilyName=?,Description=?,IdCardCode=?,Password=?,LoginName=?,IsOffline=?, ExternalId=? ,";
        if (aware_dates)
            sql += "Creation=?,LastUpdate=?";
        else
            sql += "LastUpdate=getdate()";
        sql += ",PrepaidUser=?,PrepaidPassword=? Where OperatorId=?";
        return sql;
    }

    /**
     * Serves as the existence probe for an operator id; the LastUpdate it returns is read through
     * TLastUpdateConverter.
     */
    private static String getIsOperator() {
        return "Select LastUpdate from Operator Where OperatorId=?";
    }

    /**
     * Type holds the role's index in the role table, not the role key string.
     */
    public static String getSelectForProfileIdByType() {
        return "Select ProfileId,Type,LastUpdate from OperatorProfile Where Type=?";
    }

    public static String getInsertForOperatorProfile() {
        return "Insert InTo OperatorProfile(Type) Values(?)";
    }

    /**
     * Turns running out of resources into SqlDbNoneTransactionException, the type that
     * operatorWrite passes through to its callers unchanged.
     */
    public static void locStartTransaction(ISqlDbResource dbRes) throws SqlDbNoneTransactionException
    {
        try
        {
            dbRes.startTransaction();
        }
        catch(SqlDbOutOfResourcesException ex)
        {
            throw new SqlDbNoneTransactionException(ex.getMessage(), ex);
        }
    }

    /**
     * Commit errors are only printed.
     */
    public static void locCommitTransaction(ISqlDbResource dbRes)
    {
        try {
            dbRes.commitTransaction();
        } catch(SQLException ex)
        {
            ex.printStackTrace();
        } catch(SqlDbOutOfResourcesException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Errors are printed and swallowed, so it can be called from catch blocks without replacing
     * the exception already in flight.
     */
    public static void locRollbackTransaction(ISqlDbResource dbRes)
    {
        try {
            dbRes.rollbackTransaction();
        } catch(SQLException ex)
        {
            ex.printStackTrace();
        } catch(SqlDbOutOfResourcesException ex)
        {
            ex.printStackTrace();
        }
    }

    private static ArrayList<ISqlDbStatementParam> getUpdateParams(UdrStruct struktura, IUdrIdFactory idFab, UdrIdentifier idProfile, boolean aware_dates) throws UdrException{
        return getInsertParams(struktura, idFab, idProfile, true, aware_dates);
    }

    /**
     * Parameter numbers must match getInsertForOperator and getUpdateForOperator exactly.
     * IsDeleted is inverted into IsActive (true gives 0) and IsOffline becomes 1 or 0. A missing
     * CashierNumber becomes 0, a missing IdCardCode becomes a typed NULL, and a missing ExternalId
     * becomes an empty string.
     */
    private static ArrayList<ISqlDbStatementParam> getInsertParams(UdrStruct struktura, IUdrIdFactory idFab, UdrIdentifier idProfile, boolean exist_id_oper, boolean aware_dates) throws UdrException{
        ArrayList<ISqlDbStatementParam> pChamachLitery = new ArrayList<ISqlDbStatementParam>();
   
        UdrIdentifier operPosId = struktura.getFieldIdentifierValue("PosId");
        boolean isDeleted = struktura.getFieldBooleanValue("IsDeleted").booleanValue();
        int isActive = isDeleted?0:1;
        Integer Number = ((struktura.hasField("CashierNumber"))?struktura.getFieldIntegerValue("CashierNumber"):Integer.valueOf(0));
        String name = struktura.getFieldStringValue("Name");
        String familyName = struktura.getFieldStringValue("FamilyName");
        String description = struktura.getFieldStringValue("Description");
        String idCardCode = (struktura.hasField("IdCardCode"))?struktura.getFieldStringValue("IdCardCode"):null;
        String password = struktura.getFieldStringValue("EncodedPassword");
        String loginName = struktura.getFieldStringValue("Identifier");
        boolean isOffline = struktura.getFieldBooleanValue("IsOffline");
        int inaczejOffline = isOffline?1:0;
        String externalId = "";
        if (struktura.hasField("ExternalId")) {
            externalId = struktura.getFieldStringValue("ExternalId");
        }
        String prepaidUser = struktura.getFieldStringValue("PrepaidUser");
        String prepaidPassword = struktura.getFieldStringValue("PrepaidPassword");
        // A null identifier is sent as an INTEGER NULL instead of being converted through the
        // factory; PosId below follows the same rule.
        if(idProfile.isNull())
        {
            pChamachLitery.add(TSqlDbFactory.createNullParam(1, ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        else
        {
            pChamachLitery.add(TSqlDbFactory.createParam(1, new Integer(idFab.getIntFromId(idProfile))));
        }
        if(operPosId.isNull())
        {
            pChamachLitery.add(TSqlDbFactory.createNullParam(2, ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        else
        {
            pChamachLitery.add(TSqlDbFactory.createParam(2, new Integer(idFab.getIntFromId(operPosId))));
        }
        pChamachLitery.add(TSqlDbFactory.createParam(3, isActive));
        if(Number == null)
        {
            pChamachLitery.add(TSqlDbFactory.createNullParam(4, ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        else
        {
            pChamachLitery.add(TSqlDbFactory.createParam(4, Number));
        }
        pChamachLitery.add(TSqlDbFactory.createParam(5, name));
        pChamachLitery.add(TSqlDbFactory.createParam(6, familyName));
        pChamachLitery.add(TSqlDbFactory.createParam(7, description));
        if(idCardCode == null)
        {
            pChamachLitery.add(TSqlDbFactory.createNullParam(8, ISqlDbStatementBaseParam.ParamType.STRING));
        }
        else
        {
            pChamachLitery.add(TSqlDbFactory.createParam(8, idCardCode));
        }
        pChamachLitery.add(TSqlDbFactory.createParam(9, password));
        pChamachLitery.add(TSqlDbFactory.createParam(10, loginName));
        pChamachLitery.add(TSqlDbFactory.createParam(11, inaczejOffline));
        pChamachLitery.add(TSqlDbFactory.createParam(12, externalId));
        int setForFewParams = 0;
        // Worked numbers: without dates, the prepaid user and password are parameters 13 and 14
        // and OperatorId is 15. With dates, Creation and LastUpdate take 13 and 14, so the prepaid
        // pair moves to 15 and 16 and OperatorId to 17.
        if (aware_dates)
        {
            // daty Creation i LastUpdate przesuwają numery kolejnych parametrów o 2
            setForFewParams = 2;
            IDateTime creation = TDateTimeFactory.createDateTime(struktura.getFieldDateValue("Creation"));
            IDateTime lastUpdate = TDateTimeFactory.createDateTime(struktura.getFieldDateValue("Lastupdate"));
            pChamachLitery.add(TSqlDbFactory.createParam(13, creation));
            pChamachLitery.add(TSqlDbFactory.createParam(14, lastUpdate));
        }

        pChamachLitery.add(TSqlDbFactory.createParam(13+setForFewParams,  prepaidUser));
        pChamachLitery.add(TSqlDbFactory.createParam(14+setForFewParams,  prepaidPassword));


        // For an update this last parameter fills the WHERE OperatorId=? placeholder; for an
        // insert with id it fills the OperatorId column.
        if (exist_id_oper)
        {
            UdrIdentifier operId = struktura.getFieldIdentifierValue("OperatorId");
            pChamachLitery.add(TSqlDbFactory.createParam(15+setForFewParams,  new Integer(idFab.getIntFromId(operId))));
        }

        return pChamachLitery;
    }

    /**
     * Builds the single Type parameter for both the profile lookup and the profile insert from the
     * struct's RoleKey; an unknown key yields index 0, so it resolves to the same profile as the
     * first role.
     */
    private static ArrayList<ISqlDbStatementParam> getProfileIdParam(UdrStruct struktura) throws ESqlDbException {
        ArrayList<ISqlDbStatementParam>  ret = null;
        try {
            String roleKey = struktura.getFieldStringValue("RoleKey");
            Integer rKeyId = Integer.valueOf(RoleKeyToInt(roleKey));
            ret = locArrayParam(rKeyId);
        }catch(UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
        return ret;
    }

    private static ArrayList<ISqlDbStatementParam> locArrayParam(Integer intOne) {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        params.add(TSqlDbFactory.createParam(1, intOne));
        return params;
    }

    /**
     * Stores the given array reference itself, so later changes the caller makes to that array are
     * seen here. It must be called before any role mapping, since profile Type values are indexes
     * into it.
     */
    public static void initRolesTab(IPrivilegeController.AccessRole typy[]){
        locRolesTab = typy;
    }

/**
 *  @param rKey
 *  @return indeks roli w tablicy ról, 0 gdy rola nie została znaleziona
 */
    public static int RoleKeyToInt(String rKey) {
        // Compares keys ignoring case and returns the first match: with roles [a, b], "B" gives 1,
        // while "x" and "a" both give 0. A null key throws once the table is not empty.
        int i;
        for(i=0;i<locRolesTab.length;i++) {
            if(rKey.equalsIgnoreCase(locRolesTab[i].getRoleKey())) {
                return i;
            }
        }
        return 0;
    }

    public static  IPrivilegeController.AccessRole IntToRole(int typ) {
        // Has no bounds check of its own: a Type outside 0 to length-1 ends in
        // ArrayIndexOutOfBoundsException.
        return(locRolesTab[typ]);
    }
    
/**
 * Metoda zapisuje informację dot. konfiguracji operatora.
 * @param dbRes - resource
 * @param operId - operator Id
 * @param paramGroup - grupa parametrów ("UserInterface" lub "Extension")
 * @param paramName - nazwa parametru
 * @param paramValue - wartość parametru
 * @throws ESqlDbException
 */    
public static void operatorConfigWrite(ISqlDbResource dbRes, int operId, String paramGroup, String paramName, String paramValue)
        throws ESqlDbException
    {
        // Ordinal numbers the chunk rows from 0, so that operatorConfigRead can join them back in
        // order.
        int ordinal = 0;
        
        // Najpierw kasowanie rekordów z parametrami pod warunkiem 
        // operatorId, paramGroup i paramName:
        final String symbolDB = "delete from OperatorConfig "
                + "where OperatorId = :dOperId and ParamGroup = :dParamGroup and ParamName = :dParamName";
        // Deleting first makes the write a replacement; otherwise a shorter new value would leave
        // older higher-ordinal chunks behind. ParamGroup is lowercased here, in every insert and
        // in operatorConfigRead, so matching does not depend on the caller's case, while ParamName
        // is stored as given.
        ArrayList paramsDel = TSqlDbNamedFactory.createEmptyParamList();
        paramsDel.add(TSqlDbNamedFactory.createParam("dOperId", operId));
        paramsDel.add(TSqlDbNamedFactory.createParam("dParamGroup", paramGroup.toLowerCase()));
        paramsDel.add(TSqlDbNamedFactory.createParam("dParamName", paramName));
        TSqlDbNamedFactory.write(dbRes, symbolDB, paramsDel, "", false);
        
        // wartość zapisywana w kawałkach po 255 znaków, kolejne rekordy numerowane przez Ordinal
        String paramValueCpy = paramValue;
        // A 600-character value becomes chunks of 255, 255 and 90 characters with ordinals 0, 1
        // and 2. An empty value only runs the delete, so the parameter disappears. A null value
        // throws at length().
        while (paramValueCpy.length() > 0) 
        {
            String curSnippet = "";
            if (paramValueCpy.length() > 255)
            {
                curSnippet = paramValueCpy.substring(0,255);
                paramValueCpy = paramValueCpy.substring(255);
            } else
            {
                curSnippet = paramValueCpy.substring(0); 
                paramValueCpy = "";
            }
                

                ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
                parametry.add(TSqlDbNamedFactory.createParam("dOperatorId", operId));
                parametry.add(TSqlDbNamedFactory.createParam("dParamGroup", paramGroup.toLowerCase()));
                parametry.add(TSqlDbNamedFactory.createParam("dParamName", paramName));
                parametry.add(TSqlDbNamedFactory.createParam("dParamValue", curSnippet));
                parametry.add(TSqlDbNamedFactory.createParam("dOrdinal", ordinal));
                // No transaction is started here and every write passes false as its last
                // argument, so the statements run inside whatever transaction the caller opened,
                // as operatorWrite does.
                TSqlDbNamedFactory.write(dbRes, insertOperConfigQuery(), parametry, "", false);                                     
                ordinal++;
        }
    }
    
    /**
     * Removes every configuration row of the operator, whatever its group and name; closeTrans is
     * passed straight to write.
     */
    public static void deleteOperatorConfig(ISqlDbResource dbRes, int operId, boolean closeTrans)
            throws ESqlDbException {
        ArrayList<ISqlDbStatementParam> parametry = new ArrayList<ISqlDbStatementParam>();
        parametry.add(TSqlDbFactory.createParam(1, operId));
        TSqlDbFactory.write(dbRes, deleteOperConfigQuery(), parametry, "", closeTrans);
    }
    
    private static String insertOperConfigQuery()
    {
        return "insert into OperatorConfig(OperatorId, ParamGroup, ParamName, ParamValue, Ordinal, LastUpdate) "
                + "values(:dOperatorId, :dParamGroup, :dParamName, :dParamValue, :dOrdinal, getDate())";
    }
    
    private static String deleteOperConfigQuery()
    {
        return "DELETE FROM OperatorConfig WHERE OperatorId=? ";
    }

/**
 * zwraca wartość z konfiguracji operatora
 * @param dbRes - resource
 * @param operId - id operatora
 * @param paramGroup - grupa parametrów ("UserInterface" lub "Extension")
 * @param paramName - nazwa parametru
 * @param closeTrans - przekazywane do odczytu sqlDb
 * @return wartość parametru sklejona ze wszystkich rekordów
 * @throws ESqlDbException 
 */    
public static String operatorConfigRead(ISqlDbResource dbRes, int operId, String paramGroup, String paramName, boolean closeTrans) throws ESqlDbException
    {
        // order by Ordinal restores the chunk order written by operatorConfigWrite; when no rows
        // match, the method returns an empty string.
        final String operConfQuery = "select ParamValue from OperatorConfig "
                + "where OperatorId = :dOperatorId and ParamGroup = :dParamGroup and ParamName = :dParamName order by Ordinal";
        String retString = "";
        
        ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();
        parametry.add(TSqlDbNamedFactory.createParam("dOperatorId", operId));
        parametry.add(TSqlDbNamedFactory.createParam("dParamGroup", paramGroup.toLowerCase()));
        parametry.add(TSqlDbNamedFactory.createParam("dParamName", paramName));
        UdrClosableIterator udrIter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, operConfQuery, parametry, null, closeTrans);
        try
        {
            for (; udrIter.next(); )
            {
                UdrStruct operConfRes = udrIter.getCurrentValue();
                String tempString = operConfRes.getFieldStringValue("ParamValue");
                retString += tempString;
            }
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
        finally
        {
            // Closing in finally releases the iterator even when a row fails to convert.
            udrIter.close();
        }
        
        return retString;
    }

    private static String selectProfileConfig()
    {
        // Sorting by ParamName and then Ordinal keeps the chunks of one parameter adjacent and in
        // order, which TProfileConfigVerticalConverter relies on to group them.
        return "SELECT * FROM ProfileConfig WHERE ProfileId=? AND ParamGroup= ?  ORDER BY ParamGroup,ParamName,Ordinal";
    }

    private static String insertNewParamQuery()
    {
        return "INSERT INTO ProfileConfig(ProfileId,ParamGroup, ParamName, Ordinal, ParamValue, LastUpdate) VALUES(?,?,?,?,?,getDate())";
    }

    private static String deleteParamQuery()
    {
        return "DELETE FROM ProfileConfig WHERE ProfileId=? ";
    }
/**
 * Zapisuje parametr profilu w kawałkach po 255 znaków.
 * @param dbRes
 * @throws ESqlDbException
 */
    public static void profileConfigWrite(ISqlDbResource dbRes, int profileId, String paramGroup, String paramName, String value) throws ESqlDbException{
        // Unlike operatorConfigWrite, this deletes nothing first, so rows already present for the
        // same profile and name stay. Chunking is the same: 255 characters per row, Ordinal from
        // 0, and an empty value writes nothing.
        int ordinal = 0;
        while (value.length() > 0) {
            String curSnippet = "";
            if (value.length() > 255)
            {
                curSnippet = value.substring(0,255);
                value = value.substring(255);
            } else
            {
                curSnippet = value.substring(0); 
                value = "";
            }
            ArrayList<ISqlDbStatementParam> parametry = new ArrayList<ISqlDbStatementParam>();
            parametry.add(TSqlDbFactory.createParam(1, profileId));
            parametry.add(TSqlDbFactory.createParam(2, paramGroup.toLowerCase()));
            parametry.add(TSqlDbFactory.createParam(3, paramName));
            parametry.add(TSqlDbFactory.createParam(4, ordinal));
            parametry.add(TSqlDbFactory.createParam(5, curSnippet));

            TSqlDbFactory.write(dbRes, insertNewParamQuery(), parametry, "", false);
            // For this one parameter name, each chunk is also written into every ProfileConfig row
            // with that ParamName, whatever its profile or group, because the update's only
            // condition is the name.
            if (paramName.equalsIgnoreCase("HideButtonsWithUnavailableAction") ){
                String mySql = "Update ProfileConfig set ParamValue=:paramValue where ParamName = :paramName";
                ArrayList paramsUPDNMD = new ArrayList();
                paramsUPDNMD.add(TSqlDbNamedFactory.createParam("paramValue", curSnippet));
                paramsUPDNMD.add(TSqlDbNamedFactory.createParam("paramName", paramName));
                TSqlDbNamedFactory.write(dbRes, mySql, paramsUPDNMD, "", false);
            }
            ordinal++;
        }


    }

    public static void deleteProfileConfig(ISqlDbResource dbRes, int profileId, boolean closeTrans) throws ESqlDbException
    {
        ArrayList<ISqlDbStatementParam> parametry = new ArrayList<ISqlDbStatementParam>();
        parametry.add(TSqlDbFactory.createParam(1, profileId));
        TSqlDbFactory.write(dbRes, deleteParamQuery(), parametry, "", closeTrans);
    }

    /**
     * Each struct in the returned table is one parameter, with Name holding ParamName and Type
     * holding all its chunks joined; the group is lowercased to match what profileConfigWrite
     * stores.
     */
    public static UdrTable readProfileConfig(ISqlDbResource dbRes, int profileId, String paramGroup, boolean closeTrans)
            throws ESqlDbException, UdrException {
        ArrayList<ISqlDbStatementParam>  params = new ArrayList<ISqlDbStatementParam>();
        params.add(TSqlDbFactory.createParam(1, profileId));
        params.add(TSqlDbFactory.createParam(2, paramGroup.toLowerCase()));
        UdrClosableIterator iter = TSqlDbFactory.readIteratorWithVertConv(dbRes, selectProfileConfig(), params, new TProfileConfigVerticalConverter(), closeTrans);
        TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        while(iter.next()) {
            UdrStruct profileConfig = iter.getCurrentValue();
            table.addElement(profileConfig);
        }
        iter.close();
        return table;
    }

    /**
     * Folds consecutive ProfileConfig rows into one output row per parameter name: isNewRow
     * decides where a group ends, and convertRowList joins the group.
     */
    private static class TProfileConfigVerticalConverter implements UdrVerticalConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap) {
            // The output has two fields, Type at 0 for the joined value and Name at 1 for the
            // parameter name, matching the array built in convertRowList.
            UdrRowConverter.UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
            newColumnMap.put("Type", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.STRING));
            newColumnMap.put("Name", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
            return newColumnMap;
        }

        @Override
        public Object[] convertRowList(UdrRowConverter.UdrColumnMap newColumnMap, ArrayList<Object[]> rowList)
                throws UdrException {
            Object[] value = new Object[2];
            String paramValue = new String();
            // Concatenates ParamValue of every row in the group in arrival order, which the query
            // makes Ordinal order; the name comes from the first row, since all rows in a group
            // share it.
            for(int i=0; i<rowList.size(); i++) {
                paramValue+=(String)rowList.get(i)[newColumnMap.get("ParamValue").getColumnNumber()];
            }
            value[0]=paramValue;
            String paramName = "";
            value[1]=(String)rowList.get(0)[newColumnMap.get("ParamName").getColumnNumber()];
            return value;
        }

        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap columnMap, Object[] newRow,
                Object[] previousRow) {
            UdrRowConverter.UdrColumnMapItem item = columnMap.get("ParamName");
            // Names are compared ignoring case, so rows whose ParamName differs only in case are
            // joined into one parameter.
            if( ((String)newRow[item.getColumnNumber()]).equalsIgnoreCase((String)previousRow[item.getColumnNumber()]) ) {
                return false;
            } else {
                return true;
            }
        }


    }
      
/**
 * Konwerter wiersza profilu operatora (opcjonalnie wraz z konfiguracją AUTHORITIES).
 */    
public static class TLocOperatorProfileUdrRowConverter implements UdrRowConverter
    {
        /**
         * This is the converter's own factory, separate from the outer static one, and it wraps
         * the ProfileId values read from each row.
         */
        private IUdrIdFactory locIdFactory = null;
        private ISqlDbResource dbRes = null;
        private boolean addProfileConfig = false;
        
        public TLocOperatorProfileUdrRowConverter(IUdrIdFactory idFabryka)
        {
            super();
            locIdFactory = idFabryka;
        }
        
        /**
         * Only this constructor turns on the AUTHORITIES column, which is filled by a further
         * query on dbRes for each converted row; the one-argument form used by operatorWrite
         * produces five fields.
         */
        public TLocOperatorProfileUdrRowConverter(IUdrIdFactory idFabryka, ISqlDbResource dbRes)
        {
            super();
            locIdFactory = idFabryka;
            this.dbRes = dbRes;
            this.addProfileConfig = true;
        }
        
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap columnMap)
        {
            UdrRowConverter.UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
            // Field positions here must match the indexes convertRow fills: 0 ProfileId, 1 Type, 2
            // Name, 3 Role, 4 LastUpdate and 5 AUTHORITIES.
            newColumnMap.put("ProfileId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            newColumnMap.put("Type", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            newColumnMap.put("Name", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.STRING));
            newColumnMap.put("Role", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
            newColumnMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.DATE));
            if (addProfileConfig) {
                newColumnMap.put("AUTHORITIES", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.TABLE));
            }
            return newColumnMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] rowFromTable) throws UdrException
        {
            Object[] result = null;
            if (addProfileConfig) {
                result = new Object[6];
            } else {
                result = new Object[5];
            }
            result[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rowFromTable[columnMap.get("PROFILEID").getColumnNumber()]));
            result[1] = rowFromTable[columnMap.get("TYPE").getColumnNumber()];
            String PernamentTransient = "";
            // Name is optional in the source row, since the profile-by-type select has no Name
            // column; a missing or NULL name gives an empty string.
            if(columnMap.containsKey("Name") && rowFromTable[columnMap.get("Name").getColumnNumber()]!=null) PernamentTransient = (String)rowFromTable[columnMap.get("Name").getColumnNumber()];
            result[2] = PernamentTransient;
            // Role is derived rather than read: the integer Type is mapped through the role table,
            // so the table must be initialised and must contain that index.
            IPrivilegeController.AccessRole locRole = IntToRole((Integer)rowFromTable[columnMap.get("TYPE").getColumnNumber()]);
            result[3] = locRole.getRoleKey();
            result[4] = (Date)rowFromTable[columnMap.get("LastUpdate").getColumnNumber()];
            if (addProfileConfig) {
                try {
                    // The nested read passes false so the shared resource stays open for the outer
                    // read; a failure is printed and replaced by an empty table, so the profile
                    // row is still returned.
                    result[5] = readProfileConfig(dbRes, UdrFactory.getKeyIdAsInt(rowFromTable[columnMap.get("PROFILEID").getColumnNumber()]), "AUTHORITIES", false);
                } catch (ESqlDbException e) {
                    e.printStackTrace();
                    result[5] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
            }
            return result;
        }
    }

    /**
     * Reduces a row to its LastUpdate date; operatorWrite uses it for the existence probe and, in
     * REGENERATEDATABASE, to compare the stored date with the incoming one.
     */
    public static class TLastUpdateConverter implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap colMap) {
            UdrRowConverter.UdrColumnMap newColMap = UdrFactory.createColumnMap();
            newColMap.put("LastUpdate",
                    TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));
            return newColMap;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap, Object[] rowFromTable) throws UdrException {
            Object[] result = new Object[1];
            result[0] = (Date)rowFromTable[columnMap.get("LastUpdate").getColumnNumber()];
            return result;
        }

    }

}
