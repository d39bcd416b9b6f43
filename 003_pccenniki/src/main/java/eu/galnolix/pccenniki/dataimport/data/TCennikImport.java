/*
 * Persists one imported price-list file as a JPA entity, recording who imported it and when, and
 * who applied it to the price list and when. Coded settings are stored as Short columns and
 * exposed through paired AsEnum and AsBoolean transient properties. These convert to and from the
 * enums declared here and in TCennikImportFormat, using getEnumValue inherited from the base
 * entity. The P_ constants name bean properties for lookup by name, and two SQL delete strings
 * remove selected imports, one limited to the user who imported them.
 */
package eu.galnolix.pccenniki.dataimport.data;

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

/**
 * Zaimportowany plik cennika: kto i kiedy go zaimportował oraz kto i kiedy
 * wprowadził go do cennika.
 */
@Entity
@Table(name = "cennikImport")
public class TCennikImport extends TEntity {
    /**
     * Property names for referring to columns by string; P_UZYTKOWNIK and P_ZAAPLIKOWAL are nested
     * paths through a user relation to its nazwisko property.
     */
    public static final String P_CENNIK_IMPORT_ID = "cennikImportId";
    public static final String P_CENNIK_PODST = "cennikPodst";
    public static final String P_UZYTKOWNIK = "uzytkownik.nazwisko";
    public static final String P_DATA_IMPORTU = "dataImportu";
    public static final String P_NAZWA_PLIKU = "nazwaPliku";
    public static final String P_STATUS = "status";
    public static final String P_STATUS_AS_ENUM = "statusAsEnum";
    public static final String P_OPIS = "opis";
    public static final String P_DATA_APLIKACJI = "dataAplikacji"; 
    public static final String P_ZAAPLIKOWAL = "zaaplikowal.nazwisko";
    public static final String P_TYP_CENNIKA_AS_ENUM = "typCennikaAsEnum";
    private static final long serialVersionUID = 1L;
    /**
     * Filled by the database identity column on insert, as mapped on its getter.
     */
    private Long cennikImportId;
    /**
     * Kept as a plain id column rather than a mapped relation.
     */
    private Long cennikPodstId;
    private TUzytkownik uzytkownik;
    private Date dataImportu;
    private String nazwaPliku;
    private String opis;
    /**
     * Holds Status.getValue(): 1 for WPROWADZONY, 0 for NIEWPROWADZONY.
     */
    private Short status;
    private Date dataAplikacji;    
    private TUzytkownik zaaplikowal;
    /**
     * The two price flags are stored as Short and read back through TBoolean; typIdentTowaru holds
     * a TCennikImportFormat.TypIdentTowaru code.
     */
    private Short czyCenaZakNetto;
    private Short czyCenySprzedBrutto;
    private Short typIdentTowaru;
    /**
     * Holds a TCennikImportFormat.TypCennika code, for example 2 for PODSTAWOWY_FAST, which
     * getOpis checks.
     */
    private Short typCennika;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getCennikImportId() {
        return this.cennikImportId;
    }

    public void setCennikImportId(Long cennikImportId)  {
        this.cennikImportId = cennikImportId;
    }

    public Long getCennikPodstId() {
        return this.cennikPodstId;
    }
    
    public void setCennikPodstId( Long id)  {
        this.cennikPodstId = id;
    }

    public Short getTypCennika() {
        return typCennika;
    }
    public void setTypCennika( Short typCennika) {
        this.typCennika = typCennika;
    }    

    /**
     * Transient enum view of typCennika with no column of its own, so the AJpql expression points
     * filters on it at the stored typCennika value. Returns null when no type is stored instead of
     * passing null to getEnumValue.
     */
    @Transient
    @AJpql( propertyFilterExpression = "???.typCennika")
    @ALabel( filterLabel = "Typ Cennika",
        formFieldLabel = "Typ cennika",
        viewColumnLabel = "Typ Cennika")
    public TCennikImportFormat.TypCennika getTypCennikaAsEnum() {
        if( getTypCennika()== null ) return null;
        return getEnumValue(TCennikImportFormat.TypCennika.values(), 
            getTypCennika());
    }    
    /**
     * A null argument leaves the stored code unchanged rather than clearing it.
     */
    public void setTypCennikaAsEnum( TCennikImportFormat.TypCennika v) {
        if( v == null) return;
        setTypCennika(v.getValue());
    }       
    
    /**
     * User who imported the file, joined on column uzId; the label is attached to the nested
     * nazwisko property, which is the path P_UZYTKOWNIK uses.
     */
    @ManyToOne
    @JoinColumn(name = "uzId")
    @ASimpleLookup
    @ALabels( labels = {
        @ALabel( propId = "nazwisko", formFieldLabel ="Zaimportował", filterLabel ="Zaimportował", 
          viewColumnLabel ="Zaimportował")
    })
    public TUzytkownik getUzytkownik() {
        return this.uzytkownik;
    }

    public void setUzytkownik(TUzytkownik uzytkownik) {
        this.uzytkownik = uzytkownik;
    }    
    
    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(viewColumnLabel = "Data importu", filterLabel = "Data importu", formFieldLabel = "Data importu")
    public Date getDataImportu() {
        return this.dataImportu;
    }

    public void setDataImportu( Date dataImportu) {
        this.dataImportu = dataImportu;
    }
    
    /**
     * The file name is marked as the description and is also the base text of getOpis.
     */
    @ADescription
    @ALabel(viewColumnLabel = "Nazwa Pliku")
    public String getNazwaPliku() {
        return this.nazwaPliku;
    }

    public void setNazwaPliku( String nazwaPliku) {
        this.nazwaPliku = nazwaPliku;
    }

    public Short getStatus()  {
        return this.status;        
    }
    
    public void setStatus( Short status)  {
        this.status = status;
    }

    /**
     * Built from the file name and the type rather than from the opis field. For example,
     * nazwaPliku cennik.xls with typCennika 2 gives "cennik.xls (format własny)", while any other
     * type gives just cennik.xls. Calling equals on the constant means a null type takes the else
     * branch.
     */
    public String getOpis() {
        if( TCennikImportFormat.TypCennika.PODSTAWOWY_FAST.equals( this.getTypCennikaAsEnum()))
            return this.getNazwaPliku() + " (format własny)"; 
        else
            return this.getNazwaPliku();        
    }
    
    public void setOpis( String opis) {
        this.opis = opis;
    }
    
    /**
     * Transient enum view of status; the AJpql expression sends filters to the persisted status
     * column.
     */
    @Transient
    @AJpql( propertyFilterExpression = "???.status")
    @ALabel( viewColumnLabel = "Status", filterLabel = "Status", formFieldLabel = "Status")
    public Status getStatusAsEnum()  {
        return getEnumValue( Status.values(), getStatus());
    }
    
    @Temporal(TemporalType.TIMESTAMP)
    @ALabel(viewColumnLabel = "Do cennika", filterLabel = "Do cennika", formFieldLabel = "Do cennika")
    public Date getDataAplikacji() {
        return dataAplikacji;
    }

    public void setDataAplikacji(Date dataAplikacji) {
        this.dataAplikacji = dataAplikacji;
    }
        
    /**
     * Stores the enum's code, so WPROWADZONY sets status to 1.
     */
    public void setStatusAsEnum(Status status) {
        setStatus(status.getValue());
    }

    /**
     * User who applied the import to the price list, joined on column zaapUzId; it pairs with
     * dataAplikacji the way uzytkownik pairs with dataImportu.
     */
    @ManyToOne
    @JoinColumn( name = "zaapUzId")
    @ASimpleLookup
    @ALabels( labels = {
        @ALabel(propId = "nazwisko", formFieldLabel = "Wprowadził do cennika", filterLabel = "Wprowadził do cennika",
          viewColumnLabel = "Wprowadził do cennika")
    })    
    public TUzytkownik getZaaplikowal() {
        return zaaplikowal;
    }    
    public void setZaaplikowal(TUzytkownik zaaplikowal) {
        this.zaaplikowal = zaaplikowal;
    }
    
    /**
     * Import states by stored code: 1 means the file is in the price list ("W cenniku"), 0 means
     * it is waiting ("W poczekalni"). toString returns that display text, not the constant name.
     */
    public static enum Status implements IEnumType {
        WPROWADZONY((short)1, "W cenniku"),
        NIEWPROWADZONY((short)0, "W poczekalni");
        private short value;  
        private String stringValue;
        
        Status( short value, String stringValue)  {
            this.value = value;
            this.stringValue = stringValue;
        }        
        public Short getValue() { return this.value; }
        public String toString() { return this.stringValue; }
    }    
      
    
    public Short getCzyCenaZakNetto() {
        return czyCenaZakNetto;
    }

    public void setCzyCenaZakNetto(Short v) {
        czyCenaZakNetto = v;
    }
    
    /**
     * Returns null for an unset flag, otherwise the TBoolean whose value matches the stored Short.
     */
    @Transient
    public TBoolean getCzyCenaZakNettoAsBoolean() {
        if( getCzyCenaZakNetto() == null) return null;
        return getEnumValue( TBoolean.values(), getCzyCenaZakNetto());
    }
    
    /**
     * Null is ignored, so this setter cannot clear the flag.
     */
    public void setCzyCenaZakNettoAsBoolean(TBoolean v) {
        if( v == null) return;
        setCzyCenaZakNetto(v.getValue());
    }
    
    
    public Short getCzyCenySprzedBrutto() {
        return czyCenySprzedBrutto;
    }

    public void setCzyCenySprzedBrutto(Short v) {
        czyCenySprzedBrutto = v;
    }
    
    /**
     * Same null handling as the purchase-price flag: an unset column gives null and a null
     * argument is ignored.
     */
    @Transient
    public TBoolean getCzyCenySprzedBruttoAsBoolean() {
        if( getCzyCenySprzedBrutto() == null) return null;
        return getEnumValue( TBoolean.values(), getCzyCenySprzedBrutto());
    }
    
    public void setCzyCenySprzedBruttoAsBoolean(TBoolean v) {
        if( v == null) return;
        setCzyCenySprzedBrutto(v.getValue());
    }    
    

    public Short getTypIdentTowaru() {
        return typIdentTowaru;
    }

    public void setTypIdentTowaru(Short typTowId) {
        this.typIdentTowaru = typTowId;
    }
    
    /**
     * Maps the stored code to TCennikImportFormat.TypIdentTowaru, where 1 is KOD_KRESKOWY and 0 is
     * SWW; null stays null.
     */
    @Transient    
    public TCennikImportFormat.TypIdentTowaru getTypIdentTowaruAsEnum() {
        if( getTypIdentTowaru() == null) return null;
        return getEnumValue( TCennikImportFormat.TypIdentTowaru.values(), getTypIdentTowaru());
    }
    
    public void setTypIdentTowaruAsEnum( TCennikImportFormat.TypIdentTowaru v) {
        if( v == null) return;
        setTypIdentTowaru(v.getValue());
    }    

    /**
     * Usunięcie zaznaczonych importów cennika
     * Parametr ?1 to lista wybranych identyfikatorów importu
     * Parametr ?2 to identyfikator użytkownika, który zaimportował cennik
     */        
    public static final String NSQL_DELETE_CHOOSEN = 
        " delete from CennikImport" +
        " WHERE cennikImportId IN(?1) AND uzId = ?2 ";
    
    /**
     * Usunięcie zaznaczonych importów cennika
     * Parametr ?1 to lista wybranych identyfikatorów importu
     * Wersja dla administratora
     */        
    public static final String NSQL_DELETE_CHOOSEN_ADMIN = 
        " delete from CennikImport" +
        " WHERE cennikImportId IN(?1)";    
    

}
