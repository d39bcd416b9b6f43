/*
 * Maps DokBon rows, keyed by DokId and KolejnoscBonu, onto the field map of the SqlDbTable base
 * class, with typed getters and setters for ten columns. Static methods delete one row, delete
 * every row of a DokId, or load all rows of a DokId in KolejnoscBonu order, and each of them frees
 * the resource in finally when asked to. On an instance, store writes the fields as an insert or
 * as an update of the existing key row, and clone copies the field map. sprawdzWersjeBazy sets the
 * static flag that isExistsTable returns.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72DokBon
extends SqlDbTable
implements Cloneable {
	
	/**
	 * All instances share this flag; it stays false until sprawdzWersjeBazy has set it.
	 */
	private static boolean locIsExistsTable=false;
	
	/**
	 * Key columns for the update and insert SQL builders in store; they match the pair used by
	 * usun, getHashKey and the select in store.
	 */
	private static String[] idFlds =
		{ "DokId", "KolejnoscBonu"  } ;
	
	private String[] getdateFlds =
		{  } ;
	
	private String tblName = "DokBon";   
	
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	/**
	 * The table check itself is told not to release the resource, and release happens in finally,
	 * so the resource is freed even when the check throws.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource pSqlDbResource, boolean releaseResource) {
		try {
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("DokBon", pSqlDbResource, false);
		} finally {
			if (releaseResource) {
				pSqlDbResource.release();
			}
		}
	}
	
	/**
	 * Deletes only rows matching both key columns. Any Throwable, including runtime errors, is
	 * rethrown as a plain Exception with the original as its cause.
	 */
	public static void usun(ISqlDbResource pSqlDbResource, int dokId, int kolejnoscBonu, boolean releaseResource) throws Exception {
		try {
			String sql = "delete from DokBon where DokId = :dDokId and KolejnoscBonu = :dKolejnoscBonu";
			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			params.add(TSqlDbNamedFactory.createParam("dKolejnoscBonu", kolejnoscBonu));
			TSqlDbNamedFactory.write(pSqlDbResource, sql, params, "", false);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource) {
				pSqlDbResource.release();
			}
		}
	}
	
	/**
	 * Removes every row of the document, whatever its KolejnoscBonu, and wraps failures the same
	 * way usun does.
	 */
	public static void usunDlaDok(ISqlDbResource pSqlDbResource, int dokId, boolean releaseResource) throws Exception {
		try {
			String sql = "delete from DokBon where DokId = :dDokId";
			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			TSqlDbNamedFactory.write(pSqlDbResource, sql, params, "", false);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseResource) {
				pSqlDbResource.release();
			}
		}
	}
	
	/**
	 * Joins the two key values with a colon: DokId 12 and KolejnoscBonu 3 give "12:3". Both must
	 * be set, because Integer.toString takes an int and unboxing a null Integer throws
	 * NullPointerException.
	 */
	public String getHashKey() {
		return Integer.toString(getDokId()) + ":" + Integer.toString(getKolejnoscBonu());
	}
	
	/**
	 * Returns an empty list when the document has no rows. Rows come back in ascending
	 * KolejnoscBonu, and any Throwable is rethrown as ESqlDbException.
	 */
	public static ArrayList<Pcm72DokBon> wczytajDlaDok(
			int dokId,
			ISqlDbResource pSqlDbResource, 
			boolean releaseResource) throws ESqlDbException {
		ArrayList<Pcm72DokBon> result = new ArrayList<Pcm72DokBon>();
		try {
			String sql = "select * from DokBon where DokId = :dDokId order by KolejnoscBonu";
			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
			params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			// Reading passes false for release, so the resource stays open while the loop walks
			// the rows; it is freed only in the finally block.
			UdrClosableIterator i = TSqlDbNamedFactory.readIteratorWithRowConv(pSqlDbResource, sql, params, null, false);
			while(i.next()) {
				UdrStruct s = i.getCurrentValue();
				result.add(new Pcm72DokBon(s));
			}
			i.close();
		}catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}finally {
			if (releaseResource) {
				pSqlDbResource.release();
			}
		}
		return result;
	}

    public Pcm72DokBon() {
        updateStructure(new TBasicUdrStruct());
    }
    
    public Pcm72DokBon(UdrStruct udrstr) {
        updateStructure(udrstr);
    }
    
    public void setDokId(Integer pDokId) {
        setInteger("DokId",pDokId);
    }

    public Integer getDokId() {
        return getInteger("DokId");
    }
    public void setKolejnoscBonu(Integer pKolejnoscBonu) {
        setInteger("KolejnoscBonu",pKolejnoscBonu);
    }

    public Integer getKolejnoscBonu() {
        return getInteger("KolejnoscBonu");
    }
    public void setKodBonu(String pKodBonu) {
        setString("KodBonu",pKodBonu);
    }

    public String getKodBonu() {
        return getString("KodBonu");
    }
    public void setNazwaSerwisu(String pNazwaSerwisu) {
        setString("NazwaSerwisu",pNazwaSerwisu);
    }

    public String getNazwaSerwisu() {
        return getString("NazwaSerwisu");
    }
    public void setIdTransakcji(String pIdTransakcji) {
        setString("IdTransakcji",pIdTransakcji);
    }

    public String getIdTransakcji() {
        return getString("IdTransakcji");
    }
    public void setTypBonu(Integer pTypBonu) {
        setInteger("TypBonu",pTypBonu);
    }

    public Integer getTypBonu() {
        return getInteger("TypBonu");
    }
    public void setWartoscBonu(INumber pWartoscBonu) {
        setDecimal("WartoscBonu",pWartoscBonu);
    }

    public INumber getWartoscBonu() {
        return getDecimal("WartoscBonu");
    }
    public IDateTime getCzasTransakcji() {
        return  getDateTime("CzasTransakcji");
    }
    
    public void setCzasTransakcji(IDateTime pCzasTransakcji) {
        setDateTime("CzasTransakcji", pCzasTransakcji);
    }

    public Integer getWalId() {
  		return getInteger("WalId");
  	}

  	public void setWalId(Integer pWalId) {
  		setInteger("WalId",pWalId);
  	}
  	
  	public Integer getFormPlatnId() {
  		return getInteger("FormPlatnId");
  	}

  	public void setFormPlatnId(Integer pFormPlatnId) {
  		setInteger("FormPlatnId",pFormPlatnId);
  	}
  	

	/**
	 * Builds a new field map from pStruct for all ten columns and marks the object as changed.
	 * Both constructors rely on it, and clone then overwrites the contents of this map.
	 */
	private void updateStructure(UdrStruct pStruct) {
        elements = new HashMap<>();
        this.putInteger("DokId", pStruct);
        this.putInteger("KolejnoscBonu", pStruct);
        this.putString("KodBonu", pStruct, true);
        this.putString("NazwaSerwisu", pStruct, true);
        this.putString("IdTransakcji", pStruct, true);
        this.putInteger("TypBonu", pStruct, true);
        this.putDecimal("WartoscBonu", pStruct, true);
        this.putDateTime("CzasTransakcji", pStruct);
        this.putInteger("WalId", pStruct, true);
        this.putInteger("FormPlatnId", pStruct, true);
        super.setChangeFlag();
	}
	
	public void store(
			boolean checkExisting, 
			ISqlDbResource pSqlDbResource,
			boolean releaseResource) throws ESqlDbException {
		try {
			ArrayList<ISqlDbStatementNamedParam> params;
			if (checkExisting) {
				// The same list serves the existence select and the update, while the insert
				// branch builds its own list.
				params = prepareParams(false);
				String sql = "select DokId from " +tblName+ " where DokId = :dDokId and KolejnoscBonu = :dKolejnoscBonu";
				boolean exists = false;
				{
					UdrStruct inf = TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sql, params, null, false);

					if (inf != null) {
						exists = true;
					}
				}
				// A hit on the key pair leads to an update of that row; a miss leads to an insert.
				if (exists) {
					String updateSql = prepareUpdateSql(true,tblName,idFlds,getdateFlds);
					TSqlDbNamedFactory.write(pSqlDbResource, updateSql, params, "", false);
				} else {		
					TSqlDbNamedFactory.write(pSqlDbResource,prepareInsertSqlSkipIdentityFields(tblName,getdateFlds,idFlds), prepareParams(false), "", false);
				}
			} else {
				TSqlDbNamedFactory.write(pSqlDbResource, 
						prepareInsertSqlSkipIdentityFields(tblName,getdateFlds,idFlds), prepareParams(false), "", false);
			}
			// Reached only when the write has returned without an exception, so a failed store
			// leaves the object marked as changed.
			clearChangeFlag();
		} finally {
			if (releaseResource) {
				pSqlDbResource.release();
			}
		}
	}
	
	/**
	 * The no-argument constructor gives a blank instance, and copyTo then fills its field map from
	 * this object.
	 */
	@Override
	public Object clone() {
		Pcm72DokBon pom = new Pcm72DokBon();
		super.copyTo(pom.elements);
		return pom;
	}
	
}
