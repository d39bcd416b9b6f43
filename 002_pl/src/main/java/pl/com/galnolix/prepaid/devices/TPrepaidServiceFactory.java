package pl.com.galnolix.prepaid.devices;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.devices.billbird.TBillBirdFactory;
import pl.com.galnolix.prepaid.devices.billbird2.TBillBird2Factory;
import pl.com.galnolix.prepaid.devices.demo.TPrepaidDemoFactory;
import pl.com.galnolix.prepaid.devices.epay.TFactoryEPay;
import pl.com.galnolix.prepaid.devices.other.TPrepaidOtherFactory;
import pl.com.galnolix.prepaid.devices.payup.TFactoryPayUp;
import pl.com.galnolix.prepaid.pep.TFactoryPrepaidPeP;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

/**
 * Wyrobnie serwisow obsługi doładowań
 * 
 */
public class TPrepaidServiceFactory {

	/**
	 * Utworz usluge atrapy.
	 * TPrepaidServiceSpoof nie robi nic.
	 */
	public static IPrepaidService.IPrepaidServicePrepaid createSpoof() {
		// Returns a new spoof on every call; the instance is not shared with the bill factory.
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
	public static IPrepaidService.IPrepaidServicePrepaid createDemo(ISIngleSectionConfigParams params, IPrepaidPrinter printer, IShopInfo retailConfig) {
		return TPrepaidDemoFactory.createPrepaidServiceDemo(params, printer, retailConfig);
	}

	/**
	 * Utowrz konfigurowalny proxy dla usługi demo
	 * @param paramsController - pryk kojnfiguracyjny programu
	 */
	public static IConfigurableDevice createConfigurableDemo(IConfigParamController paramsController) {
		return TPrepaidDemoFactory.createPrepaidConfigurable(paramsController);
	}

	/**
	 * Utworz Inne
	 * @param params	- parametry uslugi pobrane z systemowego pryka i
	 * przygotowane przez IConfigParamController
	 * @param printer	- drukarka uslugi
	 * @param retailConfig	- interfejs encji z systemu detalicznego (program kasowy)
	 */
	public static IPrepaidService.IPrepaidServicePrepaid createOther(ISIngleSectionConfigParams params, IPrepaidPrinter printer, IShopInfo retailConfig) {
		// The "Other" service, like the demo, is built without an event journal.
		return TPrepaidOtherFactory.createServiceOther(params, printer, retailConfig);
	}

	/**
	 * Utowrz konfigurowalny proxy dla uslugi Inne
	 * @param paramsController - pryk kojnfiguracyjny programu
	 */
	public static IConfigurableDevice createConfigurableOther(IConfigParamController paramsController) {
		return TPrepaidOtherFactory.createPrepaidConfigurable(paramsController);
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
	public static IPrepaidService.IPrepaidServicePrepaid createBillBird(ISIngleSectionConfigParams params, IPrepaidPrinter printer, IShopInfo retailConfig, IEventJournal journal) {
		// Builds the same TPrepaidServiceBillbird class as the bill factory, returned here through
		// the prepaid interface.
		return TBillBirdFactory.createPrepaidService(params, printer, retailConfig, journal);
	}

	/**
	 * Utowrz konfigurowalny proxy dla serwisu BillBird
	 * @param paramsController - pryk kojnfiguracyjny programu
	 */
	public static IConfigurableDevice createConfigurableBillBird(IConfigParamController paramsController) {
		// Registers under "PRPBillBirdService"; the bill variant uses "BILBillBirdService", so the
		// two keep separate configuration.
		return TBillBirdFactory.createPrepaidConfigurable(paramsController);
	}
	
	/**
	 * Utworz usluge BillBird2.
	 * @param params	- parametry uslugi pobrane z systemowego pryka i
	 * przygotowane przez IConfigParamController
	 * @param printer	- drukarka uslugi
	 * @param retailConfig	- interfejs encji z systemu detalicznego (program kasowy)
	 * @param journal - dziennik zdarzen
	 */
	public static IPrepaidService.IPrepaidServicePrepaid createBillBird2(ISIngleSectionConfigParams params, IPrepaidPrinter printer, IShopInfo retailConfig, IEventJournal journal) throws Exception {
		// Declares throws Exception, so callers must catch failures raised while constructing the
		// BillBird2 service.
		return TBillBird2Factory.createPrepaidService(params, printer, retailConfig, journal);
	}

	/**
	 * Utowrz konfigurowalny proxy dla serwisu BillBird2
	 * @param paramsController - pryk kojnfiguracyjny programu
	 */
	public static IConfigurableDevice createConfigurableBillBird2(IConfigParamController paramsController) {
		return TBillBird2Factory.createPrepaidConfigurable(paramsController);
	}

	/*
	 * Utworz usluge PeP.
	 * @param params - parametry uslugi pobrane z systemowego pryka i
	 * przygotowane przez IConfigParamController
	 * @throws pl.com.galnolix.prepaid.EPrepaidException
	 */
	public static IPrepaidService.IPrepaidServicePrepaid createPeP(ISIngleSectionConfigParams params, String shopFDOMtdsn, IPrepaidPrinter printer, IShopInfo retailConfig, IEventJournal journal, String userName, String password) throws EPrepaidException {
		// PeP is the only service here that takes a shop identifier and credentials directly,
		// besides the section params; it declares EPrepaidException rather than Exception.
		return  TFactoryPrepaidPeP.createService(params, shopFDOMtdsn, printer, retailConfig, journal, userName, password);
	}

	/**
	 * Utowrz konfigurowalny proxy uslugi PeP
	 * @param paramConfigController - pryk kojnfiguracyjny programu
	 */
	public static IConfigurableDevice createConfigurablePeP(IConfigParamController paramConfigController) {
		return TFactoryPrepaidPeP.createPrepaidConfigurable(paramConfigController);
	}
	
	/**
	 * PayUp declares throws Exception, so construction failures propagate to the caller unwrapped.
	 */
	public static IPrepaidService.IPrepaidServicePrepaid createPayUp(ISIngleSectionConfigParams params, IPrepaidPrinter printer, IShopInfo retailConfig, IEventJournal journal) throws Exception {
		return TFactoryPayUp.createPrepaidService(params, printer, retailConfig, journal);
	}
	
	/**
	 * Returns the PayUp configurable proxy built from the program's configuration controller.
	 */
	public static IConfigurableDevice createConfigurablePayUp(IConfigParamController controller) {
		return TFactoryPayUp.createPrepaidConfigurable(controller);
	}
	
	/**
	 * Creates the ePay prepaid service; no checked exception is declared, unlike PayUp and
	 * BillBird2.
	 */
	public static IPrepaidService.IPrepaidServicePrepaid createEPay(ISIngleSectionConfigParams params, IPrepaidPrinter printer, IShopInfo retailConfig, IEventJournal journal) {
		return TFactoryEPay.createPrepaidService(params, printer, retailConfig, journal);
		
	}
	
	/**
	 * Returns the ePay prepaid configurable proxy, the prepaid counterpart of
	 * TBillServiceFactory.createConfigurableEPay.
	 */
	public static IConfigurableDevice createConfigurableEPay(IConfigParamController paramsController) {
		return TFactoryEPay.createPrepaidConfigurable(paramsController);
	}	

}
