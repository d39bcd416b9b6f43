/*
 * Gives access to a cash drawer, an MSR reader and a line display. Each getter may throw
 * EUnifiedPosException, and each is…Enable flag pairs with one getter.
 */
package pl.com.galnolix.unifiedpos;

import pl.com.galnolix.customerdisplay.ICustomerDisplay;
import pl.com.galnolix.msrreader.IMsrReader;

public interface IUnifiedPos {
    
    IUnifiedCashDrawer getCashDrawer() throws EUnifiedPosException;
    boolean isCashDrawerEnable();

    IMsrReader getMsrReader() throws EUnifiedPosException;
    boolean isMsrReaderEnable();

    ICustomerDisplay getLineDisplay() throws EUnifiedPosException;
    boolean isLineDisplayEnable();
    
}
