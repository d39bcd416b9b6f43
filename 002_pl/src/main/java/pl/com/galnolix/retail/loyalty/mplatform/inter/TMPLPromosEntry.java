/*
 * Builds the request for the global promotions table: radId plus a fixed action POST, service
 * provider MP and request name GetGlobalPromotionsTable, either as an org.json object or as
 * hand-built text with the same four keys.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

public class TMPLPromosEntry {

	private final String action= "POST";
	private final String serviceProvider= "MP";
	private final String requestName= "GetGlobalPromotionsTable";

	private final String radId;

	public TMPLPromosEntry(String aRadId) {
		radId= aRadId;
	}

	public JSONObject asJson() {
		JSONObject vEntry= new JSONObject();

		vEntry.put("radId", radId);
		vEntry.put("action", action);
		vEntry.put("serviceProvider", serviceProvider);
		vEntry.put("requestName", requestName);

		return vEntry;
	}

	public String asJsonOld() {
		StringBuilder vEntry= new StringBuilder();

		vEntry.append("{");

		// Keys come in the same order as in asJson; radId is inserted without escaping.
		vEntry.append("\"radId\":\"").append(radId).append("\"");
		vEntry.append(",\"action\":\"").append(action).append("\"");
		vEntry.append(",\"serviceProvider\":\"").append(serviceProvider).append("\"");
		vEntry.append(",\"requestName\":\"").append(requestName).append("\"");

		vEntry.append("}");

		return vEntry.toString();
	}
}
