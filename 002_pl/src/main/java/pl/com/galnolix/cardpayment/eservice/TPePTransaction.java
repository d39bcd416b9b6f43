/*
 * Runs one card sale or refund on an eService terminal and turns the terminal's replies into a
 * normal return or an ECardPaymentException. doTransaction opens a terminal built from the service
 * settings and may ask the cashier for a cashback amount. It then sends a start packet made of
 * tags and reads replies until an end-of-transaction code arrives, showing progress text along the
 * way. A cashier-dialog request is handed to runCashierDialog, which polls the terminal while a
 * helper thread asks the customer about paying in the card's currency. The dialogTerminalResponse
 * flag, read through TShouldBreakListener, lets that dialog be abandoned.
 */
package pl.com.galnolix.cardpayment.eservice;

import java.util.Date;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obsługa płatności kartą.
 *
 */
class TPePTransaction extends TEserviceTransaction implements ICardPaymentTransaction {

    /**
     * Reset to false at the start of each cashier dialog. Set to true when the terminal sends its
     * own dialog result or the wait times out. TShouldBreakListener reads it, so while it is true
     * the helper thread's dialog may break off and no reply is built.
     */
    boolean dialogTerminalResponse;

    TPePTransaction(ICardPaymentVisualEditorListener visualEditor, TEserviceService service) {
        super(visualEditor, service);
    }

    /**
     * Returns normally only on end code 0, or at once when the direction is neither sale nor
     * refund. Every other outcome throws ECardPaymentException, with other Throwables logged and
     * wrapped.
     */
    @Override
    protected void doTransaction(INumber amount, int payID, int transactionID, ICardPaymentEditor cardPaymentEditor, ICardPaymentEditor.CP_Direction direction) throws ECardPaymentException {
        // A fresh terminal is made for each transaction from the service settings, and the finally
        // block closes its port.
        TEserviceTerminal terminal = new TEserviceTerminal(service.serialPort, service.eventLog, service.cfgRs232ConnectString,
                service.cfgTimeoutSec, service.cfgMedium, service.cfgTID, service.cfgIP, service.cfgBroadcast);
        try {
            terminal.openPort();
            // Cashback is offered only when the service flag is set, the direction is not a refund
            // and the editor is not in manual sale.
            if (service.isCashBackAvailable && direction != ICardPaymentEditor.CP_Direction.CPD_Refund && !cardPaymentEditor.getManualSale()) {
                if (visualEditor.getYesNo("Czy zapłata z wypłatą gotówki (CashBack)?")) {
                    ICardPaymentVisualEditorListener.IVEExtInfo extInfo;
                    // The prompt repeats until the result is Ok, Cancel or Yes, or until the
                    // editor returns null.
                    do {
                        extInfo = visualEditor.getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.OkCancel, "Płatność kartą", "Podaj kwotę wypłaty CashBack",
                                ICardPaymentVisualEditorListener.EVEInputMode.Amount, 7, 30, ICardPaymentVisualEditorListener.EVEAuthorityLevel.CUSTOMER, null);
                    } while (extInfo != null && extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Ok
                            && extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Cancel
                            && extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Yes);
                    // Only Ok or Yes parses the entered text; Cancel or null leaves cashBackAmount
                    // as it was.
                    if (extInfo != null && (extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Ok || extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes)) {
                        // cashBackAmount is a field; executePayment clears it before each call.
                        cashBackAmount = TNumbersFactory.createNumber(extInfo.getResultText());
                    }
                }
            }

            // These three tags go into every start packet: the amount in DF02, the transaction id
            // as an ASCII string in DF0A, and DF0B set to 1 when contactless is configured,
            // otherwise 0.
            TTag aTag = TTag.createBCDValue((byte) 0xDF, (byte) 0x02, amount, 4, true);
            TTag sTag = TTag.createStringANS((byte) 0xDF, (byte) 0x0A, String.valueOf(transactionID), TTools.PlCharSet.ASCII);
            TTag fTag = TTag.createBCDIValue((byte) 0xDF, (byte) 0x0B, service.cfgUseContactless ? 1 : 0, 2);

            byte packet[] = null;

            // The DF01 value depends on the case: 0x08 for a sale with cashback, which also
            // appends the cashback amount as DF0C; 0x01 for a plain sale; 0x03 for a refund.
            if (direction == ICardPaymentEditor.CP_Direction.CPD_Sale) {
                if (cashBackAmount != null) {
                    TTag traTag = TTag.createDF01((byte) 0, (byte) 0x08);
                    TTag cTag = TTag.createBCDValue((byte) 0xDF, (byte) 0x0C, cashBackAmount, 4, true);
                    packet = terminal.createPacket(
                            TEserviceTerminal.UPHeader.UP0_toTerminal, TEserviceTerminal.TaskType.tt_01CardPayment, TEserviceTerminal.Operation.op_01StartApplication,
                            "", traTag, aTag, sTag, fTag, cTag);
                } else {
                    TTag traTag = TTag.createDF01((byte) 0, (byte) 0x01);
                    packet = terminal.createPacket(
                            TEserviceTerminal.UPHeader.UP0_toTerminal, TEserviceTerminal.TaskType.tt_01CardPayment, TEserviceTerminal.Operation.op_01StartApplication,
                            "", traTag, aTag, sTag, fTag);

                }
            } else if (direction == ICardPaymentEditor.CP_Direction.CPD_Refund) {
                    TTag traTag = TTag.createDF01((byte) 0, (byte) 0x03);
                    packet = terminal.createPacket(
                            TEserviceTerminal.UPHeader.UP0_toTerminal, TEserviceTerminal.TaskType.tt_01CardPayment, TEserviceTerminal.Operation.op_01StartApplication,
                            "", traTag, aTag, sTag, fTag);
            } else {
                // Nothing is sent for other directions; the open port is still closed by the
                // finally block.
                return;
            }

            terminal.sendAndCheck(packet);

            // The loop ends only by return or throw. Packets not sent to the PC, or not for card
            // payment, are skipped, as are operations other than the three handled.
            while (true) {
                packet = terminal.readAndConfirm();
                TEservicePacket servicePacket = new TEservicePacket(packet);

                if (servicePacket._01upHeader == TEserviceTerminal.UPHeader.UP1_toPC && servicePacket._02taskType == TEserviceTerminal.TaskType.tt_01CardPayment) {
                    switch (servicePacket._03operation) {
                        case op_52Progress:
                            // 9999 is the fallback when the data is not an integer; no progress
                            // text maps to it.
                            int progress = 9999;
                            try {
                                progress = Integer.valueOf(servicePacket._04data);
                            } catch (NumberFormatException e) {

                            }
                            String text = "";
                            switch (progress) {
                                case 0:
                                    text = "Inicjacja terminala.";
                                    break;
                                case 1:
                                    text = "Oczekiwanie na odczyt karty.";
                                    break;
                                case 2:
                                    text = "Weryfikacja PIN, podpisu, dowodu, itp...";
                                    break;
                                case 3:
                                    text = "Trwa drukowanie.";
                                    break;
                                case 4:
                                    text = "Głosowa autoryzacja transakcji.";
                                    break;
                                default:
                                    // Codes 10 to 19 report connection attempts; for example, 12
                                    // passes 2 to getNumber.
                                    if (progress >= 10 && progress <= 19) {
                                        text = "Łączenie. " + getNumber(progress - 10) + " próba.";
                                    }
                            }

                            // Codes below 14 show the plain cancel hint. Code 14 and above,
                            // including the 9999 fallback, show the other hint; for example, 15
                            // shows the attempt text for 5 with the second hint.
                            if (progress < 14) {
                                visualEditor.setMessage(text + "\n\nJeśli chcesz przerwać - naciśnij CANCEL.");
                            } else {
                                visualEditor.setMessage(text + "\n\nZnudzony(a)? Naciśnij CANCEL.");
                            }
                            break;
                        case op_70CashierDialog:
                            // Runs synchronously; once the dialog ends, this loop goes back to
                            // reading terminal packets.
                            runCashierDialog(terminal, servicePacket);
                            break;
                        case op_51EndTransaction:
                            progress = 9999;
                            try {
                                progress = Integer.valueOf(servicePacket._04data);
                            } catch (NumberFormatException e) {

                            }
                            // Code 0 is the only success. Codes 1, 2, 3 and 6 have their own
                            // messages, and any other code, including the 9999 fallback, is
                            // reported with its number.
                            switch (progress) {
                                case 0:
                                    return;
                                case 1:
                                    throw new ECardPaymentException("Transakcja odrzucona. Przez centrum autoryzacyjne.");
                                case 2:
                                    throw new ECardPaymentException("Transakcja odrzucona. Inna przyczyna.");
                                case 3:
                                    throw new ECardPaymentException("Transakcja odrzucona prawdopodobnie z powodu"
                                            + " braku obsługi sprzedaży z wypłatą gotówki dla danej karty. "
                                            + "Spróbuj powtórzyć zapłatę bez wypłaty gotówki.");
                                case 6:
                                    throw new ECardPaymentException("Transakcja odrzucona przez host autoryzacyjny"
                                            + " z powodu wpisania niepoprawnego PIN karty.");
                                default:
                                    throw new ECardPaymentException("Transakcja przerwana. Kod błędu: " + progress);
                            }
                    }
                }
            }

        } catch (ECardPaymentException e) {
            // Rethrown as is, so the next handler does not wrap it in the generic message.
            throw e;
        } catch (Throwable e) {
            // Any other failure is logged at FINE and rethrown with the original as its cause.
            service.eventLog.logEvent(Level.FINE, "<-! Throwable: " + e.toString());
            throw new ECardPaymentException("Błąd", e);
        } finally {
            terminal.closePort();
        }
    }

    /**
     * Starts the customer dialog on its own thread, then polls the terminal with a 100 ms read
     * timeout. It leaves the loop in one of three ways: the terminal sends its own dialog result;
     * the thread has built a reply packet, which is then sent; or more than cfgTimeoutSec seconds
     * pass with neither, in which case the last read exception is rethrown to doTransaction.
     */
    private synchronized void runCashierDialog(TEserviceTerminal terminal, TEservicePacket servicePacket)
            throws ECardPaymentException {
        TShouldBreakListener shouldBreakListener = new TShouldBreakListener(this);
        TDialogTread dialogThread = new TDialogTread(terminal, servicePacket, shouldBreakListener);
        Thread thread = new Thread(dialogThread, "TPePTransactionDialogTread");
        thread.start();
        // Cleared so the break listener does not end this dialog because of a flag set by an
        // earlier one.
        dialogTerminalResponse = false;
        Date timeOfStartWaiting = TDateTimeFactory.createDateTime().getTime();
        boolean continue_ = true;
        // The short timeout makes each read return quickly, so the catch branch can check often
        // whether the dialog thread has a reply ready.
        terminal.portSetTimeout(100);
        do {
            try {
                byte[] packet = terminal.readAndConfirmWithoutTimeOutException();
                final TEservicePacket newServicePacket = new TEservicePacket(packet);
                if (newServicePacket._01upHeader == TEserviceTerminal.UPHeader.UP1_toPC) {
                    switch (newServicePacket._02taskType) {
                        case tt_01CardPayment:
                            switch (newServicePacket._03operation) {
                                case op_71CashierDialogResult:
                                    terminal.resetTimeout();
                                    // Raising the flag tells the dialog thread to break, so it
                                    // builds no reply and the terminal is not sent a second
                                    // answer.
                                    dialogTerminalResponse = true;
                                    continue_ = false;
                                    break;
                            }
                            break;
                    }
                }
            } catch (ECardPaymentException ex) {
                // No packet from the terminal: send the cashier's answer once it is ready
                byte bPacket[] = dialogThread.getPacket();
                if (bPacket != null) {
                    terminal.resetTimeout();
                    // Once the cashier's choice has been sent, polling stops without waiting for
                    // the terminal to confirm it.
                    terminal.sendAndCheck(bPacket);
                    continue_ = false;
                } else {
                    Date now = TDateTimeFactory.createDateTime().getTime();
                    // Elapsed milliseconds since polling began; with cfgTimeoutSec 30 the wait
                    // ends on the first empty read after 30000 ms.
                    int timeDuration = (int) (now.getTime() - timeOfStartWaiting.getTime());
                    if (timeDuration > service.cfgTimeoutSec * 1000) {
                        // Raised before the throw so the still-open customer dialog can break off.
                        dialogTerminalResponse = true;
                        continue_ = false;
                        throw ex;
                    }
                }
            }
        } while (continue_);
    }

    /**
     * Reads the conversion details from the dialog request, asks the customer, and stores a reply
     * packet for the polling loop. packet stays null until a reply is built, and stays null for
     * good if the dialog breaks.
     */
    private class TDialogTread implements Runnable {

        private TEserviceTerminal terminal;
        private TEservicePacket pkt;
        private TShouldBreakListener shouldBreakListener;
        private byte packet[] = null;

        public TDialogTread(TEserviceTerminal terminal, TEservicePacket pkt, TShouldBreakListener shouldBreakListener) {
            this.terminal = terminal;
            this.pkt = pkt;
            this.shouldBreakListener = shouldBreakListener;
        }

        @Override
        public void run() {
            INumber amount = TNumbersFactory.ZERO;
            INumber convertedAmount = TNumbersFactory.ZERO;
            int decPos = 0;
            String currencyName = "";
            INumber exchangeRate = TNumbersFactory.ZERO;
            TTag eTag = null;
            TTag qTag = null;
            // Tags other than these seven are ignored. DF5A and DF5B are not interpreted; they are
            // copied unchanged into the reply.
            for (TTag aTag : pkt._05tags) {
                switch (aTag.getField()) {
                    case 0xDF02:
                        // The raw amount is in hundredths; for example, 12345 becomes 123.45.
                        amount = TNumbersFactory.createNumber(aTag.getValueAsN()).divideStd(TNumbersFactory.HUNDRED, 2);
                        break;
                    case 0xDF90:
                        convertedAmount = TNumbersFactory.createNumber(aTag.getValueAsN());
                        break;
                    case 0xDF91:
                        decPos = aTag.getValueAsBCDI();
                        break;
                    case 0xDF92:
                        currencyName = aTag.getValueAsAN();
                        break;
                    case 0xDF93:
                        // First digit is the number of decimal places, the rest is the rate
                        String num = Integer.toString(aTag.getValueAsBCDI());
                        int s = Integer.parseInt(num.substring(0, 1));
                        // For example, num "41234" gives s = 4 and a rate of 1234 / 10^4 = 0.1234.
                        exchangeRate = TNumbersFactory.createNumber(num.substring(1, num.length())).divideStd(TNumbersFactory.createNumber(Math.pow(10, s)), s);
                        break;
                    case 0xDF5A:
                        eTag = aTag;
                        break;
                    case 0xDF5B:
                        qTag = aTag;
                        break;
                }
            }
            // The converted amount is scaled by DF91; for example, 12345 with decPos 2 shows
            // 123.45. The break listener lets this prompt end early when the polling side raises
            // the flag.
            boolean ret = visualEditor.getYesNo("Czy płatność w walucie karty?\n"
                    + "Kwota transakcji: " + amount.toStringFormatted("0.00") + " PLN\n"
                    + "Kurs wymiany: " + exchangeRate.toString() + "\n"
                    + "Kwota transakcji po przewalutowaniu: " + convertedAmount.divideStd(TNumbersFactory.createNumber(Math.pow(10, decPos)), decPos).toStringFormatted("0.00") + " " + currencyName,
                    shouldBreakListener, ICardPaymentVisualEditorListener.ACTION_DESTINATION.CUSTOMER);
            // When the dialog was broken off, no packet is built, so runCashierDialog has nothing
            // to send.
            if (!shouldBreakListener.shouldBreak()) {
                if (ret) {
                    // Pay in the card's currency
                    TTag rTag = TTag.createBCDIValue((byte) 0xDF, (byte) 0x5D, 2, 1);
                    packet = terminal.createPacket(
                            TEserviceTerminal.UPHeader.UP0_toTerminal, TEserviceTerminal.TaskType.tt_01CardPayment, TEserviceTerminal.Operation.op_71CashierDialogResult,
                            "", eTag, qTag, rTag);
                } else {
                    // Pay without currency conversion
                    TTag rTag = TTag.createBCDIValue((byte) 0xDF, (byte) 0x5D, 1, 1);
                    packet = terminal.createPacket(
                            TEserviceTerminal.UPHeader.UP0_toTerminal, TEserviceTerminal.TaskType.tt_01CardPayment, TEserviceTerminal.Operation.op_71CashierDialogResult,
                            "", eTag, qTag, rTag);
                }
            }
        }

        /**
         * Polled from the transaction's thread while this one runs; null means no answer is ready
         * yet.
         */
        public byte[] getPacket() {
            return packet;
        }

    }

    /**
     * Connects the visual editor's break check to the transaction's dialogTerminalResponse flag,
     * so raising the flag ends the customer prompt.
     */
    private class TShouldBreakListener implements ICardPaymentVisualEditorListener.IVEShouldBreakListener {

        private TPePTransaction transaction;

        private TShouldBreakListener(TPePTransaction transaction) {
            this.transaction = transaction;
        }

        @Override
        public boolean shouldBreak() {
            return transaction.dialogTerminalResponse;
        }

    }
}
