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

/** Uprawnienie użytkownika centrali do sklepu (tabela CennikUprSklep): typ 0 - brak, 1 - odczyt, 2 - edycja. */
@Entity
@Table(name = "CENNIKUPRSKLEP")
public class TCentralaUprSklep extends TEntity {

	private static final long serialVersionUID = 1L;

	private TCentralaUprSklepPK centralaUprSklepPK;
	private Short typ;
	private TUzytkownik uzytkownik;
	private TSklep sklep;

	@EmbeddedId
	public TCentralaUprSklepPK getCentralaUprSklepPK() {
		return centralaUprSklepPK;
	}

	public void setCentralaUprSklepPK(TCentralaUprSklepPK centralaUprSklepPK) {
		this.centralaUprSklepPK = centralaUprSklepPK;
	}

	public Short getTyp() {
		return typ;
	}

	public void setTyp(Short typ) {
		this.typ = typ;
	}

	@ManyToOne
	@JoinColumn(name = "SKLEPID", referencedColumnName = "KONTRID", insertable = false, updatable = false)
	public TSklep getSklep() {
		return sklep;
	}

	public void setSklep(TSklep sklep) {
		this.sklep = sklep;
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
