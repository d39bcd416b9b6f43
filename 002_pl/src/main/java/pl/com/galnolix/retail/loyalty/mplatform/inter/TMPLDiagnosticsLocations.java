/*
 * Location node of the diagnostics tree: an id plus a devices array built by calling asJson on
 * each device entry.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TMPLDiagnosticsLocations {
	private String id= "";
	private List<TMPLDiagnosticsDevices> diagnosticList= new ArrayList<TMPLDiagnosticsDevices>();

	public TMPLDiagnosticsLocations(String aId, List<TMPLDiagnosticsDevices> aDiagnosticList) {
		id= aId;
		diagnosticList= aDiagnosticList;

	}

	public JSONObject asJson() {
		JSONObject vDev= new JSONObject();
		vDev.put("id", id);

		List<JSONObject> vRespList= new ArrayList<JSONObject>();
		for (TMPLDiagnosticsDevices vDiagnosticList : diagnosticList) {
			vRespList.add(vDiagnosticList.asJson());
		}

		// The list field is named diagnosticList, but it is written under the key devices.
		vDev.put("devices", vRespList);

		return vDev;
	}

}
