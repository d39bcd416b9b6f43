/*
 * Mutable holder for one document line's prices, filled by przygotujCenyPozycjiDokumentu. It
 * carries an entry-method code, a price level, several INumber prices, the line value and a
 * discount percentage, and each INumber starts at zero.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCMPrzygotujCenyPozycji {

    /**
     * Code for how the line price was entered; the PZ pricing sets 1, 2, 3 or 8.
     */
    public int metodaWprowadzania; 
    public INumber cenaDet = TNumbersFactory.ZERO; 
    public INumber cenaPoRab = TNumbersFactory.ZERO; 
    public INumber cenaPrzedRab = TNumbersFactory.ZERO; 
    public INumber cenaMag = TNumbersFactory.ZERO; 
    public INumber cenaDomyslna = TNumbersFactory.ZERO;
    public INumber wartosc = TNumbersFactory.ZERO;
    public INumber rabatProc = TNumbersFactory.ZERO;   
    public int poziomCen;

    public TPCMPrzygotujCenyPozycji() {
    }

}
