package pl.com.galnolix.crm.workflow.actions.customer;

import pl.com.galnolix.crm.workflow.base.IWorkflowAction;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDefForList;

/**
 * Akcja procesu, w której użytkownik wybiera klienta; zarejestrowani słuchacze są powiadamiani
 * o każdej zmianie wybranego klienta.
 */
public interface IWorkflowActionCustomer extends IWorkflowAction {

    public static interface CustomerValueChangeListener {
        public void notifyChange(ICustomer customer);
    }

    public void addChangeListener(CustomerValueChangeListener l);

    public void removeChangeListener(CustomerValueChangeListener l);

    public static interface IWorkflowActionCustomerUi {
        public void selectCustomer(IPropertyCustomerDefForList customerDef);
    }

    /**
     * Przekazuje interfejsowi użytkownika właściwość klienta do wypełnienia; słuchacze są
     * powiadamiani z wnętrza tego wywołania, gdy klient zostanie wybrany.
     */
    public void doAction(IWorkflowActionCustomerUi ui) throws Exception;

    public void setEnabled(boolean enabled);

    public boolean isEnabled();
}
