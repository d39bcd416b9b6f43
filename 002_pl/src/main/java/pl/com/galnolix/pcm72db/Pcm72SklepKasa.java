/*
 * Maps one row of the SklepKasa table, keyed by SklepId plus SklepKasaId, onto a field map
 * inherited from SqlDbTable. The static wczytajWgId runs a keyed select and wraps the row it finds
 * in a new record. Both constructors fill the map through updateStructure, which also raises the
 * change flag. Typed getters and setters then read and write that map by column name. store turns
 * the map into an insert or an update on the given resource and clears the flag, so edits reach
 * the database only through it.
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
	 * Key columns, handed to prepareUpdateSql in store as the identifying fields.
	 */
	private String[] idFlds = new String[] {"SklepId", "SklepKasaId"};
	private String tblName = "SklepKasa";

	// funkcje statyczne
	public static Pcm72SklepKasa wczytajWgId(
			ISqlDbResource res,
			final int sklepId,
			final int sklepKasaId,
			final boolean releaseRes) {
		
		// Stays null when no row matches and also when the select throws ESqlDbException, because
		// the catch below discards the error, so callers get null in both cases.
		Pcm72SklepKasa result = null;
		
		try {
			String sql="select * from SklepKasa where SklepId=:dSklepId and SklepKasaId = :dSklepKasaId";
			// The parameter names must match the :dSklepId and :dSklepKasaId placeholders in the
			// query text above.
			ArrayList paramList=TSqlDbNamedFactory.createEmptyParamList();
			paramList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			paramList.add(TSqlDbNamedFactory.createParam("dSklepKasaId", sklepKasaId));

			UdrStruct udrWBazie=TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, paramList, null, false);
			if(udrWBazie!=null){
				result=new Pcm72SklepKasa(udrWBazie);
			}
		} catch (ESqlDbException e) {
			// błąd odczytu - zwracamy dotychczasowy wynik
		} finally {
			// Runs in finally, so with releaseRes true the resource is freed on a found row, on no
			// row and on a swallowed error alike.
			if (releaseRes) {
				res.release();
			}
		}
		
		return result;
	}

	// konstruktory
	public Pcm72SklepKasa() {
		updateStructure( new TBasicUdrStruct() );
	}
	
	public Pcm72SklepKasa(UdrStruct udr) {
		updateStructure(udr);
	}
	
	// gettery i settery
	
	public void setSklepId(final int sklepId) {
		setInteger("SklepId",sklepId);
	}

	public int getSklepId() {
		return getInteger("SklepId");
	}

	public void setSklepKasaId(final int sklepKasaId) {
		setInteger("SklepKasaId",sklepKasaId);
	}

	public int getSklepKasaId() {
		return getInteger("SklepKasaId");

	}

	public void setSklepMagId(final int sklepMagId) {
		setInteger("SklepMagId",sklepMagId);
	}

	public int getSklepMagId() {
		return getInteger("SklepMagId");

	}

	public void setNumer(final int numer) {
		setInteger("Numer",numer);
	}

	public int getNumer() {
		return getInteger("Numer");

	}

	public void setNazwa(final String nazwa) {
		setString("Nazwa",nazwa);
	}

	public String getNazwa() {
		return getString("Nazwa");

	}

	public void setRodzaj(final int rodzaj) {
		setInteger("Rodzaj",rodzaj);
	}

	public int getRodzaj() {
		return getInteger("Rodzaj");

	}

	public void setTyp(final String typ) {
		setString("Typ",typ);
	}

	public String getTyp() {
		return getString("Typ");

	}

	public void setAktywny(final int aktywny) {
		setInteger("Aktywny",aktywny);
	}

	public int getAktywny() {
		return getInteger("Aktywny");

	}

	public void setStanowisko(final String stn) {
		setString("Stanowisko",stn);
	}

	public String getStanowisko() {
		return getString("Stanowisko");

	}

	/**
	 *  wypełnia mapę pól wartościami ze struktury udr
	 *  i ustawia flagę zmiany
	 */
	private void updateStructure(UdrStruct udr) {
		// A fresh map replaces any earlier one, so the record holds only the columns put below,
		// each read from udr; the no-argument constructor passes an empty TBasicUdrStruct to get a
		// blank record.
		elements=new HashMap<String, TableElement>();
		
		putInteger("SklepId",udr);
		putInteger("SklepKasaId",udr);
		putInteger("SklepMagId",udr);
		putInteger("Numer",udr);
		putString("Nazwa",udr);
		putInteger("Rodzaj",udr);
		putString("Typ",udr);
		putInteger("Aktywny",udr);
		putString("Stanowisko",udr);

		// Raised even for a row just read from the database, so a loaded record counts as changed
		// until store succeeds.
		super.setChangeFlag();
	}

	/**
	 * zapisuje rekord do bazy
	 * @param testExisting 
	 * 	true, jeœli chcemy przed zapisem testowaæ obecnoœc rekordu 
	 * 	zanim go wstawimy. W rezultacie wykonane zostan¹ dwa zapytania
	 * 	do bazy zamiast jednego - insert zamiast update.
	 * 
	 * @param res - zasób pod którym zapiszemy
	 * @param closeRes - czy zasób po zapisie macie zamkn¹æ?
	 * @throws ESqlDbException 
	 */
	public void store(
			boolean testExisting,
			ISqlDbResource res,
			boolean closeRes) throws ESqlDbException {
		
		try{
			// With testExisting, a select by key decides between update and insert; without it the
			// record is always inserted, with no lookup.
			if(testExisting){
				ArrayList params = prepareParams(true);
				String testExistSql="select SklepKasaId" +
						" from "+tblName+" where SklepId = :dSklepId and SklepKasaId = :dSklepKasaId";
				UdrStruct udrInDb = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, testExistSql, params, null, false);
				boolean existsInDb = udrInDb!=null ? true : false; 
				
				if(existsInDb){
					String updSql = prepareUpdateSql(true, tblName, idFlds, new String[]{});
					// The update reuses the parameter list built for the lookup, while the insert
					// below builds a fresh one with prepareParams(false).
					TSqlDbNamedFactory.write(res, updSql, params, "", false);
				} else {
					String insertSql = prepareInsertSql(tblName, new String[]{});
					TSqlDbNamedFactory.write(res, insertSql, prepareParams(false), "", false);
				}
				
			} else {
				String insertSql = prepareInsertSql(tblName, new String[]{});
				TSqlDbNamedFactory.write(res, insertSql, prepareParams(false), "", false);
			}
			// Reached only when the write did not throw, so a failed store leaves the change flag
			// set; the resource is still released in finally when closeRes is true.
			clearChangeFlag();	
		} finally {
			if(closeRes){
				res.release();
			}
		}
	}

	@Override
	public Object clone(){
		// The copy starts from an empty structure, and copyTo then fills its new map from this
		// record's elements.
		Pcm72SklepKasa result=new Pcm72SklepKasa();
		super.copyTo(result.elements);
		return result;
	}
}
