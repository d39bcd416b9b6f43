/*
 * Describes the loyalty module to the configuration framework: a display name, a unique name, and
 * six settings defined in createParams. Three are text settings (API key, seller ID, MPK number),
 * one is a yes/no switch labelled as sending receipt items, and two are integers labelled as the
 * interval and the number of retries for resending failed transactions.
 * TFactoryNMVLoyalty.createConfigurable is the shown way to build it, since the constructor is
 * package-private.
 */
package pl.com.galnolix.retail.loyalty.nmv;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.configurable.AConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

/**
 * Konfigurator dla lojalności firmy New Media Ventures
 */
public class TNmvXConfigurableDevice extends AConfigurableDevice implements IConfigurableDevice {

	TNmvXConfigurableDevice(IConfigParamController configParamTool) {
		super(configParamTool);
	}

	@Override
	public String getCfgDeviceName() {
		return "\"Paszport Korzyści\" firmy New Media Ventures";
	}

	@Override
	public String getCfgDeviceUniqueName() {
		return "NMVLoyaltyService";
	}

	@Override
	public String getCfgDeviceDescription() {
		return "";
	}

	@Override
	public String getCfgClassName() {
		return "";
	}

	/**
	 * Each definition comes from SingleParamDefFactory and is appended to the inherited params
	 * list; the three text settings pass 0 for both trailing numeric arguments.
	 */
	@Override
	protected void createParams() {
		//@formatter:off
		ISingleParamDef apiKey = 
		  SingleParamDefFactory
		    .createSingleParamDef("ApiKey", 
		                          ISingleParamDef.ParamValueType.vt_String,
		                          "Kod autoryzacji połączenia z serwerem (API Key)", 
		                          "", 
		                          0, 
		                          0);
		params
		  .add(apiKey);

		// The defaults "00000" and "0000" have the digit counts given in their labels, five for
		// the seller ID and four for the MPK number.
		ISingleParamDef sellerId = 
		  SingleParamDefFactory
		    .createSingleParamDef("SellerID", 
		                          ISingleParamDef.ParamValueType.vt_String,
		                          "Seller ID (5 cyfr)", 
		                          "00000", 
		                          0, 
		                          0);
		params
  		  .add(sellerId);

		ISingleParamDef mpkNumber = 
		  SingleParamDefFactory
		    .createSingleParamDef("MpkNumber", 
		                          ISingleParamDef.ParamValueType.vt_String,
		                          "Numer MPK (4 cyfry)", 
		                          "0000", 
		                          0, 
		                          0);
		params
  		  .add(mpkNumber);

		// Defaults to yes; a TNmvTransaction given a false send_products flag still computes its
		// totals but leaves its products list empty.
		ISingleParamDef sendProducts = 
      SingleParamDefFactory
			  .createSingleParamDefYesNo("SendProducts", 
			                             "Czy przesyłać dane o pozycjach paragonu?",
							  			                 true);
		params
		  .add(sendProducts);

		// Default text "60" followed by the pair 1 and 999999; the label gives the unit as
		// seconds, while the retry setting below defaults to "3" with the pair 0 and 10.
		ISingleParamDef resendTimerSec = 
	      SingleParamDefFactory
	        .createSingleParamDef("ResendTimerSec",
	                              ISingleParamDef.ParamValueType.vt_Integer,
	                              "Częstość eksportu nieudanych transakcji (sek.)",
	                              "60",
	                              1,
	                              999999);
      params
        .add(resendTimerSec);

   		ISingleParamDef resendRetries =
        SingleParamDefFactory
      	  .createSingleParamDef("ResendRetries",
      	                        ISingleParamDef.ParamValueType.vt_Integer,
      	                        "Ile razy ponawiać nieudane transmisje transakcji?",
      	                        "3",
      	                        0,
      			                  10);
        params
          .add(resendRetries);
        //@formatter:on
	}
	
}
