package eu.galnolix.pccenniki.cennikczas.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;

/**
 * The TCennikHarm class links a price list (cennikId) with a harm entry (harmId).
 *
 */
@Entity
@Table(name = "CENNIKHARM")
@NamedNativeQueries(
	{
		// Bulk delete of every link row for one price list. ?1 takes the cennikId, and the
		// statement goes straight to the table.
		@NamedNativeQuery(name = TCennikHarm.Q_DELETE_BY_CENNIKID, query = "DELETE FROM CennikHarm WHERE cennikId = ?1")
	}
)
public class TCennikHarm extends TEntity {
	private static final long serialVersionUID = -5205209795747973630L;

	public static final String Q_DELETE_BY_CENNIKID = "TCennikHarm.deleteByCennikId";

	private Long cennikId;
	private Long harmId;

	/** Constructor. */
	public TCennikHarm() {
	}

	// Only harmId is mapped as the key. JPA therefore treats rows with equal harmId as one entity
	// whatever their cennikId.
	@Id
	public Long getHarmId() {
		return harmId;
	}

	public void setHarmId(Long value) {
		this.harmId = value;
	}

	public Long getCennikId() {
		return cennikId;
	}

	public void setCennikId(Long value) {
		this.cennikId = value;
	}
}
