/*
 * Public entry point that creates the lookup service's configuration device, whose constructor is
 * package-private.
 */
package pl.com.galnolix.businfo;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.IConfigurableDevice;

public class TFactoryBusinfo {

  public static IConfigurableDevice createBusinfoConfigurableDevice(IConfigParamController configController) {
    return new TBIConfigurableDevice(configController);
  }

}
