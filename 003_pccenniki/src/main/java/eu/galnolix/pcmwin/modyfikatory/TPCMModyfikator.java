package eu.galnolix.pcmwin.modyfikatory;

/** Modyfikator ceny (marża, narzut) liczony jednym ze sposobów rachunku. */
public abstract class TPCMModyfikator {

	/** Sposób rachunku: w stu (od ceny sprzedaży) albo od stu (od ceny zakupu). */
	public enum TPCMRachunek {
		rachW100, rachOd100
	}

	protected final TPCMRachunek rachunek;

	protected TPCMModyfikator(TPCMRachunek rachunek) {
		this.rachunek = rachunek;
	}

	public TPCMRachunek getRachunek() {
		return rachunek;
	}
}
