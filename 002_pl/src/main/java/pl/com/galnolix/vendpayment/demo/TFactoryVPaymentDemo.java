/*
 * Static factory for the demo payment driver. createService builds a simulated device that is
 * already running and logs to the given journal. createConfigurable returns its parameterless
 * configuration descriptor.
 */
package pl.com.galnolix.vendpayment.demo;

import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.vendpayment.IVPaymentDevice;

public class TFactoryVPaymentDemo {
	
	public static IVPaymentDevice createService(IEventJournal eventLog) {
		return new TVPaymentDeviceDemo(eventLog);
	}

	public static IConfigurableDevice createConfigurable() {
		return new TVPaymentConfigurableDeviceDemo();
	}
}
