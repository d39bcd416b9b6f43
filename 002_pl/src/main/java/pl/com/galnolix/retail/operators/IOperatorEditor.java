package pl.com.galnolix.retail.operators;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Edytor danych obiektu operatora.
 * W celu poprawienia wydajności obiekt operatora może mieć ustaowny niepełny zestaw danych. Aby pobrać pełny zestaw
 * danych obiektu operatora należy użyc obiektu IOperatorEditor.
 * Interfejs ma zbliżoną funkcjonalność do interfejsu IOperator. Pozwala na pobranie danch obiektu,
 * oraz statusu edycji obiektu. Dzięki temu istnieje mozliwosc edycji tylko tych danych które chcemy zmienic w operatorze.
 * 
 * UWAGA: Obiekt edytora nie ma możliwości zapisu danych obiektu. Utrzymanie poziomu spójności obiektów w bazie
 * leży w gestii obiektu listy operatorów.
 *
 */
public interface IOperatorEditor
{

	/**
	 * Pobierz nazwę kasjera
	 * @return
	 */
	String getName();

	/**
	 * Ustaw nazwę kasjera
	 * @param name
	 */
	void setName(String name);

	/**
	 * Sprawdza poprawność hasła
	 * @param passwd hasło
	 * @return
	 * @throws Exception 
	 */
	boolean verifyPasswd(String passwd) throws Exception;

	/**
	 * Ustawia hasło
	 * @param passwd
	 * @throws Exception 
	 */
	void setPasswd(String passwd) throws Exception;

	/**
	 * Pobierz nazwę użytkownika dla usług prepaid
	 * @return nazwa użytkownika dla usług prepaid lub null jeśli nadal ustawione na wartość domyślną
	 */
	String getPrepaidUser();

	/**
	 * Ustaw nazwę użytkownika dla usług prepaid
	 * @param prepaidUser nazwa użytkownika dla usług prepaid
	 */
	void setPrepaidUser(String prepaidUser);

	/**
	 * Pobierz hasło użytkownika dla usług prepaid
	 * @return hasło użytkownika dla usług prepaid lub null jeśli nadal ustawione na wartość domyślną
	 */
	String getPrepaidPassword();

	/**
	 * Ustaw hasło użytkownika dla usług prepaid
	 * @param prepaidPassword hasło użytkownika dla usług prepaid
	 */
	void setPrepaidPassword(String prepaidPassword);

	/**
	 * Pobierz imię kasjera
	 * @return
	 */
	String getFirstName();

	/**
	 * Ustaw imię kasjera
	 * @param name
	 */
	void setFirstName(String name);

	/**
	 * Pobierz nazwisko kasjera
	 * @return
	 */
	String getFamilyName();

	/**
	 * Ustaw nazwisko kasjera
	 * @param name
	 */
	void setFamilyName(String name);

	/**
	 * Pobierz opis uwag do kasjera
	 * @return
	 */
	String getDescription();

	/**
	 * Ustaw opis kasjera
	 * @param description
	 */
	void setDescription(String description);

	/**
	 * Pobierz obiekt zaboezpieczenia opisującego rolę
	 * @return
	 */
	IPropertyEnumDef getRoleProperty();

	/**
	 * Anuluj zmiany
	 */
	void cancelChanges();

	/**
	 * Zatwierdz zmiany
	 * W procesie zatwierdzenia zmian:
	 * 1. sprawdzana jest poprawnosc zapisu w bazie danych - jest musi byc zgodna z aktualnym stanem kasjera w bazie
	 * 2. kontrolowana jest poprawnosc danych
	 * @throws EOperatorEditingException
	 */
	void acceptChanges() throws EOperatorEditingException;

	/**
	 * Czy kasjer został zmodyfikowany
	 * @return
	 */
	boolean isModified();
	
	/**
	 * Czy obiekt reprezentuje nowego operatora, który do tej pory nie jest zapisany w bazie danych
	 * @return
	 */
	boolean isNewOperator();

	/**
	 * Kod z karty ID
	 * @return
	 */
	String getIdCardCode() throws EOperatorException;

	void setIdCardCode(String code);

	/**
	 * Numer identyfikacyjny operatora na kasie
	 * @return
	 */

	int getCashierNumber() throws EOperatorException;

	void setCashierNumber(int number);

	/**
	 * Czy zewnętrzny identyfikator jest obsługiwany
	 * @return
	 */
	boolean isExternalIdSupported();

	/**
	 * Pobierz zewnętrzny identyfikator
	 * @return
	 */
	String getExternalId();

	/**
	 * Ustaw zewnętrzny identyfikator
	 * @param extId
	 */
	void setExternalId(String extId);


	/**
	 * Podaj listę profili operatora
	 * @return
	 */
	IOperatorDataSource.IOperatorProfile[] getOperatorProflieList();

	/**
	 * Ustaw aktualny profil operatora
	 * @param profile
	 */
	void setProfile(IOperatorDataSource.IOperatorProfile profile);

	/**
	 * Pobierz identyfikator profilu operatora
	 * @return
	 */
	UdrIdentifier getProflieId();

	/**
	 * Pobierz obiekt zabezpiecznia opisującego domyślny język kasjera
	 * @return
	 */
	IPropertyEnumDef getLanguageProperty();


	/**
	 * Pobierz obiekt zabezpieczenia trybu pracy operatora
	 * Określa tryb pracy kasjera tylko wtedy gdy kasy pracuja w trybie hybrydowym.
	 * @return
	 */
	IPropertyOperatorPosDef getPosOfflineProperty();

	/**
	 * Czy kasjer jest kierowcą
	 * Atrybut ma wpływ na wybór operatorów do klawiatury kierowców
	 * @return
	 */
	boolean isCarDriver();

	/**
	 * Ustawia czy operator jest kierowcą
	 * Atrybut ma wpływ na wybór operatorów do klawiatury kierowców
	 * @param isCarDriver
	 */
	void setCarDriver(boolean isCarDriver);

}
