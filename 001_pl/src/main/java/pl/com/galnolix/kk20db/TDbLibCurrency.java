/*
 * Reads and writes rows of a SQL Server Currency table through TSqlDbFactory and maps them to and
 * from UdrStruct records. Query builders return SQL text. Read methods pair that text with
 * TCurrencyUdrRowConverter, which turns each result row into a twelve-slot value array. Write
 * methods get positional parameters 1 to 7 from addParams and then append dates and ids at the
 * positions the chosen query expects, based on the write mode. Deletes only set IsActive to 0, and
 * each public entry point releases the shared ISqlDbResource in its finally block, either always
 * or only when releaseResource is true.
 */
package pl.com.galnolix.kk20db;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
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
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibCurrency {

	/**
	 * Builds field definitions pairing each currency field name with a SQL parameter type;
	 * CurrencyId is the only one given the IDENTIFIER field type.
	 */
	private static List<DbFactory.IFieldDefinition> getCurrencyFields() {
		List<pl.com.galnolix.kk20db.DbFactory.IFieldDefinition> tlist = new ArrayList<DbFactory.IFieldDefinition>();

		tlist.add(DbFactory.getFieldDefinition("CurrencyId", ISqlDbStatementBaseParam.ParamType.INTEGER, UdrStruct.FieldType.IDENTIFIER));
		tlist.add(DbFactory.getFieldDefinition("IsDeleted", ISqlDbStatementBaseParam.ParamType.STRING));
		tlist.add(DbFactory.getFieldDefinition("IsReadOnly", ISqlDbStatementBaseParam.ParamType.STRING));
		tlist.add(DbFactory.getFieldDefinition("Name", ISqlDbStatementBaseParam.ParamType.NUMBER));
		tlist.add(DbFactory.getFieldDefinition("Rate", ISqlDbStatementBaseParam.ParamType.INTEGER));
		tlist.add(DbFactory.getFieldDefinition("Code", ISqlDbStatementBaseParam.ParamType.INTEGER));
		tlist.add(DbFactory.getFieldDefinition("Abbreviation", ISqlDbStatementBaseParam.ParamType.INTEGER));

		tlist.add(DbFactory.getFieldDefinition("IsDefaultCurrency", ISqlDbStatementBaseParam.ParamType.INTEGER));
		tlist.add(DbFactory.getFieldDefinition("IsPayoutAllowed", ISqlDbStatementBaseParam.ParamType.INTEGER));
		tlist.add(DbFactory.getFieldDefinition("ExternalId", ISqlDbStatementBaseParam.ParamType.INTEGER));

		return tlist;
	}

	/**
	 * Selects ten columns; the trailing space lets callers append WHERE clauses directly.
	 */
	private static String selectQuery() {
		return "SELECT CurrencyId,IsActive,Name,Rate,IsDefault,IsPayoutAllowed,code,Creation,LastUpdate,ExternalId FROM Currency ";
	}

	private static String readQuery() {
		return selectQuery() + " WHERE CurrencyId=?";
	}

	/**
	 * Has no placeholders, so callers pass an empty parameter list; only rows with isActive = 1
	 * are returned.
	 */
	private static String readAllQuery() {
		return selectQuery() + " where isActive = 1 ";
	}

	/**
	 * Deliberately leaves the VALUES list open after seven placeholders (IsActive through
	 * ExternalId); the two callers below close it with values for Creation and LastUpdate.
	 */
	private static String insertQuery() {
		return "INSERT INTO Currency(IsActive,Name,Rate,IsDefault,IsPayoutAllowed,Code,ExternalId,Creation,LastUpdate) VALUES(?,?,?,?,?,?,?";
	}

	/**
	 * Both dates come from the server clock, so the statement needs exactly seven parameters.
	 */
	private static String insertNowDateQuery() {
		return insertQuery() + ",getdate(),getdate())";
	}

	/**
	 * Creation becomes placeholder 8 and LastUpdate the server time.
	 */
	private static String insertWithDateQuery() {
		return insertQuery() + ",?,getDate())";
	}

	/**
	 * With datesAsParams, Creation, LastUpdate and CurrencyId are placeholders 8, 9 and 10;
	 * otherwise LastUpdate is getDate() and CurrencyId moves to placeholder 9.
	 */
	private static String insertWithIdDateQuery(boolean datesAsParams) {
		if (datesAsParams) {
			return "INSERT INTO Currency(IsActive,Name,Rate,IsDefault,IsPayoutAllowed,Code,ExternalId,Creation,LastUpdate,CurrencyId) VALUES(?,?,?,?,?,?,?,?,?,?)";
		}
		return "INSERT INTO Currency(IsActive,Name,Rate,IsDefault,IsPayoutAllowed,Code,ExternalId,Creation,LastUpdate,CurrencyId) VALUES(?,?,?,?,?,?,?,?,getDate(),?)";
	}

	/**
	 * The SET list matches positions 1 to 7 from addParams; the suffixes below add the date
	 * columns and the WHERE placeholder.
	 */
	private static String updateQuery() {
		return "UPDATE Currency SET  IsActive=?,Name=?,Rate=?,IsDefault=?,IsPayoutAllowed=?,Code=?,ExternalId=?";
	}

	private static String updateNowDateQuery() {
		return updateQuery() + ",LastUpdate=getdate() WHERE CurrencyId=?";
	}

	/**
	 * With datesAsParams the WHERE id is placeholder 10, otherwise 9, matching the parameters
	 * currencyWrite adds for each case.
	 */
	private static String updateWithDateQuery(boolean datesAsParams) {
		if (datesAsParams) {
			return updateQuery() + ",Creation=?,LastUpdate=? WHERE CurrencyId=?";
		}
		return updateQuery() + ",Creation=?,LastUpdate=getDate() WHERE CurrencyId=?";
	}

	/**
	 * Fetches only LastUpdate: a row's presence shows the id exists, and its date is compared in
	 * REGENERATEDATABASE mode.
	 */
	private static String getIsCurrency() {
		return "Select LastUpdate from Currency WHERE CurrencyId=?";
	}

	/**
	 * Marks the row inactive instead of removing it, so readAllQuery stops returning it.
	 */
	private static String deleteQuery() {
		return "UPDATE Currency SET  IsActive=0 WHERE CurrencyId=?";
	}

	/**
	 * Soft-deletes by id and returns a new struct with only CurrencyId and IsDeleted=true; the
	 * struct is built from the arguments and is not read back from the table.
	 */
	public static UdrStruct currencyDeleteById(UdrIdentifier currencyId, ISqlDbResource sqlDbResource,
			boolean releaseResource) throws EDbControllerException, EDbNoneTransactionException {
		UdrStruct deletedCurrencyInfo;

		try {
			// The same releaseResource flag goes to the write call and to the finally block below.
			TSqlDbFactory.write(sqlDbResource,
					deleteQuery(),
					TSqlDbFactory.createOneIntIdParamList(currencyId,
							JCentralDbControllerFactory.getUdrIdFactory()),
							"", releaseResource);

		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if (releaseResource) {
				sqlDbResource.release();
			}
		}

		TBasicUdrStruct id = new TBasicUdrStruct();

		id.addIdentifierValue("CurrencyId", currencyId);
		id.addBooleanValue("IsDeleted", true);
		deletedCurrencyInfo = id;

		return deletedCurrencyInfo;
	}

	/**
	 * Always releases the resource, both inside the read call (true) and in the finally block.
	 */
	public static UdrStruct currencyReadById(IUdrIdFactory idFactory, UdrIdentifier currencyId,
			ISqlDbResource sqlDbResource) throws ESqlDbException {
		UdrStruct currency;

		try {
			currency = TSqlDbFactory.readStructWithRowConv(
					sqlDbResource,
					readQuery(),
					TSqlDbFactory.createOneIntIdParamList(currencyId, idFactory),
					new TCurrencyUdrRowConverter(idFactory), "blad CurrencyReadById", true);
		} finally {
			sqlDbResource.release();
		}

		return currency;
	}

	/**
	 * Same read as the public overload, but the caller decides whether the resource is released.
	 */
	static UdrStruct currencyReadById(IUdrIdFactory idFactory, UdrIdentifier currencyId,
			ISqlDbResource sqlDbResource, boolean releaseResource) throws ESqlDbException {
		UdrStruct currency;

		try {
			currency = TSqlDbFactory.readStructWithRowConv(
					sqlDbResource,
					readQuery(),
					TSqlDbFactory.createOneIntIdParamList(currencyId, idFactory),
					new TCurrencyUdrRowConverter(idFactory), "blad CurrencyReadById",
					releaseResource);
		} finally {
			if (releaseResource) {
				sqlDbResource.release();
			}
		}

		return currency;
	}

	/**
	 * Returns an iterator over active currencies only; the resource is released before returning
	 * when releaseResource is true.
	 */
	public static UdrClosableIterator currencyReadListForBuffer(IUdrIdFactory idFactory,
			ISqlDbResource sqlDbResource, boolean releaseResource) throws ESqlDbException {
		UdrClosableIterator currencyList;

		ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

		try {
			currencyList = TSqlDbFactory.readIteratorWithRowConv(
					sqlDbResource,
					readAllQuery(),
					params, new TCurrencyUdrRowConverter(idFactory), releaseResource);
		} finally {
			if (releaseResource) {
				sqlDbResource.release();
			}
		}
		return currencyList;
	}

	/**
	 * Fills placeholders 1 to 6 in order (IsActive, Name, Rate, IsDefault, IsPayoutAllowed, Code),
	 * plus 7 for ExternalId only when that field is present. Callers must add later positions
	 * themselves.
	 */
	private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct currencyInfo) throws UdrException {
		int i;
		// Defaults to 1 (active) when the struct has no IsDeleted field.
		int isDeleted = 1;
		int isDefaultCurrency;
		int isPayoutAllowed;

		ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

		try {
			// Inverts the flag into the IsActive column: IsDeleted true gives 0, false gives 1.
			if (currencyInfo.hasField("IsDeleted")) {
				if (currencyInfo.getFieldBooleanValue("IsDeleted")) {
					isDeleted = 0;
				} else {
					isDeleted = 1;
				}
			}
			i = 1;

			params.add(TSqlDbFactory.createParam(i++, isDeleted));

			params.add(TSqlDbFactory.createParam(i++, currencyInfo.getFieldStringValue("Name")));
			params.add(TSqlDbFactory.createParam(i++, currencyInfo.getFieldBigDecimalValue("Rate")));

			// IsDefaultCurrency and IsPayoutAllowed must be present; their booleans are stored as
			// 1 or 0.
			if (currencyInfo.getFieldBooleanValue("IsDefaultCurrency")) {
				isDefaultCurrency = 1;
			} else {
				isDefaultCurrency = 0;
			}

			params.add(TSqlDbFactory.createParam(i++, isDefaultCurrency));

			if (currencyInfo.getFieldBooleanValue("IsPayoutAllowed")) {
				isPayoutAllowed = 1;
			} else {
				isPayoutAllowed = 0;
			}

			params.add(TSqlDbFactory.createParam(i++, isPayoutAllowed));

			params.add(TSqlDbFactory.createParam(i++, currencyInfo.getFieldStringValue("Code")));

			if (currencyInfo.hasField("ExternalId")) {
				params.add(TSqlDbFactory.createParam(i++,currencyInfo.getFieldStringValue("ExternalId")));
			}

		} catch (UdrException e) {
			throw e;
		}

		return params;
	}

	/**
	 * Branches first on whether CurrencyId is null (insert a new row) or set (insert or update
	 * with a known id), then on writeMode. The mode decides which date columns come from the
	 * struct and which come from the server. The returned struct is the input, or the input
	 * combined with a new CurrencyId after an insert.
	 */
	public static UdrStruct currencyWrite(UdrStruct currencyInfo,
			ISqlDbResource sqlDbResource, String uniqueDescription,
			TDbLib.WriteMode writeMode, boolean identityInsert,
			boolean releaseResource) throws EDbControllerException, EDbNoneTransactionException {

		int id = -1;
		boolean present;
		ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

		try {
			UdrIdentifier currencyId = currencyInfo.getFieldIdentifierValue("CurrencyId");
			// A null id means the table assigns the key, so only the insert queries without a
			// CurrencyId column are used here.
			if (currencyId.isNull()) {
				params = addParams(currencyInfo);

				// Synchronisation-style modes keep the incoming Creation date at placeholder 8,
				// while LastUpdate is taken from the server.
				if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION
						|| writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK
						|| writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
					params.add(TSqlDbFactory.createParam(8, currencyInfo.getFieldDateValue("Creation")));
					id = TSqlDbFactory.write(sqlDbResource, insertWithDateQuery(),
							params, uniqueDescription, releaseResource);
				}

				if (writeMode == TDbLib.WriteMode.NORMAL) {
					id = TSqlDbFactory.write(sqlDbResource, insertNowDateQuery(),
							params, uniqueDescription, releaseResource);
				}

				// If writeMode matches none of the branches above, no write runs and id stays -1,
				// which is still stored here as the CurrencyId.
				TBasicUdrStruct struct = new TBasicUdrStruct();
				struct.addIdentifierValue("CurrencyId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(id));

				currencyInfo = UdrFactory.combineUdrStruct(currencyInfo, struct);
			} else {
				// A known id in SYNCHRONIZATION mode is always inserted, never updated. The check
				// modes below decide between insert and update by looking the id up first.
				params = addParams(currencyInfo);
				UdrStruct udrStruct;
				if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {
					params.add(TSqlDbFactory.createParam(8, currencyInfo.getFieldDateValue("Creation")));
					params.add(TSqlDbFactory.createParam(9, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(currencyInfo.getFieldIdentifierValue("CurrencyId"))));
					String idInsertSql;
					// Prefixes the SQL Server statement that allows an explicit value in the
					// identity column, so the supplied CurrencyId can be written.
					if (identityInsert) {
						idInsertSql = " SET IDENTITY_INSERT currency ON; ";
						idInsertSql = idInsertSql + insertWithIdDateQuery(false);
					} else {
						idInsertSql = insertWithIdDateQuery(false);
					}
					// The value returned by the write replaces CurrencyId in the result.
					int newId = TSqlDbFactory.write(sqlDbResource, idInsertSql, params, "", releaseResource);
					TBasicUdrStruct struct = new TBasicUdrStruct();
					struct.addIdentifierValue("CurrencyId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(newId));
					currencyInfo = UdrFactory.combineUdrStruct(currencyInfo, struct);
				}

				if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK
						|| writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
					boolean currencyRecordUpdate;
					try {
						// Passes false so the resource stays open for the write that follows.
						udrStruct = TSqlDbFactory.readStructWithRowConv(sqlDbResource,
								getIsCurrency(), TSqlDbFactory
								.createOneIntIdParamList(currencyInfo
										.getFieldIdentifierValue("CurrencyId"),
										JCentralDbControllerFactory.getUdrIdFactory()),
										new TLastUpdateConverter(),
										"", false);
						// Reaching this line without an ESqlDbException is taken to mean the row
						// exists.
						present = true;
						// In REGENERATEDATABASE, a stored row newer than the incoming one is left
						// alone and the input is returned unchanged. The finally block still
						// releases the resource when requested.
						if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
							if (udrStruct.getFieldDateValue("LastUpdate")
									.after(currencyInfo.getFieldDateValue("LastUpdate")))
								return currencyInfo;
						}
					} catch (ESqlDbException e) {
						// Any SQL error from the lookup is treated as the row being absent, which
						// leads to an insert below.
						present = false;
					}
					// Only REGENERATEDATABASE writes the incoming LastUpdate.
					// SYNCHRONIZATION_WITH_CHECK lets the server set it, which shifts the id
					// placeholder from 10 to 9.
					currencyRecordUpdate = false;
					if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE)
						currencyRecordUpdate = true;
					// Example: REGENERATEDATABASE gives Creation=8, LastUpdate=9, id=10;
					// SYNCHRONIZATION_WITH_CHECK gives Creation=8, id=9.
					params.add(TSqlDbFactory.createParam(8, currencyInfo.getFieldDateValue("Creation")));
					if (currencyRecordUpdate) {
						params.add(TSqlDbFactory.createParam(9, currencyInfo.getFieldDateValue("LastUpdate")));
						params.add(TSqlDbFactory.createParam(10, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(currencyInfo.getFieldIdentifierValue("CurrencyId"))));
					} else {
						params.add(TSqlDbFactory.createParam(9, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(currencyInfo.getFieldIdentifierValue("CurrencyId"))));
					}

					// The same parameter list serves both statements, because the insert and
					// update variants put the dates and id at the same positions.
					if (!present) {
						String idInsertSql;
						if (identityInsert) {
							idInsertSql = " SET IDENTITY_INSERT currency ON; ";
							idInsertSql = idInsertSql + insertWithIdDateQuery(currencyRecordUpdate);
						} else {
							idInsertSql = insertWithIdDateQuery(currencyRecordUpdate);
						}

						TSqlDbFactory.write(sqlDbResource, idInsertSql, params, "", releaseResource);
					} else {
						TSqlDbFactory.write(sqlDbResource, updateWithDateQuery(currencyRecordUpdate), params, "", releaseResource);
					}
				}
				// In NORMAL mode only the id is appended, at placeholder 8; LastUpdate is set by
				// the server and Creation is untouched.
				if (writeMode == TDbLib.WriteMode.NORMAL) {
					params.add(TSqlDbFactory.createParam(8, JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(currencyInfo.getFieldIdentifierValue("CurrencyId"))));
					TSqlDbFactory.write(sqlDbResource, updateNowDateQuery(), params, "", releaseResource);
				}
			}
		}
		catch (UdrException e)
		{
			throw new EDbControllerException("Błąd w funkcji TSqlDbFactoryCurrency.currencyWrite " + e.getMessage(), e);
		}
		catch (ESqlDbException e) {
			// Both exception types are wrapped in EDbControllerException; only the SQL one is also
			// printed.
			e.printStackTrace();
			throw new EDbControllerException("Błąd w funkcji TSqlDbFactoryCurrency.currencyWrite " + e.getMessage(), e);
		}
		finally {
			// Also runs on the early return in REGENERATEDATABASE mode.
			if (releaseResource) {
				sqlDbResource.release();
		}
		}

		return currencyInfo;
	}


	/**
	 * Returns changes at or after lastUpdateTime, ordered by LastUpdate, and always releases the
	 * resource.
	 */
	public static UdrClosableIterator currencyReadListForBufferSinceLastUpdate(IUdrIdFactory idFactory,
			ISqlDbResource sqlDbResource, boolean onlyActive, IDateTime lastUpdateTime) throws EDbControllerException {
		UdrClosableIterator itemIterator;
		try {
			itemIterator = TSqlDbFactory
					.readIteratorWithRowConv(sqlDbResource,
							getSelectForReadingCurrencySinceLastUpdate(onlyActive),
							getSelectSinceLastUpdateParam(lastUpdateTime),
							new TCurrencyUdrRowConverter(idFactory), true);
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		}
		finally {
			sqlDbResource.release();
		}

		return itemIterator;
	}

	/**
	 * Example: onlyActive=true appends "WHERE Currency.LASTUPDATE>=? AND Currency.IsActive=1 ORDER
	 * BY Currency.LASTUPDATE" to the select.
	 */
	private static String getSelectForReadingCurrencySinceLastUpdate(
			boolean onlyActive) {

		String query = TDbLibCurrency.selectQuery();
		query += " WHERE Currency.LASTUPDATE>=?";
		if (onlyActive) {
			query += " AND Currency.IsActive=1";
		}
		query += " ORDER BY Currency.LASTUPDATE";

		return query;
	}

	/**
	 * The timestamp is the only parameter, bound to placeholder 1.
	 */
	private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(
			IDateTime lastUpdateTime) {

		ArrayList<ISqlDbStatementParam> param = new ArrayList<ISqlDbStatementParam>();
		param.add(TSqlDbFactory.createParam(1, lastUpdateTime));

		return param;
	}

	private static String getCountSelectSindLastUpdate() {
		return "Select Count(*) as Ile From Currency Where LastUpdate>=?";
	}

	/**
	 * Counts rows changed since lastUpdateTime, active or not. The description is read before the
	 * try so it can go into the error messages.
	 */
	static int currencyCountSinceLastUpdate(ISqlDbResource sqlDbResource,
			IDateTime lastUpdateTime) throws EDbControllerException {	
		UdrStruct itemIterator;
		String tdescription=sqlDbResource.getDbControllerDescription();
		try {
			itemIterator = TSqlDbFactory.readStructWithRowConv(sqlDbResource,
					getCountSelectSindLastUpdate(), 
					TSqlDbFactory.createOneDateTimeParamList(lastUpdateTime),
					TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"),
					"", true);
			// The converter exposes the SQL alias Ile under the field name Count.
			return itemIterator.getFieldIntegerValue("Count");
		} catch (UdrException e) {
			// The wrapped exception carries only the message and the controller description, not
			// the original cause.
			throw new EDbControllerException("[TSqlDbFactoryCurrency:currencyCountSinceLastUpdate]" + tdescription +"Wystąpił błąd przy odczycie ilości walut w bazie");
		} catch (ESqlDbException e) {
			throw new EDbControllerException("[TSqlDbFactoryCurrency:currencyCountSinceLastUpdate]" + tdescription + "Wystąpił błąd przy odczycie ilości walut w bazie");
		}
		finally {
			sqlDbResource.release();
		}
	}

	/**
	 * Maps a Currency result row to twelve UDR fields. Index positions in convertColumnMap and in
	 * the array built by convertRow must stay in step.
	 */
	private static class TCurrencyUdrRowConverter implements UdrRowConverter {
		private IUdrIdFactory locIdFactory = null;

		TCurrencyUdrRowConverter(IUdrIdFactory idFactory) {
			locIdFactory = idFactory;
		}

		/**
		 * Ignores the incoming map and always returns the same twelve-entry layout.
		 */
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap columnMap1 = UdrFactory.createColumnMap();
			columnMap1.put("CurrencyId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			columnMap1.put("IsDeleted", new TUdrColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
			columnMap1.put("IsReadOnly", new TUdrColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
			columnMap1.put("Name", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
			columnMap1.put("Rate", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
			columnMap1.put("Code", new TUdrColumnMapItem(5, UdrStruct.FieldType.STRING));
			columnMap1.put("IsDefaultCurrency", new TUdrColumnMapItem(6, UdrStruct.FieldType.BOOLEAN));
			columnMap1.put("IsPayoutAllowed", new TUdrColumnMapItem(7, UdrStruct.FieldType.BOOLEAN));
			columnMap1.put("Abbreviation", new TUdrColumnMapItem(8, UdrStruct.FieldType.STRING));
			columnMap1.put("Creation", new TUdrColumnMapItem(9, UdrStruct.FieldType.DATE));
			columnMap1.put("LastUpdate", new TUdrColumnMapItem(10, UdrStruct.FieldType.DATE));
			columnMap1.put("ExternalId", new TUdrColumnMapItem(11, UdrStruct.FieldType.STRING));

			return columnMap1;
		}

		/**
		 * Reads source columns through the column map it receives, then normalises nulls and turns
		 * the 0/1 integer flags into booleans.
		 */
		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] objects) throws UdrException {
			Object[] params = new Object[12];

			params[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(objects[columnMap.get("CurrencyId").getColumnNumber()]));

			String vString = "";

			// Stays zero unless a non-null IsDefault value replaces it.
			INumber number = TNumbersFactory.createNumber(0);

			// IsActive must be a non-null Integer; a null fails when unboxed. Value 1 means not
			// deleted, any other value means deleted.
			int isActiveValue = (Integer) objects[columnMap.get("IsActive").getColumnNumber()];
			params[1] = isActiveValue == 1 ? new Boolean(false) : new Boolean(true);

			// IsReadOnly has no source column and is always false.
			params[2] =  new Boolean(false);

			if (objects[columnMap.get("Name").getColumnNumber()] != null) {
				vString = objects[columnMap.get("Name").getColumnNumber()].toString();
			}
			params[3] = vString;

			// Rate is parsed from its string form; a null Rate becomes 0.
			if (objects[columnMap.get("Rate").getColumnNumber()] != null) {
				params[4] = TNumbersFactory.createNumber(objects[columnMap.get("Rate").getColumnNumber()].toString()).asBigDecimal();
			} else {
				params[4] = TNumbersFactory.createNumber("0").asBigDecimal();;

			}

			vString = "";

			if (objects[columnMap.get("Code").getColumnNumber()] != null) {
				vString = objects[columnMap.get("Code").getColumnNumber()].toString();
			}

			params[5] = vString;

			// Abbreviation has no column of its own and gets the same string as Code.
			params[8] = vString;

			// When IsDefault is null, number keeps the zero created above, so the flag becomes
			// false; any non-zero value gives true.
			if (objects[columnMap.get("IsDefault").getColumnNumber()] != null) {
				number = TNumbersFactory.createNumber(objects[columnMap.get("IsDefault").getColumnNumber()].toString());
			} else {
				TNumbersFactory.createNumber("0");
			}

			params[6] = number.asInt() == 0 ? new Boolean(false) : new Boolean(true);

			if (objects[columnMap.get("IsPayoutAllowed").getColumnNumber()] != null) {
				number = TNumbersFactory.createNumber(objects[columnMap.get("IsPayoutAllowed").getColumnNumber()].toString());
			} else {
				number = TNumbersFactory.ZERO;
			}

			params[7] = number.asInt() == 0 ? new Boolean(false) : new Boolean(true);

			// Creation and LastUpdate are cast to java.sql.Date; any other type fails with
			// ClassCastException.
			params[9] = (Date) objects[columnMap.get("CREATION").getColumnNumber()];

			params[10] = (Date) objects[columnMap.get("LASTUPDATE").getColumnNumber()];

			// A null ExternalId becomes an empty string.
			params[11] = objects[columnMap.get("ExternalId").getColumnNumber()] == null ? "" : (String) objects[columnMap.get("ExternalId").getColumnNumber()];

			return params;
		}
	}

	/**
	 * Produces a one-field struct holding just LastUpdate, used by the existence and freshness
	 * check in currencyWrite.
	 */
	private static class TLastUpdateConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap columnMap1 = UdrFactory.createColumnMap();
			columnMap1.put("LastUpdate", new TUdrColumnMapItem(0, UdrStruct.FieldType.DATE));
			return columnMap1;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap,
				Object[] objects) throws UdrException {
			Object[] currencyObjects;

			currencyObjects = new Object[1];
			currencyObjects[0] = (Date)objects[columnMap.get("LastUpdate").getColumnNumber()];

			return currencyObjects;

		}
	}

	/**
	 * Seven placeholders with ExternalId at position 7; both dates come from the server.
	 */
	private static String insertWithExtIdQuery() {
		return "INSERT INTO Currency(IsActive,Name,Rate,IsDefault,IsPayoutAllowed,Code,ExternalId,Creation,LastUpdate) VALUES(?,?,?,?,?,?,?,getdate(),getdate())";
	}

	/**
	 * Soft-deletes every row whose ExternalId matches placeholder 1.
	 */
	private static String deleteByExternalId() {
		return "UPDATE Currency SET  IsActive=0 WHERE ExternalId= ?";
	}	

	/**
	 * The statement has no WHERE clause, so it sets IsActive=0 on every Currency row.
	 */
	private static String deleteAllWithExternalId() {
		return "UPDATE Currency SET  IsActive=0 ";
	}	

	/**
	 * Every write here passes false, so the resource is released at most once, in the finally
	 * block, and only when releaseResource is true.
	 */
	static void dataExchangeCurrencyWrite(UdrStruct currencyInfo, ISqlDbResource sqlDbResource, 
			String uniqueDescription, boolean releaseResource) throws EDataExchangeException {

		ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

		try {

			// The external id is read from CurrencyExtId, not from the ExternalId field that
			// addParams may use.
			String externalId = currencyInfo.getFieldStringValue("CurrencyExtId");

			// Without an external id the record is always inserted as new, with server dates.
			if (externalId == null || externalId.equals("")) {

				try {
					params = addParams(currencyInfo);
					// Like the branch below, this insert leaves the release to the finally block.
					int id = TSqlDbFactory.write(sqlDbResource, insertNowDateQuery(), params, uniqueDescription, false);

					TBasicUdrStruct struct = new TBasicUdrStruct();
					struct.addIdentifierValue("CurrencyId", JCentralDbControllerFactory.getUdrIdFactory().createFromInt(id));

					currencyInfo = UdrFactory.combineUdrStruct(currencyInfo, struct);
				}
				catch (UdrException e) {
					throw new EDataExchangeException("DataExchange - Błąd w funkcji przy zapisie nowej waluty  " + e.getMessage(), e);
				}

			}

			else {
				// zewnetrzne id nie jest puste, sprawdz czy istnieje juz aktywna waluta o podanym kodzie, jesli nie to wykonaj wstawienie, w przeciwnym wypadku zaaktualizuj rekord

				String isCurrency = "SELECT currencyid FROM Currency WHERE Code=? and isactive=1";

				// Matching is by Code among active rows, not by external id.
				String code = currencyInfo.getFieldStringValue("Code");

				ArrayList<ISqlDbStatementParam> isCurrencyParams = new ArrayList<ISqlDbStatementParam>();

				isCurrencyParams.add(TSqlDbFactory.createParam(1, code));

				// No converter is passed, and a null result is taken to mean that no active row
				// has this code.
				UdrStruct records = TSqlDbFactory.readStructOrNullWithRowConv(sqlDbResource, isCurrency, isCurrencyParams, null, false);

				params = addParams(currencyInfo);

				params.add(TSqlDbFactory.createParam(7, externalId)); // dodatkowo zewnetrzne id

				// nie istnieje aktywna waluta o podanym kodzie, wykonaj zapis rekordu
				if (records == null) {

					TSqlDbFactory.write(sqlDbResource, insertWithExtIdQuery(), params, "", false);

				}
				else {

					String updateQuery = "UPDATE Currency SET IsActive=?,Name=?,Rate=?,IsDefault=?,IsPayoutAllowed=?,Code=?,ExternalId=?,LastUpdate=getdate() "
							+ "WHERE currencyid=? and IsActive=1 ";

					// Placeholder 8 is the id of the matching row found above; the update also
					// requires that row to still be active.
					params.add(TSqlDbFactory.createParam(8, records.getFieldIntegerValue("currencyid")));


					TSqlDbFactory.write(sqlDbResource, updateQuery, params, "", false);

				}

			}
		} catch (UdrException e) {
			throw new EDataExchangeException("DataExchange - Błąd w przy zapisie/modyfikacji nowej waluty " + e.getMessage(), e);
		} catch (ESqlDbException e) {
			throw new EDataExchangeException("DataExchange - Błąd w przy zapisie/modyfikacji nowej waluty " + e.getMessage(), e);
		}
		finally {
			if (releaseResource) {
				sqlDbResource.release();
			}
		}
	}


	/**
	 * Passes true to the write and also releases in finally, so the resource is released on
	 * success and on failure.
	 */
	static void dataExchangeCurrencyDelete(String externalId, ISqlDbResource sqlDbResource) throws EDataExchangeException {
		ArrayList<ISqlDbStatementParam> params  = new ArrayList<ISqlDbStatementParam>();

		params.add(TSqlDbFactory.createParam(1, externalId));
		try {
			TSqlDbFactory.write(sqlDbResource, deleteByExternalId(), params, "", true);
		} catch (ESqlDbException e) {
			throw new EDataExchangeException("Błąd przu kasowaniu waluty o zewnętrznym id =  " + externalId + e.getMessage(), e);
		}
		finally {
			sqlDbResource.release();
		}
	}

	/**
	 * Deactivates all currencies through the unfiltered update above, releasing the resource
	 * afterwards.
	 */
	static void dataExchangeCurrencyDeleteAll(ISqlDbResource sqlDbResource) throws EDataExchangeException {
		try {
			TSqlDbFactory.write(sqlDbResource, deleteAllWithExternalId(), TSqlDbFactory.createEmptyParamList(), "", true);
		} catch (ESqlDbException e) {
			throw new EDataExchangeException("Błąd kasowamiu walut z zewnętrznym id " + e.getMessage(), e);
		}
		finally {
			sqlDbResource.release();
		}
	}


}
