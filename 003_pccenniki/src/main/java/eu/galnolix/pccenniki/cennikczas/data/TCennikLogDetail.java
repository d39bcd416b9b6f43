package eu.galnolix.pccenniki.cennikczas.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TTowar;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * An entity class for table CennikLogDetail. 
 * The class holds details of modification to CennikTowar table.
 * 
 */
@Entity
@Table(name = "CennikLogDetail")
@NamedNativeQueries({
	// Copies the current prices from CennikTowar for one product into a detail row with typ 3
	// (ADDED). The old prices are NULL. The parameters are: 1 = log id, 2 = price list id, 3 =
	// product id, 4 = description. If the product is not on the list, nothing is inserted.
	@NamedNativeQuery(name = TCennikLogDetail.NQ_NEW_ITEMS,
			query = "insert into CennikLogDetail("
					+ "CennikLogId, TowId, Typ, OldCenaEw, OldCenaDet, OldCenaHurt, OldCenaNoc, OldCenaDod, "
					+ "CenaEw, CenaDet, CenaHurt, CenaNoc, CenaDod, Opis"
					+ ")"
					+ "select ?1 as CennikLogId, ct.TowId, 3 as Typ, NULL as OldCenaEw, NULL as OldCenaDet, "
					+ "NULL as OldCenaHurt, NULL as OldCenaNoc, NULL as OldCenaDod, "
					+ "ct.CenaEw, ct.CenaDet, ct.CenaHurt, ct.CenaNoc, ct.CenaDod, ?4 "
					+ "from CennikTowar ct "
					+ "where ct.CennikId = ?2 "  
					+ "and ct.TowId = ?3"
			),
	@NamedNativeQuery(name = TCennikLogDetail.NQ_DELETE_BY_CENNIKID, 
			query = "delete from CennikLogDetail where CennikLogId in (select CennikLogId from CennikLog where cennikId = ?1)")
})
public class TCennikLogDetail extends TEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	
	// Only NQ_NEW_ITEMS and NQ_DELETE_BY_CENNIKID are declared on this class.
	public static final String NQ_PRICE_CHANGED = "TCennikLogDetail.priceChanged";
	public static final String NQ_PRICE_CHANGED_2 = "TCennikLogDetail.priceChanged2";
	public static final String NQ_NEW_ITEMS = "TCennikLogDetail.newItem";
	public static final String NQ_GET_NEW_ITEMS = "TCennikLogDetail.getNewItem";
	public static final String NQ_DELETED_ITEMS = "TCennikLogDetail.deletedItem";
	public static final String NQ_DELETE_OTHER_ITEMS =  "TCennikLogDetail.deleteOtherItems";
	public static final String NQ_DELETE_BY_CENNIKID = "TCennikLogDetail.deleteByCennikId";
	public static final String NQ_LOG_CENNIKID =  "TCennikLogDetail.logCennikId";
	public static final String NQ_LOG_CENNIKID_ZMIANACEN =  "TCennikLogDetail.logCennikIdZmianaCen";
	public static final String NQ_LOG_TOUCHING_SUPP_CONTRACTS =  "TCennikLogDetail.logTouchingSuppContracts";

	public static final String P_CENNIKLOG_ID = "cennikLog.cennikLogId";
	public static final String P_CENNIKLOG_DATA = "cennikLog.dataAsString"; 
	public static final String P_CENNIK_ID = "cennikLog.cennik.cennikId";
	public static final String P_TOWID = "towar.towId"; 
	public static final String P_TOWAR = "towar";
	public static final String P_TOWAR_NAZWA = "towar.nazwa";
	public static final String P_TOWAR_KOD = "towar.kod";
	public static final String P_TYP = "typAsEnum";
	public static final String P_CENAEW = "cenaEw";
	public static final String P_CENAEW_OLD = "oldCenaEw";
	public static final String P_CENADET = "cenaDet";
	public static final String P_CENADET_OLD = "oldCenaDet";
	public static final String P_CENADET_BRUTTO = "cenaDetBrutto";
	public static final String P_CENADET_BRUTTO_OLD = "oldCenaDetBrutto";
	public static final String P_CENAHURT = "cenaHurt";
	public static final String P_CENAHURT_OLD = "oldCenaHurt";
	public static final String P_CENAHURT_BRUTTO = "cenaHurtBrutto";
	public static final String P_CENAHURT_BRUTTO_OLD = "oldCenaHurtBrutto";
	public static final String P_CENANOC = "cenaNoc";
	public static final String P_CENANOC_OLD = "oldCenaNoc";
	public static final String P_CENANOC_BRUTTO = "cenaNocBrutto";
	public static final String P_CENANOC_BRUTTO_OLD = "oldCenaNocBrutto";
	public static final String P_CENADOD = "cenaDod";
	public static final String P_CENADOD_OLD = "oldCenaDod";
	public static final String P_CENADOD_BRUTTO = "cenaDodBrutto";
	public static final String P_CENADOD_BRUTTO_OLD = "oldCenaDodBrutto";
	public static final String P_OPIS = "opis";
	
	private Long cennikLogDetailId;
	private TCennikLog cennikLog;
	private TTowar towar;
	private BigDecimal cenaEw;
	private BigDecimal cenaDet;
	private BigDecimal cenaHurt;
	private BigDecimal cenaNoc;
	private BigDecimal cenaDod;
	private BigDecimal oldCenaEw;
	private BigDecimal oldCenaDet;
	private BigDecimal oldCenaHurt;
	private BigDecimal oldCenaNoc;
	private BigDecimal oldCenaDod;
	// New entries default to OTHER (1) until the type is set.
	private Short typ = CennikLogTyp.OTHER.getValue();
	private String opis;

	/**
	 * Gets identification number of log detail.
	 * 
	 * @return identification number of log detail.
	 */
	@Id @GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getCennikLogDetailId() {
		return cennikLogDetailId;
	}

	/**
	 * Sets identification number of log detail.
	 * 
	 * @param cennikLogDetailId 
	 * 	 Identification number of log detail. 
	 */
	public void setCennikLogDetailId(Long cennikLogDetailId) {
		this.cennikLogDetailId = cennikLogDetailId;
	}
	
	/**
	 * Gets entity which holds details about log.
	 *
	 * @return entity which holds details about log.
	 */
	@ManyToOne @JoinColumn(name = "cennikLogId")
	public TCennikLog getCennikLog() {
		return cennikLog;
	}
	
	/**
	 * Sets entity which holds details about log.
	 *
	 * @param cennikLog is object which contains details about log.
	 */
	public void setCennikLog(TCennikLog cennikLog) {
		this.cennikLog = cennikLog;
	}

	/**
	 * Gets entity which holds details about product.
	 *
	 * @return entity which holds details about product.
	 */
	@ManyToOne @JoinColumn(name = "towId")
	public TTowar getTowar() {
		return towar;
	}
	
	/**
	 * Gets name (nazwa) of the product to which price is assigned.
	 * 
	 * @return name (nazwa) of the product to which price is assigned.
	 */
	@Transient
	@ADescription
	@AJpql(propertyFilterExpression = "???." + P_TOWAR_NAZWA)
	@ALabel(formFieldLabel = "Towar")
	public String getTowarNazwa() {
		// Throws NullPointerException when towar is not set.
		return towar.getNazwa();
	}

	/**
	 * Sets entity which holds details about product.
	 *
	 * @param towar is object which contains details about product.
	 */
	public void setTowar(TTowar towar) {
		this.towar = towar;
	}

	/**
	 * Gets type of log. 
	 * 
	 * @return type of this log. 
	 */
	public Short getTyp() {
		return typ;
	}

	/**
	 * Sets type of log.
	 * 
	 * @param value is type of log.
	 */
	public void setTyp(Short value) {
		this.typ = value;
	}

	/**
	 * Gets type of log - enumerator.
	 * 
	 * @return type of log.
	 */
	@Transient
	@AJpql(propertyFilterExpression = "???.typ")
	@ALabel(formFieldLabel = "Rodzaj zmian", viewColumnLabel = "Zmiana")
	public CennikLogTyp getTypAsEnum() {
		return TEntity.getEnumValue(CennikLogTyp.values(), getTyp());
	}

	/**
	 * Sets type of log.
	 * 
	 * @param typ 
	 * 	Type of log.
	 */
	public void setTypAsEnum(CennikLogTyp typ) {
		this.setTyp(typ.getValue());
	}

	/**
	 * Gets current value of the registry price.
	 * 
	 * @return current value of the registry price.
	 */
	@ALabel(
		formFieldLabel = "Cena ewidencyjna", 
		viewColumnLabel = "Cena ew."
	)
	public BigDecimal getCenaEw() {
		return cenaEw;
	}

	/**
	 * Sets new value of the registry price.
	 * 
	 * @param cenaEw 
	 * 	 New value of the registry price.
	 */
	public void setCenaEw(BigDecimal cenaEw) {
		this.cenaEw = cenaEw;
	}

	/**
	 * Gets current value of a retail sale price.
	 * 
	 * @return current value of a retail sale price.
	 */
	@ALabel(
		formFieldLabel = "Cena detaliczna", 
		viewColumnLabel = "Cena det."
	)
	public BigDecimal getCenaDet() {
		return cenaDet;
	}

	/**
	 * Sets new value of a retail sale price.
	 * 
	 * @param cenaDet 
	 * 	 New value of a retail sale price.
	 */
	public void setCenaDet(BigDecimal cenaDet) {
		this.cenaDet = cenaDet;
	}

	/**
	 * Gets retail sale price (incl. VAT).
	 * 
	 * @return retail sale price (incl. VAT).
	 */
	@Transient
	@ALabel(
		formFieldLabel = "Cena detaliczna", 
		viewColumnLabel = "Cena det."
	)
	public INumber getCenaDetBrutto() {
		// A missing net price yields no gross value. Otherwise the product's VAT rate applies;
		// towar and its rate must be present.
		if (getCenaDet() == null) return null;
		
		return getTowar().getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getCenaDet()));
	}
	
	/**
	 * Gets current value of a wholesale sale price.
	 * 
	 * @return current value of a wholesale sale price.
	 */
	@ALabel(
		formFieldLabel = "Cena hurtowa", 
		viewColumnLabel = "Cena hurt."
	)
	public BigDecimal getCenaHurt() {
		return cenaHurt;
	}

	/**
	 * Sets new value of a wholesale sale price.
	 * 
	 * @param cenaHurt 
	 * 	 New value of a wholesale sale price.
	 */
	public void setCenaHurt(BigDecimal cenaHurt) {
		this.cenaHurt = cenaHurt;
	}

	/**
	 * Gets wholesale sale price (incl. VAT).
	 * 
	 * @return wholesale sale price (incl. VAT).
	 */
	@Transient
	@ALabel(
		formFieldLabel = "Cena hurtowa", 
		viewColumnLabel = "Cena hurt."
	)
	public INumber getCenaHurtBrutto() {
		if (getCenaHurt() == null) return null;
		
		return getTowar().getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getCenaHurt()));
	}
	
	/**
	 * Gets current value of a night sale price.
	 * 
	 * @return current value of a night sale price.
	 */
	@ALabel(
		formFieldLabel = "Cena nocna", 
		viewColumnLabel = "Cena noc."
	)
	public BigDecimal getCenaNoc() {
		return cenaNoc;
	}

	/**
	 * Sets new value of a night sale price.
	 * 
	 * @param cenaNoc 
	 * 	 New value of a night sale price.
	 */
	public void setCenaNoc(BigDecimal cenaNoc) {
		this.cenaNoc = cenaNoc;
	}

	/**
	 * Gets night sale price (incl. VAT).
	 * 
	 * @return night sale price (incl. VAT).
	 */
	@Transient
	@ALabel(
		formFieldLabel = "Cena nocna", 
		viewColumnLabel = "Cena noc."
	)
	public INumber getCenaNocBrutto() {
		if (getCenaNoc() == null) return null;
		
		return getTowar().getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getCenaNoc()));
	}
	
	/**
	 * Gets current value of an extra sale price.
	 * 
	 * @return current value of an extra sale price.
	 */
	@ALabel(
		formFieldLabel = "Cena dodatkowa", 
		viewColumnLabel = "Cena dod."
	)
	public BigDecimal getCenaDod() {
		return cenaDod;
	}

	/**
	 * Sets new value of an extra sale price.
	 * 
	 * @param cenaDod 
	 * 	 New value of an extra sale price.
	 */
	public void setCenaDod(BigDecimal cenaDod) {
		this.cenaDod = cenaDod;
	}

	/**
	 * Gets extra sale price (incl. VAT).
	 * 
	 * @return extra sale price (incl. VAT).
	 */
	@Transient
	@ALabel(
		formFieldLabel = "Cena dodatkowa", 
		viewColumnLabel = "Cena dod."
	)
	public INumber getCenaDodBrutto() {
		if (getCenaDod() == null) return null;
		
		return getTowar().getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getCenaDod()));
	}
	
	/**
	 * Gets old value of the registry price of the product.
	 * 
	 * @return old value of the registry price of the product.
	 */
	@ALabel(
		formFieldLabel = "Poprz. cena ewidencyjna", 
		viewColumnLabel = "Poprz. cena ew."
	)
	public BigDecimal getOldCenaEw() {
		return oldCenaEw;
	}

	/**
	 * Sets old value of the registry price of the product.
	 * 
	 * @param oldCenaEw 
	 * 	 Old value of the registry price of the product.
	 */
	public void setOldCenaEw(BigDecimal oldCenaEw) {
		this.oldCenaEw = oldCenaEw;
	}

	/**
	 * Gets old value of the retail price of the product.
	 * 
	 * @return old value of the retail price of the product.
	 */
	@ALabel(
		formFieldLabel = "Poprz. cena detaliczna", 
		viewColumnLabel = "Poprz. cena det."
	)
	public BigDecimal getOldCenaDet() {
		return oldCenaDet;
	}

	/**
	 * Sets old value of the retail price of the product.
	 * 
	 * @param oldCenaDet 
	 * 	 Old value of the retail price of the product.
	 */
	public void setOldCenaDet(BigDecimal oldCenaDet) {
		this.oldCenaDet = oldCenaDet;
	}

	/**
	 * Gets old value of the retail price (incl. VAT).
	 * 
	 * @return old value of the retail price (incl. VAT).
	 */
	@Transient
	@ALabel(
		formFieldLabel = "Poprz. cena detaliczna", 
		viewColumnLabel = "Poprz. cena det."
	)
	public INumber getOldCenaDetBrutto() {
		if (getOldCenaDet() == null) return null;
		
		return getTowar().getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getOldCenaDet()));
	}
	
	/**
	 * Gets old value of the wholesale price of the product.
	 * 
	 * @return old value of the wholesale price of the product.
	 */
	@ALabel(
		formFieldLabel = "Poprz. cena hurtowa", 
		viewColumnLabel = "Poprz. cena hurt."
	)
	public BigDecimal getOldCenaHurt() {
		return oldCenaHurt;
	}

	/**
	 * Sets old value of the wholesale price of the product.
	 * 
	 * @param oldCenaHurt 
	 * 	 Old value of the wholesale price of the product.
	 */
	public void setOldCenaHurt(BigDecimal oldCenaHurt) {
		this.oldCenaHurt = oldCenaHurt;
	}
	
	/**
	 * Gets old value of the wholesale price (incl. VAT).
	 * 
	 * @return old value of the wholesale price (incl. VAT).
	 */
	@Transient
	@ALabel(
		formFieldLabel = "Poprz. cena hurtowa", 
		viewColumnLabel = "Poprz. cena hurt."
	)
	public INumber getOldCenaHurtBrutto() {
		if (getOldCenaHurt() == null) return null;
		
		return getTowar().getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getOldCenaHurt()));
	}
	
	/**
	 * Gets old value of the night sale price of the product.
	 * 
	 * @return old value of the night sale price of the product.
	 */
	@ALabel(
		formFieldLabel = "Poprz. cena nocna", 
		viewColumnLabel = "Poprz. cena noc."
	)
	public BigDecimal getOldCenaNoc() {
		return oldCenaNoc;
	}

	/**
	 * Sets old value of the night sale price of the product.
	 * 
	 * @param oldCenaNoc 
	 * 	 Old value of the night sale price of the product.
	 */
	public void setOldCenaNoc(BigDecimal oldCenaNoc) {
		this.oldCenaNoc= oldCenaNoc;
	}
	
	/**
	 * Gets old value of the night sale price (incl. VAT).
	 * 
	 * @return old value of the night sale price (incl. VAT).
	 */
	@Transient
	@ALabel(
		formFieldLabel = "Poprz. cena nocna", 
		viewColumnLabel = "Poprz. cena noc."
	)
	public INumber getOldCenaNocBrutto() {
		if (getOldCenaNoc() == null) return null;
		
		return getTowar().getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getOldCenaNoc()));
	}
	
	/**
	 * Gets old value of the extra sale price of the product.
	 * 
	 * @return old value of the extra sale price of the product.
	 */
	@ALabel(
		formFieldLabel = "Poprz. cena dodatkowa", 
		viewColumnLabel = "Poprz. cena dod."
	)
	public BigDecimal getOldCenaDod() {
		return oldCenaDod;
	}

	/**
	 * Sets old value of the extra sale price of the product.
	 * 
	 * @param oldCenaDod 
	 * 	 Old value of the extra sale price of the product.
	 */
	public void setOldCenaDod(BigDecimal oldCenaDod) {
		this.oldCenaDod= oldCenaDod;
	}
	
	/**
	 * Gets old value of the extra sale price (incl. VAT).
	 * 
	 * @return old value of the extra sale price (incl. VAT).
	 */
	@Transient
	@ALabel(
		formFieldLabel = "Poprz. cena dodatkowa", 
		viewColumnLabel = "Poprz. cena dod."
	)
	public INumber getOldCenaDodBrutto() {
		if (getOldCenaDod() == null) return null;
		
		return getTowar().getStawkaVat().computeBruttoFrom(TNumbersFactory.createNumber(getOldCenaDod()));
	}
	
	/**
	 * Gets custom description about cennikLogDetail entry.
	 *
	 * @return custom description about cennikLogDetail entry.
	 */
	public String getOpis() {
		return opis;
	}

	/**
	 * Sets custom description about cennikLogDetail entry.
	 * 
	 * @param value is custom description about cennikLogDetail entry.
	 */
	public void setOpis(String value) {
		this.opis = value;
	}
	
	/**
	 * CennikLogTyp enumerator.
	 * <p>Enumerator holds possible type of log.</p>
	 */
	public enum CennikLogTyp implements TEntity.IEnumType {
		/** Inny rodzaj zmian. */
		OTHER("Inne", 1),
			
		/** Zmiana cen dla pozycji cennika. */
		PRICE_CHANGED("Zmiana cen", 2),
		
		/** Dodanie towaru do cennika. */
		ADDED("Dodanie towaru", 3),
		
		/** Usunięcie towaru z cennika. */
		REMOVED("Usunięcie towaru", 4);

		private final String name;
		private final Short value;
		
		private CennikLogTyp(String n, int v) {
			name = n;
			// These values are persisted in the Typ column. They must stay stable, and ADDED must
			// stay 3.
			value = new Short((short) v);
		}

		@Override
		public String toString() {
			return name;
		}

		@Override
		public Short getValue() {
			return value;
		}
	}
}
