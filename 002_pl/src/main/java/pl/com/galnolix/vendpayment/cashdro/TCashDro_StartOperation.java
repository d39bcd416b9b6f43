/*
 * Builds the query string that starts an operation for a given amount, sending the client's
 * credentials, a fixed type code, the POS id, the POS user and a JSON parameters object that holds
 * the amount in minor units.
 */
package pl.com.galnolix.vendpayment.cashdro;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TCashDro_StartOperation extends TCashDroClient.ACashDroOperation {

	private INumber amount;

	TCashDro_StartOperation(ICashDroClient aClient, String aPosuser, INumber aAmount)
	{
		super(aClient, ECashDroOperationType.START_OPERATION, aPosuser);
		client = aClient;
		amount = aAmount;
	}

	@Override
	String getParams()
	{
		// amount is sent in hundredths of the currency unit
		int amountGr = amount.multiply(TNumbersFactory.HUNDRED).asInt();
		// The amount is written as a quoted string inside the JSON, so 12.50 gives
		// {"amount":"1250"}.
		String parameters = String.format("{\"amount\":\"%d\"}", amountGr);
		
		StringBuilder paramBuf =  new StringBuilder();
		paramBuf.append(String.format("name=%s", client.getName()));
		paramBuf.append("&");
		paramBuf.append(String.format("password=%s", client.getPassword()));
		paramBuf.append("&");
		paramBuf.append(String.format("type=%d", 4));
		paramBuf.append("&");
		paramBuf.append(String.format("posid=%s", client.getPosid()));
		paramBuf.append("&");
		paramBuf.append(String.format("posuser=%s", posuser));
		paramBuf.append("&");
		// The JSON object is appended without encoding, so its braces and quotes appear in the
		// string exactly as written.
		paramBuf.append(String.format("parameters=%s", parameters));
		
		return paramBuf.toString();
	}
}
