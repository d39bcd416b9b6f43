/*
 * Cash drawer contract: openDrawer fires the drawer, and dispose frees its device.
 */
package pl.com.galnolix.unifiedpos;

public interface IUnifiedCashDrawer {
    
    void openDrawer() throws EUnifiedPosException;
    void dispose();

}
