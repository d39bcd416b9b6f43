package pl.com.galnolix.retail.paymentform;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Edycja listy definicji form płatności.
 *
 */
public interface IPaymentFormListEditor
{	
	/**
	 * Indexes from 0 to getCount() minus 1 are valid for the index-based methods below.
	 */
	int getCount();
	/**
	 * Pobierz identyfikator formy płatności.
	 *
	 * @param index indeks formy płatności.
	 * @return identyfikator formy płatności.
	 */
	UdrIdentifier getIdAt(int index) throws PaymentFormInvalidParameterException;
	/**
	 * Pobierz nazwę formy płatności.
	 *
	 * @param index indeks formy płatności.
	 * @return nazwa formy płatności.
	 */
	String getNameAt(int index) throws PaymentFormInvalidParameterException;
	/**
	 * Pobierz typ formy płatności.
	 *
	 * @param index index formy płatności.
	 * @return typ formy płatności.
	 */
	IPaymentForm.PaymentType getTypeAt(int index) throws PaymentFormInvalidParameterException;
	/**
	 * Sprawdź, czy dla formy płatności dozwolone jest wydawanie reszty.
	 *
	 * @param index index formy płatności.
	 * @return <code>true</code> jeżeli dozwolone jest wydawanie reszty.
	 */
	boolean isChangeAllowedAt(int index) throws PaymentFormInvalidParameterException;
	/**
	 * Pobierz definicję formy płatności.
	 *
	 * @param index indeks formy płatności.
	 * @return definicja formy płatności.
	 */
	IPaymentFormEditor getItemEditor(int index) throws EPaymentFormEditingException;
	/**
	 * Usuń formę płatności.
	 *
	 * @param index indeks formy płatności.
	 * @throws EPaymentFormEditingException w przypadku błędu.
	 */
	void deleteItem(int index) throws EPaymentFormEditingException;
	/**
	 * Utwórz nową formę płatności.
	 *
	 * @return definicja formy płatności.
	 */
	IPaymentFormEditor createNewItemEditor() throws EPaymentFormEditingException;
	/**
	 * Sprawdź, czy zmodyfikowano listę definicji form płatności.
	 *
	 * @return <code>true</code> jeżeli zmodyfikowano listę definicji form płatności.
	 */
	boolean isModified();
	/**
	 * Odrzuć wszystkie zmiany.
	 */
	void cancelChanges();
	/**
	 * Zatwierdź wszystkie zmiany.
	 * @throws EPaymentFormEditingException w przypadku błędu.
	 *
	 */
	void acceptChanges() throws EPaymentFormEditingException;
    /**
	 * Usuń obseerwatora.
	 */
	void dispose();

    /**
	 * Czy lista jest tylko do odczytu.
	 *
	 * @return <code>true</code> jeżeli lista jest tylko do odczytu.
	 */
	boolean isListReadOnly();
 
	/**
	 * Czy obiekt na liście jest tylko do odczytu.
	 *
	 * @return <code>true</code> jeżeli obiekt jest tylko do odczytu.
	 */
	boolean isObjectReadOnly(int index);

	/**
	 * Storage callbacks used by the list editor; failures here surface as
	 * PaymentFormActionException.
	 */
	public interface PaymentFormListActions
	{
		/**
         * Usuniecie formy platnosci.
		 * @param id identyfikator.
		 * @throws PaymentFormActionException
		 */
        void deletePaymentForm(UdrIdentifier id) throws PaymentFormActionException;

		/**
		 * Zapisanie formu platnosci.
		 * @param item forma platnosci.
		 * @throws PaymentFormActionException
		 */
        void writePaymentForm(UdrStruct item) throws PaymentFormActionException;
	};
}
