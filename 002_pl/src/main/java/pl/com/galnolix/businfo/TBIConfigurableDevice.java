/*
 * Configuration entry for the customer-data lookup service: it gives fixed class, display,
 * description and unique names and declares two string parameters, one token for each of two
 * registries, both empty by default. Instances are built only through TFactoryBusinfo, because the
 * constructor is package-private.
 */
package pl.com.galnolix.businfo;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

public class TBIConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

  TBIConfigurableDevice(IConfigParamController configController) {
    super(configController);
  }


  @Override
  public String getCfgClassName() {
    // Uses the literal class rather than getClass(), so a subclass would report this same name.
    return TBIConfigurableDevice.class.getName();
  } // getCfgClassName


  @Override
  public String getCfgDeviceName() {
    return "GUS, CEIDG, VIES";
  }

  @Override
  public String getCfgDeviceDescription() {
    return "Serwis odczytu danych o kontrahentach z centralnych baz (GUS, CEIDG, VIES itp.)";
  }
  
  @Override
  public String getCfgDeviceUniqueName() {
    return "CustomerImport";
  }
  
  @Override
  protected void createParams() {
    ISingleParamDef param;

    // Parameters are added to the params list inherited from AConfigurableDevice, in the order in
    // which they are created here.
    param = SingleParamDefFactory.createSingleParamDef("CEIDG_Token", ISingleParamDef.ParamValueType.vt_String, "CEIDG: Token użytkownika", "", 0, 0);
    params.add(param);

    param = SingleParamDefFactory.createSingleParamDef("GUS_Token", ISingleParamDef.ParamValueType.vt_String, "GUS(BIR1): Klucz użytkownika", "", 0, 0);
    params.add(param);
  }
}
