/*
 * Holds the three amounts reported when a deposit ends. They are read either from a received END
 * packet or passed in directly, as with the all-zero response that TNtcClient.endDeposit returns.
 */
package pl.com.galnolix.vendpayment.noatech;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.vendpayment.IVPaymentEndResponse;

public class TNtc2EndResponse implements IVPaymentEndResponse {

	private final INumber amountReceived;
	private final INumber amountDispensed;
	private final INumber amountLeftToReturn;

	TNtc2EndResponse(TNtc2PacketReceived pkt) throws ENtcSystemException {
		if (pkt.args.length < 7)
			throw new ENtcSystemException("Nieprawidłowy pakiet odpowiedzi na END otrzymany z opłatomatu");

		// Fields 4 to 6 are read, which is why at least 7 arguments are required; each is in
		// hundredths, so "500" gives 5.00.
		amountReceived = TNumbersFactory.createNumber(pkt.args[4]).moveDecimalPoint(-2);
		amountDispensed = TNumbersFactory.createNumber(pkt.args[5]).moveDecimalPoint(-2);
		amountLeftToReturn = TNumbersFactory.createNumber(pkt.args[6]).moveDecimalPoint(-2);
	}

	public TNtc2EndResponse(INumber amountReceived, INumber amountDispensed, INumber amountLeftToReturn) {
		this.amountReceived = amountReceived;
		this.amountDispensed = amountDispensed;
		this.amountLeftToReturn = amountLeftToReturn;
	}

	@Override
	public INumber amountReceived() {
		return amountReceived;
	}

	@Override
	public INumber amountDispensed() {
		return amountDispensed;
	}

	@Override
	public INumber amountLeftToReturn() {
		return amountLeftToReturn;
	}

}
