/*
 * Describes an editor over an indexed list of payment forms. Per-row getters read the id, name,
 * type and change flag, while getItemEditor, createNewItemEditor and deleteItem hand out or drop
 * items. List-wide changes are committed with acceptChanges or dropped with cancelChanges, and
 * dispose ends use of the editor. PaymentFormListActions carries the persistence calls: delete by
 * identifier, and write a UdrStruct record.
 */
package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public interface IPaymentFormListEditor {

    public interface PaymentFormListActions {
        void deletePaymentForm(UdrIdentifier id) throws PaymentFormActionException;
        void writePaymentForm(UdrStruct id) throws PaymentFormActionException;
    };

    int getCount();

    UdrIdentifier getIdAt(int index) throws PaymentFormInvalidParameterException;

    String getNameAt(int index) throws PaymentFormInvalidParameterException;

    IPaymentForm.PaymentType getTypeAt(int index) throws PaymentFormInvalidParameterException;

    boolean isChangeAllowedAt(int index) throws PaymentFormInvalidParameterException  ;

    IPaymentFormEditor getItemEditor(int index, boolean readOnly) throws EPaymentFormEditingException;

    void deleteItem(int index) throws EPaymentFormEditingException ;

    IPaymentFormEditor createNewItemEditor() throws EPaymentFormEditingException;

    boolean isModified();

    void cancelChanges();

    void acceptChanges() throws EPaymentFormEditingException ;

    void dispose();

    public boolean isListReadOnly();
    public boolean isObjectReadOnly(int locIndex);
}
