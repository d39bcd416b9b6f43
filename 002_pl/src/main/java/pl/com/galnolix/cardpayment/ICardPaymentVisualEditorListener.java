package pl.com.galnolix.cardpayment;

/**
 * 
 * Interfejs, który ma realizować podłączone okno wyświetlające informację podczas procedury sprzedaży za kartę
 * 
 * 
 */
public interface ICardPaymentVisualEditorListener {

	/**
	 * Polled while a dialog waits; returning true ends the wait early.
	 */
	public interface IVEShouldBreakListener {
		public boolean shouldBreak();
	}
	
	public static enum EVEDialogType {
		/**
		 * Each dialog type limits which EVEDialogResult values can come back; Ok yields only Ok.
		 */
		Ok,			///< komunikat z przyciskiem OK
		OkCancel,	///< zapytania z przyciskiem OK i Cancel
		YesNo,
		NoYes,
		YesNoCancel,
		Cancel,		///< komunikat z informacją ale bez przycisku, który ma dawać dodatkową możliwość przerwania
		Menu,		///< okno z menu
		CardData,	///< wczytanie danych karty
	}
	
	public static enum EVEDialogResult {
		Ok, 		///< zaakceptowane OK
		Cancel,		///< anulowane
		No, 		///< zaakceptowane NIE
		Yes,		///< zaakceptowane TAK
		Reverse,	///< zaakceptowane REVERSE
		/**
		 * Returned when the window cannot handle the requested dialog type, so callers must handle
		 * it separately from Cancel.
		 */
		NotImplemented,
		Error,		///< Nie udane wykonanie zapytania
	}
	
	public static enum EVEInputMode {
		None,		///< brak czekania na wejście
		Alpha,		///< znaki alfabetu
		Num,		///< numeryczne znaki
		AlphaNum,	///< alfanumeryczne znaki
		/**
		 * Input is masked on screen; the returned text is still the typed value.
		 */
		Password,	///< z przesłanianiem -- ******
		CardData,	///< dane karty
		Amount,		///< kwota
		Capital,	///< alfanumeryczna, ale z koniecznością wielkich liter	
	}
	
	public static enum EVEAuthorityLevel {
		CUSTOMER, 	///< klient
		OPERATOR, 	///< operator
		MANAGER,  	///< kierownik
	}	
	
	public static enum ACTION_DESTINATION {
		CASHIER, 		///< ekran kasjera
		CUSTOMER,		///< ekran klienta
	}	

	/**
	 * Wynik zapytania getInfo
	 */
	public static interface IVEAdvInfo {
		/**
		 * The text is meaningful only when isAccepted returns true.
		 */
		public String getInfo();
		public boolean isAccepted();
	}
	
	public static interface IVEExtInfo {
		public String getResultText();
		/**
		 * getResultText holds the typed input; check getDialogResult before using it.
		 */
		public EVEDialogResult getDialogResult();
	}
	/**
	 * Blokuje cały edytor
	 */
	public void lockEditor();

	/**
	 * Odblokowywuje cały edytor
	 */
	public void unlockEditor();

	/**
	 * Blokuje przycisk cancel, aby poprzez ekran klienta nie anulowano transakcji (np. przy oczekiwaniu na połączenie).
	 */
	public void lockCancel();

	/**
	 * Odblokowywuje przycisk Cancel
	 */
	public void unlockCancel();

	/**
	 * Mówi o tym czy anulowano payment, jeżeli tak to trzeba przerwać całą transakcję
	 */
	public boolean isCanceled();
	
	public void setMessage(String astrMessage);
	public void closeEditor();

	
	/**
	 * Zapytanie Tak/Nie
	 * @param astrMessage  Wiadomość dla użytkownika do wyświetlenia
	 * @return Zwraca true dla Yes
	 */
	public boolean getYesNo(String astrMessage);
	
	/**
	 *  Zapytanie Tak/Nie
	 * 
	 * @param astrMessage Wiadomość dla użytkownika do wyświetlenia
	 * @param aListener Do obsługi przerywania
	 * @param aDestination Do kogo przeznaczone
	 * @return Zwraca true dla Yes
	 */
	public boolean getYesNo(String astrMessage, IVEShouldBreakListener aListener, ACTION_DESTINATION aDestination);
	
	/**
	 * Wyświetla okno z danym komunikatem
	 */
	public void showErrorMessage(String astrMessage);

	/**
	 * Wyświetla okno z danym komunikatem
	 */
	public void showErrorMessage(String astrMessage, Exception e);
	
	/**
	 * Podaj kod z MSR
	 * @param astrMessage - wiadomość wyświetlana podczas odczytu kodu
	 * @throws ECardPaymentException
	 */
	String getMSRTrack2(String astrMessage) throws ECardPaymentException;
	
	/**
	 * Czeka na dane od operatora
	 */
	public IVEAdvInfo getInfo(String astrMessage);

	/**
	 * Zapytanie do operatora
	 * @param aDialogType 		Typ okna \see EVEDialogType
	 * @param astrTitle 		Tytuł okna
	 * @param astrMessage 		Wiadomość dla operatora
	 * @param aInputMode 		Tryb wprowadzania danych \see EVEInputMode
	 * @param aiMinLength 		Minimalna długość danych
	 * @param aiMaxLength 		Maksymalna długość danych
	 * @param aAuthorityLevel 	Poziom autoryzacji operatora \see EVEAuthorityLevel
	 * @param aShouldBreakListener 	Do obsługi przerywania
	 * @return obiekt typu IVEExtInfo
	 */
	public IVEExtInfo getExtInfo(EVEDialogType aDialogType, String astrTitle, String astrMessage, EVEInputMode aInputMode, int aiMinLength, int aiMaxLength, EVEAuthorityLevel aAuthorityLevel, IVEShouldBreakListener aShouldBreakListener);
}
