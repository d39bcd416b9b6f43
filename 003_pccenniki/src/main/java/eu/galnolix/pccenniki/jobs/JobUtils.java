package eu.galnolix.pccenniki.jobs;

import eu.galnolix.pcmdb.model.TCennik;

import java.util.Date;
import java.util.List;

public class JobUtils {
	/**
	 * Metoda przechodzi przez wszystkie cenniki z listy przekazanej jako parametr
	 * i szuka najwcześniejszej daty aktywacji.
	 * 
	 * @param cenniki	- lista cenników do przejrzenia
	 * @return			obiekt typu Date z najwcześniejszą datą aktywacji lub null
	 */
	public static Date getLastActivationDateFromCenniki(List<TCennik> cenniki) {
		// The first list entry seeds the result even when its date is null, and later nulls are
		// skipped; an empty list returns null.
		Date lastDate = null;
		for(TCennik cennik : cenniki) {
				// Keeps the earliest date even though the name says last.
				if(lastDate == null)
					lastDate = cennik.getAktywowany();
				else if(cennik.getAktywowany() != null && cennik.getAktywowany().before(lastDate))
					lastDate = cennik.getAktywowany();
		}
		return lastDate;
	}
}
