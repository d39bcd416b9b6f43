package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Klucz kodu dodatkowego: towar i kod. */
@Embeddable
public class TKodDodPK implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long towId;
	private String kod;

	public Long getTowId() {
		return towId;
	}

	public void setTowId(Long towId) {
		this.towId = towId;
	}

	public String getKod() {
		return kod;
	}

	public void setKod(String kod) {
		this.kod = kod;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TKodDodPK && Objects.equals(towId, ((TKodDodPK) o).towId) && Objects.equals(kod, ((TKodDodPK) o).kod);
	}

	@Override
	public int hashCode() {
		return Objects.hash(towId, kod);
	}
}
