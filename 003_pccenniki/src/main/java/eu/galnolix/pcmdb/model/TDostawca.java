package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** Dostawca towaru (tabela Dostawca). */
@Entity
@Table(name = "DOSTAWCA")
public class TDostawca extends TEntity {

	private static final long serialVersionUID = 1L;

	private TDostawcaPK primaryKey;
	private TKontrahent kontrahent;

	@EmbeddedId
	public TDostawcaPK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(TDostawcaPK primaryKey) {
		this.primaryKey = primaryKey;
	}

	@ManyToOne
	@JoinColumn(name = "KONTRID", referencedColumnName = "KONTRID", insertable = false, updatable = false)
	public TKontrahent getKontrahent() {
		return kontrahent;
	}

	public void setKontrahent(TKontrahent kontrahent) {
		this.kontrahent = kontrahent;
	}
}
