/*
 * Runs one prepaid top-up for a single product against the service's remote epos interface,
 * driving the operator through dialogs on the visual editor listeners. addNextPrepaid fetches the
 * product's entry definitions, has the operator fill them in and prepares an authorization, which
 * moves the session from ss_1Initialized to ss_2Active. acceptSession then authorizes, closes the
 * transaction set, records cash or card payment and moves to ss_3Accepted. printReceipts is
 * allowed only in that state and prints two passes. Every step reads and writes the single
 * TPrepaidPosition held in data, and all bill operations are refused.
 */
package pl.com.galnolix.prepaid.devices.billbird;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IPrepaidInput;
import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Session holding at most one prepaid position; its state field gates which calls are allowed and
 * what getPositions and getTotalValue report.
 */
class TPrepaidSessionPrepaid implements IPrepaidSession.IPrepaidSessionPrepaid {

    /**
     * Source of the epos connection, the logged-in eposSession, the printer and shopInfo used by
     * every remote call and printout.
     */
    private final TPrepaidServiceBillbird service;

    /**
     * Created once and never replaced; cancelSession clears its fields, so arrays already handed
     * out by addNextPrepaid or getPositions still point at this object.
     */
    private final TPrepaidPosition data;
    /**
     * Moves only forward: ss_2Active after addNextPrepaidLogical, ss_3Accepted in acceptSession,
     * ss_4Cancelled in cancelSession from any state.
     */
    private IPrepaidSession.EPrepaidSessionState state = IPrepaidSession.EPrepaidSessionState.ss_1Initialized;

    TPrepaidSessionPrepaid(TPrepaidServiceBillbird aPrepaidService) {
        service = aPrepaidService;
        data = new TPrepaidPosition();
    }

    @Override
    public IPrepaidService getService() {
        return service;
    }

    /**
     * Bills are never offered by this session type.
     */
    public boolean isBillAllowed() {
        return false;
    }

    @Override
    public boolean isPrepaidAllowed() {
        // True only before a position has been added, so a session can hold a single prepaid.
        switch (state) {
            case ss_1Initialized:
                return true;
            default:
                return false;
        }

    }

    /**
     * Shows the refusal on the editor with only a close button enabled and returns null instead of
     * items.
     */
    public IPrepaidItem.IPrepaidItemBill[] addNextBill(IPrepaidVisualEditorListener visualEditor) {
        showErrrorAndDisable(visualEditor, new EPrepaidException("Operacja niedozwolona"));
        return null;
    }

    @Override
    public void acceptSession(IPrepaidVisualAcceptanceListener visualEditor, int totalAmount, IPrepaidSession.EPrepaidSessionPayment[] payments) throws EPrepaidException {
        // Requires a successful addNextPrepaid; a cancelled or already accepted session is refused
        // here.
        if (state != IPrepaidSession.EPrepaidSessionState.ss_2Active) {
            throw new EPrepaidException("Operacja niedozwolona - brak pozycji prepaid");
        }
        try {
            visualEditor.showMessage("\"Moje doładowania\" - akceptacja...");
            // Uses the session key and product code from the entry lookup with the fixed value
            // 985; the answer is kept because closing, the card pay-model change, getTransactionId
            // and the printouts all read it.
            data.prepaidAuthorization = service.epos.fun23PrepaidAuthorization(
                    data.productEntries.getSessionKey(),
                    data.productEntries.getProductCode(),
                    985);
            visualEditor.showMessage("\"Moje doładowania\" - zamykanie transakcji...");
            // Closes the set reported by the authorization, always with the cash form here; a
            // false reply throws and the state stays ss_2Active.
            if (!service.epos.fun12TransactionSetClose(
                    data.productEntries.getSessionKey(),
                    data.prepaidAuthorization.getTransactionSetId(),
                    TBillBirdUpperCommunication.EPaymentForm.PF_CASH)) {
                throw new EPrepaidException("Serwer odmówił akceptacji transakcji");
            }
            // The state is set before the card pay-model change, so an exception from that later
            // call still leaves the session accepted and printable.
            state = IPrepaidSession.EPrepaidSessionState.ss_3Accepted;
            // Ustalam formę płatności na potrzeby wydruków
            data.payment = IPrepaidSession.EPrepaidSessionPayment.sp_Cash;
            // Cash is the default; the first card or credit entry switches to card, e.g. [sp_Cash,
            // sp_Credit] gives sp_Card, while an empty array keeps sp_Cash.
            for (IPrepaidSession.EPrepaidSessionPayment payment : payments) {
                if (payment == IPrepaidSession.EPrepaidSessionPayment.sp_Card
                        || payment == IPrepaidSession.EPrepaidSessionPayment.sp_Credit) {
                    data.payment = IPrepaidSession.EPrepaidSessionPayment.sp_Card;
                    break;
                }
            }
            if (data.payment == IPrepaidSession.EPrepaidSessionPayment.sp_Card) {
                visualEditor.showMessage("\"Moje doładowania\" - zmiana kosztów dla transakcji kartą...");
                // Only for card payment, on the authorized transaction id with the fixed values 3
                // and 0; its result is not checked.
                service.epos.fun40ChangeTransactionPayModel(
                        data.productEntries.getSessionKey(),
                        data.prepaidAuthorization.getTransactionId(),
                        3,
                        TBillBirdUpperCommunication.EPayModel.pm_01Card,
                        0);
            }
        } catch (EPrepaidException e) {
            // EPrepaidException passes through unchanged; any other exception, including the
            // communication ones, is wrapped with its own message.
            throw e;
        } catch (Exception e) {
            throw new EPrepaidException(e.getMessage(), e);
        }
    }

    @Override
    public void printReceipts(IPrepaidVisualAcceptanceListener visualEditor) throws EPrepaidException {
        // Printing is only possible after acceptSession succeeded.
        if (state != IPrepaidSession.EPrepaidSessionState.ss_3Accepted) {
            throw new EPrepaidException("Operacja niedozwolona");
        }
        IPrepaidPrintableData receipt;
        boolean procced;

        visualEditor.showMessage("\"Moje doładowania\" - drukowanie pokwitowań...");
        // First pass builds the printable data with the flag false and prints with isClientCopy
        // false.
        do {
            // The printable data is rebuilt on each retry from the accepted authorization and the
            // current payment name.
            receipt = new TPrepaidPrintableData(
                    false,
                    data.prepaidAuthorization,
                    service.eposSession.cashierName,
                    service.eposSession.posNo,
                    service.eposSession.posTID,
                    service.shopInfo,
                    data.name,
                    data.getPaymentName());
            try {
                printPrepaid(receipt, visualEditor, false);
                procced = false;
            } catch (EPrepaidPrinterException e) {
                // Reached only after printPrepaid's own retries were declined; answering yes
                // repeats the whole pass.
                procced = visualEditor.getYesNo("Błąd podczas wydruku pokwitowania. Czy spróbować ponownie?");
                // When the operator gives up and the receipt carries a non-empty code, the code is
                // shown so it can be written down, and the operator must confirm with OK.
                if (!procced && receipt.getCode().length() != 0) {
                    // Mamy TeleKod i nie udało się go wydrukoważ. Potwierdzam jego ręczną zapisanie.
                    visualEditor.waitForOk("Uwaga!!! Nie udało się wydrukować TELEKODU!\n\nOdpisz TELEKOD: " + receipt.getCode());
                }
            }
        } while (procced);
        // Pauses between the two passes so the first printout can be torn off before the next one
        // starts.
        visualEditor.waitForOk("\"Moje doładowania\": Oderwij wydruk dla klienta");

        // Second pass uses the flag true for both the data and isClientCopy.
        do {
            receipt = new TPrepaidPrintableData(
                    true,
                    data.prepaidAuthorization,
                    service.eposSession.cashierName,
                    service.eposSession.posNo,
                    service.eposSession.posTID,
                    service.shopInfo,
                    data.name,
                    data.getPaymentName());
            try {
                printPrepaid(receipt, visualEditor, true);
                procced = false;
            } catch (EPrepaidPrinterException e) {
                // Declining here just ends the loop without the code prompt, and the method
                // returns normally even though this pass failed.
                procced = visualEditor.getYesNo("Błąd podczas wydruku pokwitowania. Czy spróbować ponownie?");
            }
        } while (procced);
    }

    @Override
    public void cancelSession() {
        // Makes no remote call; only local data is dropped.
        data.clear();
        state = IPrepaidSession.EPrepaidSessionState.ss_4Cancelled;
    }

    @Override
    public IPrepaidItem[] getPositions() {
        // The returned array holds the live data object, so later changes to it are visible
        // through the array.
        if (state == IPrepaidSession.EPrepaidSessionState.ss_2Active || state == IPrepaidSession.EPrepaidSessionState.ss_3Accepted) {
            return new IPrepaidItem[]{data};
        }
        return new IPrepaidItem[0];
    }

    @Override
    public IPrepaidSession.EPrepaidSessionState getState() {
        return state;
    }

    @Override
    public IPrepaidSession.EPrepaidSessionType getType() {
        return IPrepaidSession.EPrepaidSessionType.st_Prepaid;
    }

    @Override
    public INumber getTotalValue() {
        // Value is reported only once a prepared authorization exists (active or accepted);
        // otherwise zero.
        if (state == IPrepaidSession.EPrepaidSessionState.ss_2Active || state == IPrepaidSession.EPrepaidSessionState.ss_3Accepted) {
            return data.getValue();
        }
        return TNumbersFactory.ZERO;
    }

    @Override
    synchronized public IPrepaidItem.IPrepaidItemPrepaid[] addNextPrepaid(IPrepaidVisualEditorListener visualEditor, IPrepaidInput input) {
        try {
            visualEditor.lockEditor(true);
            visualEditor.barcodeReaderEnable(false);
            visualEditor.btnDisableAll();
            visualEditor.setMessage("Czekaj...");
            addNextPrepaidLogical(visualEditor, input);
            visualEditor.lockEditor(false);
            // On success the editor is unlocked and closed with the same single position that is
            // returned.
            visualEditor.closeEditor(new IPrepaidItem.IPrepaidItemPrepaid[]{data});
            return new IPrepaidItem.IPrepaidItemPrepaid[]{data};
        } catch (Throwable e) {
            // Any Throwable, including the operator cancelling an edit, is shown as an error and
            // null is returned; the state stays ss_1Initialized although data may be partly
            // filled.
            showErrrorAndDisable(visualEditor, new EPrepaidException(e.getMessage(), e));
            return null;
        }
    }

    /**
     * Removal is always refused, so once added a position leaves the session only through
     * cancelSession.
     */
    public void removeBill(String internalId) throws EPrepaidException {
        throw new EPrepaidException("Usunięcie rachunku niemożliwe");
    }

    @Override
    public void removePrepaid(String internalId) throws EPrepaidException {
        throw new EPrepaidException("Usunięcie prepaidu niemożliwe");
    }

    @Override
    public void finalize() {
        service.epos.closeConnection();
    }

    public void removeAllBills() throws EPrepaidException {
        throw new EPrepaidException("Nieprawidłowa operacja");
    }

    @Override
    public void removeAllPrepaids() throws EPrepaidException {
        throw new EPrepaidException("Nieprawidłowa operacja");
    }

    /**
     * Plain holder filled directly by the outer class; its getters expose it to callers as the
     * session's only item.
     */
    private class TPrepaidPosition implements IPrepaidItem.IPrepaidItemPrepaid {

        /**
         * The three answers are filled in order: entries when adding, the prepared authorization
         * after editing, the authorization in acceptSession.
         */
        TBillBirdUpperCommunication.IGetPrepaidProductEntriesAnswer productEntries = null;
        TBillBirdUpperCommunication.IPreparePrepaidAuthorizationAnswer preparedAuthorization = null;
        TBillBirdUpperCommunication.IPrepaidAuthorizationAnswer prepaidAuthorization = null;
        String barcode = "";
        String name = "";
        UdrIdentifier id = null;
        IPrepaidItem.EPrepaidItemType posType = null;
        IPrepaidSession.EPrepaidSessionPayment payment = null;

        void clear() {
            productEntries = null;
            preparedAuthorization = null;
            prepaidAuthorization = null;
            barcode = "";
            name = "";
            id = null;
            posType = null;
            payment = null;
        }

        @Override
        public String getBarcode() {
            return barcode;
        }

        @Override
        public String getProductName() {
            return name;
        }

        @Override
        public UdrIdentifier getId() {
            return id;
        }

        @Override
        public IPrepaidItem.EPrepaidItemType getType() {
            return posType;
        }

        @Override
        public INumber getValue() {
            // The prepared amount is divided by 100 to two decimals, e.g. 2500 gives 25.00; before
            // preparation the value is zero.
            if (preparedAuthorization != null) {
                return TNumbersFactory.createNumber(preparedAuthorization.getAmount()).divideStd(TNumbersFactory.HUNDRED, 2);
            }
            return TNumbersFactory.ZERO;
        }

        @Override
        public String getTransactionId() {
            // "-1" stands in until acceptSession stores an authorization.
            if (prepaidAuthorization == null) {
                return "-1";
            }
            return Integer.toString(prepaidAuthorization.getTransactionId());
        }

        @Override
        public IPrepaidSession.EPrepaidSessionPayment getPayment() {
            return payment;
        }

        private String getPaymentName() {
            // Null before acceptSession gives an empty name; card or credit give "Karta", every
            // other payment "Gotówka".
            if (payment == null) {
                return "";
            } else {
                switch (payment) {
                    case sp_Card:
                    case sp_Credit:
                        return "Karta";
                    default:
                        return "Gotówka";
                }
            }
        }
    }

    private void addNextPrepaidLogical(IPrepaidVisualEditorListener visualEditor, IPrepaidInput input)
            throws EPrepaidException, EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {
        // Without a logged-in epos session no terminal id or cashier name is available for the
        // lookup.
        if (service.eposSession == null) {
            throw new EPrepaidException("Operator nie jest zalogowany");
        }

        // The string constructor makes a copy and throws if the input returns null, which
        // addNextPrepaid reports as an error.
        data.barcode = new String(input.getProductBarcode());
        data.name = new String(input.getProductName());
        data.id = input.getProductId();
        data.posType = IPrepaidItem.EPrepaidItemType.sp_Prepaid;

        visualEditor.setMessage("Weryfikacja kodu doładowania. Czekaj...");
        // Looks up the product's entry definitions by its barcode, passing the terminal id,
        // cashier name and test mode and marking the barcode as keyboard input.
        data.productEntries = service.epos.fun26GetPrepaidProductEntries(
                service.eposSession.posTID,
                0,
                service.eposSession.cashierName,
                service.eposSession.testMode,
                0,
                input.getProductBarcode(),
                "",
                TBillBirdUpperCommunication.EBarcodeInputType.IT_KEYBOARD);
        // The state becomes active only after the prepared authorization is returned; any
        // exception before this leaves it ss_1Initialized.
        data.preparedAuthorization = editAndSendParameters(data.productEntries, visualEditor);
        state = IPrepaidSession.EPrepaidSessionState.ss_2Active;
    }

    // Edytuje parametry doładowania.
    // Zwraca iformacje o dokonaniu autoryzacji.
    // Operator ma ewentualną możliwość edycji parametrów doładowania.
    // Jeśli autoryzacja się nie powiodła i można ponownie edytować parametry,
    // następuje ponowna próba autoryzacji.
    private TBillBirdUpperCommunication.IPreparePrepaidAuthorizationAnswer editAndSendParameters(
            TBillBirdUpperCommunication.IGetPrepaidProductEntriesAnswer res,
            IPrepaidVisualEditorListener visualEditor)
            throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException, EPrepaidException {

        // Repeats edit and prepare until the server accepts the values, the operator cancels, or a
        // non-recoverable error is thrown.
        while (true) {
            // Edycja paramtrów doładowania
            boolean cancelled = !editPrepaidParams(res.getEntryDefinitions(), visualEditor);
            if (cancelled) {
                throw new EPrepaidException("Zrezygnowano z dalszej edycji");
            }
            try {
                visualEditor.setMessage("Weryfikacja wprowadzonych danych. Czekaj...");
                // The session key comes from data.productEntries, which addNextPrepaidLogical set
                // to the same object passed in as res.
                TBillBirdUpperCommunication.IPreparePrepaidAuthorizationAnswer preparedAuthorization
                        = service.epos.fun27PreparePrepaidAuthorization(
                                data.productEntries.getSessionKey(),
                                res.getProductCode(),
                                res.getEntryDefinitions().getEntryValuesString());
                return preparedAuthorization;
            } catch (EBillBirdProtocolException e) {
                // Only protocol error code 701 is retried: its epos message is passed to
                // setVerified on the entry definitions and the loop asks for the parameters again;
                // any other code propagates.
                if (e.getErrorCode() == 701) {
                    res.getEntryDefinitions().setVerified(e.getMessageEpos());
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Retries one printout until it succeeds or the operator declines, in which case the last
     * failure is wrapped in EPrepaidPrinterException.
     */
    private void printPrepaid(
            IPrepaidPrintableData aPrintableData,
            IPrepaidVisualAcceptanceListener aVisualEditor,
            boolean isClientCopy) throws EPrepaidPrinterException {

        boolean procced;
        do {
            // Reset before each attempt so a successful print ends the loop.
            procced = false;
            aVisualEditor.showMessage("Trwa wydruk pokwitowania...");
            try {
                service.printer.printPrepaid(aPrintableData, isClientCopy);
            } catch (Throwable t) {
                procced = aVisualEditor.getYesNo("Błąd podczas wydruku."
                        + "\n"
                        + t.getMessage() + "\n\nCzy powtórzyć próbę?");
                if (!procced) {
                    throw new EPrepaidPrinterException("Błąd podczas wydruku pokwitowania", t);
                }
            }
        } while (procced);
    }

    /**
     * Keeps a message visible for the given time; an interruption ends the pause early and is
     * otherwise ignored.
     */
    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Leaves the editor unlocked with only the close button active; pressing it closes the editor
     * with the error as its result.
     */
    private void showErrrorAndDisable(final IPrepaidVisualEditorListener visualEditor, final EPrepaidException error) {
        visualEditor.btnDisableAll();
        visualEditor.barcodeReaderEnable(false);
        visualEditor.setMessage("Błąd podczas transakcji!\n" + error.getMessage());
        visualEditor.lockEditor(false);
        visualEditor.btnEnable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                visualEditor.closeEditor(error);
            }
        });
    }

    // Edytuje poszczególne parametry doładowania.
    // Zwraca informację czy wprowadzono prawidłowe parametry.
    private boolean editPrepaidParams(TBillBirdParams params, IPrepaidVisualEditorListener visualEditor) {
        // Parameters whose isVerified is true are skipped; the first cancelled or invalid
        // parameter stops the loop.
        for (TBillBirdParam param : params) {
            if (!param.isVerified()) {
                if (!editPrepaidParam(param, visualEditor)) {
                    return false;
                }
            }
        }
        return true;
    }

    // Edytuje pojedynczy parametr dołdowania.
    // Zywraca informację czy wprowadzono prawidłowe dane.
    private boolean editPrepaidParam(TBillBirdParam param, IPrepaidVisualEditorListener visualEditor) {
        // Three cases: showAndEdit parameters are entered freely or picked from a list, showOnly
        // parameters are displayed, and any other parameter is left as is and counts as valid.
        TBillBirdParamBehavior behavior = param.getBehavior();
        INumber hundred = TNumbersFactory.HUNDRED;
        if (behavior.showAndEdit()) {
            // An empty list of allowed values means free entry; otherwise the operator picks from
            // the list.
            if (param.getAllowableValues().length == 0) {
                boolean isNumber = param.getType() == TBillBirdParam.EDataType.N_Integer
                        || param.getType() == TBillBirdParam.EDataType.M_Value;
                boolean isPassword = behavior.editAsPassword();
                boolean mustConfirm = behavior.verifyEdition();
                // Limits are kept in hundredths and shown in units, also for integers, e.g.
                // minValue 500 gives 5.00 and maxValue 10000 gives 100.00.
                INumber minVal = TNumbersFactory.createNumber(param.getMinValue()).divideStd(hundred, 2);
                INumber maxVal = TNumbersFactory.createNumber(param.getMaxValue()).divideStd(hundred, 2);
                // Integers are entered without decimals, money values with two.
                int precision = param.getType() == TBillBirdParam.EDataType.N_Integer ? 0 : 2;
                IPrepaidVisualEditorListener.IEditAnswer answer = editValue(param.getLabel(), isPassword, mustConfirm, isNumber, precision, minVal, maxVal, visualEditor);
                if (answer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
                    return false;
                }
                if (isNumber) {
                    // Numbers are stored back in hundredths with no decimals, e.g. 12.34 becomes
                    // "1234" and an integer 7 becomes "700".
                    param.setValue(answer.getAsNumber().multiply(TNumbersFactory.HUNDRED).toStringFormatted("0"));
                } else {
                    param.setValue(answer.getAsText());
                }
            } else {
                IPrepaidVisualEditorListener.IEditAnswer answer;
                answer = visualEditor.selectItem(
                        "Wybierz \"" + param.getLabel() + "\"\n\n"
                        + "Naciśnij jeden z poniższych klawiszy",
                        param.getAllowableValues());
                if (answer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
                    return false;
                }
                // A chosen money value is converted to hundredths, e.g. "20" gives "2000"; text
                // that is not a number is treated like a cancel.
                if (param.getType() == TBillBirdParam.EDataType.M_Value) {
                    try {
                        long val = TNumbersFactory.createNumber(answer.getAsText()).multiply(TNumbersFactory.HUNDRED).asInt();
                        param.setValue(String.valueOf(val));
                    } catch (NumberFormatException e) {
                        return false;
                    }
                } else {
                    param.setValue(answer.getAsText());
                }

            }
        } else if (behavior.showOnly()) {
            // Shows the default value and waits for OK; the parameter value is not changed.
            visualEditor.setMessage(param.getLabel() + ":   " + param.getDefaultValue() + "\n\n\nNaciśnij [OK]");
            visualEditor.waitForOk();
        }
        return true;
    }

    // Zwraca poprawną wartość parametru.
    // Weryfikuje przedział wartości parametru.
    // Jeśli wpowadzona wartość jest spoza tego przedziału,
    //    proces ponawia się, w razie powodzenia zwracana jest wprowadzona wateość
    private IPrepaidVisualEditorListener.IEditAnswer editValue(
            String label,
            boolean isPassword,
            boolean mustConfirm,
            boolean isNumber,
            int precision,
            INumber minVal,
            INumber maxVal,
            IPrepaidVisualEditorListener visualEditor) {

        // The range text is built once and reused in every prompt and error message.
        String min = minVal.toStringFormattedNoTrailingZeros(precision);
        String max = maxVal.toStringFormattedNoTrailingZeros(precision);
        String range = String.format("%s do %s", min, max);
        IPrepaidVisualEditorListener.IEditAnswer answer;
        while (true) {
            // Pyatnie o wartość
            if (isNumber) {
                answer = visualEditor.getAnswerNumber(
                        "Wprowadź wartość:    " + label
                        + "\n\n"
                        + "Wartość powinna mieścić się w zakresie " + range,
                        isPassword);
                // Only OK answers are range-checked; a value outside the limits shows the error
                // for two seconds and asks again from the start.
                if (answer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.OK) {
                    if (!isBetween(answer.getAsNumber(), minVal, maxVal)) {
                        visualEditor.setMessage("Podana wartość jest spoza zakresu " + range);
                        sleep(2000);
                        // Niepoprawna wartość
                        continue;
                    }
                }
            } else {
                answer = visualEditor.getAnswerText(
                        "Wprowadź:    " + label, isPassword);
            }
            // A cancel on the first entry leaves the loop and returns that cancel answer.
            if (answer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
                // Operator zrezygnował z dalszej edycji
                break;
            }
            // Without confirmation the first, already range-checked answer is returned.
            if (!mustConfirm) {
                // Wartość nie wymaga potwierdzenia
                // i mieści się w zakresie
                break;
            }
            // Pytamy o wartość drugi raz
            IPrepaidVisualEditorListener.IEditAnswer confirmation;
            if (isNumber) {
                confirmation = visualEditor.getAnswerNumber(
                        "Wprowadź jeszcze raz wartość:    " + label,
                        isPassword);
            } else {
                confirmation = visualEditor.getAnswerText(
                        "Wprowadź jeszcze raz:    " + label,
                        isPassword);
            }
            // A cancel during confirmation is returned directly, so the caller sees CANCEL.
            if (confirmation.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
                // Operator zrezygnował z dalszej edycji
                return confirmation;
            }
            // The confirmation itself is not range-checked; it must match the first entry, numbers
            // by compareTo and text by exact string comparison.
            if (isNumber) {
                if ((answer.getAsNumber().compareTo(confirmation.getAsNumber())) == 0) {
                    // Wartość potwierdzona
                    return confirmation;
                }
            } else {
                if ((answer.getAsText().compareTo(confirmation.getAsText())) == 0) {
                    // token potwierdzony
                    return confirmation;
                }
            }
            // On a mismatch both entries are discarded and the operator starts again with the
            // first one.
            visualEditor.setMessage("Wprowadzone wartości nie są identyczne.\n\nSpróbuj ponownie.");
            sleep(2000);
            // Błąd potwierdzenia, pytamy po kolejne wartość
        }
        // Reached only through the break statements above.
        return answer;
    }

    // Sprawdza czy liczba p jest zawarta pomiędzy c i d włącznie
    private boolean isBetween(INumber p, INumber c, INumber d) {
        // Bounds are inclusive: with c 5.00 and d 100.00, p 5.00 passes, while p 100.01 fails
        // because d minus p is negative.
        INumber test = p.subtract(c);
        if (test.signum() == -1) {
            return false;
        }
        test = d.subtract(p);
        if (test.signum() == -1) {
            return false;
        }
        return true;
    }
}
