/*
 * Callback interface told when the connection status changes and when incompletely imported rules
 * are reported; it also supplies a tag string.
 */
package pl.com.galnolix.pcloyaltyinterface;

import java.util.ArrayList;

import pl.com.galnolix.pcpos7dataexchange.base.IPosImportData;

public interface IPCLoyaltyServiceListener 
{
	public void onConnectionStatusChanged(boolean isBreakConnection);
	public void importInCompletedRules(ArrayList<IPosImportData.IRuleImportStatus> rInfo);
	public String getPCLTag();
}
