package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TVatRate;
import java.math.BigDecimal;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/** Dane towaru w sklepie do cennika podstawowego (tabela CennikPodstPozExt): stan, ceny i ostatnia dostawa. */
@Entity
@Table(name = "CENNIKPODSTPOZEXT")
public class TCennikPodstPozExt extends TEntity {

	private static final long serialVersionUID = 1L;

	private TCennikPodstPozExtPK primaryKey;
	private Integer stawka;
	private BigDecimal cenaZak;
	private BigDecimal cenaDet;
	private BigDecimal cenaHurt;
	private BigDecimal cenaNoc;
	private BigDecimal cenaDod;
	private BigDecimal marza;
	private BigDecimal narzut;
	private BigDecimal stan;
	private BigDecimal rozchod;
	private BigDecimal rotacja;
	private BigDecimal cenaOstPZ;
	private BigDecimal iloscOstPZ;
	private Date dataOstPZ;
	private String dostawcaOstPZ;
	private Short niezgodnosc;
	private Short przydzielony;
	private Short wPromocji;

	@EmbeddedId
	public TCennikPodstPozExtPK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(TCennikPodstPozExtPK primaryKey) {
		this.primaryKey = primaryKey;
	}

	public Integer getStawka() {
		return stawka;
	}

	public void setStawka(Integer stawka) {
		this.stawka = stawka;
	}

	public BigDecimal getCenaZak() {
		return cenaZak;
	}

	public void setCenaZak(BigDecimal cenaZak) {
		this.cenaZak = cenaZak;
	}

	public BigDecimal getCenaDet() {
		return cenaDet;
	}

	public void setCenaDet(BigDecimal cenaDet) {
		this.cenaDet = cenaDet;
	}

	public BigDecimal getCenaHurt() {
		return cenaHurt;
	}

	public void setCenaHurt(BigDecimal cenaHurt) {
		this.cenaHurt = cenaHurt;
	}

	public BigDecimal getCenaNoc() {
		return cenaNoc;
	}

	public void setCenaNoc(BigDecimal cenaNoc) {
		this.cenaNoc = cenaNoc;
	}

	public BigDecimal getCenaDod() {
		return cenaDod;
	}

	public void setCenaDod(BigDecimal cenaDod) {
		this.cenaDod = cenaDod;
	}

	public BigDecimal getMarza() {
		return marza;
	}

	public void setMarza(BigDecimal marza) {
		this.marza = marza;
	}

	public BigDecimal getNarzut() {
		return narzut;
	}

	public void setNarzut(BigDecimal narzut) {
		this.narzut = narzut;
	}

	public BigDecimal getStan() {
		return stan;
	}

	public void setStan(BigDecimal stan) {
		this.stan = stan;
	}

	public BigDecimal getRozchod() {
		return rozchod;
	}

	public void setRozchod(BigDecimal rozchod) {
		this.rozchod = rozchod;
	}

	public BigDecimal getRotacja() {
		return rotacja;
	}

	public void setRotacja(BigDecimal rotacja) {
		this.rotacja = rotacja;
	}

	public BigDecimal getCenaOstPZ() {
		return cenaOstPZ;
	}

	public void setCenaOstPZ(BigDecimal cenaOstPZ) {
		this.cenaOstPZ = cenaOstPZ;
	}

	public BigDecimal getIloscOstPZ() {
		return iloscOstPZ;
	}

	public void setIloscOstPZ(BigDecimal iloscOstPZ) {
		this.iloscOstPZ = iloscOstPZ;
	}

	@Temporal(TemporalType.TIMESTAMP)
	public Date getDataOstPZ() {
		return dataOstPZ;
	}

	public void setDataOstPZ(Date dataOstPZ) {
		this.dataOstPZ = dataOstPZ;
	}

	public String getDostawcaOstPZ() {
		return dostawcaOstPZ;
	}

	public void setDostawcaOstPZ(String dostawcaOstPZ) {
		this.dostawcaOstPZ = dostawcaOstPZ;
	}

	public Short getNiezgodnosc() {
		return niezgodnosc;
	}

	public void setNiezgodnosc(Short niezgodnosc) {
		this.niezgodnosc = niezgodnosc;
	}

	public Short getPrzydzielony() {
		return przydzielony;
	}

	public void setPrzydzielony(Short przydzielony) {
		this.przydzielony = przydzielony;
	}

	@Column(name = "WPROMOCJI")
	public Short getWPromocji() {
		return wPromocji;
	}

	public void setWPromocji(Short wPromocji) {
		this.wPromocji = wPromocji;
	}

	@Transient
	public TVatRate getStawkaVat() {
		return new TVatRate(stawka);
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.niezgodnosc")
	public TBoolean getNiezgodnoscAsBoolean() {
		return getEnumValue(TBoolean.values(), niezgodnosc);
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.przydzielony")
	public TBoolean getPrzydzielonyAsBoolean() {
		return getEnumValue(TBoolean.values(), przydzielony);
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.wPromocji")
	public TBoolean getWPromocjiAsBoolean() {
		return getEnumValue(TBoolean.values(), wPromocji);
	}

}
