/*
 * Holds a price and a gross flag. The one-argument constructor leaves the flag at true, and both
 * constructors replace the ZERO default price.
 */
package pl.com.galnolix.retail.documentimport;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPriceValueInfo implements IDocumentEdiItem.IPriceInfo
{
    private INumber price = TNumbersFactory.ZERO;

    private boolean isBrutto = true;

    public TPriceValueInfo( INumber price) {
	super();
	this.price = price;
    }

    public TPriceValueInfo( INumber price, boolean isBrutto) {
	super();
	this.price = price;
	this.isBrutto = isBrutto;
    }

    @Override
    public INumber getPrice()
    {
	return price;
    }

    @Override
    public boolean isBrutto()
    {
	return isBrutto;
    }
}
