/*
 * Maps rows of the RegulaParSzczeg table onto column elements held by the SqlDbTable base, and
 * runs the SQL that loads, deletes and writes those rows. A row is identified by four integer
 * keys: ParId, RegulaId, Kolejnosc and Znaczenie. Both constructors go through updateStructure,
 * which rebuilds the element map, so the typed getters and setters only read and write named
 * columns. Methods that take a release flag release the caller's ISqlDbResource in finally,
 * whether the work succeeded or threw. sprawdzWersjeBazy must run before isExistsTable can report
 * anything but false.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.INamedSqlParam;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Reprezentacja rekordu w tabeli RegulaParSzczeg
 */
public class Pcm72RegulaParSzczeg extends SqlDbTable implements Cloneable{
	
	/**
	 * Shared by all instances; stays false until sprawdzWersjeBazy records whether the table
	 * exists in the connected database.
	 */
	private static boolean locIsExistsTable=false;
	/**
	 * Key columns passed to both the insert and the update SQL builders; their order matches the
	 * four-part hash key.
	 */
	private static	String[] idFlds = new String[] {"ParId","RegulaId","Kolejnosc","Znaczenie"};
	private String[] getdateFlds = new String[0];
	private String tblName = "RegulaParSzczeg";


	public Pcm72RegulaParSzczeg() {
		super();
		updateStructure(new TBasicUdrStruct());
	}
	
	
	public static boolean isExistsTable()		{
		return locIsExistsTable;
	}
	
	public static void sprawdzWersjeBazy(ISqlDbResource rc, boolean supportUniCode)	 {
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaParSzczeg",rc, false);
	}
	

	/**
	 * Joins the four key values with colons, so rows with the same keys share one key string. For
	 * example, ParId 5, RegulaId 2, Kolejnosc 1 and Znaczenie 3 give "5:2:1:3".
	 */
	public String getHashKey()
	{
		return Integer.toString(getParId())+":"+Integer.toString(getRegulaId())+":"+Integer.toString(getKolejnosc())+":"+Integer.toString(getZnaczenie());
	}

	/**
	 * Deletes rows matching all four key values. Any Throwable, errors included, is rethrown as a
	 * plain Exception that keeps the message and cause.
	 */
	public static void usun(ISqlDbResource rc, int parId, int RegulaId, int Kolejnosc, int Znaczenie, boolean releaseResource) throws Exception {
		try {
			String queryText = 
				"DELETE FROM RegulaParSzczeg "+
				"WHERE ParId = :dParId AND Kolejnosc = :dKolejnosc "+
				"AND RegulaId = :dRegulaId AND Znaczenie = :dZnaczenie";
			ArrayList<INamedSqlParam> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dParId",parId));
			params.add(TSqlDbNamedFactory.createParam("dKolejnosc",Kolejnosc));
			params.add(TSqlDbNamedFactory.createParam("dRegulaId",RegulaId));
			params.add(TSqlDbNamedFactory.createParam("dZnaczenie",Znaczenie));
			TSqlDbNamedFactory.write(rc, queryText, params, "", false);
		} catch(Throwable t) {
			throw new Exception(t.getMessage(), t);
		} finally {
			if(releaseResource) {
				rc.release();
			}
		}
	}

	/**
	 * Loads every row whose ParId equals dokId, ordered by RegulaId, and wraps each result struct
	 * in a new instance. Returns an empty list when nothing matches; any Throwable becomes an
	 * ESqlDbException.
	 */
	public static ArrayList<Pcm72RegulaParSzczeg> wczytajDlaDok(int dokId, ISqlDbResource rc, boolean releaseResource) throws ESqlDbException{
		ArrayList<Pcm72RegulaParSzczeg> regulaList = new ArrayList<Pcm72RegulaParSzczeg>();
		try{
			String sqlQuery = "SELECT * FROM RegulaParSzczeg WHERE ParId = :dParId ORDER BY RegulaId";
			java.util.ArrayList<pl.com.galnolix.sqldb.INamedSqlParam> params = new java.util.ArrayList<pl.com.galnolix.sqldb.INamedSqlParam>();
			params.add(TSqlDbNamedFactory.createParam("dParId", dokId));
			UdrClosableIterator sqlResult = TSqlDbNamedFactory.readIteratorWithRowConv(rc, sqlQuery, params, null, false);
			while(sqlResult.next()){
				UdrStruct struct = sqlResult.getCurrentValue();
				Pcm72RegulaParSzczeg regula = new Pcm72RegulaParSzczeg(struct);
				regulaList.add(regula);
			}
			sqlResult.close();
		}catch(Throwable t){
			throw new ESqlDbException(t.getMessage(), t);
		}finally{
			if(releaseResource){
				rc.release();
			}
		}
		return regulaList;
	}
	
	/**
	 * Builds the element map from a row already read, as wczytajDlaDok does. No super() call is
	 * written, so the base no-arg constructor runs implicitly.
	 */
	public Pcm72RegulaParSzczeg(UdrStruct udrStruct) {
		updateStructure(udrStruct);
	}
	
	public void setParId(Integer parId)				        {		setInteger("ParId", parId);		}
	public Integer getParId()						        {		return getInteger("ParId");		}
	
	public void setRegulaId(Integer regulaId)				  {		setInteger("RegulaId", regulaId);		}
	public Integer getRegulaId()						          {		return getInteger("RegulaId");		}
	
	public void setKolejnosc(Integer kolejnosc)				{		setInteger("Kolejnosc", kolejnosc);		}
	public Integer getKolejnosc()						        {		return getInteger("Kolejnosc");		}
	
	public void setZnaczenie(Integer znaczenie)				{		setInteger("Znaczenie", znaczenie);		}
	public Integer getZnaczenie()						        {		return getInteger("Znaczenie");		}
	
	public void setParam1(Integer param1)				      {		setInteger("Param1", param1);		}
	public Integer getParam1()						            {		return getInteger("Param1");		}
	
	public void setParam2(INumber param2)				      {		setDecimal("Param2", param2);		}
	public INumber getParam2()						            {		return getDecimal("Param2");		}
	
	public void setParam3(String param3)				      {		setString("Param3", param3);		}
	public String getParam3()						              {		return getString("Param3");		}
	
	/**
	 * Copies the keys and the three parameter columns from the given detail, taking ParId from the
	 * argument instead. Nothing is written to the database until insert or store is called on the
	 * result.
	 */
	public static Pcm72RegulaParSzczeg copyFromRegulaDokSzczeg(Integer parId,Pcm72RegulaDokSzczeg szczeg){
		Pcm72RegulaParSzczeg pSzczeg = new Pcm72RegulaParSzczeg();
		pSzczeg.setParId(parId);
		pSzczeg.setRegulaId(szczeg.getRegulaId());
		pSzczeg.setKolejnosc(szczeg.getKolejnosc());
		pSzczeg.setZnaczenie(szczeg.getZnaczenie());
		pSzczeg.setParam1(szczeg.getParam1());
		pSzczeg.setParam2(szczeg.getParam2());
		pSzczeg.setParam3(szczeg.getParam3());
		return pSzczeg;
	}

	/**
	 * Replaces the whole element map, dropping earlier values. Registers the four keys and Param1
	 * as integers, Param2 as a decimal and Param3 as a string, each taken from udrStruct, then
	 * marks the record changed.
	 */
	private void updateStructure(UdrStruct udrStruct) {
		elements = new HashMap<String, TableElement>();
		putInteger("ParId", udrStruct);
		putInteger("RegulaId", udrStruct);
		putInteger("Kolejnosc", udrStruct);
		putInteger("Znaczenie", udrStruct);
		putInteger("Param1", udrStruct);
		putDecimal("Param2", udrStruct);
		putString("Param3", udrStruct);
		super.setChangeFlag();		
	}
	
	/**
	 * Runs the insert on rc without releasing it. The change flag is cleared only if the write
	 * returns without throwing.
	 */
	public void insert(ISqlDbResource rc) throws ESqlDbException {
		TSqlDbNamedFactory.write(rc,
				prepareInsertSqlSkipIdentityFields(tblName, getdateFlds,
						idFlds), prepareParams(false), "", false);
		clearChangeFlag();
	}
	
	public void store(boolean checkIfExists, ISqlDbResource rc,
			boolean releaseClient) throws ESqlDbException {
			try{
				// With checkIfExists, first looks the row up by its four keys, then updates it if
				// found or inserts it otherwise. Without the flag, an insert is always attempted.
				if (checkIfExists) {
					ArrayList<INamedSqlParam> params = prepareParams(false);
					String checkSql = "SELECT ParId FROM "+tblName+" "+
							"WHERE ParId = :dParId AND RegulaId = :dRegulaId AND "+
							"Kolejnosc = :dKolejnosc AND Znaczenie = :dZnaczenie";
					// A non-null struct means a row with these keys already exists; the same
					// params list then feeds the update.
					boolean exist = TSqlDbNamedFactory.readStructOrNullWithRowConv(rc, checkSql, params, null, false)!=null;
					if(exist){
						TSqlDbNamedFactory.
							write(rc, prepareUpdateSql(true, tblName, idFlds, getdateFlds),
									params, "", false);
					}else{
						TSqlDbNamedFactory.write(rc,
								prepareInsertSqlSkipIdentityFields(tblName, getdateFlds,
										idFlds), prepareParams(false), "", false);
					}
				} else {
					TSqlDbNamedFactory.write(rc,
							prepareInsertSqlSkipIdentityFields(tblName, getdateFlds,
									idFlds), prepareParams(false), "", false);
				}
				clearChangeFlag();
			}finally{
				if(releaseClient)
					rc.release();
			}
	}
	
		/**
		 * Removes every row for parId in one statement and never releases rc, so the caller owns
		 * its release.
		 */
		public static void deleteRegulaDokSczeg(int parId, ISqlDbResource rc) throws UdrException, ESqlDbException{
		ArrayList<INamedSqlParam> params = new ArrayList<INamedSqlParam>();
		params.add(TSqlDbNamedFactory.createParam("ParId", parId));
		String sqlQuery = "DELETE FROM RegulaParSzczeg WHERE ParId = :ParId";
		TSqlDbNamedFactory.write(rc, sqlQuery, params, "", false);
	}
	
	@Override
	public Object clone() {
		Pcm72RegulaParSzczeg copy = new Pcm72RegulaParSzczeg();
		super.copyTo(copy.elements);
		return copy;
	}

}
