/*
 * Maps one SklepKontrOpis row, keyed by SklepId, SklepKontrId and Znaczenie, onto a map of named
 * fields, with one text column. store either inserts directly or, with forceKillMode, checks for
 * the key and then updates or inserts, using SQL built from tblName. clone copies the field values
 * into a new instance.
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

public class Pcm72SklepKontrOpis extends SqlDbTable implements Cloneable {
	
	/**
	 * Identifying fields for prepareUpdateSql, so Znaczenie is part of the key and Tekst is the
	 * only other column.
	 */
	private String[] idFlds = {"SklepId", "SklepKontrId", "Znaczenie"};

	private String tblName = "SklepKontrOpis";

	
	public Pcm72SklepKontrOpis() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepKontrOpis(UdrStruct struct) {
		updateStructure(struct);
	}	

	/**
	 * Ustawia id sklepu.
	 */
	public void setSklepId(int sklepId) {
		this.setInteger("SklepId", sklepId);
	}

	/**
	 * Zwraca id sklepu.
	 */
	public int getSklepId() {
		return this.getInteger("SklepId");
	}
	
	public void setSklepKontrId(int sklepKontrId){
		this.setInteger("SklepKontrId", sklepKontrId);
	}
	
	public int getSklepKontrId(){
		return this.getInteger("SklepKontrId");
	}
	
	public void setZnaczenie(int znaczenie){
		this.setInteger("Znaczenie", znaczenie);
	}
	
	public int getZnaczenie(){
		return this.getInteger("Znaczenie");
	}
	
	public void setTekst(String tekst){
		this.setString("Tekst", tekst);
	}
	
	public String getTekst(){
		return this.getString("Tekst");
	}
	

	private void updateStructure(UdrStruct struct) {

		// Replaces any earlier map with these four columns filled from struct, then flags the
		// record as changed.
		this.elements = new HashMap<>();
		putInteger("SklepId", struct);
		putInteger("SklepKontrId", struct);
		putInteger("Znaczenie", struct);
		putString("Tekst", struct);
		super.setChangeFlag();
	}

	public void store(boolean forceKillMode, ISqlDbResource dbResource, boolean doRelease) throws ESqlDbException {
		try {
			if (forceKillMode) {

				// Shared by the lookup and the update; the insert branches use
				// prepareParams(false).
				ArrayList params = prepareParams(true);

				boolean inTable = false;
				// For example, SklepId 1, SklepKontrId 7, Znaczenie 2 checks for that one
				// description row.
				String sqlText = "select SklepKontrId from " + tblName
						+ " where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId and Znaczenie = :dZnaczenie";

				// A non-null result selects the update branch; null selects the insert.
				if (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, sqlText, params, null, false) != null)
					inTable = true;

				if (inTable) {
					String sqlUpdate = prepareUpdateSql(true, tblName, this.idFlds, new String[] {});
					TSqlDbNamedFactory.write(dbResource, sqlUpdate, params, "", false);
				} else { // ... wstaw
					String sqlInsert = prepareInsertSql(tblName, new String[] {});
					TSqlDbNamedFactory.write(dbResource, sqlInsert, this.prepareParams(false), "", false);
				}
			} else {
				String sqlInsert = prepareInsertSql(tblName, new String[] {});
				TSqlDbNamedFactory.write(dbResource, sqlInsert, this.prepareParams(false), "", false);
			}
			// Reached only after a successful write, so a failure leaves the change flag set.
			this.clearChangeFlag();
		} finally {
			if (doRelease)
				dbResource.release();
		}

	}


	@Override
	public Object clone() {
		// copyTo fills the new instance's map from this record's elements.
		Pcm72SklepKontrOpis opis = new Pcm72SklepKontrOpis();
		super.copyTo(opis.elements);
		return opis;
	}
	
	
}
