/*
 * Holds one receipt line for the loyalty platform, read from a UdrStruct record at construction
 * and afterwards only serialised. The constructor reads quantity, the return flag, net price,
 * rate, barcode, name and unit. From these it derives the gross unit price, the line value and a
 * text VAT rate, and it joins name, unit, unit tag and rate into prodName. TMPLReceiptEntry calls
 * asJson or asJsonOld with the receipt's item count, which is written as totalPositions next to
 * this item's own position.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import org.json.JSONObject;

import pl.com.galnolix.pcm72dataexchange.documents.TPCMObliczPodatek;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TMPLReceiptItemEntry {
	private INumber quantity;
	private INumber value;
	private INumber price;
	private final int position;
	private String prodCode;
	private String vat;
	private String currency;
	private String prodName;	// nazwa{=}jednostka{=}unitTag{=}vat
	private String receiptNumber;
	private IDateTime receiptDate;

	private boolean isPackage;
	private boolean isReturn;

	public TMPLReceiptItemEntry( int id, UdrStruct ud, String currency, String receiptNumber, IDateTime receiptDate, String unitTag ) throws UdrException{
		// position is the id passed in by the caller; nothing here checks it against the item
		// count.
		position = id;
		// Quantity is read as a decimal, so fractional quantities are kept.
		quantity = TNumbersFactory.createNumber( ud.getFieldBigDecimalValue( "Ilosc" ) );

		// isReturn only flags the line; quantity and value keep whatever sign the record holds.
		isReturn = ud.getFieldBooleanValue( "IsZwrot" );

		// odczyt podatku
		INumber priceNetto = TNumbersFactory.createNumber( ud.getFieldBigDecimalValue( "cenaporab" ) );
		INumber vatInt = TNumbersFactory.createNumber( ud.getFieldIntegerValue( "stawka" ).intValue() );
		// The gross price is rounded to 2 places before it is multiplied, so value is the rounded
		// price times quantity. A gross price of 1.234 becomes 1.23, and quantity 3 then gives
		// 3.69 instead of the 3.70 that rounding 3.702 would give.
		price = TPCMObliczPodatek.nettoDoBrutto( vatInt, priceNetto ).round( 2 );
		value = price.multiply( quantity ).round( 2 );

		// The same barcode is sent as both prodCode and prodBarcode.
		prodCode = ud.getFieldStringValue( "kodkreskowy" );
		this.currency = currency;

		this.receiptNumber = receiptNumber;
		this.receiptDate = receiptDate;

		// stawka dodatnia dzielona przez 100, ujemna oznaczana jako -1
		String vat = "0";
		if( vatInt.isPositive() ){
			// Example: rate 23 gives "0.23", rate 8 gives "0.08", and rate 0 keeps "0".
			vat = vatInt.divideStd( TNumbersFactory.HUNDRED, 2 ).toStringFormatted( "0.00" );
		}else if( vatInt.isNegative() ){
			vat = "-1";
		}
		this.vat = vat;

		String prodName = ud.getFieldStringValue( "NazwaTowaru" );
		String jedn = ud.getFieldStringValue( "jednostka" );
		// The text rate, not the integer one, goes into prodName, so prodName ends with the same
		// string that is sent as vat.
		this.encodeProdName( prodName, jedn, unitTag, vat );
	}

	public void encodeProdName( String prodName, String jedn, String unitTag, String vat ){
		// Example: name Milk, unit szt, tag A and rate 0.23 give "Milk{=}szt{=}A{=}0.23". A null
		// part is appended as the text null.
		String delimiter = "{=}";
		StringBuilder sb = new StringBuilder();
		sb.append( prodName ).append( delimiter );
		sb.append( jedn ).append( delimiter );
		sb.append( unitTag ).append( delimiter );
		sb.append( vat );
		this.prodName = sb.toString();
	}

	/**
	 * group and isCancelled are fixed at 0 and false, and quantity, price and value are written as
	 * text with two decimals.
	 */
	public JSONObject asJson( int positions ){
		JSONObject obj = new JSONObject();
		obj.put( "receiptNumber", receiptNumber);
		obj.put("timestampDate", receiptDate.toStringFormatted("yyyy.MM.dd"));
		obj.put("timestampTime", receiptDate.toStringFormatted("HH:mm:ss"));
		obj.put( "position", String.valueOf(position));
		obj.put( "totalPositions", String.valueOf(positions));
		obj.put( "group", 0);
		obj.put( "quantity", quantity.toStringFormatted("0.00"));
		obj.put( "price", price.toStringFormatted("0.00"));
		obj.put( "value", value.toStringFormatted("0.00"));
		obj.put( "prodCode", prodCode);
		obj.put( "prodBarcode", prodCode);
		obj.put( "vat", vat);
		obj.put( "currency", currency);
		obj.put( "prodName", prodName);
		obj.put( "isPackage", isPackage);
		obj.put( "isReturn", isReturn);
		obj.put( "isCancelled", false);
		return obj;
	}

	/**
	 * Builds the same item by concatenating text instead of using JSONObject; here group is
	 * written as the string "0" and the booleans as bare literals.
	 */
	public String asJsonOld( int positions ){
		StringBuilder sb = new StringBuilder();
		sb.append( "{" );
		sb.append( "\"receiptNumber\":\"" ).append( receiptNumber ).append( "\"" );
		sb.append( ",\"timestampDate\":\"" ).append( receiptDate.toStringFormatted( "yyyy.MM.dd" ) ).append( "\"" );
		sb.append( ",\"timestampTime\":\"" ).append( receiptDate.toStringFormatted( "HH:mm:ss" ) ).append( "\"" );
		sb.append( ",\"position\":\"" ).append( position ).append( "\"" );
		sb.append( ",\"totalPositions\":\"" ).append( positions ).append( "\"" );
		sb.append( ",\"group\":\"" ).append( 0 ).append( "\"" );
		sb.append( ",\"quantity\":\"" ).append( quantity.toStringFormatted( "0.00" ) ).append( "\"" );
		sb.append( ",\"price\":\"" ).append( price.toStringFormatted( "0.00" ) ).append( "\"" );
		sb.append( ",\"value\":\"" ).append( value.toStringFormatted( "0.00" ) ).append( "\"" );
		sb.append( ",\"prodCode\":\"" ).append( prodCode ).append( "\"" );
		sb.append( ",\"prodBarcode\":\"" ).append( prodCode ).append( "\"" );
		sb.append( ",\"vat\":\"" ).append( vat ).append( "\"" );
		sb.append( ",\"currency\":\"" ).append( currency ).append( "\"" );
		sb.append( ",\"prodName\":\"" ).append( prodName ).append( "\"" );
		sb.append( ",\"isPackage\":" ).append( isPackage ).append( "" );
		sb.append( ",\"isReturn\":" ).append( isReturn ).append( "" );
		sb.append( ",\"isCancelled\":" ).append( false ).append( "" );
		sb.append( "}" );
		return sb.toString();
	}
}
