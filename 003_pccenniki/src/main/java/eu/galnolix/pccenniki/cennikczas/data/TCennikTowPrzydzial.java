/*
 * Entity row tying a price list, a store and a product together through a composite key. It also
 * carries an archive price-list id, cennikArchId.
 */
package eu.galnolix.pccenniki.cennikczas.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The TCennikTowPrzydzial class holds association between a store, a price list and a product.
 * 
 */
@Entity
@Table(name = "CennikTowPrzydzial")
public class TCennikTowPrzydzial extends TEntity {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The embedded key holds cennikId, sklepId and towId. Two rows are the same entity when all
	 * three match.
	 */
	private TCennikTowPrzydzialPK pk;
	private Long cennikArchId;
	
	/** Constructor. */
	public TCennikTowPrzydzial() {
	}
	
	@EmbeddedId
	public TCennikTowPrzydzialPK getPk() {
		return pk;
	}
	
	public void setPk(TCennikTowPrzydzialPK value) {
		this.pk = value;
	}
	
	public Long getCennikArchId() {
		return cennikArchId;
	}

	public void setCennikArchId(Long value) {
		this.cennikArchId = value;
	}
}
