/*
 * Exposes one customer's card list for editing and display, working directly on the cards held by
 * the ICustomer given to the constructor. Reads by index go through cust.getCard, while each item
 * editor is an anonymous ICustomerCardEditor that forwards every call to an editor built by
 * TCustomersFactory for that card and customer. Deleting a card either removes it or marks it
 * disabled, depending on whether it has an identifier. The modified flag is separate state that
 * only acceptChanges and cancelChanges change. Whether several cards are allowed is read from the
 * customer data source.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.utilities.datetime.IDateTime;

/** Implementacja interfejsu pozwalaj¹cego na edytowanie listy kart klienta.
 *
 */
class TCustomerCardListEditor implements ICustomerCardListEditor
{
    /**
     * Customer whose card list is read and changed. Every index-based method passes through to its
     * getCard, getCardCount, setCard and removeCard, so changes land directly on this object.
     */
    private ICustomer cust = null;
    /**
     * Only acceptChanges sets this to true and only cancelChanges sets it to false. No card
     * operation touches it, so it starts false and does not follow changes made by deleteItem.
     */
    private boolean locIsModified;
    /**
     * Card-format source, used only by createNewItemEditor to build a blank card.
     */
    private ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs = null;
    /**
     * Customer data source, read only to answer isMultipleCustomerCardSupported.
     */
    private ICustomerListEditor.ICustomerDataSource locCustDs = null;

    /** Tworzy obiekt umo¿liwiaj¹cy edycjê listy kart klienta.
     * 
     * @param cust Obiekt reprezentuj¹cy dane customera. 
     * @param locCardFmtDs Obiekt umo¿liwiaj¹cy dostêp do danych formatów kart dost¹pnych w systemie.
     * @param locCustDs Obiekt umo¿liwiaj¹cy dostêp do globalnych danych dotycz¹cych customerów.
     */
    public TCustomerCardListEditor(
            ICustomer cust,
            ICustomerCardFormatListEditor.ICustomerCardFormatDs locCardFmtDs,
            ICustomerListEditor.ICustomerDataSource locCustDs )
    {
        this.cust = cust;
        this.locCardFmtDs = locCardFmtDs;
        this.locCustDs = locCustDs;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListEditor#getItemEditor(int)
     */
    @Override
    public ICustomerCardEditor getItemEditor( final int index )
    throws ECustomerEditingException
    {
        // Valid indices run from 0 to getCardCount()-1. With 3 cards, index 3 or -1 fails with
        // WRONG_CUSTOMER_CARD_LIST_INDEX before any card is read.
        if (index < 0 || index >= cust.getCardCount())
            throw new ECustomerEditingException(
                    ECustomerEditingException.CustomerEditingExceptionType.WRONG_CUSTOMER_CARD_LIST_INDEX );
        else
            try {
                // The wrapper's field initializers run while this expression is evaluated. An
                // ECustomerException from getCard or the factory therefore surfaces here, and the
                // catch below turns it into CUSTOMER_CARD_EDITOR_CREATION_ERROR.
                return new ICustomerCardEditor() {
                    ICustomerCard custCard = cust.getCard( index );
                    // The factory editor is bound both to the card and to its owning customer.
                    // Each method of this wrapper forwards one-to-one to it, so accept, cancel and
                    // the setters behave exactly as the factory editor does.
                    ICustomerCardEditor custE = TCustomersFactory.createCustomerCardEditor( custCard, cust );

                    @Override
                    public void acceptChanges()
                    throws ECustomerEditingException {
                        custE.acceptChanges();
                    }

                    @Override
                    public void cancelChanges() {
                        custE.cancelChanges();
                    }

                    @Override
                    public String getCardCode() {
                        return custE.getCardCode();
                    }

                    @Override
                    public String getCustomerCode() {
                        return custE.getCustomerCode();
                    }

                    @Override
                    public int getDiscountLevel() {
                        return custE.getDiscountLevel();
                    }

                    @Override
                    public IDateTime getValidUntil() {
                        return custE.getValidUntil();
                    }

                    @Override
                    public boolean isDisabled() {
                        return custE.isDisabled();
                    }

                    @Override
                    public boolean isModified() {
                        return custE.isModified();
                    }

                    @Override
                    public void setCardCode( String code ) {
                        custE.setCardCode( code );
                    }

                    @Override
                    public void setValidUntil( IDateTime time ) {
                        custE.setValidUntil( time );
                    }

                    @Override
                    public void setDisabled( boolean disabled ) {
                        custE.setDisabled( disabled );
                    }

                 };
            } catch (ECustomerException e) {
                // Only the error type reaches the caller; the ECustomerException itself is not
                // passed on.
                throw new ECustomerEditingException(
                        ECustomerEditingException.CustomerEditingExceptionType.CUSTOMER_CARD_EDITOR_CREATION_ERROR );
            }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListEditor#deleteItem(int)
     */
    @Override
    public void deleteItem( int index )
    throws ECustomerEditingException
    {
        if (index < 0 || index >= cust.getCardCount())
            throw new ECustomerEditingException(
                    ECustomerEditingException.CustomerEditingExceptionType.WRONG_CUSTOMER_CARD_LIST_INDEX );
        else
            try {
                ICustomerCard card = cust.getCard(index);
                // A card whose identifier reports null is taken as not yet stored and is removed
                // outright. A card with an identifier stays in the list, flagged disabled and
                // written back with setCard. Example: deleting a freshly added card shrinks the
                // count from 3 to 2, while deleting a stored one keeps the count at 3 and makes
                // isDisabled return true for that index.
                if (card.getId().isNull())
                    cust.removeCard(index);
                else
                {
                    card.setDisabled(true);
                    cust.setCard( index, card );
                }
            } catch (ECustomerException e) {
                // An ECustomerException from reading or writing the card is wrapped as
                // CARD_DETELETION_ERROR, with the original kept as the cause.
                throw new ECustomerEditingException(
                        ECustomerEditingException.CustomerEditingExceptionType.CARD_DETELETION_ERROR, e );
            }
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListEditor#getItemName(int)
     */
    @Override
    public String getItemName( int index )
    throws ECustomerEditingException
    {
        String name = "";
        // The card code serves as the item's display name. The empty initial value is never
        // returned, because both the bad-index path and the read-failure path throw.
        if (index < 0 || index >= cust.getCardCount())
            throw new ECustomerEditingException(
                    ECustomerEditingException.CustomerEditingExceptionType.WRONG_CUSTOMER_CARD_LIST_INDEX );
        else
            try {
                name = cust.getCard( index ).getCardCode();
            } catch (ECustomerException e) {
                throw new ECustomerEditingException(
                        ECustomerEditingException.CustomerEditingExceptionType.CARD_CODE_READ_ERROR );
            }
        return name;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListEditor#createNewItemEditor()
     */
    @Override
    public ICustomerCardEditor createNewItemEditor()
    {
        // Wraps a blank card from the format source together with a factory editor bound to cust.
        // Nothing in this method adds the card to cust's list. The method declares no checked
        // exceptions, so these two factory calls cannot throw any.
        return new ICustomerCardEditor() {
            ICustomerCard custCard = TCustomersFactory.createCustomerCard( locCardFmtDs );
            ICustomerCardEditor custE = TCustomersFactory.createCustomerCardEditor( custCard, cust );

            @Override
            public void acceptChanges()
            throws ECustomerEditingException {
                custE.acceptChanges();
            }

            @Override
            public void cancelChanges() {
                custE.cancelChanges();
            }

            @Override
            public String getCardCode() {
                return custE.getCardCode();
            }

            @Override
            public String getCustomerCode() {
                return custE.getCustomerCode();
            }

            @Override
            public int getDiscountLevel() {
                return custE.getDiscountLevel();
            }

            @Override
            public IDateTime getValidUntil() {
                return custE.getValidUntil();
            }

            @Override
            public boolean isDisabled() {
                return custE.isDisabled();
            }

            @Override
            public boolean isModified() {
                return custE.isModified();
            }

            @Override
            public void setCardCode( String code ) {
                custE.setCardCode( code );
            }

            @Override
            public void setValidUntil( IDateTime time ) {
                custE.setValidUntil( time );
            }

            @Override
            public void setDisabled( boolean disabled ) {
                custE.setDisabled( disabled );
            }

        };
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListEditor#isModified()
     */
    @Override
    public boolean isModified() {
        // Reflects only the last acceptChanges or cancelChanges call, not whether any card was
        // actually edited.
        return locIsModified;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListEditor#acceptChanges()
     */
    @Override
    public void acceptChanges() {
        // Only raises the flag. deleteItem has already changed cust directly, so nothing is copied
        // or written here.
        locIsModified = true;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListEditor#cancelChanges()
     */
    @Override
    public void cancelChanges() {
        // Only clears the flag; changes already made to cust through deleteItem stay in place.
        locIsModified = false;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListEditor#isMultipleCustomerCardSupported()
     */
    @Override
    public boolean isMultipleCustomerCardSupported() {
        // Asked on every call, so a change to the data source's setting is picked up without
        // rebuilding this editor.
        return locCustDs.isMultipleCustomerCardSupported();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListEditor#dispose()
     */
    @Override
    public void dispose() {
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListDef#getCardCode(int)
     */
    @Override
    public String getCardCode( int index )
    throws ECustomerException
    {
        // The ICustomerCardListDef readers do no bounds check of their own. Index handling and any
        // ECustomerException come from cust.getCard and pass to the caller. The code is returned
        // as a new String.
        return new String( cust.getCard( index ).getCardCode() );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListDef#getCount()
     */
    @Override
    public int getCount() {
        // Counts every card held by cust, including cards disabled by deleteItem.
        return cust.getCardCount();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListDef#getCustomerCode(int)
     */
    @Override
    public String getCustomerCode( int index )
    throws ECustomerException
    {
        return new String( cust.getCard( index ).getCustomerCode() );
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListDef#getDiscountLevel(int)
     */
    @Override
    public int getDiscountLevel( int index )
    throws ECustomerException
    {
        return cust.getCard( index ).getDiscountLevel();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListDef#getValidUntil(int)
     */
    @Override
    public IDateTime getValidUntil( int index )
    throws ECustomerException {
        // Callers such as TCustomerCardTableModel check isValidUntil before reading this value.
        return cust.getCard( index ).getValidUntil();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListDef#isDisabled(int)
     */
    @Override
    public boolean isDisabled( int index )
    throws ECustomerException {
        return cust.getCard( index ).isDisabled();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListDef#isDiscountLevel(int)
     */
    @Override
    public boolean isDiscountLevel( int index )
    throws ECustomerException {
        // Tells whether getDiscountLevel holds a value for this card; the table model shows an
        // empty cell when this is false.
        return cust.getCard( index ).isDiscountLevel();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardListDef#isValidUntil(int)
     */
    @Override
    public boolean isValidUntil( int index )
    throws ECustomerException {
        return cust.getCard( index ).isValidUntil();
    }

}
