/*
 * Builds the query string for the SET_OPERATION_IMPORTED request, naming one operation by its id
 * next to the client's name and password.
 */
package pl.com.galnolix.vendpayment.cashdro;

class TCashDro_SetOperationImported extends TCashDroClient.ACashDroOperation {

	private String operationId;

	TCashDro_SetOperationImported(ICashDroClient aClient, String aPosuser, String aOperationId)
	{
		super(aClient, ECashDroOperationType.SET_OPERATION_IMPORTED, aPosuser);
		operationId = aOperationId;
	}

	@Override
	String getParams()
	{
		StringBuilder paramBuf =  new StringBuilder();
		paramBuf.append(String.format("name=%s", client.getName()));
		paramBuf.append("&");
		paramBuf.append(String.format("password=%s", client.getPassword()));
		paramBuf.append("&");
		// The id is inserted as given; String.format renders a null id as the text null.
		paramBuf.append(String.format("operationId=%s", operationId));
		return paramBuf.toString();
	}

}
