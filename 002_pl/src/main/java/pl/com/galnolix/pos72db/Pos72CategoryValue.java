/*
 * Maps one row of the CategoryValue table onto the field map inherited from SqlDbTable, with typed
 * getters and setters for CategoryValueId, CategoryId, Name and ExternalId. Static methods build
 * named-parameter SQL through TSqlDbNamedFactory to delete a row by id, read one row by id or by
 * ExternalId, or read a category's rows into a map keyed by CategoryValueId. store writes the
 * object back by update or insert and then clears the change flag. Each database method takes a
 * close flag and, when it is true, releases the connection in a finally block, on success or
 * failure.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Klasa mapująca na rekord w tabeli CategoryValue
 */
public class Pos72CategoryValue extends SqlDbTable implements Cloneable {

	/**
	 * Passed to prepareInsertSqlSkipIdentityFields in store, and the next array to
	 * prepareUpdateSql; both are empty, so this table names no columns there.
	 */
	private String[] getdateFlds = {};
	private String[] getdateFldsUpdate = {};
	/**
	 * Key column list handed to the update, insert and identity-insert builders in store.
	 */
	private String[] idFlds = { "CategoryValueId" };
	private String tblName = "CategoryValue";

	/**
	 * Tworzy pusty obiekt
	 */
	public Pos72CategoryValue() {
		// An empty TBasicUdrStruct sends a new object through the same field registration as one
		// read from the database.
		this.updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Tworzy obiekt z danych zawartych w strukturze struct
	 */
	public Pos72CategoryValue(UdrStruct struct) {
		this.updateStructure(struct);
	}

	/**
	 * Ustawia wartość pola CategoryValueId
	 */
	public void setCategoryValueId(Integer value) {
		setInteger("CategoryValueId", value);
	}

	/**
	 * Pobiera wartość pola CategoryValueId
	 */
	public Integer getCategoryValueId() {
		return getInteger("CategoryValueId");
	}

	/**
	 * Ustawia wartość pola CategoryId
	 */
	public void setCategoryId(Integer value) {
		setInteger("CategoryId", value);
	}

	/**
	 * Pobiera wartość pola CategoryId
	 */
	public Integer getCategoryId() {
		return getInteger("CategoryId");
	}

	/**
	 * Ustawia wartość pola Name
	 */
	public void setName(String value) {
		setString("Name", value);
	}

	/**
	 * Pobiera wartość pola Name
	 */
	public String getName() {
		return getString("Name");
	}

	/**
	 * Pobiera wartość pola ExternalId
	 */
	public String getExternalId() {
		return getString("ExternalId");
	}

	/**
	 * Ustawia wartość pola ExternalId
	 */
	public void setExternalId(String value) {
		setString("ExternalId", value);
	}

	/**
	 * Uaktualnia parametry obiektu na podstawie danych zawartych w strukturze
	 * struct
	 */
	private void updateStructure(UdrStruct struct) {

		elements = new HashMap<>();

		this.putInteger("CategoryValueId", struct);
		this.putInteger("CategoryId", struct);
		this.putString("Name", struct);
		// ExternalId is the only field registered here with the extra true argument; what it
		// changes is defined in SqlDbTable.
		this.putString("ExternalId", struct, true);
		// The change flag is set once all fields are loaded; store clears it again with
		// clearChangeFlag after its writes succeed.
		super.setChangeFlag();

	}

	/**
	 * Usuwa rekordy w bazie danych odpowiadające id
	 */
	public static void usunWgId(ISqlDbResource conn, int id, boolean close) throws Exception {
		

		try {

			String SQL = "delete from CategoryValue where CategoryValueId = :dCategoryValueId";
			ArrayList mainParams = TSqlDbNamedFactory.createEmptyParamList();
			mainParams.add(TSqlDbNamedFactory.createParam("dCategoryValueId", id));
			// An empty string is passed where inserts pass last-id SQL, since a delete needs no
			// generated key; the returned value is ignored.
			TSqlDbNamedFactory.write(conn, SQL, mainParams, "", false);

		} catch (Throwable th) {

			// Any Throwable is rewrapped as a checked Exception with the original as cause; the
			// finally block below still runs.
			throw new Exception(th.getMessage(), th);

		} finally {

			if (close)
				conn.release();

		}

	}

	/**
	 * Czyta z bazy danych rekordy odpowiadające kryteriom
	 */
	public static Pos72CategoryValue wczytajWgId(ISqlDbResource conn, int id, boolean close) throws Exception {
		

		Pos72CategoryValue result = null;

		try {

			String SQL = "select * from CategoryValue where CategoryValueId = :dCategoryValueId";
			ArrayList mainParams = TSqlDbNamedFactory.createEmptyParamList();
			mainParams.add(TSqlDbNamedFactory.createParam("dCategoryValueId", id));
			// A null struct means no row matched, and the method then returns null instead of
			// throwing.
			UdrStruct dataStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, SQL, mainParams, null, false);
			if (dataStruct != null)
				result = new Pos72CategoryValue(dataStruct);

		} catch (Throwable th) {

			throw new Exception(th.getMessage(), th);

		} finally {

			if (close)
				conn.release();

		}

		return result;
	}

	/**
	 * Czyta z bazy danych rekordy odpowiadające kryteriom
	 */
	public static HashMap<Integer, Pos72CategoryValue> wczytajListeWgCategoryId(ISqlDbResource conn, int categoryId, 
			boolean close) throws Exception {
		

		// Created before the query, so a category with no rows returns an empty map rather than
		// null.
		HashMap<Integer, Pos72CategoryValue>  result = new HashMap<Integer, Pos72CategoryValue>();

		try {

			String SQL = "select * from CategoryValue where CategoryId = :dCategoryId";
			ArrayList mainParams = TSqlDbNamedFactory.createEmptyParamList();
			mainParams.add(TSqlDbNamedFactory.createParam("dCategoryId", categoryId));
			UdrClosableIterator  iter = TSqlDbNamedFactory.readIteratorWithRowConv(conn, SQL, mainParams, null, false);
			while (iter.next()) {
				Pos72CategoryValue tmp = new Pos72CategoryValue(iter.getCurrentValue());
				// Entries are keyed by CategoryValueId; a second row with the same id would
				// replace the first in the HashMap.
				result.put(tmp.getCategoryValueId(), tmp);
			}
			iter.close();

		} catch (Throwable th) {

			throw new Exception(th.getMessage(), th);

		} finally {

			if (close)
				conn.release();

		}

		return result;
	}

	
	
	/**
	 * Czyta z bazy danych rekordy odpowiadające kryteriom
	 */
	public static Pos72CategoryValue wczytajWgExternalId(ISqlDbResource conn, String externalId, boolean close) throws Exception {
		

		Pos72CategoryValue result = null;

		try {

			String SQL = "select * from CategoryValue where ExternalId = :dExternalId";
			ArrayList mainParams = TSqlDbNamedFactory.createEmptyParamList();
			mainParams.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
			UdrStruct dataStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, SQL, mainParams, null, false);
			if (dataStruct != null)
				result = new Pos72CategoryValue(dataStruct);

		} catch (Throwable th) {

			throw new Exception(th.getMessage(), th);

		} finally {

			if (close)
				conn.release();

		}

		return result;
		
	}
	
	
	/**
	 * Wstawia lub modyfikuje rekord w bazie danych
	 */
	public void store(boolean trySQLupdate, ISqlDbResource conn, boolean close) throws ESqlDbException {

		try {

			// With trySQLupdate true, store looks for an existing row and updates it or inserts;
			// with false it always inserts.
			if (trySQLupdate == true) {
				// Próba modyfikacji danych za pomocą SQL update
				ArrayList mainParams = this.prepareParams(true);
				// Sprawdza czy rekord istnieje
				String SQL = "select CategoryValueId from " + tblName + " where CategoryValueId = :dCategoryValueId";
				boolean exists = false;
				// The lookup runs only when an id is set; an object with a null CategoryValueId
				// goes straight to the insert branch.
				if (getCategoryValueId() != null) {
					// The parameter list built for the update also binds :dCategoryValueId in this
					// existence query.
					UdrStruct dataStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, SQL, mainParams, null, false);
					if (dataStruct != null)
						exists = true;
				}
				if (exists == true) {
					// Aktualizuje
					String updateSQL = prepareUpdateSql(true, tblName, idFlds, getdateFldsUpdate);
					TSqlDbNamedFactory.write(conn, updateSQL, mainParams, "", false);
				} else {
					// Wstawia
					String setIdentityOnOffSQL = "";
					ISqlDatabase.SqlEngineType engine = conn.getEngineType();
					// On MS SQL Server the text from prepareIdentityInsert is prepended to the
					// insert statement; other engines get an empty prefix.
					if (engine == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
						setIdentityOnOffSQL = this.prepareIdentityInsert(tblName, idFlds, true);
					// When isIdentityToRead is false an empty string replaces
					// conn.getLastAddedIdSql(), so no generated id is requested.
					boolean readLastAddedID = isIdentityToRead(tblName, idFlds);
					int result = TSqlDbNamedFactory.write(conn, 
							setIdentityOnOffSQL + prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds),
							prepareParams(false), readLastAddedID ? conn.getLastAddedIdSql() : "", false);
					// A result of -1 leaves the id as it was; any other value becomes
					// CategoryValueId, e.g. result 57 sets it to 57.
					if (result != -1) {
						this.setCategoryValueId(result);
					}
				}
			} else {
				// Wstawia dane za pomocą SQL insert
				String setIdentityOnOffSQL = "";
				ISqlDatabase.SqlEngineType engine = conn.getEngineType();
				if (engine == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
					setIdentityOnOffSQL = this.prepareIdentityInsert(tblName, idFlds, true);
				boolean readLastAddedID = isIdentityToRead(tblName, idFlds);
				int result = TSqlDbNamedFactory.write(conn,
						setIdentityOnOffSQL + prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds),
						prepareParams(false), readLastAddedID ? conn.getLastAddedIdSql() : "", false);
				if (result != -1)
					this.setCategoryValueId(result);
			}

			// Wyzerowuje flagę zmian danych w elementach
			clearChangeFlag();
		} finally {

			// There is no catch, so an ESqlDbException from any write propagates, clearChangeFlag
			// is skipped, and the connection is still released when close is true.
			if (close)
				conn.release();

		}

	}

	/**
	 * Klonuje element
	 */
	public Object clone() {
		Pos72CategoryValue res = new Pos72CategoryValue();
		// The empty constructor has already built res.elements, which copyTo then fills from this
		// object's fields.
		super.copyTo(res.elements);
		return res;
	}

}
