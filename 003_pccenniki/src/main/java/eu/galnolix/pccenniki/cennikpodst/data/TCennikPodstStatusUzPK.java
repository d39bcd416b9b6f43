/*
 * Serves as the embeddable two-part key (cennikPodstId, uzId) for TCennikPodstStatusUz, with
 * equals and hashCode built from both fields, so keys holding equal ids match in hash-based
 * collections.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;

@Embeddable
public class TCennikPodstStatusUzPK extends TEntity {
    private static final long serialVersionUID = 1L;
    public static final String P_CENNIK_ID = "cennikPodstId";
    public static final String P_UZ_ID = "uzId";
    private Long cennikPodstId;
    private Long uzId;

    public TCennikPodstStatusUzPK(Long cennikPodstId, Long uzId) {
        super();
        this.cennikPodstId = cennikPodstId;
        this.uzId = uzId;
    }

    /**
     * JPA needs a no-argument constructor to create the key before filling its fields.
     */
    public TCennikPodstStatusUzPK() {
    }

    public Long getCennikPodstId() {
        return cennikPodstId;
    }

    public void setCennikPodstId(Long cennikPodstId) {
        this.cennikPodstId = cennikPodstId;
    }

    public Long getUzId() {
        return uzId;
    }

    public void setUzId(Long uzId) {
        this.uzId = uzId;
    }


    @Override
    public int hashCode() {
        // Null fields count as 0; for ids 1 and 2 the result is 31*(31*1+1)+2 = 994, and with both
        // null it is 961.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cennikPodstId == null) ? 0 : cennikPodstId.hashCode());
        result = prime * result + ((uzId == null) ? 0 : uzId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so an instance of a subclass never equals a plain key, even with
        // the same ids.
        if (getClass() != obj.getClass())
            return false;
        TCennikPodstStatusUzPK other = (TCennikPodstStatusUzPK) obj;
        if (cennikPodstId == null) {
            if (other.cennikPodstId != null)
                return false;
        } else if (!cennikPodstId.equals(other.cennikPodstId))
            return false;
        if (uzId == null) {
            if (other.uzId != null)
                return false;
        } else if (!uzId.equals(other.uzId))
            return false;
        return true;
    }
}
