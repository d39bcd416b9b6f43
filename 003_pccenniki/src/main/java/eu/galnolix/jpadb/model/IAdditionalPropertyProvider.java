package eu.galnolix.jpadb.model;

import eu.galnolix.jpadb.TJPASession;

/**
 * Dostarcza wartości właściwości wyliczanych (nie zapisanych w encji) dla wierszy kontenera.
 */
public interface IAdditionalPropertyProvider {
	Object getPropertyValue(Object entityId, Object propertyId);

	void clearCache();

	void setJPASession(TJPASession se);
}
