package eu.galnolix.jpadb;

import eu.galnolix.jpadb.model.ATreeStructure;
import eu.galnolix.jpadb.model.TEntity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.eclipse.persistence.internal.jpa.EJBQueryImpl;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.queries.DatabaseQuery;
import org.eclipse.persistence.sessions.DatabaseRecord;

/**
 * Sesja pracy z bazą danych: jeden EntityManager z transakcją. Zapytania natywne (SQL) mają
 * parametry ?1, ?2 ..., które wstawia się w treść zapytania (getQueryParameterized) albo - metody
 * ...Bound - wiąże; zapytania nazwane i JPQL wiążą parametry. Sesję trzeba zamknąć (close).
 */
public class TJPASession {

	/** Kod uruchamiany w transakcji (TJPADatabase.runInTransaction). */
	public interface ITransactionCode {
		void runCode(TJPASession se) throws Exception;
	}

	/** Wynik transakcji: powodzenie i komunikat. */
	public static class TTransactionInfo {
		private boolean success;
		private String message;

		public boolean isSuccess() {
			return success;
		}

		public TTransactionInfo setSuccess(boolean success) {
			this.success = success;
			return this;
		}

		public String getMessage() {
			return message;
		}

		public TTransactionInfo setMessage(String message) {
			this.message = message;
			return this;
		}
	}

	private static final Pattern POSITIONAL = Pattern.compile("\\?(\\d+)");

	protected final TJPADatabase database;

	protected final EntityManager em;

	public TJPASession(TJPADatabase database) {
		this.database = database;
		this.em = database.getEntityManagerFactory().createEntityManager();
	}

	public TJPADatabase getDatabase() {
		return database;
	}

	public EntityManager getEntityManager() {
		return em;
	}

	public void startTransaction() {
		EntityTransaction t = em.getTransaction();
		if (!t.isActive()) {
			t.begin();
		}
	}

	public boolean isTransactionActive() {
		return em.getTransaction().isActive();
	}

	public void commit() {
		EntityTransaction t = em.getTransaction();
		if (t.isActive()) {
			t.commit();
		}
	}

	public void rollback() {
		EntityTransaction t = em.getTransaction();
		if (t.isActive()) {
			t.rollback();
		}
	}

	/** Zamyka sesję; niezatwierdzona transakcja jest wycofywana. */
	public void close() {
		if (em.isOpen()) {
			rollback();
			em.close();
		}
	}

	// ------------------------------------------------------------------ parametry SQL

	/** Wartość parametru w treści zapytania SQL (napisy wstawiane są bez cudzysłowów). */
	protected static String toSqlText(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof TEntity.IEnumType) {
			return String.valueOf(((TEntity.IEnumType) value).getValue());
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? "1" : "0";
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toPlainString();
		}
		if (value instanceof Date) {
			return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((Date) value) + "'";
		}
		if (value instanceof Collection) {
			StringBuilder sb = new StringBuilder();
			for (Object o : (Collection<?>) value) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(toSqlText(o));
			}
			return sb.toString();
		}
		return value.toString();
	}

	/** Zapytanie SQL z parametrami ?1..?n zastąpionymi ich wartościami. */
	public static String getQueryParameterized(String sql, Object... params) {
		if (params == null || params.length == 0) {
			return sql;
		}
		Matcher m = POSITIONAL.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int idx = Integer.parseInt(m.group(1));
			if (idx >= 1 && idx <= params.length) {
				m.appendReplacement(sb, Matcher.quoteReplacement(toSqlText(params[idx - 1])));
			} else {
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
			}
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Zapytanie SQL z wiązanymi parametrami ?1..?n (kolekcja - lista parametrów, np. w IN (?1)). */
	public Query createBoundNativeQuery(String sql, Object... params) {
		List<Object> values = new ArrayList<Object>();
		Matcher m = POSITIONAL.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object v = params[Integer.parseInt(m.group(1)) - 1];
			StringBuilder marks = new StringBuilder();
			for (Object o : v instanceof Collection ? (Collection<?>) v : java.util.Collections.singletonList(v)) {
				values.add(o instanceof TEntity.IEnumType ? ((TEntity.IEnumType) o).getValue() : o);
				marks.append(marks.length() > 0 ? "," : "").append('?').append(values.size());
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(marks.toString()));
		}
		m.appendTail(sb);
		Query q = em.createNativeQuery(sb.toString());
		for (int i = 0; i < values.size(); i++) {
			q.setParameter(i + 1, values.get(i));
		}
		return q;
	}

	// ------------------------------------------------------------------ zapytania natywne

	/** Wykonuje polecenie SQL (poza transakcją - we własnej); zwraca liczbę zmienionych wierszy. */
	public int executeNativeQuery(String sql, Object... params) {
		return executeNativeQuery(new String[] { sql }, params);
	}

	/** Wykonuje kolejno polecenia SQL z tymi samymi parametrami; zwraca sumę zmienionych wierszy. */
	public int executeNativeQuery(String[] sqls, Object... params) {
		return executeNativeQuery(sqls, false, params);
	}

	/** Wykonuje kolejno polecenia SQL z tymi samymi parametrami, wiązanymi. */
	public int executeNativeQueryBound(String[] sqls, Object... params) {
		return executeNativeQuery(sqls, true, params);
	}

	private int executeNativeQuery(String[] sqls, boolean bound, Object[] params) {
		boolean own = !isTransactionActive();
		if (own) {
			startTransaction();
		}
		try {
			int count = 0;
			em.flush();
			for (String sql : sqls) {
				count += (bound ? createBoundNativeQuery(sql, params) : em.createNativeQuery(getQueryParameterized(sql, params))).executeUpdate();
			}
			if (own) {
				commit();
			}
			return count;
		} catch (RuntimeException e) {
			if (own) {
				rollback();
			}
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getNativeQueryResultList(String sql, Object... params) {
		if (isTransactionActive()) {
			em.flush();
		}
		return em.createNativeQuery(getQueryParameterized(sql, params)).getResultList();
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getNativeQueryResultListBound(String sql, Object... params) {
		if (isTransactionActive()) {
			em.flush();
		}
		return createBoundNativeQuery(sql, params).getResultList();
	}

	/** Pierwszy wiersz wyniku zapytania SQL; null, gdy wynik jest pusty. */
	public Object getNativeQuerySingleResult(String sql, Object... params) {
		List<Object> list = getNativeQueryResultList(sql, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Pierwszy wiersz wyniku zapytania SQL z wiązanymi parametrami; null, gdy wynik jest pusty. */
	public Object getNativeQuerySingleResultBound(String sql, Object... params) {
		List<Object> list = getNativeQueryResultListBound(sql, params);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> getSQLResultList(String sql, Object... params) {
		return getNativeQueryResultList(sql, params);
	}

	/** Czas serwera bazy danych. */
	public Date getServerTime() {
		Object o = em.createNativeQuery("SELECT CURRENT_TIMESTAMP").getSingleResult();
		return o instanceof Date ? new Date(((Date) o).getTime()) : new Date();
	}

	// ------------------------------------------------------------------ zapytania nazwane

	private Query namedQuery(String name, Object... params) {
		Query q = em.createNamedQuery(name);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				Object v = params[i];
				q.setParameter(i + 1, v instanceof TEntity.IEnumType ? ((TEntity.IEnumType) v).getValue() : v);
			}
		}
		return q;
	}

	/** Wynik zapytania JPQL z parametrami pozycyjnymi ?1..?n (wiązanymi). */
	@SuppressWarnings("unchecked")
	public <T> List<T> getJPQLResultList(String jpql, Object... params) {
		Query q = em.createQuery(jpql);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				Object v = params[i];
				q.setParameter(i + 1, v instanceof TEntity.IEnumType ? ((TEntity.IEnumType) v).getValue() : v);
			}
		}
		return q.getResultList();
	}

	/** Wykonuje zapytanie nazwane modyfikujące (poza transakcją - we własnej). */
	public int executeNamedQuery(String name, Object... params) {
		boolean own = !isTransactionActive();
		if (own) {
			startTransaction();
		}
		try {
			em.flush();
			int count = namedQuery(name, params).executeUpdate();
			if (own) {
				commit();
			}
			return count;
		} catch (RuntimeException e) {
			if (own) {
				rollback();
			}
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> getNamedQueryResultList(String name, Object... params) {
		return namedQuery(name, params).getResultList();
	}

	// ------------------------------------------------------------------ encje

	/** Encja o kluczu; klucz liczbowy (np. z zapytania SQL) jest zamieniany na typ klucza encji. */
	public <T> T getEntity(Class<T> clazz, Object id) {
		if (id == null) {
			return null;
		}
		return em.find(clazz, toKeyType(clazz, id));
	}

	private static Object toKeyType(Class<?> clazz, Object id) {
		java.lang.reflect.Method pk = TEntity.getPKGetter(clazz);
		if (pk == null || !(id instanceof Number) || pk.getReturnType().isInstance(id)) {
			return id;
		}
		Number n = (Number) id;
		Class<?> t = pk.getReturnType();
		if (t == Long.class) {
			return Long.valueOf(n.longValue());
		}
		if (t == Integer.class) {
			return Integer.valueOf(n.intValue());
		}
		if (t == Short.class) {
			return Short.valueOf(n.shortValue());
		}
		return id;
	}

	/** Zapisuje nową encję; w trwającej transakcji od razu (encja dostaje identyfikator). */
	public void insertEntity(Object entity) {
		runInOwnTransaction(() -> {
			em.persist(entity);
			em.flush();
		});
	}

	/** Zapisuje zmiany encji; w trwającej transakcji od razu. */
	public void updateEntity(Object entity) {
		runInOwnTransaction(() -> {
			em.merge(entity);
			em.flush();
		});
	}

	public void removeEntity(Object entity) {
		runInOwnTransaction(() -> em.remove(em.contains(entity) ? entity : em.merge(entity)));
	}

	private void runInOwnTransaction(Runnable r) {
		boolean own = !isTransactionActive();
		if (own) {
			startTransaction();
		}
		try {
			r.run();
			if (own) {
				commit();
			}
		} catch (RuntimeException e) {
			if (own) {
				rollback();
			}
			throw e;
		}
	}

	/** Odczytuje encję ponownie z bazy. */
	public void refreshEntity(Object entity) {
		em.refresh(entity);
	}

	/** Zapytanie JPQL encji: SELECT alias (lub wyrażenie) z warunkiem filtra i sortowaniem. */
	protected static String createJPQL(String select, Class<?> clazz, IJPQLFilter filter, TJPQLSorter sorter, String extraWhere) {
		String alias = "e";
		StringBuilder sb = new StringBuilder("SELECT ").append(select.replace(IJPQLFilter.ALIAS, alias)).append(" FROM ")
				.append(TEntity.getEntityName(clazz)).append(' ').append(alias);
		String where = filter == null ? null : filter.getJPQL();
		if (extraWhere != null) {
			where = where == null || where.isEmpty() ? extraWhere : "(" + extraWhere + ") AND (" + where + ")";
		}
		if (where != null && !where.isEmpty()) {
			sb.append(" WHERE ").append(where);
		}
		if (sorter != null && !sorter.isEmpty()) {
			sb.append(" ORDER BY ").append(sorter.getJPQL());
		}
		return sb.toString().replace(IJPQLFilter.ALIAS, alias).replace("this.", alias + ".");
	}

	/** Zapytanie JPQL kluczy encji spełniających filtr. */
	public static String createJPQLToGetEntityIds(Class<?> clazz, IJPQLFilter filter, TJPQLSorter sorter) {
		return createJPQL(IJPQLFilter.ALIAS + "." + TEntity.getPKPropId(clazz), clazz, filter, sorter, null);
	}

	private static void setParameters(Query q, IJPQLFilter filter) {
		if (filter != null) {
			for (Map.Entry<String, Object> e : filter.getParameterValues().entrySet()) {
				q.setParameter(e.getKey(), e.getValue());
			}
		}
	}

	public <T> List<T> getEntityList(Class<T> clazz, IJPQLFilter filter, TJPQLSorter sorter) {
		TypedQuery<T> q = em.createQuery(createJPQL(IJPQLFilter.ALIAS, clazz, filter, sorter, null), clazz);
		setParameters(q, filter);
		return q.getResultList();
	}

	/** Pierwsza encja spełniająca filtr; null, gdy brak. */
	public <T> T getFirstEntity(Class<T> clazz, IJPQLFilter filter, TJPQLSorter sorter) {
		TypedQuery<T> q = em.createQuery(createJPQL(IJPQLFilter.ALIAS, clazz, filter, sorter, null), clazz);
		setParameters(q, filter);
		q.setMaxResults(1);
		try {
			return q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

	/** Liczba encji spełniających filtr. */
	public long getEntityCount(Class<?> clazz, IJPQLFilter filter) {
		Query q = em.createQuery(createJPQL("COUNT(" + IJPQLFilter.ALIAS + ")", clazz, filter, null, null));
		setParameters(q, filter);
		return ((Number) q.getSingleResult()).longValue();
	}

	@SuppressWarnings("unchecked")
	private List<Object> getIdList(Class<?> clazz, IJPQLFilter filter, TJPQLSorter sorter, String extraWhere, Object parentId) {
		Query q = em.createQuery(createJPQL(IJPQLFilter.ALIAS + "." + TEntity.getPKPropId(clazz), clazz, filter, sorter, extraWhere));
		setParameters(q, filter);
		if (parentId != null) {
			q.setParameter("treeParentId", parentId);
		}
		return new ArrayList<Object>(q.getResultList());
	}

	public List<Object> getEntityIdList(Class<?> clazz, IJPQLFilter filter, TJPQLSorter sorter) {
		return getIdList(clazz, filter, sorter, null, null);
	}

	/** Klucze korzeni drzewa (ATreeStructure.rootIdsFilterClause, inaczej encje bez rodzica). */
	public List<Object> getRootEntityIdList(Class<?> clazz, IJPQLFilter filter, TJPQLSorter sorter) {
		ATreeStructure tree = clazz.getAnnotation(ATreeStructure.class);
		String clause = tree.rootIdsFilterClause().isEmpty() ? IJPQLFilter.ALIAS + "." + tree.parentIdProperty() + " IS NULL"
				: tree.rootIdsFilterClause();
		return getIdList(clazz, filter, sorter, clause, null);
	}

	/** Klucze dzieci węzła drzewa o podanym kluczu. */
	public List<Object> getChildrenIdsOfEntity(Class<?> clazz, Object parentId, IJPQLFilter filter, TJPQLSorter sorter) {
		ATreeStructure tree = clazz.getAnnotation(ATreeStructure.class);
		return getIdList(clazz, filter, sorter, IJPQLFilter.ALIAS + "." + tree.parentIdProperty() + " = :treeParentId", parentId);
	}

	/** Treść SQL, na którą EclipseLink tłumaczy zapytanie JPQL, z wstawionymi wartościami parametrów. */
	public String getSQLFromJPQL(String jpql, Map<String, Object> params) {
		Query q = em.createQuery(jpql);
		DatabaseRecord row = new DatabaseRecord();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				q.setParameter(e.getKey(), e.getValue());
			}
		}
		DatabaseQuery dq = ((EJBQueryImpl<?>) q).getDatabaseQuery();
		AbstractSession session = (AbstractSession) ((EJBQueryImpl<?>) q).getEntityManager().getActiveSession();
		dq.prepareCall(session, row);
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				row.put(e.getKey(), e.getValue());
			}
		}
		return dq.getTranslatedSQLString(session, row);
	}
}
