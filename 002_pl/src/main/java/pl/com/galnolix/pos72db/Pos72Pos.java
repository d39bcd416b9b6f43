/*
 * Maps one Pos row onto the inherited elements map and reads Pos rows by number, by id or by type.
 * Records come from the readers or the constructors, go through updateStructure, and are persisted
 * with store. When PosId is unset, store asks the engine for its last-added-id SQL so that the id
 * produced by an insert can be put back on the object. Creation and LastUpdate are handled as
 * timestamp columns: both are passed when a row is inserted and only LastUpdate when one is
 * updated. Each reader wraps ESqlDbException in a plain Exception and releases the resource in a
 * finally block when releaseResource is true.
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
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pos72Pos extends SqlDbTable implements Cloneable {

	/**
	 * Timestamp columns passed to the insert builder; on update only tsFldsUpdate is passed, so
	 * Creation keeps its stored value.
	 */
	private String[] tsFlds = new String[] { "LastUpdate", "Creation" };
	private String[] idFlds = new String[] { "PosId" };
	private String[] tsFldsUpdate = new String[] { "LastUpdate" };
	private String tableName = "Pos";

	/**
	 * Returns only an active row with the given Number, or null if none matches.
	 */
	public static Pos72Pos wczytajWgNumeru(ISqlDbResource sqlDb, int posNumber, boolean releaseResource) throws Exception {
		try {

			String file_sql = "select * from Pos where Number = :dNumber and IsActive=1";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dNumber", posNumber));

			UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, file_sql, params, null, false);

			// A missing row yields null rather than an empty record, so callers must check for
			// null.
			return res == null ? null : new Pos72Pos(res);

		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource)
				sqlDb.release();
		}
	}

	public static Pos72Pos wczytajWgId(ISqlDbResource sqlDb, int posId, boolean releaseResource) throws Exception {
		try {

			// Unlike the lookup by number, this query does not filter on IsActive, so inactive
			// rows are found as well.
			String file_sql = "select * from Pos where PosId = :dPosId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dPosId", posId));

			UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, file_sql, params, null, false);

			return res == null ? null : new Pos72Pos(res);

		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource)
				sqlDb.release();
		}
	}

	/**
	 * Wczytuje listę POS-ów danego typu
	 */
	public static ArrayList<Pos72Pos> wczytajWgTypu(ISqlDbResource resource, int posType, boolean releaseResource) throws Exception {

		// An empty list is returned when no row has the given Type; rows come back in ascending
		// PosId order.
		ArrayList<Pos72Pos> posities = new ArrayList<>();
		try {

			String sql = "select * from Pos where Type = :dType order by PosId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dType", posType));

			UdrClosableIterator udrStruct = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);
			while (udrStruct.next()) {
				UdrStruct res = udrStruct.getCurrentValue();
				posities.add(new Pos72Pos(res));
			}
			udrStruct.close();

			return posities;
		} catch (ESqlDbException e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource)
				resource.release();
		}
	}

	public Pos72Pos() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72Pos(UdrStruct struct) {
		updateStructure(struct);
	}

	public void setPosId(int value) {
		setInteger("PosId", value);
	}

	/**
	 * Returns Integer rather than int so store can tell an unset id (null) from a real one.
	 */
	public Integer getPosId() {
		return getInteger("PosId");
	}

	public void setPosGroupId(int value) {
		setInteger("PosGroupId", value);
	}

	public int getPosGroupId() {
		return getInteger("PosGroupId");
	}

	public void setType(int value) {
		setInteger("Type", value);
	}

	public int getType() {
		return getInteger("Type");
	}

	public void setName(String value) {
		setString("Name", value);
	}

	public String getName() {
		return getString("Name");
	}

	public void setNumber(Integer value) {
		setInteger("Number", value);
	}

	public Integer getNumber() {
		return getInteger("Number");
	}

	public void setIsActive(Integer value) {
		setInteger("IsActive", value);
	}

	public Integer getIsActive() {
		return getInteger("IsActive");
	}

	public void setCreation(IDateTime value) {
		setDateTime("Creation", value);
	}

	public IDateTime getCreation() {
		return getDateTime("Creation");
	}

	public void setLastUpdate(IDateTime value) {
		setDateTime("LastUpdate", value);
	}

	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}

	public void setExternalId(String value) {
		setString("ExternalId", value);
	}

	public String getExternalId() {
		return getString("ExternalId");
	}

	private void updateStructure(UdrStruct struct) {
		elements = new HashMap<>();
		putInteger("PosId", struct);
		putInteger("PosGroupId", struct);
		putInteger("Type", struct);
		putString("Name", struct);
		putInteger("Number", struct);
		putInteger("IsActive", struct);
		putDateTime("Creation", struct);
		putDateTime("LastUpdate", struct);
		putString("ExternalId", struct);
		super.setChangeFlag();
	}

	public void store(boolean checkExisting, ISqlDbResource sqlDb, boolean releaseResource) throws ESqlDbException {
		try {
			String getLastIdSelect = "";
			// The last-id SQL is fetched only for a record without an id; otherwise the empty
			// string is passed to write.
			if (getPosId() == null) {
				getLastIdSelect = sqlDb.getLastAddedIdSql();
			}

			// -1 is the marker for "no id to apply"; it stays -1 on the update path, where write's
			// result is not kept.
			int last_inserted_id = -1;
			if (checkExisting) {
				ArrayList nparams = prepareParams(true);
				String file_sql = "select PosId from " + tableName + " where PosId = :dPosId";

				UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlDb, file_sql, nparams, null, false);
				boolean exists = res != null;
				if (exists) {
					// Creation's change flag is cleared before the update SQL is built, together
					// with passing only LastUpdate as a timestamp field.
					super.clearChangeFlag("Creation");
					file_sql = prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate);
					TSqlDbNamedFactory.write(sqlDb, file_sql, nparams, "", false);
				} else {
					String identityInsert = "";
					// Only on MS SQL Server is the identity-insert statement built by
					// prepareIdentityInsert put in front of the insert.
					if (sqlDb.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
						identityInsert = prepareIdentityInsert(tableName, idFlds, true);
					}
					file_sql = identityInsert + prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
					// The insert is sent with getLastIdSelect, and write's result is stored so an
					// id produced by the insert can be put on the object.
					last_inserted_id = TSqlDbNamedFactory.write(sqlDb, file_sql, prepareParams(false), getLastIdSelect, false);
				}
			} else {
				String identityInsert = "";
				if (sqlDb.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
					identityInsert = prepareIdentityInsert(tableName, idFlds, true);
				}
				String file_sql = identityInsert + prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
				last_inserted_id = TSqlDbNamedFactory.write(sqlDb, file_sql, prepareParams(false), getLastIdSelect, false);
			}

			super.clearChangeFlag();
			// The id is set after the change flags are cleared. Example: a new Pos with a null
			// PosId whose insert makes write return 17 gets setPosId(17), while an update keeps -1
			// and leaves PosId unchanged.
			if (last_inserted_id != -1) {
				setPosId(last_inserted_id);
			}
		} finally {
			if (releaseResource) {
				sqlDb.release();
			}
		}
	}

	@Override
	public Object clone() {
		Pos72Pos copy = new Pos72Pos();
		// The copy starts from an empty structure, and copyTo then fills its new map with this
		// record's elements, including PosId.
		super.copyTo(copy.elements);
		return copy;
	}

}
