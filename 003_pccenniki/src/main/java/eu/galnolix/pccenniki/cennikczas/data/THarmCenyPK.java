/*
 * Composite key of HARMCENY rows: one harmId combined with one towId. equals and hashCode both use
 * both fields and accept nulls, so two keys with the same pair are interchangeable.
 */
package eu.galnolix.pccenniki.cennikczas.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;

@Embeddable
public class THarmCenyPK extends TEntity {

	private static final long serialVersionUID = 936793462612330841L;

	private Long harmId;

	private Long towId;

	/**
	 * @return harmId
	 */
	public Long getHarmId() {
		return harmId;
	}

	public void setHarmId(Long harmId) {
		this.harmId = harmId;
	}

	/**
	 * @return towId
	 */
	public Long getTowId() {
		return towId;
	}

	public void setTowId(Long towId) {
		this.towId = towId;
	}

	@Override
	public int hashCode() {
		// Standard 31-based combination. For harmId 1 and towId 2: 31*1+1 = 32, then 31*32+2 =
		// 994. With both fields null the result is 961.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((harmId == null) ? 0 : harmId.hashCode());
		result = prime * result + ((towId == null) ? 0 : towId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so an instance of a subclass is never equal to a THarmCenyPK.
		if (getClass() != obj.getClass())
			return false;
		THarmCenyPK other = (THarmCenyPK) obj;
		if (harmId == null) {
			if (other.harmId != null)
				return false;
		} else if (!harmId.equals(other.harmId))
			return false;
		if (towId == null) {
			if (other.towId != null)
				return false;
		} else if (!towId.equals(other.towId))
			return false;
		return true;
	}

}
