/*
 * Exposes, for display, the time of the last update and the last error message as text.
 */
package pl.com.galnolix.retail.loyalty.mplatform;

import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IMPlatformServiceDataProvider {

	public IDateTime getLastUpdateTime();

	public String getLastErrorMessage();
	
}
