/*
 * Maps rows of the Category table, keyed by CategoryId, onto the name-to-value map inherited from
 * SqlDbTable. Static readers can look a category up by id or ExternalId, list all or only active
 * ones, or count rows changed since a given time. Each reader builds objects through the UdrStruct
 * constructor, which rebuilds the map in updateStructure and sets the change flag. store updates
 * or inserts the object, adopts a generated CategoryId where the engine reports one, and clears
 * the change flag. Every database method here releases the resource in finally when bCloseConn is
 * true.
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

public class Pos72Category extends SqlDbTable implements Cloneable {

	/**
	 * Timestamp columns handed to the insert builder, while updates refresh only the columns in
	 * getdateFldsUpdate.
	 */
	private String[] getdateFlds = { "Creation", "LastUpdate" };
	private String[] getdateFldsUpdate = { "LastUpdate" };
	private String[] idFlds = { "CategoryId" };
	private String tblName = "Category";

	public Pos72Category() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72Category(UdrStruct udr) {
		updateStructure(udr);
	}

	public void setCategoryId(Integer value) {
		setInteger("CategoryId", value);
	}

	public Integer getCategoryId() {
		return getInteger("CategoryId");
	}

	public void setIsActive(int value) {
		setInteger("IsActive", value);
	}

	public int getIsActive() {
		return getInteger("IsActive");
	}

	public void setName(String value) {
		setString("Name", value);
	}

	public String getName() {
		return getString("Name");
	}

	public String getExternalId() {
		return getString("ExternalId");
	}

	public void setExternalId(String value) {
		setString("ExternalId", value);
	}

	public IDateTime getCreation() {
		return getDateTime("Creation");
	}

	public void setCreation(IDateTime value) {
		setDateTime("Creation", value);
	}

	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}

	public void setLastUpdate(IDateTime value) {
		setDateTime("LastUpdate", value);
	}

	private void updateStructure(UdrStruct udr) {
		// The map holds exactly these six columns, so a column added to the table needs an entry
		// here and accessors above.
		elements = new HashMap<>();
		putInteger("CategoryId", udr);
		putInteger("IsActive", udr);
		putString("Name", udr);
		putString("ExternalId", udr, true);
		putDateTime("Creation", udr);
		putDateTime("LastUpdate", udr);
		super.setChangeFlag();
	}

	public static Pos72Category wczytajWgId(ISqlDbResource db_resource, int category_id, boolean bCloseConn) {
		// Returned as null both when no row matches and when the read throws ESqlDbException,
		// which is swallowed below, so callers cannot tell the two cases apart.
		Pos72Category categ = null;
		try {
			String sql = "select * from Category where CategoryId = :dCategoryId";

			ArrayList par_list = TSqlDbNamedFactory.createEmptyParamList();
			par_list.add(TSqlDbNamedFactory.createParam("dCategoryId", category_id));

			UdrStruct categ_rst = TSqlDbNamedFactory.readStructOrNullWithRowConv(db_resource, sql, par_list, null, false);
			if (categ_rst != null)
				categ = new Pos72Category(categ_rst);
		} catch (ESqlDbException ex) {
			// błąd odczytu - zwracamy to, co udało się odczytać
		} finally {
			if (bCloseConn)
				db_resource.release();
		}

		return categ;
	}

	public static ArrayList<Pos72Category> wczytajListe(ISqlDbResource db_resource, boolean active_only, boolean bCloseConn)
			throws Exception {
		ArrayList<Pos72Category> itm_list = new ArrayList<Pos72Category>();
		try {
			// Both queries order by CategoryId, so the list comes back in ascending id order;
			// active_only keeps only rows with IsActive=1.
			String sql = "select * from Category order by CategoryId";
			if (active_only)
				sql = "select * from Category where IsActive=1 order by CategoryId";

			UdrClosableIterator udri = TSqlDbNamedFactory.readIteratorWithRowConv(db_resource, sql,
					TSqlDbNamedFactory.createEmptyParamList(), null, false);
			// Each row becomes its own object, and an empty table yields an empty list rather than
			// null.
			while (udri.next()) {
				itm_list.add(new Pos72Category(udri.getCurrentValue()));
			}
			udri.close();
		} catch (Throwable ex) {
			// Any failure is rethrown as a plain Exception with the original message and cause.
			throw new Exception(ex.getMessage(), ex);
		} finally {
			if (bCloseConn)
				db_resource.release();
		}

		return itm_list;
	}

	public static int countSinceLastUpdate(ISqlDbResource db_resource, IDateTime last_update, boolean bCloseConn)
			throws ESqlDbException {
		// ustawianie początkowych i bieżących wartości zmiennych
		int ile = 0;
		// Prefix for the error message, extended with the controller description so that a failure
		// names the database it came from.
		String orig_caller = "[Pos72Category.countSinceLastUpdate]";

		orig_caller += db_resource.getDbControllerDescription();
		try {
			// The >= comparison also counts rows whose LastUpdate equals last_update exactly, so a
			// row updated at 10:00:00 counts for a last_update of 10:00:00.
			String sql = "select Count(*) as Ile from Category where LastUpdate>=:dLastUpdate";

			ArrayList par_list = TSqlDbNamedFactory.createEmptyParamList();
			par_list.add(TSqlDbNamedFactory.createParam("dLastUpdate", last_update));

			UdrStruct tdb_rst = TSqlDbNamedFactory.readStructOrNullWithRowConv(db_resource, sql, par_list, null, false);
			ile = tdb_rst.getFieldIntegerValue("Ile");

			return ile;
		} catch (Throwable ex) {
			// Any failure, including a null struct, surfaces as ESqlDbException with this fixed
			// text only, and the original exception is not attached.
			throw new ESqlDbException(orig_caller + "Wystąpił błąd przy odczycie ilości grup kategorii z bazy");
		} finally {
			if (bCloseConn)
				db_resource.release();
		}
	}

	public static Pos72Category wczytajWgExternalId(ISqlDbResource db_resource, String external_id, boolean bCloseConn) {
		// Defaults to active categories only.
		return wczytajWgExternalId(db_resource, external_id, true, bCloseConn);
	}

	public static Pos72Category wczytajWgExternalId(ISqlDbResource db_resource, String external_id, boolean active_only,
			boolean bCloseConn) {
		Pos72Category categ = null;
		try {
			String sql = "select * from Category where ExternalId = :dExternalId";
			// The IsActive filter is appended before ORDER BY, which must come last; ordering by
			// CategoryId fixes which row comes first when several categories share one ExternalId.
			if (active_only)
				sql += " and IsActive = 1";
			sql += " order by CategoryId";

			ArrayList par_list = TSqlDbNamedFactory.createEmptyParamList();
			par_list.add(TSqlDbNamedFactory.createParam("dExternalId", external_id));

			UdrStruct categ_rst = TSqlDbNamedFactory.readStructOrNullWithRowConv(db_resource, sql, par_list, null, false);
			if (categ_rst != null)
				categ = new Pos72Category(categ_rst);
		} catch (ESqlDbException ex) {
			// błąd odczytu - zwracamy to, co udało się odczytać
		} finally {
			if (bCloseConn)
				db_resource.release();
		}

		return categ;
	}

	public void store(boolean bCheckExisting, ISqlDbResource db_resource, boolean bCloseConn) throws ESqlDbException {
		try {
			int id = -1;
			if (bCheckExisting) {
				ArrayList par_list = prepareParams(true);
				String sql = "select CategoryId from " + tblName + " where CategoryId = :dCategoryId";

				boolean bExists = false;
				// With no CategoryId set, the lookup is skipped and the object goes to the insert
				// branch.
				if (getCategoryId() != null) {
					UdrStruct curr_rst = TSqlDbNamedFactory.readStructOrNullWithRowConv(db_resource, sql, par_list, null, false);
					if (curr_rst != null)
						bExists = true;
				}

				if (bExists) {
					// Creation's change flag is cleared before the update is built, and LastUpdate
					// is named as the timestamp to refresh.
					clearChangeFlag("Creation");
					sql = prepareUpdateSql(true, tblName, idFlds, getdateFldsUpdate);
					TSqlDbNamedFactory.write(db_resource, sql, par_list, "", false);
				} else {
					String identityInsert = "";
					if (db_resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
						identityInsert = prepareIdentityInsert(tblName, idFlds, true);

					sql = identityInsert + prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);

					// The base class decides whether a generated id should be read back; when it
					// should not, an empty id query is passed to write.
					boolean sync_last_id = super.isIdentityToRead(tblName, idFlds);
					id = TSqlDbNamedFactory.write(db_resource, sql, prepareParams(false),
							sync_last_id ? db_resource.getLastAddedIdSql() : "", false);
					// -1 leaves CategoryId unchanged, while any other value, e.g. 12, becomes the
					// object's id.
					if (id != -1)
						setCategoryId(id);
				}
			} else {
				String identityInsert = "";
				if (db_resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
					identityInsert = prepareIdentityInsert(tblName, idFlds, true);
				String sql = identityInsert + prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);

				boolean sync_last_id = super.isIdentityToRead(tblName, idFlds);
				id = TSqlDbNamedFactory.write(db_resource, sql, prepareParams(false),
						sync_last_id ? db_resource.getLastAddedIdSql() : "", false);
				if (id != -1)
					setCategoryId(id);
			}
			// Cleared only after a write that did not throw.
			clearChangeFlag();
		} finally {
			if (bCloseConn)
				db_resource.release();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object clone() {
		// The copy starts from an empty struct, and copyTo then fills its map from this object's
		// entries.
		Pos72Category itm = new Pos72Category();
		super.copyTo(itm.elements);

		return itm;
	}
}
