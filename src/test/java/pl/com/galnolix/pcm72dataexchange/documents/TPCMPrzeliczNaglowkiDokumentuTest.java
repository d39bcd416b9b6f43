package pl.com.galnolix.pcm72dataexchange.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Nagłówki dokumentu przeliczane z pozycji (TPCMPrzeliczNaglowkiDokumentu.obliczNaglowkiDok).
 */
class TPCMPrzeliczNaglowkiDokumentuTest {

    private static Pcm72PozDok usluga(int kolejnosc) {
        Pcm72PozDok poz = new Pcm72PozDok();
        poz.setKolejnosc(kolejnosc);
        poz.setMetoda(1);
        poz.setTypTowaru(2);
        poz.setStawka(2300);
        poz.setIloscPlus(TNumbersFactory.createNumber("1"));
        poz.setIloscMinus(TNumbersFactory.ZERO);
        poz.setCenaPoRab(TNumbersFactory.createNumber("0.33"));
        poz.setCenaDet(TNumbersFactory.createNumber("0.41"));
        poz.setCenaMag(TNumbersFactory.createNumber("0.33"));
        return poz;
    }

    @Test
    void uslugiPodstawowePrzeliczaneMetodaCenyPodstawowej() throws Exception {
        // Zakup od wartości netto, sprzedaż od wartości brutto: metody dla ceny podstawowej i
        // detalicznej są różne.
        Pcm72Dok dok = new Pcm72Dok();
        dok.setTypDok(1);
        dok.setCenyZakBrutto(0);
        dok.setCenySpBrutto(1);
        dok.setOpcja1(0);
        dok.setOpcja2(0);
        dok.setOpcja3(1);
        TPCMParametryZapisuDokumentu parametry = new TPCMParametryZapisuDokumentu(dok, false);

        ArrayList<Pcm72PozDok> pozycje = new ArrayList<>();
        pozycje.add(usluga(1));
        pozycje.add(usluga(2));

        TPCMPrzeliczNaglowkiDokumentu naglowki = new TPCMPrzeliczNaglowkiDokumentu();
        naglowki.obliczNaglowkiDok(pozycje, parametry);

        // Dwie usługi po 0.33 netto: netto 0.66, podatek 23% od netto 0.15
        assertEquals(0, new BigDecimal("0.66").compareTo(naglowki.getNettoUslugi().asBigDecimal()),
                "nettoUslugi: " + naglowki.getNettoUslugi());
        assertEquals(0, new BigDecimal("0.15").compareTo(naglowki.getPodatekUslugi().asBigDecimal()),
                "podatekUslugi: " + naglowki.getPodatekUslugi());
    }
}
