/*
 * Reads and writes measure-unit rows in the UnitName table, turning each row into a UdrStruct with
 * the fields UnitNameId, Name, Precission, IsDeleted, IsReadOnly, Creation, LastUpdate and
 * ExternalId. Private builders assemble the SQL strings, and the public methods pair them with
 * parameter lists and one of three nested row converters before handing them to TSqlDbFactory. The
 * database column IsActive is the inverse of the struct field IsDeleted. Deletes are soft: they
 * set IsActive to 0 and never remove a row. A static id factory shared by every method must be
 * installed through setIdFactory before any write, delete or external-key read.
 */
package pl.com.galnolix.pos72db;

import java.sql.Date;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TDbLibUnitName {

    /**
     * Private
     */
    private static IUdrIdFactory locIdFactory = null;

    /**
     * Private functions
     */
    private static IUdrIdFactory getIdFactory() {

        return locIdFactory;

    }  // function getIdFactory

    /**
     * Replaces the factory for every later call in the process. It does not affect converters
     * already built with an explicitly passed idFactory.
     */
    public static void setIdFactory(IUdrIdFactory locIdFactory) {

        TDbLibUnitName.locIdFactory = locIdFactory;

    }  // function setIdFactory

// <editor-fold defaultstate="collapsed" desc="SQL statements construction">

    private static String selectQuery() {

        // The seven columns shared by every read query here. Rows from it are turned into
        // UdrStructs by TUnitNameUdrRowConverter, which looks columns up through the column map
        // rather than by position in this list.
        return "SELECT Creation,LastUpdate,IsActive,UnitNameId,Name,Precission, ExternalId FROM UnitName";
    }

    private static String readQuery() {

        return selectQuery() + " WHERE UnitNameId=?";
    }

    private static String readQueryByName() {

        return selectQuery() + " WHERE Name=?";
    }

    private static String readAllQuery() {

        // Only active rows are returned. Soft-deleted units are therefore invisible to the buffer
        // readers and to dataExchangeUnitNameExist.
        return selectQuery() + " WHERE isActive = 1 ";
    }

    private static String insertQuery() {

        // The VALUES list is left open after the fourth placeholder, and the two builders below
        // close it. For example, insertWithDateQuery yields "...VALUES(?,?,?,?,?,getDate())", so
        // parameter 5 is Creation and LastUpdate is taken from the server clock.
        return "INSERT INTO UnitName(IsActive,Name,Precission,ExternalId,Creation,LastUpdate) VALUES(?,?,?,?";
    }

    private static String insertNowDateQuery() {

        return insertQuery() + ",getdate(),getdate())";
    }

    private static String insertWithDateQuery() {

        return insertQuery() + ",?,getDate())";
    }

    private static String updateQuery() {

        // Holds the four placeholders that addParams fills: IsActive, Name, Precission and
        // ExternalId. It has no WHERE clause, so every caller must append one ending in
        // UnitNameId=?.
        return "UPDATE UnitName SET  IsActive=?,Name=? , Precission=?,ExternalId=? ";
    }

    private static String updateNowDateQuery() {

        return updateQuery() + ",LastUpdate=getdate()  WHERE UnitNameId=?";
    }

    /**
     * With withLastUpdate true the statement has seven placeholders: four from addParams, then
     * Creation, LastUpdate and the id. With false it has six, and LastUpdate is set to server
     * time. unitNameWrite adds its parameters in exactly these orders.
     */
    private static String updatWithDateQuery(boolean withLastUpdate) {

        if (withLastUpdate) {
            return updateQuery() + ",Creation=?,LastUpdate=? WHERE UnitNameId=?";
        }

        return updateQuery() + ",Creation=?,LastUpdate=getDate()  WHERE UnitNameId=?";
    }

    /**
     * UnitNameId is the last column, so the id parameter is number 7 when LastUpdate is supplied
     * and number 6 when getDate() fills it.
     */
    private static String insertWithIdDateQuery(boolean withLastUpdate) {

        if (withLastUpdate) {
            return "INSERT INTO UnitName(IsActive,Name,Precission,ExternalId,Creation,LastUpdate,UnitNameId) VALUES(?,?,?,?,?,?,?)";
        }

        return "INSERT INTO UnitName(IsActive,Name,Precission,ExternalId,Creation,LastUpdate,UnitNameId) VALUES(?,?,?,?,?,getDate(),?)";
    }

    private static String deleteQuery() {

        // A soft delete that also stamps LastUpdate with server time. Because of that stamp,
        // readers filtering on LastUpdate>=? see the deactivation.
        return "UPDATE UnitName SET IsActive=0 , LastUpdate=getDate() WHERE UnitNameId=?";
    }

    private static String getIsUnitName() {

        // Used only as an existence probe before a synchronization write. TLastUpdateConverter
        // turns the single returned column into the struct field LastUpdate.
        return "Select LastUpdate from UnitName WHERE UnitNameId=?";
    }

    /**
     * Marks the row inactive through deleteQuery and returns a struct built locally rather than
     * read back. The struct holds only the given id and IsDeleted=true, and it is returned whether
     * or not a row matched. Database errors are rethrown wrapped in a new ESqlDbException with the
     * same message.
     */
    public static UdrStruct unitNameDeleteById(UdrIdentifier id, ISqlDbResource resource, boolean commit) throws ESqlDbException, SqlDbNoneTransactionException {

        try {
            TSqlDbFactory.write(resource, deleteQuery(), TSqlDbFactory.createOneIntIdParamList(id, getIdFactory()), "", commit);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }

        TBasicUdrStruct result = new TBasicUdrStruct();
        result.addIdentifierValue("UnitNameId", id);
        result.addBooleanValue("IsDeleted", true);

        return result;
    }

// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Read operations">
    /**
     * Public
     */
    public static UdrStruct unitNameReadById(UdrIdentifier unitNameId, ISqlDbResource resource, IUdrIdFactory idFactory, boolean release) throws ESqlDbException {

        try {
            return TSqlDbFactory.readStructWithRowConv(resource, readQuery(), TSqlDbFactory.createOneIntIdParamList(unitNameId, getIdFactory()),
                    new TUnitNameUdrRowConverter(idFactory), "blad UnitNameReadById", release);

        } catch (ESqlDbException ex) {

            throw new ESqlDbException(ex.getMessage(), ex);
        }

    }  // function unitNameReadById

    /**
     * Looks up by exact Name through the SQL comparison, with no IsActive filter, so it can return
     * a soft-deleted row. Compare dataExchangeUnitNameExist, which compares names ignoring case
     * and only among active rows.
     */
    public static UdrStruct unitNameReadByName(String name, ISqlDbResource resource, IUdrIdFactory idFactory, boolean release) throws ESqlDbException {
        try {
            ArrayList<ISqlDbStatementParam> params = TSqlDbFactory.createOneStringParamList(name);

            return TSqlDbFactory.readStructWithRowConv(resource, readQueryByName(), params,
                    new TUnitNameUdrRowConverter(idFactory), "blad unitNameReadByName", release);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }  // unitNameReadByName

    /**
     * Returns an iterator over active rows with no bound parameters. The caller owns the iterator
     * and closes it. This overload passes true for the last flag of readIteratorWithRowConv.
     */
    public static UdrClosableIterator unitNameReadListForBuffer(ISqlDbResource resource, IUdrIdFactory idFactory) throws ESqlDbException {

        ArrayList<ISqlDbStatementParam> paramsList = new ArrayList<ISqlDbStatementParam>();

        try {
            return TSqlDbFactory.readIteratorWithRowConv(resource, readAllQuery(), paramsList,
                    new TUnitNameUdrRowConverter(idFactory), true);

        } catch (ESqlDbException ex) {

            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    /**
     * Same as the overload above, except the caller chooses the final flag.
     * dataExchangeUnitNameExist passes false here.
     */
    public static UdrClosableIterator unitNameReadListForBuffer(ISqlDbResource resource, IUdrIdFactory idFactory, boolean setregeRecivedAfterClose) throws ESqlDbException {

        ArrayList<ISqlDbStatementParam> paramsList = new ArrayList<ISqlDbStatementParam>();

        try {
            return TSqlDbFactory.readIteratorWithRowConv(resource, readAllQuery(), paramsList,
                    new TUnitNameUdrRowConverter(idFactory), setregeRecivedAfterClose);

        } catch (ESqlDbException ex) {

            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    //------------------------------------------------------------------start dane do insert
    /**
     * Metoda tworzy parametry do zapisu danych data aktualizacji lub daty utworzenia wypełniana jest funkcją w zależności od  parametru
     *
     */
    private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct struct) throws UdrException {

        // Fills parameter positions 1 to 4 in the column order of insertQuery and updateQuery.
        // Callers append positions 5 and up for Creation, LastUpdate or the id. IsActive is the
        // inverse of IsDeleted, so IsDeleted=false becomes 1. A struct with no ExternalId field is
        // written with an empty string.
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        try {
            params.add(TSqlDbFactory.createParam(1, (boolean) struct.getFieldBooleanValue("IsDeleted") ? 0 : 1));
            params.add(TSqlDbFactory.createParam(2, struct.getFieldStringValue("Name")));
            params.add(TSqlDbFactory.createParam(3, struct.getFieldIntegerValue("Precission")));
            if (struct.hasField("ExternalId")) {
                params.add(TSqlDbFactory.createParam(4, struct.getFieldStringValue("ExternalId")));

            } else {
                params.add(TSqlDbFactory.createParam(4, ""));

            }

        } catch (UdrException ex) {

            throw ex;
        }

        return params;
    }

    /**
     * Chooses between insert and update by whether UnitNameId is null, then chooses the SQL by
     * writeMode. With a null id the new key returned by write is merged into the returned struct.
     * With an existing id, SYNCHRONIZATION always inserts, SYNCHRONIZATION_WITH_CHECK and
     * REGENERATEDATABASE insert or update depending on whether the id exists, and NORMAL updates.
     * Any UdrException or ESqlDbException is rewrapped with a prefix naming this method.
     */
    public static UdrStruct unitNameWrite(UdrStruct struct, ISqlDbResource resource, String errorMessage, TDbLib.WriteMode writeMode, boolean identityInsert, boolean commited) throws ESqlDbException, SqlDbNoneTransactionException {

        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        TBasicUdrStruct idStruct = new TBasicUdrStruct();

        try {
            UdrIdentifier id = struct.getFieldIdentifierValue("UnitNameId");
            //jesli pole id jest puste
            boolean noneId = id.isNull();

            if (noneId) {

                params = addParams(struct);
                int idNew = -1;//numer rekordu
                //w synchronizacji data utworzenia pochodzi ze struktury
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION || writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                    params.add(TSqlDbFactory.createParam(5, struct.getFieldDateValue("Creation")));
                    idNew = TSqlDbFactory.write(resource, insertWithDateQuery(), params, errorMessage, commited);
                }

                if (writeMode == TDbLib.WriteMode.NORMAL) {

                    // In NORMAL mode both dates come from getdate(). For example, a struct with
                    // Name "kg", Precission 3, IsDeleted false and no ExternalId is inserted as
                    // (1,'kg',3,'',now,now).
                    idNew = TSqlDbFactory.write(resource, insertNowDateQuery(), params, errorMessage, commited);

                }

                // The int returned by write is used as the new key. It is wrapped through the
                // shared factory and merged into a copy of the input struct, so the caller gets
                // the struct back with its id filled.
                idStruct.addIdentifierValue("UnitNameId", getIdFactory().createFromInt(idNew));

                //laczenie struktury startej z id (przekazywane parametry)
                struct = UdrFactory.combineUdrStruct(struct, idStruct);
                return struct; //zwracam nowa strukture z przypisana wartoscia do pola Id
            } else {
                params = addParams(struct);
                // Inserts a row that keeps the caller's id without checking whether that id
                // already exists. Parameters 5 and 6 match the six placeholders of
                // insertWithIdDateQuery(false).
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {

                    params.add(TSqlDbFactory.createParam(5, struct.getFieldDateValue("Creation")));
                    params.add(TSqlDbFactory.createParam(6, getIdFactory().getIntFromId(struct.getFieldIdentifierValue("UnitNameId")))); // parametry do wstawienia kod jednostki
                    String sql = "";
                    if (identityInsert) {

                        // SET IDENTITY_INSERT is a SQL Server statement that allows an explicit
                        // value to be written into an identity column. Prefixing it lets the given
                        // UnitNameId be stored instead of a server-generated one.
                        sql = " SET IDENTITY_INSERT unitname ON; " + insertWithIdDateQuery(false);

                    } else {

                        sql = insertWithIdDateQuery(false);

                    }
                    int idNew = TSqlDbFactory.write(resource, sql, params, "", commited);  //wykonanie kwerendy
                    //dodanie id pobranego do struktury
                    idStruct.addIdentifierValue("UnitNameId", getIdFactory().createFromInt(idNew));

                    //laczenie struktury startej z id (przekazywane parametry)
                    struct = UdrFactory.combineUdrStruct(struct, idStruct);
                }
                // Probes for the id first. The probe's failure, not an empty result, is what
                // selects the insert path.
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                    boolean isID = true;

                    try {
                        //sprawdza czy jest taki ID, na potrzeby do zaktualizowania wartosci, a jeśli nie ma to go wstawi
                        UdrStruct s = TSqlDbFactory.readStructWithRowConv(resource, getIsUnitName(), TSqlDbFactory.createOneIntIdParamList(struct.getFieldIdentifierValue("UnitNameId"), getIdFactory()),
                                new TLastUpdateConverter(), "", false);
                        //jesli data w bazie jest pozniejsza niż data bieżącej struktury to przerywaj zapisywanie
                        if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                            // In REGENERATEDATABASE mode a newer row in the database wins. If the
                            // stored LastUpdate is after the struct's LastUpdate, the struct is
                            // returned and nothing is written. Equal dates fall through and
                            // overwrite the row.
                            if (s.getFieldDateValue("LastUpdate").after(struct.getFieldDateValue("LastUpdate"))) {
                                return struct;
                            }
                        }
                    } catch (ESqlDbException ex) {
                        // Any ESqlDbException from the probe, including one caused by a missing
                        // row, is treated as "id not present", and the code then takes the insert
                        // path.
                        isID = false;
                    }
                    params.add(TSqlDbFactory.createParam(5, struct.getFieldDateValue("Creation")));
                    boolean insertLastUpdate = false;
                    // Only REGENERATEDATABASE carries the struct's LastUpdate into the database.
                    // Its parameter list is 1–4, Creation, LastUpdate, id (seven in total).
                    // SYNCHRONIZATION_WITH_CHECK has 1–4, Creation, id (six in total), and the
                    // server sets LastUpdate.
                    if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                        params.add(TSqlDbFactory.createParam(6, struct.getFieldDateValue("LastUpdate")));
                        params.add(TSqlDbFactory.createParam(7, getIdFactory().getIntFromId(struct.getFieldIdentifierValue("UnitNameId")))); // parametry do wstawienia kod jednostki
                        insertLastUpdate = true;
                    } else {
                        params.add(TSqlDbFactory.createParam(6, getIdFactory().getIntFromId(struct.getFieldIdentifierValue("UnitNameId")))); // parametry do wstawienia kod jednostki

                    }

                    // insertLastUpdate keeps the SQL's placeholder count in step with the
                    // parameters built just above, for both the insert and the update statement.
                    if (isID == false) {

                        String sql = "";
                        if (identityInsert) {

                            sql = " SET IDENTITY_INSERT unitname ON; " + insertWithIdDateQuery(insertLastUpdate);

                        } else {

                            sql = insertWithIdDateQuery(insertLastUpdate);

                        }
                        TSqlDbFactory.write(resource, sql, params, "", commited);  //wykonanie kwerendy
                    } else {
                        TSqlDbFactory.write(resource, updatWithDateQuery(insertLastUpdate), params, "", commited);  //wykonanie kwerendy
                    }
                }

                // Position 5 is the id, which matches the WHERE UnitNameId=? clause appended by
                // updateNowDateQuery. LastUpdate is set to server time and Creation is left
                // untouched.
                if (writeMode == TDbLib.WriteMode.NORMAL) {

                    params.add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(struct.getFieldIdentifierValue("UnitNameId")))); // parametry do wstawienia kod jednostki
                    TSqlDbFactory.write(resource, updateNowDateQuery(), params, "", commited); // SQL (z NOWA data)
                    return struct; // zwrocenie nie zmodyfikowanej struktury
                }

                // Reached by the synchronization modes. For SYNCHRONIZATION this is the struct
                // with the merged id; for the checked modes it is the input struct unchanged.
                return struct;
            }

        } catch (UdrException ex) {
            throw new ESqlDbException("B\u0142\u0105d w funkcji TDbLibUnitName.UnitNameWrite " + ex.getMessage(), ex);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("B\u0142\u0105d w funkcji TDbLibUnitName.UnitNameWrite " + ex.getMessage(), ex);
        }

    }  // function unitNameWrite

    // <editor-fold defaultstate="collapsed" desc="Synchronisation">
    public static UdrClosableIterator unitNameReadListForBufferSinceLastUpdate(ISqlDbResource resource, IUdrIdFactory idFactory, boolean onlyActive,
            IDateTime date) throws ESqlDbException {

        // Positional parameter 1 is the threshold date bound to LASTUPDATE>=?.
        ArrayList<ISqlDbStatementParam> paramsList = getSelectSinceLastUpdateParam(date);

        try {
            // Ordering by LastUpdate lets a caller remember the last date it processed and pass it
            // on the next call. Because the comparison is >=, rows stamped with exactly that date
            // are returned again.
            return TSqlDbFactory.readIteratorWithRowConv(resource, getSelectForReadingUnitNameSinceLastUpdate(onlyActive), paramsList,
                    new TUnitNameUdrRowConverter(idFactory), true);

        } catch (ESqlDbException ex) {

            throw new ESqlDbException(ex.getMessage(), ex);
        }



    }

    /**
     * For example, onlyActive=true produces the shared SELECT followed by " WHERE
     * UnitName.LASTUPDATE>=? AND UnitName.IsActive=1 ORDER BY UnitName.LASTUPDATE". With false,
     * soft-deleted rows whose LastUpdate moved are included too.
     */
    private static String getSelectForReadingUnitNameSinceLastUpdate(boolean onlyActive) {

        String result = selectQuery();
        result += " WHERE UnitName.LASTUPDATE>=?";
        if (onlyActive) {
            result += " AND UnitName.IsActive=1";
        }
        result += " ORDER BY UnitName.LASTUPDATE";
        return result;
    }

    private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime lastUpdate) {

        ArrayList<ISqlDbStatementParam> result = new ArrayList<ISqlDbStatementParam>();
        result.add(TSqlDbFactory.createParam(1, lastUpdate));
        return result;
    }

    private static String getCountSelectSindLastUpdate() {

        // Counts active and inactive rows alike, so it can differ from what
        // unitNameReadListForBufferSinceLastUpdate returns when onlyActive is true.
        return "Select Count(*) as Ile From UnitName Where LastUpdate>=?";
    }

    public static int unitNameCountSinceLastUpdate(ISqlDbResource resource, IDateTime lastUpdate) throws ESqlDbException {

        // Read before the try so that the resource description can go into the error message built
        // in either catch block.
        final String infoDesc = resource.getDbControllerDescription();

        try {

            // The one-int converter maps the result column Ile to the struct field Count, which is
            // read on the next line.
            UdrStruct udrStruct = TSqlDbFactory.readStructWithRowConv(resource, getCountSelectSindLastUpdate(),
                    TSqlDbFactory.createOneDateTimeParamList(lastUpdate),
                    TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"),
                    "", true);

            return udrStruct.getFieldIntegerValue("Count");

        } catch (UdrException ex) {

            throw new ESqlDbException("[TDbLibUnitName:unitNameCountSinceLastUpdate]" + infoDesc + "Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie ilo\u015bci jednostek miary w bazie");

        } catch (ESqlDbException ex) {

            throw new ESqlDbException("[TDbLibUnitName:unitNameCountSinceLastUpdate]" + infoDesc + "Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie ilo\u015bci jednostek miary w bazie");
        }

    }  // function unitNameCountSinceLastUpdate
// </editor-fold>
    /**
     * Private static classes
     */
    private static class TUnitNameUdrRowConverter implements UdrRowConverter {

        /**
         * This converter's own factory, given to it at construction. It is separate from the
         * class-wide static factory.
         */
        private IUdrIdFactory locIdFactory = null;

        /**
         * Constructor
         */
        TUnitNameUdrRowConverter(IUdrIdFactory idFactory) {
            locIdFactory = idFactory;

        }  // constructor

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap sourceMap) {

            UdrColumnMap result = UdrFactory.createColumnMap();

            // The numbers are the slot indices of the array produced by convertRow, for example
            // Name in slot 1 and ExternalId in slot 7. The two lists must be changed together.
            result.put("UnitNameId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            result.put("Name", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));
            result.put("Precission", TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));
            result.put("IsDeleted", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));
            result.put("IsReadOnly", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BOOLEAN));
            result.put("Creation", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
            result.put("LastUpdate", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));
            result.put("ExternalId", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.STRING));

            return result;
        }

        /**
         * Important: remember about two things: 1st, Date is type java.sql.Date,
         * 2nd  char* type String must be converted to String !!!!!!
         */
        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] columnMapedData) throws UdrException {

            Object result[] = new Object[8];

            result[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(columnMapedData[columnMap.get("UnitNameId").getColumnNumber()]));
            result[1] = columnMapedData[columnMap.get("Name").getColumnNumber()].toString();
            result[2] = (Integer) columnMapedData[columnMap.get("Precission").getColumnNumber()];
            // Inverts the database flag into the struct field: IsActive 1 gives IsDeleted false,
            // and any other value gives IsDeleted true. The unboxing assumes the driver delivers
            // IsActive as an Integer.
            result[3] = ((Integer) columnMapedData[columnMap.get("IsActive").getColumnNumber()]) == 1 ? new Boolean(false) : new Boolean(true);
            // No column backs IsReadOnly, so every row read here is reported as not read-only.
            result[4] = new Boolean(false);
            result[5] = (java.sql.Date) columnMapedData[columnMap.get("CREATION").getColumnNumber()];
            result[6] = (java.sql.Date) columnMapedData[columnMap.get("LASTUPDATE").getColumnNumber()];
            result[7] = (String) columnMapedData[columnMap.get("ExternalId").getColumnNumber()];
            // A NULL ExternalId is normalised to an empty string, the same value addParams and
            // dataExchangeUnitNameWrite store for a missing external key.
            if (result[7] == null) {
                result[7] = "";
            }

            return result;

        }  // function convertRow

    }  // inner class TUnitNameUdrRowConverter
    // <editor-fold defaultstate="collapsed" desc="IMPORT - EXPORT DATA">

    private static String updateExtIdQuery() {
        // The ExternalId placeholder sits fourth, so the parameter list built for
        // insertWithExtIdQuery (IsActive, Name, Precission, ExternalId) fits this update
        // unchanged. Only active rows with that ExternalId are updated.
        return "UPDATE UnitName SET  IsActive=?,Name=? , Precission=? ,LastUpdate=getdate()  WHERE ExternalId=? and IsActive=1";
    }

    private static String insertWithExtIdQuery() {
        return "INSERT INTO UnitName(IsActive,Name,Precission,ExternalId,Creation,LastUpdate) VALUES(?,?,?,?,getdate(),getdate())";
    }

    private static String getIsExtIdUnitName() {

        // Each matching row yields the constant 1. The caller converts it with an empty converter
        // and looks only at whether a row came back.
        return "Select 1 from UnitName WHERE ExternalId=? and IsActive=1";
    }

    private static String deleteExtQuery() {

        // Unlike deleteQuery this leaves LastUpdate unchanged, so the row is not picked up by
        // unitNameReadListForBufferSinceLastUpdate. The single parameter is compared with
        // ExternalId.
        return "UPDATE UnitName SET IsActive=0 WHERE ExternalId=?";
    }

    private static String deleteAllWithExtIdQuery() {
        // Has no WHERE clause, so it deactivates every row in the table regardless of ExternalId
        // and leaves LastUpdate as it was.
        return "Update UnitName  SET IsActive=0 ";
    }

    private static String selectExternalUnitName() {
        return "Select UnitNameId,ExternalId FROM UnitName WHERE ExternalId=? and IsActive=1";
    }

    /**
     * Imports one unit from an external source. Without an ExternalId, it inserts the unit, or
     * updates an active unit with the same name ignoring case. With an ExternalId, it updates the
     * active row that has that id. Failing that, it adopts a same-name unit by writing the
     * ExternalId into it, and otherwise inserts a new row. Field access errors are rewrapped as
     * ESqlDbException.
     */
    public static void dataExchangeUnitNameWrite(UdrStruct struct, ISqlDbResource resource, IUdrIdFactory idFactory, String errorMessage, boolean commited) throws ESqlDbException {

        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        TBasicUdrStruct idStruct = new TBasicUdrStruct();

        try {
            String ExternalId = struct.getFieldStringValue("UnitNameExtId");

            if (ExternalId == null || ExternalId.equals("")) {
                //gdy nie ma identyfikatora zewnetrznego

                UdrIdentifier id = dataExchangeUnitNameExist(struct.getFieldStringValue("Name"), resource, idFactory, false);
                //jesli nie istnieje dopisz

                if (id == null) {
                    try {
                        int isActive = 1;
                        if (struct.hasField("IsDeleted")) {
                            // IsDeleted is optional in imported data. When it is absent the unit
                            // is written as active.
                            isActive = struct.getFieldBooleanValue("IsDeleted") ? 0 : 1;
                        }
                        params.add(TSqlDbFactory.createParam(1, isActive));
                        params.add(TSqlDbFactory.createParam(2, struct.getFieldStringValue("Name")));
                        params.add(TSqlDbFactory.createParam(3, struct.getFieldIntegerValue("Precission")));
                        params.add(TSqlDbFactory.createParam(4, ""));
                        //wykonaj zapis
                        try {
                            // The generated key is merged into the local struct only. The method
                            // returns void, so the caller does not receive it.
                            int idNew = TSqlDbFactory.write(resource, insertNowDateQuery(), params, errorMessage, commited);
                            //tworzenie struktury udr z ID
                            idStruct.addIdentifierValue("UnitNameId", getIdFactory().createFromInt(idNew));
                            //dolaczenie ID do struktury udr
                            struct = UdrFactory.combineUdrStruct(struct, idStruct);
                        } catch (ESqlDbException ex) {
                            throw new ESqlDbException("B\u0142\u0105d w funkcji TDbLibUnitName.UnitNameWrite b\u0142\u0105d przy zapisie nowej jednostki " + ex.getMessage(), ex);
                        }

                    } catch (UdrException ex) {
                        throw new ESqlDbException("B\u0142\u0105d w funkcji TDbLibUnitName.UnitNameWrite b\u0142\u0105d przy zapisie nowej jednostki " + ex.getMessage(), ex);
                    }

                } else {
                    //jesli istnieje to przerob
                    try {
                        boolean mdf = true;
                        if (struct.hasField("IsDeleted")) {
                            // When the matched unit is marked IsDeleted in the import, nothing is
                            // written, so the existing row stays active and unchanged.
                            mdf = struct.getFieldBooleanValue("IsDeleted") ? false : true;
                        }
                        if (mdf) { //aktywna jednostka, wiec aktualizuj
                            params.add(TSqlDbFactory.createParam(1, 1));
                            params.add(TSqlDbFactory.createParam(2, struct.getFieldStringValue("Name")));
                            params.add(TSqlDbFactory.createParam(3, struct.getFieldIntegerValue("Precission")));
                            // The row is matched by name with no external key, so ExternalId is
                            // written as an empty string.
                            params.add(TSqlDbFactory.createParam(4, ""));
                            params.add(TSqlDbFactory.createParam(5, idFactory.getIntFromId(id)));

                            TSqlDbFactory.write(resource, updateNowDateQuery(), params, "", commited);
                        }
                    } catch (ESqlDbException ex) {
                        throw new ESqlDbException("Update jednoski miary bez zewn\u0119trznego identyfikatora", ex);
                    }
                }
            } else {
                //identyfikator zewnetrzny istnieje

                boolean isUnit = false;
                try {
                    ArrayList<ISqlDbStatementParam> params1 = new ArrayList<ISqlDbStatementParam>();
                    params1.add(TSqlDbFactory.createParam(1, ExternalId));
                    
                    // readStructOrNull signals "no active row with this ExternalId" by returning
                    // null instead of throwing.
                    UdrStruct res = TSqlDbFactory.readStructOrNullWithRowConv(resource, getIsExtIdUnitName(), params1, TSqlDbFactory.createEmptyUdrRowConverter(), false);

                    if (res != null) {
                        isUnit = true;
                    }
                    //jesli nie ma jednostki o tym identyfikatorze, sprobuj zaktualizowac jednostke o tej samej nazwie
                    if (!isUnit) {
                        // This fallback attaches the incoming ExternalId to an existing same-name
                        // unit instead of creating a duplicate. It updates by UnitNameId and
                        // returns at once, so the code below is skipped.
                        UdrIdentifier id = dataExchangeUnitNameExist(struct.getFieldStringValue("Name"), resource, idFactory, false);
                        if (id != null) {
                            boolean mdf = true;
                            if (struct.hasField("IsDeleted")) {
                                mdf = struct.getFieldBooleanValue("IsDeleted") ? false : true;
                            }
                            if (mdf) { //aktywna jednostka, wiec aktualizuj
                                params.add(TSqlDbFactory.createParam(1, 1));
                                params.add(TSqlDbFactory.createParam(2, struct.getFieldStringValue("Name")));
                                params.add(TSqlDbFactory.createParam(3, struct.getFieldIntegerValue("Precission")));
                                params.add(TSqlDbFactory.createParam(4, ExternalId));
                                params.add(TSqlDbFactory.createParam(5, idFactory.getIntFromId(id)));

                                TSqlDbFactory.write(resource, updateNowDateQuery(), params, "", commited);
                                return;
                            }
                        }
                    }
                } catch (ESqlDbException ex) {
                    throw new ESqlDbException("Update jednoski miary", ex);
                }

                // Reached when the ExternalId exists, or when no name fallback was written. The
                // latter includes a name match whose import has IsDeleted=true; that case goes on
                // to insert a new row with IsActive 0.
                boolean mdf = true;
                if (struct.hasField("IsDeleted")) {
                    mdf = struct.getFieldBooleanValue("IsDeleted") ? false : true;
                }
                // These four parameters match the placeholder order of both insertWithExtIdQuery
                // and updateExtIdQuery, so one list serves either branch.
                params.add(TSqlDbFactory.createParam(1, mdf ? 1 : 0));
                params.add(TSqlDbFactory.createParam(2, struct.getFieldStringValue("Name")));
                params.add(TSqlDbFactory.createParam(3, struct.getFieldIntegerValue("Precission")));
                params.add(TSqlDbFactory.createParam(4, ExternalId));

                if (!isUnit) {//nie istnieje takie id wiec dopisz jednostke
                    try {
                        TSqlDbFactory.write(resource, insertWithExtIdQuery(), params, "", commited);
                    } catch (ESqlDbException ex) {
                        throw new ESqlDbException("B\u0142\u0105d w funkcji TDbLibUnitName.UnitNameWrite b\u0142\u0105d przy zapisie nowej jednostki " + ex.getMessage(), ex);
                    }

                } else {//aktualizuj jednostke
                    try {
                        TSqlDbFactory.write(resource, updateExtIdQuery(), params, "", commited);
                    } catch (ESqlDbException ex) {
                        throw new ESqlDbException("B\u0142\u0105d w funkcji TDbLibUnitName.UnitNameWrite b\u0142\u0105d przy modyfikacji jednostki " + ex.getMessage(), ex);
                    }
                }
            }

        } catch (UdrException ex) {
            throw new ESqlDbException("B\u0142\u0105d w funkcji TDbLibUnitName.UnitNameWrite " + ex.getMessage(), ex);
        }
    }

    /*
     * odczyt po kluczu zewnętrznym
     */
    public static UdrStruct dataExchangeUnitNameReadExternal(String externalId, ISqlDbResource resource, boolean release) throws ESqlDbException {

        ArrayList<ISqlDbStatementParam> paramsList = new ArrayList<ISqlDbStatementParam>();
        paramsList.add(TSqlDbFactory.createParam(1, externalId));

        try {
            // TAPIUnitNameConverter wraps the key through the static factory, so setIdFactory must
            // have been called before this read.
            return TSqlDbFactory.readStructWithRowConv(resource, selectExternalUnitName(), paramsList,
                    new TAPIUnitNameConverter(), "blad funkcji unitNameReadExternal", release);

        } catch (ESqlDbException ex) {

            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    public static void dataExchangeUnitNameDelete(String externalId, ISqlDbResource resource, boolean commited) throws ESqlDbException {

        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        params.add(TSqlDbFactory.createParam(1, externalId));
        try {
            // Deactivates all rows carrying this ExternalId, active or not. The statement has no
            // IsActive filter.
            TSqlDbFactory.write(resource, deleteExtQuery(), params, "", commited);
        } catch (ESqlDbException ex) {
            throw new ESqlDbException("DataExchange - usuwanie jednostki miary o extid: " + externalId + "  " + ex.getMessage(), ex);
        }
    }

    /*
     * usuwa wszystkie
     */
    public static void dataExchangeUnitNameDeleteAll(ISqlDbResource resource, boolean commited) throws ESqlDbException {

        try {
            // Soft-deletes every unit in the table.
            TSqlDbFactory.write(resource, deleteAllWithExtIdQuery(), TSqlDbFactory.createEmptyParamList(), "", commited);

        } catch (ESqlDbException ex) {
            throw new ESqlDbException("DataExchange - usuwanie wszystkich jednostki miary " + ex.getMessage(), ex);
        }
    }

    /**
     * Sprawdzanie czy jednostka miary istnieje, postanawia o tym pole Name
     */
    public static UdrIdentifier dataExchangeUnitNameExist(String mark, ISqlDbResource resource, IUdrIdFactory idFactory, boolean release) throws ESqlDbException {

        UdrClosableIterator unitIter = null;
        UdrIdentifier id = null; // jedyne co mnie interesuje to ID 
        try {
            // The IsDeleted check below is an extra guard: the iterator already yields only rows
            // with IsActive=1, which convert to IsDeleted false.
            unitIter = unitNameReadListForBuffer(resource, idFactory, false);
            while (unitIter.next()) {
                UdrStruct unitStruct = unitIter.getCurrentValue();
                if (mark.compareToIgnoreCase((unitStruct.getFieldStringValue("name"))) == 0) {
                    if (!unitStruct.getFieldBooleanValue("IsDeleted")) {
                        id = unitStruct.getFieldIdentifierValue("UnitNameId");
                        // Stops at the first match. If several active units differ only in letter
                        // case, the one the iterator yields first is chosen.
                        break;
                    }
                }
            }
            unitIter.close();

        } catch (ESqlDbException ex) {
            throw new ESqlDbException("DataExchange odczyt wszystkich jednostek miar", ex);
        } catch (UdrException ex) {
            throw new ESqlDbException("DataExchange odczyt wszystkich jednostek miar", ex);
        } finally {
            // Runs in finally, so when release is true the resource is released on success and
            // after errors alike.
            if (release) {
                resource.release();
            }

        }

        return id;  // wyjście ze znalezionym identyfikatorem lub nullem
    }

    /**
     * Converts the two-column rows of selectExternalUnitName. It has no factory of its own and
     * depends on the static one installed through setIdFactory.
     */
    private static class TAPIUnitNameConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sourceMap) {

            UdrColumnMap result = UdrFactory.createColumnMap();

            result.put("UnitNameId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            result.put("ExternalId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));

            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] columnMapedData) throws UdrException {

            Object result[] = new Object[2];

            result[0] = TDbLibUnitName.getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(columnMapedData[columnMap.get("UnitNameId").getColumnNumber()]));
            // ExternalId is passed through as read, so unlike the main converter a NULL here stays
            // null.
            result[1] = (String) columnMapedData[columnMap.get("ExternalId").getColumnNumber()];

            return result;

        }  // function convertRow
    }

    /**
     * Reads only LastUpdate, for the existence and freshness check in unitNameWrite. Its single
     * array slot matches the one column map entry, index 0.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap sourceMap) {

            UdrColumnMap result = UdrFactory.createColumnMap();

            result.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap columnMap, Object[] columnMapedData) throws UdrException {

            Object result[] = new Object[1];

            result[0] = (java.sql.Date) columnMapedData[columnMap.get("LastUpdate").getColumnNumber()];

            return result;

        }  // function convertRow
    }

    //</editor-fold> 
}
