package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.tools.TTolsCollection;

/**
 * 
 *         Tabela parametrów szczegółowych reguł dla dokumentów dla pozycji
 *         dokumentu
 */
public class Pcm72RegulaPozDokSzczeg extends SqlDbTable implements Cloneable {

	/**
	 * Indymacja o tym, czy istnieje tabela RegulaPozDokSzczeg
	 */
	private static boolean locIsExistsTable = false;
	// Id pozycji paragonu
	private Integer receiptItemId = null;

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
		locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("RegulaPozDokSzczeg", resource, releaseResource);

	}

	/**
	 * Generuje i zwraca klucz
	 * 
	 * @return
	 */
	public String getHashKey() {
		// Same scheme as the position key, with KolejnoscRegulaDok as a fifth part. For example,
		// 12, 3, 7, 0 and 2 give "12:3:7:0:2". Any null part throws when unboxed.
		return Integer.toString(getDokId()) + ":" + Integer.toString(getKolejnosc()) + ":" + Integer.toString(
				getRegulaId()) + ":" + Integer.toString(getTyp()) + ":" + Integer.toString(getKolejnoscRegulaDok());
	}

	/**
	 * Usuwa wszsytkie wpisy danego dokumentu
	 * 
	 * @param resource
	 * @param dokId
	 *            Id dokumentu
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	public static void usun(ISqlDbResource resource, int dokId) throws UdrException, ESqlDbException {
		// Removes every detail row of the document. Unlike the other delete methods, this one
		// never releases the resource and lets library exceptions propagate unwrapped.
		String sql = "DELETE FROM RegulaPozDokSzczeg" +
				" WHERE DokId = :dDokId ";
		ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

		params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));

		TSqlDbNamedFactory.write(resource, sql, params, "", false);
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
	 * @param kolejnoscRegulaDok
	 *            Kolejność reguły, do parametrów której nalerzy wpis
	 * @param releaseResource
	 *            flaga zwolnienia zasobu
	 * @throws Exception
	 */
	public static void usun(ISqlDbResource resource, int dokId, int kolejnosc, int regulaId, int typ,
			int kolejnoscRegulaDok, boolean releaseResource) throws Exception {

		// Matches all five identity fields, so it removes at most the one entry with that key.
		try {
			String sql = "delete from RegulaPozDokSzczeg where DokId = :dDokId and Kolejnosc = :dKolejnosc"
					+ " and RegulaId = :dRegulaId and Typ = :dTyp and KolejnoscRegulaDok = :dKolejnoscRegulaDok";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dDokId", dokId));
			params.add(TSqlDbNamedFactory.createParam("dKolejnosc", kolejnosc));
			params.add(TSqlDbNamedFactory.createParam("dRegulaId", regulaId));
			params.add(TSqlDbNamedFactory.createParam("dTyp", typ));
			params.add(TSqlDbNamedFactory.createParam("dKolejnoscRegulaDok", kolejnoscRegulaDok));
			TSqlDbNamedFactory.write(resource, sql, params, "", false);
		} catch (Throwable th) {
			// Any Throwable is rethrown as a checked Exception keeping the original as cause.
			throw new Exception(th.getMessage(), th);
		} finally {
			// The resource is released even when the delete fails.
			if (releaseResource) {
				resource.release();
			}
		}
	}

	/**
	 * Wczytuje listę obiektów spełniającą kryteria
	 * 
	 * @param dokId
	 *            Id dokumentu
	 * @param resource
	 * @param releaseResource
	 * @return
	 * @throws ESqlDbException
	 */
	public static ArrayList<Pcm72RegulaPozDokSzczeg> wczytajDlaDok(int dokId, ISqlDbResource resource,
			boolean releaseResource) throws ESqlDbException {

		ArrayList<Pcm72RegulaPozDokSzczeg> retVal = new ArrayList<Pcm72RegulaPozDokSzczeg>();

		try {
			// Rows come ordered by Kolejnosc. Rows sharing a position keep no guaranteed relative
			// order.
			String sql = "Select * from RegulaPozDokSzczeg where DokId = :dDokId order by Kolejnosc";

			ArrayList sqlParams = new ArrayList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId", dokId));

			UdrClosableIterator i = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, sqlParams, null,
					false);
			UdrStruct retStr;
			while (i.next()) {
				retStr = i.getCurrentValue();
				retVal.add(new Pcm72RegulaPozDokSzczeg(retStr));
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
	private String tblName = "RegulaPozDokSzczeg";

	// indeksy(pola) decydujące o jednoznaczności struktury w tabeli
	private String[] idFlds = { "DokId", "Kolejnosc", "RegulaId", "Typ", "KolejnoscRegulaDok" };

	// nazwy pól przechowujących date i czas
	private String[] getdateFlds = {};

	/**
	 * Konstuktor bezparametrowy
	 */
	public Pcm72RegulaPozDokSzczeg() {
		super();

		updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Konstruktor z parametrem
	 * 
	 * @param a_udrStr
	 *            parametry encji zapisane w formacie Unified Data Record
	 */
	public Pcm72RegulaPozDokSzczeg(UdrStruct a_udrStr) {
		super();

		updateStructure(a_udrStr);
	}

	/**
	 * Ustawia wewnętrzne pole DokId
	 * 
	 * @param a_dokId
	 *            Id dokumentu
	 */
	public void setDokId(Integer a_dokId) {
		setInteger("DokId", a_dokId);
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
	 * Ustawia wewnętrzne pole KolejnoscRegulaDok
	 * 
	 * @param a_kolejnoscRegulaDok
	 *            Kolejność reguły, do parametrów której nalerzy wpis
	 */
	public void setKolejnoscRegulaDok(Integer a_kolejnoscRegulaDok) {
		setInteger("KolejnoscRegulaDok", a_kolejnoscRegulaDok);
	}

	/**
	 * 
	 * @return Kolejność reguły, do parametrów której nalerzy wpis
	 */
	public Integer getKolejnoscRegulaDok() {
		return getInteger("KolejnoscRegulaDok");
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
	 *            Domyślnie 0
	 */
	public void setTyp(int a_typ) {
		setInteger("Typ", a_typ);
	}

	/**
	 * 
	 * @return Domyślnie 0
	 */
	public int getTyp() {
		// Unboxed to int, so an unset Typ throws NullPointerException.
		return getInteger("Typ");
	}

	/**
	 * Ustawia wewnętrzne pole Wartosc1
	 * 
	 * @param a_wartosc1
	 *            Wartość pierwsza
	 */
	public void setWartosc1(INumber a_wartosc1) {
		setDecimal("Wartosc1", a_wartosc1);
	}

	/**
	 * 
	 * @return Wartość pierwsza
	 */
	public INumber getWartosc1() {
		return getDecimal("Wartosc1");
	}

	/**
	 * Ustawia wewnętrzne pole Wartosc2
	 * 
	 * @param a_wartosc2
	 *            Wartość druga
	 */
	public void setWartosc2(INumber a_wartosc2) {
		setDecimal("Wartosc2", a_wartosc2);
	}

	/**
	 * 
	 * @return Wartość druga
	 */
	public INumber getWartosc2() {
		return getDecimal("Wartosc2");
	}

	/**
	 * Ustawia wewnętrzne pole Wartosc3
	 * 
	 * @param a_wartosc3
	 *            Wartość trzecia
	 */
	public void setWartosc3(INumber a_wartosc3) {
		setDecimal("Wartosc3", a_wartosc3);
	}

	/**
	 * 
	 * @return Wartość trzecia
	 */
	public INumber getWartosc3() {
		return getDecimal("Wartosc3");
	}

	/**
	 * Ustawia wewnątrzne pole wartosc4
	 * 
	 * @param a_wartosc4
	 *            Wartość czwarta
	 */
	public void setWartosc4(INumber a_wartosc4) {
		setDecimal("Wartosc4", a_wartosc4);
	}

	/**
	 * 
	 * @return Wartość czwarta
	 */
	public INumber getWartosc4() {
		return getDecimal("Wartosc4");
	}

	/**
	 * Ustawia wewnętrzne pole Tekst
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
	 * Ustawia wewnętrzne pole Opcja1
	 * 
	 * @param a_opcja1
	 *            Opcja 1
	 */
	public void setOpcja1(Integer a_opcja1) {
		setInteger("Opcja1", a_opcja1);
	}

	/**
	 * 
	 * @return Opcja 1
	 */
	public Integer getOpcja1() {
		return getInteger("Opcja1");
	}

	/**
	 * Ustawia wewnętrzne pole Opcja2
	 * 
	 * @param a_opcja2
	 *            Opcja 2
	 */
	public void setOpcja2(Integer a_opcja2) {
		setInteger("Opcja2", a_opcja2);
	}

	/**
	 * 
	 * @return Opcja 2
	 */
	public Integer getOpcja2() {
		return getInteger("Opcja2");
	}

	/**
	 * Held outside elements, so it is never stored, loaded or copied by clone. Each instance
	 * starts with null.
	 */
	public Integer getReceiptItemId() {
		return receiptItemId;
	}

	public void setReceiptItemId(Integer receiptItemId) {
		this.receiptItemId = receiptItemId;
	}

	/**
	 * Inicjuje wewnętrzną strukturę klasy zgodnie z przekazanymi parametrami
	 * 
	 * @param a_udrStr
	 *            parametry encji zapisane w formacie Unified Data Record
	 */
	private void updateStructure(UdrStruct a_udrStr) {
		// Replacing the map discards earlier values. These twelve columns are the full set the
		// object reads and writes.
		elements = new HashMap<>();
		putInteger("DokId", a_udrStr);
		putInteger("Kolejnosc", a_udrStr);
		putInteger("RegulaId", a_udrStr);
		putInteger("Typ", a_udrStr);
		putInteger("KolejnoscRegulaDok", a_udrStr);
		putDecimal("Wartosc1", a_udrStr);
		putDecimal("Wartosc2", a_udrStr);
		putDecimal("Wartosc3", a_udrStr);
		putDecimal("Wartosc4", a_udrStr);
		putString("Tekst", a_udrStr);
		putInteger("Opcja1", a_udrStr);
		putInteger("Opcja2", a_udrStr);

		// A freshly built or loaded object is marked as changed until store succeeds.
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
				// Shared by the existence query and the update. The insert branch builds its own
				// parameters.
				ArrayList params = super.prepareParams(false);

				// sprawdzenie czy wpis istnieje
				String sql = "select DokId from " + this.tblName
						+ " where DokId = :dDokId and Kolejnosc = :dKolejnosc and "
						+ "RegulaId = :dRegulaId and Typ = :dTyp and KolejnoscRegulaDok = :dKolejnoscRegulaDok";

				UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(a_ISqlDbResource, sql, params, null,
						false);

				// Any returned row counts as an existing key.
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

			// Cleared only after the write succeeded, so a failed store stays marked as changed.
			super.clearChangeFlag();
		} finally {
			if (a_locReleaseResource)
				a_ISqlDbResource.release();
		}
	}

	@Override
	public Object clone() {
		Pcm72RegulaPozDokSzczeg kopia = new Pcm72RegulaPozDokSzczeg();
		// Only elements are copied, so the clone's receiptItemId stays null.
		super.copyTo(kopia.elements);
		return kopia;
	}

	/**
	 * Returns details keyed by document position (Kolejnosc). When several rows share a position,
	 * the last one read replaces the earlier ones in the map.
	 */
	public static HashMap<Integer, Pcm72RegulaPozDokSzczeg> wczytajKolejnoscDlaDokIdIRegulIdList(int dokId,
			List<String> regulaIdsList, ISqlDbResource a_ISqlDbResource, boolean a_locReleaseResource)
			throws ESqlDbException {
		HashMap<Integer, Pcm72RegulaPozDokSzczeg> regulaPozDokSzczegMap = new HashMap<Integer, Pcm72RegulaPozDokSzczeg>();

		try {
			// The RegulaId list is spliced into the SQL text rather than bound as a parameter.
			// Only DokId is a named parameter.
			String sql = "SELECT * FROM RegulaPozDokSzczeg WHERE DokId = :dDokId " +
					" AND RegulaPozDokSzczeg.RegulaId  IN " + TTolsCollection.getSqlInFromList(regulaIdsList, false) +
					" ORDER BY Kolejnosc";

			ArrayList sqlParams = new ArrayList();
			sqlParams.add(TSqlDbNamedFactory.createParam("dDokId", dokId));

			UdrClosableIterator i = TSqlDbNamedFactory.readIteratorWithRowConv(a_ISqlDbResource, sql, sqlParams, null,
					false);

			UdrStruct retStr;
			while (i.next()) {
				retStr = i.getCurrentValue();
				Pcm72RegulaPozDokSzczeg regulaPozDokSzczeg = new Pcm72RegulaPozDokSzczeg(retStr);
				// A null Kolejnosc becomes a null key, which HashMap accepts.
				regulaPozDokSzczegMap.put(regulaPozDokSzczeg.getKolejnosc(), regulaPozDokSzczeg);
			}
			i.close();
		} catch (Throwable th) {
			throw new ESqlDbException(th.getMessage(), th);
		} finally {
			if (a_locReleaseResource) {
				a_ISqlDbResource.release();
			}
		}
		return regulaPozDokSzczegMap;
	}

}
