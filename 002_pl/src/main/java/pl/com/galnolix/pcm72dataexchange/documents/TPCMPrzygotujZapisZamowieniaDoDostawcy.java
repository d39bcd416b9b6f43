/*
 * Prepares a purchase order to a supplier on top of TPCMPrzygotujZapisDokumentu, always passing
 * false for the base flag. Item prices come from gross package prices converted to net. An item
 * with calcType 3 is priced per bulk pack with entry method 8, and any other calcType is priced
 * per unit with method 1. Every item is created with the second index forced to 0. Besides the
 * DocNumber text it writes an acceptance text derived from IsPending.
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
 * Purchase-order variant whose result struct and DocNumber text match the loss document.
 */
public class TPCMPrzygotujZapisZamowieniaDoDostawcy extends TPCMPrzygotujZapisDokumentu {

	/**
	 * Konstruktor klasy TPCMPrzygotujZapisZamowieniaDoDostawcy
	 * 
	 * @param typDok
	 * @param udrFromMM
	 * @param udrTowaru
	 * @param pozycjeUdr
	 * @param cenyUdr
	 * @param aspects
	 */
	public TPCMPrzygotujZapisZamowieniaDoDostawcy(int typDok, UdrStruct udrFromMM, UdrStruct udrTowaru, HashMap<Integer, UdrStruct> pozycjeUdr, HashMap<Integer, UdrStruct> cenyUdr,
			PcmMmDocAspects aspects) {
		// The last argument is fixed at false, as in the loss document.
		super(typDok, udrFromMM, udrTowaru, pozycjeUdr, cenyUdr, aspects, false);
	}

	/**
	 * Przygotuj z paczki dane podstawowe dokumentu oraz tekst dokumentu.
	 * 
	 * @throws UdrException
	 */
	@Override
	public void przygotujDanePodstawowe() throws UdrException {
		// Only delegates to the base method.
		super.przygotujDanePodstawowe();
	}

	/**
	 * razem is set to netto + podatek after the base step has filled both.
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
		int poziomCen = insupdDok.getPoziomCen();
		BigDecimal cenaMag;

		// The warehouse price comes from cenamag when a price record is given, otherwise from the
		// product's cenaew.
		if (udrCenMag != null)
			cenaMag = udrCenMag.getFieldBigDecimalValue("cenamag");
		else
			cenaMag = udrTowaru.getFieldBigDecimalValue("cenaew");

		INumber ilosc = TNumbersFactory.createNumber(udrPozycji.getFieldBigDecimalValue("correcteddeliveryquantity"));
		// The divisor is the VAT rate plus 100, e.g. 8 gives 108, so net = gross * 100 / 108.
		INumber mnoznikVat = TNumbersFactory.createNumber(udrPozycji.getFieldBigDecimalValue("VatRateValue")).add(TNumbersFactory.HUNDRED);

		// nie wymagane dane ustawiamy na 0
		INumber cenaDomyślna = TNumbersFactory.ZERO;
		INumber rabatProc = TNumbersFactory.ZERO;
		INumber cenaPrzedRab = TNumbersFactory.ZERO;
		INumber cenaDet = TNumbersFactory.ZERO;
		INumber cenaMagNetto = TNumbersFactory.ZERO;

		// ceny brutto z MM przeliczane na netto
		cenaDet = TNumbersFactory.createNumber(udrPozycji.getFieldBigDecimalValue("RetailPriceBrutto")).multiply(TNumbersFactory.HUNDRED).divideStd(mnoznikVat, 4);

		int localMetodaWprowadzania = 1;
		INumber wartosc = null;
		INumber localCenaZakupu;
		// calcType must hold a value, because it is unboxed to int. Value 3 prices the whole bulk
		// pack: gross 123.00 at 23% gives pack net 100.00, the unit price for a 12-piece pack is
		// 100.00 / 12 = 8.3333, and the value stays 100.00 without multiplying by quantity.
		if (udrPozycji.getFieldIntegerValue("calcType").intValue() == 3) {
			// metoda wprowadzania 8-N/OP wyliczanie ceny na opakowaniu
			localMetodaWprowadzania = 8;
			INumber zakupNetto = TNumbersFactory.createNumber(udrPozycji.getFieldBigDecimalValue("PurchasePriceBrutto")).multiply(TNumbersFactory.HUNDRED).divideStd(mnoznikVat, 2);
			localCenaZakupu = zakupNetto.divideStd(TNumbersFactory.createNumber(udrPozycji.getFieldBigDecimalValue("quantityinbullpack")), 4);
			wartosc = zakupNetto;
		} else {
			// Any other calcType prices per unit: the unit price is the net purchase price, and
			// the value is unit price times corrected quantity rounded to 4 places, e.g. 5.00 * 4
			// = 20.0000.
			localMetodaWprowadzania = 1;
			INumber zakupNetto = TNumbersFactory.createNumber(udrPozycji.getFieldBigDecimalValue("PurchasePriceBrutto")).multiply(TNumbersFactory.HUNDRED).divideStd(mnoznikVat, 2);
			localCenaZakupu = zakupNetto;
			wartosc = localCenaZakupu.multiply(ilosc);
			wartosc = wartosc.round(4);
		}
		// The before-discount price is created from the chosen unit price; the discount is always
		// zero.
		INumber cenaZakupuKopia = TNumbersFactory.createNumber(localCenaZakupu);

		// Przygotuj cene Listy Cen zdefiniowane na towarze. *****
		INumber cenaEw = TNumbersFactory.createNumber(udrTowaru.getFieldBigDecimalValue("CenaEw"));

		// przygotuj dane ceny pozycji dokumentu
		TPCMPrzygotujCenyPozycji cenyPozycjiDokumentu;
		cenyPozycjiDokumentu = new TPCMPrzygotujCenyPozycji();
		cenyPozycjiDokumentu.metodaWprowadzania = localMetodaWprowadzania;
		cenyPozycjiDokumentu.poziomCen = poziomCen;
		cenyPozycjiDokumentu.rabatProc = TNumbersFactory.ZERO;
		cenyPozycjiDokumentu.cenaPrzedRab = cenaZakupuKopia;
		cenyPozycjiDokumentu.cenaPoRab = localCenaZakupu;
		cenyPozycjiDokumentu.wartosc = wartosc;
		cenyPozycjiDokumentu.cenaDet = cenaDet;
		cenyPozycjiDokumentu.cenaMag = TNumbersFactory.createNumber(cenaMag);
		cenyPozycjiDokumentu.cenaDomyslna = cenaEw;

		return cenyPozycjiDokumentu;
	}

	/**
	 * Same result shape as the loss document: dokid is read at call time as DocId and ExtDokId,
	 * and each prepared item gives ExtId and Kolejnosc from its kolejnosc.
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
			pozycjaUdr.addStringValue("ExtId", String.valueOf(pozycja.pozDok.getKolejnosc()));
			pozycjaUdr.addIdentifierValue("ReceiptItemId", TUdrIdFactory.createIdFactory().createFromInt(pozycja.pozDok.getReceiptItemId()));
			pozycjaUdr.addIntegerValue("Kolejnosc", pozycja.pozDok.getKolejnosc());
			pozycjeTabela.addElement(pozycjaUdr);
		}

		wynik.addTableValue("DocItems", pozycjeTabela);
		return wynik;
	}

	/**
	 * Whatever second index the caller passes, the base method always receives 0.
	 */
	@Override
	protected TPCMPozycjaDokumentu createPozycjaDokumentu(UdrStruct udrPozycji, UdrStruct udrTowaru, UdrStruct udrCenMag, int indeks, int indeksDrugi) throws UdrException {
		// zawsze indeksDrugi=0
		return super.createPozycjaDokumentu(udrPozycji, udrTowaru, udrCenMag, indeks, 0);
	}

	@Override
	protected void przygotujZapisTekstDok() throws UdrException {

		// The DocNumber text with meaning 28 is added after the base texts, only when the field
		// exists.
		super.przygotujZapisTekstDok();

		if (udrFromMM.hasField("DocNumber")) {
			Pcm72TekstDok pcm72TekstDok = new Pcm72TekstDok();
			pcm72TekstDok.setZnaczenie(28);
			pcm72TekstDok.setTekst(udrFromMM.getFieldStringValue("DocNumber"));
			tmpTekstDokList.add(pcm72TekstDok);
		}
	}

	/**
	 * IsPending must hold a value, because it is unboxed to int. Values 0, 2 and 4 give acceptance
	 * "1" and any other value gives "0", e.g. 1 gives "0"; the result is stored as a meaning-119
	 * text.
	 */
	@Override
	protected void przygotujZapisTekstDokAkceptacjaDokumentu() throws UdrException {
		String akceptacja = "";
		int isPending = udrFromMM.getFieldIntegerValue("IsPending");
		if (isPending == 0 || isPending == 2 || isPending == 4)
			akceptacja = "1";
		else
			akceptacja = "0";

		Pcm72TekstDok pcm72TekstDok = new Pcm72TekstDok();
		pcm72TekstDok.setZnaczenie(119);
		pcm72TekstDok.setTekst(akceptacja);
		tmpTekstDokList.add(pcm72TekstDok);
	}
}
