/*
 * Static data access for the UnitName table: each method builds SQL text from the small query
 * builders, binds positional parameters through TSqlDbFactory, runs it against the given
 * ISqlDbResource and, for reads, turns rows into UdrStruct records through one of the private row
 * converters. Deletion is soft: rows stay and IsActive is set to 0, and read rows expose this as
 * an inverted IsDeleted flag. A static id factory, set through setIdFactory, is shared by most
 * methods to convert between identifiers and int keys, so it must be set before they run.
 * unitNameWrite picks insert or update from a null UnitNameId and the TDbLib.WriteMode.
 * dataExchangeUnitNameWrite picks them by matching on external id and on name.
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
	 * Shared by the static methods and by TAPIUnitNameConverter to turn int keys into identifiers
	 * and back; it stays null until setIdFactory is called, so any method that calls
	 * getIdFactory() needs it set first.
	 */
	private static IUdrIdFactory locIdFactory = null;

	private static IUdrIdFactory getIdFactory() {
		return locIdFactory;
	}

	/**
	 * Replaces the factory for every caller of this class at once, because the field is static.
	 */
	public static void setIdFactory(IUdrIdFactory anIdFactory) {
		locIdFactory = anIdFactory;
	}

	/**
	 * readQuery, readQueryByName, readAllQuery and the since-last-update select all append to this
	 * column list, so they return the same seven columns for TUnitNameUdrRowConverter.
	 */
	private static String selectQuery() {
		return "SELECT Creation,LastUpdate,IsActive,UnitNameId,Name,Precission, ExternalId FROM UnitName";
	}

	private static String readQuery() {
		return selectQuery() + " WHERE UnitNameId=?";
	}

	private static String readQueryByName() {
		return selectQuery() + " WHERE Name=?";
	}

	private static String readAllQuery() {
		// Only active rows; soft-deleted ones with IsActive=0 are left out.
		return selectQuery() + " WHERE isActive = 1 ";
	}

	/**
	 * The VALUES list stays open after four placeholders (IsActive, Name, Precission, ExternalId),
	 * matching the four parameters addParams builds; the two suffix builders close it with the
	 * Creation and LastUpdate values.
	 */
	private static String insertQuery() {
		return "INSERT INTO UnitName(IsActive,Name,Precission,ExternalId,Creation,LastUpdate) VALUES(?,?,?,?";
	}

	/**
	 * Both dates come from the server clock, so callers bind only the four addParams values.
	 */
	private static String insertNowDateQuery() {
		return insertQuery() + ",getdate(),getdate())";
	}

	/**
	 * Creation is bound as parameter 5, while LastUpdate still comes from the server clock.
	 */
	private static String insertWithDateQuery() {
		return insertQuery() + ",?,getDate())";
	}

	/**
	 * The four placeholders follow addParams order; the suffix builders add the date columns and
	 * the WHERE, so UnitNameId is always the last placeholder.
	 */
	private static String updateQuery() {
		return "UPDATE UnitName SET  IsActive=?,Name=? , Precission=?,ExternalId=? ";
	}

	/**
	 * Takes five parameters: the four from addParams plus UnitNameId at index 5.
	 */
	private static String updateNowDateQuery() {
		return updateQuery() + ",LastUpdate=getdate()  WHERE UnitNameId=?";
	}

	/**
	 * With fromTo true it takes seven parameters (four, then Creation, LastUpdate and id); with
	 * false it takes six and sets LastUpdate from the server, matching how unitNameWrite fills
	 * indexes 5 to 7.
	 */
	private static String updatWithDateQuery(boolean fromTo) {
		if (fromTo == true) {
			return updateQuery() + ",Creation=?,LastUpdate=? WHERE UnitNameId=?";
		} else {
			return updateQuery() + ",Creation=?,LastUpdate=getDate()  WHERE UnitNameId=?";
		}

	}

	/**
	 * Inserts with an explicit UnitNameId as the last placeholder: seven placeholders when fromTo
	 * is true, six with LastUpdate from getDate() when false.
	 */
	private static String insertWithIdDateQuery(boolean fromTo) {
		if (fromTo == true) {
			return
				"INSERT INTO UnitName(IsActive,Name,Precission,ExternalId,Creation,LastUpdate,UnitNameId) VALUES(?,?,?,?,?,?,?)";
		} else {
			return
				"INSERT INTO UnitName(IsActive,Name,Precission,ExternalId,Creation,LastUpdate,UnitNameId) VALUES(?,?,?,?,?,getDate(),?)";
		}
	}

	/**
	 * Soft delete that also bumps LastUpdate, so the since-last-update reads with aRepairMode
	 * false return the deactivated row.
	 */
	private static String deleteQuery() {
		return "UPDATE UnitName SET IsActive=0 , LastUpdate=getDate() WHERE UnitNameId=?";
	}

	/**
	 * Probe used by unitNameWrite to test whether a row with the id exists and to fetch its
	 * LastUpdate.
	 */
	private static String getIsUnitName() {
		return "Select LastUpdate from UnitName WHERE UnitNameId=?";
	}

	/**
	 * Soft-deletes by id and returns a two-field struct (UnitNameId and IsDeleted=true) built
	 * locally, without rereading the row.
	 */
	public static UdrStruct unitNameDeleteById(UdrIdentifier anUnitNameId,
		ISqlDbResource aDbResource, boolean aFromTo) throws ESqlDbException,
		SqlDbNoneTransactionException {

		ArrayList<ISqlDbStatementParam> delParams;
		try {
			// The identifier is turned into an int key through the shared static factory.
			delParams = TSqlDbFactory.createOneIntIdParamList(anUnitNameId,getIdFactory());
			TSqlDbFactory.write(aDbResource, deleteQuery(), delParams, "", aFromTo);
		} catch (ESqlDbException e1) {
			// Rewraps, keeping the message and the cause.
			throw new  ESqlDbException(e1.getMessage(), e1);
		}

		TBasicUdrStruct udrBasicStruct = new TBasicUdrStruct();
		udrBasicStruct.addIdentifierValue("UnitNameId", anUnitNameId);
		udrBasicStruct.addBooleanValue("IsDeleted", true);

		return udrBasicStruct;

	}

	/**
	 * Reads one row by key; the key is converted with the shared factory, but identifiers in the
	 * result are built by the anIdFactory passed in.
	 */
	public static UdrStruct unitNameReadById(UdrIdentifier anUnitNameId,
		ISqlDbResource aDbResource, IUdrIdFactory anIdFactory, boolean afromTo) throws ESqlDbException {

		ArrayList<ISqlDbStatementParam> params;

		try {
			params = TSqlDbFactory.createOneIntIdParamList(anUnitNameId,getIdFactory());
			return TSqlDbFactory.readStructWithRowConv(aDbResource, readQuery(), params,
				new TUnitNameUdrRowConverter(anIdFactory), "blad UnitNameReadById", afromTo);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}

	}

	/**
	 * Unlike dataExchangeUnitNameExist, this lookup does not filter on IsActive, so it can return
	 * a soft-deleted row.
	 */
	public static UdrStruct unitNameReadByName(String anUnitName,
		ISqlDbResource aDbResource, IUdrIdFactory anIdFactory, boolean afromTo) throws ESqlDbException {

		try {
			ArrayList<ISqlDbStatementParam> unitNameParam = TSqlDbFactory.createOneStringParamList(anUnitName);
			return TSqlDbFactory.readStructWithRowConv(aDbResource, readQueryByName(), unitNameParam,
				new TUnitNameUdrRowConverter(anIdFactory),
				"blad unitNameReadByName", afromTo);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Iterates all active rows, always passing true as the last flag; the caller closes the
	 * iterator, as dataExchangeUnitNameExist does.
	 */
	public static UdrClosableIterator unitNameReadListForBuffer(ISqlDbResource aDbResource,
		IUdrIdFactory anIdFactory) throws ESqlDbException {

		// Empty list, because readAllQuery has no placeholders.
		ArrayList<ISqlDbStatementParam> queryParams = new ArrayList<ISqlDbStatementParam>();

		try {
			return TSqlDbFactory.readIteratorWithRowConv(aDbResource, readAllQuery(),queryParams,
				new TUnitNameUdrRowConverter(anIdFactory), true);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Same as the overload above, but the caller picks the flag; dataExchangeUnitNameExist passes
	 * false.
	 */
	public static UdrClosableIterator unitNameReadListForBuffer(ISqlDbResource aDbResource,
		IUdrIdFactory anIdFactory, boolean aFromTo) throws ESqlDbException {

		ArrayList<ISqlDbStatementParam> queryParams = new ArrayList<ISqlDbStatementParam>();

		try {
			return TSqlDbFactory.readIteratorWithRowConv(aDbResource, readAllQuery(),queryParams,
				new TUnitNameUdrRowConverter(anIdFactory), aFromTo);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Builds parameters 1 to 4 shared by every insert and update built from insertQuery or
	 * updateQuery; callers then append their own from index 5. IsActive is the inverse of
	 * IsDeleted, so IsDeleted true binds 0.
	 */
	private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct aStructToWrite) throws UdrException {

		ArrayList<ISqlDbStatementParam> updateOrInsertParams = new ArrayList<ISqlDbStatementParam>();

		try {

			// bool IsActive
			updateOrInsertParams.add(TSqlDbFactory.createParam(1, ((aStructToWrite.getFieldBooleanValue("IsDeleted")) ? 0 : 1)));
			// string Name
			updateOrInsertParams.add(TSqlDbFactory.createParam(2, aStructToWrite.getFieldStringValue("Name")));
			// integer Precission
			updateOrInsertParams.add(TSqlDbFactory.createParam(3, aStructToWrite.getFieldIntegerValue("Precission")));

			// Zewnetrzny identyfikator
			if (aStructToWrite.hasField("ExternalId")) {
				// ExternalId is optional in the struct; when it is absent an empty string is bound
				// so the positions stay fixed.
				updateOrInsertParams.add(TSqlDbFactory.createParam(4, aStructToWrite
					.getFieldStringValue("ExternalId")));
			} else {
				updateOrInsertParams.add(TSqlDbFactory.createParam(4, ""));
			}

		} catch (UdrException e) {
			// Rethrown unchanged; unitNameWrite wraps it into ESqlDbException.
			throw e;
		}

		return updateOrInsertParams;

	}

	/**
	 * A null UnitNameId means insert. Otherwise the mode decides: SYNCHRONIZATION inserts with the
	 * given id, SYNCHRONIZATION_WITH_CHECK and REGENERATEDATABASE probe for the id and then update
	 * or insert, and NORMAL updates. With aIdentityInsert, id-carrying inserts are prefixed with
	 * SET IDENTITY_INSERT.
	 */
	public static UdrStruct unitNameWrite(UdrStruct aUnitNameStruct,
		ISqlDbResource aDbResource, String aControllerId,
		TDbLib.WriteMode aWriteMode, boolean aIdentityInsert, boolean aFromTo) throws ESqlDbException,
		SqlDbNoneTransactionException {

		// If aWriteMode matches neither insert branch below, lastId keeps -1 and that value is
		// turned into the returned UnitNameId.
		int lastId = -1;
		ArrayList<ISqlDbStatementParam> inOrUpParams = new ArrayList<ISqlDbStatementParam>();

		try {

			if (aUnitNameStruct.getFieldIdentifierValue("UnitNameId").isNull()) {

				inOrUpParams = addParams(aUnitNameStruct);

				// Sync and regenerate modes keep the source's Creation as parameter 5, while
				// LastUpdate is set by the server.
				if (aWriteMode == TDbLib.WriteMode.SYNCHRONIZATION
					|| aWriteMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK
					|| aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE) {

					inOrUpParams.add(TSqlDbFactory.createParam(5, aUnitNameStruct
						.getFieldDateValue("Creation")));
					lastId = TSqlDbFactory.write(aDbResource, insertWithDateQuery(),
						inOrUpParams, aControllerId, aFromTo);
				} 
				// NORMAL lets the server stamp both dates.
				if (aWriteMode == TDbLib.WriteMode.NORMAL){
					lastId = TSqlDbFactory.write(aDbResource, insertNowDateQuery(),
						inOrUpParams, aControllerId, aFromTo);
				}
				
				TBasicUdrStruct udrBasicStruct = new TBasicUdrStruct();
				// The int returned by TSqlDbFactory.write is taken as the new key and merged into
				// the struct that is returned.
				udrBasicStruct.addIdentifierValue("UnitNameId", getIdFactory().createFromInt(lastId));
				aUnitNameStruct = UdrFactory.combineUdrStruct(aUnitNameStruct, udrBasicStruct);
				return aUnitNameStruct;
			}

			inOrUpParams = addParams(aUnitNameStruct);

			// SYNCHRONIZATION inserts with the caller's id and does no existence check first;
			// Creation at 5 and id at 6 fill the six placeholders of insertWithIdDateQuery(false).
			if (aWriteMode == TDbLib.WriteMode.SYNCHRONIZATION) {

				inOrUpParams.add(TSqlDbFactory.createParam(5, aUnitNameStruct
					.getFieldDateValue("Creation")));
				inOrUpParams.add(TSqlDbFactory.createParam(6, getIdFactory().getIntFromId(aUnitNameStruct
					.getFieldIdentifierValue("UnitNameId"))));

				String insertQuery;
				if (aIdentityInsert) {
					// SET IDENTITY_INSERT lets SQL Server take an explicit value for an identity
					// column; it is sent in the same batch as the insert.
					insertQuery = " SET IDENTITY_INSERT unitname ON; ";
					insertQuery += insertWithIdDateQuery(false);
				} else {
					insertQuery = insertWithIdDateQuery(false);
				}
				lastId = TSqlDbFactory.write(aDbResource, insertQuery, inOrUpParams, "", aFromTo);

				TBasicUdrStruct udrBasicStruct = new TBasicUdrStruct();
				udrBasicStruct.addIdentifierValue("UnitNameId", getIdFactory().createFromInt(lastId));
				aUnitNameStruct = UdrFactory.combineUdrStruct(aUnitNameStruct, udrBasicStruct);

			}

			// Both modes probe for the id first and then pick between update and insert.
			if (aWriteMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK
				|| aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE) {

				// Stays true when the probe throws, which selects the insert branch below.
				boolean exceptionThrown = true;
				int updateOrInsert = 1;

				try {

					// Any ESqlDbException from this probe, not only a missing row, leads to the
					// insert path.
					UdrStruct lastupdateTmp = TSqlDbFactory.readStructWithRowConv(aDbResource,
						getIsUnitName(),
						TSqlDbFactory.createOneIntIdParamList(
						aUnitNameStruct.getFieldIdentifierValue("UnitNameId"), getIdFactory()),
						new TLastUpdateConverter(), "", false);
					exceptionThrown = false;
					// REGENERATEDATABASE skips the write when the stored row is strictly newer.
					// Stored 10:05 against incoming 10:00 returns unchanged; equal times still
					// update.
					if (aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE) {

						if (lastupdateTmp.getFieldDateValue("LastUpdate")
							.after(aUnitNameStruct.getFieldDateValue("LastUpdate"))) {
							return aUnitNameStruct;
						}
					}

				} catch (ESqlDbException abfe) {
					// record not found - it will be inserted
				}

				// Creation is parameter 5 in all four query shapes used below.
				inOrUpParams.add(TSqlDbFactory.createParam(5, aUnitNameStruct
					.getFieldDateValue("Creation")));

				// REGENERATEDATABASE binds the incoming LastUpdate at 6 and the id at 7 (seven
				// placeholders); SYNCHRONIZATION_WITH_CHECK binds the id at 6 and the server sets
				// LastUpdate.
				boolean fromTo = false;
				if (aWriteMode == TDbLib.WriteMode.REGENERATEDATABASE) {
					fromTo = true;
					inOrUpParams.add(TSqlDbFactory.createParam(6, aUnitNameStruct
						.getFieldDateValue("LastUpdate")));
					inOrUpParams.add(TSqlDbFactory.createParam(7, getIdFactory().getIntFromId(aUnitNameStruct
						.getFieldIdentifierValue("UnitNameId"))));
				} else {
					fromTo = false;
					inOrUpParams.add(TSqlDbFactory.createParam(6, getIdFactory().getIntFromId(aUnitNameStruct
						.getFieldIdentifierValue("UnitNameId"))));
				}

				// The insert here does not read back a key, so the struct returned is the one
				// passed in.
				if (exceptionThrown) {

					String insertQuery;
					if (aIdentityInsert) {
						insertQuery = " SET IDENTITY_INSERT unitname ON; ";
						insertQuery += insertWithIdDateQuery(fromTo);
					} else {
						insertQuery = insertWithIdDateQuery(fromTo);
					}
					TSqlDbFactory.write(aDbResource, insertQuery, inOrUpParams, "", aFromTo);

				} else {

					TSqlDbFactory.write(aDbResource, updatWithDateQuery(fromTo), inOrUpParams, "", aFromTo);

				}

			}

			// The id becomes parameter 5, after the four addParams values, for updateNowDateQuery.
			if (aWriteMode == TDbLib.WriteMode.NORMAL) {
				inOrUpParams.add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(aUnitNameStruct
					.getFieldIdentifierValue("UnitNameId"))));
				TSqlDbFactory.write(aDbResource, updateNowDateQuery(), inOrUpParams, "", aFromTo);
				return aUnitNameStruct;
			}

			// Reached by SYNCHRONIZATION and by the two check modes after their write.
			return aUnitNameStruct;

		} catch (UdrException e1) {
			// Both exception kinds are rewrapped with the same function-name prefix.
			throw new ESqlDbException("Błąd w funkcji TDbLibUnitName.UnitNameWrite " + e1.getMessage(), e1);
		} catch (ESqlDbException e2) {
			throw new ESqlDbException("Błąd w funkcji TDbLibUnitName.UnitNameWrite " + e2.getMessage(), e2);
		}
	}

	/**
	 * aRepairMode is passed on as anOnlyActive: true returns only active rows, and false also
	 * returns soft-deleted ones.
	 */
	public static UdrClosableIterator unitNameReadListForBufferSinceLastUpdate(ISqlDbResource aResource,
		IUdrIdFactory anIdFactory, boolean aRepairMode, IDateTime aLastUpdate) throws ESqlDbException {
		try {
			return TSqlDbFactory.readIteratorWithRowConv(aResource,
				getSelectForReadingUnitNameSinceLastUpdate(aRepairMode),
				getSelectSinceLastUpdateParam(aLastUpdate), new TUnitNameUdrRowConverter(anIdFactory),
				true);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	private static String getSelectForReadingUnitNameSinceLastUpdate(boolean anOnlyActive) {

		String query = selectQuery();
		// Uses >=, so a row stamped exactly at aLastUpdate is returned again.
		query += " WHERE UnitName.LASTUPDATE>=?";
		if (anOnlyActive) {
			query += " AND UnitName.IsActive=1";
		}
		// Rows come back in ascending LastUpdate order.
		query += " ORDER BY UnitName.LASTUPDATE";

		return query;
	}

	private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime aLastUpdate) {

		ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

		// The only placeholder is the LastUpdate bound.
		params.add(TSqlDbFactory.createParam(1, aLastUpdate));

		return params;
	}

	/**
	 * Counts rows at or after the time whatever their IsActive, the same set the list query
	 * returns with aRepairMode false.
	 */
	private static String getCountSelectSindLastUpdate() {
		return "Select Count(*) as Ile From UnitName Where LastUpdate>=?";
	}

	/**
	 * The controller description is read before the try so it can go into the error text.
	 */
	public static int unitNameCountSinceLastUpdate(ISqlDbResource aResource, IDateTime aFromUpdateTime)
		throws ESqlDbException {
		UdrStruct udrStruct;

		String controllerDescription = aResource.getDbControllerDescription();
		try {
			udrStruct = TSqlDbFactory.readStructWithRowConv(aResource, getCountSelectSindLastUpdate(),
				TSqlDbFactory.createOneDateTimeParamList(aFromUpdateTime), TSqlDbFactory
					.createOneIntUdrRowConverter("Count", "Ile"), "", true);
			// The one-int converter maps the Ile column to the Count field.
			return udrStruct.getFieldIntegerValue("Count");
		} catch (UdrException e) {

		} catch (ESqlDbException e) {

		}

		// Reached only when one of the catches above swallowed an exception; both cases end in
		// this same exception.
		throw new ESqlDbException("[TDbLibUnitName:unitNameCountSinceLastUpdate]" +
			controllerDescription + "Wystąpił błąd przy odczycie ilości jednostek miary w bazie");

	}

	/**
	 * Four parameters in the order IsActive, Name, Precission, ExternalId, the same list
	 * dataExchangeUnitNameWrite builds; only active rows with that ExternalId change.
	 */
	private static String updateExtIdQuery() {
		return "UPDATE UnitName SET  IsActive=?,Name=? , Precission=? ,LastUpdate=getdate() "
			+ " WHERE ExternalId=? and IsActive=1";
	}

	/**
	 * Parameters are ExternalId then Name; only inactive rows with the name are reactivated.
	 */
	private static String updateSetActiveQuery() {
		return "UPDATE UnitName SET  IsActive=1,ExternalId=?,LastUpdate=getdate() WHERE Name=? AND IsActive=0";
	}

	/**
	 * Four parameters in addParams order; the server sets both dates.
	 */
	private static String insertWithExtIdQuery() {
		return
			"INSERT INTO UnitName(IsActive,Name,Precission,ExternalId,Creation,LastUpdate) VALUES(?,?,?,?,getdate(),getdate())";
	}

	/**
	 * Existence probe; the empty row converter only signals whether a row came back.
	 */
	private static String getIsExtIdUnitName() {
		return "Select 1 from UnitName WHERE ExternalId=? and IsActive=1";
	}

	/**
	 * Matches any row with the name, active or not.
	 */
	private static String getIsInitNameNoActive() {
		return "Select 1 from UnitName WHERE Name=? ";
	}

	private static String deleteExtQuery() {
		return "UPDATE UnitName SET IsActive=0 WHERE UnitNameId=?";
	}

	/**
	 * Unlike deleteQuery, it leaves LastUpdate unchanged.
	 */
	private static String deleteExtenalQuery() {
		return "UPDATE UnitName SET IsActive=0 WHERE ExternalId=?";
	}

	/**
	 * No WHERE clause, so every row is deactivated, and LastUpdate is left unchanged.
	 */
	private static String deleteAllWithExtIdQuery() {
		return "Update UnitName  SET IsActive=0 ";
	}

	/**
	 * Returns only the id and external id of an active row.
	 */
	private static String selectExternalUnitName() {
		return "Select UnitNameId,ExternalId FROM UnitName WHERE ExternalId=? and IsActive=1";
	}

	/**
	 * Import path keyed by UnitNameExtId. When ISDELETED is set, every row with that non-empty
	 * ExternalId is deactivated and nothing else happens.
	 */
	public static void dataExchangeUnitNameWrite(UdrStruct aUnitNameStruct,
		ISqlDbResource aDbResource, IUdrIdFactory anUnitNameIdFactory, String aControllerId, boolean afromTo) throws ESqlDbException {

		// Without an external id the unit is matched by name only. With one, active rows are
		// probed by name and by ExternalId, and the result picks between updating by key,
		// reactivating by name, inserting, and updating by ExternalId.
		UdrIdentifier unitNameId;
		ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
		try {
			String extId = aUnitNameStruct.getFieldStringValue("UnitNameExtId");

			if (aUnitNameStruct.getFieldBooleanValue("ISDELETED")) {
				ArrayList<ISqlDbStatementParam> qParams = new ArrayList<ISqlDbStatementParam>();
				qParams.add(TSqlDbFactory.createParam(1, extId));
				// The parameter is built before this test, but nothing is written for a null or
				// empty extId; the method still returns.
				if ((extId != null) && !extId.equals("")) {
					TSqlDbFactory.write(aDbResource, deleteExtenalQuery(), qParams, "", afromTo);
				}
				return;
			}

			if ((extId == null) || extId.equals("")) {

				// Passes false so dataExchangeUnitNameExist does not release aDbResource, which
				// the following writes still use.
				unitNameId = dataExchangeUnitNameExist(aUnitNameStruct.getFieldStringValue("Name"),
					aDbResource, anUnitNameIdFactory, false);

				if (unitNameId == null) {
					try {
						// A new unit without an external id is always inserted active, with an
						// empty ExternalId.
						params.add(TSqlDbFactory.createParam(1, 1));
						params.add(TSqlDbFactory.createParam(2, aUnitNameStruct.getFieldStringValue("Name")));
						params.add(TSqlDbFactory.createParam(3, aUnitNameStruct
							.getFieldIntegerValue("Precission")));
						params.add(TSqlDbFactory.createParam(4, ""));

						int lastId;
						try {
							lastId = TSqlDbFactory.write(aDbResource, insertNowDateQuery(), params,
								aControllerId, afromTo);
						} catch (ESqlDbException ef) {
							throw new ESqlDbException(
								"Błąd w funkcji TDbLibUnitName.UnitNameWrite błąd przy zapisie nowej jednostki " +
								ef.getMessage(), ef);
						}

						TBasicUdrStruct udrBasicStruct = new TBasicUdrStruct();
						udrBasicStruct.addIdentifierValue("UnitNameId",
							getIdFactory().createFromInt(lastId));
						
						UdrFactory.combineUdrStruct(aUnitNameStruct, udrBasicStruct);
					} catch (UdrException ee) {
						throw new ESqlDbException(
							"Błąd w funkcji TDbLibUnitName.UnitNameWrite błąd przy zapisie nowej jednostki " +
							ee.getMessage(), ee);
					}
				} else {
					try {
						boolean activeuser = true;
						// activeuser is the inverse of IsDeleted and defaults to true when the
						// field is absent; when it is false the matched row is left unchanged.
						if (aUnitNameStruct.hasField("IsDeleted")) {
							activeuser = aUnitNameStruct.getFieldBooleanValue("IsDeleted");
							activeuser = !activeuser; // query activ user = 1, udrStruct deleted = true
						}

						if (activeuser == true) {

							params.add(TSqlDbFactory.createParam(1, activeuser ? 1 : 0));
							params.add(TSqlDbFactory.createParam(2, aUnitNameStruct.getFieldStringValue("Name")));
							params.add(TSqlDbFactory.createParam(3, aUnitNameStruct
								.getFieldIntegerValue("Precission")));
							params.add(TSqlDbFactory.createParam(4, ""));
							// The key is converted with the same factory that built unitNameId in
							// dataExchangeUnitNameExist.
							params.add(TSqlDbFactory.createParam(5, anUnitNameIdFactory
								.getIntFromId(unitNameId)));
							TSqlDbFactory.write(aDbResource, updateNowDateQuery(), params, "", afromTo);
						}
					} catch (ESqlDbException ab) {
						throw new ESqlDbException("Update jednoski miary bez zewnętrznego identyfikatora", ab);
					}

				}
				return;
			}

			boolean exceptionThrown = true;

			try {

				// First probe: the first active unit whose name matches case-insensitively, or
				// null when none does.
				unitNameId = dataExchangeUnitNameExist(aUnitNameStruct.getFieldStringValue("Name"),
					aDbResource, anUnitNameIdFactory, false);

				ArrayList<ISqlDbStatementParam> qParams = new ArrayList<ISqlDbStatementParam>();
				qParams.add(TSqlDbFactory.createParam(1, extId));

				// true when no active unit with this external id exists
				exceptionThrown = (TSqlDbFactory.readStructOrNullWithRowConv(aDbResource,
					getIsExtIdUnitName(), qParams, TSqlDbFactory.createEmptyUdrRowConverter(), false) == null) ? true
					: false;

				// An active unit with this name exists but no active unit holds the external id,
				// so the external id is attached to that unit by key and the method ends.
				if (exceptionThrown && (unitNameId != null)) {

					boolean activeuser = true;
					if (aUnitNameStruct.hasField("IsDeleted")) {
						activeuser = aUnitNameStruct.getFieldBooleanValue("IsDeleted");
						activeuser = !activeuser; // query activ user = 1, udrStruct deleted = true
					}

					if (activeuser == true) {
						params.add(TSqlDbFactory.createParam(1, activeuser ? 1 : 0));
						params.add(TSqlDbFactory.createParam(2, aUnitNameStruct.getFieldStringValue("Name")));
						params.add(TSqlDbFactory.createParam(3, aUnitNameStruct
							.getFieldIntegerValue("Precission")));
						params.add(TSqlDbFactory.createParam(4, extId));
						params.add(TSqlDbFactory.createParam(5, anUnitNameIdFactory
							.getIntFromId(unitNameId)));
						TSqlDbFactory.write(aDbResource, updateNowDateQuery(), params, "", afromTo);

						return;
					}
				}

			} catch (ESqlDbException eb) {
				throw new ESqlDbException("Update jednoski miary", eb);
			}

			// Reached when an active unit already holds the external id, when no active unit has
			// the name, or when the struct is marked deleted.
			boolean activeuser = true;
			if (aUnitNameStruct.hasField("IsDeleted")) {
				activeuser = aUnitNameStruct.getFieldBooleanValue("IsDeleted");
				activeuser = !activeuser; // query activ user = 1, udrStruct deleted = true
			}

			params.add(TSqlDbFactory.createParam(1, activeuser ? 1 : 0));
			params.add(TSqlDbFactory.createParam(2, aUnitNameStruct.getFieldStringValue("Name")));
			params.add(TSqlDbFactory.createParam(3, aUnitNameStruct.getFieldIntegerValue("Precission")));
			params.add(TSqlDbFactory.createParam(4, extId));

			// No active unit holds the external id: reactivate a row with that name if the probe
			// finds one, otherwise insert a new unit.
			if (exceptionThrown) {

				ArrayList<ISqlDbStatementParam> qParams = new ArrayList<ISqlDbStatementParam>();
				qParams.add(TSqlDbFactory.createParam(1, aUnitNameStruct.getFieldStringValue("Name")));
				boolean isExistUnitNameNoActive = TSqlDbFactory.readStructOrNullWithRowConv(aDbResource,
					getIsInitNameNoActive(), qParams, TSqlDbFactory.createEmptyUdrRowConverter(),
					false) != null;

				if (isExistUnitNameNoActive == true) {
					ArrayList<ISqlDbStatementParam> sParams = new ArrayList<ISqlDbStatementParam>();
					sParams.add(TSqlDbFactory.createParam(1, extId));
					sParams.add(TSqlDbFactory.createParam(2, aUnitNameStruct.getFieldStringValue("Name")));
					TSqlDbFactory.write(aDbResource, updateSetActiveQuery(), sParams, "", afromTo);
				} else {
					try {
						TSqlDbFactory.write(aDbResource, insertWithExtIdQuery(), params, "", afromTo);
					} catch (ESqlDbException ef) {
						throw new ESqlDbException(
							"Błąd w funkcji TDbLibUnitName.UnitNameWrite błąd przy zapisie nowej jednostki " +
							ef.getMessage(), ef);
					}
				}
				return;
			} else {

				try {
					// Updates every active row with this ExternalId; name and precision are
					// overwritten, and a deleted struct sets IsActive to 0.
					TSqlDbFactory.write(aDbResource, updateExtIdQuery(), params, "", afromTo);
				} catch (ESqlDbException ef) {
					throw new ESqlDbException(
						"Błąd w funkcji TDbLibUnitName.UnitNameWrite błąd przy modyfikacji jednostki " +
						ef.getMessage(), ef);
				}
				return;

			}
		} catch (UdrException e) {
			throw new ESqlDbException("Błąd w funkcji TDbLibUnitName.UnitNameWrite " + e.getMessage(), e);
		}

	}

	/**
	 * The result holds only UnitNameId and ExternalId, read through TAPIUnitNameConverter.
	 */
	public static UdrStruct dataExchangeUnitNameReadExternal(String anId,
		ISqlDbResource aDbResource, boolean afromTo) throws ESqlDbException {

		UdrStruct unitName;
		ArrayList<ISqlDbStatementParam> unitNameExternalParam = new ArrayList<ISqlDbStatementParam>();

		unitNameExternalParam.add(TSqlDbFactory.createParam(1, anId));
		try {
			unitName = TSqlDbFactory.readStructWithRowConv(aDbResource, selectExternalUnitName(),
				unitNameExternalParam, new TAPIUnitNameConverter(),
				"blad funkcji unitNameReadExternal", afromTo);

		} catch (ESqlDbException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}

		return unitName;

	}

	/**
	 * Soft-deletes by external id, active or not, without touching LastUpdate.
	 */
	public static void dataExchangeUnitNameDelete(String anId,
		ISqlDbResource aDbResource, boolean afromTo) throws ESqlDbException {

		ArrayList<ISqlDbStatementParam> queryDelExtUnitNameParam = new ArrayList<ISqlDbStatementParam>();

		queryDelExtUnitNameParam.add(TSqlDbFactory.createParam(1, anId));

		try {
			TSqlDbFactory.write(aDbResource, deleteExtenalQuery(), queryDelExtUnitNameParam, "", afromTo);
		} catch (ESqlDbException e) {
			throw new ESqlDbException(
				"DataExchange - usuwanie jednostki miary o extid: " + anId + "  " + e.getMessage(), e);
		}

	}

	/**
	 * Deactivates every row in the table.
	 */
	public static void dataExchangeUnitNameDeleteAll(ISqlDbResource aDbResource, boolean afromTo)
		throws ESqlDbException {

		try {
			TSqlDbFactory.write(aDbResource, deleteAllWithExtIdQuery(), TSqlDbFactory.createEmptyParamList(),
				"", afromTo);
		} catch (ESqlDbException e) {
			throw new ESqlDbException("DataExchange - usuwanie wszystkich jednostki miary " +
				e.getMessage(), e);
		}
	}

	/**
	 * Scans all active rows in Java and returns the first whose name matches case-insensitively,
	 * or null when none does. With aFromTo true the finally block releases aDbResource, even on
	 * error.
	 */
	public static UdrIdentifier dataExchangeUnitNameExist(String name,
		ISqlDbResource aDbResource, IUdrIdFactory anUnitNameIdFactory, boolean aFromTo) throws ESqlDbException {
		try {
			UdrIdentifier resultDt = null;
			UdrClosableIterator iterator = unitNameReadListForBuffer(aDbResource, anUnitNameIdFactory, false);
			while (iterator.next()) {
				UdrStruct record = iterator.getCurrentValue();
				// compareToIgnoreCase makes "KG" match "kg".
				if (name.compareToIgnoreCase(record.getFieldStringValue("name")) == 0) {
					if (!record.getFieldBooleanValue("IsDeleted")) {
						resultDt = record.getFieldIdentifierValue("UnitNameId");
						break;
					}
				}
			}
			iterator.close();
			return resultDt;
		} catch (ESqlDbException e) {
			throw new ESqlDbException("DataExchange odczyt wszystkich jednostek miar", e);
		} catch (UdrException e) {
			throw new ESqlDbException("DataExchange odczyt wszystkich jednostek miar", e);
		} finally {
			if (aFromTo == true) {
				aDbResource.release();
			}
		}

	}

	/**
	 * Builds identifiers with the shared static factory, not with a passed-in one.
	 */
	private static class TAPIUnitNameConverter implements UdrRowConverter {

		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {

			UdrRowConverter.UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();

			udrColumnMap.put("UnitNameId", TSqlDbFactory.createColumnMapItem(0,
				UdrStruct.FieldType.IDENTIFIER));

			udrColumnMap.put("ExternalId", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));

			return udrColumnMap;
		}

		public Object[] convertRow(UdrRowConverter.UdrColumnMap aUdrColumnMap, Object[] aDbRow)
			throws UdrException {

			// Field order in the row array follows the column map: UnitNameId, then ExternalId.
			Object[] tmp = new Object[2];
			tmp[0] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(aDbRow[aUdrColumnMap.get("UnitNameId")
				.getColumnNumber()]));

			tmp[1] = (String) aDbRow[aUdrColumnMap.get("ExternalId").getColumnNumber()];
			return tmp;
		}
	}

	private static class TLastUpdateConverter implements UdrRowConverter {

		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {

			UdrRowConverter.UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();

			// One DATE field at column 0, the only column of getIsUnitName.
			udrColumnMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));
			return udrColumnMap;

		}

		public Object[] convertRow(UdrRowConverter.UdrColumnMap aUdrColumnMap, Object[] aDbRow)
			throws UdrException {
			Object[] tmp = new Object[1];

			tmp[0] = (Date) aDbRow[aUdrColumnMap.get("LastUpdate").getColumnNumber()];

			return tmp;
		}
	}

	/**
	 * Turns a UnitName row into eight fields: id, name, precision, IsDeleted, IsReadOnly, both
	 * dates and ExternalId; ids are built with the factory passed to the constructor.
	 */
	private static class TUnitNameUdrRowConverter implements UdrRowConverter {

		private IUdrIdFactory _currentIdFactory = null;

		TUnitNameUdrRowConverter(IUdrIdFactory anIdFactory) {
			_currentIdFactory = anIdFactory;
		}

		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {

			UdrRowConverter.UdrColumnMap udrColumnMap = UdrFactory.createColumnMap();

			udrColumnMap.put("UnitNameId", TSqlDbFactory.createColumnMapItem(0,
				UdrStruct.FieldType.IDENTIFIER));

			udrColumnMap.put("Name", TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.STRING));

			udrColumnMap.put("Precission", TSqlDbFactory
				.createColumnMapItem(2, UdrStruct.FieldType.INTEGER));

			udrColumnMap.put("IsDeleted", TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.BOOLEAN));

			udrColumnMap.put("IsReadOnly", TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.BOOLEAN));

			udrColumnMap.put("Creation", TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));

			udrColumnMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.DATE));

			udrColumnMap.put("ExternalId", TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.STRING));

			return udrColumnMap;
		}

		public Object[] convertRow(UdrRowConverter.UdrColumnMap aUdrColumnMap, Object[] aDbRow)
			throws UdrException {

			Object[] tmp = new Object[8];
			Integer tmpIntVal;
			// The database key is read as an int and wrapped by the constructor's factory.
			tmp[0] = _currentIdFactory.createFromInt(UdrFactory
				.getKeyIdAsInt(aDbRow[aUdrColumnMap.get("UnitNameId").getColumnNumber()]));
			tmp[1] = aDbRow[aUdrColumnMap.get("Name").getColumnNumber()].toString();
			tmp[2] = (Integer) aDbRow[aUdrColumnMap.get("Precission").getColumnNumber()];

			// IsActive 1 gives IsDeleted false; any other value, 0 for a soft-deleted row, gives
			// true.
			tmp[3] = (((tmpIntVal = (Integer)
				aDbRow[aUdrColumnMap.get("IsActive").getColumnNumber()]) == 1) ? new Boolean(false)
				: new Boolean(true));
			// IsReadOnly is always false for rows read here.
			tmp[4] = new Boolean(false);
			tmp[5] = (Date) aDbRow[aUdrColumnMap.get("CREATION").getColumnNumber()];
			tmp[6] = (Date) aDbRow[aUdrColumnMap.get("LASTUPDATE").getColumnNumber()];

			tmp[7] = (String) aDbRow[aUdrColumnMap.get("ExternalId").getColumnNumber()];
			// A NULL ExternalId becomes an empty string, so the field always holds a string.
			if (tmp[7] == null) {
				tmp[7] = "";
			}

			return tmp;
		}

	}
}
