/*
 * Describes how a price list is read from a spreadsheet: the sheet, the row range, the columns
 * holding the product identifier, prices and price locks, and how those prices and identifiers are
 * to be read. A new instance starts with a default name and sheet, both price flags at 1, an empty
 * string for every column, barcode identification and the basic price-list type. Each format has
 * an owning user and is loaded eagerly with the TCennikImportFormatDomyslny rows that mark it as
 * some user's default. setCurrentUserId must be called before getOpis for the default marker to
 * appear. The nested enums supply the stored codes used here and by TCennikImport.
 */
package eu.galnolix.pccenniki.dataimport.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TUzytkownik;

import java.util.Collection;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Format importu cennika z arkusza: nazwa arkusza, zakres wierszy oraz kolumny
 * z identyfikatorem towaru, cenami i blokadami cen.
 */
@Entity
@Table(name = "CennikImportFormat")
public class TCennikImportFormat extends TEntity {

    private static final long serialVersionUID = -8805695073884868063L;

    public static final String P_NAZWA = "nazwa";
    public static final String P_OPIS = "opis";
    public static final String P_ARKUSZ = "arkusz";
    public static final String P_WIERSZ_POCZ = "wierszPocz";
    public static final String P_WIERSZ_KONC = "wierszKonc";
    public static final String P_TYP_IDENT_TOWARU_AS_ENUM = "typIdentTowaruAsEnum";
    public static final String P_CZY_CENY_SPRZED_BRUTTO_AS_BOOLEAN = "czyCenySprzedBruttoAsBoolean";
    public static final String P_CZY_CENA_ZAK_NETTO_AS_BOOLEAN = "czyCenaZakNettoAsBoolean";
    public static final String P_COL_ID_TOW = "colId";
    public static final String P_COL_BLOK_CENY_ZAK = "colBlokCenyZak";
    public static final String P_COL_BLOK_CEN_SPRZED = "colBlokCenSprzed";
    public static final String P_COL_CENA_ZAK = "colCenaZak";
    public static final String P_COL_CENA_DET = "colCenaDet";
    public static final String P_COL_CENA_HURT = "colCenaHurt";
    public static final String P_COL_CENA_NOC = "colCenaNoc";
    public static final String P_COL_CENA_DOD = "colCenaDod";
    public static final String P_TYP_CENIKA = "typCennika";
    public static final String P_TYP_CENIKA_AS_ENUM = "typCennikaAsEnum";
    
    /**
     * The id stays null until the database identity column fills it on insert, so an instance is
     * new until persisted.
     */
    private Long cennikImportFormatId = null;
    /**
     * Start values for a new format: name "Nowy format", sheet "Arkusz1", both price flags 1, and
     * an empty string for each column reference.
     */
    private String Nazwa = "Nowy format";
    private Short czyCenaZakNetto = 1;
    private Short czyCenySprzedBrutto = 1;
    private String Arkusz = "Arkusz1";
    private String colId = "";
    private String colBlokCenyZak = "";
    private String colBlokCenSprzed = "";
    private String colCenaZak = "";
    private String colCenaDet = "";
    private String colCenaHurt = "";
    private String colCenaNoc = "";
    private String colCenaDod = ""; 
    /**
     * The row range has no start value, so both bounds are null until set.
     */
    private Short wierszPocz;
    private Short wierszKonc;
    /**
     * New formats identify products by barcode (code 1) and target the basic price-list type (code
     * 1).
     */
    private Short typIdentTowaru = TypIdentTowaru.KOD_KRESKOWY.getValue(); 
    private Short typCennika = TypCennika.PODSTAWOWY.getValue();
    /**
     * Owner and defaults stay null until set or loaded with the entity.
     */
    private TUzytkownik wlasciciel = null;
    private Collection<TCennikImportFormatDomyslny> defaultsForUsers = null;

    public TCennikImportFormat() {
    }
    
    /**
     * Copies from f the name, purchase-netto flag, sheet, identifier column, purchase-lock column,
     * purchase and retail price columns, first row and both type codes. Id, owner and defaults are
     * not copied, so persisting the copy inserts a new row; every field not listed keeps its start
     * value.
     */
    public TCennikImportFormat( TCennikImportFormat f) {
        this.Nazwa = f.getNazwa();
        this.czyCenaZakNetto = f.getCzyCenaZakNetto();
        this.Arkusz = f.getArkusz();
        this.colId = f.getColId();
        this.colBlokCenyZak = f.getColBlokCenyZak();
        this.colCenaZak = f.getColCenaZak();
        this.colCenaDet = f.getColCenaDet();
        this.wierszPocz = f.getWierszPocz();
        this.typIdentTowaru = f.getTypIdentTowaru();
        this.typCennika = f.getTypCennika();
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getCennikImportFormatId() {
        return this.cennikImportFormatId;
    }    
    public void setCennikImportFormatId( Long cennikFormatId) {
        this.cennikImportFormatId = cennikFormatId;
    }
    
    @ALabel( formFieldLabel = "Nazwa formatu")
    public String getNazwa() {
        return this.Nazwa;
    }

    public void setNazwa(String nazwa) {
        Nazwa = nazwa;
    }
    
    /**
     * Display name that prefixes "(d) " when the user set through setCurrentUserId has this format
     * as a default. For example, with currentUserId 7 and a default row for uzId 7, name Hurt
     * gives "(d) Hurt"; with no current user it gives Hurt.
     */
    @Transient
    @ALabel( formFieldLabel = "Nazwa formatu")   
    public String getOpis() {
        if( (currentUserId!=null) && defaultForUser( currentUserId))
            return "(d) " + Nazwa;
        else 
            return Nazwa;
    }      

    public Short getCzyCenaZakNetto() {
        return czyCenaZakNetto;
    }

    public void setCzyCenaZakNetto(Short v) {
        czyCenaZakNetto = v;
    }

    /**
     * Transient TBoolean view of the stored flag; null is returned directly rather than passed to
     * getEnumValue.
     */
    @Transient
    @ALabel( formFieldLabel = "Cena zakupu jako cena netto")
    public TBoolean getCzyCenaZakNettoAsBoolean() {
        if (getCzyCenaZakNetto() == null) {
            return null;
        }
        return getEnumValue(TBoolean.values(), getCzyCenaZakNetto());
    }

    /**
     * A null argument is ignored, so the form cannot clear the flag through this setter.
     */
    public void setCzyCenaZakNettoAsBoolean(TBoolean v) {
        if (v == null) {
            return;
        }
        setCzyCenaZakNetto(v.getValue());
    }

    public Short getCzyCenySprzedBrutto() {
        return czyCenySprzedBrutto;
    }

    public void setCzyCenySprzedBrutto(Short v) {
        czyCenySprzedBrutto = v;
    }

    /**
     * Same conversion as the purchase flag, applied to the sales-price flag.
     */
    @Transient
    @ALabel( formFieldLabel = "Ceny sprzedaży jako ceny brutto")
    public TBoolean getCzyCenySprzedBruttoAsBoolean() {
        if (getCzyCenySprzedBrutto() == null) {
            return null;
        }
        return getEnumValue(TBoolean.values(), getCzyCenySprzedBrutto());
    }

    public void setCzyCenySprzedBruttoAsBoolean(TBoolean v) {
        if (v == null) {
            return;
        }
        setCzyCenySprzedBrutto(v.getValue());
    }

    @ALabel( formFieldLabel = "Nazwa arkusza")
    public String getArkusz()  {
        return this.Arkusz;        
    }
    
    public void setArkusz( String arkusz) {
        Arkusz = arkusz;
    }
    
    @ALabel( formFieldLabel = "Identyfikator towaru")
    public String getColId() {
        return this.colId;
    }

    public void setColId(String colId) {
        this.colId = colId;
    }
    
    @ALabel( formFieldLabel = "Blokada ceny zakupu")
    public String getColBlokCenyZak() {
        return this.colBlokCenyZak;
    }

    public void setColBlokCenyZak(String colBlokCenyZak) {
        this.colBlokCenyZak = colBlokCenyZak;
    }
    
    @ALabel( formFieldLabel = "Blokada cen sprzedaży")
    public String getColBlokCenSprzed() {
        return this.colBlokCenSprzed;
    }
    
    public void setColBlokCenSprzed( String colBlokCenSprzed) {
        this.colBlokCenSprzed = colBlokCenSprzed;
    }
    
    @ALabel( formFieldLabel = "Cena zakupu")
    public String getColCenaZak() {
        return this.colCenaZak;
    }
    
    public void setColCenaZak( String colCenaZak) {
        this.colCenaZak = colCenaZak;
    }
    
    @ALabel( formFieldLabel = "Cena detaliczna")
    public String getColCenaDet() {
        return this.colCenaDet;
    }
    
    public void setColCenaDet( String colCenaDet) {
        this.colCenaDet = colCenaDet;
    }
    
    @ALabel( formFieldLabel = "Cena hurtowa")
    public String getColCenaHurt() {
        return this.colCenaHurt;
    }
    
    public void setColCenaHurt( String colCenaHurt) {
        this.colCenaHurt = colCenaHurt;
    }    
    
    @ALabel( formFieldLabel = "Cena nocna")
    public String getColCenaNoc() {
        return this.colCenaNoc;
    }
    
    public void setColCenaNoc( String colCenaNoc) {
        this.colCenaNoc = colCenaNoc;
    }        
    
    @ALabel( formFieldLabel = "Cena dodatkowa")
    public String getColCenaDod() {
        return this.colCenaDod;
    }
    
    public void setColCenaDod( String colCenaDod) {
        this.colCenaDod = colCenaDod;
    }      
    
    @ALabel( formFieldLabel = "Numer pierwszego wiersza")
    public Short getWierszPocz() {
        return this.wierszPocz;
    }
    
    public void setWierszPocz( Short wierszPocz) {
        this.wierszPocz = wierszPocz;
    }
    
    @ALabel( formFieldLabel = "Numer ostatniego wiersza")
    public Short getWierszKonc() {
        return this.wierszKonc;
    }
    
    public void setWierszKonc( Short wierszKonc) {
        this.wierszKonc = wierszKonc;
    }  
    
    /**
     * Owning user, joined on column uzId.
     */
    @ManyToOne
    @JoinColumn(name = "uzId")
    public TUzytkownik getWlasciciel() {
        return this.wlasciciel;
    }
    
    public void setWlasciciel( TUzytkownik wlasciciel) {
        this.wlasciciel = wlasciciel;
    }

    public Short getTypIdentTowaru() {
        return typIdentTowaru;
    }

    public void setTypIdentTowaru(Short typTowId) {
        this.typIdentTowaru = typTowId;
    }
    
    /**
     * Returns null when no identifier type is stored, otherwise the TypIdentTowaru with the
     * matching code.
     */
    @Transient
    @ALabel( formFieldLabel = "Typ identyfikatora")    
    public TypIdentTowaru getTypIdentTowaruAsEnum() {
        if( getTypIdentTowaru() == null) return null;               
        return getEnumValue( TypIdentTowaru.values(), getTypIdentTowaru());
    }
    
    public void setTypIdentTowaruAsEnum( TypIdentTowaru v) {
        if( v == null) return;
        setTypIdentTowaru(v.getValue());
    }          
    
    public Short getTypCennika() {
        return typCennika;
    }
    public void setTypCennika( Short typCennika) {
        this.typCennika = typCennika;
    }   
    
    /**
     * No column of its own, so the AJpql expression sends filters to the stored typCennika value.
     */
    @Transient
    @AJpql( propertyFilterExpression = "???.typCennika")    
    public TypCennika getTypCennikaAsEnum() {
        if( getTypCennika()== null ) return null;
        return getEnumValue(TypCennika.values(), getTypCennika());
    }    
    public void setTypCennikaAsEnum( TypCennika v) {
        if( v == null) return;
        setTypCennika(v.getValue());
    }   
    
    /**
     * Inverse side of TCennikImportFormatDomyslny.formatDomyslny. It is fetched eagerly so the
     * collection is already loaded when defaultForUser walks it.
     */
    @OneToMany( mappedBy = "formatDomyslny", 
      targetEntity=eu.galnolix.pccenniki.dataimport.data.TCennikImportFormatDomyslny.class, 
      fetch = FetchType.EAGER)    
    public Collection<TCennikImportFormatDomyslny> getDefaultsForUsers() {
        return this.defaultsForUsers;
    }
    
    public void setDefaultsForUsers( Collection<TCennikImportFormatDomyslny> v) {
        defaultsForUsers = v;
    }
    
    /**
     * True when any default row carries the given user id; a null collection counts as no
     * defaults. Each row is compared with d.getUzId().equals, so every row needs a non-null uzId,
     * and a null argument never matches.
     */
    public boolean defaultForUser( Long uzId) {
        if( getDefaultsForUsers() == null)
            return false;
        for( TCennikImportFormatDomyslny d : getDefaultsForUsers() ) {
            if( d.getUzId().equals(uzId))
                return true;
        }
        return false;
    }
    
    /**
     * Per-use state read only by getOpis; with no getter, property-based mapping leaves it
     * unmapped.
     */
    private Long currentUserId;
    public void setCurrentUserId( Long uzId) {
        currentUserId = uzId;
    }
    
    /**
     * Identifier kinds, each with a stored code, a display label and a database column name:
     * KOD_KRESKOWY is 1 with column Kod, SWW is 0 with column Indeks1.
     */
    public static enum TypIdentTowaru implements IEnumType {
        KOD_KRESKOWY((short)1, "Kod kreskowy", "Kod"),
        SWW((short)0, "SWW", "Indeks1");
        
        private short value; 
        private String stringValue;
        private String dbColumnName;
        
        TypIdentTowaru( short value, String stringValue, String dbColumnName) {
            this.value = value;
            this.stringValue = stringValue;
            this.dbColumnName = dbColumnName;
        }
        
        public Short getValue() { return this.value; }
        public String toString() { return this.stringValue; }
        public String getDbColumnName() { return this.dbColumnName; }
        
    }
    
    /**
     * Price-list types with stored codes 0 to 3. PODSTAWOWY_FAST and PODSTAWOWY share the label
     * Podstawowy, so toString cannot tell them apart; TCennikImport.getOpis adds a suffix for code
     * 2 instead.
     */
    public static enum TypCennika implements IEnumType {
        NARZDOST((short)3, "Narzucenie Dostawców"),
        PODSTAWOWY_FAST((short)2, "Podstawowy"),
        PODSTAWOWY((short)1, "Podstawowy"),
        CZASOWY((short)0, "Czasowy");
        
        private short value; 
        private String stringValue;
        
        TypCennika( short value, String stringValue) {
            this.value = value;
            this.stringValue = stringValue;
        }
        
        public Short getValue() { return this.value; }
        public String toString() { return this.stringValue; }
    }      
    
}
