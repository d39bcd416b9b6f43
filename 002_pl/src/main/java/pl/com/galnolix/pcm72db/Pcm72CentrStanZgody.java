/*
 * Maps one CentrStanZgody row, keyed by the pair KontrId and ZgId, onto the field map held by the
 * SqlDbTable base class, with typed getters and setters for its five columns. wczytaj looks up a
 * row by that pair and wraps it in an instance. store writes the current fields back as an insert
 * or, when asked to check and the key row exists, as an update. clone copies the field map into a
 * fresh instance. isExistsTable stays false until sprawdzWersjeBazy has run, because only that
 * method sets the static flag.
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
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72CentrStanZgody
extends SqlDbTable
implements Cloneable {
	
	/**
	 * All instances share this flag, and only sprawdzWersjeBazy changes it.
	 */
	private static boolean locIsExistsTable=false;

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	/**
	 * releaseResource is handed on unchanged, so whether the resource is freed here is decided
	 * inside checkIfTableExists.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource pSqlDbResource, boolean releaseResource) {
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, pSqlDbResource, releaseResource);
	}	
	
	private static String tblName = "CentrStanZgody";
    
    /**
     * These are the key columns given to the update and insert SQL builders in store; the selects
     * in wczytaj and store filter on the same pair.
     */
    private static String[] idFlds =
    	{ "KontrId" ,  "ZgId"  } ;
    
    private static String[] getdatetab =
    	{  };

    public Pcm72CentrStanZgody() {
        updateStructure(new TBasicUdrStruct());
    }
    
    public Pcm72CentrStanZgody(UdrStruct udrstr) {
        updateStructure(udrstr);
    }
    
    public void setKontrId(Integer pKontrId) {
        setInteger("KontrId",pKontrId);
    }

    public Integer getKontrId() {
        return getInteger("KontrId");
    }
    public void setZgId(Integer pZgId) {
        setInteger("ZgId",pZgId);
    }

    public Integer getZgId() {
        return getInteger("ZgId");
    }
    public void setStatus(Integer pStatus) {
        setInteger("Status",pStatus);
    }

    public Integer getStatus() {
        return getInteger("Status");
    }
    public void setKiedy(String pKiedy) {
        setString("Kiedy",pKiedy);
    }

    public String getKiedy() {
        return getString("Kiedy");
    }
    public void setWersja(String pWersja) {
        setString("Wersja",pWersja);
    }

    public String getWersja() {
        return getString("Wersja");
    }

	/**
	 * Replaces any earlier field map, so each constructor starts from exactly these five columns
	 * as read from udrStruct, and the object is then marked as changed.
	 */
	private void updateStructure(UdrStruct udrStruct) {
        elements = new HashMap<>();
        this.putInteger("KontrId", udrStruct);
        this.putInteger("ZgId", udrStruct);
        this.putInteger("Status", udrStruct);
        this.putString("Kiedy", udrStruct);
        this.putString("Wersja", udrStruct);
        super.setChangeFlag();
	}
	
	public UdrStruct asUdr() {
		return super.toUdr(false);
	}
	

	/**
	 * Returns null when no row matches the pair, so callers must check the result; cliId is bound
	 * to KontrId.
	 */
	public static Pcm72CentrStanZgody wczytaj(
			ISqlDbResource pSqlDbResource,
			int cliId, 
			int zgId, 
			boolean releaseResource) throws ESqlDbException {
		Pcm72CentrStanZgody result = null;
		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		
		String sql = "select * from " +tblName+ " where KontrId=:dKontrId and ZgId = :dZgId";
		params.add(TSqlDbNamedFactory.createParam("dKontrId", cliId));
		params.add(TSqlDbNamedFactory.createParam("dZgId", zgId));
		
		UdrStruct st = TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sql, params, null, releaseResource);
		if (st!=null) {
			result = new Pcm72CentrStanZgody(st);
		}
		return result;
	}
	
	/**
	 * The select and the writes inside all pass false for release, which keeps the resource open
	 * between the existence check and the write; it is freed once, in finally, when
	 * releaseResource is set. The change flag is cleared only if the write returns without an
	 * exception.
	 */
	public void store(
			boolean checkExisting, 
			ISqlDbResource pSqlDbResource,
			boolean releaseResource) throws ESqlDbException {
		try {
			ArrayList<ISqlDbStatementNamedParam> params;
			if (checkExisting) {
				params = prepareParams(true);
				String sql = "select KontrId from " +tblName+ " where KontrId=:dKontrId and ZgId = :dZgId";
				boolean exists = false;
				{
					UdrStruct inf = TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sql, params, null, false);

					if (inf != null) {
						exists = true;
					}
				}
				// An existing row is updated using the same params built for the select; otherwise
				// the insert gets a fresh list from prepareParams(false).
				if (exists) {
					String updateSql = prepareUpdateSql(true,tblName,idFlds,new String[] {});
					TSqlDbNamedFactory.write(pSqlDbResource, updateSql, params, "", false);
				} else {		
					TSqlDbNamedFactory.write(pSqlDbResource,prepareInsertSqlSkipIdentityFields(tblName,getdatetab,idFlds), prepareParams(false), "", false);
				}
			} else {
				TSqlDbNamedFactory.write(pSqlDbResource, 
						prepareInsertSqlSkipIdentityFields(tblName,getdatetab,idFlds), prepareParams(false), "", false);
			}
			clearChangeFlag();
		} finally {
			if (releaseResource) {
				pSqlDbResource.release();
			}
		}
	}
	
	@Override
	public Object clone() {
		Pcm72CentrStanZgody pom = new Pcm72CentrStanZgody();
		super.copyTo(pom.elements);
		return pom;
	}
}
