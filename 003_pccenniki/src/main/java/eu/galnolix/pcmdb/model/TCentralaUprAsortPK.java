package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Klucz uprawnienia użytkownika centrali do asortymentu. */
@Embeddable
public class TCentralaUprAsortPK implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long uzId;
	private Long asId;

	public Long getUzId() {
		return uzId;
	}

	public void setUzId(Long uzId) {
		this.uzId = uzId;
	}

	public Long getAsId() {
		return asId;
	}

	public void setAsId(Long asId) {
		this.asId = asId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TCentralaUprAsortPK)) {
			return false;
		}
		TCentralaUprAsortPK p = (TCentralaUprAsortPK) o;
		return true && Objects.equals(uzId, p.uzId) && Objects.equals(asId, p.asId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(uzId, asId);
	}
}
