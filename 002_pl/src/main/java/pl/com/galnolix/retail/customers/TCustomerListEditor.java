package pl.com.galnolix.retail.customers;

import pl.com.galnolix.retail.customers.ECustomerEditingException.CustomerEditingExceptionType;

/**
 * Klasa udostepniajaca obsługę operacji na liście klientów, tzn. tworzenie edytorów poszczególnych 
 * klientów, usuwanie, uzyskiwanie informacji o tym czy lista jest readonly itp.
 *
 */
class TCustomerListEditor implements ICustomerListEditor {

    /**
     * Zawiera zmodyfikowane na potrzeby programu punktu sprzedaży definicje formatów na karcie lojalnościowej.
     */
    private ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs = null;
    /**
     * Usługa danych klientów.
     */
    private ICustomerDataSource custMgr = null;
    /**
     * Odwzorowanie tabeli w GUI.
     */
    private ICustomerTableView custTableModel = null;


    /**
     * Konstruktor.
     * Powoduje załadowanie listy klientów
     *
     * @param custMgr usługa udostępniająca listę klientów.
     * @param locCardFmtDs zawiera zmodyfikowane na potrzeby programu punktu sprzedaży definicje formatów kart lojalnościowych.
     * @throws ECustomerEditingException
     */
    public TCustomerListEditor(ICustomerDataSource custMgr, ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs) throws ECustomerEditingException {
        // Both constructors reject a missing data source before any field is set.
        if (custMgr == null) {
            throw new ECustomerEditingException(CustomerEditingExceptionType.CUSTOMER_MANAGER_MUST_BE_SET);
        }
        this.custMgr = custMgr;
        this.locCardFmtDs = locCardFmtDs;
        // This constructor takes the table view from the data source; the other one uses the
        // caller's view.
        this.custTableModel = this.custMgr.getCustomerTable();
    }

    /**
     * Konstruktor.
     * @param custMgr usługa udostępniająca listę klientów.
     * @param custTableModel obiekt pośredniczący pomiędzy danymi a tabelką klientów.
     * @param locCardFmtDs zawiera zmodyfikowane na potrzeby programu punktu sprzedaży definicje formatów kart lojalnościowych.
     * @throws ECustomerEditingException
     */
    public TCustomerListEditor(ICustomerDataSource custMgr, ICustomerTableView custTableModel, ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs) throws ECustomerEditingException {
        if (custMgr == null) {
            throw new ECustomerEditingException(CustomerEditingExceptionType.CUSTOMER_MANAGER_MUST_BE_SET);
        }
        this.custMgr = custMgr;
        this.locCardFmtDs = locCardFmtDs;
        this.custTableModel = custTableModel;
    }

    @Override
    public ICustomerTableView getListDefinition() {
        return this.custTableModel;
    }

    @Override
    public ICustomerEditor getItemEditor(int i, boolean readOnly) throws ECustomerEditingException {
        ICustomerEditor retval = null;
        ICustomer cust = null;

        // Read-only checks run only when readOnly is true, so an editor requested with false skips
        // them.
        if (readOnly) {
            if (isListReadOnly()) {
                throw new ECustomerEditingException(CustomerEditingExceptionType.CUSTOMER_LIST_IS_READ_ONLY);
            }
            if (isObjectReadOnly(i)) {
                throw new ECustomerEditingException(CustomerEditingExceptionType.CUSTOMER_IS_READ_ONLY);
            }
        }

        // An index outside the table, including -1 for no selection, means no customer is
        // selected.
        if (i >= 0 && i < this.custTableModel.getCount()) {
            try {
                // The customer is read again by id from the data source, not taken from the table
                // row.
                cust = custMgr.readCustomerById(custTableModel.getCustomerId(i));
                retval = TCustomersFactory.createCustomerEditor(cust, custMgr, this.locCardFmtDs);
            } catch (ECustomerException e) {
                throw new ECustomerEditingException(CustomerEditingExceptionType.CUSTOMER_EDITOR_CREATION_ERROR);
            } catch (CustomerInvalidParameterException e) {
                throw new ECustomerEditingException(CustomerEditingExceptionType.CUSTOMER_EDITOR_CREATION_ERROR);
            }
        } else {
            throw new ECustomerEditingException(CustomerEditingExceptionType.NO_CUSTOMER_IS_SELECTED);
        }

        return retval;
    }

    @Override
    public void deleteItem(int i) throws ECustomerEditingException {
        // Read-only checks run before the index is checked, so an index outside the table still
        // reaches isObjectReadOnly.
        if (isListReadOnly()) {
            throw new ECustomerEditingException(CustomerEditingExceptionType.CUSTOMER_LIST_IS_READ_ONLY);
        }
        if (isObjectReadOnly(i)) {
            throw new ECustomerEditingException(CustomerEditingExceptionType.CUSTOMER_IS_READ_ONLY);
        }

        if (i >= 0 && i < this.custTableModel.getCount()) {
            try {
                // Usuwamy klienta
                custMgr.deleteCustomer(custTableModel.getCustomerId(i));
            } catch (Exception e) {
                throw new ECustomerEditingException(CustomerEditingExceptionType.CUSTOMER_DELETION_ERROR);
            }
        } else {
            throw new ECustomerEditingException(CustomerEditingExceptionType.NO_CUSTOMER_IS_SELECTED);
        }
    }

    @Override
    public String getItemName(int i) throws ECustomerEditingException {
        ICustomer cust = null;

        if (i >= 0 && i < this.custTableModel.getCount()) {
            try {
                cust = custMgr.readCustomerById(custTableModel.getCustomerId(i));
            } catch (Exception e1) {
                throw new ECustomerEditingException(CustomerEditingExceptionType.CUSTOMER_NAME_READ_ERROR);
            }
        } else {
            throw new ECustomerEditingException(CustomerEditingExceptionType.NO_CUSTOMER_IS_SELECTED);
        }

        return new String(cust.getName());
    }

    @Override
    public ICustomerEditor createNewItemEditor() throws ECustomerEditingException {
        ICustomerEditor retval = null;

        if (isListReadOnly()) {
            throw new ECustomerEditingException(CustomerEditingExceptionType.CUSTOMER_LIST_IS_READ_ONLY);
        }
        ICustomer newCust = TCustomersFactory.createCustomer();
        retval = TCustomersFactory.createCustomerEditor(newCust, custMgr, this.locCardFmtDs);

        return retval;
    }


    @Override
    public void dispose() {
        // The listener is removed before the view is disposed, so no change event reaches a
        // disposed view.
        this.custTableModel.removeTableDataChangeListener();
        this.custTableModel.dispose();
    }


    /**
     * Zwraca true jesli lista klientów jest tylko do odczytu
     */
    @Override
    public boolean isListReadOnly() {
        return custMgr.isCustomerListReadOnly();
    }


    /**
     * Zwraca true jesli podany element listy jest tylko do odczytu
     *
     * @param i		index elementu listy
     * @return
     */
    @Override
    public boolean isObjectReadOnly(int i) {
        return custTableModel.isObjectReadOnly(i);
    }

    @Override
    public boolean isEditableCustomerPercentDiscount() {
        return custMgr.isEditableCustomerPercentDiscount();
    }

}
