/*
 * Represents one SklepArtykul row, held in the inherited SqlDbTable column store: a shop id, a
 * shop-level article id and an article name. store upserts by the (SklepId, SklepArtId) pair or
 * inserts directly. It then clears the change flag that updateStructure sets on construction.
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

public class Pcm72SklepArtykul extends SqlDbTable implements Cloneable {

	/**
	 * Both columns form the update key. Unlike the Pcm72Sklep insert, this insert uses
	 * prepareInsertSql, which is given no identity fields to skip.
	 */
	private String[] idFlds = {"SklepId", "SklepArtId"};
	
	private String tblName = "SklepArtykul";
	
	/**
	 * Konstruktor
	 */
	public Pcm72SklepArtykul() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Konstruktor
	 */
	public Pcm72SklepArtykul(UdrStruct udrStruct) {
		super();
		updateStructure(udrStruct);
	}
	
	// Gettery i settery
	
	public void setSklepId(int value) {
		 setInteger("SklepId", value);
	}
	
	public int getSklepId() {
		return getInteger("SklepId");
	}
	
	public void setSklepArtId(int value) {
		 setInteger("SklepArtId", value);
	}
	
	public int getSklepArtId() {
		return getInteger("SklepArtId");
	}
	
	public void setArtNazwa(String value) {
		 setString("ArtNazwa", value);
	}
	
	public String getArtNazwa() {
		return getString("ArtNazwa");
	}
	
	/**
	 * Okresla wg ktorej stuktury zarzadzac danymi
	 *  
	 * @param udrStruct
	 */
	private void updateStructure(UdrStruct udrStruct) {
		// Rebuilds elements and flags the object as changed, so new instances count as modified
		// until stored.
		elements = new HashMap<>();

		putInteger("SklepId", udrStruct);
		putInteger("SklepArtId", udrStruct);
		putString("ArtNazwa", udrStruct);
		super.setChangeFlag();
	}

	
	/**
	 * Zapisuje obiekt w bazie danych.
	 * Jesli obiekt istnieje w bazie danych, to zostanie zaktualizowany, 
	 * jesli nie, zostanie tam wstawiony.
	 * Flaga zmian zostanie ustawiona jako czysta
	 *  
	 * @param checkExist
	 * @param resource
	 */
	public void store(boolean checkExist, ISqlDbResource resource, boolean finallyRelease) throws ESqlDbException {
		try {
			if (checkExist) {
				// The select binds :dSklepId and :dSklepArtId from this list. If a row exists, the
				// same list feeds the update; otherwise a fresh prepareParams(false) list feeds
				// the insert.
				ArrayList<ISqlDbStatementNamedParam> extraParams = prepareParams(true); 		
				UdrStruct rawData = TSqlDbNamedFactory.readStructOrNullWithRowConv(
						resource,
						"select SklepArtId from " + tblName + " where SklepId = :dSklepId and SklepArtId = :dSklepArtId",
						extraParams, null, false);
				if (rawData != null) {
					TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[0]), extraParams, "", false);			
				} else {
					TSqlDbNamedFactory.write(resource, prepareInsertSql(tblName, new String[0]), prepareParams(false), "", false);									
				}
			} else {
				TSqlDbNamedFactory.write(resource, prepareInsertSql(tblName, new String[0]), prepareParams(false), "", false);						
			}
			// Only reached when the write succeeded. With finallyRelease, the resource is released
			// either way.
			clearChangeFlag();
		} finally {
			if (finallyRelease) resource.release();
		}
	}

	public Object clone() {
		// copyTo fills the new object's elements map with this object's values.
		Pcm72SklepArtykul obj = new Pcm72SklepArtykul();
		copyTo(obj.elements);
		return obj;		
	}
}
