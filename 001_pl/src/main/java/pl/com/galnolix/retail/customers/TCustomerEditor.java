/*
 * Edits one customer by passing each property getter and setter straight to the wrapped ICustomer,
 * so every change reaches that object at once. acceptChanges validates the result (a non-blank
 * name, an active card for retail customers, at least one type flag) and then stores the customer
 * through the data source. The card list, discount level and default price level helpers are
 * created on first request, kept for reuse, and all work on the same customer object. isModified
 * is set by a successful write and by licensePlateRemove, and cleared by cancelChanges or by an
 * accept that has no data source.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/** Implementacja interfejsu pozwalaj¹cego na edytowanie definicji customera.
 *
 */
public class TCustomerEditor implements ICustomerEditor
{
    /** Obiekt umo¿liwiaj¹cy dostêp do danych customerów. */
    private ICustomerListEditor.ICustomerDataSource custMgr = null;
    /** Obiekt umo¿liwiaj¹cy dostêp do danych formatów kart dostêpnych w systemie. */
    private ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs = null;
    /** Obiekt klienta. */
    protected ICustomer cust = null;
    /** Czy dane r by³y modyfikowane. */
    private boolean Modified = false;
    /** Definicja w³asnoœci powi¹zanej z poziomem rabatowym. */
    private IPropertyDiscountLevelDef locDiscountLevelDef = null;
    /** Edytor listy kart klienta. */
    private ICustomerCardListEditor locCardListEditor = null;
    /** Definicja wlasnosci domyslnego poziomu cen klienta. */
    private TCustomerPropertyPriceLevel locPropPriceLevel = null;

    /** Tworzy obiekt.
     * 
     * @param cust Obiekt klienta.
     * @param custMgr Obiekt umo¿liwiaj¹cy dostêp do danych customerów.
     * @param locCardFmtDs Obiekt umo¿liwiaj¹cy dostêp do danych formatów kart dostêpnych w systemie.
     */
    protected TCustomerEditor(
            ICustomer cust,
            ICustomerListEditor.ICustomerDataSource custMgr,
            ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs )
    {
        // None of the arguments is checked. cust must be non-null because every method uses it.
        // custMgr may be null, in which case acceptChanges validates but stores nothing.
        this.cust = cust;
        this.custMgr = custMgr;
        this.locCardFmtDs = locCardFmtDs;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setName(java.lang.String)
     */
    @Override
    public void setName( String Val )
    {
        // Like every setter here, the value goes straight into cust with no separate buffer, so
        // cancelChanges does not restore earlier values.
        cust.setName( Val );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#getName()
     */
    @Override
    public String getName()
    {
        return cust.getName();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setCity(java.lang.String)
     */
    @Override
    public void setCity( String Val )
    {
        cust.setCity( Val );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#getCity()
     */
    @Override
    public String getCity()
    {
        return cust.getCity();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setZIPCode(java.lang.String)
     */
    @Override
    public void setZIPCode( String Val )
    {
        cust.setZIPCode( Val );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#getZIPCode()
     */
    @Override
    public String getZIPCode()
    {
        return cust.getZIPCode();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setStreet(java.lang.String)
     */
    @Override
    public void setStreet( String Val )
    {
        cust.setStreet( Val );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#getStreet()
     */
    @Override
    public String getStreet()
    {
        return cust.getStreet();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setBankName(java.lang.String)
     */
    @Override
    public void setBankName( String Val )
    {
        cust.setBankName( Val );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#getBankName()
     */
    @Override
    public String getBankName()
    {
        return cust.getBankName();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setBankAccount(java.lang.String)
     */
    @Override
    public void setBankAccount(String bankAccount) {
        cust.setBankAccount( bankAccount );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#getBankAccount()
     */
    @Override
    public String getBankAccount()
    {
        return cust.getBankAccount();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setNip(java.lang.String)
     */
    @Override
    public void setNip(String nip) {
        cust.setNip( nip );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#getNip()
     */
    @Override
    public String getNip()
    {
        return cust.getNip();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setPhoneNumber(java.lang.String)
     */
    @Override
    public void setPhoneNumber(String phoneNumber) {
        cust.setPhoneNumber( phoneNumber );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#getPhoneNumber()
     */
    @Override
    public String getPhoneNumber()
    {
        return cust.getPhoneNumber();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#getCardListDef()
     */
    @Override
    public ICustomerCardListEditor getCardListDef()
    {
        // Created once and then reused, working directly on cust. The field is never reset, so
        // this same instance is returned even after cancelChanges or acceptChanges.
        if (locCardListEditor == null)
            locCardListEditor = new TCustomerCardListEditor( cust, locCardFmtDs, custMgr );
        return locCardListEditor;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#cancelChanges()
     */
    @Override
    public void cancelChanges()
    {
        // Only clears the flag and disposes the helpers that have been created; changes already
        // applied to cust stay in place.
        Modified = false;
        if (locCardListEditor != null)
            locCardListEditor.dispose();
        if (locDiscountLevelDef != null)
            locDiscountLevelDef.dispose();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#acceptChanges()
     */
    @Override
    public void acceptChanges() throws ECustomerEditingException
    {
        // Validation runs in a fixed order and stops at the first failure, before anything is
        // written. A name of only spaces, such as "   ", trims to length 0 and fails here.
        if (cust.getName().trim().length() == 0) {
            throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_NAME_CANNOT_BE_EMPTY);
        }
        
        // The card check applies only to retail customers. For any other type it is skipped, so a
        // non-retail customer with no cards passes.
        if( isRetailCustomer() ) {
            int i;
            boolean active = false;
            // Getting the list this way creates the card list editor if it did not exist yet, so
            // the dispose calls at the end of this method also cover it.
            ICustomerCardListEditor list = getCardListDef();

            // Looks for the first card that is not disabled. Cards disabled by the card list
            // editor's deleteItem stay in the list but do not count. Example: with two cards, both
            // disabled, active stays false and the accept fails. An ECustomerEditingException from
            // getItemEditor passes straight out.
            for( i=0; i<list.getCount(); i++ )
                if (!list.getItemEditor( i ).isDisabled()) {
                    active = true;
                    break;
                }
            
            if(!active) {
                throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.RETAIL_CUSTOMER_MUST_HAVE_CARD);
            }
        }
        
        // At least one of the six type flags must be set; a customer with all six false is
        // rejected.
        if( !isRetailCustomer() && !isCustomer() && !isManufacturer() && !isSupplier() && !isShop() && !isCentralStore() ) {
            throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.NO_CUSTOMER_TYPE_SELECTED);
        }

        // With no data source the customer is checked but not stored, and the flag ends false.
        if (custMgr != null)
        {
            // If the write fails, the exception leaves the method before Modified is set and
            // before the dispose calls below.
            try {
                custMgr.writeCustomer( cust );
            } catch (ECustomerException e) {
                throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_WRITE_ERROR, e);
            }
            Modified = true;
        }
        else Modified = false;
        // The helpers are disposed, but the fields keep their references, so later getters return
        // these same objects.
        if (locCardListEditor != null)
            locCardListEditor.dispose();
        if (locDiscountLevelDef != null)
            locDiscountLevelDef.dispose();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#isModified()
     */
    @Override
    public boolean isModified()
    {
        return Modified;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#getDiscountRate()
     */
    @Override
    public INumber getDiscountRate() {
        return cust.getDiscountRate();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#setDiscountRate(pl.com.galnolix.utilities.numbers.INumber)
     */
    @Override
    public void setDiscountRate( INumber discount ) {
        cust.setDiscountRate( discount );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#getDiscountLevel()
     */
    @Override
    public IPropertyDiscountLevelDef getDiscountLevel()
    throws ECustomerEditingException {
        // Built on first use over a new discount level list editor made from custMgr and bound to
        // cust; later calls return the same definition.
        if (locDiscountLevelDef == null)
            locDiscountLevelDef = new TPropertyDiscountLevelDef( new TDiscountLevelListEditor( custMgr ), cust );
        return locDiscountLevelDef;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#getPropertyDefaultPriceLevel()
     */
    @Override
    public IPropertyEnumDef getPropertyDefaultPriceLevel() {
        // Same create-once pattern as the other helpers, bound only to cust.
        if (locPropPriceLevel == null)
            locPropPriceLevel = new TCustomerPropertyPriceLevel( cust );
        return locPropPriceLevel;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#isCentralStore()
     */
    @Override
    public boolean isCentralStore() {
        return cust.isCentralStore();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#isCustomer()
     */
    @Override
    public boolean isCustomer() {
        return cust.isCustomer();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#isManufacturer()
     */
    @Override
    public boolean isManufacturer() {
        return cust.isManufacturer();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#isRetailCustomer()
     */
    @Override
    public boolean isRetailCustomer() {
        return cust.isRetailCustomer();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#isShop()
     */
    @Override
    public boolean isShop() {
        return cust.isShop();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#isSupplier()
     */
    @Override
    public boolean isSupplier() {
        return cust.isSupplier();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setCentralStore(boolean)
     */
    @Override
    public void setCentralStore( boolean centralStore ) {
        cust.setCentralStore( centralStore );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setCustomer(boolean)
     */
    @Override
    public void setCustomer( boolean customer ) {
        cust.setCustomer( customer );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setManufacturer(boolean)
     */
    @Override
    public void setManufacturer( boolean manufacturer ) {
        cust.setManufacturer( manufacturer );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setRetailCustomer(boolean)
     */
    @Override
    public void setRetailCustomer( boolean retailCustomer ) {
        cust.setRetailCustomer( retailCustomer );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setShop(boolean)
     */
    @Override
    public void setShop( boolean shop ) {
        cust.setShop( shop );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomer#setSupplier(boolean)
     */
    @Override
    public void setSupplier( boolean supplier ) {
        cust.setSupplier( supplier );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#getExternalId()
     */
    @Override
    public String getExternalId() {
        return cust.getExternalId();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#getId()
     */
    @Override
    public UdrIdentifier getId() {
        return cust.getId();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#setExternalId(java.lang.String)
     */
    @Override
    public void setExternalId( String extId ) {
        cust.setExternalId( extId );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#getAbbrevName()
     */
    @Override
    public String getAbbrevName() {
        return cust.getAbbrevName();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#setAbbrevName(java.lang.String)
     */
    @Override
    public void setAbbrevName( String abbrevName ) {
        cust.setAbbrevName( abbrevName );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#carDriverNameAdd(java.lang.String)
     */
    @Override
    public void carDriverNameAdd( String carDriverName ) {
        // The car driver name and licence plate methods pass to cust, which handles the indices
        // and throws ECustomerException for its own failures.
        cust.carDriverNameAdd( carDriverName );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#carDriverNameGet(int)
     */
    @Override
    public String carDriverNameGet( int index )
    throws ECustomerException {
        return cust.carDriverNameGet( index );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#carDriverNameRemove(int)
     */
    @Override
    public void carDriverNameRemove( int index )
    throws ECustomerException {
        cust.carDriverNameRemove( index );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#carDriverNameSet(int, java.lang.String)
     */
    @Override
    public void carDriverNameSet( int index, String carDriverName )
    throws ECustomerException {
        cust.carDriverNameSet( index, carDriverName );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#carDriverNamesCount()
     */
    @Override
    public int carDriverNamesCount() {
        return cust.carDriverNamesCount();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#licensePlateAdd(java.lang.String)
     */
    @Override
    public void licensePlateAdd( String licensePlate ) {
        cust.licensePlateAdd( licensePlate );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#licensePlateGet(int)
     */
    @Override
    public String licensePlateGet( int index )
    throws ECustomerException {
        return cust.licensePlateGet( index );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#licensePlateRemove(int)
     */
    @Override
    public void licensePlateRemove( int index )
    throws ECustomerException {
        // The flag is raised before the removal is tried, so it stays true even if
        // cust.licensePlateRemove throws. No other property setter in this class touches the flag.
        Modified = true;
        cust.licensePlateRemove( index );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#licensePlateSet(int, java.lang.String)
     */
    @Override
    public void licensePlateSet( int index, String licensePlate )
    throws ECustomerException {
        cust.licensePlateSet( index, licensePlate );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerEditor#licensePlatesCount()
     */
    @Override
    public int licensePlatesCount() {
        return cust.licensePlatesCount();
    }

}
