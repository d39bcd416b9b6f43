/*
 * Maps rows of the SklepSkladnikDefinicjiKodu table, keyed by SklepId, SklepDKId and Kolejnosc, to
 * objects whose column values live in the inherited elements map. Static methods read one row by
 * the full key, read all rows of one shop and code definition, or delete one row. The flag behind
 * isExistsTable is set only by sprawdzWersjeBazy, so that must run first. Instances are filled
 * from a UdrStruct or through setters, then written by store, which updates a matching row or
 * inserts a new one and then clears the change flag.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72SklepSkladnikDefinicjiKodu extends SqlDbTable implements Cloneable {
	/**
	 * Shared by all callers; stays false until sprawdzWersjeBazy has run.
	 */
	private static boolean locIsExistsTable = false;
	
	// sprawdza czy istnieje tabela SklepSkladnikDefinicjiKodu
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}
	
	public static void sprawdzWersjeBazy(ISqlDbResource openResource, boolean releaseResource) {
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("SklepSkladnikDefinicjiKodu", openResource, releaseResource);
	}	

	// Wczytuje Pcm72SklepSkladnikDefinicjiKodu wg klucza
	public static Pcm72SklepSkladnikDefinicjiKodu wczytajWgIdKolejnosc(ISqlDbResource openResource, int sklepId, int sklepDKId, int kolejnosc,
			boolean releaseResource) throws Exception {
		Pcm72SklepSkladnikDefinicjiKodu result = null;
		try {
			String locReadStmt = "select * from SklepSkladnikDefinicjiKodu where SklepId = :dSklepId and SklepDKId = :dSklepDKId and Kolejnosc = :dKolejnosc";
			ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			locParams.add(TSqlDbNamedFactory.createParam("dSklepDKId", sklepDKId));
			locParams.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));

			// When no row matches, sqlResult is null and the method returns null.
			UdrStruct sqlResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(openResource, locReadStmt, locParams, null, false);
			if (sqlResult != null)
				result = new Pcm72SklepSkladnikDefinicjiKodu(sqlResult);
		} catch (Throwable th) {
			// Any Throwable, errors included, becomes a checked Exception that keeps the original
			// as its cause.
			throw new Exception(th.getMessage(),th);
		} finally {
			// Runs on success and on failure, so the caller must not use the resource afterwards
			// when releaseResource is true.
			if (releaseResource) {
				openResource.release();
			}
		}

		return result;
	}	
	
	// wczytuje wszystkie Pcm72SklepSkladnikDefinicjiKodu dla identyfikatora sklepu i definicji kodu
	public static HashMap<String, Pcm72SklepSkladnikDefinicjiKodu> wczytajDlaDef(ISqlDbResource openResource, int sklepId, int sklepDKId,
			boolean releaseResource) throws Exception  {
		// Keys are Kolejnosc as a decimal string, e.g. Kolejnosc 3 gives "3"; HashMap iteration
		// does not keep the ORDER BY order.
		HashMap<String, Pcm72SklepSkladnikDefinicjiKodu> result = new HashMap<String, Pcm72SklepSkladnikDefinicjiKodu>(); 
		try {
			String locReadStmt = "select * from SklepSkladnikDefinicjiKodu where SklepId = :dSklepId and SklepDKId = :dSklepDKId order by Kolejnosc";
			ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			locParams.add(TSqlDbNamedFactory.createParam("dSklepDKId", sklepDKId));
			
			// wczytuje iterator z danymi
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(openResource, locReadStmt, locParams, null, false);
			while(iter.next()) {
				Pcm72SklepSkladnikDefinicjiKodu locSkladnik = new Pcm72SklepSkladnikDefinicjiKodu(iter.getCurrentValue());
				// A later row with the same Kolejnosc would replace the earlier entry.
				result.put(Integer.toString(locSkladnik.getKolejnosc()), locSkladnik);
			}

			iter.close();
		} catch (Throwable th) {
			throw new Exception(th.getMessage(),th);
		} finally {
			if (releaseResource) {
				openResource.release();
			}
		}

		return result;
	}
	
	public static void usun(ISqlDbResource openResource, int sklepId, int sklepDKId, int kolejnosc, boolean releaseResource) throws ESqlDbException {
		String delSql =
				"delete from SklepSkladnikDefinicjiKodu " +
				"where SklepId = :dSklepId and SklepDKId = :dSklepDKId and Kolejnosc = :dKolejnosc";

	    ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
	    locParams.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
	    locParams.add(TSqlDbNamedFactory.createParam("dSklepDKId", sklepDKId));
	    locParams.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));

		// releaseResource is passed to write rather than handled here.
		TSqlDbNamedFactory.write(openResource, delSql, locParams, "", releaseResource);
	}	

	// Nazwy pol-klucz glowny
	private String[] idFlds = {
		"SklepId", "SklepDKId", "Kolejnosc"
	};
	// Nazwy pol-data serwera 
	private String[] getdateFlds = {
	};

	/**
	 * Table name used by store for its test select and the generated update and insert SQL.
	 */
	private String tblName = "SklepSkladnikDefinicjiKodu";

	// na podstawie struktury UDR zwraca Pcm72SklepSkladnikDefinicjiKodu	
	public Pcm72SklepSkladnikDefinicjiKodu(){
		// Starts from an empty struct so the fixed column set is still registered.
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72SklepSkladnikDefinicjiKodu(UdrStruct udr) {
		updateStructure(udr);
	}
	
	//pole
	// SklepId
	public void setSklepId(Integer aSklepId) {
		setInteger("SklepId", aSklepId);
	}

	// SklepId
	public Integer getSklepId() {
		return this.getInteger("SklepId");
	}
	
	//pole
	// SklepDKId
	public void setSklepDKId(Integer aSklepDKId) {
		setInteger("SklepDKId", aSklepDKId);
	}

	// SklepDKId
	public Integer getSklepDKId() {
		return this.getInteger("SklepDKId");
	}	

	//pole
	// Kolejnosc
	public void setKolejnosc(int aKolejnosc) {
		setInteger("Kolejnosc", aKolejnosc);
	}

	// Kolejnosc
	public int getKolejnosc() {
		// Unboxes the stored Integer, so it throws NullPointerException if Kolejnosc was never
		// set.
		return this.getInteger("Kolejnosc");
	}
	
	//pole
	// Rodzaj
	public void setRodzaj(Integer rodzaj) {
		setInteger("Rodzaj", rodzaj);
	}

	// Rodzaj
	public Integer getRodzaj() {
		return this.getInteger("Rodzaj");
	}
	
	//pole
	// Dlugosc
	public void setDlugosc(Integer dlugosc) {
		setInteger("Dlugosc", dlugosc);
	}

	// Dlugosc
	public Integer getDlugosc() {
		return this.getInteger("Dlugosc");
	}	
	
	//pole
	// Tekst
	public void setTekst(String aTekst) {
		setString("Tekst", aTekst);
	}

	// Tekst
	public String getTekst() {
		return this.getString("Tekst");
	}	

	/**
	 * Replaces the elements map, dropping any earlier values, then registers exactly six columns:
	 * five integers and the string Tekst.
	 */
	private void updateStructure(UdrStruct udr) {
		// utworz slowniki na podstawie struktury
		super.elements = new HashMap<>();

		putInteger("SklepId", udr);
		putInteger("SklepDKId", udr);
		putInteger("Kolejnosc", udr);
		putInteger("Rodzaj", udr);
		putInteger("Dlugosc", udr);

		putString("Tekst", udr, true);
		// A freshly built object counts as changed until store succeeds.
		super.setChangeFlag();
	}

	public void store(boolean checkExisting, ISqlDbResource resource, boolean releaseResouce) throws ESqlDbException {
		try {
			if (checkExisting){
				// Parameters come from the current key and column values and are reused for the
				// test select and the update.
				ArrayList cLocParams = prepareParams(false);

				String locTestStmt = 
					"select SklepDKId " +
					"from " + tblName + " " +
						"where SklepId = :dSklepId and SklepDKId = :dSklepDKId and Kolejnosc = :dKolejnosc";

				boolean isNewRecord = true;
				UdrStruct cRes = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, locTestStmt, cLocParams, null, false);
				// Any matching row, whatever its content, turns the write into an update.
				if (cRes != null)
					isNewRecord = false;

				// robi update lub insert
				if (isNewRecord == false){
					// The update's key comes from idFlds; getdateFlds is empty, so no column gets
					// a server date.
					TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, getdateFlds), cLocParams, "", false);
				} else {
					TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
				}
			} else {
				// Without the check, store always inserts.
				TSqlDbNamedFactory.write(resource, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			}

			// Reached only when the write did not throw, so a failed store leaves the object
			// marked as changed.
			clearChangeFlag();
		}
		finally {
			// Inner calls pass false, keeping the resource open across the select and the write;
			// it is released only here.
			if (releaseResouce) {
				resource.release();
			} 
		}
	}

	public Object clone() {
		// The copy starts empty, and copyTo then fills its elements map from this object.
		Pcm72SklepSkladnikDefinicjiKodu copy = new Pcm72SklepSkladnikDefinicjiKodu();
		super.copyTo(copy.elements);
		return copy;
	}
}
