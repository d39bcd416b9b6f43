/*
 * Maps one row of the RegulaDok table, a rule attached to a document, onto a SqlDbTable element
 * map, and reads, writes and deletes such rows. sprawdzWersjeBazy must run first. It sets static
 * flags for the table and for each optional column, and it may widen the static key list to
 * include Kolejnosc. Those flags then decide which fields updateStructure places in the map,
 * whether the accessors act or return defaults, and which WHERE clauses usun and store build.
 * Loaded rows flow from the read methods through the UdrStruct constructor into updateStructure.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pcm72RegulaDok extends SqlDbTable implements Cloneable {
	/**
	 * Static flags shared by every instance. They start false and the shown code only ever sets
	 * them to true, in sprawdzWersjeBazy, so objects built before that call leave the optional
	 * columns out.
	 */
	private static boolean locIsExistsTable = false;
	private static boolean locIsFieldKolejnosc = false;
	private static boolean locIsFieldTypReguly = false;
	private static boolean locIsFieldOpcja = false;
	private static boolean locIsFieldKontoId = false;
	private static boolean locIsFieldOpcja2 = false;
	private static boolean locIsFieldWartosc2 = false;
	private static boolean locIsFieldWartosc3 = false;

	/**
	 * Detail rows held with this header. No method of this class reads or writes them to the
	 * database, and clone does not carry them over.
	 */
	private ArrayList<Pcm72RegulaPozDokSzczeg> regulaPozDokList = new ArrayList<Pcm72RegulaPozDokSzczeg>();

	/**
	 * @return Czy te Tabele istnieja w bazie ?
	 */
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	/**
	 * Sprawdza, czy tabela istnieje i ktore opcjonalne kolumny sa w bazie.
	 * 
	 * @param sqlResource
	 *            Zrodlo polaczenia do bazy.
	 * @param useSQLServer
	 *            true - zwolnic zrodlo polaczenia po zakonczeniu
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource sqlResource, boolean useSQLServer) {
		// Every check passes false to the factory, so the resource is released only here, in the
		// finally block, when useSQLServer is true.
		try {

			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaDok", sqlResource, false);

			HashSet<String> fldNames = TSqlDbNamedFactory.readColumnListForTable(sqlResource, "RegulaDok", false);

			// Names are looked up in lower case, so a column is recognised only if the set holds
			// its name in that form.
			if (fldNames.contains("kolejnosc")) {
				locIsFieldKolejnosc = true;
				// Adding Kolejnosc to the shared key makes insert, store and the update SQL treat
				// the same document and rule with different order numbers as separate rows.
				idFlds = new String[3];
				idFlds[0] = "DokId";
				idFlds[1] = "RegulaId";
				idFlds[2] = "Kolejnosc";
			}

			if (fldNames.contains("typreguly")) {
				locIsFieldTypReguly = true;
			}

			if (fldNames.contains("opcja")) {
				locIsFieldOpcja = true;
			}

			if (fldNames.contains("kontoid")) {
				locIsFieldKontoId = true;
			}

			if (fldNames.contains("opcja2")) {
				locIsFieldOpcja2 = true;
			}

			if (fldNames.contains("wartosc2")) {
				locIsFieldWartosc2 = true;
			}

			if (fldNames.contains("wartosc3")) {
				locIsFieldWartosc3 = true;
			}

		} catch (ESqlDbException ex) {
			// A database error is only printed. Flags not yet set keep their earlier values, which
			// are false on the first call.
			ex.printStackTrace();
		} finally {
			if (useSQLServer) {
				sqlResource.release();
			}
		}
	}

	/**
	 * Usuwa z bazy regule dokumentu
	 * 
	 * @param sqlResource
	 * @param dokId
	 * @param kolejnosc
	 * @param regulaId
	 * @param useSQLServer
	 * @throws Exception
	 */
	public static void usun(ISqlDbResource sqlResource, int dokId, int kolejnosc, int regulaId, boolean useSQLServer)
			throws Exception {
		try {
			String sqlText;

			sqlText = "delete from RegulaDok where DokId = :dDokId and RegulaId = :dRegulaId";
			// Without the column, the delete removes every row for the DokId and RegulaId pair.
			if (locIsFieldKolejnosc) {
				sqlText += " and Kolejnosc = :dKolejnosc";
			}

			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
			params.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));
			TSqlDbNamedFactory.write(sqlResource, sqlText, params, "", false);

		} catch (Throwable e) {
			// Any failure, including unchecked ones, is rethrown as a checked Exception carrying
			// the original message and cause.
			throw new Exception(e.getMessage(), e);
		} finally {
			if (useSQLServer) {
				sqlResource.release();
			}
		}
	}

	/**
	 * Builds "DokId:RegulaId:Kolejnosc". For example, 12 and 5 with no Kolejnosc column give
	 * "12:5:0".
	 */
	public String getHashKey() {
		return Integer.toString(getDokId()) + ":" + Integer.toString(this.getRegulaId()) + ":" + Integer.toString(this.getKolejnosc());
	}

	/**
	 * Key columns for the insert and update SQL. The array is static, so the three-column form set
	 * by sprawdzWersjeBazy applies to every instance.
	 */
	private static String[] idFlds = { "DokId", "RegulaId" };
	private String[] getdateFlds = {};
	private String tblName = "RegulaDok";

	public static ArrayList<Pcm72RegulaDok> wczytajDlaDok(int dokId,
			ISqlDbResource sqlResource, boolean useSQLServer) throws ESqlDbException {
		ArrayList<Pcm72RegulaDok> list = new ArrayList<Pcm72RegulaDok>();
		try {
			String sqlText;

			// Rows come back ordered by RegulaId. With no match, the returned list is empty.
			sqlText = "Select * from RegulaDok where DokId = :dDokId order by RegulaId";

			ArrayList params = new ArrayList();
			params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));

			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(
					sqlResource, sqlText, params, null, false);

			// Each row goes through the UdrStruct constructor, so the optional-column flags must
			// already be set.
			while (iterator.next()) {
				UdrStruct struct = iterator.getCurrentValue();
				list.add(new Pcm72RegulaDok(struct));
			}
			iterator.close();

		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (useSQLServer) {
				sqlResource.release();
			}
		}

		return list;
	}
	
	public static UdrClosableIterator wczytajDlaDokMPlatform(int dokId,ISqlDbResource sqlResource, boolean useSQLServer) throws ESqlDbException {
	
		ArrayList params;
		try{
			StringBuilder sb = new StringBuilder();
			
			sb.append("SELECT RegulaDok.*,Regula.Str2 ");
			sb.append(" FROM RegulaDok ");
			sb.append(" JOIN Regula ON (Regula.RegulaId = RegulaDok.RegulaId) ");
			sb.append(" WHERE DokId = :dDokId AND ");
			// The IN clause is appended as raw text, so getMPLatformRuleType must return a
			// complete parenthesised SQL list.
			sb.append(" RegulaDok.TypReguly IN "+Pcm72Regula.getMPLatformRuleType());
			
			sb.append(" ORDER BY RegulaDok.RegulaId ");
			
			params = new ArrayList();
			params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			
			// The caller receives the open iterator and must close it. Its rows carry every
			// RegulaDok column plus Str2 from the joined Regula row.
			UdrClosableIterator udrClosableIterator = TSqlDbNamedFactory.readIteratorWithRowConv(sqlResource, sb.toString(), params, null, false);
			return udrClosableIterator;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (useSQLServer) {
				sqlResource.release();
			}
		}
	}

	public Pcm72RegulaDok() {
		super();
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72RegulaDok(UdrStruct udrLocRegulaDok) {
		updateStructure(udrLocRegulaDok);
	}

	public void setDokId(Integer value) {
		setInteger("DokId", value);
	}

	public Integer getDokId() {
		return getInteger("DokId");
	}

	public void setRegulaId(Integer value) {
		setInteger("RegulaId", value);
	}

	public Integer getRegulaId() {
		return getInteger("RegulaId");
	}

	public void setKolejnosc(Integer value) {
		// Setters for optional columns silently drop the value when the column is absent. The
		// matching getters then return null, except getKolejnosc, which returns 0.
		if (locIsFieldKolejnosc) {
			setInteger("Kolejnosc", value);
		}
	}

	public Integer getKolejnosc() {
		// Reporting 0 rather than null keeps getHashKey and the usun parameters numeric when the
		// column is absent.
		if (!locIsFieldKolejnosc) {
			return 0;
		}
		return getInteger("Kolejnosc");
	}

	public void setWartosc(INumber value) {
		setDecimal("Wartosc", value);
	}

	public INumber getWartosc() {
		return getDecimal("Wartosc");
	}

	public void setWartosc2(INumber value) {
		if (locIsFieldWartosc2) {
			setDecimal("Wartosc2", value);
		}
	}

	public INumber getWartosc2() {
		if (!locIsFieldWartosc2) {
			return null;
		}
		return getDecimal("Wartosc2");
	}

	public void setWartosc3(INumber value) {
		if (locIsFieldWartosc3) {
			setDecimal("Wartosc3", value);
		}
	}

	public INumber getWartosc3() {
		if (!locIsFieldWartosc3) {
			return null;
		}
		return getDecimal("Wartosc3");
	}

	public void setTekst(String value) {
		setString("Tekst", value);
	}

	public String getTekst() {
		return getString("Tekst");
	}

	public void setTypReguly(Integer value) {
		if (locIsFieldTypReguly) {
			setInteger("TypReguly", value);
		}
	}

	public Integer getTypReguly() {
		if (!locIsFieldTypReguly) {
			return null;
		}
		return getInteger("TypReguly");
	}

	public void setOpcja(Integer value) {
		if (locIsFieldOpcja) {
			setInteger("Opcja", value);
		}
	}

	public Integer getOpcja() {
		if (!locIsFieldOpcja) {
			return null;
		}
		return getInteger("Opcja");
	}

	public void setOpcja2(Integer value) {
		if (locIsFieldOpcja2) {
			setInteger("Opcja2", value);
		}
	}

	public Integer getOpcja2() {
		if (!locIsFieldOpcja2) {
			return null;
		}
		return getInteger("Opcja2");
	}

	public void setKontoId(Integer value) {
		if (locIsFieldKontoId) {
			setInteger("KontoId", value);
		}
	}

	public Integer getKontoId() {
		if (!locIsFieldKontoId) {
			return null;
		}
		return getInteger("KontoId");
	}

	private void updateStructure(UdrStruct udrRegulaDok) {

		// Replaces the element map, so any earlier values are discarded rather than merged.
		elements = new HashMap<>();

		// The four base columns are always mapped. The optional ones below are mapped only when
		// sprawdzWersjeBazy found them.
		putInteger("DokId", udrRegulaDok);
		putInteger("RegulaId", udrRegulaDok);
		putDecimal("Wartosc", udrRegulaDok);
		putString("Tekst", udrRegulaDok);

		if (locIsFieldKolejnosc) {
			putInteger("Kolejnosc", udrRegulaDok);
		}

		if (locIsFieldTypReguly) {
			putInteger("TypReguly", udrRegulaDok, true);
		}

		if (locIsFieldOpcja) {
			putInteger("Opcja", udrRegulaDok, true);
		}

		if (locIsFieldOpcja2) {
			putInteger("Opcja2", udrRegulaDok, true);
		}

		if (locIsFieldKontoId) {
			putInteger("KontoId", udrRegulaDok, true);
		}
		if (locIsFieldWartosc2) {
			putDecimal("Wartosc2", udrRegulaDok, true);
		}
		if (locIsFieldWartosc3) {
			putDecimal("Wartosc3", udrRegulaDok, true);
		}
		// Marks the object as changed. insert and store clear the flag only after a successful
		// write.
		super.setChangeFlag();
	}

	/**
	 * Wstawia naglowek reguly dla dokumentu
	 * 
	 * @param sqlResource
	 */
	public void insert(ISqlDbResource sqlResource) throws ESqlDbException {
		// The insert SQL is built from the current element map, skipping identity fields, with the
		// static idFlds key.
		TSqlDbNamedFactory.write(sqlResource, prepareInsertSqlSkipIdentityFields(tblName, getdateFlds,
				idFlds), prepareParams(false), "", false);
		clearChangeFlag();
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
				// The same parameter list serves both the existence query and any later update.
				ArrayList sqlParams = prepareParams(false);
				boolean recordAlreadyExists = false;

				String sb;
				// The lookup matches on DokId and RegulaId, plus Kolejnosc when present, mirroring
				// the key in idFlds.
				sb = "select DokId" + " from " + tblName + " where DokId = :"
						+ "dDokId and RegulaId = :dRegulaId";
				if (locIsFieldKolejnosc) {
					sb += " and Kolejnosc = :dKolejnosc";
				}

				UdrStruct regDok;
				regDok = TSqlDbNamedFactory.readStructOrNullWithRowConv(
						sqlResource, sb, sqlParams, null, false);

				// A null struct means no row matched, so the record is inserted instead.
				recordAlreadyExists = regDok != null;

				String sqlText;
				if (recordAlreadyExists) {
					sqlText = prepareUpdateSql(true, tblName, idFlds,
							getdateFlds);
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

			// Reached only if no write threw, so a failed store leaves the object marked as
			// changed.
			clearChangeFlag();

		} finally {
			if (useSQLServer) {
				sqlResource.release();
			}
		}

	}

	public static void deleteRegulaDok(int dokId, ISqlDbResource sqlResource) throws UdrException, ESqlDbException {
		// Removes every rule of the document, whatever its RegulaId or Kolejnosc. Unlike the other
		// static methods, it never releases sqlResource.
		ArrayList params = new ArrayList();

		// warunek WHERE DokId = :DokId
		params.add(TSqlDbNamedFactory.createParam("DokId", dokId));

		// wykonanie zapytania
		TSqlDbNamedFactory.write(sqlResource, "DELETE FROM RegulaDok WHERE DokId = :DokId",
				params, "", false);
	}

	public void setRegulaPozDokList(ArrayList<Pcm72RegulaPozDokSzczeg> regulaPozDokList) {
		// Stores the given list reference itself, so later changes made by the caller are visible
		// here.
		this.regulaPozDokList = regulaPozDokList;
	}

	public ArrayList<Pcm72RegulaPozDokSzczeg> getRegulaPozDokList() {
		return regulaPozDokList;
	}

	@Override
	public Object clone() {
		// The clone comes from the no-argument constructor and then has this object's elements
		// copied into its map, so its regulaPozDokList stays the empty list that constructor
		// creates.
		Pcm72RegulaDok locClone = new Pcm72RegulaDok();
		super.copyTo(locClone.elements);
		return locClone;
	}

}
