/*
 * Composite key of five nullable Long ids (price list, sklep, towar, kontrahent and user) embedded
 * in TCennikPodstTowNarzDost, with value equality so that keys can be compared and hashed by
 * content. The P_ constants repeat the field names as strings.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;

@Embeddable
public class TCennikPodstTowNarzDostPK extends TEntity
{
	private static final long serialVersionUID = 1L;
	
	public static final String P_CENNIK_ID = "cennikPodstId";
	public static final String P_SKLEP_ID = "sklepId";
	public static final String P_TOW_ID = "towId";
	public static final String P_KONTR_ID = "kontrId";
        public static final String P_UZ_ID = "uzId";
	
	private Long cennikPodstId;
	private Long sklepId;
	private Long towId;
	private Long kontrId;
        private Long uzId;
	
	public Long getCennikPodstId() { return cennikPodstId; }
	public void setCennikPodstId(Long cennikPodstId) { this.cennikPodstId = cennikPodstId; }
	
	public Long getSklepId() { return sklepId; }
	public void setSklepId(Long sklepId) { this.sklepId = sklepId; }
	
	public Long getTowId() { return towId; }
	public void setTowId(Long towId) { this.towId = towId; }
	
	public Long getKontrId() { return kontrId; }
	public void setKontrId(Long kontrId) { this.kontrId = kontrId; }

        public Long getUzId() { return uzId; }
        public void setUzId(Long uzId) { this.uzId = uzId; }
	
	/**
	 * Combines all five ids with multiplier 31, and a null id counts as 0; an all-null key hashes
	 * to 31^5 = 28629151. Int overflow wraps silently, which still gives a valid hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cennikPodstId == null) ? 0 : cennikPodstId.hashCode());
		result = prime * result + ((kontrId == null) ? 0 : kontrId.hashCode());
		result = prime * result + ((sklepId == null) ? 0 : sklepId.hashCode());
		result = prime * result + ((towId == null) ? 0 : towId.hashCode());
                result = prime * result + ((uzId == null) ? 0 : uzId.hashCode());
		return result;
	}
	/**
	 * Equal only to another instance of exactly this class whose five ids are pairwise equal,
	 * where two nulls count as equal. It uses the same fields as hashCode, so equal keys always
	 * hash alike.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// key.
		if (getClass() != obj.getClass())
			return false;
		TCennikPodstTowNarzDostPK other = (TCennikPodstTowNarzDostPK) obj;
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
		if (towId == null) {
			if (other.towId != null)
				return false;
		} else if (!towId.equals(other.towId))
			return false;
                if (uzId == null) {
			if (other.uzId != null)
				return false;
		} else if (!uzId.equals(other.uzId))
			return false;
		return true;
	}	
}
