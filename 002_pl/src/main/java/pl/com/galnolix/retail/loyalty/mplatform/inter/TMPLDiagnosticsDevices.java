/*
 * Leaf of the diagnostics tree: one device's mcuid and last receipt number as a two-key JSON
 * object.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

public class TMPLDiagnosticsDevices {

	private String mcuid= "";
	private String last_receipt_no= "";

	public TMPLDiagnosticsDevices(String aMcuid, String aLast_receipt_no) {
		mcuid= aMcuid;
		last_receipt_no= aLast_receipt_no;

	}

	public JSONObject asJson() {
		JSONObject vDev= new JSONObject();
		vDev.put("mcuid", mcuid);
		vDev.put("last_receipt_no", last_receipt_no);

		return vDev;
	}

}
