/*
 * Maps a row of the Scserwery table onto the inherited typed elements map, with one optional
 * column, Url2, whose presence is detected at run time. checkOptionalFields reads the table's
 * column list and sets a static flag shared by every instance. updateStructure, setUrl2 and
 * getUrl2 all consult that flag, so checkOptionalFields must run before rows are built or read if
 * Url2 is to be kept. readById and store use the same read, update-or-insert and release pattern
 * as the other tables, and store copies any generated identity into ScsId.
 */
package pl.com.galnolix.cmarketdb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

public class CmScserwery extends SqlDbTable implements Cloneable {

	// optional fields
	private static boolean locIsFieldUrl2 = false;
	
	private String[] idFlds = { "ScsId" };
	/**
	 * Static because the static checkOptionalFields needs the table name.
	 */
	private static String tblName = "Scserwery";

	
	
	/**
	 * Definicje pól opcjonalnych
	 */
	public static boolean isFieldUrl2() {
		return locIsFieldUrl2;
	}
	
	
	/**
	 * Funkcja sprawdza pole opcjonalne i ustawia wartość flagi. 
	 */ 
	public static void checkOptionalFields(ISqlDbResource dbResource, 
			boolean releaseResource) {
		try{
			// Column names are matched exactly against the lowercase url2, and this method only
			// ever sets the flag to true, never back to false.
			Collection<String> columnL = TSqlDbNamedFactory.readColumnListForTable(dbResource,
					tblName, false); 
			if(columnL.contains("url2")){
				locIsFieldUrl2 = true;
			}
		} catch (ESqlDbException e) {
			// A read failure is printed and the flag keeps its previous value; the finally block
			// still releases the resource when asked.
			e.printStackTrace();
			return;			
		} finally{
			if (releaseResource) {
				dbResource.release();
			}
		}
	}

	
	
	public CmScserwery() {
		updateStructure(new TBasicUdrStruct());
	}

	public CmScserwery(UdrStruct struct) {
		updateStructure(struct);
	}
	
	public void setScsId(Integer pScsId) {
		setInteger("ScsId", pScsId);
	}
	public Integer getScsId() {
		return getInteger("ScsId");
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
	
	public void setUrl2(String pUrl2) {
		// With the flag off the value is dropped without notice, and getUrl2 returns null, since
		// the column was never added to the map.
		if (!locIsFieldUrl2)
			return;
		setString("Url2", pUrl2);
	}
	public String getUrl2() {
		if (!locIsFieldUrl2)
			return null;
		return getString("Url2");
	}
	
	public void setDomyslny(Integer pDomyslny) {
		setInteger("Domyslny", pDomyslny);
	}
	public Integer getDomyslny() {
		return getInteger("Domyslny");
	}
	
	private void updateStructure(UdrStruct struct) {
		elements = new HashMap<>();
		putInteger("ScsId", struct);
		putString("Nazwa", struct);
		putString("Url", struct);
		putInteger("Domyslny", struct);
		// Url2 is registered only if the flag was already set when this row was built; a later
		// checkOptionalFields call does not add the column to existing rows.
		if (locIsFieldUrl2) {
			putString("Url2", struct);
		}
		super.setChangeFlag();
	}

	public static CmScserwery readById(ISqlDbResource dbResource, int rScsId,
		boolean releaseDbResource) throws Exception {
		CmScserwery row = null;
		try {
			String sql = "select * from Scserwery where ScsId = :dScsId";
			ArrayList dbParamL = TSqlDbNamedFactory
				.createEmptyParamList();
			dbParamL.add(TSqlDbNamedFactory.createParam("dScsId", rScsId));
			UdrStruct rowStruct = TSqlDbNamedFactory
				.readStructOrNullWithRowConv(dbResource, sql, dbParamL, null,
					false);
			if(rowStruct!=null){
				row = new CmScserwery(rowStruct);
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
				ArrayList keyP = prepareParams(true, idFlds);
				boolean alreadyExists;
				{
					String sql = "select ScsId from " + tblName
						+ " where ScsId = :dScsId";			
					// A null ScsId skips the query and sends the row to insert.
					alreadyExists = getScsId() != null && TSqlDbNamedFactory
						.readStructOrNullWithRowConv(dbResource, sql, keyP, null,
							false) != null;
				}
				if (alreadyExists) {
					String sql = prepareUpdateSql(true, tblName, idFlds, new String[0]);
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
						// Any result other than -1, for example 15, becomes ScsId.
						setScsId(writeResponse);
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
					setScsId(writeResponse);
				}
			}
			
			// Runs only after a write that did not throw.
			clearChangeFlag();
			
		} finally {
			if (releaseDbResource) {
				dbResource.release();
			}
		}
	}


	public Object clone() {
		// Built through the default constructor, so the clone's column set also follows the
		// current Url2 flag before copyTo fills it.
		CmScserwery row = new CmScserwery();
		copyTo(row.elements);
		return row;
	}
	
}
