/*
 * Declares a listener that supplies a tag and is told, as a boolean, when the connection status
 * changes.
 */
package pl.com.galnolix.retail.loyalty.mplatform;

public interface IMPlatformServiceListener {
	
	public String getMPlTag();
	
	public void onMPlatformConnectionStatusChanged(boolean locConnected);


}
