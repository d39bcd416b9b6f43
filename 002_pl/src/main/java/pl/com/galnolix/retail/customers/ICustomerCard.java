package pl.com.galnolix.retail.customers;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Customer card with validity dates, a disabled flag, an invalidation date, a discount level and a
 * linked account.
 */
public interface ICustomerCard
{
	/**
	 * A validator checks a card either alone or at an index within an editor list; the OrThrow
	 * variants report the reason instead of returning false.
	 */
	public interface ICustomerCardValidator
	{
		/**
		 * Sprawdza czy karta jest poprawna.
		 * 
		 * @param customerCards	lista kart klienta.
		 * @param index			numer karty klienta na liście.
		 * @return				<code>true</code> gdy karta jest poprawna.
		 */
		public abstract boolean isValid( ICustomerCardListEditor customerCards, int index );
		
		/**
		 * Sprawdza czy karta jest poprawna. Kiedy nie jest poprawna to wyjątkiem
		 * podaje opis błędu karty klienta.
		 * 
		 * @param customerCards	lista kart klienta.
		 * @param index			numer karty klienta na liście.
		 * @throws Exception	wyjątek podający opis błędu karty klienta. 
		 */
		public abstract boolean isValidOrThrow( ICustomerCardListEditor customerCards, int index ) throws Exception;
		
		/**
		 * Sprawdza czy karta jest poprawna.
		 * 
		 * @param customerCard	edytowana karta klienta
		 * @return				<code>true</code> gdy karta jest poprawna.
		 */
		public abstract boolean isValid( ICustomerCard customerCard );
	
		/**
		 * Sprawdza czy karta jest poprawna. Kiedy nie jest poprawna to wyjątkiem
		 * <code>ECustomerCardException</code> podaje opis błędu karty klienta.
		 * 
		 * @param customerCard	edytowana karta klienta
		 * @throws ECustomerCardException	wyjątek podający opis
		 * 						błędu karty klienta.
		 */
		public abstract boolean isValidOrThrow( ICustomerCard customerCard ) throws ECustomerCardException;
	}
	
	/**
	 * Identifier of the stored card; a copy made by duplicate(false) does not carry it.
	 */
	public UdrIdentifier getId ();
		
	/**
	 * True for a card marked as deleted but still loaded.
	 */
	public boolean isDeleted();
	
	/**
	 * Tworzy kopię obiektu karty klienta.
	 * 
	 * @param copyIdentifier
	 * 				kiedy <code>true</code> to skopiowane zostaje ID karty
	 * @return		duplikat karty klienta.
	 */
	public ICustomerCard duplicate(boolean copyIdentifier);
	
	/**
	 * Pobiera identyfikator postaci karty klienta.
	 * @return identyfikator postaci karty klienta
	 */
	public int getCardType ();
	
	/**
	 * Ustawia identyfikator postaci karty klienta.
	 * @param cardType identyfikator postaci karty klienta
	 */
	public void setCardType (int cardType);
	
	/**
	 * Pobiera kod karty klienta.
	 * 
	 * @return			kod karty klienta.
	 */
	public String getCardCode ();

	/**
	 * Ustawia kod karty klienta
	 * 
	 * @param cardCode kod karty klienta
	 */
	public void setCardCode (String cardCode);

	/**
	 * Pobiera kod klienta (kontrahenta) karty.
	 * 
	 * @return		kod kontrahenta dla którego wystawiono kartę.
	 * @see pl.com.galnolix.retail.customers.ICustomerCard#isCardFormat()
	 */
	public String getCustomerCode ();
	
	/**
	 * Returns the same code as getCustomerCode with leading zeros removed.
	 */
	public String getCustomerCodeWithoutLeadingZeros();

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
	 * Sprawdza czy karta ma przypisaną wartość poziomu rabatowego.
	 * 
	 * @return	<code>true</code> gdy karta ma podany poziom rabatowy
	 */
	public boolean isDiscountLevel ();

	/**
	 * True when the card has an expiry date set.
	 */
	public boolean isValidUntil ();

	/**
	 * Tells whether getCustomerCode can be read from the card code, as the reference on
	 * getCustomerCode indicates.
	 */
	public boolean isCardFormat ();
	
	/**
	 * 
	 * @param disable czy karta jest wyłączona
	 */
	public void setDisabled (boolean disable);
	
	/**
	 * 
	 * @param date data ważności karty
	 */
	public void setValidUntil (IDateTime date);
	
	/**
	 * Sets the date from which the card counts as invalidated; it is separate from the expiry
	 * date.
	 */
	public void setInvalidate (IDateTime date);
	/**
	 * Pobiera obiekt reprezentujący kartę.
	 * @return			obiekt udr
	 */
	public UdrStruct asUdr();
	
	/**
	 * Links the card to a customer account.
	 */
	public void setAccountId ( UdrIdentifier accountId );
	
	/**
	 * Pobierz id konta.
	 *
	 * @return			id konta.
	 */
	public UdrIdentifier getAccountId();

        /**
	 * Pobierz typ konta.
	 *
	 * @return			typ konta.
	 */
	public int getAccountType();

	/**
	 * Ustaw typ konta.
	 *
	 * @param t			typ konta.
	 */
	public void setAccountType( int t );

	/**
	 * Ustaw nazwę konta.
	 *
	 * @param n			nazwa konta.
	 */
	public void setAccountName( String n );

	/**
	 * Ustawia datę początkową ważności karty.
	 *
	 * @param date data początku ważności karty.
	 */
	public void setValidFrom (IDateTime date);

    /**
     * Sprawdza czy karta jest unieważniona.
     * @return <code>true</code> jeśli karta jest unieważniona
     */
    public boolean isInvalidated ();

    /**
     * Date set by setInvalidate; isInvalidated reports whether the card is currently invalidated.
     */
    public IDateTime getInvalidate ();

    /**
     * True when the start of validity is not yet reached or is not valid.
     */
    public boolean isInvalidDateFrom ();

    /**
     * Pobiera datę początku ważności karty.
     * @return data początku ważności
     */
    public IDateTime getValidFrom ();


    /**
     * Sets the parent account id; this is the name getAccountMotherId reads back.
     */
    public void setAccounMotherId ( UdrIdentifier accounMotherId );
        
    public UdrIdentifier getAccountMotherId();
        
}
