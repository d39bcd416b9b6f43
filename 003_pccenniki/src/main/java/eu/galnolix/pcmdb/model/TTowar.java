package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TVatRate;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * Towar kartoteki PCM (tabela Towar). Ceny są netto, stawka VAT w setnych częściach procentu.
 * Stan, niezgodność i promocja pochodzą od dostawcy właściwości wyliczanych (pamięć podręczna
 * towarów).
 */
@Entity
@Table(name = "TOWAR")
public class TTowar extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long towId;
	private String nazwa;
	private String skrot;
	private String kod;
	private String cku;
	private String indeks1;
	private Integer stawka;
	private BigDecimal cenaEw;
	private BigDecimal cenaDet;
	private BigDecimal cenaHurt;
	private BigDecimal cenaNoc;
	private BigDecimal cenaDod;
	private Short cenaOtwarta;
	private Short aktywny;
	private Short statusZam;
	private Date doKiedyPrzyjecie;
	private BigDecimal ileWZgrzewce;
	private Long asId;
	private TAsort asort;
	private TJM jm;
	private TKategoria kategoria;
	private TKontrahent producent;
	private List<TKodDod> kodyDod;
	private List<TDostawca> dostawcy;

	/**
	 * Cena z tekstu notatki: kolejne ceny (0 - detaliczna, 1 - hurtowa, 2 - nocna, 3 - dodatkowa)
	 * rozdzielone średnikami; brak ceny lub notatki - 0.
	 */
	public static BigDecimal extractPriceFromNotatka(String tekst, int pole) {
		if (tekst == null) {
			return BigDecimal.ZERO;
		}
		String[] ceny = tekst.split(";");
		if (pole < 0 || pole >= ceny.length || ceny[pole].trim().isEmpty()) {
			return BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(ceny[pole].trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getTowId() {
		return towId;
	}

	public void setTowId(Long towId) {
		this.towId = towId;
	}

	@Transient
	public Long getId() {
		return towId;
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

	@ALabel(formFieldLabel = "Kod", viewColumnLabel = "Kod")
	public String getKod() {
		return kod;
	}

	public void setKod(String kod) {
		this.kod = kod;
	}

	@ALabel(formFieldLabel = "CKU", viewColumnLabel = "CKU")
	public String getCku() {
		return cku;
	}

	public void setCku(String cku) {
		this.cku = cku;
	}

	@ALabel(formFieldLabel = "Indeks", viewColumnLabel = "Indeks")
	public String getIndeks1() {
		return indeks1;
	}

	public void setIndeks1(String indeks1) {
		this.indeks1 = indeks1;
	}

	public Integer getStawka() {
		return stawka;
	}

	public void setStawka(Integer stawka) {
		this.stawka = stawka;
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.stawka")
	@ALabel(formFieldLabel = "Stawka VAT", viewColumnLabel = "VAT")
	public TVatRate getStawkaVat() {
		return new TVatRate(stawka);
	}

	public void setStawkaVat(TVatRate v) {
		stawka = v == null ? null : v.getDbValue();
	}

	@ALabel(formFieldLabel = "Cena zakupu netto", viewColumnLabel = "Cena zak.")
	public BigDecimal getCenaEw() {
		return cenaEw;
	}

	public void setCenaEw(BigDecimal cenaEw) {
		this.cenaEw = cenaEw;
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

	private INumber brutto(BigDecimal netto) {
		return netto == null ? null : getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(netto));
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.cenaEw")
	@ALabel(formFieldLabel = "Cena zakupu netto", viewColumnLabel = "Cena zak. netto")
	public BigDecimal getCenaEwNetto() {
		return cenaEw;
	}

	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.cenaEw * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Cena zakupu brutto", viewColumnLabel = "Cena zak. brutto")
	public INumber getCenaEwBrutto() {
		return brutto(cenaEw);
	}

	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.cenaDet * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Cena detaliczna brutto", viewColumnLabel = "Cena det.")
	public INumber getCenaDetBrutto() {
		return brutto(cenaDet);
	}

	public void setCenaDetBrutto(INumber v) {
		cenaDet = v == null ? null : getStawkaVat().computeNettoFrom(v).asBigDecimal();
	}

	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.cenaHurt * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Cena hurtowa brutto", viewColumnLabel = "Cena hurt.")
	public INumber getCenaHurtBrutto() {
		return brutto(cenaHurt);
	}

	public void setCenaHurtBrutto(INumber v) {
		cenaHurt = v == null ? null : getStawkaVat().computeNettoFrom(v).asBigDecimal();
	}

	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.cenaNoc * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Cena nocna brutto", viewColumnLabel = "Cena noc.")
	public INumber getCenaNocBrutto() {
		return brutto(cenaNoc);
	}

	public void setCenaNocBrutto(INumber v) {
		cenaNoc = v == null ? null : getStawkaVat().computeNettoFrom(v).asBigDecimal();
	}

	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.cenaDod * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Cena dodatkowa brutto", viewColumnLabel = "Cena dod.")
	public INumber getCenaDodBrutto() {
		return brutto(cenaDod);
	}

	public void setCenaDodBrutto(INumber v) {
		cenaDod = v == null ? null : getStawkaVat().computeNettoFrom(v).asBigDecimal();
	}

	public Short getCenaOtwarta() {
		return cenaOtwarta;
	}

	public void setCenaOtwarta(Short cenaOtwarta) {
		this.cenaOtwarta = cenaOtwarta;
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

	/** Status zamawiania towaru. */
	public Short getStatusZam() {
		return statusZam;
	}

	public void setStatusZam(Short statusZam) {
		this.statusZam = statusZam;
	}

	/** Data, do której dozwolone jest przyjęcie dostawy przy wyprzedaży. */
	@Temporal(TemporalType.TIMESTAMP)
	public Date getDoKiedyPrzyjecie() {
		return doKiedyPrzyjecie;
	}

	public void setDoKiedyPrzyjecie(Date doKiedyPrzyjecie) {
		this.doKiedyPrzyjecie = doKiedyPrzyjecie;
	}

	@ALabel(formFieldLabel = "Ilość w zgrzewce", viewColumnLabel = "W zgrz.")
	public BigDecimal getIleWZgrzewce() {
		return ileWZgrzewce;
	}

	public void setIleWZgrzewce(BigDecimal ileWZgrzewce) {
		this.ileWZgrzewce = ileWZgrzewce;
	}

	@Column(name = "ASID", insertable = false, updatable = false)
	public Long getAsId() {
		return asId;
	}

	public void setAsId(Long asId) {
		this.asId = asId;
	}

	@ManyToOne
	@JoinColumn(name = "ASID")
	@ASimpleLookup
	@ALabels(labels = { @ALabel(propId = "nazwa", formFieldLabel = "Asortyment", viewColumnLabel = "Asortyment") })
	public TAsort getAsort() {
		return asort;
	}

	public void setAsort(TAsort asort) {
		this.asort = asort;
		this.asId = asort == null ? null : asort.getAsId();
	}

	@ManyToOne
	@JoinColumn(name = "JMID")
	@ASimpleLookup
	@ALabels(labels = { @ALabel(propId = "nazwa", formFieldLabel = "Jednostka miary", viewColumnLabel = "JM") })
	public TJM getJm() {
		return jm;
	}

	public void setJm(TJM jm) {
		this.jm = jm;
	}

	@ManyToOne
	@JoinColumn(name = "KATID")
	@ASimpleLookup
	@ALabels(labels = { @ALabel(propId = "nazwa", formFieldLabel = "Kategoria", viewColumnLabel = "Kategoria") })
	public TKategoria getKategoria() {
		return kategoria;
	}

	public void setKategoria(TKategoria kategoria) {
		this.kategoria = kategoria;
	}

	@ManyToOne
	@JoinColumn(name = "PRODID", referencedColumnName = "KONTRID")
	@ASimpleLookup
	@ALabels(labels = { @ALabel(propId = "nazwa", formFieldLabel = "Producent", viewColumnLabel = "Producent") })
	public TKontrahent getProducent() {
		return producent;
	}

	public void setProducent(TKontrahent producent) {
		this.producent = producent;
	}

	@OneToMany
	@JoinColumn(name = "TOWID", referencedColumnName = "TOWID", insertable = false, updatable = false)
	public List<TKodDod> getKodyDod() {
		return kodyDod;
	}

	public void setKodyDod(List<TKodDod> kodyDod) {
		this.kodyDod = kodyDod;
	}

	@OneToMany
	@JoinColumn(name = "TOWID", referencedColumnName = "TOWID", insertable = false, updatable = false)
	public List<TDostawca> getDostawcy() {
		return dostawcy;
	}

	public void setDostawcy(List<TDostawca> dostawcy) {
		this.dostawcy = dostawcy;
	}

	/** Nazwa jedynego dostawcy albo liczba dostawców. */
	@Transient
	@ALabel(viewColumnLabel = "Dostawcy")
	public String getDostawcyCaption() {
		Collection<TDostawca> d = getDostawcy();
		if (d == null || d.isEmpty()) {
			return "";
		}
		if (d.size() == 1) {
			TDostawca jedyny = d.iterator().next();
			return jedyny.getKontrahent() == null ? "" : jedyny.getKontrahent().getNazwa();
		}
		return d.size() + " dostawców";
	}

	private Object getProvidedValue(String propertyId) {
		return getPropertyProvider() == null ? null : getPropertyProvider().getPropertyValue(getPK(), propertyId);
	}

	/** Stan towaru (od dostawcy właściwości wyliczanych). */
	@Transient
	@ALabel(viewColumnLabel = "Stan")
	public BigDecimal getStan() {
		return (BigDecimal) getProvidedValue("stan");
	}

	/** Niezgodność cen towaru w sklepach (od dostawcy właściwości wyliczanych). */
	@Transient
	@ALabel(viewColumnLabel = "N", viewColumnTooltip = "Niezgodność cen w sklepach")
	public TBoolean getNiezgodnoscAsBoolean() {
		return getEnumValue(TBoolean.values(), getProvidedValue("niezgodnoscAsBoolean"));
	}

	/** Czy towar jest w aktywnej promocji (od dostawcy właściwości wyliczanych). */
	@Transient
	@ALabel(viewColumnLabel = "P", viewColumnTooltip = "W promocji")
	public TBoolean getWPromocjiAsBoolean() {
		return getEnumValue(TBoolean.values(), getProvidedValue("wPromocjiAsBoolean"));
	}

	@Override
	public String toString() {
		return nazwa;
	}
}
