/*
 * Holds one shop's flags and imposed prices as an embeddable JPA value, with most getters gated by
 * the aktywny flag. Each flag and price getter first calls getAktywnyAsBoolean and returns null
 * when it yields TBoolean.NIE. The stored fields are left untouched. The Short flags have
 * @Transient TBoolean wrappers that convert through TEntity.getEnumValue and value.getValue() and
 * carry form and column labels. Most setters ignore null, so a null write keeps the previous
 * value. The three change dates start at the construction time.
 */
package eu.galnolix.pccenniki.pcm.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Embeddable
public class TSklepFlagiCore extends TEntity {
	private static final long serialVersionUID = 3314275221987586790L;
	/**
	 * String names of the boolean-view properties, so callers can refer to them without hand-typed
	 * literals.
	 */
	public final static String P_BLOK_DOSTAWCOW_BOOL = "blokDostawcowAsBoolean";
	public final static String P_BLOK_CENY_ZAK_BOOL = "blokCenyZakAsBoolean";
	public final static String P_BLOK_CEN_SP_BOOL = "blokCenSpAsBoolean";
	public final static String P_BLOK_ZMIAN_BOOL = "blokZmianAsBoolean";
	public final static String P_AKTYWNY_BOOL= "aktywnyAsBoolean";
	public final static String P_CENA_OTW_BOOL= "narzCenaOtwartaAsBoolean";
	
	/**
	 * Property-name constants for the imposed-price values, kept as strings like the ones above.
	 */
	public final static String P_NARZ_CENA_ZAK_BRUTTO="narzCenaZakBrutto";
	public final static String P_NARZ_CENA_ZAK_NETTO="narzCenaZakNetto";
	public final static String P_NARZ_CENA_DET_BRUTTO="narzCenaDetBrutto";
	public final static String P_NARZ_CENA_HURT_BRUTTO="narzCenaHurtBrutto";
	public final static String P_NARZ_CENA_NOC_BRUTTO="narzCenaNocBrutto";
	public final static String P_NARZ_CENA_DOD_BRUTTO="narzCenaDodBrutto";
	
	/**
	 * Flags default to 1 on a new instance, but the getters still hide them while aktywny resolves
	 * to TBoolean.NIE.
	 */
	private Short blokDostawcow = 1;
	private Short blokCenyZak = 1;
	private Short blokCenSp = 1;
	private Short blokZmian = 1;
	//Ponizszych pol finansowych nie mozna pozwolic na null.
	private BigDecimal narzCenaZak;
	private BigDecimal narzCenaDet;
	private BigDecimal narzCenaHurt;
	private BigDecimal narzCenaNoc;
	private BigDecimal narzCenaDod;
	private Short narzCenaOtwarta = 1;
	/**
	 * Each change date is set when the instance is created, so a new row starts with non-null
	 * dates unless a setter writes null.
	 */
	private Date zmiana = new Date();
	private Date zmianaIstotna = new Date();
	private Date zmianaTylkoCen = new Date();
	/**
	 * Left null here; getAktywny reads null as TBoolean.NIE.getValue(), so on a fresh instance
	 * every gated getter returns null.
	 */
	private Short aktywny;

	public TSklepFlagiCore() {
		super();
	}

	/**
	 * Returns null instead of the stored flag when aktywny resolves to TBoolean.NIE; the same gate
	 * repeats in the flag and price getters below.
	 */
	public Short getBlokDostawcow() {
		if (getAktywnyAsBoolean().equals(TBoolean.NIE)) {
			return null;
		}
		return blokDostawcow;
	}

	/**
	 * A null argument is ignored and the previous flag stays.
	 */
	public void setBlokDostawcow(Short value) {
		if (value == null) {
			return;
		}
		blokDostawcow = value;
	}

	public Short getBlokCenyZak() {
		if (getAktywnyAsBoolean().equals(TBoolean.NIE)) {
			return null;
		}
		return blokCenyZak;
	}

	public void setBlokCenyZak(Short blokCenyZak) {
		this.blokCenyZak = blokCenyZak;
	}

	public Short getBlokCenSp() {
		if (getAktywnyAsBoolean().equals(TBoolean.NIE)) {
			return null;
		}
		return blokCenSp;
	}

	public void setBlokCenSp(Short value) {
		if (value == null) {
			return;
		}
		blokCenSp = value;
	}

	@Transient
	@ALabel(formFieldLabel = "Blok ceny sprz.", viewColumnLabel = "BS", viewColumnTooltip = "Blokada cen sprzedaży")
	@AJpql(propertyFilterExpression = "???.blokCenSp")
	public TBoolean getBlokCenSpAsBoolean() {
		if (getBlokCenSp()==null) return null;
		return TEntity.getEnumValue(TBoolean.values(), getBlokCenSp());
	}

	/**
	 * Null is ignored; otherwise the constant's Short value is stored through setBlokCenSp.
	 */
	public void setBlokCenSpAsBoolean(TBoolean value) {
		if (value==null) return;
		setBlokCenSp(value.getValue());
	}

	public Short getBlokZmian() {
		if (getAktywnyAsBoolean().equals(TBoolean.NIE)) {
			return null;
		}
		return blokZmian;
	}

	public void setBlokZmian(Short value) {
		if (value == null) {
			return;
		}
		blokZmian = value;
	}

	@Transient
	@ALabel(formFieldLabel = "Blok zmian w karcie towaru", viewColumnLabel = "BK", viewColumnTooltip = "Blokada zmian w karcie towaru")
	@AJpql(propertyFilterExpression = "???.blokZmian")
	public TBoolean getBlokZmianAsBoolean() {
		if (getBlokZmian()==null) return null;
		return TEntity.getEnumValue(TBoolean.values(), getBlokZmian());
	}

	public void setBlokZmianAsBoolean(TBoolean value) {
		if (value==null) return;
		setBlokZmian(value.getValue());
	}

	@ALabel(formFieldLabel = "Narzucona Cena zakupu", viewColumnLabel = "Narz. Zak.", viewColumnTooltip = "Narzucona cena zakupu netto")
	public BigDecimal getNarzCenaZak() {
		if (getAktywnyAsBoolean().equals(TBoolean.NIE)) {
			return null;
		}
		return narzCenaZak;
	}

	public void setNarzCenaZak(BigDecimal value) {
		if (value == null) {
			return;
		}
		narzCenaZak = value;
	}

	/*
	 * Cena detaliczna narzucona.
	 */
	public BigDecimal getNarzCenaDet() {
		if (getAktywnyAsBoolean().equals(TBoolean.NIE)) {
			return null;
		}
		return narzCenaDet;
	}

	public void setNarzCenaDet(BigDecimal value) {
		if (value == null) {
			return;
		}
		narzCenaDet = value;
	}

	public BigDecimal getNarzCenaHurt() {
		if (getAktywnyAsBoolean().equals(TBoolean.NIE)) {
			return null;
		}
		return narzCenaHurt;
	}

	public void setNarzCenaHurt(BigDecimal value) {
		if (value == null) {
			return;
		}
		narzCenaHurt = value;
	}

	public BigDecimal getNarzCenaNoc() {
		if (getAktywnyAsBoolean().equals(TBoolean.NIE)) {
			return null;
		}
		return narzCenaNoc;
	}

	public void setNarzCenaNoc(BigDecimal value) {
		if (value == null) {
			return;
		}
		narzCenaNoc = value;
	}

	public BigDecimal getNarzCenaDod() {
		if (getAktywnyAsBoolean().equals(TBoolean.NIE)) {
			return null;
		}
		return narzCenaDod;
	}

	public void setNarzCenaDod(BigDecimal value) {
		if (value == null) {
			return;
		}
		narzCenaDod = value;
	}

	public Short getNarzCenaOtwarta() {
		if (getAktywnyAsBoolean().equals(TBoolean.NIE)) {
			return null;
		}
		return narzCenaOtwarta;
	}

	public void setNarzCenaOtwarta(Short value) {
		if (value == null) {
			return;
		}
		narzCenaOtwarta = value;
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.narzCenaOtwarta")
	@ALabel(formFieldLabel = "Narzucona Cena sprzedazy otwarta", viewColumnLabel = "CO", viewColumnTooltip = "Czy cena sprzedaży otwarta")
	public TBoolean getNarzCenaOtwartaAsBoolean() {
		if (getNarzCenaOtwarta()==null) return null;
		return TEntity.getEnumValue(TBoolean.values(), getNarzCenaOtwarta());
	}

	public void setNarzCenaOtwartaAsBoolean(TBoolean value) {
		if (value==null) return;
		setNarzCenaOtwarta(value.getValue());
	}

	@Temporal(TemporalType.TIMESTAMP)
	public Date getZmiana() {
		return zmiana;
	}

	public void setZmiana(Date zmiana) {
		this.zmiana = zmiana;
	}

	@Temporal(TemporalType.TIMESTAMP)
	public Date getZmianaIstotna() {
		return zmianaIstotna;
	}

	public void setZmianaIstotna(Date zmianaIstotna) {
		this.zmianaIstotna = zmianaIstotna;
	}

	@Temporal(TemporalType.TIMESTAMP)
	public Date getZmianaTylkoCen() {
		return zmianaTylkoCen;
	}

	public void setZmianaTylkoCen(Date zmianaTylkoCen) {
		this.zmianaTylkoCen = zmianaTylkoCen;
	}

	/**
	 * A missing value reads as TBoolean.NIE.getValue(), so getAktywnyAsBoolean gets a Short to
	 * convert instead of null.
	 */
	public Short getAktywny() {
		if (aktywny == null) {
			return TBoolean.NIE.getValue();
		}
		return aktywny;
	}

	public void setAktywny(Short aktywny) {
		// Null is replaced with TBoolean.NIE's value before it is stored, so clearing aktywny
		// makes every gated getter return null.
		if (aktywny == null) {
			aktywny = TBoolean.NIE.getValue();
		}
		this.aktywny = aktywny;
	}

	@Transient
	@ALabel(formFieldLabel = "Przydzielony", viewColumnLabel = "PR", viewColumnTooltip = "Czy towar przydzielony do sklepu")
	@AJpql(propertyFilterExpression = "???.aktywny")
	public TBoolean getAktywnyAsBoolean() {
		// Every gated getter calls this; it turns getAktywny's Short into a TBoolean through
		// TEntity.getEnumValue.
		return TEntity.getEnumValue(TBoolean.values(), getAktywny());
	}

	public void setAktywnyAsBoolean(TBoolean value) {
		// Null maps to TBoolean.NIE, matching setAktywny.
		if (value == null) {
			value = TBoolean.NIE;
		}
		setAktywny(value.getValue());
	}

}
