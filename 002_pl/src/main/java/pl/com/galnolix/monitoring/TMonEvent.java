package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Monitorowane zdarzenie
 */
class TMonEvent implements IMonEvent {

	/**
	 * Set only by the constructors: the first two give Comment, the one taking a change set gives
	 * ChangeValue.
	 */
	private final EEventType eventType;							// typ zdarzenia,
	private final IDateTime operationTime;						// w jakim czasie nastąpiła operacja
	
	private final String description;							// opis operacji
	private final IMonTypeDef appType;							// identyfikator aplikacji
	
	private UdrIdentifier posId = null;							// identyfikator stanowiska kasowego
	private UdrIdentifier operatorId = null;					// identyfikator operatora
	
	private UdrIdentifier modifiedItemId = null;				// identyfikator obiektu którego dotyczy modyfikacja
	private IMonTypeDef modifiedTableType;						// typ tabeli której dotyczy modyfikacja
	
	private final IMonTypeDef moduleType;						// identyfikator modułu
	private final IMonTypeDef operationType;					// rodzaj operacji
	/**
	 * Starts as an empty set, so events without changes never return null here unless setChangeSet
	 * is given null.
	 */
	private TMonChangeSet changeset = new TMonChangeSet();		// zbiór zmian wartości

	/**
	 * Konstruktor klasy zdarzenia
	 * 
	 * @param posId identyfikator stanowiska kasowego
	 * @param operatorId identyfikator operatora
	 * @param appType identyfikator aplikacji
	 * @param moduleType id modułu
	 * @param operationType rodzaj operacji
	 * @param operationTime czas wykonania operacji
	 * @param description dodatkowy opis operacji
	 */
	TMonEvent(UdrIdentifier posId, UdrIdentifier operatorId, IMonTypeDef appType, IMonTypeDef moduleType, IMonTypeDef operationType,  IDateTime operationTime, String description) {
		
		// rodzaj zdarzenia
		this.eventType = IMonEvent.EEventType.Comment;
		// czas 
		this.operationTime = operationTime;
		// id operacji
		this.operationType = operationType;
		// opis zdarzenia
		this.description = description;
		// id aplikacji
		this.appType = appType;
		// identyfikator stanowiska kasowego
		this.posId = posId;
		// identyfikator operatora
		this.operatorId = operatorId;
		// id modułu
		this.moduleType = moduleType;
	}

	/**
	 * Konstruktor klasy zdarzenia
	 * 
	 * @param posId identyfikator stanowiska kasowego
	 * @param operatorId identyfikator operatora
	 * @param appType identyfikator aplikacji
	 * @param moduleType id modułu
	 * @param operationType rodzaj operacji
	 * @param operationTime czas wykonania operacji
	 * @param description dodatkowy opis operacji
	 * @param modifiedItemId identyfikator modyfikowanego obiektu
	 * @param modifiedTableType typ modyfikowanej tabeli
	 */
	TMonEvent(UdrIdentifier posId, UdrIdentifier operatorId, IMonTypeDef appType, IMonTypeDef moduleType, IMonTypeDef operationType,  IDateTime operationTime, String description, UdrIdentifier modifiedItemId, IMonTypeDef modifiedTableType) {
		
		// Delegates to the basic constructor, so this event keeps the Comment type even though it
		// names a modified object and table.
		this(posId, operatorId, appType, moduleType, operationType, operationTime, description);
		
		// identyfikator modyfikowanego obiektu
		this.modifiedItemId = modifiedItemId;
		// typ modyfikowanej tabeli
		this.modifiedTableType = modifiedTableType;
	}

	/**
	 * Konstruktor klasy zdarzenia
	 * 
	 * @param posId identyfikator stanowiska kasowego
	 * @param operatorId identyfikator operatora
	 * @param appType identyfikator aplikacji
	 * @param moduleType id modułu
	 * @param operationType identyfikator operacji
	 * @param operationTime czas wykonania operacji
	 * @param description dodatkowy opis operacji
	 * @param changeSet zbiór zmian wartości
	 * @param modifiedItemId identyfikator modyfikowanego obiektu
	 * @param modifiedTableType typ modyfikowanej tabeli
	 */
	TMonEvent(UdrIdentifier posId, UdrIdentifier operatorId, IMonTypeDef appType, IMonTypeDef moduleType, IMonTypeDef operationType, IDateTime operationTime, String description, TMonChangeSet changeSet, UdrIdentifier modifiedItemId, IMonTypeDef modifiedTableType) {
		
		// rodzaj zdarzenia
		this.eventType = IMonEvent.EEventType.ChangeValue;
		// czas 
		this.operationTime = operationTime;
		// id operacji
		this.operationType = operationType;
		// opis zdarzenia
		this.description = description;
		// id aplikacji
		this.appType = appType;
		// identyfikator stanowiska kasowego
		this.posId = posId;
		// identyfikator operatora
		this.operatorId = operatorId;
		// zbiór zmian
		this.changeset = changeSet.copy();
		// identyfikator modyfikowanego przedmiotu
		this.modifiedItemId = modifiedItemId;
		// typ modyfikowanej tabeli
		this.modifiedTableType = modifiedTableType;
		// id modułu
		this.moduleType = moduleType;
	}

	@Override
	public IMonTypeDef getAppType() {
		return appType;
	}

	@Override
	public UdrIdentifier getPosId() {
		return posId;
	}

	@Override
	public UdrIdentifier getOperatorId() {
		return operatorId;
	}

	@Override
	public EEventType getEventType() {
		return eventType;
	}

	@Override
	public IDateTime getOperationTime() {
		return operationTime;
	}

	@Override
	public String getDescription() {
		// Callers get an empty string instead of null when no description was given.
		return description == null ? "" : description;
	}

	@Override
	public UdrIdentifier getModifiedItemId() {

		// Both a null reference and an identifier whose isNull() is true come out as null, so
		// callers need only one check.
		if (modifiedItemId != null)
			return modifiedItemId.isNull() ? null : modifiedItemId;
		else
			return null;
	}

	@Override
	public IMonTypeDef getModifiedTableType() {
		return modifiedTableType;
	}

	@Override
	public IMonTypeDef getModuleType() {
		return moduleType;
	}

	@Override
	public IMonTypeDef getOperationType() {
		return operationType;
	}

	@Override
	public TMonChangeSet getChangeSet() {
		// Returns the held set itself, so changes made by the caller show up in this event.
		return changeset;
	}	

	/**
	 * Replaces the set without copying it, unlike the constructor that takes a change set.
	 */
	public void setChangeSet(TMonChangeSet changeset) {
		this.changeset = changeset;
	}
}
