/*
 * Maps rows of the PosGroup table to objects that hold their columns in the inherited element map.
 * Two static readers build an object from one selected row, either by id or from the active rows,
 * and return null when nothing matches. store inserts or updates a row. On insert the identity
 * column is left to the database, and a returned generated id is written back into the object.
 * Each database method releases the connection in finally when endSqlDbResource is true.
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

public class Pos72PosGroup extends SqlDbTable implements Cloneable {

	/**
	 * Returns null when no row has this id. Only ESqlDbException is rethrown as Exception; other
	 * failures pass through unchanged.
	 */
	public static Pos72PosGroup wczytajWgId (ISqlDbResource connection, int iPosGroupId, boolean endSqlDbResource) throws Exception {
		try {	
			String sqlSelect = 
				"select * from PosGroup where PosGroupId = :dPosGroupId";
		
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();			
			params.add(TSqlDbNamedFactory.createParam("dPosGroupId", iPosGroupId));		
			
			UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection,
					sqlSelect,
					params,
					null,
					false);			
			
			if (result==null)
				return null;
			else {			
				Pos72PosGroup newObj = new Pos72PosGroup(result);
				return newObj;
			}
		} catch (ESqlDbException e) {
			throw new Exception (e.getMessage(),e);	
		} finally {
			if (endSqlDbResource)
				connection.release();				
		}
	}
	
	public static Pos72PosGroup wczytajMinIdAktywne (ISqlDbResource connection, boolean endSqlDbResource) throws Exception {
		try {	
			// Only rows with IsActive=1 qualify, sorted by ascending PosGroupId. The single struct
			// read comes from that ordered result, or null is returned when no group is active.
			String sqlSelect = 
				"select * from PosGroup where IsActive=1 order by PosGroupId";		
		
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();			
			
			UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection,
					sqlSelect,
					params,
					null,
					false);			
			
			if (result==null)
				return null;
			else {			
				Pos72PosGroup newObj = new Pos72PosGroup(result);
				return newObj;
			}
		} catch (ESqlDbException e) {
			throw new Exception (e.getMessage(),e);	
		} finally {
			if (endSqlDbResource)
				connection.release();				
		}
	}

	
	//pola z czasem
	private String[] tsFlds = {"LastUpdate", "Creation"};
	
	//pola numeru identyfikacyjnego
	private String[] idFlds = {"PosGroupId"};
	
	//pola z czasem przy aktualizacji
	private String[] tsFldsUpdate = {"LastUpdate"};	

	private String tableName = "PosGroup";

	public Pos72PosGroup() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72PosGroup(UdrStruct newStruct) {
		updateStructure(newStruct);
	}

	public void setPosGroupId(int posGroupId) {
		setInteger("PosGroupId", posGroupId);
	}
	public Integer getPosGroupId() {
		return getInteger("PosGroupId");
	}

	public void setName(String name) {
		setString("Name", name);
	}
	public String getName() {
		return getString("Name");
	}

	public void setIsActive(Integer isActive) {
		setInteger("IsActive", isActive);
	}
	public Integer getIsActive() {
		return getInteger("IsActive");
	}

	public void setCreation(IDateTime creation) {
		setDateTime("Creation", creation);
	}
	public IDateTime getCreation() {
		return getDateTime("Creation");
	}

	public void setLastUpdate(IDateTime lastUpdate) {
		setDateTime("LastUpdate", lastUpdate);
	}
	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}

	public void setExternalId(String externalId) {
		setString("ExternalId", externalId);
	}
	public String getExternalId() {
		return getString("ExternalId");
	}

	//aktualizacja struktury
	private void updateStructure (UdrStruct newStruct) {
		// Rebuilds the element map from newStruct with the six PosGroup columns, then sets the
		// change flag through the base class.
		elements = new HashMap  ();

		putInteger("PosGroupId", newStruct);
		putString("Name", newStruct);
		putInteger("IsActive", newStruct);
		putDateTime("Creation", newStruct);
		putDateTime("LastUpdate", newStruct);
		putString("ExternalId", newStruct);
		

		super.setChangeFlag();
	}
	
	public void store(boolean insertOrUpdate, ISqlDbResource connection, boolean endSqlDbResource) throws ESqlDbException {
		try {	
			// When PosGroupId is unset, the engine's last-added-id query is fetched so that the
			// insert write can return the generated key. With an id already set, this string stays
			// empty.
			String lastAddedIdSql = "";
			if (getPosGroupId()==null) {
				lastAddedIdSql = connection.getLastAddedIdSql();
			}
			
			int lastAddedId = -1;
			// With insertOrUpdate, the id lookup chooses between update and insert. A null id
			// matches no row under SQL equality, so it leads to an insert.
			if (insertOrUpdate) {
				ArrayList params = prepareParams(true);
				
				//sprawdzenie czy istnieje taki rekord jak ten który chcesz wstawić
				String selectSql = 
					"select PosGroupId from " +
					tableName +
					" where PosGroupId = :dPosGroupId";
				UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection, 
						selectSql, 
						params, 
						null, 
						false);
				boolean udpate = result!=null;
				
				
				if (udpate) {
					super.clearChangeFlag("Creation");
					// The update stamps only LastUpdate through tsFldsUpdate, while inserts pass
					// both LastUpdate and Creation.
					TSqlDbNamedFactory.write(connection, super.prepareUpdateSql(true, tableName, this.idFlds, this.tsFldsUpdate), params, "", false);
				} else {
					String identityInsert = "";
					
					// On MS SQL Server, the base class's identity-insert statement is put in front
					// of the insert, and the insert itself skips the id column.
					if (connection.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
						identityInsert = super.prepareIdentityInsert(tableName,this.idFlds,true);
					
					lastAddedId = TSqlDbNamedFactory.write(connection, identityInsert+super.prepareInsertSqlSkipIdentityFields(tableName, this.tsFlds, this.idFlds), prepareParams(false), lastAddedIdSql, false);					
				}
			} else {
				String identityInsert = "";
				
				if (connection.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
					identityInsert = super.prepareIdentityInsert(tableName,this.idFlds,true);
				
				lastAddedId = TSqlDbNamedFactory.write(connection, identityInsert+super.prepareInsertSqlSkipIdentityFields(tableName, this.tsFlds, this.idFlds), prepareParams(false), lastAddedIdSql, false);
			}	
			
			//reset flagi zmian
			super.clearChangeFlag();				
			
			//wstawienie id do struktury jeżeli to insert
			if (lastAddedId != -1)
				setPosGroupId(lastAddedId);			
		} finally {
			if (endSqlDbResource)
				connection.release();				
		}
	}
	
	
    @Override
    public Object clone() {
    	
    	Pos72PosGroup newObject = new Pos72PosGroup();
    	// The copy starts as an empty object, and this object's fields are then copied into its
    	// element map.
    	super.copyTo(newObject.elements);
		return newObject;
	}

}
