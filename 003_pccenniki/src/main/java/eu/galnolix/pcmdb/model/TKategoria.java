package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** Kategoria towarów (tabela Kategoria). */
@Entity
@Table(name = "KATEGORIA")
public class TKategoria extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long katId;
	private String nazwa;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getKatId() {
		return katId;
	}

	public void setKatId(Long katId) {
		this.katId = katId;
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
