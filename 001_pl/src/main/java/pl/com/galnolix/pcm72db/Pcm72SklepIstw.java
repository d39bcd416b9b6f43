/*
 * Maps one SklepIstw row, keyed by SklepId, SklepTowId and SklepMagId, onto a map of named, typed
 * fields accessed through the SqlDbTable base. Both constructors rebuild that map from a UdrStruct
 * and flag it as changed. store builds its SQL from tblName: with forceKillMode it looks the row
 * up by key and updates or inserts, otherwise it inserts. The change flag is cleared after a write
 * finishes, and clone copies the field values into a fresh instance.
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

public class Pcm72SklepIstw extends SqlDbTable implements Cloneable {

	/**
	 * Identifying fields for prepareUpdateSql, the same three columns the lookup in store filters
	 * on.
	 */
	private String[] idFlds = { "SklepId", "SklepTowId", "SklepMagId" };

	/**
	 * Single table name used by the lookup, the update and both insert statements, so renaming it
	 * here changes all of them.
	 */
	private String tblName = "SklepIstw";

	public Pcm72SklepIstw() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepIstw(UdrStruct struct) {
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

	/**
	 * Ustawia id towaru.
	 */
	public void setSklepTowId(int eanTowId) {
		this.setInteger("SklepTowId", eanTowId);
	}

	/**
	 * Zwraca id towaru.
	 */
	public int getSklepTowId() {
		return this.getInteger("SklepTowId");
	}
	
	public void setSklepMagId(int sklepMagId){
		this.setInteger("SklepMagId", sklepMagId);
	}
	
	public int getSklepMagId(){
		return this.getInteger("SklepMagId");
	}

	/**
	 * Ustawia cenę mag towaru.
	 * 
	 * @param cenaMag
	 */
	public void setCenaMag(INumber cenaMag) {
		this.setDecimal("CenaMag", cenaMag);
	}

	/**
	 * Zwraca cenę mag dla towaru.
	 */
	public INumber getCenaMag() {
		return this.getDecimal("CenaMag");
	}
	
	


	/**
	 * Ustawia stan magazynu dla towaru ...
	 * 
	 * @param stanMag
	 */
	public void setStanMag(INumber stanMag) {
		this.setDecimal("StanMag", stanMag);
	}

	/**
	 * Zwraca stan magazynu ...
	 */
	public INumber getStanMag() {
		return this.getDecimal("StanMag");
	}
	
	/**
	 * Ustawia stan max magazynu dla towaru ...
	 * 
	 * @param stanMax
	 */
	public void setStanMax(INumber stanMax) {
		this.setDecimal("StanMax", stanMax);
	}

	/**
	 * Zwraca stan max magazynu ...
	 */
	public INumber getStanMax() {
		return this.getDecimal("StanMax");
	}
	
	
	/**
	 * Ustawia stan min magazynu dla towaru ...
	 * 
	 * @param stanMin
	 */
	public void setStanMin(INumber stanMin) {
		this.setDecimal("StanMin", stanMin);
	}

	/**
	 * Zwraca stan min magazynu ...
	 */
	public INumber getStanMin() {
		return this.getDecimal("StanMin");
	}
	
	
	/**
	 * Ustawia rezerwację magazynu dla towaru ...
	 * 
	 * @param rezerwacjaMag
	 */
	public void setRezerwacjaMag(INumber rezerwacjaMag) {
		this.setDecimal("RezerwacjaMag", rezerwacjaMag);
	}

	/**
	 * Zwraca rezerwację magazynu ...
	 */
	public INumber getRezerwacjaMag() {
		return this.getDecimal("RezerwacjaMag");
	}	
	
	

	private void updateStructure(UdrStruct struct) {

		// Replaces any earlier map, so the record holds exactly these eight columns, typed by
		// their put method and filled from struct.
		this.elements = new HashMap<>();
		putInteger("SklepId", struct);
		putInteger("SklepTowId", struct);
		putInteger("SklepMagId", struct);
		putDecimal("CenaMag", struct);
		putDecimal("StanMag", struct);
		putDecimal("StanMin", struct);
		putDecimal("StanMax", struct);
		putDecimal("RezerwacjaMag", struct);
		// New records start flagged as changed until store completes a write.
		super.setChangeFlag();
	}
	

	public void store(boolean forceKillMode, ISqlDbResource dbResource, boolean doRelease) throws ESqlDbException {
		try {
			if (forceKillMode) {

				// This list from prepareParams(true) serves both the lookup and the update; the
				// insert branch builds its own with prepareParams(false).
				ArrayList params = prepareParams(true);

				boolean inTable = false;
				// For example, SklepId 1, SklepTowId 40, SklepMagId 2 matches at most the one row
				// the key columns identify.
				String sqlText = "select SklepTowId from " + tblName
						+ " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and SklepMagId = :dSklepMagId";

				// A non-null row means the key already exists, so the record is updated; otherwise
				// it is inserted.
				if (TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, sqlText, params, null, false) != null)
					inTable = true;

				if (inTable) {
					String sqlUpdate = prepareUpdateSql(true, tblName, this.idFlds, new String[] {});
					TSqlDbNamedFactory.write(dbResource, sqlUpdate, params, "", false);
				} else { // ... wstaw
					// The insert text is generated by prepareInsertSql from tblName instead of a
					// fixed string like the one in Pcm72SklepDokPunkty.
					String sqlInsert = prepareInsertSql(tblName, new String[] {});
					TSqlDbNamedFactory.write(dbResource, sqlInsert, this.prepareParams(false), "", false);
				}
			} else {
				// Without forceKillMode no lookup is made, and the row is inserted directly.
				String sqlInsert = prepareInsertSql(tblName, new String[] {});
				TSqlDbNamedFactory.write(dbResource, sqlInsert, this.prepareParams(false), "",
						false);
			}
			// Skipped if any write throws, leaving the record flagged as changed.
			this.clearChangeFlag();
		} finally {
			// finally releases dbResource on both success and exception when doRelease is set.
			if (doRelease)
				dbResource.release();
		}

	}

	

	@Override
	public Object clone() {
		// Starts from an empty TBasicUdrStruct, then copyTo overwrites its map with this record's
		// elements.
		Pcm72SklepIstw istw = new Pcm72SklepIstw();
		super.copyTo(istw.elements);
		return istw;
	}
	

}
