package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

/** Kontrahent bazy PCM (tabela Kontrahent): dostawca, odbiorca, producent albo sklep sieci. */
@Entity
@Table(name = "KONTRAHENT")
public class TKontrahent extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long kontrId;
	private String nazwa;
	private String skrot;
	private String ulica;
	private String kod;
	private String miasto;
	private String nip;
	private Short aktywny;
	private Short dostawca;
	private Short odbiorca;
	private Short producent;
	private Short staly;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getKontrId() {
		return kontrId;
	}

	public void setKontrId(Long kontrId) {
		this.kontrId = kontrId;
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

	@ALabel(formFieldLabel = "Kod pocztowy", viewColumnLabel = "Kod")
	public String getKod() {
		return kod;
	}

	public void setKod(String kod) {
		this.kod = kod;
	}

	@ALabel(formFieldLabel = "Miasto", viewColumnLabel = "Miasto")
	public String getMiasto() {
		return miasto;
	}

	public void setMiasto(String miasto) {
		this.miasto = miasto;
	}

	@ALabel(formFieldLabel = "NIP", viewColumnLabel = "NIP")
	public String getNip() {
		return nip;
	}

	public void setNip(String nip) {
		this.nip = nip;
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

	public Short getDostawca() {
		return dostawca;
	}

	public void setDostawca(Short dostawca) {
		this.dostawca = dostawca;
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.dostawca")
	@ALabel(formFieldLabel = "Dostawca", viewColumnLabel = "D", viewColumnTooltip = "Dostawca")
	public TBoolean getDostawcaAsBoolean() {
		return getEnumValue(TBoolean.values(), dostawca);
	}

	public Short getOdbiorca() {
		return odbiorca;
	}

	public void setOdbiorca(Short odbiorca) {
		this.odbiorca = odbiorca;
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.odbiorca")
	@ALabel(formFieldLabel = "Odbiorca", viewColumnLabel = "O", viewColumnTooltip = "Odbiorca")
	public TBoolean getOdbiorcaAsBoolean() {
		return getEnumValue(TBoolean.values(), odbiorca);
	}

	public Short getProducent() {
		return producent;
	}

	public void setProducent(Short producent) {
		this.producent = producent;
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.producent")
	@ALabel(formFieldLabel = "Producent", viewColumnLabel = "P", viewColumnTooltip = "Producent")
	public TBoolean getProducentAsBoolean() {
		return getEnumValue(TBoolean.values(), producent);
	}

	public Short getStaly() {
		return staly;
	}

	public void setStaly(Short staly) {
		this.staly = staly;
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.staly")
	@ALabel(formFieldLabel = "Stały", viewColumnLabel = "S", viewColumnTooltip = "Kontrahent stały")
	public TBoolean getStalyAsBoolean() {
		return getEnumValue(TBoolean.values(), staly);
	}

	@Override
	public String toString() {
		return nazwa;
	}
}
