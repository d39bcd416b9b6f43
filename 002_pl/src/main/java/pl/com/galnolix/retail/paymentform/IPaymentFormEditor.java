/*
 * Defines an editable view of one payment form. Setters change a working state that acceptChanges
 * commits and isModified reports. The type and the service names are chosen through
 * IPropertyEnumDef index lists instead of being set directly.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Interfejs XXXInterfaceEditor to wersja edytowalna interfejsu nie edytowalnego
 *
 * Elementy obs³uguj¹ce:
 *
 * void cancelChanges();
 * void acceptChanges();
 * boolean isModified();
 *
 */
public interface IPaymentFormEditor  {

    UdrIdentifier getId();

    String getName();

    void setName(String name) throws EPaymentFormEditingException;

    boolean isChangeAllowed();

    void setChangeAllowed(boolean changeAllowed);

    IPropertyEnumDef getTypeDefinition();

    void cancelChanges();

    void acceptChanges() throws EPaymentFormEditingException;

    boolean isModified();

    /**
     * Whether getExternalId and setExternalId apply; TPaymentFormEditor copies the external id
     * back on accept only when this is true.
     */
    boolean isExternalIdSupported();

    String getExternalId();

    void setExternalId(String externalId) throws EPaymentFormEditingException;

    IPropertyEnumDef getPaymentServiceDef();
    IPropertyEnumDef getCouponServiceDef();

    boolean isPaymentServiceNameSupported();

    boolean isCouponServiceNameSupported();

    boolean isRequiredAuthorization();

    void setRequiredAuthorization(boolean locRequiredAuthorization);
}
