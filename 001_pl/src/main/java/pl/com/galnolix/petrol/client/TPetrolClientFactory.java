/*
 * Turns the WorkMode setting of the ClientPetrolServer config section into a service type and
 * builds the matching IPetrolClientService: a connected service for ACTIVE, a demo service for
 * DEMO, and an empty inert service otherwise. readWorkModeParam and
 * createConfigParamsPetrolClientService supply the type and section params that
 * createPetrolClientService needs besides the event journal.
 */
package pl.com.galnolix.petrol.client;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;

public class TPetrolClientFactory {

	public final static String ConfigSectionName = "ClientPetrolServer";
	
	public final static String WorkModeParamName = "WorkMode";
	
	public static ISIngleSectionConfigParams createConfigParamsPetrolClientService(IConfigParamController configParamController) {
		
		return AppConfigFactory.createSingleSectionParams(configParamController, ConfigSectionName);
	}
	
	/**
	 * Matching ignores case and falls back to INACTIVE both when the key is absent and when no
	 * constant matches, e.g. "demo" gives DEMO while "test" gives INACTIVE.
	 */
	public static IPetrolClientService.PetrolClientServiceType readWorkModeParam(IConfigParamController configParamController) {
		
		IPetrolClientService.PetrolClientServiceType rv = IPetrolClientService.PetrolClientServiceType.INACTIVE;
		
		String rawWorkMode = configParamController.readParamAsStringWithDefault(ConfigSectionName, WorkModeParamName, rv.name());
		
		for (IPetrolClientService.PetrolClientServiceType type : IPetrolClientService.PetrolClientServiceType.values())
			if (rawWorkMode.equalsIgnoreCase(type.name())) {
				rv = type;
				break;
			}
		
		return rv;
	}

	public static IPetrolClientService createPetrolClientService(IPetrolClientService.PetrolClientServiceType type, ISIngleSectionConfigParams configParams, IEventJournal eventJournal) {
		
		// A null type throws NullPointerException at this switch; the default branch is reached
		// only by enum constants not listed here.
		switch(type) {

		case ACTIVE:
			return new TPetrolClientService(configParams, eventJournal);
		case INACTIVE:
			return new TPetrolClientServiceSpoof();
		case DEMO:
			return new TPetrolClientServiceDemo();
		default:
			return new TPetrolClientServiceSpoof();
		}
	}
}
