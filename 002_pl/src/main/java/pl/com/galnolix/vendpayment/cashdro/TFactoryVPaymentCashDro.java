/*
 * Provides static entry points that create the CashDro configuration descriptor and the payment
 * device, passing each argument straight through to the package-private constructors.
 */
package pl.com.galnolix.vendpayment.cashdro;

import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.vendpayment.EVPaymentException;
import pl.com.galnolix.vendpayment.IVPaymentDevice;

public class TFactoryVPaymentCashDro {

	public static IConfigurableDevice createConfigurable(IConfigParamController aParamCtrl) {
		return new TVPaymentConfigurableDeviceCashDro(aParamCtrl);
	}
	
    /**
     * The host address, user, password and POS id arrive as separate arguments beside the config
     * section, and the method is declared to throw EVPaymentException to its caller.
     */
    public static IVPaymentDevice createService(ISIngleSectionConfigParams aParams,IEventJournal eventJournal,
                                                String hostAddress, String user, String password, String posId) throws EVPaymentException {
    	return new TVPaymentDeviceCashDro(aParams, eventJournal, hostAddress, user, password, posId);
    }

}
