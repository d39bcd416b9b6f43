/*
 * Maps one row of the SklepKontr table onto the field map inherited from SqlDbTable. The row is
 * keyed by SklepId and SklepKontrId, and the class also offers static lookups against that table.
 * Seven columns are optional. checkOptionalFields reads the table's column list and sets static
 * flags, and updateStructure and the optional getters and setters consult those flags.
 * checkOptionalFields therefore has to run before instances are built. An instance is filled
 * either empty or from a fetched UdrStruct, is changed through setters, and is written back by
 * store, which inserts or updates depending on whether the key exists. The static helpers release
 * the resource in a finally block when asked.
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
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72SklepKontrahent extends SqlDbTable {

	/**
	 * The key columns that store passes to prepareUpdateSql; together they identify one contractor
	 * row within a store.
	 */
	private String[] idFlds = {"SklepId", "SklepKontrId"};
	private String tblName = "SklepKontr";
	
	// czy opcjonalne kolumny istnieja w tabeli SklepKontr
	private static boolean locIsFieldAkwizytor = false;
	private static boolean locIsFieldProwizja = false;
	private static boolean locIsFieldNrDomu = false;
	private static boolean locIsFieldNrLokalu = false;
	private static boolean locIsFieldPoczta = false;
	private static boolean locIsFieldKodKraju = false;
	private static boolean locIsFieldOsoba = false;
	
	public static boolean isFieldKodKraju() {
		return locIsFieldKodKraju;
	}

	/**
	 * Compares against lowercase names, so a column is recognised only if the returned set holds
	 * it in lowercase; for example, "KodKraju" alone would leave locIsFieldKodKraju false. If
	 * reading the list fails, the exception is only printed and every flag keeps its previous
	 * value.
	 */
	public static void checkOptionalFields(ISqlDbResource resource, boolean releaseResource) {
		try {
			HashSet columnList = TSqlDbNamedFactory
					.readColumnListForTable(resource, "SklepKontr", false);
			if (columnList.contains("akwizytor"))
				locIsFieldAkwizytor = true;
			if (columnList.contains("prowizja"))
				locIsFieldProwizja = true;
			if (columnList.contains("nrdomu"))
				locIsFieldNrDomu = true;
			if (columnList.contains("nrlokalu"))
				locIsFieldNrLokalu = true;
			if (columnList.contains("poczta"))
				locIsFieldPoczta = true;
			if (columnList.contains("kodkraju"))
				locIsFieldKodKraju = true;
			if (columnList.contains("osoba"))
				locIsFieldOsoba = true;
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			if (releaseResource)
				resource.release();
		}
	}

	public static boolean isFieldOsoba() {
		return locIsFieldOsoba;
	}

	/**
	 * Returns the KontrId of the row with the given key. It returns null when no row matches, when
	 * KontrId is null, or when a database or conversion error occurs (errors are only printed).
	 */
	public static Integer checkBySklepKontrId(ISqlDbResource resource, Integer sklepId, Integer sklepKontrid,
			boolean releaseResource) {
		Integer res = null;
		try {
			String sql = "select KontrId from SklepKontr where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			param.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrid));
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, param, null, false);
			if (udr != null) {
				if (udr.getFieldObjectValue("KontrId") != null) {
					res = UdrFactory.getKeyIdAsInt(udr.getFieldObjectValue("KontrId"));
				}
			}
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} catch (UdrException e) {
			e.printStackTrace();
		} finally {
			if (releaseResource)
				resource.release();
		}
		return res;
	}

	/**
	 * Returns the largest SklepKontrId used in the store, for example 7 when the rows hold 3 and
	 * 7. An aggregate over no rows gives a NULL maxid, so an empty store returns null, as does any
	 * error.
	 */
	public static Integer wczytajMaxSklepKontrId(ISqlDbResource resource, Integer sklepId, boolean releaseResource) {
		Integer res = null;
		try {
			String sql = "select max(SklepKontrId) as maxid from SklepKontr where SklepId = :dSklepId";
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			// The aggregate query returns one row even when nothing matches, so the null check on
			// maxid, not on udr, handles the empty case.
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, param, null, false);
			if (udr != null) {
				if (udr.getFieldObjectValue("maxid") != null) {
					res = UdrFactory.getKeyIdAsInt(udr.getFieldObjectValue("maxid"));
				}
			}
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} catch (UdrException e) {
			e.printStackTrace();
		} finally {
			if (releaseResource)
				resource.release();
		}
		return res;
	}

	/**
	 * Loads a full contractor by its table key, or returns null when no row matches. Any failure,
	 * including runtime errors, is rethrown as Exception with the method name prefixed to the
	 * message and the original kept as the cause.
	 */
	public static Pcm72SklepKontrahent wczytajById(ISqlDbResource resource, Integer sklepId, Integer sklepKontrId,
			boolean releaseResource) throws Exception {

		Pcm72SklepKontrahent res = null;
		try {
			String sql = "select * from SklepKontr where SklepId=:dSklepId and SklepKontrId = :dSklepKontrId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dSklepKontrId", sklepKontrId));

			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
			if (udr != null) {
				res = new Pcm72SklepKontrahent(udr);
			}
		} catch (Throwable e) {
			throw new Exception("[Pcm72SklepKontrahent.wczytajById] " + e.getMessage(), e);
		} finally {
			if (releaseResource)
				resource.release();
		}
		return res;
	}
	
	/**
	 * Same as wczytajById but searches by KontrId within the store. If several rows match,
	 * readStructOrNullWithRowConv decides which one is used.
	 */
	public static Pcm72SklepKontrahent wczytajBySklepIdKontrId(ISqlDbResource resource, Integer sklepId, Integer kontrId,
			boolean releaseResource) throws Exception {

		Pcm72SklepKontrahent res = null;
		try {
			String sql = "select * from SklepKontr where SklepId=:dSklepId and KontrId = :dKontrId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			params.add(TSqlDbNamedFactory.createParam("dKontrId", kontrId));

			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false);
			if (udr != null) {
				res = new Pcm72SklepKontrahent(udr);
			}
		} catch (Throwable e) {
			throw new Exception("[Pcm72SklepKontrahent.wczytajBySklepIdKontrId] " + e.getMessage(), e);
		} finally {
			if (releaseResource)
				resource.release();
		}
		return res;
	}

	/**
	 * @return udr
	 */
	public UdrStruct asUdr() {
		return super.toUdr(false);
	}

	/**
	 * Creates an instance of the Pcm72SklepKontrahent.
	 */
	public Pcm72SklepKontrahent() {
		super();
		// Starts from an empty struct, so every column, including the optional ones enabled at
		// this moment, is registered before any setter runs.
		this.updateStructure(new TBasicUdrStruct());
	}

	/**
	 * Creates Pcm72SklepKontrahent based on the UDR object provided.
	 * 
	 * @param udr
	 *            Obiekt Udr z danymi kontrahenta
	 */
	public Pcm72SklepKontrahent(UdrStruct udr) {
		super();
		// The optional columns are taken from udr only if checkOptionalFields has already enabled
		// them; otherwise their values are dropped even when udr contains them.
		this.updateStructure(udr);
	}

	public void setSklepId(int aSklepId) {
		this.setInteger("SklepId", aSklepId);
	}

	/**
	 * Unlike the int setters, the getters return Integer, which lets a missing or null column come
	 * back as null.
	 */
	public Integer getSklepId() {
		return this.getInteger("SklepId");
	}

	public void setSklepKontrId(int aSklepKontrId) {
		this.setInteger("SklepKontrId", aSklepKontrId);
	}

	public Integer getSklepKontrId() {
		return this.getInteger("SklepKontrId");
	}

	public Integer getAktywny() {
		return this.getInteger("Aktywny");
	}

	public String getBank() {
		return this.getString("Bank");
	}

	public Integer getCentrKontrId() {
		return this.getInteger("CentrKontrId");
	}

	public Integer getCzasRealZam() {
		return this.getInteger("CzasRealZam");
	}

	public Integer getDostawca() {
		return this.getInteger("Dostawca");
	}

	public String getEMail() {
		return this.getString("EMail");
	}

	public String getFax() {
		return this.getString("Fax");
	}

	public Integer getFormaPlatDost() {
		return this.getInteger("FormaPlatDost");
	}

	public Integer getFormaPlatOdb() {
		return this.getInteger("FormaPlatOdb");
	}

	public String getIndeksCentr() {
		return this.getString("IndeksCentr");
	}

	public Integer getKartaAktywna() {
		return this.getInteger("KartaAktywna");
	}

	public String getKod() {
		return this.getString("Kod");
	}

	public String getKodKarty() {
		return this.getString("KodKarty");
	}

	public String getKodKontr() {
		return this.getString("KodKontr");
	}

	public String getKonto() {
		return this.getString("Konto");
	}

	public Integer getKontrId() {
		return this.getInteger("KontrId");
	}

	/**
	 * Decimal columns are read as INumber rather than as a primitive or BigDecimal.
	 */
	public INumber getMaxKredyt() {
		return this.getDecimal("MaxKredyt");
	}

	public Integer getMaxPoTermPlat() {
		return this.getInteger("MaxPoTermPlat");
	}

	public String getMiasto() {
		return this.getString("Miasto");
	}

	public String getNaPrzelewie1() {
		return this.getString("NaPrzelewie1");
	}

	public String getNaPrzelewie2() {
		return this.getString("NaPrzelewie2");
	}

	public String getNazwa() {
		return this.getString("Nazwa");
	}

	public String getNip() {
		return this.getString("Nip");
	}

	public String getNrAnalityki() {
		return this.getString("NrAnalityki");
	}

	public Integer getOdbiorca() {
		return this.getInteger("Odbiorca");
	}

	public Integer getPoziomRabatu() {
		return this.getInteger("PoziomRabatu");
	}

	public Integer getProducent() {
		return this.getInteger("Producent");
	}

	public INumber getRabatDost() {
		return this.getDecimal("RabatDost");
	}

	public INumber getRabatOdb() {
		return this.getDecimal("RabatOdb");
	}

	public String getRezerwa1() {
		return this.getString("Rezerwa1");
	}

	public String getRezerwa2() {
		return this.getString("Rezerwa2");
	}

	public String getSkrot() {
		return this.getString("Skrot");
	}

	public Integer getStaly() {
		return this.getInteger("Staly");
	}

	public String getTelefon() {
		return this.getString("Telefon");
	}

	public Integer getTermPlatDost() {
		return this.getInteger("TermPlatDost");
	}

	public Integer getTermPlatOdb() {
		return this.getInteger("TermPlatOdb");
	}

	/**
	 * TermWaznKarty is stored as a date only, while Zmiana below is handled as a date with time.
	 */
	public IDateTime getTermWaznKarty() {
		return this.getDate("TermWaznKarty");
	}

	public String getUlica() {
		return this.getString("Ulica");
	}

	public Integer getZakPracChron() {
		return this.getInteger("ZakPracChron");
	}

	public IDateTime getZmiana() {
		return this.getDateTime("Zmiana");
	}

	/**
	 * Returns an empty string instead of reading the map when the column is absent, since
	 * updateStructure did not register the field in that case.
	 */
	public String getAkwizytor() {
		if (!locIsFieldAkwizytor)
			return "";
		return this.getString("Akwizytor");
	}

	/**
	 * Returns TNumbersFactory.ZERO when the column is absent, so callers always get a number.
	 */
	public INumber getProwizja() {
		if (!locIsFieldProwizja)
			return TNumbersFactory.ZERO;
		return this.getDecimal("Prowizja");
	}

	public void setAktywny(Integer aAktywny) {
		this.setInteger("Aktywny", aAktywny);
	}

	public void setBank(String aBank) {
		this.setString("Bank", aBank);
	}

	public void setCentrKontrId(Integer aCentrKontrId) {
		this.setInteger("CentrKontrId", aCentrKontrId);
	}

	public void setCzasRealZam(Integer aCzasrealzam) {
		this.setInteger("CzasRealZam", aCzasrealzam);
	}

	public void setDostawca(Integer aDostawca) {
		this.setInteger("Dostawca", aDostawca);
	}

	public void setEMail(String aEmail) {
		this.setString("EMail", aEmail);
	}

	public void setFax(String aFax) {
		this.setString("Fax", aFax);
	}

	public void setFormaPlatDost(Integer aFormaplatdost) {
		this.setInteger("FormaPlatDost", aFormaplatdost);
	}

	public void setFormaPlatOdb(Integer aFormaplatodb) {
		this.setInteger("FormaPlatOdb", aFormaplatodb);
	}

	public void setIndeksCentr(String aIndekscentr) {
		this.setString("IndeksCentr", aIndekscentr);
	}

	public void setKartaAktywna(Integer aKartaaktywna) {
		this.setInteger("KartaAktywna", aKartaaktywna);
	}

	public void setKod(String aKod) {
		this.setString("Kod", aKod);
	}

	public void setKodKarty(String aKodkarty) {
		this.setString("KodKarty", aKodkarty);
	}

	public void setKodKontr(String aKodkontr) {
		this.setString("KodKontr", aKodkontr);
	}

	public void setKonto(String aKonto) {
		this.setString("Konto", aKonto);
	}

	public void setKontrId(Integer aKontrId) {
		this.setInteger("KontrId", aKontrId);
	}

	public void setMaxKredyt(INumber aMaxkredyt) {
		this.setDecimal("MaxKredyt", aMaxkredyt);
	}

	public void setMaxPoTermPlat(Integer aMaxpotermplat) {
		this.setInteger("MaxPoTermPlat", aMaxpotermplat);
	}

	public void setMiasto(String aMiasto) {
		this.setString("Miasto", aMiasto);
	}

	public void setNaPrzelewie1(String aNaprzelewie1) {
		this.setString("NaPrzelewie1", aNaprzelewie1);
	}

	public void setNaPrzelewie2(String aNaprzelewie2) {
		this.setString("NaPrzelewie2", aNaprzelewie2);
	}

	public void setNazwa(String aNazwa) {
		this.setString("Nazwa", aNazwa);
	}

	public void setNip(String aNip) {
		this.setString("Nip", aNip);
	}

	public void setNrAnalityki(String aNranalityki) {
		this.setString("NrAnalityki", aNranalityki);
	}

	public void setOdbiorca(Integer aOdbiorca) {
		this.setInteger("Odbiorca", aOdbiorca);
	}

	public void setPoziomRabatu(Integer aPoziomRabatu) {
		this.setInteger("PoziomRabatu", aPoziomRabatu);
	}

	public void setProducent(Integer aProducent) {
		this.setInteger("Producent", aProducent);
	}

	public void setRabatDost(INumber aRabatdost) {
		this.setDecimal("RabatDost", aRabatdost);
	}

	public void setRabatOdb(INumber aRabatodb) {
		this.setDecimal("RabatOdb", aRabatodb);
	}

	public void setRezerwa1(String aRezerwa1) {
		this.setString("Rezerwa1", aRezerwa1);
	}

	public void setRezerwa2(String aRezerwa2) {
		this.setString("Rezerwa2", aRezerwa2);
	}

	public void setSkrot(String aSkrot) {
		this.setString("Skrot", aSkrot);
	}

	public void setStaly(Integer aStaly) {
		this.setInteger("Staly", aStaly);
	}

	public void setTelefon(String aTelefon) {
		this.setString("Telefon", aTelefon);
	}

	public void setTermPlatDost(Integer aTermplatdost) {
		this.setInteger("TermPlatDost", aTermplatdost);
	}

	public void setTermPlatOdb(Integer aTermplatodb) {
		this.setInteger("TermPlatOdb", aTermplatodb);
	}

	public void setTermWaznKarty(IDateTime aTermwaznkarty) {
		this.setDate("TermWaznKarty", aTermwaznkarty);
	}

	public void setUlica(String aUlica) {
		this.setString("Ulica", aUlica);
	}

	public void setZakPracChron(Integer aZakprac) {
		this.setInteger("ZakPracChron", aZakprac);
	}

	public void setZmiana(IDateTime aZmiana) {
		this.setDateTime("Zmiana", aZmiana);
	}

	/**
	 * When the column is absent, the value is silently ignored and never reaches the map, so it is
	 * never stored.
	 */
	public void setAkwizytor(String aAkwizytor) {
		if (locIsFieldAkwizytor)
			this.setString("Akwizytor", aAkwizytor);
	}

	public void setProwizja(INumber aProwizja) {
		if (locIsFieldProwizja)
			this.setDecimal("Prowizja", aProwizja);
	}


	/**
	 * Only the KodKraju and Osoba flags have public accessors, so callers can check whether these
	 * two columns exist before relying on them.
	 */
	public void setKodKraju(String aKodKraju) {
		if (locIsFieldKodKraju)
			this.setString("KodKraju", aKodKraju);
	}
	
	public String getKodKraju() {
		if (!locIsFieldKodKraju)
			return "";
		return this.getString("KodKraju");
	}
	
	public void setNrDomu(String aNrdomu) {
		if (locIsFieldNrDomu)
			this.setString("NrDomu", aNrdomu);
	}

	public String getNrDomu() {
		if (!locIsFieldNrDomu)
			return "";
		return this.getString("NrDomu");
	}

	public void setNrLokalu(String aNrlokalu) {
		if (locIsFieldNrLokalu)
			this.setString("NrLokalu", aNrlokalu);
	}

	public String getNrLokalu() {
		if (!locIsFieldNrLokalu)
			return "";
		return this.getString("NrLokalu");
	}

	public void setPoczta(String aPoczta) {
		if (locIsFieldPoczta)
			this.setString("Poczta", aPoczta);
	}

	public String getPoczta() {
		if (!locIsFieldPoczta)
			return "";
		return this.getString("Poczta");
	}

	/**
	 * Like the other optional setters, this does nothing if checkOptionalFields has not found the
	 * osoba column.
	 */
	public void setOsoba(Integer aOsoba) {
		if (locIsFieldOsoba)
			this.setInteger("Osoba", aOsoba);
	}

	/**
	 * Unlike the string getters, this returns null rather than a default when the column is
	 * absent.
	 */
	public Integer getOsoba() {
		if (!locIsFieldOsoba)
			return null;
		return this.getInteger("Osoba");
	}

	/**
	 * Aktualizuje strukturę danych na podstawie strukturu przekazanej jako parametr
	 * 
	 * @param udrStruct
	 *            Obiekt Udr zawierający nową strukturę danych
	 */
	private void updateStructure(UdrStruct udrStruct) {
		// Replacing the map discards any earlier values, so this must run only while the object is
		// being constructed.
		elements = new HashMap();

		// Each put registers a column under its type, using udrStruct as the source. The types
		// here must match those of the getters and setters, for example putDate for TermWaznKarty
		// and putDateTime for Zmiana.
		putInteger("SklepId", udrStruct);
		putInteger("SklepKontrId", udrStruct);
		putInteger("KontrId", udrStruct);
		putString("Nazwa", udrStruct);
		putString("NaPrzelewie1", udrStruct);
		putString("NaPrzelewie2", udrStruct);
		putString("Skrot", udrStruct);
		putString("Ulica", udrStruct);
		putString("Kod", udrStruct);
		putString("Miasto", udrStruct);
		putString("Telefon", udrStruct);
		putString("Fax", udrStruct);
		putString("EMail", udrStruct);
		putString("Bank", udrStruct);
		putString("Konto", udrStruct);
		putString("Nip", udrStruct);
		putInteger("Staly", udrStruct);
		putInteger("Dostawca", udrStruct);
		putDecimal("RabatDost", udrStruct);
		putInteger("FormaPlatDost", udrStruct);
		putInteger("TermPlatDost", udrStruct);
		putInteger("CzasRealZam", udrStruct);
		putInteger("Producent", udrStruct);
		putInteger("Odbiorca", udrStruct);
		putDecimal("RabatOdb", udrStruct);
		putInteger("FormaPlatOdb", udrStruct);
		putInteger("TermPlatOdb", udrStruct);
		putDecimal("MaxKredyt", udrStruct);
		putInteger("MaxPoTermPlat", udrStruct);
		putString("KodKarty", udrStruct);
		putInteger("KartaAktywna", udrStruct);
		putDate("TermWaznKarty", udrStruct);
		putInteger("PoziomRabatu", udrStruct);
		putString("NrAnalityki", udrStruct);
		putString("KodKontr", udrStruct);
		putInteger("ZakPracChron", udrStruct);
		putInteger("Aktywny", udrStruct);
		putString("Rezerwa1", udrStruct);
		putString("Rezerwa2", udrStruct);
		putInteger("CentrKontrId", udrStruct);
		putDateTime("Zmiana", udrStruct);
		putString("IndeksCentr", udrStruct);

		// opcjonalne pola
		if (locIsFieldAkwizytor)
			putString("Akwizytor", udrStruct);
		if (locIsFieldProwizja)
			putDecimal("Prowizja", udrStruct);
		if (locIsFieldKodKraju)
			putString("KodKraju", udrStruct);
		if (locIsFieldNrDomu)
			putString("NrDomu", udrStruct);
		if (locIsFieldNrLokalu)
			putString("NrLokalu", udrStruct);
		if (locIsFieldPoczta)
			putString("Poczta", udrStruct);
		if (locIsFieldOsoba)
			putInteger("Osoba", udrStruct);

		// Marks a newly built or loaded object as changed, so it counts as unsaved until store
		// succeeds.
		super.setChangeFlag();
	}

	/**
	 * With checkExisting set, a lookup by SklepId and SklepKontrId decides between UPDATE and
	 * INSERT; otherwise it always inserts. The inner calls pass false for releasing, so the
	 * resource stays open across the lookup and the write, and it is released once, in the finally
	 * block.
	 */
	public void store(boolean checkExisting, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
		try {
			// Zmiana is left out of both the INSERT and the UPDATE, so setZmiana never reaches the
			// database through store.
			String[] exclFlds = new String[] { "Zmiana" };
			// Czy powinien sprawdzić istnienie rekordu w bazie danych ?
			if (checkExisting) {
				// Tak, utwórz listę parametrów do zapytań
				ArrayList params = this.prepareParams(true);
				// Sprawdź czy rekord istnieje w bazie danych
				boolean headerExists = false;
				String sql = "select SklepKontrId from " + this.tblName + " where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
				
				if (TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false) != null)
					headerExists = true;
				if (headerExists) {
					// The update reuses the parameter list built with prepareParams(true) for the
					// lookup.
					sql = super.prepareUpdateSql(true, this.tblName, this.idFlds, exclFlds);
					TSqlDbNamedFactory.write(resource, sql, params, "", false);
				} else {
					sql = super.prepareInsertSql(this.tblName, exclFlds);
					// The insert builds its parameters with prepareParams(false) instead of
					// reusing the lookup list.
					params = this.prepareParams(false);
					TSqlDbNamedFactory.write(resource, sql, params, "", false);
				}
			} else {
				String sql;
				ArrayList params;
				sql = super.prepareInsertSql(this.tblName, exclFlds);
				params = this.prepareParams(false);
				TSqlDbNamedFactory.write(resource, sql, params, "", false);
			}
			// Reached only when every write succeeded; a thrown ESqlDbException leaves the change
			// flag set and propagates to the caller.
			this.clearChangeFlag();
		} finally {
			if (releaseResource)
				resource.release();
		}
	}

	@Override
	public Object clone() {
		// The new instance registers its fields using the current optional flags, and copyTo then
		// fills that map with this object's values.
		Pcm72SklepKontrahent kontr = new Pcm72SklepKontrahent();
		super.copyTo(kontr.elements);
		return kontr;
	}
}
