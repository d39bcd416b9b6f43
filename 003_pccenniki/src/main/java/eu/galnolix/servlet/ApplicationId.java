package eu.galnolix.servlet;

/** Identyfikatory aplikacji (zapisywane przy zadaniach i aktualizacjach bazy). */
public enum ApplicationId {
	PCCenniki(1);

	private final short value;

	ApplicationId(int value) {
		this.value = (short) value;
	}

	public Short getValue() {
		return value;
	}
}
