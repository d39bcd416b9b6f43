/*
 * Maps a row of the Rdbms table (id, name, URL and an integer type) onto the inherited typed
 * elements map and moves it to and from the database. readById builds an instance from the single
 * matching row or returns null. store either updates an existing row or inserts a new one, copying
 * any generated identity back into RdbmsId. Each database method releases dbResource in finally
 * when asked to, whether or not the call threw.
 */
package pl.com.galnolix.cmarketdb;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

public class CmRdbms extends SqlDbTable implements Cloneable {
	public static int rdbtMySql = 1;
	public static int rdbtMssql = 2;
	

	/**
	 * RdbmsId is the key for the update's WHERE clause and is also passed to the insert builder.
	 */
	private String[] idFlds = { "RdbmsId" };
	private String tblName = "Rdbms";

	public CmRdbms() {
		updateStructure(new TBasicUdrStruct());
	}

	public CmRdbms(UdrStruct struct) {
		updateStructure(struct);
	}
	
	public void setRdbmsId(Integer pRdbmsId) {
		setInteger("RdbmsId", pRdbmsId);
	}
	public Integer getRdbmsId() {
		return getInteger("RdbmsId");
	}
	
	public void setNazwa(String pNazwa) {
		setString("Nazwa", pNazwa);
	}
	public String getNazwa() {
		return getString("Nazwa");
	}
	
	public void setUrl(String pUrl) {
		setString("Url", pUrl);
	}
	public String getUrl() {
		return getString("Url");
	}
	
	public void setTyp(Integer pTyp) {
		setInteger("Typ", pTyp);
	}
	public Integer getTyp() {
		return getInteger("Typ");
	}
	
	private void updateStructure(UdrStruct struct) {
		// Rebuilds the map from scratch with four typed columns; the change flag is then set.
		elements = new HashMap<>();
		putInteger("RdbmsId", struct);
		putString("Nazwa", struct);
		putString("Url", struct);
		putInteger("Typ", struct);
		super.setChangeFlag();
	}

	public static CmRdbms readById(ISqlDbResource dbResource, int rRdbmsId,
		boolean releaseDbResource) throws Exception {
		CmRdbms row = null;
		try {
			String sql = "select * from Rdbms where RdbmsId = :dRdbmsId";
			ArrayList dbParamL = TSqlDbNamedFactory
				.createEmptyParamList();
			dbParamL.add(TSqlDbNamedFactory.createParam("dRdbmsId", rRdbmsId));
			UdrStruct rowStruct = TSqlDbNamedFactory
				.readStructOrNullWithRowConv(dbResource, sql, dbParamL, null,
					false);
			// An absent row gives null, while any failure is rethrown as an Exception wrapping its
			// cause.
			if(rowStruct!=null){
				row = new CmRdbms(rowStruct);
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

	public void store(boolean withCheckForFidId, ISqlDbResource dbResource,
		boolean releaseDbResource) throws ESqlDbException {
		try {

			if (withCheckForFidId) {
				ArrayList keyP = prepareParams(true);
				boolean alreadyExists;
				{
					String sql = "select RdbmsId from " + tblName
						+ " where RdbmsId = :dRdbmsId";			
					// The && skips the query when RdbmsId is null, so an unsaved row always takes
					// the insert path.
					alreadyExists = getRdbmsId() != null && TSqlDbNamedFactory
						.readStructOrNullWithRowConv(dbResource, sql, keyP, null,
							false) != null;
				}
				if (alreadyExists) {
					String sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
					// The update's return value is not used, and RdbmsId stays as it was.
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
						// A result of -1 means no generated value came back; any other value, such
						// as 7, becomes the new RdbmsId.
						setRdbmsId(writeResponse);
					}
				}

			} else {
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
					setRdbmsId(writeResponse);
				}
			}
			
			// Skipped when a write throws, leaving the change flag set.
			clearChangeFlag();
			
		} finally {
			if (releaseDbResource) {
				dbResource.release();
			}
		}
	}


	public Object clone() {
		// copyTo fills the fresh instance's map with this row's values.
		CmRdbms row = new CmRdbms();
		copyTo(row.elements);
		return row;
	}
	
}
