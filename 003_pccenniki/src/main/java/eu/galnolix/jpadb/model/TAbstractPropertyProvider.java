package eu.galnolix.jpadb.model;

import eu.galnolix.jpadb.TJPASession;

import java.util.HashMap;
import java.util.Map;

/**
 * Dostawca właściwości wyliczanych zapytaniami: przy pierwszym pytaniu o dany wiersz ładuje
 * (loadProperties) wszystkie jego właściwości do pamięci podręcznej, potem czyta z niej.
 */
public abstract class TAbstractPropertyProvider implements IAdditionalPropertyProvider {

	protected TJPASession session;

	private final Map<Object, Map<Object, Object>> cache = new HashMap<Object, Map<Object, Object>>();

	@Override
	public Object getPropertyValue(Object entityId, Object propertyId) {
		Map<Object, Object> props = cache.get(entityId);
		if (props == null || !props.containsKey(propertyId)) {
			loadProperties(entityId);
			props = cache.get(entityId);
		}
		return props == null ? null : props.get(propertyId);
	}

	protected void cachePropertyValue(Object entityId, Object propertyId, Object value) {
		Map<Object, Object> props = cache.get(entityId);
		if (props == null) {
			props = new HashMap<Object, Object>();
			cache.put(entityId, props);
		}
		props.put(propertyId, value);
	}

	@Override
	public void clearCache() {
		cache.clear();
	}

	@Override
	public void setJPASession(TJPASession se) {
		session = se;
	}

	protected abstract void loadProperties(Object entityId);

	protected abstract String getQuery(Class<?> clazz, Object propertyId);

	protected abstract Object[] getArgumentValues(Object entityId, Object propertyId);
}
