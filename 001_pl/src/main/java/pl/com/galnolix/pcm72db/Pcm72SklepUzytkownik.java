/*
 * Maps one SklepUzytkownik row, keyed by SklepId and SklepUzId, onto SqlDbTable's typed field map,
 * with an accessor pair per column. A store method inserts or updates the row through
 * TSqlDbNamedFactory. The key names and table name are per-instance fields rather than static
 * ones.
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

public class Pcm72SklepUzytkownik extends SqlDbTable implements Cloneable {
	/**
	 * Key columns used in the existence query and to identify the row in the update.
	 */
	private String[] idFlds={"SklepId", "SklepUzId"};
	private String tblName="SklepUzytkownik";

	public Pcm72SklepUzytkownik() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepUzytkownik(UdrStruct struct) {
		updateStructure(struct);
	}

	public void setSklepId(int val) {
		setInteger("SklepId", val);
	}

	public int getSklepId() {
		return getInteger("SklepId");
	}

	public void setSklepUzId(int val) {
		setInteger("SklepUzId", val);
	}

	public int getSklepUzId() {
		return getInteger("SklepUzId");
	}

	public void setIdentyfikator(String val) {
		setString("Identyfikator", val);
	}

	public String getIdentyfikator() {
		return getString("Identyfikator");
	}

	public void setNazwisko(String val) {
		setString("Nazwisko", val);
	}

	public String getNazwisko() {
		return getString("Nazwisko");
	}

	public void setAktywny(int val) {
		setInteger("Aktywny", val);
	}

	public int getAktywny() {
		return getInteger("Aktywny");
	}

	public void setNrKasjera(int val) {
		setInteger("NrKasjera", val);
	}

	public int getNrKasjera() {
		return getInteger("NrKasjera");
	}

	public void setRola(int val) {
		setInteger("Rola", val);
	}

	public int getRola() {
		return getInteger("Rola");
	}

	public void setKodKasjera(String val) {
		setString("KodKasjera", val);
	}

	public String getKodKasjera() {
		return getString("KodKasjera");
	}

	public void setNrSzuflady(int val) {
		setInteger("NrSzuflady", val);
	}

	public int getNrSzuflady() {
		return getInteger("NrSzuflady");
	}

	/**
	 * Rebuilds the element map from empty, registers the nine columns by type, and then marks the
	 * object changed.
	 */
	private void updateStructure(UdrStruct struct) {
		elements = new HashMap<>();
		putInteger("SklepId", struct);
		putInteger("SklepUzId", struct);
		putString("Identyfikator", struct);
		putString("Nazwisko", struct);
		putInteger("Aktywny", struct);
		putInteger("NrKasjera", struct);
		putInteger("Rola", struct);
		putString("KodKasjera", struct);
		putInteger("NrSzuflady", struct);
		super.setChangeFlag();
	}

	/**
	 * Returns nothing, so the caller cannot tell an insert from an update. With checkExists true,
	 * a row found on both keys leads to an update of every field, since the exclusion lists are
	 * empty. Otherwise a row is inserted with a fresh parameter list from prepareParams(false).
	 */
	public void store(boolean checkExists, ISqlDbResource con, boolean finalCommitAndCopySnapshot) throws ESqlDbException {
		try {
			if ( checkExists ) {
				// check existence
				ArrayList params = prepareParams(true);
				String sSql = "select SklepUzId from " + this.tblName + " where SklepId = :dSklepId and SklepUzId = :dSklepUzId";
				Object row = TSqlDbNamedFactory.readStructOrNullWithRowConv(con, sSql, params, null, false);
				boolean result = (row != null);
				// store record
				if ( result )
					TSqlDbNamedFactory.write(con, prepareUpdateSql(true, "SklepUzytkownik", this.idFlds, new String[]{}), params, "", false);
				else
					TSqlDbNamedFactory.write(con, prepareInsertSql(this.tblName, new String[]{}), prepareParams(false), "", false);
			} else {
				TSqlDbNamedFactory.write(con, prepareInsertSql(this.tblName, new String[]{}), prepareParams(false), "", false);
			}
			// Cleared only after the write succeeds.
			super.clearChangeFlag();
		} finally {
			// Releases the connection even when the write fails, but only when the caller passes
			// true.
			if (finalCommitAndCopySnapshot) {
				con.release();
			}
		}
	}

	@Override
	public Object clone() {
		Pcm72SklepUzytkownik clone = new Pcm72SklepUzytkownik();
		// Fills a freshly constructed object's map with this object's elements.
		super.copyTo(clone.elements);
		return clone;
	}

}
