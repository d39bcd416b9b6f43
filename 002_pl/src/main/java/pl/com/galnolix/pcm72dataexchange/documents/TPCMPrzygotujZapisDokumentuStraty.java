/*
 * Prepares a loss document for saving on top of TPCMPrzygotujZapisDokumentu, always passing false
 * for the flag that the WZ subclass forwards as usunDaneDokumentu. After the base preparation it
 * sets the total to net plus tax. It builds each item's prices by converting gross prices from the
 * package to net, and it returns the saved document id with one row per prepared item. It adds the
 * package DocNumber as a document text and adds no counterparty texts.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.math.BigDecimal;
import java.util.HashMap;

import pl.com.galnolix.pcm72dataexchange.PcmMmDocAspects;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Przygotuj dane do Zapis Dokumentu Straty
 */
public class TPCMPrzygotujZapisDokumentuStraty extends TPCMPrzygotujZapisDokumentu {

	/**
	 * Konstruktor klasy TPCMPrzygotujZapisDokumentuStraty
	 * 
	 * @param typDok
	 * @param udrFromMM
	 * @param udrTowaru
	 * @param pozycjeUdr
	 * @param cenyUdr
	 * @param aspects
	 */
	public TPCMPrzygotujZapisDokumentuStraty(int typDok, UdrStruct udrFromMM, UdrStruct udrTowaru, HashMap<Integer, UdrStruct> pozycjeUdr, HashMap<Integer, UdrStruct> cenyUdr,
			PcmMmDocAspects aspects) {
		// The last argument is fixed at false here, while the WZ subclass passes a caller-supplied
		// usunDaneDokumentu in the same position.
		super(typDok, udrFromMM, udrTowaru, pozycjeUdr, cenyUdr, aspects, false);
	}

	/**
	 * Przygotuj z paczki dane podstawowe dokumentu oraz tekst dokumentu.
	 * 
	 * @throws UdrException
	 */
	@Override
	public void przygotujDanePodstawowe() throws UdrException {
		// Only delegates to the base method and adds nothing for this document type.
		super.przygotujDanePodstawowe();
	}

	/**
	 * The base step runs first, and razem is then computed from the netto and podatek it leaves on
	 * insupdDok; e.g. netto 100.00 and podatek 23.00 give razem 123.00.
	 */
	@Override
	protected void przygotujZapisDokumentu() throws Exception {
		super.przygotujZapisDokumentu();
		insupdDok.setRazem(insupdDok.getNetto().add(insupdDok.getPodatek()));
	}

	/**
	 * Wygenerowanie ceny zakupu oraz ceny sprzedazy.
	 * 
	 * @param udrPozycji
	 *            - dane obiektu
	 * @param udrTowaru
	 *            - dane towaru
	 * @param udrCenMag
	 *            - dane cen
	 * @param indeks
	 *            - indeks pozycji
	 * @param indeksDrugi
	 *            - drugi indeks wygasajacej partii.
	 * @return obiekt z parametrami ceny do zapisu
	 * @throws UdrException
	 */
	@Override
	protected TPCMPrzygotujCenyPozycji przygotujCenyPozycjiDokumentu(UdrStruct udrPozycji, UdrStruct udrTowaru, UdrStruct udrCenMag, int indeks, int indeksDrugi) throws UdrException {
		// The price level comes from the document header, so insupdDok must be prepared before
		// item prices are built.
		int poziomCen = insupdDok.getPoziomCen();
		BigDecimal cenaMag;

		// The warehouse price comes from the price record's cenamag when one is supplied,
		// otherwise from the product's cenaew.
		if (udrCenMag != null)
			cenaMag = udrCenMag.getFieldBigDecimalValue("cenamag");
		else
			cenaMag = udrTowaru.getFieldBigDecimalValue("cenaew");

		INumber ilosc = TNumbersFactory.createNumber(udrPozycji.getFieldBigDecimalValue("correcteddeliveryquantity"));
		// The VAT rate plus 100 is used as the divisor that strips VAT: net = gross * 100 / (rate
		// + 100), e.g. rate 23 gives divisor 123.
		INumber mnoznikVat = TNumbersFactory.createNumber(udrPozycji.getFieldBigDecimalValue("VatRateValue")).add(TNumbersFactory.HUNDRED);
		// The retail net price is kept at 4 decimals: gross 12.30 at 23% gives 1230 / 123 =
		// 10.0000.
		INumber cenaDetNetto = TNumbersFactory.createNumber(udrPozycji.getFieldBigDecimalValue("RetailPriceBrutto")).multiply(TNumbersFactory.HUNDRED).divideStd(mnoznikVat, 4);
		// The purchase net price uses the same formula at 2 decimals: gross 24.60 at 23% gives
		// 20.00.
		INumber zakupNetto = TNumbersFactory.createNumber(udrPozycji.getFieldBigDecimalValue("PurchasePriceBrutto")).multiply(TNumbersFactory.HUNDRED).divideStd(mnoznikVat, 2);

		// domyslna metoda wprowadzania
		INumber cenaDet = cenaDetNetto;
		INumber cenaZakupu = zakupNetto;
		// The value is the net purchase price times the corrected delivery quantity, rounded to 4
		// places: 20.00 * 3 = 60.0000.
		INumber wartosc = cenaZakupu.multiply(ilosc);
		wartosc = wartosc.round(4);
		// The before-discount price is created from the purchase price; with the discount fixed at
		// zero, the before- and after-discount amounts are equal.
		INumber cenaZakupuKopia = TNumbersFactory.createNumber(cenaZakupu);

		// Przygotuj cene Listy Cen zdefiniowane na towarze. *****
		INumber cenaEw = TNumbersFactory.createNumber(udrTowaru.getFieldBigDecimalValue("CenaEw"));

		// przygotuj dane ceny pozycji dokumentu
		TPCMPrzygotujCenyPozycji cenyPozycjiDokumentu;
		cenyPozycjiDokumentu = new TPCMPrzygotujCenyPozycji();
		// Entry method is always 1 and discount always 0 for loss documents; the price level is
		// copied from the header.
		cenyPozycjiDokumentu.metodaWprowadzania = 1;
		cenyPozycjiDokumentu.poziomCen = poziomCen;
		cenyPozycjiDokumentu.rabatProc = TNumbersFactory.ZERO;
		cenyPozycjiDokumentu.cenaPrzedRab = cenaZakupuKopia;
		cenyPozycjiDokumentu.cenaPoRab = cenaZakupu;
		cenyPozycjiDokumentu.wartosc = wartosc;
		cenyPozycjiDokumentu.cenaDet = cenaDet;
		cenyPozycjiDokumentu.cenaMag = TNumbersFactory.createNumber(cenaMag);
		cenyPozycjiDokumentu.cenaDomyslna = cenaEw;

		return cenyPozycjiDokumentu;
	}

	/**
	 * dokid is read from insupdDok at call time and written both as DocId and ExtDokId. DocItems
	 * holds one row per entry of insupdPozycjaDokumentu, in list order.
	 */
	@Override
	public TBasicUdrStruct getDanePoZapisaniu(int typDok) throws UdrException {
		TBasicUdrStruct wynik = new TBasicUdrStruct();

		wynik.addIntegerValue("Aktywny", insupdDok.getAktywny());
		wynik.addStringValue("DocId", String.valueOf(insupdDok.getDokid()));
		wynik.addStringValue("ExtDokId", String.valueOf(insupdDok.getDokid()));
		wynik.addIntegerValue("TypDok", typDok);
		TBaseUdrTable pozycjeTabela = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (TPCMPozycjaDokumentu pozycja : insupdPozycjaDokumentu) {
			TBasicUdrStruct pozycjaUdr = new TBasicUdrStruct();
			// ExtId carries the item's kolejnosc as text; the same number is also sent as the
			// integer Kolejnosc.
			pozycjaUdr.addStringValue("ExtId", String.valueOf(pozycja.pozDok.getKolejnosc()));
			pozycjaUdr.addIdentifierValue("ReceiptItemId", TUdrIdFactory.createIdFactory().createFromInt(pozycja.pozDok.getReceiptItemId()));
			pozycjaUdr.addIntegerValue("Kolejnosc", pozycja.pozDok.getKolejnosc());
			pozycjeTabela.addElement(pozycjaUdr);
		}

		wynik.addTableValue("DocItems", pozycjeTabela);
		return wynik;
	}

	/**
	 * The base texts come first, then a meaning-28 text holding the package DocNumber, added only
	 * when that field exists.
	 */
	@Override
	protected void przygotujZapisTekstDok() throws UdrException {
		super.przygotujZapisTekstDok();

		if (udrFromMM.hasField("DocNumber")) {
			Pcm72TekstDok pcm72TekstDok = new Pcm72TekstDok();
			pcm72TekstDok.setZnaczenie(28);
			pcm72TekstDok.setTekst(udrFromMM.getFieldStringValue("DocNumber"));
			tmpTekstDokList.add(pcm72TekstDok);
		}
	}

	/**
	 * An empty override, so no counterparty texts are written for this document type.
	 */
	@Override
	protected void przygotujZapisTekstDokDaneKontrahenta() throws UdrException {
	}
}
