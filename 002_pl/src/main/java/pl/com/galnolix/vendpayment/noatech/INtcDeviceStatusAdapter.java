/*
 * Single-method interface that yields a device status as a TVPaymentStatus.
 */
package pl.com.galnolix.vendpayment.noatech;

import pl.com.galnolix.vendpayment.TVPaymentStatus;

public interface INtcDeviceStatusAdapter {
	TVPaymentStatus getVPaymentStatus();
}
