/*
 * Embeddable composite key made of a price-list id and a contractor id, with value-based equals
 * and hashCode.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;

@Embeddable
public class TCennikPodstNarzDostTmpPK extends TEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * These equal the names of the two fields below.
	 */
	public static final String P_CENNIK_ID = "cennikPodstId";
	public static final String P_KONTR_ID = "kontrId";

	private Long cennikPodstId;
	private Long kontrId;

	public Long getCennikPodstId() {
		return cennikPodstId;
	}

	public void setCennikPodstId(Long cennikPodstId) {
		this.cennikPodstId = cennikPodstId;
	}

	public Long getKontrId() {
		return kontrId;
	}

	public void setKontrId(Long kontrId) {
		this.kontrId = kontrId;
	}

	@Override
	public int hashCode() {
		// A null field contributes 0. Example: cennikPodstId 5 and kontrId 7 give 31*1+5 = 36,
		// then 31*36+7 = 1123.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((cennikPodstId == null) ? 0 : cennikPodstId.hashCode());
		result = prime * result + ((kontrId == null) ? 0 : kontrId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class comparison means a subclass instance never equals this key, which keeps
		// equals symmetric; two keys with both fields null are equal.
		if (getClass() != obj.getClass())
			return false;
		TCennikPodstNarzDostTmpPK other = (TCennikPodstNarzDostTmpPK) obj;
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
		return true;
	}

}
