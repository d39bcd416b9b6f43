/*
 * Reads and writes rows of the PaymentForm table, converting between database rows and UdrStruct
 * records. Small private builders produce the SQL text, and addParams or addParamsDataExchange
 * fill its positional placeholders, so the parameter numbers must follow the placeholder order of
 * the chosen query. Deletes only set IsActive to 0, so readers filter on IsActive or map it to an
 * IsDeleted field. Reads pass through TPaymentFormUdrRowConverter, which turns every row into the
 * same ten fields. A boolean close flag on most methods decides whether the shared ISqlDbResource
 * is released in a finally block; the data-exchange methods instead match rows by ExternalId, and
 * their write runs inside its own transaction.
 */
package pl.com.galnolix.kk20db;


import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Holds only static members and no state; every method receives the database resource it works on
 * from the caller.
 */
public class TDbLibPaymentForm
{

	/**
	 * Selects every column, so the row converters look columns up by name through the column map
	 * rather than relying on a fixed column order.
	 */
	private static String selectQuery()
	{
		return "SELECT * FROM PaymentForm";
	}

	private static String readQuery()
	{
		// The single placeholder is filled with the integer form of the id built by
		// createOneIntIdParamList.
		return selectQuery() + " WHERE PaymentFormId=?";
	}

	private static String readAllQuery()
	{
		return selectQuery() + " WHERE isActive = 1";
	}

	/**
	 * Builds a query with the named parameter :LastUpdate, which is bound by name through
	 * TSqlDbNamedFactory. With bForActiveOnly true it yields "SELECT * FROM PaymentForm WHERE
	 * isActive = 1  AND LastUpdate>=:LastUpdate"; with false the active filter is left out.
	 */
	private static String readAllQueryForLastUpdate(boolean bForActiveOnly)
	{
		String sQuery = selectQuery();
		sQuery += " WHERE ";
		if (bForActiveOnly)
		{
			sQuery += "isActive = 1  AND ";
		}
		sQuery += "LastUpdate>=:LastUpdate";
		return sQuery;
	}

	/**
	 * Leaves the VALUES list open after the five data placeholders, plus one for
	 * CardPaymentService when bPaymentServiceExist is true; the callers append the Creation and
	 * LastUpdate values and the closing parenthesis.
	 */
	private static String insertQuery(boolean bPaymentServiceExist)
	{
		String sQuery = "INSERT INTO PaymentForm(IsActive,Name,IsChangeAllowed,Type,ExternalId ";
		if (bPaymentServiceExist)
			sQuery += ",CardPaymentService";
		sQuery += ",Creation,LastUpdate) VALUES(?,?,?,?,?";
		if (bPaymentServiceExist)
			sQuery += ",?";
		return sQuery;

	}

	private static String insertNowDateQuery(boolean bPaymentServiceExist)
	{
		// Both date columns take the server time, so only the data parameters (1 to 5, or 1 to 6
		// with the service) are bound.
		return insertQuery(bPaymentServiceExist) + ",getdate(),getdate())";
	}

	private static String insertWithDateQuery(boolean bPaymentServiceExist)
	{
		// Creation comes from a parameter numbered 6, or 7 with the service, while LastUpdate
		// takes the server time.
		return insertQuery(bPaymentServiceExist) + ",?,getDate())";
	}

	/**
	 * Opens a VALUES list of six placeholders (seven with the service): the data values, then
	 * Creation. The LastUpdate value and the PaymentFormId placeholder are appended by
	 * insertWithIdAndDateQuery.
	 */
	private static String insertWithIdQuery(boolean bPaymentServiceExist)
	{
		String sQuery = "INSERT INTO PaymentForm(IsActive,Name,IsChangeAllowed,Type,ExternalId, ";
		if (bPaymentServiceExist)
			sQuery += "CardPaymentService,";
		sQuery += "Creation,LastUpdate,PaymentFormId) VALUES(?,?,?,?,?,?";
		if (bPaymentServiceExist)
			sQuery += ",?";
		return sQuery;
	}

	/**
	 * When bRegenerateDatabase is true, LastUpdate is bound from a parameter; otherwise it is the
	 * server time. Without the service this gives eight placeholders when true (data 1-5, Creation
	 * 6, LastUpdate 7, id 8) and seven when false (Creation 6, id 7).
	 */
	private static String insertWithIdAndDateQuery(boolean bRegenerateDatabase, boolean bPaymentServiceExist)
	{
		if (bRegenerateDatabase)
			return insertWithIdQuery(bPaymentServiceExist) + ",?,?)";
		else
			return insertWithIdQuery(bPaymentServiceExist) + ",getDate(),?)";
	}

	/**
	 * Leaves the SET list open so that the date clauses and the WHERE on PaymentFormId can be
	 * appended; the data parameters are numbered exactly as in the insert queries.
	 */
	private static String updateQuery(boolean bPaymentServiceExist)
	{
		String sQuery = "UPDATE PaymentForm SET  IsActive=?,Name=?,IsChangeAllowed=?,Type=?, ExternalId=? ";
		if (bPaymentServiceExist)
			sQuery += ",CardPaymentService = ? ";
		return sQuery;
	}

	private static String updateNowDateQuery(boolean bPaymentServiceExist)
	{
		return updateQuery(bPaymentServiceExist) + ",LastUpdate=getdate() WHERE PaymentFormId=?";
	}

	private static String updateWithDateQuery(boolean bRegenerateDatabase, boolean bPaymentServiceExist)
	{
		// True binds both Creation and LastUpdate from parameters before the id; false binds only
		// Creation and sets LastUpdate to the server time.
		if (bRegenerateDatabase)
		{
			return updateQuery(bPaymentServiceExist) + ",Creation=?,LastUpdate=? WHERE PaymentFormId=?";
		} else
		{
			return updateQuery(bPaymentServiceExist) + ",Creation=?,LastUpdate=getDate() WHERE PaymentFormId=?";
		}
	}

	private static String deleteQuery()
	{
		// Soft delete: the row stays in the table and only its IsActive flag is cleared.
		return "UPDATE PaymentForm SET  IsActive=0 WHERE PaymentFormId=?";
	}

	private static String getIsPaymentForm()
	{
		// Used in paymentFormWrite both as an existence test and to fetch the stored LastUpdate
		// for a comparison.
		return "Select LastUpdate from PaymentForm  WHERE PaymentFormId=?";
	}

	/**
	 * Marks one payment form as inactive and reports the outcome as a struct holding the id and
	 * IsDeleted set to true. The resource is released afterwards only when bClose is true.
	 */
	public static UdrStruct paymentFormDeleteById(IUdrIdFactory udrIdFactory, UdrIdentifier paymentFormId,
			ISqlDbResource sqlDbResource, boolean bClose) throws ESqlDbException, EDbNoneTransactionException
	{

		try
		{
			TSqlDbFactory.write(sqlDbResource, deleteQuery(),
					TSqlDbFactory.createOneIntIdParamList(paymentFormId, udrIdFactory), "", bClose);
		} finally
		{
			if (bClose)
				sqlDbResource.release();
		}
		// The result is built only after write returns without an exception; it does not reread
		// the row.
		TBasicUdrStruct ret = new TBasicUdrStruct();
		ret.addIdentifierValue("PaymentFormId", paymentFormId);
		ret.addBooleanValue("IsDeleted", true);
		return ret;
	}

	public static UdrStruct paymentFormReadById(IUdrIdFactory udrIdFactory, UdrIdentifier paymentFormId,
			ISqlDbResource sqlDbResource) throws ESqlDbException
	{
		// The resource is released in every case, whatever the caller wants, because the finally
		// block has no condition.
		try
		{

			return TSqlDbFactory.readStructWithRowConv(sqlDbResource, readQuery(),
					TSqlDbFactory.createOneIntIdParamList(paymentFormId, udrIdFactory),
					new TPaymentFormUdrRowConverter(udrIdFactory), "blad ProductReadById", true);
		} finally
		{
			sqlDbResource.release();
		}
	}

	/**
	 * Returns an iterator over the active rows, each converted to the ten fields of
	 * TPaymentFormUdrRowConverter; the empty parameter list matches the query, which has no
	 * placeholders.
	 */
	public static UdrClosableIterator paymentFormReadListForBuffer(IUdrIdFactory udrIdFactory,
			ISqlDbResource sqlDbResource, boolean bClose) throws ESqlDbException
	{
		try
		{
			ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
			return TSqlDbFactory.readIteratorWithRowConv(sqlDbResource, readAllQuery(), paramList,
					new TPaymentFormUdrRowConverter(udrIdFactory), false);
		} finally
		{
			if (bClose)
				sqlDbResource.release();
		}
	}

	/**
	 * Returns rows changed at or after lastUpdate, optionally only the active ones. The single
	 * named parameter is bound to the :LastUpdate marker in readAllQueryForLastUpdate.
	 */
	public static UdrClosableIterator paymentFormReadListForBufferSincLastUpdate(IDateTime lastUpdate,
			boolean bForActiveOnly, IUdrIdFactory udrIdFactory, ISqlDbResource sqlDbResource, boolean bClose)
			throws ESqlDbException
	{
		try
		{
			ArrayList<ISqlDbStatementNamedParam> paramList = new ArrayList<ISqlDbStatementNamedParam>();
			paramList.add(TSqlDbNamedFactory.createParam("LastUpdate", lastUpdate));
			return TSqlDbNamedFactory.readIteratorWithRowConv(sqlDbResource,
					readAllQueryForLastUpdate(bForActiveOnly), paramList, new TPaymentFormUdrRowConverter(udrIdFactory),
					false);
		} finally
		{
			if (bClose)
				sqlDbResource.release();
		}

	}

	/**
	 * Builds parameters 1 to 5 (IsActive, Name, IsChangeAllowed, Type, ExternalId) and adds 6
	 * (CardPaymentService) when bPaymentServiceExist is true. Callers continue numbering from 6 or
	 * 7. Example: IsDeleted true, IsChangeAllowed false gives IsActive 0 and IsChangeAllowed 0.
	 */
	private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct paymentForm, boolean bPaymentServiceExist)
			throws UdrException
	{
		ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
		try
		{
			int wartoscIsActive = 1;
			// A struct without an IsDeleted field is written as active, so IsActive defaults to 1.
			if (paymentForm.hasField("IsDeleted"))
				wartoscIsActive = paymentForm.getFieldBooleanValue("IsDeleted").booleanValue() == true ? 0 : 1;
			paramList.add(TSqlDbFactory.createParam(1, wartoscIsActive));
			paramList.add(TSqlDbFactory.createParam(2, paymentForm.getFieldStringValue("Name")));
			int wartoscIsChange = paymentForm.getFieldBooleanValue("IsChangeAllowed").booleanValue() == true ? 1 : 0;
			paramList.add(TSqlDbFactory.createParam(3, wartoscIsChange));
			paramList.add(TSqlDbFactory.createParam(4, paymentForm.getFieldIntegerValue("Type")));
			// A missing ExternalId is stored as an empty string, so the placeholder is always
			// bound.
			if (paymentForm.hasField("ExternalId"))
				paramList.add(TSqlDbFactory.createParam(5, paymentForm.getFieldStringValue("ExternalId")));
			else
				paramList.add(TSqlDbFactory.createParam(5, ""));
			// The sixth parameter exists only together with the extra CardPaymentService
			// placeholder; adding it without that placeholder would shift every later parameter
			// number.
			if (bPaymentServiceExist)
				paramList.add(TSqlDbFactory.createParam(6, paymentForm.getFieldStringValue("PaymentServiceName")));

			return paramList;
		} catch (UdrException ex)
		{
			throw ex;
		}
	}

	/**
	 * Uses a different order from addParams: CardPaymentService is parameter 5 and the external id
	 * is parameter 6. This is the order that both insertWithExtIdQuery and updateExtIdQuery
	 * expect, so one list serves either statement.
	 */
	private static ArrayList<ISqlDbStatementParam> addParamsDataExchange(UdrStruct paymentForm) throws UdrException
	{
		ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
		try
		{
			int wartoscIsActive = 1;
			if (paymentForm.hasField("IsDeleted"))
				wartoscIsActive = paymentForm.getFieldBooleanValue("IsDeleted").booleanValue() == true ? 0 : 1;
			int counter = 1;
			paramList.add(TSqlDbFactory.createParam(counter++, wartoscIsActive));
			paramList.add(TSqlDbFactory.createParam(counter++, paymentForm.getFieldStringValue("Name")));
			int wartoscIsChange = paymentForm.getFieldBooleanValue("IsChangeAllowed").booleanValue() == true ? 1 : 0;
			paramList.add(TSqlDbFactory.createParam(counter++, wartoscIsChange));
			paramList.add(TSqlDbFactory.createParam(counter++, paymentForm.getFieldIntegerValue("Type")));
			// A missing service name is bound as an empty string, so the list always has six
			// entries.
			if (paymentForm.hasField("PaymentServiceName"))
				paramList.add(TSqlDbFactory
						.createParam(counter++, paymentForm.getFieldStringValue("PaymentServiceName")));
			else
				paramList.add(TSqlDbFactory.createParam(counter++, ""));
			paramList.add(TSqlDbFactory.createParam(counter++, paymentForm.getFieldStringValue("PaymentFormExtId")));

			return paramList;
		} catch (UdrException ex)
		{
			throw ex;
		}
	}

	/**
	 * Inserts or updates one payment form according to whether PaymentFormId is null and which
	 * WriteMode is given, and returns the struct. After an insert or a SYNCHRONIZATION write, the
	 * struct's id comes from the value returned by write. Udr and SQL errors are wrapped in
	 * EDbControllerException, and the resource is released in finally when bClose is true.
	 */
	public static UdrStruct paymentFormWrite(IUdrIdFactory udrIdFactory, UdrStruct paymentForm,
			ISqlDbResource sqlDbResource, String entity, TDbLib.WriteMode mode, boolean bRegenerateDatabase,
			boolean bClose) throws EDbControllerException, EDbNoneTransactionException
	{
		ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
		try
		{
			boolean bPaymentServiceExist = false;
			// The CardPaymentService column is written only when the field exists and is not null;
			// this flag decides both the query shape and the parameter numbering below.
			if (paymentForm.hasField("PaymentServiceName")
					&& paymentForm.getFieldStringValue("PaymentServiceName") != null)
			{
				bPaymentServiceExist = true;
			}
			UdrIdentifier paymentFormId = paymentForm.getFieldIdentifierValue("PaymentFormId");
			int iNewValueId = -1;
			// A null id means a new row: the database assigns the id, and the value returned by
			// write is merged back into the struct.
			if (paymentFormId.isNull() == true)
			{
				paramList = addParams(paymentForm, bPaymentServiceExist);
				// Both synchronization modes keep the incoming Creation date as parameter 7 with
				// the service, or 6 without it, and let the server stamp LastUpdate.
				if (mode == TDbLib.WriteMode.SYNCHRONIZATION || mode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK)
				{
					paramList.add(TSqlDbFactory.createParam((bPaymentServiceExist == true ? 7 : 6),
							paymentForm.getFieldDateValue("Creation")));
					iNewValueId = TSqlDbFactory.write(sqlDbResource, insertWithDateQuery(bPaymentServiceExist),
							paramList, entity, bClose);
				}
				if (mode == TDbLib.WriteMode.NORMAL)
				{
					iNewValueId = TSqlDbFactory.write(sqlDbResource, insertNowDateQuery(bPaymentServiceExist),
							paramList, entity, bClose);
				}

				// In a mode other than the three handled above, no write happens, iNewValueId
				// stays -1, and the struct gets the identifier built from -1.
				TBasicUdrStruct set = new TBasicUdrStruct();
				set.addIdentifierValue("PaymentFormId", udrIdFactory.createFromInt(iNewValueId));
				paymentForm = UdrFactory.combineUdrStruct(paymentForm, set);
			} else
			{

				// SYNCHRONIZATION always inserts with the given id and never checks for an
				// existing row. The parameters are Creation at 6 or 7 and the id right after it,
				// matching insertWithIdAndDateQuery(false, ...).
				if (mode == TDbLib.WriteMode.SYNCHRONIZATION)
				{
					paramList = addParams(paymentForm, bPaymentServiceExist);
					int counter = bPaymentServiceExist == true ? 7 : 6;
					paramList.add(TSqlDbFactory.createParam(counter, paymentForm.getFieldDateValue("Creation")));
					paramList.add(TSqlDbFactory.createParam(counter + 1, udrIdFactory.getIntFromId(paymentForm
							.getFieldIdentifierValue("PaymentFormId"))));

					String query = "";
					// The SQL Server statement SET IDENTITY_INSERT ON is prepended so that an
					// explicit value can be stored in the identity column PaymentFormId.
					if (bRegenerateDatabase == true)
						query = " SET IDENTITY_INSERT paymentform ON; " + insertWithIdAndDateQuery(false, bPaymentServiceExist);
					else
						query = insertWithIdAndDateQuery(false, bPaymentServiceExist);

					iNewValueId = TSqlDbFactory.write(sqlDbResource, query, paramList, "", bClose);
					TBasicUdrStruct set = new TBasicUdrStruct();
					set.addIdentifierValue("PaymentFormId", udrIdFactory.createFromInt(iNewValueId));
					paymentForm = UdrFactory.combineUdrStruct(paymentForm, set);

				}
				// These modes first look up the row by id and then choose between insert and
				// update; in REGENERATEDATABASE mode a stored row whose LastUpdate is newer than
				// the incoming one is kept untouched.
				if (mode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || mode == TDbLib.WriteMode.REGENERATEDATABASE)
				{
					TLastUpdateConverter luCon = new TLastUpdateConverter();
					boolean czyjestwbazie = false;
					// sprawdz czy forma platnosci jest juz w bazie
					try
					{
						// A successful read means the row exists. Any ESqlDbException from this
						// lookup leaves czyjestwbazie false, and the code then takes the insert
						// branch.
						UdrStruct regAg = TSqlDbFactory.readStructWithRowConv(sqlDbResource, getIsPaymentForm(),
								TSqlDbFactory.createOneIntIdParamList(paymentForm.getFieldIdentifierValue("PaymentFormId"),
										udrIdFactory), luCon, "", false);
						czyjestwbazie = true;
						// Returning here skips the write; the finally block still releases the
						// resource when bClose is true.
						if (mode == TDbLib.WriteMode.REGENERATEDATABASE
								&& regAg.getFieldDateValue("LastUpdate").after(paymentForm.getFieldDateValue("LastUpdate")))
							return paymentForm;

					} catch (ESqlDbException e)
					{
					}
					// True only in REGENERATEDATABASE mode. It is passed on as the first argument
					// of the query builders, where true means that LastUpdate is bound from the
					// incoming struct rather than set by the server.
					boolean bUsePresentDateTimeOnServer = false;
					if (mode == TDbLib.WriteMode.REGENERATEDATABASE)
					{
						bUsePresentDateTimeOnServer = true;
					}

					paramList = addParams(paymentForm, bPaymentServiceExist);
					int counter = bPaymentServiceExist == true ? 7 : 6;
					paramList.add(TSqlDbFactory.createParam(counter, paymentForm.getFieldDateValue("Creation")));
					// Numbering with the service and REGENERATEDATABASE: 1 to 6 data, 7 Creation,
					// 8 LastUpdate, 9 id. In SYNCHRONIZATION_WITH_CHECK: 7 Creation and 8 id. The
					// insert and update queries built below take their placeholders in this same
					// order.
					if (bUsePresentDateTimeOnServer == true)
					{
						paramList.add(TSqlDbFactory.createParam(counter + 1, paymentForm.getFieldDateValue("LastUpdate")));
						paramList.add(TSqlDbFactory.createParam(counter + 2, udrIdFactory.getIntFromId(paymentForm
								.getFieldIdentifierValue("PaymentFormId"))));
					} else
					{
						paramList
								.add(TSqlDbFactory.createParam(counter + 1, udrIdFactory.getIntFromId(paymentForm
										.getFieldIdentifierValue("PaymentFormId"))));
					}

					// Both branches use the same parameter list, so the insert-with-id query and
					// the update query have to stay in step with the numbering above.
					if (czyjestwbazie == false)
					{

						String query = "";
						if (bRegenerateDatabase == true)
							query = " SET IDENTITY_INSERT paymentform ON; "
									+ insertWithIdAndDateQuery(bUsePresentDateTimeOnServer, bPaymentServiceExist);
						else
							query = insertWithIdAndDateQuery(bUsePresentDateTimeOnServer, bPaymentServiceExist);
						iNewValueId = TSqlDbFactory.write(sqlDbResource, query, paramList, "", bClose);

					} else
					{
						String query = "";
						if (bRegenerateDatabase == true)
							query = " SET IDENTITY_INSERT paymentform ON; "
									+ updateWithDateQuery(bUsePresentDateTimeOnServer, bPaymentServiceExist);
						else
							query = updateWithDateQuery(bUsePresentDateTimeOnServer, bPaymentServiceExist);
						iNewValueId = TSqlDbFactory.write(sqlDbResource, query, paramList, "", bClose);
					}

				}
				// NORMAL mode updates by id with the server time; the id is parameter 7 with the
				// service and 6 without it, directly after the data values.
				if (mode == TDbLib.WriteMode.NORMAL)
				{
					paramList = addParams(paymentForm, bPaymentServiceExist);
					paramList.add(TSqlDbFactory.createParam((bPaymentServiceExist == true ? 7 : 6),
							udrIdFactory.getIntFromId(paymentForm.getFieldIdentifierValue("PaymentFormId"))));
					iNewValueId = TSqlDbFactory.write(sqlDbResource, updateNowDateQuery(bPaymentServiceExist),
							paramList, "", bClose);
				}

			}

			return paymentForm;
		} catch (UdrException ex)
		{
			// Udr field errors and SQL errors reach the caller as EDbControllerException, with the
			// original exception kept as the cause.
			throw new EDbControllerException("Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite " + ex.getMessage(), ex);
		} catch (ESqlDbException ex)
		{
			throw new EDbControllerException("Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite " + ex.getMessage(), ex);
		} finally
		{
			// This runs on every exit, including the early return in REGENERATEDATABASE mode.
			if (bClose == true)
				sqlDbResource.release();
		}

	}

	/**
	 * Returns rows changed at or after lastUpdateArg in LastUpdate order, optionally only the
	 * active ones. Unlike the named-parameter variant, it binds a positional parameter and wraps
	 * SQL errors in EDbControllerException.
	 */
	static UdrClosableIterator paymentFormRateReadListForBufferSinceLastUpdate(IUdrIdFactory udrIdFactoryArg,
			ISqlDbResource sqlDbResourceArg, boolean onlyActiveArg, IDateTime lastUpdateArg, boolean closeArg)
			throws EDbControllerException
	{

		try
		{
			return TSqlDbFactory.readIteratorWithRowConv(sqlDbResourceArg,
					getSelectForReadingPaymentFormSinceLastUpdate(onlyActiveArg),
					getSelectSinceLastUpdateParam(lastUpdateArg), new TPaymentFormUdrRowConverter(udrIdFactoryArg),
					false);
		} catch (ESqlDbException e)
		{
			throw new EDbControllerException(e.getMessage(), e);
		} finally
		{
			if (closeArg == true)
				sqlDbResourceArg.release();
		}
	}

	/**
	 * For onlyActiveArg true this gives "SELECT * FROM PaymentForm WHERE PaymentForm.LASTUPDATE>=?
	 * AND PaymentForm.IsActive=1 ORDER BY PaymentForm.LASTUPDATE".
	 */
	private static String getSelectForReadingPaymentFormSinceLastUpdate(boolean onlyActiveArg)
	{
		String query = selectQuery();
		query += " WHERE PaymentForm.LASTUPDATE>=?";

		if (onlyActiveArg == true)
			query += " AND PaymentForm.IsActive=1";
		query += " ORDER BY PaymentForm.LASTUPDATE";
		return query;
	}

	/**
	 * Binds the timestamp as parameter 1, the only placeholder in the query above.
	 */
	private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime timeArg)
	{
		ArrayList<ISqlDbStatementParam> parameterList = new ArrayList<ISqlDbStatementParam>();
		parameterList.add(TSqlDbFactory.createParam(1, timeArg));
		return parameterList;
	}

	private static String getCountSelectSindLastUpdate()
	{
		// The count is aliased Ile; the converter reads that column into a struct field named
		// Count.
		return "Select Count(*) as Ile From PaymentForm Where LastUpdate>=?";
	}

	/**
	 * Counts all rows, active or not, changed at or after lastUpdateArg. The resource is always
	 * released, and the description is read before the try so that it can go into the error
	 * message.
	 */
	static int paymentFormCountSinceLastUpdate(ISqlDbResource sqlDbResourceArg, IDateTime lastUpdateArg)
			throws EDbControllerException
	{
		String descr = sqlDbResourceArg.getDbControllerDescription();
		try
		{
			UdrStruct structure = TSqlDbFactory.readStructWithRowConv(sqlDbResourceArg, getCountSelectSindLastUpdate(),
					TSqlDbFactory.createOneDateTimeParamList(lastUpdateArg), TSqlDbFactory.createOneIntUdrRowConverter(
							"Count", "Ile"), "", true);
			return structure.getFieldIntegerValue("Count");
		} catch (UdrException e)
		{
			throw new EDbControllerException("[TDbLibPaymentForm:paymentFormCountSinceLastUpdate]" + descr
					+ "Wystąpił błąd przy odczycie ilości form platności w bazie");
		} catch (ESqlDbException e)
		{
			throw new EDbControllerException("[TDbLibPaymentForm:paymentFormCountSinceLastUpdate]" + descr
					+ "Wystąpił błąd przy odczycie ilości form platności w bazie");
		} finally
		{
			sqlDbResourceArg.release();
		}
	}

	/**
	 * Insert used by data exchange: six placeholders in the order IsActive, Name, IsChangeAllowed,
	 * Type, CardPaymentService, ExternalId, with both dates set to the server time.
	 */
	private static String insertWithExtIdQuery()
	{
		String query = new StringBuilder("INSERT INTO PaymentForm(IsActive,Name,IsChangeAllowed,Type,").append(
				"CardPaymentService,").toString();
		query += "ExternalId,Creation,LastUpdate) VALUES(?,?,?,?,?,?,getdate(),getdate())";
		return query;
	}

	/**
	 * Updates only active rows with the given ExternalId; the external id is the sixth and last
	 * placeholder, matching addParamsDataExchange.
	 */
	private static String updateExtIdQuery()
	{
		String query = new StringBuilder("UPDATE PaymentForm SET  IsActive=?,Name=?,IsChangeAllowed=?,Type=? ,").append(
				" CardPaymentService = ?,").toString();
		query += " LastUpdate=getdate() WHERE ExternalId=? and IsActive=1 ";
		return query;
	}

	/**
	 * Returns a constant row only when an active row has the external id; the caller reads only
	 * whether the read succeeds.
	 */
	private static String getIsPaymentFormExtId()
	{
		return "Select 1 from PaymentForm  WHERE ExternalId=? and IsActive=1 ";
	}

	/**
	 * Deactivates every row with the external id, including rows that are already inactive.
	 */
	private static String deleteExtQuery()
	{
		return "UPDATE PaymentForm SET  IsActive=0 WHERE ExternalId=?";
	}

	/**
	 * Has no WHERE clause, so it deactivates every row in the table.
	 */
	private static String deleteAllWithExtIdQuery()
	{
		return "UPDATE PaymentForm SET  IsActive=0  ";

	}

	/**
	 * Runs inside its own transaction. An active row with the same ExternalId is updated;
	 * otherwise a new row is inserted. A commit failure is rethrown; rollback failures are only
	 * printed and are not rethrown.
	 */
	static void dataExchangePaymentFormWrite(UdrStruct paymentForm, ISqlDbResource sqlDbResourceArg, String nazwaArg,
			boolean closeArg) throws EDataExchangeException
	{
		try
		{
			// Started before any read or write, so that the existence check and the write share
			// one transaction until the commit or the rollback below.
			locStartTransaction(sqlDbResourceArg);
			String externalId = "";
			try
			{
				externalId = paymentForm.getFieldStringValue("PaymentFormExtId");

			} catch (UdrException e)
			{
				// Rethrown as ESqlDbException so that a missing external id goes through the same
				// rollback path as a failed statement.
				throw new ESqlDbException(" Brak zewnetrznego identyfikatora " + e.getMessage(), e);

			}
			boolean czyJestId = false;
			try
			{
				ArrayList<ISqlDbStatementParam> dbStatementParamList = new ArrayList<ISqlDbStatementParam>();
				dbStatementParamList.add(TSqlDbFactory.createParam(1, externalId));
				// Nothing is converted from this read; reaching the next line means a matching
				// active row exists, and an ESqlDbException means the code takes the insert
				// branch.
				TSqlDbFactory.readStructWithRowConv(sqlDbResourceArg, getIsPaymentFormExtId(), dbStatementParamList,
						TSqlDbFactory.createEmptyUdrRowConverter(), "", false);
				czyJestId = true;
			} catch (ESqlDbException e)
			{
			}

			ArrayList<ISqlDbStatementParam> dbStatementParamList = new ArrayList<ISqlDbStatementParam>();
			try
			{
				dbStatementParamList = addParamsDataExchange(paymentForm);
			} catch (UdrException e)
			{
				throw new ESqlDbException("Nie mozna dodać parametrów do zapytania ", e);
			}
			if (czyJestId == false)
			{
				// The writes pass false as the close flag, so the resource stays open for the
				// commit; it is released only in the finally block when closeArg is true.
				TSqlDbFactory.write(sqlDbResourceArg, insertWithExtIdQuery(), dbStatementParamList, "", false);
			} else
			{
				TSqlDbFactory.write(sqlDbResourceArg, updateExtIdQuery(), dbStatementParamList, "", false);
			}

			locCommitTransaction(sqlDbResourceArg);

		} catch (EDbNoneTransactionException e)
		{
			// Reached also when starting the transaction fails; the rollback is still attempted
			// and its own errors are only printed.
			locRollbackTransaction(sqlDbResourceArg);
			throw new EDataExchangeException("Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite ", e);
		} catch (ESqlDbException e)
		{
			locRollbackTransaction(sqlDbResourceArg);
			throw new EDataExchangeException("Błąd w funkcji TDbLibPaymentForm.PaymentFormWrite ", e);
		} finally
		{
			if (closeArg == true)
				sqlDbResourceArg.release();
		}
	}

	/**
	 * Soft-deletes by external id. The close flag is passed to write and also applied in finally.
	 */
	static void dataExchangePaymentFormDelete(String extIdArg, ISqlDbResource sqlDbResourceArg, boolean closeArg)
			throws EDataExchangeException
	{
		ArrayList<ISqlDbStatementParam> dbStatementParamList = new ArrayList<ISqlDbStatementParam>();
		dbStatementParamList.add(TSqlDbFactory.createParam(1, extIdArg));

		try
		{
			TSqlDbFactory.write(sqlDbResourceArg, deleteExtQuery(), dbStatementParamList, "", closeArg);
		} catch (ESqlDbException ex)
		{
			throw new EDataExchangeException("DataExchange - Błąd przy kasowaniu formy płatnosci o extid =  " + extIdArg
					+ "  " + ex.getMessage(), ex);
		} finally
		{
			if (closeArg == true)
				sqlDbResourceArg.release();
		}

	}

	/**
	 * Marks the whole table inactive in one statement with no parameters.
	 */
	static void dataExchangePaymentFormDeleteAll(ISqlDbResource sqlDbResourceArg, boolean closeArg)
			throws EDataExchangeException
	{

		try
		{
			TSqlDbFactory.write(sqlDbResourceArg, deleteAllWithExtIdQuery(),
					TSqlDbFactory.createEmptyParamList(), "", closeArg);
		} catch (ESqlDbException ex)
		{
			throw new EDataExchangeException("DataExchange - Błąd przy kasowaniu wszystkich form płatności "
					+ ex.getMessage(), ex);
		} finally
		{
			if (closeArg == true)
				sqlDbResourceArg.release();
		}

	}

	/**
	 * Looks up a payment form by its Type code (one of the constants below) and returns the id
	 * from the row the read returns; inactive rows are not filtered out.
	 */
	static UdrIdentifier readPaymentFormByType(int paymentFormTypeArg, ISqlDbResource sqlDbResourceArg, boolean closeArg)
			throws ESqlDbException, UdrException
	{

		String query = "SELECT PaymentFormId FROM  PaymentForm WHERE Type = ?";

		ArrayList<ISqlDbStatementParam> dbStatementParamList = new ArrayList<ISqlDbStatementParam>();
		dbStatementParamList.add(TSqlDbFactory.createParam(1, paymentFormTypeArg));

		// TPaymentIdRovConverter takes its id factory from JCentralDbControllerFactory, not from
		// the caller.
		UdrStruct udrStruct = TSqlDbFactory.readStructWithRowConv(sqlDbResourceArg, query, dbStatementParamList,
				new TPaymentIdRovConverter(), "", closeArg);
		return udrStruct.getFieldIdentifierValue("PaymentFormId");
	}

	/**
	 * Both library exceptions are mapped to EDbNoneTransactionException, which
	 * dataExchangePaymentFormWrite catches to roll back.
	 */
	private static void locStartTransaction(ISqlDbResource sqlDbResourceArg) throws EDbNoneTransactionException
	{
		try
		{
			sqlDbResourceArg.startTransaction();
		} catch (SqlDbNoneTransactionException e)
		{
			throw new EDbNoneTransactionException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e)
		{
			throw new EDbNoneTransactionException(e.getMessage(), e);
		}
	}

	/**
	 * A commit failure becomes ESqlDbException, so the caller's ESqlDbException handler rolls the
	 * transaction back and rethrows.
	 */
	private static void locCommitTransaction(ISqlDbResource sqlDbResourceArg) throws ESqlDbException
	{
		try
		{
			sqlDbResourceArg.commitTransaction();
		} catch (SQLException e)
		{
			throw new ESqlDbException("Nie mozna zatwierdzic transakcji " + e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e)
		{
			throw new ESqlDbException("Nie mozna zatwierdzic transakcji " + e.getMessage(), e);
		}
	}

	/**
	 * Swallows its own errors after printing them, so a failed rollback does not hide the
	 * exception that triggered it.
	 */
	private static void locRollbackTransaction(ISqlDbResource sqlDbResourceArg)
	{
		try
		{
			sqlDbResourceArg.rollbackTransaction();
		} catch (SQLException e)
		{
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Type codes stored in the Type column; TPaymentFormUdrRowConverter reports a null Type as -1,
	 * outside this range.
	 */
	static public final int CashType = 0;
	static public final int CardType = 1;
	static public final int ChequeType = 2;
	static public final int CouponType = 3;
	static public final int TransferType = 4;
	static public final int OtherType = 5;

	/**
	 * Maps a SELECT * row of PaymentForm to a ten-field record. The output column map gives each
	 * field's index, and convertRow fills the array at the same indices.
	 */
	private static class TPaymentFormUdrRowConverter implements UdrRowConverter
	{
		private IUdrIdFactory locIdFactory = null;

		TPaymentFormUdrRowConverter(IUdrIdFactory udrIdFactory)
		{
			locIdFactory = udrIdFactory;
		}

		/**
		 * Index 1 holds IsDeleted, the inverse of the table's IsActive, and index 9 holds
		 * PaymentServiceName, read from the CardPaymentService column.
		 */
		public UdrColumnMap convertColumnMap(UdrColumnMap sourceColumnMap)
		{
			UdrColumnMap ret = UdrFactory.createColumnMap();
			ret.put("PaymentFormId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			ret.put("IsDeleted", new TUdrColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
			ret.put("IsReadOnly", new TUdrColumnMapItem(2, UdrStruct.FieldType.BOOLEAN));
			ret.put("Name", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
			ret.put("IsChangeAllowed", new TUdrColumnMapItem(4, UdrStruct.FieldType.BOOLEAN));
			ret.put("Type", new TUdrColumnMapItem(5, UdrStruct.FieldType.INTEGER));
			ret.put("Creation", new TUdrColumnMapItem(6, UdrStruct.FieldType.DATE));
			ret.put("LastUpdate", new TUdrColumnMapItem(7, UdrStruct.FieldType.DATE));
			ret.put("ExternalId", new TUdrColumnMapItem(8, UdrStruct.FieldType.STRING));
			ret.put("PaymentServiceName", new TUdrColumnMapItem(9, UdrStruct.FieldType.STRING));
			return ret;
		}

		/**
		 * Reads source values by looking up column names in the destination map and casts them to
		 * the types the driver returns.
		 */
		public Object[] convertRow(UdrColumnMap destinationColumnMap, Object[] sourceRow) throws UdrException
		{

			Object[] dest = new Object[10];

			dest[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(sourceRow[destinationColumnMap
					.get("PaymentFormId").getColumnNumber()]));
			// IsActive equal to 1 gives IsDeleted false; any other value gives IsDeleted true.
			dest[1] = ((Integer) sourceRow[destinationColumnMap.get("IsActive").getColumnNumber()]).intValue() == 1 ? new Boolean(
					false) : new Boolean(true);
			// IsReadOnly has no column and is always false.
			dest[2] = new Boolean(false);
			String s1 = "";
			dest[3] = sourceRow[destinationColumnMap.get("Name").getColumnNumber()] != null ? sourceRow[destinationColumnMap
					.get("Name").getColumnNumber()].toString() : "";

			dest[4] = ((Integer) sourceRow[destinationColumnMap.get("IsChangeAllowed").getColumnNumber()]).intValue() == 0 ? new Boolean(
					false) : new Boolean(true);

			// Null text and integers are replaced by defaults: Name and ExternalId become an empty
			// string, and Type becomes -1.
			dest[5] = sourceRow[destinationColumnMap.get("Type").getColumnNumber()] != null ? ((Integer) sourceRow[destinationColumnMap
					.get("Type").getColumnNumber()]).intValue() : -1;

			dest[6] = (Date) sourceRow[destinationColumnMap.get("CREATION").getColumnNumber()];
			dest[7] = (Date) sourceRow[destinationColumnMap.get("LASTUPDATE").getColumnNumber()];
			dest[8] = sourceRow[destinationColumnMap.get("ExternalId").getColumnNumber()] == null ? ""
					: (String) sourceRow[destinationColumnMap.get("ExternalId").getColumnNumber()];
			// If the table has no CardPaymentService column, or its value is null,
			// PaymentServiceName is an empty string.
			if (destinationColumnMap.containsKey("CardPaymentService"))
			{
				if (sourceRow[destinationColumnMap.get("CardPaymentService").getColumnNumber()] != null)
					dest[9] = (String) sourceRow[destinationColumnMap.get("CardPaymentService").getColumnNumber()];
				else
					dest[9] = new String("");
			} else
				dest[9] = new String("");
			return dest;
		}
	}

	/**
	 * Reads only the PaymentFormId column into a one-field record for readPaymentFormByType.
	 */
	private static class TPaymentIdRovConverter implements UdrRowConverter
	{
		public UdrColumnMap convertColumnMap(UdrColumnMap sourceColumnMap)
		{
			UdrColumnMap ret = UdrFactory.createColumnMap();
			ret.put("PaymentFormId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			return ret;
		}

		public Object[] convertRow(UdrColumnMap destinationColumnMap, Object[] sourceRow) throws UdrException
		{
			Object[] dest = new Object[1];
			IUdrIdFactory ids = JCentralDbControllerFactory.getUdrIdFactory();
			dest[0] = ids.createFromInt(UdrFactory.getKeyIdAsInt(sourceRow[destinationColumnMap.get("PaymentFormId")
					.getColumnNumber()]));
			return dest;
		}
	}

	/**
	 * Reads only LastUpdate into a one-field record, used by paymentFormWrite for the existence
	 * check and the timestamp comparison.
	 */
	private static class TLastUpdateConverter implements UdrRowConverter
	{

		public UdrColumnMap convertColumnMap(UdrColumnMap sourceColumnMap)
		{
			UdrColumnMap dest = UdrFactory.createColumnMap();
			dest.put("LastUpdate", new TUdrColumnMapItem(0, UdrStruct.FieldType.DATE));
			return dest;
		}

		public Object[] convertRow(UdrColumnMap destinationColumnMap, Object[] sourceRow) throws UdrException
		{
			Object[] dest = new Object[1];
			dest[0] = (java.sql.Date) sourceRow[destinationColumnMap.get("LastUpdate").getColumnNumber()];
			return dest;
		}
	}

}
