/*
 * Accepts every IMonitoring call and records nothing: the putEvent overloads are empty, the
 * setters discard their arguments and the getters return null.
 */
package pl.com.galnolix.monitoring;

import pl.com.galnolix.udr.UdrIdentifier;

/**
 * Obiekt zastępczy, który nie rejestruje żadnych zdarzeń
 */
class TMonLoggerSpoof implements IMonitoring {

	TMonLoggerSpoof() {
	}
	
	@Override
	public void setPosId(UdrIdentifier posId) {
		
	}

	@Override
	public void setOperatorId(UdrIdentifier operatorId) {
		
	}

	@Override
	public UdrIdentifier getPosId() {
		
		// Returns null even after setPosId, because nothing is stored.
		return null;
	}

	@Override
	public UdrIdentifier getOperatorId() {
		
		return null;
	}

	@Override
	public IMonTypeDef getApplicationType() {
		
		return null;
	}

	@Override
	public void putEvent(IMonTypeDef moduleType, IMonTypeDef operationType, String description) {
		
	}

	@Override
	public void putEvent(IMonTypeDef moduleType, UdrIdentifier modifiedItemId, IMonTypeDef modifiedTableType, IMonTypeDef operationType, String description) {
		
	}

	@Override
	public void putEvent(IMonTypeDef moduleType, UdrIdentifier modifiedItemId, IMonTypeDef modifiedTableType, IMonTypeDef operationType,	String description, TMonChangeSet changeSet) {
		
	}		

	@Override
	public void putEvent(IMonTypeDef moduleType, IMonTypeDef operationType,	String description, TMonChangeSet changeSet) {
	}		

	/**
	 * Even a prepared event is neither filtered nor saved.
	 */
	@Override
	public void putEvent(IMonEvent event) {
	 
	}


}
