/*
 * Maps one SklepWaluta row, keyed by SklepId and SklepWalId, onto SqlDbTable's typed field map,
 * with an accessor pair per column. Its store method checks for an existing row and then updates
 * it or inserts one. Each insert is prefixed with SQL Server's SET IDENTITY_INSERT, so explicit
 * values can be written into the table's identity column.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepWaluta extends SqlDbTable {
	private String tableName="SklepWaluta";
	private String[] idFlds={"SklepId", "SklepWalId"};
	
	
	public Pcm72SklepWaluta() {
		updateStructure(new TBasicUdrStruct());
	}
	   
	public Pcm72SklepWaluta(UdrStruct struct) {
		updateStructure(struct);
	}
	
	public void setSklepId(int val) {
		setInteger("SklepId", val);
	}
	public int getSklepId() {
		return getInteger("SklepId");
	}
	public void setSklepWalId(int val) {
		setInteger("SklepWalId", val);
	}
	public int getSklepWalId() {
		return getInteger("SklepWalId");
	}
	public void setWalId(Integer val) {
		setInteger("WalId", val);
	}
	public Integer getWalId() {
		return getInteger("WalId");
	}
	public void setKod(String val) {
		setString("Kod", val);
	}
	public String getKod() {
		return getString("Kod");
	}
	public void setNazwa(String val) {
		setString("Nazwa", val);
	}
	public String getNazwa() {
		return getString("Nazwa");
	}
	public void setKurs(INumber val) {
		setDecimal("Kurs", val);
	}
	public INumber getKurs() {
		return getDecimal("Kurs");
	}
	public void setZnaczenie(int val) {
		setInteger("Znaczenie", val);
	}
	public int getZnaczenie() {
		return getInteger("Znaczenie");
	}
	public void setAtywny(int val) {
		setInteger("Aktywny", val);
	}
	public int getAktywny() {
		return getInteger("Aktywny");
	}
	
	/**
	 * Registers the eight columns by type on the element map the object already holds, rather than
	 * creating a new one, and then marks the object changed.
	 */
	protected void updateStructure(UdrStruct struct) {
	    putInteger("SklepId", struct);
	    putInteger("SklepWalId", struct);
	    putInteger("WalId", struct);
	    putString("Kod", struct);
	    putString("Nazwa", struct);
	    putDecimal("Kurs", struct);
	    putInteger("Znaczenie", struct);
	    putInteger("Aktywny", struct);
	    super.setChangeFlag();
	}
		
		/**
		 * A row found on both keys is updated with all fields; otherwise, or when checkExists is
		 * false, a row is inserted. The connection is released in the finally block only when
		 * finalCommitAndCopySnapshot is true, so on false the caller keeps it.
		 */
		public void store(boolean checkExists, ISqlDbResource con, boolean finalCommitAndCopySnapshot) throws ESqlDbException {
			try {
				if ( checkExists ) { 
					// check existence
					String sSql="select SklepWalId from SklepWaluta where SklepId = :dSklepId and SklepWalId = :dSklepWalId";
					// Any returned row counts as existing. The check builds its parameters with
					// prepareParams(false), while the update uses prepareParams(true).
					Object row=TSqlDbNamedFactory.readStructOrNullWithRowConv(con, sSql, prepareParams(false), null, false);
					boolean result=( row != null?true:false );
					// store record
					if (result)
						TSqlDbNamedFactory.write(con, prepareUpdateSql(true, this.tableName, this.idFlds, new String[]{}), prepareParams(true), "", false);					
					else
						TSqlDbNamedFactory.write(con, " SET IDENTITY_INSERT " + this.tableName + " ON; " + prepareInsertSql(this.tableName, new String[]{}),prepareParams(false), "", false);	
					
				} else {
					// IDENTITY_INSERT is switched on in the same batch as the insert, so the
					// statement can supply the identity value itself.
					TSqlDbNamedFactory.write(con, " SET IDENTITY_INSERT " + this.tableName + " ON; " + prepareInsertSql(this.tableName, new String[]{}),prepareParams(false), "", false);
				}
		} finally {
			if (finalCommitAndCopySnapshot) {
				con.release();
			}
		}
	}
	
}
