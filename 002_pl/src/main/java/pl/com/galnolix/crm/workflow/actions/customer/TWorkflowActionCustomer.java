/*
 * Implements a workflow action that lets the user pick a customer and reports the choice to
 * registered listeners. doAction, when enabled, passes the user interface one inner property
 * object, created lazily and reused. When the UI sets a list index on it, that index is mapped to
 * a customer ID through the list definition taken from the editor at construction. The customer is
 * then read from the data source and stored in `locCust`, and every listener is notified with it.
 * Car-plate and NIP selection always throw, and selection by customer card is reported as
 * unavailable.
 */
package pl.com.galnolix.crm.workflow.actions.customer;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.crm.workflow.base.TBaseWorkflowAction;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.CustomerInvalidParameterException;
import pl.com.galnolix.retail.customers.ECustomerException;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.ICustomerListEditor;
import pl.com.galnolix.retail.customers.ICustomerTableView;
import pl.com.galnolix.retail.customers.IPropertyCustomerDefForList;
import pl.com.galnolix.retail.customers.ISelectCustomer;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Domyślna realizacja akcji klienta.
 */
public class TWorkflowActionCustomer extends TBaseWorkflowAction implements IWorkflowActionCustomer {

    /**
     * No listener appears twice, because addChangeListener checks contains first.
     */
    private ArrayList<CustomerValueChangeListener> locValueChangeList = new ArrayList<CustomerValueChangeListener>();
    private IEventJournal locLog = null;
    private ICustomerListEditor locCustListEd = null;
    private ICustomerTableView locCustomerTab = null;
    private ICustomerListEditor.ICustomerDataSource locCustDs = null;
    /**
     * Holds the last customer read by setValueAsListIndex; it stays null until a selection
     * succeeds.
     */
    private ICustomer locCust = null;
    private TLocPropertyCustomer locPropCust = null;
    private boolean locIsEnabled = true;

    @Override
    public void doAction(IWorkflowActionCustomerUi userInterface) throws Exception {
        // When the action is disabled, doAction returns without calling the user interface.
        if (locIsEnabled) {
            userInterface.selectCustomer(getPropertyCustomer());
        }
    }

    private TLocPropertyCustomer getPropertyCustomer() {
        // The same property object is returned on every call, so all selections go through one
        // instance.
        if (locPropCust == null) {
            locPropCust = new TLocPropertyCustomer();
        }
        return locPropCust;
    }

    public TWorkflowActionCustomer(ICustomerListEditor custListEd, ICustomerListEditor.ICustomerDataSource custDs, IEventJournal log) {
        super();
        locLog = log;
        locCustListEd = custListEd;
        // The list definition is taken once here; custListEd must be non-null or construction
        // fails.
        locCustomerTab = locCustListEd.getListDefinition();
        locCustDs = custDs;
    }

    /**
     * Dodaj słuchacza.
     */
    @Override
    public void addChangeListener(CustomerValueChangeListener listener) {
        // A listener equal to one already registered is ignored.
        if (!locValueChangeList.contains(listener)) {
            locValueChangeList.add(listener);
        }
    }

    /**
     * Usuń słuchacza.
     */
    @Override
    public void removeChangeListener(CustomerValueChangeListener listener) {
        // Removing a listener that is not registered changes nothing.
        locValueChangeList.remove(listener);
    }

    /**
     * Ustaw, czy akcja jest aktywna.
     */
    @Override
    public void setEnabled(boolean enabled) {
        locIsEnabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return locIsEnabled;
    }

    /**
     * Poinformuj o zmianie wartości klienta.
     */
    private void notifyChange() {
        // Listeners are called in the order they were added, each receiving the current `locCust`.
        for (int i = 0; i < locValueChangeList.size(); i++) {
            locValueChangeList.get(i).notifyChange(locCust);
        }
    }

    private class TLocPropertyCustomer implements IPropertyCustomerDefForList {

        @Override
        public ICustomerListEditor getCustomerListEditor() {
            return locCustListEd;
        }

        @Override
        public int getValueAsListIndex() {
            // Always reports -1, meaning no current row is exposed to the list.
            return -1;
        }

        @Override
        public void setValueAsListIndex(int idx) throws Exception {
            // `locCust` changes and listeners are notified only if both the ID lookup and the read
            // succeed. If either throws, the previous customer remains.
            try {
                UdrIdentifier id = locCustomerTab.getCustomerId(idx);
                locCust = locCustDs.readCustomerById(id);
                notifyChange();
            } catch (ECustomerException e) {
                // Customer errors are logged at INFO with an empty message and then rethrown to
                // the UI.
                locLog.logEvent(Level.INFO, "", e);
                throw e;
            } catch (CustomerInvalidParameterException e) {
                locLog.logEvent(Level.INFO, "", e);
                throw e;
            }
        }

        @Override
        public boolean isAvailableSelectCustomerCard() {
            // Returning false means the UI is not offered card-based selection.
            return false;
        }

        @Override
        public void setValueFromCustomerId(UdrIdentifier customerId, UdrIdentifier correctionId, boolean silent) throws ECustomerException, Exception {

        }

        @Override
        public void setValueByCarLicensePlate(String carLicensePlate, ISelectCustomer receiver, boolean silent)
                throws Exception {
            // This method always throws, whatever plate is given.
            throw new Exception("Wybór poprzez numer rejestracyjny pojazdu nie jest obsługiwany");
        }

        @Override
        public void setValueByNip(String customerNipNumber, ISelectCustomer receiver, boolean silent) throws ECustomerException {
            // This method always throws an ECustomerException.
            throw new ECustomerException("Wybór poprzez NIP pojazdu nie jest obsługiwany");
        }

    }

}
