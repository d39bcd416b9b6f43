/*
 * A JPA entity mapped to table CennikImportFormatNarzDost that describes how to read one
 * spreadsheet: the sheet name (arkusz), the two column identifiers colNip and colKodTowaru, an
 * optional first and last row, and two short type codes. Type-code defaults come from enums in
 * TCennikImportFormat, and getTypIdentTowaruAsEnum converts between the stored short and that
 * enum. Per-user default markers are loaded eagerly through defaultsForUsers. getOpis and
 * defaultForUser read that collection to decide whether the format is the owner's default.
 */
package eu.galnolix.pccenniki.dataimport.data;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import java.util.Collection;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "CennikImportFormatNarzDost")
public class TCennikImportFormatNarzDost extends eu.galnolix.jpadb.model.TEntity {

    /**
     * The P_ constants are the bean property names behind the getters; P_OPIS names the computed
     * getOpis, which is not a column.
     */
    private static final long serialVersionUID = 1338639070131872L;
    public final static String P_ID = "cennikImportFormatNarzDostId";
    public final static String P_UZID = "uzId";
    public final static String P_NAZWA = "nazwa";
    public final static String P_OPIS = "opis";
    public final static String P_ARKUSZ = "arkusz";
    public final static String P_COLNIP = "colNip";
    public final static String P_COLKODTOWARU = "colKodTowaru";
    public final static String P_TYPIDENTOW = "typIdenTow";
    public final static String P_TYPCENNIKA = "typCennika";
    public final static String P_WIERSZ_POCZ = "wierszPocz";
    public final static String P_WIERSZ_KONC = "wierszKonc";
    private Long cennikImportFormatNarzDostId;
    private Long uzId;
    private String nazwa = "Nowy Format";
    private String arkusz = "Arkusz1";
    private String colNip = "";
    private String colKodTowaru = "";
    /**
     * Both type codes start from enum values, so a new format already has valid codes before any
     * setter is called.
     */
    private Short typIdenTow = TCennikImportFormat.TypIdentTowaru.KOD_KRESKOWY.getValue();
    private Short typCennika = TCennikImportFormat.TypCennika.NARZDOST.getValue();
    private Short wierszPocz;
    private Short wierszKonc;
    /**
     * Stays null until the mapping loads it; defaultForUser treats null as "default for nobody".
     */
    private Collection<TCennikImportFormatNarzDostDomyslny> defaultsForUsers = null;

    /** Creates a new instance of TCennikImportFormatNarzDost */
    public TCennikImportFormatNarzDost() {
    }

    /**
     * The id is not copied, so persisting the copy gives it a new generated key; defaultsForUsers
     * stays null, so the copy is not anyone's default.
     */
    public TCennikImportFormatNarzDost(TCennikImportFormatNarzDost other) {
        this.uzId = other.getUzId();
        this.nazwa = other.getNazwa();
        this.arkusz = other.getArkusz();
        this.colNip = other.getColNip();
        this.colKodTowaru = other.getColKodTowaru();
        this.typIdenTow = other.getTypIdenTow();
        this.typCennika = other.getTypCennika();

        this.wierszPocz = other.getWierszPocz();
    }

    @ALabel(formFieldLabel = "Numer pierwszego wiersza")
    public Short getWierszPocz() {
        return wierszPocz;
    }

    public void setWierszPocz(Short wierszPocz) {
        this.wierszPocz = wierszPocz;
    }

    @ALabel(formFieldLabel = "Numer ostatniego wiersza")
    public Short getWierszKonc() {
        return wierszKonc;
    }

    public void setWierszKonc(Short wierszKonc) {
        this.wierszKonc = wierszKonc;
    }

    /**
     * Mapping annotations sit on getters, so JPA uses property access; the key comes from a
     * database identity column on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getCennikImportFormatNarzDostId() {
        return cennikImportFormatNarzDostId;
    }

    public void setCennikImportFormatNarzDostId(Long cennikImportFormatNarzDostId) {
        this.cennikImportFormatNarzDostId = cennikImportFormatNarzDostId;
    }

    public Long getUzId() {
        return uzId;
    }

    public void setUzId(Long uzId) {
        this.uzId = uzId;
    }

    @ALabel(formFieldLabel = "Nazwa formatu")
    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    /**
     * Computed label: for example, with uzId 5 and a default entry whose uzId is 5, nazwa "Cennik"
     * becomes "(d)Cennik"; with a null uzId no lookup is done.
     */
    @Transient
    @ALabel(formFieldLabel = "Nazwa formatu")
    public String getOpis() {
        if (uzId != null && defaultForUser(uzId)) {
            return "(d)" + nazwa;
        }
        return nazwa;
    }

    @ALabel(formFieldLabel = "Nazwa Arkusza")
    public String getArkusz() {
        return arkusz;
    }

    public void setArkusz(String arkusz) {
        this.arkusz = arkusz;
    }

    @ALabel(formFieldLabel = "Identyfikator dostawcy")
    public String getColNip() {
        return colNip;
    }

    public void setColNip(String colNip) {
        this.colNip = colNip;
    }

    @ALabel(formFieldLabel = "Identyfikator towaru")
    public String getColKodTowaru() {
        return colKodTowaru;
    }

    public void setColKodTowaru(String colKodTowaru) {
        this.colKodTowaru = colKodTowaru;
    }

    public Short getTypIdenTow() {
        return typIdenTow;
    }

    public void setTypIdenTow(Short typIdenTow) {
        this.typIdenTow = typIdenTow;
    }

    public Short getTypCennika() {
        return typCennika;
    }

    public void setTypCennika(Short typCennika) {
        this.typCennika = typCennika;
    }

    /**
     * The inverse side, owned by TCennikImportFormatNarzDostDomyslny.formatDomyslny; eager fetch
     * loads the collection together with the format, so getOpis can be read later without a
     * further query.
     */
    @OneToMany(mappedBy = "formatDomyslny", targetEntity = TCennikImportFormatNarzDostDomyslny.class, fetch = FetchType.EAGER)
    public Collection<TCennikImportFormatNarzDostDomyslny> getDefaultsForUsers() {
        return defaultsForUsers;
    }

    public void setDefaultsForUsers(Collection<TCennikImportFormatNarzDostDomyslny> defaultsForUsers) {
        this.defaultsForUsers = defaultsForUsers;
    }

    /**
     * A linear scan over the loaded defaults, matching with Long.equals; a null argument matches
     * no entry that has a user id.
     */
    public boolean defaultForUser(Long uzId) {
        if (getDefaultsForUsers() == null) {
            return false;
        }
        for (TCennikImportFormatNarzDostDomyslny d : getDefaultsForUsers()) {
            if (d.getUzId().equals(uzId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the stored short to the matching TypIdentTowaru through TEntity.getEnumValue;
     * returns null when no code is set.
     */
    @Transient
    @ALabel(formFieldLabel = "Typ identyfikatora")
    public TCennikImportFormat.TypIdentTowaru getTypIdentTowaruAsEnum() {
        if (getTypIdenTow() == null) {
            return null;
        }
        return TEntity.getEnumValue(TCennikImportFormat.TypIdentTowaru.values(), getTypIdenTow());
    }

    /**
     * A null argument is ignored, and the current code is kept rather than cleared.
     */
    public void setTypIdentTowaruAsEnum(TCennikImportFormat.TypIdentTowaru typIdentTowaru) {
        if (typIdentTowaru == null) {
            return;
        }
        this.setTypIdenTow(typIdentTowaru.getValue());
    }
}
