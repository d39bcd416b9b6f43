/*
 * Builds the query string for the ASK_PENDING_OPERATIONS request from the client's name and
 * password, a fixed terminal name and a flag that includes manual operations.
 */
package pl.com.galnolix.vendpayment.cashdro;

class TCashDro_AskPendingOperations extends TCashDroClient.ACashDroOperation{

	TCashDro_AskPendingOperations(ICashDroClient aClient, String aPosuser)
	{
		super(aClient, ECashDroOperationType.ASK_PENDING_OPERATIONS, aPosuser);
	}

	@Override
	String getParams()
	{
		// Values are inserted as given with no encoding, producing
		// name=...&password=...&terminal=PcPos&importManualOperations=true.
		StringBuilder paramBuf =  new StringBuilder();
		paramBuf.append(String.format("name=%s", client.getName()));
		paramBuf.append("&");
		paramBuf.append(String.format("password=%s", client.getPassword()));
		paramBuf.append("&");
		paramBuf.append(String.format("terminal=%s", "PcPos"));
		paramBuf.append("&");
		paramBuf.append(String.format("importManualOperations=%s", "true"));
		return paramBuf.toString();
	}
}
