package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Klucz dostawcy towaru: towar i kontrahent. */
@Embeddable
public class TDostawcaPK implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long towId;
	private Long kontrId;

	public Long getTowId() {
		return towId;
	}

	public void setTowId(Long towId) {
		this.towId = towId;
	}

	public Long getKontrId() {
		return kontrId;
	}

	public void setKontrId(Long kontrId) {
		this.kontrId = kontrId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TDostawcaPK && Objects.equals(towId, ((TDostawcaPK) o).towId) && Objects.equals(kontrId, ((TDostawcaPK) o).kontrId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(towId, kontrId);
	}
}
