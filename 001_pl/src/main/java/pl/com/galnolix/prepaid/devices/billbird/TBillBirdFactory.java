/*
 * Builds a BillBird-backed prepaid service by passing every argument, including the ping and
 * product lookup flags, unchanged and in the same order to the TPrepaidServiceBillbird
 * constructor. A new instance is created on each call.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

public class TBillBirdFactory
{
    public static IPrepaidService createServiceBillBird(
            ISIngleSectionConfigParams serviceConfigSection,
            IPrepaidPrinter printer,
            IShopInfo shopInfo,
            IEventJournal eventJournal, boolean pingEnabled, boolean productLookupEnabled )
    {
        return new TPrepaidServiceBillbird(serviceConfigSection,
                printer,
                shopInfo,
                eventJournal, pingEnabled, productLookupEnabled );
    }
}
