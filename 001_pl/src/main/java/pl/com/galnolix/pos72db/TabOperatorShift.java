/*
 * Maps one row of the OperatorShift table onto the inherited field map, keyed by operator id and
 * shift id. updateStructure rebuilds the map with seven typed fields taken from a given struct and
 * marks the record changed. load fills the map from a select by key. store either updates an
 * existing keyed row or inserts a new one, and clone copies the field map into a fresh instance.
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
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TabOperatorShift extends SqlDbTable implements Cloneable {

	public TabOperatorShift() {
		updateStructure(new TBasicUdrStruct());
	}
	
	public TabOperatorShift(UdrStruct aStruct) {
		updateStructure(aStruct);
	}
	
	
	// Pola klucza
	
	private String[] idFlds=new String[] { "OperatorId", "ShiftId" };

	// Nazwa tabeli bazodanowej
	
	private String tblName="OperatorShift";

	/** Ustawia Id operatora */
	
	public void setOperatorId(Integer aOperatorId) {
		setInteger("OperatorId", aOperatorId);
	}

	/** Pobiera Id operatora */
	
	public Integer getOperatorId() {
		return getInteger("OperatorId");
	}

	/** Ustawia ID zmiany */
	
	public void setShiftId(Integer aShiftId) {
		setInteger("ShiftId", aShiftId);
	}

	/** Pobiera ID zmiany */
	
	public Integer getShiftId() {
		return getInteger("ShiftId");
	}

	/** Ustawia czas rozpoczecia */

	public void setShiftStart(IDateTime aShiftStart) {
		setDateTime("ShiftStart", aShiftStart);
	}

	/** Pobiera czas rozpoczecia */
	
	public IDateTime getShiftStart() {
		return getDateTime("ShiftStart");
	}

	/** Ustawia czas zakonczenia */
	
	public void setShiftStop(IDateTime aShiftStop) {
		setDateTime("ShiftStop", aShiftStop);
	}

	/** Pobiera czas zakonczenia */
	
	public IDateTime getShiftStop() {
		return getDateTime("ShiftStop");
	}

	/** Pobiera status zmiany */
	
	public Integer getShiftStatus() {
		return getInteger("ShiftStatus");
	}

	/** Ustawia status zmiany */
	
	public void setShiftStatus(Integer aShiftStatus) {
		setInteger("ShiftStatus", aShiftStatus);
	}

	/** Pobiera typ */
	
	public Integer getType() {
		return getInteger("Type");
	}

	/** Ustawia typ */
	
	public void setType(Integer aType) {
		setInteger("Type", aType);
	}

	/** Pobiera identyfikator zewnętrzny */
	
	public String getExternalId() {
		return getString("ExternalId");
	}

	/** Ustawia identyfikator zewnętrzny */
	
	public void setExternalId(String aExternalId) {
		setString("ExternalId", aExternalId);
	}

	private void updateStructure (UdrStruct aStruct) {
		// Replaces the whole map, so values set before this call are dropped; load relies on this
		// to hold exactly the row it read.
		elements=new HashMap<>();

		putInteger("OperatorId",aStruct);
		putInteger("ShiftId",aStruct);
		putDateTime("ShiftStart",aStruct);
		putDateTime("ShiftStop",aStruct);
		putInteger("ShiftStatus",aStruct);
		putInteger("Type",aStruct);
		putString("ExternalId",aStruct);
		
		// Even a freshly loaded row counts as changed until store reaches clearChangeFlag.
		super.setChangeFlag();
	}
	
	/** Zapisuje strukturę w bazie danych; zasób jest zwalniany, gdy aCommit jest ustawione */
	
	public void store(boolean aOverwrite,ISqlDbResource aResource,boolean aCommit) throws ESqlDbException {
		try {
			// With aOverwrite, the update path is taken only when a row with this key already
			// exists; otherwise a new row is inserted.
			if(aOverwrite) {
				ArrayList params=prepareParams(true);
				String select="select ShiftId from "+tblName+" where OperatorId = :dOperatorId and ShiftId = :dShiftId";
				boolean isRec=false;
				// If either key part is null, the lookup is skipped and isRec stays false, so the
				// record goes down the insert path.
				if(getOperatorId()!=null&&getShiftId()!=null) {
					isRec=TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource, select, params, null, false)!=null;
				}
				// The lookup and the update both bind prepareParams(true), while every insert
				// binds prepareParams(false).
				if(isRec) TSqlDbNamedFactory.write(aResource, prepareUpdateSql(true,tblName,idFlds,new String[0]),params,"",false);
				else {
					String lSqlPrefix="";
					// For MS SQL Server only, the insert is sent as one batch:
					// prepareIdentityInsert with true, then the insert, then prepareIdentityInsert
					// with false, joined by semicolons.
					if(aResource.getEngineType()==ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
						lSqlPrefix=prepareIdentityInsert(tblName,idFlds,true)+";";
					String insQuery=lSqlPrefix+prepareInsertSqlSkipIdentityFields(tblName,new String[]{},idFlds); 
					if(aResource.getEngineType()==ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
						insQuery+=";"+prepareIdentityInsert(tblName,idFlds,false);
					TSqlDbNamedFactory.write(aResource, insQuery,prepareParams(false),"",false);
				}
			}
			else {
				// Without aOverwrite, the row is always inserted, with the same engine-specific
				// wrapping as above.
				String lSqlPrefix="";
				if(aResource.getEngineType()==ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
					lSqlPrefix=prepareIdentityInsert(tblName,idFlds,true)+";";
				String insQuery=lSqlPrefix+prepareInsertSqlSkipIdentityFields(tblName,new String[]{},idFlds);
				if(aResource.getEngineType()==ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
					insQuery+=";"+prepareIdentityInsert(tblName,idFlds,false);
				TSqlDbNamedFactory.write(aResource, insQuery,prepareParams(false),"",false);
			}
			// Reached only when no write threw, so a failed store leaves the change flag set.
			clearChangeFlag();
		}
		finally {
			// Runs whether the write succeeded or threw, but only when aCommit is true; otherwise
			// the caller keeps the resource.
			if(aCommit) aResource.release();
		}
	}

	/** Wczytuje strukturę z bazy danych */

	public boolean load(ISqlDbResource aResource,int aOperatorId,int aShiftId,boolean aRowConv) throws ESqlDbException {
		String select=prepareSelectSql(tblName, idFlds);
		ArrayList params=TSqlDbNamedFactory.createEmptyParamList();
		// Parameter names match the ones in the lookup select used by store.
		params.add(TSqlDbNamedFactory.createParam("dOperatorId",aOperatorId));
		params.add(TSqlDbNamedFactory.createParam("dShiftId",aShiftId));
		UdrStruct strForRead=TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource, select, params, null, aRowConv);
		// When no row matches, the current fields are left untouched.
		if(strForRead==null) return false;
		updateStructure(strForRead);
		return true;
	}
	
	/** Powiela tabelę */
	
	@Override
	public Object clone() {
		// The new instance first builds its own fields, then copyTo writes this record's elements
		// into its map.
		TabOperatorShift str=new TabOperatorShift();
		super.copyTo(str.elements);
		return str;
	}
}
