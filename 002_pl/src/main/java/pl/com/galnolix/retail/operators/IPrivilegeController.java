package pl.com.galnolix.retail.operators;

/**
 * Decides per role whether protected operations are unavailable, free, or need authorization.
 */
public interface IPrivilegeController
{
	
	/**
	 * Role dostepu do zabezpieczonych funkcji
	 *
	 */
	public interface AccessRole
	{
		/**
		 * Pobirz klucz roli w celu rozróżnienia poszczególnych ról
		 * @return specyfikator roli
		 */
		String getRoleKey();
		
		/**
		 * Pobierz nazwę roli dla użytkownika
		 * @return
		 */
		String getName();

		/**
		 * Funkcja porównuje s atrybutem. Porównanie odbywa się na podstawie identyfikatora roli
		 * @param accessRole
		 * @return
		 */
		boolean equalsTo(AccessRole accessRole);
		
	}
	
	/**
	 * Operacja chroniona programowo
	 *
	 */
	public interface IControlledOperation
	{
		/**
		 * Podaje identyfikator operacji
		 * @return
		 */
		public String getOperationKey();

		/**
		 * Porównuje operacje
		 * 
		 * @param operation
		 * @return true Jeśli operacja ma ten sam identyfikator
		 */
		public boolean equalsTo(IControlledOperation operation);
	}
	
	
	/**
	 * Source of the code read from an ID card or scanner. It can fail, or time out with
	 * EAuthorizationTimeException.
	 */
	public interface IAuthorizationObject
	{
		/**
		 * Pobierz element autoryzacji
		 * Może to być identyfikator piszący na karcie lub magnetyczny kod kreskowy
		 * 
		 * @return
		 * @throws EAuthorizationException
		 * @throws EAuthorizationTimeException 
		 */
		String getIdCardCode() throws EAuthorizationException, EAuthorizationTimeException;
	}
	
	/**
	 * Supplies the authorization source and decides whether authorization may pass without
	 * prompting.
	 */
	public interface IAuthorizationProvider
	{
		/**
		 * Returns the object used to read the authorization code.
		 */
		IAuthorizationObject getAuthorizationObject();

		/**
		 * Czy autoryzacja moze byc niewidoczna na zewnatrz.
		 * Zezwala na wykonanie operacji w trybie obejscia tylko wtedy, gdy operator poprzednio uzyskał dostęp np poprzez wpisanie
		 * hasła operatora, lub kody autoryzacji za pośrednictwem klawiatury.
		 * 
		 * UWAGA: np w czasie używania klawiatury nie zezwalać no na obejscia tylko w trybie cichym jeśli uprawnienia
		 * kasjera sa dostepne
		 * @return
		 */
		boolean isSilentMode();
	}
	
	
	/**
	 * Result of asking what access an operation needs.
	 */
	public enum AuthorityType
	{
		/**
		 * The names are spelled as shown; persisted or compared names depend on that spelling.
		 */
		UNAAVAILABLEE,				//niedowstepne
		AVAILABLE,						//dostepne. Brak zabezpieczenia
		AUTORIZATION					//wymagaja autoryzacji
	}

	/**
	 * Ustawia dostęp do danej operacji w zależności od roli użytkownika
	 * @param operation
	 * @param accessRole
	 */
	void setAccessLevel(IControlledOperation operation, AccessRole accessRole);
	
	/**
	 * Funkcja autoryzuje użytkownika
	 * 
	 * @param operation wymagana operacja
	 * 
	 * @return zwraca typ wymagnej autoryzacji
	 */
	AuthorityType getAuthorityTypeForOperation(IControlledOperation operation);
	
	/**
	 * Funkcja autoryzuje użytkownika
	 * 
	 * @param operation wymagana operacja
	 * @param cashierCode kod aparatu ewidencji
	 * @param authorizationProvider providera autoryzacji
	 * @return
	 */
	boolean isOperationAllowed(IControlledOperation operation, String cashierCode, IAuthorizationProvider authorizationProvider);
	
	/**
	 * Ustawia oputorzacyjny obiekt login kasjera
	 * @param extOperator
	 */
	void setExtOperator(IOperator extOperator);

	/**
	 * Wymusza zaktualizowanie prifilu
	 * 
	 * @throws Exception
	 */
	void updateProfile() throws Exception;
	
}
