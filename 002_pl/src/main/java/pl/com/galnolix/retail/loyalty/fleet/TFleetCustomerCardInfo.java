/*
 * Immutable card details built from four constructor values and returned through the customer-card
 * interface. getCardCode returns the scanned code, a validity date is optional, and both account
 * identifiers are always null.
 */
package pl.com.galnolix.retail.loyalty.fleet;

import pl.com.galnolix.retail.customers.ICustomerCardInfo;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Informacje o karcie.
 *
 */
class TFleetCustomerCardInfo implements ICustomerCardInfo {

    /**
     * Kod karty
     */
    private final String cardCode;

    /**
     * Kod klienta
     */
    private final String customerCode;

    /**
     * numer od razu z PAN-em
     */
    private final String scannedCardCode;

    /**
     * Data ważności atrybutów karty
     */
    private final IDateTime validUntil;

    public TFleetCustomerCardInfo(
            String aCardCode,
            String aCustomerCode,
            String aScannedCardCode,
            IDateTime aValidUntil
    ) {

        cardCode = aCardCode;
        customerCode = aCustomerCode;
        scannedCardCode = aScannedCardCode;
        validUntil = aValidUntil;
    }

    @Override
    public String getCardCode() {
        // Returns the scanned code, which holds the number together with the PAN, rather than the
        // cardCode field.
        return scannedCardCode;
    }

    @Override
    public String getCustomerCode() {
        return customerCode;
    }

    @Override
    public IDateTime getValidUntil() {
        return validUntil;
    }

    @Override
    public boolean isValidUntil() {
        // True only when an expiry date was supplied. A null date passed to the constructor gives
        // false.
        return validUntil != null;
    }

    @Override
    public UdrIdentifier getCustomerAccountId() {
        // This card type carries no customer account link, so both account-id getters return null.
        return null;
    }

    @Override
    public UdrIdentifier getCustomerAccountMotherId() {
        return null;
    }

}   // TFleetCustomerCardInfo
