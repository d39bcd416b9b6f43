/*
 * Turns UDR line items into priced correction positions and then matches them against the
 * positions of a copied document. pobierzPozycjePos must run first: it fills posPozycje and
 * numbers each entry in kolejnosc as its zero-based row index plus one. przeliczPozycje then walks
 * kopiaPozycje in order. For each product it either keeps the copy's own position or substitutes a
 * duplicate of a correction position, and it records each consumed correction's kolejnosc in
 * uwzglednionePozycjeKorekty so that correction is not reused. zwrotPozycje is supplied from
 * outside and is only read when corrections are matched by quantity.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Oblicza wartosci pol \c pozycji faktury korygujacej.
 *
 */
class PozycjeFakturyKorygujacej {

    /**
     * Positions of the copied document, replaced as a whole by setKopiaPozycje; przeliczPozycje
     * only reads them and builds its result from duplicates.
     */
    private List<Pcm72PozDok> kopiaPozycje = new ArrayList<>();
    private List<Pcm72PozDok> posPozycje = new ArrayList<>();
    /**
     * kolejnosc keys of posPozycje entries already substituted into a result. Entries are only
     * ever added, so a repeated przeliczPozycje call still treats positions consumed by the
     * earlier call as used.
     */
    private Set<Integer> uwzglednionePozycjeKorekty = new HashSet<>();
    private List<Pcm72PozDok> zwrotPozycje = new ArrayList<>();

    private static INumber computeNettoFromBrutto(boolean stawkaZw, BigDecimal vatRate, BigDecimal bruttoValue) throws UdrException {
        return computeNettoFromBrutto(stawkaZw, vatRate, TNumbersFactory.createNumber(bruttoValue));
    }

    /**
     * For tax-free items the gross value is passed through unchanged as net. Otherwise the rate is
     * loaded into a fresh IVatRate, which derives the net. An invalid rate is rethrown as
     * UdrException, so callers handle a single exception type.
     */
    private static INumber computeNettoFromBrutto(boolean stawkaZw, BigDecimal vatRate, INumber brutto) throws UdrException {
        if (stawkaZw) {
            return brutto;
        } else {
            IVatRate vatRateProcessor = TRetailVatRateFactory.createVatRate();
            try {
                vatRateProcessor.setNumericValue(TNumbersFactory.createNumber(vatRate));
                return vatRateProcessor.computeNettoFrom(brutto);
            } catch (VatRateInvalidParameterException e) {
                throw new UdrException("ComputeNettoFromBrutto", e);
            }
        }
    }

    /**
     * Linear scan over the loaded correction positions; returns true if any has the product id,
     * whether or not it has already been consumed.
     */
    boolean czyTowarNaKorekciePos(int towid) {
        for (Pcm72PozDok pozycjaPos : posPozycje) {
            if (pozycjaPos.getTowId() == towid) {
                return true;
            }
        }
        return false;
    }

    List<Pcm72PozDok> getKopiaPozycje() {
        return kopiaPozycje;
    }

    List<Pcm72PozDok> getZwrotPozycje() {
        return zwrotPozycje;
    }

    /**
     * Pobiera pozycje faktury z tabeli UDR i zapisuje je w lokalnej kolekcji posPozycje.
     * @param positions Tabela z pozycjami dla tabeli UDR
     * @param modelProcessor Klasa do przekodowywania miedzy id Pcm/Retail
     * @param priceCorrections Korekta cen
     * @throws ESqlDbException
     * @throws UdrException
     */
    void pobierzPozycjePos(
            UdrTable positions,
            PcmRetailDocAspects modelProcessor,
            Map<Integer, INumber> priceCorrections) throws ESqlDbException, UdrException {
        for (int i = 0; i < positions.getCount(); i++) {
            UdrStruct position = (UdrStruct) positions.getValue(i);
            int towid = modelProcessor.getKeyMapping().getPcmTowId(position.getFieldStringValue("ProductExtId"));
            int towtyp = new Pcm72ProductType(position.getFieldIntegerValue("ProductType").intValue()).getPcmType();
            Pcm72PozDok pozycja = new Pcm72PozDok();
            // The number i + 1 later serves as the key in uwzglednionePozycjeKorekty, so it must
            // be unique among the loaded positions.
            pozycja.setKolejnosc(i + 1);
            pozycja.setNrPozycji(i + 1);
            pozycja.setTypPoz(0); // Normalna
            pozycja.setMetoda(Pcm72PozDokMetoda.metJakFaktura.asInt());
            pozycja.setPoziomCen(1);
            pozycja.setCenaMag(TNumbersFactory.ZERO);
            pozycja.setIleWZgrzewce(TNumbersFactory.ZERO);
            pozycja.setStawka(
                    modelProcessor.getKeyMapping().getPcmStawka(position.getFieldStringValue("VatRateExtId")));
            pozycja.setTowId(towid);
            pozycja.setTypTowaru(towtyp);
            INumber cenaDet = TNumbersFactory.createNumber(position.getFieldBigDecimalValue("BasePrice"));
            INumber cenaDom = TNumbersFactory.createNumber(position.getFieldBigDecimalValue("Price"));
            Boolean czyKorigowac = false;
            INumber nowaWartosc = null;
            // priceCorrections is keyed by zero-based row index. A hit replaces both gross prices
            // and makes the discounted price below derive from the corrected price.
            if (priceCorrections != null) {
                nowaWartosc = priceCorrections.get(i);
            }
            if (nowaWartosc != null) {
                cenaDet = TNumbersFactory.createNumber(nowaWartosc);
                cenaDom = TNumbersFactory.createNumber(nowaWartosc);
                czyKorigowac = true;
            }
            INumber ilosc = TNumbersFactory.createNumber(position.getFieldBigDecimalValue("Quantity"));
            // Returns put the quantity into IloscMinus and other rows into IloscPlus; the other
            // field is left at the position's default.
            boolean czyZwrot = position.getFieldBooleanValue("isReturn");
            if (czyZwrot) {  // zwrot
                pozycja.setIloscMinus(ilosc);
            } else {
                pozycja.setIloscPlus(ilosc);
            }
            boolean stawkaZw = position.getFieldBooleanValue("VatRateTaxFree");
            BigDecimal vatRate = position.getFieldBigDecimalValue("VatRateValue");
            pozycja.setCenaDomyslna(TNumbersFactory.createNumber(
                    TPcmDbParagon.computeNettoFromBrutto(stawkaZw, vatRate, cenaDet.asBigDecimal())));
            pozycja.setCenaPrzedRab(computeNettoFromBrutto(stawkaZw, vatRate, cenaDom.asBigDecimal()));
            INumber rabatKwotowyJednPrzedRabatem = TNumbersFactory.ZERO;
            // Converts the discount into a fraction of the pre-discount price, to 4 decimals. Type
            // 1 reads DiscountValue as a percentage: 15 gives 0.15. Type 2 reads it as an amount
            // for the whole line: TotalBrutto 90 and DiscountValue 10 give 10 / (90 + 10) = 0.1.
            // Any other type leaves zero.
            switch (position.getFieldIntegerValue("discounttype")) {
                case 1: {
                    rabatKwotowyJednPrzedRabatem = TNumbersFactory.createNumber(position.getFieldBigDecimalValue("DiscountValue")).divideStd(TNumbersFactory.HUNDRED, 4);
                    break;
                }
                case 2:
                    INumber wartoscBrutto = TNumbersFactory.createNumber(position.getFieldBigDecimalValue("TotalBrutto"));
                    INumber rabatKwotowyCaloscPrzedRabatem = TNumbersFactory.createNumber(position.getFieldBigDecimalValue("DiscountValue"));
                    INumber wartoscBruttoPrzedRabatem = wartoscBrutto.add(rabatKwotowyCaloscPrzedRabatem);
                    rabatKwotowyJednPrzedRabatem = rabatKwotowyCaloscPrzedRabatem.divideStd(wartoscBruttoPrzedRabatem, 4);
                    break;
            }
            INumber cenaPoRab = TNumbersFactory.ZERO;
            INumber wartosc = TNumbersFactory.ZERO;
            // With a price correction, the price is rebuilt from the corrected gross price. Net
            // 100 with fraction 0.1 gives 100 - 10 = 90, and quantity 3 gives value 270. Without a
            // correction, the net of TotalBrutto is spread over the quantity, so net 270 over 3
            // gives 90. A zero quantity skips the division and leaves both price and value at
            // zero.
            if (czyKorigowac) {
                INumber nettoNaJednostceDetalicznej = computeNettoFromBrutto(stawkaZw, vatRate, cenaDom);
                cenaPoRab = nettoNaJednostceDetalicznej.subtract(rabatKwotowyJednPrzedRabatem.multiply(nettoNaJednostceDetalicznej)).round(4);
                wartosc = cenaPoRab.multiply(ilosc).round(4);
            } else {
                if (!ilosc.isZero()) {
                    INumber wartoscNetto = computeNettoFromBrutto(stawkaZw, vatRate, position.getFieldBigDecimalValue("TotalBrutto"));
                    cenaPoRab = wartoscNetto.divideStd(ilosc, 4);
                    wartosc = wartoscNetto;
                }
            }
            // A zero discounted price, for example from a zero quantity, falls back to the net of
            // BasePrice.
            if (cenaPoRab.isZero()) {
                cenaPoRab = computeNettoFromBrutto(stawkaZw, vatRate, position.getFieldBigDecimalValue("BasePrice"));
            }
            // Only returns of PCM product type 1 get a negated value; returns of other types keep
            // the value's sign.
            if (czyZwrot && towtyp == 1) {
                wartosc = wartosc.negate();
            }
            pozycja.setRabatProc(rabatKwotowyJednPrzedRabatem);
            pozycja.setCenaPoRab(cenaPoRab);
            pozycja.setWartosc(wartosc);
            pozycja.setCenaDet(computeNettoFromBrutto(stawkaZw, vatRate, position.getFieldBigDecimalValue("BasePrice")));
            posPozycje.add(pozycja);
        }
    }

    /**
     * Przelicza pozycje dokumentu kopia toczacego
     */
    List<Pcm72PozDok> przeliczPozycje() throws UdrException {
        // The result holds duplicates, so entries of kopiaPozycje and posPozycje are left as they
        // were; only the consumed set changes.
        List<Pcm72PozDok> kopiaPozycjePrzeliczonych = new ArrayList<>();
        Pcm72PozDok pozycjaPrzetwarzana;
        for (int i = 0; i < kopiaPozycje.size(); i++) {
            boolean czyBylaUwzglednionaPozycjaKorekty = true;
            Pcm72PozDok pozycjaDoCast= null;
            Pcm72PozDok pozycjaKorektyZFaktury;
            pozycjaPrzetwarzana = kopiaPozycje.get(i);
            int towid = pozycjaPrzetwarzana.getTowId();
            // Counts correction positions for this product that are not yet consumed. Zero keeps a
            // duplicate of the copy's own position and consumes nothing. One, when the product
            // also appears exactly once on the copy, takes that correction directly. Every other
            // case is matched by quantity through znajdzKorekte.
            int ileUnkatNaKopii = ileRazyTowarNaKorekcieBezUwzglednionych(towid);
            switch (ileUnkatNaKopii) {
                case  0:
                    pozycjaDoCast = pozycjaPrzetwarzana.duplicate();
                    czyBylaUwzglednionaPozycjaKorekty = false;
                    break;
                case 1:
                    if (ileRazyTowarNaKopii(towid) == 1) {
                        // Znajdz pozycje do wyciecia z toczacej
                        for (Pcm72PozDok poz : posPozycje) {
                            if (poz.getTowId() == towid && !uwzgledniony(poz.getKolejnosc())) {
                                pozycjaDoCast = poz.duplicate();
                            }
                        }
                    } else {
                        pozycjaKorektyZFaktury = znajdzKorekte(pozycjaPrzetwarzana);
                        pozycjaDoCast = pozycjaKorektyZFaktury.duplicate();
                    }
                    break;
                default:
                    pozycjaKorektyZFaktury = znajdzKorekte(pozycjaPrzetwarzana);
                    pozycjaDoCast = pozycjaKorektyZFaktury.duplicate();
                    break;
            }
            // Marking must come before the renumbering below, because setKolejnosc overwrites the
            // correction's original kolejnosc, which is the key being stored.
            if (czyBylaUwzglednionaPozycjaKorekty) {
                ustawUwzgledniony(pozycjaDoCast.getKolejnosc());
            }
            // Returned positions are renumbered by their place in the copy (i + 1), and DokId is
            // reset to 0.
            pozycjaDoCast.setKolejnosc(i + 1);
            pozycjaDoCast.setNrPozycji(i + 1);
            pozycjaDoCast.setDokId(0);
            kopiaPozycjePrzeliczonych.add(pozycjaDoCast);
        }
        return kopiaPozycjePrzeliczonych;
    }

    void setKopiaPozycje(List<Pcm72PozDok> kopiaPozycje) {
        this.kopiaPozycje = kopiaPozycje;
    }

    void setZwrotPozycje(List<Pcm72PozDok> zwrotPozycje) {
        this.zwrotPozycje = zwrotPozycje;
    }

    private int ileRazyTowarNaKopii(int towid) {
        int liczbaZnalezionych = 0;
        for (Pcm72PozDok pozycjaPokazywana : kopiaPozycje) {
            if (pozycjaPokazywana.getTowId() == towid)
                ++liczbaZnalezionych;
        }
        return liczbaZnalezionych;
    }

    /**
     * Skips entries whose kolejnosc is in uwzglednionePozycjeKorekty, so the count shrinks as
     * przeliczPozycje consumes corrections.
     */
    private int ileRazyTowarNaKorekcieBezUwzglednionych(int towid) {
        int liczbaZnalezionych = 0;
        for (Pcm72PozDok pozycjaPos : posPozycje) {
            if (pozycjaPos.getTowId() == towid && !uwzgledniony(pozycjaPos.getKolejnosc()))
                ++liczbaZnalezionych;
        }
        return liczbaZnalezionych;
    }

    private List<Pcm72PozDok> pozycjeDlaTowaru(int towid, List<Pcm72PozDok> listaPozycji) {
        List<Pcm72PozDok> pozycje = new ArrayList<>();
        for (Pcm72PozDok pozycjaPokazywana : listaPozycji) {
            if (pozycjaPokazywana.getTowId() == towid)
                pozycje.add(pozycjaPokazywana);
        }
        return pozycje;
    }

    private void ustawUwzgledniony(int kolejnoscPokazywana) {
        uwzglednionePozycjeKorekty.add(kolejnoscPokazywana);
    }

    private boolean uwzgledniony(int kolejnosc) {
        return uwzglednionePozycjeKorekty.contains(kolejnosc);
    }

    /**
     * Throws unless the product has at least one correction position and at least one return
     * position. A single correction is returned as is, even if it is already consumed. Otherwise,
     * a correction becomes a candidate when its quantity plus a return's quantity, rounded to 4
     * decimals, equals the copied position's quantity. For example, copy quantity 5, corrections 3
     * and 2, and return 2 select the 3. A correction that matches several returns is listed once
     * per match.
     */
    private Pcm72PozDok znajdzKorekte(Pcm72PozDok pozycjaPokazywana) throws UdrException {
        List<Pcm72PozDok> korektaTowaru = pozycjeDlaTowaru(pozycjaPokazywana.getTowId(), posPozycje);
        List<Pcm72PozDok> zwrotTowaru = pozycjeDlaTowaru(pozycjaPokazywana.getTowId(), zwrotPozycje);
        if (korektaTowaru.size() == 0 || zwrotTowaru.size() == 0)
            throw new UdrException(
                    String.format("Pozycje faktury korygującej. Ilość pozycji korekty i zwrotów dla towaru towid = %d jest równa 0.", pozycjaPokazywana.getTowId()));
        if (korektaTowaru.size() == 1)
            return korektaTowaru.get(0);
        List<Linia> linie = new ArrayList<>();
        for (Pcm72PozDok korPoz : korektaTowaru) {
            for (Pcm72PozDok zwrotPoz : zwrotTowaru) {
                int roundToDecimals = 4;
                if (korPoz.ilosc().add(zwrotPoz.ilosc()).round(roundToDecimals).compareTo(pozycjaPokazywana.ilosc().round(roundToDecimals)) == 0) {
                    Linia linia = new Linia();
                    linia.korekta = korPoz;
                    linie.add(linia);
                }
            }
        }
        if (linie.size() == 0)
            throw new UdrException(
                    String.format("Pozycje faktury korygującej. Brak powiązania po ilości. Towar towid = %d, kolejność = %d.", pozycjaPokazywana.getTowId(), pozycjaPokazywana.getKolejnosc()));
        // A lone unconsumed candidate is returned directly. Otherwise the loop below returns the
        // first unconsumed candidate in list order, and if every candidate is consumed the method
        // throws.
        if (linie.size() == 1 && !uwzgledniony(linie.get(0).korekta.getKolejnosc()))
            return linie.get(0).korekta;
        for (Linia linia : linie) {
            if (!uwzglednionePozycjeKorekty.contains(linia.korekta.getKolejnosc()))
                return linia.korekta;
        }
        throw new UdrException(
                String.format("Pozycje faktury korygującej. Nie udało się powiązać po ilości. Towar towid = %d, kolejność = %d.", pozycjaPokazywana.getTowId(), pozycjaPokazywana.getKolejnosc()));
    }

    /**
     * Candidate entry used during quantity matching; only the correction position is stored.
     */
    private class Linia {

        private Pcm72PozDok korekta;

    }

}
