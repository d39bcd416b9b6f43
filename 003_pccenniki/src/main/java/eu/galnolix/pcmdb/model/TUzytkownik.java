package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Użytkownik bazy PCM (tabela Uzytkownik). */
@Entity
@Table(name = "UZYTKOWNIK")
public class TUzytkownik extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long uzId;
	private String nazwisko;
	private String identyfikator;
	private String haslo;
	private Short aktywny;

	@Id
	public Long getUzId() {
		return uzId;
	}

	public void setUzId(Long uzId) {
		this.uzId = uzId;
	}

	@ADescription
	@ALabel(formFieldLabel = "Nazwisko", viewColumnLabel = "Nazwisko")
	public String getNazwisko() {
		return nazwisko;
	}

	public void setNazwisko(String nazwisko) {
		this.nazwisko = nazwisko;
	}

	@ALabel(formFieldLabel = "Identyfikator", viewColumnLabel = "Identyfikator")
	public String getIdentyfikator() {
		return identyfikator;
	}

	public void setIdentyfikator(String identyfikator) {
		this.identyfikator = identyfikator;
	}

	public String getHaslo() {
		return haslo;
	}

	public void setHaslo(String haslo) {
		this.haslo = haslo;
	}

	public Short getAktywny() {
		return aktywny;
	}

	public void setAktywny(Short aktywny) {
		this.aktywny = aktywny;
	}

	@Override
	public String toString() {
		return nazwisko;
	}
}
