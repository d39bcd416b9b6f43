package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/** Uprawnienie użytkownika PCM (tabela Uprawnienie): rodzaj uprawnienia i czy jest nadane. */
@Entity
@Table(name = "UPRAWNIENIE")
public class TUprawnienie extends TEntity {

	private static final long serialVersionUID = 1L;

	/** Rodzaje uprawnień (kody jak w PCM, TPcmUzytkownik.TPCMUprawnienie; KonfiguracjaPU - aplikacji). */
	public enum TRodzajUprawnienia implements IEnumType {
		pcmuprKonfiguracja("Konfiguracja", 1),
		pcmuprZarzadzanieWCentrali("Zarządzanie w centrali", 8),
		pcmuprZmianyTowarow("Zmiany towarów", 11),
		pcmuprHarmonogramZmianCen("Harmonogram zmian cen", 65),
		pcmuprKonfiguracjaPU("Konfiguracja baz danych", 74);

		private final String name;
		private final Short value;

		private TRodzajUprawnienia(String name, int value) {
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

	private TUprawnieniePK primaryKey;
	private Short jest;

	@EmbeddedId
	public TUprawnieniePK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(TUprawnieniePK primaryKey) {
		this.primaryKey = primaryKey;
	}

	public Short getJest() {
		return jest;
	}

	public void setJest(Short jest) {
		this.jest = jest;
	}
}
