/*
 * Top node of a diagnostics tree serialized to JSON: firmware data, a time stamp and an id at this
 * level, then companies, their locations and their devices, each level producing its own
 * JSONObject through asJson.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.com.galnolix.utilities.datetime.IDateTime;

public class TMPLDiagnostics {
	private String firmware_ver= "";
	private String firmware_sub_ver= "";
	private IDateTime time= null;
	private String pcmpuid= "";
	private List<TMPLDiagnosticsCompanies> companiesList= new ArrayList<TMPLDiagnosticsCompanies>();

	public TMPLDiagnostics(String aFirmware_ver, String aFirmware_sub_ver, IDateTime aTime, String aPcmpuid,
			List<TMPLDiagnosticsCompanies> aCompaniesList) {
		firmware_ver= aFirmware_ver;
		firmware_sub_ver= aFirmware_sub_ver;
		time= aTime;
		pcmpuid= aPcmpuid;
		companiesList= aCompaniesList;

	}

	public JSONObject asJson() {
		JSONObject vDev= new JSONObject();
		vDev.put("pcmp_firmware_ver", firmware_ver);
		vDev.put("pcmp_firmware_sub_ver", firmware_sub_ver);
		// The time is written as a number rather than text, taken from getTime() on the value that
		// IDateTime.getTime() returns.
		vDev.put("time", time.getTime().getTime());
		vDev.put("pcmpuid", pcmpuid);
		List<JSONObject> vRespList= new ArrayList<JSONObject>();

		for (TMPLDiagnosticsCompanies vCom : companiesList) {
			vRespList.add(vCom.asJson());
		}
		// org.json turns the list of child objects into a JSON array under companies; an empty
		// list gives an empty array.
		vDev.put("companies", vRespList);
		return vDev;
	}
}
