package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Staged edit of one customer card; changes take effect on acceptChanges and are discarded by
 * cancelChanges.
 */
public interface ICustomerCardEditor
{
	/**
	 * Pobiera numer karty klienta.
	 * @return numer karty klienta
	 */
	public String getCardCode ();
	
	/**
	 * Pobiera customerCode karty klienta.
	 *
	 * @return customerCode karty klienta
	 */
	public String getCustomerCode ();
	
	/**
	 * Ustawia numer karty klienta.
	 * @param card kod karty
	 */
	public void setCardCode (String card) ;
	
	/**
	 * Pobiera datę ważności karty.
	 * @return data ważności karty
	 */
	public IDateTime getValidUntil ();
	
	/**
	 * Pobiera numer poziomu rabatowego karty.
	 * @return poziom rabatowy
	 */
	public int getDiscountLevel ();
		
	/**
	 * Pobiera informację czy karta klienta jest dezaktywowana.
	 * @return karta jet dezaktywowana
	 */
	public boolean isDisabled();	
	
	/**
	 * Ustawia datę ważności karty.
	 * @param date data
	 */
	public void setValidUntil (final IDateTime date) ;
	
	/**
	 * Ustawia informację czy karta jest dezaktywowana.
	 * @param disabled dezaktywowana karta
	 */
	public void setDisabled (final boolean disabled) ;
	
	
	/**
	 * Odrzuca zmiany w karcie klienta.
	 */
	public void cancelChanges();
	
	/**
	 * Akceptuje zmiany w karcie klienta.
	 * @throws ECustomerEditingException
	 */
	public void acceptChanges () throws ECustomerEditingException;
	
	/**
	 * True once any setter changed a value since the last accept or cancel.
	 */
	public boolean isModified();
	
	/**
	 * Pobierz typ konta.
	 *
	 * @return		typ konta.
	 */
	public int getAccountType();
	
	/**
	 * Ustaw typ konta.
	 *
	 * @param t		typ konta.
	 */
	public void setAccountType( int t );

	/**
	 * Ustawia nazwę konta.
	 *
	 * @param n		nazwa konta.
	 */
	public void setAccountName( String n );
	
	/**
	 * Links the edited card to a customer account.
	 */
	public void setAccountId ( UdrIdentifier accountId );
	
	/**
	 * Pobierz id konta.
	 *
	 * @return			id konta.
	 */
	public UdrIdentifier getAccountId();

        /**
         * True when the card being edited already exists in storage, not only in this editor.
         */
        public boolean isCardSaved();

        public void setValidFrom (final IDateTime date);

        /**
         * Checks whether the card code is already in use within the given validity window; the
         * editor can use it to reject duplicates before saving.
         */
        public boolean checkCardCodeIsExists (final String cardCode, final IDateTime validToNew, final IDateTime validFrom) throws Exception;
	
	/**
	 * Sets the card form type id, as in ICustomerCard.
	 */
	public void setCardType( int cardType );
	
	public int getCardType();
	
	/**
	 * Identifier of the card under edit.
	 */
	UdrIdentifier getId();
		
}
