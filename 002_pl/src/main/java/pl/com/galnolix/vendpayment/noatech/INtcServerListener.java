/*
 * Contract for a payment-terminal backend. A deposit starts with a BigDecimal amount due and ends
 * with an end response, and status is returned through an adapter.
 */
package pl.com.galnolix.vendpayment.noatech;

import java.math.BigDecimal;

import pl.com.galnolix.vendpayment.IVPaymentEndResponse;

public interface INtcServerListener {

	public enum EWorkingMode {
		MODE1, MODE2;
		/**
		 * Only the exact string MODE1 maps to MODE1. Any other non-null text, including lowercase,
		 * gives MODE2, and null throws NullPointerException.
		 */
		public static EWorkingMode createEnum(String eWorkingMode) {
			if (eWorkingMode.equals("MODE1")) return MODE1;
			return MODE2;
		}
		@Override
		public String toString() {
			switch (this) {
				case MODE1: 
					return "MODE1";
				case MODE2:
					return "MODE2";
				default:
					return "???";
			}
		}
	}
	
	void startDeposit(EWorkingMode workingMode, BigDecimal amountDue) throws ENtcNativeException, ENtcNativeError, ENtcSystemException; 
	IVPaymentEndResponse endDeposit() throws ENtcNativeException, ENtcNativeError, ENtcSystemException; 
	void disposeCash(BigDecimal value) throws ENtcNativeException, ENtcNativeError, ENtcSystemException; 
	INtcDeviceStatusAdapter getStatus() throws ENtcNativeException, ENtcNativeError, ENtcSystemException; 
}
