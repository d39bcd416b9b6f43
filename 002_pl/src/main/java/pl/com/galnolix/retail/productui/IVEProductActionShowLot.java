/*
 * Declares one callback that shows lot data for a product identifier.
 */
package pl.com.galnolix.retail.productui;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.udr.UdrIdentifier;

public interface IVEProductActionShowLot {

    public void showLot(IUiToolkit aGui, UdrIdentifier aProductId);
}
