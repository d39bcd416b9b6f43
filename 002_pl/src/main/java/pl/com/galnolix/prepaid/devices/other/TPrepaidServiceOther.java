/*
 * Prepaid service with no backend behind it: each operation returns at once, and the service only
 * hands out sessions of the matching do-nothing kind. Login, logoff and dispose do nothing, it
 * always reports itself active, and it offers no extra functions, no product import and no icon.
 * Its unique name is the constant "Other".
 */
package pl.com.galnolix.prepaid.devices.other;

import java.awt.Image;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

class TPrepaidServiceOther implements IPrepaidService.IPrepaidServicePrepaid {

    /**
     * All three arguments are ignored and no state is kept, so one instance behaves the same
     * whatever configuration it was built with.
     */
    TPrepaidServiceOther(ISIngleSectionConfigParams configParams, IPrepaidPrinter printer,IShopInfo shopInfo) {
    }
    @Override
    public String getNameUnique() {
        return "Other";
    }

    @Override
    public void logIn(String host,int port,String userName,String passwd,int timeOut) throws EPrepaidException {
    }

    @Override
    public void logOff() {
    }

    @Override
    public boolean isActive() {
        return true;
    }
    @Override
    public IPrepaidSession.IPrepaidSessionPrepaid createPrepaidSession() throws EPrepaidException {
        return new TPrepaidSessionOtherPrepaid(this);
    }
    @Override
    public void dispose() {
    }

    @Override
    public String[] exFuncGetNames() {
        // An empty array rather than null, so callers can loop over the extra function names
        // without a check.
        String[] r = new String[0];
        return r;
    }
    @Override
    public String exFuncExecute(int funcInd) throws EPrepaidException {
        return "";
    }

    @Override
    public boolean isReadProductsAllowed() {
        // Returns false so callers can skip readProducts, which always throws for this service.
        return false;
    }

    @Override
    public IPrepaidProducts readProducts() throws EPrepaidException {
        throw new EPrepaidException("Import kodów doładowań nie jest obsługiwany");
    }

    @Override
    public Image getServiceIcon() {
        return null;
    }

}
