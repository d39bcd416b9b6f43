/*
 * Sells one prepaid product through the Billbird service as a session that moves from
 * ss_1Initialized to ss_2Active and then to ss_3Accepted, or to ss_4Cancelled. addNextPrepaid asks
 * the server for the product's entry definitions with fun26. It lets the operator fill them in the
 * visual editor and repeats fun27 until the server accepts them. acceptSession then authorizes
 * with fun23, closes the transaction set with fun12 and, for a card payment, changes the pay model
 * with fun40; printReceipts prints an operator copy and a client copy. Every server answer is kept
 * in the single inner position, which is also the only item the session reports.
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
 * Ta klasa implementuje sesję ze sprzedażą prepaidu - literalnie sprzedaż kart
 * prepaid.
 */
class TPrepaidSessionPrepaid implements IPrepaidSession {

    /**
     * Serwis Billbird.
     */
    final private TPrepaidServiceBillbird service;

    /**
     * nasz jedyny prepaid
     */
    final private TPrepaidPosition data;

    /**
     * Bieżący stan sesji.
     */
    private EPrepaidSessionState state = EPrepaidSessionState.ss_1Initialized;

    /**
     * The position starts empty and the state starts at ss_1Initialized from its field
     * initializer.
     */
    TPrepaidSessionPrepaid(TPrepaidServiceBillbird service) {
        this.service = service;
        data = new TPrepaidPosition();
    }

    @Override
    public IPrepaidService getService() {
        return service;
    }

    /*
     * Nie; nie pozwalamy.
     */
    @Override
    public boolean isBillAllowed() {
        // Bills are refused in every state of this session type.
        return false;
    }

    @Override
    public boolean isPrepaidAllowed() {

        // Only a fresh session takes a prepaid; once a product is added, accepted or cancelled
        // this returns false, so a session holds at most one prepaid.
        switch (state) {
            default:
                return false;
            case ss_1Initialized:
                return true;
        }
    }

    /**
     * Dodawanie rachunku nie jest obsługiwane - wyświetlamy komunikat
     * o niemożliwości.
     */
    @Override
    public IPrepaidItem.IPrepaidItemBill[] addNextBill(IPrepaidVisualEditorListener visualEditor) {
        // The editor is left in error mode, where the operator can only press Close, and the
        // caller gets null instead of bill items.
        showErrrorAndDisable(visualEditor, new EPrepaidException("Operacja niedozwolona"));
        return null;
    }

    /**
     * Potwierdź zakończenie sesji poprzez autoryzację i zamknięcie
     * transakcji prepaid.<br>
     *
     * @param acceptanceListener listener wizualnej akceptacji płatności
     * @param totalClientDue całkowita należność dla klienta
     * @param payment forma płatności
     * @throws {@link  EPrepaidException }
     */
    @Override
    public void acceptSession(IPrepaidVisualAcceptanceListener acceptanceListener, int totalClientDue, IPrepaidSession.EPrepaidSessionPayment payment) throws EPrepaidException {

        // Sprawdzamy stan sesji. Możemy ją akceptować 
        // tylko w stanie ss_2Active
        if (state != EPrepaidSessionState.ss_2Active) {
            // Reaching ss_2Active requires a successful addNextPrepaid, so ans26 and ans27 are set
            // whenever the code below runs.
            throw new EPrepaidException("Operacja niedozwolona - brak pozycji prepaid");
        }

        try {
            // 1. Autoryzacja prepaidu (985 - kod waluty PLN).
            acceptanceListener.showMessage("\"Moje doładowania\" - akceptacja...");
            // The authorization uses the session key and product code from the fun26 answer. Its
            // answer is stored because closing, the card change, the receipts and getTransactionId
            // all read from ans23.
            data.ans23 = service.epos.fun23PrepaidAuthorization(data.ans26.getSessionKey(), data.ans26.getProductCode(), 985);

            // 2. Zamknij transakcje
            acceptanceListener.showMessage("\"Moje doładowania\" - zamykanie transakcji...");
            // The set is closed with the cash payment form whatever payment was chosen; a card
            // payment is recorded afterwards in step 4. A false result means the server did not
            // store the bill.
            boolean billIsStored = service.epos.fun12TransactionSetClose(data.ans26.getSessionKey(),
                    data.ans23.getTransactionSetId(), TBillBirdUpperCommunication.EPaymentForm.PF_CASH);
            if (!billIsStored) {
                throw new EPrepaidException("Serwer odmówił akceptacji transakcji");
            }

            // 3. Ustawiamy stan jako zaakceptowana.
            state = EPrepaidSessionState.ss_3Accepted;
            // The state is already ss_3Accepted before the card step. If fun40 fails, its
            // exception reaches the caller but the session stays accepted and printReceipts is
            // still allowed. The payment is kept so receipts can print its name.
            data.payment = payment;

            // 4. Jeśli karta - ustawiamy koszty i typ płatności kartą.
            if (payment == EPrepaidSessionPayment.sp_Card) {
                acceptanceListener.showMessage("\"Moje doładowania\" - zmiana kosztów dla transakcji kartą...");
                // The card change uses the transaction id from the authorization answer; the other
                // arguments are fixed values.
                service.epos.fun40ChangeTransactionPayModel(data.ans26.getSessionKey(), data.ans23.getTransactionId(), 3, TBillBirdUpperCommunication.EPayModel.pm_01Card, 0);
            }
        } catch (EPrepaidException e) {
            // An EPrepaidException passes through unchanged. Any other exception is wrapped,
            // keeping its message and the original as cause.
            throw e;
        } catch (Exception e) {
            throw new EPrepaidException(e.getMessage(), e);
        }
    }

    /**
     * Drukuj pokwitowania zakończenia transakcji.<br>
     *
     * @param acceptanceListener listener wizualnej akceptacji płatności
     */
    @Override
    public void printReceipts(IPrepaidVisualAcceptanceListener acceptanceListener) throws EPrepaidException {

        // Printing is allowed only after acceptSession has succeeded; a cancelled session fails
        // here too.
        if (state != EPrepaidSessionState.ss_3Accepted) {
            throw new EPrepaidException("Operacja niedozwolona");
        }

        // Teraz - drukowanie pokwitowań.
        boolean retry;

        // 1. Pierwszy wydruk pokwitowania.
        acceptanceListener.showMessage("\"Moje doładowania\" - drukowanie pokwitowań...");
        // printPrepaid already repeats until the operator refuses, and only then throws. This loop
        // asks once more whether to start over, so a failed print can be retried at two levels.
        int retryCount = 0;
        do {
            // The printable data is rebuilt on every attempt from ans23, the cashier and POS data
            // of the logged-in epos session, the shop info, the product name and the payment name;
            // false marks this as the first, non-client copy.
            TPrepaidPrintableData prepaidPrintable = new TPrepaidPrintableData(
                    false,
                    data.ans23,
                    service.eposSession.cashierName,
                    service.eposSession.posNo,
                    service.eposSession.posTID,
                    service.shopInfo,
                    data.name,
                    data.getPaymentName());

            try {
                printPrepaid(prepaidPrintable, acceptanceListener, false);
                retry = false;
            } catch (EPrepaidPrinterException e) {
                retry = acceptanceListener.getYesNo("Błąd podczas wydruku pokwitowania. Czy spróbować ponownie?");

                // When the operator gives up and the receipt carries a code, the code is shown so
                // it can be copied by hand. The method then goes on to the second copy even though
                // the first one failed.
                if (!retry && prepaidPrintable.getCode().length() != 0) {
                    acceptanceListener.waitForOk("Uwaga!!! Nie udało się wydrukować TELEKODU!\n\nOdpisz TELEKOD: " + prepaidPrintable.getCode());
                }
            }
        } while (retry);

        // 2. Drugi wydruk pokwitowania.
        acceptanceListener.waitForOk("\"Moje doładowania\": Oderwij wydruk dla klienta");
        retryCount = 0;
        do {

            // The client copy passes true both to the printable data and to printPrepaid. If the
            // operator gives up here, the method returns normally without a code warning.
            TPrepaidPrintableData prepaidPrintable = new TPrepaidPrintableData(
                    true,
                    data.ans23,
                    service.eposSession.cashierName,
                    service.eposSession.posNo,
                    service.eposSession.posTID,
                    service.shopInfo,
                    data.name,
                    data.getPaymentName());

            try {
                printPrepaid(prepaidPrintable, acceptanceListener, true);
                retry = false;
            } catch (EPrepaidPrinterException e) {
                retry = acceptanceListener.getYesNo("Błąd podczas wydruku pokwitowania. Czy spróbować ponownie?");
            }
        } while (retry);
    }

    /**
     * Anuluj transakcję, uwolnij zasoby.
     */
    @Override
    public void cancelSession() {
        // Cancel works from any state without contacting the server. Afterwards getPositions
        // returns an empty array, getTotalValue returns ZERO and isPrepaidAllowed returns false.
        data.clear();
        state = EPrepaidSessionState.ss_4Cancelled;
    }

    /**
     * Pobierz wszystkie pozycje bieżącej sesji.
     */
    @Override
    public IPrepaidItem[] getPositions() {

        // The position is reported only while it holds data from a successful add; in any other
        // state an empty array is returned rather than null.
        if (state != EPrepaidSessionState.ss_2Active && state != EPrepaidSessionState.ss_3Accepted) {
            return new IPrepaidItem[0];
        }

        // The array holds the session's own position object, so later changes to it are visible to
        // the caller.
        return new IPrepaidItem[]{data};
    }

    @Override
    public EPrepaidSessionState getState() {
        return state;
    }

    @Override
    public EPrepaidSessionType getType() {
        return EPrepaidSessionType.st_Prepaid;
    }

    @Override
    public INumber getTotalValue() {
        // Outside the two states that hold a position the total is ZERO, even if some fields were
        // filled by a failed add.
        if (state == EPrepaidSessionState.ss_2Active || state == EPrepaidSessionState.ss_3Accepted) {
            return data.getValue();
        }

        return TNumbersFactory.ZERO;
    }

    /**
     * Rozpocznij dodawanie nowego prepaidu w edytorze wizualnym.<br>
     *
     * @return dodana pozycja prepaid albo null w razie błędu
     */
    @Override
    public synchronized IPrepaidItem.IPrepaidItemPrepaid addNextPrepaid(IPrepaidVisualEditorListener visualEditor, IPrepaidInput productCode) {
        // The method is synchronized on the session, so concurrent calls of it take turns on the
        // shared position.
        try {
            // 1. Blokuj edytor i wyłącz czytnik kodów na potrzeby pobierania kodu prepaidu i wprowadzania menu.
            visualEditor.lockEditor(true);
            visualEditor.barcodeReaderEnable(false);
            visualEditor.btnDisableAll();
            visualEditor.setMessage("Czekaj...");

            // Any failure, including the operator cancelling (thrown as EPrepaidException), lands
            // in the catch. The state then stays as it was.
            addNextPrepaidLogical(visualEditor, productCode);

            // 2. Skoro mamy parametry, odblokowujemy edytor.
            visualEditor.lockEditor(false);

            // 3. Zamykamy edytor
            visualEditor.closeEditor(data);
            // The editor is closed with the position itself, and the same object is returned.
            return data;
        } catch (Throwable e) {
            // Błąd dowolnego z powyższych wywołań.
            showErrrorAndDisable(visualEditor, new EPrepaidException(e.getMessage(), e));
            return null;
        }
    }

    private void addNextPrepaidLogical(IPrepaidVisualEditorListener visualEditor, IPrepaidInput productCode) throws EPrepaidException, EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException {

        // jak nie ma zalogowanego, wyjdź z błędem
        if (service.eposSession == null) {
            // The logged-in epos session supplies the POS TID, cashier name and test mode for
            // fun26, and later the receipt data.
            throw new EPrepaidException("Operator nie jest zalogowany");
        }

        // 1. wstawiamy barkod do pozycji
        data.barcode = new String(productCode.getProductBarcode());
        data.name = new String(productCode.getProductName());

        // 2. wstawiamy ID do pozycji
        data.id = productCode.getProductId();
        data.posType = IPrepaidItem.EPrepaidItemType.sp_Prepaid;

        // 3. wysyłamy do billbirda, żeby wyciągnąć parametry
        visualEditor.setMessage("Weryfikacja kodu doładowania. Czekaj...");

        // The barcode is sent as keyboard input with the other arguments fixed. The answer gives
        // the session key, product code and entry definitions that the later calls use.
        data.ans26 = service.epos.fun26GetPrepaidProductEntries(
                service.eposSession.posTID,
                0,
                service.eposSession.cashierName,
                service.eposSession.testMode,
                0,
                productCode.getProductBarcode(),
                "",
                TBillBirdUpperCommunication.EBarcodeInputType.IT_KEYBOARD);

        // od razu sprawdzamy parametry
        data.ans27 = editAndSendParameters(data.ans26, visualEditor);
        // The state becomes ss_2Active only after fun27 has accepted the entries, which
        // acceptSession and getTotalValue rely on.
        state = EPrepaidSessionState.ss_2Active;

    }

    private TBillBirdUpperCommunication.IPreparePrepaidAuthorizationAnswer editAndSendParameters(
            TBillBirdUpperCommunication.IGetPrepaidProductEntriesAnswer productEntries,
            IPrepaidVisualEditorListener visualEditor) throws EBillBirdCommunicationException, EBillBirdSystemException, EBillBirdProtocolException, EPrepaidException {

        // The loop ends only when the server accepts the entries or something is thrown:
        // EPrepaidException on an operator cancel, or any protocol error other than 701.
        while (true) {
            if (!editPrepaidParams(productEntries.getEntryDefinitions(), visualEditor)) {
                throw new EPrepaidException("Zrezygnowano z dalszej edycji");
            }

            try {
                visualEditor.setMessage("Weryfikacja wprowadzonych danych. Czekaj...");

                // The values string is built from the same definitions the operator just edited.
                // When called from addNextPrepaidLogical, productEntries is data.ans26, so the key
                // and product code come from one answer.
                return service.epos.fun27PreparePrepaidAuthorization(
                        data.ans26.getSessionKey(), // klucz sesji
                        productEntries.getProductCode(), // zwrócony numer produktu

                        // parametry - wartości wprowadzone przez użytkownika
                        productEntries.getEntryDefinitions().getEntryValuesString());

            } catch (EBillBirdProtocolException e) {
                // 701 - serwer odrzucił część parametrów; edytujemy ponownie niezweryfikowane
                if (e.getErrorCode() == 701) {
                    // The server's message goes to setVerified, which updates the flags
                    // editPrepaidParams checks on the next pass.
                    productEntries.getEntryDefinitions().setVerified(e.getMessageEpos());
                    continue;
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * The method returns on the first successful print. On any Throwable it shows the message and
     * asks; answering No turns the failure into EPrepaidPrinterException, the only exception it
     * throws.
     */
    private void printPrepaid(
            IPrepaidPrintableData prepaidPrintable,
            IPrepaidVisualAcceptanceListener visualAcceptance,
            boolean clientCopy) throws EPrepaidPrinterException {
        // Ponawiamy wydruk, dopóki użytkownik się na to zgadza.

        while (true) {
            visualAcceptance.showMessage("Trwa wydruk pokwitowania...");
            try {
                service.printer.printPrepaid(prepaidPrintable, clientCopy);
                return;
            } catch (Throwable e) {
                if (!visualAcceptance.getYesNo("Błąd podczas wydruku.\n" + e.getMessage() + "\n\nCzy powtórzyć próbę?")) {
                    throw new EPrepaidPrinterException("Błąd podczas wydruku pokwitowania", e);
                }
            }
        }
    }

    /**
     * Uśpij watek.
     * Metoda pomocnicza, wyciagnięta, żeby nie zaśmiecać
     * kodu.
     */
    private void sleep(long msec) {
        // Used by editValue to keep a message on screen for two seconds; an interrupt only
        // shortens the pause.
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            // Nic - przerwano sen - jedziemy dalej.
        }
    }

    /**
     * Pokaż komunikat o błędzie i wyłącz edytor
     * wizualny.<br>
     */
    private void showErrrorAndDisable(
            final IPrepaidVisualEditorListener visualEditor,
            final EPrepaidException e) {
        // Every button and the barcode reader are disabled, the error text is shown and the editor
        // is unlocked. Only Close is then enabled, and pressing it closes the editor with the
        // exception instead of a position.
        visualEditor.btnDisableAll();
        visualEditor.barcodeReaderEnable(false);
        visualEditor.setMessage("Błąd podczas transakcji!\n" + e.getMessage());
        visualEditor.lockEditor(false);
        visualEditor.btnEnable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE, new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                visualEditor.closeEditor(e);
            }
        });
    }

    /**
     * Edytuj dla prepaidu parametry.
     *
     * @param tBillBirdParams parametry getPrepaidProductEntries
     * @param visualEditor listener wizualnej edycji
     * @return false jeśli rezygnacja z edycji, true w przeciwnym
     * przypadku
     *
     */    
    private boolean editPrepaidParams(TBillBirdParams tBillBirdParams, IPrepaidVisualEditorListener visualEditor) {
        // The label targets the only loop, so the labelled continue acts as a plain continue. An
        // empty list returns true, and the first cancelled parameter stops the loop, leaving later
        // ones unedited.
        numbers:
        for (TBillBirdParam param : tBillBirdParams) {
            // Parametry już zweryfikowane (np. po błędzie 701) pomijamy
            if (param.isVerified()) {
                continue numbers;
            }

            /* tu przypadek kiedy potrzebna edycja */
            if (!editPrepaidParam(param, visualEditor)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Edytuj pojedynczy parametr.
     *
     * @param param parametr w strukturze
     * @param visualEditor listener edycji wizualnej.
     * @return true jeśli zatwierdzono, false jeśli rezygnacja
     * z edycji
     */
    private boolean editPrepaidParam(TBillBirdParam param, IPrepaidVisualEditorListener visualEditor) {

        // pobierz 'zachowania', czyli efekty itp.:
        TBillBirdParamBehavior behaviour = param.getBehavior();

        // Domyślnie stukrotnie mniejsze.
        INumber shrink = TNumbersFactory.HUNDRED;

        // Server limits and values are in hundredths. For example, min 500 and max 20000 appear as
        // 5.00 and 200.00, and a numeric entry of 25.50 is sent back as 2550. N_Integer is scaled
        // the same way but edited with no fraction digits. A parameter that is neither edited nor
        // shown is left unchanged and counts as accepted.
        if (behaviour.showAndEdit()) {

            // edycja GUI
            if (param.getAllowableValues().length == 0) {

                // Only N_Integer and M_Value get number input and a range check; every other type
                // is edited as text.
                boolean numeric = (param.getType() == TBillBirdParam.EDataType.N_Integer) || (param.getType() == TBillBirdParam.EDataType.M_Value);
                boolean editAsPassword = behaviour.editAsPassword();
                boolean editVerification = behaviour.verifyEdition();
                INumber minValue = TNumbersFactory.createNumber(param.getMinValue()).divideStd(shrink, 2);
                INumber maxValue = TNumbersFactory.createNumber(param.getMaxValue()).divideStd(shrink, 2);
                int numFractionDigits = param.getType() == TBillBirdParam.EDataType.N_Integer ? 0 : 2;

                IPrepaidVisualEditorListener.IEditAnswer pair = editValue(
                        param.getLabel(),
                        editAsPassword,
                        editVerification,
                        numeric,
                        numFractionDigits,
                        minValue,
                        maxValue,
                        visualEditor);

                // jeśli użytkownik rezygnuje
                if (pair.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
                    return false;
                }

                // w przeciwnym wypadku bierzemy pod uwagę jako 'answer' jego wartość
                if (numeric) {
                    param.setValue(pair.getAsNumber().multiply(TNumbersFactory.HUNDRED).toStringFormatted("0"));
                } else {
                    param.setValue(pair.getAsText());
                }

            } else {

                // jakieś allowable values są, to edytor zwraca strings
                IPrepaidVisualEditorListener.IEditAnswer pair = visualEditor.selectItem(
                        "Wybierz \"" + param.getLabel() + "\"\n\nNaciśnij jeden z poniższych klawiszy",
                        param.getAllowableValues());

                if (pair.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
                    return false;
                }

                // jeśli podali nam wartość w formacie 4.00,
                // należy ją przekształcić do groszy
                if (param.getType() == TBillBirdParam.EDataType.M_Value) {
                    // A chosen text that cannot be parsed as a number ends the edit as if the
                    // operator had cancelled, without asking again.
                    try {
                        String mValue = String.valueOf(TNumbersFactory.createNumber(pair.getAsText()).multiply(TNumbersFactory.HUNDRED).asInt());
                        param.setValue(mValue);
                    } catch (NumberFormatException e) {
                        return false;
                    }
                } else {
                    param.setValue(pair.getAsText());
                }
            }

        } else if (behaviour.showOnly()) {

            // parametr tylko do wyświetlenia
            visualEditor.setMessage(param.getLabel() + ":   " + param.getDefaultValue() + "\n\n\nNaciśnij [OK]");
            // A show-only parameter displays its label and default value and waits for OK; its
            // value is not set.
            visualEditor.waitForOk();

        }

        return true;
    }

    /**
     * Edytuj pojedynczą wartość.
     *
     * @param label label
     * @param isPassword czy hasło
     * @param withVerification wymagana weryfikacja
     * @param numeric czy numeryczna, dla wewnętrznej obsługi
     * @param fractionDigits liczba miejsc po przecinku
     * @param minValue minimalna wartość
     * @param maxValue maksymalna wartość
     * @param visualEditor edytor wizualny
     */
    private IPrepaidVisualEditorListener.IEditAnswer editValue(final String label, final boolean isPassword, final boolean withVerification, final boolean numeric, final int fractionDigits, final INumber minValue, final INumber maxValue, final IPrepaidVisualEditorListener visualEditor) {
        // The range text uses the field's fraction digits without trailing zeros; for example,
        // 5.00 to 200.00 with two digits is shown as "5 do 200".
        final String strMinValue = minValue.toStringFormattedNoTrailingZeros(fractionDigits);
        final String strMaxValue = maxValue.toStringFormattedNoTrailingZeros(fractionDigits);
        final String strRangeOfValue = String.format("%s do %s", strMinValue, strMaxValue);

        IPrepaidVisualEditorListener.IEditAnswer editAnswerNumber;

        loop:
        while (true) {

            if (numeric) {
                editAnswerNumber = visualEditor.getAnswerNumber(
                        "Wprowadź wartość:    " + label
                        + "\n\nWartość powinna mieścić się w zakresie " + strRangeOfValue,
                        isPassword);

                // Only an OK answer is range-checked; a cancel skips the check and is returned
                // below. The range is inclusive, and an out-of-range entry shows a message for two
                // seconds and asks again.
                if (editAnswerNumber.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.OK
                        && !isBetween(editAnswerNumber.getAsNumber(), minValue, maxValue)) {
                    visualEditor.setMessage("Podana wartość jest spoza zakresu " + strRangeOfValue);
                    sleep(2000);
                    continue loop;
                }
            } else {
                editAnswerNumber = visualEditor.getAnswerText("Wprowadź:    " + label, isPassword);
            }

            if (editAnswerNumber.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
                return editAnswerNumber;
            }

            // When verification is required the value must be typed a second time. A cancel at
            // either prompt returns that cancel answer at once.
            if (!withVerification) {
                // jeśli nie ma wymagań co do
                // wprowadzenia drugi raz, czyli weryfikacji
                return editAnswerNumber;
            }

            IPrepaidVisualEditorListener.IEditAnswer editAnswerVerification;
            if (numeric) {
                editAnswerVerification = visualEditor.getAnswerNumber(
                        "Wprowadź jeszcze raz wartość:    " + label, isPassword);
            } else {
                editAnswerVerification = visualEditor.getAnswerText(
                        "Wprowadź jeszcze raz:    " + label, isPassword);
            }

            if (editAnswerVerification.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
                return editAnswerVerification;
            }

            if (numeric) {
                // Numbers are compared with compareTo and text must match exactly. On a match the
                // second answer is returned; on a mismatch the message is shown, then the loop
                // starts again from the first entry.
                if (editAnswerNumber.getAsNumber().compareTo(editAnswerVerification.getAsNumber()) == 0) {
                    return editAnswerVerification;
                }
            } else {
                if (editAnswerNumber.getAsText().compareTo(editAnswerVerification.getAsText()) == 0) {
                    return editAnswerVerification;
                }
            }
            visualEditor.setMessage("Wprowadzone wartości nie są identyczne."
                    + "\n\nSpróbuj ponownie.");
            sleep(2000);
        }
    }

    /**
     * Sprawdź czy liczba mieści się pomiędzy wartościami min i max, czyli czy jest >= min i <= max.
     */
    private boolean isBetween(INumber number, INumber min, INumber max) {
        // Both ends are inclusive: a difference of zero has signum 0, not -1. For example, 5 with
        // min 5 and max 200 passes, while 4.99 gives -0.01 and fails.
        if (number.subtract(min).signum() == -1) {
            return false;
        }
        if (max.subtract(number).signum() == -1) {
            return false;
        }
        return true;
    }

    /* Nie zastosowane */
    @Override
    public void removeBill(String barcodeNumber) throws EPrepaidException {
        // Removing single items is never supported; each of these methods always throws.
        throw new EPrepaidException("Usunięcie rachunku niemożliwe");
    }

    @Override
    public void removePrepaid(String barcodeNumber) throws EPrepaidException {
        throw new EPrepaidException("Usunięcie prepaidu niemożliwe");
    }

    @Override
    public void finalize() {
        // When the garbage collector finalizes the session, the connection held by the service's
        // epos object is closed.
        service.epos.closeConnection();
    }

    @Override
    public void removeAllBills() throws EPrepaidException {
        throw new EPrepaidException("Nieprawidłowa operacja");

    }

    @Override
    public void removeAllPrepaids() throws EPrepaidException {
        throw new EPrepaidException("Nieprawidłowa operacja");

    }

    /**
     * Jedyna pozycja sesji TPrepaidSessionPrepaid.
     */    
    private class TPrepaidPosition implements IPrepaidItem.IPrepaidItemPrepaid {

        // Odpowiedzi serwera i dane pozycji.
        TBillBirdUpperCommunication.IGetPrepaidProductEntriesAnswer ans26 = null;
        /**
         * These are filled in order: ans26 by fun26, ans27 by fun27 and ans23 by fun23, all in the
         * outer class; payment is set in acceptSession.
         */
        TBillBirdUpperCommunication.IPreparePrepaidAuthorizationAnswer ans27 = null;
        TBillBirdUpperCommunication.IPrepaidAuthorizationAnswer ans23 = null;
        String barcode = "";
        String name = "";
        UdrIdentifier id = null;
        IPrepaidItem.EPrepaidItemType posType = null;
        EPrepaidSessionPayment payment = null;

        /**
         * Wyczyść pozycję.
         */
        void clear() {
            ans26 = null;
            ans27 = null;
            ans23 = null;
            barcode = "";
            name = "";
            id = null;
            this.posType = null;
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
            // The fun27 amount is in hundredths; for example, 2550 gives 25.50, and before fun27
            // the value is ZERO.
            if (ans27 == null) {
                return TNumbersFactory.ZERO;
            } else {
                return TNumbersFactory.createNumber(ans27.getAmount()).divideStd(TNumbersFactory.HUNDRED, 2);
            }
        }

        @Override
        public int getTransactionId() {
            // -1 means no authorization has been made yet, for example before acceptSession or
            // after cancel.
            if (ans23 == null) {
                return -1;
            }

            return ans23.getTransactionId();
        }

        @Override
        public IPrepaidSession.EPrepaidSessionPayment getPayment() {
            return payment;
        }

        /*
         * Zwraca nazwę formy płatności.
         */
        private String getPaymentName() {
            // Turns the payment into the receipt label: null gives an empty string, sp_Card and
            // sp_Other have names, and any other value prints "???".
            if (payment == null) {
                return "";
            }

            switch (payment) {
                default:
                    return "???";
                case sp_Card:
                    return "Karta";
                case sp_Other:
                    return "Gotówka";
            }

        }

    }
}
