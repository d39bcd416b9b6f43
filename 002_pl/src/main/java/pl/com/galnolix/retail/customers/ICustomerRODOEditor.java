package pl.com.galnolix.retail.customers;

import java.util.List;

/**
 * Consent and person-type editor. The setTmp methods take arrays, and the no-argument
 * setConsentToWrite and setCustomerPersonTypeToWrite sit beside them.
 */
public interface ICustomerRODOEditor {
    public IConsent[] getConsentListEdit();
    public IConsent[] getConsentListPreview();
    public void setTmpConsentToWrite(IConsent[] consentToWrite);
    public ICustomerPersonType[] getCustomerPersonType();
    String getCustomerPersonTypeAsString();
    void setTmpCustomerPersonTypeToWrite(ICustomerPersonType[] customerPersonType);

    void setCustomerPersonTypeToWrite();

    void setConsentToWrite();

    public ICustomerPersonType[] readAvailableCustomerPersonType();
    /**
     * Returns the required consents that fall under this check, as a List of IConsent.
     */
    public List<IConsent> checkRequiredUnsingedConsent();
}
