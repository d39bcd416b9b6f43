/*
 * Composite key of one item row in a base price list: the price list, store and item ids, compared
 * by value.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;

@Embeddable
public class TCennikPodstAsortPK extends TEntity {
	private static final long serialVersionUID = 1L;
	/**
	 * Strings equal to the three field names below; renaming a field leaves them stale.
	 */
	public final static String P_CENNIKID = "cennikPodstId";
	public final static String P_SKLEPID = "sklepId";
	public final static String P_ASID = "asId";

	private Long cennikPodstId;

	private Long sklepId;

	private Long asId;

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

	/**
	 * Same scheme as the five-part key, over asId, cennikPodstId and sklepId: ids 1, 2 and 3 give
	 * ((31+1)*31+2)*31+3 = 30817, and all nulls give 31^3 = 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((asId == null) ? 0 : asId.hashCode());
		result = prime * result + ((cennikPodstId == null) ? 0 : cennikPodstId
				.hashCode());
		result = prime * result
				+ ((sklepId == null) ? 0 : sklepId.hashCode());
		return result;
	}

	/**
	 * Field-by-field match in which null equals only null, with the exact-class check, so it stays
	 * consistent with hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TCennikPodstAsortPK other = (TCennikPodstAsortPK) obj;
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
		if (sklepId == null) {
			if (other.sklepId != null)
				return false;
		} else if (!sklepId.equals(other.sklepId))
			return false;
		return true;
	}

}
