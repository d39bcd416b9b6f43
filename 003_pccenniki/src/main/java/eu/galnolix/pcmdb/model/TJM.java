package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** Jednostka miary (tabela JM). */
@Entity
@Table(name = "JM")
public class TJM extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long jmId;
	private String nazwa;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getJmId() {
		return jmId;
	}

	public void setJmId(Long jmId) {
		this.jmId = jmId;
	}

	@ADescription
	@ALabel(formFieldLabel = "Nazwa", viewColumnLabel = "Nazwa")
	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	@Override
	public String toString() {
		return nazwa;
	}
}
