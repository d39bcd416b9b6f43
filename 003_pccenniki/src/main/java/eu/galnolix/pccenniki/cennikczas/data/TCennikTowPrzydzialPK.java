/*
 * Composite key value compared on three ids, cennikId, sklepId and towId. JPA needs equals and
 * hashCode to agree so that entity lookup and caching by key work.
 */
package eu.galnolix.pccenniki.cennikczas.data;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Embeddable primary key for TCennikTowPrzydzial entity class.
 *
 */
@Embeddable
public class TCennikTowPrzydzialPK implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Long cennikId;
	private Long sklepId;
	private Long towId;

	/** Constructor. */
	public TCennikTowPrzydzialPK() {
	}

	public Long getCennikId() {
		return cennikId;
	}

	public void setCennikId(Long value) {
		this.cennikId = value;
	}

	public Long getSklepId() {
		return sklepId;
	}

	public void setSklepId(Long value) {
		this.sklepId = value;
	}

	public Long getTowId() {
		return towId;
	}

	public void setTowId(Long value) {
		this.towId = value;
	}

	@Override
	public int hashCode() {
		// A null id adds 0, so hashCode and equals treat null the same way. For example, all three
		// null gives 31*(31*(31*1)) = 29791.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cennikId == null) ? 0 : cennikId.hashCode());
		result = prime * result + ((sklepId == null) ? 0 : sklepId.hashCode());
		result = prime * result + ((towId == null) ? 0 : towId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Exact class match is required, so a subclass instance never equals this key.
		if (getClass() != obj.getClass()) return false;
		TCennikTowPrzydzialPK other = (TCennikTowPrzydzialPK) obj;
		// Two nulls count as equal, and null against a value does not. The same pattern repeats
		// for sklepId and towId.
		if (cennikId == null) {
			if (other.cennikId != null) return false;
		} 
		else {
			if (!cennikId.equals(other.cennikId)) return false;
		}
		if (sklepId == null) {
			if (other.sklepId != null) return false;
		} 
		else {
			if (!sklepId.equals(other.sklepId)) return false;
		}
		if (towId == null) {
			if (other.towId != null) return false;
		} 
		else {
			if (!towId.equals(other.towId)) return false;
		}
		return true;
	}
}
