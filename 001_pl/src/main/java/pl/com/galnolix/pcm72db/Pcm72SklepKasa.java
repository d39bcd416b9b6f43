/*
 * Maps one SklepKasa row, keyed by SklepId and SklepKasaId, onto a map of named, typed fields
 * accessed through the SqlDbTable base. Both constructors rebuild that map from a UdrStruct and
 * flag it as changed. store generates its SQL from tblName and either inserts directly or, with
 * forceKillMode, checks for the key first and updates or inserts. clone copies the field values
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

public class Pcm72SklepKasa extends SqlDbTable implements Cloneable {

	/**
	 * Identifying fields for prepareUpdateSql; SklepMagId and the other columns are not part of
	 * the key.
	 */
	private String[] idFlds = { "SklepId", "SklepKasaId" };

	/**
	 * Shared by the lookup, the update and both inserts in store.
	 */
	private String tblName = "SklepKasa";

	public Pcm72SklepKasa() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepKasa(UdrStruct struct) {
		updateStructure(struct);
	}

	public void setSklepId(int sklepId) {
		this.setInteger("SklepId", sklepId);
	}

	public int getSklepId() {
		return this.getInteger("SklepId");
	}

	public void setSklepKasaId(int sklepKasaId) {
		this.setInteger("SklepKasaId", sklepKasaId);
	}

	public int getSklepKasaId() {
		return this.getInteger("SklepKasaId");
	}
	
	public void setSklepMagId(int sklepMagId){
		this.setInteger("SklepMagId", sklepMagId);
	}
	
	public int getSklepMagId(){
		return this.getInteger("SklepMagId");
	}
	
	public void setNumer(int numer){
		this.setInteger("Numer", numer);
	}
	
	public int getNumer(){
		return this.getInteger("Numer");
	}
	
	public void setNazwa(String nazwa){
		this.setString("Nazwa", nazwa);
	}
	
	public String getNazwa(){
		return this.getString("Nazwa");
	}
	
	public void setRodzaj(int rodzaj){
		this.setInteger("Rodzaj", rodzaj);
	}
	
	public int getRodzaj(){
		return this.getInteger("Rodzaj");
	}
	
	public void setTyp(String typ){
		this.setString("Typ", typ);
	}
	
	public String getTyp(){
		return this.getString("Typ");
	}
	
	public void setAktywny(int aktywny){
		this.setInteger("Aktywny", aktywny);
	}
	
	public int getAktywny(){
		return this.getInteger("Aktywny");
	}
	
	public void setStanowisko(String stanowisko){
		this.setString("Stanowisko", stanowisko);
	}
	
	public String getStanowisko(){
		return this.getString("Stanowisko");
	}
	

	private void updateStructure(UdrStruct struct) {

		// Replaces any earlier map, so the record holds these nine columns, three of them strings,
		// filled from struct.
		this.elements = new HashMap<>();
		putInteger("SklepId", struct);
		putInteger("SklepKasaId", struct);
		putInteger("SklepMagId", struct);
		putInteger("Numer", struct);
		putString("Nazwa", struct);
		putInteger("Rodzaj", struct);
		putString("Typ", struct);
		putInteger("Aktywny", struct);
		putString("Stanowisko", struct);
		// Marks the new record as changed; store clears the flag after a successful write.
		super.setChangeFlag();
	}

	public void store(boolean forceKillMode, ISqlDbResource dbResource, boolean doRelease) throws ESqlDbException {
		try {
			if (forceKillMode) {

				// Bound to both the lookup and the update; the insert branches build a separate
				// list with prepareParams(false).
				ArrayList params = prepareParams(true);

				boolean inTable = false;
				// For example, SklepId 1 and SklepKasaId 3 selects the existing register row, if
				// there is one.
				String sqlText = "select SklepKasaId from " + tblName
						+ " where SklepId = :dSklepId and SklepKasaId = :dSklepKasaId";

				// A non-null result means the key exists, so the update branch runs.
				if (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, sqlText, params, null, false) != null)
					inTable = true;

				if (inTable) {
					String sqlUpdate = prepareUpdateSql(true, tblName, this.idFlds, new String[] {});
					TSqlDbNamedFactory.write(dbResource, sqlUpdate, params, "", false);
				} else { // ... wstaw
					// Generated from tblName; with no lookup in the else branch, a plain store
					// always takes this insert path.
					String sqlInsert = prepareInsertSql(tblName, new String[] {});
					TSqlDbNamedFactory.write(dbResource, sqlInsert, this.prepareParams(false), "", false);
				}
			} else {
				String sqlInsert = prepareInsertSql(tblName, new String[] {});
				TSqlDbNamedFactory.write(dbResource, sqlInsert, this.prepareParams(false), "", false);
			}
			// Not reached when a write throws, so the change flag stays set after a failure.
			this.clearChangeFlag();
		} finally {
			// Releases dbResource on success and on exception when doRelease is true; pass false
			// to reuse it.
			if (doRelease)
				dbResource.release();
		}

	}

	@Override
	public Object clone() {
		// The fresh instance's map is filled from this record's elements by copyTo.
		Pcm72SklepKasa sklepKasa = new Pcm72SklepKasa();
		super.copyTo(sklepKasa.elements);
		return sklepKasa;
	}

}
