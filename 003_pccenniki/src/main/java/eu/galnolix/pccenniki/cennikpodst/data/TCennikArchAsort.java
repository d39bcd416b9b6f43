/*
 * Maps one row of the CennikArchAsort view: the settings of one asort in one sklep under one
 * cennikPodst, held as current values, as poprz* copies, and with the user the row is taken over
 * by (uzytkownik). Most reads go through the *Odp properties, which pick the current value when
 * the signed-in user is that user (owner()) and the poprz* copy otherwise. Most current-value
 * getters return null unless the item is assigned as seen by this user (aktywnyNullOrNie over
 * getAktywnyOdp). Every *Odp setter writes only the current fields, whoever calls it. The
 * annotations feed JPA and the jpadb labels, filters and tree view, and the rows form a tree
 * through the asort's parent.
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
 * The tree links each row to its parent through asort.parent.parentAsId, matched against
 * primaryKey.asId. rootIdsFilterClause treats a row as a root when no TAsortParent entry exists
 * for its asId, or when its entry passes the cast comparison in the second clause.
 */
@Entity
@Table(name = "CennikArchAsortView")
@ATreeStructure(
        parentIdProperty = "asort.parent.parentAsId",
        joinPropertyId = "primaryKey.asId",
        rootIdsFilterClause = " not exists( select p.id from TAsortParent p where p.id = this.primaryKey.asId) or "
        + "exists (select tpa.parentAsId from TAsortParent tpa where tpa.id = this.primaryKey.asId and CAST(tpa.parentAsId varchar(20))='')")
public class TCennikArchAsort extends TEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Composite key of asId, sklepId and cennikPodstId; getParentPK copies the last two unchanged
     * into the parent's key.
     */
    TCennikPodstAsortPK primaryKey;

    /**
     * Both joins are read-only (insertable and updatable false), so assigning another sklep or
     * asort here never rewrites the stored key columns.
     */
    TSklep sklep;
    TAsort asort;

    /**
     * The poprz* fields are what any user other than the owner sees through the *Odp getters; in
     * this class only their plain setters write them.
     */
    private Short poprzBlokDostawcow;
    private Short poprzBlokCenyZak;
    private Short poprzBlokCenSp;
    private Short poprzBlokZmian;
    private Short poprzNarzCenaOtwarta;
    private Short poprzAktywny;
    /**
     * Set when the row is taken over; owner() compares its uzId with the signed-in user, and
     * countStatus derives the 0/1/2 status from it.
     */
    private TUzytkownik uzytkownik;
    private Date przejData;

    /**
     * Mirror of the key's asId column, mapped read-only, so JPA fills it on load and never writes
     * it.
     */
    private Long asId;
    /**
     * The current lock flags start at 0, so a new row has a value before any setter runs. The
     * null-ignoring setters keep that value from being cleared, except setBlokCenyZak, which
     * stores null.
     */
    private Short blokDostawcow = 0;
    private Short blokCenyZak = 0;
    private Short blokCenSp = 0;
    private Short blokZmian = 0;
    private Short narzCenaOtwarta = 0;
    /**
     * No default here, and getAktywny is never gated, which lets aktywnyNullOrNie read it through
     * getAktywnyOdp without looping back into itself.
     */
    private Short aktywny;
    /**
     * Cached take-over status; getStatus recomputes it on every read.
     */
    private Short status;
    private Short sklepAktywny;
    /**
     * statusZam and doKiedyPrzyjecie pair with poprzStatusZam and poprzDoKiedyPrzyjecie below, in
     * the same owner/non-owner way as the lock flags.
     */
    private Short statusZam;
    private Date doKiedyPrzyjecie;

    private Short poprzStatusZam;
    private Date poprzDoKiedyPrzyjecie;

    @Column(name = "asId", nullable = false, insertable = false, updatable = false)
    public Long getAsId() {
        return asId;
    }

    public void setAsId(Long asId) {
        this.asId = asId;
    }

    /**
     * Returns null, not the stored flag, while the item is unassigned as seen by this user. For
     * example, a non-owner whose poprzAktywny is null gets null even when blokDostawcow holds a
     * value.
     */
    public Short getBlokDostawcow() {
        if (aktywnyNullOrNie()) {
            return null;
        }
        return blokDostawcow;
    }

    /**
     * A null value is ignored, so the stored flag (default 0) stays as it was.
     */
    public void setBlokDostawcow(Short value) {
        if (value == null) {
            return;
        }
        this.blokDostawcow = value;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.blokDostawcow")
    @ALabel(formFieldLabel = "Blok. dost.", viewColumnLabel = "D", viewColumnTooltip = "Blokada listy dostawców")
    public TBoolean getBlokDostawcowAsBoolean() {
        // Null passes through, so an unassigned item shows an empty cell instead of a converted
        // flag.
        return getBlokDostawcow() == null ? null : TEntity.getEnumValue(TBoolean.values(),
                getBlokDostawcow());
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
     * Unlike its sibling setters, this one stores null as given.
     */
    public void setBlokCenyZak(Short blokCenyZak) {
        this.blokCenyZak = blokCenyZak;
    }

    @Transient
    @ALabel(formFieldLabel = "Blok ceny zak.", viewColumnLabel = "Z", viewColumnTooltip = "Blokada ceny zakupu")
    @AJpql(propertyFilterExpression = "???.blokCenyZak")
    public TBoolean getBlokCenyZakAsBoolean() {
        return getBlokCenyZak() == null ? null : TEntity.getEnumValue(TBoolean.values(), getBlokCenyZak());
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
        return getBlokCenSp() == null ? null : TEntity.getEnumValue(TBoolean.values(), getBlokCenSp());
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
    @ALabel(formFieldLabel = "Blok zmian w karcie towaru",
            viewColumnLabel = "I",
            viewColumnTooltip = "Blokada innych zmian")
    @AJpql(propertyFilterExpression = "???.blokZmian")
    public TBoolean getBlokZmianAsBoolean() {
        return getBlokZmian() == null ? null : TEntity.getEnumValue(TBoolean.values(),
                getBlokZmian());
    }

    public void setBlokZmianAsBoolean(TBoolean value) {
        if (value == null) {
            return;
        }
        setBlokZmian(value.getValue());
    }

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

    @Transient
    @AJpql(propertyFilterExpression = "???.narzCenaOtwarta")
    @ALabel(formFieldLabel = "Narzucona Cena sprzedazy otwarta",
            viewColumnLabel = "PS",
            viewColumnTooltip = "Przy sprzedaży: N - nieustalona, O - cena otwarta, Z - cena zamknięta, R - rabat tylko z karty")
    public TNarzCenaOtwartaAsort getNarzCenaOtwartaAsEnum() {
        // Null, including the unassigned case, is shown as CENA_NIEUSTALONA rather than null,
        // unlike the TBoolean wrappers above.
        if (getNarzCenaOtwarta() == null) {
            return TCennikPodstEnum.TNarzCenaOtwartaAsort.CENA_NIEUSTALONA;
        }
        return TEntity.getEnumValue(TNarzCenaOtwartaAsort.values(),
                getNarzCenaOtwarta());
    }

    /**
     * Takes the enum despite the AsBoolean name; setNarzCenaOtwartaOdp routes through it, and null
     * is ignored.
     */
    public void setNarzCenaOtwartaAsBoolean(TNarzCenaOtwartaAsort value) {
        if (value == null) {
            return;
        }
        setNarzCenaOtwarta(value.getValue());
    }

    public Short getAktywny() {
        return aktywny;
    }

    public void setAktywny(Short value) {
        aktywny = value;
    }

    @Transient
    @ALabel(
            formFieldLabel = "Przydzielony",
            viewColumnLabel = "P",
            viewColumnTooltip = "Czy towar przydzielony do sklepu")
    @AJpql(propertyFilterExpression = "???.aktywny")
    public TBoolean getAktywnyAsBoolean() {
        // No null guard here: a null aktywny is passed straight to TEntity.getEnumValue.
        return TEntity.getEnumValue(TBoolean.values(), getAktywny());
    }

    /**
     * Null is stored as NIE, so writing through this path always leaves a definite assignment
     * value.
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
     * Read-only join of the asort by asId; the label exposes its nazwa as the Asortyment field.
     */
    @ManyToOne
    @JoinColumn(name = "asId", referencedColumnName = "asId", nullable = false, insertable = false, updatable = false)
    @ALabels(labels = {@ALabel(propId = "nazwa", formFieldLabel = "Asortyment")})

    public TAsort getAsort() {
        return asort;
    }

    public void setAsort(TAsort asort) {
        this.asort = asort;
    }

    /**
     * Read-only join from sklepId to the store's kontrId; the labels expose nazwa and nrSklepu.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "kontrId", nullable = false, insertable = false, updatable = false)
    @ALabels(labels = {@ALabel(propId = "nazwa", formFieldLabel = "Sklep"),
        @ALabel(propId = "nrSklepu", formFieldLabel = "Nr sklepu",
                viewColumnLabel = "NR",
                viewColumnTooltip = "Numer sklepu")})
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    @Transient
    @ALabel(formFieldLabel = "Narzucona lista dostawcow",
            viewColumnLabel = "Narz. dostawcy",
            viewColumnTooltip = "Narzucona lista dostawców")
    public String getNarzDostawcy() {
        // The list is fetched by getPK() from the property provider only when a provider is
        // attached, the item is assigned, and the lock seen by this user is not NIE. Every other
        // case returns null without a lookup.
        if (getPropertyProvider() == null) {
            return null;
        }
        if (aktywnyNullOrNie()) {
            return null;
        }
        // bez blokady nie bierz narzuconej listy
        if (getBlokDostawcowOdp() == null) {
            return null;
        }
        if (getBlokDostawcowOdp().equals(TBoolean.NIE)) {
            return null;
        }
        return (String) getPropertyProvider().getPropertyValue(getPK(), "narzDostawcy");
    }

    @Transient
    public Object getParentPK() {
        // Builds the key of the parent row, keeping sklepId and cennikPodstId and taking asId from
        // the asort's parent. For example, key (asId 7, sklep 3, cennik 5) under parent asId 2
        // gives (2, 3, 5). An asort without a parent gives null.
        if (getAsort().getParentPK() == null) {
            return null;
        }
        TCennikPodstAsortPK pk = new TCennikPodstAsortPK();
        pk.setAsId((Long) getAsort().getParentPK());
        pk.setSklepId(getPrimaryKey().getSklepId());
        pk.setCennikPodstId(getPrimaryKey().getCennikPodstId());
        return pk;
    }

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
     * Looked up by uzId through a read-only join column, so setting a user here does not by itself
     * write uzId.
     */
    @ASimpleLookup
    @ALabels(labels = {
        @ALabel(propId = "nazwisko",
                formFieldLabel = "Kto przejął",
                viewColumnLabel = "Kto przejął",
                viewColumnTooltip = "Nazwisko osoby która przejęła rekord do edycji")
    })
    @JoinColumn(name = "uzId", referencedColumnName = "uzId", insertable = false, updatable = false)
    public TUzytkownik getUzytkownik() {
        return uzytkownik;
    }

    public void setUzytkownik(TUzytkownik uzytkownik) {
        this.uzytkownik = uzytkownik;
    }

    @Basic
    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(
            formFieldLabel = "Data przejęcia",
            viewColumnLabel = "Data przejęcia",
            viewColumnTooltip = "Data przejęcia rekordu do edycji",
            dbColumnName = "przejData")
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

    // odpowiedz:
    // lokalna jesli user wlasciciel lub historyczna jesli nie
    @Transient
    @AJpql(propertyFilterExpression = "???.blokDostawcow")
    @ALabel(formFieldLabel = "Blok. dost.",
            viewColumnLabel = "D",
            viewColumnTooltip = "Blokada listy dostawców",
            dbColumnName = "blokDostawcow")
    public TBoolean getBlokDostawcowOdp() {
        // The owner sees the current flag and everyone else sees the poprz copy; asTBoolean then
        // turns null into NIE. For example, a non-owner with poprzBlokDostawcow null gets NIE. An
        // owner of an unassigned item also gets NIE, because getBlokDostawcow returns null there.
        Short value = owner() ? getBlokDostawcow() : getPoprzBlokDostawcow();
        return asTBoolean(value);
    }

    /**
     * Writes the current field whether or not the caller is the owner; a null value changes
     * nothing.
     */
    public void setBlokDostawcowOdp(TBoolean value) {
        if (value == null) {
            return;
        }
        // lokalna
        setBlokDostawcowAsBoolean(value);
    }

    // odpowiedz:
    // lokalna jesli user wlasciciel lub historyczna jesli nie
    @Transient
    @ALabel(formFieldLabel = "Blok ceny zak.",
            viewColumnLabel = "Z",
            viewColumnTooltip = "Blokada ceny zakupu",
            dbColumnName = "blokCenyZak")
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

    // odpowiedz:
    // lokalna jesli user wlasciciel lub historyczna jesli nie
    @Transient
    @ALabel(formFieldLabel = "Blok zmian w karcie towaru",
            viewColumnLabel = "I",
            viewColumnTooltip = "Blokada innych zmian",
            dbColumnName = "blokZmian")
    @AJpql(propertyFilterExpression = "???.blokZmian")
    public TBoolean getBlokZmianOdp() {
        Short value = owner() ? getBlokZmian() : getPoprzBlokZmian();
        return asTBoolean(value);
    }

    public void setBlokZmianOdp(TBoolean value) {
        if (value == null) {
            return;
        }
        // lokalna
        setBlokZmianAsBoolean(value);
    }

    // odpowiedz:
    // lokalna jesli user wlasciciel lub historyczna jesli nie
    @Transient
    @AJpql(propertyFilterExpression = "???.narzCenaOtwarta")
    @ALabel(formFieldLabel = "Narzucona Cena sprzedazy otwarta",
            viewColumnLabel = "PS",
            viewColumnTooltip = "Przy sprzedaży: N - nieustalona, O - cena otwarta, Z - cena zamknięta, R - rabat tylko z karty",
            dbColumnName = "narzCenaOtwarta")
    public TNarzCenaOtwartaAsort getNarzCenaOtwartaOdp() {
        // A value found for this user maps to its enum. When none is found, the result depends on
        // assignment: CENA_NIEUSTALONA if getAktywnyOdp is TAK, otherwise null. For example, an
        // owner of an unassigned item gets null from getNarzCenaOtwarta, and aktywny is not TAK,
        // so the result is null.
        Short value = owner() ? getNarzCenaOtwarta() : getPoprzNarzCenaOtwarta();
        return value != null ? TEntity.getEnumValue(TNarzCenaOtwartaAsort.values(), value)
                : getAktywnyOdp() == TBoolean.TAK ?
                        TCennikPodstEnum.TNarzCenaOtwartaAsort.CENA_NIEUSTALONA : null;
    }

    public void setNarzCenaOtwartaOdp(TNarzCenaOtwartaAsort value) {
        if (value == null) {
            return;
        }
        // lokalna
        setNarzCenaOtwartaAsBoolean(value);
    }

    // odpowiedz:
    // lokalna jesli user wlasciciel lub historyczna jesli nie
    @Transient
    @ALabel(formFieldLabel = "Przydzielony",
            viewColumnLabel = "P",
            viewColumnTooltip = "Czy towar przydzielony do sklepu",
            dbColumnName = "aktywny")
    @AJpql(propertyFilterExpression = "???.aktywny")
    public TBoolean getAktywnyOdp() {
        // Not gated by aktywnyNullOrNie, since that check calls this method. A null value stays
        // null here instead of becoming NIE as in asTBoolean, so an unknown assignment stays
        // distinct from NIE.
        Short value = owner() ? getAktywny() : getPoprzAktywny();
        return value == null ? null : asTBoolean(value);
    }

    public void setAktywnyOdp(TBoolean value) {
        if (value == null) {
            return;
        }
        // lokalna
        setAktywnyAsBoolean(value);
    }

    @Transient
    @ALabel(formFieldLabel = "Blok ceny sprz.",
            viewColumnLabel = "S",
            viewColumnTooltip = "Blokada cen sprzedaży",
            dbColumnName = "blokCenSp")
    @AJpql(propertyFilterExpression = "???.blokCenSp")
    public TBoolean getBlokCenSpOdp() {
        // Same choice as the other lock views: the owner reads blokCenSp, others read
        // poprzBlokCenSp, and null ends as NIE.
        Short value = owner() ? getBlokCenSp() : getPoprzBlokCenSp();
        return asTBoolean(value);

    }

    /**
     * Maps null to NIE, so the lock views built on it never return null.
     */
    private TBoolean asTBoolean(Short value) {
        return value != null ? TEntity.getEnumValue(TBoolean.values(), value) : TBoolean.NIE;
    }

    public void setBlokCenSpOdp(TBoolean value) {
        if (value == null) {
            return;
        }
        // lokalna
        setBlokCenSpAsBoolean(value);
    }

    public Short getSklepAktywny() {
        return sklepAktywny;
    }

    public void setSklepAktywny(Short sklepAktywny) {
        this.sklepAktywny = sklepAktywny;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.sklepAktywny")
    @ALabel(formFieldLabel = "Aktywny",
            filterLabel = "Aktywny",
            viewColumnLabel = "A",
            viewColumnTooltip = "Sklep aktywny/usuniety",
            dbColumnName = "sklepAktywny")
    public TBoolean getSklepAktywnyAsBoolean() {
        // sklepAktywny is passed to getEnumValue as it is, with no null guard and no owner choice.
        return TEntity.getEnumValue(TBoolean.values(), getSklepAktywny());
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    /**
     * The loaded status is not kept as is; it is recomputed from uzytkownik and the current user
     * on every read. The same row therefore reads 1 for its owner and 2 for anyone else.
     */
    public Short getStatus() {
        // zeby zawsze obliczal aktualna wartosc jak jest przejety nie przez niego
        Short actualStatus = countStatus();
        if (actualStatus != status) {
            setStatus(actualStatus);
        }
        return status;
    }

    // 0 - nie przejety, 1 - przejety przez biezacego uzytkownika, 2 - przejety przez kogos innego
    @Transient
    private Short countStatus() {
        if (uzytkownik == null) {
            return (short) 0;
        } else {
            if (owner()) {
                return (short) 1;
            } else {
                return (short) 2;

            }
        }
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.status")
    @ALabel(formFieldLabel = "Status",
            viewColumnLabel = "Status",
            viewColumnTooltip = "Status rekordu",
            dbColumnName = "status")
    public TTypRekord getTypRekordAsEnum() {
        // Goes through getStatus rather than the field, so the enum matches the signed-in user.
        return TEntity.getEnumValue(TTypRekord.values(), getStatus());
    }

    /**
     * True when this user's view of the assignment is null or NIE. It gates the current-value
     * getters, getNarzDostawcy and the statusZam and doKiedyPrzyjecie views. It calls
     * getAktywnyOdp twice, and each call evaluates owner().
     */
    private boolean aktywnyNullOrNie() {
        return getAktywnyOdp() == null
                || TBoolean.NIE == getAktywnyOdp();
    }

    /**
     * False without consulting the application when uzytkownik is null. Otherwise it compares the
     * user's uzId with the user id from the current TApplication, which must be a TApplication for
     * the cast to succeed.
     */
    private boolean owner() {
        return uzytkownik != null && uzytkownik.getUzId()
                .equals(((TApplication) TApplication.getCurrent()).getUserInfo().getUserId());
    }

    @Basic
    public Short getStatusZam() {
        return statusZam;
    }

    public void setStatusZam(Short statusZam) {
        this.statusZam = statusZam;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.statusZam")
    public TStatusZam getStatusZamAsEnum() {
        // Conversion uses findByDbValuesForAsort, the asort-specific lookup on TStatusZam, reading
        // the current field regardless of owner.
        return TStatusZam.findByDbValuesForAsort(statusZam);

    }

    /**
     * Null clears statusZam, unlike the lock-flag setters, which ignore null.
     */
    public void setStatusZamAsEnum(TStatusZam value) {
        if (value == null) {
            setStatusZam(null);
        } else {
            setStatusZam(value.getDbValue());
        }
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.statusZam")
    @ALabel(formFieldLabel = "Status do zamówień",
            filterLabel = "Status do zamówień",
            viewColumnLabel = "Status do zam.",
            viewColumnTooltip = "Status do zamówień do dostawców",
            dbColumnName = "statusZam")
    public TStatusZam getStatusZamAsEnumOdp() {
        // An unassigned item shows no order status. Otherwise the owner reads statusZam and others
        // read poprzStatusZam.
        if (aktywnyNullOrNie()) {
            return null;
        }
        Short value = owner() ? getStatusZam() : getPoprzStatusZam();
        return TStatusZam.findByDbValuesForAsort(value);
    }

    /**
     * Always writes the current statusZam, null included, with no owner check.
     */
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

    @Transient
    @ALabel(formFieldLabel = "Do kiedy przyjęcie",
            filterLabel = "Do kiedy przyjęcie",
            viewColumnLabel = "Do kiedy przyjęcie",
            viewColumnTooltip = "Data, do której dozwolone jest przyjęcie dostawy przy wyprzedaży",
            dbColumnName = "doKiedyPrzyjecie")
    public Date getDoKiedyPrzyjecieOdp() {
        // A date shows only when the item is assigned and the order status seen by this user is
        // CennikWyprzedaz. In that case the owner gets doKiedyPrzyjecie and others get
        // poprzDoKiedyPrzyjecie. Any other status returns null even when a date is stored.
        if (aktywnyNullOrNie()) {
            return null;
        }
        TStatusZam statusZamOdp = getStatusZamAsEnumOdp();
        if (statusZamOdp == null) {
            return null;
        }
        switch (statusZamOdp) {
            case CennikWyprzedaz:
                return owner() ? doKiedyPrzyjecie : poprzDoKiedyPrzyjecie;
            default:
                return null;
        }
    }

    /**
     * Writes the current field directly, accepting null, with no status or owner check.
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
