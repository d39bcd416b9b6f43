package pl.com.galnolix.retail.zamowienia;

import java.util.Iterator;

import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IGeneratorZamowien {
	
	/**
	 * Returns an empty result when the listener's block is aborted; a read error is rethrown
	 * once the worker has reported it.
	 */
	public IDaneDoZamowienia przygotujZamowienie(IParametryGeneratora param, BlockingProgressListener listener) throws ESqlDbException;
	
	
	/**
	 * Only one analysis mode exists, and the generator shown never reads it.
	 */
	static public enum SposobAnalizyDoZamowienia {wgRotacjiTowarow};
    
	/**
	 * Generator żąda parametrów generowania analizy od obiektu typu IParametryGeneratora
	 *
	 */
	static public interface IParametryGeneratora {
	    SposobAnalizyDoZamowienia getSposobAnalizy();
	    /**
	     * Kept as a parameter, but the generator shown does not use it to scale quantities.
	     */
	    int getNaIleDniWymaganyZapas();
	    IDateTime getPoczatekOkresuAnalizy();
	    IDateTime getKoniecOkresuAnalizy();
	    /**
	     * Not consulted by the generator shown; products without sales are still added if the data
	     * source returns them.
	     */
	    boolean czyPomijacTowaryGdyNieByloSprzedazy();
	}
	
	
	/**
	 * Generator żąda danych ze źródła danych za pomocą obiektu typu IGeneratorZamowienDS
	 *
	 */
	static public interface IGeneratorZamowienDS {
	    /**
	     * Each element is one product row; the generator keeps them in iteration order.
	     */
	    Iterator<IDaneTowaru> getDaneSprzedazy(IDateTime dataOd, IDateTime dataDo) throws ESqlDbException;
	    
		interface IDaneTowaru  {
	        UdrIdentifier getTowarId();
	        INumber getIloscSprzedana();
	        INumber getStanTowaru();
	        INumber getCenaDetBrt();
	    }
	}
	

	/**
	 * Wynik działania generatora
	 *
	 */
	static public interface IDaneDoZamowienia {
		  int getIloscWierszy();
		  
		  /**
		   * Index must be in 0..getIloscWierszy()-1, otherwise an Exception is thrown.
		   */
		  UdrIdentifier getTowarId(int idx) throws Exception;
		  INumber getIloscSprzedana(int idx) throws Exception;
		  INumber getStanTowaru(int idx) throws Exception;
		  INumber getCenaDetBrt(int idx) throws Exception;
		  INumber getIloscDoZamowienia(int idx) throws Exception;
	}
}
