/*
 * Embeddable composite key made of three Long ids, with equals and hashCode over all three, and
 * null is handled in each.
 */
package eu.galnolix.pccenniki.dataimport.data;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;

@Embeddable
public class TCennikImportPozErrDetailPK extends TEntity {

	private static final long serialVersionUID = 2694328084920398580L;

	private Long cennikImportId;
	private Long cennikImportPozId;
	private Long sklepId;

	public Long getCennikImportId() {
		return cennikImportId;
	}

	public void setCennikImportId(Long cennikImportId) {
		this.cennikImportId = cennikImportId;
	}

	public Long getCennikImportPozId() {
		return cennikImportPozId;
	}

	public void setCennikImportPozId(Long cennikImportPozId) {
		this.cennikImportPozId = cennikImportPozId;
	}

	@ALabel(formFieldLabel = "Opis statusu", viewColumnLabel = "Opis statusu", filterLabel = "Opis statusu")
	public Long getSklepId() {
		return sklepId;
	}

	public void setSklepId(Long sklepId) {
		this.sklepId = sklepId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields add 0, so a key with all fields null hashes to 29791 (1, then 31, 961,
		// 29791).
		result = prime * result + ((cennikImportId == null) ? 0 : cennikImportId.hashCode());
		result = prime * result + ((cennikImportPozId == null) ? 0 : cennikImportPozId.hashCode());
		result = prime * result + ((sklepId == null) ? 0 : sklepId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals this key.
		if (getClass() != obj.getClass())
			return false;
		TCennikImportPozErrDetailPK other = (TCennikImportPozErrDetailPK) obj;
		// A null field equals only a null field; otherwise Long.equals decides.
		if (cennikImportId == null) {
			if (other.cennikImportId != null)
				return false;
		} else if (!cennikImportId.equals(other.cennikImportId))
			return false;
		if (cennikImportPozId == null) {
			if (other.cennikImportPozId != null)
				return false;
		} else if (!cennikImportPozId.equals(other.cennikImportPozId))
			return false;
		if (sklepId == null) {
			if (other.sklepId != null)
				return false;
		} else if (!sklepId.equals(other.sklepId))
			return false;
		return true;
	}
}
