/*
 * Callback that receives an incoming method name and JSON params and returns a JSON result.
 */
package pl.com.galnolix.retail.loyalty.freebee.comm;

import org.json.JSONObject;

/**
 * Interfejs obsługi przychodzących komend/parametrów
 * 
 *
 */
interface IFBMethodReceiveListener{

	JSONObject onPacketReceived(String method, JSONObject params) throws EFBNativeError, EFBIOException;

}
