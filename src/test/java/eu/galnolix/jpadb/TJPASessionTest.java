package eu.galnolix.jpadb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.galnolix.pcmdb.model.TCennik;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TJPASessionTest {

	@Test
	void extraWhereWithEmptyFilterConditionGivesNoEmptyParentheses() {
		IJPQLFilter empty = new IJPQLFilter() {
			@Override
			public String getJPQL() {
				return "";
			}

			@Override
			public Map<String, Object> getParameterValues() {
				return Collections.emptyMap();
			}
		};
		String jpql = TJPASession.createJPQL(IJPQLFilter.ALIAS, TCennik.class, empty, null, "???.status = 1");
		assertEquals("SELECT e FROM " + eu.galnolix.jpadb.model.TEntity.getEntityName(TCennik.class) + " e WHERE e.status = 1", jpql);
	}
}
