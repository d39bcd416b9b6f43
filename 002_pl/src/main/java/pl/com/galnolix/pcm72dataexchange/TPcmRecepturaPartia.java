package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Struktura informacji zwrotnej dotyczącej partii magazynowych dla pozycji recepturowych.
 * 
 */
public class TPcmRecepturaPartia {

    /**
     * Batch id, quantity and unit price. The sign of "ilosc" depends on the caller: the FIFO path
     * stores it as returned, the sub-recipe path stores it negated.
     */
    public Integer pmId;
    public INumber ilosc;
    public INumber cena;

    /**
     * Konstruktor partii receptury.
     * @param pmId identyfikator partii magazynowej w pcm72
     * @param ilosc zdjęcie
     * @param cena cena jednostkowa
     */
    public TPcmRecepturaPartia(Integer pmId, INumber ilosc, INumber cena) {
        this.pmId = pmId;
        this.ilosc = ilosc;
        this.cena = cena;
    }

    public void debug() {
        System.out.println("pmId:     " + pmId);
        System.out.println("ilosc:    " + ilosc);
        System.out.println("cena:     " + cena);
    }
}
