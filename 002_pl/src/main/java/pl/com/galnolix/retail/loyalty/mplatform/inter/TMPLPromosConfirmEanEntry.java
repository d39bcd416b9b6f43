/*
 * One EAN line of a promotion confirmation: the code, its price, and an error code and text,
 * serialized either through org.json or as hand-built text.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

import pl.com.galnolix.utilities.numbers.INumber;

public class TMPLPromosConfirmEanEntry {
	/**
	 * Code and text pair used for an EAN that is not found in the database.
	 */
	public final static int errCodeNoEanInDb= 1;
	public final static String errInfoNoEanInDb= "NoEanInDb";

	private String ean;
	private INumber price;
	private int errorCode;
	private String errorInfo;

	public TMPLPromosConfirmEanEntry(String aEan, INumber aPrice, int aErrorCode,
			String aErrorInfo) {
		ean= aEan;
		price= aPrice;
		errorCode= aErrorCode;
		errorInfo= aErrorInfo;
	}

	public JSONObject asJson() {
		JSONObject vEntry= new JSONObject();

		vEntry.put("ean", ean);
		// The price is formatted with the 0.00 pattern and sent as a string.
		vEntry.put("price", price.toStringFormatted("0.00"));
		// The error code is sent as a string, so 1 appears as the text 1.
		vEntry.put("errorCode", String.valueOf(errorCode));
		vEntry.put("errorInfo", errorInfo);

		return vEntry;
	}

	public String asJsonOld() {
		// Builds the same four keys by concatenation, so each value is placed between quotes
		// exactly as given, without JSON escaping.
		StringBuilder vEntry= new StringBuilder();

		vEntry.append("{");

		vEntry.append("\"ean\":\"").append(ean).append("\"");
		vEntry.append(",\"price\":\"").append(price.toStringFormatted("0.00")).append("\"");
		vEntry.append(",\"errorCode\":\"").append(errorCode).append("\"");
		vEntry.append(",\"errorInfo\":\"").append(errorInfo).append("\"");

		vEntry.append("}");

		return vEntry.toString();
	}
}
