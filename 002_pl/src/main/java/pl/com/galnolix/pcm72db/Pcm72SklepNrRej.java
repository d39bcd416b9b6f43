package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Maps a contractor's registration number. A number is identified by shop, contractor and the
 * NrFormat text.
 */
public class Pcm72SklepNrRej extends SqlDbTable implements Cloneable {

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	public static void sprawdzWersjeBazy(ISqlDbResource db, boolean clarMessages) {

		// The table name is written out here, separately from tblName. Both must be changed
		// together.
		Pcm72SklepNrRej.locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(
				"SklepNrRej", db, clarMessages);
	}
	/**
	 * These constants give values that can be used for the WyborKart column: 0 for a number
	 * assigned to the contractor, 1 for a number assigned to a card.
	 */
	public static final int znNrRejPrzypisanyKontr = 0;
	public static final int znNrRejPrzypisanyKarta = 1;
	private static boolean locIsExistsTable = false;
	private String[] idFlds = {"SklepId", "SklepKontrId", "NrFormat"};
	private String[] getdateFlds = {};
	private String tblName = "SklepNrRej";

	/**
	 * Zwraca pusty obiekt (same wartości domyślne).
	 *
	 */
	public Pcm72SklepNrRej() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Wczytaj współzależności Pcm72SklepNrRej z obiektu UDR ze struktury UDR.
	 *
	 * @param asUdr dane w formacie UDR
	 */
	public Pcm72SklepNrRej(UdrStruct asUdr) {
		super();
		updateStructure(asUdr);
	}

	public void setSklepId(Integer value) {
		setInteger("SklepId", value);
	}

	public Integer getSklepId() {
		return getInteger("SklepId");
	}

	public void setSklepKontrId(Integer value) {
		setInteger("SklepKontrId", value);
	}

	public Integer getSklepKontrId() {
		return getInteger("SklepKontrId");
	}

	public void setNrFormat(String value) {
		setString("NrFormat", value);
	}

	public String getNrFormat() {
		return getString("NrFormat");
	}

	public void setNrWpisany(String value) {
		setString("NrWpisany", value);
	}

	public String getNrWpisany() {
		return getString("NrWpisany");
	}

	public void setWyborKart(Integer value) {
		setInteger("WyborKart", value);
	}

	public Integer getWyborKart() {
		return getInteger("WyborKart");
	}

	/**
	 * Metoda na podstawie przekazanej struktury tworzy dedykowene mapowania
	 * pól/kolumn obiektu dla tej klasy
	 *
	 * @param asUdr dane w formacie UDR
	 */
	private void updateStructure(UdrStruct asUdr) {
		// Replacing the map discards any earlier values. Only these five columns are handled.
		elements = new HashMap<>();
		putInteger("SklepId", asUdr);
		putInteger("SklepKontrId", asUdr);
		putString("NrFormat", asUdr);
		putString("NrWpisany", asUdr);
		putInteger("WyborKart", asUdr);
		super.setChangeFlag();
	}

	// -------------------------------------------------------------------------
	// Zarządzanie bazą danych
	// -------------------------------------------------------------------------
	/**
	 * Wczytuje informację o wszystkich numerach rejestracyjnych podanego
	 * kontrahenta.
	 *
	 * @param dbRes
	 * @param sklepId
	 * @param sklepKontrId
	 * @param andRelease
	 * @return 
	 * @throws pl.com.galnolix.sqldb.ESqlDbException
	 */
	static public HashMap<String, Pcm72SklepNrRej> wczytajDlaKontrahenta(ISqlDbResource dbRes,
			int sklepId,
			int sklepKontrId,
			boolean andRelease)
			throws ESqlDbException, UdrException {

		// pobierz numery rejestracyjne kontrahenta w podanym sklepie
		String query = "select * from SklepNrRej where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";

		// podaj argumenty zapytania
		ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
		parList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		parList.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));

		// The iterator is closed in the finally below, even if building an object fails.
		UdrClosableIterator iter
				= TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, query, parList, null, andRelease);

		// przepisz uzyskane dane do mapy;
		// jako klucz podaj identyfikator rekordu
		HashMap<String, Pcm72SklepNrRej> listNip = new HashMap<String, Pcm72SklepNrRej>();
		try {
			while (iter.next()) {
				Pcm72SklepNrRej fourth = new Pcm72SklepNrRej(iter.getCurrentValue());
				listNip.put(fourth.getIdAsHash(), fourth);
			}
		} finally {
			if (iter != null) {
				iter.close();
			}
		}

		return listNip;
	}

	/**
	 * Usuwa informację na temat numeru rejestracyjnego podanego kontrahenta.
	 *
	 * @param dbRes
	 * @param sklepId
	 * @param sklepKontrId
	 * @param nrFormat
	 * @param andReleaseResource
	 * @throws pl.com.galnolix.sqldb.ESqlDbException
	 */
	static public void usunNrRej(ISqlDbResource dbRes, int sklepId, int sklepKontrId,
			String nrFormat, boolean andReleaseResource) throws ESqlDbException {

		// podaj zapytanie
		String query = "delete from SklepNrRej where SklepId = :dSklepId"
				+ " and SklepKontrId = :dSklepKontrId"
				+ " AND NrFormat = :dNrFormat";

		// podaj argumenty zapytania
		ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
		parList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		parList.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));
		parList.add(TSqlDbNamedFactory.createParam("dNrFormat", nrFormat));

		// This removes only the number row. Card assignments in SklepNrRejKarta for the same
		// number are removed separately by usunDlaNrRej.
		TSqlDbNamedFactory.write(dbRes, query, parList, "", andReleaseResource);
	}

	/**
	 * This writes the row to the database. If checkExisting is true, an existing row with the same
	 * key is updated; otherwise a new row is inserted. If doRelease is true, the resource is
	 * released afterwards, even on failure.
	 */
	public void store(boolean checkExisting, ISqlDbResource dbRes, boolean doRelease)
			throws ESqlDbException {
		try {

			String sql;

			// do zapytania SQL
			if (checkExisting) {

				// przygotuj parametryzowany SQL o id rekordu
				ArrayList paramList = this.prepareParams(false);

				// sprawdź czy istnieje rekord o tym id
				sql = "select SklepKontrId from " + tblName + " where"
						+ " SklepId = :dSklepId"
						+ " and SklepKontrId = :dSklepKontrId"
						+ " and NrFormat = :dNrFormat";

				boolean recordExist = false;
				// The existence check and the update share one parameter list, so it must carry
				// both the key and the non-key values.
				UdrStruct rowData = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, paramList, null, false);
				if (rowData != null) {
					recordExist = true;
				}

				// jeśli jest rekord w bazie - update
				if (recordExist) {
					// The update sets the non-key columns and filters on SklepId, SklepKontrId and
					// NrFormat.
					sql = this.prepareUpdateSql(true, tblName, idFlds, getdateFlds);
					TSqlDbNamedFactory.write(dbRes, sql, paramList, "", false);

					// jeśli nie ma rekordu w bazie - wstaw
				} else {
					sql = this.prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
					paramList = this.prepareParams(false);
					TSqlDbNamedFactory.write(dbRes, sql, paramList, "", false);
				}

				// nie sprawdzaj
			} else {

				// przygotuj parametryzowany SQL insert bez parametru Id
				sql = this.prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
				ArrayList paramList = this.prepareParams(false);
				TSqlDbNamedFactory.write(dbRes, sql, paramList, "", false);

			}

			this.clearChangeFlag();
		} finally {
			if (doRelease) {
				dbRes.release();
			}
		}
	}

	/**
	 * The key is built from SklepId, SklepKontrId and NrFormat. It matches the map keys used by
	 * wczytajDlaKontrahenta.
	 */
	public String getIdAsHash() {
		return super.getIdAsHash(idFlds);
	}

	@Override
	public UdrStruct toUdr(boolean excludeGetDateElements) {
		return super.toUdr(excludeGetDateElements);
	}

	@Override
	public Object clone() {
		Pcm72SklepNrRej obj = new Pcm72SklepNrRej();
		super.copyTo(obj.elements);
		return obj;
	}
}
