/*
 * Builds and stores a VAT-rate-change document (type 100). zapiszNagl stores an inactive header
 * with its number and a text record, zapiszLinieDok stores each goods item as a pair of lines, and
 * zapiszKoniec writes the totals and sets Aktywny to 1. Between these steps,
 * TZmStVatInfo.dosumujPozDok can sum a line pair into header totals and per-rate breakdown rows,
 * with the first line of the pair taken with a minus sign. When FIFO settlement is requested,
 * zapiszLinieDok also creates warehouse batches for the second line. It then reprices both lines
 * from the settled batches.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.pcm72dataexchange.TPcmZapisParagonu;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72PrtMag;
import pl.com.galnolix.pcm72db.Pcm72RozPrtMag;
import pl.com.galnolix.pcm72db.Pcm72RozbicieDok;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.Pcm72Towar;
import pl.com.galnolix.pcm72db.Pcm72Vat;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmNumDok;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/*
 * Zapis dokumentu zmiany stawek VAT do bazy.
 */
class TPcmDokZmStVat {

    /**
     * Struktura informacji o zapisywanym dokumencie
     */
    static class TZmStVatInfo {
        /**
         * Nagłówek dokumentu
         */
        Pcm72Dok naglowek;
        /**
         * Ilość pozycji na dokumencie
         */
        int ilLinii;
        /*
         * Rozbicie dla stawek VAT
         */
        private HashMap<Integer, Pcm72RozbicieDok> rozbDok = new HashMap<>();

        /**
         * Tablica rozbicia należności na stawki VAT
         */
        Pcm72RozbicieDok[] getRozbicieTab() {
            // The array follows HashMap iteration order, so rows are not sorted by rate. It is
            // empty when dosumujPozDok has not run yet.
            Pcm72RozbicieDok[] doks = new Pcm72RozbicieDok[rozbDok.size()];
            int i = 0;
            for (Iterator it = rozbDok.values().iterator(); it.hasNext();) {
                Pcm72RozbicieDok r = (Pcm72RozbicieDok) it.next();
                doks[i++] = r;
            }
            return doks;
        }

        /**
         *  Dosumowuje pozycje do naglowka i rozbicia na stawki
         *
         * @param lp pozycje dokumentu
         * @param tryb tryb zaokrąglania
         * @param trybDet typ zaokrąglania do pdst dla cen det
         *
         */
        void dosumujPozDok(Pcm72PozDok[] lp, int tryb, int trybDet) {
            // The caller must set naglowek first, because every position adds into its totals. For
            // the two-line array from zapiszLinieDok, the stawka1 line is subtracted and the
            // stawka2 line is added, so the totals hold the difference between the two rates.
            for (int i = 0; i < lp.length; i++) {
                Pcm72PozDok pd = lp[i];

                // Only index 0 gets -1. Every later element in lp, however many there are, is
                // added with +1.
                INumber minus = TNumbersFactory.ONE;
                if (i == 0) {
                    minus = minus.negate();
                }

                // These start at zero and stay zero when the rate is 0 or less. Such a line then
                // adds only its net value.
                INumber pdst = TNumbersFactory.ZERO;
                INumber nettoDet = TNumbersFactory.ZERO;
                INumber podatekDet = TNumbersFactory.ZERO;
                // Both the price and the product are rounded to 2 places. For example, price 0.994
                // and quantity 3 give 0.99 × 3 = 2.97.
                INumber netto = pd.getCenaPoRab().round(2).multiply(pd.getIloscPlus()).round(2);
                INumber podatek = TNumbersFactory.ZERO;
                if (pd.getStawka() > 0) {
                    // The rate is an integer scaled by 10^4. For example, stawka 2300 becomes
                    // 0.2300 here and 1.2300 in wsp.
                    INumber stawkaProc = TNumbersFactory.createNumber(pd.getStawka()).moveDecimalPoint(-4);
                    INumber wsp = TNumbersFactory.createNumber(pd.getStawka()).moveDecimalPoint(-4).add(TNumbersFactory.ONE);
                    // tryb 0 rounds the tax per unit before multiplying, and other values round it
                    // once on the line value. For example, price 0.99, quantity 3 and stawka 2300
                    // give round(0.2277) = 0.23 × 3 = 0.69 in tryb 0. The same inputs give
                    // round(2.97 × 0.23) = 0.68 otherwise.
                    if (tryb == 0) {
                        // podatek naliczany od ceny jednostkowej, następnie mnożony przez ilość
                        podatek = stawkaProc.multiply(pd.getCenaPoRab().round(2)).round(2).multiply(pd.getIloscPlus()).round(2);
                        // pdst is tax on the warehouse price, computed the same way. It goes only
                        // to the header's PodatekMag and never to a breakdown row.
                        pdst = stawkaProc.multiply(pd.getCenaMag().round(2)).round(2).multiply(pd.getIloscPlus()).round(2);

                        if (trybDet == 0) {
                            nettoDet = pd.getCenaDet().round(2).multiply(pd.getIloscPlus()).round(2);
                            podatekDet = stawkaProc.multiply(pd.getCenaDet().round(2)).round(2).multiply(pd.getIloscPlus()).round(2);
                        } else {
                            // A non-zero trybDet treats the retail price as gross. The gross unit
                            // price is rounded to 2 places and net is derived back by dividing by
                            // wsp, so net plus tax equals the rounded gross value.
                            INumber cenaBruttoDet = wsp.multiply(pd.getCenaDet()).round(2);
                            INumber bruttoDet = cenaBruttoDet.multiply(pd.getIloscPlus()).round(2);
                            nettoDet = cenaBruttoDet.divideStd(wsp, 2).multiply(pd.getIloscPlus()).round(2);
                            podatekDet = bruttoDet.subtract(nettoDet);
                        }

                    } else {
                        // podatek naliczany od wartości pozycji (cena * ilość)
                        podatek = stawkaProc.multiply(pd.getCenaPoRab().round(2).multiply(pd.getIloscPlus()).round(2)).round(2);
                        pdst = stawkaProc.multiply(pd.getCenaMag().round(2).multiply(pd.getIloscPlus()).round(2)).round(2);

                        if (trybDet == 0) {
                            nettoDet = pd.getCenaDet().round(2).multiply(pd.getIloscPlus()).round(2);
                            podatekDet = stawkaProc.multiply(nettoDet).round(2);
                        } else {
                            INumber cenaBruttoDet = wsp.multiply(pd.getCenaDet()).round(2);
                            INumber bruttoDet = cenaBruttoDet.multiply(pd.getIloscPlus()).round(2);
                            // Unlike the tryb 0 branch above, net comes from the whole gross
                            // value, not from the gross unit price.
                            nettoDet = bruttoDet.divideStd(wsp, 2).round(2);
                            podatekDet = bruttoDet.subtract(nettoDet);
                        }
                    }
                }

                // The sign is applied after all rounding, so the subtracted line uses exactly the
                // magnitudes of an added one.
                netto = minus.multiply(netto);
                podatek = minus.multiply(podatek);
                nettoDet = minus.multiply(nettoDet);
                podatekDet = minus.multiply(podatekDet);
                pdst = minus.multiply(pdst);

                // The header keeps plain sums of the per-line values. The rate rows may be
                // recomputed below, and the header is not adjusted to follow them.
                naglowek.setNetto(naglowek.getNetto().add(netto));
                naglowek.setPodatek(naglowek.getPodatek().add(podatek));
                naglowek.setNettoDet(naglowek.getNettoDet().add(nettoDet));
                naglowek.setPodatekDet(naglowek.getPodatekDet().add(podatekDet));
                naglowek.setPodatekMag(naglowek.getPodatekMag().add(pdst));

                // Rows are keyed by the line's rate. The first line with a new rate creates a
                // zeroed row, and later lines with that rate add into the same row.
                Pcm72RozbicieDok rv = rozbDok.get(pd.getStawka());
                if (rv == null) {
                    rv = new Pcm72RozbicieDok();
                    rv.setStawka(pd.getStawka());
                    rv.setNetto(TNumbersFactory.ZERO);
                    rv.setNettoDet(TNumbersFactory.ZERO);
                    rv.setPodatek(TNumbersFactory.ZERO);
                    rv.setPodatekDet(TNumbersFactory.ZERO);
                    rozbDok.put(pd.getStawka(), rv);
                }
                rv.setNetto(rv.getNetto().add(netto));
                rv.setPodatek(rv.getPodatek().add(podatek));
                rv.setNettoDet(rv.getNettoDet().add(nettoDet));
                rv.setPodatekDet(rv.getPodatekDet().add(podatekDet));

                // In tryb 1, tax is taken from the row's running net total instead of the sum of
                // rounded line taxes. This runs after every position, so the last position with a
                // given rate sets the row's final tax.
                if (tryb == 1 && pd.getStawka() > 0) {
                    INumber stawkaProc;
                    INumber wsp;
                    stawkaProc = TNumbersFactory.createNumber(pd.getStawka()).moveDecimalPoint(-4);
                    wsp = TNumbersFactory.createNumber(pd.getStawka()).moveDecimalPoint(-4).add(TNumbersFactory.ONE);
                    rv.setPodatek(stawkaProc.multiply(rv.getNetto()).round(2));
                    if (trybDet == 0) {
                        rv.setPodatekDet(stawkaProc.multiply(rv.getNettoDet()).round(2));
                    } else {
                        // The row's current gross is kept and split again: net becomes gross / wsp
                        // rounded to 2 places, and tax takes the remainder.
                        INumber brutto = rv.getNettoDet().add(rv.getPodatekDet());
                        INumber netto1 = brutto.divideStd(wsp, 2);
                        INumber podatek1 = brutto.subtract(netto1);
                        rv.setNettoDet(netto1);
                        rv.setPodatekDet(podatek1);
                    }

                }
            }
        }

    }

    /**
     * Ustawia pusty nagłówek dokumentu
     *
     * @param dostupnyOd data dostępności dokumentu
     *
     * @throws Exception
     */
    static TZmStVatInfo createInfo(IDateTime dostupnyOd) throws Exception {
        // Returns an info with a header of type 100 and no lines, with all three dates set to the
        // date part of dostupnyOd. Nothing is written to the database here.
        TZmStVatInfo info = new TZmStVatInfo();
        info.ilLinii = 0;
        info.naglowek = new Pcm72Dok();
        info.naglowek.wyczysc();
        info.naglowek.setTypDok(100);
        info.naglowek.setData(dostupnyOd.asDateOnly());
        info.naglowek.setDataDod(dostupnyOd.asDateOnly());
        info.naglowek.setDataPom(dostupnyOd.asDateOnly());
        return info;
    }

    /**
     * Zapisuje nagłówek dokumentu.
     *
     */
    static Pcm72Dok zapiszNagl(
            ISqlDbResource resource,
            Integer magid,
            int oddUzId,
            IDateTime data,
            int poziomCen,
            int opcja4) throws Exception {
        try {
            // The header is stored with Aktywny 0, and zapiszKoniec later sets it to 1. PoziomCen
            // is always 5, and the poziomCen argument goes to CenySpBrutto.
            Pcm72Dok nag = new Pcm72Dok();
            nag.wyczysc();
            nag.setAktywny(0);
            nag.setKwota11(TNumbersFactory.ZERO);
            nag.setKwota12(TNumbersFactory.ZERO);
            nag.setUzid(oddUzId);
            nag.setTypDok(100);
            nag.setData(data.asDateOnly());
            nag.setDataDod(data.asDateOnly());
            nag.setDataPom(data.asDateOnly());
            nag.setOpcja1(0);
            nag.setOpcja2(0);
            nag.setOpcja3(0);
            nag.setOpcja4(opcja4);
            nag.setPoziomCen(5);
            nag.setMagid(magid);
            nag.setCenyZakBrutto(0);
            nag.setCenySpBrutto(poziomCen);
            // The header date is set above this line, and the sequence number is taken for that
            // day.
            nag.setKolejnyWDniu(TPcmDok.nowyKolejnyWDniu(nag.getData(), resource, false));
            {
                // The format and counters are read for document type 100 and the given warehouse.
                // They are then turned into the document number for the header date.
                UdrStruct frm = TPcmNumDok.readFormatAndCounter(
                        resource,
                        nag.getTypDok(),
                        nag.getMagid(),
                        true,
                        false);
                String formt = frm.getFieldStringValue("format");
                int licznik = frm.getFieldIntegerValue("counter");
                int mlicznik = frm.getFieldIntegerValue("countermag");
                nag.setNrDok(
                        TPcmNumDok.formatujNumerDokumentu(
                                nag.getData(),
                                licznik,
                                mlicznik,
                                formt,
                                0,
                                0,
                                "Repl"));
            }
            // The header must be stored before the text record, because the text record takes the
            // DokId that store gives the header.
            nag.store(false, resource, false);
            String text = "replikacja";
            Pcm72TekstDok nagtxt = new Pcm72TekstDok();
            nagtxt.setDokid(nag.getDokid());
            nagtxt.setZnaczenie(17);
            nagtxt.setTekst(text);
            nagtxt.insert(resource);
            return nag;
        } catch (Throwable t) {
            // Any Throwable, including errors, is rethrown as a checked Exception that keeps the
            // message and the cause.
            throw new Exception(t.getMessage(), t);
        }
    }

    /**
     * Zapisuje koniec dokumentu.
     *
     * @param nagDokid identyfikator nagłówka dokumentu
     */
    static void zapiszKoniec(ISqlDbResource resource,
                             int nagDokid,
                             INumber netto,
                             INumber podatek,
                             INumber nettoDet,
                             INumber podatekDet,
                             INumber nettoPdst,
                             INumber podatekPdst) throws Exception {
        try {
            INumber minus;
            minus = TNumbersFactory.ZERO;
            // The header is read only to get its stored NrDok, which the update writes back
            // unchanged.
            Pcm72Dok nag = Pcm72Dok.selectDok(nagDokid, resource, false);
            // Razem is the net plus tax of the purchase values. The retail (Det) and warehouse
            // amounts are not included.
            INumber razem = netto.add(podatek);
            // A single statement activates the document, stamps Zmiana with the database's
            // getdate(), and sets all totals. The nettoPdst and podatekPdst values go to the
            // NettoMag and PodatekMag columns.
            String sql = "update Dok set Aktywny=1, Zmiana=getdate(), NettoMag=:dNettoMag, PodatekMag=:dPodatekMag,"
                    + " Netto=:dNetto, Podatek=:dPodatek, NettoDet=:dNettoDet, PodatekDet=:dPodatekDet, Razem = :dRazem, NrDok = :dNrDok"
                    + " where DokId=:dDokId";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

            params.add(TSqlDbNamedFactory.createParam("dDokId", nagDokid));
            params.add(TSqlDbNamedFactory.createParam("dNrDok", nag.getNrDok()));
            params.add(TSqlDbNamedFactory.createParam("dNettoMag", nettoPdst));
            params.add(TSqlDbNamedFactory.createParam("dPodatekMag", podatekPdst));
            params.add(TSqlDbNamedFactory.createParam("dNetto", netto));
            params.add(TSqlDbNamedFactory.createParam("dPodatek", podatek));
            params.add(TSqlDbNamedFactory.createParam("dNettoDet", nettoDet));
            params.add(TSqlDbNamedFactory.createParam("dPodatekDet", podatekDet));
            params.add(TSqlDbNamedFactory.createParam("dRazem", razem));

            TSqlDbNamedFactory.write(resource,
                    sql,
                    params,
                    "",
                    false);
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        }

    }

    /**
     *
     * <B>Opis</B> Zapisuje linie dokumentu
     *
     * @param operujWNetto czy ceny zakupu partii są cenami netto
     *
     * @return tablica wstawionych pozycji, null jeśli nie znaleziono towaru
     */
    static Pcm72PozDok[] zapiszLinieDok(ISqlDbResource resource,
                                        boolean przyjmijFifo,
                                        boolean operujWNetto,
                                        Pcm72Dok nag,
                                        int kolejnosc,
                                        int towId,
                                        int stawka1,
                                        int stawka2,
                                        INumber ilosc,
                                        INumber cena1,
                                        INumber cena2,
                                        INumber cenaDet1,
                                        INumber cenaDet2,
                                        INumber cenaMag,
                                        Integer pozId) throws Exception {
        try {
            // When the goods item is not found, the method returns null before anything is stored.
            Pcm72Towar towar = Pcm72Towar.wczytaj(resource, towId, false, false);
            if (towar == null) {
                return null;
            }

            // The first line has stawka1, cena1 and cenaDet1, with TypPoz 4 and position number
            // kolejnosc. Its prices are rounded to 4 places.
            Pcm72PozDok lin = new Pcm72PozDok();
            lin.setDokId(nag.getDokid());
            lin.setTowId(towId);
            lin.setKolejnosc(kolejnosc);
            lin.setNrPozycji(kolejnosc);

            lin.setCenaDet(cenaDet1);
            lin.setCenaMag(cenaMag);
            lin.setCenaDomyslna(cena1.round(4));
            lin.setCenaPoRab(cena1.round(4));
            lin.setCenaPrzedRab(cena1.round(4));

            lin.setTypTowaru(towar.getTypTowaru());
            lin.setIleWZgrzewce(TNumbersFactory.ZERO);
            lin.setIloscMinus(TNumbersFactory.ZERO);
            lin.setIloscPlus(ilosc);
            lin.setMetoda(1);
            lin.setPoziomCen(5);
            lin.setRabatProc(TNumbersFactory.ZERO);
            lin.setStawka(stawka1);
            lin.setTypPoz(4);
            lin.setWartosc(TNumbersFactory.ZERO);
            lin.storeStd(true, resource, false);

            // The second line uses position kolejnosc + 1, so each call takes two position numbers
            // and the caller must advance kolejnosc by 2. Both lines have the same quantity and
            // warehouse price.
            Pcm72PozDok lin2 = new Pcm72PozDok();
            lin2.setDokId(nag.getDokid());
            lin2.setTowId(towId);
            lin2.setKolejnosc(kolejnosc + 1);
            lin2.setNrPozycji(kolejnosc + 1);

            // dodanie nowej linii dokumentu
            lin2.setCenaDet(cenaDet2);
            lin2.setCenaMag(cenaMag);
            lin2.setCenaDomyslna(cena2.round(4));
            lin2.setCenaPoRab(cena2.round(4));
            lin2.setCenaPrzedRab(cena2.round(4));

            lin2.setTypTowaru(towar.getTypTowaru());
            lin2.setIleWZgrzewce(TNumbersFactory.ZERO);
            lin2.setIloscMinus(TNumbersFactory.ZERO);
            lin2.setIloscPlus(ilosc);
            lin2.setMetoda(1);
            lin2.setPoziomCen(5);
            lin2.setRabatProc(TNumbersFactory.ZERO);
            lin2.setStawka(stawka2);
            lin2.setTypPoz(1);
            lin2.setWartosc(TNumbersFactory.ZERO);
            lin2.storeStd(true, resource, false);

            //czy rozliczyć pozycję wg FIFO
            if (przyjmijFifo) {

                //sprawdza, czy profil partii magazynowej towaru w okresie otwartym 
                if (TPcmZapisParagonu.czyProfilPartiiTowaruWOkresieOtwartym(resource, lin.getTowId(), false)) {

                    //rozlicza pozycję wg Fifo
                    ArrayList arrayRozliczeniaPartii = Pcm72RozPrtMag.rozliczPozycjeRozchoduWgFIFO(
                            resource,
                            lin,
                            lin.getIloscPlus(),
                            "",
                            nag.getMagid(),
                            nag.getKolejnyWDniu(),
                            true,
                            nag.getNrDok(),
                            pozId,
                            false);
                    //tworzy partie magazynowe z rozliczonych partii towaru i przypisuje je do drugiej pozycji
                    INumber suma = TNumbersFactory.ZERO;

                    // The unsuffixed totals belong to the first line at stawka1. The totals ending
                    // in 2 belong to the second line at stawka2.
                    INumber totalNetto2 = TNumbersFactory.ZERO;
                    INumber totalPodatek2 = TNumbersFactory.ZERO;
                    INumber totalNetto = TNumbersFactory.ZERO;
                    INumber totalPodatek = TNumbersFactory.ZERO;
                    // Each settled batch becomes a new warehouse batch, and a settlement row ties
                    // that batch to the second line.
                    for (int i = 0; i < arrayRozliczeniaPartii.size(); i++) {
                        UdrStruct rozliczeniePartii = (UdrStruct) arrayRozliczeniaPartii.get(i);

                        INumber iloscPartii = TNumbersFactory.createNumber(rozliczeniePartii.getFieldBigDecimalValue("IloscRozPrt"));
                        // When NowaPartia is false, the quantity enters negated, which lowers both
                        // suma and the value totals.
                        if (!rozliczeniePartii.getFieldBooleanValue("NowaPartia")) {
                            iloscPartii = iloscPartii.negate();
                        }
                        INumber cenaZak = TNumbersFactory.createNumber(rozliczeniePartii.getFieldBigDecimalValue("Cena"));
                        INumber cenaZak0 = TNumbersFactory.ZERO;
                        suma = suma.add(iloscPartii);
                        if (operujWNetto) {
                            // operacja operuje wartościami w cenach netto
                            INumber cenaBrutto = Pcm72Vat.pcmNettoDoBrutto(lin.getStawka(), cenaZak).round(2);
                            INumber cena0 = Pcm72Vat.pcmBruttoDoNetto(lin2.getStawka(), cenaBrutto).round(4);

                            INumber currentNetto = iloscPartii.multiply(cenaZak.round(4)).round(6);
                            // Tax is the gross value minus the net value, and both values are
                            // rounded to 6 places.
                            INumber currentPodatek = iloscPartii.multiply(cenaBrutto.round(4)).round(6).subtract(currentNetto);
                            INumber currentNetto0 = iloscPartii.multiply(cena0.round(4)).round(6);
                            INumber currentPodatek0 = iloscPartii.multiply(cenaBrutto.round(4)).round(6).subtract(currentNetto0);

                            totalNetto = totalNetto.add(currentNetto);
                            totalPodatek = totalPodatek.add(currentPodatek);
                            totalNetto2 = totalNetto2.add(currentNetto0);
                            totalPodatek2 = totalPodatek2.add(currentPodatek0);

                            cenaZak0 = cena0;
                        } else {
                            // Here the net price carries over unchanged, and only the tax is
                            // recomputed at each rate.
                            INumber currentNetto = iloscPartii.multiply(cenaZak.round(4)).round(6);
                            INumber currentPodatek = Pcm72Vat.pcmPodatekZNetto(lin.getStawka(), currentNetto);
                            totalNetto = totalNetto.add(currentNetto);
                            totalPodatek = totalPodatek.add(currentPodatek);
                            // This is an assignment, not an addition. Both lines share the same
                            // net value, so the two running totals are always equal.
                            totalNetto2 = totalNetto;
                            totalPodatek2 = totalPodatek2.add(Pcm72Vat.pcmPodatekZNetto(lin2.getStawka(), currentNetto));

                            cenaZak0 = cenaZak;
                        }

                        // The batch number and expiry date are copied only when the field exists
                        // and is non-null. Otherwise they stay null.
                        String nrPartii = null;
                        if (rozliczeniePartii.hasField("NrPartii")
                                && rozliczeniePartii.getFieldObjectValue("NrPartii") != null) {
                            nrPartii = rozliczeniePartii.getFieldStringValue("NrPartii");
                        }

                        IDateTime dataWazn = null;
                        if (rozliczeniePartii.hasField("DataWazn")
                                && rozliczeniePartii.getFieldObjectValue("DataWazn") != null) {
                            dataWazn = TDateTimeFactory.createDateTime(rozliczeniePartii.getFieldDateValue("DataWazn"));
                        }

                        // The highest batch id for the goods item is read again in every pass,
                        // after the previous batch has been stored. The new batch takes that value
                        // + 1.
                        int pMId = Pcm72PrtMag.wczytajMaxPmId(resource, lin.getTowId(), false) + 1;

                        Pcm72PrtMag partiaMagazynowa = new Pcm72PrtMag();
                        // The batch is dated with the current date, not the document date.
                        // Delivered and remaining quantities both start at the settled quantity,
                        // which may be negative.
                        partiaMagazynowa.setData(TDateTimeFactory.createDateTime().asDateOnly());
                        partiaMagazynowa.setDataWazn(dataWazn);
                        partiaMagazynowa.setDostarczono(iloscPartii);
                        partiaMagazynowa.setPozostalo(iloscPartii);
                        partiaMagazynowa.setKolejnyWDniu(nag.getKolejnyWDniu());
                        partiaMagazynowa.setTowId(lin2.getTowId());
                        partiaMagazynowa.setMagId(nag.getMagid());
                        partiaMagazynowa.setNrDostawy(nag.getNrDok());
                        partiaMagazynowa.setNrPartii(nrPartii);
                        partiaMagazynowa.setStatus(1);
                        partiaMagazynowa.setPMId(pMId);
                        partiaMagazynowa.setCenaZak(cenaZak0);
                        partiaMagazynowa.setStawka(lin2.getStawka());
                        partiaMagazynowa.store(true, resource, false);

                        // The settlement row links the batch to the second line through DokId and
                        // the line's Kolejnosc.
                        Pcm72RozPrtMag rozp = new Pcm72RozPrtMag();
                        rozp.setIloscPrt(iloscPartii);
                        rozp.setZnaczenie(1);
                        rozp.setDokId(nag.getDokid());
                        rozp.setKolejnosc(lin2.getKolejnosc());
                        rozp.setPMId(partiaMagazynowa.getPMId());
                        rozp.setTowId(partiaMagazynowa.getTowId());
                        rozp.setDzien(null);
                        rozp.store(true, resource, false);
                    }

                    // When no batches were returned, or their quantities cancel out, both lines
                    // keep the prices they were first stored with.
                    if (!suma.isZero()) {
                        // Each line's price is its value total divided by the total quantity, to 4
                        // places. For example, batches of 2 at 10.00 and 3 at 12.00 give 56.00 / 5
                        // = 11.2000.
                        INumber cena2netto = (totalNetto.divideStd(suma, 4));
                        INumber cena20netto = (totalNetto2.divideStd(suma, 4));

                        lin.setCenaDomyslna(cena2netto);
                        lin.setCenaPoRab(cena2netto);
                        lin.setCenaPrzedRab(cena2netto);
                        lin.setCenaMag(cena2netto);

                        lin.setNetto(totalNetto);
                        lin.setPodatek(totalPodatek);
                        lin.storeStd(true, resource, false);

                        lin2.setCenaDomyslna(cena20netto);
                        lin2.setCenaPoRab(cena20netto);
                        lin2.setCenaPrzedRab(cena20netto);
                        lin2.setCenaMag(cena20netto);

                        lin2.setNetto(totalNetto2);
                        lin2.setPodatek(totalPodatek2);
                        lin2.storeStd(true, resource, false);
                    }
                }
            }

            // The first line is at index 0, which is the one dosumujPozDok subtracts.
            Pcm72PozDok[] res = new Pcm72PozDok[2];
            res[0] = lin;
            res[1] = lin2;
            return res;
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        }
    }
}
