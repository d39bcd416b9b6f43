package eu.galnolix.jpadb;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.TEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tworzy filtry JPQL. Właściwość podaje się ścieżką od encji (np. "cennik.status"); gdy jej getter
 * ma adnotację AJpql, warunek stosuje się do wyrażenia z adnotacji. Zapytania exists/notExists i
 * wyrażenia ogólne mają parametry ?1, ?2 ... (wartości w kolejności tablicy).
 */
public class TJPQLFilterFactory {

	private static final AtomicLong PARAM_COUNTER = new AtomicLong();

	private static final Pattern POSITIONAL = Pattern.compile("\\?(\\d+)");

	/** Filtr o gotowej treści i parametrach. */
	private static class TFilter implements IJPQLFilter {
		private final String jpql;
		private final Map<String, Object> params;

		TFilter(String jpql, Map<String, Object> params) {
			this.jpql = jpql;
			this.params = params;
		}

		@Override
		public String getJPQL() {
			return jpql;
		}

		@Override
		public Map<String, Object> getParameterValues() {
			return Collections.unmodifiableMap(params);
		}

		@Override
		public String toString() {
			return jpql + " " + params;
		}
	}

	private static String newParamName() {
		return "fp" + PARAM_COUNTER.incrementAndGet();
	}

	/** Wyrażenie JPQL właściwości: z adnotacji AJpql albo ???.ścieżka */
	public static String getPropertyExpression(Class<?> entityClass, String propertyId) {
		Method getter = entityClass == null ? null : TEntity.getGetter(entityClass, propertyId);
		if (getter != null) {
			AJpql a = getter.getAnnotation(AJpql.class);
			if (a != null) {
				return a.propertyFilterExpression();
			}
		}
		return ALIAS_DOT + propertyId;
	}

	private static final String ALIAS_DOT = IJPQLFilter.ALIAS + ".";

	private static Object toDbValue(Object value) {
		if (value instanceof TEntity.IEnumType) {
			return ((TEntity.IEnumType) value).getValue();
		}
		return value;
	}

	private static IJPQLFilter compare(Class<?> entityClass, String propertyId, String op, Object value) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		String name = newParamName();
		params.put(name, toDbValue(value));
		return new TFilter(getPropertyExpression(entityClass, propertyId) + " " + op + " :" + name, params);
	}

	public static IJPQLFilter equal(Class<?> entityClass, String propertyId, Object value) {
		if (value == null) {
			return isNull(entityClass, propertyId);
		}
		return compare(entityClass, propertyId, "=", value);
	}

	public static IJPQLFilter notEqual(Class<?> entityClass, String propertyId, Object value) {
		if (value == null) {
			return new TFilter(getPropertyExpression(entityClass, propertyId) + " IS NOT NULL", new LinkedHashMap<String, Object>());
		}
		return compare(entityClass, propertyId, "<>", value);
	}

	public static IJPQLFilter less(Class<?> entityClass, String propertyId, Object value) {
		return compare(entityClass, propertyId, "<", value);
	}

	public static IJPQLFilter lessOrEqual(Class<?> entityClass, String propertyId, Object value) {
		return compare(entityClass, propertyId, "<=", value);
	}

	public static IJPQLFilter greater(Class<?> entityClass, String propertyId, Object value) {
		return compare(entityClass, propertyId, ">", value);
	}

	public static IJPQLFilter greaterOrEqual(Class<?> entityClass, String propertyId, Object value) {
		return compare(entityClass, propertyId, ">=", value);
	}

	public static IJPQLFilter like(Class<?> entityClass, String propertyId, Object value) {
		return compare(entityClass, propertyId, "LIKE", value);
	}

	public static IJPQLFilter isNull(Class<?> entityClass, String propertyId) {
		return new TFilter(getPropertyExpression(entityClass, propertyId) + " IS NULL", new LinkedHashMap<String, Object>());
	}

	/** Właściwość należy do zbioru; pusty zbiór nie przepuszcza żadnego wiersza. */
	public static IJPQLFilter in(Class<?> entityClass, String propertyId, Collection<?> values) {
		if (values == null || values.isEmpty()) {
			return new TFilter("1 = 0", new LinkedHashMap<String, Object>());
		}
		List<Object> dbValues = new ArrayList<Object>();
		for (Object v : values) {
			dbValues.add(toDbValue(v));
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		String name = newParamName();
		params.put(name, dbValues);
		return new TFilter(getPropertyExpression(entityClass, propertyId) + " IN :" + name, params);
	}

	/** Warianty z identyfikatorem właściwości podanym jako obiekt (np. identyfikator kolumny tabeli). */
	public static IJPQLFilter equal(Class<?> entityClass, Object propertyId, Object value) {
		return equal(entityClass, String.valueOf(propertyId), value);
	}

	public static IJPQLFilter isNull(Class<?> entityClass, Object propertyId) {
		return isNull(entityClass, String.valueOf(propertyId));
	}

	public static IJPQLFilter in(Class<?> entityClass, Object propertyId, Collection<?> values) {
		return in(entityClass, String.valueOf(propertyId), values);
	}

	/** Wyrażenie z parametrami ?1..?n zamienionymi na nazwane. */
	public static IJPQLFilter generalExpression(String expression, Object... values) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		Map<Integer, String> names = new LinkedHashMap<Integer, String>();
		Matcher m = POSITIONAL.matcher(expression);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int idx = Integer.parseInt(m.group(1));
			String name = names.get(idx);
			if (name == null) {
				name = newParamName();
				names.put(idx, name);
				params.put(name, values == null || idx > values.length ? null : toDbValue(values[idx - 1]));
			}
			m.appendReplacement(sb, ":" + name);
		}
		m.appendTail(sb);
		return new TFilter("(" + sb + ")", params);
	}

	public static IJPQLFilter generalExpression(String expression) {
		return generalExpression(expression, new Object[0]);
	}

	public static IJPQLFilter exists(String subquery, Object... values) {
		IJPQLFilter f = generalExpression(subquery, values);
		return new TFilter("EXISTS " + f.getJPQL(), new LinkedHashMap<String, Object>(f.getParameterValues()));
	}

	public static IJPQLFilter notExists(String subquery, Object... values) {
		IJPQLFilter f = generalExpression(subquery, values);
		return new TFilter("NOT EXISTS " + f.getJPQL(), new LinkedHashMap<String, Object>(f.getParameterValues()));
	}

	private static IJPQLFilter join(String op, IJPQLFilter... filters) {
		StringBuilder sb = new StringBuilder();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		int count = 0;
		if (filters != null) {
			for (IJPQLFilter f : filters) {
				if (f == null) {
					continue;
				}
				if (count++ > 0) {
					sb.append(' ').append(op).append(' ');
				}
				sb.append('(').append(f.getJPQL()).append(')');
				params.putAll(f.getParameterValues());
			}
		}
		if (count == 0) {
			return null;
		}
		return new TFilter(sb.toString(), params);
	}

	/** Koniunkcja filtrów; puste (null) są pomijane, gdy nie ma żadnego - null. */
	public static IJPQLFilter and(IJPQLFilter... filters) {
		return join("AND", filters);
	}

	/** Alternatywa filtrów; puste (null) są pomijane, gdy nie ma żadnego - null. */
	public static IJPQLFilter or(IJPQLFilter... filters) {
		return join("OR", filters);
	}

	public static IJPQLFilter not(IJPQLFilter filter) {
		return new TFilter("NOT (" + filter.getJPQL() + ")", new LinkedHashMap<String, Object>(filter.getParameterValues()));
	}
}
