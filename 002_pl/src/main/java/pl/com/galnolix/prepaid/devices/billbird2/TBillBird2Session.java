/*
 * Keeps one sale session for the payment service. It holds a list of prepaid items and a list of
 * bill items; the owning service's type decides which list totals, positions and acceptance use.
 * addNextPrepaid and addNextBill gather product data through the service's comm client and the
 * visual editor, append an item and mark the session active. acceptSession then sends a
 * transaction for each unprocessed item and marks the session accepted, which printReceipts
 * requires. The remove methods and cancelSession drop items, cancelling processed bills remotely,
 * and reset the state to initialized.
 */
package pl.com.galnolix.prepaid.devices.billbird2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidInput;
import pl.com.galnolix.prepaid.IPrepaidItem;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.prepaid.IPrepaidVisualAcceptanceListener;
import pl.com.galnolix.prepaid.IPrepaidVisualEditorListener;
import pl.com.galnolix.prepaid.devices.billbird2.client.AgentInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.Catalog;
import pl.com.galnolix.prepaid.devices.billbird2.client.ProductInfo;
import pl.com.galnolix.prepaid.devices.billbird2.client.TransactionInfo;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Implements both the prepaid and the bill session interfaces at once; which behaviour applies is
 * decided at run time by service.type, not by the interface the caller holds.
 */
public class TBillBird2Session implements IPrepaidSession.IPrepaidSessionPrepaid, IPrepaidSession.IPrepaidSessionBill {

    /**
     * Shared owner whose fields the session reads directly: type, comm client, event journal,
     * printer and the cached menu catalog.
     */
    private final TBillBird2Service service;
    
    /**
     * Items in insertion order; only addNextPrepaid appends here, and printReceipts walks this
     * list whatever the service type.
     */
    private final ArrayList<TBillBird2ItemPrepaid> prepaids = new ArrayList<TBillBird2ItemPrepaid>();
    /**
     * Filled only by addNextBill; removeBill matches entries here by barcode and original amount.
     */
    private final ArrayList<TBillBird2ItemBill> bills = new ArrayList<TBillBird2ItemBill>();
    
    /**
     * Becomes active after each successful add and accepted after acceptSession. It returns to
     * initialized when a remove-all empties its list.
     */
    private IPrepaidSession.EPrepaidSessionState state = IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
            
    /**
     * Package-private, so sessions are created only from within this package, each bound to one
     * service.
     */
    TBillBird2Session(TBillBird2Service service) {
        this.service = service;
    }
    
    /* ***********************
     *     Wpólne funkcje:
     * ***********************
     */

    @Override
    public INumber getTotalValue() {
        service.eventJournal.logEvent(Level.FINE, "-> getTotalValue()");
        try {
            // Starting from zero means an empty list, or a type that is neither prepaid nor bill,
            // totals zero. Example: items worth 10 and 25.50 give 35.50.
            INumber res = TNumbersFactory.ZERO;

            if (service.type == IPrepaidService.SERVICE_TYPE.PREPAID) {
                for (IPrepaidItem position : this.prepaids) {
                    res = res.add(position.getValue());
                }
            }
            else if (service.type == IPrepaidService.SERVICE_TYPE.BILL) {
                for (IPrepaidItem position : this.bills) {
                    res = res.add(position.getValue());
                }
            }

            return res;
        }
        finally { service.eventJournal.logEvent(Level.FINE, "<- getTotalValue()");  }
    }
    
    @Override
    public IPrepaidItem[] getPositions() {
        service.eventJournal.logEvent(Level.FINE, "-> getPositions()");
        try {
            if (service.type == IPrepaidService.SERVICE_TYPE.PREPAID) {
                // The array is sized to the list and freshly allocated, so callers cannot change
                // the session's list through it.
                return this.prepaids.toArray(new IPrepaidItem[this.prepaids.size()]);
            }
            else if (service.type == IPrepaidService.SERVICE_TYPE.BILL) {
                return this.bills.toArray(new IPrepaidItem[this.bills.size()]);
            }
            
            // An unknown service type gives an empty array, not null.
            return new IPrepaidItem[0];
        }
        finally { service.eventJournal.logEvent(Level.FINE, "<- getPositions()");  }
    }    
    
    @Override
    public void acceptSession(final IPrepaidVisualAcceptanceListener listener, final int receiptNumber, IPrepaidSession.EPrepaidSessionPayment[] payments) throws EPrepaidException {
        service.eventJournal.logEvent(Level.FINE, "-> acceptSession()");

        if (service.type == IPrepaidService.SERVICE_TYPE.PREPAID) {
            String itmName = "";
            try {
                for (TBillBird2ItemPrepaid position : this.prepaids) {
                    // Payments are set on every item, processed or not. Only unprocessed items are
                    // sent, and the first failure stops the loop, so later items stay unsent.
                    position.setPayments(payments);
                    if (!position.isProcessed()) {
                        // Recorded before the remote call so the error message names the item
                        // whose transaction failed.
                        itmName = position.getProductName();
                        position.updateData(service.commClient.doTransation(listener, position.getBarcode(), position.getParams()));
                    }
                }
            }
            catch (Exception e) {
                // Any exception is logged and rewrapped with the item name and cause. The state is
                // not changed, because the accepted state is set only after the loops finish.
                service.eventJournal.logEvent(Level.SEVERE, "Błąd podczas aktywacji prepaidu = " + itmName + ". Usuń z paragonu lub spróbuj ponownie.", e);
                throw new EPrepaidException("Błąd podczas aktywacji prepaidu = " + itmName + ". Usuń z paragonu lub spróbuj ponownie.\nPrzyczyna: " + e.getLocalizedMessage());
            }
        }
        else if (service.type == IPrepaidService.SERVICE_TYPE.BILL) {
            String itmName = "";
            try {
                for (TBillBird2ItemBill position : this.bills) {
                    // The receipt number is attached only to bills, not to prepaids.
                    position.setReceiptNumber(receiptNumber);
                    position.setPayments(payments);
                    if (!position.isProcessed()) {
                        itmName = position.getProductName();
                        TransactionInfo t = service.commClient.doTransation(listener, position.getBarcode(), position.getParams());
                        position.updateData(t);
                        // Bills created for service id 3201 carry an attached prepaid item, which
                        // is updated from the same transaction result.
                        if (position.getPrepaid() != null) {
                            position.updatePrepaid(t);
                        }
                    }
                }
            }
            catch (Exception e) {
                service.eventJournal.logEvent(Level.SEVERE, "Błąd podczas aktywacji rachunku = " + itmName + ". Usuń z paragonu lub spróbuj ponownie.", e);
                throw new EPrepaidException("Błąd podczas aktywacji rachunku = " + itmName + ". Usuń z paragonu lub spróbuj ponownie.\nPrzyczyna: " + e.getLocalizedMessage());
            }
        }
        
        // Also reached when the type is neither prepaid nor bill, in which case nothing was sent.
        this.state = IPrepaidSession.EPrepaidSessionState.ss_3Accepted;
        
        service.eventJournal.logEvent(Level.FINE, "<- acceptSession()");
    }

    @Override
    public void printReceipts(IPrepaidVisualAcceptanceListener listener) throws EPrepaidException {
        if (service.type == IPrepaidService.SERVICE_TYPE.PREPAID) service.eventJournal.logEvent(Level.FINE, "-> printPrepaids()");
        else if (service.type == IPrepaidService.SERVICE_TYPE.BILL) service.eventJournal.logEvent(Level.FINE, "-> printBills()");

        try {
            // Printing is refused until acceptSession has completed; the exit log still runs
            // through finally.
            if (this.state != IPrepaidSession.EPrepaidSessionState.ss_3Accepted) throw new EPrepaidException("Operacja niedozwolona");

            // Both lists are printed regardless of service type.
            for (TBillBird2ItemPrepaid p : this.prepaids) {
                TBillBird2Tools.printPrepaids(p, listener, service.eventJournal, service.printer);
            }

            for (TBillBird2ItemBill b : this.bills) {
                TBillBird2Tools.printBills(b, listener, service.eventJournal, service.printer);
            }
        }
        finally {
            if (service.type == IPrepaidService.SERVICE_TYPE.PREPAID) service.eventJournal.logEvent(Level.FINE, "<- printPrepaids()");
            else if (service.type == IPrepaidService.SERVICE_TYPE.BILL) service.eventJournal.logEvent(Level.FINE, "<- printBills()");
        }
    }
    
    @Override
    public void cancelSession() throws EPrepaidException {
        service.eventJournal.logEvent(Level.FINE, "-> cancelSession()");
        
        try {
            // Prepaids are removed first. If that throws, the bills are left in place, and the
            // error is logged and rethrown.
            this.removeAllPrepaids();
            this.removeAllBills();
        }
        catch (EPrepaidException e) {
            service.eventJournal.logEvent(Level.SEVERE, e.getMessage(), e);
            throw e;
        }
        finally { service.eventJournal.logEvent(Level.FINE, "<- cancelSession()"); }
    }
    
    
    @Override
    public IPrepaidSession.EPrepaidSessionState getState() {
        return this.state;
    }
    
    @Override
    public IPrepaidSession.EPrepaidSessionType getType() throws EPrepaidException {
        // Maps the service type to the session type; any other type is an error rather than a
        // default.
        if (service.type == IPrepaidService.SERVICE_TYPE.PREPAID) return IPrepaidSession.EPrepaidSessionType.st_Prepaid;
        else if (service.type == IPrepaidService.SERVICE_TYPE.BILL) return IPrepaidSession.EPrepaidSessionType.st_Bill;
        else throw new EPrepaidException("Nieokreślony typ sesji");
    }
        
    @Override
    public IPrepaidService getService() {
        return this.service;
    }
    
    /* **********************
     *    Sprzedaż prepaidów
     * **********************
     */

    @Override
    public boolean isPrepaidAllowed() {
        // Unconditionally allowed; no state or type check is made here.
        return true;
    }

    @Override
    public IPrepaidItem.IPrepaidItemPrepaid[] addNextPrepaid(final IPrepaidVisualEditorListener _visualEditor, IPrepaidInput input) {
        service.eventJournal.logEvent(Level.FINE, "-> addNextPrepaid()");
        ProductInfo product = null;
        TBillBird2ItemPrepaid p = null;
        // A raw list that collects the parameter values entered in the editor; it is passed to
        // product lookups and stored in the new item.
        List parameters = new ArrayList();
        
        try {
            
            // The editor is locked and the scanner and buttons are disabled during remote calls.
            // Success unlocks and closes it, while failure leaves only a close button.
            _visualEditor.lockEditor(true);
            _visualEditor.barcodeReaderEnable(false);
            _visualEditor.btnDisableAll();
            
            // Pobiera agent info, zeby uzyskac dostep do retailerNumber.
            final AgentInfo agentInfo = service.commClient.getAgentInfo();
            
            _visualEditor.setMessage("Pobieranie informacji o produkcie...");
            // The first lookup passes 50 as its second argument. When the product reports required
            // parameters, they are read from the editor and the product is looked up again with
            // them.
            product = service.commClient.getProductInfo(input.getProductBarcode(), 50);            // Na wszelki wypadek sprawdzimy parametry wymagane
            // A null or empty required-parameter list skips the prompt, so the item is created
            // with no parameters.
            if (product.getRequiredParameters() != null && product.getRequiredParameters().getParameters().getParameter().size() > 0) {
                parameters.addAll(TBillBird2Tools.getReguiredParameters(_visualEditor, product.getRequiredParameters(), null, true, null, product.getIsAmountEditable()));
                product = service.commClient.getProductInfo(input.getProductBarcode(), parameters);
            }

            // The retailer number comes from the agent info fetched before the product lookup.
            p = new TBillBird2ItemPrepaid(service, product, parameters, input.getProductBarcode(), agentInfo.getRetailerNumber());
            this.prepaids.add(p);

            _visualEditor.lockEditor(false);
            _visualEditor.closeEditor(new IPrepaidItem.IPrepaidItemPrepaid[]{p});
            this.state = IPrepaidSession.EPrepaidSessionState.ss_2Active;

            // Returns every prepaid in the session, not only the one just added.
            return this.prepaids.toArray(new IPrepaidItem.IPrepaidItemPrepaid[this.prepaids.size()]);

        } catch (final Throwable e) {
            service.eventJournal.logEvent(Level.SEVERE, e.getLocalizedMessage(), e);
            _visualEditor.btnDisableAll();
            _visualEditor.barcodeReaderEnable(false);
            _visualEditor.lockEditor(false);
            _visualEditor.setMessage("Błąd podczas transakcji!\n" + e.getLocalizedMessage());
            _visualEditor.btnEnable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e2) {
                    _visualEditor.closeEditor(new EPrepaidException(e.getLocalizedMessage()));
                }
            });
        } finally {
            service.eventJournal.logEvent(Level.FINE, "<- addNextPrepaid()");
        }

        // Reached only after a failure.
        return null;
    }   

    @Override
    public void removePrepaid(String barcode) throws EPrepaidException {
        service.eventJournal.logEvent(Level.FINE, "-> removePrepaid()");
        try {
            TBillBird2ItemPrepaid p = null;

            // Stops at the first match, so with duplicate barcodes only the earliest item is
            // considered.
            for (TBillBird2ItemPrepaid tmp : this.prepaids) {
                if (tmp.getBarcode().equals(barcode)) {
                    p = tmp;
                    break;
                }
            }

            if (p == null) throw new EPrepaidException("Nie znaleziono prepaidu = " + barcode);
            
            // A processed prepaid cannot be removed; this method has no remote cancellation for
            // prepaids.
            if (p.isProcessed()) throw new EPrepaidException("Nie można anulować prepaidu = " + p.getProductName() + ". Produkt został już aktywowany.");

            this.prepaids.remove(p);
        } catch (Throwable e) {
            // Every failure, including not-found and already-processed, is rewrapped as a new
            // exception carrying only the message.
            throw new EPrepaidException(e.getLocalizedMessage());
        } finally {
            service.eventJournal.logEvent(Level.FINE, "<- removePrepaid()");
        }
    }

    @Override
    public void removeAllPrepaids() throws EPrepaidException {
        service.eventJournal.logEvent(Level.FINE, "-> removeAllPrepaids()");

        // An empty list returns before the try, so the state is not reset and no exit log is
        // written.
        if (this.prepaids.size() == 0) return ;
        try {
            // Each pass removes the head item by its barcode, and the first match is that head. A
            // processed head makes removePrepaid throw, which ends the loop with the state
            // unchanged.
            while (!this.prepaids.isEmpty()) {
                TBillBird2ItemPrepaid p = this.prepaids.iterator().next();
                this.removePrepaid(p.getBarcode());
            }

            this.state = IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
        }
        finally { service.eventJournal.logEvent(Level.FINE, "<- removeAllPrepaids()"); }
    }
    
    /* **********************
     *    Płatność rachunków
     * **********************
     */
    
    @Override
    public boolean isBillAllowed() {
        return true;
    }
    
    @Override
    public IPrepaidItem.IPrepaidItemBill[] addNextBill(final IPrepaidVisualEditorListener _visualEditor) {
        service.eventJournal.logEvent(Level.FINE, "-> addNextBill()");
        ProductInfo product = null;
        TransactionInfo trans = null;
        TBillBird2ItemBill b = null;
        List parameters = new ArrayList();
        
        String productCode = "";
        String amount = null;

        try {
            
            _visualEditor.lockEditor(true);
            // Unlike addNextPrepaid, the barcode reader stays enabled so the bill code can be
            // scanned.
            _visualEditor.barcodeReaderEnable(true);
            _visualEditor.btnDisableAll();

            // Sesja musi być zainicjalizowana albo aktywna
            if (!(this.state == IPrepaidSession.EPrepaidSessionState.ss_1Initialized || this.state == IPrepaidSession.EPrepaidSessionState.ss_2Active)) {
                throw new EPrepaidException("Operacja niedozwolona");
            }

            // The menu catalog is fetched once and cached on the shared service, so later calls
            // through the same service reuse it.
            if (service.menuCatalog == null) service.menuCatalog = service.commClient.getMenuCatalog();

            Catalog catalog = TBillBird2Tools.getProductCatalog(_visualEditor, service.menuCatalog);

            
            // Ustal kod paska z rachunku
            if (catalog == null) {
                // When no catalog is returned, the code is read directly from the editor.
                productCode = TBillBird2Tools.getProductCode(_visualEditor);// pobierz kod paska
            }
            else {
                // One catalog name, compared exactly, gets a dedicated code prompt. Catalogs
                // without parameters fall back to a barcode prompt, and otherwise the catalog's
                // parameters are collected while productCode stays empty.
                if (catalog.getName().equals("PaySafeCard")) {
                    productCode = TBillBird2Tools.getPaySafeCardProductCode(_visualEditor, catalog);// pobierz kod karty PSC
                }
                else {
                    if (catalog.getParameters() == null || catalog.getParameters().getParameter().size() == 0) {
                        productCode = TBillBird2Tools.getProductCode(_visualEditor);// pobierz kod paska
                    }
                    else {
                        // Pobierz parametry wymagane przez katalog
                        parameters.addAll(TBillBird2Tools.getReguiredParameters(_visualEditor, catalog, parameters, true, null, null));
                    }
                }
            }

            _visualEditor.setMessage("Pobieranie informacji o produkcie...");

            try {
                product = service.commClient.getProductInfo(productCode, parameters);

                // Only the five listed service ids are accepted; any other product throws, and the
                // outer catch reports it in the editor.
                if ((product.getServiceId() != 20 && product.getServiceId() != 3102 && product.getServiceId() != 1583 && product.getServiceId() != 680 && product.getServiceId() != 3201)) {
                    throw new EPrepaidException("Niewłaściwy produkt");
                }
            }
            catch (EBillBird2NativeException e) {
                // For result codes 53 and 50 the exception carries a ProductInfo with the amount
                // and the missing parameters. Other codes, or a null parameter list, rethrow the
                // original exception.
                if (e.getResultCode() == 53 || e.getResultCode() == 50) {
                    ProductInfo pdTmp = (ProductInfo) e.getResultData();

                    // The amount is parsed only when verifyString accepts it, otherwise it stays
                    // null; it is then passed to every later parameter prompt.
                    amount = (TBillBird2Tools.verifyString(pdTmp.getAmount())) ? TBillBird2Tools.parseAmount(pdTmp.getAmount()) : null;

                    if (pdTmp.getRequiredParameters() == null) {
                        throw e;
                    }
                    
                    // Pobierz parametry wymagane przy bledzie 53 lub 50
                    parameters.addAll(TBillBird2Tools.getReguiredParameters(_visualEditor, pdTmp.getRequiredParameters(), parameters, true, amount, pdTmp.getIsAmountEditable()));

                    // Pobierz parametry wymagane przez katalog z informacji zwracanej w bledzie
                    for (Catalog cat : pdTmp.getRequiredParameters().getCatalog()) {
                        // Each catalog listed in the error's parameter data is prompted in turn,
                        // with the list gathered so far passed in.
                        parameters.addAll(TBillBird2Tools.getReguiredParameters(_visualEditor, cat, parameters, false, amount, pdTmp.getIsAmountEditable()));
                    }

                    // The second lookup uses the full parameter list and applies the same
                    // service-id check as the first.
                    product = service.commClient.getProductInfo(productCode, parameters);

                    if ((product.getServiceId() != 20 && product.getServiceId() != 3102 && product.getServiceId() != 1583 && product.getServiceId() != 680 && product.getServiceId() != 3201)) {
                        throw new EPrepaidException("Niewłaściwy produkt");
                    }
                } else {
                    throw e;
                }
            }

            // The product is shown before the remaining parameters are read, so the user sees it
            // before entering them.
            TBillBird2Tools.showProductInfoAndConfirm(_visualEditor, product);

            // Pobierz reszte parametrow wymaganych przez produkt
            parameters.addAll(TBillBird2Tools.getReguiredParameters(_visualEditor, product.getRequiredParameters(), parameters, false, amount, product.getIsAmountEditable()));
            
            _visualEditor.setMessage("Przetwarzanie transakcji...");
            
            // Service id 680 is sent immediately and its bill is built from the transaction
            // result. Other ids build the bill from product info and are sent in acceptSession if
            // not yet processed.
            if (product.getServiceId() == 680) {
                trans = service.commClient.doTransation(_visualEditor, productCode, parameters);
                b = new TBillBird2ItemBill(service, trans, productCode);
            }
            else {
                b = new TBillBird2ItemBill(service, product, parameters, productCode);
                // Service id 3201 also gets an attached prepaid item; acceptSession updates it
                // after the bill's transaction.
                if (product.getServiceId() == 3201) {
                    final AgentInfo agentInfo = service.commClient.getAgentInfo();
                    b.setPrepiad(new TBillBird2ItemPrepaid(service, product, parameters, productCode, agentInfo.getRetailerNumber()));
                }
            }

            this.bills.add(b);

            _visualEditor.lockEditor(false);
            _visualEditor.closeEditor(new IPrepaidItem.IPrepaidItemBill[]{b});
            // The state becomes active only after the bill is stored and the editor closed.
            this.state = IPrepaidSession.EPrepaidSessionState.ss_2Active;

            return this.bills.toArray(new IPrepaidItem.IPrepaidItemBill[this.bills.size()]);
        }
        catch (final Throwable e) {
            // Same failure handling as addNextPrepaid: log, leave only the close button, and
            // return null.
            service.eventJournal.logEvent(Level.SEVERE, e.getLocalizedMessage(), e);
            _visualEditor.btnDisableAll();
            _visualEditor.barcodeReaderEnable(false);
            _visualEditor.lockEditor(false);
            _visualEditor.setMessage("Błąd podczas transakcji!\n" + e.getLocalizedMessage());
            _visualEditor.btnEnable(IPrepaidVisualEditorListener.ButtonType.BTN_CLOSE, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e2) {
                    _visualEditor.closeEditor(new EPrepaidException(e.getLocalizedMessage()));
                }
            });
        }
        finally { 
            service.eventJournal.logEvent(Level.FINE, "<- addNextBill()");
        }

        return null;
    }   
    
    @Override
    public void removeBill(String barcode, INumber amount) throws EPrepaidException {
        service.eventJournal.logEvent(Level.FINE, "-> removeBill()");
        TBillBird2ItemBill b = null;
        
        try {
            for (TBillBird2ItemBill tmp : this.bills) {
                // Both barcode and original amount must match, so two bills with the same barcode
                // are told apart by amount.
                if (tmp.getBarcode().equals(barcode) && tmp.getValOriginalAmount().equals(amount)) {
                    b = tmp;
                    break;
                }
            }

            // An unknown bill is ignored silently, unlike removePrepaid, which throws.
            if (b == null) return;

            // Processed bills are cancelled remotely and a cancellation printout is made;
            // unprocessed bills are just dropped.
            if (b.isProcessed()) {
                service.commClient.cancelTransaction(b);
                TBillBird2Tools.printBills(b.getCancel(), null, service.eventJournal, service.printer);
            }

            this.bills.remove(b);
        }
        catch (Throwable e) {
            // After a native error, a processed bill gets the cancel-error printout, is still
            // removed from the list, and the new exception is built with true as its second
            // argument. Any other error keeps the bill in the list.
            if (e instanceof EBillBird2NativeException) {
                if (b != null && b.isProcessed()) {
                    TBillBird2Tools.printBills(b.getCancelError(), null, service.eventJournal, service.printer);
                }

                service.eventJournal.logEvent(Level.SEVERE, "Anulowanie odrzucone", e);
                // If the error came before a match, b is null and ArrayList.remove(null) removes
                // nothing.
                this.bills.remove(b);
                throw new EPrepaidException(e.getMessage(), true);
            }
            else {
                service.eventJournal.logEvent(Level.SEVERE, "Błąd podczas anulowania", e);
                throw new EPrepaidException(e.getMessage());
            }
        }
        finally { 
            service.eventJournal.logEvent(Level.FINE, "<- removeBill()"); 
        }
    }

    @Override
    public void removeAllBills() throws EPrepaidException {
        // An empty list returns before the entry log, unlike removeAllPrepaids, which logs first.
        if (this.bills.size() == 0) return ;
        
        service.eventJournal.logEvent(Level.FINE, "-> removeAllBills()");

        try {
            while (!this.bills.isEmpty()) {
                TBillBird2ItemBill b = this.bills.iterator().next();
                // Each pass removes the head bill by its own barcode and amount. A non-native
                // failure keeps the bill and ends the loop by throwing, so the state is not reset.
                this.removeBill(b.getBarcode(), b.getValOriginalAmount());
            }

            this.state = IPrepaidSession.EPrepaidSessionState.ss_1Initialized;
        }
        finally { service.eventJournal.logEvent(Level.FINE, "<- removeAllBills()");}

    }
}
