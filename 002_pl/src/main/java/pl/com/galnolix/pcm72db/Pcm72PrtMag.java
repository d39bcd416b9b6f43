/*
 * Maps rows of the PrtMag table, one lot of an item (TowId) in a warehouse (MagId), onto an object
 * whose column values live in the inherited elements map. It also offers static helpers that read
 * and change PrtMag with named-parameter SQL, often joining RozPrtMag (document entries per lot)
 * and SzczegPrtMag (text details per lot, keyed by TypDanych). Four static flags, set once by
 * checkOptionalFields, decide which optional columns each new instance holds, so that method must
 * run before objects are built. Nearly every static helper takes a pWantRelease flag and releases
 * the resource in a finally block, letting callers chain several calls on one resource.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Each instance holds the columns of one lot; TowId and PMId together identify the row in store
 * and in every single-lot lookup below.
 */
public class Pcm72PrtMag extends SqlDbTable implements Cloneable {
	/**
	 * Values of the Status column; sprawdzCzyPartiaAktywna and wczytajPodobnePartieAktywne compare
	 * with stAktywny, and aktywujPartieDlaDokId sets it.
	 */
	public static final int stUsuniety = 0;
	public static final int stAktywny  = 1;
	
	/**
	 * Shared by all instances and false until checkOptionalFields sees the column; they control
	 * both which fields updateStructure adds and whether the matching getters and setters touch
	 * the map at all.
	 */
	private static boolean locIsFieldKontrId = false;
	private static boolean locIsFieldNrPozycji = false;
	private static boolean locIsFieldZmianaIstotna = false;
	private static boolean locIsFieldRezerwacja = false;
	
	/**
	 * Sets a flag to true for each optional column found in PrtMag; no code here sets one back to
	 * false. A read error is printed and swallowed, so the flags keep their earlier values and
	 * instances are built without the optional fields. Objects created before this call have no
	 * optional fields, even after a flag turns on.
	 */
	public static void checkOptionalFields(ISqlDbResource sqlDbResource, boolean wantRelease) {
		try {			
			// HashSet.contains is case-sensitive, so a flag turns on only when the returned list
			// holds the column name in exactly this lower-case form.
			HashSet<String> lCols = TSqlDbNamedFactory.readColumnListForTable(sqlDbResource, "PrtMag", false);
			if(lCols.contains("kontrid"))
				locIsFieldKontrId = true;
			if(lCols.contains("nrpozycji"))
				locIsFieldNrPozycji = true;
			if(lCols.contains("zmianaistotna"))
				locIsFieldZmianaIstotna = true;
			if(lCols.contains("rezerwacja"))
				locIsFieldRezerwacja = true;
		} catch (ESqlDbException e) {
			e.printStackTrace();
		} finally {
			// With wantRelease false the caller keeps the resource open for further calls.
			if (wantRelease)
				sqlDbResource.release();
		}
	}
	
	
	/**
	 * Handed to the inherited SQL builders in store: idFlds names the key columns used to match
	 * the row, getDateFlds names the Zmiana column.
	 */
	private String[] idFlds = new String[] {"TowId", "PMId"};
	private String[] getDateFlds = new String[] {"Zmiana"};
	private String tblName = "PrtMag";
	
	//pusty konstruktor
	public Pcm72PrtMag() {
		updateStructure(new TBasicUdrStruct());
	}

	//konstruktor
	public Pcm72PrtMag(UdrStruct int_udr_srec) {
		updateStructure(int_udr_srec);
	}
	
	/**
	 * Replaces the field map with a new one, then copies each known column from the given struct
	 * with its own type. The map's shape therefore depends on the optional-column flags at the
	 * moment of construction.
	 */
	private void updateStructure(UdrStruct int_udr_srec) {
		elements = new HashMap<>();
		
		// Przypisanie struktury
		putInteger("TowId", int_udr_srec);
		putInteger("PMId", int_udr_srec);
		putInteger("MagId", int_udr_srec);
		putInteger("Status", int_udr_srec);
		// Optional columns are added only when the flag is on; otherwise the key is absent from
		// the map, and the guarded accessors below never reach it.
		if(locIsFieldKontrId)
			putInteger("KontrId", int_udr_srec);
		putDate("Data", int_udr_srec);
		putInteger("KolejnyWDniu", int_udr_srec);
		putString("NrDostawy", int_udr_srec);
		if(locIsFieldNrPozycji)
			putInteger("NrPozycji", int_udr_srec);
		putString("NrPartii", int_udr_srec, true);
		putDate("DataWazn", int_udr_srec, true);
		putDecimal("CenaZak", int_udr_srec);
		putInteger("Stawka", int_udr_srec);
		putDecimal("Dostarczono", int_udr_srec);
		putDecimal("Pozostalo", int_udr_srec);
		putDateTime("Zmiana", int_udr_srec);	
		if(locIsFieldZmianaIstotna)
			putDateTime("ZmianaIstotna", int_udr_srec);
		if(locIsFieldRezerwacja)
			putDecimal("Rezerwacja", int_udr_srec);
		// A freshly built object is marked as changed; store clears the mark only after its write
		// succeeds.
		super.setChangeFlag();
	
	}	

	
	
	public void setPMId(Integer pPMId) {
		setInteger("PMId", pPMId);
	}

	public Integer getPMId() {
		return this.getInteger("PMId");
	}
	
	public void setTowId(Integer pTowId) {
		setInteger("TowId", pTowId);
	}

	public Integer getTowId() {
		return this.getInteger("TowId");
	}

	public void setMagId(Integer pMagId) {
		setInteger("MagId", pMagId);
	}

	public Integer getMagId() {
		return this.getInteger("MagId");
	}
	
	public void setStatus(Integer pStatus) {
		setInteger("Status", pStatus);
	}

	public Integer getStatus() {
		return this.getInteger("Status");
	}

	/**
	 * When the KontrId column is absent, the value is silently dropped and getKontrId reports 0
	 * instead of null, so callers cannot tell "no column" from a stored 0.
	 */
	public void setKontrId(Integer pKontrId) {
		if(!locIsFieldKontrId)
			return; 
		setInteger("KontrId", pKontrId);
	}

	public Integer getKontrId() {
		if(!locIsFieldKontrId)
			return 0; 
		return this.getInteger("KontrId");
	}

	public void setData(IDateTime pData) {
		setDate("Data", pData);
	}

	public IDateTime getData() {
		return this.getDate("Data");
	}

	public void setKolejnyWDniu(Integer pKolejnyWDniu) {
		setInteger("KolejnyWDniu", pKolejnyWDniu);
	}

	public Integer getKolejnyWDniu() {
		return this.getInteger("KolejnyWDniu");
	}

	public void setNrDostawy(String pNrDostawy) {
		setString("NrDostawy", pNrDostawy);
	}

	public String getNrDostawy() {
		return this.getString("NrDostawy");
	}

	/**
	 * Same guard as KontrId: without the column the setter does nothing and the getter returns 0.
	 */
	public void setNrPozycji(Integer pNrPozycji) {
		if(!locIsFieldNrPozycji)
			return; 
		setInteger("NrPozycji", pNrPozycji);
	}

	public Integer getNrPozycji() {
		if(!locIsFieldNrPozycji)
			return 0; 
		return this.getInteger("NrPozycji");
	}

	public void setNrPartii(String pNrPartii) {
		setString("NrPartii", pNrPartii);
	}

	public String getNrPartii() {
		return this.getString("NrPartii");
	}

	public void setDataWazn(IDateTime pDataWazn) {
		setDate("DataWazn", pDataWazn);
	}

	public IDateTime getDataWazn() {
		return this.getDate("DataWazn");
	}

	public INumber getCenaZak() {
		return getDecimal("CenaZak");
	}

	public void setCenaZak(INumber pCenaZak) {
		setDecimal("CenaZak", pCenaZak);
	}

	/**
	 * Takes a primitive int, unlike the other integer setters, so a null rate cannot be passed
	 * here.
	 */
	public void setStawka(int pStawka) {
		setInteger("Stawka", pStawka);
	}

	public Integer getStawka() {
		return this.getInteger("Stawka");
	}

	public INumber getDostarczono() {
		return getDecimal("Dostarczono");
	}

	public void setDostarczono(INumber pDostarczono) {
		setDecimal("Dostarczono", pDostarczono);
	}

	public INumber getPozostalo() {
		return getDecimal("Pozostalo");
	}

	public void setPozostalo(INumber pPozostalo) {
		setDecimal("Pozostalo", pPozostalo);
	}


	public void setZmiana(IDateTime pZmiana) {
		setDateTime("Zmiana", pZmiana);
	}

	public IDateTime getZmiana() {
		return this.getDateTime("Zmiana");
	}
	/**
	 * Without the column the setter does nothing and the getter returns null, unlike the integer
	 * optional fields, which report 0.
	 */
	public void setZmianaIstotna(IDateTime pZmianaIstotna) {
		if(!locIsFieldZmianaIstotna)
			return; 
		setDateTime("ZmianaIstotna", pZmianaIstotna);
	}
	public IDateTime getZmianaIstotna() {
		if(!locIsFieldZmianaIstotna)
			return null; 
		return this.getDateTime("ZmianaIstotna");
	}
	/**
	 * Same pattern for Rezerwacja: ignored on set, null on get, when the column was not found.
	 */
	public void setRezerwacja(INumber pRezerwacja) {
		if(!locIsFieldRezerwacja)
			return; 
		setDecimal("Rezerwacja", pRezerwacja);
	}

	public INumber getRezerwacja() {
		if(!locIsFieldRezerwacja)
			return null; 
		return getDecimal("Rezerwacja");
	}

	/**
	 * Returns the lots with stock left (Pozostalo > 0) for one item and warehouse in FIFO order:
	 * oldest Data first, with KolejnyWDniu breaking ties within a day. For example, two lots on
	 * the same day with KolejnyWDniu 1 and 2 come out as 1, then 2. The caller must close the
	 * returned iterator; release is delegated to the factory through pWantRelease.
	 */
	public static UdrClosableIterator wczytajKolejkeFIFO(ISqlDbResource pSqlDbResource, Integer pTowId, Integer pMagId, boolean pWantRelease) throws Exception {
		String sqlCmd = "select * from PrtMag where TowId = :dTowId and MagId = :dMagId and Pozostalo > 0 order by Data, KolejnyWDniu";
		ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
		fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
		fState.add(TSqlDbNamedFactory.createParam("dMagId", pMagId));
		
		return TSqlDbNamedFactory.readIteratorWithRowConv(pSqlDbResource, sqlCmd, fState, null, pWantRelease);
	}
	
	/**
	 * Looks up one lot by its full key of item, warehouse and PMid, and wraps the struct from the
	 * struct-or-null read in a new object. The resource is not released inside the read (false),
	 * only in the finally block below.
	 */
	public static Pcm72PrtMag wczytajPartie(ISqlDbResource pSqlDbResource, Integer pPMId, Integer pTowId, Integer pMagId, boolean pWantRelease) throws Exception {
		try {
			String sqlCmd = "select * from PrtMag where TowId = :dTowId and MagId = :dMagId and PMid = :dPMid order by Data, KolejnyWDniu";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			fState.add(TSqlDbNamedFactory.createParam("dMagId", pMagId));
			fState.add(TSqlDbNamedFactory.createParam("dPMid", pPMId));
			UdrStruct lUdrStructPartie = TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sqlCmd, fState, null, false);
			return new Pcm72PrtMag(lUdrStructPartie);
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}

	/**
	 * Answers true only when a row is found and its Status equals stAktywny; no row gives false.
	 * The warehouse is not part of the filter here, only item and PMid.
	 */
	public static boolean sprawdzCzyPartiaAktywna(ISqlDbResource pSqlDbResource, Integer pPMId, Integer pTowId, boolean pWantRelease) throws Exception {
		try {
			String sqlCmd = "select status from PrtMag where TowId = :dTowId and PMid = :dPMid order by Data, KolejnyWDniu";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			fState.add(TSqlDbNamedFactory.createParam("dPMid", pPMId));
			UdrStruct lUdrStructPartie = TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sqlCmd, fState, null, false);
			// getFieldIntegerValue is compared with the int constant; the null check must stay
			// first so a missing row never reaches the field access.
			if(lUdrStructPartie != null && lUdrStructPartie.getFieldIntegerValue("Status") == stAktywny)
				return true;
			return false;
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	/**
	 * Reads an active lot (status = 1) together with six detail texts, each taken from
	 * SzczegPrtMag by a scalar subquery on the lot key and one TypDanych value. A lot with no
	 * detail of some type gets NULL in that column. The factory's struct-or-null result is
	 * returned as is.
	 */
	public static UdrStruct wczytajPartieZeWszytkimiSzczegolami(ISqlDbResource pSqlDbResource, Integer pPMId, Integer pTowId, boolean pWantRelease) throws Exception {
		try {
			String sqlCmd = "select pm.*,  (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=1) as DataProd, (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=2) as SeriaProd, (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=101) as Describe1, (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=102) as Describe2, (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=103) as Describe3, (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=104) as Describe4 from PrtMag pm where TowId = :dTowId and PMid = :dPMid  and pm.status=1";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			fState.add(TSqlDbNamedFactory.createParam("dPMid", pPMId));
			return TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sqlCmd, fState, null, false);
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}

	/**
	 * Collects every active lot of the item in the warehouse whose purchase price, batch number,
	 * expiry date and Stawka all match, optionally limited to given PMIds. The SQL is assembled
	 * from pieces: a null or empty batch matches NULL or empty batch numbers, a null date matches
	 * a NULL expiry date, and each with* flag adds one detail-text column. A named parameter is
	 * added only when its placeholder appears in the SQL. The result is a list, possibly empty,
	 * never null.
	 */
	public static ArrayList<UdrStruct> wczytajPodobnePartieAktywne(ISqlDbResource pSqlDbResource, Integer pTowId, Integer pMagId, INumber pCena, String pNrPartii, Date pData, Integer pStawka,boolean withDataProd,boolean withSeriaProd,boolean withDescribe1,boolean withDescribe2,boolean withDescribe3,boolean withDescribe4, ArrayList<Integer> pPMIds, boolean pWantRelease) throws Exception {
		try {
			ArrayList<UdrStruct> tmpResult = new ArrayList<UdrStruct>();
			
			String lNrPart = " NrPartii = :dNrPartii ";
			String lDataWaz = " DataWazn = :dDataWazn ";
			String lPMIds = "";
			// Example: pNrPartii "" turns the batch condition into " (NrPartii is NULL OR
			// NrPartii='' ) ", and the check before dNrPartii is added skips that parameter, so
			// placeholders and parameters stay matched.
			if((pNrPartii == null) || (pNrPartii.length() == 0)) {
				lNrPart = " (NrPartii is NULL OR NrPartii='' ) ";
			}
			if(pData == null)
				lDataWaz = " DataWazn is NULL ";
			// Example: pPMIds [5, 7, 9] gives " AND PMId in (5,7,9)"; the comma is written only
			// while i < size-1. A null or empty list adds no condition at all.
			if(pPMIds != null && pPMIds.size() > 0) {
				lPMIds = " AND PMId in (";
				for(int i = 0; i < pPMIds.size(); i++) {
					lPMIds += pPMIds.get(i);
					if(i < pPMIds.size()-1)
						lPMIds += ",";
				}
				lPMIds += ")";
			}
			// An unrequested column becomes a single space, so the concatenated select list still
			// reads "pm.*" followed only by the requested columns, each starting with its own
			// comma.
			String lDataprod = (withDataProd)?" ,(select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=1) as DataProd ":" ";
			String lSeriaProd = (withSeriaProd)?" ,(select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=2) as SeriaProd ":" ";
			String lDescribe1 = (withDescribe1)?" ,(select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=101) as Describe1 ":" ";
			String lDescribe2 = (withDescribe2)?" ,(select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=102) as Describe2 ":" ";
			String lDescribe3 = (withDescribe3)?" ,(select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=103) as Describe3 ":" ";
			String lDescribe4 = (withDescribe4)?" ,(select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=104) as Describe4 ":" ";
			
			// The batch and date pieces are joined with literal " AND " strings, so each piece
			// must stay a complete condition on its own.
			String sqlCmd = "select pm.* " +
							lDataprod + lSeriaProd +lDescribe1+ lDescribe2+ lDescribe3+ lDescribe4+
							" from PrtMag pm " +
							" where TowId = :dTowId " +
							" AND MagId = :dMagId " +
							"  AND CenaZak = :dCena AND  "+
							lNrPart + " AND  " + lDataWaz + lPMIds + " AND Stawka = :dStawka "+
							" AND status="+stAktywny; 
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			fState.add(TSqlDbNamedFactory.createParam("dMagId", pMagId));
			fState.add(TSqlDbNamedFactory.createParam("dCena", pCena));
			// Must test the opposite of the condition that chose the NULL batch clause above; if
			// the two drift apart, the parameter list no longer matches the placeholders.
			if((pNrPartii != null) && (pNrPartii.length() > 0)) {
				fState.add(TSqlDbNamedFactory.createParam("dNrPartii", pNrPartii));
			}
			if(pData != null)
				fState.add(TSqlDbNamedFactory.createParam("dDataWazn", pData));
			fState.add(TSqlDbNamedFactory.createParam("dStawka", pStawka));
			// All rows are copied into memory before returning. The iterator is closed after the
			// loop, and the resource is left to the finally block because false is passed here.
			UdrClosableIterator lIter = TSqlDbNamedFactory.readIteratorWithRowConv(pSqlDbResource, sqlCmd, fState, null, false);
			while(lIter.next())
				tmpResult.add(lIter.getCurrentValue());
			if(lIter != null)
			 lIter.close();
			return tmpResult;
			
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	

	/**
	 * Returns the most recent lot (highest Data, then KolejnyWDniu) with the given batch number in
	 * the warehouse. If there is none, it falls back to the most recent lot of the item in that
	 * warehouse whatever its batch, and returns null only when the warehouse holds no lot of the
	 * item. An empty batch number returns null at once, without the fallback. pNrPart must be
	 * non-null.
	 */
	public static Pcm72PrtMag wczytajNajmlodszaPartie(ISqlDbResource pSqlDbResource, String pNrPart, Integer pTowId, Integer pMagId, boolean pWantRelease) throws Exception {
		try {
			if(pNrPart.length() == 0)
				return null;
			String sqlCmd = "select * from PrtMag where TowId = :dTowId and MagId = :dMagId and NrPartii = :dNrPartii order by Data DESC, KolejnyWDniu DESC ";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			fState.add(TSqlDbNamedFactory.createParam("dMagId", pMagId));
			fState.add(TSqlDbNamedFactory.createParam("dNrPartii", pNrPart));
			UdrStruct lUdrStructPartie = TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sqlCmd, fState, null, false);
			if(lUdrStructPartie != null)
				return new Pcm72PrtMag(lUdrStructPartie);

			// Fallback query: the same ordering, but without the batch condition, so any batch of
			// the item can be returned.
			sqlCmd = "select * from PrtMag where TowId = :dTowId and MagId = :dMagId order by Data DESC, KolejnyWDniu DESC";
			ArrayList<ISqlDbStatementNamedParam> fState2 = TSqlDbNamedFactory.createEmptyParamList();
			fState2.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			fState2.add(TSqlDbNamedFactory.createParam("dMagId", pMagId));
			lUdrStructPartie = TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sqlCmd, fState2, null, false);
			if(lUdrStructPartie == null) {
				return null;
			}
			return new Pcm72PrtMag(lUdrStructPartie);
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	/**
	 * Returns true only when the PrtMag and RozPrtMag tables exist and the Wersja_7_2 table exists
	 * and holds a row with Upgrade 117 and Status 1. Any Throwable is rethrown as Exception with
	 * the same message and the original as cause.
	 */
	public static boolean czyJestObslugaPartii(ISqlDbResource pSqlDbResource, boolean pWantRelease) throws Exception {
		try {
			// sprawdzenie czy wystapila aktualizacja wsparcia dla partii w najmlodszej wersji
			UdrClosableIterator fIter = null;
			boolean lIsObslPartii = false;
			
			boolean lPrtExist = TSqlDbNamedFactory.checkIfTableExists("PrtMag", pSqlDbResource, false);
			boolean lRozExist = TSqlDbNamedFactory.checkIfTableExists("RozPrtMag", pSqlDbResource, false);
			boolean lUpdatePartie = false;
			if(TSqlDbNamedFactory.checkIfTableExists("Wersja_7_2", pSqlDbResource, false)) {
				String qVersion = "select * from Wersja_7_2";
				fIter = TSqlDbNamedFactory.readIteratorWithRowConv(pSqlDbResource, qVersion, TSqlDbNamedFactory.createEmptyParamList(), null, false);
				// Stops at the first matching row; if Wersja_7_2 is missing, no query runs and
				// lUpdatePartie stays false.
				while (fIter.next()) {
					UdrStruct fStruct = fIter.getCurrentValue();
					if(fStruct.getFieldIntegerValue("Upgrade") == 117 && fStruct.getFieldIntegerValue("Status") == 1) { 
						lUpdatePartie = true;
						break;
					}
				}
				fIter.close();
			}
			if(lPrtExist && lRozExist && lUpdatePartie) {
				lIsObslPartii = true;
			} 
			return lIsObslPartii;
		} catch (Throwable e) {
			throw new Exception(e.getMessage(),e);
		} finally {
			// Unlike most helpers here, this one checks for a null resource before releasing it.
			if (pSqlDbResource != null && pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	/**
	 * Overwrites Pozostalo with an absolute value and stamps Zmiana with the database server's
	 * clock through getdate(), not the application's.
	 */
	public static void aktualizujPozostalo(ISqlDbResource pSqlDbResource, Integer pPMId, Integer pTowId, INumber pPozostalo, boolean pWantRelease) throws Exception {
		try {
			String sql = "update PrtMag set Pozostalo = :dPozostalo, Zmiana = getdate() where PMId = :dPMId and TowId = :dTowId";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			fState.add(TSqlDbNamedFactory.createParam("dPozostalo", pPozostalo));
			fState.add(TSqlDbNamedFactory.createParam("dPMId", pPMId));
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			TSqlDbNamedFactory.write(pSqlDbResource, sql, fState, "", false);
		} finally {
			if(pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	/**
	 * Subtracts inside the UPDATE itself, so the read and the write are one statement. Example:
	 * Pozostalo 10 and pIlosc 3 leave 7.
	 */
	public static void zmniejszPozostalo(ISqlDbResource pSqlDbResource, Integer pPMId, Integer pTowId, INumber pIlosc, boolean pWantRelease) throws Exception {
		try {
			String sql = "update PrtMag set Pozostalo = Pozostalo - :dIlosc, Zmiana = getdate() where PMId = :dPMId and TowId = :dTowId";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			fState.add(TSqlDbNamedFactory.createParam("dIlosc", pIlosc));
			fState.add(TSqlDbNamedFactory.createParam("dPMId", pPMId));
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			TSqlDbNamedFactory.write(pSqlDbResource, sql, fState, "", false);
		} finally {
			if(pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	/**
	 * Recomputes Pozostalo as the sum of IloscPrt over the lot's RozPrtMag rows with Znaczenie 0.
	 * In SQL, SUM over no rows is NULL, so a lot with no such rows gets a NULL Pozostalo. Zmiana
	 * is stamped with the server clock.
	 */
	public static void naprawPozostalo(ISqlDbResource pSqlDbResource, Integer pPMId, Integer pTowId, boolean pWantRelease) throws Exception {
		try {
			String sql = "update PrtMag set Zmiana = getdate(), Pozostalo = (select sum(IloscPrt) from RozPrtMag rpm where rpm.PmId = :dPmId1 and rpm.TowId = :dTowId1 and Znaczenie = 0) where PrtMag.TowId = :dTowId and PrtMag.PmId = :dPmId";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			fState.add(TSqlDbNamedFactory.createParam("dPMId", pPMId));
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			fState.add(TSqlDbNamedFactory.createParam("dPMId1", pPMId));
			fState.add(TSqlDbNamedFactory.createParam("dTowId1", pTowId));
			TSqlDbNamedFactory.write(pSqlDbResource, sql, fState, "", false);
		} finally {
			if(pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	/**
	 * For each lot that the document reaches through a RozPrtMag row with Znaczenie 1, calls
	 * Pcm72RozPrtMag.zmienZnaczenie with 2 and 0 when Pcm72RozPrtMag.wczytaj returns null for that
	 * item, lot, document and Kolejnosc with 0. It then recomputes the lot's Pozostalo. There is
	 * no release flag; the caller keeps ownership of the resource, and the iterator is closed in
	 * finally even on error.
	 */
	public static void zmienZnaczenie2Na0NaprawPozostalo(ISqlDbResource pSqlDbResource, int pDokId) throws Exception {
		UdrClosableIterator fIter = null;
		try {
			// The where condition on rpm.DokId keeps only lots that have a Znaczenie 1 row for
			// this document, so lots without one never appear.
			String qSql = "select pm.TowId, pm.MagId, pm.PmId, pm.Status, pm.Dostarczono, rpm.Kolejnosc from PrtMag pm left join RozPrtMag rpm on (pm.TowId = rpm.TowId and pm.PMId = rpm.PMId and rpm.Znaczenie=1) where rpm.DokId=:dokId";
			ArrayList<ISqlDbStatementNamedParam> fState = new ArrayList<ISqlDbStatementNamedParam>();
			fState.add(TSqlDbNamedFactory.createParam("dokId", pDokId));
			fIter = TSqlDbNamedFactory.readIteratorWithRowConv(pSqlDbResource, qSql, fState, null, false);
			while(fIter.next()) {
				UdrStruct lRec = fIter.getCurrentValue();
				int lPmId = lRec.getFieldIntegerValue("PmId");
				int lTowId = lRec.getFieldIntegerValue("TowId");
				int lKolejnosc = lRec.getFieldIntegerValue("Kolejnosc");
				if(Pcm72RozPrtMag.wczytaj(pSqlDbResource, lTowId, lPmId, 0, pDokId, lKolejnosc, false) == null) {
					Pcm72RozPrtMag.zmienZnaczenie(pSqlDbResource, lTowId, lPmId, pDokId, lKolejnosc, 2, 0, false);
				}
				// Runs after the possible zmienZnaczenie call for the same row, so the recomputed
				// sum sees that change.
				naprawPozostalo(pSqlDbResource, lPmId, lTowId, false);
			}
		} finally {
			if(fIter != null)
				fIter.close();
		}
	}
	
	/**
	 * Marks every lot tied to the document through any RozPrtMag row as active and, when
	 * pNrDostawy is non-empty, replaces its delivery number. Each lot is fully loaded with wczytaj
	 * and written back with store(true, ...), which updates the existing row. The group by yields
	 * each lot once, so none is stored twice. pNrDostawy must be non-null.
	 */
	public static void aktywujPartieDlaDokId(ISqlDbResource pSqlDbResource, int pDokId, String pNrDostawy, boolean pWantRelease) throws Exception {
		UdrClosableIterator fIter = null;
		try {
			String qSql = "select pm.TowId, pm.MagId, pm.PmId, pm.Status from PrtMag pm left join RozPrtMag rpm on (pm.TowId = rpm.TowId and pm.PMId = rpm.PMId) where rpm.DokId=:dokId group by pm.TowId, pm.MagId, pm.PMId, pm.Status";
			ArrayList<ISqlDbStatementNamedParam> fState = new ArrayList<ISqlDbStatementNamedParam>();
			fState.add(TSqlDbNamedFactory.createParam("dokId", pDokId));
			fIter = TSqlDbNamedFactory.readIteratorWithRowConv(pSqlDbResource, qSql, fState, null, false);
			while(fIter.next()) {
				UdrStruct lRec = fIter.getCurrentValue();
				Pcm72PrtMag lPrt = Pcm72PrtMag.wczytaj(pSqlDbResource, lRec.getFieldIntegerValue("TowId"), lRec.getFieldIntegerValue("PmId"), false);
				lPrt.setStatus(stAktywny);
				// An empty pNrDostawy leaves the stored delivery number untouched rather than
				// blanking it.
				if(pNrDostawy.length() > 0)
					lPrt.setNrDostawy(pNrDostawy);
				lPrt.store(true, pSqlDbResource, false);
			}
		} finally {
			if(pWantRelease && pSqlDbResource != null)
				pSqlDbResource.release();
			if(fIter != null)
				fIter.close();
		}
	}
	
	/**
	 * Kolejnosc -1 means no position filter: every lot entry of the document is returned.
	 */
	public static UdrClosableIterator wczytajPartieDlaDok(ISqlDbResource pSqlDbResource, int pDokId, boolean pWantRelease) throws ESqlDbException {
		return wczytajPartieDlaPozDok(pSqlDbResource, pDokId, -1, pWantRelease);
	}
	
	/**
	 * Each row joins one RozPrtMag entry (kolejnosc, znaczenie, IloscPrt) with all PrtMag columns
	 * of its lot and six detail texts. The inner join drops lots without an entry for the
	 * document. The from and where parts are appended after the select list; only the positional
	 * branch adds dKolejnosc, so the -1 call carries a single parameter.
	 */
	public static UdrClosableIterator wczytajPartieDlaPozDok(ISqlDbResource pSqlDbResource, int pDokId, int pKolejnosc, boolean pWantRelease) throws ESqlDbException {
		String qSql = "select rpm.kolejnosc, rpm.znaczenie, rpm.IloscPrt, pm.*, (select Tekst from szczegprtmag szpm where szpm.TowId=pm.TowId and szpm.PMId=pm.PMId and szpm.TypDanych=1) as DataProd, (select Tekst from szczegprtmag szpm where szpm.TowId=pm.TowId and szpm.PMId=pm.PMId and szpm.TypDanych=2) as SeriaProd, (select Tekst from szczegprtmag szpm where szpm.TowId=pm.TowId and szpm.PMId=pm.PMId and szpm.TypDanych=101) as Describe1, (select Tekst from szczegprtmag szpm where szpm.TowId=pm.TowId and szpm.PMId=pm.PMId and szpm.TypDanych=102) as Describe2, (select Tekst from szczegprtmag szpm where szpm.TowId=pm.TowId and szpm.PMId=pm.PMId and szpm.TypDanych=103) as Describe3, (select Tekst from szczegprtmag szpm where szpm.TowId=pm.TowId and szpm.PMId=pm.PMId and szpm.TypDanych=104) as Describe4 ";
		ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
		fState.add(TSqlDbNamedFactory.createParam("dDokId", pDokId));
		if(pKolejnosc == -1) {
			qSql += " from PrtMag pm join RozPrtMag rpm on (pm.TowId=rpm.TowId and pm.PMId=rpm.PMId) ";
			qSql += " where rpm.dokid=:dDokId";
		} else {
			qSql += " from PrtMag pm join RozPrtMag rpm on (pm.TowId=rpm.TowId and pm.PMId=rpm.PMId) ";
			qSql += " where rpm.dokid=:dDokId and rpm.Kolejnosc=:dKolejnosc";
			fState.add(TSqlDbNamedFactory.createParam("dKolejnosc", pKolejnosc));
		}
		
		return TSqlDbNamedFactory.readIteratorWithRowConv(pSqlDbResource, qSql, fState, null, pWantRelease);
	}
	
	/**
	 * Builds the text stored under TypDanych 4. For example, instance 3, lot 42 and a time whose
	 * getTime() is 1000 ms give "MM;42;1000;3". szukajPowiazaniaMm matches this text exactly, so
	 * any change to the format stops finding keys that are already stored.
	 */
	private static String createLinkKey(int pInstanceId, int pLotId, IDateTime pDateTimePrefix) {
		//MM ; LOTID ; DateTime ; InstanceId
		String result = "MM;"+Integer.toString(pLotId) + ";" + Long.toString(pDateTimePrefix.getTime().getTime()) + ";" + Integer.toString(pInstanceId);
		return result;
	}
	
	/**
	 * Reverses createLinkKey: it returns null unless the text splits into exactly four parts with
	 * "MM" first (any case). Only LotId and CreationTime are put in the result; the fourth part,
	 * the instance id, is not read back. For example, "MM;42;1000;3" gives LotId 42 and
	 * CreationTime new Date(1000). Non-numeric parts throw NumberFormatException.
	 */
	private static UdrStruct decodeLinkKey(String pLinkKey) {
		TBasicUdrStruct tRet = new TBasicUdrStruct();
		String[] spl = pLinkKey.split("[;]");
		if(spl.length != 4)
			return null;
		if(!spl[0].equalsIgnoreCase("MM"))
			return null;
		tRet.addIntegerValue("LotId", Integer.parseInt(spl[1]));
		tRet.addDateValue("CreationTime", new Date(Long.parseLong(spl[2])));
		return tRet;
	}

	/**
	 * Saves one text detail of a lot in SzczegPrtMag under the given TypDanych, through
	 * Pcm72SzczegPrtMag.store with true as its first argument.
	 */
	public static void zapiszSzczegolyPartii(ISqlDbResource pSqlDbResource, Integer pPMId, Integer pTowId, 
			int pTypDanych, String pTekst, boolean pWantRelease) throws Exception{
		try{
			Pcm72SzczegPrtMag tSPM = new Pcm72SzczegPrtMag();
			tSPM.setPMId(pPMId);
			tSPM.setTowId(pTowId);
			tSPM.setTypDanych(pTypDanych);
			tSPM.setTekst(pTekst);
			tSPM.store(true, pSqlDbResource, false);
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	
	/**
	 * Stores the link key under TypDanych 4, the type that szukajPowiazaniaMm and
	 * czytajPowiazanieMm query and that wczytajListeWgCzasuDlaMag reads back as LinkKey.
	 */
	public static void zapiszPowiazanieMm(ISqlDbResource pSqlDbResource, Integer pPMId, Integer pTowId, 
			int pInstanceId, int pLotId, IDateTime pDateTimePrefix, boolean pWantRelease) throws Exception{
		try{
			String lKey = createLinkKey(pInstanceId, pLotId, pDateTimePrefix);
			Pcm72SzczegPrtMag tSPM = new Pcm72SzczegPrtMag();
			tSPM.setPMId(pPMId);
			tSPM.setTowId(pTowId);
			tSPM.setTypDanych(4);
			tSPM.setTekst(lKey);
			tSPM.store(true, pSqlDbResource, false);
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	/**
	 * Rebuilds the key from the same inputs and looks for that exact text under TypDanych 4 for
	 * the item. It returns the linked PMId, or -1 when no such detail row exists.
	 */
	public static int szukajPowiazaniaMm(ISqlDbResource pSqlDbResource, int pTowId, int pInstanceId, int pLotId, IDateTime pDateTimePrefix, boolean pWantRelease) throws Exception{
		try{
			int RetPmId = -1;
			String lKey = createLinkKey(pInstanceId, pLotId, pDateTimePrefix);
			String sql = "select * from SzczegPrtMag where TowId = :dTowId and Tekst = :dTekst and TypDanych = :dTypDanych";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			fState.add(TSqlDbNamedFactory.createParam("dTypDanych", 4));
			fState.add(TSqlDbNamedFactory.createParam("dTekst", lKey));
			UdrStruct lUdrStructPRMag = TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sql, fState, null, false);
			if(lUdrStructPRMag != null) {
				RetPmId = UdrFactory.getKeyIdAsInt(lUdrStructPRMag.getFieldObjectValue("PMId"));
			}
			return RetPmId;
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	/**
	 * The reverse lookup: it reads the lot's TypDanych 4 text and decodes it. The result is null
	 * both when no row exists and when the stored text is not a well-formed key.
	 */
	public static UdrStruct czytajPowiazanieMm(ISqlDbResource pSqlDbResource, int pTowId, int pPMId, boolean pWantRelease) throws Exception{
		try{
			UdrStruct RetUdrStRec = null;
			String sql = "select * from SzczegPrtMag where TowId = :dTowId and PMId = :dPMId and TypDanych = :dTypDanych";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			fState.add(TSqlDbNamedFactory.createParam("dPMId", pPMId));
			fState.add(TSqlDbNamedFactory.createParam("dTypDanych", 4));
			UdrStruct lUdrStructPRMag = TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sql, fState, null, false);
			if(lUdrStructPRMag != null) {
				String lKey = lUdrStructPRMag.getFieldStringValue("Tekst");
				RetUdrStRec = decodeLinkKey(lKey);
			}
			return RetUdrStRec;
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	
	/**
	 * Reads one lot by item and PMId, newest Data and KolejnyWDniu first, through
	 * readStructWithRowConv rather than the or-null variant. The row is wrapped, so only the
	 * columns listed in updateStructure are kept.
	 */
	public static Pcm72PrtMag wczytaj(ISqlDbResource pSqlDbResource, int pTowId, int pPMId, boolean pWantRelease) throws Exception{
		try{
			String sql = "select * from PrtMag where PMId = :dPMId and TowId = :dTowId order by Data desc, KolejnyWDniu desc";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			fState.add(TSqlDbNamedFactory.createParam("dPMId", pPMId));
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			return new Pcm72PrtMag(TSqlDbNamedFactory.readStructWithRowConv(pSqlDbResource, sql, fState, null, "", false));
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	/**
	 * Same query as wczytaj, but the struct is returned unwrapped, so it keeps every selected
	 * column, including any that updateStructure would leave out.
	 */
	public static UdrStruct wczytajUdr(ISqlDbResource pSqlDbResource, int pTowId, int pPMId, boolean pWantRelease) throws Exception{
		try{
			String sql = "select * from PrtMag where PMId = :dPMId and TowId = :dTowId order by Data desc, KolejnyWDniu desc";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			fState.add(TSqlDbNamedFactory.createParam("dPMId", pPMId));
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			return TSqlDbNamedFactory.readStructWithRowConv(pSqlDbResource, sql, fState, null, "", false);
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	
	/**
	 * Returns the highest PmId used for the item, or 0 when the item has no lots, because MAX over
	 * no rows yields NULL and the null check leaves the default.
	 */
	public static int wczytajMaxPmId(ISqlDbResource pSqlDbResource, int pTowId, boolean pWantRelease) throws Exception{
		try{
			String sql = "select max(PmId) as maxpmid from PrtMag where TowId = :dTowId";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			UdrStruct lUdrStructPRMag = TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sql, fState, null, false);
			int Ret_maxpmid = 0;
			if((lUdrStructPRMag != null) && (lUdrStructPRMag.getFieldObjectValue("maxpmid") != null))
				Ret_maxpmid = lUdrStructPRMag.getFieldIntegerValue("maxpmid");
			return Ret_maxpmid;
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	
	/**
	 * Returns the lot's remaining quantity as an INumber. It throws ESqlDbException, with the PMId
	 * and towId in the message, when no row matches, so callers never get null here.
	 */
	public static INumber wczytajPozostalo(ISqlDbResource pSqlDbResource, Integer pPMId, Integer pTowId, boolean pWantRelease) throws ESqlDbException, UdrException {
		try {
			String sqlCmd = " SELECT Pozostalo FROM PrtMag WHERE PmId = :dPmId AND TowId=:dTowId ";
	        ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();		
	        fState.add(TSqlDbNamedFactory.createParam("dPmId", pPMId));
	        fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
	        UdrStruct lUdrStructRec = TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, sqlCmd, fState, null, false);
	        if (lUdrStructRec != null)
	            return TNumbersFactory.createNumber(lUdrStructRec.getFieldBigDecimalValue("Pozostalo"));
	        else
	            throw new ESqlDbException("Nie znaleziono partii o PMId=" + pPMId+" towId= " +pTowId);	
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	/**
	 * Adds pIlosc to the current Pozostalo in Java and writes the sum back; a negative pIlosc
	 * lowers it. Example: stored 7 and pIlosc 3 give 10. The read and the write are two separate
	 * statements. A missing lot throws from wczytajPozostalo before any update runs.
	 */
	public static void updatePozostalo(ISqlDbResource pSqlDbResource,INumber pIlosc, Integer pPMId, Integer pTowId, boolean pWantRelease) throws Exception {
		try {
			INumber lPozostalo = wczytajPozostalo(pSqlDbResource, pPMId, pTowId, false);
			String sqlCmd = " UPDATE PRTMAG set zmiana=GETDATE(), pozostalo= :dIlosc   WHERE  PmId = :dPmId AND TowId=:dTowId ";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();		
			fState.add(TSqlDbNamedFactory.createParam("dPmId", pPMId));
			fState.add(TSqlDbNamedFactory.createParam("dTowId", pTowId));
			fState.add(TSqlDbNamedFactory.createParam("dIlosc", pIlosc.add(lPozostalo)));
			TSqlDbNamedFactory.write(pSqlDbResource, sqlCmd, fState, "", false);
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	/**
	 * Scans the ProfilePrtMag configuration for names shaped like one leading character, a profile
	 * id, "_", then the parameter name. Only PartieWOkresieOtwartym entries count: value "1" adds
	 * the id to the list, any other value increments lNieSilneCount. Example:
	 * "X12_PartieWOkresieOtwartym" = "1" yields id 12. A non-numeric id throws, and the error is
	 * rethrown as Exception.
	 */
	public static int[] wczytajIdProfiluSilnego(ISqlDbResource pSqlDbResource, boolean pWantRelease) throws Exception {
		int[] fProfileIds = new int[0];
		try {
			int lNieSilneCount = 0;
			ArrayList<Integer> lIdSilnie = new ArrayList<Integer>(); 
			UdrClosableIterator fIter = Pcm72Konfig.wczytajParametry(pSqlDbResource, "ProfilePrtMag", false);
			while(fIter.next()) {
				Pcm72Konfig fKonfig = new Pcm72Konfig(fIter.getCurrentValue());
				int fDelimPos = fKonfig.getParNazwa().indexOf("_");
				// Names with no underscore, or with one at position 0, are skipped entirely and
				// count neither way.
				if(fDelimPos > 0) {
					String fIdProfiluStr = fKonfig.getParNazwa().substring(1, fDelimPos);
					String fParName = fKonfig.getParNazwa().substring(fDelimPos+1);
					if(fParName.equalsIgnoreCase("PartieWOkresieOtwartym")) {
						if(fKonfig.getParWartosc().equalsIgnoreCase("1")) {
							lIdSilnie.add(Integer.parseInt(fIdProfiluStr));
							continue;
						}
						lNieSilneCount++;
					}
				}
			}
			fIter.close();
			// wszystkie profile silne - brak filtrowania
			if((lNieSilneCount == 0) && (lIdSilnie.size() > 0))
				return null;
			fProfileIds = new int[lIdSilnie.size()];
			for(int i=0; i< lIdSilnie.size(); i++)
				fProfileIds[i] = lIdSilnie.get(i);
			return fProfileIds;
		} catch (Throwable e) {
			throw new Exception(e.getMessage(),e);
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	/**
	 * Wraps a row iterator and enriches every row on each getCurrentValue call. A well-formed
	 * LinkKey adds MmLotId and MmCreationTime, and Describe1 to Describe4 are also gathered into a
	 * nested SzczegPrt struct. A missing or malformed key adds nothing. next and close go straight
	 * to the wrapped iterator, and getSql reports an empty string.
	 */
	private static class TListaPartiiIter implements UdrClosableIterator {
		
		private UdrClosableIterator locSrc=null;
		
		public TListaPartiiIter(UdrClosableIterator pIter) {
			locSrc = pIter;
		}

		@Override
		public void close() {
			locSrc.close();

		}

		@Override
		public UdrStruct getCurrentValue() throws UdrException {
			TBasicUdrStruct fUdrStruct = UdrFactory.asBasicUdrStruct(locSrc.getCurrentValue());
			// hasField is checked first because rows from other queries may not carry a LinkKey
			// column at all.
			if(fUdrStruct.hasField("LinkKey") && fUdrStruct.getFieldObjectValue("LinkKey")!= null) {
				String fKey = fUdrStruct.getFieldStringValue("LinkKey");
				UdrStruct fUdrStructMmLink = decodeLinkKey(fKey);
				if(fUdrStructMmLink != null) {
					fUdrStruct.addIntegerValue("MmLotId", fUdrStructMmLink.getFieldIntegerValue("LotId"));
					fUdrStruct.addDateValue("MmCreationTime", fUdrStructMmLink.getFieldDateValue("CreationTime"));
				}
			}
			// The Describe values are added to the nested struct without being removed from the
			// top level, so they appear in both places.
			TBasicUdrStruct tSzczegPrt = new TBasicUdrStruct();
			tSzczegPrt.addStringValue("Describe1", fUdrStruct.getFieldStringValue("Describe1"));
			tSzczegPrt.addStringValue("Describe2", fUdrStruct.getFieldStringValue("Describe2"));
			tSzczegPrt.addStringValue("Describe3", fUdrStruct.getFieldStringValue("Describe3"));
			tSzczegPrt.addStringValue("Describe4", fUdrStruct.getFieldStringValue("Describe4"));
			fUdrStruct.addStructValue("SzczegPrt", tSzczegPrt);
			return fUdrStruct;
		}

		@Override
		public boolean next() throws UdrException {
			return locSrc.next();
		}

		@Override
		public String getSql() {
			return "";
		}
	}
	
	/**
	 * Returns an iterator over the warehouse's lots changed after pOdCzasu, in Zmiana order. Each
	 * row is enriched with subquery columns and then passed through TListaPartiiIter. When strong
	 * profiles are configured, only items whose ObslugaPartii is among them are listed. An empty
	 * profile array returns an empty iterator without querying. CzyDokImportowany is 1 when the
	 * newest Znaczenie 1 document of the lot has one of the listed TypDok values, and NULL
	 * otherwise.
	 */
	public static UdrClosableIterator wczytajListeWgCzasuDlaMag(ISqlDbResource pSqlDbResource, int pMagId, IDateTime pOdCzasu, boolean pWantRelease) throws Exception {
		try {
			String towidSQLStatement = "";
			int[] fIdSilnie = wczytajIdProfiluSilnego(pSqlDbResource, false);
			if(fIdSilnie != null) {
				if(fIdSilnie.length == 0) {
					return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[] {});
				} else {
					String fWhereKlauzula = ""; 
					String fFilterEmpty = "";
					for(int i =0; i< fIdSilnie.length; i++) {
						if(i>0)
							fWhereKlauzula += ",";
						int fId = fIdSilnie[i];
						fWhereKlauzula += Integer.toString(fId);
						// Profile id 0 also admits items whose ObslugaPartii is NULL. Example: ids
						// [0, 3] give "t.ObslugaPartii in (0,3) OR t.ObslugaPartii IS NULL".
						if(fId == 0)
							fFilterEmpty = " OR t.ObslugaPartii IS NULL ";
					}	
						
					towidSQLStatement = " and pm.TowId in (select TowId from Towar t where t.ObslugaPartii in ("+fWhereKlauzula+")" + fFilterEmpty +  ") ";
				}
			}
			
			String qFetchAllRecordsSql = "select pm.*, "+
					" (select DokId from RozPrtMag rpm where rpm.TowId=pm.towid and rpm.PMId = pm.pmid and Znaczenie=1) as DokId,"+ 
					" (select Kolejnosc from RozPrtMag rpm where rpm.TowId=pm.towid and rpm.PMId = pm.pmid and Znaczenie=1) as Kolejnosc,"+ 
					" (select IloscPrt from RozPrtMag rpm where rpm.TowId=pm.towid and rpm.PMId = pm.pmid and znaczenie=1) as IloscPrt,"+ 
					" (select 1 from RozPrtMag rpm where rpm.TowId=pm.towid and rpm.PMId = pm.pmid and znaczenie=2) as PartiaWDrodze,"+ 
					" (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=1) as DataProd,"+
					" (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=2) as SeriaProd,"+
					" (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=4) as LinkKey,"+
					" (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=101) as Describe1,"+
					" (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=102) as Describe2,"+
					" (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=103) as Describe3,"+
					" (select Tekst from SzczegPrtMag spm where spm.TowId = pm.TowId and spm.PmId = pm.PmId and spm.TypDanych=104) as Describe4,"+						
					//czy partia pochodzi z dokumentu jednego z podanych typow
					" (select 1 from Dok d where d.DokId = (select max(DokId) from RozPrtMag rpm where rpm.TowId=pm.towid and rpm.PMId=pm.pmid and Znaczenie=1) and d.TypDok in ("+
					Integer.toString(3) + "," +
					Integer.toString(2) + "," +
					Integer.toString(9) + "," +
					Integer.toString(16) + "))" + 
					" as CzyDokImportowany"+					
					" from PrtMag pm where MagId = :dMagId and pm.Zmiana>:dOdCzasu "+
					towidSQLStatement +
					" order by pm.Zmiana";
			ArrayList<ISqlDbStatementNamedParam> fState = TSqlDbNamedFactory.createEmptyParamList();
			fState.add(TSqlDbNamedFactory.createParam("dMagId", pMagId));
			fState.add(TSqlDbNamedFactory.createParam("dOdCzasu", pOdCzasu));
			UdrClosableIterator tlocSrcIterator = TSqlDbNamedFactory.readIteratorWithRowConv(pSqlDbResource, qFetchAllRecordsSql, fState, null, pWantRelease);
			pWantRelease = false;
			return new TListaPartiiIter(tlocSrcIterator);
		} finally {
			// The returned iterator releases the resource itself when closed; here it is released
			// only when no such iterator was made.
			if(pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	
	/**
	 * With pCheckExits, the method looks for a row with this PMId and TowId and updates it if
	 * found, or else inserts it while skipping the identity fields. Without the check it always
	 * inserts. A null PMId skips the lookup and goes straight to insert. The change flag is
	 * cleared only after the write returns, so an exception leaves the object marked as changed.
	 */
	public void store(boolean pCheckExits, ISqlDbResource pSqlDbResource, boolean pWantRelease) throws ESqlDbException {
		try {
			if(pCheckExits) {
				// The same params list serves both the existence lookup and the update, so its
				// field names must cover the dPMId and dTowId placeholders.
				ArrayList<UdrStruct> params=prepareParams(false);
				String SQL_GET_IDS = "select PMId from " + tblName + " where PMId = :dPMId and TowId = :dTowId";
				boolean recordExists = false;
				if((getPMId() != null) && (TSqlDbNamedFactory.readStructOrNullWithRowConv(pSqlDbResource, SQL_GET_IDS, params, null, false) != null))
					recordExists = true;
				
				if(recordExists)											
					TSqlDbNamedFactory.write(pSqlDbResource, prepareUpdateSql(true, tblName, idFlds, getDateFlds), params, "", false);
				else
					TSqlDbNamedFactory.write(pSqlDbResource, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "", false);
			} else {
				TSqlDbNamedFactory.write(pSqlDbResource, prepareInsertSqlSkipIdentityFields(tblName, getDateFlds, idFlds), prepareParams(false), "", false);
			}
			
			super.clearChangeFlag();
		} finally {
			if (pWantRelease)
				pSqlDbResource.release();
		}
	}
	
	/**
	 * Exposes the current field map as a struct; the false argument is passed through to toUdr
	 * unchanged.
	 */
	public UdrStruct asUdr() {
		return super.toUdr(false);
	}

	@Override
	public Object clone() {
        Pcm72PrtMag res = new Pcm72PrtMag();
        super.copyTo(res.elements);
        return res;
    }
}
