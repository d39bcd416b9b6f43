package eu.galnolix.jpadb;

import java.util.Map;

/**
 * Warunek WHERE zapytania JPQL. Alias encji w treści warunku zapisany jest jako ???, parametry jako
 * nazwane (:nazwa), ich wartości zwraca getParameterValues (klucz bez dwukropka).
 */
public interface IJPQLFilter {

	String ALIAS = "???";

	enum TJPQLFilterOperator {
		EQUAL("="), NOT_EQUAL("<>"), LESS("<"), LESS_OR_EQUAL("<="), GREATER(">"), GREATER_OR_EQUAL(">="), LIKE("LIKE"), IN("IN");

		private final String jpql;

		private TJPQLFilterOperator(String jpql) {
			this.jpql = jpql;
		}

		public String getJpql() {
			return jpql;
		}
	}

	/** Treść warunku z aliasem ??? */
	String getJPQL();

	Map<String, Object> getParameterValues();
}
