package eu.galnolix.pcmwin.modyfikatory;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Marża jako ułamek: w stu (cenaSp - cenaZak) / cenaSp, od stu (cenaSp - cenaZak) / cenaZak.
 */
public class TPCMMarza extends TPCMModyfikator {

	private static final int SKALA = 6;

	private INumber wartosc;

	public TPCMMarza(TPCMRachunek rachunek) {
		super(rachunek);
	}

	/** Liczy marżę z ceny zakupu i sprzedaży (netto); zwraca ją. */
	public INumber obliczMarze(INumber cenaZak, INumber cenaSp) {
		INumber roznica = cenaSp.subtract(cenaZak);
		INumber podstawa = rachunek == TPCMRachunek.rachW100 ? cenaSp : cenaZak;
		wartosc = roznica.divide(podstawa, SKALA, INumber.ROUNDING_MODE.HALF_UP);
		return wartosc;
	}

	public INumber getWartosc() {
		return wartosc;
	}
}
