package eu.galnolix.jpadb.model;

import java.beans.Introspector;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EmbeddedId;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Transient;

/**
 * Klasa bazowa encji (dostęp przez gettery). Daje dostęp do właściwości po nazwie (także ścieżką
 * "a.b"), do klucza głównego i etykiet właściwości oraz do dostawcy właściwości wyliczanych.
 */
public abstract class TEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Typ wyliczeniowy zapisywany w bazie jako liczba (getValue). */
	public interface IEnumType {
		Short getValue();
	}

	/** Wartość logiczna zapisywana jako 1 (TAK) / 0 (NIE). */
	public enum TBoolean implements IEnumType {
		TAK("Tak", (short) 1), NIE("Nie", (short) 0);

		private final String name;
		private final Short value;

		private TBoolean(String name, short value) {
			this.name = name;
			this.value = Short.valueOf(value);
		}

		@Override
		public Short getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name;
		}

		public static TBoolean fromBoolean(Boolean b) {
			if (b == null) {
				return null;
			}
			return b.booleanValue() ? TAK : NIE;
		}

		public static TBoolean fromDouble(Double d) {
			if (d == null) {
				return null;
			}
			return d.doubleValue() != 0 ? TAK : NIE;
		}

		/** Tak/Nie, T/N, 1/0, true/false (bez względu na wielkość liter); inny tekst - null. */
		public static TBoolean fromString(String s) {
			if (s == null) {
				return null;
			}
			String v = s.trim();
			if (v.equalsIgnoreCase("tak") || v.equalsIgnoreCase("t") || v.equals("1") || v.equalsIgnoreCase("true")) {
				return TAK;
			}
			if (v.equalsIgnoreCase("nie") || v.equalsIgnoreCase("n") || v.equals("0") || v.equalsIgnoreCase("false")) {
				return NIE;
			}
			return null;
		}

		public static boolean toBoolean(TBoolean b) {
			return b == TAK;
		}
	}

	private transient IAdditionalPropertyProvider propertyProvider;

	/** Dostawca właściwości wyliczanych (ustawia go kontener danych). */
	@Transient
	public IAdditionalPropertyProvider getPropertyProvider() {
		return propertyProvider;
	}

	public void setPropertyProvider(IAdditionalPropertyProvider propertyProvider) {
		this.propertyProvider = propertyProvider;
	}

	/** Wartość wyliczenia o danym kodzie; null, gdy kod jest pusty lub nie pasuje. */
	public static <T extends IEnumType> T getEnumValue(T[] values, Object value) {
		if (value == null) {
			return null;
		}
		for (T v : values) {
			if (v == value) {
				return v;
			}
			Short code = v.getValue();
			if (code != null && (value.equals(code) || (value instanceof Number && ((Number) value).shortValue() == code.shortValue())
					|| value.toString().equals(code.toString()))) {
				return v;
			}
		}
		return null;
	}

	public static boolean isEnumType(Class<?> clazz) {
		return clazz != null && IEnumType.class.isAssignableFrom(clazz);
	}

	/** Getter właściwości (get.../is...) danej klasy; null, gdy go nie ma. */
	public static Method getGetter(Class<?> clazz, String propertyId) {
		if (clazz == null || propertyId == null) {
			return null;
		}
		int dot = propertyId.indexOf('.');
		if (dot > 0) {
			Method first = getGetter(clazz, propertyId.substring(0, dot));
			return first == null ? null : getGetter(first.getReturnType(), propertyId.substring(dot + 1));
		}
		String cap = Character.toUpperCase(propertyId.charAt(0)) + propertyId.substring(1);
		for (String name : new String[] { "get" + cap, "is" + cap, "get" + propertyId }) {
			try {
				return clazz.getMethod(name);
			} catch (NoSuchMethodException e) {
				// kolejna postać nazwy
			}
		}
		return null;
	}

	private static Method getSetter(Class<?> clazz, String propertyId, Class<?> type) {
		String cap = Character.toUpperCase(propertyId.charAt(0)) + propertyId.substring(1);
		for (Method m : clazz.getMethods()) {
			if (m.getParameterCount() == 1 && (m.getName().equals("set" + cap) || m.getName().equals("set" + propertyId))
					&& (type == null || m.getParameterTypes()[0].equals(type))) {
				return m;
			}
		}
		return null;
	}

	/** Typ właściwości (ścieżka "a.b" dozwolona); null, gdy jej nie ma. */
	public static Class<?> getTypeOfProperty(Class<?> clazz, String propertyId) {
		Method getter = getGetter(clazz, propertyId);
		return getter == null ? null : getter.getReturnType();
	}

	/** Nazwy właściwości encji (gettery z setterami, bez właściwości nietrwałych). */
	public static List<String> getAllPropertyNames(Class<?> clazz) {
		List<String> result = new ArrayList<String>();
		for (Method m : clazz.getMethods()) {
			String prop = propertyName(m);
			if (prop == null || m.getDeclaringClass().equals(Object.class) || m.getDeclaringClass().equals(TEntity.class)
					|| m.isAnnotationPresent(Transient.class) || getSetter(clazz, prop, m.getReturnType()) == null) {
				continue;
			}
			result.add(prop);
		}
		return result;
	}

	private static String propertyName(Method m) {
		if (m.getParameterCount() != 0 || m.getReturnType() == void.class) {
			return null;
		}
		String n = m.getName();
		if (n.startsWith("get") && n.length() > 3) {
			return Introspector.decapitalize(n.substring(3));
		}
		if (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
			return Introspector.decapitalize(n.substring(2));
		}
		return null;
	}

	/** Nazwa encji w JPQL. */
	public static String getEntityName(Class<?> clazz) {
		Entity e = clazz.getAnnotation(Entity.class);
		return e == null || e.name().isEmpty() ? clazz.getSimpleName() : e.name();
	}

	/** Getter klucza głównego (Id albo EmbeddedId). */
	public static Method getPKGetter(Class<?> clazz) {
		for (Method m : clazz.getMethods()) {
			if (m.isAnnotationPresent(Id.class) || m.isAnnotationPresent(EmbeddedId.class)) {
				return m;
			}
		}
		return null;
	}

	/** Nazwa właściwości klucza głównego. */
	public static String getPKPropId(Class<?> clazz) {
		Method m = getPKGetter(clazz);
		return m == null ? null : propertyName(m);
	}

	/** Nazwa kolumny bazy danych właściwości: z Column/JoinColumn albo ALabel.dbColumnName, inaczej nazwa właściwości. */
	public static String getDbColumnName(Class<?> clazz, String propertyId) {
		Method getter = getGetter(clazz, propertyId);
		if (getter != null) {
			Column c = getter.getAnnotation(Column.class);
			if (c != null && !c.name().isEmpty()) {
				return c.name();
			}
			JoinColumn jc = getter.getAnnotation(JoinColumn.class);
			if (jc != null && !jc.name().isEmpty()) {
				return jc.name();
			}
			ALabel l = getter.getAnnotation(ALabel.class);
			if (l != null && !l.dbColumnName().isEmpty()) {
				return l.dbColumnName();
			}
		}
		return propertyId;
	}

	/** Etykieta właściwości (ścieżka "a.b" - z ALabels właściwości a, o propId b). */
	public static ALabel getLabel(Class<?> clazz, String propertyId) {
		Method getter = getGetter(clazz, propertyId);
		if (getter != null) {
			ALabel l = getter.getAnnotation(ALabel.class);
			if (l != null) {
				return l;
			}
		}
		int dot = propertyId == null ? -1 : propertyId.indexOf('.');
		if (dot > 0) {
			Method first = getGetter(clazz, propertyId.substring(0, dot));
			ALabels ls = first == null ? null : first.getAnnotation(ALabels.class);
			if (ls != null) {
				for (ALabel l : ls.labels()) {
					if (l.propId().equals(propertyId.substring(dot + 1))) {
						return l;
					}
				}
			}
			return first == null ? null : getLabel(first.getReturnType(), propertyId.substring(dot + 1));
		}
		return null;
	}

	/** Etykieta pola formularza właściwości (inaczej jej nazwa). */
	public static String getDisplayNameForProperty(Class<?> clazz, Object propertyId) {
		ALabel l = getLabel(clazz, String.valueOf(propertyId));
		return l == null || l.formFieldLabel().isEmpty() ? String.valueOf(propertyId) : l.formFieldLabel();
	}

	/** Nagłówek kolumny widoku właściwości (inaczej etykieta pola formularza). */
	public static String getColumnHeaderForProperty(Class<?> clazz, String propertyId) {
		ALabel l = getLabel(clazz, propertyId);
		return l == null || l.viewColumnLabel().isEmpty() ? getDisplayNameForProperty(clazz, propertyId) : l.viewColumnLabel();
	}

	/** Klucz główny encji. */
	@Transient
	public Object getPK() {
		Method m = getPKGetter(getClass());
		if (m == null) {
			return null;
		}
		try {
			return m.invoke(this);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Klucz rodzica w drzewie (ATreeStructure.parentIdProperty); poza drzewem i dla korzenia - null. */
	@Transient
	public Object getParentPK() {
		ATreeStructure tree = getClass().getAnnotation(ATreeStructure.class);
		return tree == null ? null : getPropertyValue(tree.parentIdProperty());
	}

	/** Data z wyzerowanymi sekundami i milisekundami; null - null. */
	protected static Date wyzerujSekundy(Date date) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** Identyfikator encji (jej klucz główny). */
	@Transient
	public Object getId() {
		return getPK();
	}

	/** Opis encji: wartość właściwości z adnotacją ADescription (inaczej toString). */
	@Transient
	public String getDescription() {
		for (Method m : getClass().getMethods()) {
			if (m.isAnnotationPresent(ADescription.class) && m.getParameterCount() == 0) {
				try {
					Object v = m.invoke(this);
					return v == null ? "" : v.toString();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return toString();
	}

	/** Wartość właściwości (ścieżka "a.b" dozwolona; null po drodze daje null). */
	public Object getPropertyValue(String propertyId) {
		Object current = this;
		for (String part : propertyId.split("\\.")) {
			if (current == null) {
				return null;
			}
			Method getter = getGetter(current.getClass(), part);
			if (getter == null) {
				throw new IllegalArgumentException("Brak właściwości " + propertyId + " w " + getClass().getName());
			}
			try {
				current = getter.invoke(current);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return current;
	}

	/** Ustawia właściwość encji przez jej setter. */
	public void setPropertyValue(String propertyId, Object value) {
		Method getter = getGetter(getClass(), propertyId);
		Method setter = getSetter(getClass(), propertyId, getter == null ? null : getter.getReturnType());
		if (setter == null) {
			throw new IllegalArgumentException("Brak właściwości " + propertyId + " w " + getClass().getName());
		}
		try {
			setter.invoke(this, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
