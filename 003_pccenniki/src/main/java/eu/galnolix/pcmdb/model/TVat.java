package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TVatRate;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/** Stawka VAT (tabela Vat): stawka w setnych częściach procentu i jej nazwa. */
@Entity
@Table(name = "VAT")
public class TVat extends TEntity {

	private static final long serialVersionUID = 1L;

	private Integer stawka;
	private String nazwa;

	public TVat() {
	}

	public TVat(int stawka) {
		this.stawka = Integer.valueOf(stawka);
	}

	@Id
	public Integer getStawka() {
		return stawka;
	}

	public void setStawka(Integer stawka) {
		this.stawka = stawka;
	}

	@ADescription
	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	/** Stawka w procentach, np. "23%". */
	@Transient
	public String getNameWithPercent() {
		return new TVatRate(stawka).toString();
	}

	@Override
	public String toString() {
		return getNameWithPercent();
	}
}
