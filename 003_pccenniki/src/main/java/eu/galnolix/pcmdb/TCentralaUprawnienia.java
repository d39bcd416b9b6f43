package eu.galnolix.pcmdb;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TCentralaUprAsort;
import eu.galnolix.pcmdb.model.TCentralaUprSklep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Uprawnienia użytkownika centrali do asortymentów i sklepów (tabele CennikUprAsort,
 * CennikUprSklep), wczytywane metodą load.
 */
public class TCentralaUprawnienia implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Rodzaj uprawnienia (kolumna Typ); 0 - brak. */
	public enum TTypUprawnien implements TEntity.IEnumType {
		ODCZYT("Odczyt", 1), EDYCJA("Edycja", 2);

		private final String name;
		private final Short value;

		private TTypUprawnien(String name, int value) {
			this.name = name;
			this.value = Short.valueOf((short) value);
		}

		@Override
		public Short getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private final TJPADatabase db;
	private final Object userId;
	private final Map<Object, TTypUprawnien> asortUpr = new HashMap<Object, TTypUprawnien>();
	private final Map<Object, TTypUprawnien> sklepUpr = new HashMap<Object, TTypUprawnien>();

	public TCentralaUprawnienia(TJPADatabase db, Object userId) {
		this.db = db;
		this.userId = userId;
	}

	/** Wczytuje uprawnienia użytkownika z bazy. */
	public void load() {
		asortUpr.clear();
		sklepUpr.clear();
		for (TCentralaUprAsort u : db.getEntityList(TCentralaUprAsort.class,
				TJPQLFilterFactory.equal(TCentralaUprAsort.class, "centralaUprAsortPK.uzId", userId), null)) {
			if (u.getTypAsEnum() != null) {
				asortUpr.put(u.getCentralaUprAsortPK().getAsId(), u.getTypAsEnum());
			}
		}
		for (TCentralaUprSklep u : db.getEntityList(TCentralaUprSklep.class,
				TJPQLFilterFactory.equal(TCentralaUprSklep.class, "centralaUprSklepPK.uzId", userId), null)) {
			if (u.getTypAsEnum() != null) {
				sklepUpr.put(u.getCentralaUprSklepPK().getSklepId(), u.getTypAsEnum());
			}
		}
	}

	/** Uprawnienia do asortymentów: id asortymentu - rodzaj. */
	public Map<Object, TTypUprawnien> getAsortUprMap() {
		return asortUpr;
	}

	public boolean hasEditRightToAsort(Object asId) {
		return asortUpr.get(asId) == TTypUprawnien.EDYCJA;
	}

	/** Edycja obejmuje odczyt. */
	public boolean hasReadRightToAsort(Object asId) {
		return asortUpr.get(asId) != null;
	}

	public boolean hasEditRightToSklep(Object sklepId) {
		return sklepUpr.get(sklepId) == TTypUprawnien.EDYCJA;
	}

	/** Edycja obejmuje odczyt. */
	public boolean hasReadRightToSklep(Object sklepId) {
		return sklepUpr.get(sklepId) != null;
	}
}
