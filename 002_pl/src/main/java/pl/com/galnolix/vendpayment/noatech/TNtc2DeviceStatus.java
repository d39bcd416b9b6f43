/*
 * Builds a device status from the argument fields of a received packet and turns it into the
 * generic payment status. The constructor decodes the status character, the amount and the string
 * of warning characters. getVPaymentStatus then maps the status to a payment state, reports the
 * first fatal warning as the error and lists every warning message.
 */
package pl.com.galnolix.vendpayment.noatech;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.vendpayment.EVPaymentState;
import pl.com.galnolix.vendpayment.TVPaymentStatus;
import pl.com.galnolix.vendpayment.noatech.TNtc2PacketReceived.ENtcStatus;
import pl.com.galnolix.vendpayment.noatech.TNtc2PacketReceived.ENtcWarning;

class TNtc2DeviceStatus implements INtcDeviceStatusAdapter {

	private final ENtcStatus status;
	private final INumber amount;
	private final ENtcWarning[] warnings;
	private final ENtcWarning[] errors;

	public TNtc2DeviceStatus(TNtc2PacketReceived pkt) throws ENtcSystemException {
		if (pkt.args.length < 2)
			throw new ENtcSystemException("Nieprawidłowy pakiet statusu otrzymany z opłatomatu");

		status = ENtcStatus.createEnum(pkt.args[0].charAt(0));
		INumber am;
		try {
			// The amount arrives in hundredths, so "1250" becomes 12.50; an unparsable amount
			// becomes zero instead of rejecting the packet.
			am = TNumbersFactory.createNumber(pkt.args[1]).moveDecimalPoint(-2);
		} catch (NumberFormatException e) {
			am = TNumbersFactory.ZERO;
		}
		amount = am;

		if (pkt.args.length > 2) {
			String S = pkt.args[2];
			// Each character is one warning code; for example, "0" (code 48) maps to
			// x30_DISPENSER_GENERAL_ERROR.
			warnings = new ENtcWarning[S.length()];
			for (int i = 0; i < S.length(); i++)
				warnings[i] = ENtcWarning.createEnum(S.charAt(i));
			// Keeps, in arrival order, only the warnings whose errorOccured flag is set; only the
			// first of them becomes the error text.
			List<ENtcWarning> fatalerrors = new ArrayList<>();
			for (ENtcWarning warn : warnings)
				if (warn.errorOccured)
					fatalerrors.add(warn);
			errors = fatalerrors.toArray(new ENtcWarning[fatalerrors.size()]);
		}
		else {
			warnings = new ENtcWarning[0];
			errors = new ENtcWarning[0];
		}
	}

	@Override
	public TVPaymentStatus getVPaymentStatus() {
		EVPaymentState vstatus;
		switch (status) {
		case x00_IDLE:
			vstatus = EVPaymentState.IDLE;
			break;
		case x01_IN_PROGRES:
			vstatus = EVPaymentState.ACTIVE;
			break;
		case x02_DISPENSING:
			vstatus = EVPaymentState.DISPOSING;
			break;
		case x03_FINISHED:
			vstatus = EVPaymentState.FINISHED;
			break;
		case xFF_ERROR:
			vstatus = EVPaymentState.ERROR;
			break;
		// x04_REFILLING, xF0_SERVICE and x99_UNKNOWN reach this branch, so they are reported as
		// ERROR.
		default:
			vstatus = EVPaymentState.ERROR;
		}

		String error = errors.length!=0 ?  errors[0].message : "";

		String wlist[] = new String[warnings.length];

		for (int i=0; i<wlist.length; i++)
			wlist[i] = warnings[i].message;

		return new TVPaymentStatus(vstatus, amount, error, wlist);
	}

	@Override
	public String toString() {
		return String.format("%s %s", status.toString(), amount.toString());
	}

}
