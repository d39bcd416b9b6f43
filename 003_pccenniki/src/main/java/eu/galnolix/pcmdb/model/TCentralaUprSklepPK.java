package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Klucz uprawnienia użytkownika centrali do sklepu. */
@Embeddable
public class TCentralaUprSklepPK implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long uzId;
	private Long sklepId;

	public Long getUzId() {
		return uzId;
	}

	public void setUzId(Long uzId) {
		this.uzId = uzId;
	}

	public Long getSklepId() {
		return sklepId;
	}

	public void setSklepId(Long sklepId) {
		this.sklepId = sklepId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TCentralaUprSklepPK)) {
			return false;
		}
		TCentralaUprSklepPK p = (TCentralaUprSklepPK) o;
		return true && Objects.equals(uzId, p.uzId) && Objects.equals(sklepId, p.sklepId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(uzId, sklepId);
	}
}
