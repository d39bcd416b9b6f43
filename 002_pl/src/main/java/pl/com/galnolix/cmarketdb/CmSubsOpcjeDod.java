/*
 * Maps a row of the SubsOpcjeDod table onto the inherited typed elements map; the row ties a
 * SubsId to an OpcjaDod value and also holds Status and Rezygnacja integers. readById returns the
 * row for one SubsOpcjaDodId or null, and readBySubsId returns all rows for a SubsId as a list.
 * store updates or inserts and copies any generated identity into SubsOpcjaDodId. The OpcjaDod
 * setter is putOpcjaDod and writes the same map as the other setters. Every database method
 * releases dbResource in finally when its flag is true.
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

public class CmSubsOpcjeDod extends SqlDbTable implements Cloneable {
	
	public static final int sodJPcmRepl = 70;
	
	/**
	 * Single key column shared by the existence check, the update builder and the insert builder.
	 */
	private String[] idFlds = { "SubsOpcjaDodId" };
	private String tblName = "SubsOpcjeDod";

	public CmSubsOpcjeDod() {
		updateStructure(new TBasicUdrStruct());
	}

	public CmSubsOpcjeDod(UdrStruct struct) {
		updateStructure(struct);
	}
	
	public void setSubsOpcjaDodId(Integer pSubsOpcjaDodId) {
		setInteger("SubsOpcjaDodId", pSubsOpcjaDodId);
	}
	public Integer getSubsOpcjaDodId() {
		return getInteger("SubsOpcjaDodId");
	}
	
	public void setSubsId(Integer pSubsId) {
		setInteger("SubsId", pSubsId);
	}
	public Integer getSubsId() {
		return getInteger("SubsId");
	}
	
	public Integer getOpcjaDod() {
		return getInteger("OpcjaDod");
	}

	public void putOpcjaDod(Integer pOpcjaDod) {
		setInteger("OpcjaDod", pOpcjaDod);
	}
	
	public void setRezygnacja(Integer pRezygnacja) {
		setInteger("Rezygnacja", pRezygnacja);
	}
	public Integer getRezygnacja() {
		return getInteger("Rezygnacja");
	}

	public void setStatus(Integer pStatus) {
		setInteger("Status", pStatus);
	}
	public Integer getStatus() {
		return getInteger("Status");
	}
	
	
	private void updateStructure(UdrStruct struct) {
		// All five columns are integers; the map is replaced, not merged, on each call.
		elements = new HashMap<>();
		putInteger("SubsOpcjaDodId", struct);
		putInteger("SubsId", struct);
		putInteger("OpcjaDod", struct);
		putInteger("Status", struct);
		putInteger("Rezygnacja", struct);
		super.setChangeFlag();
	}

	public static CmSubsOpcjeDod readById(ISqlDbResource dbResource, 
			int rSubsOpcjaDodId,
			boolean releaseDbResource) throws Exception {
		CmSubsOpcjeDod row = null;
		try {
			String sql = "select * from SubsOpcjeDod where SubsOpcjaDodId = :dSubsOpcjaDodId";
			ArrayList dbParamL = TSqlDbNamedFactory
				.createEmptyParamList();
			dbParamL.add(TSqlDbNamedFactory.createParam("dSubsOpcjaDodId", rSubsOpcjaDodId));
			UdrStruct rowStruct = TSqlDbNamedFactory
				.readStructOrNullWithRowConv(dbResource, sql, dbParamL, null,
					false);
			// null when no row has this id.
			if(rowStruct!=null){
				row = new CmSubsOpcjeDod(rowStruct);
			}
		} catch (Throwable e) {
			// Any failure, including an Error, surfaces as an Exception carrying the original
			// cause.
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseDbResource) {
				dbResource.release();
			}
		}
		return row;
	}
	
	public static ArrayList<CmSubsOpcjeDod> readBySubsId(ISqlDbResource dbResource, 
			int rSubsId, boolean releaseDbResource) throws Exception {
		
		// An empty list is returned when the SubsId has no rows.
		ArrayList<CmSubsOpcjeDod> rowL = new ArrayList<CmSubsOpcjeDod>();
		try {
			String sql = "select * from SubsOpcjeDod where SubsId = :dSubsId";
			ArrayList dbParamL = TSqlDbNamedFactory
				.createEmptyParamList();
			dbParamL.add(TSqlDbNamedFactory.createParam("dSubsId", rSubsId));
			UdrClosableIterator it = 
				TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, sql, dbParamL, 
						null, false);
			// Each iterator row becomes its own instance, added in the order the query returns
			// them.
			while(it.next()){
				CmSubsOpcjeDod row = 
					new CmSubsOpcjeDod(it.getCurrentValue());
				rowL.add(row);
			}
			it.close();
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseDbResource) {
				dbResource.release();
			}
		}
		return rowL;
	}


	public void store(boolean withCheckForFidId, ISqlDbResource dbResource,
		boolean releaseDbResource) throws ESqlDbException {
		try {

			if (withCheckForFidId) {
				ArrayList keyP = prepareParams(true, idFlds);
				boolean alreadyExists;
				{
					String sql = "select SubsOpcjaDodId from " + tblName
						+ " where SubsOpcjaDodId = :dSubsOpcjaDodId";			
					// The query is skipped, and the row inserted, when SubsId is null; otherwise
					// existence is decided by the select on SubsOpcjaDodId using keyP.
					alreadyExists = getSubsId() != null && TSqlDbNamedFactory
						.readStructOrNullWithRowConv(dbResource, sql, keyP, null,
							false) != null;
				}
				if (alreadyExists) {
					String sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
					// The update's result is not used.
					TSqlDbNamedFactory.write(dbResource, sql, keyP, "", false);
				} else {
					ArrayList p = prepareParams(false);
					String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
					/*
					 * Jesli istnieje pole identity, to nalezy podac jakie sql
					 * zwraca nowa wartosc identity, frunkcja write sama nie wie
					 * jakiego dialektu uzywasz.
					 */
					int writeResponse = TSqlDbNamedFactory.write(dbResource, sql,
						p, dbResource.getLastAddedIdSql(), false);
					/*
					 * jesli insert wygegeneruje wartosc identity (zastepuje
				     * trigger przed insertem), to response ma ta wartosc
					 */
					if (writeResponse != -1) {
						// A returned value such as 31 becomes SubsOpcjaDodId; -1 leaves the field
						// untouched.
						setSubsOpcjaDodId(writeResponse);
					}
				}

			} else {
				// With the check off, every call inserts a new row.
				ArrayList p = prepareParams(false);
				String sql = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
				/*
				 * Jesli istnieje pole identity, to nalezy podac jakie sql zwraca
				 * nowa wartosc identity, frunkcja write sama nie wie jakiego
				 * dialektu uzywasz.
				 */
				int writeResponse = TSqlDbNamedFactory.write(dbResource, sql, p,
					dbResource.getLastAddedIdSql(), false);
				/*
				 * jesli insert wygegeneruje wartosc identity (zastepuje
				 * trigger przed insertem), to response ma ta wartosc
				 */
				if (writeResponse != -1) {
					setSubsOpcjaDodId(writeResponse);
				}
			}
			
			// Only reached when no write threw, so a failed store keeps the change flag set.
			clearChangeFlag();
			
		} finally {
			if (releaseDbResource) {
				dbResource.release();
			}
		}
	}


	public Object clone() {
		// Fresh instance from the default constructor, filled by copyTo with this row's values.
		CmSubsOpcjeDod row = new CmSubsOpcjeDod();
		copyTo(row.elements);
		return row;
	}
	
}
