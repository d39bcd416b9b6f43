/*
 * Declares the client contract: run one CashDro operation and get its JSON reply, and expose the
 * operator login, password and POS station id.
 */
package pl.com.galnolix.vendpayment.cashdro;

import org.json.JSONObject;

interface ICashDroClient {
	
	JSONObject runOperation( TCashDroClient.ACashDroOperation operation ) throws Exception;

	String getName();

	String getPassword();

	String getPosid();

}
