/*
 * Holds at most one PayUp prepaid purchase for a sale. addNextPrepaid picks a product, either from
 * the parsed product name or from a list the user chooses, buys it through the shared
 * communication client and keeps the result as the single item in state ss_2Active. acceptSession
 * moves to ss_3Accepted, which printReceipts requires before printing an original and a copy. The
 * cancel and remove calls reverse the purchase on the server and return the session to
 * ss_1Initialized. The product list is fetched at most once per session and then reused.
 */
package pl.com.galnolix.prepaid.devices.payup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IPrepaidInput;
import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener;
import pl.com.galnolix.prepaid.devices.payup.client.ProductType;
import pl.com.galnolix.prepaid.devices.payup.client.ProductTypeInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sesja systemu prepaid PayUp. System działa w oparciu o architekmurę
 * klient-serwer. Wymiana danych odbywa się za pomocą web service'u.
 *
 */
public class TPayUpSession implements IPrepaidSession.IPrepaidSessionPrepaid {

    private final TPayUpService service;
    /**
     * Cached product list; null until the first purchase that has to ask the user.
     */
    private List<ProductTypeInfo> productList = null;
    /**
     * The one purchased item, or null when nothing has been bought or after a successful reversal.
     */
    private TPayUpPrepaidItem prepaid = null;
    /**
     * While this is null, addNextPrepaid sends the request id "0"; otherwise it sends a random
     * UUID.
     */
    private String lastRequestID = null;
    private IPrepaidSession.EPrepaidSessionState state = IPrepaidSession.EPrepaidSessionState.ss_1Initialized;

    TPayUpSession(TPayUpService _service) {
        service = _service;
    }

    @Override
    public INumber getTotalValue() {
        service.eventJournal.logEvent(Level.FINE, "-> getTotalValue()");
        try {
            // The total is the single item's value, or zero when there is no item.
            if (prepaid != null) {
                return prepaid.getValue();
            }
            return TNumbersFactory.ZERO;
        } finally {
            service.eventJournal.logEvent(Level.FINE, "<- getTotalValue()");
        }
    }

    @Override
    public IPrepaidItem[] getPositions() {
        service.eventJournal.logEvent(Level.FINE, "-> getPositions()");
        try {
            if (prepaid != null) {
                return new IPrepaidItem[]{prepaid};
            }
            return new IPrepaidItem[]{};
        } finally {
            service.eventJournal.logEvent(Level.FINE, "<- getPositions()");
        }
    }

    @Override
    public void acceptSession(IPrepaidVisualAcceptanceListener listener, int rcptNo, IPrepaidSession.EPrepaidSessionPayment[] prepaidPayments)
            throws EPrepaidException {
        service.eventJournal.logEvent(Level.FINE, "-> acceptSession()");
        // No server call is made here. Only the state changes, which is what allows printReceipts
        // to proceed.
        state = IPrepaidSession.EPrepaidSessionState.ss_3Accepted;
        service.eventJournal.logEvent(Level.FINE, "<- acceptSession()");
    }

    /**
     * Wydrukuj pokwitowanie (oryginał i kopię)
     *
     * @param listener
     * @throws EPrepaidException
     */
    @Override
    public void printReceipts(IPrepaidVisualAcceptanceListener listener) throws EPrepaidException {
        IPrepaidPrintableData data = null;
        service.eventJournal.logEvent(Level.FINE, "-> printPrepaids()");
        try {
            // Only an accepted session may print; any other state throws before anything reaches
            // the printer.
            switch (state) {
                case ss_3Accepted:
                    break;
                default:
                    throw new EPrepaidException("Operacja niedozwolona");
            }
            listener.showMessage("\"PayUp\" - drukowanie pokwitowań...");
            //->1st
            IPrepaidPrintableData prepaidReceipt = new TPayUpPrepaidPrintable(prepaid, service, false);
            data = prepaidReceipt;
            try {
                printPrepaid(data, listener, false);
            } catch (EPrepaidPrinterException ex) {
                // When the user gives up retrying the original, the code is logged and shown so it
                // can be written down by hand. Printing then continues with the copy.
                service.eventJournal.logEvent(Level.SEVERE, "Błąd przy próbie wydruku oryginału  pokwitowania. TELEKOD: " + data.getCode(), ex);
                listener.waitForOk("Uwaga!!! Nie udało się wydrukować TELEKODU!\n\nOdpisz TELEKOD: " + data.getCode());
            }
            //->2nd
            listener.waitForOk("\"PayUp\": Oderwij wydruk dla klienta");
            data = new TPayUpPrepaidPrintable(prepaid, service, true);
            try {
                printPrepaid(data, listener, true);
            } catch (EPrepaidPrinterException ex) {
                // A failed copy is only logged, and the method still returns normally.
                service.eventJournal.logEvent(Level.SEVERE, "Błąd przy próbie wydruku kopii pokwitowania.", ex);
            }
        } finally {
            service.eventJournal.logEvent(Level.FINE, "<- printPrepaids()");
        }
    }

    /**
     * Repeats the print until it succeeds or the user answers No. Any Throwable from the printer
     * triggers the prompt, and a No wraps it in EPrepaidPrinterException.
     */
    private void printPrepaid(IPrepaidPrintableData data, IPrepaidVisualAcceptanceListener listener, final boolean neededService) throws EPrepaidPrinterException {
        boolean retry = true;
        while (retry) {
            listener.showMessage("Trwa wydruk pokwitowania...");
            try {
                service.printer.printPrepaid(data, neededService);
                return;
            } catch (Throwable ex) {
                if (listener.getYesNo("Błąd podczas wydruku.\n"
                        + ex.getMessage()
                        + "\n\nCzy powtórzyć próbę?")) {
                    retry = true;
                } else {
                    throw new EPrepaidPrinterException("Błąd podczas wydruku pokwitowania", ex);
                }
            }
        }
    }

    @Override
    public void cancelSession() throws EPrepaidException {
        service.eventJournal.logEvent(Level.FINE, "-> cancelSession()");
        try {
            cancelPrepaid();
        } catch (EPrepaidException ex) {
            service.eventJournal.logEvent(Level.SEVERE, ex.getMessage(), ex);
            // The failure is logged here and then passed on unchanged to the caller.
            throw ex;
        } finally {
            service.eventJournal.logEvent(Level.FINE, "<- cancelSession()");
        }
    }

    @Override
    public IPrepaidSession.EPrepaidSessionState getState() {
        return state;
    }

    @Override
    public IPrepaidSession.EPrepaidSessionType getType() throws EPrepaidException {
        return IPrepaidSession.EPrepaidSessionType.st_Prepaid;
    }

    /**
     * Zwraca "session owner"
     *
     * @return
     */
    @Override
    public IPrepaidService getService() {
        return service;
    }

    @Override
    public boolean isPrepaidAllowed() {
        // Only one prepaid item is allowed per session, so once an item exists this returns false.
        if (prepaid != null) {
            return false;
        }
        return true;
    }

    /**
     * Dodaj pozycję prepaid
     *
     * @param _visualEditor
     * @param input
     * @return
     */
    @Override
    public IPrepaidItem.IPrepaidItemPrepaid[] addNextPrepaid(IPrepaidVisualEditorListener _visualEditor, IPrepaidInput input) {
        final IPrepaidVisualEditorListener visualEditor = _visualEditor;
        service.eventJournal.logEvent(Level.FINE, "-> addNextPrepaid()");
        try {
            visualEditor.lockEditor(true);
            visualEditor.barcodeReaderEnable(false);
            visualEditor.btnDisableAll();
            ProductType productTypeRequest = new ProductType();
            // nazwa produktu w postaci 4 pól rozdzielonych ';' zawiera dostawcę i identyfikator produktu
            String[] ean = TTools.strSplit(input.getProductName(), ";");
            if (ean.length != 4) {
                // The list is downloaded only the first time it is needed in this session.
                if (productList == null) {
                    visualEditor.setMessage("Czekaj pobierania listy produktów...");
                    productList = service.commClient.getProductList();
                    System.out.println("Czekaj pobierania listy produktów...");
                }

                String[] m = new String[productList.size()];
                for (int i = 0; i < productList.size(); i++) {
                    m[i] = productList.get(i).getDisplayName();
                }

                IPrepaidVisualEditorListener.IEditAnswer answer = visualEditor.selectItem("Wybierz produkt", m);
                if (answer.getAnswer() == IPrepaidVisualEditorListener.EditAnswer.CANCEL) {
                    // A cancel is thrown like an error so it goes through the same catch, which
                    // shows the message and offers only the Close button.
                    throw new Exception("Anulowano operację");
                }

                ProductTypeInfo selectProduct = null;
                // The chosen entry is matched back by display name, so if two products share a
                // name the first one in the list wins.
                for (ProductTypeInfo INFO : productList) {
                    if (INFO.getDisplayName().equals(answer.getAsText())) {
                        selectProduct = INFO;
                        break;
                    }
                }
                if (selectProduct == null) {
                    throw new Exception("Błąd wyboru towaru");
                }
                productTypeRequest.setProviderId(selectProduct.getType().getProviderId());
                productTypeRequest.setId(selectProduct.getType().getId());

            } else {
                productTypeRequest.setProviderId(ean[1]);
                productTypeRequest.setId(ean[2]);
            }

            visualEditor.setMessage("Oczekiwanie na odpowiedź serwera...");
            String requestId;
            // The id chosen here is stored in the item and later sent by cancelPrepaid to reverse
            // this purchase.
            if (lastRequestID != null) {
                requestId = UUID.randomUUID().toString();
            } else {
                requestId = "0";
            }
            // The purchase happens here. The item and the state change only if this call returns
            // normally.
            prepaid = new TPayUpPrepaidItem(service.commClient.purchaseProduct(requestId, productTypeRequest), requestId);
            visualEditor.lockEditor(false);
            visualEditor.closeEditor(new IPrepaidItem.IPrepaidItemPrepaid[]{prepaid});
            state = IPrepaidSession.EPrepaidSessionState.ss_2Active;
            return new IPrepaidItem.IPrepaidItemPrepaid[]{prepaid};
        } catch (Throwable ex) {
            service.eventJournal.logEvent(Level.SEVERE, ex.getLocalizedMessage(), ex);
            visualEditor.btnDisableAll();
            visualEditor.barcodeReaderEnable(false);
            visualEditor.lockEditor(false);
            visualEditor.setMessage("Błąd podczas transakcji!\n" + ex.getLocalizedMessage());
            visualEditor.btnEnable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    visualEditor.closeEditor(new EPrepaidException(ex.getLocalizedMessage()));
                }
            });
            return null;
        } finally {
            service.eventJournal.logEvent(Level.FINE, "<- addNextPrepaid()");
        }
    }

    @Override
    public void removePrepaid(String positionId) throws EPrepaidException {
        service.eventJournal.logEvent(Level.FINE, "-> removePrepaid()");
        try {
            // positionId is not used, because the session holds at most one item.
            cancelPrepaid();
        } finally {
            service.eventJournal.logEvent(Level.FINE, "<- removePrepaid()");
        }
    }

    @Override
    public void removeAllPrepaids() throws EPrepaidException {
        service.eventJournal.logEvent(Level.FINE, "-> removeAllPrepaids()");
        try {
            cancelPrepaid();
        } finally {
            service.eventJournal.logEvent(Level.FINE, "<- removeAllPrepaids()");
        }
    }

    private void cancelPrepaid() throws EPrepaidException {
        // Does nothing when there is no item, so a repeated cancel does not call the server.
        if (prepaid != null) {
            try {
                // The item and state are cleared only after the server accepts the reversal. On
                // failure both stay as they were, and only the message is kept in the
                // EPrepaidException.
                service.commClient.reversePurchase(prepaid.requestId);
                prepaid = null;
                state = IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
            } catch (Throwable ex) {
                throw new EPrepaidException(ex.getLocalizedMessage());
            }
        }
    }
}
