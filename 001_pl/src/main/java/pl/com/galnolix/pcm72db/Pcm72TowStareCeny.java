/*
 * Keeps an item's earlier prices, together with the locHarmId schedule id and a central or
 * non-central marker, and persists them as one semicolon-separated note through Pcm72Notatki under
 * the kolnotStareCeny order number. zakodujTekstNotatki and dekodujTekstNotatki convert between
 * the fields and that text, while wczytajStareCeny, zapiszStareCeny and usunStareCeny read, write
 * and delete the note. zapamietajCenyAktualne copies the item's four current prices from
 * Pcm72Towar into the fields, and aktualizujCenyTowaruWTransakcji writes given prices back to the
 * item.
 */
package pl.com.galnolix.pcm72db;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pcm72TowStareCeny {
	/**
	 * A value of -1 means no schedule; any value of 0 or more makes czyTrwaPromocja true and lets
	 * the note be encoded.
	 */
	private int locHarmId;
	private boolean locCentrHarm;
	private INumber locCenaDet;
	private INumber locCenaHurt;
	private INumber locCenaDod;
	private INumber locCenaNoc;
	
	public boolean czyTrwaPromocja() {
		if (locHarmId >= 0) return true;
		else return false;
	}
	
	public boolean czyPromocjaCentralna() {
		return locCentrHarm;
	}
	
	public Pcm72TowStareCeny()
	{
		wyczysc();
	}
	
	/**
	 * Resets the fields to the no-schedule state: locHarmId -1, not central, and all four prices
	 * zero.
	 */
	public void wyczysc() {
		locHarmId = -1;
		locCentrHarm = false;
		locCenaDet = TNumbersFactory.ZERO;
		locCenaHurt = TNumbersFactory.ZERO;
		locCenaDod = TNumbersFactory.ZERO;
		locCenaNoc = TNumbersFactory.ZERO;
	}
	
	public void setCenaDet(INumber pCenaDet)
	{
		locCenaDet = pCenaDet;
	}

	public void setCenaHurt(INumber pCenaHurt)
	{
		locCenaHurt = pCenaHurt;
	}

	public void setCenaDod(INumber pCenaDod)
	{
		locCenaDod = pCenaDod;
	}

	public void setCenaNoc(INumber pCenaNoc)
	{
		locCenaNoc = pCenaNoc;
	}

	public String zakodujTekstNotatki() {
		String lWynik = "";
		// With no schedule the result is empty, so the saved note is blank and wczytajStareCeny
		// later returns false for it. Example: id 12 and central give 12;C; followed by the four
		// prices, each formatted with the 0.0000 pattern and separated by semicolons.
		if (locHarmId < 0) return lWynik;
		lWynik += locHarmId; lWynik += ";";
		if (locCentrHarm) lWynik += "C";
		else lWynik += "S";
		lWynik += ";";
		//	Ceny zapisywane z 4 miejscami po przecinku
		lWynik += locCenaDet.toStringFormatted("0.0000"); lWynik += ";";
		lWynik += locCenaHurt.toStringFormatted("0.0000"); lWynik += ";";
		lWynik += locCenaDod.toStringFormatted("0.0000"); lWynik += ";";
		lWynik += locCenaNoc.toStringFormatted("0.0000");
		return lWynik;
	}

	// Odtworzy harmId i czy centralna promocja na podstawie zawartości
	// notatki z cenami
	public boolean dekodujTekstNotatki(String pTekst) throws Exception {
		try{
			// Fields are read by position, and a short text leaves the later fields as they were:
			// 7;S sets only the id and leaves all prices unchanged. Any second token other than C
			// (in any case) leaves locCentrHarm untouched. A non-numeric first token, including an
			// empty text, makes parseInt throw, and the error is rethrown wrapped in Exception.
			String[] lTokens = pTekst.split("[;]");
			if (lTokens.length > 0)
				locHarmId = Integer.parseInt(lTokens[0]);
			if (lTokens.length > 1)
				if (lTokens[1].equalsIgnoreCase("C")) locCentrHarm = true;
			if (lTokens.length > 2)
				locCenaDet = TNumbersFactory.createNumber(lTokens[2]);
			if (lTokens.length > 3)
				locCenaHurt = TNumbersFactory.createNumber(lTokens[3]);
			if (lTokens.length > 4)
				locCenaDod = TNumbersFactory.createNumber(lTokens[4]);
			if (lTokens.length > 5)
				locCenaNoc = TNumbersFactory.createNumber(lTokens[5]);
		}
		catch(Throwable lThrow){
			throw new Exception(lThrow.getMessage(), lThrow);
		}
		return czyTrwaPromocja();
	}
	
	// Wczyta stare ceny z notatki
	public boolean wczytajStareCeny(
			ISqlDbResource pResource, 
			int pTowId,
			boolean pReleaseResource) throws Exception {
		// The fields are cleared first, so any field missing from the note reads as the
		// no-schedule default.
		wyczysc();
		try{
			Pcm72Notatki lNotatki = new Pcm72Notatki();
			lNotatki.read(pResource, pTowId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStareCeny.getWartosc(), pReleaseResource);
			String lTekst = lNotatki.getTekst();
			// A blank note means no old prices are stored, so the method returns false without
			// parsing.
			if (lTekst.trim().length() == 0) return false;
			return dekodujTekstNotatki(lTekst);
		}
		catch(Throwable lThrow){
			throw new Exception("B\u0142\u0105d odczytu starych cen towaru", lThrow);
		}
	}
	
	// Zapisze stare ceny w notatce
	public void zapiszStareCeny(
			ISqlDbResource pResource, 
			int pTowId,
			boolean pReleaseResource) throws Exception {
		try{
			Pcm72Notatki lNotatki = new Pcm72Notatki();
			lNotatki.setTowId(pTowId);
			lNotatki.setKolejnosc(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStareCeny.getWartosc());
			lNotatki.setTekst(zakodujTekstNotatki());
			lNotatki.store(true, pResource, pReleaseResource);
		}
		catch(Throwable lThrow){
			throw new Exception("B\u0142\u0105d zapisu starych cen towaru", lThrow);
		}
	}

	// Usunie stare ceny z notatki
	public void usunStareCeny(
			ISqlDbResource pResource, 
			int pTowId,
			boolean pReleaseResource) throws Exception{
		try{
			Pcm72Notatki.delete(pResource, pTowId, Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStareCeny.getWartosc(), pReleaseResource);
		}
		catch(Throwable lThrow){
			throw new Exception("B\u0142\u0105d usuni\u0119cia starych cen towaru", lThrow);
		}
	}
	
	// Aktualizuje ceny towaru o wskazanym identyfikatorze
	public void aktualizujCenyTowaruWTransakcji(ISqlDbResource pResource, int pTowId, INumber pCenaDet,
			INumber pCenaHurt, INumber pCenaDod, INumber pCenaNoc, boolean pFlagaTransakcji,
			boolean pReleaseResource)
					throws Exception {
		try{
			Pcm72Towar lTowar = new Pcm72Towar(pFlagaTransakcji);
			// The read passes false and keeps the resource open, so the same resource serves the
			// following store, which releases it only when pReleaseResource is true.
			lTowar.read(pTowId, pResource, false);
			lTowar.setCenaDet(pCenaDet);
			lTowar.setCenaHurt(pCenaHurt);
			lTowar.setCenaDod(pCenaDod);
			lTowar.setCenaNoc(pCenaNoc);
			//				Update
			lTowar.store(true, pResource, pReleaseResource);
		}
		catch(Throwable lThrow){
			throw new Exception("B\u0142\u0105d aktualizacji cen towaru", lThrow);
		}
	}
	
	public void zapamietajCenyAktualne(
			ISqlDbResource pResource, 
			int pTowId,
			boolean pFlagaTransakcji,
			boolean pReleaseResource) throws Exception {
		try{
			Pcm72Towar lTowar = new Pcm72Towar(pFlagaTransakcji);
			lTowar.read(pTowId, pResource, pReleaseResource);
			// Only the four prices are replaced; locHarmId and locCentrHarm keep their values.
			locCenaDet = lTowar.getCenaDet();
			locCenaHurt = lTowar.getCenaHurt();
			locCenaDod = lTowar.getCenaDod();
			locCenaNoc = lTowar.getCenaNoc();
		}
		catch(Throwable lThrow){
			throw new Exception("B\u0142\u0105d aktualizacji cen towaru", lThrow);
		}		
	}
}
