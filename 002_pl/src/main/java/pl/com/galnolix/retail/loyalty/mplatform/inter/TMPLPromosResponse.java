/*
 * Parses the promotions reply into requestId, the raw table string promotionsTableStr, and the
 * promotionsTable array, with each element turned into a TMPLatformRule. If any of the three keys
 * is missing, the org.json getters throw and construction fails. debug and
 * getPromotionTableToPrint print the raw string or cut it into pieces for display.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TMPLPromosResponse {

	private String requestId= null;
	private String promotionTableStr= null;
	private List<TMPLatformRule> mplatformRuleList= new ArrayList<TMPLatformRule>();

	public TMPLPromosResponse(JSONObject ajson) {

		requestId= ajson.getString("requestId");
		promotionTableStr= ajson.getString("promotionsTableStr");
		// The rules keep the array's order.
		JSONArray vJsonParList= ajson.getJSONArray("promotionsTable");
		for (int i= 0; i < vJsonParList.length(); i++) {
			JSONObject vObjList= vJsonParList.getJSONObject(i);
			mplatformRuleList.add(new TMPLatformRule(vObjList));
		}
	}

	public List<TMPLatformRule> getMplatformRuleList() {
		return mplatformRuleList;
	}

	public String getPromotionTableStr() {
		return promotionTableStr;
	}

	public void debug() {

		System.out.println("requestId = " + requestId);

		for (TMPLatformRule vEntry : mplatformRuleList) {
			vEntry.debug();
		}

		System.out.println("promotionTableStr = " + promotionTableStr);
		for (String vStr : getPromotionTableToPrint()) {
			System.out.println("   " + vStr);
		}
	}

	/**
	 * Cuts promotionTableStr into pieces of at most 36 characters, each piece starting where the
	 * previous one ended. For an 80-character string it yields substring(0,36), substring(36,72)
	 * and substring(72,79), stopping once the end index reaches length - 1.
	 */
	public List<String> getPromotionTableToPrint() {
		List<String> vTexList= new ArrayList<String>();
		int vStart= 0;
		while (true) {
			int vEnd= vStart + 36;
			if (vEnd > promotionTableStr.length() - 1) {
				vEnd= promotionTableStr.length() - 1;
			}
			vTexList.add(promotionTableStr.substring(vStart, vEnd));
			if (vEnd == promotionTableStr.length() - 1) {
				break;
			}
			vStart= vEnd;
		}
		return vTexList;
	}

}
