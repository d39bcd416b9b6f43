/*
 * Builds a receipt in memory and writes it with all its child rows in one insert call. Items go
 * into a list and currency totals into a map keyed by currency id; loyalty points are gathered in
 * the dane holder in one of two modes. Account mode is set by przygotujRozbiciePunktowDlaKont and
 * yields rule rows with item details. The other mode comes from przygotujRozbiciePunktow and
 * yields per-type point rows. All of these must be added before insert, which stores the header
 * first so getParId can be stamped on every child row.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import pl.com.galnolix.pcm72dataexchange.TPcmZapisPunktowLojalnosciowych121;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72ParagonWrite extends Pcm72Paragon {
	/**
	 * Holds loyalty data gathered before insert. isObslugaKont chooses which points branch insert
	 * runs, and totalLoyaltyPts starts at ZERO so later adds can accumulate.
	 */
	static class TDaneDoZapisuDokumentu {
		boolean isObslugaKont = false;
		ArrayList<Pcm72ParPunkty> parPunkty;
		Integer kontoId=null;
		INumber totalLoyaltyPts=null;
		ArrayList<Pcm72RegulaPar> regPar;
		boolean czyZmianaPkt = false;

		
		public TDaneDoZapisuDokumentu() {
			parPunkty = new ArrayList<>();
			regPar = new ArrayList<>();
			totalLoyaltyPts = TNumbersFactory.ZERO;
		}
	}
	
	private TDaneDoZapisuDokumentu dane = new TDaneDoZapisuDokumentu();
	private LinkedList<Pcm72PozPar> items;
	private HashMap<Integer,Pcm72ParWaluta> currencys;
	
	/**
	 * Finds one receipt by register id, feature string and calendar day, using the half-open
	 * window from the day's start to the next day's start. For example, a time of 14:30 searches
	 * from that midnight up to the following midnight. Returns null when no row matches or when
	 * anything is thrown, and releases rs afterwards whenever doZwolnienia is set.
	 */
	public static Pcm72ParagonWrite szukajWgCechyParKasaIdData(ISqlDbResource rs,int kID,String cechPar,IDateTime data,boolean doZwolnienia){
		Pcm72ParagonWrite ret = null;
		try{
		String sql = "select * from Paragon where KasaId = :dKasaId and DataCzas >= :dData1 and DataCzas < :dData2 and CechyPar = :dCechyPar";
		ArrayList<ISqlDbStatementNamedParam> param =TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dData1",data.asDateOnly()));
			// The day is added to a duplicate so that the lower bound stays at the day's start.
			IDateTime data2 = data.asDateOnly().duplicate();
			data2.addDays(1);
			param.add(TSqlDbNamedFactory.createParam("dData2",data2));
			param.add(TSqlDbNamedFactory.createParam("dCechyPar", cechPar));
			param.add(TSqlDbNamedFactory.createParam("dKasaId", kID));
		UdrStruct rr =  TSqlDbNamedFactory.readStructOrNullWithRowConv(rs, sql, param, null, false);
		if (rr!=null)
			ret=new Pcm72ParagonWrite("",rr);
		
		}catch (Throwable t){}
		finally{
			if (doZwolnienia)
				rs.release();
			}
		return ret;
	}
	
	public Pcm72ParagonWrite(String alias) {
		super(alias);
		items = new LinkedList<>();
		currencys = new HashMap<>();
	}
	
	public Pcm72ParagonWrite() {
		items = new LinkedList<>();
		currencys = new HashMap<>();
	}

	public Pcm72ParagonWrite(String alias, UdrStruct rowStruct) {
		super(alias, rowStruct);
		items = new LinkedList<>();
		currencys = new HashMap<>();
	}

	/**
	 * Merges a rule's "points" value into the entry whose type equals pos, or appends a new entry
	 * when none exists. For example, an entry of type 2 holding 5, given points 3, ends at 8.
	 */
	public void przygotujRozbiciePunktow(int pos, UdrStruct regulaPunktOdStruct) throws UdrException {
		Pcm72ParPunkty pp = null;
		INumber amount = TNumbersFactory.createNumber(regulaPunktOdStruct.getFieldBigDecimalValue("points"));
		for (int i = 0; i < dane.parPunkty.size(); i++) {
			if (dane.parPunkty.get(i).getTyp() == pos) {
				pp = dane.parPunkty.get(i);
				pp.setKwota(pp.getKwota().add(amount));
			}
		}
		if (pp == null) {
			pp = new Pcm72ParPunkty();
			pp.setTyp(pos);
			pp.setKwota(amount);
			dane.parPunkty.add(pp);
		}		
	}

	/**
	 * Writes in a fixed order: validation, header, items, currencies, then points. The header
	 * store must come first because every child row takes getParId from it.
	 */
	public void insert(ISqlDbResource rs,boolean doZwolnienia) throws ESqlDbException {
		try{
		if (getKasaId()<=0)
			throw new ESqlDbException("Brak identyfikatora kasy");
		if (getTypPar()<0)
			throw new ESqlDbException("Brak typu dokumentu");
		// The item count is set before the header is stored so the stored row carries it.
		setIloscPoz(items.size());
		store(true,rs, false);
		int lp = 1;
		// Maps each item's receipt item id, as a string, to its Kolejnosc, numbered from 1. Rule
		// detail rows use this map to point at the same position.
		HashMap<String, Integer> itId = new HashMap<>();
		for (Pcm72PozPar poz : items) {
			poz.setParId(getParId());
			poz.setKolejnosc(lp);
			poz.insert(rs);
			itId.put(poz.getReceiptItemId().toString(), lp);
			lp++;
		}		
		for (Pcm72ParWaluta pw : currencys.values()) {
			pw.setParId(getParId());
			pw.insert(rs);
		}
		// Account mode runs only when at least one rule was prepared. Points are credited to the
		// account only if an account id was found and a points-bearing rule set czyZmianaPkt.
		if (dane.isObslugaKont&&dane.regPar.size()>0){
			for (Pcm72RegulaPar dr : dane.regPar) {
				dr.setParId(getParId());
				dr.store(true, rs, false);	
				for (Pcm72RegulaPozParSzczeg pp : dr.getPozParSzczegList()) {
					pp.setParId(getParId());
					pp.setKolejnosc(itId.get(pp.getReceiptItemId().toString()));
					pp.setKolejnoscRegulaPar(dr.getKolejnosc());
					pp.setRegulaId(dr.getRegulaId());
					//Dodac reguly
					pp.store(true, rs, false);	
				}
			}
			if (dane.kontoId!=null&&dane.czyZmianaPkt){
				Pcm72KontoLoj.dodajPunkty(rs,dane.kontoId, dane.totalLoyaltyPts, false);
				this.updateZmianaPkt(rs, getParId(), false);
			}
		}else if (!dane.isObslugaKont&&dane.parPunkty.size()>0){
			INumber amount=(TNumbersFactory.ZERO);
			for (Pcm72ParPunkty pu : dane.parPunkty) {
				amount = amount.add(pu.getKwota());
				pu.setParId(getParId());
				pu.setKiedy(getDataCzas().asDateOnly());
				pu.store(true, rs, false);
			}
			if(locKontrId!=-1){
				TPcmLoyalty.addLoyaltyPointsToCustomer(rs, locKontrId, amount,false);
			}
		}
		
		
		clearChangeFlag();		
		}catch (Throwable t){
			t.printStackTrace();
			throw new ESqlDbException(t.getMessage(),t);
		}
		finally{
			if (doZwolnienia)
				rs.release();
		}
	}
	
	/**
	 * Switches to account mode. kontoId is taken from the first call whose struct yields a
	 * non-null AcccountExternalId. Type 0, and type 1 with RuleType 10, add their value to the
	 * total and mark points as changed. Every other type is stored as a rule but not counted, and
	 * each call appends one rule with its detail list.
	 */
	public void przygotujRozbiciePunktowDlaKont(int pos,UdrStruct poz,int POI) throws UdrException{
		this.dane.isObslugaKont = true;
		int _Typ  = poz.getFieldIntegerValue("Type");
		// Integer.valueOf throws NumberFormatException if the field text is not a whole number.
		Integer _AcccountExternalId = (poz.hasField("AcccountExternalId")?Integer.valueOf(poz.getFieldStringValue("AcccountExternalId")):null);
		if (dane.kontoId==null)
			dane.kontoId = _AcccountExternalId;
		
		Pcm72RegulaDok temp = null;
		if (_Typ == 0) {//Accunt points 
			temp = TPcmZapisPunktowLojalnosciowych121.PrepareRegulaDok.asPointsRule(null, poz, pos, POI, _AcccountExternalId, this.getDataCzas());
			this.dane.totalLoyaltyPts = this.dane.totalLoyaltyPts.add(temp.getWartosc());
			this.dane.czyZmianaPkt = true;
		}else if (_Typ == 1 && poz.getFieldIntegerValue("RuleType") == 10) {//Reguła
			temp = TPcmZapisPunktowLojalnosciowych121.PrepareRegulaDok.asFiscalPresent(null, poz, pos, POI, _AcccountExternalId, this.getDataCzas());
			this.dane.totalLoyaltyPts = this.dane.totalLoyaltyPts.add(temp.getWartosc());
			this.dane.czyZmianaPkt = true;
		}else
			temp = TPcmZapisPunktowLojalnosciowych121.PrepareRegulaDok.asPCLRule(null, poz, pos, POI, _AcccountExternalId);
		
		Pcm72RegulaPar para = Pcm72RegulaPar.copyFromRegulaDok(null, temp);
		para.setPozParSzczegList(Pcm72RegulaPozParSzczeg.copyFromRegulaDok(TPcmZapisPunktowLojalnosciowych121.PrepareRegulaPozDokSzczeg.asPozDokSzczegList(poz)));
		this.dane.regPar.add(para);
	}


    /**
     * Keeps one entry per currency id. The rate comes from the first call only, while both amounts
     * are summed; for example, two calls for id 1 with 10 and 5 leave 15.
     */
    public void addCurrency(int currencyId, INumber rate, INumber walAmount, INumber parAmount) {
        Pcm72ParWaluta pw = currencys.get(currencyId);
        if (pw == null) {
            pw = new Pcm72ParWaluta();
            pw.setKurs(rate);
            pw.setWalid(currencyId);
            currencys.put(currencyId, pw);
        }
        pw.addWalKwota(walAmount);
        pw.addParKwota(parAmount);
    }
	
	/**
	 * Synchronises stored currency rows with the map: each row is stored, and rows whose Walid is
	 * no longer in memory are deleted. For example, if the database has 1 and 2 but memory has
	 * only 1, then 1 is stored and 2 is deleted.
	 */
	public void storeParWaluty(ISqlDbResource rs, boolean releaseResource) throws Exception {
		HashMap<Integer, Pcm72ParWaluta> tempMap = new HashMap<>();
		try{
		ArrayList<Pcm72ParWaluta> tempWLista = Pcm72ParWaluta.wczytajDlaPar(rs, getParId(),	false);
		for(int i = 0; i < tempWLista.size(); i++){
			tempMap.put(tempWLista.get(i).getWalid(), tempWLista.get(i));
		}
		for (Pcm72ParWaluta pw : currencys.values()) {
			pw.setParId(getParId());
			pw.store(true, rs, false);	
			tempMap.remove(pw.getWalid());			
		}
		for(Pcm72ParWaluta pwToDelete : tempMap.values()){
			Pcm72ParWaluta.usun(rs, pwToDelete.getParId(), pwToDelete.getWalid(), false);
		}
		}finally{
			if (releaseResource)
				rs.release();
		}
	}
	
	private int locKontrId =-1;//-1 = brak kontrahenta
	public void addItem(Pcm72PozPar poz) {
		items.addLast(poz);
	}
	public void setKontrId(int val) {
		locKontrId = val;
	}
}
