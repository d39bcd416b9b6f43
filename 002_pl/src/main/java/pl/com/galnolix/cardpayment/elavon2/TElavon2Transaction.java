/*
 * Runs one card-terminal operation (a sale, a refund or a day-end report) for a point-of-sale
 * editor and reports the outcome back to that editor. executePayment locks the editor, builds the
 * receipt data holder and calls doTransaction. doTransaction opens a fresh terminal connection,
 * checks the PED, and then either runs doDayReport or sends the sale or refund request and polls
 * port 5188 until a 0x0201 result arrives. Every pass of both polling loops first calls
 * processServerMessage, which handles at most one packet from port 5190 (prompts, signature check,
 * print data, errors) and may nest a report fetch. The fields terminal, message_number, printData,
 * cashBackAmount and signatureVerify are shared state written during the operation and read by the
 * helpers, so printData must exist before doTransaction starts.
 */
package pl.com.galnolix.cardpayment.elavon2;

import java.io.IOException;
import java.util.Random;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.REPORT_MODE;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TDailyReportTransaction;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TEFTDailyReportPrintableData;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TransactionType;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds the state of one terminal conversation. terminal, printData and cashBackAmount are
 * replaced at the start of each run. signatureVerify, statusPEDConnectionLost and lastStatusTime
 * carry over between runs on the same object.
 */
class TElavon2Transaction implements ICardPaymentTransaction {

    /**
     * In doDayReport, chooses whether the terminal is told to settle (doSettlement) or only to
     * send settlement data (getSettlementData). In logSettlementData, it also picks the header
     * line written to the report log.
     */
    enum REPORT_TYPE {
        DO_SETTLEMENT, //wykonanie pelnego rozliczenia
        GET_SETTLEMENT //wykonanie pobrania raportu (nie wykonuje settlement)
    }
    /**
     * Editor-side UI used for status text, yes/no and input dialogs, and for locking, unlocking or
     * closing the payment window.
     */
    private final ICardPaymentVisualEditorListener visualEditor;
    /**
     * Source of configuration (terminal address, timeout, SSL flag, print mode, cashback
     * availability, report path) and of the shared printer, print container, event log and report
     * log.
     */
    private final TElavon2Service service;
    private TElavon2Terminal terminal = null;
    /**
     * Loop flag for the port 5188 polling loop. It is set true just before the loop and cleared
     * when a 0x0201 result or an unexpected packet arrives.
     */
    private boolean readFromPED = true;
    /**
     * Random value 0..98 drawn per sale or refund and passed with the request. The final 0x0201
     * result must echo it in tag 131072, otherwise printReceiptAndVerify rejects the result. It
     * also identifies the transaction for doTransactionCancel.
     */
    private int message_number;
    /**
     * Set by checkPEDState when a status query and its single retry both fail; the polling loops
     * then abort. Nothing in this class sets it back to false.
     */
    private boolean statusPEDConnectionLost = false;
    /**
     * Minimum gap in milliseconds between two status queries in checkPEDState, and also the pause
     * before its one retry.
     */
    final int STATUS_TIMEOUT = 5000; //w milisekundach
    /**
     * Time of the last status query. It starts at construction, so the first query can happen only
     * once 5000 ms have passed since this object was created. Example: a read failure 3000 ms
     * after construction makes checkPEDState skip the query and show nothing.
     */
    long lastStatusTime = System.currentTimeMillis();
    /**
     * Receipt data for the current payment, created from the editor in executePayment. setData
     * fills it from 0x0E00 print-data packets and from the packets passed to
     * printReceiptAndVerify.
     */
    private TElavon2PrintableData printData = null;
    /**
     * Becomes true once the terminal asks for a signature check (0x0300). The final receipt is
     * then printed with the SIGNATURE layout instead of PIN.
     */
    private boolean signatureVerify = false;
    /**
     * Cashback amount entered by the customer for this sale, or null when none was requested. It
     * is cleared at the start of doTransaction, sent with the sale and copied to the editor on
     * success.
     */
    private INumber cashBackAmount = null;

    /**
     * Keeps the two collaborators only; no terminal connection is made until doTransaction runs.
     */
    TElavon2Transaction(ICardPaymentVisualEditorListener visualEditor, TElavon2Service service) {
        this.visualEditor = visualEditor;
        this.service = service;
    }

    /**
     * Runs one operation end to end and marks the editor session finished. On success it marks the
     * editor accepted; on an ECardPaymentException it marks it declined, with the exception text
     * as the reason. doTransaction wraps every exception from its work into ECardPaymentException,
     * so terminal, network and printing errors that stop the operation reach the catch branch
     * below.
     */
    @Override
    public void executePayment(ICardPaymentEditor editor) {

        // The editor stays locked while the terminal is in use. It is unlocked on failure and
        // after a day report, and closed after an accepted payment.
        visualEditor.lockEditor();
        visualEditor.setMessage("Komunikacja z terminalem...");

        try {

            if (editor.getDirection() == CP_Direction.CPD_DayReport) {
                service.eventLog.logEvent(Level.FINE, "-> Rozpoczęcie operacji pobrania raportu zamknięcia dnia");
            } else {
                // Payments log the editor amount formatted with two decimals; day reports log no
                // amount.
                service.eventLog.logEvent(Level.FINE, String.format("-> Rozpoczęcie transakcji na kwotę %sz\u0142", editor.getAmount().toStringFormatted("0.00")));
            }

            // Called with an empty string before the operation starts; its return value is not
            // used here.
            visualEditor.getMSRTrack2("");
            // Must be created before doTransaction, because processServerMessage (0x0E00) and
            // printReceiptAndVerify write into it during the conversation.
            printData = new TElavon2PrintableData(editor);

            doTransaction(editor.getAmount(), editor.getPOSNumber(), editor.getDirection(),
                    editor.getPOSTransactionNumber(), editor.getCashierNumber(), editor.getManualSale());

            if (editor.getDirection() == CP_Direction.CPD_DayReport) {
                service.eventLog.logEvent(Level.FINE, String.format("<- Zakończono operację"));
            } else {
                service.eventLog.logEvent(Level.FINE, String.format("<- Zakończono transakcję"));
            }
            // Reached only when doTransaction returned without throwing.
            editor.setAcceptance(true);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage("");
            editor.setAccountNumber("");
            // Stays null when the customer declined cashback, cancelled the amount dialog or used
            // an ineligible card, and for refunds and manual sales. The editor's cashback amount
            // is then left untouched.
            if (cashBackAmount != null) {
                editor.setAmountCashback(cashBackAmount);
            }

            // A day report leaves the window open and unlocked so the operator sees the result. A
            // payment shows the acceptance message for 1.5 s before the window is closed.
            if (editor.getDirection() == CP_Direction.CPD_DayReport) {
                visualEditor.setMessage("Operacja zakończona.");
                visualEditor.unlockEditor();
            } else {
                visualEditor.setMessage("Transakcja zaakceptowana.");
                TTools.sleep(1500);
                visualEditor.closeEditor();
            }

        } catch (ECardPaymentException e) {
            // Decline path: the session is still marked finished, and the exception text becomes
            // the decline reason and is shown. The editor is unlocked rather than closed, so the
            // message stays visible.
            service.eventLog.logEvent(Level.WARNING, "<- " + e.getMessage());
            editor.setAcceptance(false);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage(e.getMessage());
            editor.setAccountNumber("");
            visualEditor.setMessage(e.getMessage());
            visualEditor.unlockEditor();
        }
    }

    /**
     * Opens a new terminal connection for this call, checks the PED, and runs either the
     * settlement report or a sale/refund conversation; other directions send no request. Every
     * exception raised inside is rethrown as an ECardPaymentException carrying the same message.
     * The finally block closes the connection whether the work succeeded or not.
     */
    private void doTransaction(INumber aAmount, int aposNumber, CP_Direction aDirection, int aReceiptNumber, int aCashier, boolean aManualSale) throws ECardPaymentException {

        // Reset first so a cashback from an earlier sale on this object is not sent again or
        // reported to the editor.
        cashBackAmount = null;

        // A new terminal object per call, built from the service configuration. checkIDLE,
        // checkPEDState and printReceiptAndVerify use this field, and the same object is passed
        // explicitly to processServerMessage and doDayReport.
        terminal = new TElavon2Terminal(service.eventLog, service.workingDir, service.cfgTerminalIP, service.cfgTimeoutSec, service.server, service.cfgSSLConnection);

        try {

            visualEditor.setMessage("Inicjalizacja połączenia...");

            // If opening fails, the exception goes to the catch below and closeConnection in
            // finally still runs on this object.
            terminal.openConnection(TElavon2Terminal.CONNECTION_PORT.PORT_ALL);

            visualEditor.setMessage("Sprawdzanie możliowści wykonania płatności...");
            // A PED that fails this check aborts the operation before any request is sent, so no
            // message_number is drawn and transactionReceipt is not called.
            terminal.checkPED(false);

            if (aDirection == CP_Direction.CPD_DayReport) {

                // Day reports requested by the editor always settle. GET_SETTLEMENT is used only
                // for the report fetched from inside a payment on 0x0D00.
                doDayReport(terminal, REPORT_TYPE.DO_SETTLEMENT);

            } else if (aDirection == CP_Direction.CPD_Sale || aDirection == CP_Direction.CPD_Refund) {

                // Range 0..98. The value ties together the request, a possible cancel and the
                // 0x0201 result.
                message_number = new Random().nextInt(99);

                visualEditor.setMessage("Ustawianie wydruku...");
                // ustawienie drukowania
                if (service.cfgPrintMode != ICardPaymentPrinter.PRINT_MODE.NONE) {
                    // transactionReceipt gets false when a print mode is configured here and true
                    // when the print mode is NONE.
                    terminal.transactionReceipt(false);
                } else {
                    terminal.transactionReceipt(true);
                }

                // The cashback prompts run only for a card sale that is not manual. Refunds and
                // manual sales go straight to the terminal request with no cashback.
                if ((service.isCashBackAvailable) && (aDirection == CP_Direction.CPD_Sale)) {
                    if (!aManualSale) {
                        // jest dostępny CashBack i nie jest to sprzedaż ręczna
                        terminal.setTimeOut(TElavon2Terminal.CONNECTION_PORT.PORT_ALL, 60000);

                        // A no answer skips the eligibility check and the sale goes ahead without
                        // cashback. The 60000 timeout set above, on the same millisecond scale as
                        // the later 1000, stays in force through these dialogs and the eligibility
                        // check until it is lowered after the request is sent.
                        boolean useCashBack = visualEditor.getYesNo("Czy zapłata z wypłatą gotówki (CashBack)?");
                        visualEditor.setMessage("Wprowadź kartę...");

                        if (useCashBack) {
                            // Only an eligible card leads to the amount dialog; an ineligible one
                            // offers to continue as a plain sale.
                            if (terminal.checkEligibility()) {

                                ICardPaymentVisualEditorListener.IVEExtInfo extInfo = null;
                                // Repeats the amount dialog while it returns any result other than
                                // Ok, Cancel or Yes. A null result also ends the loop.
                                do {
                                    extInfo = visualEditor.getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.OkCancel,
                                            "Płatność kartą", "Podaj kwotę wypłaty CashBack",
                                            ICardPaymentVisualEditorListener.EVEInputMode.Amount, 7, 30, ICardPaymentVisualEditorListener.EVEAuthorityLevel.CUSTOMER, null);
                                } while ((extInfo != null) && (extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Ok)
                                        && (extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Cancel)
                                        && (extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Yes));

                                // Ok or Yes turns the entered text into the cashback amount
                                // through TNumbersFactory.createNumber. Cancel or a null result
                                // leaves cashBackAmount null, and the sale continues without
                                // cashback.
                                if ((extInfo != null)
                                        && ((extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Ok) || (extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes))) {
                                    cashBackAmount = TNumbersFactory.createNumber(extInfo.getResultText());
                                }

                            } else {

                                // A no answer cancels the transaction on the terminal under
                                // message_number and then throws, so the operation ends declined.
                                // A yes continues as a plain sale.
                                if (!visualEditor.getYesNo("Karta bez obsługi wypłaty gotówki (CashBack)\nCzy kontynuować samą sprzedaż?")) {

                                    terminal.doTransactionCancel(message_number);
                                    throw new ECardPaymentException("Operacja anulowana z powodu braku obsługi CashBack przez kartę.");
                                }
                            }
                        }
                    }
                }
                if (aDirection == CP_Direction.CPD_Sale) {
                    // cashBackAmount may be null here, which means a sale without cashback.
                    terminal.doTransactionSale(aAmount, message_number, cashBackAmount);
                } else {
                    // Refunds never carry cashback.
                    terminal.doTransactionRefund(aAmount, message_number);
                }

                // zmniejszenie timeout do 1 sek w celu cyklicznego odpytywania
                terminal.setTimeOut(TElavon2Terminal.CONNECTION_PORT.PORT_ALL, 1000);
                // Waits up to about 10 s for checkPED(true) to succeed. If it never does, the last
                // failure is rethrown and ends the operation.
                checkIDLE();//czy przy zakupie laczec sie z pinpadem

                // Set again because the field can still hold false from an earlier run on this
                // object.
                readFromPED = true;

                // Each pass first serves one pending port 5190 packet, then reads from port 5188
                // under the 1000 timeout. Only a 0x0201 result leaves the loop without an
                // exception.
                do { // wysłuchiwanie co wysyła PED
                    // przy każdym obiegu obsługa komunikatów od strony serwera
                    processServerMessage(terminal);

                    TElavon2Packet packet;
                    try {
                        // Any exception from this read is treated as nothing received yet. The PED
                        // status is refreshed and the loop goes round again, unless checkPEDState
                        // has flagged the connection as lost.
                        packet = terminal.getPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5188);
                    } catch (Exception e) {
                        // odswiezenie status PED i sprawdzenie czy nie zerwano polaczenia
                        checkPEDState();
                        if (statusPEDConnectionLost) {
                            throw new ECardPaymentException("Nastąpiło zerwanie połaczenia z terminalem.");
                        }
                        // In a do-while, continue jumps to the while test. readFromPED is still
                        // true here, so polling resumes with processServerMessage.
                        continue;
                    }
                    // 513 is 0x0201, the final transaction result. The hex codes in the trailing
                    // comments throughout are the decimal message types written in hexadecimal.
                    switch (packet.getMessageType()) {
                        case 513: // 0201
                            readFromPED = false;
                            // Verification and the customer receipt happen inside. A declined or
                            // mismatched result throws from there and leaves through the catch
                            // below.
                            printReceiptAndVerify(packet, true);
                            break;
                        default:
                            readFromPED = false;
                            // Any other packet on port 5188 ends the operation as failed.
                            throw new ECardPaymentException("Niepoprawny pakiet: " + packet.getMessageType());
                    } // end select

                } while (readFromPED);
            } // end else
        } catch (Exception e) {

            // Wraps every exception, including an ECardPaymentException thrown above, into a new
            // ECardPaymentException with the same message, so executePayment needs only one catch.
            throw new ECardPaymentException(e.getMessage());
        } finally {

            // Runs on success and failure alike. doDayReport opens port 5191 without closing it
            // and leaves the closing to this call.
            terminal.closeConnection(TElavon2Terminal.CONNECTION_PORT.PORT_ALL);
        }
    }

    // Nalezy obsluzyc juz na biezaco pakiet otrzymany ze strony servera PC
    private void processServerMessage(TElavon2Terminal terminal) throws ECardPaymentException, IOException {

        // Handles at most one packet from port 5190 per call. Each recognised request gets the
        // matching reply type, the request code plus one (0x0E00 gets 0x0E01), followed by
        // releaseServer. Exceptions from this read are not caught here, so in either polling loop
        // they end the operation.
        TElavon2Packet packet = terminal.getPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190);

        // With no packet the method returns before the status message at the end, so the screen
        // keeps its current text.
        if (packet == null) {
            return;
        }

        switch (packet.getMessageType()) {

            case 512: { // 0200
                // zwracamy TRUE, aby kontynuował dalsze żądania od PED
                TElavon2Tag tagText = new TElavon2Tag();
                tagText.createTagN(new byte[]{0, 8, 0, (byte) 27}, 1, 1);
                terminal.sendPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190, TElavon2Packet.createPacket("0201", tagText));
                terminal.releaseServer();
                break;
            }

            case 768: // 0300
            {
                // Set before printing so the final receipt later uses the SIGNATURE layout. With
                // false, printReceiptAndVerify prints the slip to be signed. If that print fails,
                // it answers 0x0301 with value 0 itself and throws, so the question below is never
                // asked.
                signatureVerify = true;
                printReceiptAndVerify(packet, false);
                // zapytanie o zgodność podpisu
                boolean answer = visualEditor.getYesNo("Czy zgadza się podpis, płeć właściciela i numer karty?");
                // przygotuj pakiet do wysłania
                TElavon2Tag tagAnswer = new TElavon2Tag();
                // The reply tag carries 1 when the operator confirms signature, gender and card
                // number, and 0 otherwise.
                if (!answer) {
                    tagAnswer.createTagN(new byte[]{0, 2, 0, (byte) 54}, 1, 0);
                } else {
                    tagAnswer.createTagN(new byte[]{0, 2, 0, (byte) 54}, 1, 1);
                }

                terminal.sendPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190, TElavon2Packet.createPacket("0301", tagAnswer));
                terminal.releaseServer();
                break;
            }

            // 0x0700 is acknowledged with 0x0701, and then the payment is refused with a message
            // telling the operator to fetch the terminal report first.
            case 1792:
                // — 0700
                terminal.sendPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190, TElavon2Packet.createPacket("0701"));
                terminal.releaseServer();
                throw new ECardPaymentException("Należy wykonać pobranie raportu z terminala przed wykonaniem płatności");

            // The reply carries a one-byte tag with value 0, and the event is logged as a
            // partially authorised payment.
            case 2560: //0A00
            {
                // Kwoty nie znamy -- zadajemy pusta kwote
                TElavon2Tag amountTag = new TElavon2Tag();
                amountTag.createTagN(new byte[]{0, 2, 0, (byte) 94}, 1, 0);
                terminal.sendPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190, TElavon2Packet.createPacket("0A01", amountTag));
                terminal.releaseServer();

                service.eventLog.logEvent(Level.FINE, String.format("Transakcja z częściową autoryzacją kwoty płatności"));
                break;
            }

            // Ordering matters: the message is shown for 3 s and the notice is acknowledged with
            // 0x0D01 and releaseServer before doDayReport starts. doDayReport itself calls this
            // method on each pass, so requests arriving on 5190 during that report are handled
            // here recursively.
            case 3328: { // 0D00
                // Komunikat o istniejącym zamknięciu rozliczeń dla wybranego akceptanta.
                // Raport ma się wykonać dla poprzedniego dnia

                visualEditor.setMessage("Brak raportu za poprzedni dzień. Raport zostanie pobrany teraz.");
                // na 3 sekundy
                TTools.sleep(3000);
                // potwierdzenie do odebrania komunikatu
                terminal.sendPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190, TElavon2Packet.createPacket("0D01"));
                terminal.releaseServer();
                // The terminal reports an unclosed settlement, so a report is fetched without
                // settling (GET_SETTLEMENT). doDayReport reopens port 5191 and checks the report
                // against its own receipt number; message_number stays the sale's, so a later
                // 0x0201 result is still checked against the sale.
                doDayReport(terminal, REPORT_TYPE.GET_SETTLEMENT);
                break;
            }

            // Print data arrives here before the final result. It is merged into printData so the
            // receipts printed later include it.
            case 3584: // 0E00
            {
                printData.setData(packet);
                // dane do wydruku zostaly odebrane
                terminal.sendPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190, TElavon2Packet.createPacket("0E01"));
                terminal.releaseServer();
                break;
            }

            // Asks the operator for a password in a password-input dialog at OPERATOR authority.
            // On Ok or Yes, the reply carries the entered text plus a confirmation tag with value
            // 1. On Cancel, any other result or null, it carries only the confirmation tag with
            // value 0.
            case 8192: // 2000
            {
                // pobranie hasła do akceptacji
                ICardPaymentVisualEditorListener.IVEExtInfo extInfo = visualEditor.getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.OkCancel, "Podaj hasło", "Podaj hasło", ICardPaymentVisualEditorListener.EVEInputMode.Password, 8, 60, ICardPaymentVisualEditorListener.EVEAuthorityLevel.OPERATOR, null);
                TElavon2Tag pinTag = null;
                TElavon2Tag pinOKTag = new TElavon2Tag();
                if ((extInfo != null)
                        && ((extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Ok)
                        || (extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes))) {

                    pinOKTag.createTagN(new byte[]{0, 8, 0, (byte) 27}, 1, 1);
                } else {

                    pinOKTag.createTagN(new byte[]{0, 8, 0, (byte) 27}, 1, 0);
                }
                if ((extInfo != null)
                        && ((extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Ok)
                        || (extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes))) {
                    pinTag = new TElavon2Tag();
                    pinTag.createTagS(new byte[]{0, 8, 0, (byte) 26}, 8, extInfo.getResultText());
                }
                if (pinTag != null) {
                    terminal.sendPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190, TElavon2Packet.createPacket("2001", pinTag, pinOKTag));
                } else {
                    terminal.sendPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190, TElavon2Packet.createPacket("2001", pinOKTag));
                }
                terminal.releaseServer();
                break;
            }

            // 0x2200: the text of tag 131124 from the packet is shown for 3 s before the 0x2201
            // acknowledgement. The operation itself is not failed here.
            case 8704: // 2200
                // komunikat o niepowodzeniu
                // Informacja o błędzie

                visualEditor.setMessage(packet.getTag(131124).getDataS());
                // 2) oczekujemy 3 sekundy
                TTools.sleep(3000);
                // 3) wysyłamy odłożenie lini na kasie
                terminal.sendPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190, TElavon2Packet.createPacket("2201"));
                terminal.releaseServer();
                break;

            // 0x2300: the yes/no answer goes back in a one-byte tag in a 0x2301 reply, with value
            // 0 for yes and 1 for no.
            case 8960: { // 2300
                // OPERACJA DCC - zwrot dynamicCurrencyAnswer TRUE lub FALSE

                boolean dccAnswer = visualEditor.getYesNo("Zwrot DCC?");

                TElavon2Tag tagDCCAnswer = new TElavon2Tag();
                if (dccAnswer) {
                    tagDCCAnswer.createTagN(new byte[]{0, 2, 0, (byte) 101}, 1, 0);
                } else {
                    tagDCCAnswer.createTagN(new byte[]{0, 2, 0, (byte) 101}, 1, 1);
                }

                // potwierdzenie zakończenia
                terminal.sendPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190, TElavon2Packet.createPacket("2301", tagDCCAnswer));
                terminal.releaseServer();
                break;
            }

            // 0x2700: shows the tear-off prompt for 3 s, then acknowledges with 0x2701.
            case 9984: { // 2700
                // informacja o wyjęciu karty, po pobraniu wydruku

                visualEditor.setMessage("Oderwij wydruk.");
                // 2) oczekujemy 3 sekundy
                TTools.sleep(3000);
                // 3) wysyłamy odłożenie lini na kasie
                terminal.sendPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190, TElavon2Packet.createPacket("2701"));
                terminal.releaseServer();
                break;
            }

            // 0x2800: both reply tags carry 0 when the operator confirms the printout and 1 when
            // not, sent together in a single 0x2801 reply.
            case 10240: { // 2800

                // Zapytanie o poprawność wydruku

                boolean answer = visualEditor.getYesNo("Wydruk prawidłowy?");

                // w zależności od wybranej odpowiedzi dać elavion zwrotką
                TElavon2Tag tagoknt = new TElavon2Tag();
                TElavon2Tag tagOKNC = new TElavon2Tag();
                if (answer) {
                    tagoknt.createTagN(new byte[]{0, 8, 0, (byte) 28}, 1, 0);
                    tagOKNC.createTagN(new byte[]{0, 8, 0, (byte) 29}, 1, 0);
                } else {
                    tagoknt.createTagN(new byte[]{0, 8, 0, (byte) 28}, 1, 1);
                    tagOKNC.createTagN(new byte[]{0, 8, 0, (byte) 29}, 1, 1);
                }
                terminal.sendPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190, TElavon2Packet.createPacket("2801", tagoknt, tagOKNC));
                terminal.releaseServer();
                break;
            }

            // Unknown requests are only logged; neither a reply nor releaseServer is sent.
            default:
                service.eventLog.logEvent(Level.WARNING, "<- PORT_5190 Nierozpoznany pakiet :" + packet.getMessageType());
                break;
        }
        // Reached after every handled packet except 0x0700, which throws. It replaces any status
        // text the handler set, once that handler's sleep is over.
        visualEditor.setMessage("Przetwarzanie...");
    }

    /**
     * Requests a settlement (DO_SETTLEMENT) or only a settlement report (GET_SETTLEMENT) on port
     * 5191, with a random receipt number 0..98, kept apart from the sale's message_number. It
     * loops until a 0x0801 or 0x0901 reply echoes the number, and throws on any other packet type
     * or on a mismatch.
     */
    private void doDayReport(TElavon2Terminal terminal, REPORT_TYPE drType)
            throws ECardPaymentException, IOException {

        // Opened on the already connected terminal; closing is left to the finally block in
        // doTransaction.
        terminal.openConnection(TElavon2Terminal.CONNECTION_PORT.PORT_5191);

        boolean wait = true;
        // Example: if the draw is 17, only a 0x0801 or 0x0901 reply whose tag 131072 holds 17 is
        // accepted.
        int receiptNum = new Random().nextInt(99);

        if (drType == REPORT_TYPE.DO_SETTLEMENT) {
            terminal.doSettlement(receiptNum);
        } else {
            terminal.getSettlementData(receiptNum, 0);
        }

        visualEditor.setMessage("przetwarzanie...");
        // One report object per call. logSettlementData fills it with MID, TID and transactions
        // from the reply; it is then dated, saved and printed.
        TCardPaymentDailyReportData rdData = new TCardPaymentDailyReportData();

        do {
            // The port 5191 timeout is set to 10000 at the top of every pass.
            terminal.setTimeOut(TElavon2Terminal.CONNECTION_PORT.PORT_5191, 10000);
            // Requests on port 5190 are served before each wait for the report, as in the payment
            // loop. An exception thrown there leaves this method.
            processServerMessage(terminal);
            TElavon2Packet packet;
            try {
                // Read failures are handled as in the payment loop: status refresh, abort only
                // when the connection is flagged lost, otherwise another pass.
                packet = terminal.getPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5191);
            } catch (Exception e) {
                //odswiezenie status PED i sprawdzenie czy nie zerwano polaczenia
                checkPEDState();
                if (statusPEDConnectionLost) {
                    throw new ECardPaymentException("Nastąpiło zerwanie połaczenia z terminalem.");
                }
                continue;
            }
            switch (packet.getMessageType()) {
                // 2049 is 0x0801 and 2305 is 0x0901. Both get the same handling: number check,
                // logging into rdData, dating with the current time, XML save and printing.
                case 2049: // 0801
                    wait = false;

                    // A reply carrying another number throws before anything is logged, saved or
                    // printed.
                    if (packet.getTag(131072).getDataNC() != receiptNum) {
                        throw new ECardPaymentException("Terminal przysłał potwierdzenie złej operacji");
                    }
                    logSettlementData(packet, drType, rdData);
                    rdData.setDate(TDateTimeFactory.createDateTime());

                    // A failed save is logged as SEVERE and does not stop printing or fail the
                    // operation.
                    try {
                        rdData.saveXML(service.pathDailyReport);
                    } catch (Exception e) {
                        service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd podczas zapisu raportu zakmnięcia dnia: " + e.toString());
                    }

                    // printDailyReport catches its own printer errors, so the report counts as
                    // done even when nothing printed.
                    printDailyReport(rdData.getAsPrintableData());
                    break;
                case 2305: // 0901
                    wait = false;

                    if (packet.getTag(131072).getDataNC() != receiptNum) {
                        throw new ECardPaymentException("Terminal przysłał potwierdzenie złej operacji");
                    }
                    logSettlementData(packet, drType, rdData);
                    rdData.setDate(TDateTimeFactory.createDateTime());

                    try {
                        rdData.saveXML(service.pathDailyReport);
                    } catch (Exception e) {
                        service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd podczas zapisu raportu zakmnięcia dnia: " + e.toString());
                    }

                    printDailyReport(rdData.getAsPrintableData());
                    break;
                default:
                    // Any other reply type ends the report with an error.
                    throw new ECardPaymentException("Niepoprawny pakiet: " + packet.getMessageType());
            }
        } while (wait);
    }

    /**
     * Prints and checks in two modes. With aIsLastDes false (signature request 0x0300), it prints
     * the slip to be signed. With aIsLastDes true (final 0x0201 result), it verifies the echoed
     * number and the transaction status, prints a DECLINE slip and throws on failure, and
     * otherwise prints the customer receipt. In both modes the packet is first merged into
     * printData.
     */
    private void printReceiptAndVerify(TElavon2Packet aData, boolean aIsLastDes) throws ECardPaymentException {

        try {
            // The printer is freed here only before a signature slip; the final-result path frees
            // it separately on each branch. A failure to free is ignored and printing is still
            // attempted.
            if ((service.cfgPrintMode != ICardPaymentPrinter.PRINT_MODE.NONE) && (!aIsLastDes)) {
                service.printer.freePrinter(false, false, "");
            }
        } catch (ECardPaymentPrinterException e) {
            // nie udało się zwolnić drukarki - kontynuujemy
        }

        visualEditor.setMessage("Trwa wydruk...");
        printData.setData(aData);

        // When print mode is NONE no slip is printed, and the conversation continues to the
        // signature question.
        if (!aIsLastDes) {
            try {
                if (service.cfgPrintMode != ICardPaymentPrinter.PRINT_MODE.NONE) {
                    TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.SIGNATURE, service.printer, printData.getObjectAsPrintableData(), false);
                }
            } catch (ECardPaymentPrinterException e) {
                // nie udalo sie wydrukowac potwierdzenia do podpisania
                TElavon2Tag tagDNCANC = new TElavon2Tag();
                // A failed signature slip is answered on the terminal with a 0x0301 carrying value
                // 0, the same reply sent when the operator rejects the signature. The payment is
                // then aborted.
                tagDNCANC.createTagN(new byte[]{0, 2, 0, (byte) 54}, 1, 0);
                terminal.sendPacket(TElavon2Terminal.CONNECTION_PORT.PORT_5190, TElavon2Packet.createPacket("0301", tagDNCANC));
                throw new ECardPaymentException("Błąd wydruku potwierdzenia do podpisu - płatność anulowana");
            }
        } else {

            // Example: message_number 42 with tag 131072 holding 42 passes. Any other value leads
            // to a DECLINE print attempt, whose printer errors are ignored, and a throw.
            if (aData.getTag(131072).getDataNC() != message_number) {
                // wyslal potwierdzenie zlej operacji
                try {
                    service.printer.freePrinter(false, false, "");
                    TCardPaymentTools.print(service.cfgPrintMode, ICardPaymentPrinter.PRINT_TYPE.DECLINE, service.printer, service.printContainer, printData.getObjectAsPrintableData(), visualEditor);
                } catch (ECardPaymentPrinterException e) {
                    // wydruk odrzucenia nie jest wymagany
                }
                throw new ECardPaymentException("Terminal przysłał potwierdzenie złej płatności");
            }
            TElavon2Tag tagTransactionStatus = aData.getTag(131086);
            // The terminal object turns the status code from tag 131086 into text. A non-null text
            // means the transaction was declined and becomes part of the exception message; null
            // lets the receipt be printed.
            String chGetTranaction = terminal.getTransactionStatusResult(tagTransactionStatus.getDataNC());

            if (chGetTranaction != null) {
                //transaction error
                try {
                    service.printer.freePrinter(false, false, "");
                    TCardPaymentTools.print(service.cfgPrintMode, ICardPaymentPrinter.PRINT_TYPE.DECLINE, service.printer, service.printContainer, printData.getObjectAsPrintableData(), visualEditor);
                } catch (ECardPaymentPrinterException e) {
                    // wydruk odrzucenia nie jest wymagany
                }
                throw new ECardPaymentException("Transakcja odrzucona: " + chGetTranaction);
            }

            // The customer receipt is skipped when print mode is NONE; the transaction is accepted
            // either way.
            if (service.cfgPrintMode != ICardPaymentPrinter.PRINT_MODE.NONE) {

                try {

                    // Cashback is added to the receipt only when one was entered for this sale.
                    if (cashBackAmount != null) {
                        printData.setCashBackAmount(cashBackAmount);
                    }
                    service.printer.freePrinter(false, true, "");

                    // Layout choice: tag 131087 with value 4 gives NON_APPROVAL. Any other value,
                    // or no such tag, gives SIGNATURE when signatureVerify is true and PIN
                    // otherwise. Example: value 7 with signatureVerify false prints PIN.
                    TElavon2Tag tagpos = aData.getTag(131087);

                    if (tagpos != null) {
                        if (tagpos.getDataNC() == 4) {
                            TCardPaymentTools.print(service.cfgPrintMode, ICardPaymentPrinter.PRINT_TYPE.NON_APPROVAL, service.printer, service.printContainer, printData.getObjectAsPrintableData(), visualEditor);

                        } else {
                            if (signatureVerify) {
                                // SIGNATURE uses the overload without print mode, container and
                                // editor, with true as the last argument; the slip printed for
                                // signing passed false.
                                TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.SIGNATURE, service.printer, printData.getObjectAsPrintableData(), true);
                            } else {
                                TCardPaymentTools.print(service.cfgPrintMode, ICardPaymentPrinter.PRINT_TYPE.PIN, service.printer, service.printContainer, printData.getObjectAsPrintableData(), visualEditor);
                            }
                        }
                    } else {
                        if (signatureVerify) {
                            TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.SIGNATURE, service.printer, printData.getObjectAsPrintableData(), true);
                        } else {
                            TCardPaymentTools.print(service.cfgPrintMode, ICardPaymentPrinter.PRINT_TYPE.PIN, service.printer, service.printContainer, printData.getObjectAsPrintableData(), visualEditor);
                        }
                    }
                } catch (ECardPaymentPrinterException e) {

                    // A printer failure on the customer receipt is only reported to the operator.
                    // The method returns normally, so executePayment still marks the payment
                    // accepted.
                    visualEditor.showErrorMessage("Transakcja zakończona pomyślnie! Nie udał się tylko wydruk potwierdzenia z powodu problemu z drukarką.", e);
                }
            }
        }
    }

    /**
     * Walks the top-level tags of a settlement reply and writes each known one to the report log.
     * It fills aDR only from the MID tag, the TID tag and the multi-record transaction tag; other
     * listed tags are only logged and unlisted ones are ignored. Each tag read is wrapped, so a
     * tag that cannot be read is skipped silently and the rest are still processed.
     */
    private void logSettlementData(TElavon2Packet aData, REPORT_TYPE aMode, TCardPaymentDailyReportData aDR) {
        TDailyReportTransaction dr_transaction = new TDailyReportTransaction();
        service.reportLog.logEvent(Level.INFO, "---------------------------------------------------");
        // The header line names the report mode and the current time, which separates successive
        // reports in the report log.
        if (aMode == REPORT_TYPE.DO_SETTLEMENT) {
            service.reportLog.logEvent(Level.INFO, String.format("REPORT DO SETTLEMENT: %s", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm:ss")));
        } else {
            service.reportLog.logEvent(Level.INFO, String.format("REPORT GET SETTLEMENT: %s", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm:ss")));
        }
        service.reportLog.logEvent(Level.INFO, "---------------------------------------------------");

        for (TElavon2Tag t : aData.getTags()) {

            switch (t.getTag()) {

                // MID and TID are stored as decimal strings of the numeric value read by
                // getDataNC.
                case 65538:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Identifier of acquirer merchant: " + t.getDataNC());
                        aDR.setMID(Integer.toString(t.getDataNC()));
                    } catch (Exception ex) {
                    }
                    break;
                case 65539:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Merchant Name: " + t.getDataS());
                    } catch (Exception ex) {
                    }
                    break;
                case 65541:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Address 2 of merchant.: " + t.getDataS());
                    } catch (Exception ex) {
                    }
                    break;
                case 65542:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Address 3 of merchant.: " + t.getDataS());
                    } catch (Exception ex) {
                    }
                    break;
                case 65543:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Address 4 of merchant.: " + t.getDataS());
                    } catch (Exception ex) {
                    }
                    break;
                case 65544:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Terminal identifier (TID): " + t.getDataNC());
                        aDR.setTID(Integer.toString(t.getDataNC()));
                    } catch (Exception ex) {
                    }
                    break;
                case 65545:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Acquirer Name: " + t.getDataC());
                    } catch (Exception ex) {
                    }
                    break;
                case 65547:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Terminal country code: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 65548:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Terminal currency code: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 65549:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Terminal currency exponent: " + t.getDataN());
                    } catch (Exception ex) {
                    }
                    break;
                case 65591:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Help Desk Phone Number: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 65592:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Is Gratuity Enabled: " + t.getDataN());
                    } catch (Exception ex) {
                    }
                    break;
                case 65593:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Is Shift processing Enabled: " + t.getDataN());
                    } catch (Exception ex) {
                    }
                    break;

                case 131109:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Batch Number: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 131131:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Settlement Status: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 131132:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Settlement date & time: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 131133:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Contains the Host Settle Response: " + t.getDataS());
                    } catch (Exception ex) {
                    }
                    break;
                case 131134:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Cash-backs total count: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 131135:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Cash-backs total amount: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 131136:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Debit transactions total count: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 131137:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Debit transactions total amount: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;

                case 131138:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Credit transactions total count: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 131139:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Credit transactions total amount: " + t.getDataNC());
                    } catch (Exception ex) {
                    }

                    break;
                case 131140:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Sales Void transactions total count: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 131141:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Sales Void transactions total amount: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 131142:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Refunds Void transactions total count: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 131143:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Refunds Void transactions total amount: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                case 131144:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Gratuity total amount: " + t.getDataNC());
                    } catch (Exception ex) {
                    }
                    break;
                // Each record of this multi-record tag becomes one TDailyReportTransaction. A
                // record starts with a masked card number, the current time and zero amounts,
                // which the PAN, date and amount tags replace when present.
                case 131152:
                    try {
                        if (t.isMultiRecordTag()) {
                            for (int i = 0; i < t.getMultiRecordNumber(); i++) {

                                TDailyReportTransaction transaction = new TDailyReportTransaction();
                                INumber trnsamount = TNumbersFactory.ZERO;
                                INumber cashback = TNumbersFactory.ZERO;
                                transaction.setCardNumber("****************");
                                transaction.setDate(TDateTimeFactory.createDateTime());
                                service.reportLog.logEvent(Level.INFO, "----------------------------");
                                service.reportLog.logEvent(Level.INFO, "    Transaction: " + (i + 1));
                                service.reportLog.logEvent(Level.INFO, "----------------------------");

                                for (TElavon2Tag m : t.getRecordTags(i)) {
                                    switch (m.getTag()) {
                                        case 131081:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Transaction Type: " + m.getDataNC());

                                                // Type codes map 0 to SALE, 1 to REFUND, 2 to
                                                // SALE_CANCEL and any other value to UNKNOWN.
                                                if (m.getDataNC() == 0) {
                                                    transaction.setType(TransactionType.SALE);
                                                } else if (m.getDataNC() == 2) {
                                                    transaction.setType(TransactionType.SALE_CANCEL);
                                                } else if (m.getDataNC() == 1) {
                                                    transaction.setType(TransactionType.REFUND);
                                                } else {
                                                    transaction.setType(TransactionType.UNKNOWN);
                                                }
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131082:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Invoice number allocated by terminal application and printed on receipt: " + m.getDataNC());
                                                transaction.setTransactionNumber(Integer.toString(m.getDataNC()));
                                                aDR.setReceiptBegin(Integer.toString(m.getDataNC())); // FIXME potrzebny iterator po kwitkach (każdy następny statyczny jako koniec)
                                                aDR.setReceiptEnd(Integer.toString(m.getDataNC()));
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131087:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "POS Entry Mode: " + m.getDataNC());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131088:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Transaction date & Transaction time: Date & time of the transaction: " + m.getDataNC());
                                                try {
                                                    // The numeric value is parsed with the pattern
                                                    // yyMMddHHmmss. A failed parse is logged as SEVERE,
                                                    // and the record keeps the time set when it was
                                                    // created.
                                                    transaction.setDate(TDateTimeFactory.createDateTime("yyMMddHHmmss", Integer.toString(m.getDataNC())));
                                                } catch (Exception loException) {
                                                    service.reportLog.logEvent(Level.SEVERE, "Error parsing date (yyMMddHHmmss): " + Integer.toString(m.getDataNC()));
                                                }
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131089:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Name of card scheme: " + m.getDataS());
                                                transaction.setCardName(m.getDataS());

                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131090:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Application/Card PAN: " + m.getDataNC());
                                                // Replaces the masked default with the decimal form
                                                // of the numeric value.
                                                transaction.setCardNumber(Integer.toString(m.getDataNC()));
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131093:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Transaction approval code as returned by Elavon in the response message: " + m.getDataS());
                                                transaction.setAuthorizationCode(m.getDataS());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131095:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Transaction currency code.: " + m.getDataNC());
                                                // TTools.getCurrencyCode converts the numeric
                                                // currency code to the stored currency name.
                                                transaction.setCurrencyName(TTools.getCurrencyCode(m.getDataNC()));
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131099:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Total Amount: " + m.getDataNC());
                                                // Amounts arrive as integers in hundredths and are
                                                // divided by 100 to two decimal places, so 12550
                                                // becomes 125.50.
                                                trnsamount = TNumbersFactory.createNumber(m.getDataNC());
                                                trnsamount = trnsamount.divideStd(TNumbersFactory.HUNDRED, 2);
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131100:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Additional Amount: same as request: " + m.getDataNC());
                                                cashback = TNumbersFactory.createNumber(m.getDataNC());
                                                cashback = cashback.divideStd(TNumbersFactory.HUNDRED, 2);
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131149:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Card type: " + m.getDataC());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131170:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Card name: " + m.getDataS());
                                                transaction.setCardName(m.getDataS());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131154:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Host AVS response as a result of an AVS request: " + m.getDataS());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131115:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Cardholder currency amount: " + m.getDataNC());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131116:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Conversion rate: " + m.getDataNC());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131117:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Exponent of applied rate: " + m.getDataN());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131155:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Transaction Shift Number: " + m.getDataNC());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131153:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Voided Transaction Type: " + m.getDataNC());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131156:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Bank type: " + m.getDataN());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131157:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "DCC transaction accepted?: " + m.getDataN());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131158:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "DCC tip amount: " + m.getDataNC());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131159:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Is a DCC eligible transaction?: " + m.getDataN());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 131114:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Is a DCC transaction?: " + m.getDataN());
                                            } catch (Exception ex) {
                                            }
                                            break;
                                        case 196613:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "DCC Transaction currency code: " + m.getDataNC());
                                            } catch (Exception ex) {
                                            }
                                            break;

                                        // Record tags not listed are logged with their tag number
                                        // and string data.
                                        default:
                                            try {
                                                service.reportLog.logEvent(Level.INFO, "Unknown(" + m.getTag() + "): " + m.getDataS());
                                            } catch (Exception e) {
                                            }
                                            break;
                                    }
                                }
                                service.reportLog.logEvent(Level.INFO, "----------------------------");
                                // The stored amount excludes cashback: a total of 125.50 with
                                // cashback 20.00 is stored as 105.50 with cashback 20.00. A record
                                // without amount tags stores 0 and 0.
                                transaction.setAmount(trnsamount.subtract(cashback));
                                transaction.setCashback(cashback);
                                // An exception outside the per-tag catches reaches the outer
                                // catch, which drops this record and any later ones of the tag.
                                aDR.addTransaction(transaction);
                            }
                        }
                    } catch (Exception ex) {
                    }
                    break;
                case 131160:
                    try {
                        service.reportLog.logEvent(Level.INFO, "Summary or Detailed settlement report: " + t.getDataN());
                    } catch (Exception ex) {
                    }
                    break;

            }
        }

    }

    /**
     * Calls checkPED(true) repeatedly, with no pause between attempts, until one succeeds or 10 s
     * have passed since the first call; in the latter case the last exception is rethrown.
     * Example: a PED that fails every call for 10 s ends the operation with that last error's
     * message.
     */
    private void checkIDLE() throws Exception {

        long timeOut = 10000; //10 sekund
        long ltime = System.currentTimeMillis();
        while (true) {
            try {
                terminal.checkPED(true);
                break;
            } catch (Exception e) {
                if ((System.currentTimeMillis() - ltime) >= timeOut) {
                    throw e;
                }
            }
        }
    }

    /**
     * Refreshes the status line at most once per STATUS_TIMEOUT. A failed query is logged,
     * followed by a pause and one retry; if the retry fails too, statusPEDConnectionLost is set so
     * the calling loop aborts. When no query is due, nothing is shown.
     */
    private void checkPEDState() {
        TElavon2Tag tagPEDState = null;
        try {
            if (System.currentTimeMillis() - lastStatusTime >= STATUS_TIMEOUT) {
                lastStatusTime = System.currentTimeMillis();
                tagPEDState = terminal.checkPEDStatus();
            }
        } catch (Exception loException) {

            service.eventLog.logEvent(Level.WARNING, "<- Błąd odczytu statusu:" + loException.toString());

            // Sleeps the full 5000 ms on the calling thread before retrying, so one failed read
            // holds up the polling loop by at least that long.
            TTools.sleep(STATUS_TIMEOUT);

            try {
                tagPEDState = terminal.checkPEDStatus();
            } catch (Exception loException2) {

                service.eventLog.logEvent(Level.WARNING, "<- Błąd ponownego odczytu statusu:" + loException2.toString());

                statusPEDConnectionLost = true;
            }
        }

        if (tagPEDState != null) {

            String state = "";
            // Status codes 0..33 map to Polish status texts, and any other code falls back to the
            // processing text. Example: 4 shows "Status: wprowadzanie pinu...". Codes 21 and 24
            // share one text.
            switch (tagPEDState.getDataN()) {

                case 0:
                    state = "nieznany";
                    break;
                case 1:
                    state = "bezczynny";
                    break;
                case 2:
                    state = "zajęty";
                    break;
                case 3:
                    state = "włożono kartę...";
                    break;
                case 4:
                    state = "wprowadzanie pinu...";
                    break;
                case 5:
                    state = "wprowadzanie pinu 2 próba...";
                    break;
                case 6:
                    state = "wprowadzanie pinu 3 próba...";
                    break;
                case 7:
                    state = "wprowadzanie pinu zakończone niepowodzeniem";
                    break;
                case 8:
                    state = "wprowadzanie napiwku...";
                    break;
                case 9:
                    state = "autoryzacja...";
                    break;
                case 10:
                    state = "zakończenie";
                    break;
                case 11:
                    state = "anulowano";
                    break;
                case 12:
                    state = "potwierdzanie kwoty...";
                    break;
                case 13:
                    state = "wysyłanie...";
                    break;
                case 14:
                    state = "odbieranie...";
                    break;
                case 15:
                    state = "nieokreślone dane...";
                    break;
                case 16:
                    state = "przetwarzanie...";
                    break;
                case 17:
                    state = "usuwanie karty...";
                    break;
                case 18:
                    state = "drukowanie kopi...";
                    break;
                case 19:
                    state = "drukowanie oryginału...";
                    break;
                case 20:
                    state = "brak papieru...";
                    break;
                case 21:
                    state = "wybieranie opcji lojalnościowej...";
                    break;
                case 22:
                    state = "podawanie numeru telefonu...";
                    break;
                case 23:
                    state = "podawanie kodu promocyjnego...";
                    break;
                case 24:
                    state = "wybieranie opcji lojalnościowej...";
                    break;
                case 25:
                    state = "nagroda";
                    break;
                case 26:
                    state = "istniejące konto";
                    break;
                case 27:
                    state = "niepoprawne konto";
                    break;
                case 28:
                    state = "łączenie płatności";
                    break;
                case 29:
                    state = "dodawanie płatności kartą";
                    break;
                case 30:
                    state = "podawanie kwoty cashback...";
                    break;
                case 31:
                    state = "podawanie kodu...";
                    break;
                case 32:
                    state = "oczekiwanie...";
                    break;
                case 33:
                    state = "akceptacja DCC...";
                    break;
                default:
                    state = "przetwarzanie...";
                    break;
            }
            visualEditor.setMessage("Status: " + state);
        }
    }

    /**
     * Frees the printer and prints the report. Printer errors are logged as SEVERE and not
     * rethrown, so printing never fails the report operation.
     */
    private void printDailyReport(TEFTDailyReportPrintableData aReport) throws ECardPaymentException {

        try {

            service.printer.freePrinter(false, false, "");
            // REPORT_MODE.UNKNOWN is passed for both settlement and report-only runs.
            service.printer.printCardPaymentDailyReport(aReport, REPORT_MODE.UNKNOWN);
        } catch (ECardPaymentPrinterException e) {
            service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd podczas wydruku raportu zakmnięcia dnia: " + e.toString());
        }
    }

    /**
     * Delegates to the service; this object keeps no record of past transactions.
     */
    @Override
    public boolean isLastTransactionAvailable() {

        return service.isLastTransactionAvailable();
    }
}
