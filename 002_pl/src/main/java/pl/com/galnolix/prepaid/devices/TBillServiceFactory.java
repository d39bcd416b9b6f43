package pl.com.galnolix.prepaid.devices;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.devices.billbird.TBillBirdFactory;
import pl.com.galnolix.prepaid.devices.billbird2.TBillBird2Factory;
import pl.com.galnolix.prepaid.devices.demo.TPrepaidDemoFactory;
import pl.com.galnolix.prepaid.devices.epay.TFactoryEPay;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

/**
 * Wyrobnie serwisow obsługi zakupu przez uzytkownika
 * uslug występujących w postaci rachunków.
 * 
 */
public class TBillServiceFactory {

	/**
	 * Utworz usluge atrapy.
	 * TPrepaidServiceSpoof nie robi nic.
	 */
	public static IPrepaidService.IPrepaidServiceBill createSpoof() {
		// The same spoof class also backs TPrepaidServiceFactory.createSpoof; any session request
		// on it throws EPrepaidException.
		return new TPrepaidServiceSpoof();
	}

	/**
	 * Utowrz usluge demo.
	 * Uslugi symuluajace realna, przydatne podczas testow programu.
	 * @param params	- parametry uslugi pobrane z systemowego pryka i
	 * przygotowane przez IConfigParamController
	 * @param printer	- drukarka uslugi
	 * @param retailConfig	- interfejs encji z systemu detalicznego (program kasowy)
	 */
	public static IPrepaidService.IPrepaidServiceBill createDemo(ISIngleSectionConfigParams params, IPrepaidPrinter printer, IShopInfo retailConfig) {
		// Params must come from the demo service's own config section; the demo factory receives
		// no event journal.
		return TPrepaidDemoFactory.createBillServiceDemo(params, printer, retailConfig);
	}

	/**
	 * Utowrz konfigurowalny proxy dla usługi demo
	 * @param paramsController - pryk kojnfiguracyjny programu
	 */
	public static IConfigurableDevice createConfigurableDemo(IConfigParamController paramsController) {
		return TPrepaidDemoFactory.createBillConfigurable(paramsController);
	}

	/**
	 * Utworz usluge BillBird.
	 * Usluga dostepna per TID.
	 * 
	 * @param params	- parametry uslugi pobrane z systemowego pryka i
	 * przygotowane przez IConfigParamController
	 * @param printer	- drukarka uslugi
	 * @param retailConfig	- interfejs encji z systemu detalicznego (program kasowy)
	 * @param journal - dziennik zdarzen
	 */
	public static IPrepaidService.IPrepaidServiceBill createBillBird(ISIngleSectionConfigParams params, IPrepaidPrinter printer, IShopInfo retailConfig, IEventJournal journal) {
		// Delegates to the same TPrepaidServiceBillbird constructor used for prepaid; only the
		// returned interface view differs.
		return TBillBirdFactory.createBillService(params, printer, retailConfig, journal);
	}

	/**
	 * Utowrz konfigurowalny proxy dla serwisu BillBird
	 * @param paramsController - pryk kojnfiguracyjny programu
	 */
	public static IConfigurableDevice createConfigurableBillBird(IConfigParamController paramsController) {
		// The bill proxy registers under the unique name "BILBillBirdService", distinct from the
		// prepaid "PRPBillBirdService", so both can be configured side by side.
		return TBillBirdFactory.createBillConfigurable(paramsController);
	}
	
	/**
	 * Utworz usluge BillBird2.
	 * @param params	- parametry uslugi pobrane z systemowego pryka i
	 * przygotowane przez IConfigParamController
	 * @param printer	- drukarka uslugi
	 * @param retailConfig	- interfejs encji z systemu detalicznego (program kasowy)
	 * @param journal - dziennik zdarzen
	 */
	public static IPrepaidService.IPrepaidServiceBill createBillBird2(ISIngleSectionConfigParams params, IPrepaidPrinter printer, IShopInfo retailConfig, IEventJournal journal) throws Exception {
		// Only this BillBird2 bill factory declares throws Exception here, so callers must handle
		// construction failures that the BillBird and ePay variants do not declare.
		return TBillBird2Factory.createBillService(params, printer, retailConfig, journal);
	}

	/**
	 * Utowrz konfigurowalny proxy dla serwisu BillBird2
	 * @param paramsController - pryk kojnfiguracyjny programu
	 */
	public static IConfigurableDevice createConfigurableBillBird2(IConfigParamController paramsController) {
		return TBillBird2Factory.createBillConfigurable(paramsController);
	}
	
	/**
	 * Creates the ePay bill service; unlike createBillBird2, the signature declares no checked
	 * exception, so construction errors must surface unchecked.
	 */
	public static IPrepaidService.IPrepaidServiceBill createEPay(ISIngleSectionConfigParams params, IPrepaidPrinter printer, IShopInfo retailConfig, IEventJournal journal) {
		return TFactoryEPay.createBillService(params, printer, retailConfig, journal);
		
	}
	/**
	 * Returns the configurable proxy for the ePay bill service, built by TFactoryEPay from the
	 * program's configuration controller.
	 */
	public static IConfigurableDevice createConfigurableEPay(IConfigParamController paramsController) {
		return TFactoryEPay.createBillConfigurable(paramsController);
	}
	
	

}
