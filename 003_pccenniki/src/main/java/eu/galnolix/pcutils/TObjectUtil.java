package eu.galnolix.pcutils;

import eu.galnolix.jpadb.model.TEntity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** Drobne operacje na obiektach, kolekcjach i tekstach. */
public class TObjectUtil {

	/** Największa liczba elementów jednej listy IN zapytania (handleBigIN). */
	public static final int BIG_IN_SIZE = 1000;

	/** Obsługa jednej porcji elementów dużej listy IN. */
	public interface IBigINProcessor {
		void handle(Collection<?> ids);
	}

	/** Obsługuje listę porcjami po BIG_IN_SIZE elementów. */
	public static void handleBigIN(List<?> ids, IBigINProcessor processor) {
		if (ids == null) {
			return;
		}
		for (int i = 0; i < ids.size(); i += BIG_IN_SIZE) {
			processor.handle(new ArrayList<Object>(ids.subList(i, Math.min(i + BIG_IN_SIZE, ids.size()))));
		}
	}

	/** Elementy kolekcji rozdzielone przecinkami (np. 12,15,40); pusta lub null - "". */
	public static String getElementsSeparatedByComa(Collection<?> elements) {
		if (elements == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object o : elements) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(o instanceof TEntity.IEnumType ? ((TEntity.IEnumType) o).getValue() : o);
		}
		return sb.toString();
	}

	public static boolean isNull(Object o) {
		return o == null;
	}

	/** Wartość albo wartość domyślna, gdy jest null. */
	public static <T> T isNull(T o, T defaultValue) {
		return o == null ? defaultValue : o;
	}

	public static boolean nullOrEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Object[]) {
			return ((Object[]) o).length == 0;
		}
		return o.toString().isEmpty();
	}

	public static boolean objectIn(Object o, Object... values) {
		for (Object v : values) {
			if (o == null ? v == null : o.equals(v)) {
				return true;
			}
		}
		return false;
	}

	public static boolean stringInIgnoreCase(String s, String... values) {
		for (String v : values) {
			if (s == null ? v == null : s.equalsIgnoreCase(v)) {
				return true;
			}
		}
		return false;
	}

	/** Czy kolekcja ma dokładnie jeden element. */
	public static boolean oneElement(Collection<?> c) {
		return c != null && c.size() == 1;
	}

	public static <T> T getFirst(Collection<T> c) {
		return c == null || c.isEmpty() ? null : c.iterator().next();
	}

	/** Czy z kolekcji można wziąć identyfikatory (niepusta). */
	public static boolean isAbleToGetIds(Collection<?> c) {
		return c != null && !c.isEmpty();
	}

	/** Czy wartość (liczba albo tekst z kropką lub przecinkiem dziesiętnym) jest liczbą. */
	public static boolean validBigDecimal(Object value) {
		try {
			return fromObject(value) != null;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Liczba z wartości (liczba albo tekst); null - null. */
	public static BigDecimal fromObject(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		String s = value.toString().trim().replace(" ", "").replace(',', '.');
		return new BigDecimal(s);
	}

	/** Nazwa kolumny właściwości: bez przyrostków AsBoolean/AsEnum dodawanych do nazw getterów. */
	public static String changeToAppriopriateName(String propertyId) {
		for (String suffix : new String[] { "AsBoolean", "AsEnum" }) {
			if (propertyId.endsWith(suffix)) {
				return propertyId.substring(0, propertyId.length() - suffix.length());
			}
		}
		return propertyId;
	}

	/** Porządek wyliczeń według ich kodu (getValue). */
	public static Comparator<TEntity.IEnumType> createEnumValueComparator() {
		return new Comparator<TEntity.IEnumType>() {
			@Override
			public int compare(TEntity.IEnumType o1, TEntity.IEnumType o2) {
				return o1.getValue().compareTo(o2.getValue());
			}
		};
	}

	/** Wykonuje kod z blokadą sesji Vaadina (zmiany interfejsu z wątku w tle). */
	public static void runWithLockOnSession(eu.galnolix.ui.IUIActionRunner.IUIActionCode code) {
		com.vaadin.server.VaadinSession session = com.vaadin.server.VaadinSession.getCurrent();
		if (session != null) {
			session.lock();
		}
		try {
			code.runCode(null);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (session != null) {
				session.unlock();
			}
		}
	}
}
