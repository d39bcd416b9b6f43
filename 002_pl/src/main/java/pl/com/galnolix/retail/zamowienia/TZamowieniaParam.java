/*
 * Holds the generator's parameters, with a default for each set in the constructor. The setters
 * for both analysis dates store a duplicate of the argument. The group ids and the day filter are
 * stored by reference. Each getter returns the stored object itself, so changing the returned date
 * also changes the stored value.
 */
package pl.com.galnolix.retail.zamowienia;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TZamowieniaParam implements IGeneratorZamowien.IParametryGeneratora {
	
	/**
	 * Rows without sales are skipped unless a caller sets this to false.
	 */
	private boolean locCzyPomijacTowaryGdyNieByloSprzedazy = true;
	private IDateTime locKoniecOkresuAnalizy = null;
	private int locNaIleDniWymaganyZapas;
	private IDateTime locPoczatekOkresuAnalizy;
	private IGeneratorZamowien.SposobAnalizyDoZamowienia locSposobAnalizy;
	private UdrIdentifier groupIds[];
	private IGeneratorZamowien.IncludeDays locIncludeDays;

	/**
	 * Package-private, so outside code gets an instance from the factory.
	 */
	TZamowieniaParam() {
		// Both dates start as separate objects from the date factory, so neither getter returns
		// null before its setter is called.
		locPoczatekOkresuAnalizy = TDateTimeFactory.createDateTime();
		locKoniecOkresuAnalizy = TDateTimeFactory.createDateTime();
		locNaIleDniWymaganyZapas = 0;
		locSposobAnalizy = IGeneratorZamowien.SposobAnalizyDoZamowienia.wgRotacjiTowarow;
		// An empty array instead of null, so the data source always receives an array unless
		// setGroupIds passes null.
		groupIds = new UdrIdentifier[0];
		// The default filter includes all seven days.
		locIncludeDays = new TParametryGeneratoraIncludeDays();
		
	}

	/**
	 * Ustaw informacje czy pomijac towary gdy nie bylo sprzedazy
	 * 
	 * @param czyPomijacTowaryGdyNieByloSprzedazy
	 */
	public void setCzyPomijacTowaryGdyNieByloSprzedazy(boolean czyPomijacTowaryGdyNieByloSprzedazy) {
		this.locCzyPomijacTowaryGdyNieByloSprzedazy = czyPomijacTowaryGdyNieByloSprzedazy;
	}

	/**
	 * Sprawdz czy ma pomijac towary gdy nie bylo sprzedazy
	 * 
	 * @return boolean
	 */
	@Override
	public boolean czyPomijacTowaryGdyNieByloSprzedazy() {
		return locCzyPomijacTowaryGdyNieByloSprzedazy;
	}

	/**
	 * Ustaw czas konca analizy
	 * 
	 * @param koniecOkresuAnalizy
	 */
	public void setKoniecOkresuAnalizy(IDateTime koniecOkresuAnalizy) {
		// The stored date is a duplicate, so later changes to the argument do not reach it; a null
		// argument throws a NullPointerException.
		this.locKoniecOkresuAnalizy = koniecOkresuAnalizy.duplicate();
	}

	/**
	 * Pobierz czas konca analizy
	 * 
	 * @return IDateTime
	 */
	@Override
	public IDateTime getKoniecOkresuAnalizy() {
		return locKoniecOkresuAnalizy;
	}

	/**
	 * Ustaw na ile dni wymagany zapas
	 * 
	 * @param naIleDniWymaganyZapas
	 */
	public void setNaIleDniWymaganyZapas(int naIleDniWymaganyZapas) {
		this.locNaIleDniWymaganyZapas = naIleDniWymaganyZapas;
	}

	/**
	 * Pobierz zapotrzebowanie wymagane na ile dni
	 * 
	 * @return
	 */
	@Override
	public int getNaIleDniWymaganyZapas() {
		return locNaIleDniWymaganyZapas;
	}

	/**
	 * Ustaw czas poczatku analizy
	 * 
	 * @param poczatek
	 */
	public void setPoczatekOkresuAnalizy(IDateTime poczatek) {
		// Copied the same way as the end date, and a null argument also throws here.
		this.locPoczatekOkresuAnalizy = poczatek.duplicate();
	}

	/**
	 * Pobierz czas poczatku analizy
	 * 
	 * @return IDateTime
	 */
	@Override
	public IDateTime getPoczatekOkresuAnalizy() {
		return locPoczatekOkresuAnalizy;
	}

	/**
	 * Ustaw sposob analizy
	 * 
	 * @param sposobAnalizy
	 */
	public void setSposobAnalizy(IGeneratorZamowien.SposobAnalizyDoZamowienia sposobAnalizy) {
		this.locSposobAnalizy = sposobAnalizy;
	}

	/**
	 * Pobierz sposob analizy
	 * 
	 * @return SposobAnalizyDoZamowienia
	 */
	@Override
	public IGeneratorZamowien.SposobAnalizyDoZamowienia getSposobAnalizy() {
		return locSposobAnalizy;
	}

	public void setGroupIds(UdrIdentifier groupIds[]) {
		// Stored by reference, so later changes to the caller's array are visible to the
		// generator, and null is accepted.
		this.groupIds = groupIds;
	}

	@Override
	public UdrIdentifier[] getGroupIds() {
		return groupIds;
	}

	public void setIncludeDays(IGeneratorZamowien.IncludeDays includeDays) {
		// Stored by reference without a null check, and the object is passed to the data source
		// unchanged.
		locIncludeDays = includeDays;
	}

	@Override
	public IGeneratorZamowien.IncludeDays getIncludeDays() {
		return locIncludeDays;
	}

	/**
	 * A day filter with all seven days included by default; each setter changes one day.
	 */
	static class TParametryGeneratoraIncludeDays implements IGeneratorZamowien.IncludeDays {
		private boolean isIncludeMonday = true;
		private boolean isIncludeTuesday = true;
		private boolean isIncludeWednesday = true;
		private boolean isIncludeThursday = true;
		private boolean isIncludeFriday = true;
		private boolean isIncludeSaturday = true;
		private boolean isIncludeSunday = true;

		public boolean isIncludeMonday() {
			return isIncludeMonday;
		}

		public void setIncludeMonday(boolean isIncludeMonday) {
			this.isIncludeMonday = isIncludeMonday;
		}

		public boolean isIncludeTuesday() {
			return isIncludeTuesday;
		}

		public void setIncludeTuesday(boolean isIncludeTuesday) {
			this.isIncludeTuesday = isIncludeTuesday;
		}

		public boolean isIncludeWednesday() {
			return isIncludeWednesday;
		}

		public void setIncludeWednesday(boolean isIncludeWednesday) {
			this.isIncludeWednesday = isIncludeWednesday;
		}

		public boolean isIncludeThursday() {
			return isIncludeThursday;
		}

		public void setIncludeThursday(boolean isIncludeThursday) {
			this.isIncludeThursday = isIncludeThursday;
		}

		public boolean isIncludeFriday() {
			return isIncludeFriday;
		}

		public void setIncludeFriday(boolean isIncludeFriday) {
			this.isIncludeFriday = isIncludeFriday;
		}

		public boolean isIncludeSaturday() {
			return isIncludeSaturday;
		}

		public void setIncludeSaturday(boolean isIncludeSaturday) {
			this.isIncludeSaturday = isIncludeSaturday;
		}

		public boolean isIncludeSunday() {
			return isIncludeSunday;
		}

		public void setIncludeSunday(boolean isIncludeSunday) {
			this.isIncludeSunday = isIncludeSunday;
		}
	}

}
