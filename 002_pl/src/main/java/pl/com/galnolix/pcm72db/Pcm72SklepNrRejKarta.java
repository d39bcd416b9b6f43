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
 * Maps the assignment of a card to a contractor's registration number. All four columns are key
 * columns, so a row carries no other data.
 */
public class Pcm72SklepNrRejKarta extends SqlDbTable implements Cloneable {

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	public static void sprawdzWersjeBazy(ISqlDbResource db, boolean clarMessages) {

		// The result is cached in a static flag. isExistsTable reports false until this has run.
		Pcm72SklepNrRejKarta.locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(
				Pcm72SklepNrRejKarta.tblName, db, clarMessages);
	}
	private static boolean locIsExistsTable = false;
	private String[] idFlds = {"SklepId", "SklepKontrId", "NrFormat", "SklepKartaId"};
	private String[] getdateFlds = {};
	private static String tblName = "SklepNrRejKarta";

	/**
	 * Zwraca pusty obiekt (same wartości domyślne).
	 *
	 */
	public Pcm72SklepNrRejKarta() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Wczytaj współzależności Pcm72SklepNrRejKarta ze struktury UDR.
	 *
	 * @param asUdr dane w formacie UDR
	 */
	public Pcm72SklepNrRejKarta(UdrStruct asUdr) {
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

	public void setSklepKartaId(Integer value) {
		setInteger("SklepKartaId", value);
	}

	public Integer getSklepKartaId() {
		return getInteger("SklepKartaId");
	}

	/**
	 * Metoda na podstawie przekazanej struktury tworzy dedykowene mapowania
	 * pól/kolumn obiektu dla tej klasy
	 *
	 * @param asUdr dane w formacie UDR
	 */
	private void updateStructure(UdrStruct asUdr) {
		// Replacing the map discards any earlier values. Only the four key columns are handled.
		elements = new HashMap<>();
		putInteger("SklepId", asUdr);
		putInteger("SklepKontrId", asUdr);
		putString("NrFormat", asUdr);
		putInteger("SklepKartaId", asUdr);
		super.setChangeFlag();
	}

	// -------------------------------------------------------------------------
	// Zarządzanie bazą danych
	// -------------------------------------------------------------------------
	/**
	 * Pobiera informację o numerze rejestracyjnym i karcie podmiotu handlowego.
	 *
	 * @param dbRes
	 * @param sklepId
	 * @param sklepKontrId
	 * @param nrFormat
	 * @param sklepKartaId
	 * @param andReleaseResource
	 * @return 
	 * @throws pl.com.galnolix.sqldb.ESqlDbException
	 */
	static public Pcm72SklepNrRejKarta odczytaj(ISqlDbResource dbRes,
			int sklepId,
			int sklepKontrId,
			String nrFormat,
			int sklepKartaId,
			boolean andReleaseResource)
			throws ESqlDbException {

		Pcm72SklepNrRejKarta result = null;

		// utwórz parametryzowane zapytanie
		String query = """
					   select * from SklepNrRejKarta 
					   where SklepId = :dSklepId
					   and SklepKontrId = :dSklepKontrId 
					   and NrFormat = :dNrFormat
					   and SklepKartaId= :dSklepKartaId""";

		// Any failure, including runtime exceptions, is rethrown as ESqlDbException with the
		// original as its cause. Callers therefore see only that one type.
		try {

			// wykorzystaj przekazane parametry
			ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
			parList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			parList.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));
			parList.add(TSqlDbNamedFactory.createParam("dNrFormat", nrFormat));
			parList.add(TSqlDbNamedFactory.createParam("dSklepKartaId", sklepKartaId));

			// The release is deferred to the finally below, so the resource is freed once whether
			// the read succeeds or throws.
			UdrStruct asUdr = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, query, parList, null, false);
			// Null means the assignment does not exist. The method then returns null.
			if (asUdr != null) {
				result = new Pcm72SklepNrRejKarta(asUdr);
			}

		} catch (Throwable t) {
			throw new ESqlDbException(t.getMessage(), t);
		} finally {
			if (andReleaseResource) {
				dbRes.release();
			}
		}

		return result;
	}

	/**
	 * Usuwa przypisanie karty do numeru rejestracyjnego podanego kontrahenta.
	 *
	 * @param dbRes
	 * @param sklepId
	 * @param sklepKontrId
	 * @param nrFormat
	 * @param sklepKartaId
	 * @param andReleaseResource
	 * @throws pl.com.galnolix.sqldb.ESqlDbException
	 */
	static public void usun(ISqlDbResource dbRes,
			int sklepId,
			int sklepKontrId,
			String nrFormat,
			int sklepKartaId,
			boolean andReleaseResource)
			throws ESqlDbException {

		// podaj zapytanie
		String query = """
					   delete from SklepNrRejKarta 
					   where SklepId = :dSklepId
					   and SklepKontrId = :dSklepKontrId 
					   and NrFormat = :dNrFormat
					   and SklepKartaId= :dSklepKartaId""";

		// podaj parametry
		ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
		parList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		parList.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));
		parList.add(TSqlDbNamedFactory.createParam("dNrFormat", nrFormat));
		parList.add(TSqlDbNamedFactory.createParam("dSklepKartaId", sklepKartaId));

		// This removes exactly one assignment, matching all four keys.
		TSqlDbNamedFactory.write(dbRes, query, parList, "", andReleaseResource);
	}

	/**
	 * Usuwa z bazy wszystkie karty które są przypisane do podanego
	 * numeru rejestracyjnego.
	 *
	 * @param dbRes
	 * @param sklepId
	 * @param sklepKontrId
	 * @param nrFormat
	 * @param andReleaseResource
	 * @throws pl.com.galnolix.sqldb.ESqlDbException
	 */
	static public void usunDlaNrRej(ISqlDbResource dbRes, int sklepId, int sklepKontrId,
			String nrFormat, boolean andReleaseResource) throws ESqlDbException {

		// podaj zapytanie
		String query = "delete from " + "SklepNrRejKarta" + " where "
				+ " SklepId = :dSklepId"
				+ " and SklepKontrId = :dSklepKontrId"
				+ " and NrFormat = :dNrFormat";

		// podaj parametry
		ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
		parList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		parList.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));
		parList.add(TSqlDbNamedFactory.createParam("dNrFormat", nrFormat));

		TSqlDbNamedFactory.write(dbRes, query, parList, "", andReleaseResource);
	}

	/**
	 * Wczytuje przypisania kart do numerów rejestracyjnych podanego
	 * kontrahenta.
	 *
	 * @param dbRes
	 * @param sklepId
	 * @param sklepKontrId
	 * @param andReleaseResource
	 * @return 
	 * @throws pl.com.galnolix.sqldb.ESqlDbException
	 */
	static public HashMap<String, Pcm72SklepNrRejKarta> wczytajDlaKontrahenta(ISqlDbResource dbRes,
			int sklepId,
			int sklepKontrId,
			boolean andReleaseResource)
			throws ESqlDbException, UdrException {

		// pobierz przypisania kart kontrahenta w podanym sklepie
		String query = "select * from SklepNrRejKarta where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";

		// podaj argumenty zapytania
		ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
		parList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		parList.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));

		// The iterator is closed in the finally below.
		UdrClosableIterator iter
				= TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, query, parList, null, andReleaseResource);

		// przepisz uzyskane dane do mapy;
		// jako klucz podaj identyfikator rekordu
		HashMap<String, Pcm72SklepNrRejKarta> listNip
				= new HashMap<String, Pcm72SklepNrRejKarta>();
		try {
			while (iter.next()) {
				Pcm72SklepNrRejKarta fourth = new Pcm72SklepNrRejKarta(iter.getCurrentValue());
				listNip.put(fourth.getIdAsHash(), fourth);
			}
		} finally {
			if (iter != null) {
				iter.close();
			}
		}

		return listNip;
	}

	public void store(boolean checkExisting, ISqlDbResource dbRes, boolean doRelease)
			throws ESqlDbException {
		try {

			String sql;

			// do zapytania SQL
			if (checkExisting) {

				// sprawdź czy istnieje rekord o tym id
				sql = "select SklepKontrId from " + tblName + " where"
						+ " SklepId = :dSklepId"
						+ " and SklepKontrId = :dSklepKontrId"
						+ " and NrFormat = :dNrFormat"
						+ " and SklepKartaId=:dSklepKartaId ";

				// przygotuj parametryzowany SQL o id rekordu
				ArrayList paramList = this.prepareParams(false);

				boolean recordExist = false;
				UdrStruct rowData = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, paramList, null, false);
				if (rowData != null) {
					recordExist = true;
				}

				// jeśli nie ma rekordu w bazie - wstaw
				if (!recordExist) {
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
		// The copy gets its own map with the same four values.
		Pcm72SklepNrRejKarta obj = new Pcm72SklepNrRejKarta();
		super.copyTo(obj.elements);
		return obj;
	}

	/**
	 * The key is built from all four idFlds columns. It must match the keys of the map returned by
	 * wczytajDlaKontrahenta.
	 */
	public String getIdAsHash() {
		return super.getIdAsHash(idFlds);
	}
}
