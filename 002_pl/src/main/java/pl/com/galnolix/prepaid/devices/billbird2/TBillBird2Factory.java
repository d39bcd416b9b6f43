/*
 * Creates BillBird services and their configuration descriptors for the prepaid and bill-payment
 * roles. Both service methods build the same TBillBird2Service class and differ only in the
 * SERVICE_TYPE they pass, which is how one class serves either role.
 */
package pl.com.galnolix.prepaid.devices.billbird2;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

public class TBillBird2Factory {

    /**
     * Returns the service through its prepaid interface; any error raised while the service is
     * built propagates to the caller.
     */
    public static IPrepaidService.IPrepaidServicePrepaid createPrepaidService( ISIngleSectionConfigParams params,
         IPrepaidPrinter printer, IShopInfo shopInfo, IEventJournal sess ) throws Exception {
        return new   TBillBird2Service( IPrepaidService.SERVICE_TYPE.PREPAID, params, printer, shopInfo, sess );
    }

    public static IConfigurableDevice createPrepaidConfigurable(IConfigParamController cp) {
        return new  TBillBird2ConfigurableDevicePrepaid(cp);
    }

    public static IPrepaidService.IPrepaidServiceBill createBillService( ISIngleSectionConfigParams params,
            IPrepaidPrinter printer, IShopInfo shopInfo, IEventJournal sess ) throws Exception {
            return new   TBillBird2Service( IPrepaidService.SERVICE_TYPE.BILL, params, printer, shopInfo, sess );
        }

    /**
     * Pairs with createBillService, just as createPrepaidConfigurable pairs with
     * createPrepaidService.
     */
    public static IConfigurableDevice createBillConfigurable(IConfigParamController cp) {
        return new  TBillBird2ConfigurableDeviceBill(cp);
    }
}
