package eu.galnolix.jpadb;

import java.util.ArrayList;
import java.util.List;

/** Kolejność sortowania zapytania JPQL (ORDER BY) po właściwościach encji. */
public class TJPQLSorter {

	private final List<String> items = new ArrayList<String>();

	public TJPQLSorter addPropertySorter(Class<?> entityClass, String propertyId, boolean ascending) {
		items.add(TJPQLFilterFactory.getPropertyExpression(entityClass, propertyId) + (ascending ? " ASC" : " DESC"));
		return this;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	/** Treść ORDER BY z aliasem ??? (bez słów ORDER BY). */
	public String getJPQL() {
		return String.join(", ", items);
	}
}
