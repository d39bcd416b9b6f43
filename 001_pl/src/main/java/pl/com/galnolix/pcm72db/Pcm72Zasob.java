/*
 * Maps one Zasob row onto a field map and writes or deletes such rows. The row is keyed by a table
 * code, a row id and a type string, and also carries a Sciezka text. store builds named parameters
 * and, when asked to, probes for a row with the same three key values to choose between an update
 * and an insert; the SQL text comes from the inherited prepare helpers, with idFlds naming the key
 * columns. The static delete removes one row by its key values without needing an instance. The
 * public constants give table codes and a type value for callers to use as key parts.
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

public class Pcm72Zasob extends SqlDbTable implements Cloneable {

	/**
	 * Key columns, handed to both inherited SQL builders in store together with tblName.
	 */
	private String[] idFlds = {"Tabela","Id","Typ"};
	private String tblName = "Zasob";
	
	public static final int PCM_HARMWPIS_KOD_TABELI = 1021;
	
	public static final int PCM_DRZEWKO_ASORTYMENTOW_KOD_TABELI = 1052; 
	public static final String PCM_DRZEWKO_ASORTYMENTOW_TYP_ZASOBU = "TREE_PARENT"; 
	
	public Pcm72Zasob() {
		updateStructure(new TBasicUdrStruct());
	} 
    
	public Pcm72Zasob(UdrStruct struct) { 
		updateStructure(struct);
	}

	public void setTabela(Integer tabela) {
		setInteger("Tabela", tabela);
	}
	
	public Integer getTabela() {
		return getInteger("Tabela");
	}

	public void setId(Integer id) {
		setInteger("Id", id);
	}
	
	public Integer getId() {
		return getInteger("Id");
	}

	public void setTyp(String typ) {
		setString("Typ", typ);
	}
	
	public String getTyp() {
		return getString("Typ");
	}
	
	public void setSciezka(String sciezka) {
		setString("Sciezka", sciezka);
	}

	public String getSciezka() {
		return getString("Sciezka");
	}
	
    private void updateStructure(UdrStruct struct) {
    	
    	// A fresh map each time: the four fields are registered from struct and the record is
    	// flagged as changed.
    	elements = new  HashMap<String, Object>();
		
    	putInteger("Tabela", struct);
    	putInteger("Id", struct);
    	putString("Typ", struct);
    	putString("Sciezka", struct);
		
		super.setChangeFlag();
    }    
	
	public void store(boolean insertIfNotExist, ISqlDbResource dbres, boolean closeResource) throws ESqlDbException {
		try {
			if (insertIfNotExist) {
				ArrayList<ISqlDbStatementNamedParam> params = prepareParams(true);
				
				boolean exists = false;
			    String selectSQL = "select Id from " + tblName + " where Tabela = :dTabela " +
					   		   	   "and Id = :dId and Typ = :dTyp";

			    // The probe runs only when all three key values are set; if any of them is null,
			    // exists stays false and the row is inserted.
			    if (getTabela() != null && getId() != null && getTyp() != null) {
				    UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, selectSQL, params, null, false);
				    if (res != null)
					    exists = true;
			    }

				if (exists) {
					// The update reuses the params prepared with true for the probe, while both
					// insert paths ask prepareParams for the false variant.
					String updateSQL = prepareUpdateSql(true, tblName, idFlds, new String[0]);
					TSqlDbNamedFactory.write(dbres, updateSQL, params, "", false);
				}
				else {
					String insertSQL = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
					TSqlDbNamedFactory.write(dbres, insertSQL, prepareParams(false), "", false);
				}
			}
			else {
				String insertSQL = prepareInsertSqlSkipIdentityFields(tblName, new String[0], idFlds);
				TSqlDbNamedFactory.write(dbres, insertSQL, prepareParams(false), "", false);
			}
			
			// Reached only after a successful write; the finally below releases the resource after
			// both success and failure when closeResource is set.
			clearChangeFlag();
			
		} finally {
			if (closeResource)
				dbres.release();
		}
	}
	
	/**
	 * Binds the three key values and passes closeResource on to write, so release is left to the
	 * factory call rather than to a finally block as in store.
	 */
	static public void delete(ISqlDbResource dbres, int tabela, int id, String typ, boolean closeResource) throws ESqlDbException {
		
		String deleteSQL = "delete from Zasob where Tabela=:dTabela and Typ=:dTyp and Id=:dId";

		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dTabela", tabela));
		params.add(TSqlDbNamedFactory.createParam("dId", id));
		params.add(TSqlDbNamedFactory.createParam("dTyp", typ));
		
		TSqlDbNamedFactory.write(dbres, deleteSQL, params, "", closeResource);
	}

	@Override
	public Object clone() {		
		// The copy starts from an empty record, then copyTo fills its element map with this
		// record's values.
		Pcm72Zasob cloned = new Pcm72Zasob();
		super.copyTo(cloned.elements);
		return cloned;
	}
}
