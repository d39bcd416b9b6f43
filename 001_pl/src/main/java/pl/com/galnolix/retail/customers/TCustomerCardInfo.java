package pl.com.galnolix.retail.customers;

import pl.com.galnolix.utilities.datetime.IDateTime;

/** Implementacja interfejsu <code>ICustomerCardInfo</code>. Jest to klasa
 * niezmienna, nie mo¿na zmieniaæ kodu karty, kodu klienta, ani daty wa¿noœci karty. 
 *
 */
class TCustomerCardInfo implements ICustomerCardInfo
{
    private String locCardCode = "";
    private String locCustomerCode = "";
    private IDateTime locValidUntil = null;

    /** Tworzy obiekt z podanych pól danych.
     * 
     * @param cardCode Kod karty
     * @param customerCode Kod customera.
     * @param validUntil Data wa¿noœci karty.
     */
    TCustomerCardInfo( String cardCode, String customerCode, IDateTime validUntil )
    {
        // This constructor stores the given references as they are, without copying; a null
        // validUntil means the card has no expiry date.
        locCardCode = cardCode;
        locCustomerCode = customerCode;
        locValidUntil = validUntil;
    }

    /** Tworzy obiekt na podstawie podanej karty <code>ICustomerCard</code>.
     * 
     * @param card Obiekt karty.
     */
    public TCustomerCardInfo( ICustomerCard card )
    {
        // The strings are copied and the expiry date is duplicated, so later edits to the source
        // card do not show through this object.
        locCardCode = new String(card.getCardCode());
        locCustomerCode = new String(card.getCustomerCode());
        // With no expiry date on the card the field stays null, and isValidUntil then reports
        // false.
        if (card.isValidUntil())
            locValidUntil = card.getValidUntil().duplicate();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardInfo#getCardCode()
     */
    @Override
    public String getCardCode() {
        return locCardCode;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardInfo#getCustomerCode()
     */
    @Override
    public String getCustomerCode() {
        return locCustomerCode;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardInfo#getValidUntil()
     */
    @Override
    public IDateTime getValidUntil() {
        return locValidUntil;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.retail.customers.ICustomerCardInfo#isValidUntil()
     */
    @Override
    public boolean isValidUntil()
    {
        // The card has an expiry date only when the field is non-null.
        if (locValidUntil == null) return false;
        return true;
    }

}
