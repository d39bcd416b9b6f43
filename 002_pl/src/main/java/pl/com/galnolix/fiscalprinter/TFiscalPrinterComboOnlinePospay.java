/*
 * Closes fiscal receipts on the online combo printer through a fixed sequence of packets, and
 * makes card payments wait for the payment terminal's confirmation. endFiscalReceipt sends the
 * cashier and optional barcode config, then the discount, payment, tax-id, end and optional footer
 * packets. If any of them throws EFiscalPrinterException, it sends prncancel and rethrows. Card
 * payments go through sendAndReceiveCardPayment, which reads one reply frame byte by byte on a
 * 120-second timeout, asks the operator whether to keep waiting when a read fails, and restores
 * the previous timeout at the end.
 */
package pl.com.galnolix.fiscalprinter;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ESerialPortException;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

class TFiscalPrinterComboOnlinePospay  extends TFiscalPrinterComboOnline {

    TFiscalPrinterComboOnlinePospay(ISIngleSectionConfigParams config, ISIngleSectionConfigParams driverMode, IEventJournal _eventJournal, ISerialPort _serialPort) {
        super(config, driverMode, _eventJournal, _serialPort);
    }

    @Override
    public void endFiscalReceipt(IFiscalPrinter.IFPTransactionId id, INumber preChangeTotal, IFiscalPrinter.IFPDiscount totalDiscount, IFiscalPrinter.IFPPayment totalPayments[], IFiscalPrinter.IFPTransactionExtInfo extInfo[]) throws EFiscalPrinterException {

        // Simulated transactions return before any printer traffic. The cast assumes every
        // non-null id is a TCombo101TransactionId.
        if (id != null && ((TFiscalPrinterCombo101.TCombo101TransactionId) id).simulateMode) {
            return ;
        }
        throwBadReceiptId(id);
        try {
            TFiscalPrinterCombo101.TParamOut nr_ecr = null;
            if (cfgPrintBarcodeSystemNo) {
                // The barcode parameter is added only when cfgPrintBarcodeSystemNo is set, and is
                // built from the transaction's systemNo and ecrNumber.
                nr_ecr = new TFiscalPrinterCombo101.TParamOut("bc", createBarCode(((TFiscalPrinterCombo101.TCombo101TransactionId) id).systemNo,
                        ecrNumber, null, null));
            }
            // The cashier name is converted and cut to at most 17 characters for the cc parameter.
            String opername = TTools.strMax(convertPl(formatCashierName(operator)), 17);

            TFiscalPrinterCombo101.TParamOut nr_opername = new TFiscalPrinterCombo101.TParamOut("cc", opername);

            if (nr_ecr != null) {
                sendAndReceive(new TFiscalPrinterCombo101.TPacketOut("ftrcfg", nr_opername, nr_ecr));
            }else {
                sendAndReceive(new TFiscalPrinterCombo101.TPacketOut("ftrcfg", nr_opername));
            }
            printTRDISCNTBILL(totalDiscount);
            // The combined total from the regular and currency payment packets is passed on to
            // printTREND.
            INumber paym_total = printTRPAYMENT(totalPayments).add(printTRPAYMENTCURR(totalPayments));
            printTRNIPSET(extInfo);
            printTREND(paym_total, preChangeTotal.isZero());
            // The footer lines and trftrend are sent only for a non-zero preChangeTotal, and
            // trftrend is given a 60000 ms timeout.
            if (!preChangeTotal.isZero()) {
                printTRPACKPRNEND();
                printTRFTRLN(extInfo);
                sendAndReceive(new TFiscalPrinterCombo101.TPacketOut("trftrend"),
                        60000);
            }
        } catch (EFiscalPrinterException ex) {
            try {
                // A failure while cancelling is swallowed, so the caller still receives the
                // original exception.
                sendAndReceive(new TFiscalPrinterCombo101.TPacketOut("prncancel"));
            } catch (Exception ignore) {
            }
            throw ex;
        }
        debugIt("", Messages.getInstance().getString("TFiscalPrinterCombo101.###_Zakonczono_poprawnie"), 0);
        // The open receipt id is cleared only after the whole sequence succeeds, and a marketing
        // text failure cannot undo that.
        openedReceiptId = null;
        try {
            printMarketingText(extInfo);
        } catch (Exception ignore) {
        }
    }

   @Override
    protected void printTRPAYMENT_2(int paymentType, INumber value, String paym_name) throws EFiscalPrinterException {

        TFiscalPrinterCombo101.TParamOut ty = new TFiscalPrinterCombo101.TParamOut("ty", paymentType);
        TFiscalPrinterCombo101.TParamOut wa = new TFiscalPrinterCombo101.TParamOut("wa", TTools.num2Int(value, 2));
        // The payment name is truncated to 25 characters before Polish character conversion.
        TFiscalPrinterCombo101.TParamOut na = new TFiscalPrinterCombo101.TParamOut("na", convertPl(TTools.strMax(paym_name, 25)));
        TFiscalPrinterCombo101.TPacketOut packet = new TFiscalPrinterCombo101.TPacketOut("trpayment", ty, wa, na);

        // płatność kartą czeka na potwierdzenie z terminala
        if (paymentType == 2) {
            sendAndReceiveCardPayment(packet);
        } else {
            sendAndReceive(packet);
        }
    }

    protected TFiscalPrinterCombo101.TPacketIn sendAndReceiveCardPayment(TFiscalPrinterCombo101.TPacketOut packet) throws EFiscalPrinterException {
        openConnection();
        int CRD_TIMEOUT = 120000;
        // The previous port timeout is saved here and restored in the finally block, whatever the
        // outcome.
        int oldTimeout = port.getTimeout();
        port.setTimeout(CRD_TIMEOUT);
        try {
            debugIt("PC:", packet.toString(), 0);
            port.write(packet.toBytes(), true);

            int readChar = 0;
            StringBuilder buff = new StringBuilder();
            do {
                try {
                    readChar = port.get();
                    // A read that leaves no bytes received is treated as no answer and raises
                    // ELowLevelError, which the catch below handles.
                    if (port.bytesReceived() == 0) {
                        debugIt("DF:", buff.toString(), 0);
                        debugIt("DF:", Messages.getInstance().getString("TFiscalPrinterCombo101.Drukarka_nie_odpowiada"), 0);
                        throw new TFiscalPrinterCombo101.ELowLevelError(TFiscalPrinterCombo101.ELowErrors.PROTO_99_UNKNOWN);
                    }
                }catch(Exception ex) {
                    // If the operator agrees, continue jumps to the loop condition; readChar is
                    // still not 3, so reading resumes. Declining rethrows, and the outer handlers
                    // turn the error into EFiscalPrinterException.
                    if (errorMessageListener.showQuestionMessage("Brak potwierdzenia zakończenia płatności kartą. Czekać dalej?")){
                        debugIt("DF:", "Wydłużono oczekiwanie na odpowiedź", 0);
                        continue;
                    }
                    else{
                        throw ex;
                    }
                }
                // STX rozpoczyna nową ramkę odpowiedzi
                if (readChar == 2) {
                    // Byte 2 (STX) clears the buffer, so only the last frame is kept. Byte 3 (ETX)
                    // ends the loop after it has been appended.
                    buff.setLength(0);
                }
                buff.append((char) readChar);
            } while (readChar != 3);
            String answResponse = buff.toString();
            // The collected frame, from STX to ETX, is turned back into bytes and parsed as the
            // reply packet.
            return new TFiscalPrinterCombo101.TPacketIn(TTools.strLSBBytes(answResponse));
        } catch (TFiscalPrinterCombo101.ELowLevelError e) {
            throw new EFiscalPrinterException("Brak potwierdzenia płatności kartą!", e.getDescription());
        } catch (ESerialPortException e) {
            throw new EFiscalPrinterException("Brak potwierdzenia płatności kartą!", e);
        } catch (TFiscalPrinterCombo101.EHighLevelError e) {
            // Printer errors 2506 and 2062 send prncancel before the exception is mapped. Error
            // 1962 is reported as a rejected card payment, and any other code as a generic command
            // failure.
            if (e.getNo() == 2506 || e.getNo() == 2062) {
                sendAndReceive(new TFiscalPrinterCombo101.TPacketOut("prncancel"));
            }
            if (e.getNo() == 1962){
                throw new EFiscalPrinterException("Płatność kartą odrzucona", e.getDescription());
            }
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterCombo101.Blad_wykonania_rozkazu_na_drukarce"), e.getDescription(), e);
        } finally {
           port.setTimeout(oldTimeout);
        }
    }
}
