package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Klucz uprawnienia: użytkownik i rodzaj uprawnienia. */
@Embeddable
public class TUprawnieniePK implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long uzId;
	private Short rodzaj;

	public Long getUzId() {
		return uzId;
	}

	public void setUzId(Long uzId) {
		this.uzId = uzId;
	}

	public Short getRodzaj() {
		return rodzaj;
	}

	public void setRodzaj(Short rodzaj) {
		this.rodzaj = rodzaj;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TUprawnieniePK && Objects.equals(uzId, ((TUprawnieniePK) o).uzId) && Objects.equals(rodzaj, ((TUprawnieniePK) o).rodzaj);
	}

	@Override
	public int hashCode() {
		return Objects.hash(uzId, rodzaj);
	}
}
