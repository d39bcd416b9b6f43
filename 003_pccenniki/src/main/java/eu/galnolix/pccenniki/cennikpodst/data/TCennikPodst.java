/*
 * Maps the CENNIKPODST table as a JPA entity for a price list header with a description, a status
 * code, several timestamps and three optional links to users. The identifier is generated by the
 * database. The status is stored as a Short and is also exposed as a TStatus through a transient
 * pair of accessors. The label annotations supply captions for forms, filters and view columns.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.ASimpleLookup;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TStatus;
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
@Table(name = "CENNIKPODST")
public class TCennikPodst extends TEntity {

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

   /**
    * IDENTITY leaves the id null on a new object until the database assigns it when the row is
    * inserted, so code that needs the id must persist first.
    */
   @Id
   @GeneratedValue(strategy = GenerationType.IDENTITY)
   public Long getCennikPodstId() {
      return cennikPodstId;
   }

   public void setCennikPodstId(Long cennikPodstid) {
      this.cennikPodstId = cennikPodstid;
   }

   @ADescription
   public String getOpis() {
      return opis;
   }

   public void setOpis(String s) {
      opis = s;
   }

   public Short getStatus() {
      return status;
   }

   public void setStatus(Short status) {
      this.status = status;
   }

   /**
    * Derived from status on each call and not mapped as a column. The AJpql expression lets
    * filters on this enum property apply to the persisted status column instead.
    */
   @Transient
   @AJpql(propertyFilterExpression = "???.status")
   @ALabel(formFieldLabel = "Status")
   public TStatus getStatusAsEnum() {
      return getEnumValue(TStatus.values(), getStatus());
   }

   /**
    * A null argument throws NullPointerException, so clearing the status needs setStatus(null).
    */
   public void setStatusAsEnum(TStatus v) {
      setStatus(v.getValue());
   }

   /**
    * All four dates are stored with TIMESTAMP precision, which keeps the time of day as well as
    * the date.
    */
   @Temporal(TemporalType.TIMESTAMP)
   @ALabel(formFieldLabel = "Utworzony", viewColumnLabel = "Utworzony")
   public Date getUtworzony() {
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
    * The three user links use separate nullable columns, wycUzId, uzId and zatwUzId, so a list may
    * exist with no creator, approver or withdrawer set. Each link is labelled by the user's
    * nazwisko.
    */
   @ManyToOne
   @JoinColumn(name = "wycUzId", nullable = true)
   @ASimpleLookup
   @ALabels(labels = {@ALabel(propId = "nazwisko", formFieldLabel = "Wycofał", filterLabel = "Wycofał", viewColumnLabel = "Wycofał")}
   )
   public TUzytkownik getWycofal() {
      return wycofal;
   }

   public void setWycofal(TUzytkownik wycofal) {
      this.wycofal = wycofal;
   }

   @ManyToOne
   @JoinColumn(name = "uzId", nullable = true)
   @ASimpleLookup
   @ALabels(labels = {@ALabel(propId = "nazwisko", formFieldLabel = "Utworzył", filterLabel = "Utworzył", viewColumnLabel = "Utworzył")}
   )
   public TUzytkownik getWlasciciel() {
      return wlasciciel;
   }

   public void setWlasciciel(TUzytkownik wlasciciel) {
      this.wlasciciel = wlasciciel;
   }

   @ManyToOne
   @JoinColumn(name = "zatwUzId", nullable = true)
   @ASimpleLookup
   @ALabels(labels = {@ALabel(propId = "nazwisko", formFieldLabel = "Zatwierdził", filterLabel = "Zatwierdził", viewColumnLabel = "Zatwierdził")})
   public TUzytkownik getZatwierdzil() {
      return zatwierdzil;
   }

   public void setZatwierdzil(TUzytkownik zatwierdzil) {
      this.zatwierdzil = zatwierdzil;
   }
}
