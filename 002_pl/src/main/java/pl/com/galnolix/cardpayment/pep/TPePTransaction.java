package pl.com.galnolix.cardpayment.pep;

import java.util.Date;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Drives one card-terminal operation (sale, refund, day report or last-transaction printout) over
 * a port built fresh for each call. The editor stays locked while it runs, and all outcomes come
 * back through the ICardPaymentEditor setters.
 */
class TPePTransaction implements ICardPaymentTransaction {

    // Visual editor from which this object was created
    private final ICardPaymentVisualEditorListener visualEditor;
    // Service that created this object - source of all data
    private final TPePService service;
    // If operation is done with CashBack this contains amount of money to give back to customer
    private INumber cashBackAmount = null;
    // Set when the terminal finished the cashier dialog or the dialog timed out;
    // tells the dialog shown to the customer that it should break
    boolean dialogTerminalResponse;
    
    // Create object of visual editor and service where it was created
    TPePTransaction(ICardPaymentVisualEditorListener visualEditor, TPePService service) {
        this.visualEditor = visualEditor;
        this.service = service;
    }

    // Start and execute payment by terminal. Use data from editor
    @Override
    public void executePayment(ICardPaymentEditor cardPaymentEditor) {
        // Block editor, we are waiting for the terminal response
        visualEditor.lockEditor();
        visualEditor.setMessage("Komunikacja z terminalem...");
        try {
            // Log start of the operation
            if (cardPaymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport) {
                service.eventLog.logEvent(Level.FINE, "-> Rozpoczęcie operacji pobrania raportu zamknięcia dnia");
            } else if (cardPaymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_LastTransaction) {
                service.eventLog.logEvent(Level.FINE, "-> Rozpoczęcie raportu ostatniej transakcji");
            } else {
                service.eventLog.logEvent(Level.FINE, String.format("-> Rozpoczęcie transakcji na kwotę %sz\u0142",cardPaymentEditor.getAmount().toStringFormatted("0.00")));
            }
            // Track 2 is not used by this terminal, the result is ignored
            visualEditor.getMSRTrack2("");
            // Prepare object with all data that can be printed
            TPePPrintableData pd = new TPePPrintableData(cardPaymentEditor);
            
            // Send all data to terminal that will make all the payment
            doTransaction(cardPaymentEditor.getAmount(), 
                    cardPaymentEditor.getPOSNumber(),
                    cardPaymentEditor.getDirection(), 
                    cardPaymentEditor.getPOSTransactionNumber(), 
                    cardPaymentEditor.getCashierNumber(), 
                    pd, 
                    cardPaymentEditor);     
            // If we ended with success
            if ((cardPaymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport) || 
                (cardPaymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_LastTransaction)) 
                service.eventLog.logEvent(Level.FINE, String.format("<- Zakończono operację"));
            else
                service.eventLog.logEvent(Level.FINE, String.format("<- Zakończono transakcję"));
            // === Set output values for main editor ===
            // Return to editor that we accepted this payment
            cardPaymentEditor.setAcceptance(true);
            // Session is finished
            cardPaymentEditor.setSessionFinished(true);
            // No decline message
            cardPaymentEditor.setDeclinedMessage("");
            // Some of those infomation are not available
            cardPaymentEditor.setAccountNumber("");
            // cashBackAmount is a field, cleared at the start of each doTransaction.
            if (cashBackAmount != null) cardPaymentEditor.setAmountCashback(cashBackAmount);
            if ((cardPaymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_DayReport) || 
                (cardPaymentEditor.getDirection() == ICardPaymentEditor.CP_Direction.CPD_LastTransaction)) {
                // For reports we do not close main editor and unlock it
                visualEditor.unlockEditor();
            } else {
                // For payments we close our visual editor and return to the main one
                visualEditor.setMessage("Transakcja zaakceptowana.");
                // Keeps the acceptance message on screen for 1.5 s before the payment editor
                // closes.
                TTools.sleep(1500);
                visualEditor.closeEditor();
            }
            // Exceptions come form all sub-proceses
        } catch (ECardPaymentException ex) {
            service.eventLog.logEvent(Level.WARNING, "<- "+ex.getMessage());
            // Return to editor that we declined this payment and leave editor opened on the screen
            cardPaymentEditor.setAcceptance(false);
            // Session is finished
            cardPaymentEditor.setSessionFinished(true);
            // Store information about error to put int on the fiscal receipt if nescessary
            cardPaymentEditor.setDeclinedMessage(ex.getMessage());
            // Some of those infomation are not available
            cardPaymentEditor.setAccountNumber("");
            // On a decline the editor is unlocked and left open with the reason, so the cashier
            // can retry.
            visualEditor.setMessage(ex.getMessage());
            visualEditor.unlockEditor();
        }
    }

    // Send payment task to the terminal and wait for response
    private void doTransaction(INumber amount, int posNo, ICardPaymentEditor.CP_Direction direction, int posTransactionNumber, int cashierNumber, TPePPrintableData pd, ICardPaymentEditor cardPaymentEditor) throws ECardPaymentException {
        cashBackAmount = null;
        // Port that we will use to comunicate with terminal for entire operation
        TPePTerminal serivcePort = new TPePTerminal(
                service.serialPort,
                service.eventLog,
                service.cfgMedium,
                service.cfgTID,
                service.cfgRs232ConnectString,
                service.cfgTimeoutSec,
                service.cfgIP,
                service.cfgBroadcast);
        try {
            // Open communication with terminal
            serivcePort.openPort();
            // Check if it is day report operation of just payment
            if (direction == ICardPaymentEditor.CP_Direction.CPD_DayReport) {
                // Only day report
                doDayReport(serivcePort);
            } else if (direction == ICardPaymentEditor.CP_Direction.CPD_LastTransaction) {
                printLastTransaction(serivcePort, pd);
            } else {
                // === Check if we support CashBack and it is allowed ===
                // Check only when cashback is available, it is not a refund and it is not a manual sale
                if (service.isCashBackAvailable &&
                    (direction != ICardPaymentEditor.CP_Direction.CPD_Refund) &&
                    (!cardPaymentEditor.getManualSale())) {
                    if (visualEditor.getYesNo("Czy zapłata z wypłatą gotówki (CashBack)?",null, ICardPaymentVisualEditorListener.ACTION_DESTINATION.CASHIER)) {
                        ICardPaymentVisualEditorListener.IVEExtInfo extInfo = null;
                        // Re-prompts until the dialog returns Ok, Yes or Cancel, or returns null.
                        // Any other result repeats the same amount prompt.
                        do {
                            extInfo = visualEditor.getExtInfo(ICardPaymentVisualEditorListener.EVEDialogType.OkCancel, "Płatność kartą","Podaj kwotę wypłaty CashBack", ICardPaymentVisualEditorListener.EVEInputMode.Amount, 7, 30, ICardPaymentVisualEditorListener.EVEAuthorityLevel.CUSTOMER,null);
                        } while (
                          (extInfo != null) &&
                          (extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Ok) &&
                          (extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Cancel) &&
                          (extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Yes));
                        // If user accept
                        if ((extInfo != null) && 
                                ((extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Ok) ||
                                 (extInfo.getDialogResult() == ICardPaymentVisualEditorListener.EVEDialogResult.Yes))) {
                            // And take amount of money returned to customer
                            cashBackAmount = TNumbersFactory.createNumber(extInfo.getResultText());
                        }
                    }
                }
                // Payment
                TTag tOperation = null; 
                // DF01 operation data chooses the terminal flow: 1 for a sale, 8 for a sale with
                // cashback, and 3 for a refund. The day report uses 0x72 and 0x70 and the last
                // transaction uses 0x71, so these values must not overlap.
                if (direction == ICardPaymentEditor.CP_Direction.CPD_Sale) {
                    // If there is a cashBackAmount, set it in task list
                    if (cashBackAmount == null) {
                        tOperation = TTag.createDF01( // Start Application
                                    (byte)0,  // operation code
                                    (byte)1); // operation data - sale
                    } else {
                        tOperation = TTag.createDF01( // Start Application
                                    (byte)0,  // operation code
                                    (byte)8); // operation data - sale with CashBack
                    }
                } else if (direction == ICardPaymentEditor.CP_Direction.CPD_Refund) {
                    tOperation = TTag.createDF01( // Start Application
                                (byte)0,  // operation code
                                (byte)3); // operation data - Refund
                } else {
                    // Any other direction sends nothing to the terminal. The finally block still
                    // closes the port, and the caller reports acceptance.
                    return;
                }
                // Tag DF02 - amount
                TTag tAmount = TTag.createBCDValue(
                            (byte)0xdf,
                            (byte)0x02,
                            amount,
                            4,
                            true);        
                // Tag DF0B
                TTag tDF0B = TTag.createBCDIValue(
                            (byte)0xdf,
                            (byte)0x0b,
                            2,            // value
                            2);           // length
                // The cashback tag DF0C is appended only when an amount was entered, so the
                // plain-sale packet carries exactly three tags.
                byte[] xx = null;
                if (cashBackAmount != null) {
                    // Tag DF0C - CashBack amount
                    TTag tAmountCashBack = TTag.createBCDValue(
                            (byte)0xdf,
                            (byte)0x0c,
                            cashBackAmount,
                            4,
                            true);          
                    xx = serivcePort.createPacket(
                          TPePTerminal.UPHeader.UP0_toTerminal, // Terminal header - original message
                          TPePTerminal.TaskType.tt_01CardPayment, // Transasction type - card payment
                          TPePTerminal.Operation.op_01StartApplication, // Operation Type - start payment
                          "", // Operation Data - device name (empty)
                          // == Tag list ==
                            tOperation, 
                            tAmount, 
                            tDF0B,
                            // == Tag list CashBack ==
                            tAmountCashBack);
                } else {
                    xx = serivcePort.createPacket(
                          TPePTerminal.UPHeader.UP0_toTerminal, // Terminal header - original message
                          TPePTerminal.TaskType.tt_01CardPayment, // Transasction type - card payment
                          TPePTerminal.Operation.op_01StartApplication, // Operation Type - start payment
                          "", // Operation Data - device name (empty)
                          // == Tag list ==
                            tOperation, 
                            tAmount, 
                            tDF0B);
                }
                // Send packet to the terminal
                serivcePort.sendAndCheck(xx);
                // === READ COMMANDS ===
                TPePTerminal.TPePPacket wantedResult = null;
                // Store information about additional signature
                boolean additionalSignature = false;
                // The loop ends only through finished = true on an accepted end code or through an
                // exception. Packets that are not UP1_toPC or card-payment packets are
                // acknowledged and ignored.
                boolean finished = false;
                while (!finished) {
                    // Read packet from terminal
                    byte[] resultA = serivcePort.readAndConfirm();
                    // Create new TPePPacket from read data
                    TPePTerminal.TPePPacket result = serivcePort.new TPePPacket(resultA);
                    // Accept only data sent to PC
                    if (result._01upHeader == TPePTerminal.UPHeader.UP1_toPC) { 
                        // And only if it is payment operation
                        if (result._02taskType == TPePTerminal.TaskType.tt_01CardPayment) { 
                            // Switch by opperation code
                            switch (result._03operation) {
                                case op_52Progress:
                                    // Int value of result code
                                    int resultCode = 9999;
                                    try {
                                        resultCode = Integer.valueOf(result._04data);
                                    } catch (NumberFormatException ex) {}
                                    String resultCodeSTR = "";
                                    // Function by id to get screen description
                                    switch (resultCode) {
                                        case 0: resultCodeSTR = "Inicjacja terminala."; break;
                                        case 1: resultCodeSTR = "Oczekiwanie na odczyt karty."; break;
                                        case 2: resultCodeSTR = "Weryfikacja PIN, podpisu, dowodu, itp..."; break;
                                        case 3: resultCodeSTR = "Trwa drukowanie."; break;
                                        case 4: resultCodeSTR = "Głosowa autoryzacja transakcji."; break;
                                        case 5: resultCodeSTR = "Oczekiwanie na usunięcie karty procesorowej z czytnika."; break;
                                        case 9: resultCodeSTR = "Ostateczne zakończenie przetwarzania transakcji."; break;
                                        default: 
                                            // "Łączenie... (X próba)" - nr od 10 do 19.
                                            if ((resultCode >= 10) && (resultCode <= 19))
                                                resultCodeSTR = "Łączenie... ("+(resultCode-10)+" próba).";
                                    }
                                    visualEditor.setMessage(resultCodeSTR);
                                    break;
                                case op_53BatchInfo:
                                    visualEditor.setMessage("Zapisu rekordu do bazy danych transakcji aplikacji płatniczej.");
                                    break;
                                case op_54AdditionalData:
                                    // Additional data that will be printed on the receipt
                                    for (TTag tag : result._05tags) {
                                        switch (tag.getField()) {
                                            // additional signature
                                            case 0xDFFC: 
                                                try {
                                                    if (tag.getValueAsBCDI() != 0) additionalSignature = true; 
                                                } catch (Exception e) {
                                                    // if error then assume it is not additional signature
                                                }
                                                break;
                                        }
                                    }
                                    // Store obtained additional data into data storage that will be used later to print
                                    pd.setData(result,false);
                                    // A fresh copy of the details packet is kept so that a later
                                    // decline can log its tags alongside the end packet.
                                    wantedResult = serivcePort.new TPePPacket(resultA);
                                    break;
                                case op_70CashierDialog:
                                    // Run Dialog Task in diffrent thread
                                    runCashierDialog(serivcePort, result);
                                    break;
                                case op_51EndTransaction:
                                    // Int value of result code
                                    int operationEndCode = 9999;
                                    try {
                                        operationEndCode = Integer.valueOf(result._04data);
                                    } catch (NumberFormatException ex) {}
                                    switch (operationEndCode) {
                                        case 0: // Transakcja zaakceptowana,
                                            // Drukuj dokument.
                                            if (printAndConfirm(result, serivcePort, amount, pd, additionalSignature)) {
                                                finished = true;
                                            } else {
                                                logRejectedTransactions(result, wantedResult, true, pd);
                                                throw new ECardPaymentException("Transakcja odrzucona. Niezgodność podpisu.");
                                            }
                                            break;
                                        case 1: // Transakcja odrzucona przez centrum autoryzacyjne,
                                            logRejectedTransactions(result, wantedResult, false, pd);
                                            throw new ECardPaymentException("Transakcja odrzucona. Przez centrum autoryzacyjne.");
                                        case 2: // Transakcja przerwana - inna przyczyna,
                                            logRejectedTransactions(result, wantedResult, false, pd);
                                            throw new ECardPaymentException("Transakcja odrzucona - inna przyczyna.");
                                        // This rejection code tells the cashier to retry without
                                        // cashback. Code 0 with a false return is also treated as
                                        // a signature mismatch.
                                        case 3: // Transakcja odrzucona prawdopodobnie z powodu braku
                                            // obsługi sprzedaży z wypłatą gotówki dla danej karty.
                                            // Spróbuj powtórzyć zapłatę bez wypłaty gotówki.
                                            logRejectedTransactions(result, wantedResult, false, pd);
                                            throw new ECardPaymentException("Transakcja odrzucona prawdopodobnie z powodu braku obsługi sprzedaży z wypłatą gotówki dla danej karty. Spróbuj powtórzyć zapłatę bez wypłaty gotówki.");
                                        // The decline is logged and printed before the question is
                                        // asked. Even after a successful day report the payment
                                        // still fails and has to be repeated.
                                        case 5: // Brak pobranego raportu zamknięcia dnia - Pobierz raport zamknięcia dnia
                                            logRejectedTransactions(result, wantedResult, false, pd);
                                            if (visualEditor.getYesNo("Nie pobrano raportu zamknięcia dnia. Czy pobrać raport teraz?",null,ICardPaymentVisualEditorListener.ACTION_DESTINATION.CASHIER)) {
                                                // Download the day report when the dialog was confirmed
                                                doDayReport(serivcePort);
                                                throw new ECardPaymentException("Transakcja odrzucona z powodu braku pobrania raportu zamknięcia dnia.\nRaport został pobrany, można powtórzyć płatność.");                                                
                                            } else {
                                                throw new ECardPaymentException("Transakcja odrzucona z powodu braku pobrania raportu zamknięcia dnia.\nRaport nie został pobrany, płatność niemożliwa do czasu pobrania raportu.");                                                
                                            }
                                        case 6: // Transakcja odrzucona przez Host autoryzacyjny z powodu
                                            // wpisania niepoprawnego PIN karty.
                                            logRejectedTransactions(result, wantedResult, false, pd);
                                            throw new ECardPaymentException("Transakcja odrzucona przez host autoryzacyjny z powodu wpisania niepoprawnego PIN karty.");                                                
                                        case 7: // Transakcja odrzucona – użyto karty FleetCor.
                                            logRejectedTransactions(result, wantedResult, false, pd);
                                            throw new ECardPaymentException("Transakcja odrzucona – użyto karty FleetCor.");                                                
                                        case 99: // Niepoprawny komunikat z systemu kasowego.
                                            logRejectedTransactions(result, wantedResult, false, pd);
                                            throw new ECardPaymentException("Niepoprawny komunikat z systemu kasowego.");
                                        default:
                                            logRejectedTransactions(result, wantedResult, false, pd);
                                            throw new ECardPaymentException("Transakcja przerwana. Kod błędu: "+operationEndCode);
                                    }                                    
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (ECardPaymentException ex) {
            throw ex;
        } catch (Throwable th) {
            // Catches Throwable, including Errors and runtime exceptions, so the caller only ever
            // sees ECardPaymentException.
            service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", th);
            throw new ECardPaymentException("Poważny błąd podczas komunikacji z terminalem.",th);
        } finally {
            // Close port
            serivcePort.closePort();
        }
    }

    // Print receipt with all actual data
    private boolean printAndConfirm(TPePTerminal.TPePPacket pkt, TPePTerminal serivcePort, INumber amount, TPePPrintableData tPrintableData, boolean additionalSignature) throws ECardPaymentException {
        try {
            // Receipt template number
            String receiptTemplate = "0";
            
            // Prepare information to payment object
            for (TTag tag : pkt._05tags) {
                switch (tag.getField()) {
                    // Print Template
                    case 0xDF50:  receiptTemplate = tag.getValueAsAN(); break;
                    default:
                }
            }
            
            // Store obtained additional data into data storage that will be used later to print
            tPrintableData.setData(pkt, true);
            // Print result
            // Stuff to visual editor
            visualEditor.setMessage("Trwa wydruk paragonu...");
            // Freeup printer (Close all opened operations)
            service.printer.freePrinter(false, true, "");
            // Stuff to visual editor
            visualEditor.setMessage("Trwa wydruk pokwitowania...");
            
            // An additional-signature flag overrides template "1", so a PIN template with DFFC
            // still prints with a signature line.
            if (receiptTemplate.equals("1") && (!additionalSignature)) {
                // The receipt should be printed with PIN
                TCardPaymentTools.print(service.cfgPrintMode,ICardPaymentPrinter.PRINT_TYPE.PIN, service.printer, service.printContainer, tPrintableData.getObjectAsPrintableData(), visualEditor);
            } else if (receiptTemplate.equals("5") || additionalSignature) {
                // The receipt must be printed with signature
                TCardPaymentTools.print(service.cfgPrintMode,ICardPaymentPrinter.PRINT_TYPE.SIGNATURE, service.printer, service.printContainer, tPrintableData.getObjectAsPrintableData(), visualEditor);
            } else {
                // This overload takes cfgPrintMode and printContainer. The decline and
                // last-transaction paths call a different overload without them.
                TCardPaymentTools.print(service.cfgPrintMode,ICardPaymentPrinter.PRINT_TYPE.NON_APPROVAL, service.printer, service.printContainer, tPrintableData.getObjectAsPrintableData(), visualEditor);
            }
            // Transaction accepted.
            return true;
        } catch (Throwable err) {
            service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd podczas wydruku:",err);
            // If there is a problem that prevents us from printing receipt we must remember, that transaction on the other side was ok
            visualEditor.showErrorMessage("Transakcja zakończona pomyślnie! Nie udał się tylko wydruk z powodu problemu z drukarką.");
        }
        return true;
    }

    // == DAY REPORT ==

    // Send raport command to the terminal
    private void doDayReport(TPePTerminal serivcePort) throws ECardPaymentException {
        try {
            // *************************************************      
            // =====  CLEAR REPORT  =====
            // *************************************************      
            // Inform operator
            visualEditor.setMessage("wykonanie raportu zamknięcia dnia...");
            TTag tDF01 = TTag.createDF01( // Start Application
                    (byte)0,   // operation code
                    (byte)0x72);
            byte[] bDayClose = serivcePort.createPacket(
                                TPePTerminal.UPHeader.UP0_toTerminal,   // Terminal header - original message
                                TPePTerminal.TaskType.tt_01CardPayment, // Transasction type - card payment
                                TPePTerminal.Operation.op_01StartApplication, // Operation Type - start payment
                                "", // Operation Data - device name (empty)
                                // == Tag list ==
                                tDF01);
            // Send packet to the terminal
            serivcePort.sendAndCheck(bDayClose);
            // Wait until operation finishes
            boolean wait = true;
            while (wait) {
                // Read packet from terminal
                byte[] resultA = serivcePort.readAndConfirm();
                // Create new TPePPacket from read data
                TPePTerminal.TPePPacket result = serivcePort.new TPePPacket(resultA);
                if (result._01upHeader == TPePTerminal.UPHeader.UP1_toPC) { 
                    if (result._02taskType == TPePTerminal.TaskType.tt_01CardPayment) { 
                        // Switch by opperation code
                        switch (result._03operation) {
                            case op_52Progress:
                                // Int value of result code
                                int resultCode = 9999;
                                try {
                                    resultCode = Integer.valueOf(result._04data);
                                } catch (NumberFormatException ex) {}
                                String resultCodeSTR ="";
                                // Function by id to get screen description
                                switch (resultCode) {
                                    case 0: resultCodeSTR = "Inicjacja terminala."; break;
                                    case 1: resultCodeSTR = "Oczekiwanie na odczyt karty."; break;
                                    case 2: resultCodeSTR = "Weryfikacja PIN, podpisu, dowodu, itp..."; break;
                                    case 3: resultCodeSTR = "Trwa drukowanie."; break;
                                    case 4: resultCodeSTR = "Głosowa autoryzacja transakcji."; break;
                                    case 5: resultCodeSTR = "Oczekiwanie na usunięcie karty procesorowej z czytnika."; break;
                                    default: 
                                        // "Łączenie... (X próba)" - nr od 10 do 19.
                                        if ((resultCode >= 10) && (resultCode <= 19))
                                            resultCodeSTR = "Łączenie... ("+(resultCode-10)+" próba).";
                                }
                                // Inform operator
                                visualEditor.setMessage(resultCodeSTR);
                                break;
                            case op_51EndTransaction:
                                // Int value of result code
                                int operationEndCode = 9999;
                                try {
                                    operationEndCode = Integer.valueOf(result._04data);
                                } catch (NumberFormatException ex) {}
                                switch (operationEndCode) {
                                    // Any other end code aborts before the download phase.
                                    case 0: // Transakcja zaakceptowana,
                                    case 5: // Brak pobranego raportu zamknięcia dnia
                                    case 99: // Niepoprawny komunikat z systemu kasowego.
                                        visualEditor.setMessage("wykonanie raportu zamknięcia dnia zakończone");
                                        wait = false;
                                        break;
                                    default:
                                        throw new ECardPaymentException("Wykonanie raportu zamknięcia dnia zakończone niepowodzeniem - kod błędu ("+operationEndCode+").");
                                } 
                                break;
                        }
                    }
                }
            }
            // *************************************************      
            // =====  GET RAPORT  =====
            // *************************************************      
            // Dane raportu zamknięcia dnia pobierane są poleceniem z parametrem 0x70
            visualEditor.setMessage("pobieranie raportu zamknięcia dnia...");
            // Wait until terminal close appliaction in raport so we do no send unwated data
            TTools.sleep(5000);
            tDF01 = TTag.createDF01( // Start Application
                    (byte)0,   // operation code
                    (byte)0x70);
            byte[] bDayOpen = serivcePort.createPacket(
                                TPePTerminal.UPHeader.UP0_toTerminal,   // Terminal header - original message
                                TPePTerminal.TaskType.tt_01CardPayment, // Transasction type - card payment
                                TPePTerminal.Operation.op_01StartApplication, // Operation Type - start payment
                                "", // Operation Data - device name (empty)
                                // == Tag list ==
                                tDF01);
            // Send packet to terminal
            serivcePort.sendAndCheck(bDayOpen);
            // Only the terminal log is written with the report. The event log only gets errors.
            service.terminalLog.logEvent(Level.INFO,"");
            service.terminalLog.logEvent(Level.INFO,String.format("RAPORT ZAMKNIECIA DNIA Z: {%s}",TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm:ss")));
            // Store all dailly report data
            TCardPaymentDailyReportData dailyReport = new TCardPaymentDailyReportData();
            // Wait until operation finishes
            wait = true;
            while (wait) {
                // Read packet from terminal
                byte[] resultA = serivcePort.readAndConfirm();
                // Create new TPePPacket from read data
                TPePTerminal.TPePPacket result = serivcePort.new TPePPacket(resultA);
                if (result._01upHeader == TPePTerminal.UPHeader.UP1_toPC) { 
                    if (result._02taskType == TPePTerminal.TaskType.tt_01CardPayment) { 
                        // Switch by opperation code
                        switch (result._03operation) {
                            case op_55RaportHeadline:
                                for (TTag tag : result._05tags) {
                                    switch (tag.getField()) {
                                        // Balance state - starts the report header
                                        case 0xDF54: 
                                            service.terminalLog.logEvent(Level.INFO,String.format("STAN ZBILANSOWANIA SALD: {%d}",tag.getValueAsBCDI()));
                                            service.terminalLog.logEvent(Level.INFO,"");
                                            service.terminalLog.logEvent(Level.INFO,"                                                         +-- DF51");
                                            service.terminalLog.logEvent(Level.INFO,"                                                         |+- DF50");
                                            service.terminalLog.logEvent(Level.INFO,"                           + DF53                        ||+ DF52");
                                            service.terminalLog.logEvent(Level.INFO," DF03                 DF09 | DF07                   DF02 ||| DF01  DF04");
                                            service.terminalLog.logEvent(Level.INFO,"------+-------------------+-+--------------+------------+---+----+------");
                                            // The report date is when the header packet was read,
                                            // not a terminal-supplied date.
                                            dailyReport.setDate(TDateTimeFactory.createDateTime());
                                            break;
                                        default:
                                    }
                                }
                                break;
                            case op_56RaportData:
                                visualEditor.setMessage("Pobieranie bazy transakcji z terminala...");
                                // Parse - all tags are transaction data
                                parse56RaportData(result, dailyReport);
                                break;
                            case op_51EndTransaction:
                                // Int value of result code
                                int operationEndCode = 9999;
                                try {
                                    operationEndCode = Integer.valueOf(result._04data);
                                } catch (NumberFormatException ex) {}
                                switch (operationEndCode) {
                                    case 0: // Transakcja zaakceptowana,
                                        // A save failure is only logged, so the report is still
                                        // printed.
                                        try {
                                            dailyReport.saveXML(service.pathDailyReport);
                                        } catch (Exception ex) {
                                            // Log error
                                            service.eventLog.logEvent(Level.SEVERE, 
                                                "Wystapił błąd podczas wydruku raportu zakmnięcia dnia: "+ex.toString());
                                        }
                                        // Print Daily Report
                                        printDailyReport(dailyReport.getAsPrintableData());
                                        // Stuff to visual editor
                                        visualEditor.setMessage("Pobieranie raportu zamknięcia dnia zakończone.");
                                        wait = false;
                                        break;
                                    // A failed download ends quietly with a screen message and no
                                    // exception, so a payment retry that follows it still fails
                                    // with code 5.
                                    default:
                                        // Stuff to visual editor
                                        visualEditor.setMessage("Pobieranie raportu zamknięcia dnia zakończone niepowodzeniem - kod błędu ("+operationEndCode+").");
                                        wait = false;
                                } 
                                break;
                        }
                    }
                }
            }
        } catch (ECardPaymentException ex) {
            throw ex;
        } catch (Throwable th) {
            service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", th);
            throw new ECardPaymentException("Poważny błąd podczas komunikacji z terminalem.",th);
        }
    }

    // Parse one transaction record of the day report and write it to the terminal log
    private void parse56RaportData(TPePTerminal.TPePPacket result, TCardPaymentDailyReportData dailyReport) {
        String sDF04 = "";
        // Transaction date (DF07)
        String sDate = "";
        // Card number (DF09)
        String sCardNumber = "";
        String sDF50 = "";
        String sDF51 = "";
        String sDF52 = "";
        String sDF53 = "";
        // Transaction type (DF01)
        int nOperatioVode = 0;
        // Transaction receipt number (DF03)
        int nReceiptNo = 0;
        // Amount (DF02)
        double nAmount = 0.0;
        TCardPaymentDailyReportData.TDailyReportTransaction transactionLine = new TCardPaymentDailyReportData.TDailyReportTransaction();
        INumber sumAmountArea = TNumbersFactory.ZERO;
        // CashBack amount (DF0C)
        INumber cashBackArea = TNumbersFactory.ZERO;
        // Go one by one by all tags
        for (TTag tag : result._05tags) {
            switch (tag.getField()) {
                case 0xDF01:
                    nOperatioVode = tag.getValueAsBCDI();
                    // 1 (sale) and 8 (sale with cashback) both map to SALE. Codes other than 1, 2,
                    // 3 and 8 leave the type unset.
                    if ((nOperatioVode == 1) || (nOperatioVode == 8)) {
                        transactionLine.setType(TCardPaymentDailyReportData.TransactionType.SALE);
                    } else if (nOperatioVode == 2) {
                        transactionLine.setType(TCardPaymentDailyReportData.TransactionType.SALE_CANCEL);
                    } else if (nOperatioVode == 3) {
                        transactionLine.setType(TCardPaymentDailyReportData.TransactionType.REFUND);
                    }
                    break;
                case 0xDF02:
                    nAmount = tag.getValueAsBCD().asDouble(); 
                    sumAmountArea = tag.getValueAsBCD(); 
                    break;
                case 0xDF03:
                    nReceiptNo = tag.getValueAsBCDI(); 
                    transactionLine.setTransactionNumber(Integer.toString(tag.getValueAsBCDI()));
                    break;
                case 0xDF04:
                    sDF04 = tag.getValueAsAN();
                    break;
                case 0xDF07:
                    sDate = tag.getValueAsN();
                    try {
                        // The pattern is 14 digits with a four-digit year. The error text below
                        // shows a shorter pattern, but yyyyMMddHHmmss is what is parsed.
                        transactionLine.setDate(TDateTimeFactory.createDateTime("yyyyMMddHHmmss", tag.getValueAsN()));
                    } catch (Exception ex) {
                        service.terminalLog.logEvent(Level.SEVERE, "Error parsing date (yyMMddHHmmss): "+tag.getValueAsN());
                    }
                    break;
                case 0xDF08: // Number of terminal
                    dailyReport.setTID(tag.getValueAsN());
                    break;
                case 0xDF09:
                    // Number of card
                    sCardNumber = tag.getValueAsAN(); 
                    transactionLine.setCardNumber(tag.getValueAsAN());
                    break;
                case 0xDF0C:
                    cashBackArea = tag.getValueAsBCD();
                    // Relies on DF01 coming before DF0C in the tag list. If the order were
                    // reversed, a cancel's cashback would be stored with a positive sign.
                    if (nOperatioVode == 2)
                        transactionLine.setCashback(tag.getValueAsBCD().negate());
                    else
                        transactionLine.setCashback(tag.getValueAsBCD());
                    break;
                case 0xDF50:
                    sDF50 = tag.getValueAsAN();
                    break;
                case 0xDF51:
                    sDF51 = tag.getValueAsAN();
                    break;
                case 0xDF52:
                    sDF52 = tag.getValueAsAN();
                    break;
                case 0xDF53:
                    sDF53 = tag.getValueAsAN();
                    break;
                case 0xDF55: // Card name
                    transactionLine.setCardName(tag.getValueAsAN());
                    break;
                case 0xDF56:
                    dailyReport.setMID(tag.getValueAsAN());
                    break;
                default:
            } // End switch
        } // End for
        // The stored amount is net of cashback. For example, DF02 150.00 with DF0C 50.00 gives
        // 100.00. A zero DF02 leaves the amount unset even when cashback is present.
        if (!sumAmountArea.isZero())
        {
            transactionLine.setAmount(sumAmountArea.subtract(cashBackArea));
        }
        dailyReport.setReceiptBegin(Integer.toString(nReceiptNo));
        dailyReport.setReceiptEnd(Integer.toString(nReceiptNo));
        dailyReport.addTransaction(transactionLine); 
        // Daily report line, columns as in the header printed for DF54
        service.terminalLog.logEvent(Level.INFO,String.format("%6d %19s %1s %14s %12.2f %1s%1s%1s %4s %6s",nReceiptNo,sCardNumber,sDF53,sDate,nAmount,sDF51,sDF50,sDF52,nOperatioVode,sDF04));
    }

    // Transacton was declined by the terminal
    private void logRejectedTransactions(TPePTerminal.TPePPacket pktTrasnDecLine, TPePTerminal.TPePPacket pktDetailsDecLine, boolean unSigned, TPePPrintableData tPrintableData) {
        if (service.cfgLogRejected) {
            int operationEndCode = 9999;
            String operationEndCodeSTR = "";
            try {
                operationEndCode = Integer.valueOf(pktTrasnDecLine._04data);
            } catch (NumberFormatException ex) {
            }
            switch (operationEndCode) {
                case 0: // Transakcja zaakceptowana,
                    operationEndCodeSTR += unSigned ? "Transakcja odrzucona. Niezgodność podpisu." : "";
                    break;
                case 1: // Transakcja odrzucona przez centrum autoryzacyjne,
                    operationEndCodeSTR += "Transakcja odrzucona. Przez centrum autoryzacyjne.";
                    break;
                case 2: // Transakcja przerwana - inna przyczyna,
                    operationEndCodeSTR += "Transakcja odrzucona - inna przyczyna.";
                    break;
                case 3: // Transakcja odrzucona prawdopodobnie z powodu braku
                    // obsługi sprzedaży z wypłatą gotówki dla danej karty.
                    operationEndCodeSTR += "Transakcja odrzucona prawdopodobnie z powodu braku obsługi sprzedaży z wypłatą gotówki dla danej karty.";
                    break;
                case 5: // Brak pobranego raportu zamknięcia dnia
                    operationEndCodeSTR += "Transakcja odrzucona z powodu braku pobrania raportu zamknięcia dnia.";
                    break;
                case 6: // Transakcja odrzucona przez Host autoryzacyjny z powodu
                    // wpisania niepoprawnego PIN karty.
                    operationEndCodeSTR += "Transakcja odrzucona przez host autoryzacyjny z powodu wpisania niepoprawnego PIN karty.";
                    break;
                case 99: // Niepoprawny komunikat z systemu kasowego.
                    operationEndCodeSTR += "Niepoprawny komunikat z systemu kasowego.";
                    break;
                default:
                    operationEndCodeSTR += "Transakcja przerwana. Kod błędu: " + operationEndCode;
            }
            service.terminalLog.logEvent(Level.INFO, String.format("TRANSAKCJA ODRZUCONA: {%s}",TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm:ss")));
            service.terminalLog.logEvent(Level.INFO, String.format("POWOD: %s",operationEndCodeSTR));
            for (TTag tag : pktTrasnDecLine._05tags) {
                // End-packet tags are logged through getValueAsN without a try, so a tag that
                // fails to decode aborts the logging and the decline slip, and the failure reaches
                // the caller's Throwable handler.
                service.terminalLog.logEvent(Level.INFO, String.format("%s=%s",Integer.toHexString(tag.getField()).toUpperCase(),tag.getValueAsN()));
            }
            if (pktDetailsDecLine!=null) {
                for (TTag tag : pktDetailsDecLine._05tags) {
                    switch (tag.getField()) {
                        // Skip tag DF08
                        case 0xDF08:
                            continue;
                        default:
                    }
                    try {
                        service.terminalLog.logEvent(Level.INFO, String.format("%s=%s",Integer.toHexString(tag.getField()).toUpperCase(),tag.getValueAsN()));
                    } catch (Exception ex) {}
                }
            }
            service.terminalLog.logEvent(Level.INFO, "");
            // A signature-mismatch decline gets no slip here. The receipt flow printed for that
            // case before the rejection.
            if (!unSigned) {
                tPrintableData.setMessageReceipt(operationEndCodeSTR);
                // Printing problems are only logged
                try {
                    service.printer.freePrinter(false, false, "");
                    // For declined transaction we always print
                    TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.DECLINE, service.printer, tPrintableData.getObjectAsPrintableData(), false);
                } catch (ECardPaymentPrinterException ex) {
                    // If there is a problem that prevents us from printing write it to error logger 
                    service.eventLog.logEvent(Level.SEVERE, 
                        "Wystapił błąd podczas wydruku potwierdzenia odmowy: "+ex.toString());
                }
            }
        }
    }


    // Print DailyReport with daily report data
    private void printDailyReport(TCardPaymentDailyReportData.TEFTDailyReportPrintableData tPrintableData) throws ECardPaymentException {
        // Only printer exceptions are handled. Other failures reach the caller, which is
        // doDayReport's Throwable handler.
        try {
            // Freeup printer (Close all opened operations)
            service.printer.freePrinter(false, false, ""); 
            service.printer.printCardPaymentDailyReport(tPrintableData,ICardPaymentPrinter.REPORT_MODE.UNKNOWN);
        } catch (ECardPaymentPrinterException ex) {
            // If there is a problem that prevents us from printing write it to error logger 
            service.eventLog.logEvent(Level.SEVERE, 
                "Wystapił błąd podczas wydruku raportu zakmnięcia dnia: " + ex.toString());
        }
    }

    // === LAST TRANSACTION ===
            
    // Get last transaction from the terminal and print it
    private void printLastTransaction(TPePTerminal serivcePort, TPePPrintableData tPrintableData) throws ECardPaymentException {
        try {
            // Inform operator
            visualEditor.setMessage("Pobieranie ostatniej transakcji...");
            TTag tDF01 = TTag.createDF01( // Start Application
                    (byte)0,   // operation code
                    (byte)0x71);
            byte[] bDayOpen = serivcePort.createPacket(
                                TPePTerminal.UPHeader.UP0_toTerminal,   // Terminal header - original message
                                TPePTerminal.TaskType.tt_01CardPayment, // Transasction type - card payment
                                TPePTerminal.Operation.op_01StartApplication, // Operation Type - start payment
                                "", // Operation Data - device name (empty)
                                // == Tag list ==
                                tDF01);
            // Send packet to terminal
            serivcePort.sendAndCheck(bDayOpen);
            // Last transaction data
            TPePTerminal.TPePPacket pktLastTransaction = null;
            // Wait until operation finishes
            boolean wait = true;
            while (wait) {
                // Read packet from terminal
                byte[] resultA = serivcePort.readAndConfirm();
                // Create new TPePPacket from read data
                TPePTerminal.TPePPacket result = serivcePort.new TPePPacket(resultA);
                if (result._01upHeader == TPePTerminal.UPHeader.UP1_toPC) { 
                    if (result._02taskType == TPePTerminal.TaskType.tt_01CardPayment) { 
                        // Switch by opperation code
                        switch (result._03operation) {
                            case op_56RaportData:
                                visualEditor.setMessage("Pobieranie bazy transakcji z terminala...");
                                // All tags are transaction data
                                pktLastTransaction = result;
                                break;
                            case op_51EndTransaction:
                                // Int value of result code
                                int operationEndCode = 9999;
                                try {
                                    operationEndCode = Integer.valueOf(result._04data);
                                } catch (NumberFormatException ex) {}
                                switch (operationEndCode) {
                                    case 0: // Transakcja zaakceptowana,
                                        // If the end code is success but no data packet arrived,
                                        // nothing is printed and the success message is still
                                        // shown.
                                        if (pktLastTransaction!=null) {
                                            // Print result
                                            String receiptTemplate = "0";
                                            // Prepare information to payment object
                                            for (TTag tag : pktLastTransaction._05tags) {
                                                switch (tag.getField()) {
                                                    // Print Template
                                                    case 0xDF50:  receiptTemplate = tag.getValueAsAN(); break;
                                                    default:
                                                }
                                            }
                                            // Store obtained additional data into data storage that will be used later to print
                                            tPrintableData.setData(pktLastTransaction, true);
                                            // Freeup printer (Close all opened operations)
                                            service.printer.freePrinter(false, true, "");
                                            // Stuff to visual editor
                                            visualEditor.setMessage("Trwa wydruk pokwitowania...");
                                            if (receiptTemplate.equals("1")) {
                                                // The receipt should be printed with PIN
                                                TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.PIN, service.printer, tPrintableData.getObjectAsPrintableData(), true);
                                            } else if (receiptTemplate.equals("5")) {
                                                // The receipt must be printed with signature
                                                TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.SIGNATURE, service.printer, tPrintableData.getObjectAsPrintableData(), true);
                                            } else {
                                                TCardPaymentTools.print(ICardPaymentPrinter.PRINT_TYPE.NON_APPROVAL, service.printer, tPrintableData.getObjectAsPrintableData(), true);
                                            }
                                        }
                                        // Stuff to visual editor
                                        visualEditor.setMessage("Pobieranie ostatniej transakcji zakończone.");
                                        wait = false;
                                        break;
                                    // A failure is only shown on screen. executePayment still
                                    // reports acceptance for this direction.
                                    default:
                                        // Stuff to visual editor
                                        visualEditor.setMessage("Pobieranie ostatniej transakcji zakończone niepowodzeniem - kod błędu ("+operationEndCode+").");
                                        wait = false;
                                } 
                                break;
                        }
                    }
                }
            }
        } catch (ECardPaymentException ex) {
            throw ex;
        } catch (Throwable th) {
            service.eventLog.logEvent(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", th);
            throw new ECardPaymentException("Poważny błąd podczas komunikacji z terminalem.",th);
        }
    }

    // Execute bank dialog
    private synchronized void runCashierDialog(final TPePTerminal serivcePort, final TPePTerminal.TPePPacket pktCD) throws ECardPaymentException {
        final TVEShouldBreakListener vEMainListener = new TVEShouldBreakListener();
        TDialogTread tread = new TDialogTread(serivcePort, pktCD, vEMainListener);
        Thread thread = new Thread(tread, "TPePTransactionDialogTread");
        thread.start();
        // Cleared only after the thread starts. If the thread checked shouldBreak() before this
        // line, it could still see true left over from an earlier dialog.
        dialogTerminalResponse = false;
        // Start time of the dialog, used to detect timeout
        Date dtTime = TDateTimeFactory.createDateTime().getTime();
        boolean wait = true;
        // A 100 ms read timeout turns the read loop into a poll. Each expired read lands in the
        // catch below, which checks whether the dialog thread has an answer ready or the overall
        // timeout has passed.
        serivcePort.portSetTimeout(100);
        while (wait) {
            try {
                // Read packet from terminal
                byte[] resultA = serivcePort.readAndConfirmWithoutTimeOutException();
                // Create new TPePPacket from read data
                TPePTerminal.TPePPacket result = serivcePort.new TPePPacket(resultA);
                if (result._01upHeader == TPePTerminal.UPHeader.UP1_toPC) { 
                    if (result._02taskType == TPePTerminal.TaskType.tt_01CardPayment) { 
                        // Switch by opperation code
                        switch (result._03operation) {
                            // The terminal closed the dialog on its own. Setting the flag stops
                            // the customer dialog, and the read timeout is restored before control
                            // returns to the main payment loop.
                            case op_71CashierDialogResult:
                                // Restore port timeout
                                serivcePort.resetTimeout();
                                // Terminal finished the dialog
                                dialogTerminalResponse = true;
                                wait = false;
                                break;
                        }
                    }
                }
            } catch (ECardPaymentException ex) {
                // Milliseconds elapsed since the dialog started, compared with cfgTimeoutSec, which
                // the service also keeps in milliseconds (60 s configured gives 60000).
                int timeoutClock = (int)(TDateTimeFactory.createDateTime().getTime().getTime()-dtTime.getTime());
                // If the dialog answer is ready send it to the terminal
                if (tread.getPacket()!=null) {
                    serivcePort.resetTimeout();
                    // Send confimration
                    serivcePort.sendAndCheck(tread.getPacket());
                    // Setup that receipt dialog was finished
                    wait = false;
                } else {
                    // Give up after timeout
                    if (timeoutClock > service.cfgTimeoutSec) {
                        // Break the dialog shown to the customer
                        dialogTerminalResponse = true;
                        wait = false;
                        // Throw exception that we finish with the reason of no answer from terminal
                        throw ex;
                    }
                }
            }
        }
    }

    // Tells if this device has implemented LastTransaction function 
    @Override
    public boolean isLastTransactionAvailable() {
        // Delegates to the service, which is the only holder of this capability.
        return service.isLastTransactionAvailable();
    }

    // Listener that inform if we can stop executing listening order
    private class TVEShouldBreakListener implements ICardPaymentVisualEditorListener.IVEShouldBreakListener {

        @Override
        public boolean shouldBreak() {
            return dialogTerminalResponse;
        }
    }

    // == DIALOG TASK SUPPORT == 
    
    // Shows the currency dialog and prepares the answer packet that should be sent to terminal 
    private class TDialogTread implements Runnable  {
        private TPePTerminal.TPePPacket pkt;
        private TPePTerminal serivcePort;
        private TVEShouldBreakListener vEMainListenerloc;
        private byte[] packet = null;
        
        public TDialogTread(TPePTerminal serivcePort, TPePTerminal.TPePPacket pkt, TVEShouldBreakListener vEMainListenerloc) {
            this.serivcePort = serivcePort;
            this.pkt = pkt;
            this.vEMainListenerloc = vEMainListenerloc;
        }
        
        @Override
        public void run() {
            INumber transactionAmount = TNumbersFactory.ZERO;
            INumber currencyAmount = TNumbersFactory.ZERO;
            int cashierScale = 0;
            String cashierCurrency = "";
            INumber cashierExchangeRate = TNumbersFactory.ZERO;
            TTag tagDF5A = null;
            TTag tagDF5B = null;
            for (TTag tag : pkt._05tags) {
                switch (tag.getField()) {
                    case 0xDF02:
                        // DF02 carries the amount in minor units. For example, "12345" / 100 at
                        // scale 2 gives 123.45 PLN.
                        transactionAmount = TNumbersFactory.createNumber(tag.getValueAsN()).divideStd(TNumbersFactory.HUNDRED, 2);
                        break;
                    case 0xDF5A:
                        tagDF5A = tag;
                        break;
                    case 0xDF5B:
                        tagDF5B = tag;
                        break;
                    case 0xDF90:
                        currencyAmount = TNumbersFactory.createNumber(tag.getValueAsN());
                        break;
                    case 0xDF91:
                        cashierScale = tag.getValueAsBCDI();
                        break;
                    case 0xDF92:
                        cashierCurrency = tag.getValueAsAN();
                        break;
                    case 0xDF93: {
                        // First digit is the scale, the rest is the exchange rate
                        String length = Integer.toString(tag.getValueAsBCDI());
                        int power = Integer.parseInt(length.substring(0, 1));
                        cashierExchangeRate = TNumbersFactory.createNumber(length.substring(1, length.length()));
                        cashierExchangeRate = cashierExchangeRate.divideStd(TNumbersFactory.createNumber(Math.pow((double)10, power)),power);} break;
                }
            }
            // Pokazanie dialogu przewalutowania klientowi
            boolean res = visualEditor.getYesNo(
                    "Czy płatność w walucie karty?\n"+
                    "Kwota transakcji: "+ transactionAmount.toStringFormatted("0.00") +" PLN\n"+
                    "Kurs wymiany: "+cashierExchangeRate.toString()+"\n"+
                    "Kwota transakcji po przewalutowaniu: "+
                    currencyAmount.divideStd(
                         TNumbersFactory.createNumber(Math.pow((double)10, cashierScale)), cashierScale)
                            .toStringFormatted("0.00")+" "+cashierCurrency, vEMainListenerloc, ICardPaymentVisualEditorListener.ACTION_DESTINATION.CUSTOMER);
            // Odpowiadamy tylko, gdy terminal nie zakończył dialogu
            if (!vEMainListenerloc.shouldBreak()) {
                // Odeślij pakiet odpowiedzi 
                TTag tDF5D = null;
                if (res) {
                    // Customer accepted
                    tDF5D = TTag.createBCDIValue(
                                (byte)0xdf,
                                (byte)0x5d,
                                2,            // 2 = yes, 1 = no
                                1);           // length
                } else {
                    // Customer declined
                    tDF5D = TTag.createBCDIValue(
                                (byte)0xdf,
                                (byte)0x5d,
                                1,            // 2 = yes, 1 = no
                                1);           // length
                }
                byte[] xx = serivcePort.createPacket(
                                      TPePTerminal.UPHeader.UP0_toTerminal,   // Terminal header - original message
                                      TPePTerminal.TaskType.tt_01CardPayment, // Transasction type - card payment
                                      TPePTerminal.Operation.op_71CashierDialogResult, // Operation Type - dialog result
                                      "", // Operation Data - device name (empty)
                                      // == Tag list ==
                                      tagDF5A, 
                                      tagDF5B,
                                      tDF5D);
                packet = xx;
            }
        }

        public byte[] getPacket() {
            return packet;
        }
    }

}
