/*
 * Builds one receipt message for the loyalty platform. The constructor takes a POS document plus
 * receipt metadata, works out the cash part of the payment, and packs currency, user and payment
 * data into one delimited string. Items are added afterwards with addReceiptItem. asJson or
 * asJsonOld then write the header and every item into one SubmitReceiptDetails request, passing
 * each item the final item count. All items must therefore be added before serialising, because
 * totalPositions is read at that moment. The radId given to the constructor fills radId,
 * terminalUniqueNumber and mcuid alike.
 */
package pl.com.galnolix.retail.loyalty.mplatform.inter;

import java.util.ArrayList;

import org.json.JSONObject;

import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class TMPLReceiptEntry {

	private final String radId;

	// nagłówek
	private String receiptNumber;
	private int printoutNumber;
	private String dailyReportNumber;

	private IDateTime receiptDate = null;

	private INumber value;
	private INumber cash;
	private String currency;

	private ArrayList<TMPLReceiptItemEntry> receiptItemList
			= new ArrayList<TMPLReceiptItemEntry>();

	private int docType = 0;

	public TMPLReceiptEntry( Pcm72Dok paragon, String radId, String extOperator, String extUser,
			String dailyReportNumber, String currencySymbol, INumber sumaCs,
			IDateTime receiptDateTime, String receiptNumber, int printoutNumber )
	{
		this.radId = radId;

		// The document type is kept only for getDocType and is not written into either JSON form.
		this.docType = paragon.getTypDok();

		// Six amounts of the document plus the sumaCs argument are summed into the non-cash total,
		// and cash is what remains of getZaplacono after subtracting it. Example: paid 100.00, the
		// six amounts totalling 30.00 and sumaCs 20.00 give non_cash 50.00 and cash 50.00. If the
		// non-cash total exceeds the paid amount, cash becomes negative.
		INumber sumaPaybacków = paragon.getKwota4().add(
				paragon.getKwota5() ).add(
				paragon.getKwota6() ).add(
				paragon.getKwota10() ).add(
				paragon.getKwota11() ).add(
				paragon.getKwota12() ).add(
				sumaCs );
		INumber non_cash = sumaPaybacków;
		INumber cash = paragon.getZaplacono().subtract( non_cash );

		this.receiptNumber = receiptNumber;
		this.printoutNumber = printoutNumber;
		this.dailyReportNumber = dailyReportNumber;
		this.receiptDate = receiptDateTime;

		// value is the document total from getRazem and does not depend on the cash and non-cash
		// split computed above.
		this.value = paragon.getRazem();
		this.cash = cash;
		// This call must come after cash is computed, because the payment part of the currency
		// string is built from the same cash and non_cash values.
		this.encodeCurrency( currencySymbol, extUser, paragon.getUzid(), extOperator, cash, non_cash );
	}

	public IDateTime getReceiptDate(){
		return receiptDate;
	}

	public int getPrintoutNumber(){
		return printoutNumber;
	}

	public String getReceiptNumber(){
		return receiptNumber;
	}

	public int getDocType(){
		return docType;
	}

	/**
	 * Pola rozdzielone "\t": waluta, ext-user, uzid, ext-operator, płatności.<p>
	 * Płatność ma postać "waluta kod kwota " (kod 0 - gotówka, 1 - pozostałe), kolejne rozdzielone ";".
	 */
	public void encodeCurrency( String currencySymbol, String extUser, int uzid, String extOperator,
			INumber cash, INumber pays )
	{
		// The delimiter is the two characters backslash and t, appended literally, not a tab
		// character. Each payment group ends with a space, so with currency PLN, cash 10.5 and
		// pays 5 the payment field reads "PLN 0 10.50 ;PLN 1 5.00 ".
		String delimiter = "\\t";
		StringBuilder sb = new StringBuilder();
		sb.append( currencySymbol ).append( delimiter );
		sb.append( extUser ).append( delimiter );
		sb.append( uzid ).append( delimiter );
		sb.append( extOperator ).append( delimiter );

		// Only a positive amount produces a group, so zero or negative amounts are left out. If
		// both are left out, the payment field between the last two delimiters is empty.
		if( cash.isPositive() ){
			sb.append( currencySymbol ).append( " " );
			sb.append( "0" ).append( " " );
			sb.append( cash.toStringFormatted( "0.00" ) ).append( " " );
		}
		if( pays.isPositive() ){
			// The ';' separator is written only when a cash group comes before the non-cash group.
			if( cash.isPositive() ){
				sb.append( ";" );
			}
			sb.append( currencySymbol ).append( " " );
			sb.append( "1" ).append( " " );
			sb.append( pays.toStringFormatted( "0.00" ) ).append( " " );
		}

		// A trailing delimiter closes the payment field, and the result replaces any currency
		// string built by an earlier call.
		sb.append( delimiter );
		currency = sb.toString();
	}

	public void addReceiptItem( TMPLReceiptItemEntry receiptItem ){
		receiptItemList.add( receiptItem );
	}

	/**
	 * Items are serialised in the order they were added; each item's position comes from the item
	 * itself, not from its index in the list.
	 */
	public JSONObject asJson(){

		ArrayList<JSONObject> receiptDetails = new ArrayList<>();

		for( int i = 0; i < receiptItemList.size(); i++ ){
			TMPLReceiptItemEntry receiptItem = receiptItemList.get( i );
			receiptDetails.add(receiptItem.asJson( receiptItemList.size() ));
		}

		JSONObject obj = new JSONObject();
		obj.put( "receiptNumber", String.valueOf(receiptNumber) );	
		obj.put( "printoutNumber", String.valueOf(printoutNumber) );	
		obj.put( "dailyReportNumber", dailyReportNumber );	
		// receiptDate is formatted without a null check, so the constructor must have been given a
		// date.
		obj.put( "timestampDate", receiptDate.toStringFormatted( "yyyy.MM.dd" ) );	
		obj.put( "timestampTime", receiptDate.toStringFormatted( "HH:mm:ss" ) );	
		obj.put( "totalPositions", String.valueOf(receiptItemList.size()) );	
		obj.put( "value", value.toStringFormatted( "0.00" ) );	
		obj.put( "cash", cash.toStringFormatted( "0.00" ) );	
		obj.put( "currency", currency );

		// The header is sent as a one-element array under the key receipt.
		ArrayList<JSONObject> receipt_ = new ArrayList<>();
		receipt_.add( obj );

		JSONObject out = new JSONObject();
		out.put( "radId", radId );
		out.put( "terminalUniqueNumber", radId );
		out.put( "receipt", receipt_  );
		out.put( "receiptDetails", receiptDetails );
		out.put( "eventId",  "null"  );
		out.put( "action",  "POST"  );
		out.put( "serviceProvider",  "MP"  );
		out.put( "requestName",  "SubmitReceiptDetails"  );
		out.put( "mcuid",  radId  );

		return out;
	}

	/**
	 * Builds the request by concatenating text instead of using JSONObject; items are joined with
	 * commas, with none before the first.
	 */
	public String asJsonOld(){
		StringBuilder sb = new StringBuilder();
		sb.append( "{" );
		sb.append( "\"radId\":\"" ).append( radId ).append( "\"" );
		sb.append( ",\"terminalUniqueNumber\":\"" ).append( radId ).append( "\"" );
		sb.append( ",\"receipt\":[{" );
		sb.append( "\"receiptNumber\":\"" ).append( printoutNumber ).append( "\"" );
		sb.append( ",\"printoutNumber\":\"" ).append( printoutNumber ).append( "\"" );
		sb.append( ",\"dailyReportNumber\":\"" ).append( dailyReportNumber ).append( "\"" );
		sb.append( ",\"timestampDate\":\"" ).append( receiptDate.toStringFormatted( "yyyy.MM.dd" ) ).append( "\"" );
		sb.append( ",\"timestampTime\":\"" ).append( receiptDate.toStringFormatted( "HH:mm:ss" ) ).append( "\"" );
		sb.append( ",\"totalPositions\":\"" ).append( receiptItemList.size() ).append( "\"" );
		sb.append( ",\"value\":\"" ).append( value.toStringFormatted( "0.00" ) ).append( "\"" );
		sb.append( ",\"cash\":\"" ).append( cash.toStringFormatted( "0.00" ) ).append( "\"" );
		sb.append( ",\"currency\":\"" ).append( currency ).append( "\"" );
		sb.append( "}]" );

		sb.append( ",\"receiptDetails\":[" );
		for( int i = 0; i < receiptItemList.size(); i++ ){
			TMPLReceiptItemEntry receiptItem = receiptItemList.get( i );
			sb.append( (i == 0 ? "" : ",") + receiptItem.asJsonOld( receiptItemList.size() ) );
		}
		sb.append( "]" );

		sb.append( ",\"eventId\":" ).append( "null" ).append( "" );
		sb.append( ",\"action\":\"" ).append( "POST" ).append( "\"" );
		sb.append( ",\"serviceProvider\":\"" ).append( "MP" ).append( "\"" );
		sb.append( ",\"requestName\":\"" ).append( "SubmitReceiptDetails" ).append( "\"" );
		sb.append( ",\"mcuid\":\"" ).append( radId ).append( "\"" );
		sb.append( "}" );
		return sb.toString();
	}

}
