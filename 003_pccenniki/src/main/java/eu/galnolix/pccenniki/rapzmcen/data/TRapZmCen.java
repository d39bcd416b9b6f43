/*
 * Maps one row of the RapZmCen table: the prices a pricelist sets for one product in one shop,
 * keyed by an embedded key of product, shop, user and date. Prices are stored net. The retail,
 * wholesale, night and extra price getters convert them to gross with the row's stawka and round
 * to two places. The matching AJpql expressions repeat that conversion inside queries, so filters
 * compare gross values. TRapZmCenTools fills the table with native inserts whose column order must
 * match these fields.
 */
package eu.galnolix.pccenniki.rapzmcen.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArch;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcmwin.TPCMUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "RapZmCen")
public class TRapZmCen extends TEntity {

    private static final long serialVersionUID = 1L;
    public static final String SQL_FILTER_QUERY_AGAINST_SKLEP_AKTYWNY = "select cs from TCennikSklep cs where cs.aktywny=?1 and cs.cennik=???.cennik and cs.sklep=???.sklep";

    /**
     * Property paths for filters and views. Dotted ones such as sklep.nazwa reach through the
     * many-to-one relationships below, so renaming a getter breaks the matching string.
     */
    public static final String P_SKLEP_NAZWA = "sklep.nazwa";
    public static final String P_SKLEP_SKROT = "sklep.skrot";
    public static final String P_TOWAR_NAZWA = "towar.nazwa";
    public static final String P_TOWAR_CKU = "towar.cku";
    public static final String P_CENNIK_NAZWA = "cennik.nazwa";
    public static final String P_CENNIK_PODST_OPIS = "cennikPodst.opis";
    public static final String P_OPIS = "opis";
    public static final String P_CENA_ZAK = "cenaZak";
    public static final String P_CENA_DET = "cenaDet";
    public static final String P_CENA_HURT = "cenaHurt";
    public static final String P_CENA_NOC = "cenaNoc";
    public static final String P_CENA_DOD = "cenaDod";
    public static final String P_UZYTKOWNIK_NAZWISKO = "uzytkownik.nazwisko";

    /**
     * Paths into the embedded key. Together towId, sklepId, uzId and data identify a row, and this
     * is the tuple the user-submit insert checks before it adds a row.
     */
    public static final String P_PK_TOW_ID = "primaryKey.towId";
    public static final String P_PK_SKLEP_ID = "primaryKey.sklepId";
    public static final String P_PK_UZ_ID = "primaryKey.uzId";
    public static final String P_PK_DATA = "primaryKey.data";

    /**
     * Names the transient enum getter rather than the stored Short, so filters and columns show
     * the type by its label.
     */
    public static final String P_TYP_CENNIKA_AS_ENUM = "typCennikaAsEnum";

    /**
     * Maps the stored typCennika short to a label. The user-submit insert writes 1 (PODSTAWOWY)
     * and the timed-pricelist insert writes 0 (CZASOWY).
     */
    public static enum TTypCennika implements IEnumType {

        PODSTAWOWY((short) 1, "Podstawowy"),
        CZASOWY((short) 0, "Czasowy");

        private short value;
        private String stringValue;

        private TTypCennika(short value, String stringValue) {

            this.value = value;
            this.stringValue = stringValue;
        }

        @Override
        public Short getValue() {
            return value;
        }

        @Override
        public String toString() {
            return stringValue;
        }
    };

    @EmbeddedId
    public TRapZmCenPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TRapZmCenPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * uzId is also part of the embedded key, so this join is read-only and only primaryKey writes
     * the column. setUzytkownik alone changes nothing persisted.
     */
    @ManyToOne
    @JoinColumn(name = "uzId", referencedColumnName = "uzId", insertable = false, updatable = false)
    @ALabels(labels = {
        @ALabel(propId = "nazwisko", formFieldLabel = "Użytkownik", viewColumnLabel = "Użytkownik", filterLabel = "Użytkownik")
    })
    public TUzytkownik getUzytkownik() {
        return uzytkownik;
    }

    public void setUzytkownik(TUzytkownik uzytkownik) {
        this.uzytkownik = uzytkownik;
    }

    /**
     * The purchase price is returned as stored, without the gross conversion the other prices get.
     */
    @ALabel(filterLabel = "Cena Zak.", formFieldLabel = "Cena Zak.", viewColumnLabel = "Cena Zak.")
    public BigDecimal getCenaZak() {
        return cenaZak;
    }

    public void setCenaZak(BigDecimal cenaZak) {
        this.cenaZak = cenaZak;
    }

    /**
     * Returns gross: null stays null, otherwise the stored net is converted with stawka and
     * rounded HALF_UP to two places. The filter does the same in SQL, e.g. net 10.00 at stawka
     * 2300 gives 10.00 * 12300 / 10000 = 12.30. The setter stores its argument unconverted, as
     * net.
     */
    @ALabel(filterLabel = "Cena Det.", formFieldLabel = "Cena Det.", viewColumnLabel = "Cena Det.")
    @AJpql(propertyFilterExpression = "FUNCTION('ROUND',???.cenaDet * (10000 + ???.stawka)/10000,2)")
    public BigDecimal getCenaDet() {
        return cenaDet==null ? null : TPCMUtils.nettoDoBrutto(getStawka(), cenaDet).setScale(2,RoundingMode.HALF_UP);
    }

    public void setCenaDet(BigDecimal cenaDet) {
        this.cenaDet = cenaDet;
    }

    /**
     * Same gross conversion as getCenaDet. This filter expression has no ROUND, so queries compare
     * against the unrounded gross.
     */
    @ALabel(filterLabel = "Cena Hurt.", formFieldLabel = "Cena Hurt.", viewColumnLabel = "Cena Hurt.")
    @AJpql(propertyFilterExpression = "???.cenaHurt * (10000 + ???.stawka)/10000")
    public BigDecimal getCenaHurt() {
        return cenaHurt==null ? cenaHurt : TPCMUtils.nettoDoBrutto(getStawka(),cenaHurt).setScale(2,RoundingMode.HALF_UP);        
    }

    public void setCenaHurt(BigDecimal cenaHurt) {
        this.cenaHurt = cenaHurt;
    }

    @ALabel(filterLabel = "Cena Noc.", formFieldLabel = "Cena Noc.", viewColumnLabel = "Cena Noc.")
    @AJpql(propertyFilterExpression = "???.cenaNoc * (10000 + ???.stawka)/10000")
    public BigDecimal getCenaNoc() {
        return cenaNoc==null ? cenaNoc : TPCMUtils.nettoDoBrutto(getStawka(),cenaNoc).setScale(2,RoundingMode.HALF_UP);
    }

    public void setCenaNoc(BigDecimal cenaNoc) {
        this.cenaNoc = cenaNoc;
    }

    @ALabel(filterLabel = "Cena Dod.", formFieldLabel = "Cena Dod.", viewColumnLabel = "Cena Dod.")
    @AJpql(propertyFilterExpression = "???.cenaDod * (10000 + ???.stawka)/10000")
    public BigDecimal getCenaDod() {
        return cenaDod==null ? null : TPCMUtils.nettoDoBrutto(getStawka(),cenaDod).setScale(2,RoundingMode.HALF_UP);
    }

    public void setCenaDod(BigDecimal cenaDod) {
        this.cenaDod = cenaDod;
    }

    /**
     * sklepId from the key joins to the shop's kontrId, not to a column named sklepId.
     */
    @ManyToOne
    @JoinColumn(name = "sklepId", referencedColumnName = "kontrId", insertable = false, updatable = false)
    @ALabels(labels = {
        @ALabel(propId = "nazwa", filterLabel = "Sklep", formFieldLabel = "Sklep", viewColumnLabel = "Sklep")
    })
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    @ManyToOne
    @JoinColumn(name = "towId", referencedColumnName = "towId", insertable = false, updatable = false)
    @ALabels(labels = {
        @ALabel(propId = "towar.nazwa", filterLabel = "Towar", formFieldLabel = "Towar", viewColumnLabel = "Towar")
    })
    public TTowar getTowar() {
        return towar;
    }

    public void setTowar(TTowar towar) {
        this.towar = towar;
    }

    /**
     * This is the only writable mapping of cennikId. getCennikPodst reads the same column, which
     * holds a Cennik id for timed rows and a CennikArch cennikPodstId for user-submitted rows.
     */
    @ManyToOne
    @JoinColumn(name = "cennikId", referencedColumnName = "cennikId",nullable = true)
    public TCennik getCennik() {
        return cennik;
    }

    public void setCennik(TCennik cennik) {
        this.cennik = cennik;
    }

    /**
     * Read-only view of cennikId as a CennikArch key. See getCennik for which rows carry such an
     * id.
     */
    @ManyToOne
    @JoinColumn(name = "cennikId", referencedColumnName = "cennikPodstId", insertable = false, updatable = false)
    public TCennikArch getCennikPodst() {
        return cennikPodst;
    }

    public void setCennikPodst(TCennikArch cennikPodst) {
        this.cennikPodst = cennikPodst;
    }

    /**
     * For user-submitted rows opis holds the archive header's Opis, and for timed rows the
     * pricelist's Nazwa, hence the label.
     */
    @ALabel(filterLabel = "Nazwa cennika", formFieldLabel = "Nazwa cennika", viewColumnLabel = "Nazwa cennika")
    public String getOpis() {
        return opis;
    }

    public void setOpis(String opis) {
        this.opis = opis;
    }

    /**
     * Rate used in the gross conversions. The filter expressions multiply by (10000 + stawka) /
     * 10000, so 2300 gives a factor of 1.23.
     */
    public Integer getStawka() {
        return stawka;
    }

    public void setStawka(Integer stawka) {
        this.stawka = stawka;
    }

    public Short getTypCennika(){
        return typCennika;
    }
    
    public void setTypCennika(Short typ){
        this.typCennika = typ;
    }
    
    
    /**
     * Not a column: derived from typCennika through getEnumValue, and filters on it apply to the
     * stored typCennika.
     */
    @Transient
    @AJpql(propertyFilterExpression = "???.typCennika")
    @ALabel(filterLabel = "Typ cennika", formFieldLabel = "Typ cennika", viewColumnLabel = "Typ Cennika")
    public TTypCennika getTypCennikaAsEnum() {
    return getEnumValue(TTypCennika.values(), getTypCennika());
}
    
    private TRapZmCenPK primaryKey;
    private TUzytkownik uzytkownik;
    private TSklep sklep;
    private TTowar towar;
    private TCennik cennik;
    private TCennikArch cennikPodst;
    private String opis;
    private BigDecimal cenaZak;
    private BigDecimal cenaDet;
    private BigDecimal cenaHurt;
    private BigDecimal cenaNoc;
    private BigDecimal cenaDod;
    private Short typCennika;
    private Integer stawka;

}
