/*
 * Maps one SklepDokWaluta row onto a map of named, typed fields accessed through the SqlDbTable
 * base. Both constructors rebuild that map from a UdrStruct and flag the record as changed. store
 * inserts the row, or with forseUpdate first queries it by its three key columns and updates when
 * found. store does not touch the change flag. usunWszystkieDlaDok deletes all rows of a document
 * without needing an instance.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72SklepDokWaluta extends SqlDbTable {
	
	/**
	 * Identifying fields for prepareUpdateSql, matching the three columns filtered on in the store
	 * lookup.
	 */
	private String[] idFlds = {"SklepId", "SklepDokId", "SklepWalId"};
	
	/**
	 * Insert of all six columns; each placeholder is "d" plus the column name.
	 */
	private String sqlInsert = "insert into SklepDokWaluta (SklepId, SklepDokId, SklepWalId, WalKwota, Kurs, DokKwota) values "
			+ "(:dSklepId, :dSklepDokId, :dSklepWalId, :dWalKwota, :dKurs, :dDokKwota)"; 	

	public Pcm72SklepDokWaluta(){
		updateStructure(new TBasicUdrStruct());
	}
	
	public Pcm72SklepDokWaluta(UdrStruct struct){
		updateStructure(struct);
	}	

	public void setSklepId(int sklepId){
		this.setInteger("SklepId", sklepId);
	}

	public int getSklepId() {
		return this.getInteger("SklepId");
	}

	public void setSklepDokId(int sklepDokId){
		this.setInteger("SklepDokId", sklepDokId);
	}

	public int getSklepDokId() {
		return this.getInteger("SklepDokId");
	}
	
	public void setSklepWalId(int sklepWalId){
		this.setInteger("SklepWalId", sklepWalId);
	}

	public int getSklepWalId() {
		return this.getInteger("SklepWalId");
	}	
	
	public void setWalKwota(INumber walKwota) {
		this.setDecimal("WalKwota", walKwota);
	}

	public INumber getWalKwota() {
		return this.getDecimal("WalKwota");
	}
	
	public void setDokKwota(INumber dokKwota) {
		this.setDecimal("DokKwota", dokKwota);
	}

	public INumber getDokKwota() {
		return this.getDecimal("DokKwota");
	}	

	public void setKurs(INumber kurs) {
		this.setDecimal("Kurs", kurs);
	}

	public INumber getKurs() {
		return this.getDecimal("Kurs");
	}	
	
	protected void updateStructure(UdrStruct struct) {
		
		// Replaces any earlier map, so the record holds only these six columns, typed by their put
		// method and filled from struct.
		this.elements = new HashMap<>();

		putInteger("SklepId", struct);
		putInteger("SklepDokId", struct);
		putInteger("SklepWalId", struct);
		putDecimal("WalKwota", struct);
		putDecimal("DokKwota", struct);
		putDecimal("Kurs", struct);
		
		// Marks the freshly built record as changed.
		super.setChangeFlag();
	}	
	
	/**
	 * Usuwanie wszystkich walut dokumentu.
	 * 
	 * @throws ESqlDbException
	 */
	static public void usunWszystkieDlaDok(
			ISqlDbResource dbResource,
			int sklepId,
			int dokId,
			boolean doUpdate) throws ESqlDbException {

		// Filters on SklepId and SklepDokId only, so every SklepWalId row of the document is
		// deleted.
		String delSql = "delete from SklepDokWaluta where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepDokId", dokId));
		// The dokId argument is bound to the dSklepDokId placeholder, and doUpdate goes straight
		// to write.
		TSqlDbNamedFactory.write(dbResource, delSql, params, "", doUpdate);
	}
	
	
	public void store(boolean forseUpdate, ISqlDbResource dbResource, boolean doRelease) throws ESqlDbException {
		try {

			// With forseUpdate false there is no lookup, and the row is inserted directly.
			if (forseUpdate) {

				boolean inTable = false;
				String sqlText = "select SklepWalId from SklepDokWaluta"
						+ " where SklepId = :dSklepId and SklepDokId = :dSklepDokId"
						+ " and SklepWalId = :dSklepWalId";

				// The lookup binds prepareParams(false), while the update below builds its own
				// list with prepareParams(true).
				if (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, sqlText, 
						this.prepareParams(false), null, false) != null)
					inTable = true;
				
				if (inTable){
					String sqlUpdate = prepareUpdateSql(true, "SklepDokWaluta", this.idFlds, new String[] {});
					// Reached when a row with this SklepId, SklepDokId and SklepWalId already
					// exists.
					TSqlDbNamedFactory.write(dbResource, sqlUpdate, this.prepareParams(true), "", false);					
				} else { // ... wstaw
					TSqlDbNamedFactory.write(dbResource, this.sqlInsert, this.prepareParams(false), "", false);
				}
			} else
				TSqlDbNamedFactory.write(dbResource, this.sqlInsert, this.prepareParams(false), "", false);		

		} finally {
			// Releases dbResource after success or an exception whenever doRelease is set.
			if (doRelease)
				dbResource.release();
		}
	}	

}
