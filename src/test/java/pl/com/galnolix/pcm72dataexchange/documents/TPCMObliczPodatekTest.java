package pl.com.galnolix.pcm72dataexchange.documents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Netto i podatek pozycji liczone od wartości (TPCMObliczPodatek.obliczWartoscNettoIPodatku).
 */
class TPCMObliczPodatekTest {

    @Test
    void wartoscBruttoPozycjiPodstJestZaokraglonaPrzedRozbiciem() throws Exception {
        Pcm72PozDok poz = new Pcm72PozDok();
        poz.setWartosc(TNumbersFactory.createNumber("10.01"));
        poz.setStawka(2300);
        poz.setIloscPlus(TNumbersFactory.createNumber("1"));
        poz.setIloscMinus(TNumbersFactory.ZERO);
        poz.setCenaPoRab(TNumbersFactory.createNumber("10.01"));

        TPCMPNettoIPodatek wynik = TPCMObliczPodatek.obliczWartoscNettoIPodatku(poz, 2,
                TPCMParametryNettoIPodatek.TPCMJakLiczycPodatek.jlpOdWartosciBrutto,
                TPCMParametryNettoIPodatek.TPCMKtorejCenie.klpPodst, true);

        // 10.01 netto przy 23% daje 12.31 brutto, z czego 2.30 podatku
        assertEquals(0, new BigDecimal("2.30").compareTo(wynik.getPodatek().asBigDecimal()));
        assertEquals(0, new BigDecimal("10.01").compareTo(wynik.getNetto().asBigDecimal()),
                "netto: " + wynik.getNetto());
    }
}
