/*
 * Builds the query string for the GET_PIECES_CURRENCY request for one currency, whose id is fixed
 * at construction, along with the client's name and password.
 */
package pl.com.galnolix.vendpayment.cashdro;

class TCashDro_GetPiecesCurrency extends TCashDroClient.ACashDroOperation {

	private String currencyId;

	TCashDro_GetPiecesCurrency(ICashDroClient aClient, String aPosuser, String aCurrencyId)
	{
		super(aClient, ECashDroOperationType.GET_PIECES_CURRENCY, aPosuser);
		currencyId = aCurrencyId;
	}

	@Override
	String getParams()
	{
		StringBuilder paramBuf =  new StringBuilder();
		paramBuf.append(String.format("name=%s", client.getName()));
		paramBuf.append("&");
		paramBuf.append(String.format("password=%s", client.getPassword()));
		paramBuf.append("&");
		paramBuf.append(String.format("currencyId=%s", currencyId));
		paramBuf.append("&");
		// Both flags are fixed, so the string always ends with includeImages=0&includeLevels=1 and
		// callers cannot change either one.
		paramBuf.append(String.format("includeImages=%s", "0"));
		paramBuf.append("&");
		paramBuf.append(String.format("includeLevels=%s", "1"));
		return paramBuf.toString();
	}
}
