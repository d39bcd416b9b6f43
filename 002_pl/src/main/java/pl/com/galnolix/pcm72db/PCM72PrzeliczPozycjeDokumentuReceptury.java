/*
 * Recalculates the incoming line of a recipe document from its outgoing lines. A line with
 * positive IloscPlus is the incoming one and all others are outgoing. The summed outgoing value
 * becomes the incoming line's value, and the unit price is that value divided by the incoming
 * quantity.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class PCM72PrzeliczPozycjeDokumentuReceptury
{   
    
    /**
     * Przelicza cenę i wartość pozycji przychodu receptury na podstawie sumy wartości pozycji rozchodu.
     * @param pozycjeDokumentu pozycje dokumentu
     * @return przeliczona pozycja przychodu lub null gdy jej brak
     */
    public static Pcm72PozDok przeliczPozycjePrzychoduReceptury(ArrayList<Pcm72PozDok> pozycjeDokumentu) {
        // If several lines have positive IloscPlus, the last one is chosen; earlier ones are
        // neither summed nor returned.
        Pcm72PozDok pozycjaPrzychodZWysokaReceptury = null;
        ArrayList<Pcm72PozDok> pozycjeRozchodu = new ArrayList<>();
        //filtruj
        for (Pcm72PozDok pozDok: pozycjeDokumentu) {
            if (pozDok.getIloscPlus().isPositive()) {
                pozycjaPrzychodZWysokaReceptury = pozDok;
            } else {
                pozycjeRozchodu.add(pozDok);
            }
        }
        if (pozycjaPrzychodZWysokaReceptury == null) {
            // Without an incoming line, nothing is modified.
            return null;
        }
        INumber sumaWartosciPozycjiRozchodowych = TNumbersFactory.ZERO;
        for (Pcm72PozDok pozycjaRozchodu: pozycjeRozchodu) {
            // Each outgoing value is rounded to 4 places before summing, e.g. 2 × 1.5 = 3.0000 and
            // 1 × 0.25 = 0.2500, giving 3.2500.
            INumber rozchodWartosc = pozycjaRozchodu.getIloscMinus().multiply(pozycjaRozchodu.getCenaPoRab()).round(4);
            sumaWartosciPozycjiRozchodowych = sumaWartosciPozycjiRozchodowych.add(rozchodWartosc);
        }
        // With that sum and IloscPlus 5, the unit price is 3.25 / 5 = 0.6500.
        INumber przychodCenaPoRab = sumaWartosciPozycjiRozchodowych.divideStd(pozycjaPrzychodZWysokaReceptury.getIloscPlus(), 4);
        // The pre- and post-discount prices are set equal, so the incoming line has no discount.
        pozycjaPrzychodZWysokaReceptury.setCenaPrzedRab(przychodCenaPoRab);
        pozycjaPrzychodZWysokaReceptury.setCenaPoRab(przychodCenaPoRab);
        pozycjaPrzychodZWysokaReceptury.setWartosc(sumaWartosciPozycjiRozchodowych);
        // The object from the input list is changed in place and returned.
        return pozycjaPrzychodZWysokaReceptury;
    }
}
