/*
 * Holds the config parameter names, and the group name, under which the loyalty service stores
 * settings such as the request id and the rule import time.
 */
package pl.com.galnolix.pcloyaltyinterface;

import pl.com.galnolix.pos72db.TDbLibConfigTable;

public class TPCLoyaltyConstants 
{
	public static class ConfigParamName
	{
		public static String RequestId = "LoyaltyRequestId"; 
		public static String WebRuleTimeImport = "czasModWebRule";
		public static String IncompletedImportedRule = "IncompletedImportedRule";
		
		/**
		 * These two names are taken from TDbLibConfigTable.Param through toString when the class
		 * is first initialised, not written as literals.
		 */
		public static String ResourcesUrl = TDbLibConfigTable.Param.resourcesUrl.toString();
		public static String IncompletedImportedRuleGraphics = TDbLibConfigTable.Param.incompletedImportedGraphicsForRule.toString();

		public static String PCLShopNumber = "PCLShopNumber";
		public static String COM_Host = "COM_Host";
	}
	
	public static class ConfigParamGroup
	{
		public static String GroupName = "PCLoyaltyService";
	}
}
