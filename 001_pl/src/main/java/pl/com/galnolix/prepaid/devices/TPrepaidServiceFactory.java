/*
 * Static entry point that picks a prepaid service implementation by method rather than by a
 * parameter. The demo, other and BillBird variants hand their configuration section, printer and
 * shop info straight to their own package factories and return whatever those build. The spoof
 * variant needs no inputs. Each call builds a new service object, and nothing is cached or shared
 * between calls.
 */
package pl.com.galnolix.prepaid.devices;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.devices.billbird.TBillBirdFactory;
import pl.com.galnolix.prepaid.devices.demo.TPrepaidDemoFactory;
import pl.com.galnolix.prepaid.devices.other.TPrepaidOtherFactory;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

public class TPrepaidServiceFactory
{
    public static IPrepaidService createDemo(
            ISIngleSectionConfigParams serviceConfigSection,
            IPrepaidPrinter printer,
            IShopInfo shopInfo )
    {
        return TPrepaidDemoFactory.createServiceDemo(serviceConfigSection, printer, shopInfo );
    }

    public static IPrepaidService createOther(
            ISIngleSectionConfigParams serviceConfigSection,
            IPrepaidPrinter printer,
            IShopInfo shopInfo )
    {
        return TPrepaidOtherFactory.createServiceOther( serviceConfigSection, printer, shopInfo );
    }

    /**
     * TPrepaidServiceSpoof is package-private, so this method is the way code outside this package
     * obtains the placeholder service.
     */
    public static IPrepaidService createSpoof()
    {
        return new TPrepaidServiceSpoof();
    }

    public static IPrepaidService createBillBird(
            ISIngleSectionConfigParams serviceConfigSection,
            IPrepaidPrinter printer,
            IShopInfo shopInfo,
            IEventJournal eventJournal, boolean pingEnabled, boolean productLookupEnabled )
    {
        return TBillBirdFactory.createServiceBillBird(serviceConfigSection, printer, shopInfo, eventJournal, pingEnabled, productLookupEnabled );
    }
}
