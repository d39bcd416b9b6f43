package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/** Dodatkowy kod kreskowy towaru (tabela KodDod). */
@Entity
@Table(name = "KODDOD")
public class TKodDod extends TEntity {

	private static final long serialVersionUID = 1L;

	private TKodDodPK primaryKey;

	@EmbeddedId
	public TKodDodPK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(TKodDodPK primaryKey) {
		this.primaryKey = primaryKey;
	}

	@Transient
	public String getKod() {
		return primaryKey == null ? null : primaryKey.getKod();
	}
}
