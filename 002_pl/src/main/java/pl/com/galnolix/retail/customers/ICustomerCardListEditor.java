/*
 * Index-based editor over one customer's cards. Callers read each card's fields by position, open
 * or create card editors and delete entries. They then commit with acceptChanges or discard with
 * cancelChanges, and dispose releases the editor. Capability queries report whether multiple
 * cards, customer accounts, multiple accounts and discount rules are supported, so callers can
 * hide features the system lacks.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface ICustomerCardListEditor {
    /**
     * The item operations (getItemEditor, deleteItem, getItemName) declare
     * ECustomerEditingException, while the per-field readers below declare ECustomerException, so
     * callers handle two checked exception types.
     */
    public ICustomerCardEditor getItemEditor(int index) throws ECustomerEditingException;
    public void deleteItem(int index) throws ECustomerEditingException;
    public String getItemName(int index) throws ECustomerEditingException;
    public int getCount();
    public String getCardCode(int index) throws ECustomerException;
    public String getCustomerCode(int index) throws ECustomerException;
    /**
     * Boolean isValidUntil and isDiscountLevel queries sit beside the getValidUntil and
     * getDiscountLevel value getters for the same index.
     */
    public boolean isValidUntil(int index) throws ECustomerException;
    public IDateTime getValidUntil(int index) throws ECustomerException;
    public boolean isDiscountLevel(int index) throws ECustomerException;
    public int getDiscountLevel(int index) throws ECustomerException;
    public boolean isDisabled(int index) throws ECustomerException;
    public ICustomerCardEditor createNewItemEditor() throws ECustomerEditingException;
    public boolean isModified();
    /**
     * Unlike ICustomerEditor.acceptChanges, this acceptChanges declares no checked exception.
     */
    public void acceptChanges();
    public void cancelChanges();
    public boolean isMultipleCustomerCardSupported();

    /**
     * Czy system wspiera konto bankowe
     * @return true / false
     */
    public boolean isSupportCustomerAccount();

    /**
     * Czy system wspiera wiele kont bankowych
     * @return true / false
     */
    public boolean isSupportMultipleCustomerAccounts();

    /**
     * Czy system wspiera pulę stawek rabatowych
     * @return true / false
     */
    public boolean isSupportDiscountRule();
    public void dispose();
    /**
     * Per-card status queries that add to isDisabled above; getCardInvalidate returns an IDateTime
     * and getCardId a UdrIdentifier for the same index.
     */
    public boolean isInvalidated(int index) throws ECustomerException;
    public boolean isDeleted(int index) throws ECustomerException;
    public int getCardType(int index) throws ECustomerException;
    public UdrIdentifier getCardId(int index) throws ECustomerException;
    public IDateTime getCardInvalidate(int index) throws ECustomerException;
    public boolean isInvalidDateFrom(int index) throws ECustomerException;
}
