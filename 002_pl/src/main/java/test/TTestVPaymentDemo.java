/*
 * Drives a demo vending payment device: a listener prints each status change, a deposit of 123
 * starts in MODE2, and the code polls until the device reports FINISHED. It then ends the deposit,
 * waits for IDLE and disposes the device. The fixed sleeps between steps give the demo device time
 * to report.
 */
package test;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.vendpayment.EVPaymentException;
import pl.com.galnolix.vendpayment.EVPaymentState;
import pl.com.galnolix.vendpayment.IVPaymentDevice;
import pl.com.galnolix.vendpayment.IVendPaymentListener;
import pl.com.galnolix.vendpayment.TVPaymentStatus;
import pl.com.galnolix.vendpayment.demo.TFactoryVPaymentDemo;

public class TTestVPaymentDemo {

	public static void main(String args[]) {
		IVPaymentDevice payDevice = TFactoryVPaymentDemo
				.createService(null);

		// The listener prints every status it receives and tags itself with an empty string.
		payDevice.addListener(new IVendPaymentListener() {
			@Override
			public void onStatusChanged(TVPaymentStatus status) {
				System.out.println(status);
			}

			@Override
			public String getTag() {
				return "";
			}
		});

		try {
			TTools.sleep(2000);
			payDevice.startDeposit(IVPaymentDevice.ECAWorkingMode.MODE2,
					TNumbersFactory.createNumber("123"));
			// Polls once a second, and the loop exits only when the state reads FINISHED.
			while (payDevice.getStatus().getState() != EVPaymentState.FINISHED) {
				TTools.sleep(1000);
			}
			// The deposit is ended only after FINISHED, and dispose waits until the device is back
			// to IDLE.
			payDevice.endDeposit();
			while (payDevice.getStatus().getState() != EVPaymentState.IDLE) {
				TTools.sleep(5);
			}
			TTools.sleep(2000);
			payDevice.dispose();
			System.out.println("DISPOSED");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (EVPaymentException e) {
			e.printStackTrace();
		}
	}
}
