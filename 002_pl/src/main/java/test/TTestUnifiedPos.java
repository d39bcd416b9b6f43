/*
 * Loads the OPOSDevices section of a configuration file, creates a POS through the OPOS factory
 * from a device library directory, and opens the cash drawer once. Any device exception is
 * printed.
 */
package test;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.unifiedpos.EUnifiedPosException;
import pl.com.galnolix.unifiedpos.TUnifiedPosFactory;

/**
 * Klasa do testowania wtyczki <b>com.ibm.UnifiedPOS</b>.
 * 
 */
public class TTestUnifiedPos {

	public static void main(String args[]) {
		// The same section name is passed both to the controller and to the single-section view
		// built on it.
		ISIngleSectionConfigParams params = AppConfigFactory.createSingleSectionParams(AppConfigFactory.createConfigParamController("C:\\Program Files\\Galnolix\\Pcpos7\\pcpos7.conf", "OPOSDevices", ""), "OPOSDevices");
		try {
			TUnifiedPosFactory.createOPOSPos("D:\\Projects\\Java\\Utilities\\additional\\IBMUnifiedPOS", params)
					.getCashDrawer().openDrawer();
		} catch (EUnifiedPosException e) {
			e.printStackTrace();
		}
	}

}
