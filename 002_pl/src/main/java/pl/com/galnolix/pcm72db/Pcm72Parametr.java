/*
 * Maps one Parametr row onto the elements map inherited from SqlDbTable. It offers lookups that
 * return ParId by CentrParId or by Nazwa, and a store that updates by ParId or inserts and reads
 * back the generated id. The nested converter cuts lookup results down to the ParId column.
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
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72Parametr extends SqlDbTable implements Cloneable {
	/**
	 * ParId is the key used for updates and is skipped on inserts.
	 */
	private String idFlds[]={"ParId"};
	private String tblName = "Parametr" ;
	
	public Pcm72Parametr() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72Parametr(UdrStruct rowStruct) {
		updateStructure(rowStruct);
	}

	public void setParId(Integer val) {
		setInteger("ParId", val);
	}

	public Integer getParId() {
		return getInteger("ParId");
	}

	public void setNazwa(String val) {
		setString("Nazwa", val);
	}

	public String getNazwa() {
		return getString("Nazwa");
	}
	
	public void setTypPar(int val) {
		setInteger("TypPar", val);
	}

	public int getTypPar() {
		return getInteger("TypPar");
	}
	
	public void setWartMin(int val) {
		setInteger("WartMin", val);
	}

	public int getWartMin() {
		return getInteger("WartMin");
	}
	
	public void setWartMax(int val) {
		setInteger("WartMax", val);
	}

	public int getWartMax() {
		return getInteger("WartMax");
	}
	
	public void setCentrParId(int val) {
		setInteger("CentrParId", val);
	}

	public int getCentrParId() {
		return getInteger("CentrParId");
	}
	
	/**
	 * Rebuilds elements from the row struct and then sets the change flag, so a newly built object
	 * counts as changed.
	 */
	private void updateStructure(UdrStruct rowStruct) {
		elements= new HashMap<>();
		putInteger("ParId", rowStruct);
		putString("Nazwa", rowStruct);
		putInteger("TypPar", rowStruct);
		putInteger("WartMin", rowStruct);
		putInteger("WartMax", rowStruct);
		putInteger("CentrParId", rowStruct);
		super.setChangeFlag();
	}

	/**
	 * Produces a one-column result: ParId at index 0, with the source column located through the
	 * lookup map and normalised by getKeyIdAsInt.
	 */
	private static class TParUdrRowConverter implements UdrRowConverter {

		public TParUdrRowConverter() {
			
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap udrColumnMap) {
			UdrColumnMap conv = UdrFactory.createColumnMap();
			conv.put("ParId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			return conv;
		}

		@Override
		public Object[] convertRow(UdrColumnMap lookup, Object[] sourceRow) throws UdrException {			
			Object[] row = new Object[1];			
			row[0] = UdrFactory.getKeyIdAsInt(sourceRow[lookup.get("ParId").getColumnNumber()]);
			return row;
		}
	}
	
	/**
	 * Returns the ParId of the row with the given CentrParId, or null when none matches or the
	 * read throws ESqlDbException or UdrException.
	 */
	public static Integer checkByCentrId(ISqlDbResource dbCon, Integer cid, boolean releaseResource) {
		String sql = "select * from Parametr where CentrParId = :dCentrParId";
		ArrayList<ISqlDbStatementNamedParam> param = TSqlDbNamedFactory.createEmptyParamList();		
		param.add(TSqlDbNamedFactory.createParam("dCentrParId", cid));
		UdrStruct reader;
		Integer id = null;
		try {
			reader = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbCon, sql, param, new TParUdrRowConverter(), false);
			if (reader != null) {
				id = reader.getFieldIntegerValue("ParId");
			}
		} catch (ESqlDbException e) {
			return id;
		} catch (UdrException e) {
			return id;
		}
		finally{
			if (releaseResource) dbCon.release();
		}
		return id;
	}
	
	/**
	 * Works like checkByCentrId but matches on Nazwa.
	 */
	public static Integer checkByNazwa(ISqlDbResource dbCon, String nazwa, boolean releaseResource) {
		String sql = "select * from Parametr where Nazwa = :dNazwa";
		ArrayList<ISqlDbStatementNamedParam> param = TSqlDbNamedFactory.createEmptyParamList();		
		param.add(TSqlDbNamedFactory.createParam("dNazwa", nazwa));
		UdrStruct reader;
		Integer id = null;
		try {
			reader = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbCon, sql, param, new TParUdrRowConverter(), false);
			if (reader != null) {
				id = reader.getFieldIntegerValue("ParId");
			}
		} catch (ESqlDbException e) {
			return id;
		} catch (UdrException e) {
			return id;
		}
		finally{
			if (releaseResource) dbCon.release();
		}
		return id;
	}
	/**
	 * With existsTest set, the row is looked up only when ParId is non-null; a found row is
	 * updated, and otherwise a row is inserted. Without existsTest it always inserts. After an
	 * insert, the generated id is adopted only when it is not -1 and ParId is still null.
	 */
	public void store(boolean existsTest, ISqlDbResource dbCon, boolean releaseResource) throws ESqlDbException {
		try{
			if (existsTest){
				UdrStruct rr=null;
				ArrayList<ISqlDbStatementNamedParam> param = prepareParams(true);
				String sql = "select ParId from "+tblName+" where "+"ParId"+" = :d"+"ParId";
				boolean updateRecord = false;
				if (getParId()!=null){
					rr=TSqlDbNamedFactory.readStructOrNullWithRowConv(dbCon, sql, param, null, false);
					if (rr!=null)
						updateRecord=true;
				}
					
				if (updateRecord)
					TSqlDbNamedFactory.write(dbCon, prepareUpdateSql(true,tblName, idFlds, new String[]{}), param, "", false);
					else {
					int id =TSqlDbNamedFactory.write(dbCon, prepareInsertSqlSkipIdentityFields(tblName, new String[]{},idFlds), prepareParams(false), dbCon.getLastAddedIdSql(), false);
					if (id!=-1 && getParId()==null)
						setParId(id);
				}
			}else{
				int id =	TSqlDbNamedFactory.write(dbCon, prepareInsertSqlSkipIdentityFields(tblName, new String[]{},idFlds), prepareParams(false), dbCon.getLastAddedIdSql(), false);
				if (id!=-1 && getParId()==null)
					setParId(id);
			}
			// Reached only when the write succeeds, so a failed write leaves the change flag set.
			clearChangeFlag();
		}finally{
			if (releaseResource)dbCon.release();
		}
	}
	
	@Override
	public Object clone(){
		Pcm72Parametr ret = new Pcm72Parametr();
		 super.copyTo(ret.elements);
		return ret;
	}
}
