package pl.com.galnolix.retail.zamowienia;

import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Klasa parametrów dla generowania propozycji zamówień. 
 */
public class TZamowieniaParam implements IGeneratorZamowien.IParametryGeneratora {
	/** Pole reprezentuje parametr "Pomijać towary o braku sprzedaży" */
	private boolean locCzyPomijacTowaryGdyNieByloSprzedazy=true;
	/** Pole reprezentuje parametr "Koniec okresu analizowanej sprzedaży" */
	private IDateTime locKoniecOkresuAnalizy;
	/** Pole reprezentuje parametr "Ilość dni zapasu" */
	private int locNaIleDniWymaganyZapas;
	/** Pole reprezentuje parametr "Początek okresu analizowanej sprzedaży" */
	private IDateTime locPoczatekOkresuAnalizy;
	/** Pole reprezentuje sposób obliczania proponowanej ilości do zamówienia */
	private IGeneratorZamowien.SposobAnalizyDoZamowienia locSposobAnalizy;


	/**
	 * Ustawia wartość parametru "Pomijać towary o braku sprzedaży"
	 * 
	 * @param czyPomijacTowaryGdyNieByloSprzedazy wartosc parametru 
	 */
	public void setCzyPomijacTowaryGdyNieByloSprzedazy(
			boolean czyPomijacTowaryGdyNieByloSprzedazy) {
		this.locCzyPomijacTowaryGdyNieByloSprzedazy = czyPomijacTowaryGdyNieByloSprzedazy;
	}

	/**
	 * Informuje czy wartość parametru "Pomijać towary o braku sprzedaży" wynosi "true".
	 * 
	 * @return wartość parametru
	 */
	public boolean czyPomijacTowaryGdyNieByloSprzedazy() {
		return locCzyPomijacTowaryGdyNieByloSprzedazy;
	}

	/**
	 * Ustawia wartość parametru "Koniec okresu analizowanej sprzedaży"
	 * 
	 * @param koniec wartosc parametru 
	 */
	public void setKoniecOkresuAnalizy(IDateTime koniec) {
		// Stores a copy, so later changes to the caller's date do not affect the parameters; a
		// null argument throws.
		this.locKoniecOkresuAnalizy = koniec.duplicate();
	}

	/**
	 * Informuje o wartości parametru "Koniec okresu analizowanej sprzedaży".
	 * 
	 * @return aktualna wartość parametru
	 */
	public IDateTime getKoniecOkresuAnalizy() {
		return locKoniecOkresuAnalizy;
	}
	
	/**
	 * Ustawia wartość parametru "Ilość dni zapasu" 
	 * 
	 * @param naIleDniWymaganyZapas wartosc parametru 
	 */
	public void setNaIleDniWymaganyZapas(int naIleDniWymaganyZapas) {
		this.locNaIleDniWymaganyZapas = naIleDniWymaganyZapas;
	}

	/**
	 * Informuje o wartości parametru "Ilość dni zapasu".
	 * 
	 * @return aktualna wartość parametru
	 */
	public int getNaIleDniWymaganyZapas() {
		return locNaIleDniWymaganyZapas;
	}

	/**
	 * Ustawia wartość parametru "Początek okresu analizowanej sprzedaży"
	 * 
	 * @param poczatek wartosc parametru 
	 */
	public void setPoczatekOkresuAnalizy(IDateTime poczatek) {
		// Stores a copy, as for the end date; a null argument throws.
		this.locPoczatekOkresuAnalizy = poczatek.duplicate();
	}

	/**
	 * Informuje o wartości parametru "Początek okresu analizowanej sprzedaży".
	 * 
	 * @return aktualna wartość parametru
	 */
	public IDateTime getPoczatekOkresuAnalizy() {
		return locPoczatekOkresuAnalizy;
	}
	
	/**
	 * Ustawia sposób wyliczania propozycji zamówienia do analizowanych towarów.
	 * 
	 * @param sposobAnalizy wybrany sposób analizy
	 */
	public void setSposobAnalizy(IGeneratorZamowien.SposobAnalizyDoZamowienia sposobAnalizy) {
		locSposobAnalizy = sposobAnalizy;
	};

	
	/**
	 * Zwraca wybrany sposób wyliczania propozycji zamówienia do analizowanych towarów.
	 * 
	 * @return sposób analizy sprzedazy
	 */
	public IGeneratorZamowien.SposobAnalizyDoZamowienia getSposobAnalizy() {
		return locSposobAnalizy;
	}


	/**
	 * Package-private; instances come from TGeneratorZamowienFactory.createParametry(). Both dates
	 * start as whatever createDateTime() returns, and skipping products with no sales defaults to
	 * true.
	 */
	TZamowieniaParam() {
		super();
		locPoczatekOkresuAnalizy=TDateTimeFactory.createDateTime();
		locKoniecOkresuAnalizy=TDateTimeFactory.createDateTime();
		locNaIleDniWymaganyZapas=0;
		locSposobAnalizy=IGeneratorZamowien.SposobAnalizyDoZamowienia.wgRotacjiTowarow; 
	}

	
}
