package pl.com.galnolix.pcm72dataexchange.documents;

public class TPCMParametryNettoIPodatek {
	
	//skad je mozliwe wzięcie ceny
	public enum TPCMKtorejCenie { 
		klpPodst,    //cena podstawowa przeduktu
		klpDet,      //cena detaliczna przeduktu
		klpMag,      //cena magazynowa produktu
		klpPodstPlus,    //cena podstawowa plus produktu
		klpDetPlus,      //cena detaliczna plus produktu
		klpMagPlus,      //cena magazynowa plus produktu
		klpPodstMinus,    //cena podstawowa minus produktu
		klpDetMinus,      //cena detaliczna minus produktu
		klpMagMinus       //cena magazynowa minus produktu
	} 

	//jak liczyc podatek
	public enum TPCMJakLiczycPodatek {
		jlpOdCenyNetto, 	//liczymy od ceny netto
		jlpOdCenyBrutto,    //liczymy od ceny brutto
		jlpOdWartosciNetto, //liczymy od watości netto
		jlpOdWartosciBrutto //liczymy od wartości brutto
	} 
	
	/**
	 * Stock price tax is counted from net value when buying by value, otherwise from net unit
	 * price.
	 */
	public static TPCMJakLiczycPodatek jakLiczycPodatekOdCenyMagazynowej(boolean zakupOdWartosci){
		if(zakupOdWartosci)
			return TPCMJakLiczycPodatek.jlpOdWartosciNetto;
		else
			return TPCMJakLiczycPodatek.jlpOdCenyNetto;
	}

	/**
	 * Brutto prices pick the gross variant; by-value selling picks value over unit price.
	 */
	public static TPCMJakLiczycPodatek jakLiczycPodatekOdCenyDetalicznej(boolean cenySpBrutto, boolean sprzedazOdWartosci){
		if(sprzedazOdWartosci)
			if(cenySpBrutto)
				return TPCMJakLiczycPodatek.jlpOdWartosciBrutto;
			else
				return TPCMJakLiczycPodatek.jlpOdWartosciNetto;
		else{
			if(cenySpBrutto)
				return TPCMJakLiczycPodatek.jlpOdCenyBrutto;
			else
				return TPCMJakLiczycPodatek.jlpOdCenyNetto;
		}
	}	

	/**
	 * For the basic sale price the sale flags decide. Otherwise the purchase flags decide, but the
	 * unit-price branch still uses cenySpBrutto, not cenyZakBrutto.
	 */
	public static TPCMJakLiczycPodatek jakLiczycPodatekOdcenyPodstawowej(boolean cenySpBrutto, boolean cenyZakBrutto, 
			boolean zakupOdWartosci,	boolean sprzedazOdWartosci, boolean podstawowaCenaSprzedazy){
		if(podstawowaCenaSprzedazy){
			if(sprzedazOdWartosci){
				if(cenySpBrutto)
					return TPCMJakLiczycPodatek.jlpOdWartosciBrutto;
				else
					return TPCMJakLiczycPodatek.jlpOdWartosciNetto;
			}else{
				if(cenySpBrutto)
					return TPCMJakLiczycPodatek.jlpOdCenyBrutto;
				else
					return TPCMJakLiczycPodatek.jlpOdCenyNetto;
			}
		}else{
			if(zakupOdWartosci){
				if(cenyZakBrutto)
					return TPCMJakLiczycPodatek.jlpOdWartosciBrutto;
				else
					return TPCMJakLiczycPodatek.jlpOdWartosciNetto;
			}else{
				if(cenySpBrutto)
					return TPCMJakLiczycPodatek.jlpOdCenyBrutto;
				else
					return TPCMJakLiczycPodatek.jlpOdCenyNetto;
			}
		}
	}

}
