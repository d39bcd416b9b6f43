/*
 * Callback interface for client communication status: session start, stop and failure, errors
 * reported by the client, and the client's clock information. Each callback carries the client
 * type and a numeric client id.
 */
package pl.com.galnolix.retail.storechainstatus;

import pl.com.galnolix.retail.storechainclient.IStoreChainClientService;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICommunicationStatusListener {

	void sessionStart(ClientType pType, int pClientId, IDateTime pSyncTime,
			int[] sequ);

	void sessionStop(ClientType pType, int pClientId, IDateTime pSyncTime);

	void sessionException(ClientType pType, int pClientId, Exception pException);

	void clientExceptions(ClientType pType, int pClientId,
			IStoreChainClientService.IStoreChainClientExceptionInfo[] pStoreChainErrs);

	void clientTime(ClientType pType, int pClientId,
			IDateTime pClientLocalTime, IDateTime pTimeDiffInfo);

	/**
	 * Tells which of the two client kinds the id in each callback refers to.
	 */
	public static enum ClientType {
		Pos, Sklep
	}
}
