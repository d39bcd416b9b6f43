/*
 * Carries out one card payment between the cashier's editor and the terminal. executePayment locks
 * the editor and calls doTransaction; it treats a normal return as acceptance and any
 * ECardPaymentException as a decline, writing either outcome back to the editor. doTransaction
 * builds a TITCardTerminal from the parent service's settings, may ask for a cashback amount and
 * sends a 0x9000 request. It then reads packets until a 0x9990 result arrives or the cashier
 * resolves a timeout. The terminal port is closed in a finally block on every path out of
 * doTransaction.
 */
package pl.com.galnolix.cardpayment.itcard;

import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEAuthorityLevel;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogResult;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogType;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEInputMode;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEExtInfo;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Runs one card payment against a fresh terminal connection per call. cashBackAmount is cleared at
 * the start of each call and set only when a new amount is entered.
 */
class TITCardTransaction implements ICardPaymentTransaction {

    private final ICardPaymentVisualEditorListener visualEditor;
    /**
     * Source of the port, the event log and the configuration fields, which are read directly each
     * time a terminal is built.
     */
    private final TITCardService service;
    private INumber cashBackAmount = null;

    TITCardTransaction(ICardPaymentVisualEditorListener visualEditor, TITCardService parentService) {
        this.visualEditor = visualEditor;
        this.service = parentService;
    }

    /**
     * Only ECardPaymentException is caught. On success the editor shows the acceptance text for a
     * TTools.sleep(1500) pause and is then closed. On failure it is unlocked and left open with
     * the error text so the cashier can act.
     */
    @Override
    public void executePayment(ICardPaymentEditor editor)   {

        //zablokuj możliwość edytowania, dopóki nie skończy się transakcja
        visualEditor.lockEditor();
        //informuj użytkownika, że trwa komunikacja z terminalem
        visualEditor.setMessage("Komunikacja z terminalem...");
        try {

            service.eventLog.logEvent(Level.FINE, String.format("-> Rozpocz\u0119cie transakcji na kwot\u0119 %sz\u0142", editor.getAmount().toStringFormatted("0.00")));

            visualEditor.getMSRTrack2("");

            // The editor itself is also passed so that doTransaction can check its manual-sale
            // flag.
            doTransaction(editor.getAmount(), editor.getPOSNumber(), editor.getDirection(), editor);
            service.eventLog.logEvent(Level.FINE, String.format("<- Rozpocz\u0119cie transakcji na kwot\u0119 %sz\u0142", editor.getAmount().toStringFormatted("0.00")));

            editor.setAcceptance(true);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage("");
            editor.setAccountNumber("");
            // Cashback goes back to the editor only when an amount was entered; otherwise the
            // editor's cashback value is left untouched.
            if (cashBackAmount != null) {
                editor.setAmountCashback(cashBackAmount);
            }

            visualEditor.setMessage("Transakcja zaakceptowana.");
            TTools.sleep(1500);
            visualEditor.closeEditor();

        } catch (ECardPaymentException e) {

            service.eventLog.logEvent(Level.WARNING, "<- " + e.getMessage());

            //przerwij działanie edytora
            editor.setAcceptance(false);
            editor.setSessionFinished(true);
            // The exception text, which may span several lines from doTransaction, becomes both
            // the declined message and the on-screen message.
            editor.setDeclinedMessage(e.getMessage());
            editor.setAccountNumber("");

            //komunikat o wystąpieniu błędu
            visualEditor.setMessage(e.getMessage());
            //odblokuj edytor
            visualEditor.unlockEditor();
        }
    }

    /**
     * Returns normally for acceptance and throws ECardPaymentException for a decline; timeouts
     * never escape as TimeoutException because the read loop converts or handles them.
     */
    private void doTransaction(INumber transactionAmount, int posNumber, CP_Direction direction, ICardPaymentEditor editor) throws ECardPaymentException {

        TITCardTerminal terminal = new TITCardTerminal(
                service.serialPort,
                service.eventLog,
                service.cfgMedium,
                service.cfgRs232ConnectString,
                service.cfgWaitTimeoutMs,
                service.cfgHostIP,
                service.cfgPortIP);
        String toBeDisplayed;
        try {
            //otwórz port terminala
            terminal.openPort();

            // Before the first packet a timeout is fatal; after it the cashier is asked what
            // happened.
            boolean noPacketYet = true;
            // Once set, received packets no longer reset the wait to cfgWaitTimeoutMs, which keeps
            // the 20000 extension in force.
            boolean longTransaction = false;

            //odpytaj kelnerkę, czy klient chce wypłatę w gotówce
            //cashBackAmount - zmienna w tym obiekcie
            cashBackAmount = null;
            // Cashback is offered only when the service enables it, the direction is not a refund,
            // the sale is not manual and the cashier confirms.
            if (service.isCashBackAvailable) {
                if (direction != CP_Direction.CPD_Refund && !editor.getManualSale()) {
                    if (visualEditor.getYesNo("Czy zap\u0142ata z wyp\u0142at\u0105 got\u00f3wki (CashBack)?")) {
                        IVEExtInfo extInfo = null;
                        // The dialog repeats until it returns null, Ok, Cancel or Yes. Null or
                        // Cancel leave cashBackAmount null, while Ok or Yes parse the entered
                        // text.
                        do {
                            extInfo = visualEditor.getExtInfo(EVEDialogType.OkCancel, "P\u0142atno\u015b\u0107 kart\u0105", "Podaj kwot\u0119 wyp\u0142aty CashBack",
                                    EVEInputMode.Amount, 7, 30, EVEAuthorityLevel.CUSTOMER, null);
                        } while (extInfo != null
                                && extInfo.getDialogResult() != EVEDialogResult.Ok
                                && extInfo.getDialogResult() != EVEDialogResult.Cancel
                                && extInfo.getDialogResult() != EVEDialogResult.Yes);

                        if (extInfo != null && (extInfo.getDialogResult() == EVEDialogResult.Ok || extInfo.getDialogResult() == EVEDialogResult.Yes)) {
                            cashBackAmount = TNumbersFactory.createNumber(extInfo.getResultText());
                        }
                    }
                }
            }

            //ustaw krótki czas oczekiwania na pierwszą odpowiedź terminala
            terminal.setTimeout(5000);

            //rozpocznij transakcję
            if (direction == CP_Direction.CPD_Sale) {
                // With cashback, tag 9F02 holds purchase plus cashback and 9F03 the cashback
                // alone, so 100.00 with 20.00 cashback sends 120.00 and 20.00. The DF01 bytes
                // differ between cashback sale, plain sale and refund, which otherwise share the
                // same tags.
                if (cashBackAmount != null) {
                    TTag _DC = TTag.createDC(String.valueOf(posNumber));
                    TTag _DF01 = TTag.createDF01((byte) 0x00, (byte) 0x02);
                    TTag _9F02 = TTag.createBCDValue((byte) 0x9F, (byte) 0x02, transactionAmount.add(cashBackAmount), 6);
                    TTag _9F03 = TTag.createBCDValue((byte) 0x9F, (byte) 0x03, cashBackAmount, 6);
                    TTag _E3 = TTag.createEmpty((byte) 0xE3);
                    terminal.sendPacket(0x9000, _DC, _DF01, _9F02, _9F03, _E3);
                } else {
                    TTag _DC = TTag.createDC(String.valueOf(posNumber));
                    TTag _DF01 = TTag.createDF01((byte) 0x01, (byte) 0x00);
                    TTag _9F02 = TTag.createBCDValue((byte) 0x9F, (byte) 0x02, transactionAmount, 6);
                    TTag _E3 = TTag.createEmpty((byte) 0xE3);
                    terminal.sendPacket(0x9000, _DC, _DF01, _9F02, _E3);
                }
            } else if (direction == CP_Direction.CPD_Refund) {
                    TTag _DC = TTag.createDC(String.valueOf(posNumber));
                    TTag _DF01 = TTag.createDF01((byte) 0x00, (byte) 0x01);
                    TTag _9F02 = TTag.createBCDValue((byte) 0x9F, (byte) 0x02, transactionAmount, 6);
                    TTag _E3 = TTag.createEmpty((byte) 0xE3);
                    terminal.sendPacket(0x9000, _DC, _DF01, _9F02, _E3);
            } else {
                //nie ma takiego typu transakcji
                return;
            }

            //wskaż kasjerowi działanie transakcji
            toBeDisplayed = "Post\u0119puj zgodnie z instrukcjami na terminalu...";
            visualEditor.setMessage(toBeDisplayed);

            //obsługa odebranych pakietów
            while (true) {
                try {
                    TITCardPacket receivedPacket = new TITCardPacket(terminal.readPacket());
                    // Every packet, of any type, restores the normal wait unless the cashier has
                    // already extended it.
                    if (!longTransaction) {
                        //dopóki czas oczekiwania nie został przedłużony, ustaw zwykły czas oczekiwania
                        terminal.setTimeout(service.cfgWaitTimeoutMs);
                    }
                    noPacketYet = false;
                    // Only 0x9006 and 0x9990 are acted on; 0x9006 shows the status text for tag
                    // DF02 and then keeps reading.
                    switch (receivedPacket.messageType) {

                            /*
                             * OSTRZEŻENIA I KOMUNIKATY O STANIE TRANSAKCJI
                             */
                            case 0x9006:
                                byte b = (byte) receivedPacket.findTag(0xDF02).getValueAsB();
                                toBeDisplayed = TITCardPacket.getApplicationState(b);
                                visualEditor.setMessage(toBeDisplayed);
                                continue;

                            /*
                             * ZAKOŃCZENIE TRANSAKCJI
                             */
                            case 0x9990:
                                TTag _DE = receivedPacket.findTag(0xDE);
                                // A DE tag of 0 returns normally, which executePayment reports as
                                // acceptance; any other value is turned into text by
                                // getResponseExplanation and thrown as a decline.
                                if (_DE.getValueAsB() == 0) {
                                    return;
                                } else {
                                    String cashRegisterCommand = TITCardPacket.getResponseExplanation(_DE.getValueAsB());
                                    String AuthNumberMessageAddition = "";
                                    // If reading tag 8A throws, the decline is still raised, only
                                    // without the authorisation-number line.
                                    try {
                                        AuthNumberMessageAddition = String.format("\nB\u0142\u0105d autoryzacji nr %s.", receivedPacket.findTag(0x8A).getValueAsAN());
                                    } catch (ECardPaymentException e) {
                                    }

                                    throw new ECardPaymentException(String.format("Transakcja nieudana!\n%s%s", cashRegisterCommand, AuthNumberMessageAddition));
                                }

                            // Unknown types are logged and the loop continues with the next read.
                            default:
                                service.eventLog.logEvent(Level.WARNING, "Nieznany pakiet: " + receivedPacket.messageType);
                                System.out.println("Nieznany pakiet: " + receivedPacket.messageType);
                        }

                    } catch (TimeoutException e) {
                        // A timeout before any reply becomes a decline carrying the timeout text.
                        if (noPacketYet) {
                            throw new ECardPaymentException(e.getMessage());
                        } else {
                            service.eventLog.logEvent(Level.WARNING, "Timeout oczekiwania na terminal");
                            // Yes extends the wait to 20000 and resumes reading with the last
                            // status text. Otherwise the cashier's second answer either returns as
                            // accepted or declines, and each choice is logged as a manual
                            // decision.
                            if (visualEditor.getYesNo("Terminal do\u015b\u0107 d\u0142ugo nie odpowiada...\n\nCzy transakcja na terminalu jeszcze trwa?")) {
                                visualEditor.setMessage(toBeDisplayed);
                                longTransaction = true;
                                terminal.setTimeout(20000);
                            } else if (visualEditor.getYesNo("Czy transakcja kart\u0105 uda\u0142a si\u0119?\nTAK - paragon zostanie zako\u0144czony\nNIE - odrzucenie transakcji")) {
                                service.eventLog.logEvent(Level.WARNING, "Kasjer r\u0119cznie potwierdzi\u0142, \u017ce transakcja si\u0119 uda\u0142a");
                                return;
                            } else {
                                service.eventLog.logEvent(Level.WARNING, "Kasjer r\u0119cznie stwierdzi\u0142, \u017ce transakcja nie powiod\u0142a si\u0119");
                                throw new ECardPaymentException("Transakcja nie powiod\u0142a si\u0119.");
                            }
                        }
                    } catch (ECardPaymentException e) {
                        throw e;
                    }
                }
            } finally {
                // Also runs for the early return on an unknown direction and when openPort itself
                // throws.
                terminal.closePort();
            }
    }

    /**
     * Answered entirely by the parent service, not by any state of this transaction.
     */
    @Override
    public boolean isLastTransactionAvailable() {
        return service.isLastTransactionAvailable();
    }
}
