/*
 * Turns one JSON receipt message into typed fields and a list of line items. Every field is read
 * through tolerant helpers: a missing or malformed key becomes an empty string, zero or false
 * instead of an exception. The inner line class reuses those helpers and negates value and amount
 * on read for returned items. toString renders a tab-separated text summary ending with the
 * discount, the total and the status.
 */
package pl.com.galnolix.receiptviewer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TReceiptViewerReceipt {
	private String status;
	private String cashier;
	private String pos;
	private String transactionID;
	private INumber total;
	private INumber discountValue;
	private ArrayList<TReceiptViewerReceiptLine> lines = new ArrayList<TReceiptViewerReceiptLine>();
	
	TReceiptViewerReceipt(JSONObject jobj) {
		status = getDataAsString(jobj, "status");
		cashier = getDataAsString(jobj, "kasjer");
		pos = getDataAsString(jobj, "pos");
		transactionID = getDataAsString(jobj, "idtransakcji");
		// The total comes from the after-discount key and the discount from its own key; both fall
		// back to TNumbersFactory.ZERO.
		total = getDataAsNumber(jobj, "wartoscporabacie");
		discountValue = getDataAsNumber(jobj, "wartoscrabatu");
		
		// positions
		try {
			JSONArray positionlist = jobj.getJSONArray("linie"); 
			for(int indexLines = 0; indexLines < positionlist.length(); indexLines++) {
				lines.add(new TReceiptViewerReceiptLine(positionlist.getJSONObject(indexLines)));
			}
		}
		catch(Exception e) {}
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public String getCashier()
	{
		return cashier;
	}
	
	public String getPos()
	{
		return pos;
	}
	
	public String getTransactionID()
	{
		return transactionID;
	}
	
	public INumber getTotal()
	{
		return total;
	}
	
	public INumber getDiscountValue()
	{
		return discountValue;
	}
	
	/**
	 * Returns the internal list itself, so changes made by callers alter this receipt.
	 */
	public ArrayList<TReceiptViewerReceiptLine> getLines()
	{
		return lines;
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		
		for(TReceiptViewerReceiptLine item : lines) {
			result.append(item.getName() + "\t\t" + item.getPrice()+ "\t*\t" + item.getAmount() + item.getUnit() + 
					"\t\t" + item.getValue() + "\n");
		}
		
		// Cannot hit null because the number helpers default to ZERO; the pattern 0.00 prints two
		// decimals.
		result.append("Rabat: " + discountValue.toStringFormatted("0.00") + "\n");
		result.append("Do zapłaty: " + total.toStringFormatted("0.00") + "\n");
		result.append("Status: " + status + "\n");
				
		return result.toString();
	}
	
	/**
	 * Any exception from getString, such as a missing key, yields an empty string rather than
	 * null.
	 */
	private String getDataAsString(JSONObject jobj, String name)
	{
		String result = new String();
		
		try {
			result = jobj.getString(name);
		}
		catch(Exception e) {}
		
		return result;
	}
	
	private INumber getDataAsNumber(JSONObject jobj, String name)
	{
		INumber result = TNumbersFactory.ZERO;
		
		try {
			 // Numbers arrive as JSON strings and are parsed by createNumber; a missing key or a
			 // parse failure keeps ZERO.
			 result = TNumbersFactory.createNumber(jobj.getString(name));
		}
		catch(Exception e) {}
		
		return result;
	}
	
	/**
	 * Used only by the line items for the zwrot flag; anything but a readable boolean counts as
	 * false.
	 */
	private boolean getDataAsBool(JSONObject jobj, String name)
	{
		boolean result = false;
		
		try {
			 result = jobj.getBoolean(name);
		}
		catch(Exception e) {}
		
		return result;
	}
	
	/**
	 * A non-static inner class so it can call the enclosing receipt's helpers; each instance
	 * therefore belongs to one receipt.
	 */
	class TReceiptViewerReceiptLine {
		String name;
		INumber value;
	    INumber price;
	    INumber amount;
		String barcode;
		String unit;
		String desc1;
		String desc2;
		String desc3;
		String desc4;
		String desc5;
		boolean isReturn;
		
		TReceiptViewerReceiptLine(JSONObject jobj)
		{
			name = getDataAsString(jobj, "nazwatowaru");
			value = getDataAsNumber(jobj, "wartosc");
			price = getDataAsNumber(jobj, "cena");
			amount = getDataAsNumber(jobj, "ilosc");
			barcode = getDataAsString(jobj, "kodtowaru");
			unit = getDataAsString(jobj, "jmnazwa");
			desc1 = getDataAsString(jobj, "opis1");
			desc2 = getDataAsString(jobj, "opis2");
			desc3 = getDataAsString(jobj, "opis3");
			desc4 = getDataAsString(jobj, "opis4");
			desc5 = getDataAsString(jobj, "opis5");
            isReturn = getDataAsBool(jobj, "zwrot");
		}
		
		public String getName()
		{
			return name;
		}
		
		/**
		 * For a return, a stored value of 12.50 is reported as -12.50; price is never negated.
		 */
		public INumber getValue()
		{
			return isReturn ? value.negate() : value;
		}
		
		public INumber getPrice()
		{
			return price;
		}
		
		public INumber getAmount()
		{
			return isReturn ? amount.negate() : amount;
		}
		
		public String getBarcode()
		{
			return barcode;
		}
		
		public String getUnit()
		{
			return unit;
		}
		
		public String getDesc1()
		{
			return desc1;
		}
		
		public String getDesc2()
		{
			return desc2;
		}
		
		public String getDesc3()
		{
			return desc3;
		}
		
		public String getDesc4()
		{
			return desc4;
		}
		
		public String getDesc5()
		{
			return desc5;
		}
		
		public boolean isReturn()
		{
			return isReturn;
		}
	}
}
