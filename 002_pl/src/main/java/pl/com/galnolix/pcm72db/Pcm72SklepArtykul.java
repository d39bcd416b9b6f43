/*
 * Maps one SklepArtykul row, keyed by SklepId and SklepArtId, onto the SqlDbTable element map. It
 * follows the same pattern as Pcm72Sklep: a static check detects the optional GlownySklepTowId
 * column and gates its element and accessors. store inserts or updates, and duplicate and clone
 * give independent copies.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72SklepArtykul extends SqlDbTable implements Cloneable {
	/**
	 * Instance fields, unlike in Pcm72Sklep; the composite key drives the update SQL in store.
	 */
	private String[] idFlds = { "SklepId", "SklepArtId" };
	private String tblName = "SklepArtykul";
	private static boolean locIsFieldGlownySklepTowId = false;
	
	public static boolean czyJestGlownySklepTowId() {
		return locIsFieldGlownySklepTowId;
	}
	
	/**
	 * Sprawdza czy w tabeli istnieja pola opcjonalne i zapamietuje wynik.
	 * 
	 * @param resource
	 * @param releaseResource
	 *            czy ma zwolnic zasob-interfejs bazydanych
	 */
	public static void checkOptionalFields(ISqlDbResource resource, boolean releaseResource) {
		try {
			// The column name is matched in lowercase; on a read error the message is printed and
			// the flag keeps its previous value.
			HashSet<String> fldNames = TSqlDbNamedFactory.readColumnListForTable(resource, "SklepArtykul", false);
			if(fldNames.contains("glownyskleptowid"))
				locIsFieldGlownySklepTowId=true;				
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			if (releaseResource)
				resource.release();
		}
	}
	
	public Pcm72SklepArtykul() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepArtykul(UdrStruct struct) {
		super();
		updateStructure(struct);
	}
	
	public Pcm72SklepArtykul duplicate() {
		// Round-trips the values through toUdr(false) and a new instance, so the copy's elements
		// are rebuilt by updateStructure.
		return new Pcm72SklepArtykul(super.toUdr(false));
	}

	// Gettery i settery
	public void setSklepId(int value) {
		this.setInteger("SklepId", value);
	}

	public int getSklepId() {
		// Returns int, so the stored Integer must be non-null for the unboxing to succeed.
		return this.getInteger("SklepId");
	}

	public void setSklepArtId(int value) {
		this.setInteger("SklepArtId", value);
	}

	public int getSklepArtId() {
		return this.getInteger("SklepArtId");
	}

	public void setArtNazwa(String value) {
		this.setString("ArtNazwa", value);
	}

	public String getArtNazwa() {
		return this.getString("ArtNazwa");
	}
	
	public void setGlownySklepTowId(Integer value) {
		// Silently ignored when the column was not detected; the getter then returns null.
		if(!locIsFieldGlownySklepTowId)
			return;
		this.setInteger("GlownySklepTowId", value);
	}
	
	public Integer getGlownySklepTowId() {
		if(!locIsFieldGlownySklepTowId)
			return null;
		return this.getInteger("GlownySklepTowId");
	}	

	private void updateStructure(UdrStruct struct) {
		elements = new HashMap<>();
		this.putInteger("SklepId", struct);
		this.putInteger("SklepArtId", struct);
		this.putString("ArtNazwa", struct);
		// GlownySklepTowId is registered only if checkOptionalFields has already found the column.
		if(locIsFieldGlownySklepTowId)
			this.putInteger("GlownySklepTowId", struct);			
		super.setChangeFlag();
	}

	public void store(boolean updateIfExists, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		try {
			if (updateIfExists) {
				ArrayList values = prepareParams(true);

				// The existence check matches both key columns. Unlike Pcm72Sklep, inserts go
				// through prepareInsertSql rather than the identity-skipping variant.
				String sql = "select SklepArtId from " + tblName + " where SklepId = :dSklepId and SklepArtId = :dSklepArtId";
				boolean recordExists = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, values, null, false) != null;
				if (recordExists)
					TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[0]), values, "", false);
				else
					TSqlDbNamedFactory.write(resource, prepareInsertSql(tblName, new String[] {}), prepareParams(false), "", false);
			} else {
				TSqlDbNamedFactory.write(resource, prepareInsertSql(tblName, new String[] {}), prepareParams(false), "", false);
			}
			// Reached only after a successful write; if the write throws, the change flag stays
			// set.
			this.clearChangeFlag();
		} finally {
			if (releaseResource)
				resource.release();
		}
	}

	public Object clone() {
		Pcm72SklepArtykul copy = new Pcm72SklepArtykul();
		// The copy's element map is built from the current flag, then filled by copyTo.
		super.copyTo(copy.elements);
		return copy;
	}
}
