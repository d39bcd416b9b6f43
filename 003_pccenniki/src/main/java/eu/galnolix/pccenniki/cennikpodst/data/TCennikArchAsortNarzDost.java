/*
 * Maps one row of the CENNIKARCHASORTNARZDOST table as a JPA entity keyed by an embedded
 * TCennikPodstAsortNarzDostPK. The shop, assortment, supplier and user are read-only many-to-one
 * links resolved from the row's sklepId, asId, kontrId and uzId columns. The stored action code in
 * akcja can also be read and written as a TDostawcaTabAction through the paired enum accessors.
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

@Entity
@Table(name = "CENNIKARCHASORTNARZDOST")
public class TCennikArchAsortNarzDost extends TEntity {

   private static final long serialVersionUID = 7940622418372161392L;

   private TCennikPodstAsortNarzDostPK primaryKey;
   private TSklep sklep;
   private TAsort asort;
   private TKontrahent dostawca;
   private TUzytkownik uzytkownik;
   private Short akcja;

   @EmbeddedId
   public TCennikPodstAsortNarzDostPK getPrimaryKey() {
      return primaryKey;
   }

   public void setPrimaryKey(TCennikPodstAsortNarzDostPK primaryKey) {
      this.primaryKey = primaryKey;
   }

   /**
    * The join column is neither insertable nor updatable, so assigning a different shop here never
    * changes sklepId in the database. The same holds for asort, dostawca and uzytkownik below, so
    * the stored links follow the row's columns, not these setters. sklepId is joined to the
    * kontrId column of the shop table.
    */
   @ManyToOne
   @JoinColumn(name = "sklepId", referencedColumnName = "kontrId", nullable = false, insertable = false, updatable = false)
   @ALabels(labels = {@ALabel(propId = "nazwa", formFieldLabel = "Sklep"),
      @ALabel(propId = "nrSklepu", formFieldLabel = "Nr sklepu", viewColumnLabel = "NR", viewColumnTooltip = "Numer sklepu")})
   public TSklep getSklep() {
      return sklep;
   }

   public void setSklep(TSklep s) {
      sklep = s;
   }

   @ManyToOne
   @JoinColumn(name = "asId", referencedColumnName = "asId", nullable = false, insertable = false, updatable = false)
   @ALabels(labels = {@ALabel(propId = "nazwa", formFieldLabel = "Towar")})
   public TAsort getAsort() {
      return asort;
   }

   public void setAsort(TAsort a) {
      asort = a;
   }

   @ManyToOne
   @JoinColumn(name = "kontrId", referencedColumnName = "kontrId", nullable = false, insertable = false, updatable = false)
   @ALabels(labels = {@ALabel(propId = "nazwa", formFieldLabel = "Sklep"),
      @ALabel(propId = "miasto", formFieldLabel = "Miasto", viewColumnLabel = "Miasto")})
   public TKontrahent getDostawca() {
      return dostawca;
   }

   public void setDostawca(TKontrahent d) {
      dostawca = d;
   }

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
    * Transient keeps JPA from mapping the enum view as a column of its own. The value is derived
    * from akcja on each call by the inherited getEnumValue lookup.
    */
   @Transient
   public TDostawcaTabAction getAkcjaAsEnum() {
      return getEnumValue(TDostawcaTabAction.values(), getAkcja());
   }

   /**
    * Stores the enum's short value in akcja; a null argument throws NullPointerException before
    * anything is set.
    */
   public void setAkcjaAsEnum(TDostawcaTabAction akcja) {
      setAkcja(akcja.getValue());
   }
}
