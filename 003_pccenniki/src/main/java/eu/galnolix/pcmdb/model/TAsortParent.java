package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Rodzic asortymentu w drzewie asortymentów (tabela AsortParent): id asortymentu i id rodzica. */
@Entity
@Table(name = "ASORTPARENT")
public class TAsortParent extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Long parentAsId;

	@Id
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getParentAsId() {
		return parentAsId;
	}

	public void setParentAsId(Long parentAsId) {
		this.parentAsId = parentAsId;
	}
}
