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
 * Maps one row of SklepKthTypOs, which links a shop contractor to an operation type. A row is
 * identified by shop, contractor and type together, so a contractor can hold several types but
 * each type only once.
 */
public class Pcm72SklepKthTypOs extends SqlDbTable implements Cloneable {

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	public static void sprawdzWersjeBazy(ISqlDbResource db, boolean clarMessages) {

		// The result is cached in a static flag shared by all instances. isExistsTable reports
		// false until this has run against a database.
		Pcm72SklepKthTypOs.locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(Pcm72SklepKthTypOs.tblName, db, clarMessages);
	}
	private static boolean locIsExistsTable = false;
	private static String[] idFlds = {"Sklep", "SklepKontrId", "SklepTypOsId"};
	private static String[] getdatetab = {};
	private static String tblName = "SklepKthTypOs";

	/**
	 * Zwraca pusty obiekt (same wartości domyślne).
	 *
	 */
	public Pcm72SklepKthTypOs() {
		super();
		// Starting from an empty UDR structure gives every column its default value. A new object
		// is therefore complete without a database read.
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Wczytaj współzależności SklepKthTypOs ze struktury UDR.
	 *
	 * @param asUdr dane w formacie UDR
	 */
	public Pcm72SklepKthTypOs(UdrStruct asUdr) {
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

	public void setSklepTypOsId(Integer value) {
		setInteger("SklepTypOsId", value);
	}

	public Integer getSklepTypOsId() {
		return getInteger("SklepTypOsId");
	}

	/**
	 * Metoda na podstawie przekazanej struktury tworzy dedykowene mapowania
	 * pól/kolumn obiektu dla tej klasy
	 *
	 * @param asUdr dane w formacie UDR
	 */
	private void updateStructure(UdrStruct asUdr) {
		// Replacing the map discards any earlier values. Only the three columns registered below
		// are read, written or copied by clone.
		elements = new HashMap<>();
		putInteger("SklepId", asUdr);
		putInteger("SklepKontrId", asUdr);
		putInteger("SklepTypOsId", asUdr);
		// A freshly built object counts as changed, so it is pending until store clears the flag.
		super.setChangeFlag();
	}
	// -------------------------------------------------------------------------
	// Zarządzanie bazą danych
	// -------------------------------------------------------------------------

	public UdrStruct asUdr() {
		return super.toUdr(false);
	}

	/**
	 * Wczytuje listę typów operacji towarowych dla podanego kontrahenta.
	 *
	 * @param dbRes
	 * @param sklepId
	 * @param sklepKontrId
	 * @return 
	 * @throws pl.com.galnolix.sqldb.ESqlDbException
	 */
	static public UdrClosableIterator wczytajDlaKontr(ISqlDbResource dbRes,
			int sklepId,
			int sklepKontrId,
			boolean doRelease)
			throws ESqlDbException {

		String query = """
					   select * from SklepKthTypOs 
					   where SklepId = :dSklepId
					   and SklepKontrId = :dSklepKontrId""";

		ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
		parList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		parList.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));

		// The caller must close the returned iterator. An empty result gives an iterator with no
		// rows, not null.
		return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, query, parList, null, doRelease);
	}

	/**
	 * Wczytuje dane wybranego typu opercji dla podanego kontrahenta jeśli
	 * zdefiniowany. Jeśli nie ma takiego wpisu zwrócony zostanie null.
	 *
	 * @param dbRes
	 * @param sklepId
	 * @param typOsId
	 * @param sklepKontrId
	 * @param andReleaseResource
	 * @return 
	 * @throws pl.com.galnolix.sqldb.ESqlDbException
	 */
	static public Pcm72SklepKthTypOs wczytaj(ISqlDbResource dbRes,
			int sklepId,
			int typOsId,
			int sklepKontrId,
			boolean andReleaseResource)
			throws ESqlDbException {

		Pcm72SklepKthTypOs result = null;

		// podaj zapytanie
		String query = "select * from " + tblName + " where"
				+ " SklepId=:dSklepId"
				+ " and SklepTypOsId=:dSklepTypOsId"
				+ " and SklepKontrId = :dSklepKontrId";

		// podaj argumenty zapytania
		ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
		// Parameters are bound by name, so their order in the list does not have to match the
		// order in the query text.
		parList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		parList.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));
		parList.add(TSqlDbNamedFactory.createParam("dSklepTypOsId", typOsId));

		// Null means no row matches all three keys. The method then returns null rather than an
		// empty object.
		UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, query, parList, null, andReleaseResource);
		if (udr != null) {
			result = new Pcm72SklepKthTypOs(udr);
		}

		return result;
	}

	/**
	 * Usuwa informację na temat typu operacji towarowej dla podanego
	 * kontrahenta..
	 *
	 * @param dbRes
	 * @param sklepId
	 * @param sklepKontrId
	 * @param typOsId
	 * @param doRelease
	 * @throws pl.com.galnolix.sqldb.ESqlDbException
	 */
	static public void usun(
			ISqlDbResource dbRes,
			int sklepId,
			int sklepKontrId,
			int typOsId,
			boolean doRelease)
			throws ESqlDbException {

		// podaj zapytanie
		String query = "delete from " + tblName + " where"
				+ " SklepId=:dSklepId"
				+ " and SklepTypOsId=:dSklepTypOsId"
				+ " and SklepKontrId = :dSklepKontrId";

		// podaj argumenty zapytania
		ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
		parList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
		parList.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));
		parList.add(TSqlDbNamedFactory.createParam("dSklepTypOsId", typOsId));

		// Only the first matching row set for the three keys is removed. If nothing matches, the
		// delete leaves the table unchanged.
		TSqlDbNamedFactory.write(dbRes, query, parList, "", doRelease);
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

				// przygotuj parametryzowany SQL o id rekordu
				ArrayList paramList = this.prepareParams(true);

				// sprawdź czy istnieje rekord o tym id
				sqlSql = "select SklepKontrId from " + tblName + " where"
						+ " SklepId=:dSklepId"
						+ " and SklepTypOsId=:dSklepTypOsId"
						+ " and SklepKontrId=:dSklepKontrId";

				boolean recordExist = false;
				// Only the existence of a row matters here, so the query selects a single column
				// and its value is never read.
				UdrStruct rowData = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sqlSql, paramList, null, false);
				if (rowData != null) {
					recordExist = true;
				}

				// jeśli nie ma rekordu w bazie - wstaw
				if (!recordExist) {
					// The parameter list is rebuilt below because the insert needs the non-key
					// parameter set, not the key set used by the existence check.
					sqlSql = this.prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
					paramList = this.prepareParams(false);
					TSqlDbNamedFactory.write(dbRes, sqlSql, paramList, "", false);
				}

				// nie sprawdzaj
			} else {

				// przygotuj parametryzowany SQL insert bez parametru Id
				sqlSql = this.prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
				ArrayList paramList = this.prepareParams(false);
				TSqlDbNamedFactory.write(dbRes, sqlSql, paramList, "", false);

			}

			// The flag is cleared only after a write succeeds. If the write throws, the object
			// stays marked as changed.
			this.clearChangeFlag();
		} finally {
			// The resource is released in finally, so it is released even when a query throws.
			if (doRelease) {
				dbRes.release();
			}
		}
	}

	@Override
	public Object clone() {
		// The copy starts from a fresh object and then receives this object's column values. Later
		// changes to one do not alter the other's map.
		Pcm72SklepKthTypOs obj = new Pcm72SklepKthTypOs();
		super.copyTo(obj.elements);
		return obj;
	}
}
