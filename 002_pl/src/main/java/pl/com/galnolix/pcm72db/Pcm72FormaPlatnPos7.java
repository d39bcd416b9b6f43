/*
 * Maps rows of the FormaPlatnPos7 table to records held in the inherited named-element map, and
 * loads, deactivates and stores them. sprawdzWersjeBazy sets two static flags that every instance
 * shares. One of them decides whether IndeksEcr becomes part of a record's structure, so it should
 * run before records are built or loaded. zakodujPoStaremuDoKonfig turns an active record into
 * configuration entries for the POS side, using TPcmPaymentForm to format the text.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pcm72FormaPlatnPos7 extends SqlDbTable implements Cloneable {

	/**
	 * Reszta value that zakodujPoStaremuDoKonfig treats as true when it builds the payment form
	 * text; any other value gives false.
	 */
	private final static int tfpReszta1 = 1;

	public final static int tfpGotowka = 0;
	public final static int tfpKartaKredytowa = 1;
	public final static int tfpKartaPlatnicza = 2;
	public final static int tfpCzek = 3;
	public final static int tfpBon = 4;
	public final static int tfpPrzelew = 5;
	public final static int tfpInna = 6;

	/**
	 * Both flags stay false until sprawdzWersjeBazy succeeds. They are static, so one check
	 * affects every instance built afterwards.
	 */
	private static boolean locIsExistsTable;
	private static boolean locIsFieldIndeksEcr;

	static {
		locIsExistsTable = false;
		locIsFieldIndeksEcr = false;
	}

	/**
	 * idFlds names the key used in the existence lookup and the update's parameters; tdFlds is the
	 * second field list that store passes to both the update and the insert builders.
	 */
	private String idFlds[] = { "FormaId" };
	private String tdFlds[] = { "Zmiana" };

	private static String tblName = "FormaPlatnPos7";

	public static boolean isExistsTable() {
		return locIsExistsTable;
	}

	/**
	 * The column check runs only when the table exists, and it matches the lowercase name
	 * "indeksecr" against the returned list. The inner calls pass false so the resource stays open
	 * until the finally block. A database error is only printed, and the flags keep whatever they
	 * held before.
	 */
	public static void sprawdzWersjeBazy(ISqlDbResource rsrc, boolean relRsrc) {
		try {
			locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, rsrc, false);
			if (locIsExistsTable)
				if (TSqlDbNamedFactory.readColumnListForTable(rsrc, tblName, false).contains("indeksecr"))
					locIsFieldIndeksEcr = true;
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			if (relRsrc)
				rsrc.release();
		}
	}

	// Konstruktory --------------------------------------------------------------

	public Pcm72FormaPlatnPos7() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pcm72FormaPlatnPos7(UdrStruct strukturaBazowa) {
		updateStructure(strukturaBazowa);
	}

	// Dostęp do pól klasy -------------------------------------------------------

	public void setFormaId(Integer aFormaId) {
		setInteger("FormaId", aFormaId);
	}

	public Integer getFormaId() {
		return getInteger("FormaId");
	}

	public void setNazwa(String aNazwa) {
		setString("Nazwa", aNazwa);
	}

	public String getNazwa() {
		return getString("Nazwa");
	}

	public void setTyp(Integer aTyp) {
		setInteger("Typ", aTyp);
	}

	public Integer getTyp() {
		return getInteger("Typ");
	}

	public Integer getReszta() {
		return getInteger("Reszta");
	}

	public void setReszta(Integer aReszta) {
		setInteger("Reszta", aReszta);
	}

	public Integer getAutoryzacja() {
		return getInteger("Autoryzacja");
	}

	public void setAutoryzacja(Integer aAkceptowana) {
		setInteger("Autoryzacja", aAkceptowana);
	}

	public String getSerwisPlatniczy() {
		return getString("SerwisPlatniczy");
	}

	public void setSerwisPlatniczy(String aSerwisPlatniczy) {
		setString("SerwisPlatniczy", aSerwisPlatniczy);
	}

	public void setAtywny(Integer aAktywny) {
		setInteger("Aktywny", aAktywny);
	}

	public Integer getAktywny() {
		return getInteger("Aktywny");
	}

	public void setZmiana(IDateTime aZmiana) {
		setDateTime("Zmiana", aZmiana);
	}

	public IDateTime getZmiana() {
		return getDateTime("Zmiana");
	}

	public void setCentrFormaId(Integer aCentrFormaId) {
		setInteger("CentrFormaId", aCentrFormaId);
	}

	public Integer getCentrFormaId() {
		return getInteger("CentrFormaId");
	}

	/**
	 * When sprawdzWersjeBazy has not found the column, the value is dropped without an error, and
	 * getIndeksEcr returns null.
	 */
	public void setIndeksEcr(Integer aIndeksEcr) {
		if (locIsFieldIndeksEcr)
			setInteger("IndeksEcr", aIndeksEcr);
	}

	public Integer getIndeksEcr() {
		if (!locIsFieldIndeksEcr)
			return null;
		return getInteger("IndeksEcr");
	}

	// Aktualizacja struktury
	// ----------------------------------------------------------
	private void updateStructure(UdrStruct strukturaBazowa) {
		// The structure is fixed when the object is built. A record created before the IndeksEcr
		// flag was set never gets that element, even after the flag changes. The map is replaced
		// first so that no elements from an earlier structure remain.
		elements = new HashMap<String, TableElement>();
		putInteger("FormaId", strukturaBazowa);
		putString("Nazwa", strukturaBazowa);
		putInteger("Typ", strukturaBazowa);
		putInteger("Reszta", strukturaBazowa);
		putInteger("Autoryzacja", strukturaBazowa);
		putString("SerwisPlatniczy", strukturaBazowa);
		putInteger("Aktywny", strukturaBazowa);
		putDateTime("Zmiana", strukturaBazowa);
		putInteger("CentrFormaId", strukturaBazowa);
		if (locIsFieldIndeksEcr)
			putInteger("IndeksEcr", strukturaBazowa);
		super.setChangeFlag();
	}

	// Wczytanie -----------------------------------------------------------------
	public static ArrayList<Pcm72FormaPlatnPos7> wczytajListe(ISqlDbResource rsrc, boolean relRsrc) throws Exception {
		// Rows come back ordered by FormaId, and each becomes its own record. Any Throwable is
		// rethrown as an Exception with the same message and the original as its cause.
		ArrayList<Pcm72FormaPlatnPos7> result = new ArrayList<Pcm72FormaPlatnPos7>();
		try {
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(rsrc, "select * from " + tblName + " order by FormaId",
					TSqlDbNamedFactory.createEmptyParamList(), null, false);
			while (iter.next())
				result.add(new Pcm72FormaPlatnPos7(iter.getCurrentValue()));
			iter.close();
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (relRsrc)
				rsrc.release();
		}
		return result;
	}

	public static Pcm72FormaPlatnPos7 wczytajWgCentrId(ISqlDbResource rsrc, int centrId, boolean relRsrc)
			throws Exception {

		Pcm72FormaPlatnPos7 result = null;
		try {
			String sql = "select * from FormaPlatnPos7 where CentrFormaId = :dId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dId", centrId));

			// Yields null when no row matches CentrFormaId, so the caller gets null rather than an
			// exception.
			UdrStruct united = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, params, null, false);
			if (united != null)
				result = new Pcm72FormaPlatnPos7(united);

		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (relRsrc)
				rsrc.release();
		}
		return result;
	}

	public static Pcm72FormaPlatnPos7 wczytajWgNazwaTyp(ISqlDbResource rsrc, String nazwa, int typ, boolean relRsrc)
			throws Exception {
		Pcm72FormaPlatnPos7 result = null;
		try {
			String sql = "select * from FormaPlatnPos7 where Nazwa = :dNazwa and Typ = :dTyp";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dNazwa", nazwa));
			params.add(TSqlDbNamedFactory.createParam("dTyp", typ));

			UdrStruct united = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, params, null, false);
			if (united != null)
				result = new Pcm72FormaPlatnPos7(united);

		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (relRsrc)
				rsrc.release();
		}
		return result;
	}

	public static void deactivateNotCentral(ISqlDbResource rsrc, boolean releaseRsrc) throws Exception {
		try {
			// Every row with no central id is set to Aktywny = 0, and Zmiana is stamped with the
			// server's getdate(). Rows that have a CentrFormaId are left as they are.
			TSqlDbNamedFactory.writeStatic(rsrc, "update FormaPlatnPos7 set Aktywny = 0, Zmiana = getdate() "
					+ "where CentrFormaId is null", "", false);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (releaseRsrc)
				rsrc.release();
		}
	}

	/**
	 * Returns either no entries or two. FormaId, Aktywny and Reszta of formaPlatnPos must be
	 * non-null, because they are unboxed. For example, with Aktywny=1, a null formaPlatnKasa,
	 * FormaId=5 and a null Autoryzacja, the result is PosPaymentForm/5=text and
	 * PosPaymentFormAuth/5="0".
	 */
	public static ArrayList<Pcm72Konfig> zakodujPoStaremuDoKonfig(Pcm72FormaPlatnPos7 formaPlatnPos,
			Pcm72KasaFormaPlatn formaPlatnKasa) {

		ArrayList<Pcm72Konfig> result = new ArrayList<Pcm72Konfig>();

		// Defaults to active when there is no till record or its Aktywny is null. Only an explicit
		// value other than 1 suppresses the output.
		int sumAktywne = 1;
		if (formaPlatnKasa != null)
			if (formaPlatnKasa.getAktywny() != null)
				sumAktywne = formaPlatnKasa.getAktywny();

		if (formaPlatnPos.getAktywny() == 1 && sumAktywne == 1) {

			String id = formaPlatnPos.getFormaId().toString();
			String pfText = TPcmPaymentForm.makePfText(formaPlatnPos.getNazwa(),
					formaPlatnPos.getReszta().intValue() == tfpReszta1, formaPlatnPos.getTyp(),
					formaPlatnPos.getSerwisPlatniczy());

			Pcm72Konfig formaPlatnKonf = new Pcm72Konfig();
			formaPlatnKonf.setParGrupa("PosPaymentForm");
			formaPlatnKonf.setParNazwa(id);
			formaPlatnKonf.setParWartosc(pfText);
			result.add(formaPlatnKonf);

			Pcm72Konfig autKonfig = new Pcm72Konfig();
			autKonfig.setParGrupa("PosPaymentFormAuth");
			autKonfig.setParNazwa(id);
			int autoryzacja = 0;
			if (formaPlatnPos.getAutoryzacja() != null)
				autoryzacja = formaPlatnPos.getAutoryzacja();
			autKonfig.setParWartosc(Integer.toString(autoryzacja));
			result.add(autKonfig);
		}
		return result;
	}

	// Zapis do bazy ch-r --------------------------------------------------------
	public void store(boolean checkExisting, ISqlDbResource rsrc, boolean relRsrc) throws ESqlDbException {
		String sql;
		try {
			if (checkExisting) {
				ArrayList params = prepareParams(true, idFlds);
				boolean isExisting = false;
				sql = "select FormaId from " + tblName + " where FormaId = :dFormaId";
				if (getFormaId() != null) {
					UdrStruct results = TSqlDbNamedFactory.readStructOrNullWithRowConv(rsrc, sql, params, null, false);
					if (results != null)
						isExisting = true;
				}
				if (isExisting) {
					String updateSql = prepareUpdateSql(true, tblName, idFlds, tdFlds);
					TSqlDbNamedFactory.write(rsrc, updateSql, params, "", false);
				} else {
					sql = "";
					// On MS SQL Server an identity-insert statement is put in front of the insert.
					if (rsrc.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
						sql = prepareIdentityInsert(tblName, idFlds, true);
					sql += prepareInsertSqlSkipIdentityFields(tblName, tdFlds, idFlds);

					// The id returned through getLastAddedIdSql is copied into FormaId only when
					// FormaId was null and the write did not return -1.
					int iResult = TSqlDbNamedFactory.write(rsrc, sql, prepareParams(false), rsrc.getLastAddedIdSql(),
							false);
					if (getFormaId() == null)
						if (iResult != -1)
							setFormaId(iResult);
				}
			} else {
				sql = "";
				if (rsrc.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
					sql = prepareIdentityInsert(tblName, idFlds, true);
				sql += prepareInsertSqlSkipIdentityFields(tblName, tdFlds, idFlds);

				int iResult = TSqlDbNamedFactory.write(rsrc, sql, prepareParams(false), rsrc.getLastAddedIdSql(),
						false);
				if (getFormaId() == null)
					if (iResult != -1)
						setFormaId(iResult);
			}
			// Reached only after a successful write. If the write throws, the change flag stays
			// set and the resource is still released.
			clearChangeFlag();
		} finally {
			if (relRsrc)
				rsrc.release();
		}
	}

	@Override
	public Object clone() {
		// The new record first gets the structure built from an empty struct, and copyTo then
		// fills it from this record's elements.
		Pcm72FormaPlatnPos7 result = new Pcm72FormaPlatnPos7();
		super.copyTo(result.elements);
		return result;
	}
}
