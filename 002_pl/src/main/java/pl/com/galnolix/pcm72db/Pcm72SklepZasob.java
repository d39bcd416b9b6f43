/*
 * Maps one row of the SklepZasob table to a record held in the inherited field map, keyed by the
 * four columns SklepId, Tabela, Id and Typ, with Sciezka as the only non-key column. Both
 * constructors rebuild the field map from a UdrStruct, either an empty one or a row read from the
 * database, so every instance carries the same five fields. Instance store writes the record as an
 * update or an insert, static delete removes one row by its full key, and wczytajZasoby loads all
 * rows sharing SklepId, Tabela and Id into a map keyed by getIdAsHash. checkOptionalFields caches
 * whether the table exists in a static flag that isExistsTable returns.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72SklepZasob extends SqlDbTable implements Cloneable{

	/**
	 * Key columns, passed to getIdAsHash and to the update and insert builders; Sciezka is the one
	 * column not in the key.
	 */
	private String[] idFlds = {"SklepId", "Tabela", "Id", "Typ"}; 

	/**
	 * Shared by all instances and set only by checkOptionalFields; it stays false until that call
	 * runs.
	 */
	static private boolean locIsExistsTable=false;
	private static String tblName="SklepZasob";

	/**
	 * Builds the field map from an empty struct rather than from a database row.
	 */
	public Pcm72SklepZasob(){
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72SklepZasob(UdrStruct aStru){
		updateStructure(aStru);
	}
	
	
	// zwraca klucz obiektu jako hash	
	public String getIdAsHash(){
		return getIdAsHash(idFlds);	
	}
	
	
	
	public void setSklepId(Integer value) {
		setInteger("SklepId", value);
	}

	public Integer getSklepId() {
		return getInteger("SklepId");
	}

	
	public void setTabela(Integer value) {
		setInteger("Tabela", value);
	}

	public Integer getTabela() {
		return getInteger("Tabela");
	}

	public void setId(Integer value) {
		setInteger("Id", value);
	}

	
	public Integer getId() {
		return getInteger("Id");
	}

	
	
	public void setTyp(String value) {
		setString("Typ", value);
	}

	
	public String getTyp() {
		return getString("Typ");
	}

	
	public void setSciezka(String value) {
		setString("Sciezka", value);
	}

	
	public String getSciezka() {
		return getString("Sciezka");
	}

	
	/**
	 * Replaces the field map with a fresh one so no entries from a previous build survive,
	 * registers the five columns with values taken from aStru, then marks the record changed, so a
	 * new or freshly loaded object counts as modified until store clears the flag.
	 */
	private void updateStructure(UdrStruct aStru){
		elements= new HashMap<String, TableElement>();
		putInteger("SklepId", aStru);	
		putInteger("Tabela", aStru);	
		putInteger("Id", aStru);	
		putString("Typ", aStru);	
		putString("Sciezka", aStru);	
		super.setChangeFlag();
	}	
	
	/**
	 * With aIdentityInsert true the record is upserted: a select on the four key columns decides
	 * between update and insert. With it false the record is inserted without any check. Inner
	 * calls pass false so the connection stays open across the select and the write, and it is
	 * released in finally only when vdbConnMustBeClosed is set.
	 */
	public void store(boolean aIdentityInsert, ISqlDbResource cn, boolean vdbConnMustBeClosed ) throws ESqlDbException {
		try {	

		String prevSql=""; 
		ArrayList prevParams= null;  
		boolean checkFlag=aIdentityInsert;
		
		if (checkFlag){
			boolean rowExists = false;

			// The select and the update share prevParams, so one parameter list built by
			// prepareParams(true) serves both statements.
			prevSql="select Id from "+tblName+" where SklepId = :dSklepId and Tabela = :dTabela and Id = :dId and Typ = :dTyp";
			prevParams = prepareParams(true);
			
			
			// If Tabela, Id or Typ is null the select is skipped and rowExists stays false, so the
			// record goes to the insert branch.
			if (getTabela()!= null &&
				getId()!= null &&
				getTyp() != null)	
				rowExists= (TSqlDbNamedFactory.readStructOrNullWithRowConv(cn, prevSql, prevParams, null, false) != null);
			
			if (rowExists)
				TSqlDbNamedFactory.write(cn, prepareUpdateSql(true, tblName, idFlds, new String[] {}), prevParams, "",false);
			else{
				TSqlDbNamedFactory.write(cn, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "",false);
			}
			
		}else{
			TSqlDbNamedFactory.write(cn, prepareInsertSqlSkipIdentityFields(tblName, new String[] {}, idFlds), prepareParams(false), "",false);
		}
		
		// Reached only when the write did not throw, so a failed write leaves the change flag set.
		clearChangeFlag();
		}finally{if (vdbConnMustBeClosed) cn.release();}		
	}

	@Override
	public Object clone() {
		// Starts from a blank instance and copies this record's fields into the new instance's
		// separate map.
		Pcm72SklepZasob ret= new Pcm72SklepZasob();
		super.copyTo(ret.elements);
		return ret;   
	}

	
	/**
	 * Removes the row matching all four key values; parameters are bound by name, so their order
	 * in the list need not follow the order in the SQL. The flag vdbConnMustBeClosed goes straight
	 * to write, with no finally block here.
	 */
	public static void delete(ISqlDbResource cn, int skl_id,int tabela, int zasob_id, String TYP, boolean vdbConnMustBeClosed ) throws ESqlDbException
	{
		final String q1 = "delete from SklepZasob where SklepId = :dSklepId and Tabela=:dTabela and Typ=:dTyp and Id=:dId";
		
		ArrayList prevParams = TSqlDbNamedFactory.createEmptyParamList();
		prevParams.add(TSqlDbNamedFactory.createParam("dSklepId", skl_id));
		prevParams.add(TSqlDbNamedFactory.createParam("dTabela", tabela));
		prevParams.add(TSqlDbNamedFactory.createParam("dId", zasob_id));
		prevParams.add(TSqlDbNamedFactory.createParam("dTyp", TYP));
		
		TSqlDbNamedFactory.write(cn, q1, prevParams, "", vdbConnMustBeClosed);
	}
	
	
	public static boolean isExistsTable(){
		return locIsExistsTable;
	}
	
	public static void checkOptionalFields(ISqlDbResource cn, boolean vdbConnMustBeClosed){
		try {
			// Stores the result in the static flag that isExistsTable reads.
			locIsExistsTable= TSqlDbNamedFactory.checkIfTableExists(tblName,cn, vdbConnMustBeClosed);
		} finally {
			if (vdbConnMustBeClosed)
				cn.release();
		}
	}
	
	/**
	 * Selects every row with the given SklepId, Tabela and Id, whatever its Typ, and wraps each in
	 * a record keyed by getIdAsHash; with no matching rows the map is empty. The typ argument is
	 * bound to dTabela. Any failure, including one from the iterator, is rethrown as
	 * ESqlDbException with the original as cause.
	 */
	public static HashMap<String, Pcm72SklepZasob> wczytajZasoby(ISqlDbResource cn, int skl_id, int id, int typ, boolean vdbConnMustBeClosed) throws ESqlDbException{
		
		HashMap<String, Pcm72SklepZasob> ret= new HashMap<String, Pcm72SklepZasob>();		
		
				try
				{
					String prevSql="select * from SklepZasob where SklepId = :dSklepId and Tabela = :dTabela and Id = :dId";
					ArrayList prevParams= TSqlDbNamedFactory.createEmptyParamList();
					
					prevParams.add(TSqlDbNamedFactory.createParam("dSklepId", skl_id));
					prevParams.add(TSqlDbNamedFactory.createParam("dId", id));
					prevParams.add(TSqlDbNamedFactory.createParam("dTabela", typ));
					
					UdrClosableIterator it= TSqlDbNamedFactory.readIteratorWithRowConv(cn, prevSql, prevParams, null, false);
					
					while (it.next()){
						UdrStruct tmp=it.getCurrentValue();
						Pcm72SklepZasob obj= new Pcm72SklepZasob(tmp);
						// Rows that differ only in Typ still get distinct map keys, since Typ is
						// part of idFlds.
						ret.put(obj.getIdAsHash(), obj);
					}
					
					it.close();
				} 
				catch(Throwable e) 
				{
					throw new ESqlDbException(e.getMessage(), e);					
				}
				finally
				{
					if (vdbConnMustBeClosed)
						cn.release();
				}
			
			
			
			return ret;
		
	}
}
