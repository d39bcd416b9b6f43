/*
 * Parses one promotion rule from a JSON object and keeps its fields plus a list of EAN entries.
 * The constructor reads each field with strict org.json getters, so a missing required key throws
 * JSONException; only promotionName is optional. While reading the eans array, it collapses
 * repeated EANs and uses the rule type to decide which discount wins. For that reason type must be
 * read before the loop.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TMPLatformRule {
	private String promotionId;
	private long rowId;
	private String type;
	private String status;
	private String positionDescription;
	private String advertisement;
	private String dateFrom;
	private String dateTo;
	private int limit=0;
	private String name;

	ArrayList<TMPLatformRuleEan> eansList = new ArrayList<>();

	public TMPLatformRule( JSONObject info) {
		this.promotionId = info.getString("promotionId");
		this.rowId = info.getLong("rowId");
		this.type = info.getString("type");
		this.status = info.getString("status");
		this.positionDescription = info.getString("positionDescription");
		this.advertisement = info.getString("advertisement");
		this.dateFrom = info.getString("dateFrom");
		this.dateTo = info.getString("dateTo");
		this.limit = info.getInt("limit");
		// Without promotionName, name stays null and getName returns null.
		if ( info.has("promotionName") ) {
			this.name = info.getString("promotionName");
		}
		// dla powtórzonego EAN zostaje wpis z korzystniejszym rabatem
		JSONArray eansList_ = info.getJSONArray("eans");
		for( int i=0; i<eansList_.length(); i++) {
			JSONObject entry = eansList_.getJSONObject(i);
			TMPLatformRuleEan eanEntry = new TMPLatformRuleEan( entry );
			boolean exists=false;
			// Two entries match when both the EAN and isDiscounted are equal. For a PR rule the
			// larger discount replaces the stored one; for any other type the smaller one does.
			// Example: an EAN listed with 10 and then 15 keeps 15 in a PR rule and 10 in any other
			// rule, and equal discounts keep the first entry.
			for( int e=0; e<eansList.size(); e++) {
				TMPLatformRuleEan eanEntry_ = eansList.get(e);
				if ( TMPLatformRuleEan.equalsEan( eanEntry, eanEntry_ ) ) {
					int cp = eanEntry.getDiscount().compareTo(eanEntry_.getDiscount());
					// isRegulaProcentowa reads type, which has already been set above.
					if ( isRegulaProcentowa() && (cp>0) )
						eansList.set(e,eanEntry);
					else
						if ( !isRegulaProcentowa() && (cp<0) )
							eansList.set(e,eanEntry);
					exists = true;
				}
			}
			if ( !exists)
				eansList.add(eanEntry);
		}
	}
	
	/**
	 * Maps the two-letter type code to a number; any other code, including one in different letter
	 * case, gives -1.
	 */
	public int getTypeAsInt(){
		if(type.equals("ZW")) return 5004;
		if(type.equals("WP")) return 5003;
		if(type.equals("WC")) return 5002;
		if(type.equals("PR")) return 5001; // procentowa
		if(type.equals("OO")) return 5000;
		return -1;
	}

	/**
	 * Czy reguła jest procentowa (typ PR).
	 */
	public boolean isRegulaProcentowa(){
		if(getTypeAsInt()==5001) return true;
		return false;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public String getPositionDescription() {
		return positionDescription;
	}

	public String getAdvertisement() {
		return advertisement;
	}

	public int getLimit() {
		return limit;
	}

	public String getDateFrom() {
		return dateFrom;
	}

	public String getDateTo() {
		return dateTo;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller alter this rule.
	 */
	public ArrayList<TMPLatformRuleEan> getEansList() {
		return eansList;
	}

	public String getName() {
		return name;
	}

	/**
	 * Prints the rule fields and each EAN entry to standard output; name is not printed.
	 */
	public void debug(){
		System.out.println( "promotionId ="+promotionId );
		System.out.println( "rowId  ="+String.valueOf(rowId) );
		System.out.println( "type   ="+type );
		System.out.println( "status ="+status );
		System.out.println( "positionDescription ="+positionDescription );
		System.out.println( "advertisement ="+advertisement );
		System.out.println( "dateFrom ="+dateFrom );
		System.out.println( "dateTo   ="+dateTo );
		System.out.println( "limit    ="+String.valueOf(limit));
		for(TMPLatformRuleEan ean : eansList ){
			ean.debug();
		}
	}

}
