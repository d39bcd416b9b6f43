/*
 * Edits the list of customers shown by an ICustomerTableView, using the customer data source to
 * read and delete customers by the identifier found at a table index. Editing and deleting first
 * check that the whole list and then the chosen row are writable, and only then check the index
 * range; reading a name skips the writability checks. Item editors come from TCustomersFactory
 * over a customer freshly read from the data source. A new customer starts as a blank object from
 * the factory, which this class itself never writes.
 */
package pl.com.galnolix.retail.customers;

/** Implementacja interfejsu umo¿liwiaj¹cego edytowanie listy klientów.
 * 
 */
class TCustomerListEditor implements ICustomerListEditor {

    /** Obiekt umo¿liwiaj¹cy dostêp do danych formatów kart dostêpnych w systemie. */
    private ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs = null;
    /** Obiekt umo¿liwiaj¹cy dostêp do danych customerów. */
    private ICustomerListEditor.ICustomerDataSource custMgr = null;
    /** Model tabeli z danymi customerów. */
    private ICustomerTableView custTableModel = null;

    /**
     * @param custMgr Obiekt umo¿liwiaj¹cy dostêp do danych customerów.
     * @param locCardFmtDs Obiekt umo¿liwiaj¹cy dostêp do danych formatów kart dostêpnych w systemie.
     * @throws ECustomerEditingException Wyst¹pi³ b³¹d w czasie tworzenia obiektu.
     */
    public TCustomerListEditor(
            ICustomerListEditor.ICustomerDataSource custMgr,
            ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs )
    throws ECustomerEditingException {
        super();
        // The data source is required; without it the constructor throws
        // CUSTOMER_MANAGER_MUST_BE_SET. This version takes its table view from the data source.
        if( custMgr != null ) {
            this.custMgr = custMgr;
            this.locCardFmtDs = locCardFmtDs;
            custTableModel = this.custMgr.getCustomerTable();
        }
        else
            throw new ECustomerEditingException(
                    ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_MANAGER_MUST_BE_SET );
    }

    /** Tworzy edytor listy klientów.
     * 
     * @param custMgr Obiekt umo¿liwiaj¹cy dostêp do danych customerów.
     * @param custTableModel Model tabeli z danymi customerów.
     * @param locCardFmtDs Obiekt zarz¹dzaj¹cy strukturami dla definicji rodzajów kart klientów.
     * @throws ECustomerEditingException Nie podano obiektu umo¿liwiaj¹cego dostêp do danych customerów.
     */
    public TCustomerListEditor(
            ICustomerListEditor.ICustomerDataSource custMgr,
            ICustomerTableView custTableModel ,
            ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs )
    throws ECustomerEditingException {
        super();
        if( custMgr != null ) {
            this.custMgr = custMgr;
            this.locCardFmtDs = locCardFmtDs;
            // Here the caller supplies the table view, which is stored as given.
            this.custTableModel = custTableModel;
        }
        else
            throw new ECustomerEditingException(
                    ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_MANAGER_MUST_BE_SET );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerListEditor#getListDefinition()
     */
    @Override
    public ICustomerTableView getListDefinition() {
        return custTableModel;
    }
    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerListEditor#getItemEditor(int)
     */
    @Override
    public ICustomerEditor getItemEditor( int index )
    throws ECustomerEditingException
    {
        ICustomerEditor e = null;
        // The checks run in this order: read-only list, then read-only row, then the range check,
        // so isObjectReadOnly receives the index before it is validated. Example: on a writable
        // list of 5 rows, index 5 goes to isObjectReadOnly(5) and, if that returns false, fails
        // with NO_CUSTOMER_IS_SELECTED.
        if( isListReadOnly() )
            throw new ECustomerEditingException(
                    ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_LIST_IS_READ_ONLY );
        else
            if( isObjectReadOnly( index ) )
                throw new ECustomerEditingException(
                        ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_IS_READ_ONLY );
            else
                if (index >= 0 && index < custTableModel.getCount() )
                    try {
                        // The customer is read again by its identifier rather than taken from the
                        // table row, so the editor works on a freshly read object. Both kinds of
                        // read error become CUSTOMER_EDITOR_CREATION_ERROR.
                        e = TCustomersFactory.createCustomerEditor(
                                custMgr.readCustomerById( custTableModel.getCustomerId( index ) ), custMgr, locCardFmtDs );
                    } catch ( ECustomerException x ) {
                        throw new ECustomerEditingException(
                                ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_EDITOR_CREATION_ERROR );
                    } catch (CustomerInvalidParameterException cx ) {
                        throw new ECustomerEditingException(
                                ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_EDITOR_CREATION_ERROR );
                    }
                else
                    throw new ECustomerEditingException(
                            ECustomerEditingException.CustomerEditingExceptionType.NO_CUSTOMER_IS_SELECTED );
        return e;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerListEditor#deleteItem(int)
     */
    @Override
    public void deleteItem( int index )
    throws ECustomerEditingException {
        if( isListReadOnly() )
            throw new ECustomerEditingException(
                    ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_LIST_IS_READ_ONLY );
        else
            if( isObjectReadOnly( index ) )
                throw new ECustomerEditingException(
                        ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_IS_READ_ONLY );
            else
                if (index >= 0 && index < custTableModel.getCount() )
                    try {
                        // Deletion goes by identifier; any exception, checked or unchecked,
                        // becomes CUSTOMER_DELETION_ERROR.
                        custMgr.deleteCustomer( custTableModel.getCustomerId( index ) );
                    } catch ( Exception x ) {
                        throw new ECustomerEditingException(
                                ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_DELETION_ERROR );
                    }
                else
                    throw new ECustomerEditingException(
                            ECustomerEditingException.CustomerEditingExceptionType.NO_CUSTOMER_IS_SELECTED );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerListEditor#getItemName(int)
     */
    @Override
    public String getItemName( int index )
    throws ECustomerEditingException
    {
        // Reading a name needs no write access, so only the range is checked. The whole customer
        // is loaded just to return its name.
        if (index >= 0 && index < custTableModel.getCount() ) {
            ICustomer customer;
            try {
                customer = custMgr.readCustomerById( custTableModel.getCustomerId( index ) );
            } catch ( Exception x ) {
                throw new ECustomerEditingException(
                        ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_NAME_READ_ERROR );
            }
            return new String( customer.getName() );
        }
        else
            throw new ECustomerEditingException(
                    ECustomerEditingException.CustomerEditingExceptionType.NO_CUSTOMER_IS_SELECTED );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerListEditor#createNewItemEditor()
     */
    @Override
    public ICustomerEditor createNewItemEditor()
    throws ECustomerEditingException {
        // Only the list-wide read-only flag is checked, since a new customer has no row yet.
        if( isListReadOnly() )
            throw new ECustomerEditingException(
                    ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_LIST_IS_READ_ONLY );
        else
            return TCustomersFactory.createCustomerEditor(
                    TCustomersFactory.createCustomer(),
                    custMgr,
                    locCardFmtDs );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerListEditor#dispose()
     */
    @Override
    public void dispose() {
        // The change listener is removed before the view is disposed. The view is the one this
        // editor holds, whether it came from the data source or from the caller.
        custTableModel.removeTableDataChangeListener();
        custTableModel.dispose();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerListEditor#isListReadOnly()
     */
    @Override
    public boolean isListReadOnly() {
        // Asked on every call, so the answer follows the data source's current setting.
        return custMgr.isCustomerListReadOnly();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerListEditor#isObjectReadOnly(int)
     */
    @Override
    public boolean isObjectReadOnly(int index) {
        // Passed straight to the table view without a range check.
        return custTableModel.isObjectReadOnly( index );
    }

}
