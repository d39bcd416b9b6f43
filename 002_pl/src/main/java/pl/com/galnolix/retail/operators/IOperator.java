package pl.com.galnolix.retail.operators;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Model danych klasy Operator
 */
public interface IOperator
{
	/**
	 * Languages an operator can have as default.
	 */
	enum OperatorLanguage
	{
		PL,
		EN
	}



	/**
	 * Pobierz identyfikator operatora
	 * Identyfikator operatora identyfikuje go w bazie
	 * @return
	 */
	UdrIdentifier getId();

	/**
	 * Status kasjera
	 * @return
	 */
	boolean isDeleted();

	/**
	 * Czy obiekt jest tylko do odczytu
	 * @return
	 */
	boolean isReadOnly();

	/**
	 * Tworzy duplikat obiektu
	 * UWAGA: Istnieje mozliwosc ze zduplikowany obiekt bedzie obiektem dummy.
	 * @param accessReadOnly drugi obiekt ma mieć dostęp tylko do odczytu. Od tego zależy, czy będzie można wywoływać metody zapisu
	 * @return
	 */
	IOperator duplicate(boolean accessReadOnly);

	/**
	 * Konwertuje obiekt na strukturę z danymi do zapisu
	 * @return
	 */
	UdrStruct asUdr();

	/**
	 * Ustawia nowe dane obiektu.
	 * @param stData dane
	 * @throws UdrException
	 */
	void setWriteResult(UdrStruct stData) throws UdrException;

	/**
	 * Pobierz nazwę operatora
	 * Nazwa jest niepowtarzalna
	 * @return
	 */
	String getName();

	/**
	 * Ustaw nazwę operatora
	 * Nazwa jest niepowtarzalna
	 * @param name
	 */
	void setName(String name);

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
	 * Pobierz imię operatora
	 * @return
	 */
	String getFirstName();

	/**
	 * Ustaw imię operatora
	 * @param name
	 */
	void setFirstName(String name);

	/**
	 * Pobierz nazwisko operatora
	 * @return
	 */
	String getFamilyName();

	/**
	 * Ustaw nazwisko operatora
	 * @param name
	 */
	void setFamilyName(String name);

	/**
	 * Pobierz opis uwag do operatora
	 * @return
	 */
	String getDescription();

	/**
	 * Ustaw opis operatora
	 * @param description
	 */
	void setDescription(String description);

	/**
	 * Pobierz rolę
	 * Określa stopień uprawnień
	 * @return
	 */
	IPrivilegeController.AccessRole getRole();

	/**
	 * Ustaw rolę
	 * @param role
	 */
	void setRole(IPrivilegeController.AccessRole role);

	/**
	 * Numer identyfikacyjny operatora na kasie
	 * @return
	 */
	int getCashierNumber() throws EOperatorException;

	/**
	 * No exception is declared here, unlike the getter.
	 */
	void setCashierNumber(int number);

	/**
	 * Kod z karty ID
	 * @return
	 */
	String getIdCardCode() throws EOperatorException;

	/**
	 * Unlike the getter, this setter declares no exception.
	 */
	void setIdCardCode(String code);

	/**
	 * Pobierz ustawienie trybu pracy operatora
	 * Jeśli tryb online nie jest dostępny lub kasa pracuje w trybie offline, kasjer będzie pracował w trybie offline
	 * @return true - pracuj zawsze offline.
	 */
	boolean isOffline();

	/**
	 * Identyfikator kasy na ktorej kasjer moze pracowac w trybie offline
	 * W trybie offline dostepni sa tylko offline kasjerzy, jesli sa dostepni
	 * @return
	 */
	UdrIdentifier getPosId();

	/**
	 * Ustaw kasę na której kasjer ma prawo pracować offline
	 * @param posId
	 */
	void setPosId(UdrIdentifier posId);

	/**
	 * Zewnętrzny identyfikator operatora
	 * Identyfikator obsługiwany jest tylko jeśli system obsluguje go.
	 * @return
	 */
	String getExternalId();

	/**
	 * Ustawia zewnętrzny identyfikator
	 * Ustawienie wygeneruje błąd jeśli system nie obsługuje zewnętrznego identyfikatora
	 * @param id
	 */
	void setExternalId(String id);


	/**
	 * Identyfikator profilu operatora
	 * @return
	 */
	UdrIdentifier getProfileId();

	/**
	 * Ustaw profil operatora
	 * @param profile
	 */
	void setProfile(IOperatorDataSource.IOperatorProfile profile);

	/**
	 * Domyślny język operatora
	 * @return
	 */
	OperatorLanguage getLanguage();

	/**
	 * Ustawienie domyślnego jezyka kasjera
	 * @param language
	 */
	void setLanguage(OperatorLanguage language);

	/**
	 * Identyfikator GUID kasjera
	 * @return
	 */
	String getGUID();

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
