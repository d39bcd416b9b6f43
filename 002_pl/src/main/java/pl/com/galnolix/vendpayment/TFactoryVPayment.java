/*
 * Static factories that return a new empty service container typed for payment devices, or a spoof
 * device.
 */
package pl.com.galnolix.vendpayment;

import pl.com.galnolix.service.IServiceContainer;
import pl.com.galnolix.service.TServiceContainer;

public class TFactoryVPayment {

	/**
	 * Fabryka serviców.
	 */
	static public IServiceContainer<IVPaymentDevice> getServicePoll(){
		return new TServiceContainer<IVPaymentDevice>();
	}

	
	/**
	 * Fabryka do tworzenia dostępnych serviców.
	 * @return
	 */
	static public IVPaymentDevice createServiceSpoof(){
		return new TVPaymentDeviceSpoof();
	}
	
	
}
