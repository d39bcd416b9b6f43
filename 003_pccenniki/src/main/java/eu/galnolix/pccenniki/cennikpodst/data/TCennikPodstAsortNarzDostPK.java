/*
 * Composite primary key for supplier-per-item rows: five Long ids (price list, store, item,
 * supplier, user), with value-based equals and hashCode, so JPA and hash collections treat two
 * keys holding the same ids as one row.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;

@Embeddable
public class TCennikPodstAsortNarzDostPK extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long cennikPodstId;

	private Long sklepId;

	private Long asId;

	private Long kontrId;

	private Long uzId;

	public Long getCennikPodstId() {
		return cennikPodstId;
	}

	public void setCennikPodstId(Long cennikPodstId) {
		this.cennikPodstId = cennikPodstId;
	}

	public Long getSklepId() {
		return sklepId;
	}

	public void setSklepId(Long sklepId) {
		this.sklepId = sklepId;
	}

	public Long getAsId() {
		return asId;
	}

	public void setAsId(Long asId) {
		this.asId = asId;
	}

	public Long getKontrId() {
		return kontrId;
	}

	public void setKontrId(Long kontrId) {
		this.kontrId = kontrId;
	}

	public Long getUzId() {
		return uzId;
	}

	public void setUzId(Long uzId) {
		this.uzId = uzId;
	}

	/**
	 * Folds the five ids in a fixed order, asId first, multiplying by 31 and using 0 for a null
	 * id, so a key with every id null hashes to 31^5 = 28629151. Any id that equals compares must
	 * also feed in here, or equal keys could land in different buckets.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((asId == null) ? 0 : asId.hashCode());
		result = prime * result + ((cennikPodstId == null) ? 0 : cennikPodstId.hashCode());
		result = prime * result + ((kontrId == null) ? 0 : kontrId.hashCode());
		result = prime * result + ((sklepId == null) ? 0 : sklepId.hashCode());
		result = prime * result + ((uzId == null) ? 0 : uzId.hashCode());
		return result;
	}

	/**
	 * A null id matches only null, so a half-filled key equals only another key with the same
	 * gaps. Comparing with getClass rather than instanceof means a subclass instance never equals
	 * this class.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TCennikPodstAsortNarzDostPK other = (TCennikPodstAsortNarzDostPK) obj;
		if (asId == null) {
			if (other.asId != null)
				return false;
		} else if (!asId.equals(other.asId))
			return false;
		if (cennikPodstId == null) {
			if (other.cennikPodstId != null)
				return false;
		} else if (!cennikPodstId.equals(other.cennikPodstId))
			return false;
		if (kontrId == null) {
			if (other.kontrId != null)
				return false;
		} else if (!kontrId.equals(other.kontrId))
			return false;
		if (sklepId == null) {
			if (other.sklepId != null)
				return false;
		} else if (!sklepId.equals(other.sklepId))
			return false;
		if (uzId == null) {
			if (other.uzId != null)
				return false;
		} else if (!uzId.equals(other.uzId))
			return false;
		return true;
	}

}
