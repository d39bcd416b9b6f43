package eu.galnolix.pcmdb.enums;

import eu.galnolix.jpadb.model.TEntity;

/** Kolejność (rodzaj) notatki towaru w tabeli Notatki. */
public enum TKolejnoscNotatki implements TEntity.IEnumType {
	/** Najniższe ceny sprzedaży z ostatnich 30 dni (Omnibus): ceny rozdzielone średnikami. */
	kolnotNajnizszeCenySp(154);

	private final Short value;

	private TKolejnoscNotatki(int value) {
		this.value = Short.valueOf((short) value);
	}

	@Override
	public Short getValue() {
		return value;
	}
}
