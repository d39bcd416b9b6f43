/*
 * Maps one row of a price-list view per assortment, shop and price list, and holds the native SQL
 * used to take such rows for editing and to check whether others hold them. Each row has working
 * columns and matching Poprz columns. The TAKE_TO_EDIT updates stamp a user on a row and copy the
 * Poprz values into the working columns. The Odp accessors then show the working values to the
 * user who took the row and the Poprz values to everyone else. Most flag getters also return null
 * while the row's Odp assignment flag is null or NIE.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.ATreeStructure;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TNarzCenaOtwartaAsort;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TStatusZam;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TTypRekord;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.ui.TApplication;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * The tree annotation links each row to its parent through the assortment's parent id. Root rows
 * are those whose assortment has no TAsortParent entry, or whose parent entry matches the second
 * exists clause.
 */
@Entity
@Table(name = "CENNIKPODSTASORTVIEW")
@ATreeStructure(parentIdProperty = "asort.parent.parentAsId",
joinPropertyId  = "primaryKey.asId",
rootIdsFilterClause = " not exists( select p.id from TAsortParent p where p.id = this.primaryKey.asId)"
        + " or exists (select tpa.parentAsId from TAsortParent tpa where tpa.id = this.primaryKey.asId and"
        + " CAST(tpa.parentAsId varchar(20))='')")
public class TCennikPodstAsort extends TEntity {

    private static final long serialVersionUID = -6827725346609567418L;

    
    // p 1 - userId
    public static final String NSQL_NOT_TAKEN_PART = "AND CennikPodstAsort.UzId IS NULL "
            + "AND NOT   "
            + "EXISTS "
            + "(SELECT 1 "
            + "from CennikPodstTow ct,Towar t  "
            + "WHERE ct.towId = t.towId AND t.asId =CennikPodstAsort.AsId AND  "
            + "ct.sklepId = CennikPodstAsort.sklepId and ct.cennikPodstId = CennikPodstAsort.cennikPodstId  "
            + "AND ct.UzId<> ?1) ";
    
    /**
     * Takes every eligible row of price list ?4 for user ?1, stamping UzId and przejData and
     * copying each Poprz column into its working column. A row is eligible only if the join finds
     * type 2 entries for it in CennikUprAsort (user ?2) and CennikUprSklep (user ?3).
     * NSQL_NOT_TAKEN_PART also requires the row to be untaken and no CennikPodstTow row of a Towar
     * in this assortment, shop and price list to be held by a user other than ?1.
     */
    public static final String NSQL_TAKE_TO_EDIT_ALL = ("Update CennikPodstAsort SET "
            + "CennikPodstAsort.UzId = ?1, "
            + "CennikPodstAsort.przejData = CURRENT_TIMESTAMP, "
            + "CennikPodstAsort.BlokDostawcow = CennikPodstAsort.PoprzBlokDostawcow, "
            + "CennikPodstAsort.BlokCenyZak = CennikPodstAsort.PoprzBlokCenyZak, "
            + "CennikPodstAsort.BlokCenSp = CennikPodstAsort.PoprzBlokCenSp, "
            + "CennikPodstAsort.BlokZmian = CennikPodstAsort.PoprzBlokZmian, "
            + "CennikPodstAsort.NarzCenaOtwarta = CennikPodstAsort.PoprzNarzCenaOtwarta, "
            + "CennikPodstAsort.StatusZam = CennikPodstAsort.PoprzStatusZam, "
            + "CennikPodstAsort.DoKiedyPrzyjecie = CennikPodstAsort.PoprzDoKiedyPrzyjecie, "
            + "CennikPodstAsort.Aktywny = CennikPodstAsort.PoprzAktywny FROM CennikUprAsort cua,CennikUprSklep cus"
            + " WHERE cus.SklepId = CennikPodstAsort.SklepId AND "
            + "cua.AsId = CennikPodstAsort.AsId AND "
            + "cus.Typ = 2 AND cua.Typ = 2 AND "
            + "cua.UzId = ?2 AND cus.UzId = ?3 "
            + NSQL_NOT_TAKEN_PART
            + "\r\n AND CennikPodstAsort.CennikPodstId =?4 ");
    
    /**
     * Same update as NSQL_TAKE_TO_EDIT_ALL, but limited to the shop ids bound to ?5.
     */
    public static final String NSQL_TAKE_TO_EDIT_FROM_SELECTED_SKLEP = ("Update CennikPodstAsort SET "
            + "CennikPodstAsort.UzId = ?1, "
            + "CennikPodstAsort.przejData = CURRENT_TIMESTAMP, "
            + "CennikPodstAsort.BlokDostawcow = CennikPodstAsort.PoprzBlokDostawcow, "
            + "CennikPodstAsort.BlokCenyZak = CennikPodstAsort.PoprzBlokCenyZak, "
            + "CennikPodstAsort.BlokCenSp = CennikPodstAsort.PoprzBlokCenSp, "
            + "CennikPodstAsort.BlokZmian = CennikPodstAsort.PoprzBlokZmian, "
            + "CennikPodstAsort.NarzCenaOtwarta = CennikPodstAsort.PoprzNarzCenaOtwarta, "
            + "CennikPodstAsort.StatusZam = CennikPodstAsort.PoprzStatusZam, "
            + "CennikPodstAsort.DoKiedyPrzyjecie = CennikPodstAsort.PoprzDoKiedyPrzyjecie, "
            + "CennikPodstAsort.Aktywny = CennikPodstAsort.PoprzAktywny FROM CennikUprAsort cua,CennikUprSklep cus"
            + " WHERE cus.SklepId = CennikPodstAsort.SklepId AND "
            + "cua.AsId = CennikPodstAsort.AsId AND "
            + "cus.Typ = 2 AND cua.Typ = 2 AND "
            + "cua.UzId = ?2 AND cus.UzId = ?3 "
            + NSQL_NOT_TAKEN_PART
            + "\r\n AND CennikPodstAsort.CennikPodstId =?4 "
            + " AND CennikPodstAsort.SklepId IN (?5) ");
    
    /**
     * Same update as NSQL_TAKE_TO_EDIT_ALL, limited to shop ids ?5 and assortment ids ?6, so six
     * parameters must be bound.
     */
    public static final String NSQL_TAKE_TO_EDIT_FROM_SELECTED_ASORT_AND_SKLEP = ("Update CennikPodstAsort SET "
            + "CennikPodstAsort.UzId = ?1, "
            + "CennikPodstAsort.przejData = CURRENT_TIMESTAMP, "
            + "CennikPodstAsort.BlokDostawcow = CennikPodstAsort.PoprzBlokDostawcow, "
            + "CennikPodstAsort.BlokCenyZak = CennikPodstAsort.PoprzBlokCenyZak, "
            + "CennikPodstAsort.BlokCenSp = CennikPodstAsort.PoprzBlokCenSp, "
            + "CennikPodstAsort.BlokZmian = CennikPodstAsort.PoprzBlokZmian, "
            + "CennikPodstAsort.NarzCenaOtwarta = CennikPodstAsort.PoprzNarzCenaOtwarta, "
            + "CennikPodstAsort.StatusZam = CennikPodstAsort.PoprzStatusZam, "
            + "CennikPodstAsort.DoKiedyPrzyjecie = CennikPodstAsort.PoprzDoKiedyPrzyjecie, "
            + "CennikPodstAsort.Aktywny = CennikPodstAsort.PoprzAktywny FROM CennikUprAsort cua,CennikUprSklep cus"
            + " WHERE cus.SklepId = CennikPodstAsort.SklepId AND "
            + "cua.AsId = CennikPodstAsort.AsId AND "
            + "cus.Typ = 2 AND cua.Typ = 2 AND "
            + "cua.UzId = ?2 AND cus.UzId = ?3 "
            + NSQL_NOT_TAKEN_PART
            + "\r\n AND CennikPodstAsort.CennikPodstId =?4 "
            + " AND CennikPodstAsort.SklepId IN (?5) AND CennikPodstAsort.AsId IN (?6) ");
    
    /**
     * Same update as NSQL_TAKE_TO_EDIT_ALL, limited to assortment ids bound to ?5 (not ?6 as in
     * the shop-and-assortment variant).
     */
    public static final String NSQL_TAKE_TO_EDIT_FROM_SELECTED_ASORT = ("Update CennikPodstAsort SET "
            + "CennikPodstAsort.UzId = ?1, "
            + "CennikPodstAsort.przejData = CURRENT_TIMESTAMP, "
            + "CennikPodstAsort.BlokDostawcow = CennikPodstAsort.PoprzBlokDostawcow, "
            + "CennikPodstAsort.BlokCenyZak = CennikPodstAsort.PoprzBlokCenyZak, "
            + "CennikPodstAsort.BlokCenSp = CennikPodstAsort.PoprzBlokCenSp, "
            + "CennikPodstAsort.BlokZmian = CennikPodstAsort.PoprzBlokZmian, "
            + "CennikPodstAsort.NarzCenaOtwarta = CennikPodstAsort.PoprzNarzCenaOtwarta, "
            + "CennikPodstAsort.StatusZam = CennikPodstAsort.PoprzStatusZam, "
            + "CennikPodstAsort.DoKiedyPrzyjecie = CennikPodstAsort.PoprzDoKiedyPrzyjecie, "
            + "CennikPodstAsort.Aktywny = CennikPodstAsort.PoprzAktywny FROM CennikUprAsort cua,CennikUprSklep cus"
            + " WHERE cus.SklepId = CennikPodstAsort.SklepId AND "
            + "cua.AsId = CennikPodstAsort.AsId AND "
            + "cus.Typ = 2 AND cua.Typ = 2 AND "
            + "cua.UzId = ?2 AND cus.UzId = ?3 "
            + NSQL_NOT_TAKEN_PART
            + "\r\n AND CennikPodstAsort.CennikPodstId =?4 "
            + " AND CennikPodstAsort.AsId IN(?5) ");
    
    /**
     * Same update as NSQL_TAKE_TO_EDIT_ALL, limited to rows whose Aktywny column is null.
     */
    public static final String NSQL_TAKE_TO_EDIT_NOT_CONNECTED = ("Update CennikPodstAsort SET "
            + "CennikPodstAsort.UzId = ?1, "
            + "CennikPodstAsort.przejData = CURRENT_TIMESTAMP, "
            + "CennikPodstAsort.BlokDostawcow = CennikPodstAsort.PoprzBlokDostawcow, "
            + "CennikPodstAsort.BlokCenyZak = CennikPodstAsort.PoprzBlokCenyZak, "
            + "CennikPodstAsort.BlokCenSp = CennikPodstAsort.PoprzBlokCenSp, "
            + "CennikPodstAsort.BlokZmian = CennikPodstAsort.PoprzBlokZmian, "
            + "CennikPodstAsort.NarzCenaOtwarta = CennikPodstAsort.PoprzNarzCenaOtwarta, "
            + "CennikPodstAsort.StatusZam = CennikPodstAsort.PoprzStatusZam, "
            + "CennikPodstAsort.DoKiedyPrzyjecie = CennikPodstAsort.PoprzDoKiedyPrzyjecie, "
            + "CennikPodstAsort.Aktywny = CennikPodstAsort.PoprzAktywny FROM CennikUprAsort cua,CennikUprSklep cus"
            + " WHERE cus.SklepId = CennikPodstAsort.SklepId AND "
            + "cua.AsId = CennikPodstAsort.AsId AND "
            + "cus.Typ = 2 AND cua.Typ = 2 AND "
            + "cua.UzId = ?2 AND cus.UzId = ?3 "
            + NSQL_NOT_TAKEN_PART
            + "\r\n AND CennikPodstAsort.CennikPodstId =?4 "
            + " AND CennikPodstAsort.Aktywny IS NULL ");
    
    /**
     * Template that yields 1 when some row of price list ?1, picked by the ?id IN (?2) filter, is
     * either held by a user other than ?3 or has a CennikPodstTow row of its assortment held by
     * another user, and yields 0 otherwise. ?id is text that the constants below replace before
     * use, so this template is never run as it stands. ?3 appears twice and both occurrences must
     * get the same user id.
     */
    public static final String NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS = ("SELECT CASE WHEN EXISTS("
            + " SELECT 1 FROM CennikPodstAsort WHERE cennikPodstId = ?1 AND ?id IN (?2)  "
            + "AND (("
            + "uzId IS NOT NULL AND uzId <> ?3)  " +
                    " " +
                "OR    "
            + "EXISTS (SELECT 1 from CennikPodstTow ct,Towar t  "
            + "WHERE ct.towId = t.towId AND t.asId =CennikPodstAsort.AsId AND  "
            + "ct.sklepId = CennikPodstAsort.sklepId and ct.cennikPodstId = CennikPodstAsort.cennikPodstId  "
            + "AND ct.UzId<> ?3))"
            + ") THEN 1 ELSE 0 END");
    /**
     * Becomes "asId IN (?2)", so ?2 carries the assortment ids.
     */
    public static final String NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_ASORT = NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS.replace("?id", "asId");
    /**
     * Becomes "sklepId IN (?2)", so ?2 carries the shop ids.
     */
    public static final String NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_SKLEP = NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS.replace("?id", "sklepId");
    /**
     * Becomes "sklepId IN(?4) AND asId IN (?2)": shop ids go to ?4, assortment ids to ?2, and the
     * user stays ?3.
     */
    public static final String NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_ASORT_AND_SKLEP = NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS.replace(
            "?id", " sklepId IN(?4) AND asId  ");
    /**
     * The filter becomes "1 IN (1)", which matches every row of the price list. ?2 is replaced
     * before ?3 is renamed to ?2; reversing the order would turn the user parameter into the
     * constant 1. The result takes only ?1 (price list) and ?2 (user).
     */
    public static final String NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_ALL = NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS.replace("?id", "1").
            replace("?2", "1").
            replace("?3", "?2");
    /**
     * As in the ALL variant, the filter becomes "aktywny IS NULL AND 1 IN (1)", with ?1 the price
     * list and ?2 the user.
     */
    public static final String NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_NOT_CONNECTED = NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS.replace(
            "?id", " aktywny IS NULL AND 1 ").replace("?2", "1").
            replace("?3", "?2");

    /**
     * Composite key of asId, sklepId and cennikPodstId, as the fields set in getParentPK show.
     */
    TCennikPodstAsortPK primaryKey;
    TSklep sklep;
    TAsort asort;
    /**
     * The Poprz fields hold the values shown to users who have not taken the row, and the
     * TAKE_TO_EDIT updates copy them into the working fields.
     */
    private Short poprzBlokDostawcow;
    private Short poprzBlokCenyZak;
    private Short poprzBlokCenSp;
    private Short poprzBlokZmian;
    private Short poprzNarzCenaOtwarta;
    private Short poprzAktywny;
    private TUzytkownik uzytkownik;
    private Date przejData;
    private Long asId;
    /**
     * Working flags start at 0 so a new instance has a defined value, and most of their setters
     * ignore null so that value is kept.
     */
    private Short blokDostawcow = 0;
    private Short blokCenyZak = 0;
    private Short blokCenSp = 0;
    private Short blokZmian = 0;
    private Short narzCenaOtwarta = 0;
    /**
     * The working assignment flag; its Odp view gates most other getters through aktywnyNullOrNie.
     */
    private Short aktywny;
    /**
     * Cached value of countStatus; getStatus overwrites it on each read.
     */
    private Short status;
    private Short sklepAktywny;
    private Short statusZam;
    private Date doKiedyPrzyjecie;
    private Short poprzStatusZam;
    private Date poprzDoKiedyPrzyjecie;

    /**
     * Read-only copy of the key's asId column, so the same column can also back the asort join.
     */
    @Column(name = "asId", nullable = false, insertable = false, updatable = false)
    public Long getAsId() {
        return asId;
    }

    public void setAsId(Long asId) {
        this.asId = asId;
    }

    /**
     * Returns null while the row is unassigned for the viewer, so the flag reads as blank rather
     * than as 0.
     */
    public Short getBlokDostawcow() {
        if (aktywnyNullOrNie()) {
            return null;
        }
        return blokDostawcow;
    }

    /**
     * A null value is ignored and the current flag is kept.
     */
    public void setBlokDostawcow(Short value) {
        if (value == null) {
            return;
        }
        this.blokDostawcow = value;
    }

    /**
     * Converts the working flag with getEnumValue from the base class; an unassigned row gives
     * null rather than a TBoolean.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.blokDostawcow")
    @ALabel(formFieldLabel = "Blok. dost.", viewColumnLabel = "D", viewColumnTooltip = "Blokada listy dostawców")
    public TBoolean getBlokDostawcowAsBoolean() {
        if (getBlokDostawcow() == null) {
            return null;
        }
        return getEnumValue(TBoolean.values(), getBlokDostawcow());
    }

    public void setBlokDostawcowAsBoolean(TBoolean value) {
        if (value == null) {
            return;
        }
        setBlokDostawcow(value.getValue());
    }

    public Short getBlokCenyZak() {
        if (aktywnyNullOrNie()) {
            return null;
        }
        return blokCenyZak;
    }

    /**
     * Unlike the other working-flag setters, this one stores null as given.
     */
    public void setBlokCenyZak(Short blokCenyZak) {
        this.blokCenyZak = blokCenyZak;
    }

    @Transient
    @ALabel(formFieldLabel = "Blok ceny zak.", viewColumnLabel = "Z", viewColumnTooltip = "Blokada ceny zakupu")
    @AJpql(propertyFilterExpression = "???.blokCenyZak")
    public TBoolean getBlokCenyZakAsBoolean() {
        if (getBlokCenyZak() == null) {
            return null;
        }
        return getEnumValue(TBoolean.values(), getBlokCenyZak());
    }

    public void setBlokCenyZakAsBoolean(TBoolean value) {
        if (value == null) {
            return;
        }
        setBlokCenyZak(value.getValue());
    }

    public Short getBlokCenSp() {
        if (aktywnyNullOrNie()) {
            return null;
        }
        return blokCenSp;
    }

    public void setBlokCenSp(Short value) {
        if (value == null) {
            return;
        }
        this.blokCenSp = value;
    }

    @Transient
    @ALabel(formFieldLabel = "Blok ceny sprz.", viewColumnLabel = "S", viewColumnTooltip = "Blokada cen sprzedaży")
    @AJpql(propertyFilterExpression = "???.blokCenSp")
    public TBoolean getBlokCenSpAsBoolean() {
        if (getBlokCenSp() == null) {
            return null;
        }
        return getEnumValue(TBoolean.values(), getBlokCenSp());
    }

    public void setBlokCenSpAsBoolean(TBoolean value) {
        if (value == null) {
            return;
        }
        setBlokCenSp(value.getValue());
    }

    public Short getBlokZmian() {
        if (aktywnyNullOrNie()) {
            return null;
        }
        return blokZmian;
    }

    public void setBlokZmian(Short value) {
        if (value == null) {
            return;
        }
        this.blokZmian = value;
    }

    @Transient
    @ALabel(formFieldLabel = "Blok zmian w karcie towaru", viewColumnLabel = "I", viewColumnTooltip = "Blokada innych zmian")
    @AJpql(propertyFilterExpression = "???.blokZmian")
    public TBoolean getBlokZmianAsBoolean() {
        if (getBlokZmian() == null) {
            return null;
        }
        return getEnumValue(TBoolean.values(), getBlokZmian());
    }

    public void setBlokZmianAsBoolean(TBoolean value) {
        if (value == null) {
            return;
        }
        setBlokZmian(value.getValue());
    }

    /**
     * Like the other flag getters, returns null while aktywnyNullOrNie is true, even if a value is
     * stored.
     */
    public Short getNarzCenaOtwarta() {
        if (aktywnyNullOrNie()) {
            return null;
        }
        return narzCenaOtwarta;
    }

    public void setNarzCenaOtwarta(Short value) {
        if (value == null) {
            return;
        }
        this.narzCenaOtwarta = value;
    }

    /**
     * Null, which also covers an unassigned row, is shown as CENA_NIEUSTALONA rather than left
     * blank.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.narzCenaOtwarta")
    @ALabel(formFieldLabel = "Narzucona Cena sprzedazy otwarta", viewColumnLabel = "PS", viewColumnTooltip = "Przy sprzedaży: N - nieustalona, O - cena otwarta, Z - cena zamknięta, R - rabat tylko z karty")
    public TNarzCenaOtwartaAsort getNarzCenaOtwartaAsEnum() {
        if(getNarzCenaOtwarta()==null){
            return TNarzCenaOtwartaAsort.CENA_NIEUSTALONA;
        }else{
            return getEnumValue(TNarzCenaOtwartaAsort.values(), getNarzCenaOtwarta());
        }
    }

    public void setNarzCenaOtwartaAsEnum(TNarzCenaOtwartaAsort value) {
        if (value == null) {
            return;
        }
        setNarzCenaOtwarta(value.getValue());
    }

    public Short getAktywny() {
        return aktywny;
    }

    public void setAktywny(Short value) {
        this.aktywny = value;
    }

    /**
     * Reads the raw working column with no ownership or null handling, unlike getAktywnyOdp.
     */
    @Transient
    @ALabel(formFieldLabel = "Przydzielony", viewColumnLabel = "P", viewColumnTooltip = "Czy asortyment przydzielony do sklepu")
    @AJpql(propertyFilterExpression = "???.aktywny")
    public TBoolean getAktywnyAsBoolean() {
        return getEnumValue(TBoolean.values(), getAktywny());
    }

    /**
     * Null is stored as NIE, so this setter always writes a value.
     */
    public void setAktywnyAsBoolean(TBoolean value) {
        if (value == null) {
            value = TBoolean.NIE;
        }
        setAktywny(value.getValue());
    }

    @EmbeddedId
    public TCennikPodstAsortPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TCennikPodstAsortPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * The join reuses the asId key column and is not insertable or updatable, so the assortment is
     * changed only through the key.
     */
    @ManyToOne()
    @JoinColumn(name = "asId", referencedColumnName = "asId", nullable = false, insertable = false, updatable = false)
    @ALabels(labels = {
        @ALabel(propId = "nazwa", formFieldLabel = "Asortyment")})
    public TAsort getAsort() {
        return asort;
    }

    public void setAsort(TAsort asort) {
        this.asort = asort;
    }

    /**
     * sklepId joins to the shop's kontrId and, like asort, is read-only here.
     */
    @ManyToOne()
    @JoinColumn(name = "sklepId", referencedColumnName = "kontrId", nullable = false, insertable = false, updatable = false)
    @ALabels(labels = {
        @ALabel(propId = "nazwa", formFieldLabel = "Sklep"),
        @ALabel(propId = "nrSklepu", formFieldLabel = "Nr sklepu", viewColumnLabel = "NR", viewColumnTooltip = "Numer sklepu")})
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    /**
     * Returns null when no property provider is set, when the row is unassigned, or when the
     * supplier block reads NIE. Otherwise it reads "narzDostawcy" from the provider for this row's
     * key. Because getBlokDostawcowOdp maps null to NIE, a missing block value also yields null.
     */
    @Transient
    @ALabel(formFieldLabel = "Narzucona lista dostawcow", viewColumnLabel = "Narz. dostawcy", viewColumnTooltip = "Narzucona lista dostawców")
    public String getNarzDostawcy() {
        if (getPropertyProvider() == null) {
            return null;
        }
        if (aktywnyNullOrNie()) {
            return null;
        }
        if (this.getBlokDostawcowOdp() == null) {
            return null;
        }
        if (this.getBlokDostawcowOdp().equals(TBoolean.NIE)) {
            return null;
        }
        return (String) getPropertyProvider().getPropertyValue(getPK(), "narzDostawcy");
    }

    /**
     * Builds the key of the same shop and price-list row for the parent assortment, e.g. asId 17
     * with parent 5 gives (5, same sklepId, same cennikPodstId). Returns null for a top-level
     * assortment. Requires asort and primaryKey to be loaded.
     */
    @Override
    @Transient
    public Object getParentPK() {
        if (getAsort().getParentPK() == null) {
            return null;
        }
        TCennikPodstAsortPK pk = new TCennikPodstAsortPK();
        pk.setAsId((Long) getAsort().getParentPK());
        pk.setSklepId(getPrimaryKey().getSklepId());
        pk.setCennikPodstId(getPrimaryKey().getCennikPodstId());
        return pk;
    }

    /**
     * Previous supplier-block value, read by getBlokDostawcowOdp for users who do not hold the
     * row.
     */
    @Basic
    public Short getPoprzBlokDostawcow() {
        return poprzBlokDostawcow;
    }

    public void setPoprzBlokDostawcow(Short poprzBlokDostawcow) {
        this.poprzBlokDostawcow = poprzBlokDostawcow;
    }

    @Basic
    public Short getPoprzBlokCenyZak() {
        return poprzBlokCenyZak;
    }

    public void setPoprzBlokCenyZak(Short poprzBlokCenyZak) {
        this.poprzBlokCenyZak = poprzBlokCenyZak;
    }

    @Basic
    public Short getPoprzBlokZmian() {
        return poprzBlokZmian;
    }

    public void setPoprzBlokZmian(Short poprzBlokZmian) {
        this.poprzBlokZmian = poprzBlokZmian;
    }

    @Basic
    public Short getPoprzNarzCenaOtwarta() {
        return poprzNarzCenaOtwarta;
    }

    public void setPoprzNarzCenaOtwarta(Short poprzNarzCenaOtwarta) {
        this.poprzNarzCenaOtwarta = poprzNarzCenaOtwarta;
    }

    @Basic
    public Short getPoprzAktywny() {
        return poprzAktywny;
    }

    public void setPoprzAktywny(Short poprzAktywny) {
        this.poprzAktywny = poprzAktywny;
    }

    /**
     * The user who took the row; null means nobody holds it, which countStatus and owner rely on.
     */
    @ASimpleLookup
    @ALabels(labels = {
        @ALabel(propId = "nazwisko", formFieldLabel = "Kto przejął", viewColumnLabel = "Kto przejął", viewColumnTooltip = "Nazwisko osoby która przejęła rekord do edycji")})
    @JoinColumn(name = "uzId", referencedColumnName = "uzId", insertable = false, updatable = false)
    public TUzytkownik getUzytkownik() {
        return uzytkownik;
    }

    public void setUzytkownik(TUzytkownik uzytkownik) {
        this.uzytkownik = uzytkownik;
    }

    @Basic
    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(formFieldLabel = "Data przejęcia", viewColumnLabel = "Data przejęcia", viewColumnTooltip = "Data przejęcia rekordu do edycji", dbColumnName = "przejData")
    public Date getPrzejData() {
        return przejData;
    }

    public void setPrzejData(Date przejData) {
        this.przejData = przejData;
    }

    @Basic
    public Short getPoprzBlokCenSp() {
        return poprzBlokCenSp;
    }

    public void setPoprzBlokCenSp(Short poprzBlokCenSp) {
        this.poprzBlokCenSp = poprzBlokCenSp;
    }

    /**
     * The holder sees the working value (null when unassigned), and others see the Poprz value.
     * asTBoolean turns a missing value into NIE, so this getter never returns null.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.blokDostawcow")
    @ALabel(formFieldLabel = "Blok. dost.", viewColumnLabel = "D", viewColumnTooltip = "Blokada listy dostawców", dbColumnName = "blokDostawcow")
    public TBoolean getBlokDostawcowOdp() {
        Short value = owner() ? getBlokDostawcow() : getPoprzBlokDostawcow();
        return asTBoolean(value);
    }

    /**
     * Null is ignored. Any other value goes to the working column whoever holds the row, and the
     * working setter drops a null short value.
     */
    public void setBlokDostawcowOdp(TBoolean value) {
        if (value == null) {
            return;
        }
        setBlokDostawcowAsBoolean(value);
    }

    @Transient
    @ALabel(formFieldLabel = "Blok ceny zak.", viewColumnLabel = "Z", viewColumnTooltip = "Blokada ceny zakupu", dbColumnName = "blokCenyZak")
    @AJpql(propertyFilterExpression = "???.blokCenyZak")
    public TBoolean getBlokCenyZakOdp() {
        Short value = owner() ? getBlokCenyZak() : getPoprzBlokCenyZak();
        return asTBoolean(value);
    }

    public void setBlokCenyZakOdp(TBoolean value) {
        if (value == null) {
            return;
        }
        setBlokCenyZakAsBoolean(value);
    }

    @Transient
    @ALabel(formFieldLabel = "Blok zmian w karcie towaru", viewColumnLabel = "I", viewColumnTooltip = "Blokada innych zmian", dbColumnName = "blokZmian")
    @AJpql(propertyFilterExpression = "???.blokZmian")
    public TBoolean getBlokZmianOdp() {
        Short value = owner() ? getBlokZmian() : getPoprzBlokZmian();
        return asTBoolean(value);
    }

    public void setBlokZmianOdp(TBoolean value) {
        if (value == null) {
            return;
        }
        setBlokZmianAsBoolean(value);
    }

    /**
     * The holder sees the working value and others the Poprz value. When that value is missing,
     * the result is CENA_NIEUSTALONA only if getAktywnyOdp is TAK, and null otherwise. For the
     * holder of an unassigned row, getNarzCenaOtwarta returns null and the flag is not TAK, so the
     * result is null.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.narzCenaOtwarta")
    @ALabel(formFieldLabel = "Narzucona Cena sprzedazy otwarta", viewColumnLabel = "PS", viewColumnTooltip = "Przy sprzedaży: N - nieustalona, O - cena otwarta, Z - cena zamknięta, R - rabat tylko z karty", dbColumnName = "narzCenaOtwarta")
    public TNarzCenaOtwartaAsort getNarzCenaOtwartaOdp() {
        Short value = owner() ? getNarzCenaOtwarta() : getPoprzNarzCenaOtwarta();
        if(value!=null){
        return getEnumValue(TNarzCenaOtwartaAsort.values(), value);
        }else{
            if(getAktywnyOdp()==TBoolean.TAK){
                return TNarzCenaOtwartaAsort.CENA_NIEUSTALONA;
            }else{
                return null;
            }
        }
        
    }

    public void setNarzCenaOtwartaOdp(TNarzCenaOtwartaAsort value) {
        if (value == null) {
            return;
        }
        setNarzCenaOtwartaAsEnum(value);
    }

    /**
     * Unlike the other Odp getters, null stays null, which lets aktywnyNullOrNie tell an unset
     * assignment apart from a false one.
     */
    @Transient
    @ALabel(formFieldLabel = "Przydzielony", viewColumnLabel = "P", viewColumnTooltip = "Czy asortyment przydzielony do sklepu", dbColumnName = "aktywny")
    @AJpql(propertyFilterExpression = "???.aktywny")
    public TBoolean getAktywnyOdp() {
        Short value = owner() ? getAktywny() : getPoprzAktywny();
        if (value == null) {
            return null;
        }
        return asTBoolean(value);
    }

    /**
     * Null is ignored here, while setAktywnyAsBoolean itself would store NIE.
     */
    public void setAktywnyOdp(TBoolean value) {
        if (value == null) {
            return;
        }
        setAktywnyAsBoolean(value);
    }

    @Transient
    @ALabel(formFieldLabel = "Blok ceny sprz.", viewColumnLabel = "S", viewColumnTooltip = "Blokada cen sprzedaży", dbColumnName = "blokCenSp")
    @AJpql(propertyFilterExpression = "???.blokCenSp")
    public TBoolean getBlokCenSpOdp() {
        Short value = owner() ? getBlokCenSp() : getPoprzBlokCenSp();
        return asTBoolean(value);
    }

    /**
     * Shared by the boolean Odp getters: a missing value reads as NIE instead of null.
     */
    private TBoolean asTBoolean(Short value) {
        return value != null ? getEnumValue(TBoolean.values(), value) : TBoolean.NIE;
    }

    public void setBlokCenSpOdp(TBoolean value) {
        if (value == null) {
            return;
        }
        setBlokCenSpAsBoolean(value);
    }

    public Short getSklepAktywny() {
        return sklepAktywny;
    }

    public void setSklepAktywny(Short sklepAktywny) {
        this.sklepAktywny = sklepAktywny;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.sklepAktywny")
    @ALabel(formFieldLabel = "Aktywny", filterLabel = "Aktywny", viewColumnLabel = "A", viewColumnTooltip = "Sklep aktywny/usuniety", dbColumnName = "sklepAktywny")
    public TBoolean getSklepAktywnyAsBoolean() {
        return getEnumValue(TBoolean.values(), getSklepAktywny());
    }

    /**
     * Recomputes the status on every read and stores it, so the returned value always matches
     * countStatus and never a value loaded or set earlier.
     */
    public Short getStatus() {
        Short countStatus = countStatus();
        if (countStatus != status) {
            setStatus(countStatus);
        }
        return status;
    }

    /**
     * 0 means nobody holds the row, 1 that the current application user holds it, and 2 that
     * another user holds it.
     */
    @Transient
    private Short countStatus() {
        if (this.uzytkownik == null) {
            return 0;
        }
        if (owner()) {
            return 1;
        }

        return 2;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.status")
    @ALabel(formFieldLabel = "Status", viewColumnLabel = "Status", viewColumnTooltip = "Status rekordu", dbColumnName = "status")
    public TTypRekord getTypRekordAsEnum() {
        return getEnumValue(TTypRekord.values(), getStatus());
    }

    /**
     * True when the viewer's assignment flag is null or NIE. It calls getAktywnyOdp, so the answer
     * depends on who is viewing.
     */
    private boolean aktywnyNullOrNie() {
        return getAktywnyOdp() == null || TBoolean.NIE.equals(getAktywnyOdp());
    }

    /**
     * Compares the holder's uzId with the user id from the current TApplication. That lookup runs
     * only when uzytkownik is set, so any getter reaching it on a taken row needs a current
     * application.
     */
    private boolean owner() {
        return uzytkownik != null && uzytkownik.getUzId().equals(((TApplication) TApplication.getCurrent()).getUserInfo().getUserId());
    }

    @Basic
    public Short getStatusZam() {
        return statusZam;
    }

    public void setStatusZam(Short statusZam) {
        this.statusZam = statusZam;
    }
    
    /**
     * Decodes the working column only, without the ownership and assignment checks that
     * getStatusZamAsEnumOdp applies.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.statusZam")
    
    public TStatusZam getStatusZamAsEnum(){
        return TStatusZam.findByDbValuesForAsort(statusZam);
    }

    /**
     * Unlike the flag setters, null is stored and clears the column.
     */
    public void setStatusZamAsEnum(TStatusZam value) {
        if(value==null){
           this.setStatusZam(null);
        }else
        this.setStatusZam(value.getDbValue());
    }
   
    
    /**
     * Null for an unassigned row. Otherwise the holder's working value or the Poprz value is
     * decoded through findByDbValuesForAsort.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.statusZam")
    @ALabel(formFieldLabel = "Status do zamówień", filterLabel = "Status do zamówień", viewColumnLabel = "Status do zam.", viewColumnTooltip = "Status do zamówień do dostawców", dbColumnName = "statusZam")
    public TStatusZam getStatusZamAsEnumOdp() {
        if(aktywnyNullOrNie()){
            return null;
        }
        Short value = owner() ? getStatusZam() : getPoprzStatusZam();
        return TStatusZam.findByDbValuesForAsort(value);
    }

    public void setStatusZamAsEnumOdp(TStatusZam value) {
        setStatusZamAsEnum(value);
    }

    
    @Basic
    @Temporal(TemporalType.TIMESTAMP)
    public Date getDoKiedyPrzyjecie() {
        return doKiedyPrzyjecie;
    }

    public void setDoKiedyPrzyjecie(Date doKiedyPrzyjecie) {
        this.doKiedyPrzyjecie = doKiedyPrzyjecie;
    }
    
    /**
     * A date is shown only when the viewer's order status is CennikWyprzedaz. It then comes from
     * the working field for the holder and from the Poprz field for others; in every other case
     * the result is null.
     */
    @Transient
    @ALabel(formFieldLabel = "Do kiedy przyjęcie", filterLabel = "Do kiedy przyjęcie", viewColumnLabel = "Do kiedy przyjęcie", viewColumnTooltip = "Data, do której dozwolone jest przyjęcie dostawy przy wyprzedaży", dbColumnName = "doKiedyPrzyjecie")
    public Date getDoKiedyPrzyjecieOdp(){
        if(aktywnyNullOrNie()){
            return null;
        }
        if(getStatusZamAsEnumOdp()==null){
            return null;
        }
        switch(getStatusZamAsEnumOdp()){
            case CennikWyprzedaz:
                return owner() ? doKiedyPrzyjecie : poprzDoKiedyPrzyjecie;
            default:
                return null;      
        }
    }

    /**
     * Writes the working field directly, null included, whatever the status or holder.
     */
    public void setDoKiedyPrzyjecieOdp(Date doKiedyPrzyjecie) {
        this.doKiedyPrzyjecie = doKiedyPrzyjecie;
    }

    @Basic
    public Short getPoprzStatusZam() {
        return poprzStatusZam;
    }

    public void setPoprzStatusZam(Short poprzStatusZam) {
        this.poprzStatusZam = poprzStatusZam;
    }

    @Basic
    @Temporal(TemporalType.TIMESTAMP)
    public Date getPoprzDoKiedyPrzyjecie() {
        return poprzDoKiedyPrzyjecie;
    }

    public void setPoprzDoKiedyPrzyjecie(Date poprzDoKiedyPrzyjecie) {
        this.poprzDoKiedyPrzyjecie = poprzDoKiedyPrzyjecie;
    }
    
    
}
