/*
 * Maps one row of the CennikArch table as a JPA entity, using property access because the mapping
 * annotations sit on the getters rather than the fields. The status column is stored as a Short
 * and also exposed as a TCennikPodstEnum.TStatus through a transient pair of accessors, so the
 * enum itself is never persisted. Four timestamp columns and three optional user references held
 * in foreign-key columns complete the record. The jpadb annotations supply the labels used for
 * form fields, filters and view columns.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TUzytkownik;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@Table(name = "CennikArch")
public class TCennikArch extends TEntity {

    private static final long serialVersionUID = 1L;
    private Long cennikPodstId;
    private String opis;
    private Short status;
    private Date utworzony;
    private Date zatwierdzony;
    private Date dataZatw;
    private Date dataWyc;
    private TUzytkownik wlasciciel;
    private TUzytkownik zatwierdzil;
    private TUzytkownik wycofal;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getCennikPodstId() {
        // The database identity column assigns the key at insert, so a new instance holds null
        // here until it is persisted.
        return cennikPodstId;
    }

    public void setCennikPodstId(Long cennikPodstId) {
        this.cennikPodstId = cennikPodstId;
    }

    @ADescription
    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.status")
    @ALabel(formFieldLabel = "Status")
    public TCennikPodstEnum.TStatus getStatusAsEnum() {
        // Not mapped to a column; the filter expression directs filtering on this property to the
        // stored status column. The inherited getEnumValue picks the TStatus whose value matches
        // the stored short code.
        return getEnumValue(TCennikPodstEnum.TStatus.values(), getStatus());
    }

    public void setStatusAsEnum(TCennikPodstEnum.TStatus v) {
        // Only the enum's short code is stored, so v must not be null because its value is read
        // directly.
        setStatus(v.getValue());
    }

    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(formFieldLabel = "Utworzony", viewColumnLabel = "Utworzony")
    public Date getUtworzony() {
        // TIMESTAMP keeps the time of day as well as the date; the other three dates use the same
        // mapping.
        return utworzony;
    }

    public void setUtworzony(Date utworzony) {
        this.utworzony = utworzony;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(formFieldLabel = "Zatwierdzony", viewColumnLabel = "Zatwierdzony")
    public Date getZatwierdzony() {
        return zatwierdzony;
    }

    public void setZatwierdzony(Date zatwierdzony) {
        this.zatwierdzony = zatwierdzony;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(formFieldLabel = "Data aktywacji", viewColumnLabel = "Data aktywacji")
    public Date getDataZatw() {
        // Labelled Data aktywacji on forms and views; it is a separate column from the
        // zatwierdzony timestamp.
        return dataZatw;
    }

    public void setDataZatw(Date dataZtw) {
        this.dataZatw = dataZtw;
    }

    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(formFieldLabel = "Data wycofania", viewColumnLabel = "Data wycofania")
    public Date getDataWyc() {
        return dataWyc;
    }

    public void setDataWyc(Date dataWyc) {
        this.dataWyc = dataWyc;
    }

    /**
     * Pracownik wycofujący.
     */
    @ManyToOne
    @JoinColumn(name = "wycUzId", nullable = true)
    @ASimpleLookup
    @ALabels(labels = {
        @ALabel(propId = "nazwisko", formFieldLabel = "Wycofał", filterLabel = "Wycofał", viewColumnLabel = "Wycofał")})
    public TUzytkownik getWycofal() {
        // The wycUzId join column is nullable, so this returns null while no user is linked;
        // lookups display and filter by the user's nazwisko.
        return wycofal;
    }

    public void setWycofal(TUzytkownik wycofal) {
        this.wycofal = wycofal;
    }

    /**
     * Pracownik wprowadzający.
     */
    @ManyToOne
    @JoinColumn(name = "uzId", nullable = true)
    @ASimpleLookup
    @ALabels(labels = {
        @ALabel(propId = "nazwisko", formFieldLabel = "Utworzył", filterLabel = "Utworzył", viewColumnLabel = "Utworzył")})
    public TUzytkownik getWlasciciel() {
        // Stored through the uzId column; the label uses propId nazwisko, so forms and views show
        // the user's surname.
        return wlasciciel;
    }

    public void setWlasciciel(TUzytkownik wlasciciel) {
        this.wlasciciel = wlasciciel;
    }

    /**
     * Pracownik zatwierdzający.
     */
    @ManyToOne
    @JoinColumn(name = "zatwUzId", nullable = true)
    @ASimpleLookup
    @ALabels(labels = {
        @ALabel(propId = "nazwisko", formFieldLabel = "Zatwierdził", filterLabel = "Zatwierdził", viewColumnLabel = "Zatwierdził")})
    public TUzytkownik getZatwierdzil() {
        return zatwierdzil;
    }

    public void setZatwierdzil(TUzytkownik zatwierdzil) {
        this.zatwierdzil = zatwierdzil;
    }
}
