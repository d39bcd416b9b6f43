package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.IAdditionalPropertyProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Parametry konfiguracji bazy PCM (tabela Konfig) jako właściwości wierszy: właściwość
 * "grupa.nazwa" ma wartość parametru ParGrupa = grupa, ParNazwa = nazwa (ta sama dla każdego
 * wiersza). Wartości są czytane raz, do clearCache.
 */
public class TKonfigParamAsPropertyProvider implements IAdditionalPropertyProvider {

	private static final String NSQL_PARAM = "SELECT ParWartosc FROM Konfig WHERE ParGrupa = ?1 AND ParNazwa = ?2";

	private final TJPADatabase db;

	private final Map<Object, Object> cache = new HashMap<Object, Object>();

	public TKonfigParamAsPropertyProvider(TJPADatabase db) {
		this.db = db;
	}

	@Override
	public Object getPropertyValue(Object entityId, Object propertyId) {
		String p = String.valueOf(propertyId);
		int dot = p.indexOf('.');
		if (dot < 0) {
			return null;
		}
		if (!cache.containsKey(p)) {
			cache.put(p, db.getNativeQuerySingleResultBound(NSQL_PARAM, p.substring(0, dot), p.substring(dot + 1)));
		}
		return cache.get(p);
	}

	@Override
	public void clearCache() {
		cache.clear();
	}

	@Override
	public void setJPASession(TJPASession se) {
	}
}
