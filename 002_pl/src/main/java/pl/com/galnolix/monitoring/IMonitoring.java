package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Służy do monitorowania aktywności użytkownika. Źródła danych oraz reguły
 * tłumaczenia danych monitoringu zależą od implementacji tego interfejsu.
 * Instancję tego interfejsu należy tworzyć stosując {@link TFactoryMonitoring}.
 * Utworzony obiekt ustawiany jest poprzez zrefenecjonowanie jako publiczna
 * zmienna obiektu {@link TFactoryMonitoring#sharedMonitoring}.
 * 
 *
 */
public interface IMonitoring {

	/**
	 * Ustawia identyfikator stanowiska kasowego (komputera).
	 * 
	 * @param posId
	 *            Identyfikator stanowiska.
	 */
	public void setPosId(UdrIdentifier posId);

	/**
	 * Ustawia identyfikator operatora. Jeśli zmiana tego identyfikatora odbywa
	 * się w trakcie uruchomionej aplikacji to logowanie operacji odbywa się w
	 * oparciu o wartości identyfikatorów z momentu zalogowania danego
	 * operatora.
	 * 
	 * @param operatorId
	 *            Identyfikator operatora.
	 */
	public void setOperatorId(UdrIdentifier operatorId);

	/**
	 * Zwraca identyfikator stanowiska kasowego (komputera) lub null jeśli nie
	 * jest ustawiony. Kasa jest wyznaczana przy tworzeniu instancji monitoringu
	 * obiektem {@link IMonitoring}.
	 * 
	 * @return Identyfikator stanowiska kasowego.
	 */
	public UdrIdentifier getPosId();

	/**
	 * Zwraca identyfikator operatora, który na stanowisku posId wykonał
	 * operację, lub null jeśli nie jest ustawiony. Operator jest wyznaczany
	 * przy tworzeniu instancji monitoringu obiektem {@link IMonitoring} i nie
	 * musi być taki sam przez cały czas pracy. Np. podczas dodatkowego
	 * potwierdzenia przez innego operatora, operator jest zmieniany.
	 * 
	 * @return Identyfikator operatora.
	 */
	public UdrIdentifier getOperatorId();

	/**
	 * Zwraca typ aplikacji dla instancji monitoringu.
	 * 
	 * @return Typ aplikacji ustawiony przy inicjalizacji obiektu
	 *         monitoringu.
	 */
	public IMonTypeDef getApplicationType();

	/**
	 * Dodaje zdarzenie do monitoringu.
	 * 
	 * @param event
	 *            Obiekt definiujący zdarzenie monitoringu.
	 */
	public void putEvent(IMonEvent event);

	/**
	 * Dodaje zdarzenie do monitoringu. Stosuje się tą metodę tylko i wyłącznie
	 * gdy dana operacja nie dotyka operacyjnie żadnego obiektu, to znaczy nie
	 * modyfikuje jego wartości.
	 * 
	 * @param module
	 *            Identyfikator modułu w jakim wykonano operację.
	 * @param opType
	 *            Idenfyfikator operacji, który powiązany jest obiektem
	 *            zdarzenia.
	 * @param additionalDesc
	 *            Dodatkowa informacja zapisywna do opisu zdarzenia.
	 */
	public void putEvent(IMonTypeDef module, IMonTypeDef opType,
			String additionalDesc);

	/**
	 * Dodaje zdarzenie do monitoringu. zdarzenie dotyczy tylko bieżącego
	 * obiektu, to znaczy obiektu, którego modyfikowane dotyczy zdefiniowane
	 * zdarzenie monitoringu.
	 * 
	 * @param module
	 *            Identyfikator modułu w jakim wykonano operację.
	 * @param modifiedId
	 *            Identyfkator obiektu, którego ma dotyczyć zdarzenie.
	 * @param modifiedTableType
	 *            Identyfikator obiektu definiuje klasę obiektu jaka ma zostać
	 *            przypisana do zdarzenia.
	 * @param opType
	 *            Idenfyfikator operacji, który powiązany jest obiektem
	 *            zdarzenia.
	 * @param additionalDesc
	 *            Dodatkowa informacja zapisywna do opisu zdarzenia.
	 */
	public void putEvent(IMonTypeDef module, UdrIdentifier modifiedId,
			IMonTypeDef modifiedTableType, IMonTypeDef opType,
			String additionalDesc);

	/**
	 * Dodaje zdarzenie do monitoringu wraz z zestawem zmian wykonanych na
	 * modyfikowanym obiekcie.
	 * 
	 * @param module
	 *            Identyfikator modułu w jakim wykonano operację.
	 * @param modifiedId
	 *            Identyfkator obiektu, którego ma dotyczyć zdarzenie.
	 * @param modifiedTableType
	 *            Typ tabeli do jakiej należy modyfikowany obiekt.
	 * @param opType
	 *            Idenfyfikator operacji, który powiązany jest obiektem
	 *            zdarzenia.
	 * @param additionalDesc
	 *            Dodatkowa informacja zapisywna do opisu zdarzenia.
	 * @param changeset
	 *            Zestaw zmodyfikowanych wartości.
	 */
	public void putEvent(IMonTypeDef module, UdrIdentifier modifiedId,
			IMonTypeDef modifiedTableType, IMonTypeDef opType,
			String additionalDesc, TMonChangeSet changeset);

	/**
	 * Dodaje zdarzenie do monitoringu wraz z zestawem zmodyfikowanych
	 * wartości.
	 * 
	 * @param moduleType
	 *            Identyfikator modułu w jakim wykonano operację.
	 * @param opType
	 *            Idenfyfikator operacji, który powiązany jest obiektem
	 *            zdarzenia.
	 * @param additionalDesc
	 *            Dodatkowa informacja zapisywna do opisu zdarzenia.
	 * @param changeset
	 *            Zestaw zmodyfikowanych wartości.
	 */
	public void putEvent(IMonTypeDef moduleType, IMonTypeDef opType,
			String additionalDesc, TMonChangeSet changeset);

}
