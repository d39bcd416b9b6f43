/*
 * Builds the query string that ends a previously started operation, identified by its id, with a
 * type code that chooses whether the operation is finalized or cancelled.
 */
package pl.com.galnolix.vendpayment.cashdro;

class TCashDro_FinishOperation  extends TCashDroClient.ACashDroOperation{

	private String operationId;
	private int type;
	
	/**
	 * Type codes for the constructor's aType argument: 3 cancels the operation and 1 finalizes it.
	 */
	static int CANCEL_OPERATION = 3;
	static int FINALIZE_OPERATION = 1;
	
	TCashDro_FinishOperation(ICashDroClient aClient, String aPosuser, String aOperationId, int aType)
	{
		super(aClient, ECashDroOperationType.FINISH_OPERATION, aPosuser);
		operationId = aOperationId;
		type = aType;
	}

	@Override
	String getParams()
	{
		StringBuilder paramBuf =  new StringBuilder();
		paramBuf.append(String.format("name=%s", client.getName()));
		paramBuf.append("&");
		paramBuf.append(String.format("password=%s", client.getPassword()));
		paramBuf.append("&");
		paramBuf.append(String.format("operationId=%s", operationId));
		paramBuf.append("&");
		// The type goes out as a decimal number, so passing CANCEL_OPERATION yields type=3 at the
		// end of the string.
		paramBuf.append(String.format("type=%d", type));
		return paramBuf.toString();
	}
	
}
