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
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Struktura rekordu dla tabeli datasource SklepPartia
 * 
 * Obiekt UDR o dynamicznie zmieniającej się strukturze
 * Sterowanie setterami/getterami 
 *
 */
public class Pcm72SklepPartia extends SqlDbTable implements Cloneable {

	//
	// Pola
	//
	private String[] idFlds = new String[] { 
									"SklepId",
									"SklepDokId",
									"Kolejnosc"
									};
	
	/**
	 * A fixed insert statement rather than a generated one; its column list and parameter names
	 * must follow the fields added in updateStructure(), or the insert and the structure drift
	 * apart.
	 */
	private String sqlInsert = 
				"insert into SklepPartia (" +
				"SklepId, " +
				"SklepDokId, " +
				"Kolejnosc, " +
				"TypPartii, " +
				"SklepTowId, " +
				"Pozostalo, " +
				"Cecha1, " +
				"Cecha2, " +
				"DataWazn" +
				") values (" +
				":dSklepId, " +
				":dSklepDokId, " +
				":dKolejnosc, " +
				":dTypPartii, " +
				":dSklepTowId, " +
				":dPozostalo, " +
				":dCecha1, " +
				":dCecha2, " +
				":dDataWazn" +
				")";	


	/**
	 * Metoda usuwa wszystkie partie na dokumencie
	 * 
	 * @param rsrc
	 * @param dSklepId
     * @param dSklepDokId
     * @param autoRelease
	 * @throws ESqlDbException
	 */
	public static void usunWszystkie(ISqlDbResource rsrc, int dSklepId, int dSklepDokId, boolean autoRelease) throws ESqlDbException {
		// Removes every batch row of the document regardless of Kolejnosc; with no matching rows
		// nothing happens.
		String sql = "delete from SklepPartia " 
					+ "where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();		
		params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepDokId", dSklepDokId));
		TSqlDbNamedFactory.write(rsrc, sql, params, "", autoRelease);
	}
	
	/**
	 * Wczytuje iterator do przechodzenia przez wszystkie partie z dokumentu
	 * 
	 * @param rsrc
	 * @param dSklepId
     * @param dSklepDokId
     * @param autoRelease
	 * @return
	 * @throws ESqlDbException
	 */
	public static UdrClosableIterator wczytajDlaDok(ISqlDbResource rsrc, int dSklepId, int dSklepDokId, boolean autoRelease) throws ESqlDbException {
		// Ordered by Kolejnosc so the caller sees batches in their position order within the
		// document.
		String sql = "select * "
					+ "from SklepPartia " 
					+ "where SklepId = :dSklepId and SklepDokId = :dSklepDokId "
					+ "order by Kolejnosc";

		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepDokId", dSklepDokId));		
		// With autoRelease the returned iterator handles release of rsrc, so the caller must still
		// close it.
		return TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, sql, params, null, autoRelease);
	}
	
	
	/**
	 * Konstruktor
	 */
	public Pcm72SklepPartia() {
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Konstruktor
	 * 
	 * @param structure
	 */
	public Pcm72SklepPartia(UdrStruct structure) {
		updateStructure(structure);
	}

	//
	// Getters and Setters
	//
	public void setSklepId(int sklepId) {
		setInteger("SklepId", sklepId);
	}

	public int getSklepId() {
		return getInteger("SklepId");
	}

	public void setSklepDokId(int sklepDokId) {
		setInteger("SklepDokId", sklepDokId);
	}
	
	public int getSklepDokId() {
		return getInteger("SklepDokId");
	}

	public void setKolejnosc(int kolejnosc) {
		setInteger("Kolejnosc", kolejnosc);
	}
	
	public int getKolejnosc() {
		return getInteger("Kolejnosc");
	}

	public void setTypPartii(int typPartii) {
		setInteger("TypPartii", typPartii);
	}
	
	public int getTypPartii() {
		return getInteger("TypPartii");
	}

	public void setSklepTowId(int sklepTowId) {
		setInteger("SklepTowId", sklepTowId);
	}
	
	public int getSklepTowId() {
		return getInteger("SklepTowId");
	}

	public void setPozostalo(INumber pozostalo) {
		setDecimal("Pozostalo", pozostalo);
	}
	
	public INumber getPozostalo() {
		return getDecimal("Pozostalo");
	}

	public void setCecha1(String cecha1) {
		setString("Cecha1", cecha1);
	}
	
	public String getCecha1() {
		return getString("Cecha1");
	}

	public void setCecha2(String cecha2) {
		setString("Cecha2", cecha2);
	}
	
	public String getCecha2() {
		return getString("Cecha2");
	}
	
	public void setDataWazn(IDateTime datawazn) {
		setDate("DataWazn", datawazn);
	}

	public IDateTime getDataWazn() {
		return getDate("DataWazn");
	}
	
	//
	// Methods
	//

	private void updateStructure(UdrStruct structure) {
		// Rebuilding the map drops fields not listed; the list must match the columns of sqlInsert
		// and of the generated update.
		elements = new HashMap<>();
		putInteger("SklepId", structure);
		putInteger("SklepDokId", structure);
		putInteger("Kolejnosc", structure);
		putInteger("TypPartii", structure);
		putInteger("SklepTowId", structure);
		putDecimal("Pozostalo", structure);
		putString("Cecha1", structure);
		putString("Cecha2", structure);
		putDate("DataWazn", structure);
		// New objects start marked as changed, so store() writes them even right after loading.
		super.setChangeFlag();
	}


	/**
	 * Usuwa pojedynczą pozycję partii
	 * 
	 * @param rsrc
	 * @param dSklepId
	 * @param dSklepDokId
	 * @param kolejnosc
	 * @param autoRelease
	 * @throws ESqlDbException
	 */
	public static void usunPozycje(ISqlDbResource rsrc, 
								int dSklepId, 
								int dSklepDokId, 
	                            int kolejnosc,
								boolean autoRelease) throws ESqlDbException {
		// Key is SklepId, SklepDokId and Kolejnosc; deleting one position leaves a gap in
		// Kolejnosc and does not renumber the rest.
		String sql = "delete from SklepPartia "
					+ "where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";

		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId));
		params.add(TSqlDbNamedFactory.createParam("dSklepDokId", dSklepDokId));
		params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));

		TSqlDbNamedFactory.write(rsrc, sql, params, "", autoRelease);
	}
	
	
	/**
	 * Zapisuje obiekt do bazy danych
	 * 
	 * @param checkBeforeWrite
	 * @param rsrc
	 * @param autoRelease
	 * @throws ESqlDbException
	 */
	public void store(boolean checkBeforeWrite, ISqlDbResource rsrc, boolean autoRelease) throws ESqlDbException {
		// With checkBeforeWrite false this always inserts through sqlInsert, so storing an
		// existing key tries a duplicate insert.
		boolean recordIsAlreadyInDatabase = false;
		try {
			// Jeżeli status struktury określa, że rekordu jeszcze nie ma w bazie danych
			// należy przed zapisem sprawdzić czy aby na pewno go tam nie ma
			if (checkBeforeWrite) {
				ArrayList params = prepareParams(true);
				String idSql = "select SklepDokId from "
							+ "SklepPartia "
							+ "where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
				UdrStruct row = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, idSql, params, null, false);
				if (row != null) {
					recordIsAlreadyInDatabase = true;
				}
			}

			// 
			// Jeżeli już w bazie danych, to należy upodatnić
			//
			if (recordIsAlreadyInDatabase) {
				// Update is generated from the current fields and keyed on idFlds, while insert
				// uses the fixed sqlInsert.
				String sql = prepareUpdateSql(true, "SklepPartia", idFlds, new String[0]);
				ArrayList params = prepareParams(true);
				TSqlDbNamedFactory.write(rsrc, sql, params, "", false);
			}
			else {
				// 
				// Jeżeli nie ma w bazie danych, to należy wstawić
				//
				ArrayList params = prepareParams(false);
				// Parameters come from prepareParams(false), so their names must match the
				// :d-prefixed placeholders in sqlInsert.
				TSqlDbNamedFactory.write(rsrc, sqlInsert, params, "", false);
			}			
			// Czyszczenie flagi z "ZMIENIONY" na "ZAPISANY"
			clearChangeFlag();
		} 
		finally {
			if (autoRelease) {
				rsrc.release();
			}
		}
	}

	//
	// Clone
	//	
	@Override
	public Object clone() {
		// The copy is built empty and then filled from this object's fields through copyTo.
		Pcm72SklepPartia copy = new Pcm72SklepPartia();
		super.copyTo(copy.elements);
		return copy;
	}
	
}
