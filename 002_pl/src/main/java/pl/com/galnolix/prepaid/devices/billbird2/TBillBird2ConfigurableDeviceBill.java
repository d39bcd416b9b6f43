/*
 * Describes the bill-payment form of the BillBird service to the configuration framework: its
 * display name, its description, the service class to create and the editable parameters. It
 * matches the prepaid descriptor except for its unique name.
 */
package pl.com.galnolix.prepaid.devices.billbird2;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TBillBird2ConfigurableDeviceBill extends AConfigurableDevice  implements IConfigurableDevice {

    TBillBird2ConfigurableDeviceBill( IConfigParamController controller ) {
        super( controller );
    }

    @Override
	public String getCfgClassName() {
        // Both the bill and the prepaid descriptor name the same service class; the bill or
        // prepaid role is carried by the unique name here and by SERVICE_TYPE in
        // TBillBird2Factory.
        return "pl.com.galnolix.prepaid.devices.billbird2.TBillBird2Service";
    }

    @Override
	public String getCfgDeviceDescription() {
        return "Serwis prepaid BillBird (nowy protokół).\n"+
              	"Szczegółowy opis działania i instrukcja konfiguracji znajduje się na stronie:\n"+
              	"http://www.pos-docs.example/Publik.nsf/";
    }

    @Override
	public String getCfgDeviceName() {
        return "BillBird (nowy protokół)"; 
    }

    @Override
	public String getCfgDeviceUniqueName() {
        // The BIL prefix keeps this entry apart from PRPBillBird2Service, the prepaid descriptor,
        // which shares every other value.
        return "BILBillBird2Service"; 
    }

    @Override
	protected void createParams() {

        // Host defaults to a fixed service address, while the terminal id and the keystore path
        // and password start empty.
        ISingleParamDef paramDef = SingleParamDefFactory.createSingleParamDef(
            "Host", ISingleParamDef.ParamValueType.vt_String, "Adres serwera",
            "https://test3.billbird.pl/ws/eposws", 0, 0 );

        params.add( paramDef );
        
        ISingleParamDef paramDef1 = SingleParamDefFactory.createSingleParamDef(
            "PosTID", ISingleParamDef.ParamValueType.vt_String, "Numer terminala (TID)",
            "", 0, 0 );

        params.add( paramDef1 );
        
        ISingleParamDef paramDef2 = SingleParamDefFactory.createSingleParamDef(
            "PathKeystore", ISingleParamDef.ParamValueType.vt_String, "Ścieżka do klucza (.jks)",
            "", 0, 0 );

        params.add( paramDef2 );
        
        ISingleParamDef paramDef3 = SingleParamDefFactory.createSingleParamDef(
            "PassKeystore", ISingleParamDef.ParamValueType.vt_StringPassword, "Hasło do klucza",
            "", 0, 0 );

        params.add( paramDef3 );
        
        // An indexed list that defaults to index 0, "nazwa kasjera" (cashier name); index 1
        // selects the cashier number instead.
        ISingleParamDef paramDef4 = SingleParamDefFactory.createSingleParamDef(
            "CashierPrintMode", ISingleParamDef.ParamValueType.vt_IndexedList, "Wydruk kasjera na potwierdzeniach",
            0, new String[] { "nazwa kasjera", "numer kasjera" } );

        params.add( paramDef4 );
    }

}
