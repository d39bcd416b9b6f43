/*
 * Holds a net amount together with its tax amount as a pair of numbers; both start at zero when
 * built with no arguments and can be replaced through the setters.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCMPNettoIPodatek {
	private INumber netto = TNumbersFactory.ZERO;
	private INumber podatek = TNumbersFactory.ZERO;

	public TPCMPNettoIPodatek(){};	
	
	public TPCMPNettoIPodatek(INumber netto, INumber podatek) {
		this.netto = netto;
		this.podatek = podatek;
	}

	public INumber getNetto() {
		return netto;
	}

	public void setNetto(INumber netto) {
		this.netto = netto;
	}

	public INumber getPodatek() {
		return podatek;
	}

	public void setPodatek(INumber podatek) {
		this.podatek = podatek;
	}

	
}
