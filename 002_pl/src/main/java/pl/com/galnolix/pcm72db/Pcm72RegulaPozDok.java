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
import pl.com.galnolix.utilities.numbers.INumber;

/**
 *
 *         Tabela parametrów reguł dla dokumentów dla pozycji dokumentu
 */
public class Pcm72RegulaPozDok extends SqlDbTable implements Cloneable {

	/**
	 * Infymacja o tym, czy istnieje tabela RegulaPozDok
	 */
	private static boolean locIsExistsTable = false;

	/**
	 * 
	 * @return Czy istnieje odpowiednia tabela bazodanowa
	 */
	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	/**
	 * Sprawdza, czy odpowiednia tabela istnieje
	 * 
	 * @param resource
	 * @param releaseResource
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean releaseResource) {

		// Sets the flag returned by isExistsTable. Until this runs, isExistsTable reports false
		// whatever the database holds.
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaPozDok", resource, releaseResource);

	}
	
	/**
	 * Generuje i zwraca klucz
	 * @return
	 */
	public String getHashKey() {
		// The key joins the four identity fields with colons. For example, DokId 12, Kolejnosc 3,
		// RegulaId 7 and Typ 0 give "12:3:7:0". A null field fails when it is unboxed for
		// Integer.toString.
		return Integer.toString(getDokId()) + ":"+ Integer.toString(getKolejnosc()) + ":" + Integer.toString(getRegulaId())+ ":" +
				Integer.toString(getTyp());
	}

	/**
	 * Usuwa wszystkie wpisy dla danej positio dok
	 * 
	 * @param resource
	 *            Zasób bazodanowy
	 * @param dokId
	 *            Id dokumentu
	 * @param kolejnosc
	 *            Kolejność pozycji dokumentu
	 * @param releaseResource
	 *            flaga zwolnienia zasobu
	 * @throws Exception
	 */
	public static void usunWszystkieDlaPozDok(ISqlDbResource resource, int dokId, int kolejnosc,
			boolean releaseResource) throws Exception {
		// Removes every rule row of one document position, whatever its RegulaId and Typ.
		try {
			String sql = "delete from RegulaPozDok where DokId = :dDokId and Kolejnosc = :dKolejnosc";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
			TSqlDbNamedFactory.write(resource, sql, params, "", false);
		} catch (Throwable th) {
			// Any Throwable, including errors, leaves here as a checked Exception with the same
			// message and the original as cause.
			throw new Exception(th.getMessage(), th);
		} finally {
			// The resource is released on success and on failure alike, so callers must not use it
			// afterwards when the flag is true.
			if (releaseResource) {
				resource.release();
			}
		}
	}

	/**
	 * Usuwa wpis spełniający podane kryteria
	 * 
	 * @param resource
	 *            Zasób bazodanowy
	 * @param dokId
	 *            Id dokumentu
	 * @param kolejnosc
	 *            Kolejność pozycji dokumentu
	 * @param regulaId
	 *            Id reguły
	 * @param typ
	 *            Typ - 0 domyślnie
	 * @param releaseResource
	 *            flaga zwolnienia zasobu
	 * @throws Exception
	 */
	public static void usun(ISqlDbResource resource, int dokId, int kolejnosc, int regulaId, int typ,
			boolean releaseResource) throws Exception {
		// Removes at most the rows matching all four identity fields, the same set that idFlds
		// lists.
		try {
			String sql = "delete from RegulaPozDok where DokId = :dDokId and Kolejnosc = :dKolejnosc"
					+ " and RegulaId = :dRegulaId and Typ = :dTyp";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
			params.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));
			params.add(TSqlDbNamedFactory.createParam("dTyp", typ));
			TSqlDbNamedFactory.write(resource, sql, params, "", false);
		} catch (Throwable th) {
			throw new Exception(th.getMessage(), th);
		} finally {
			if (releaseResource) {
				resource.release();
			}
		}
	}

	/**
	 * Wczytuje liste obiektów do listy dla danego id dokumentu
	 * 
	 * @param dokId
	 *            id dokumentu
	 * @param resource
	 * @param releaseResource
	 * @return
	 * @throws ESqlDbException
	 */
	public static ArrayList<Pcm72RegulaPozDok> wczytajDlaDok(int dokId, ISqlDbResource resource, boolean releaseResource)
			throws ESqlDbException {

		ArrayList<Pcm72RegulaPozDok> retVal = new ArrayList<Pcm72RegulaPozDok>();

		try {
			// Rows come back ordered by Kolejnosc. No matching rows give an empty list, never
			// null.
			String sql = "Select * from RegulaPozDok where DokId = :dDokId order by Kolejnosc";

			ArrayList sqlParams = new ArrayList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId", dokId));

			UdrClosableIterator i = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, sqlParams, null,
					false);
			UdrStruct retStr;
			while (i.next()) {
				retStr = i.getCurrentValue();
				retVal.add(new Pcm72RegulaPozDok(retStr));
			}

			i.close();

		} catch (Throwable th) {
			throw new ESqlDbException(th.getMessage(), th);
		} finally {
			if (releaseResource) {
				resource.release();
			}
		}

		return retVal;
	}

	// nazwa tabeli w bazie danych
	private String tblName = "RegulaPozDok";

	// indeksy(pola) decydujące o jednoznaczności struktury w tabeli
	private String[] idFlds = { "DokId", "Kolejnosc", "RegulaId", "Typ" };
	/**
	 * Empty, so the generated insert and update statements fill no date columns from the server
	 * clock.
	 */
	private String[] getdateFlds = {};

	/**
	 * Konstuktor bezparametrowy
	 */
	public Pcm72RegulaPozDok() {
		super();

		// Starts from an empty record so every field key exists in elements before any setter
		// runs.
		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Konstruktor z parametrem
	 * 
	 * @param a_udrStr
	 *            parametry encji zapisane w formacie Unified Data Record
	 */
	public Pcm72RegulaPozDok(UdrStruct a_udrStr) {
		super();

		updateStructure(a_udrStr);
	}

	/**
	 * Ustawia wewnętrzne pole DokId
	 * 
	 * @param a_DokId
	 *            Id dokumentu
	 */
	public void setDokId(Integer a_DokId) {
		setInteger("DokId", a_DokId);
	}

	/**
	 * 
	 * @return Id dokumentu
	 */
	public Integer getDokId() {
		return getInteger("DokId");
	}

	/**
	 * Ustawia wewnętrzne pole kolejnosc
	 * 
	 * @param a_kolejnosc
	 *            Kolejność pozycji dokumentu
	 */
	public void setKolejnosc(Integer a_kolejnosc) {
		setInteger("Kolejnosc", a_kolejnosc);
	}

	/**
	 * 
	 * @return Kolejnoś pozycji dokumentu
	 */
	public Integer getKolejnosc() {
		return getInteger("Kolejnosc");
	}

	/**
	 * Ustawia wewnętrzne pole RegulaId
	 * 
	 * @param a_regulaId
	 *            Id reguły
	 */
	public void setRegulaId(Integer a_regulaId) {
		setInteger("RegulaId", a_regulaId);
	}

	/**
	 * 
	 * @return Id reguły
	 */
	public Integer getRegulaId() {
		return getInteger("RegulaId");
	}

	/**
	 * Ustawia wewnętrzne pole typ
	 * 
	 * @param a_typ
	 *            Domyślnie 0
	 */
	public void setTyp(int a_typ) {
		setInteger("Typ", a_typ);
	}

	/**
	 * 
	 * @return typ
	 */
	public int getTyp() {
		// Unboxed to int, so a record whose Typ was never set throws NullPointerException here.
		return getInteger("Typ");
	}

	/**
	 * Ustawia wewnętrzne pole wartosc
	 * 
	 * @param a_wartosc
	 *            Wartość decymalna
	 */
	public void setWartosc(INumber a_wartosc) {
		setDecimal("Wartosc", a_wartosc);
	}

	/**
	 * 
	 * @return Wartość decymalna
	 */
	public INumber getWartosc() {
		return getDecimal("Wartosc");
	}

	/**
	 * Ustawia wewnętrzne pole tekst
	 * 
	 * @param a_tekst
	 *            Wartość tekstowa
	 */
	public void setTekst(String a_tekst) {
		setString("Tekst", a_tekst);
	}

	/**
	 * 
	 * @return Wartość tekstowa
	 */
	public String getTekst() {
		return getString("Tekst");
	}

	/**
	 * Inicjuje wewnętrzną strukturę klasy zgodnie z przekazanymi parametrami
	 * 
	 * @param a_udrStr
	 *            parametry encji zapisane w formacie Unified Data Record
	 */
	private void updateStructure(UdrStruct a_udrStr) {
		// A fresh map drops any values held before. Only the six columns put below are read,
		// written or cloned.
		elements = new HashMap<>();
		putInteger("DokId", a_udrStr);
		putInteger("Kolejnosc", a_udrStr);
		putInteger("RegulaId", a_udrStr);
		putInteger("Typ", a_udrStr);
		putDecimal("Wartosc", a_udrStr);
		putString("Tekst", a_udrStr);

		// Marks the object as changed right after loading, so even a record just read counts as
		// unsaved.
		super.setChangeFlag();
	}

	/**
	 * Zapisuje wewnętrzną strukturę do bazy danych
	 * 
	 * @param a_checkIfExist
	 *            określa czy przed zapisem do bazy czy istnieje wpis i ma zostać
	 *            zaktualizowany, czy nie
	 * @param a_ISqlDbResource
	 * @param a_locReleaseResource
	 * @throws ESqlDbException
	 */
	public void store(boolean a_checkIfExist, ISqlDbResource a_ISqlDbResource, boolean a_locReleaseResource)
			throws ESqlDbException {
		try {
			// jeżeli wskazano sprawdzenie istnianie wpisu
			if (a_checkIfExist) {
				// Built once and shared by the existence query and the update, so the named
				// parameters must cover both statements.
				ArrayList params = super.prepareParams(false);

				// sprawdzenie czy wpis istnieje
				String sql = "select DokId from " + this.tblName
						+ " where DokId = :dDokId and Kolejnosc = :dKolejnosc and "
						+ "RegulaId = :dRegulaId and Typ = :dTyp";

				UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(a_ISqlDbResource, sql, params, null,
						false);

				// Any returned row means the key is taken. The selected column itself is not used.
				boolean recordExists = udr != null ? true : false;

				// jeżeli istnieje
				if (recordExists) {
					// update
					sql = super.prepareUpdateSql(true, this.tblName, idFlds, getdateFlds);
					TSqlDbNamedFactory.write(a_ISqlDbResource, sql, params, "", false);
				} else {
					// insert
					params = super.prepareParams(false);
					sql = super.prepareInsertSqlSkipIdentityFields(this.tblName, getdateFlds, idFlds);
					TSqlDbNamedFactory.write(a_ISqlDbResource, sql, params, "", false);
				}
			} else {
				// insert
				ArrayList params = super.prepareParams(false);
				String sql = super.prepareInsertSqlSkipIdentityFields(this.tblName, getdateFlds, idFlds);
				TSqlDbNamedFactory.write(a_ISqlDbResource, sql, params, "", false);
			}

			// Reached only after a successful write, so a failed store leaves the object marked as
			// changed.
			super.clearChangeFlag();
		} finally {
			if (a_locReleaseResource)
				a_ISqlDbResource.release();
		}
	}

	@Override
	public Object clone() {
		Pcm72RegulaPozDok kopia = new Pcm72RegulaPozDok();
		// The copy gets the field values through elements only. The two objects do not share a
		// map.
		super.copyTo(kopia.elements);
		return kopia;
	}

}
