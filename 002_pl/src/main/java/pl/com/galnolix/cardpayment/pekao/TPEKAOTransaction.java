/*
 * Carries out one terminal operation, chosen by the payment editor's direction, and reports the
 * outcome back to that editor. executePayment logs the start and runs doOperation. It then marks
 * the editor accepted, or declined on ECardPaymentException, and shows the result. doOperation
 * opens the link and sends one opening packet: M1 for the day report, B1 for pairing, S1
 * otherwise. It then reads and answers packets until an S2 plus an idle period, or until a B4
 * during pairing. Terminal, journal, key and data directory come from the shared TPEKAOService,
 * and cashBackAmount carries the final cashback from doOperation to executePayment.
 */
package pl.com.galnolix.cardpayment.pekao;

import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.frob.EFROBException;
import pl.com.galnolix.cardpayment.frob.TFROBTools;
import pl.com.galnolix.cardpayment.frob.packets.AFROBData;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataB4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataI1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK2;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK3;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK4;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataK7;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataM1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataP1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataS1;
import pl.com.galnolix.cardpayment.frob.packets.TFROBDataS2;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;

class TPEKAOTransaction implements ICardPaymentTransaction {

    private final ICardPaymentVisualEditorListener visualEditor;
    private final TPEKAOService service;
    /**
     * Milliseconds the read loop keeps running after the last S2, so packets sent right after the
     * result are still read and answered.
     */
    private final int TIMEOUT_IDLE_AFTER_OPERATION_END = 2500;
    /**
     * Longer wait after S2, in milliseconds, used while the print manager reports print mode.
     */
    private final int TIMEOUT_IDLE_AFTER_OPERATION_END_PRINT = 20000;
    /**
     * Set only on the sale, refund and last-transaction paths, and it may be replaced by the
     * amount the terminal reports in S2.
     */
    private INumber cashBackAmount = null;

    TPEKAOTransaction(ICardPaymentVisualEditorListener visualEditor, TPEKAOService service) {
        this.visualEditor = visualEditor;
        this.service = service;
    }

    /**
     * ECardPaymentException never leaves this method; it becomes a declined result. doOperation
     * already converts its other exceptions to that type, but exceptions from the editor calls
     * before it, such as a null amount, propagate. On every handled outcome the editor, locked at
     * the start, ends either unlocked or closed.
     */
    @Override
    public void executePayment(ICardPaymentEditor paymentEditor) {
        visualEditor.lockEditor();
        visualEditor.setMessage("Komunikacja z terminalem...");

        try {

            if (paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport) {
                service.eventLog.logEvent(Level.FINE, "-> Rozpocz\u0119cie operacji pobrania raportu zamkni\u0119cia dnia");
            } else if (paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Pairing) {
                service.eventLog.logEvent(Level.FINE, "-> Rozpocz\u0119cie operacji parowania urz\u0105dzenia");
            } else if (paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_LastTransaction) {
                service.eventLog.logEvent(Level.FINE, "-> Rozpocz\u0119cie operacji pobrania ostatniej transakcji");
            } else if (paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund) {
                service.eventLog.logEvent(Level.FINE, String.format("-> Rozpocz\u0119cie transakcji zwrotu na kwot\u0119 %sz\u0142", paymentEditor.getAmount().toStringFormatted("0.00")));
            } else {
                service.eventLog.logEvent(Level.FINE, String.format("-> Rozpocz\u0119cie transakcji na kwot\u0119 %sz\u0142", paymentEditor.getAmount().toStringFormatted("0.00")));
            }

            doOperation(paymentEditor);

            if (paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport
                    || paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_LastTransaction
                    || paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Pairing) {
                service.eventLog.logEvent(Level.FINE, String.format("<- Zako\u0144czono operacj\u0119"));
            } else {
                service.eventLog.logEvent(Level.FINE, String.format("<- Zako\u0144czono transakcj\u0119"));
            }

            // Success clears the declined message and the account number, so no values from
            // earlier attempts remain on the editor.
            paymentEditor.setAcceptance(true);
            paymentEditor.setSessionFinished(true);
            paymentEditor.setDeclinedMessage("");
            paymentEditor.setAccountNumber("");
            // Left untouched on the day report and pairing paths, where no cashback is computed.
            if (cashBackAmount != null) {
                paymentEditor.setAmountCashback(cashBackAmount);
            }

            // Day report, last transaction and pairing unlock the editor and keep it open. Sale,
            // refund and any other direction show the acceptance for 1500 ms and then close the
            // editor.
            if (paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport
                    || paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_LastTransaction) {
                visualEditor.setMessage("Transakcja zako\u0144czona.");
                visualEditor.unlockEditor();
            } else if (paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Pairing) {
                visualEditor.setMessage("Parowanie zako\u0144czone.");
                visualEditor.unlockEditor();
            } else {
                visualEditor.setMessage("Transakcja zaakceptowana.");
                TTools.sleep(1500);
                visualEditor.closeEditor();
            }

        } catch (ECardPaymentException ex) {
            // A null message leaves the editor's declined message as it was, and the log line then
            // reads "<- null".
            service.eventLog.logEvent(Level.WARNING, "<- " + ex.getMessage());
            paymentEditor.setAcceptance(false);
            paymentEditor.setSessionFinished(true);
            if (ex.getMessage() != null) {
                paymentEditor.setDeclinedMessage(ex.getMessage());
            }
            paymentEditor.setAccountNumber("");

            visualEditor.setMessage(ex.getMessage());
            visualEditor.unlockEditor();
        }

    }

    /**
     * Returns normally on success and otherwise throws ECardPaymentException, including when an S2
     * fails verification. Every call enables communication at the start and disables it in the
     * finally block.
     */
    private void doOperation(ICardPaymentEditor paymentEditor) throws ECardPaymentException {
        AFROBData tmpPacket;

        // Starts as the stored key. A B2 replaces it with a freshly generated key, which B4 then
        // saves.
        byte publicKey[] = service.AESKey;

        // Token of the opening packet, or of the B2 answer once one is sent; the B2, B4 and S2
        // replies are checked against it.
        String verificationToken = null;
        // Stops a P1 being sent on every pass while canceled. An I1 resets it, so a P1 follows
        // each I1 for as long as the editor stays canceled.
        boolean isP1Sent = false;
        boolean isS2Received = false;
        // An S2 verification error is kept here instead of being thrown, so the idle wait still
        // runs; it is thrown after the loop.
        EFROBException tmpException = null;
        // Time of the latest S2. The initial -1 is never used, because the loop condition
        // short-circuits while no S2 has arrived.
        long s2timestamp = -1;

        try {
            service.terminal.cleanBuffer();

            service.terminal.enableCommunication(false);

            // Ja nie czekam na dane z terminala
            service.terminal.setTerminalPauseCheck(true);

            visualEditor.setMessage("Zlecanie operacji...");

            // The day report only sends M1, sleeps a fixed 15 s and returns without reading a
            // reply, so success here means only that the send did not throw.
            if (paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport) {
                TFROBDataM1 rapZamDnia = new TFROBDataM1();
                rapZamDnia.setZdarzenie("20");
                rapZamDnia.setKomunikat("Zamkni\u0119cie dnia na kasie");
                verificationToken = rapZamDnia.getTokenPakietu();

                visualEditor.setMessage("Wysy\u0142anie zlecenia na terminal...");
                service.terminal.sendData(rapZamDnia);

                visualEditor.setMessage("Przetwarzanie...");
                TTools.sleep(15000);
                return;

            } else if (paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Pairing) {
                // Pairing opens with a B1 describing this device; the terminal's B2 must match the
                // B1's token.
                TFROBDataB1 infoTerminala = new TFROBDataB1();
                infoTerminala.setWersjaProtokolu("160");
                infoTerminala.setProducent("Example Software sp. z o.o.");
                infoTerminala.setTyp("PC-POS7/mPos");
                infoTerminala.setIdentyfikatorUrzadzenia(service.terminal.INFO_DEVICE_ID);
                verificationToken = infoTerminala.getTokenPakietu();

                service.terminal.sendData(infoTerminala);
            } else {
                // May be null or zero; in either case a maximum cashback of "0" is sent below.
                cashBackAmount = TFROBTools.processCashback(visualEditor, paymentEditor, service.isCashBackAvailable);

                TFROBDataS1 sDane = new TFROBDataS1();

                // Operation type is "S" for sale, "Z" for refund and "C" for last transaction.
                // Sale and refund pass the POS transaction number as the document id, the
                // last-transaction query passes an empty one, and any other direction leaves both
                // unset.
                if (paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Sale) {
                    sDane.setTypOperacji("S");
                    sDane.setIdentyfikatorDokumentuSprzedazy(Integer.toString(paymentEditor.getPOSTransactionNumber()));
                } else if (paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund) {
                    sDane.setTypOperacji("Z");
                    sDane.setIdentyfikatorDokumentuSprzedazy(Integer.toString(paymentEditor.getPOSTransactionNumber()));
                } else if (paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_LastTransaction) {
                    sDane.setTypOperacji("C");
                    sDane.setIdentyfikatorDokumentuSprzedazy("");
                }
                sDane.setIdentyfikatorECR(Integer.toString(paymentEditor.getPOSNumber()));
                sDane.setKwotaSprzedazyBrutto(TFROBTools.parseNumber(paymentEditor.getAmount()));
                sDane.setWartoscSprzedazyNetto("");
                sDane.setWartoscVAT("");
                sDane.setKodWaluty("PLN");
                sDane.setKwotaCashback(TFROBTools.parseNumber(cashBackAmount));
                if (cashBackAmount == null || cashBackAmount.isZero()) {
                    sDane.setMaksymalnaKwotaCashback("0");
                }

                verificationToken = sDane.getTokenPakietu();

                if ((paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_LastTransaction || paymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_Refund)) {
                    TTools.sleep(2000);
                } else {
                    TTools.sleep(600);
                }

                service.terminal.sendData(sDane);
            }

            // The pause check is on while the opening request goes out and off while replies are
            // read. Each K case turns it on again around building and sending its answer.
            service.terminal.setTerminalPauseCheck(false);

            visualEditor.setMessage("Przetwarzanie...");
            // Each pass reads one packet, handles it, then checks cancel and the connection. EMPTY
            // packets go straight to those checks.
            do {
                tmpPacket = service.terminal.readData();

                switch (tmpPacket.getTypPakietu()) {
                    // The B2 is checked against the B1 token and answered with a packet built from
                    // a freshly generated key. That answer's token becomes the one B4 must match.
                    // The key is not saved at this point.
                    case B2:
                        visualEditor.lockCancel();
                        TFROBDataB2 dataB2 = (TFROBDataB2) tmpPacket;

                        TFROBTools.verifyB2(dataB2, verificationToken);

                        // generuj klucz AES
                        publicKey = TFROBTools.generateAESKey();
                        tmpPacket = TFROBTools.processB2(dataB2, publicKey);
                        verificationToken = tmpPacket.getTokenPakietu();
                        service.terminal.sendData(tmpPacket);

                        visualEditor.lockCancel();
                        break;

                    // B4 finishes pairing. Only after verifyB4 returns is the new key written to
                    // dataDir, set on the service and the terminal, and logged. The method then
                    // returns without waiting for an S2.
                    case B4:
                        visualEditor.lockCancel();
                        TFROBDataB4 dataB4 = (TFROBDataB4) tmpPacket;
                        TFROBTools.verifyB4(dataB4, verificationToken);

                        // zapisz klucz deszyfrowania
                        TFROBTools.writeAESKey(service.dataDir, publicKey);

                        service.AESKey = publicKey;
                        service.terminal.setAESKey(publicKey);

                        try {
                            service.eventLog.logEvent(Level.FINE, String.format("PEKAO_PARAMS[%s]",
                                    TFROBTools.encData(TTools.bytes2HexString(publicKey))));
                        } catch (Exception e) {
                            service.eventLog.logEvent(Level.FINE, String.format("PEKAO_PARAMS[%s]", e.getMessage()));
                        }

                        return;


                    // Shows the terminal's progress text. This is the only case that enables
                    // cancel; every other type except EMPTY locks it again.
                    case I1:
                        visualEditor.unlockCancel();
                        isP1Sent = false;

                        TFROBDataI1 dataI = (TFROBDataI1) tmpPacket;
                        visualEditor.setMessage(TFROBTools.parseProgressText(dataI.getProgressMessage()));
                        break;

                    // K1, K2, K3, K4 and K7 are handled alike. With the pause check on, processK
                    // builds the reply using the visual editor and the reply is sent; reading then
                    // resumes with the check off.
                    case K1:
                        visualEditor.lockCancel();
                        service.terminal.setTerminalPauseCheck(true);
                        TFROBDataK1 dataK1 = (TFROBDataK1) tmpPacket;
                        tmpPacket = TFROBTools.processK1(visualEditor, dataK1);
                        service.terminal.sendData(tmpPacket);
                        service.terminal.setTerminalPauseCheck(false);

                        visualEditor.lockCancel();
                        break;

                    case K2:
                        visualEditor.lockCancel();
                        service.terminal.setTerminalPauseCheck(true);
                        TFROBDataK2 dataK2 = (TFROBDataK2) tmpPacket;
                        tmpPacket = TFROBTools.processK2(visualEditor, dataK2);
                        service.terminal.sendData(tmpPacket);
                        service.terminal.setTerminalPauseCheck(false);

                        visualEditor.lockCancel();
                        break;

                    case K3:
                        visualEditor.lockCancel();
                        service.terminal.setTerminalPauseCheck(true);
                        TFROBDataK3 dataK3 = (TFROBDataK3) tmpPacket;
                        tmpPacket = TFROBTools.processK3(visualEditor, dataK3);
                        service.terminal.sendData(tmpPacket);
                        service.terminal.setTerminalPauseCheck(false);

                        visualEditor.lockCancel();
                        break;

                    case K4:
                        visualEditor.lockCancel();
                        service.terminal.setTerminalPauseCheck(true);
                        TFROBDataK4 dataK4 = (TFROBDataK4) tmpPacket;
                        tmpPacket = TFROBTools.processK4(visualEditor, dataK4);
                        service.terminal.sendData(tmpPacket);
                        service.terminal.setTerminalPauseCheck(false);

                        visualEditor.lockCancel();
                        break;

                    case K7:
                        visualEditor.lockCancel();
                        service.terminal.setTerminalPauseCheck(true);
                        TFROBDataK7 dataK7 = (TFROBDataK7) tmpPacket;
                        tmpPacket = TFROBTools.processK7(visualEditor, dataK7);
                        service.terminal.sendData(tmpPacket);
                        service.terminal.setTerminalPauseCheck(false);

                        visualEditor.lockCancel();
                        break;

                    // S2 ends the operation. Its arrival time starts the idle wait, and any later
                    // S2 restarts it.
                    case S2:
                        visualEditor.lockCancel();
                        isS2Received = true;
                        s2timestamp = System.currentTimeMillis();
                        TFROBDataS2 dataS2 = (TFROBDataS2) tmpPacket;

                        try {
                            TFROBTools.verifyS2(dataS2, verificationToken);
                        } // Jesli jest blad to dane moga byc bledne
                        catch (EFROBException e) {
                            tmpException = e;
                        }

                        // When both exist, the terminal's cashback figure replaces the declared
                        // one, and a difference only shows a warning. For example, if 50.00 is
                        // declared and S2 says 20.00, the warning appears and 20.00 is reported
                        // back.
                        if (dataS2.getKwotaCashbackDoWyplaty().length() > 0 && cashBackAmount != null) {
                            INumber tmpNumber = TFROBTools.parseNumber(dataS2.getKwotaCashbackDoWyplaty());
                            if (tmpNumber.compareTo(cashBackAmount) != 0) {
                                visualEditor.showErrorMessage("Kwota CashBack inna ni\u017c zadeklarowana");
                            }
                            cashBackAmount = tmpNumber;
                        }
                        break;
                    case EMPTY:
                        break;
                    default:
                        // Unhandled types lock cancel and are logged, and the loop goes on.
                        visualEditor.lockCancel();
                        service.eventLog.logEvent(Level.WARNING, "Nieobs\u0142ugiwany: " + tmpPacket.getTypPakietu());
                }

                // Cancel is requested by sending P1. The loop keeps reading, so the terminal's S2
                // still ends the operation.
                if (visualEditor.isCanceled() && !isP1Sent) {
                    isP1Sent = true;
                    TFROBDataP1 anulDane = new TFROBDataP1();
                    service.terminal.sendData(anulDane);

                }

                // Checked on every pass, so a lost link ends the wait with an error instead of
                // reading on.
                if(!service.terminal.isConnected()) {
                	throw new ECardPaymentException("Brak po\u0142\u0105czenia z terminalem");
                }
            } // Czekaj przynajmniej 2500ms po zamknieciu operacji oraz 20 sekund po wydruku
            // && binds tighter than ||. For example, with an S2 at time t, the loop exits at the
            // first pass after t+2500 ms unless print mode is on. In that case it runs until print
            // mode ends or t+20000 ms passes.
            while (!isS2Received || System.currentTimeMillis() - s2timestamp < TIMEOUT_IDLE_AFTER_OPERATION_END
                    || service.printManager.isInPrintMode() && System.currentTimeMillis() - s2timestamp < TIMEOUT_IDLE_AFTER_OPERATION_END_PRINT);

            // The held S2 error reaches the catch blocks below, and unless it is already an
            // ECardPaymentException it is wrapped with its message.
            if (tmpException != null) {
                throw tmpException;
            }
        } catch (ECardPaymentException e) {
            throw e;
        } catch (Exception e) {
            // Any other exception, such as a ClassCastException from a packet whose type and class
            // disagree, becomes an ECardPaymentException that carries only its message.
            throw new ECardPaymentException(e.getMessage());
        } finally {
            // Runs on every exit, including the early returns for day report and pairing and any
            // thrown exception.
            visualEditor.lockCancel();
            service.terminal.disableCommunication(true);
        }
    }

    @Override
    public boolean isLastTransactionAvailable() {
        return this.service.isLastTransactionAvailable();
    }
}
