package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Klucz pozycji cennika: cennik i towar. */
@Embeddable
public class TCennikTowarPK implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long cennikId;
	private Long towId;

	public TCennikTowarPK() {
	}

	public TCennikTowarPK(Long cennikId, Long towId) {
		this.cennikId = cennikId;
		this.towId = towId;
	}

	public Long getCennikId() {
		return cennikId;
	}

	public void setCennikId(Long cennikId) {
		this.cennikId = cennikId;
	}

	public Long getTowId() {
		return towId;
	}

	public void setTowId(Long towId) {
		this.towId = towId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TCennikTowarPK && Objects.equals(cennikId, ((TCennikTowarPK) o).cennikId)
				&& Objects.equals(towId, ((TCennikTowarPK) o).towId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(cennikId, towId);
	}

	@Override
	public String toString() {
		return cennikId + "/" + towId;
	}
}
