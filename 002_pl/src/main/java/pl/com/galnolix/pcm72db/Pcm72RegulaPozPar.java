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
 *         Tabela parametrów reguł dla paragonów dla pozycji dokumentu
 */
public class Pcm72RegulaPozPar extends SqlDbTable implements Cloneable {

	/**
	 * Indymacja o tym, czy istnieje tabela RegulaPozPar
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

		// Sets the flag returned by isExistsTable. Until this runs, isExistsTable reports false.
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaPozPar", resource, releaseResource);

	}
	
	/**
	 * Generuje i zwraca klucz
	 * @return
	 */
	public String getHashKey() {
		// The key joins ParId, Kolejnosc, RegulaId and Typ with colons. For example, 40, 1, 7 and
		// 0 give "40:1:7:0". A null part throws when unboxed.
		return Integer.toString(getParId()) + ":"+ Integer.toString(getKolejnosc()) + ":" + Integer.toString(getRegulaId())+ ":" +
				Integer.toString(getTyp());
	}

	/**
	 * Usuwa wszystkie wpisy dotyczące dokumentu paragonu po pozycji
	 * 
	 * @param resource
	 *            Zasób bazodanowy
	 * @param parId
	 *            Id parogonu
	 * @param kolejnosc
	 *            Kolejność pozycji
	 * @param releaseResource
	 * @throws Exception
	 */
	public static void usunWszystkieDlaPozPar(ISqlDbResource resource, int parId, int kolejnosc, boolean releaseResource)
			throws Exception {

		// Removes all rule rows of one receipt position, whatever its RegulaId and Typ.
		try {
			String sql = "delete from RegulaPozPar where ParId = :dParId and Kolejnosc = :dKolejnosc";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dParId", parId));
			params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));

			TSqlDbNamedFactory.write(resource, sql, params, "", false);
		} catch (Throwable th) {
			// Any Throwable is rethrown as a checked Exception with the original as cause.
			throw new Exception(th.getMessage(), th);
		} finally {
			// Released whether or not the delete succeeded.
			if (releaseResource) {
				resource.release();
			}
		}

	}

	/***
	 * 
	 * @param resource
	 *            Zasób bazodanowy
	 * @param parId
	 *            Id parogonu
	 * @param kolejnosc
	 *            Kolejność pozycji
	 * @param regulaId
	 *            Id reguły
	 * @param typ
	 *            Typ - domyślnie 0
	 * @param releaseResource
	 *            flaga zwolnienia zasobu
	 * @throws Exception
	 */
	public static void usun(ISqlDbResource resource, int parId, int kolejnosc, int regulaId, int typ,
			boolean releaseResource) throws Exception {
		try {
			// Matches the full identity from idFlds, so at most one entry is removed.
			String sql = "delete from RegulaPozPar where ParId = :dParId and Kolejnosc = :dKolejnosc"
					+ " and RegulaId = :dRegulaId and Typ = :dTyp";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dParId", parId));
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
	 * 
	 * @param parId
	 *            Id paragonu
	 * @param resource
	 * @param releaseResource
	 * @return
	 * @throws ESqlDbException
	 */
	public static ArrayList<Pcm72RegulaPozPar> wczytajDlaPar(int parId, ISqlDbResource resource,
			boolean releaseResource) throws ESqlDbException {
		ArrayList<Pcm72RegulaPozPar> retVal = new ArrayList<Pcm72RegulaPozPar>();

		try {
			// Ordered by Kolejnosc. No rows give an empty list, never null.
			String sql = "Select * from RegulaPozPar where ParId = :dParId order by Kolejnosc";

			ArrayList sqlParams = new ArrayList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dParId", parId));

			UdrClosableIterator i = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, sqlParams, null,
					false);
			UdrStruct retStr;
			while (i.next()) {
				retStr = i.getCurrentValue();
				retVal.add(new Pcm72RegulaPozPar(retStr));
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
	private String tblName = "RegulaPozPar";

	// indeksy(pola) decydujące o jednoznaczności struktury w tabeli
	private String[] idFlds = { "ParId", "Kolejnosc", "RegulaId", "Typ" };
	/**
	 * Empty, so no columns are filled from the server clock on insert or update.
	 */
	private String[] getdateFlds = {};

	/**
	 * Konstuktor bezparametrowy
	 */
	public Pcm72RegulaPozPar() {
		super();

		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Konstruktor z parametrem
	 * 
	 * @param a_udrStr
	 *            parametry encji zapisane w formacie Unified Data Record
	 */
	public Pcm72RegulaPozPar(UdrStruct a_udrStr) {
		super();

		updateStructure(a_udrStr);
	}

	/**
	 * Ustawia wewnętrzne pole ParId
	 * 
	 * @param a_ParId
	 *            Id paragonu
	 */
	public void setParId(Integer a_ParId) {
		setInteger("ParId", a_ParId);
	}

	/**
	 * 
	 * @return Id paragonu
	 */
	public Integer getParId() {
		return getInteger("ParId");
	}

	/**
	 * Ustawia wewnętrzne pole kolejnosc
	 * 
	 * @param a_kolejnosc
	 *            Kolejnosc pozycji dokumentu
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
	 * Ustawia wewnętrzne pole Typ
	 * 
	 * @param a_typ
	 *            Typ - domyślnie 0
	 */
	public void setTyp(int a_typ) {
		setInteger("Typ", a_typ);
	}

	/**
	 * 
	 * @return Typ - domyślnie 0
	 */
	public int getTyp() {
		// Unboxed to int, so an unset Typ throws NullPointerException.
		return getInteger("Typ");
	}

	/**
	 * Ustawia wewnętrzne pole Wartosc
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
		// A new map discards earlier values. Only these six columns are persisted and cloned.
		elements = new HashMap<>();
		putInteger("ParId", a_udrStr);
		putInteger("Kolejnosc", a_udrStr);
		putInteger("RegulaId", a_udrStr);
		putInteger("Typ", a_udrStr);
		putDecimal("Wartosc", a_udrStr);
		putString("Tekst", a_udrStr);

		// A new or loaded object is marked as changed until store succeeds.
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
				// One parameter list serves both the existence query and the update, so it must
				// supply dParId, dKolejnosc, dRegulaId and dTyp.
				ArrayList params = super.prepareParams(false);

				// sprawdzenie czy wpis istnieje
				String sql = "select ParId from " + this.tblName
						+ " where ParId = :dParId and Kolejnosc = :dKolejnosc and "
						+ "RegulaId = :dRegulaId and Typ = :dTyp";

				UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(a_ISqlDbResource, sql, params, null,
						false);

				// Any returned row means the key exists.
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

			// Reached only after a successful write. On failure the change flag stays set.
			super.clearChangeFlag();
		} finally {
			if (a_locReleaseResource)
				a_ISqlDbResource.release();
		}
	}

	@Override
	public Object clone() {
		Pcm72RegulaPozPar kopia = new Pcm72RegulaPozPar();
		// Values are copied into the new object's own map, so later edits to one do not show in
		// the other.
		super.copyTo(kopia.elements);
		return kopia;
	}
}
