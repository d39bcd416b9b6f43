package eu.galnolix.jpadb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Baza danych dostępna przez JPA (jednostka trwałości z META-INF/persistence.xml). Ustawienia
 * połączenia (javax.persistence.jdbc.*) z jednostki można zmienić podanymi właściwościami albo
 * właściwościami systemowymi o tych samych nazwach. Operacje na bazie wykonuje TJPASession;
 * metody tej klasy otwierają sesję na jedno wywołanie.
 */
public class TJPADatabase {

	/** Nazwa jednostki trwałości. */
	public static final String DEFAULT_PERSISTENCE_UNIT = "pccenniki";

	public static final String P_URL = "javax.persistence.jdbc.url";
	public static final String P_USER = "javax.persistence.jdbc.user";
	public static final String P_PASSWORD = "javax.persistence.jdbc.password";
	public static final String P_DRIVER = "javax.persistence.jdbc.driver";

	private static final String NSQL_IS_CENTRALA = "SELECT parWartosc FROM Konfig WHERE ParGrupa = '_ModulyDod' AND ParNazwa = 'CentralaSieci'";

	private static final String NSQL_MODUL_DOD = "SELECT parWartosc FROM Konfig WHERE ParGrupa = '_ModulyDod' AND ParNazwa = ?1";

	/** Moduł dodatkowy aplikacji w Konfig (_ModulyDod): wartość różna od 0 - kupiony; z _DataDemo - koniec wersji demo. */
	public static final String MODUL_PCCENNIKI = "PCCenniki";

	private final String connectionName;

	private final EntityManagerFactory emf;

	private Boolean centrala;

	public TJPADatabase(String connectionName) {
		this(connectionName, DEFAULT_PERSISTENCE_UNIT, null);
	}

	public TJPADatabase(String connectionName, String persistenceUnitName, Map<String, ?> properties) {
		this.connectionName = connectionName;
		Map<String, Object> props = new HashMap<String, Object>();
		for (String key : new String[] { P_URL, P_USER, P_PASSWORD, P_DRIVER }) {
			if (System.getProperty(key) != null) {
				props.put(key, System.getProperty(key));
			}
		}
		if (properties != null) {
			props.putAll(properties);
		}
		this.emf = Persistence.createEntityManagerFactory(persistenceUnitName, props);
	}

	public String getConnectionName() {
		return connectionName;
	}

	public EntityManagerFactory getEntityManagerFactory() {
		return emf;
	}

	/** Właściwość połączenia (np. P_URL) jednostki trwałości. */
	public String getConnectionProperty(String name) {
		Object v = emf.getProperties().get(name);
		return v == null ? null : v.toString();
	}

	public TJPASession createJPASession() {
		return new TJPASession(this);
	}

	public void close() {
		if (emf.isOpen()) {
			emf.close();
		}
	}

	/** Czy baza jest bazą centrali sieci (Konfig: _ModulyDod/CentralaSieci = 1); odczyt raz. */
	public boolean isCentrala() {
		if (centrala == null) {
			Object v = getNativeQuerySingleResult(NSQL_IS_CENTRALA);
			centrala = Boolean.valueOf(v != null && "1".equals(v.toString().trim()));
		}
		return centrala.booleanValue();
	}

	/** Czy moduł jest kupiony (Konfig: _ModulyDod/PCCenniki - liczba różna od 0). */
	public boolean isModulKupiony() {
		Object v = getNativeQuerySingleResultBound(NSQL_MODUL_DOD, MODUL_PCCENNIKI);
		try {
			return v != null && Integer.parseInt(v.toString()) != 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Ostatni dzień wersji demonstracyjnej modułu (Konfig: _ModulyDod/PCCenniki_DataDemo, pierwsze 8
	 * znaków: yyyyMMdd); null, gdy daty nie ma lub nie jest datą.
	 */
	public java.util.Date getDemoExpirationDate() {
		Object v = getNativeQuerySingleResultBound(NSQL_MODUL_DOD, MODUL_PCCENNIKI + "_DataDemo");
		String s = v == null ? "" : v.toString();
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd");
		f.setLenient(false);
		try {
			return s.length() < 8 ? null : f.parse(s.substring(0, 8));
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	/**
	 * Wykonuje kod w transakcji nowej sesji: zatwierdza ją, gdy kod się powiedzie, wycofuje przy
	 * błędzie (komunikat błędu w wyniku).
	 */
	public TJPASession.TTransactionInfo runInTransaction(TJPASession.ITransactionCode code, String successMessage) {
		TJPASession se = createJPASession();
		try {
			se.startTransaction();
			code.runCode(se);
			se.commit();
			return new TJPASession.TTransactionInfo().setSuccess(true).setMessage(successMessage);
		} catch (Throwable t) {
			se.rollback();
			String msg = t.getMessage();
			for (Throwable c = t.getCause(); c != null; c = c.getCause()) {
				if (c.getMessage() != null) {
					msg = c.getMessage();
				}
			}
			return new TJPASession.TTransactionInfo().setSuccess(false).setMessage(msg);
		} finally {
			se.close();
		}
	}

	public TJPASession.TTransactionInfo runInTransaction(TJPASession.ITransactionCode code) {
		return runInTransaction(code, "");
	}

	public int executeNativeQuery(String sql, Object... params) {
		TJPASession se = createJPASession();
		try {
			return se.executeNativeQuery(sql, params);
		} finally {
			se.close();
		}
	}

	public <T> List<T> getNativeQueryResultList(String sql, Object... params) {
		TJPASession se = createJPASession();
		try {
			return se.getNativeQueryResultList(sql, params);
		} finally {
			se.close();
		}
	}

	public Object getNativeQuerySingleResult(String sql, Object... params) {
		TJPASession se = createJPASession();
		try {
			return se.getNativeQuerySingleResult(sql, params);
		} finally {
			se.close();
		}
	}

	public Object getNativeQuerySingleResultBound(String sql, Object... params) {
		TJPASession se = createJPASession();
		try {
			return se.getNativeQuerySingleResultBound(sql, params);
		} finally {
			se.close();
		}
	}

	public <T> List<T> getNativeQueryResultListBound(String sql, Object... params) {
		TJPASession se = createJPASession();
		try {
			return se.getNativeQueryResultListBound(sql, params);
		} finally {
			se.close();
		}
	}

	public <T> List<T> getSQLResultList(String sql, Object... params) {
		return getNativeQueryResultList(sql, params);
	}

	public <T> List<T> getNamedQueryResultList(String name, Object... params) {
		TJPASession se = createJPASession();
		try {
			return se.getNamedQueryResultList(name, params);
		} finally {
			se.close();
		}
	}

	public <T> List<T> getEntityList(Class<T> clazz, IJPQLFilter filter, TJPQLSorter sorter) {
		TJPASession se = createJPASession();
		try {
			return se.getEntityList(clazz, filter, sorter);
		} finally {
			se.close();
		}
	}

	public <T> List<T> getJPQLResultList(String jpql, Object... params) {
		TJPASession se = createJPASession();
		try {
			return se.getJPQLResultList(jpql, params);
		} finally {
			se.close();
		}
	}

	public List<Object> getEntityIdList(Class<?> clazz, IJPQLFilter filter, TJPQLSorter sorter) {
		TJPASession se = createJPASession();
		try {
			return se.getEntityIdList(clazz, filter, sorter);
		} finally {
			se.close();
		}
	}

	public <T> T getEntity(Class<T> clazz, Object id) {
		TJPASession se = createJPASession();
		try {
			return se.getEntity(clazz, id);
		} finally {
			se.close();
		}
	}

	/** Czas serwera bazy danych. */
	public java.util.Date getServerTime() {
		TJPASession se = createJPASession();
		try {
			return se.getServerTime();
		} finally {
			se.close();
		}
	}

	/** Zapisuje zmiany encji (we własnej transakcji). */
	public void updateEntity(Object entity) {
		TJPASession se = createJPASession();
		try {
			se.updateEntity(entity);
		} finally {
			se.close();
		}
	}

	public void insertEntity(Object entity) {
		TJPASession se = createJPASession();
		try {
			se.insertEntity(entity);
		} finally {
			se.close();
		}
	}

	public void removeEntity(Object entity) {
		TJPASession se = createJPASession();
		try {
			se.removeEntity(entity);
		} finally {
			se.close();
		}
	}
}
