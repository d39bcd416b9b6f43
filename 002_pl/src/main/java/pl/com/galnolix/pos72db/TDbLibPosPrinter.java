/*
 * Reads and writes point-of-sale station rows (table Pos), their groups (PosGroup) and per-group
 * configuration values (PosConfigParam). Small private helpers build the SQL, which TSqlDbFactory
 * runs with positional ? parameters and TSqlDbNamedFactory runs with :name parameters. Reads pass
 * through private converters that turn result rows into UdrStruct records with fixed layouts; for
 * example, a Pos row becomes PrinterId, Number, Name, IsDeleted, PosGroupId and further fields.
 * Writes are wrapped in locStartTransaction, locCommitTransaction and locRollbackTransaction, and
 * most public methods release the resource in a finally block when their close flag is set.
 * Methods using getIdFactory depend on setIdFactory having run first, because the identifier
 * factory is one static field shared by every caller.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.labelscale.TLabelScaleFactory;
import pl.com.galnolix.retail.pos.EPosNameConflict;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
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
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibPosPrinter {
    /**
     * Shared factory that turns integer Pos and PosGroup keys into UdrIdentifier values and back.
     * It is null until setIdFactory runs, so any method that reaches getIdFactory earlier fails
     * when it dereferences the result. Methods that take their own locIdFactory parameter shadow
     * this field inside their bodies.
     */
    private static IUdrIdFactory locIdFactory = null;

    /**
     * Parameter name looked up in PosConfigParam under the "LabelScale" group. readDeviceList
     * matches it case-insensitively, and the Pos row converter reads it to fill DeviceName.
     */
    private static final String deviceClassNameParamValue = "ClassName";

    private static IUdrIdFactory getIdFactory() {
        return locIdFactory;
    }

    /**
     * Replaces the factory for every caller at once. It must run before any method that converts
     * keys through getIdFactory.
     */
    public static void setIdFactory(IUdrIdFactory idFactory) {
        locIdFactory = idFactory;
    }

    final private static String mainSelectPosGroup = "Select PosGroupId,Name,IsActive,Creation,LastUpdate From PosGroup";
    /**
     * Joins every Pos with its group. getSelectPos appends the filters, and
     * TLocAllPosGroupUdrRowConverter reads the aliased posGroupName and posGroupIsActive columns.
     */
    final private static String mainSelectAllPos = "Select Pos.PosId,Pos.Name,Pos.Number,Pos.Type,pos.IsActive,PosGroup.PosGroupId,PosGroup.name as posGroupName,posgroup.IsActive as posGroupIsActive "
            + "From Pos "
            + " join PosGroup on Pos.PosGroupId=PosGroup.PosGroupId";
    /**
     * Narrow select without the Type and ExternalId columns. The Pos converter then falls back to
     * PosPremiumType 0 and ExternalId "" because these columns are missing from the column map.
     */
    final private static String mainSelect = "Select PosId,PosGroupId,Number,Name,IsActive,Creation,LastUpdate From Pos";
    final private static String mainSelectWithType = "Select PosId,PosGroupId,Number,Name,IsActive,Type,Externalid,Creation,LastUpdate From Pos";
    /**
     * Appended by the list queries so that rows come back oldest LastUpdate first.
     */
    final private static String mainOrder = " Order by LastUpdate";

    /**
     * Named statement used by writeLabelScale to rename and renumber an existing device row.
     * IsActive, Type and PosGroupId are left untouched.
     */
    final private static String updateLabelScaleQuery = "UPDATE Pos SET Name=:Name , Number=:Number, LastUpdate= getDate() WHERE PosId=:PosId";

    /**
     * Runs before every config insert, so rewriting a parameter first removes all its old chunk
     * rows. The positional order is group id, param group, param name, as getPosConfigParams(int,
     * String, String) builds it.
     */
    private static String getDeletePosConfigValue() {
        return "Delete From PosConfigParam Where PosGroupId=? And ParamGroup=? And ParamName=?";
    }

    private static String getSelectPosConfigValue() {
        return "SELECT * From PosConfigParam Where PosGroupId=? And ParamGroup=? And ParamName=?";
    }

    private static String getInsertPosConfigValue() {
        // Ordinal holds the chunk index so that reads can join the pieces in order. Both
        // timestamps come from the server's getdate().
        return "Insert InTo PosConfigParam(PosGroupId,ParamGroup,ParamName,ParamValue,Ordinal,Creation,LastUpdate) "
                + "Values (?,?,?,?,?,getdate(),getdate())";
    }

    /**
     * Only SqlDbNoneTransactionException reaches the caller. An out-of-resources failure is
     * printed to stderr and the method returns normally.
     */
    private static void locStartTransaction(ISqlDbResource dbRes) throws SqlDbNoneTransactionException {
        try {
            dbRes.startTransaction();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Commit failures are thrown as ESqlDbException, so callers roll back and report them.
     */
    private static void locCommitTransaction(ISqlDbResource dbRes) throws ESqlDbException {
        try {
            dbRes.commitTransaction();
        } catch (SQLException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (SqlDbOutOfResourcesException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Called from catch blocks, so it never throws. SQL and out-of-resources failures are printed
     * to stderr, and the caller then throws its own exception.
     */
    private static void locRollbackTransaction(ISqlDbResource dbRes) {
        try {
            dbRes.rollbackTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the Pos list query with the wide column set; rows with Type 0 or NULL count as
     * printers. Example: printers=true and isActive=true give "... From Pos Where IsActive=1 And
     * (Type = 0 Or Type is null) Order by LastUpdate". printers=true with isActive=false puts the
     * type test right after Where. Both false leave only the ordering.
     */
    private static String getSelectPosPrinters(boolean printers, boolean isActive) {
        String result = mainSelectWithType;
        if (isActive) {
            result += " Where IsActive=1";
            if (printers) {
                result += " And (Type = 0 Or Type is null)";
            }
        } else {
            if (printers) {
                result += " Where (Type = 0 Or Type is null)";
            }
        }
        result += mainOrder;
        return result;
    }

    /**
     * Selects active rows of one type, with posType concatenated into the SQL text. For posType 3
     * the query ends "Where IsActive=1 And Type = 3 ".
     */
    private static String getSelectLabelScaleList(int posType) {
        String result = mainSelect;
        result += " Where IsActive=1";
        result += " And Type = " + posType + " ";
        return result;
    }

    /**
     * With isActive false, every group is listed, including soft-deleted ones.
     */
    private static String getSelectPosGroup(boolean isActive) {
        String result = mainSelectPosGroup;
        if (isActive) {
            result += " Where IsActive=1";
        }
        return result;
    }

    /**
     * Filters the Pos/PosGroup join. With both flags set, the text becomes "... WHERE
     * Pos.IsActive=1  AND  posgroup.IsActive=1 ". posReadList passes both flags as false, which
     * leaves the join unfiltered.
     */
    private static String getSelectPos(boolean isActive, boolean isActivePosGroup) {
        String result = mainSelectAllPos;
        if (isActive) {
            result += " WHERE Pos.IsActive=1 ";
        }
        if (isActive && isActivePosGroup) {
            result += " AND ";
        }
        if (isActivePosGroup) {
            result += " posgroup.IsActive=1 ";
        }
        return result;
    }

    /**
     * printers=true selects the wide column list with Type and ExternalId. false uses the narrow
     * list, so the converter then reports PosPremiumType 0 and ExternalId "".
     */
    private static String getSelectPosPrintersById(boolean printers) {
        String result;
        if (printers) {
            result = mainSelectWithType;
        } else {
            result = mainSelect;
        }
        result += " Where PosId=?";
        return result;
    }

    /**
     * Positional variant used by posPrinterReadByExternalId, with the external id bound at index
     * 1.
     */
    private static String getSelectPosPrintersByExternalId() {
        String result = mainSelectWithType;
        result += " Where ExternalId=?";
        return result;
    }

    /**
     * Used by posPrinterReadIdByName and getPosIdAndPosNumberByPosName. Ordering by PosId puts the
     * lowest key first when several rows share a name.
     */
    private static String getSelectPosPrintersByName(boolean printers, boolean isActive) {
        String result;
        if (printers) {
            result = mainSelectWithType;
        } else {
            result = mainSelect;
        }
        result += " Where Name=?";
        if (isActive) {
            result += " AND IsActive =1 ";
        }
        result += "ORDER BY PosId";
        return result;
    }

    /**
     * Named variant used by getPosIdAndPosNumberByPosExternalId. The printers flag has no effect
     * because the wide column list is always used.
     */
    private static String getSelectPosPrintersByExternalId(boolean printers, boolean isActive) {
        String result;
        result = mainSelectWithType;
        result += " Where ExternalId=:ExternalId";
        if (isActive) {
            result += " AND IsActive =1 ";
        }
        result += " ORDER BY PosId";
        return result;
    }

    /**
     * The type is bound positionally; posPrinterReadIdByType supplies it at index 1.
     */
    private static String getSelectPosPrintersByType() {
        String result = mainSelectWithType;
        result += " Where Type=?";
        return result;
    }

    /**
     * A non-null type is concatenated into the SQL, and null drops the type filter. For example,
     * type 2 gives "Where Number=? And Type=2".
     */
    private static String getSelectPosPrintersByNumber(Integer type) {
        String result = mainSelectWithType;
        result += " Where Number=?";
        if (type != null) {
            result += " And Type=" + type.toString();
        }
        return result;
    }

    /**
     * One positional parameter at index 1, matching the single ? of the name query.
     */
    private static ArrayList<ISqlDbStatementParam> getSelectPosPrinterByNameParams(String posName) {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        params.add(TSqlDbFactory.createParam(1, posName));
        return params;
    }

    /**
     * One positional parameter at index 1, matching the single ? of the number query.
     */
    private static ArrayList<ISqlDbStatementParam> getSelectPosPrinterByNumberParams(int posNumber) {
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        params.add(TSqlDbFactory.createParam(1, posNumber));
        return params;
    }

    /**
     * Pos rows are not physically deleted here. "Delete" clears IsActive and touches LastUpdate,
     * so converters then report IsDeleted true.
     */
    private static String getDeletePosPrinter() {
        return "Update Pos set IsActive=0,LastUpdate=getdate() Where PosId=?";
    }

    /**
     * Soft delete of a group. It flips only the PosGroup row, and the group's Pos rows keep their
     * own flags.
     */
    private static String getDeletePosGroup() {
        return "Update PosGroup set IsActive=0,LastUpdate=getdate() Where PosGroupId=?";
    }

    private static String getRestorePosGroup() {
        return "Update PosGroup set IsActive=1,LastUpdate=getdate() Where PosGroupId=?";
    }

    /**
     * Builds the named Pos insert. typeInsert adds the Type column. isPosId adds an explicit posId
     * and takes Creation and LastUpdate from parameters; otherwise both come from getdate() and
     * the key is left to the database. Example: (false, true) gives "INSERT INTO Pos
     * (Type,Name,PosGroupId,IsActive,Number,Externalid,Creation,LastUpdate) Values
     * (:Type,:Name,:PosGroupId,:IsActive,:Number,:Externalid,getdate(),getdate())".
     */
    private static String getInsertPos(boolean isPosId, boolean typeInsert) {
        String result = "INSERT INTO Pos (";
        if (typeInsert) {
            result += "Type,";
        }
        if (isPosId) {
            result += "posId,";
        }

        result += "Name,PosGroupId,IsActive,Number,Externalid,Creation,LastUpdate) ";
        result += "Values (";
        if (typeInsert) {
            result += ":Type,";
        }
        if (isPosId) {
            result += ":PosId,";
        }

        result += ":Name,:PosGroupId,:IsActive,:Number,:Externalid,";

        if (isPosId) {
            result += ":Creation,:LastUpdate";
        } else {
            result += "getdate(),getdate()";
        }

        result += ")";

        return result;
    }

    /**
     * Insert with a key assigned by the database. writePosGroup and writeLabelScale use it and
     * take the generated key from the write call.
     */
    private static String getInsertPosGroup() {
        String result = "INSERT INTO PosGroup (Name,IsActive,Creation,LastUpdate) ";
        result += "Values (:Name,:IsActive,getdate(),getdate())";
        return result;
    }

    /**
     * Explicit-key variant used by writePosGroupWithId when the group is not yet in the database.
     * The caller may prefix an IDENTITY_INSERT switch.
     */
    private static String getInsertPosGroupWithId() {
        String result = "INSERT INTO PosGroup (PosGroupId,Name,IsActive,Creation,LastUpdate) ";
        result += "Values (:PosGroupId,:Name,:IsActive,getdate(),getdate())";
        return result;
    }

    /**
     * Builds the named Pos update keyed by :PosId. typeInsert adds Type. insertPosId adds Creation
     * from the parameters. insertLastUpdate takes LastUpdate from the parameters instead of
     * getdate(). Example: (true, true, true), as REGENERATEDATABASE uses, copies both timestamps
     * from the incoming struct.
     */
    private static String getUpdatePos(boolean typeInsert, boolean insertPosId, boolean insertLastUpdate) {
        String result = "Update Pos Set Name = :Name, PosGroupId= :PosGroupId, ";

        if (typeInsert) {
            result += "Type= :Type, ";
        }
        if (insertPosId) {
            result += "Creation= :Creation, ";
        }

        if (insertLastUpdate) {
            result += "LastUpdate= :LastUpdate,";
        } else {
            result += "LastUpdate=getdate(),";
        }

        result += "IsActive= :IsActive, Number = :Number, Externalid = :Externalid";
        result += " Where PosId= :PosId";
        return result;
    }

    /**
     * The group update always stamps LastUpdate with the server time, whatever the struct holds.
     */
    private static String getUpdatePosGroup() {
        String result = "Update PosGroup Set Name = :Name, IsActive= :IsActive, LastUpdate=getdate()";
        result += " Where PosGroupId= :PosGroupId";
        return result;
    }

    /**
     * Type is the last positional parameter; crateOrUpdatePos sets it to 0.
     */
    private static String getInsertPosPrinterWithNumber() {
        String result = "Insert InTo Pos(Name,PosGroupId,IsActive,Number,Creation,LastUpdate,Type) Values (?,?, ?,?,getdate(),getdate(),?)";
        return result;
    }

    /**
     * The positional order is Name, Number, IsActive, PosId, matching the four parameters
     * crateOrUpdatePos adds.
     */
    private static String getUpdatePosPrinterNameAndNumberAndAcitve() {
        String result = "UPDATE Pos Set Name = ?,Number = ?, IsActive = ?, LastUpdate = getdate() WHERE PosId= ? ";
        return result;
    }

    /**
     * The positional order is Name, Type, PosId to keep. Every other row with that name and type
     * is deactivated.
     */
    private static String getDeactivePrintersByNameWithoutOnePosQuery() {
        String result = "UPDATE Pos SET IsActive=0 , LastUpdate = getdate() WHERE Name = ? AND Type = ? AND PosId<> ? ";
        return result;
    }

    /**
     * Maps a Pos UdrStruct onto named parameters for getInsertPos and getUpdatePos. PrinterId
     * feeds PosId only when it is not a null identifier, so keyless inserts get no PosId
     * parameter. IsDeleted is inverted into IsActive (true gives 0, false gives 1), and
     * PosPremiumType feeds Type. Creation and LastUpdate are added only when the struct has those
     * fields, as the explicit-key insert and the timestamped update require.
     */
    private static ArrayList<ISqlDbStatementNamedParam> getPosParams(UdrStruct posStruct,
            IUdrIdFactory idFactory) throws UdrException {
        ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
        UdrIdentifier posUdrId = posStruct.getFieldIdentifierValue("PrinterId");
        UdrIdentifier posGroupUdrId = posStruct.getFieldIdentifierValue("PosGroupId");

        if (!posUdrId.isNull()) {
            params.add(TSqlDbNamedFactory.createParam("PosId",
                    new Integer(idFactory.getIntFromId(posUdrId))));
        }
        params.add(TSqlDbNamedFactory.createParam("PosGroupId",
                new Integer(idFactory.getIntFromId(posGroupUdrId))));

        params.add(TSqlDbNamedFactory.createParam("Type",
                posStruct.getFieldIntegerValue("PosPremiumType")));
        params.add(TSqlDbNamedFactory.createParam("Name", posStruct.getFieldStringValue("Name")));
        params.add(TSqlDbNamedFactory.createParam("IsActive",
                posStruct.getFieldBooleanValue("IsDeleted").booleanValue() ? 0 : 1));
        params.add(TSqlDbNamedFactory
                .createParam("Number", posStruct.getFieldIntegerValue("Number")));
        params.add(TSqlDbNamedFactory.createParam("ExternalId",
                posStruct.getFieldStringValue("externalId")));
        if (posStruct.hasField("Creation")) {
            params.add(TSqlDbNamedFactory.createParam("Creation",
                    posStruct.getFieldDateValue("Creation")));
        }
        if (posStruct.hasField("LastUpdate")) {
            params.add(TSqlDbNamedFactory.createParam("LastUpdate",
                    posStruct.getFieldDateValue("LastUpdate")));
        }
        return params;
    }

    /**
     * Same pattern for groups: PosGroupId only when it is not null, then Name, and IsActive as the
     * inverse of IsDeleted.
     */
    private static ArrayList<ISqlDbStatementNamedParam> getPosGroupParams(
            UdrStruct posGroupStruct, IUdrIdFactory idFactory) throws UdrException {
        ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
        UdrIdentifier posGroupUdrId = posGroupStruct.getFieldIdentifierValue("PosGroupId");

        if (!posGroupUdrId.isNull()) {
            params.add(TSqlDbNamedFactory.createParam("PosGroupId",
                    new Integer(idFactory.getIntFromId(posGroupUdrId))));
        }
        params.add(TSqlDbNamedFactory
                .createParam("Name", posGroupStruct.getFieldStringValue("Name")));
        params.add(TSqlDbNamedFactory.createParam("IsActive",
                posGroupStruct.getFieldBooleanValue("IsDeleted").booleanValue() ? 0 : 1));
        return params;
    }

    /**
     * Returns an open iterator that the caller must close; closeDbRes is forwarded to the read
     * helper. Each row goes through TLocPosUdrRowConverter, which runs an extra config query on
     * the same dbRes for rows of type 3.
     */
    public static UdrClosableIterator posPrinterReadList(ISqlDbResource dbRes, boolean printers,
            boolean isActive, boolean closeDbRes) throws ESqlDbException {
        try {
            return TSqlDbFactory.readIteratorWithRowConv(dbRes, getSelectPosPrinters(printers,
                    isActive), TSqlDbFactory.createEmptyParamList(), new TLocPosUdrRowConverter(
                    getIdFactory(), dbRes), closeDbRes);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Rows are reduced to Id, Number and ScaleType (the Pos Name) by
     * TLabelScaleForListUdrRowConverter.
     */
    public static UdrClosableIterator readLabelScaleList(ISqlDbResource dbRes, int posType,
            boolean closeDbRes) throws ESqlDbException {
        try {
            return TSqlDbFactory.readIteratorWithRowConv(dbRes, getSelectLabelScaleList(posType),
                    TSqlDbFactory.createEmptyParamList(), new TLabelScaleForListUdrRowConverter(
                            getIdFactory()), closeDbRes);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Reads one Pos by key with the wide column set. The factory passed in, not the shared one, is
     * used for both the parameter and the converter.
     */
    public static UdrStruct posPrinterReadById(ISqlDbResource dbRes, UdrIdentifier posUdrId,
            IUdrIdFactory locIdFactory, boolean closeDbRes) throws ESqlDbException {
        try {
            return TSqlDbFactory.readStructWithRowConv(dbRes, getSelectPosPrintersById(true),
                    TSqlDbFactory.createOneIntIdParamList(posUdrId, locIdFactory),
                    new TLocPosUdrRowConverter(locIdFactory, dbRes),
                    "Wystąpił błąd podczas odczytu kasy z bazy", closeDbRes);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Same read keyed by external id. The error message carries the external id so a failed lookup
     * can be traced.
     */
    public static UdrStruct posPrinterReadByExternalId(ISqlDbResource dbRes, String externalId,
            IUdrIdFactory locIdFactory, boolean closeDbRes) throws ESqlDbException {
        try {
            return TSqlDbFactory.readStructWithRowConv(dbRes, getSelectPosPrintersByExternalId(),
                    TSqlDbFactory.createOneStringParamList(externalId),
                    new TLocPosUdrRowConverter(locIdFactory, dbRes),
                    "Wystąpił błąd podczas odczytu kasy z bazy dla ExternalId=" + externalId,
                    closeDbRes);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * The converter fills StationName from the Name column, so this returns the Pos name.
     */
    public static String posPrinterReadNameById(ISqlDbResource dbRes, UdrIdentifier posUdrId,
            boolean closeDbRes) throws ESqlDbException {
        try {
            return TSqlDbFactory.readStructWithRowConv(dbRes, getSelectPosPrintersById(true),
                    TSqlDbFactory.createOneIntIdParamList(posUdrId, getIdFactory()),
                    new TLocPosUdrRowConverter(getIdFactory(), dbRes),
                    "Wystąpił błąd podczas odczytu kasy z bazy", closeDbRes).getFieldStringValue(
                    "StationName");
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Uses the narrow select; only PosGroupId is taken from the converted struct.
     */
    public static UdrIdentifier posPrinterReadPosGroupIdById(ISqlDbResource dbRes,
            UdrIdentifier posUdrId, boolean closeDbRes) throws ESqlDbException {
        try {
            return TSqlDbFactory.readStructWithRowConv(dbRes, getSelectPosPrintersById(false),
                    TSqlDbFactory.createOneIntIdParamList(posUdrId, getIdFactory()),
                    new TLocPosUdrRowConverter(getIdFactory(), dbRes),
                    "Wystąpił błąd podczas odczytu kasy z bazy", closeDbRes)
                    .getFieldIdentifierValue("PosGroupId");
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * IsDeleted is the inverse of the stored IsActive flag, so a soft-deleted Pos returns true.
     */
    public static boolean posPrinterReadIsDeletedById(ISqlDbResource dbRes,
            UdrIdentifier posUdrId, boolean closeDbRes) throws ESqlDbException {
        try {
            return TSqlDbFactory.readStructWithRowConv(dbRes, getSelectPosPrintersById(false),
                    TSqlDbFactory.createOneIntIdParamList(posUdrId, getIdFactory()),
                    new TLocPosUdrRowConverter(getIdFactory(), dbRes),
                    "Wystąpił błąd podczas odczytu kasy z bazy", closeDbRes).getFieldBooleanValue(
                    "IsDeleted");
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Convenience overload that always forwards true as the close flag.
     */
    public static UdrIdentifier posPrinterReadIdByName(IUdrIdFactory locIdFactory,
            ISqlDbResource dbRes, String posName, boolean onlyActive) throws ESqlDbException {
        return posPrinterReadIdByName(locIdFactory, dbRes, posName, onlyActive, true);
    }

    /**
     * The number lookup adds a Type filter only when deviceTypeeseven is non-null. Failures from
     * the read or from taking PrinterId are rethrown as ESqlDbException.
     */
    public static UdrIdentifier posPrinterReadIdByNumber(IUdrIdFactory locIdFactory,
            ISqlDbResource dbRes, int posNumber, boolean closeDbRes, Integer deviceTypeeseven)
            throws ESqlDbException {
        try {
            return TSqlDbFactory.readStructWithRowConv(dbRes,
                    getSelectPosPrintersByNumber(deviceTypeeseven),
                    getSelectPosPrinterByNumberParams(posNumber), new TLocPosUdrRowConverter(
                            locIdFactory, dbRes), "Wystąpił błąd podczas odczytu kasy z bazy",
                    closeDbRes).getFieldIdentifierValue("PrinterId");
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Metoda zwraca identyfikator AKTYWNEJ kasy o podanym numerze, bez względu na typ kasy.
     * 
     * @param posNumber
     *            numer kasy
     * @return identyfikator POSa o podanym numerze lub null, gdy takiej kasy nie ma
     * @throws ESqlDbException
     */
    public static UdrIdentifier posPrinterReadActiveIdByNumber(IUdrIdFactory locIdFactory,
            ISqlDbResource dbRes, int posNumber, boolean closeDbRes) throws ESqlDbException {
        try {
            String sql = getSelectPosPrintersByNumber(null);
            // With a null type the query ends in "Where Number=?", so the active filter is
            // appended with AND. The OrNull read lets an absent row come back as null instead of
            // an exception.
            sql += " AND IsActive = 1";
            UdrStruct posStruct = TSqlDbFactory.readStructOrNullWithRowConv(dbRes, sql,
                    getSelectPosPrinterByNumberParams(posNumber), new TLocPosUdrRowConverter(
                            locIdFactory, dbRes), closeDbRes);
            if (posStruct == null)
                return null;
            return posStruct.getFieldIdentifierValue("PrinterId");
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }

    }

    /**
     * Looks up by name, optionally active rows only, in ascending PosId order. It returns
     * PrinterId from the struct the read helper yields.
     */
    public static UdrIdentifier posPrinterReadIdByName(IUdrIdFactory locIdFactory,
            ISqlDbResource dbRes, String posName, boolean onlyActive, boolean closeDbRes)
            throws ESqlDbException {
        try {
            return TSqlDbFactory.readStructWithRowConv(dbRes,
                    getSelectPosPrintersByName(true, onlyActive),
                    getSelectPosPrinterByNameParams(posName), new TLocPosUdrRowConverter(
                            locIdFactory, dbRes), "Wystąpił błąd podczas odczytu kasy z bazy",
                    closeDbRes).getFieldIdentifierValue("PrinterId");
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Builds a COUNT query with optional filters, each bound as a named parameter. Example: name
     * "K1", type null, idIgnor 5 and onlyActive true give "... WHERE name = :name AND isActive = 1
     * AND posid <> :posid". writePos uses idIgnor so that a Pos being updated does not conflict
     * with itself.
     */
    public static int countPosByName(String name, Integer type, Integer idIgnor,
            boolean onlyActive, ISqlDbResource dbRes, boolean closeDbRes) throws ESqlDbException {
        ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
        params.add(TSqlDbNamedFactory.createParam("name", name));

        String selectQuery = "Select COUNT(posid) as poscount FROM Pos WHERE name = :name";
        if (onlyActive) {
            selectQuery += " AND isActive = 1";
        }
        if (type != null) {
            selectQuery += " AND type = :type";
            params.add(TSqlDbNamedFactory.createParam("type", type));
        }
        if (idIgnor != null) {
            selectQuery += " AND posid <> :posid";
            params.add(TSqlDbNamedFactory.createParam("posid", idIgnor));
        }

        try {
            // No converter is passed, so the count is read through the poscount alias.
            return TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, selectQuery, params, null,
                    closeDbRes).getFieldIntegerValue("poscount");
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * With throwError false, any read failure becomes a null result. A failure while reading
     * PrinterId from the struct still throws.
     */
    public static UdrIdentifier posPrinterReadIdByType(IUdrIdFactory locIdFactory,
            ISqlDbResource dbRes, int posType, boolean closeDbRes, boolean throwError)
            throws ESqlDbException {
        try {
            ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
            params.add(TSqlDbFactory.createParam(1, posType));

            return TSqlDbFactory.readStructWithRowConv(dbRes, getSelectPosPrintersByType(), params,
                    new TLocPosUdrRowConverter(locIdFactory, dbRes),
                    "Wystąpił błąd podczas odczytu kasy z bazy", closeDbRes)
                    .getFieldIdentifierValue("PrinterId");
        } catch (ESqlDbException e) {
            if (throwError) {
                throw new ESqlDbException(e.getMessage(), e);
            } else {
                return null;
            }
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * The query has no WHERE clause, so PrinterId comes from whichever struct the read helper
     * yields.
     */
    public static UdrIdentifier posPrinterReadId(IUdrIdFactory locIdFactory, ISqlDbResource dbRes,
            boolean closeDbRes) throws ESqlDbException {
        try {
            return TSqlDbFactory.readStructWithRowConv(
                    dbRes,
                    "Select PosId,PosGroupId,Number,Name,IsActive,Creation,LastUpdate From Pos",
                    TSqlDbFactory.createEmptyParamList(), new TLocPosUdrRowConverter(locIdFactory,
                            dbRes), "Wystąpił błąd podczas odczytu kasy z bazy", closeDbRes)
                    .getFieldIdentifierValue("PrinterId");
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Passes true as the read helper's close flag, unlike the lookups that forward the caller's
     * choice. Only PosId, Number and PosPremiumType are copied to the result; PosId carries the
     * converter's PrinterId value.
     */
    public static UdrStruct getPosIdAndPosNumberByPosName(IUdrIdFactory locIdFactory,
            ISqlDbResource dbRes, String posName, boolean isActive) throws UdrException,
            ESqlDbException {
        TBasicUdrStruct parseParams = new TBasicUdrStruct();
        UdrStruct dataParamStruct;
        try {
            dataParamStruct = TSqlDbFactory.readStructWithRowConv(dbRes,
                    getSelectPosPrintersByName(true, isActive), getSelectPosPrinterByNameParams(posName),
                    new TLocPosUdrRowConverter(locIdFactory, dbRes),
                    "Wystąpił błąd podczas odczytu kasy z bazy", true);
            parseParams.addIdentifierValue("PosId",
                    dataParamStruct.getFieldIdentifierValue("PrinterId"));
            parseParams.addIntegerValue("Number", dataParamStruct.getFieldIntegerValue("Number"));
            parseParams.addIntegerValue("PosPremiumType",
                    dataParamStruct.getFieldIntegerValue("PosPremiumType"));
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
        return parseParams;
    }

    /**
     * Reads with the close flag off and releases dbRes in finally when closeConnection is set, so
     * the resource is freed even when the read throws.
     */
    public static UdrStruct getPosIdAndPosNumberByPosExternalId(IUdrIdFactory locIdFactory,
            ISqlDbResource dbRes, String externalId, boolean closeConnection) throws UdrException,
            ESqlDbException {
        TBasicUdrStruct posDataStruct = new TBasicUdrStruct();
        UdrStruct statementResultStruct;
        try {
            ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("ExternaLid", externalId));

            statementResultStruct = TSqlDbNamedFactory.readStructWithRowConv(dbRes,
                    getSelectPosPrintersByExternalId(true, false), params,
                    new TLocPosUdrRowConverter(locIdFactory, dbRes),
                    "Wystąpił błąd podczas odczytu kasy z bazy", false);
            posDataStruct.addIdentifierValue("PosId",
                    statementResultStruct.getFieldIdentifierValue("PrinterId"));
            posDataStruct.addIntegerValue("Number",
                    statementResultStruct.getFieldIntegerValue("Number"));
            posDataStruct.addIntegerValue("PosPremiumType",
                    statementResultStruct.getFieldIntegerValue("PosPremiumType"));
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (closeConnection) {
                dbRes.release();
            }
        }
        return posDataStruct;
    }

    private static String getCountSelectSinceLastUpdate() {
        String result = "Select Count(*) as Ile From Pos Where LastUpdate>=?";
        return result;
    }

    private static String getCountSelect() {
        String result = "Select Count(*) as Ile From Pos";
        return result;
    }

    /**
     * errDescr is taken before the query so that the message can include the controller
     * description. A UdrException is replaced by a new ESqlDbException carrying that text.
     */
    public static int posPrinterCountSinceLastUpdate(ISqlDbResource dbRes, IDateTime lastUpdate)
            throws ESqlDbException {
        String errDescr = dbRes.getDbControllerDescription();
        String sqlQuery = getCountSelectSinceLastUpdate();
        try {
            return TSqlDbFactory.readStructWithRowConv(dbRes, sqlQuery,
                    TSqlDbFactory.createOneDateTimeParamList(lastUpdate),
                    TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true)
                    .getFieldIntegerValue("Count");
        } catch (UdrException e) {
            throw new ESqlDbException("[TDbLibOperator:operatorCountSinceLastUpdate]" + errDescr
                    + "Wystąpił błąd przy odczycie ilości kas w bazie");
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Same flow as the since-last-update count, but over the whole table with an empty parameter
     * list.
     */
    public static int posPrinterCount(ISqlDbResource dbRes) throws ESqlDbException {
        String errDescr = dbRes.getDbControllerDescription();
        String sqlQuery = getCountSelect();
        try {
            return TSqlDbFactory.readStructWithRowConv(dbRes, sqlQuery,
                    TSqlDbFactory.createEmptyParamList(),
                    TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true)
                    .getFieldIntegerValue("Count");
        } catch (UdrException e) {
            throw new ESqlDbException("[TDbLibOperator:operatorCountSinceLastUpdate]" + errDescr
                    + "Wystąpił błąd przy odczycie ilości kas w bazie");
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Selects rows changed at or after the bound timestamp, oldest first. isActive adds the active
     * filter after the timestamp test.
     */
    private static String getSelectForReadingPosPrinterSinceLastUpdate(boolean printers,
            boolean isActive) {
        String result;
        if (printers) {
            result = mainSelectWithType;
        } else {
            result = mainSelect;
        }
        result += " WHERE LASTUPDATE>=?";
        if (isActive) {
            result += " AND IsActive=1";
        }
        result += mainOrder;
        return result;
    }

    /**
     * Always uses the wide column list and always passes true for closing, so dbRes cannot be kept
     * open through this method.
     */
    public static UdrClosableIterator posPrinterReadListForBufferSinceLastUpdate(
            ISqlDbResource dbRes, boolean isActive, IDateTime lastUpdate) throws ESqlDbException {
        try {
            return TSqlDbFactory.readIteratorWithRowConv(dbRes,
                    getSelectForReadingPosPrinterSinceLastUpdate(true, isActive), TSqlDbFactory
                            .createOneDateTimeParamList(lastUpdate), new TLocPosUdrRowConverter(
                            getIdFactory(), dbRes), true);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Existence probe: a successful read means the key exists. posPrinterWrite treats any
     * ESqlDbException from it as "not in the database".
     */
    private static String getIsPos() {
        return "Select LastUpdate from Pos Where PosId=?";
    }

    /**
     * Group counterpart of the probe, keyed by a named parameter, used by writePosGroupWithId.
     */
    private static String getIsPosGroup() {
        return "Select LastUpdate from PosGroup Where PosGroupId=:PosGroupId";
    }

    /**
     * Inserts or updates one Pos in a transaction. A null PrinterId inserts with a key from
     * generatorId and returns the input merged with that PrinterId. Otherwise the mode decides the
     * path. NORMAL updates and stamps LastUpdate with getdate(). SYNCHRONIZATION_WITH_CHECK and
     * REGENERATEDATABASE probe first, then update or insert under the explicit key. Any other mode
     * skips the probe and inserts under the explicit key. typeInsert only adds the IDENTITY_INSERT
     * prefix.
     */
    public static UdrStruct posPrinterWrite(ISqlDbResource dbRes, UdrStruct posStruct,
            String generatorId, TDbLib.WriteMode mode, boolean typeInsert, boolean closeDbRes)
            throws ESqlDbException, SqlDbNoneTransactionException {
        // Always true, so every insert and update in this method writes the Type column.
        boolean typeInsert2 = true;
        UdrStruct result;
        try {
            locStartTransaction(dbRes);
            UdrIdentifier posId = posStruct.getFieldIdentifierValue("PrinterId");
            if (posId.isNull()) {
                int id = TSqlDbNamedFactory.write(dbRes, getInsertPos(false, typeInsert2),
                        getPosParams(posStruct, getIdFactory()), generatorId, false);
                posId = getIdFactory().createFromInt(id);
                TBasicUdrStruct answer = new TBasicUdrStruct();
                answer.addIdentifierValue("PrinterId", posId);
                result = UdrFactory.combineUdrStruct(posStruct, answer);
            } else {
                boolean isInBase = false;
                if (mode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK
                        || mode == TDbLib.WriteMode.REGENERATEDATABASE) {
                    UdrStruct dateStruct;
                    try {
                        // A successful read sets isInBase. Any ESqlDbException from the read
                        // leaves it false and selects the explicit-key insert below.
                        dateStruct = TSqlDbFactory.readStructWithRowConv(dbRes, getIsPos(),
                                TSqlDbFactory.createOneIntIdParamList(posId, getIdFactory()),
                                new TLastUpdateConverter(), "", false);
                        isInBase = true;
                        // A newer database row wins. If the stored LastUpdate is after the
                        // incoming one, the transaction is rolled back and the input is returned
                        // unchanged. Example: stored at 10:05 and incoming at 10:00 means nothing
                        // is written.
                        if (mode == TDbLib.WriteMode.REGENERATEDATABASE) {
                            if (dateStruct.getFieldDateValue("LastUpdate").after(
                                    posStruct.getFieldDateValue("LastUpdate"))) {
                                locRollbackTransaction(dbRes);
                                return posStruct;
                            }
                        }
                    } catch (ESqlDbException e) {
                        isInBase = false;
                    }
                }
                if (mode == TDbLib.WriteMode.NORMAL) {
                    TSqlDbNamedFactory.write(dbRes,
                            getUpdatePos(typeInsert2, false, false),
                            getPosParams(posStruct, getIdFactory()), "", false);
                } else {
                    // Only REGENERATEDATABASE keeps the incoming LastUpdate;
                    // SYNCHRONIZATION_WITH_CHECK stamps getdate() while still copying Creation.
                    boolean insertLastUpdate = false;
                    if (mode == TDbLib.WriteMode.REGENERATEDATABASE) {
                        insertLastUpdate = true;
                    }
                    if (isInBase) {
                        TSqlDbNamedFactory.write(dbRes, getUpdatePos(typeInsert2, true,
                                insertLastUpdate), getPosParams(posStruct, getIdFactory()), "",
                                false);
                    } else {
                        String addPosSqlEnding = getInsertPos(true, typeInsert2);
                        if (typeInsert) {
                            // The prefix turns on explicit key insertion for Pos in the same
                            // batch, so the :PosId value can be stored.
                            addPosSqlEnding = " SET IDENTITY_INSERT pos ON; " + addPosSqlEnding;
                        }
                        TSqlDbNamedFactory.write(dbRes, addPosSqlEnding,
                                getPosParams(posStruct, getIdFactory()), "", false);
                    }
                }
                result = posStruct;
            }
            // Commit happens only after the chosen write. Commit failures arrive as
            // ESqlDbException and reach the rollback below.
            locCommitTransaction(dbRes);
        } catch (SqlDbNoneTransactionException e) {
            e.printStackTrace();
            locRollbackTransaction(dbRes);
            throw e;
        } catch (ESqlDbException e) {
            e.printStackTrace();
            locRollbackTransaction(dbRes);
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            e.printStackTrace();
            locRollbackTransaction(dbRes);
            // The UdrException is not attached as a cause; the message carries the controller
            // description instead.
            throw new ESqlDbException(
                    "[PosPremium:TDbLibOperator:posPrinterWrite]"
                            + dbRes.getDbControllerDescription()
                            + " Wystąpił błąd podczas zapisywania kasy do bazy");
        } finally {
            // Runs on every path, including the early return for newer database rows.
            if (closeDbRes) {
                dbRes.release();
            }
        }
        return result;
    }

    /**
     * Soft delete that starts no transaction of its own.
     */
    public static void posPrinterDelete(ISqlDbResource dbRes, UdrIdentifier posUdrId,
            boolean closeDbRes) throws ESqlDbException {
        try {
            TSqlDbFactory.write(dbRes, getDeletePosPrinter(),
                    TSqlDbFactory.createOneIntIdParamList(posUdrId, getIdFactory()), "", false);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
    }

    /**
     * Walks every active group and keeps the id of the last row returned. It throws
     * ESqlDbException when there is no active group. The iterator is opened with the close flag
     * off, so dbRes stays with the caller.
     */
    private static UdrIdentifier getPosGroup(ISqlDbResource dbRes, String terminalServerName)
            throws ESqlDbException {
        UdrClosableIterator tIterator = posGroupReadList(true, dbRes, false);
        UdrIdentifier resultUdrId = null;
        try {
            while (tIterator.next()) {
                resultUdrId = tIterator.getCurrentValue().getFieldIdentifierValue("PosGroupId");
            }
            tIterator.close();
            if (resultUdrId == null) {
                throw new ESqlDbException("Brak aktywnej grupy kas.");
            }
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }

        return resultUdrId;
    }

    /**
     * metoda dezaktywuje wszystkie drukarki o podanej nazwie i określonym type poza jedną podaną
     * 
     * @param dbRes
     * @param name
     * @throws ESqlDbException
     */
    static void deactivePrintersByNameWithoutOnePos(ISqlDbResource dbRes, String name,
            UdrIdentifier posUdrId) throws ESqlDbException {
        String query = getDeactivePrintersByNameWithoutOnePosQuery();
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        params.add(TSqlDbFactory.createParam(1, name));
        // Type is fixed to 0, so rows of other types that share the name stay active.
        params.add(TSqlDbFactory.createParam(2, new Integer(0)));
        try {
            // The key of the row to keep is converted through the shared factory; a conversion
            // failure is printed and rethrown as ESqlDbException.
            params.add(TSqlDbFactory.createParam(3, new Integer(getIdFactory().getIntFromId(
                    posUdrId))));
        } catch (UdrException e) {
            e.printStackTrace();
            throw new ESqlDbException(e.getLocalizedMessage(), e);
        }
        // Runs with the close flag off; releasing is left to the caller.
        TSqlDbFactory.write(dbRes, query, params, "", false);
    }

    /**
     * Metoda tworzy nową lub modyfikuje istniejącą kasę o podanych parametrach.
     * 
     * @param dbRes
     * @param oldName
     * @param name
     * @param number
     * @param posGroupName
     * @param commitTrans
     * @param closeDbRes
     * @throws ESqlDbException
     */
    public static void crateOrUpdatePos(ISqlDbResource dbRes, String oldName, String name,
            int number, String posGroupName, boolean commitTrans, boolean closeDbRes)
            throws ESqlDbException {

        try {
            // existPos starts true and is cleared when a lookup throws. posUdrId then stays null,
            // so the two together record whether a usable key was found.
            boolean existPos = true;
            UdrIdentifier posUdrId = null;
            try {
                posUdrId = posPrinterReadIdByName(getIdFactory(), dbRes, name, true, false);
            } catch (ESqlDbException e) {
                existPos = false;
            }
            // Falls back to the old name when the new name gave nothing, or gave a null identifier
            // while an old name is set. Example: renaming "K1" to "K2" when only "K1" exists makes
            // the "K2" lookup throw, and the "K1" lookup supplies the key to update.
            if (posUdrId == null || (posUdrId.isNull() && oldName != null && oldName.length() > 0)) {
                existPos = true;
                try {
                    posUdrId = posPrinterReadIdByName(getIdFactory(), dbRes, oldName, true, false);
                } catch (ESqlDbException e) {
                    existPos = false;
                }
            }

            // Updates the found row with the new name and number and forces IsActive to 1. It then
            // deactivates every other Type 0 row with that name, so only this one stays active
            // under it.
            if (existPos && posUdrId != null) {
                ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                params.add(TSqlDbFactory.createParam(1, name));
                params.add(TSqlDbFactory.createParam(2, new Integer(number)));
                params.add(TSqlDbFactory.createParam(3, new Integer(1)));
                params.add(TSqlDbFactory.createParam(4, new Integer(getIdFactory()
                        .getIntFromId(posUdrId))));
                try {
                    TSqlDbFactory.write(dbRes, getUpdatePosPrinterNameAndNumberAndAcitve(), params, "", false);
                } catch (ESqlDbException e) {
                    throw new ESqlDbException("Blad przy zapisie drukarki do bazy", e);
                }
                deactivePrintersByNameWithoutOnePos(dbRes, name, posUdrId);
            } else {
                // No row was found, so a new one is inserted into the group getPosGroup picks,
                // which is the last active group it reads. Every failure on this path is rethrown
                // with the same message.
                ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
                params.add(TSqlDbFactory.createParam(1, name));
                try {
                    UdrIdentifier idForPosGroup = getPosGroup(dbRes, posGroupName);
                    try {
                        params.add(TSqlDbFactory.createParam(2, new Integer(getIdFactory()
                                .getIntFromId(idForPosGroup))));
                    } catch (UdrException e) {
                        throw new ESqlDbException("Blad przy zapisie drukarki do bazy", e);
                    }
                } catch (ESqlDbException e) {
                    throw new ESqlDbException("Blad przy zapisie drukarki do bazy", e);
                }
                // Matches getInsertPosPrinterWithNumber in order: Name, PosGroupId, IsActive=1,
                // Number, Type=0.
                params.add(TSqlDbFactory.createParam(3, 1));
                params.add(TSqlDbFactory.createParam(4, new Integer(number)));
                params.add(TSqlDbFactory.createParam(5, new Integer(0)));

                String query = getInsertPosPrinterWithNumber();
                try {
                    TSqlDbFactory.write(dbRes, query, params, "", false);
                } catch (ESqlDbException e) {
                    throw new ESqlDbException("Blad przy zapisie drukarki do bazy", e);
                }
            }
        } catch (UdrException e) {
            throw new ESqlDbException("Blad przy zapisie drukarki do bazy", e);
        } finally {
            // Releases dbRes after either path when closeDbRes is set, also when a write fails.
            if (closeDbRes) {
                dbRes.release();
            }
        }
    }

    /**
     * Inserts or updates a Pos after checking that no other active Pos has the same name. A new
     * row (null PrinterId) conflicts with any active row of that name; an existing row excludes
     * its own key from the count. The write then follows posPrinterWrite's NORMAL path in a
     * transaction. It returns the struct merged with the generated key, or the input after an
     * update.
     */
    public static UdrStruct writePos(UdrStruct posStruct, ISqlDbResource dbRes, String generatorId,
            boolean closeDbRes) throws ESqlDbException, EPosNameConflict {
        UdrStruct result;
        try {
            UdrIdentifier posId = posStruct.getFieldIdentifierValue("PrinterId");
            if (posId.isNull()) {
                if (countPosByName(posStruct.getFieldStringValue("name"), null, null, true, dbRes,
                        false) > 0) {
                    throw new EPosNameConflict(posStruct.getFieldStringValue("name"));
                }
            } else {
                Integer idIgnor = new Integer(getIdFactory().getIntFromId(posId));
                if (countPosByName(posStruct.getFieldStringValue("name"), null, idIgnor, true,
                        dbRes, false) > 0) {
                    throw new EPosNameConflict(posStruct.getFieldStringValue("name"));
                }
            }

            boolean typeInsert2 = true;
            // The transaction begins only after the name check, so a name conflict throws before
            // any transaction exists.
            locStartTransaction(dbRes);
            if (posId.isNull()) {
                int id = TSqlDbNamedFactory.write(dbRes, getInsertPos(false, typeInsert2),
                        getPosParams(posStruct, getIdFactory()), generatorId, false);
                posId = getIdFactory().createFromInt(id);
                TBasicUdrStruct answer = new TBasicUdrStruct();
                answer.addIdentifierValue("PrinterId", posId);
                result = UdrFactory.combineUdrStruct(posStruct, answer);
            } else {
                TSqlDbNamedFactory.write(dbRes, getUpdatePos(typeInsert2, false, false),
                        getPosParams(posStruct, getIdFactory()), "", false);
                result = posStruct;
            }
            locCommitTransaction(dbRes);
        } catch (SqlDbNoneTransactionException e) {
            // A missing transaction is reported as ESqlDbException here, whereas posPrinterWrite
            // rethrows it unchanged.
            locRollbackTransaction(dbRes);
            throw new ESqlDbException(e.getMessage(), e);
        } catch (ESqlDbException e) {
            locRollbackTransaction(dbRes);
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            locRollbackTransaction(dbRes);
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
        return result;
    }

    /**
     * Matches an incoming Pos from data exchange against active rows. Step one looks up by type
     * and external id and keeps the first row only if its number equals the incoming one.
     * Otherwise step two looks up by type and number, stores the incoming external id on a match,
     * and returns null. If nothing matched and the incoming Pos is active, step three inserts a
     * row into the first active group and returns its description. A match in step one writes
     * nothing and returns null.
     */
    public static UdrStruct writePosDataExchange(UdrStruct posStruct, ISqlDbResource dbRes,
            String generatorId, boolean closeDbRes) throws ESqlDbException {
        TBasicUdrStruct posStructToResult = new TBasicUdrStruct();
        UdrStruct result = null;

        try {
            Integer idPos = null;
            Integer numberPos = null;

            ArrayList<ISqlDbStatementNamedParam> selectParams;

            Integer type = posStruct.getFieldIntegerValue("type");
            selectParams = TSqlDbNamedFactory.createEmptyParamList();
            selectParams.add(TSqlDbNamedFactory.createParam("type", type));
            selectParams.add(TSqlDbNamedFactory.createParam("isactive", 1));
            selectParams.add(TSqlDbNamedFactory.createParam("externalid", posStruct.getFieldStringValue("externalid")));

            String selectStatement = "SELECT Posid, Number FROM Pos WHERE Type = :type AND IsActive = :isactive AND ExternalId = :externalid ORDER BY Posid";
            // Number 999 widens the search to rows of Type 1 as well as the incoming type.
            if (posStruct.getFieldIntegerValue("number") == 999) {
                selectParams.add(TSqlDbNamedFactory.createParam("type2", 1));
                selectStatement = "SELECT Posid, Number FROM Pos WHERE (Type = :type OR Type = :type2) AND IsActive = :isactive AND ExternalId = :externalid ORDER BY Posid";
            }
            UdrRowConverter definition = TSqlDbNamedFactory.createOneIntUdrRowConverter("Posid", "Posid");
            // No converter is passed, so the key arrives as a raw column object and is turned into
            // an int with getKeyIdAsInt.
            UdrClosableIterator updIterator = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, selectStatement, selectParams, null, false);

            // The loop stops after the first row (lowest Posid by the ORDER BY), since idPos is
            // then non-null.
            while (updIterator.next() && idPos == null) {
                UdrStruct currentStruct = updIterator.getCurrentValue();
                idPos = UdrFactory.getKeyIdAsInt(currentStruct.getFieldObjectValue("posid"));
                numberPos = currentStruct.getFieldIntegerValue("number");
            }
            updIterator.close();
            
            // A row with the right external id but a different number is discarded, which sends
            // the method to the number search. Example: incoming number 4 and found number 7 reset
            // idPos to null.
            if (idPos != null && posStruct.getFieldIntegerValue("number").compareTo(numberPos) != 0) {
                idPos = null;
            }

            //* jeżeli nie znaleźliśmy poprawnego (co oznacza brak lub dubel, a więc problem!) kasy dla
            //* terminala po identyfikatorze, próbuję odszukać ją po numerze kasy.
            //* UWAGA: jeśli znajdę kasy, to modyfikuję jej identyfikator, co może spowodować błąd!!!
            if (idPos == null) {
                String query = "SELECT Posid FROM Pos WHERE Type = :type AND IsActive = :isactive AND Number = :number ORDER BY Posid";
                selectParams = TSqlDbNamedFactory.createEmptyParamList();
                selectParams.add(TSqlDbNamedFactory.createParam("type", posStruct.getFieldIntegerValue("type")));
                selectParams.add(TSqlDbNamedFactory.createParam("isactive", 1));
                selectParams.add(TSqlDbNamedFactory.createParam("number", posStruct.getFieldIntegerValue("number")));

                if (posStruct.getFieldIntegerValue("number") == 999) {
                    selectParams.add(TSqlDbNamedFactory.createParam("type2", 1));
                    query = "SELECT Posid FROM Pos WHERE (Type = :type OR Type = :type2) AND IsActive = :isactive AND Number = :number ORDER BY Posid";
                }

                // This read passes the one-int converter built earlier, so posid is taken as an
                // integer field.
                updIterator = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, query, selectParams, definition, false);
                while (updIterator.next() && idPos == null) {
                    idPos = updIterator.getCurrentValue().getFieldIntegerValue("posid");
                }
                updIterator.close();

                if (idPos != null) {
                    query = "UPDATE Pos SET ExternalId = :externalId WHERE PosId = :posid";
                    ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
                    params.add(TSqlDbNamedFactory.createParam("posid", idPos));
                    params.add(TSqlDbNamedFactory.createParam("ExternalId", posStruct.getFieldStringValue("externalId")));
                    TSqlDbNamedFactory.write(dbRes, query, params, "", false);

                    // result is still null here, so callers get null after an external id is
                    // attached to an existing row.
                    return result;
                }
            }

            
            //* kasy nie znaleźliśmy
            if (idPos == null && posStruct.getFieldBooleanValue("IsActive")) {
                // Reached when nothing matched. An incoming Pos that is not active is not
                // inserted, and the method returns null.
                UdrClosableIterator lIterator = posGroupReadList(true, dbRes, false);
                Integer posGroupId = null;
                // Takes the first active group returned. Without one, posGroupId stays null; it is
                // passed to the insert and reported as a null identifier in the result.
                while (lIterator.next() && posGroupId == null) {
                    posGroupId = getIdFactory().getIntFromId(
                            lIterator.getCurrentValue().getFieldIdentifierValue("PosGroupId"));
                }
                lIterator.close();

                selectParams.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
                selectParams.add(TSqlDbNamedFactory.createParam("Type",
                        posStruct.getFieldIntegerValue("Type")));
                selectParams.add(TSqlDbNamedFactory.createParam("Name",
                        posStruct.getFieldStringValue("Name")));
                selectParams.add(TSqlDbNamedFactory.createParam("IsActive",
                        posStruct.getFieldBooleanValue("IsActive").booleanValue() ? 1 : 0));
                selectParams.add(TSqlDbNamedFactory.createParam("Number",
                        posStruct.getFieldIntegerValue("Number")));
                selectParams.add(TSqlDbNamedFactory.createParam("ExternalId",
                        posStruct.getFieldStringValue("externalId")));

                // Inserts with a key generated through generatorId, including the Type column. The
                // returned key becomes PrinterId.
                int id = TSqlDbNamedFactory.write(dbRes, getInsertPos(false, true), selectParams,
                        generatorId, false);

                posStructToResult.addIdentifierValue("PrinterId", getIdFactory().createFromInt(id));
                posStructToResult.addIdentifierValue("PosGroupId", posGroupId != null ? getIdFactory()
                        .createFromInt(posGroupId) : getIdFactory().createNullIdentifier());
                posStructToResult.addIntegerValue("PosPremiumType",
                        posStruct.getFieldIntegerValue("type"));
                posStructToResult.addStringValue("Name", posStruct.getFieldStringValue("Name"));
                posStructToResult.addStringValue("ExternalId",
                        posStruct.getFieldStringValue("ExternalId"));
                posStructToResult.addIntegerValue("Number", posStruct.getFieldIntegerValue("Number"));
                // IsDeleted is reported as the inverse of the incoming IsActive flag, matching the
                // Pos converter.
                posStructToResult.addBooleanValue("IsDeleted", !posStruct
                        .getFieldBooleanValue("IsActive"));
                result = posStructToResult;
            }
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
        return result;
    }

    /**
     * closeDbRes is passed to the iterator, which releases the resource when it is closed.
     */
    public static UdrClosableIterator posGroupReadList(boolean isActive, ISqlDbResource dbRes,
            boolean closeDbRes) throws ESqlDbException {
        try {
            // Forwards closeDbRes to the read helper. Rows come out as PosGroupId, Name,
            // IsDeleted, Creation, LastUpdate.
            return TSqlDbFactory.readIteratorWithRowConv(dbRes, getSelectPosGroup(isActive),
                    TSqlDbFactory.createEmptyParamList(), new TLocPosGroupUdrRowConverter(
                            getIdFactory()), closeDbRes);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Lists every Pos joined with its group, active or not, in the layout of
     * TLocAllPosGroupUdrRowConverter.
     */
    public static UdrClosableIterator posReadList(ISqlDbResource dbRes, boolean closeDbRes)
            throws ESqlDbException {
        try {
            return TSqlDbFactory
                    .readIteratorWithRowConv(dbRes, getSelectPos(false, false),
                            TSqlDbFactory.createEmptyParamList(), new TLocAllPosGroupUdrRowConverter(
                                    getIdFactory()), closeDbRes);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        }
    }

    /**
     * Builds a device description from one Pos: Id, Number, ScaleType taken from the Pos name, and
     * a Params table of ParamName/ParamValue pairs from its group's configuration, with chunked
     * values already joined. Both inner reads keep dbRes open; only the finally releases it.
     */
    public static UdrStruct readLabelScale(UdrIdentifier id, ISqlDbResource dbRes,
            IUdrIdFactory locIdFactory, boolean closeDbRes) throws ESqlDbException, UdrException {
        try {
            UdrStruct posStruct = posPrinterReadById(dbRes, id, locIdFactory, false);
            TBasicUdrStruct struct = new TBasicUdrStruct();
            struct.addIdentifierValue("Id", posStruct.getFieldIdentifierValue("PrinterId"));
            struct.addIntegerValue("Number", posStruct.getFieldIntegerValue("Number"));
            struct.addStringValue("ScaleType", posStruct.getFieldStringValue("Name"));
            UdrClosableIterator dataIterator = getPosConfigParams(id, locIdFactory, dbRes, false);
            UdrStruct dataStruct;
            TBaseUdrTable dataTable = new TBaseUdrTable(FieldType.STRUCT);
            TBasicUdrStruct dataParamStruct;
            while (dataIterator.next()) {
                dataStruct = dataIterator.getCurrentValue();
                dataParamStruct = new TBasicUdrStruct();
                dataParamStruct.addStringValue("ParamName",
                        dataStruct.getFieldStringValue("ParamName"));
                dataParamStruct.addStringValue("ParamValue",
                        dataStruct.getFieldStringValue("ParamValue"));
                dataTable.addElement(dataParamStruct);
            }

            dataIterator.close();
            struct.addTableValue("Params", dataTable);
            return struct;

        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
    }

    /**
     * Lists active Pos rows of one type as structs holding the integer Id and, when the group has
     * a ClassName parameter (matched case-insensitively), its value. Each row opens a second
     * iterator on the same dbRes for its config and closes it before the next row.
     */
    public static UdrTable readDeviceList(ISqlDbResource dbRes, int posType,
            IUdrIdFactory locIdFactory) throws ESqlDbException, UdrException {
        UdrStruct dataStruct;
        UdrStruct dataParamStruct;

        TBaseUdrTable dataTable = new TBaseUdrTable(FieldType.STRUCT);

        // The list iterator is opened with the close flag set, while the per-row config reads pass
        // false.
        UdrClosableIterator scaleIterator = TDbLibPosPrinter.readLabelScaleList(dbRes, posType,
                true);
        while (scaleIterator.next()) {
            dataStruct = scaleIterator.getCurrentValue();
            TBasicUdrStruct tBasicUdrStruct = new TBasicUdrStruct();
            tBasicUdrStruct.addIntegerValue("Id",
                    locIdFactory.getIntFromId(dataStruct.getFieldIdentifierValue("Id")));

            UdrClosableIterator iteratorDataParam = getPosConfigParams(
                    dataStruct.getFieldIdentifierValue("Id"), locIdFactory, dbRes, false);
            while (iteratorDataParam.next()) {
                dataParamStruct = iteratorDataParam.getCurrentValue();
                if (dataParamStruct.getFieldStringValue("ParamName").compareToIgnoreCase(
                        TDbLibPosPrinter.deviceClassNameParamValue) == 0) {
                    tBasicUdrStruct.addStringValue(TDbLibPosPrinter.deviceClassNameParamValue,
                            dataParamStruct.getFieldStringValue("ParamValue"));
                }

            }
            dataTable.addElement(tBasicUdrStruct);
            iteratorDataParam.close();
        }
        scaleIterator.close();
        return dataTable;
    }

    /**
     * Creates or updates a device in one transaction. With a non-null Id it renames and renumbers
     * the Pos, writes each Params entry into the group's LabelScale config, and returns Id plus
     * the stored IsDeleted flag. Without an Id it creates a group named after the number and a Pos
     * of posType in that group with an empty ExternalId. It then writes the params to the new
     * group and returns the new Id with IsDeleted false.
     */
    public static UdrStruct writeLabelScale(UdrStruct paramsStruct, int posType,
            ISqlDbResource dbRes, String userDescription, IUdrIdFactory locIdFactory,
            boolean closeDbRes) throws UdrException, ESqlDbException, SqlDbNoneTransactionException {
        try {
            TDbLibPosPrinter.locStartTransaction(dbRes);
            if (paramsStruct.hasField("Id") && paramsStruct.getFieldIdentifierValue("Id") != null
                    && !paramsStruct.getFieldIdentifierValue("Id").isNull()) {

                ArrayList<ISqlDbStatementNamedParam> posParams = new ArrayList<ISqlDbStatementNamedParam>();
                posParams.add(TSqlDbNamedFactory.createParam("Name",
                        paramsStruct.getFieldStringValue("ScaleType")));
                posParams.add(TSqlDbNamedFactory.createParam("Number",
                        paramsStruct.getFieldIntegerValue("Number")));
                posParams.add(TSqlDbNamedFactory.createParam("PosId",
                        locIdFactory.getIntFromId(paramsStruct.getFieldIdentifierValue("Id"))));

                TSqlDbNamedFactory.write(dbRes, updateLabelScaleQuery, posParams, "", false);

                // The group key and the deleted flag are read back after the update, inside the
                // same open transaction.
                UdrIdentifier posGroupId = posPrinterReadPosGroupIdById(dbRes,
                        paramsStruct.getFieldIdentifierValue("Id"), false);
                boolean isDeleted = posPrinterReadIsDeletedById(dbRes,
                        paramsStruct.getFieldIdentifierValue("Id"), false);
                int posGroupNumber = locIdFactory.getIntFromId(posGroupId);

                UdrTable paramsTable = paramsStruct.getFieldTableValue("Params");
                UdrStruct param;
                // Each parameter is written by delete-then-insert, so parameters not listed keep
                // their old values. deleteDeviceParams is the path that removes them.
                for (int idParam = 0; idParam < paramsTable.getCount(); idParam++) {
                    param = (UdrStruct) paramsTable.getValue(idParam);
                    posGroupConfigValueWrite(dbRes, posGroupNumber,
                            "LabelScale",
                            param.getFieldStringValue("ParamName"),
                            param.getFieldStringValue("ParamValue"), false);
                }

                TDbLibPosPrinter.locCommitTransaction(dbRes);

                TBasicUdrStruct answer = new TBasicUdrStruct();
                answer.addIdentifierValue("Id", paramsStruct.getFieldIdentifierValue("Id"));
                answer.addBooleanValue("IsDeleted", isDeleted);
                return answer;
            } else {

                ArrayList<ISqlDbStatementNamedParam> posGroupParams = new ArrayList<ISqlDbStatementNamedParam>();
                // The group name is the device number as text; for example, Number 12 gives the
                // group name "12".
                posGroupParams.add(TSqlDbNamedFactory.createParam("Name",
                        "" + paramsStruct.getFieldIntegerValue("number")));
                posGroupParams.add(TSqlDbNamedFactory.createParam("IsActive", 1));
                // The generated group key is used directly as an int for the Pos row and for the
                // config writes, with no identifier conversion.
                int posGroupId = TSqlDbNamedFactory.write(dbRes, getInsertPosGroup(),
                        posGroupParams, userDescription, false);

                ArrayList<ISqlDbStatementNamedParam> posParams = new ArrayList<ISqlDbStatementNamedParam>();
                posParams.add(TSqlDbNamedFactory.createParam("PosGroupId", posGroupId));
                posParams.add(TSqlDbNamedFactory.createParam("Type", posType));
                posParams.add(TSqlDbNamedFactory.createParam("Name",
                        paramsStruct.getFieldStringValue("ScaleType")));
                posParams.add(TSqlDbNamedFactory.createParam("IsActive", 1));
                posParams.add(TSqlDbNamedFactory.createParam("Number",
                        paramsStruct.getFieldIntegerValue("Number")));
                posParams.add(TSqlDbNamedFactory.createParam("ExternalId", ""));
                int posId = TSqlDbNamedFactory.write(dbRes, getInsertPos(false, true),
                        posParams, userDescription, false);

                UdrTable paramsTable = paramsStruct.getFieldTableValue("Params");
                UdrStruct param;
                for (int i = 0; i < paramsTable.getCount(); i++) {
                    param = (UdrStruct) paramsTable.getValue(i);
                    posGroupConfigValueWrite(dbRes, posGroupId,
                            "LabelScale",
                            param.getFieldStringValue("ParamName"),
                            param.getFieldStringValue("ParamValue"), false);
                }

                TBasicUdrStruct answer = new TBasicUdrStruct();
                answer.addIdentifierValue("Id", locIdFactory.createFromInt(posId));
                answer.addBooleanValue("IsDeleted", false);
                TDbLibPosPrinter.locCommitTransaction(dbRes);
                return answer;
            }

        } catch (IndexOutOfBoundsException e) {
            TDbLibPosPrinter.locRollbackTransaction(dbRes);
            throw e;
        } catch (UdrException e) {
            TDbLibPosPrinter.locRollbackTransaction(dbRes);
            throw e;
        } catch (ESqlDbException e) {
            TDbLibPosPrinter.locRollbackTransaction(dbRes);
            throw e;
        } catch (SqlDbNoneTransactionException e) {
            // This exception comes from starting the transaction, so nothing is rolled back for
            // it.
            throw e;
        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
    }

    /**
     * Removes each parameter named in Params from the LabelScale config of the Pos's group, in one
     * transaction. The ParamValue entries are not read.
     */
    public static void deleteDeviceParams(UdrStruct paramsStruct, ISqlDbResource dbRes,
            IUdrIdFactory locIdFactory, boolean closeDbRes) throws UdrException, ESqlDbException,
            SqlDbNoneTransactionException {
        try {

            TDbLibPosPrinter.locStartTransaction(dbRes);

            UdrIdentifier posId = paramsStruct.getFieldIdentifierValue("Id");
            UdrIdentifier posGroupId = posPrinterReadPosGroupIdById(dbRes, posId, false);
            int posGroupNumber = locIdFactory.getIntFromId(posGroupId);

            UdrTable paramsTable = paramsStruct.getFieldTableValue("Params");
            UdrStruct param;
            for (int i = 0; i < paramsTable.getCount(); i++) {
                param = (UdrStruct) paramsTable.getValue(i);
                posGroupConfigValueDelete(dbRes, posGroupNumber,
                        "LabelScale", param.getFieldStringValue("ParamName"),
                        false);
            }
            TDbLibPosPrinter.locCommitTransaction(dbRes);
        } catch (IndexOutOfBoundsException e) {
            TDbLibPosPrinter.locRollbackTransaction(dbRes);
            throw e;
        } catch (UdrException e) {
            TDbLibPosPrinter.locRollbackTransaction(dbRes);
            throw e;
        } catch (ESqlDbException e) {
            TDbLibPosPrinter.locRollbackTransaction(dbRes);
            throw e;
        } catch (SqlDbNoneTransactionException e) {
            throw e;
        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
    }

    /**
     * Inserts a group with a generated key when PosGroupId is null and returns the input merged
     * with that key. Otherwise it updates name and active flag and returns the input.
     */
    public static UdrStruct writePosGroup(UdrStruct posGroupStruct, ISqlDbResource dbRes,
            String generatorId, boolean closeDbRes) throws ESqlDbException {
        UdrStruct result;
        try {
            TDbLibPosPrinter.locStartTransaction(dbRes);
            UdrIdentifier posGroupId = posGroupStruct.getFieldIdentifierValue("PosGroupId");
            if (posGroupId.isNull()) {
                int id = TSqlDbNamedFactory.write(dbRes, getInsertPosGroup(),
                        getPosGroupParams(posGroupStruct, getIdFactory()), generatorId, false);
                posGroupId = getIdFactory().createFromInt(id);
                TBasicUdrStruct answer = new TBasicUdrStruct();
                answer.addIdentifierValue("PosGroupId", posGroupId);
                result = UdrFactory.combineUdrStruct(posGroupStruct, answer);
            } else {
                TSqlDbNamedFactory.write(dbRes, getUpdatePosGroup(),
                        getPosGroupParams(posGroupStruct, getIdFactory()), "", false);
                result = posGroupStruct;
            }
            TDbLibPosPrinter.locCommitTransaction(dbRes);
        } catch (SqlDbNoneTransactionException e) {
            TDbLibPosPrinter.locRollbackTransaction(dbRes);
            throw new ESqlDbException(e.getMessage(), e);
        } catch (ESqlDbException e) {
            TDbLibPosPrinter.locRollbackTransaction(dbRes);
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            TDbLibPosPrinter.locRollbackTransaction(dbRes);
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
        return result;
    }

    /**
     * Upserts a group under its own key: it probes with getIsPosGroup, then updates, or inserts
     * with the explicit key. The IDENTITY_INSERT switch is prefixed when typeInsert is set. Unlike
     * writePosGroup, a null key has no separate path.
     */
    public static UdrStruct writePosGroupWithId(UdrStruct posGroupStruct, ISqlDbResource dbRes,
            String generatorId, boolean closeDbRes, boolean typeInsert) throws ESqlDbException {
        UdrStruct result;
        try {
            TDbLibPosPrinter.locStartTransaction(dbRes);
            boolean isInBase = false;
            try {
                TSqlDbNamedFactory.readStructWithRowConv(dbRes, getIsPosGroup(),
                        TSqlDbNamedFactory.createOneIntIdParamList("PosGroupId",
                                posGroupStruct.getFieldIdentifierValue("PosGroupId"), getIdFactory()),
                        new TLastUpdateConverter(), "", false);
                isInBase = true;
            } catch (ESqlDbException e) {
                isInBase = false;
            }
            if (!isInBase) {
                String addPosGroupSqlEnding = getInsertPosGroupWithId();
                if (typeInsert) {
                    addPosGroupSqlEnding = " SET IDENTITY_INSERT PosGroup ON; "
                            + addPosGroupSqlEnding;
                }
                TSqlDbNamedFactory.write(dbRes, addPosGroupSqlEnding,
                        getPosGroupParams(posGroupStruct, getIdFactory()), "", false);
            } else {
                TSqlDbNamedFactory.write(dbRes, getUpdatePosGroup(),
                        getPosGroupParams(posGroupStruct, getIdFactory()), "", false);
            }
            TDbLibPosPrinter.locCommitTransaction(dbRes);
            result = posGroupStruct;
        } catch (SqlDbNoneTransactionException e) {
            TDbLibPosPrinter.locRollbackTransaction(dbRes);
            throw new ESqlDbException(e.getMessage(), e);
        } catch (ESqlDbException e) {
            TDbLibPosPrinter.locRollbackTransaction(dbRes);
            throw new ESqlDbException(e.getMessage(), e);
        } catch (UdrException e) {
            TDbLibPosPrinter.locRollbackTransaction(dbRes);
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
        return result;
    }

    /**
     * Soft-deletes the group by clearing IsActive; its Pos rows keep their own flags.
     */
    public static void posGroupDelete(ISqlDbResource dbRes, UdrIdentifier posGroupUdrId,
            boolean closeDbRes) throws ESqlDbException {
        try {
            TSqlDbFactory.write(dbRes, getDeletePosGroup(),
                    TSqlDbFactory.createOneIntIdParamList(posGroupUdrId, getIdFactory()), "", false);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
    }

    /**
     * Reverses posGroupDelete by setting IsActive back to 1 and touching LastUpdate.
     */
    public static void posGroupRestore(ISqlDbResource dbRes, UdrIdentifier posGroupUdrId,
            boolean closeDbRes) throws ESqlDbException {
        try {
            TSqlDbFactory.write(dbRes, getRestorePosGroup(),
                    TSqlDbFactory.createOneIntIdParamList(posGroupUdrId, getIdFactory()), "", false);
        } catch (ESqlDbException e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
    }

    /**
     * The positional order matches the PosConfigParam select and delete: PosGroupId, ParamGroup,
     * ParamName.
     */
    private static ArrayList<ISqlDbStatementParam> getPosConfigParams(int posGroup,
            String paramGroup, String paramName) {
        ArrayList<ISqlDbStatementParam> params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, posGroup));
        params.add(TSqlDbFactory.createParam(2, paramGroup));
        params.add(TSqlDbFactory.createParam(3, paramName));
        return params;
    }

    private static ArrayList<ISqlDbStatementParam> getInsertPosConfigParams(int posGroup,
            String paramGroup, String paramName, String paramValue, int ordinal) {
        ArrayList<ISqlDbStatementParam> params = TSqlDbFactory.createEmptyParamList();
        params.add(TSqlDbFactory.createParam(1, posGroup));
        params.add(TSqlDbFactory.createParam(2, paramGroup));
        params.add(TSqlDbFactory.createParam(3, paramName));
        params.add(TSqlDbFactory.createParam(4, paramValue));
        params.add(TSqlDbFactory.createParam(5, ordinal));
        return params;
    }

    /**
     * Stores one configuration value as one or more PosConfigParam rows. It deletes all rows for
     * the key, then inserts each chunk with its index as Ordinal. paramValue must not be null,
     * because trim() is called on it. It starts no transaction itself, so writeLabelScale wraps it
     * in its own.
     */
    public static void posGroupConfigValueWrite(ISqlDbResource dbRes, int posGroupId,
            String paramGroup, String paramName, String paramValue, boolean closeDbRes)
            throws ESqlDbException {
        try {
            TSqlDbFactory.write(dbRes, getDeletePosConfigValue(),
                    getPosConfigParams(posGroupId, paramGroup, paramName), "", false);
            String[] strParamValuesTab = null;
            // Empty or whitespace-only values become a single row holding an empty string, so "
            // " is stored as "".
            if (paramValue.trim().length() == 0) {
                strParamValuesTab = new String[1];
                strParamValuesTab[0] = "";
            } else {
                // the value is stored in chunks of at most 255 characters
                strParamValuesTab = splitStringToTab(paramValue, 255);
            }

            for (int idStrParamValue = 0; idStrParamValue < strParamValuesTab.length; idStrParamValue++) {
                TSqlDbFactory.write(dbRes, getInsertPosConfigValue(), getInsertPosConfigParams(
                        posGroupId, paramGroup, paramName, strParamValuesTab[idStrParamValue],
                        idStrParamValue), "", false);
            }
        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
    }

    /**
     * Removes every chunk row of one parameter and starts no transaction of its own.
     */
    static void posGroupConfigValueDelete(ISqlDbResource dbRes, int posGroupNumber,
            String paramGroup, String paramName, boolean closeDbRes) throws ESqlDbException {
        try {
            TSqlDbFactory.write(dbRes, getDeletePosConfigValue(),
                    getPosConfigParams(posGroupNumber, paramGroup, paramName), "", false);
        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
    }

    /**
     * Splits text into consecutive pieces of splitSize characters, the last one shorter. The piece
     * count is the quotient, plus one when there is a remainder. Example: 600 characters with size
     * 255 give quotient 2 and remainder 90, so 3 pieces over 0-255, 255-510 and 510-600; 510
     * characters give exactly 2. An empty string gives zero pieces, which is why the caller
     * handles it first.
     */
    private static String[] splitStringToTab(String toSplit, int splitSize) {
        INumber values = TNumbersFactory.createNumber(toSplit.length());
        INumber[] resultTab = values.divideAndRemainder(TNumbersFactory.createNumber(splitSize));
        int len = resultTab[0].asInt();
        if (resultTab[1].asInt() != 0) {
            len++;
        }
        String[] strList = new String[len];
        for (int idStrParamValue = 0; idStrParamValue < len; idStrParamValue++) {
            int toPos = (idStrParamValue * splitSize) + splitSize;
            if (toPos > toSplit.length()) {
                toPos = toSplit.length();
            }
            // The clamps keep substring in bounds; with len computed as above, only the end index
            // of the last piece ever needs it.
            int fromPos = idStrParamValue * splitSize;
            if (fromPos > toSplit.length()) {
                fromPos = toSplit.length();
            }

            strList[idStrParamValue] = toSplit.substring(fromPos, toPos);
        }

        return strList;
    }

    /**
     * Reads every config parameter of the group that owns the given Pos. Ordering by ParamName
     * then Ordinal puts the chunks of one value together in write order. The vertical converter
     * relies on this to join them into one struct per parameter.
     */
    static UdrClosableIterator getPosConfigParams(UdrIdentifier posUdrId, IUdrIdFactory locIdFactory,
            ISqlDbResource dbRes, boolean closeDbRes) throws ESqlDbException, UdrException {

        try {
            String sqlConfigIterator = "SELECT * FROM PosConfigParam WHERE PosGroupId = "
                    + "(SELECT PosGroupId FROM Pos WHERE PosId = :posid)";
            ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory
                    .createEmptyParamList();
            sqlConfigIterator += " ORDER BY ParamName,Ordinal";
            params.add(TSqlDbNamedFactory.createParam("posid",
                    locIdFactory.getIntFromId(posUdrId)));

            return TSqlDbNamedFactory.readIteratorWithVertConv(dbRes, sqlConfigIterator, params,
                    new TLocPosConfigUdrVerticalConverter(locIdFactory), false);
        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
    }

    /**
     * Returns the joined value of the first matching parameter, or "" when none exists.
     */
    public static String posGroupConfigValueRead(ISqlDbResource dbRes, int posGroupNumber,
            String paramGroup, String paramName, IUdrIdFactory idFactory, boolean closeDbRes)
            throws ESqlDbException, UdrException {
        try {
            // closeDbRes goes both to the read helper and to the release in finally.
            UdrClosableIterator confIterator = TSqlDbFactory.readIteratorWithVertConv(dbRes,
                    getSelectPosConfigValue(),
                    getPosConfigParams(posGroupNumber, paramGroup, paramName),
                    new TLocPosConfigUdrVerticalConverter(idFactory), closeDbRes);
            String result = "";
            if (confIterator.next()) {
                result = confIterator.getCurrentValue().getFieldStringValue("ParamValue");
            }
            confIterator.close();
            return result;
        } finally {
            if (closeDbRes) {
                dbRes.release();
            }
        }
    }

    /**
     * Releases a non-null resource at the end when closeDbres is set.
     */
    public static List<Integer> getPosIdListForPosGroupId(ISqlDbResource dbResource,
            boolean closeDbres, Integer posGroupId, boolean onlyActive) throws ESqlDbException,
            UdrException {
        List<Integer> posIds = new ArrayList<Integer>();
        try {
            // Lists the group's Pos keys without a converter, turning each raw key into an int
            // with UdrFactory.getKeyIdAsInt. The iterator is closed in its own finally even if
            // reading fails.
            String query = "SELECT p.PosId AS PosId FROM Pos p WHERE p.PosGroupId = :posGroupId";
            if (onlyActive) {
                query += " AND p.IsActive = 1";
            }
            ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("posGroupId", posGroupId));
            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(dbResource,
                    query, params, null, false);
            if (iterator != null) {
                try {
                    while (iterator.next()) {
                        posIds.add(Integer.valueOf(UdrFactory.getKeyIdAsInt(iterator
                                .getCurrentValue().getFieldObjectValue("PosId"))));
                    }
                } finally {
                    iterator.close();
                }
            }
        } finally {
            if (dbResource != null && closeDbres) {
                dbResource.release();
            }
        }
        return posIds;
    }

    /**
     * Same as the overload above, plus a Type filter concatenated into the SQL; type 2 gives "...
     * AND  p.Type = 2".
     */
    public static List<Integer> getPosIdListForPosGroupId(ISqlDbResource dbResource,
            boolean closeDbres, Integer posGroupId, boolean onlyActive, int type)
            throws ESqlDbException, UdrException {
        List<Integer> posIds = new ArrayList<Integer>();
        try {
            String query = "SELECT p.PosId AS PosId FROM Pos p WHERE p.PosGroupId = :posGroupId";
            if (onlyActive) {
                query += " AND p.IsActive = 1";
            }
            query += " AND ";
            query += " p.Type = " + type;

            ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("posGroupId", posGroupId));

            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(dbResource,
                    query, params, null, false);
            if (iterator != null) {
                try {
                    while (iterator.next()) {
                        posIds.add(Integer.valueOf(UdrFactory.getKeyIdAsInt(iterator
                                .getCurrentValue().getFieldObjectValue("PosId"))));
                    }
                } finally {
                    iterator.close();
                }
            }
        } finally {
            if (dbResource != null && closeDbres) {
                dbResource.release();
            }
        }
        return posIds;
    }

    /**
     * Returns the first Pos of the given group and type; when none exists a Pos named "zaplecze"
     * plus the group id is created with number MAX(Number)+1, or 0 when the table gives no row.
     * The resource is released at the end when closeDbRes is set.
     */
    public static Integer getPosIdByPosGroupAndType(ISqlDbResource dbResource,
            boolean closeDbRes, Integer posGroupId, Integer posType, boolean typeInsert,
            String generatorId) throws ESqlDbException, UdrException {
        // Takes only the first matching row, and the query has no ORDER BY, so the database
        // decides which row that is.
        try {
            String query = "SELECT p.PosId AS PosId FROM Pos p WHERE p.PosGroupId = :posGroupId AND p.Type = :type";
            ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("posGroupId", posGroupId));
            params.add(TSqlDbNamedFactory.createParam("type", posType));

            UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithVertConv(dbResource,
                    query, params, null, false);
            Integer posId = null;
            if (iterator != null) {
                try {
                    if (iterator.next()) {
                        posId = UdrFactory.getKeyIdAsInt(iterator.getCurrentValue()
                                .getFieldObjectValue("PosId"));
                    }
                } finally {
                    iterator.close();
                }
            }
            if (posId == null) {
                // The next number is MAX(Number)+1 over all Pos rows, whatever their group or
                // type; a highest number of 12 gives 13.
                String query2 = "SELECT MAX(p.Number) AS MaxNumber FROM Pos p";
                ArrayList<ISqlDbStatementNamedParam> fakeParams = TSqlDbNamedFactory.createEmptyParamList();
                UdrStruct struktura = null;
                int tempNumber = 0;
                struktura = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource,
                        query2, fakeParams, null, false);
                if (struktura != null) {
                    tempNumber = struktura.getFieldIntegerValue("MaxNumber");
                    tempNumber++;
                }

                TBasicUdrStruct toPost = new TBasicUdrStruct();
                // Uses the shared static factory, since this method has no factory parameter.
                toPost.addIdentifierValue("PrinterId", locIdFactory.createNullIdentifier());
                toPost.addIdentifierValue("PosGroupId", locIdFactory.createFromInt(posGroupId));
                toPost.addIntegerValue("PosPremiumType", posType);
                toPost.addStringValue("Name", "zaplecze" + posGroupId);
                toPost.addBooleanValue("IsDeleted", false);
                toPost.addIntegerValue("Number", tempNumber);
                toPost.addStringValue("externalId", "");
                toPost.addDateValue("Creation", TDateTimeFactory.createDateTime().getTime());
                toPost.addDateValue("LastUpdate", TDateTimeFactory.createDateTime().getTime());
                struktura = null;
                try {
                    // Written in NORMAL mode with a null PrinterId, so posPrinterWrite inserts
                    // with a generated key in its own transaction and leaves dbRes open. Any
                    // failure is wrapped with a message.
                    struktura = TDbLibPosPrinter.posPrinterWrite(dbResource, toPost, generatorId,
                            TDbLib.WriteMode.NORMAL, typeInsert, false);
                } catch (Exception e) {
                    throw new ESqlDbException(
                            "Błąd podczas tworzenia kasy zaplecza: " + e.getMessage(), e);
                }
                posId = locIdFactory.getIntFromId(struktura.getFieldIdentifierValue("PrinterId"));
            }
            return posId;
        } finally {
            if (dbResource != null && closeDbRes) {
                dbResource.release();
            }
        }
    }

    /**
     * Converts a Pos row into the 14-slot layout of convertColumnMap. Source columns are read by
     * name from the map passed to convertRow, so it works with both the narrow and the wide
     * select. Type and ExternalId fall back to 0 and "" when absent. It keeps dbRes to run a
     * config lookup for rows of type 3.
     */
    private static class TLocPosUdrRowConverter implements UdrRowConverter {
        private IUdrIdFactory locIdFactory = null;
        private ISqlDbResource dbRes = null;

        TLocPosUdrRowConverter(IUdrIdFactory locIdFactory, ISqlDbResource dbRes) {
            this.locIdFactory = locIdFactory;
            this.dbRes = dbRes;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sqlMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("PrinterId",
                    TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            result.put("StockId", TSqlDbFactory.createColumnMapItem(1, FieldType.IDENTIFIER));
            result.put("Number", TSqlDbFactory.createColumnMapItem(2, FieldType.INTEGER));
            result.put("Name", TSqlDbFactory.createColumnMapItem(3, FieldType.STRING));
            result.put("Kind", TSqlDbFactory.createColumnMapItem(4, FieldType.INTEGER));
            result.put("Type", TSqlDbFactory.createColumnMapItem(5, FieldType.STRING));
            result.put("IsDeleted", TSqlDbFactory.createColumnMapItem(6, FieldType.BOOLEAN));
            result.put("StationName", TSqlDbFactory.createColumnMapItem(7, FieldType.STRING));
            result.put("PosGroupId", TSqlDbFactory.createColumnMapItem(8, FieldType.IDENTIFIER));
            result.put("Creation", TSqlDbFactory.createColumnMapItem(9, FieldType.DATE));
            result.put("LastUpdate", TSqlDbFactory.createColumnMapItem(10, FieldType.DATE));
            result.put("ExternalId", TSqlDbFactory.createColumnMapItem(11, FieldType.STRING));
            result.put("PosPremiumType", TSqlDbFactory.createColumnMapItem(12, FieldType.INTEGER));
            result.put("DeviceName", TSqlDbFactory.createColumnMapItem(13, FieldType.STRING));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap map, Object[] row) throws UdrException {
            // result indices follow the layout defined in convertColumnMap
            Object[] result = new Object[14];
            // Slots 1, 4 and 5 hold constants (null identifier, 0, ""). Slot 7, StationName,
            // repeats the Name column.
            result[0] = locIdFactory
                    .createFromInt(UdrFactory.getKeyIdAsInt(row[map.get("PosId").getColumnNumber()]));
            result[1] = locIdFactory.createNullIdentifier();
            result[2] = row[map.get("Number").getColumnNumber()];
            result[3] = row[map.get("Name").getColumnNumber()];
            result[4] = new Integer(0);
            result[5] = new String("");

            // Stored IsActive 1 becomes IsDeleted false, and any other value, such as 0, becomes
            // true.
            if (((Integer) row[map.get("IsActive").getColumnNumber()]).intValue() == 1) {
                result[6] = new Boolean(false);
            } else {
                result[6] = new Boolean(true);
            }
            result[7] = row[map.get("Name")
                    .getColumnNumber()];
            int posGroupId = UdrFactory
                    .getKeyIdAsInt(row[map.get("PosGroupId").getColumnNumber()]);
            result[8] = locIdFactory
                    .createFromInt(posGroupId);
            Object creation = row[map.get("Creation").getColumnNumber()];
            // Missing timestamps are replaced with the current time rather than left null.
            if (creation == null) {
                result[9] = TDateTimeFactory.createDateTime()
                        .getTime();
            } else {
                result[9] = (Date) creation;
            }
            Object lastUpdate = row[map.get("LastUpdate").getColumnNumber()];
            if (lastUpdate == null) {
                result[10] = TDateTimeFactory.createDateTime()
                        .getTime();
            } else {
                result[10] = (Date) lastUpdate;
            }
            if (map.containsKey("ExternalId")
                    && row[map.get("ExternalId").getColumnNumber()] != null) {
                result[11] = row[map.get("ExternalId")
                        .getColumnNumber()];
            } else
                result[11] = "";

            if (map.containsKey("Type") && row[map.get("Type").getColumnNumber()] != null) {
                result[12] = row[map.get("Type").getColumnNumber()];
            } else
                result[12] = Integer.valueOf(0);

            result[13] = "";
            // The type is compared as text, so an Integer 3 matches. For such rows DeviceName
            // comes from TLabelScaleFactory using the group's LabelScale ClassName value. It stays
            // "" when the value is empty or the read fails; the failure is printed.
            if (result[12].toString().compareTo("3") == 0) {
                try {
                    String className = posGroupConfigValueRead(this.dbRes, posGroupId,
                            "LabelScale", deviceClassNameParamValue,
                            this.locIdFactory, false);
                    if (className.length() > 0) {
                        result[13] = TLabelScaleFactory
                                .getDeviceName(className);
                    }
                } catch (ESqlDbException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

    }

    /**
     * Minimal converter for label-scale lists: Id from PosId, then Number, and ScaleType from
     * Name.
     */
    private static class TLabelScaleForListUdrRowConverter implements UdrRowConverter {
        IUdrIdFactory locIdFactory = null;

        TLabelScaleForListUdrRowConverter(IUdrIdFactory locIdFactory) {
            this.locIdFactory = locIdFactory;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sqlMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("Id", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            result.put("Number", TSqlDbFactory.createColumnMapItem(1, FieldType.INTEGER));
            result.put("ScaleType", TSqlDbFactory.createColumnMapItem(2, FieldType.STRING));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap map, Object[] row) throws UdrException {
            Object[] result = new Object[3];
            result[0] = locIdFactory.createFromInt(UdrFactory
                    .getKeyIdAsInt(row[map.get("PosId").getColumnNumber()]));
            result[1] = row[map.get("Number").getColumnNumber()];
            result[2] = row[map.get("Name").getColumnNumber()];
            return result;
        }
    }

    /**
     * Joins several PosConfigParam rows into one struct per parameter. isNewRow starts a new
     * struct whenever the group, param group or param name changes. convertRowList takes keys,
     * Ordinal and timestamps from the first row of the run and concatenates ParamValue over all
     * its rows. Example: chunks "abc" (Ordinal 0) and "def" (Ordinal 1) of one name give
     * ParamValue "abcdef" with Ordinal 0.
     */
    private static class TLocPosConfigUdrVerticalConverter implements UdrVerticalConverter {
        IUdrIdFactory locIdFactory;

        TLocPosConfigUdrVerticalConverter(IUdrIdFactory locIdFactory) {
            this.locIdFactory = locIdFactory;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sqlMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("PosGroupId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            result.put("ParamGroup", TSqlDbFactory.createColumnMapItem(1, FieldType.STRING));
            result.put("ParamName", TSqlDbFactory.createColumnMapItem(2, FieldType.STRING));
            result.put("Ordinal", TSqlDbFactory.createColumnMapItem(3, FieldType.INTEGER));
            result.put("ParamValue", TSqlDbFactory.createColumnMapItem(4, FieldType.STRING));
            result.put("Creation", TSqlDbFactory.createColumnMapItem(5, FieldType.DATE));
            result.put("LastUpdate", TSqlDbFactory.createColumnMapItem(6, FieldType.DATE));
            return result;
        }

        @Override
        public Object[] convertRowList(UdrColumnMap map, ArrayList<Object[]> rowList)
                throws UdrException {
            Object[] result = new Object[7];
            result[0] = locIdFactory
                    .createFromInt(UdrFactory.getKeyIdAsInt(rowList.get(0)[map.get("PosGroupId")
                            .getColumnNumber()]));
            result[1] = (String) rowList.get(0)[map.get(
                    "ParamGroup").getColumnNumber()];
            result[2] = (String) rowList.get(0)[map.get(
                    "ParamName").getColumnNumber()];
            result[3] = (Integer) rowList.get(0)[map
                    .get("Ordinal").getColumnNumber()];
            String resultValue = "";
            // Concatenation follows list order, so the caller's ORDER BY on Ordinal decides the
            // chunk order.
            for (int idRowList = 0; idRowList < rowList.size(); idRowList++) {
                resultValue += (String) rowList.get(idRowList)[map.get("ParamValue")
                        .getColumnNumber()];
            }
            result[4] = resultValue;

            Object creation = rowList.get(0)[map.get("Creation").getColumnNumber()];
            if (creation == null) {
                result[5] = TDateTimeFactory.createDateTime()
                        .getTime();
            } else {
                result[5] = (Date) creation;
            }

            Object lastUpdate = rowList.get(0)[map.get("LastUpdate").getColumnNumber()];
            if (lastUpdate == null) {
                result[6] = TDateTimeFactory.createDateTime()
                        .getTime();
            } else {
                result[6] = (Date) lastUpdate;
            }

            return result;
        }

        @Override
        public boolean isNewRow(UdrColumnMap map, Object[] previousRow, Object[] nextRow) {
            int previousPosGroupId = UdrFactory.getKeyIdAsInt(previousRow[map.get("PosGroupId")
                    .getColumnNumber()]);
            String previosParamGroup = (String) previousRow[map.get("ParamGroup").getColumnNumber()];
            String previosParamName = (String) previousRow[map.get("ParamName").getColumnNumber()];
            int nextPosGroupId = UdrFactory.getKeyIdAsInt(nextRow[map.get("PosGroupId")
                    .getColumnNumber()]);
            String nextParamGroup = (String) nextRow[map.get("ParamGroup").getColumnNumber()];
            String nextParamName = (String) nextRow[map.get("ParamName").getColumnNumber()];
            // The same group, param group and name mean the row continues the current value.
            if (previousPosGroupId == nextPosGroupId
                    && previosParamGroup.compareTo(nextParamGroup) == 0
                    && previosParamName.compareTo(nextParamName) == 0) {
                return false;
            }
            return true;
        }

    }

    /**
     * Converter for the Pos/PosGroup join. Unlike the Pos converter, it keeps IsActive as-is (1
     * gives true) and passes PosGroupId through as the raw column value, not an identifier.
     */
    private static class TLocAllPosGroupUdrRowConverter implements UdrRowConverter {
        IUdrIdFactory locIdFactory = null;

        TLocAllPosGroupUdrRowConverter(IUdrIdFactory locIdFactory) {
            this.locIdFactory = locIdFactory;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sqlMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("PosId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            result.put("Name", TSqlDbFactory.createColumnMapItem(1, FieldType.STRING));
            result.put("Number", TSqlDbFactory.createColumnMapItem(2, FieldType.INTEGER));

            result.put("Type", TSqlDbFactory.createColumnMapItem(3, FieldType.INTEGER));

            result.put("IsActive", TSqlDbFactory.createColumnMapItem(4, FieldType.BOOLEAN));
            result.put("PosGroupId", TSqlDbFactory.createColumnMapItem(5, FieldType.INTEGER));
            result.put("posGroupName", TSqlDbFactory.createColumnMapItem(6, FieldType.STRING));
            result.put("posGroupIsActive", TSqlDbFactory.createColumnMapItem(7, FieldType.BOOLEAN));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap map, Object[] row) throws UdrException {
            Object[] result = new Object[8];
            result[0] = locIdFactory.createFromInt(UdrFactory
                    .getKeyIdAsInt(row[map.get("PosId").getColumnNumber()]));

            result[1] = row[map.get("Name").getColumnNumber()];

            result[2] = row[map.get("Number").getColumnNumber()];

            result[3] = row[map.get("Type").getColumnNumber()];

            if (((Integer) row[map.get("IsActive").getColumnNumber()]).intValue() == 1) {
                result[4] = new Boolean(true);
            } else {
                result[4] = new Boolean(false);
            }
            result[5] = row[map.get("PosGroupId")
                    .getColumnNumber()];

            result[6] = row[map.get("posGroupName")
                    .getColumnNumber()];

            if (((Integer) row[map.get("posGroupIsActive").getColumnNumber()]).intValue() == 1) {
                result[7] = new Boolean(true);
            } else {
                result[7] = new Boolean(false);
            }

            return result;
        }
    }

    /**
     * Group converter: IsActive 1 becomes IsDeleted false, and missing timestamps become the
     * current time.
     */
    private static class TLocPosGroupUdrRowConverter implements UdrRowConverter {
        IUdrIdFactory locIdFactory = null;

        TLocPosGroupUdrRowConverter(IUdrIdFactory locIdFactory) {
            this.locIdFactory = locIdFactory;
        }

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sqlMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("PosGroupId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            result.put("Name", TSqlDbFactory.createColumnMapItem(1, FieldType.STRING));
            result.put("IsDeleted", TSqlDbFactory.createColumnMapItem(2, FieldType.BOOLEAN));
            result.put("Creation", TSqlDbFactory.createColumnMapItem(3, FieldType.DATE));
            result.put("LastUpdate", TSqlDbFactory.createColumnMapItem(4, FieldType.DATE));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap map, Object[] row) throws UdrException {
            Object[] result = new Object[5];
            result[0] = locIdFactory
                    .createFromInt(UdrFactory.getKeyIdAsInt(row[map.get("PosGroupId")
                            .getColumnNumber()]));
            result[1] = row[map.get("Name").getColumnNumber()];
            if (((Integer) row[map.get("IsActive").getColumnNumber()]).intValue() == 1) {
                result[2] = new Boolean(false);
            } else {
                result[2] = new Boolean(true);
            }
            Object creation = row[map.get("Creation").getColumnNumber()];
            if (creation == null) {
                result[3] = TDateTimeFactory.createDateTime()
                        .getTime();
            } else {
                result[3] = (Date) creation;
            }

            Object lastUpdate = row[map.get("LastUpdate").getColumnNumber()];
            if (lastUpdate == null) {
                result[4] = TDateTimeFactory.createDateTime()
                        .getTime();
            } else {
                result[4] = (Date) lastUpdate;
            }
            return result;
        }

    }

    /**
     * Single-column converter for the existence probes. Its LastUpdate is also what
     * REGENERATEDATABASE compares against the incoming struct.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sqlMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, FieldType.DATE));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap map, Object[] row) throws UdrException {
            Object[] result = new Object[1];
            result[0] = (Date) row[map.get("LastUpdate").getColumnNumber()];
            return result;
        }
    }
}
