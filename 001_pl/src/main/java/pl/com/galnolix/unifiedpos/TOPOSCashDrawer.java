/*
 * Cash drawer that opens through the native openDrawer method. The constructor reads
 * CashDrawerName (default IBMCashDrawer) and LogToConsole (default false) from the configuration
 * section.
 */
package pl.com.galnolix.unifiedpos;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;

class TOPOSCashDrawer implements IUnifiedCashDrawer {
  
  private final String deviceName;
  private final boolean logToConsole;
  

  public TOPOSCashDrawer(ISIngleSectionConfigParams config) {
    deviceName=config.readParamAsStringWithDefault("CashDrawerName", "IBMCashDrawer");
    logToConsole=config.readParamAsBooleanWithDefault("LogToConsole", false);
  }


  @Override
  public native void openDrawer() throws EUnifiedPosException;

  
  @Override
  public void dispose() {
  }
  
}
