/*
 * JPA entity for one supplier (dostawca) assigned to one item in one store of a base price list,
 * held per user, so each user edits a separate set of rows keyed by all five ids. The row's
 * identity lives in the embedded TCennikPodstAsortNarzDostPK. The store, item, supplier and user
 * links are read-only views over those same key columns, so a row is written by filling in the
 * key, not by setting the links. The native INSERT ... SELECT constants bulk-copy supplier rows,
 * and each of them skips rows the target already has.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TDostawcaTabAction;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TUzytkownik;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * 
 * Entity class(POJO javabean) related to table CennikPodstAsortNarzDost.
 * 
 */
@Entity
@Table(name = "CENNIKPODSTASORTNARZDOST")
public class TCennikPodstAsortNarzDost extends TEntity {
	private static final long serialVersionUID = 7940622418372161392L;
	
	/**
	 * Copies the supplier rows of one template store and item (?6, ?5) onto every active,
	 * supplier-locked item in the chosen stores (?4) and items (?3) of price list ?1, for user ?2;
	 * a pair that already has the supplier is skipped.
	 */
	public static final String NSQL_INSERT_BY_CENNIK_SKLEP_ASORT_FROM_COPY = " INSERT INTO CennikPodstAsortNarzDost(cennikPodstId,sklepId,asId,kontrId,uzId) "
			+ " select ?1,cpa.sklepId,cpa.asId,copy.kontrId, ?2 from CennikPodstAsortNarzDost copy,CennikPodstAsort cpa "
			+ " where cpa.cennikPodstId =?1 "
			+ " and cpa.sklepId IN (?4) and cpa.asId IN(?3) "
			+ " and copy.cennikPodstId = ?1 and copy.asId = ?5 "
			+ " and copy.sklepId = ?6 AND copy.uzId = ?2 "
			+ " and cpa.uzId = ?2 and cpa.Aktywny = 1 and cpa.BlokDostawcow = 1 "
			+ " AND NOT EXISTS (SELECT 1 FROM CennikPodstAsortNarzDost nd WHERE nd.cennikPodstId = ?1 AND nd.sklepId = cpa.sklepId AND nd.asId = cpa.asId "
			+ " AND nd.kontrId = copy.kontrId AND nd.uzId = ?2 ) ";
	
	/**
	 * Copies every supplier row that user ?3 holds in price list ?2 into the edit set of user ?1,
	 * but only for store and item pairs where user ?1 already has a CennikPodstAsort row, because
	 * the join requires cpa.uzId = ?1. The NOT EXISTS makes it repeatable: if user 7 already has
	 * supplier 30 for store 2, item 5, that source row yields nothing, so a second run inserts
	 * zero rows. The four constants below reuse this text and add one filter each.
	 */
	public static final String NSQL_TAKE_TO_EDIT_ALL="INSERT INTO CennikPodstAsortNarzDost(cennikPodstId,sklepId,asId,kontrId,uzId) "
			+ "SELECT copy.cennikPodstId,copy.sklepId,copy.asId,copy.kontrId,?1 FROM CennikPodstAsortNarzDost copy,CennikPodstAsort cpa WHERE "
			+ "cpa.cennikPodstId = copy.cennikPodstId AND cpa.sklepId = copy.sklepId AND cpa.asId = copy.asId AND copy.cennikPodstId = ?2 AND copy.uzid = ?3 AND cpa.uzId = ?1 "
			+ "AND NOT EXISTS (SELECT 1 FROM CennikPodstAsortNarzDost nd WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.asId = copy.asId "
			+ "AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 ) ";
	
	/**
	 * Same copy, limited to item rows of user ?1 whose Aktywny is NULL; rows holding 0 or 1 there
	 * are left out.
	 */
	public static final String NSQL_TAKE_TO_EDIT_NOT_CONNECTED="INSERT INTO CennikPodstAsortNarzDost(cennikPodstId,sklepId,asId,kontrId,uzId) "
			+ "SELECT copy.cennikPodstId,copy.sklepId,copy.asId,copy.kontrId,?1 FROM CennikPodstAsortNarzDost copy,CennikPodstAsort cpa WHERE "
			+ "cpa.cennikPodstId = copy.cennikPodstId AND cpa.sklepId = copy.sklepId AND cpa.asId = copy.asId AND copy.cennikPodstId = ?2 AND copy.uzid = ?3 AND cpa.uzId = ?1 "
			+ "AND NOT EXISTS (SELECT 1 FROM CennikPodstAsortNarzDost nd WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.asId = copy.asId "
			+ "AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 )  AND cpa.aktywny IS NULL ";
	
	/**
	 * Same copy, limited to items listed in ?5 and stores listed in ?4.
	 */
	public static final String NSQL_TAKE_TO_EDIT_SELECTED_SKLEP_AND_ASORT="INSERT INTO CennikPodstAsortNarzDost(cennikPodstId,sklepId,asId,kontrId,uzId) "
			+ "SELECT copy.cennikPodstId,copy.sklepId,copy.asId,copy.kontrId,?1 FROM CennikPodstAsortNarzDost copy,CennikPodstAsort cpa WHERE "
			+ "cpa.cennikPodstId = copy.cennikPodstId AND cpa.sklepId = copy.sklepId AND cpa.asId = copy.asId AND copy.cennikPodstId = ?2 AND copy.uzid = ?3 AND cpa.uzId = ?1 "
			+ "AND NOT EXISTS (SELECT 1 FROM CennikPodstAsortNarzDost nd WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.asId = copy.asId "
			+ "AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 )  AND cpa.asId IN(?5) AND cpa.sklepID IN(?4) ";
	
	/**
	 * Same copy, limited to the stores listed in ?4.
	 */
	public static final String NSQL_TAKE_TO_EDIT_SELECTED_SKLEP="INSERT INTO CennikPodstAsortNarzDost(cennikPodstId,sklepId,asId,kontrId,uzId) "
			+ "SELECT copy.cennikPodstId,copy.sklepId,copy.asId,copy.kontrId,?1 FROM CennikPodstAsortNarzDost copy,CennikPodstAsort cpa WHERE "
			+ "cpa.cennikPodstId = copy.cennikPodstId AND cpa.sklepId = copy.sklepId AND cpa.asId = copy.asId AND copy.cennikPodstId = ?2 AND copy.uzid = ?3 AND cpa.uzId = ?1 "
			+ "AND NOT EXISTS (SELECT 1 FROM CennikPodstAsortNarzDost nd WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.asId = copy.asId "
			+ "AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 )  AND cpa.sklepId IN(?4) ";
	
	/**
	 * Same copy, limited to items; here ?4 holds item ids, while in the store variants ?4 holds
	 * store ids.
	 */
	public static final String NSQL_TAKE_TO_EDIT_SELECTED_ASORT="INSERT INTO CennikPodstAsortNarzDost(cennikPodstId,sklepId,asId,kontrId,uzId) "
			+ "SELECT copy.cennikPodstId,copy.sklepId,copy.asId,copy.kontrId,?1 FROM CennikPodstAsortNarzDost copy,CennikPodstAsort cpa WHERE "
			+ "cpa.cennikPodstId = copy.cennikPodstId AND cpa.sklepId = copy.sklepId AND cpa.asId = copy.asId AND copy.cennikPodstId = ?2 AND copy.uzid = ?3 AND cpa.uzId = ?1 "
			+ "AND NOT EXISTS (SELECT 1 FROM CennikPodstAsortNarzDost nd WHERE nd.cennikPodstId = copy.cennikPodstId AND nd.sklepId = copy.sklepId AND nd.asId = copy.asId "
			+ "AND nd.kontrId = copy.kontrId AND nd.uzId = ?1 )  AND cpa.asId IN(?4) ";
	
	
	
	/**
	 * Five-part key; its sklepId, asId, kontrId and uzId are the same columns the four read-only
	 * links below join on.
	 */
	private TCennikPodstAsortNarzDostPK primaryKey;
	private TSklep sklep;
	private TAsort asort;
	private TKontrahent dostawca;
	private TUzytkownik uzytkownik;
	private Short akcja;

	/**
	 * Embedded id, so JPA decides whether two rows are the same by the key's equals over all five
	 * ids.
	 */
	@EmbeddedId
	public TCennikPodstAsortNarzDostPK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(TCennikPodstAsortNarzDostPK pk) {
		this.primaryKey = pk;
	}

	/**
	 * Read-only link: insertable and updatable are false, so JPA writes sklepId only through the
	 * primary key, and assigning a different TSklep here does not change the table. The join
	 * matches sklepId against the store's kontrId column, and the ALabels entries attach caption
	 * text to the store's nazwa and nrSklepu properties.
	 */
	@ManyToOne
	@JoinColumn(name = "sklepId", referencedColumnName = "kontrId", nullable = false, insertable = false, updatable = false)
	@ALabels(labels = {
			@ALabel(propId = "nazwa", formFieldLabel = "Sklep"),
			@ALabel(propId = "nrSklepu", formFieldLabel = "Nr sklepu", viewColumnLabel = "NR", viewColumnTooltip = "Numer sklepu") })
	public TSklep getSklep() {
		return sklep;
	}

	public void setSklep(TSklep sklep) {
		this.sklep = sklep;
	}

	@ManyToOne
	@JoinColumn(name = "asId", referencedColumnName = "asId", nullable = false, insertable = false, updatable = false)
	@ALabels(labels = { @ALabel(propId = "nazwa", formFieldLabel = "Towar") })
	public TAsort getAsort() {
		return asort;
	}

	public void setAsort(TAsort asort) {
		this.asort = asort;
	}

	/**
	 * Supplier link, read-only like the others; kontrId is both part of the key and the join to
	 * TKontrahent, so swapping the supplier means a different primary key.
	 */
	@ManyToOne
	@JoinColumn(name = "kontrId", referencedColumnName = "kontrId", nullable = false, insertable = false, updatable = false)
	@ALabels(labels = {
			@ALabel(propId = "nazwa", formFieldLabel = "Sklep"),
			@ALabel(propId = "miasto", formFieldLabel = "Miasto", viewColumnLabel = "Miasto")  })
	public TKontrahent getDostawca() {
		return dostawca;
	}

	public void setDostawca(TKontrahent dostawca) {
		this.dostawca = dostawca;
	}

	/**
	 * uzId in the key keeps each user's copy of the same supplier assignment apart; these per-user
	 * copies are what the queries above fill.
	 */
	@ManyToOne
	@JoinColumn(name = "uzId", referencedColumnName = "uzId", nullable = false, insertable = false, updatable = false)
	public TUzytkownik getUzytkownik() {
		return uzytkownik;
	}

	public void setUzytkownik(TUzytkownik uzytkownik) {
		this.uzytkownik = uzytkownik;
	}

	public Short getAkcja() {
		return akcja;
	}

	public void setAkcja(Short akcja) {
		this.akcja = akcja;
	}

	/**
	 * Not persisted: converts the stored akcja code through the inherited getEnumValue against all
	 * TDostawcaTabAction constants, and the Short stays the only stored form.
	 */
	@Transient
	public TDostawcaTabAction getAkcjaAsEnum() {
		return getEnumValue(TDostawcaTabAction.values(), getAkcja());
	}

	/**
	 * Stores the constant's getValue() code; a null argument throws NullPointerException rather
	 * than clearing akcja, so use setAkcja(null) for that.
	 */
	public void setAkcjaAsEnum(TDostawcaTabAction enumValue) {
		setAkcja(enumValue.getValue());
	}


}
