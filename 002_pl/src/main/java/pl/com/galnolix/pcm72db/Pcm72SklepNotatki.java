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

/**
 * Maps one fragment of a product note. A note is stored as several rows with the same SklepId and
 * SklepTowId, ordered by Kolejnosc.
 */
public class Pcm72SklepNotatki extends SqlDbTable implements Cloneable {

	/**
	 * These three columns form the row key. They are used for the WHERE clause of the update in
	 * store.
	 */
	private String[] idFlds = {"SklepId", "SklepTowId", "Kolejnosc"};
	private String tblName = "SklepNotatki";

	/**
	 * Zwraca pusty obiekt (same wartości domyślne).
	 *
	 */
	public Pcm72SklepNotatki() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Wczytaj współzależności SklepNotatki ze struktury UDR.
	 *
	 * @param asUdr dane w formacie UDR
	 */
	public Pcm72SklepNotatki(UdrStruct asUdr) {
		super();
		updateStructure(asUdr);
	}

	public void setSklepId(int value) {
		setInteger("SklepId", value);
	}

	public int getSklepId() {
		return getInteger("SklepId");
	}

	public void setSklepTowId(int value) {
		setInteger("SklepTowId", value);
	}

	public int getSklepTowId() {
		return getInteger("SklepTowId");
	}

	public void setKolejnosc(int value) {
		setInteger("Kolejnosc", value);
	}

	public int getKolejnosc() {
		return getInteger("Kolejnosc");
	}

	public void setKoniecLinii(int value) {
		setInteger("KoniecLinii", value);
	}

	public int getKoniecLinii() {
		return getInteger("KoniecLinii");
	}

	public void setTekst(String value) {
		setString("Tekst", value);
	}

	public String getTekst() {
		return getString("Tekst");
	}

	/**
	 * Metoda na podstawie przekazanej struktury tworzy dedykowene mapowania
	 * pól/kolumn obiektu dla tej klasy
	 *
	 * @param asUdr dane w formacie UDR
	 */
	private void updateStructure(UdrStruct asUdr) {
		// Replacing the map discards any earlier values. Only these five columns are read, written
		// or copied by clone.
		elements = new HashMap<>();
		putInteger("SklepId", asUdr);
		putInteger("SklepTowId", asUdr);
		putInteger("Kolejnosc", asUdr);
		putString("Tekst", asUdr);
		putInteger("KoniecLinii", asUdr);
		super.setChangeFlag();
	}

	// -------------------------------------------------------------------------
	// Zarządzanie bazą danych
	// -------------------------------------------------------------------------
	/**
	 * Wczytuje numery kolejności fragmentów notatki dla przekazanego id towaru.
	 * Notatka jest definiowana przez kilka rekordów w bazie danych - kolejne
	 * fragmenty.
	 *
	 * @param dbRes
	 * @param sklepId
	 * @param sklepTowId
	 * @param andReleaseResource
	 * @return
	 * @throws pl.com.galnolix.sqldb.ESqlDbException
	 */
	static public UdrClosableIterator wczytajNotatkiTowaru(ISqlDbResource dbRes, int sklepId,
			int sklepTowId, boolean andReleaseResource) throws ESqlDbException {

		// Only the order numbers are read, not the text. The caller uses them to find fragments
		// and must close the iterator.
		String query = "select Kolejnosc from SklepNotatki"
				+ " where SklepId = :dSklepId and SklepTowId = :dSklepTowId";

		ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
		parList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		parList.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));

		UdrClosableIterator iter
				= TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, query, parList, null, andReleaseResource);

		return iter;
	}

	/**
	 * Usuwa fragment notatki o podanym numerze kolejności (Kolejnosc)
	 * przypisany do pozycji cennika towarowego.
	 *
	 * @param dbRes
	 * @param sklepId
	 * @param sklepTowId
	 * @param kolejnosc
	 * @param andReleaseResource
	 * @throws pl.com.galnolix.sqldb.ESqlDbException
	 */
	static public void usunNotatke(ISqlDbResource dbRes, int sklepId, int sklepTowId,
			int kolejnosc, boolean andReleaseResource) throws ESqlDbException {

		String query = "delete from SklepNotatki"
				+ " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";

		ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
		parList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		parList.add(TSqlDbNamedFactory.createParam("dSklepTowId", sklepTowId));
		parList.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));

		// This deletes a single fragment. The other fragments of the same note stay in place, so
		// the Kolejnosc sequence may then have gaps.
		TSqlDbNamedFactory.write(dbRes, query, parList, "", andReleaseResource);

	}

	/**
	 * Zapisanie danych w bazie.
	 *
	 * @param checkExisting jeśli <code>true</code> to przeprowadzana jest
	 * kontrola istniejących danych
	 * @param dbRes
	 * @param doRelease jeśli <code>true</code> to połączenie/dataset jest zwalniane
	 * @throws pl.com.galnolix.sqldb.ESqlDbException
	 */
	public void store(boolean checkExisting, ISqlDbResource dbRes, boolean doRelease)
			throws ESqlDbException {
		try {

			String sqlSql;

			// do zapytania SQL
			if (checkExisting) {

				// przygotuj parametryzowany SQL o id i parametry do zapytania
				ArrayList paramList = this.prepareParams(true);

				// sprawdź czy istnieje rekord o tym id
				sqlSql = "select SklepTowId from " + tblName + " where"
						+ " SklepId = :dSklepId and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";

				boolean recordExist = false;
				// The parameter list built with key parameters is reused by the update below. That
				// update filters on the same three key columns.
				UdrStruct rowData = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sqlSql,
						paramList, null, false);
				if (rowData != null) {
					recordExist = true;
				}

				// jeśli jest rekord w bazie - update
				if (recordExist) {
					// The existing row is overwritten with every non-key column of this object.
					sqlSql = this.prepareUpdateSql(true, tblName, idFlds, new String[]{});
					TSqlDbNamedFactory.write(dbRes, sqlSql, paramList, "", false);

					// jeśli nie ma rekordu w bazie - wstaw
				} else {
					// The insert lists all columns including the key ones, so every key must be
					// set before calling store.
					sqlSql = this.prepareInsertSql(tblName, new String[]{});
					paramList = this.prepareParams(false);
					TSqlDbNamedFactory.write(dbRes, sqlSql, paramList, "", false);
				}

				// nie sprawdzaj
			} else {

				// podaj parametryzowane zapytanie
				sqlSql = this.prepareInsertSql(tblName, new String[]{});

				// przygotuj wartości parametrów do zapytania
				ArrayList paramList = this.prepareParams(false);

				TSqlDbNamedFactory.write(dbRes, sqlSql, paramList, "", false);

			}

			// The flag is cleared only after a successful write.
			this.clearChangeFlag();
		} finally {
			if (doRelease) {
				dbRes.release();
			}
		}
	}

	@Override
	public Object clone() {
		Pcm72SklepNotatki obj = new Pcm72SklepNotatki();
		super.copyTo(obj.elements);
		return obj;
	}
}
