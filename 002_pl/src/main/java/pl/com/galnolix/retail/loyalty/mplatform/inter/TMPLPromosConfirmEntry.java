/*
 * Builds the confirmation sent back after promotions are received. It is a fixed POST to service
 * provider MP named GzResponseOnGetPromotions, carrying the radId and a response array with one
 * object per added promotion entry. addPromos must be called before asJson or asJsonOld for
 * entries to appear. The order of those calls becomes the order of the array.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;

import org.json.JSONObject;

public class TMPLPromosConfirmEntry {

	private final String action= "POST";
	private final String serviceProvider= "MP";
	private final String requestName= "GzResponseOnGetPromotions";

	private final String radId;
	private ArrayList<TMPLPromosConfirmPromotionEntry> promosList= new ArrayList<TMPLPromosConfirmPromotionEntry>();

	public TMPLPromosConfirmEntry(String aRadId) {
		radId= aRadId;
	}

	public void addPromos(TMPLPromosConfirmPromotionEntry aPromosEntry) {
		promosList.add(aPromosEntry);
	}

	public JSONObject asJson() {
		ArrayList<JSONObject> vPromosListJsons= new ArrayList<JSONObject>();
		for (TMPLPromosConfirmPromotionEntry vEntry : promosList) {
			vPromosListJsons.add(vEntry.asJson());
		}

		JSONObject vConfirmEntry= new JSONObject();
		vConfirmEntry.put("radId", radId);
		// requestId and eventId are sent as the four-letter text null, not as JSON null.
		vConfirmEntry.put("requestId", "null");
		vConfirmEntry.put("response", vPromosListJsons);
		vConfirmEntry.put("eventId", "null");
		vConfirmEntry.put("action", action);
		vConfirmEntry.put("serviceProvider", serviceProvider);
		vConfirmEntry.put("requestName", requestName);
		// mcuid repeats radId.
		vConfirmEntry.put("mcuid", radId);

		return vConfirmEntry;
	}

	public String asJsonOld() {
		StringBuilder vConfirmEntry= new StringBuilder();

		vConfirmEntry.append("{");

		vConfirmEntry.append("\"radId\":\"").append(radId).append("\"");
		// Here requestId is written unquoted, so this text carries a real JSON null, while eventId
		// below stays the quoted text null.
		vConfirmEntry.append(",\"requestId\":").append("null").append("");
		vConfirmEntry.append(",\"response\":[");
		for (int v= 0; v < promosList.size(); v++) {
			// A comma is placed before every element except the first.
			vConfirmEntry.append((v == 0 ? "" : ",") + promosList.get(v).asJsonOld());
		}
		vConfirmEntry.append("]");
		vConfirmEntry.append(",\"eventId\":\"").append("null").append("\"");
		vConfirmEntry.append(",\"action\":\"").append(action).append("\"");
		vConfirmEntry.append(",\"serviceProvider\":\"").append(serviceProvider).append("\"");
		vConfirmEntry.append(",\"requestName\":\"").append(requestName).append("\"");
		vConfirmEntry.append(",\"mcuid\":\"").append(radId).append("\"");

		vConfirmEntry.append("}");
		return vConfirmEntry.toString();
	}

}
