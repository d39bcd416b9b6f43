/*
 * Holds per-document-type replication switches read from configuration and answers whether a given
 * type should be replicated. wczytajKonfig fills the map only when the main option is 1. Until it
 * has run, or while that option is off, every type is replicated. czyReplikowacTypDok folds
 * related types onto one configuration key before the lookup.
 */
package pl.com.galnolix.pcm72db;

import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72KonfigReplTypDok {

	private HashMap<Integer, Boolean> locTypDokMap = null;
	private boolean locCzyWlaczone = false;
	
	public Pcm72KonfigReplTypDok() {
		locTypDokMap = new HashMap<>();
		locCzyWlaczone = false;
	}
	
	/**
	 * Both fields are reset before reading, so a disabled option or a failure part-way leaves the
	 * earlier settings gone. Each parameter name loses its first six characters and the rest must
	 * parse as a type number. A value of 1, ignoring case, means replicate.
	 */
	public void wczytajKonfig(ISqlDbResource mainResource, boolean releaseMainResource) throws Exception {
		try {
			locTypDokMap.clear();
			locCzyWlaczone = false;
			Pcm72Konfig locKonfigWyborReplTyp = Pcm72Konfig.wczytaj(mainResource, "PoleceniaZCentrali", "WyborWSklepieReplikowanychTypowDok", false);
			if (locKonfigWyborReplTyp.getParWartosc().equalsIgnoreCase("1")) {
				locCzyWlaczone = true;
				UdrClosableIterator locSqlIter = Pcm72Konfig.wczytajParametry(mainResource, "ReplDok", false);
				while (locSqlIter.next()) {
					UdrStruct locStruct = locSqlIter.getCurrentValue();
					String locParNazwa = locStruct.getFieldStringValue("ParNazwa");
					String locParWartosc = locStruct.getFieldStringValue("ParWartosc");
					int locTypDok = Integer.parseInt(locParNazwa.substring(6)); 
					locTypDokMap.put(new Integer(locTypDok), locParWartosc.equalsIgnoreCase("1") ? Boolean.TRUE : Boolean.FALSE);
				}
				locSqlIter.close();
			}
		} catch (Throwable ex) {
			throw new Exception(ex.getMessage(), ex);
		} finally {
			if (releaseMainResource)
				mainResource.release();
		}
	}

	public boolean czyWlaczone() {
		return locCzyWlaczone;
	}
	
	public boolean czyReplikowacTypDok(int typDok) {
		// Example: type 41 is looked up under 33, and 97 under 56.
		if (!locCzyWlaczone)
			return true;
		
		// ujednolicenie pokrewnych typow dok. do jednego wpisu w konfiguracji
		if (typDok == 68)
			typDok = 69;
		else if (typDok == 29)
			typDok = 2;
		else if (typDok == 39)
			typDok = 31;
		else if (typDok == 46)
			typDok = 45;
		else if (typDok == 42 || typDok == 41)
			typDok = 33;
		else if (typDok == 35)
			typDok = 34;
		else if (typDok == 38)
			typDok = 37;
		else if (typDok == 12)
			typDok = 11;
		else if (typDok == 57 || typDok == 58 || typDok == 94 || typDok == 95 || typDok == 96 || typDok == 97 || typDok == 98)
			typDok = 56;
		
		Boolean locReplTypDok = locTypDokMap.get(new Integer(typDok));
		if (locReplTypDok != null)
			return locReplTypDok.booleanValue();
		else  // brak typu dok. w konfiguracji - replikujemy taki typ
			return true;
	}
	
	public boolean czyOgraniczeniaTylkoNaDokFinansowe() {
		// Returns false as soon as some type is switched off and is not among the thirteen codes
		// listed below; otherwise it returns true. Example: 31 off and 33 on gives true, while 2
		// off gives false.
		boolean locResult = true; // domyslne zwracanie wartosci (gdy nie wlaczono opcji, gdy brak jakiejkolwiek opcji....)
		if (locCzyWlaczone) {
			HashMap<Integer, Integer> locProdMagDokMap = new HashMap<Integer, Integer>();
			int[] locProdMagDoc = new int[] {31, 36, 32, 37, 34, 33, 40, 39, -1, -2, 59, 54, 51};
			for (int locPDMDIdx = 0; locPDMDIdx < locProdMagDoc.length; locPDMDIdx++)
				locProdMagDokMap.put(new Integer(locProdMagDoc[locPDMDIdx]), new Integer(0));
			
			Iterator<Integer> locTypDokIter = locTypDokMap.keySet().iterator();
			while (locTypDokIter.hasNext()) {
				Integer locTypDok = locTypDokIter.next();
				Boolean locIsTypDokSelected = locTypDokMap.get(new Integer(locTypDok.intValue()));
				if (locIsTypDokSelected == null)
					locIsTypDokSelected = true;
				if (!locIsTypDokSelected.booleanValue() && !locProdMagDokMap.containsKey(locTypDok)) {
					locResult = false;
					break;
				}
			}
		}
		return locResult;
	}
	
}
