package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.TCentralaUprawnienia;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/** Uprawnienie użytkownika centrali do asortymentu (tabela CennikUprAsort): typ 0 - brak, 1 - odczyt, 2 - edycja. */
@Entity
@Table(name = "CENNIKUPRASORT")
public class TCentralaUprAsort extends TEntity {

	private static final long serialVersionUID = 1L;

	private TCentralaUprAsortPK centralaUprAsortPK;
	private Short typ;
	private TUzytkownik uzytkownik;
	private TAsort asort;

	@EmbeddedId
	public TCentralaUprAsortPK getCentralaUprAsortPK() {
		return centralaUprAsortPK;
	}

	public void setCentralaUprAsortPK(TCentralaUprAsortPK centralaUprAsortPK) {
		this.centralaUprAsortPK = centralaUprAsortPK;
	}

	public Short getTyp() {
		return typ;
	}

	public void setTyp(Short typ) {
		this.typ = typ;
	}

	@ManyToOne
	@JoinColumn(name = "ASID", referencedColumnName = "ASID", insertable = false, updatable = false)
	public TAsort getAsort() {
		return asort;
	}

	public void setAsort(TAsort asort) {
		this.asort = asort;
	}

	@ManyToOne
	@JoinColumn(name = "UZID", referencedColumnName = "UZID", insertable = false, updatable = false)
	public TUzytkownik getUzytkownik() {
		return uzytkownik;
	}

	public void setUzytkownik(TUzytkownik uzytkownik) {
		this.uzytkownik = uzytkownik;
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.typ")
	public TCentralaUprawnienia.TTypUprawnien getTypAsEnum() {
		return getEnumValue(TCentralaUprawnienia.TTypUprawnien.values(), typ);
	}

}
