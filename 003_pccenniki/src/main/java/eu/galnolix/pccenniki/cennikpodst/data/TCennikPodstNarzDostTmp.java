/*
 * JPA entity for table CENNIKPODSTNARZDOSTTMP that pairs a price-list id with a contractor id
 * through the embedded key TCennikPodstNarzDostTmpPK. The contractor is also exposed as a
 * TKontrahent.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TKontrahent;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The persistent class for the CENNIKPODSTNARZDOSTTMP database table.
 * 
 */
@Entity
@Table(name = "CENNIKPODSTNARZDOSTTMP")
public class TCennikPodstNarzDostTmp extends TEntity {
	private static final long serialVersionUID = 4127243517959358348L;
	private TCennikPodstNarzDostTmpPK primaryKey;
	private TKontrahent dostawca;

	@EmbeddedId
	public TCennikPodstNarzDostTmpPK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(TCennikPodstNarzDostTmpPK pk) {
		primaryKey = pk;
	}

	/**
	 * The join reuses the key's kontrId column as read-only (insertable and updatable false), so
	 * the stored contractor comes from primaryKey and setDostawca alone does not change the row.
	 * ALabels gives captions for the contractor's nazwa and miasto properties.
	 */
	@ManyToOne
	@JoinColumn(name = "kontrId", referencedColumnName = "kontrId", nullable = false, insertable = false, updatable = false)
	@ALabels(labels = {
			@ALabel(propId = "nazwa", formFieldLabel = "Nazwa"),
			@ALabel(propId = "miasto",
					formFieldLabel = "Miasto", viewColumnLabel = "Miasto") })
	public TKontrahent getDostawca() {
		return dostawca;
	}

	public void setDostawca(TKontrahent dostawca) {
		this.dostawca = dostawca;
	}
}
