/*
 * Composite embeddable key made of sklepId and towId. equals and hashCode both use these two
 * fields with null-safe checks, so keys with the same pair, both-null fields included, are equal
 * and hash alike, as JPA identity and hash-based collections require.
 */
package eu.galnolix.pccenniki.pcm.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;

@Embeddable
public class TSklepFlagiPK extends TEntity {
	private static final long serialVersionUID = 8301324072597613727L;
	public final static String P_SKLEPID = "sklepId";
	public final static String P_TOWID = "towId";
	
	private Long sklepId = null;
	private Long towId = null;
	
	/**
	 * Sets both parts; either may be null.
	 */
	public TSklepFlagiPK(Long sklepId, Long towId) {
		super();
		this.sklepId = sklepId;
		this.towId = towId;
	}
	/**
	 * No-argument constructor, which JPA needs to instantiate embeddables.
	 */
	public TSklepFlagiPK() {
		
	}
	
	public Long getSklepId() {
		return sklepId;
	}
	public void setSklepId(Long sklepId) {
		this.sklepId = sklepId;
	}

	public Long getTowId() {
		return towId;
	}

	public void setTowId(Long towId) {
		this.towId = towId;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: sklepId 2 and towId 5 give 31*(31*1+2)+5 = 31*33+5 = 1028.
		result = prime * result + ((sklepId == null) ? 0 : sklepId.hashCode());
		result = prime * result + ((towId == null) ? 0 : towId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact class, so a subclass instance never equals a TSklepFlagiPK.
		if (getClass() != obj.getClass())
			return false;
		TSklepFlagiPK other = (TSklepFlagiPK) obj;
		if (sklepId == null) {
			if (other.sklepId != null)
				return false;
		} else if (!sklepId.equals(other.sklepId))
			return false;
		if (towId == null) {
			if (other.towId != null)
				return false;
		} else if (!towId.equals(other.towId))
			return false;
		return true;
	}
}
