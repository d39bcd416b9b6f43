package pl.com.galnolix.prepaid.devices.billbird;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

/**
 * Wyrobnia systemow obslugi BillBird
 */
public class TBillBirdFactory {
	/**
	 * Utworz usluge doladowan BillBird.
	 * 
	 * @param params	- parametry uslugi pobrane z systemowego pryka i
	 * przygotowane przez IConfigParamController
	 * @param printer	- drukarka uslugi
	 * @param retailConfig	- interfejs encji z systemu detalicznego (program kasowy)
	 * @param journal - dziennik zdarzen
	 * @return - TPrepaidServiceBillbird
	 */
	public static IPrepaidService.IPrepaidServicePrepaid createPrepaidService(ISIngleSectionConfigParams params, IPrepaidPrinter printer, IShopInfo retailConfig, IEventJournal journal) {
		// Prepaid and bill both construct TPrepaidServiceBillbird; each call makes a new instance,
		// so the two roles do not share state.
		return  new TPrepaidServiceBillbird(params, printer, retailConfig, journal);
	}

	/**
	 * Utworz proxy TPrepaidServiceBillbird
	 * @param paramsController - interfejs pryka konfiguracyjnego
	 */
	public static IConfigurableDevice createPrepaidConfigurable(IConfigParamController paramsController) {
		// The prepaid proxy's unique name differs from the bill proxy's, so their settings are
		// stored separately.
		return new TBillBirdConfigurableDevicePrepaid(paramsController);
	}

	/**
	 * Utworz usluge do uregulowania płatności za rachunki w BillBird. 
	 * Usluga dostepna per TID
	 * @param params	- parametry uslugi pobrane z systemowego pryka i
	 * przygotowane przez IConfigParamController
	 * @param printer	- drukarka uslugi
	 * @param retailConfig	- interfejs encji z systemu detalicznego (program kasowy)
	 * @param journal - dziennik zdarzen
	 * @return - implementacja uslugi z obsluga postaw rachunkow 
	 */
	public static IPrepaidService.IPrepaidServiceBill createBillService(ISIngleSectionConfigParams params, IPrepaidPrinter printer, IShopInfo retailConfig, IEventJournal journal) {
		// Same constructor as createPrepaidService, exposed through the bill interface.
		return new TPrepaidServiceBillbird(params, printer, retailConfig, journal);
	}

	/**
	 * Utworz proxy TPrepaidServiceBillbird dla obslugi rachunkow
	 * @param paramsController - interfejs pryka konfiguracyjnego
	 */
	public static IConfigurableDevice createBillConfigurable(IConfigParamController paramsController) {
		// Returns the bill-side proxy, whose parameter definitions match the prepaid one.
		return new TBillBirdConfigurableDeviceBill(paramsController);
	}

}
