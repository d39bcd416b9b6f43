/*
 * Wraps a customer card for editing. Each getter and setter goes straight to the card, so changes
 * take effect at once, and cancelChanges only clears the modified flag. acceptChanges adds the
 * card to the customer given at construction and marks the editor modified; without a customer it
 * only clears the flag.
 */
package pl.com.galnolix.retail.customers;

import pl.com.galnolix.utilities.datetime.IDateTime;

class TCustomerCardEditor implements ICustomerCardEditor {

    private ICustomerCard custCard = null;
    private boolean Modified = false;
    private ICustomer cust = null;

    TCustomerCardEditor(ICustomerCard card) {
        custCard = card;
    }

    TCustomerCardEditor(ICustomerCard card, ICustomer cust) {
        custCard = card;
        this.cust = cust;
    }

    public String getCardCode() {
        return custCard.getCardCode();
    }

    public String getCustomerCode() {
        return custCard.getCustomerCode();
    }

    public void setCardCode(String value) {
        custCard.setCardCode(value);
    }

    public IDateTime getValidUntil() {
        return custCard.getValidUntil();
    }

    public int getDiscountLevel() {
        return custCard.getDiscountLevel();
    }

    public boolean isDisabled() {
        return custCard.isDisabled();
    }

    /**
     * Nothing is undone here: the card already holds any values that were set through this editor.
     */
    public void cancelChanges() {
        Modified = false;
    }

    public void acceptChanges() throws ECustomerEditingException {
        if (cust != null) {
            try {
                cust.addCard(custCard);
            } catch (ECustomerException e) {
                // A rejected addCard is rethrown wrapped, and Modified is left as it was.
                throw new ECustomerEditingException(ECustomerEditingException.CustomerEditingExceptionType.NONE, e);
            }
            Modified = true;
        } else {
            Modified = false;
        }
    }

    public boolean isModified() {
        return Modified;
    }

    public void setValidUntil(IDateTime value) {
        custCard.setValidUntil(value);

    }

    public void setDisabled(boolean disabled) {
        custCard.setDisabled(disabled);

    }
}
