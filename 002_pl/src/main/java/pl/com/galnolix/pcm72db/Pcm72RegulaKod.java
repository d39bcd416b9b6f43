/*
 * Maps one row of the RegulaKod table, a code entry of a rule keyed by RegulaId, Kod and
 * Znaczenie, onto a SqlDbTable element map. Rows are loaded by wczytajRegulaKod as an iterator,
 * wrapped through the UdrStruct constructor, and written back by store, which inserts or updates
 * after an existence check. usunKod clears all codes of a rule, and the two equalsRegulaKod
 * methods compare single rows or whole lists field by field. Every column is mapped
 * unconditionally, and sprawdzWersjeBazy only records whether the table exists.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72RegulaKod extends SqlDbTable implements Cloneable {

	/**
	 * Static and shared. It stays false until sprawdzWersjeBazy finds the table, and only
	 * isExistsTable reads it.
	 */
	private static boolean locIsExistsTable = false;

	/**
	 * Composite key used to build the update and insert SQL. It matches the three columns store
	 * checks for an existing row.
	 */
	private String[] idFlds = { "RegulaId", "Kod", "Znaczenie" };
	private String[] getdateFlds = {};
	private String tblName = "RegulaKod";

	/**
	 * @return Czy te Tabele istnieja w bazie ?
	 */
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	/**
	 * Sprawdza, czy tabela istnieje w bazie
	 * 
	 * @param sqlResource
	 *            Zrodlo polaczenia do bazy.
	 * @param useSQLServer
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource sqlResource, boolean useSQLServer) {

		// Here useSQLServer is passed on to the factory, instead of being handled in a finally
		// block as in RegulaDok.
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaKod", sqlResource,
				useSQLServer);
	}

	public Pcm72RegulaKod() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72RegulaKod(UdrStruct udrRegulaKod) {
		updateStructure(udrRegulaKod);
	}

	/**
	 * Builds a complete row in one call. The no-argument constructor runs first so that the
	 * element map exists before the setters write into it.
	 */
	public Pcm72RegulaKod(Integer RegulaId, String kod, int Znaczenie,
			INumber ilosc, INumber cena, Integer parametr) {
		this();
		setRegulaId(RegulaId);
		setKod(kod);
		setZnaczenie(Znaczenie);
		setIlosc(ilosc);
		setCena(cena);
		setParametr(parametr);
	}

	public void setRegulaId(Integer value) {
		setInteger("RegulaId", value);
	}

	public int getRegulaId() {
		return getInteger("regulaId");
	}

	public void setKod(String value) {
		setString("kod", value);
	}

	public String getKod() {
		return getString("kod");
	}

	public void setZnaczenie(int value) {
		setInteger("Znaczenie", value);
	}

	public int getZnaczenie() {
		return getInteger("Znaczenie");
	}

	public void setIlosc(INumber value) {
		setDecimal("Ilosc", value);
	}

	public INumber getIlosc() {
		return getDecimal("Ilosc");
	}

	public void setCena(INumber value) {
		setDecimal("Cena", value);
	}

	public INumber getCena() {
		return getDecimal("Cena");
	}

	public void setParametr(Integer value) {
		setInteger("Parametr", value);
	}

	public Integer getParametr() {
		return getInteger("Parametr");
	}

	private void updateStructure(UdrStruct udrRegulaKod) {

		// Replaces the map, so values from an earlier structure are discarded. All six columns are
		// always mapped.
		elements = new HashMap<>();

		putInteger("RegulaId", udrRegulaKod);
		putString("Kod", udrRegulaKod);
		putInteger("Znaczenie", udrRegulaKod);
		putDecimal("Ilosc", udrRegulaKod);
		putDecimal("Cena", udrRegulaKod);
		putInteger("Parametr", udrRegulaKod);

		// New or freshly loaded objects count as changed until store succeeds.
		super.setChangeFlag();
	}

	public static UdrClosableIterator wczytajRegulaKod(ISqlDbResource sqlResource, int regulaId,
			boolean useSQLServer) throws ESqlDbException {
		// Selects all codes of one rule. The query has no ORDER BY, so no row order is guaranteed.
		String sql = "SELECT * FROM RegulaKod WHERE regulaId= :regulaId";

		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
		params.add(TSqlDbNamedFactory.createParam("regulaId", regulaId));

		// Returns the open iterator, which the caller must close.
		return TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource, sql, params, null,
				useSQLServer);
	}

	public static void usunKod(ISqlDbResource sqlResource, int regulaId, boolean useSQLServer)
			throws ESqlDbException {
		// Deletes every code of the rule in one statement.
		String sql = "DELETE from RegulaKod WHERE RegulaId = :dRegulaId";

		ArrayList sqlParams = TSqlDbNamedFactory.createEmptyParamList();
		sqlParams.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));

		TSqlDbNamedFactory.write(sqlResource, sql, sqlParams, "", useSQLServer);
	}

	/**
	 * <b>Metoda</b> przepisuje zawartosc tabeli do bazy
	 * 
	 * @param checkExists
	 *            true - gdy rekord juz istnieje, jest aktualizowany zamiast
	 *            wstawiany
	 * @param sqlResource
	 * @param useSQLServer
	 * @throws ESqlDbException
	 */
	public void store(boolean checkExists, ISqlDbResource sqlResource, boolean useSQLServer)
			throws ESqlDbException {

		try {
			if (checkExists) {
				// One parameter list serves both the existence query and any later update.
				ArrayList sqlParams = prepareParams(false);
				boolean recordAlreadyExists = false;

				String sb;
				sb = "SELECT RegulaId" + " FROM " + tblName + " WHERE RegulaId = :dRegulaId"
						+ " AND Kod = :dKod AND Znaczenie = :dZnaczenie";

				UdrStruct regKod;
				regKod = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqlResource, sb,
						sqlParams, null, false);

				// When no row matches, the record is inserted instead.
				recordAlreadyExists = regKod != null;

				String sqlText;
				if (recordAlreadyExists) {
					sqlText = prepareUpdateSql(true, tblName, idFlds, getdateFlds);
					TSqlDbNamedFactory.write(sqlResource, sqlText, sqlParams, "", false);

				} else { // Nowy rekord
					TSqlDbNamedFactory.write(sqlResource, prepareInsertSqlSkipIdentityFields(
							tblName, getdateFlds, idFlds), prepareParams(false), "", false);
				}
			} else {
				// Nowy rekord bez testowania czy juz istnieje
				TSqlDbNamedFactory.write(sqlResource, prepareInsertSqlSkipIdentityFields(
						tblName, getdateFlds, idFlds), prepareParams(false), "", false);
			}

			// Reached only when the write succeeded, so a failed store leaves the change flag set.
			clearChangeFlag();

		} finally {
			if (useSQLServer) {
				sqlResource.release();
			}
		}
	}

	@Override
	public Object clone() {
		Pcm72RegulaKod locClone = new Pcm72RegulaKod();
		super.copyTo(locClone.elements);
		return locClone;
	}

	/**
	 * Compares the six columns in a fixed order and returns false at the first difference. Both
	 * arguments must be non-null, since their getters are called directly.
	 */
	public static boolean equalsRegulaKod(Pcm72RegulaKod regulaKod1, Pcm72RegulaKod regulaKod2) {
		// regulaId
		if (!intEqual(regulaKod1.getRegulaId(), regulaKod2.getRegulaId())) {
			return false;
		}
		// kod
		if (!strEqual(regulaKod1.getKod(), regulaKod2.getKod())) {
			return false;
		}
		// znaczenie
		if (!intEqual(regulaKod1.getZnaczenie(), regulaKod2.getZnaczenie())) {
			return false;
		}
		// ilosc
		if (!decimalEqual(regulaKod1.getIlosc(), regulaKod2.getIlosc())) {
			return false;
		}
		// cena
		if (!decimalEqual(regulaKod1.getCena(), regulaKod2.getCena())) {
			return false;
		}
		// parametr
		if (!intEqual(regulaKod1.getParametr(), regulaKod2.getParametr())) {
			return false;
		}
		return true;
	}

	public static boolean equalsRegulaKod(List<Pcm72RegulaKod> regulaKodList1,
			List<Pcm72RegulaKod> regulaKodList2) {

		// Lists of unequal length fail at once. Equal lengths still need the key maps below.
		if (regulaKodList1.size() != regulaKodList2.size()) {
			return false;
		}

		Map<String, Pcm72RegulaKod> regulaKodMap1 = new HashMap<String, Pcm72RegulaKod>();
		Map<String, Pcm72RegulaKod> regulaKodMap2 = new HashMap<String, Pcm72RegulaKod>();

		for (Pcm72RegulaKod regulaKod : regulaKodList1) {
			// The key is "RegulaId:Kod:Znaczenie", so 7, "A1" and 2 give "7:A1:2". A later entry
			// with the same key replaces an earlier one in the map.
			String key = String.valueOf(regulaKod.getRegulaId()) + ":"
					+ regulaKod.getKod() + ":"
					+ String.valueOf(regulaKod.getZnaczenie());
			regulaKodMap1.put(key, regulaKod);

		}

		for (Pcm72RegulaKod regulaKod : regulaKodList2) {
			String key = String.valueOf(regulaKod.getRegulaId()) + ":"
					+ regulaKod.getKod() + ":"
					+ String.valueOf(regulaKod.getZnaczenie());
			regulaKodMap2.put(key, regulaKod);
		}

		// Duplicate keys shrink a map. For example, two same-key rows against two distinct rows
		// give sizes 1 and 2, and the method returns false.
		if (regulaKodMap1.size() != regulaKodMap2.size()) {
			return false;
		}

		// Every key of the first list must exist in the second, with all six columns equal.
		for (Map.Entry<String, Pcm72RegulaKod> entry : regulaKodMap1.entrySet()) {
			if (regulaKodMap2.containsKey(entry.getKey())) {
				if (!equalsRegulaKod(entry.getValue(), regulaKodMap2.get(entry.getKey()))) {
					return false;
				}
			} else {
				return false;
			}
		}

		// The same check runs from the second map back to the first.
		for (Map.Entry<String, Pcm72RegulaKod> entry : regulaKodMap2.entrySet()) {
			if (regulaKodMap1.containsKey(entry.getKey())) {
				if (!equalsRegulaKod(entry.getValue(), regulaKodMap1.get(entry.getKey()))) {
					return false;
				}
			} else {
				return false;
			}
		}

		// Reached only when both maps hold the same keys with matching rows.
		return true;

	}
}
