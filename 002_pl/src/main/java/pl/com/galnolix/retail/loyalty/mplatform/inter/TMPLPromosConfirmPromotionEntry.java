/*
 * One promotion inside a confirmation: its id, its row id and an array of EAN results added with
 * addEan, serialized under gzEansResponseInfo.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TMPLPromosConfirmPromotionEntry {

	/**
	 * These fields have package access, so other classes in this package can read or change them
	 * directly.
	 */
	String promotionId;
	int promotionRowId;
	List<TMPLPromosConfirmEanEntry> eanList= new ArrayList<TMPLPromosConfirmEanEntry>();

	public TMPLPromosConfirmPromotionEntry(String aPromotionId, int aPromotionRowId) {
		promotionId= aPromotionId;
		promotionRowId= aPromotionRowId;
	}

	public void addEan(TMPLPromosConfirmEanEntry aEanEntry) {
		eanList.add(aEanEntry);
	}

	public JSONObject asJson() {
		ArrayList<JSONObject> vConfirmEanListJsons= new ArrayList<JSONObject>();
		for (TMPLPromosConfirmEanEntry vEntry : eanList) {
			vConfirmEanListJsons.add(vEntry.asJson());
		}

		JSONObject vPromotionEntry= new JSONObject();
		vPromotionEntry.put("PromotionId", promotionId);
		// The row id goes out as a string; for example, 7 is sent as the text 7.
		vPromotionEntry.put("PromotionRowId", String.valueOf(promotionRowId));
		vPromotionEntry.put("gzEansResponseInfo", vConfirmEanListJsons);

		return vPromotionEntry;
	}

	public String asJsonOld() {
		StringBuilder vConfirmEntry= new StringBuilder();

		vConfirmEntry.append("{");

		vConfirmEntry.append("\"PromotionId\":\"").append(promotionId).append("\"");
		vConfirmEntry.append(",\"PromotionRowId\":\"").append(promotionRowId).append("\"");
		vConfirmEntry.append(",\"gzEansResponseInfo\":[");
		for (int v= 0; v < eanList.size(); v++) {
			// Same comma placement as in the confirmation entry: none before the first EAN object.
			vConfirmEntry.append((v == 0 ? "" : ",") + eanList.get(v).asJsonOld());
		}
		vConfirmEntry.append("]");

		vConfirmEntry.append("}");
		return vConfirmEntry.toString();
	}

}
