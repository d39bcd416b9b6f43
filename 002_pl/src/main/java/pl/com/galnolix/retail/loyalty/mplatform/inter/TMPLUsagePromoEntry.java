/*
 * Collects how many times each promotion was used on one receipt and writes this as a
 * GzSendReceiptPromotionsUsage request. The receipt time is formatted into date and time strings
 * once, in the constructor, so later serialisation needs no date object. Callers add one entry per
 * promotion with addUsage, then call asJson or asJsonOld. Entries are written in the order they
 * were added, and repeated promotion ids are not merged.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;

import org.json.JSONObject;

import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Przesyłanie użycia promocji
 */

public class TMPLUsagePromoEntry {

	/**
	 * Only asJsonOld reads these constants; asJson writes the same values as literals, so any
	 * change must be made in both places.
	 */
	private final String action = "POST";
	private final String serviceProvider = "MP";
	private final String requestName = "GzSendReceiptPromotionsUsage";

	private final String radId;
	private final String receiptNumber;
	private final String receiptDateString;
	private final String receiptTimeString;

	private final ArrayList<TMPLUsage> usageList = new ArrayList<TMPLUsage>();

	/**
	 * ts must be non-null, because it is formatted at once.
	 */
	public TMPLUsagePromoEntry( String radId, String receiptNumber, IDateTime ts ){
		this.radId = radId;
		this.receiptNumber = receiptNumber;
		this.receiptDateString = ts.toStringFormatted( "yyyy.MM.dd" );
		this.receiptTimeString = ts.toStringFormatted( "HH:mm:ss" );
	}

	/**
	 * A repeated promoId adds a second entry instead of adding to the first counter, and
	 * usageCounter is stored as given, including zero or negative values.
	 */
	public void addUsage( String promoId, int usageCounter ){
		usageList.add( new TMPLUsage( promoId, usageCounter ) );
	}

	public JSONObject asJson(){

		ArrayList<JSONObject> users = new ArrayList<>();

		for( TMPLUsage User : usageList ){
			users.add(User.asJson());
		}

		JSONObject obj = new JSONObject();
		obj.put( "radId",  radId  );
		// An empty usage list still produces a request, with promotionsUsage as an empty array.
		obj.put( "promotionsUsage",  users  );
		obj.put( "receiptNumber",  receiptNumber  );
		obj.put( "receiptDate",  receiptDateString  );
		obj.put( "receiptTime",  receiptTimeString  );
		obj.put( "eventId",  "null"  );
		obj.put( "action",  "POST"  );
		obj.put( "serviceProvider",  "MP"  );
		obj.put( "requestName",  "GzSendReceiptPromotionsUsage"  );
		obj.put( "mcuid",  radId  );

		return obj;
	}

	public String asJsonOld(){
		StringBuilder sb = new StringBuilder();
		sb.append( "{" );
		sb.append( "\"radId\":\"" ).append( radId ).append( "\"" );

		sb.append( ",\"promotionsUsage\":[" );
		for( int i = 0; i < usageList.size(); i++ ){
			TMPLUsage u = usageList.get( i );
			sb.append( (i == 0 ? "" : ",") + u.asJsonOld( ) );
		}
		sb.append( "]" );

		sb.append( ",\"receiptNumber\":\"" ).append( receiptNumber ).append( "\"" );
		sb.append( ",\"receiptDate\":\"" ).append( receiptDateString ).append( "\"" );
		sb.append( ",\"receiptTime\":\"" ).append( receiptTimeString ).append( "\"" );
		sb.append( ",\"eventId\":" ).append( "null" ).append( "" );
		sb.append( ",\"action\":\"" ).append( action ).append( "\"" );
		sb.append( ",\"serviceProvider\":\"" ).append( serviceProvider ).append( "\"" );
		sb.append( ",\"requestName\":\"" ).append( requestName ).append( "\"" );
		sb.append( ",\"mcuid\":\"" ).append( radId ).append( "\"" );
		sb.append( "}" );
		return sb.toString();
	}

	/**
	 * This is a non-static inner class, so each usage belongs to an enclosing entry; it holds only
	 * the id and the counter.
	 */
	class TMPLUsage {

		private final String promotionId;
		private final int usageCounter;

		public TMPLUsage( String promoId, int usageCounter ){
			this.promotionId = promoId;
			this.usageCounter = usageCounter;
		}

		public JSONObject asJson(){
			JSONObject result = new JSONObject();
			result.put( "promotionId",  promotionId  );
			// The counter is sent as a string, so 2 becomes "2", the same as in asJsonOld.
			result.put( "usageCounter",  String.valueOf(usageCounter)  );
			return result;
		}
		
		public String asJsonOld(){
			StringBuilder sb = new StringBuilder();
			sb.append( "{" );
			sb.append( "\"promotionId\":\"" ).append( promotionId ).append( "\"" );
			sb.append( ",\"usageCounter\":\"" ).append( usageCounter ).append( "\"" );
			sb.append( "}" );
			return sb.toString();
		}

	}

}
