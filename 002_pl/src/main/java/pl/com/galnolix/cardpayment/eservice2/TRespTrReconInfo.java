/*
 * Parses a 'trReconInfo' reconciliation reply from the terminal into final fields, in a single
 * constructor pass. Fields 2–10 are required. Fields 11–13 are optional and default to an empty
 * string.
 */
package pl.com.galnolix.cardpayment.eservice2;

import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

// Odpowiedź 'trReconInfo' z terminala.
class TRespTrReconInfo {

    final INumber totalAmount;
    final int transactionsCount;
    final int batchStatus;
    final String acquirerIdentifier;
    final String batchNumber;
    final IDateTime dateTime;
    final int terminalPrintingIndicator;
    final String tid;
    final String activationSequenceNumber;
    final String cashierIdentifier;
    final String eVoucherModuleDaycloseInfo;

    //--------------------------------------------------------------------------
    public TRespTrReconInfo(String[] recvd) throws ESV2LoProtoException {

        // Fields up to position 10 are read without further checks, so packets with fewer than 11
        // fields are rejected.
        if (recvd.length < 11) {
            throw new ESV2LoProtoException("Nieprawidłowy pakiet odpowiedzi \"trReconInfo\" przysłany przez terminal");
        }
        INumber temp = TNumbersFactory.ZERO;
        try {
            // The total is kept exactly as parsed, with no division by 100, and stays zero if the
            // text is not numeric.
            temp = TNumbersFactory.createNumber(recvd[2]);
        } catch (NumberFormatException e) {
            // do nothing
        }
        totalAmount = temp;
        // The count and batch status fall back to 0 when not numeric.
        transactionsCount = TTools.parseInt(recvd[3], 0);
        batchStatus = TTools.parseInt(recvd[4], 0);
        acquirerIdentifier = recvd[5];
        batchNumber = recvd[6];
        String acDate = recvd[7]; // yyyy.mm.dd
        String acTime = recvd[8]; // hh.mm.ss
        IDateTime acDateTime;
        // Same date handling as trEnd: digits are taken from fixed positions of "yyyy.mm.dd" and
        // "hh.mm.ss", and "000" milliseconds are appended. Too-short or invalid values fall back
        // to the factory's no-argument date.
        if (acDate.length() >= 10 && acTime.length() >= 8) {
            StringBuilder sb = new StringBuilder();
            sb.append(acDate.substring(0, 4));
            sb.append(acDate.substring(5, 7));
            sb.append(acDate.substring(8, 10));
            sb.append(acTime.substring(0, 2));
            sb.append(acTime.substring(3, 5));
            sb.append(acTime.substring(6, 8));
            sb.append("000");
            try {
                acDateTime = TDateTimeFactory.createDateTimeUnified(sb.toString());
            } catch (EInvalidDateTimeException e) {
                acDateTime = TDateTimeFactory.createDateTime();
            }
        } else {
            acDateTime = TDateTimeFactory.createDateTime();
        }
        dateTime = acDateTime;

        // Here the print indicator is parsed as a decimal with a default of 0, whereas trEnd
        // parses its indicator as hex.
        terminalPrintingIndicator = TTools.parseInt(recvd[9], 0);

        if (recvd.length >= 11) {
            tid = recvd[10];
        } else {
            tid = "";
        }

        // The trailing fields are optional, so each is read only when the packet is long enough,
        // and is left as an empty string otherwise.
        if (recvd.length >= 12) {
            activationSequenceNumber = recvd[11]; // <string>
        } else {
            activationSequenceNumber = "";
        }

        if (recvd.length >= 13) {
            cashierIdentifier = recvd[12]; // <string>
        } else {
            cashierIdentifier = "";
        }

        if (recvd.length >= 14) {
            eVoucherModuleDaycloseInfo = recvd[13]; // <string>
        } else {
            eVoucherModuleDaycloseInfo = "";
        }

    }

}
