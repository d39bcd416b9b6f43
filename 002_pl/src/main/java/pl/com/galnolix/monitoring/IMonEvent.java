package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Reprezentuje pojedyncze zdarzenie monitoringu.
 *
 */
public interface IMonEvent {

	/**
	 * Identyfikator określający aplikację na której nastąpiło zdarzenie. Każde
	 * zdarzenie musi przechowywać ten typ.
	 * 
	 * @return Typ aplikacji przypisany do zdarzenia.
	 */
	public IMonTypeDef getAppType();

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
	 * Rodzaj zdarzenia.
	 * 
	 * @return Rodzaj zdarzenia.
	 */
	public EEventType getEventType();

	/**
	 * Zwraca czas wykonania operacji powodującej zdarzenie.
	 * 
	 * @return Czas wykonania operacji.
	 */
	public IDateTime getOperationTime();

	/**
	 * Dodatkowe informacje zapisywane wraz ze zdarzeniem. Mogą to być np.
	 * właściwości wydruku.
	 * 
	 * @return Dodatkowe info dla zdarzenia.
	 */
	public String getDescription();

	/**
	 * Identyfikator określający moduł w którym nastąpiło zdarzenie.
	 * 
	 * @return Typ modułu w którym nastąpiło zdarzenie.
	 */
	public IMonTypeDef getModuleType();

	/**
	 * Identyfikator określający typ operacji jaka spowodowała zdarzenie.
	 * 
	 * @return Typ operacji wywołującej zdarzenie.
	 */
	public IMonTypeDef getOperationType();

	/**
	 * Zwraca zestaw zmian jaki zdefiniowano dla zdarzenia. Można sprawdzić czy
	 * istnieje jakikolwiek element bazowy w wynikowym zestawie.
	 * 
	 * @return Zestaw wykonanych zmian.
	 */
	public TMonChangeSet getChangeSet();

	/**
	 * Identyfikator określający obiekt na którym wykonano klasyfikowaną
	 * operację.
	 * 
	 * @return Identyfikator obiektu lub null jeśli nie został ustawiony.
	 */
	public UdrIdentifier getModifiedItemId();

	/**
	 * Służy do określenia typu tabeli w której zmieniono obiekt określony
	 * przez {@link #getModifiedItemId()}.
	 * 
	 * @return Typ tabeli do której należy wymieniony obiekt.
	 */
	public IMonTypeDef getModifiedTableType();

	/**
	 * Typ zdarzenia.
	 *
	 */
	public enum EEventType {
		/**
		 * Zdarzenie dodające nowy komentarz. Zwykle nie zawierające żadnych
		 * wartości zmienionych.
		 */
		Comment,
		/**
		 * Zdarzenie zmiany wartości.
		 */
		ChangeValue
	}

	/**
	 * Typ zmiennej przechowującej pojedynczą wartość.
	 *
	 */
	public enum EValueType {
		/**
		 * Wartość zapisywana to ciąg tekstowy.
		 */
		Text,
		/**
		 * Wartość zapisywna to wartość numeryczna.
		 */
		Number
	}

}
