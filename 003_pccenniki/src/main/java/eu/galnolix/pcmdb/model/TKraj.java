package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** Kraj (tabela Kraj). */
@Entity
@Table(name = "KRAJ")
public class TKraj extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long krajId;
	private String nazwa;
	private String kod;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getKrajId() {
		return krajId;
	}

	public void setKrajId(Long krajId) {
		this.krajId = krajId;
	}

	@ADescription
	@ALabel(formFieldLabel = "Nazwa", viewColumnLabel = "Nazwa")
	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	public String getKod() {
		return kod;
	}

	public void setKod(String kod) {
		this.kod = kod;
	}

	@Override
	public String toString() {
		return nazwa;
	}
}
