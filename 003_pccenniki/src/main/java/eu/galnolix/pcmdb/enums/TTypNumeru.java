package eu.galnolix.pcmdb.enums;

import eu.galnolix.jpadb.model.TEntity;

/** Typy numeracji dokumentów (tabela NumDok, kolumna TypNumeru). */
public enum TTypNumeru implements TEntity.IEnumType {
	/** Planowana zmiana stawek VAT. */
	PLAN_ZM_ST_VAT(126);

	private final Short value;

	private TTypNumeru(int value) {
		this.value = Short.valueOf((short) value);
	}

	@Override
	public Short getValue() {
		return value;
	}
}
