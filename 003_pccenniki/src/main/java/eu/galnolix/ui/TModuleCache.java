package eu.galnolix.ui;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.params.data.TParam;
import eu.galnolix.params.data.TParamPK;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pamięć ustawień kolumn widoków (klucz: użytkownik/identyfikator widoku, wartość: ustawienia
 * kolumn zapisane tekstem). Zmienione ustawienia trafiają do bazy (tabela RapParam, grupa
 * {@value #GRUPA}) przy wylogowaniu.
 */
public class TModuleCache implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String GRUPA = "_Widoki";

	/** Ustawienia wczytane albo zmienione w tej pracy aplikacji. */
	private static final Map<String, String> settings = new ConcurrentHashMap<String, String>();

	/** Ustawienia zmienione, do zapisania w bazie. */
	private final Map<String, String> databaseCache = new ConcurrentHashMap<String, String>();

	public static String key(Long userId, int viewId) {
		return userId + "/" + viewId;
	}

	public static boolean isEmpty() {
		return settings.isEmpty();
	}

	public static void clear() {
		settings.clear();
		TApplication.getViewCache().getDatabaseCache().clear();
	}

	public Map<String, String> getDatabaseCache() {
		return databaseCache;
	}

	/** Ustawienia widoku: z pamięci, a gdy ich brak z bazy (null, gdy nie zapisano). */
	public String get(TJPADatabase db, Long userId, int viewId) {
		String k = key(userId, viewId);
		String v = settings.get(k);
		if (v == null && db != null) {
			TParam p = db.getEntity(TParam.class, new TParamPK(GRUPA, k));
			if (p != null && p.getWartosc() != null) {
				v = p.getWartosc();
				settings.put(k, v);
			}
		}
		return v;
	}

	public void put(Long userId, int viewId, String value) {
		String k = key(userId, viewId);
		settings.put(k, value);
		databaseCache.put(k, value);
	}

	public static void saveToDatabaseFromCache(TJPADatabase db, final Map<String, String> cache) {
		db.runInTransaction(new TJPASession.ITransactionCode() {
			@Override
			public void runCode(TJPASession se) throws Exception {
				for (Map.Entry<String, String> e : cache.entrySet()) {
					TParam p = se.getEntity(TParam.class, new TParamPK(GRUPA, e.getKey()));
					if (p == null) {
						p = new TParam();
						p.setParamPK(new TParamPK(GRUPA, e.getKey()));
						p.setNazwa(e.getKey());
						p.setWartosc(e.getValue());
						se.insertEntity(p);
					} else {
						p.setWartosc(e.getValue());
						se.updateEntity(p);
					}
				}
			}
		});
	}

	public static void clearDatabase(TJPADatabase db, final Long userId) {
		db.runInTransaction(new TJPASession.ITransactionCode() {
			@Override
			public void runCode(TJPASession se) throws Exception {
				List<TParam> l = se.getEntityList(TParam.class, TJPQLFilterFactory.and(
						TJPQLFilterFactory.equal(TParam.class, "paramPK.rapGrupaSkrot", GRUPA),
						TJPQLFilterFactory.like(TParam.class, "paramPK.skrot", userId + "/%")), null);
				for (TParam p : l) {
					se.removeEntity(p);
				}
			}
		});
	}
}
