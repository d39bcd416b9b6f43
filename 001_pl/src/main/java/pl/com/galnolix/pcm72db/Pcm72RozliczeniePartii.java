/*
 * Maps one RozliczeniePartii row onto the column store inherited from SqlDbTable: two
 * document/sequence pairs (RozDokId, RozKolejnosc and PrtDokId, PrtKolejnosc) plus the Rozliczenie
 * amount. Getters and setters read and write the named columns, and prepareParams turns them into
 * bind parameters. store either upserts by the four-column key or inserts directly, then clears
 * the change flag and optionally releases the resource.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72RozliczeniePartii extends SqlDbTable implements Cloneable {

	/**
	 * Konstruktor
	 */
	public Pcm72RozliczeniePartii() {
		super();
		// Same column layout as the UdrStruct constructor, built over a new, empty
		// TBasicUdrStruct.
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Konstruktor
	 */
	public Pcm72RozliczeniePartii(UdrStruct udrStruct) {
		super();
		updateStructure(udrStruct);
	}
	
	// Gettery
	
	public int getRozDokId() {
		return getInteger("RozDokId");
	}
	public int getRozKolejnosc() {
		return getInteger("RozKolejnosc");
	}
	public int getPrtDokId() {
		return getInteger("PrtDokId");
	}
	public int getPrtKolejnosc() {
		return getInteger("PrtKolejnosc");
	}
	public INumber getRozliczenie() {
		return getDecimal("Rozliczenie");
	}
	
	// Settery
	
	public void setRozDokId(int value) {
		setInteger("RozDokId", value);
	}
	public void setRozKolejnosc(int value) {
		setInteger("RozKolejnosc", value);
	}
	public void setPrtDokId(int value) {
		setInteger("PrtDokId", value);
	}
	public void setPrtKolejnosc(int value) {
		setInteger("PrtKolejnosc", value);
	}
	public void setRozliczenie(INumber value) {
		setDecimal("Rozliczenie", value);
	}
	
	/**
	 * Okresla wg ktorej stuktury zarzadzac danymi
	 *  
	 * @param udrStruct
	 */
	private void updateStructure(UdrStruct udrStruct) {
		// Replaces the inherited elements map, so any values held before are dropped. The column
		// names registered here must match those used by the getters, setters and the SQL in
		// store.
		elements = new HashMap<>();

		putInteger("RozDokId", udrStruct);
		putInteger("RozKolejnosc", udrStruct);
		putInteger("PrtDokId", udrStruct);
		putInteger("PrtKolejnosc", udrStruct);
		putDecimal("Rozliczenie", udrStruct);
	}
	
	private ArrayList<ISqlDbStatementNamedParam> prepareParams() {

		ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();

		// Each name carries a d prefix to match the :dRozDokId-style placeholders. One list serves
		// the select, update and insert in store, so the select also receives dRozliczenie even
		// though it does not use it.
		params.add(TSqlDbNamedFactory.createParam("dRozDokId", getRozDokId()));
		params.add(TSqlDbNamedFactory.createParam("dRozKolejnosc", getRozKolejnosc()));
		params.add(TSqlDbNamedFactory.createParam("dPrtDokId", getPrtDokId()));
		params.add(TSqlDbNamedFactory.createParam("dPrtKolejnosc", getPrtKolejnosc()));
		params.add(TSqlDbNamedFactory.createParam("dRozliczenie", getRozliczenie()));

		return params;
	}
	
	/**
	 * Zapisuje obiekt w bazie danych.
	 * Jesli obiekt istnieje w bazie danych, to zostanie zaktualizowany, 
	 * jesli nie - zostanie tam wstawiony.
	 * Flaga zmian zostanie ustawiona jako czysta
	 *  
	 * @param checkExist
	 * @param resource
	 */
	public void store(boolean checkExist, ISqlDbResource resource, boolean finallyRelease, IEventJournal eventJournal) throws ESqlDbException {
		try {
			// With checkExist, a select on all four key columns decides between update and insert:
			// an existing (10, 1, 20, 3) has its Rozliczenie overwritten, and a new one is
			// inserted. Without checkExist, the insert is issued directly and a duplicate key is
			// left to the database.
			if (checkExist) {

				ArrayList<ISqlDbStatementNamedParam> extraParams = prepareParams(); 

				UdrStruct rawData = TSqlDbNamedFactory.readStructOrNullWithRowConv(
						resource,
						"select RozDokId from RozliczeniePartii where RozDokId = :dRozDokId and RozKolejnosc = :dRozKolejnosc and PrtDokId = :dPrtDokId and PrtKolejnosc = :dPrtKolejnosc",
						extraParams, null, false);
				if (rawData != null) {
					TSqlDbNamedFactory.write(resource,
							"update RozliczeniePartii set Rozliczenie = :dRozliczenie where RozDokId = :dRozDokId and RozKolejnosc = :dRozKolejnosc and PrtDokId = :dPrtDokId and PrtKolejnosc = :dPrtKolejnosc",
							extraParams, "", false);
				} else {
					TSqlDbNamedFactory.write(resource,
							"insert into RozliczeniePartii (RozDokId, RozKolejnosc, PrtDokId, PrtKolejnosc, Rozliczenie)  values (:dRozDokId, :dRozKolejnosc, :dPrtDokId, :dPrtKolejnosc, :dRozliczenie)",
							extraParams, "", false);
				}

			} else {
				TSqlDbNamedFactory.write(resource,
						"insert into RozliczeniePartii (RozDokId, RozKolejnosc, PrtDokId, PrtKolejnosc, Rozliczenie)  values (:dRozDokId, :dRozKolejnosc, :dPrtDokId, :dPrtKolejnosc, :dRozliczenie)",
						prepareParams(), "", false);

			}
			// Reached only if the write succeeded, so a thrown ESqlDbException leaves the change
			// flag set.
			clearChangeFlag();
		} finally {
			// Runs on success and failure alike, so with finallyRelease the caller must not use
			// the resource afterwards.
			if (finallyRelease) resource.release();
		}
	}

	public Object clone() {
		// The copy starts from an empty structure and then receives this object's values through
		// copyTo.
		Pcm72RozliczeniePartii obj = new Pcm72RozliczeniePartii();
		copyTo(obj.elements);
		return obj;		
	}
}
