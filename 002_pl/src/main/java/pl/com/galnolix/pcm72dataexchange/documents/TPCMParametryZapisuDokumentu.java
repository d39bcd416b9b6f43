package pl.com.galnolix.pcm72dataexchange.documents;

import pl.com.galnolix.pcm72dataexchange.documents.TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek;
import pl.com.galnolix.pcm72dataexchange.documents.TPCMParametryNettoIPodatek.TPCMKtorejCenie;
import pl.com.galnolix.pcm72db.Pcm72Dok;

/**
 * Derives price and tax calculation options for saving a document, from its type and option
 * fields.
 */
public class TPCMParametryZapisuDokumentu {
	private boolean zakupOdWartosci = false; //podajemy cene jednostkowa i wartosc zakupu (netto)
	private boolean sprzedazOdWartosci = false; //podajemy cene jednostkowa i wartosc sprzedazy (netto lub brutto - zaleznie od cenySpBrutto)
	private boolean podstawowaCenaSprzedazy = false; //czy podajemy cene podstawowa, jesli nie to podajemy cene detaliczna
	private boolean przeliczacVatDet = true;              //czy przeliczamy stawke vat od ceny detalicznej
	private boolean przeliczacVatPodst = false;              //czy przeliczamy stawke vat od ceny podstawowej

	private boolean czyObslugaPartiiTowarow = false; //czy jest obsluga partii towarów 
	private boolean cenySpBrutto = false; //czy ceny sprzedazy sa brutto
	private boolean cenyZakBrutto = false; //czy ceny zakupu sa brutto

	private int precyzjaPodst = 0; //dokładność wyliczania podstawowej
	private boolean zaokraglacMag = true; //zaokraglac cene magazynowa
	
	//skąd wziąć cenę detaliczną podczas rabatu
	private TPCMKtorejCenie wKtorejCeniePoRab = TPCMKtorejCenie.klpPodst;
	//skąd wziąć cenę detaliczną
	private TPCMKtorejCenie wKtorejCenieDet = TPCMKtorejCenie.klpDet;
	//skąd wziąć cenę magazynową
	private TPCMKtorejCenie wKtorejCenieMag = TPCMKtorejCenie.klpMag;

	public TPCMParametryZapisuDokumentu(Pcm72Dok pcmDok, boolean czyObslugaPartiiTowarow){
		this.czyObslugaPartiiTowarow = czyObslugaPartiiTowarow;
		cenySpBrutto = (pcmDok.getCenySpBrutto()==1);
		cenyZakBrutto = (pcmDok.getCenyZakBrutto()==1);
		// This is always true, so precyzjaPodst is always 2.
		boolean pcmCenaPodstZe7Miejscami = true; 
		// With batch handling on, stock prices are not rounded.
		if(czyObslugaPartiiTowarow)
			zaokraglacMag = false;
		precyzjaPodst = (pcmCenaPodstZe7Miejscami? 2: 6);
		
		// Document type decides which price is given and whether amounts come from value or unit
		// price.
		switch(pcmDok.getTypDok()){
		case 1:
		case 2:
		case 3:
		case 4:
		case 26:
		case 50:
			podstawowaCenaSprzedazy = false;//podajemy magazynowa
			zakupOdWartosci = true; //podajemy wartosc
			// Here a nonzero Opcja3 means values were given.
			sprzedazOdWartosci = (pcmDok.getOpcja3() != 0);// Jeśli była podana wartość podajemy wartości
			break;
		case 5:
		case 8:
		case 24:
		case 33:
		case 49:
			podstawowaCenaSprzedazy = true;
			zakupOdWartosci = true; //podajemy wartosc
			sprzedazOdWartosci = true; //podajemy wartosc
			break;
		case 6:
		case 7:
		case 80:
			zakupOdWartosci = true; //podajemy wartosc
			// Opcja1 equal to 0 means the basic price is given. If not, Opcja3 equal to 0 turns on
			// selling by value, the reverse of the first group.
			podstawowaCenaSprzedazy = (pcmDok.getOpcja1() == 0);//podajemy podstawowa
			if(podstawowaCenaSprzedazy)
				sprzedazOdWartosci = true; //podajemy wartosc
			else
				sprzedazOdWartosci = (pcmDok.getOpcja3() == 0); // zależnie od opcji
			break;
		case 16:
			podstawowaCenaSprzedazy = true;
			zakupOdWartosci = false;
			sprzedazOdWartosci = false;
			// Only type 16 switches the price sources to the plus variants; all other types keep
			// the defaults.
			wKtorejCeniePoRab = TPCMKtorejCenie.klpPodstPlus;
			wKtorejCenieDet = TPCMKtorejCenie.klpDetPlus;
			wKtorejCenieMag = TPCMKtorejCenie.klpMagPlus;
			break;
		default:
			podstawowaCenaSprzedazy = false;
			zakupOdWartosci = true; 
			sprzedazOdWartosci = true; 
			break;
		}
		// VAT recalculation on the basic price can be turned off by Opcja2 only for types 2, 3, 4,
		// 26 and 50; type 1 is not in this group and always recalculates.
		switch(pcmDok.getTypDok()){
		case 2:
		case 3:
		case 4:
		case 26:
		case 50:
			przeliczacVatPodst = !(isNiePrzeliczajVatWPodsumowaniuCenZakupu(pcmDok)); // zależne jest od opcji
			break;
		default:
			przeliczacVatPodst = true;
			break;
		}
	}

	private boolean isNiePrzeliczajVatWPodsumowaniuCenZakupu(Pcm72Dok dok){
		return (dok.getOpcja2() != 0);
	}

	public boolean isZakupOdWartosci() {
		return zakupOdWartosci;
	}

	public boolean isSprzedazOdWartosci() {
		return sprzedazOdWartosci;
	}

	public boolean isPodstawowaCenaSprzedazy() {
		return podstawowaCenaSprzedazy;
	}

	public boolean isPrzeliczacVatDet() {
		return przeliczacVatDet;
	}
	
	public boolean isPrzeliczacVatPodst() {
		return przeliczacVatPodst;
	}

	public boolean isCenySpBrutto() {
		return cenySpBrutto;
	}

	public boolean isCenyZakBrutto() {
		return cenyZakBrutto;
	}
	
	public boolean isZaokraglacMag() {
		return zaokraglacMag;
	}
	
	public int getPrecyzjaPodst() {
		return precyzjaPodst;
	}

	public boolean isObslugaPartiiTowarow() {
		return czyObslugaPartiiTowarow;
	}

	public TPCMJakLiczycPodatek jakLiczycPodatekOdcenyPodstawowej(){
		return TPCMParametryNettoIPodatek.jakLiczycPodatekOdcenyPodstawowej(cenySpBrutto, cenyZakBrutto, zakupOdWartosci, sprzedazOdWartosci, podstawowaCenaSprzedazy);
	}

	public TPCMJakLiczycPodatek jakLiczycPodatekOdCenyDetalicznej(){
		return TPCMParametryNettoIPodatek.jakLiczycPodatekOdCenyDetalicznej(cenySpBrutto, sprzedazOdWartosci);
	}

	public TPCMJakLiczycPodatek jakLiczycPodatekOdCenyMagazynowej(){
		return TPCMParametryNettoIPodatek.jakLiczycPodatekOdCenyMagazynowej(zakupOdWartosci);
	}

	public TPCMKtorejCenie getwKtorejCeniePoRab() {
		return wKtorejCeniePoRab;
	}

	public TPCMKtorejCenie getwKtorejCenieDet() {
		return wKtorejCenieDet;
	}

	public TPCMKtorejCenie getwKtorejCenieMag() {
		return wKtorejCenieMag;
	}

}
