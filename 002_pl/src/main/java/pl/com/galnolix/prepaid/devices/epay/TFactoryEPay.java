/*
 * Static entry points that build the prepaid or the bill variant of one service class from a
 * configuration section, printer, shop data and journal. They also supply a matching
 * configuration-device object for each variant. Every service call builds a new instance, so the
 * product list is loaded and the client is set up again each time.
 */
package pl.com.galnolix.prepaid.devices.epay;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

/**
 * Fabryka klas dla usługi prepaid ePay.
 */
public class TFactoryEPay {

	/**
	 * The constructor reads configuration and loads products at once, so this call does file work
	 * before it returns.
	 */
	public static IPrepaidService.IPrepaidServicePrepaid createPrepaidService(final ISIngleSectionConfigParams cfgParams, final IPrepaidPrinter printer, final IShopInfo shopInfo, final IEventJournal eventJournal) {
		return new TEPayService(IPrepaidService.SERVICE_TYPE.PREPAID, cfgParams, printer, shopInfo, eventJournal);
	}

	public static IConfigurableDevice createPrepaidConfigurable(final IConfigParamController configParamController) {
		return new TEPayConfigurableDevicePrepaid(configParamController);
	}

	/**
	 * Same class as the prepaid variant; only the service type differs, and the sessions take it
	 * to report bill labels and type.
	 */
	public static IPrepaidService.IPrepaidServiceBill createBillService(final ISIngleSectionConfigParams cfgParams, final IPrepaidPrinter printer, final IShopInfo shopInfo, final IEventJournal eventJournal) {
		return new TEPayService(IPrepaidService.SERVICE_TYPE.BILL, cfgParams, printer, shopInfo, eventJournal);
	}

	public static IConfigurableDevice createBillConfigurable(final IConfigParamController configParamController) {
		return new TEPayConfigurableDeviceBill(configParamController);
	}
}
