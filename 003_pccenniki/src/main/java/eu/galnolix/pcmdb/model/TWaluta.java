package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** Waluta (tabela Waluta). */
@Entity
@Table(name = "WALUTA")
public class TWaluta extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long walId;
	private String nazwa;
	private String kod;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getWalId() {
		return walId;
	}

	public void setWalId(Long walId) {
		this.walId = walId;
	}

	@ADescription
	@ALabel(formFieldLabel = "Nazwa", viewColumnLabel = "Nazwa")
	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	@ALabel(formFieldLabel = "Kod", viewColumnLabel = "Kod")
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
