/*
 * Payment device that reports itself as a spoof and acts on nothing. Listeners are not kept,
 * deposit and cash calls return without effect, and every query reports zero amounts in the IDLE
 * state.
 */
package pl.com.galnolix.vendpayment;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TVPaymentDeviceSpoof implements IVPaymentDevice {

	@Override
	public String getName() {
		return "Spoof";
	}

	@Override
	public String getDescription() {
		return "Spoof";
	}

	
	@Override
	public void dispose() {}


	/**
	 * The listener is discarded, so onStatusChanged is never called by this device.
	 */
	@Override
	public void addListener(IVendPaymentListener listener) {
	}


	@Override
	public void removeListener(IVendPaymentListener listener) {
	}


	@Override
	public void removeAllListeners() {
	}


	@Override
	public void removeAllListeners(final String tag) {		
	}

	@Override
	public void startDeposit(ECAWorkingMode aWorkingMode, INumber anAmountToReceive)
			throws EVPaymentException {
	}

	@Override
	public IVPaymentEndResponse endDeposit() throws EVPaymentException {
		// Each call builds a new response in which the received, dispensed and left-to-return
		// amounts are all zero.
		return new IVPaymentEndResponse()  {			
			@Override
			public INumber amountReceived() {
				return TNumbersFactory.ZERO;
			}
			
			@Override
			public INumber amountLeftToReturn() {
				return TNumbersFactory.ZERO;
			}
			
			@Override
			public INumber amountDispensed() {
				return TNumbersFactory.ZERO;
			}
		};
	}
	
	@Override
	public void disposeCash(INumber anAmountToReturn) throws EVPaymentException {
	}

	@Override
	public TVPaymentStatus getStatus() throws EVPaymentException {
		// Every call reports IDLE with a zero deposit, an empty error text and an empty warnings
		// array, so callers can loop over the warnings without a null check.
		return new TVPaymentStatus( EVPaymentState.IDLE, TNumbersFactory.ZERO, "", new String[0] );    
	}

	@Override
	public boolean isSpoof() {
		return true;
	}

}
