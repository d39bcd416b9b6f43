/*
 * Describes the prepaid top-up form of the BillBird service to the configuration framework: its
 * display name, its description, the service class to create and the editable parameters. It
 * matches the bill descriptor except for its unique name.
 */
package pl.com.galnolix.prepaid.devices.billbird2;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TBillBird2ConfigurableDevicePrepaid extends AConfigurableDevice  implements IConfigurableDevice {

    TBillBird2ConfigurableDevicePrepaid( IConfigParamController controller ) {
        super( controller );
    }

    @Override
	public String getCfgClassName() {
        // The same service class as the bill descriptor; which role it takes depends on the
        // SERVICE_TYPE chosen in TBillBird2Factory.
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
        // The PRP prefix keeps this entry apart from BILBillBird2Service, the bill descriptor,
        // which shares every other value.
        return "PRPBillBird2Service"; 
    }

    @Override
	protected void createParams() {

        // Host defaults to a fixed service address, while the terminal id and the keystore
        // settings start empty.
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
        
        // An indexed list that defaults to index 0, the cashier name; index 1 prints the cashier
        // number on confirmations instead.
        ISingleParamDef paramDef4 = SingleParamDefFactory.createSingleParamDef(
            "CashierPrintMode", ISingleParamDef.ParamValueType.vt_IndexedList, "Wydruk kasjera na potwierdzeniach",
            0, new String[] { "nazwa kasjera", "numer kasjera" } );

        params.add( paramDef4 );
    }

}
