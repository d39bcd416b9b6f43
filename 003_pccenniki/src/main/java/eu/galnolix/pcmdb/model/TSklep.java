package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.SecondaryTable;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Sklep sieci: kontrahent (tabela Kontrahent) z danymi sklepu (tabela Sklep, SklepId = KontrId).
 */
@Entity
@Table(name = "KONTRAHENT")
@SecondaryTable(name = "SKLEP", pkJoinColumns = @PrimaryKeyJoinColumn(name = "SKLEPID", referencedColumnName = "KONTRID"))
public class TSklep extends TEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Czy w którymś ze sklepów, do których użytkownik ?1 ma prawo edycji, ceny są niezgodne z
	 * cennikiem (1/0).
	 */
	public static final String SQL_NIEZGODNOSC_NA_SKLEPACH_UPR = "SELECT CASE WHEN EXISTS (SELECT 1 FROM Sklep s"
			+ " JOIN CennikUprSklep u ON u.SklepId = s.SklepId WHERE u.UzId = ?1 AND u.Typ = 2 AND s.Niezgodnosc = 1)"
			+ " THEN 1 ELSE 0 END";

	private Long kontrId;
	private String nazwa;
	private String skrot;
	private String ulica;
	private String miasto;
	private Short aktywny;
	private Short nrSklepu;
	private String nrSeryjny;
	private Short rola;
	private Date potwEksport;
	private Short niezgodnosc;

	@Id
	public Long getKontrId() {
		return kontrId;
	}

	public void setKontrId(Long kontrId) {
		this.kontrId = kontrId;
	}

	@Transient
	public Long getId() {
		return kontrId;
	}

	@ADescription
	@ALabel(formFieldLabel = "Nazwa", viewColumnLabel = "Nazwa")
	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	@ALabel(formFieldLabel = "Skrót", viewColumnLabel = "Skrót")
	public String getSkrot() {
		return skrot;
	}

	public void setSkrot(String skrot) {
		this.skrot = skrot;
	}

	@ALabel(formFieldLabel = "Ulica", viewColumnLabel = "Ulica")
	public String getUlica() {
		return ulica;
	}

	public void setUlica(String ulica) {
		this.ulica = ulica;
	}

	@ALabel(formFieldLabel = "Miasto", viewColumnLabel = "Miasto")
	public String getMiasto() {
		return miasto;
	}

	public void setMiasto(String miasto) {
		this.miasto = miasto;
	}

	public Short getAktywny() {
		return aktywny;
	}

	public void setAktywny(Short aktywny) {
		this.aktywny = aktywny;
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.aktywny")
	@ALabel(formFieldLabel = "Aktywny", viewColumnLabel = "A", viewColumnTooltip = "Aktywny")
	public TBoolean getAktywnyAsBoolean() {
		return getEnumValue(TBoolean.values(), aktywny);
	}

	public void setAktywnyAsBoolean(TBoolean v) {
		aktywny = v == null ? null : v.getValue();
	}

	@Column(name = "NRSKLEPU", table = "SKLEP")
	@ALabel(formFieldLabel = "Nr sklepu", viewColumnLabel = "NR", viewColumnTooltip = "Numer sklepu")
	public Short getNrSklepu() {
		return nrSklepu;
	}

	public void setNrSklepu(Short nrSklepu) {
		this.nrSklepu = nrSklepu;
	}

	@Column(name = "NRSERYJNY", table = "SKLEP")
	@ALabel(formFieldLabel = "Nr seryjny", viewColumnLabel = "Nr seryjny")
	public String getNrSeryjny() {
		return nrSeryjny;
	}

	public void setNrSeryjny(String nrSeryjny) {
		this.nrSeryjny = nrSeryjny;
	}

	@Column(name = "ROLA", table = "SKLEP")
	@ALabel(formFieldLabel = "Rola", viewColumnLabel = "Rola")
	public Short getRola() {
		return rola;
	}

	public void setRola(Short rola) {
		this.rola = rola;
	}

	/** Chwila ostatniego potwierdzonego eksportu danych do sklepu. */
	@Column(name = "POTWEKSPORT", table = "SKLEP")
	@Temporal(TemporalType.TIMESTAMP)
	@ALabel(formFieldLabel = "Potwierdzenie eksportu", viewColumnLabel = "Potw. eksportu")
	public Date getPotwEksport() {
		return potwEksport;
	}

	public void setPotwEksport(Date potwEksport) {
		this.potwEksport = potwEksport;
	}

	/** Niezgodność cen w sklepie z cennikiem (1/0), ustawiana przy wymianie danych ze sklepem. */
	@Column(name = "NIEZGODNOSC", table = "SKLEP")
	public Short getNiezgodnosc() {
		return niezgodnosc;
	}

	public void setNiezgodnosc(Short niezgodnosc) {
		this.niezgodnosc = niezgodnosc;
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.niezgodnosc")
	@ALabel(viewColumnLabel = "N", viewColumnTooltip = "Niezgodność cen w sklepie")
	public TBoolean getNiezgodnoscAsBoolean() {
		return getEnumValue(TBoolean.values(), niezgodnosc);
	}

	@Transient
	public String getCaption() {
		return nrSklepu == null ? nazwa : nrSklepu + " " + nazwa;
	}

	@Override
	public String toString() {
		return nazwa;
	}
}
