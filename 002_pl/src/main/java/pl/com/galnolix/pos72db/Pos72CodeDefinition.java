/*
 * Maps one row of the CodeDefinition table onto SqlDbTable's field map, with accessors for its
 * nine columns, and offers static queries on that table. Lookups return a CDId for an ExternalId,
 * one row by CDId, a count of rows whose LastUpdate is later than a given time, or an iterator
 * over those rows with a TMultisetRowConverter attached that carries the matching
 * CodeDefinitionElement rows. usun deactivates a row instead of deleting it, and store inserts or
 * updates the row, then clears the change flag. Most methods release the connection in a finally
 * block when close is true; the two LastUpdate queries hand close to the factory call instead.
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
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Klasa mapująca na rekord w tabeli CodeDefinition
 */
public class Pos72CodeDefinition extends SqlDbTable implements Cloneable {

	public static final int typdkTowar = 0;

	private String[] idFlds = { "CDId" };
	/**
	 * Passed to prepareUpdateSql in store, while inserts pass getdateFldsInsert, which also lists
	 * Creation.
	 */
	private String[] getdateFlds = { "LastUpdate" };
	private String[] getdateFldsInsert = { "Creation", "LastUpdate" };
	private String tblName = "CodeDefinition";

	/**
	 * Zwraca CDId rekordu o podanym ExternalId lub null
	 */
	public static Integer checkByExternalId(ISqlDbResource conn, String externalId, boolean close) throws Exception {

		Integer result = null;

		try {

			String SQL = "select * from CodeDefinition where ExternalId = :dExternalId";
			ArrayList mainParams = TSqlDbNamedFactory.createEmptyParamList();
			mainParams.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
			UdrStruct dataStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, SQL, mainParams, null, false);
			// Both a row and a non-null CDId are required; getKeyIdAsInt then converts the stored
			// key object, and any other case returns null.
			if ((dataStruct != null) && (dataStruct.getFieldObjectValue("CDId") != null))
				result = UdrFactory.getKeyIdAsInt(dataStruct.getFieldObjectValue("CDId"));

		} catch (Throwable th) {

			throw new Exception(th.getMessage(), th);

		} finally {

			if (close)
				conn.release();

		}

		return result;

	}

	/**
	 * Dezaktywuje (IsActive = 0) rekord w bazie danych odpowiadający id
	 */
	public static void usun(ISqlDbResource conn, int id, boolean close) throws Exception {

		try {

			// The row stays in the table with IsActive set to 0, so wczytajWgId still finds it by
			// CDId.
			String SQL = "update CodeDefinition set IsActive = 0 where CDId = :dId";
			ArrayList mainParams = TSqlDbNamedFactory.createEmptyParamList();
			mainParams.add(TSqlDbNamedFactory.createParam("dId", id));
			TSqlDbNamedFactory.write(conn, SQL, mainParams, "", false);

		} catch (Throwable th) {

			throw new Exception(th.getMessage(), th);

		} finally {

			if (close)
				conn.release();

		}

	}

	/**
	 * Tworzy pusty obiekt
	 */
	public Pos72CodeDefinition() {
		// An empty struct runs the same field registration as a row read from the database.
		this.updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Tworzy obiekt z danych zawartych w strukturze struct
	 */
	public Pos72CodeDefinition(UdrStruct struct) {
		this.updateStructure(struct);
	}

	/**
	 * Ustawia wartość pola CDId
	 */
	public void setCDId(Integer value) {
		setInteger("CDId", value);
	}

	/**
	 * Pobiera wartość pola CDId
	 */
	public Integer getCDId() {
		return getInteger("CDId");
	}

	/**
	 * Ustawia wartość pola Type
	 */
	public void setType(int value) {
		setInteger("Type", value);
	}

	/**
	 * Pobiera wartość pola Type
	 */
	public int getType() {
		return getInteger("Type");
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
	 * Ustawia wartość pola DateFrom
	 */
	public void setDateFrom(IDateTime value) {
		setDateTime("DateFrom", value);
	}

	/**
	 * Pobiera wartość pola DateFrom
	 */
	public IDateTime getDateFrom() {
		return getDateTime("DateFrom");
	}

	/**
	 * Ustawia wartość pola DateUntil
	 */
	public void setDateUntil(IDateTime value) {
		setDateTime("DateUntil", value);
	}

	/**
	 * Pobiera wartość pola DateUntil
	 */
	public IDateTime getDateUntil() {
		return getDateTime("DateUntil");
	}

	/**
	 * Ustawia wartość pola IsActive
	 */
	public void setIsActive(int value) {
		setInteger("IsActive", value);
	}

	/**
	 * Pobiera wartość pola IsActive
	 */
	public int getIsActive() {
		return getInteger("IsActive");
	}

	/**
	 * Ustawia wartość pola Creation
	 */
	public void setCreation(IDateTime value) {
		setDateTime("Creation", value);
	}

	/**
	 * Pobiera wartość pola Creation
	 */
	public IDateTime getCreation() {
		return getDateTime("Creation");
	}

	/**
	 * Ustawia wartość pola LastUpdate
	 */
	public void setLastUpdate(IDateTime value) {
		setDateTime("LastUpdate", value);
	}

	/**
	 * Pobiera wartość pola LastUpdate
	 */
	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}

	/**
	 * Ustawia wartość pola ExternalId
	 */
	public void setExternalId(String value) {
		setString("ExternalId", value);
	}

	/**
	 * Pobiera wartość pola ExternalId
	 */
	public String getExternalId() {
		return getString("ExternalId");
	}

	/**
	 * Uaktualnia parametry obiektu na podstawie danych zawartych w strukturze
	 * struct
	 */
	private void updateStructure(UdrStruct struct) {

		elements = new HashMap<>();

		this.putInteger("CDId", struct);
		// Type and IsActive are registered with a false third argument, unlike the other fields;
		// its effect is defined in SqlDbTable.
		this.putInteger("Type", struct, false);
		this.putString("Name", struct);
		this.putDateTime("DateFrom", struct);
		this.putDateTime("DateUntil", struct);
		this.putInteger("IsActive", struct, false);
		this.putDateTime("Creation", struct);
		this.putDateTime("LastUpdate", struct);
		this.putString("ExternalId", struct);
		// The change flag is set after all nine fields are loaded; store clears it after its
		// writes.
		super.setChangeFlag();

	}

	/**
	 * Czyta z bazy danych rekordy odpowiadające kryteriom
	 */
	public static Pos72CodeDefinition wczytajWgId(ISqlDbResource conn, int id, boolean close) throws Exception {

		Pos72CodeDefinition result = null;

		try {

			String SQL = "select * from CodeDefinition where CDId = :dCDId";
			ArrayList mainParams = TSqlDbNamedFactory.createEmptyParamList();
			mainParams.add(TSqlDbNamedFactory.createParam("dCDId", id));
			UdrStruct dataStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, SQL, mainParams, null, false);
			if (dataStruct != null)
				result = new Pos72CodeDefinition(dataStruct);

		} catch (ESqlDbException exc) {

			// Only ESqlDbException is caught and rewrapped with a prefixed message; other
			// exceptions pass through unchanged, and the finally block still runs.
			throw new Exception("[Pcm72CodeDefinition.odczytaj] " + exc.getMessage(), exc);

		} finally {

			if (close)
				conn.release();

		}

		return result;

	}

	/**
	 * Czyta z bazy danych rekordy odpowiadające kryteriom
	 */
	public static UdrClosableIterator wczytajWgLastUpdate(ISqlDbResource conn, IDateTime lastUpdate, boolean close)
			throws Exception {

		try {

			IDateTime lastUpdate2 = lastUpdate;
			// A null lastUpdate is replaced by the time built from 1L, so the query always binds a
			// date value.
			if (lastUpdate2 == null)
				lastUpdate2 = TDateTimeFactory.createDateTime(1L);

			String SQL = "select * from CodeDefinition where LastUpdate > :dLastUpdate order by CDId";
			// Both queries filter on the same LastUpdate condition and are ordered by CDId
			// (elements also by Ordinal), so element rows arrive in the same CDId order as the
			// definitions they belong to.
			String SQL2 = "select * from CodeDefinitionElement where CDId in (select CDId from CodeDefinition where LastUpdate > :dLastUpdate) order by CDId, Ordinal";

			String[] keyFlds = { "CDId" };

			ArrayList mainParams = TSqlDbNamedFactory.createEmptyParamList();
			mainParams.add(TSqlDbNamedFactory.createParam("dLastUpdate", lastUpdate2));

			TMultisetRowConverter converter = new TMultisetRowConverter();
			// Sets CDId as the converter's key field, the column both result sets share.
			converter.setKeyFields(keyFlds);
			// The element iterator is opened first, with close false, and registered under the
			// name CodeDefinitionElement; only the outer read receives the caller's close flag.
			converter.addExtIterator("CodeDefinitionElement",
					TSqlDbNamedFactory.readIteratorWithRowConv(conn, SQL2, mainParams, null, false));

			// The iterator is returned still open for the caller to walk and close; close is
			// handed to the factory rather than handled in a finally block here.
			return TSqlDbNamedFactory.readIteratorWithRowConv(conn, SQL, mainParams, converter, close);

		} catch (Throwable th) {

			// Any failure is rethrown as ESqlDbException carrying only the message text.
			throw new ESqlDbException(th.getMessage());

		}

	}

	/**
	 * Zwraca liczbę rekordów zmienionych po lastUpdate
	 */
	public static int iloscWgLastUpdate(ISqlDbResource conn, IDateTime lastUpdate, boolean close) throws Exception {

		// Stays 0 when no row comes back or the ilosc column is absent or null.
		int result = 0;

		try {

			IDateTime lastUpdate2 = lastUpdate;
			if (lastUpdate2 == null)
				lastUpdate2 = TDateTimeFactory.createDateTime(1L);

			String SQL = "select count(*) as ilosc from CodeDefinition where LastUpdate > :dLastUpdate";
			ArrayList mainParams = TSqlDbNamedFactory.createEmptyParamList();
			mainParams.add(TSqlDbNamedFactory.createParam("dLastUpdate", lastUpdate2));
			// close is passed to the read itself, since this method has no finally block.
			UdrStruct dataStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, SQL, mainParams, null, close);
			if (dataStruct != null) {
				if ((dataStruct.hasField("ilosc")) && (dataStruct.getFieldObjectValue("ilosc") != null))
					result = UdrFactory.getKeyIdAsInt(dataStruct.getFieldObjectValue("ilosc"));
			}

		} catch (Throwable th) {

			throw new ESqlDbException(th.getMessage());

		}

		return result;
	}

	/**
	 * Wstawia lub modyfikuje rekord w bazie danych
	 */
	public void store(boolean trySQLupdate, ISqlDbResource conn, boolean close) throws ESqlDbException {

		try {

			// With trySQLupdate true the row is looked up by CDId and updated or inserted; with
			// false it is inserted directly.
			if (trySQLupdate == true) {
				// Próba modyfikacji danych za pomocą SQL update
				ArrayList mainParams = this.prepareParams(false);
				// Sprawdza czy rekord istnieje
				String SQL = "select CDId from " + tblName + " where CDId = :dCDId";
				boolean exists = false;
				// Unlike Pos72CategoryValue.store, the lookup runs even when CDId is null;
				// standard SQL equality with null matches no row, so such an object is inserted.
				UdrStruct dataStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(conn, SQL, mainParams, null, false);
				if (dataStruct != null)
					exists = true;
				if (exists == true) {
					// Aktualizuje
					String updateSQL = prepareUpdateSql(true, tblName, idFlds, getdateFlds);
					TSqlDbNamedFactory.write(conn, updateSQL, mainParams, "", false);
				} else {
					// Wstawia
					String insertSQL = prepareInsertSqlSkipIdentityFields(tblName, getdateFldsInsert, idFlds);
					String setIdentityOnOffSQL = "";
					ISqlDatabase.SqlEngineType engine = conn.getEngineType();
					// On MS SQL Server the prepareIdentityInsert text is prepended to the insert;
					// other engines get an empty prefix.
					if (engine == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
						setIdentityOnOffSQL = this.prepareIdentityInsert(tblName, idFlds, true);
					// conn.getLastAddedIdSql() is always passed here, whereas Pos72CategoryValue
					// consults isIdentityToRead first.
					int result = TSqlDbNamedFactory.write(conn, setIdentityOnOffSQL + insertSQL, prepareParams(false),
							conn.getLastAddedIdSql(), false);
					if (result != -1) {
						// A CDId already on the object is kept; only a null id takes the result,
						// e.g. result 12 gives CDId 12 when it was null but leaves an existing 5
						// as 5.
						if (this.getCDId() == null)
							this.setCDId(result);
					}
				}
			} else {
				// Wstawia dane za pomocą SQL insert
				String insertSQL = prepareInsertSqlSkipIdentityFields(tblName, getdateFldsInsert, idFlds);
				String setIdentityOnOffSQL = "";
				ISqlDatabase.SqlEngineType engine = conn.getEngineType();
				if (engine == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
					setIdentityOnOffSQL = this.prepareIdentityInsert(tblName, idFlds, true);
				int result = TSqlDbNamedFactory.write(conn, setIdentityOnOffSQL + insertSQL, prepareParams(false),
						conn.getLastAddedIdSql(), false);
				if (result != -1) {
					// Same rule as in the update branch: -1 or an existing CDId leaves the id
					// unchanged.
					if (this.getCDId() == null)
						this.setCDId(result);
				}
			}

			// Wyzerowuje flagę zmian danych w elementach
			clearChangeFlag();
		} finally {

			// With no catch, an ESqlDbException skips clearChangeFlag but the connection is still
			// released when close is true.
			if (close)
				conn.release();

		}

	}

	/**
	 * Klonuje element
	 */
	public Object clone() {
		Pos72CodeDefinition res = new Pos72CodeDefinition();
		// res.elements exists from the empty constructor; copyTo fills it from this object's
		// fields.
		super.copyTo(res.elements);
		return res;
	}

}
