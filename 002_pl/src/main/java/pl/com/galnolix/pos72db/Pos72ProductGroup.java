/*
 * Maps ProductGroup rows onto the inherited field map. It loads groups by GroupId, by ExternalId,
 * or as all groups marked for label printing, and asUdrStruct exports the fields with an added
 * IsDeleted flag derived from IsActive. store either updates an existing GroupId or inserts a row,
 * optionally writing the generated GroupId back into the instance. The two single-group readers
 * swallow database errors and return null, so null means either not found or failed.
 * wczytajDoWydrukuEtykiet never releases the resource, while the other methods release it only
 * when closeResource is true.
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
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Struktura tabeli ProductGroup - grupy towarow
 *
 */

public class Pos72ProductGroup extends SqlDbTable implements Cloneable {

	/**
	 * Set to "ProductGroup" by both constructors and used by store to build every statement.
	 */
	private String tblName;

	/** Tablica z nazwami pol, ktorych wartosc ma byc ustawiana przez baze */
	private String[] getdateFlds = new String[]{"Creation","LastUpdate"};
	/** Tablica z nazwami pol, ktorych wartosc ma byc ustawiana przez baze przy UPDATE*/
	private String[] getdateFldsUpdate = new String[]{"LastUpdate"};

	/** Pola klucza glownego*/
	private String[] idFlds = new String[]{"GroupId"};

	/**
	 * Tworzy instancje struktury na podstawie podanej struktury
	 * @param struct struktura, na podstawie ktorej ma zostac utworzona zawartosc tabeli
	 */
	public Pos72ProductGroup(UdrStruct struct) {
		this.tblName = "ProductGroup";
		updateStructure(struct);
	}

	/**
	 * Tworzy pusta instancje struktury
	 */
	public Pos72ProductGroup() {
		this.tblName = "ProductGroup";
		TBasicUdrStruct struct = new TBasicUdrStruct();
		updateStructure(struct);
	}

	public void setGroupId(Integer value) {
		setInteger("GroupId", value);
	}

	public Integer getGroupId() {
		return getInteger("GroupId");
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

	public void setGroupType(Integer value) {
		setInteger("GroupType", value);
	}

	public Integer getGroupType() {
		return getInteger("GroupType");
	}

	public void setGroupLevel(Integer value) {
		setInteger("GroupLevel", value);
	}

	public Integer getGroupLevel() {
		return getInteger("GroupLevel");
	}

	public void setCustomerAge(Integer value) {
		setInteger("CustomerAge", value);
	}

	public Integer getCustomerAge() {
		return getInteger("CustomerAge");
	}

	public void setQuantityRequired(Integer value) {
		setInteger("QuantityRequired", value);
	}

	public Integer getQuantityRequired() {
		return getInteger("QuantityRequired");
	}

	public void setWeightRequired(Integer value) {
		setInteger("WeightRequired", value);
	}

	public Integer getWeightRequired() {
		return getInteger("WeightRequired");
	}

	public void setSerialNumberRequired(Integer value) {
		setInteger("SerialNumberRequired", value);
	}

	public Integer getSerialNumberRequired() {
		return getInteger("SerialNumberRequired");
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

	public Integer getHiddenOnPanels() {
		return getInteger("HiddenOnPanels");
	}

	public void setHiddenOnPanels(Integer value) {
		setInteger("HiddenOnPanels", value);
	}

	public Integer getHiddenOnBiller() {
		return getInteger("HiddenOnBiller");
	}

	public void setHiddenOnBiller(Integer value) {
		setInteger("HiddenOnBiller", value);
	}

	public Integer getPrintLabel() {
		return getInteger("PrintLabel");
	}

	public void setPrintLabel(Integer value) {
		setInteger("PrintLabel", value);
	}

	/**
	 * Replaces the field map with the fifteen columns read from the struct. HiddenOnPanels,
	 * HiddenOnBiller and PrintLabel use the three-argument putInteger overload, unlike the other
	 * fields. The method then sets the change flag that store clears.
	 */
	private void updateStructure(UdrStruct stru) {

		elements = new HashMap<>();
		putInteger("GroupId", stru);
		putInteger("IsActive", stru);
		putString("Name", stru);
		putInteger("GroupType", stru);
		putInteger("GroupLevel", stru);
		putInteger("CustomerAge", stru);
		putInteger("QuantityRequired", stru);
		putInteger("WeightRequired", stru);
		putInteger("SerialNumberRequired", stru);
		putString("ExternalId", stru);
		putDateTime("Creation", stru);
		putDateTime("LastUpdate", stru);
		putInteger("HiddenOnPanels", stru, true);
		putInteger("HiddenOnBiller", stru, true);
		putInteger("PrintLabel", stru, true);

		super.setChangeFlag();
	}

	/**
	 * Builds a new struct instead of returning the field map, and adds IsDeleted, a value that is
	 * not among the stored columns.
	 */
	public UdrStruct asUdrStruct() {

		TBasicUdrStruct struct = new TBasicUdrStruct();

		struct.addIntegerValue("GroupId", getGroupId());
		struct.addIntegerValue("IsActive", getIsActive());
		// Any IsActive other than 1, such as 0 or 2, exports IsDeleted as true.
		struct.addBooleanValue("IsDeleted", getIsActive() != 1);

		struct.addStringValue("Name", getName());
		struct.addIntegerValue("GroupType", getGroupType());
		struct.addIntegerValue("GroupLevel", getGroupLevel());
		struct.addIntegerValue("CustomerAge", getCustomerAge());
		struct.addIntegerValue("QuantityRequired", getQuantityRequired());
		struct.addIntegerValue("WeightRequired", getWeightRequired());
		struct.addIntegerValue("SerialNumberRequired", getSerialNumberRequired());
		struct.addStringValue("ExternalId", getExternalId());
		// Dates are exported through getTime on the stored IDateTime values.
		struct.addDateValue("Creation", getCreation().getTime());
		struct.addDateValue("LastUpdate", getLastUpdate().getTime());
		struct.addIntegerValue("HiddenOnPanels", getHiddenOnPanels());
		struct.addIntegerValue("HiddenOnBiller", getHiddenOnBiller());
		struct.addIntegerValue("PrintLabel", getPrintLabel());

		return struct;
	}
	
	/**
	 * Returns null both when no row has this GroupId and when the query throws ESqlDbException;
	 * the resource is still released when closeResource is true.
	 */
	public static Pos72ProductGroup wczytajWgId(ISqlDbResource res, int groupId, boolean closeResource) 
	{
		Pos72ProductGroup grupa = null;
		
		try {
			
			String qry = "select * from ProductGroup where GroupId = :dGroupId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dGroupId", groupId));
			
			UdrStruct resultStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, qry, params, null, false);
			if(resultStruct != null)
				grupa = new Pos72ProductGroup(resultStruct);
				
		} catch (ESqlDbException e) {
			// blad bazy nie jest zglaszany - zwracany jest null
			
		} finally {
			
			if(closeResource) {
				
				res.release();
			
			}
		}
		
		return grupa;
	}
	
	/**
	 * Keyed by GroupId. The caller keeps ownership of res because it is never released here, and
	 * database and struct errors propagate to the caller.
	 */
	public static HashMap<Integer, Pos72ProductGroup> wczytajDoWydrukuEtykiet(ISqlDbResource res) throws ESqlDbException, UdrException {

		HashMap<Integer, Pos72ProductGroup> grupy = new HashMap<>();

		UdrClosableIterator itr = null;

		try {

			// grupy oznaczone do wydruku etykiet
			final String sql = "SELECT * FROM ProductGroup WHERE PrintLabel = 1" ;

			ArrayList params = null;

			// The query has no placeholders, so the empty list is all it needs.
			params = TSqlDbNamedFactory.createEmptyParamList();

			itr = TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, null, false);

			while(itr.next()) {

				UdrStruct result = itr.getCurrentValue();
				Pos72ProductGroup grupa = new Pos72ProductGroup(result);
				
				grupy.put(grupa.getGroupId(), grupa);
			}
		} finally {

			if(itr != null) { itr.close(); }
			
		}

		return grupy;

	}

	/**
	 * Wczytuje pojedyncza tabele
	 * @param res zasob bazy danych
	 * @param externalId id z zewnetrzznego systemu
	 * @param closeResource czy zwolnic zasob po zakonczeniu
	 * @return instancja wskazanej tabeli
	 */
	public static Pos72ProductGroup wczytajWgExternalId(ISqlDbResource res, String externalId, boolean closeResource) 
	{
		// Shortcut that reads only active groups.
		return wczytajWgExternalId(res, externalId, true, closeResource);
	}

	/**
	 * Wczytuje pojedyncza tabele
	 * @param res zasob bazy danych
	 * @param externalId id z zewnetrzznego systemu
	 * @param activeOnly czy wczytywac tylko aktywne grupy
	 * @param closeResource czy zwolnic zasob po zakonczeniu
	 * @return instancja wskazanej tabeli
	 */
	public static Pos72ProductGroup wczytajWgExternalId(ISqlDbResource res, String externalId, boolean activeOnly, boolean closeResource) 
	{
		Pos72ProductGroup grupa = null;

		try {

			String qry = "select * from ProductGroup where ExternalId = :dExternalId";
			if (activeOnly) {
				qry += " and IsActive = 1";
			}

			// Ordering by GroupId makes the row order fixed when several groups share one
			// ExternalId.
			qry += " order by GroupId"; 

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));

			UdrStruct resultStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, qry, params, null, false);
			if(resultStruct != null)
				grupa = new Pos72ProductGroup(resultStruct);

		} catch (ESqlDbException e) {
			// blad bazy nie jest zglaszany - zwracany jest null

		} finally {

			if(closeResource) {

				res.release();

			}
		}

		return grupa;
	}
	
	
	/**
	 * Zapisuje pojedyncza tabele
	 * @param checkIfExists czy sprawdzac wpierw, czy istnieje juz zapis o danym kluczu
	 * @param fetchLastId czy zwrocic do struktury id ostatnio utworzonego rekordu
	 * @param res zasob bazy danych
	 * @param closeResource czy zwolnic zasob po zakonczeniu
	 * @throws ESqlDbException w przypadku niepowodzenia
	 */
	public void store(boolean checkIfExists, boolean fetchLastId, ISqlDbResource res, boolean closeResource) throws ESqlDbException {

		try {

			if(checkIfExists) {

				// sprawdza czy istnieje grupa o podanym GroupId
				ArrayList params = prepareParams(true);

				String qry = "select GroupId from " + tblName + " where GroupId = :dGroupId";
				boolean exists = false;
				// A null GroupId skips the lookup and is treated as not existing, so the method
				// inserts.
				if(getGroupId() != null && TSqlDbNamedFactory.readStructOrNullWithRowConv(res, qry, params, null, false) != null)
					exists = true;

				if(exists) {

					// Creation's change flag is cleared before the update statement is built,
					// while both insert paths keep it.
					clearChangeFlag("Creation");
					qry = prepareUpdateSql(true, tblName, idFlds, getdateFldsUpdate);
					TSqlDbNamedFactory.write(res, qry, params, "", false);

				} else {

					String mssql_prefix = "";
					// Only on MS SQL Server is the insert prefixed with the statement from
					// prepareIdentityInsert; other engines get the bare insert.
					if(res.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
						mssql_prefix = prepareIdentityInsert(tblName, idFlds, true);

					String qryIns = mssql_prefix + prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);

					params = prepareParams(false);
					// The last-id query is sent only when fetchLastId is true. If write returns,
					// for example, 42, GroupId becomes 42; a return of -1 leaves GroupId
					// unchanged.
					int createdGroupId = TSqlDbNamedFactory.write(res, qryIns,	params, fetchLastId ? res.getLastAddedIdSql() : "", false);
					if(createdGroupId != -1) setGroupId(createdGroupId);

				}

			} else {

				String mssql_prefix = "";
				if(res.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
					mssql_prefix = prepareIdentityInsert(tblName, idFlds, true);

				String qryIns = mssql_prefix + prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);

				ArrayList params = prepareParams(false);
				int createdGroupId = TSqlDbNamedFactory.write(res, qryIns,	params, fetchLastId ? res.getLastAddedIdSql() : "", false);
				if(createdGroupId != -1) setGroupId(createdGroupId);

			}

			// Only reached when every write succeeded, so a failed store keeps all change flags
			// set.
			super.clearChangeFlag();

		} finally {

			if(closeResource) {

				res.release();

			}
		}	
	}

	/**
	 * Kopiuje strukture
	 */
	@Override
	public Object clone() {

		// Starts from an empty instance, which already has tblName set, then copyTo fills its
		// field map from this one.
		Pos72ProductGroup cl = new Pos72ProductGroup();
		super.copyTo(cl.elements);

		return cl;
	}	
}
