/*
 * Three-part composite key of price list, sklep and towar ids, embeddable in an entity, with
 * equality and hashing over those three fields. The P_ constants name the same properties as
 * strings.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;

@Embeddable
public class TCennikPodstTowPK extends TEntity
{
	private static final long serialVersionUID = 1L;
        
        public static final String P_TOWID = "towId";
        public static final String P_SKLEPID = "sklepId";
        public static final String P_CENNIKID = "cennikPodstId";
	
	/**
	 * Ids start null until they are set, and equals and hashCode treat null as a valid value.
	 */
	private Long cennikPodstId = null;
	private Long sklepId = null;
	private Long towId = null;
	
	public Long getCennikPodstId() { return cennikPodstId; }
	public void setCennikPodstId(Long cennikPodstId) { this.cennikPodstId = cennikPodstId; }
	
	public Long getSklepId() { return sklepId; }
	public void setSklepId(Long sklepId) { this.sklepId = sklepId; }
	
	public Long getTowId() { return towId; }
	public void setTowId(Long towId) { this.towId = towId; }
        
        /**
         * Folds the three ids with multiplier 31, counting null as 0. An all-null key gives 31^3 =
         * 29791. With cennikPodstId 1 and the other ids null, the result is (31+1)*31*31 = 30752.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((cennikPodstId == null) ? 0 : cennikPodstId.hashCode());
            result = prime * result + ((sklepId == null) ? 0 : sklepId.hashCode());
            result = prime * result + ((towId == null) ? 0 : towId.hashCode());
            return result;
	}
	
	/**
	 * Compares the same three fields as hashCode, null-safely. The getClass check rejects
	 * subclasses and other key types, including TCennikPodstTowNarzDostPK.
	 */
	@Override
	public boolean equals(Object obj) {
            if (this == obj)
                    return true;
            if (obj == null)
                    return false;
            if (getClass() != obj.getClass())
                    return false;
            TCennikPodstTowPK other = (TCennikPodstTowPK) obj;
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
            if (towId == null) {
                    if (other.towId != null)
                            return false;
            } else if (!towId.equals(other.towId))
                    return false;
            return true;
	}
}
