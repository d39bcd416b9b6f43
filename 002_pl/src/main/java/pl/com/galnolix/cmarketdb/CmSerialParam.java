/*
 * Maps a row of the SerialParam table, a named value inside a group for one DbId, onto the
 * inherited typed elements map. Rows are identified by the three-column key DbId, Grupa and Nazwa,
 * and no generated value is read back, so store never assigns a key. Static methods read all rows
 * of a DbId as a list, read one row by its full key, or delete every row of a DbId; store updates
 * an existing row or inserts a new one. Each database method releases dbResource in finally when
 * its flag is true.
 */
package pl.com.galnolix.cmarketdb;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public class CmSerialParam extends SqlDbTable implements Cloneable {

	/**
	 * Composite key used by the existence check and the update's WHERE clause, and also handed to
	 * the insert builder.
	 */
	private String[] idFlds = { "DbId", "Grupa", "Nazwa" } ;
	private String tblName = "SerialParam";

	public CmSerialParam() {
		updateStructure(new TBasicUdrStruct());
	}

	public CmSerialParam(UdrStruct struct) {
		updateStructure(struct);
	}
	
	public void setDbId(Integer pDbId) {
		setInteger("DbId", pDbId);
	}
	public Integer getDbId() {
		return getInteger("DbId");
	}
	
	public void setGrupa(String pGrupa) {
		setString("Grupa", pGrupa);
	}
	public String getGrupa() {
		return getString("Grupa");
	}
	
	public void setNazwa(String pNazwa) {
		setString("Nazwa", pNazwa);
	}
	public String getNazwa() {
		return getString("Nazwa");
	}
	
	public void setWartosc(String pWartosc) {
		setString("Wartosc", pWartosc);
	}
	public String getWartosc() {
		return getString("Wartosc");
	}
	
	public void setCzyChroniony(Integer pCzyChroniony) {
		setInteger("CzyChroniony", pCzyChroniony);
	}
	public Integer getCzyChroniony() {
		return getInteger("CzyChroniony");
	}
	
	private void updateStructure(UdrStruct struct) {
		elements = new HashMap<>();
		putInteger("DbId", struct);
		putString("Grupa", struct);
		putString("Nazwa", struct);
		putString("Wartosc", struct);
		putInteger("CzyChroniony", struct);
		super.setChangeFlag();
	}

	public static ArrayList<CmSerialParam> readByDbId(ISqlDbResource dbResource,
			int rDbId, boolean releaseDbResource) throws Exception {
		// Starts empty, so a DbId with no rows returns an empty list rather than null.
		ArrayList<CmSerialParam> rowL = new ArrayList<CmSerialParam>();
		try {
			String sql = "select * from SerialParam where DbId = :dDbId";
			ArrayList dbParamL = TSqlDbNamedFactory
					.createEmptyParamList();
			dbParamL.add(TSqlDbNamedFactory.createParam("dDbId", rDbId));
			UdrClosableIterator que = TSqlDbNamedFactory
					.readIteratorWithRowConv(dbResource, sql, dbParamL, null, false);
			// Each row read becomes a separate instance; close is called once the loop ends.
			while (que.next()) {
				CmSerialParam row = new CmSerialParam(que.getCurrentValue());
				rowL.add(row);
			}
			que.close();
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseDbResource) {
				dbResource.release();
			}
		}
		return rowL;
	}
	
	public static CmSerialParam readByDbIdAndName(ISqlDbResource dbResource,
			int rDbId, String rGrupa, String rNazwa, boolean releaseDbResource)
			throws Exception {
		CmSerialParam row = null;
		try {
			String sql = 
				"select * from SerialParam where DbId = :dDbId and Grupa = :dGrupa and Nazwa = :dNazwa";
			ArrayList dbParamL = TSqlDbNamedFactory
					.createEmptyParamList();
			dbParamL.add(TSqlDbNamedFactory.createParam("dDbId", rDbId));
			dbParamL.add(TSqlDbNamedFactory.createParam("dGrupa", rGrupa));
			dbParamL.add(TSqlDbNamedFactory.createParam("dNazwa", rNazwa));
			UdrStruct rowStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource,
					sql, dbParamL, null, false);
			// All three key values must match; no match gives null.
			if(rowStruct!=null){
				row = new CmSerialParam(rowStruct);
			}
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseDbResource) {
				dbResource.release();
			}
		}
		return row;
	}
	
	public static void deleteDbId(ISqlDbResource dbResource, int rDbId,
			boolean releaseDbResource) throws Exception {
		try {
			{
				// Removes every parameter row of the DbId in a single statement.
				String sql = "delete from SerialParam where DbId = :dDbId";
				ArrayList dbParamL = TSqlDbNamedFactory
						.createEmptyParamList();
				dbParamL.add(TSqlDbNamedFactory.createParam("dDbId", rDbId));
				TSqlDbNamedFactory.write(dbResource, sql, dbParamL, "", false);
			} 
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseDbResource) {
				dbResource.release();
			}
		}
	}
	
	public void store(boolean withCheckForFidId, ISqlDbResource dbResource,
		boolean releaseDbResource) throws ESqlDbException {
		try {

			if (withCheckForFidId) {
				ArrayList keyP = prepareParams(true, idFlds);
				boolean alreadyExists;
				{
					String sql = "select DbId from " + tblName
						+ " where DbId = :dDbId and Grupa = :dGrupa and Nazwa = :dNazwa";			
					// Only DbId is tested for null before the query; a null DbId sends the row to
					// insert.
					alreadyExists = getDbId() != null && TSqlDbNamedFactory
						.readStructOrNullWithRowConv(dbResource, sql, keyP, null,
							false) != null;
				}
				if (alreadyExists) {
					String sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
					// keyP, built from the three key fields, serves both the select above and this
					// update.
					TSqlDbNamedFactory.write(dbResource, sql, keyP, "", false);
				} else {
					ArrayList p = prepareParams(false);
					String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);

					// No last-id SQL is passed and the result is ignored, so key values come only
					// from the caller's setters.
					TSqlDbNamedFactory.write(dbResource, sql, p, "", false);
				}
			} else {
				ArrayList p = prepareParams(false);
				String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
				
				TSqlDbNamedFactory.write(dbResource, sql, p, "", false);
			}
			
			// Cleared only after a write that did not throw.
			clearChangeFlag();
			
		} finally {
			if (releaseDbResource) {
				dbResource.release();
			}
		}
	}


	public Object clone() {
		CmSerialParam row = new CmSerialParam();
		// The clone gets its own fresh structure before this row's values are copied into it.
		super.copyTo(row.elements);
		return row;
	}
	

}
