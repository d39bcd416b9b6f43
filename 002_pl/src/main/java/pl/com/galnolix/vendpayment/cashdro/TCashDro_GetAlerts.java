/*
 * Describes the GET_ALERTS request, which is sent with no parameters.
 */
package pl.com.galnolix.vendpayment.cashdro;

class TCashDro_GetAlerts extends TCashDroClient.ACashDroOperation {

	TCashDro_GetAlerts(ICashDroClient aClient, String aPosuser)
	{
		super(aClient, ECashDroOperationType.GET_ALERTS, aPosuser);
	}

	@Override
	String getParams()
	{
		// Unlike the other operations, no name or password is included here.
		return "";
	}
}
