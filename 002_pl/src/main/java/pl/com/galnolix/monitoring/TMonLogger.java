/*
 * Records monitoring events through an IMonDataSourceWriter, stamping each with the POS and
 * operator identifiers and the application type held by this logger. Each building putEvent
 * overload first checks that the operation argument really is an operation type. It then drops the
 * event unless that type is in the active-operations list, builds a TMonEvent with a new time from
 * TDateTimeFactory and passes it to saveEvent. setPosId and setOperatorId should be called before
 * putEvent, because the identifiers are read when the event is built. Anything thrown inside
 * putEvent is caught and written to the error journal as a warning instead of reaching the caller.
 */
package pl.com.galnolix.monitoring;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Obiekt umożliwiający rejestrację zdarzeń
 */
class TMonLogger implements IMonitoring {

	private IMonDataSourceWriter dataSource;
	private IMonTypeDef applicationType;
	private UdrIdentifier posId;
	private UdrIdentifier operatorId;
	/**
	 * Operation types that are actually saved. contains relies on the types' equals, which for
	 * TMonOperationType compares type ids. The list is kept by reference as passed in, not copied.
	 */
	private ArrayList<IMonTypeDef> activeOperations;
	/**
	 * May be null, in which case failures are dropped without any trace.
	 */
	private IEventJournal log;
	
	/**
	 * Konstruktor
	 * 
	 * @param dataSource miejsce zapisu zdarzeń
	 * @param applicationType identyfikator aplikacji
	 * @param activeOperations rejestrowane rodzaje operacji
	 * @param log dziennik błędów
	 */
	TMonLogger(IMonDataSourceWriter dataSource, IMonTypeDef applicationType, ArrayList<IMonTypeDef> activeOperations, IEventJournal log) {
		
		this.dataSource = dataSource;
		this.applicationType = applicationType;
		this.activeOperations = activeOperations;
		this.log = log;
	}
	
	@Override
	public void setPosId(UdrIdentifier posId) {
		
		this.posId = posId;
	}

	@Override
	public void setOperatorId(UdrIdentifier operatorId) {
		
		this.operatorId = operatorId;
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
	public IMonTypeDef getApplicationType() {
		
		return applicationType;
	}

	@Override
	public void putEvent(IMonTypeDef moduleType, IMonTypeDef operationType, String description) {
		
		try { 
			// A wrong kind of definition, for example a module type passed in the operation slot,
			// raises an exception that the catch below turns into a warning. A null operationType
			// fails here with a NullPointerException, which is handled the same way.
			if (operationType.getType() != IMonTypeDef.EType.OperationType)
				throw new EMonitoringException(Messages.getInstance().getString("TMonLogger.Przekazany_obiekt_rodzaju_operacji_jest_niewlasciwego_typu") + operationType.getType().toString()); //$NON-NLS-1$
			
			// An inactive operation returns quietly, without creating an event or touching the
			// data source.
			if (!activeOperations.contains(operationType))
				return;
			
			IDateTime time = TDateTimeFactory.createDateTime();
			// Uses the constructor that marks the event as a Comment, with no modified item and an
			// empty change set.
			TMonEvent event = new TMonEvent(posId, operatorId, applicationType, moduleType, operationType, time, description);
			dataSource.saveEvent(event);
		}
		catch(Throwable e) {
			// Catching Throwable keeps a monitoring failure from interrupting the calling
			// operation.
			if (log != null) log.logEvent(Level.WARNING, Messages.getInstance().getString("TMonLogger.Niepowodzenie_podczas_rejestrowania_zdarzenia"), e); //$NON-NLS-1$
		}
	}

	@Override
	public void putEvent(IMonTypeDef moduleType, UdrIdentifier modifiedItemId, IMonTypeDef modifiedTableType, IMonTypeDef operationType, String description) {
		
		try { 
			if (operationType.getType() != IMonTypeDef.EType.OperationType)
				throw new EMonitoringException(Messages.getInstance().getString("TMonLogger.Przekazany_obiekt_rodzaju_operacji_jest_niewlasciwego_typu") + operationType.getType().toString()); //$NON-NLS-1$
			
			if (!activeOperations.contains(operationType))
				return;
			
			IDateTime time = TDateTimeFactory.createDateTime();
			// Same as the three-argument overload, but the event also carries the modified
			// object's identifier and table type.
			TMonEvent event = new TMonEvent(posId, operatorId, applicationType, moduleType, operationType, time, description, modifiedItemId, modifiedTableType);
			dataSource.saveEvent(event);
		}
		catch(Throwable e) {
			if (log != null) log.logEvent(Level.WARNING, Messages.getInstance().getString("TMonLogger.Niepowodzenie_podczas_rejestrowania_zdarzenia"), e); //$NON-NLS-1$
		}
	}

	@Override
	public void putEvent(IMonTypeDef moduleType, UdrIdentifier modifiedItemId, IMonTypeDef modifiedTableType, IMonTypeDef operationType, String description, TMonChangeSet changeSet) {
		
		try { 
			if (operationType.getType() != IMonTypeDef.EType.OperationType) 
				throw new EMonitoringException(Messages.getInstance().getString("TMonLogger.Przekazany_obiekt_rodzaju_operacji_jest_niewlasciwego_typu") + operationType.getType().toString()); //$NON-NLS-1$
			
			if (!activeOperations.contains(operationType))
				return;
			
			IDateTime time = TDateTimeFactory.createDateTime();
			// This constructor marks the event as ChangeValue and stores changeSet.copy(), so
			// later edits to the caller's set do not alter the saved event. A null changeSet fails
			// there and ends in the warning below.
			TMonEvent event = new TMonEvent(posId, operatorId, applicationType, moduleType, operationType, time, description, changeSet, modifiedItemId, modifiedTableType);
			dataSource.saveEvent(event);
		}
		catch(Throwable e) {
			if (log != null) log.logEvent(Level.WARNING, Messages.getInstance().getString("TMonLogger.Niepowodzenie_podczas_rejestrowania_zdarzenia"), e); //$NON-NLS-1$
		}
	}		

	@Override
	public void putEvent(IMonTypeDef moduleType, IMonTypeDef operationType, String description, TMonChangeSet changeSet) {
		// Delegates with no modified item and no table type, so validation, filtering and error
		// handling are those of the six-argument overload.
		putEvent(moduleType, null, null, operationType, description, changeSet);
	}		

	@Override
	public void putEvent(IMonEvent event) {
	 
		try {
			
			IMonTypeDef operationType = event.getOperationType(); 
			// A prepared event skips the operation-kind check and is only filtered against the
			// active list.
			if (!activeOperations.contains(operationType))
				return;
			
			dataSource.saveEvent(event);
		}
		catch(Throwable e) {
			if (log != null) log.logEvent(Level.WARNING, Messages.getInstance().getString("TMonLogger.Niepowodzenie_podczas_rejestrowania_zdarzenia"), e); //$NON-NLS-1$
		}
	}
}
