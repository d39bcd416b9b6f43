package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmwin.TVatRate;

import java.math.BigDecimal;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Pozycja cennika czasowego (tabela CennikTowar): ceny netto towaru w cenniku, ceny minimalne
 * (Omnibus), stawka VAT, znacznik zmiany cen i aktywności.
 */
@Entity
@Table(name = "CENNIKTOWAR")
@NamedQueries({
		// Asortymenty towarów cennika ?1.
		@NamedQuery(name = TCennikTowar.NQ_SELECT_ASID_BY_CENNIKID, query = "SELECT DISTINCT ct.towar.asId FROM TCennikTowar ct WHERE ct.cennikTowarPK.cennikId = ?1") })
@NamedNativeQueries({
		// Kopiuje pozycje cennika ?2 do cennika ?1 (?3 - użytkownik kopiujący, pozycje go nie zapisują).
		@NamedNativeQuery(name = TCennikTowar.NQ_COPY_FROM_CENNIK, query = "insert into CennikTowar(CennikId, TowId, Stawka, CenaEw, CenaDet, CenaHurt, CenaNoc, CenaDod,"
				+ " MinCenaDet, MinCenaHurt, MinCenaNoc, MinCenaDod, ZmianaCen, Aktywny, Inne)"
				+ " select ?1, TowId, Stawka, CenaEw, CenaDet, CenaHurt, CenaNoc, CenaDod, MinCenaDet, MinCenaHurt, MinCenaNoc, MinCenaDod,"
				+ " ZmianaCen, Aktywny, Inne from CennikTowar where CennikId = ?2"),
		@NamedNativeQuery(name = TCennikTowar.NQ_DELETE_BY_CENNIKID, query = "delete from CennikTowar where CennikId = ?1"),
		// Usuwa pozycje wyłączone (nieaktywne) cennika ?1.
		@NamedNativeQuery(name = TCennikTowar.NQ_DELETE_DELETED_BY_CENNIKID, query = "delete from CennikTowar where CennikId = ?1 and Aktywny = 0"),
		// Oznacza wszystkie pozycje cennika ?1 jako zmienione.
		@NamedNativeQuery(name = TCennikTowar.NQ_SET_ZMIANACEN_BY_CENNIKID, query = "update CennikTowar set ZmianaCen = 1 where CennikId = ?1") })
public class TCennikTowar extends TEntity {

	private static final long serialVersionUID = 1L;

	public static final String NQ_SELECT_ASID_BY_CENNIKID = "TCennikTowar.selectAsIdByCennikId";
	public static final String NQ_COPY_FROM_CENNIK = "TCennikTowar.copyFromCennik";
	public static final String NQ_DELETE_BY_CENNIKID = "TCennikTowar.deleteByCennikId";
	public static final String NQ_DELETE_DELETED_BY_CENNIKID = "TCennikTowar.deleteDeletedByCennikId";
	public static final String NQ_SET_ZMIANACEN_BY_CENNIKID = "TCennikTowar.setZmianaCenByCennikId";

	/** Stawka VAT pozycji. */
	public static final String P_STAWKA_VAT = "stawkaVat";
	/** Cena zakupu netto z kartoteki towaru. */
	public static final String P_TOW_CENA_ZAK_NETTO = "towar.cenaEwNetto";
	/** Cena zakupu brutto z kartoteki towaru. */
	public static final String P_TOW_CENA_ZAK_BRUTTO = "towar.cenaEwBrutto";

	private TCennikTowarPK cennikTowarPK;
	private TCennik cennik;
	private TTowar towar;
	private Integer stawka;
	private BigDecimal cenaEw;
	private BigDecimal cenaDet;
	private BigDecimal cenaHurt;
	private BigDecimal cenaNoc;
	private BigDecimal cenaDod;
	private BigDecimal minCenaDet;
	private BigDecimal minCenaHurt;
	private BigDecimal minCenaNoc;
	private BigDecimal minCenaDod;
	private Short zmianaCen;
	private Short aktywny;
	private String inne;

	@EmbeddedId
	public TCennikTowarPK getCennikTowarPK() {
		return cennikTowarPK;
	}

	public void setCennikTowarPK(TCennikTowarPK cennikTowarPK) {
		this.cennikTowarPK = cennikTowarPK;
	}

	@ManyToOne
	@JoinColumn(name = "CENNIKID", referencedColumnName = "CENNIKID", insertable = false, updatable = false)
	public TCennik getCennik() {
		return cennik;
	}

	public void setCennik(TCennik cennik) {
		this.cennik = cennik;
	}

	@ManyToOne
	@JoinColumn(name = "TOWID", referencedColumnName = "TOWID", insertable = false, updatable = false)
	public TTowar getTowar() {
		return towar;
	}

	public void setTowar(TTowar towar) {
		this.towar = towar;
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

	public BigDecimal getMinCenaDet() {
		return minCenaDet;
	}

	public void setMinCenaDet(BigDecimal minCenaDet) {
		this.minCenaDet = minCenaDet;
	}

	public BigDecimal getMinCenaHurt() {
		return minCenaHurt;
	}

	public void setMinCenaHurt(BigDecimal minCenaHurt) {
		this.minCenaHurt = minCenaHurt;
	}

	public BigDecimal getMinCenaNoc() {
		return minCenaNoc;
	}

	public void setMinCenaNoc(BigDecimal minCenaNoc) {
		this.minCenaNoc = minCenaNoc;
	}

	public BigDecimal getMinCenaDod() {
		return minCenaDod;
	}

	public void setMinCenaDod(BigDecimal minCenaDod) {
		this.minCenaDod = minCenaDod;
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

	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.cenaHurt * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Cena hurtowa brutto", viewColumnLabel = "Cena hurt.")
	public INumber getCenaHurtBrutto() {
		return brutto(cenaHurt);
	}

	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.cenaNoc * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Cena nocna brutto", viewColumnLabel = "Cena noc.")
	public INumber getCenaNocBrutto() {
		return brutto(cenaNoc);
	}

	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.cenaDod * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Cena dodatkowa brutto", viewColumnLabel = "Cena dod.")
	public INumber getCenaDodBrutto() {
		return brutto(cenaDod);
	}

	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.minCenaDet * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Minimalna cena detaliczna brutto", viewColumnLabel = "Min. cena det.")
	public INumber getMinCenaDetBrutto() {
		return brutto(minCenaDet);
	}

	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.minCenaHurt * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Minimalna cena hurtowa brutto", viewColumnLabel = "Min. cena hurt.")
	public INumber getMinCenaHurtBrutto() {
		return brutto(minCenaHurt);
	}

	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.minCenaNoc * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Minimalna cena nocna brutto", viewColumnLabel = "Min. cena noc.")
	public INumber getMinCenaNocBrutto() {
		return brutto(minCenaNoc);
	}

	@Transient
	@AJpql(propertyFilterExpression = "FUNCTION('ROUND', ???.minCenaDod * (10000 + ???.stawka)/10000, 2)")
	@ALabel(formFieldLabel = "Minimalna cena dodatkowa brutto", viewColumnLabel = "Min. cena dod.")
	public INumber getMinCenaDodBrutto() {
		return brutto(minCenaDod);
	}

	private BigDecimal netto(INumber brutto) {
		return brutto == null ? null : getStawkaVat().computeNettoFrom(brutto).asBigDecimal();
	}

	// ceny wpisywane w komórkach widoku pozycji cennika (brutto zapisywane jako netto)
	public void setCenaEwNetto(BigDecimal v) {
		cenaEw = v;
	}

	public void setCenaDetBrutto(INumber v) {
		cenaDet = netto(v);
	}

	public void setCenaHurtBrutto(INumber v) {
		cenaHurt = netto(v);
	}

	public void setCenaNocBrutto(INumber v) {
		cenaNoc = netto(v);
	}

	public void setCenaDodBrutto(INumber v) {
		cenaDod = netto(v);
	}

	public void setMinCenaDetBrutto(INumber v) {
		minCenaDet = netto(v);
	}

	public void setMinCenaHurtBrutto(INumber v) {
		minCenaHurt = netto(v);
	}

	public void setMinCenaNocBrutto(INumber v) {
		minCenaNoc = netto(v);
	}

	public void setMinCenaDodBrutto(INumber v) {
		minCenaDod = netto(v);
	}

	/** Znacznik zmiany cen pozycji (1 - zmieniona). */
	public Short getZmianaCen() {
		return zmianaCen;
	}

	public void setZmianaCen(Short zmianaCen) {
		this.zmianaCen = zmianaCen;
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

	/** Dokument, z którego pochodzi cena minimalna (TOmnibusMinCenaDokInfo.toDbValue). */
	public String getInne() {
		return inne;
	}

	public void setInne(String inne) {
		this.inne = inne;
	}

	/** Dokument ceny minimalnej do wyświetlenia. */
	@Transient
	@ALabel(formFieldLabel = "Dokument ceny minimalnej", viewColumnLabel = "Dok. ceny min.")
	public String getCenaMinDokInfo() {
		TOmnibusMinCenaDokInfo info = TOmnibusMinCenaDokInfo.fromDbValue(inne);
		return info == null ? "" : info.toString();
	}

	/** Inne cenniki towaru o nakładających się datach (od dostawcy właściwości wyliczanych). */
	@Transient
	@ALabel(viewColumnLabel = "Cenniki")
	public String getCenniki() {
		return getPropertyProvider() == null ? null : (String) getPropertyProvider().getPropertyValue(getPK(), "cenniki");
	}
}
