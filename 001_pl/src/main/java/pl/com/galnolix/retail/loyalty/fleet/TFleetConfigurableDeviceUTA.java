/*
 * Defines the configuration parameters for the UTA fleet service by starting from the PC-Flota
 * parameter list built by the superclass and then editing it. The inherited pinpad type is
 * replaced with a two-option list. Parameters for online work with the UTA OAS server and for the
 * eService terminal's RS232 link and timeout are appended, and the reader name parameter is
 * dropped. The section name and both device names are fixed strings specific to UTA.
 */
package pl.com.galnolix.retail.loyalty.fleet;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

public class TFleetConfigurableDeviceUTA extends
		TFleetConfigurableDevicePCFlota implements IConfigurableDevice
{

	/*****************************************************************************************************************
	 * Configuration creator
	 *****************************************************************************************************************/
	TFleetConfigurableDeviceUTA(String applicationID, IConfigParamController pc) {
		super(applicationID, pc);
	}

	@Override
	protected void createParams() {
		// The parent list must be built first, because the removals below search the params it
		// fills; calling them earlier would find nothing to remove.
		super.createParams();
		
		// Removes the inherited PinpadType so the UTA definition added next replaces it instead of
		// sitting beside it under the same short name.
		removeParam("PinpadType");

		// UTA - ESV - pinpad type
		final ISingleParamDef prPinpadType = 
				SingleParamDefFactory.createSingleParamDef("PinpadType", ISingleParamDef.ParamValueType.vt_IndexedList,
						"Typ pinpada/czytnika kart", 0, new String[] {
								"Demo (symulacja transakcji)", "Terminal eService (Verifone Vx510)" }
						);
		params.add(prPinpadType);
		
		// UTA - online z serwerem OAS
		final ISingleParamDef prOnline2OAS =
				SingleParamDefFactory.createSingleParamDefYesNo("Online2OAS",
						"Współpraca online z serwerem UTA OAS (tryb \"online2OAS\")", true);
		params.add(prOnline2OAS);
		
		// UTA - ESV - parameters of RS232 port
		final ISingleParamDef prESVConnectString = 
				SingleParamDefFactory.createSingleParamDef("ESV_RS232ConnectString",
						ISingleParamDef.ParamValueType.vt_String, "Terminal eService - parametry komunikacji",
						"Port:COM1|Speed:BR__9600|Parity:PARITY_NONE|StopBits:STOPBITS_1|DataBits:DATABITS_8",
						0, 0);
		params.add(prESVConnectString);
		
		// UTA - ESV - timeout
		final ISingleParamDef prESVTimeoutSec = 
				SingleParamDefFactory.createSingleParamDef("ESV_TimeoutSec",
						ISingleParamDef.ParamValueType.vt_Integer, "Terminal eService - czas oczekiwania na odpowiedź terminala",
						"60", 1, 600);
		// This is an integer parameter for the eService terminal's response wait, in seconds by
		// its name, with "60" as the default value.
		params.add(prESVTimeoutSec);
		
		removeParam("ReaderName");
	}
	
	/**
	 * Removes only the first parameter whose short name equals the argument, and does nothing if
	 * none matches. The loop stops right after remove, so the for-each iterator is never advanced
	 * over the changed list.
	 */
	private void removeParam(String param) {
		for(ISingleParamDef pd : this.params)
			if (pd.getShortName().equals(param)) {
				this.params.remove(pd);
				break;
			}		
	}

	@Override
	protected String sectionName() {
		return "UTAFleetLoyaltyService";
	}

	@Override
	public String getCfgDeviceName() {
		return "UTAFleetLoyalty";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		return "System flotowy UTA";
	}

}
