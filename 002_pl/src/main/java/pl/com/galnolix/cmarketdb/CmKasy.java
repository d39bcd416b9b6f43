package pl.com.galnolix.cmarketdb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class CmKasy extends SqlDbTable implements Cloneable {
	/**
	 * The five flags are static, so they are shared by every instance in the JVM. They stay false
	 * until checkOptionalFields runs, and until then the optional columns are treated as absent.
	 */
	private static boolean locIsFieldOstArchiwum = false;
	private static boolean locIsFieldOstKomunikacja = false;
	private static boolean locIsFieldTypAplikacji = false;
	private static boolean locIsFieldNrWersji = false;
	private static boolean locIsFieldNipDealera = false;
	// *** Wartości typu wyliczeniowego: opcjonalny status rejestracji kasy ***
	public static final int stWyrejestrowana = 0;
	public static final int stZarejestrowanaBezWymianyDanych = 1;
	public static final int stZarejestrowanaWymianaDanychWlaczona = 2;
	// *** Wartości typu wyliczeniowego: typ aplikacji kasy ***
	public static final String aptPos7 = "PcPos7";
	public static final String aptK17 = "K17";
	public static final String aptMPos = "mPos";
	public static final String aptNvsOnlineReady = "NvsOnlineReady";

	/**
	 * Wykrywa obecność opcjonalnych kolumn w tabeli Kasy.
	 * 
	 * @param aResource zasób połączenia
	 * @param aRelease czy zwolnić zasób
	 * @throws ESqlDbException wyjątek
	 */
	public static void checkOptionalFields(ISqlDbResource aResource, boolean aRelease) throws ESqlDbException {
		try {
			// The column names are checked in lower case. The flags are only ever set to true
			// here, so calling again against a table without a column never clears a flag set
			// earlier.
			HashSet<String> locColumnList = TSqlDbNamedFactory.readColumnListForTable(aResource, "Kasy", false);
			if (locColumnList.contains("ostarchiwum")) {
				locIsFieldOstArchiwum = true;
			}
			if (locColumnList.contains("ostkomunikacja")) {
				locIsFieldOstKomunikacja = true;
			}
			if (locColumnList.contains("typaplikacji")) {
				locIsFieldTypAplikacji = true;
			}
			if (locColumnList.contains("nrwersji")) {
				locIsFieldNrWersji = true;
			}
			if (locColumnList.contains("nipdealera")) {
				locIsFieldNipDealera = true;
			}
		}
		finally {
			// The resource is released even when reading the column list throws, but only if the
			// caller passed aRelease.
			if (aRelease) {
				aResource.release();
			}
		}
	}
	
	public CmKasy() {
		// Builds the field map from an empty struct, so every field exists in the map before any
		// setter runs.
		updateStructure(new TBasicUdrStruct());
	}

	public CmKasy(UdrStruct aStruct) {
		updateStructure(aStruct);
	}

	/**
	 * ID kasy
	 */
	public void setKasaId(Integer aValue) {
		setInteger("KasaId", aValue);
	}

	/**
	 * ID kasy
	 */
	public Integer getKasaId() {
		return getInteger("KasaId");
	}

	/**
	 * Numer kasy nadawany przez system kasowy wywołujący rejestrację kasy.
	 */
	public void setNrUrzadzenia(String aValue) {
		setString("NrUrzadzenia", aValue);
	}

	/**
	 * Numer kasy nadawany przez system kasowy wywołujący rejestrację kasy.
	 */
	public String getNrUrzadzenia() {
		return getString("NrUrzadzenia");
	}

	/**
	 * ID bazy w której ta kasa ma prawo się zarejestrować.
	 */
	public void setDbId(Integer aValue) {
		setInteger("DbId", aValue);
	}

	/**
	 * ID bazy w której ta kasa ma prawo się zarejestrować.
	 */
	public Integer getDbId() {
		return getInteger("DbId");
	}

	/**
	 * Data i god. zarejestrowania kasy. Jezeli dane nieustalone null.
	 */
	public IDateTime getZarejestrowana() {
		return getDateTime("Zarejestrowana");
	}

	/**
	 * Data i god. zarejestrowania kasy. Jezeli dane nieustalone null.
	 */
	public void putZarejestrowana(IDateTime aValue) {
		setDateTime("Zarejestrowana", aValue);
	}

	/**
	 * ID kasy nadane przez serwer w trakcie rejestracji i dodania do bazy CM.
	 */
	public void setIdUrzadzenia(String aValue) {
		setString("IdUrzadzenia", aValue);
	}

	/**
	 * ID kasy nadane przez serwer w trakcie rejestracji i dodania do bazy CM.
	 */
	public String getIdUrzadzenia() {
		return getString("IdUrzadzenia");
	}

	/**
	 * Numer unikatowy kasy wprowadzony przez operatora podczas rejestracji kasy. Używa
	 * go system kasowy wywołujący rejestrację by zweryfikować przynależnośc kasy do
	 * podanego id magazynu.
	 */
	public void setNumerUnikatowyEcr(String aValue) {
		setString("NumerUnikatowyEcr", aValue);
	}

	/**
	 * Numer unikatowy kasy wprowadzony przez operatora podczas rejestracji kasy. Używa
	 * go system kasowy wywołujący rejestrację by zweryfikować przynależnośc kasy do
	 * podanego id magazynu.
	 */
	public String getNumerUnikatowyEcr() {
		return getString("NumerUnikatowyEcr");
	}

	/**
	 * ID magazynu/bazy użyte w trakcie komunikacji kasy z CM do uwierzytelnienia tego 
	 * magazynu.
	 */
	public void setDbKasaId(Integer aValue) {
		setInteger("DbKasaId", aValue);
	}

	/**
	 * ID magazynu/bazy użyte w trakcie komunikacji kasy z CM do uwierzytelnienia tego 
	 * magazynu.
	 */
	public Integer getDbKasaId() {
		return getInteger("DbKasaId");
	}

	/**
	 * Status rejestracji kasy:
	 * 0 - Wyrejestrowana / Niezarejestrowana
	 * 1 - Zarejestrowana, ale bez wymiany danych
	 * 2 - Zarejestrowana wymiana danych powinny być wykonywana
	 */
	public void setStatus(Integer aValue) {
		setInteger("Status", aValue);
	}

	/**
	 * Status rejestracji kasy:
	 * 0 - Wyrejestrowana / Niezarejestrowana
	 * 1 - Zarejestrowana, ale bez wymiany danych
	 * 2 - Zarejestrowana wymiana danych powinny być wykonywana
	 */
	public Integer getStatus() {
		return getInteger("Status");
	}

	/**
	 * Data i czas ostatniej archiwizacji.
	 */
	public IDateTime getOstArchiwum() {
		// When the column was not detected, this returns null without touching the field map. That
		// keeps it consistent with updateStructure, which leaves the key out in that case.
		if (!locIsFieldOstArchiwum) {
			return null;
		}
		return getDateTime("OstArchiwum");
	}

	/**
	 * Data i czas ostatniej archiwizacji.
	 */
	public void setOstArchiwum(IDateTime aValue) {
		// When the column was not detected, the value is silently dropped, so prepareParams never
		// sends a column the table lacks.
		if (locIsFieldOstArchiwum) {
			setDateTime("OstArchiwum", aValue);
		}
	}

	/**
	 * Data i czas ostatniej komunikacji / wymiany danych.
	 */
	public IDateTime getOstKomunikacja() {
		if (!locIsFieldOstKomunikacja) {
			return null;
		}
		return getDateTime("OstKomunikacja");
	}

	/**
	 * Data i czas ostatniej komunikacji / wymiany danych.
	 */
	public void setOstKomunikacja(IDateTime aValue) {
		if (locIsFieldOstKomunikacja) {
			setDateTime("OstKomunikacja", aValue);
		}
	}

	/**
	 * Typ aplikacji kasy
	 * Dostepne typy: PcPos7, K17, mPos, NvsOnlineReady
	 *
	 */
	public String getTypAplikacji() {
		if (!locIsFieldTypAplikacji) {
			return null;
		}
		return getString("TypAplikacji");
	}

	/**
	 * Typ aplikacji kasy
	 * Dostepne typy: PcPos7, K17, mPos, NvsOnlineReady
	 *
	 */
	public void setTypAplikacji(String aValue) {
		if (locIsFieldTypAplikacji) {
			setString("TypAplikacji", aValue);
		}
	}

	/**
	 * Ostatnio znana wersja aplikacji na kasie
	 *
	 */
	public String getNrWersji() {
		if (!locIsFieldNrWersji) {
			return null;
		}
		return getString("NrWersji");
	}

	/**
	 * Ostatnio znana wersja aplikacji na kasie
	 *
	 */
	public void setNrWersji(String aValue) {
		if (locIsFieldNrWersji) {
			setString("NrWersji", aValue);
		}
	}

	/**
	 * Numer identyfikujący dealera kasy.
	 */
	public String getNipDealera() {
		if (!locIsFieldNipDealera) {
			return null;
		}
		return getString("NipDealera");
	}

	/**
	 * Numer identyfikujący dealera kasy.
	 */
	public void setNipDealera(String aValue) {
		if (locIsFieldNipDealera) {
			setString("NipDealera", aValue);
		}
	}

	/**
	 * This is the key used by store and by prepareUpdateSql in the where clause. It is also left
	 * out of inserts as an identity field.
	 */
	private String idFlds[] = {
		"KasaId"
	};

	/**
	 * Uaktualnia wewnętrzny słownik struktury klasy zgodnie z aktualną strukturą klasy i 
	 * inicjalizuje jego wartości wartościami z zadanej struktury
	 *
	 * Przy każdym dodaniu, zmianie i usunięciu pola klasy należy rozszerzyć zawartość 
	 * tej metody
	 */
	private void updateStructure(UdrStruct aStruct) {
		// The map is replaced rather than cleared, so an instance that is rebuilt keeps no stale
		// fields. The optional fields are added only when their static flag is set, which means
		// construction must happen after checkOptionalFields for those columns to appear.
		elements = new HashMap<>();
		putInteger("KasaId",aStruct);
		putString("NrUrzadzenia",aStruct);
		putInteger("DbId",aStruct);
		// Zarejestrowana is null on a row that has not been registered. Both
		// readNiezarejestrowanaDbIdNrKasy and readZarejestrowanaDbIdNrKasy filter on that null.
		putDateTime("Zarejestrowana",aStruct,true);
		putString("IdUrzadzenia",aStruct);
		putString("NumerUnikatowyEcr",aStruct);
		putInteger("DbKasaId",aStruct);
		putInteger("Status",aStruct);
		if(locIsFieldOstArchiwum) {
			putDateTime("OstArchiwum",aStruct);
		}
		if(locIsFieldOstKomunikacja) {
			putDateTime("OstKomunikacja",aStruct);
		}
		if(locIsFieldTypAplikacji) {
			putString("TypAplikacji",aStruct);
		}
		if(locIsFieldNrWersji) {
			putString("NrWersji",aStruct);
		}
		if(locIsFieldNipDealera) {
			putString("NipDealera",aStruct);
		}
		// An object built from a struct starts out marked as changed. Only store clears the flag.
		super.setChangeFlag();
	}

	/**
	 * Wyszukuje po ID
	 */
	public static CmKasy readById(ISqlDbResource aResource,int aKasaId,boolean aRelease) throws Exception {
		CmKasy locResult = null;
		try {
			String locSql = "select * from Kasy"
				+" where KasaId = :dKasaId";
			ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add(TSqlDbNamedFactory.createParam("dKasaId",aKasaId));
			UdrStruct locStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource,locSql,locParams,null,false);
			if(locStruct!=null) {
				locResult = new CmKasy(locStruct);
			}
		}
		catch(Throwable e) {
			// Any Throwable, including Errors, is rethrown wrapped as a checked Exception with the
			// same message and the original as its cause.
			throw new Exception(e.getMessage(),e);
		}
		finally {
			if(aRelease) {
				aResource.release();
			}
		}
		return locResult;
	}

	/**
	 * Wyszukuje po ID magazynu/bazy użyte w trakcie komunikacji kasy z CM do 
	 * uwierzytelnienia tego magazynu.
	 */
	public static CmKasy readByDbKasaId(ISqlDbResource aResource,int aDbId,int aDbKasaId,boolean aRelease) throws Exception {
		CmKasy locTable = null;
		try {
			String locSql = "select * from Kasy"
				+" where DbId = :dDbId"
				+" and DbKasaId = :dDbKasaId";
			ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add(TSqlDbNamedFactory.createParam("dDbId",aDbId));
			locParams.add(TSqlDbNamedFactory.createParam("dDbKasaId",aDbKasaId));
			UdrStruct locStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource,locSql,locParams,null,false);
			if(locStruct!=null) {
				locTable = new CmKasy(locStruct);
			}
		}
		catch(Throwable e) {
			throw new Exception(e.getMessage(),e);
		}
		finally {
			if(aRelease) {
				aResource.release();
			}
		}
		return locTable;
	}

	/**
	 * Wyszukuje po ID bazy w której ta kasa ma prawo się zarejestrować i  po Numerze kasy 
	 * nadawanym przez system kasowy wywołujący rejestrację. Wybierane są jedynie kasy
	 * niezarejestrowane - bez ustawionej daty rejestracji kasy.
	 */
	public static CmKasy readNiezarejestrowanaDbIdNrKasy(ISqlDbResource aResource,int aDbId,String aNrUrzadzenia,boolean aRelease) throws Exception {
		CmKasy locTable = null;
		try {
			String locSql = "select * from Kasy"
				+" where DbId = :dDbId"
				+" and NrUrzadzenia = :dNrUrzadzenia"
				+" and Zarejestrowana is null"
				+" and Status = "+Integer.toString(CmKasy.stWyrejestrowana);
			ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add(TSqlDbNamedFactory.createParam("dDbId",aDbId));
			locParams.add(TSqlDbNamedFactory.createParam("dNrUrzadzenia",aNrUrzadzenia));
			UdrStruct locStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource,locSql,locParams,null,false);
			if(locStruct!=null) {
				locTable = new CmKasy(locStruct);
			}
		}
		catch(Throwable e) {
			throw new Exception(e.getMessage(),e);
		}
		finally {
			if(aRelease) {
				aResource.release();
			}
		}
		return locTable;
	}

	/**
	 * Wyszukuje po ID bazy w której ta kasa ma prawo się zarejestrować i  po numerze 
	 * unikatowym wprowadzony przez operatora podczas rejestracji kasy. Ten numer używa
	 * system kasowy wywołujący rejestrację by zweryfikować przynależnośc kasy do
	 * podanego id magazynu.
	 */
	public static CmKasy readDbIdNrUnikatowy(ISqlDbResource aResource,int aDbId,String aNumerUnikatowy,boolean aRelease) throws Exception {
		CmKasy locValue = null;
		try {
			String locSql = "select * from Kasy"
				+" where DbId = :dDbId"
				+" and NumerUnikatowyEcr = :dNrUnikatowy"
				+" order by KasaId";
			ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add(TSqlDbNamedFactory.createParam("dDbId",aDbId));
			locParams.add(TSqlDbNamedFactory.createParam("dNrUnikatowy",aNumerUnikatowy));
			UdrStruct locStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource,locSql,locParams,null,false);
			if(locStruct!=null) {
				locValue = new CmKasy(locStruct);
			}
		}
		catch(Throwable e) {
			throw new Exception(e.getMessage(),e);
		}
		finally {
			if(aRelease) {
				aResource.release();
			}
		}
		return locValue;
	}

	/**
	 * Wyszukuje po ID bazy w której ta kasa ma prawo się zarejestrować i  po ID kasy 
	 * nadane przez serwer w trakcie rejestracji i dodania do bazy CM.
	 */
	public static CmKasy readDbIdIdUrzadzenia(ISqlDbResource aResource,int aDbId,String aIdUrzadzenia,boolean aRelease) throws Exception {
		CmKasy locTable = null;
		try {
			String locSql = "select * from Kasy"
				+" where DbId = :dDbId"
				+" and IdUrzadzenia = :dIdUrzadzenia"
				+" order by KasaId";
			ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add(TSqlDbNamedFactory.createParam("dDbId",aDbId));
			locParams.add(TSqlDbNamedFactory.createParam("dIdUrzadzenia",aIdUrzadzenia));
			UdrStruct locStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource,locSql,locParams,null,false);
			if(locStruct!=null) {
				locTable = new CmKasy(locStruct);
			}
		}
		catch(Throwable e) {
			throw new Exception(e.getMessage(),e);
		}
		finally {
			if(aRelease) {
				aResource.release();
			}
		}
		return locTable;
	}

	/**
	 * Uaktualnia pola kasy niezbędne do rejestracji kasy.
	 */
	public static void zarejestrujKase(ISqlDbResource aResource,int aKasaId,String aIdUrzadzenia,String aNumerUnikatowyEcr,boolean aRelease) throws Exception {
		try {
			String locSql = "update Kasy"
				+" set Zarejestrowana = getdate(), Status = :dStatus, IdUrzadzenia=:dIdUrzadzenia, NumerUnikatowyEcr=:dNumerUnikatowyEcr"
				+" where KasaId = :dKasaId";
			ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add(TSqlDbNamedFactory.createParam("dKasaId",aKasaId));
			locParams.add(TSqlDbNamedFactory.createParam("dStatus",stZarejestrowanaBezWymianyDanych));
			locParams.add(TSqlDbNamedFactory.createParam("dIdUrzadzenia",aIdUrzadzenia));
			locParams.add(TSqlDbNamedFactory.createParam("dNumerUnikatowyEcr",aNumerUnikatowyEcr));
			TSqlDbNamedFactory.write(aResource,locSql,locParams,"",false);
		}
		catch(Throwable e) {
			// The rollback only affects a transaction the caller opened on this resource. The
			// caller's transaction is abandoned before the exception is rethrown.
			if(aResource.isInTransaction()) {
				aResource.rollbackTransaction();
			}
			throw new Exception(e.getMessage(),e);
		}
		finally {
			if(aRelease) {
				aResource.release();
			}
		}
	}

	/**
	 * Zeruje datę rejestracji kasy oraz dane z nią związane i ustawia status wyrejestrowania.
	 */
	public static void wyrejestrujKase(ISqlDbResource aResource,int aKasaId,boolean aRelease) throws Exception {
		try {
			// NrWersji and TypAplikacji are cleared only when checkOptionalFields detected those
			// columns. NrUrzadzenia, IdUrzadzenia and NumerUnikatowyEcr are
			// kept, so the row can still be found by them after unregistering.
			String locSql = "update Kasy set Zarejestrowana = null, DbKasaId = null, Status = :dStatus"
				+(locIsFieldNrWersji ? ", NrWersji = null" : "")
				+(locIsFieldTypAplikacji ? ", TypAplikacji = null" : "")
				+"  where KasaId = :dKasaId";
			ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add(TSqlDbNamedFactory.createParam("dKasaId",aKasaId));
			locParams.add(TSqlDbNamedFactory.createParam("dStatus",CmKasy.stWyrejestrowana));
			TSqlDbNamedFactory.write(aResource,locSql,locParams,"",false);
		}
		catch(Throwable e) {
			if(aResource.isInTransaction()) {
				aResource.rollbackTransaction();
			}
			throw new Exception(e.getMessage(),e);
		}
		finally {
			if(aRelease) {
				aResource.release();
			}
		}
	}

	/**
	 * Wyszukuje zararejestrowaną (data nie jest null) kasę o podanym id bazy oraz numerze
	 * kasy nadawanym przez system kasowy.
	 */
	public static CmKasy readZarejestrowanaDbIdNrKasy(ISqlDbResource aResource,int aDbId,String aNrUrzadzenia,boolean aRelease) throws Exception {
		CmKasy locTable = null;
		try {
			String locSql = "select * from Kasy"
				+" where DbId = :dDbId"
				+" and NrUrzadzenia = :dNrUrzadzenia"
				+" and Zarejestrowana is not null"
				+" and Status <> "+Integer.toString(CmKasy.stWyrejestrowana);
			ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add(TSqlDbNamedFactory.createParam("dDbId",aDbId));
			locParams.add(TSqlDbNamedFactory.createParam("dNrUrzadzenia",aNrUrzadzenia));
			UdrStruct locStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource,locSql,locParams,null,false);
			if(locStruct!=null) {
				locTable = new CmKasy(locStruct);
			}
		}
		catch(Throwable e) {
			throw new Exception(e.getMessage(),e);
		}
		finally {
			if(aRelease) {
				aResource.release();
			}
		}
		return locTable;
	}

	/**
	 * Zwraca liczbe aktywnych kas dla wybranego DbId
	 */
	public static int ileAktywnychKasDlaDbId(ISqlDbResource aResource,int aDbId,boolean aRelease) throws Exception {
		int locResult = 0;
		try {
			String locSql = "select count(*) as ilosc from Kasy"
				+" where DbId = :dDbId"
				+" and Status=:dStatus";
			ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add(TSqlDbNamedFactory.createParam("dDbId",aDbId));
			locParams.add(TSqlDbNamedFactory.createParam("dStatus",CmKasy.stZarejestrowanaWymianaDanychWlaczona));
			UdrStruct locStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource,locSql,locParams,null,false);
			if(locStruct!=null) {
				// A missing row or a null count leaves the result at 0.
				if(locStruct.getFieldObjectValue("ilosc")!=null) {
					locResult = locStruct.getFieldIntegerValue("ilosc");
				}
			}
		}
		catch(Throwable e) {
			throw new Exception(e.getMessage(),e);
		}
		finally {
			if(aRelease) {
				aResource.release();
			}
		}
		return locResult;
	}

	/**
	 * Zwraca liczbe kas zarejestrownaych (status<>CmKasy.stWyrejestrowana) dla wybranego 
	 * DbId oraz wybranego typu aplikacji kasy (mpos, K17, PcPos7).
	 */
	public static int ileZarejestrowanychKasDlaDbIdTypApp(ISqlDbResource aResource,int aDbId,String aTypAplikacji,boolean aRelease) throws Exception {
		int locResult = 0;
		try {
			String locSql = "select count(*) as ilosc from Kasy"
				+" where DbId = :dDbId"
				+" and Status<>:dStatus"
				+" and TypAplikacji=:dTypAplikacji";
			ArrayList locParams = TSqlDbNamedFactory.createEmptyParamList();
			locParams.add(TSqlDbNamedFactory.createParam("dDbId",aDbId));
			locParams.add(TSqlDbNamedFactory.createParam("dStatus",stWyrejestrowana));
			locParams.add(TSqlDbNamedFactory.createParam("dTypAplikacji",aTypAplikacji));
			UdrStruct locStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource,locSql,locParams,null,false);
			if(locStruct!=null) {
				if(locStruct.getFieldObjectValue("ilosc")!=null) {
					locResult = locStruct.getFieldIntegerValue("ilosc");
				}
			}
		}
		catch(Throwable e) {
			throw new Exception(e.getMessage(),e);
		}
		finally {
			if(aRelease) {
				aResource.release();
			}
		}
		return locResult;
	}

	private String tblName = "Kasy";

	/**
	 * @param aUseKey wybór trybu zapisu: true  - aktualizacja istniejącego rekordu o danym
	 *                ID lub dodanie nowego; false - zawsze dodanie nowego rekordu;
	 */
	public void store(boolean aUseKey,ISqlDbResource aResource,boolean aRelease) throws ESqlDbException {
		try {
			if(aUseKey) {
				String locSql;
				ArrayList locParams = prepareParams(true,idFlds);
				String locKeyPart = "select KasaId from "+tblName+" where KasaId = :dKasaId";
				boolean locAdd = true;
				// When there is no key, the existence check is skipped and a new row is inserted.
				if(getKasaId()!=null) {
					if(TSqlDbNamedFactory.readStructOrNullWithRowConv(aResource,locKeyPart,locParams,null,false)!=null) {
						locAdd = false;
					}
				}
				if(!locAdd) {
					// The update writes every field in the map except the key, and the key goes
					// into the where clause.
					locSql = prepareUpdateSql(true,tblName,idFlds,new String[]{});
					TSqlDbNamedFactory.write(aResource,locSql,locParams,"",false);
				}
				else {
					//write zwraca id dodanego wiersza lub -1
					locSql = prepareInsertSqlSkipIdentityFields(tblName,new String[]{},idFlds);
					// The id that write returns becomes the new KasaId. A return of -1 leaves
					// KasaId unchanged.
					int locId = TSqlDbNamedFactory.write(aResource,locSql,prepareParams(false),aResource.getLastAddedIdSql(),false);
					if(locId!=-1) {
						setKasaId(locId);
					}
				}
			}
			else {
				String locSql;
				//write zwraca id dodanego wiersza lub -1
				locSql = prepareInsertSqlSkipIdentityFields(tblName,new String[]{},idFlds);
				int locId = TSqlDbNamedFactory.write(aResource,locSql,prepareParams(false),aResource.getLastAddedIdSql(),false);
				if(locId!=-1) {
					setKasaId(locId);
				}
			}
			// The change flag is cleared only when the write succeeds. An exception leaves the
			// object marked as changed.
			clearChangeFlag();
		}
		finally {
			if(aRelease) {
				aResource.release();
			}
		}
	}

	@Override
	public Object clone() {
		CmKasy locResult = new CmKasy();
		// The clone starts from a fresh map built in the constructor, and copyTo fills it from
		// this instance's fields.
		super.copyTo(locResult.elements);
		return locResult;
	}

}
