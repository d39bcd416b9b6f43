/*
 * One company node of the diagnostics tree: its nip plus an array of location objects, each built
 * from that location's asJson.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TMPLDiagnosticsCompanies {

	private String nip= "";
	private List<TMPLDiagnosticsLocations> locations= new ArrayList<TMPLDiagnosticsLocations>();

	public TMPLDiagnosticsCompanies(String aNip, List<TMPLDiagnosticsLocations> aLocations) {
		nip= aNip;
		locations= aLocations;

	}

	public JSONObject asJson() {
		JSONObject vDev= new JSONObject();
		vDev.put("nip", nip);

		List<JSONObject> vRespList= new ArrayList<JSONObject>();
		for (TMPLDiagnosticsLocations vLoc : locations) {
			vRespList.add(vLoc.asJson());
		}

		// The array's order follows the order of the list passed to the constructor.
		vDev.put("locations", vRespList);

		return vDev;
	}

}
