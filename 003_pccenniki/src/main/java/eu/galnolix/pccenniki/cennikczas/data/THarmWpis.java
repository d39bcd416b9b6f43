/*
 * Maps one row of the HARMWPIS table, a schedule entry tied to a cennik. It is marked active and
 * has a type, a status and a validity window. The type, status and active flag are stored as Short
 * codes, and each has a @Transient enum getter and setter that convert to and from those codes
 * through getEnumValue. An entry can be built empty, keeping the field defaults, or from a
 * TCennik, which fills in the name, type and defaults. The named query finds entries by the cennik
 * id reached through cennikHarm and by harmTyp.
 */
package eu.galnolix.pccenniki.cennikczas.data;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TKraj;
import eu.galnolix.pcmdb.model.TPolityka;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * The query takes positional parameters: ?1 is the cennik id and ?2 is a Short harmTyp code such
 * as THarmTyp.ZMIANA_CEN.getValue(), not the enum itself.
 */
@Entity
@Table(name = "HARMWPIS")
@NamedQueries(
  @NamedQuery(name = THarmWpis.Q_BYCENNIKID_AND_TYP,
              query = "SELECT t FROM THarmWpis t WHERE t." + THarmWpis.P_CENNIK_ID + " = ?1 and t.harmTyp = ?2")
)
public class THarmWpis extends TEntity {

    private static final long serialVersionUID = 1570926008608255172L;
    
    /**
     * Used as the default for opcje, both in the field initializer and in the TCennik constructor.
     */
    public static final String V_OPCJE_SKLEPY = "N";
    public static final String V_OPCJE_ZAK = "";
    
    /**
     * Each constant carries a label, returned by toString, and the Short code written to the
     * harmTyp column. The codes run from 0 to 3, so reordering constants does not change stored
     * data, but changing a number does.
     */
    public static enum THarmTyp implements TEntity.IEnumType {

        ZMIANA_CEN("Zmiana cen", 0),
        PROMOCJA("Promocja", 1),
        ZMIANA_CEN_ZAK("Zmiana cen zakupu", 2),
        PROMOCJA_ZAK("Promocja ceny zakupu", 3);
        private final String name;
        private final Short value;

        /**
         * The int-to-short cast cannot lose information here, because every code passed in is
         * between 0 and 2 or 0 and 3.
         */
        private THarmTyp(String n, int v) {
            name = n;
            value = new Short((short) v);
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public Short getValue() {
            return value;
        }
    };
    
    /**
     * P_CENNIK_ID is concatenated into the named query text, so it must remain a valid path from
     * THarmWpis through cennikHarm to cennikId, or the query fails.
     */
    public final static String Q_BYCENNIKID_AND_TYP = "THarmWpis.selectByCennikIdAndType";
    public final static String P_CENNIK_ID = "cennikHarm.cennikId";
    public final static String P_AKTYWNY_BOOL = "aktywnyAsBoolean";

    /**
     * Status of the entry, stored in uwzgledniony with codes 0, 1 and 2. New entries start as
     * PLANOWANA.
     */
    public static enum TUwzgledniony implements TEntity.IEnumType {

        PLANOWANA("Planowana", 0),
        TRWAJACA("Trwająca", 1),
        ZAKONCZONA("Zakończona", 2);
        private final String name;
        private final Short value;

        private TUwzgledniony(String n, int v) {
            name = n;
            value = new Short((short) v);
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public Short getValue() {
            return value;
        }
    };
    
    public final static String P_UWZGLEDNIONY = "uwzgledniony";
    public final static String P_UWZGLEDNIONY_AS_ENUM = "uwzglednionyAsEnum";
    public final static String P_AKTYWNY = "aktywny";

    private Long harmId;
    /**
     * These initializers give an entry built with the no-argument constructor a type of PROMOCJA,
     * opcje "N", aktywny TAK and status PLANOWANA.
     */
    private Short harmTyp = THarmTyp.PROMOCJA.getValue();
    private String nazwa;
    private String opcje = V_OPCJE_SKLEPY;
    private Short aktywny = TEntity.TBoolean.TAK.getValue();       
    private Short uwzgledniony = TUwzgledniony.PLANOWANA.getValue();
    private Date zmiana;
    private TPolityka polityka;
    private Long centrHarmId;
    private Date waznyOd;
    private Date waznyDo;
    private TKraj kraj;
    private TCennikHarm cennikHarm;

    public THarmWpis() {
    }

    public THarmWpis(TCennik c) {
        setNazwa(c.getDescription());
        // Only JEDNORAZOWA_ZMIANA_CEN becomes ZMIANA_CEN. Every other cennik type, including any
        // added later, becomes PROMOCJA.
        if (c.getTypAsEnum().equals(TCennik.TTyp.JEDNORAZOWA_ZMIANA_CEN)) {
            setHarmTypAsEnum(THarmTyp.ZMIANA_CEN);
        } else {
            setHarmTypAsEnum(THarmTyp.PROMOCJA);
        }
        setOpcje(V_OPCJE_SKLEPY);
        setAktywnyAsBoolean(TEntity.TBoolean.TAK);
        setUwzglednionyAsEnum(TUwzgledniony.PLANOWANA);
        // zmiana is stamped with the current time at construction. Nothing else in this class
        // updates it.
        setZmiana(new Date());
        setPolityka(null);
        setCentrHarmId(null);
        setKraj(null);
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getHarmId() {
        return harmId;
    }

    public void setHarmId(Long harmId) {
        this.harmId = harmId;
    }

    public Short getHarmTyp() {
        return harmTyp;
    }

    public void setHarmTyp(Short harmTyp) {
        this.harmTyp = harmTyp;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???.harmTyp")
    public THarmTyp getHarmTypAsEnum(){
        return getEnumValue(THarmTyp.values(), getHarmTyp());
    }

    /**
     * Passing null throws NullPointerException through v.getValue(). The same holds for the other
     * AsEnum setters.
     */
    public void setHarmTypAsEnum(THarmTyp v){
        setHarmTyp(v.getValue());
    }

    public String getNazwa() {
        return nazwa;
    }

    public void setNazwa(String nazwa) {
        this.nazwa = nazwa;
    }

    public String getOpcje() {
        return opcje;
    }

    public void setOpcje(String opcje) {
        this.opcje = opcje;
    }

    public Short getAktywny() {
        return aktywny;
    }

    public void setAktywny(Short aktywny) {
        this.aktywny = aktywny;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???." + P_AKTYWNY)
    public TBoolean getAktywnyAsBoolean() {
        return getEnumValue(TBoolean.values(), getAktywny());
    }

    public void setAktywnyAsBoolean(TBoolean v) {
        setAktywny(v.getValue());
    }

    public Short getUwzgledniony() {
        return uwzgledniony;
    }

    public void setUwzgledniony(Short uwzgledniony) {
        this.uwzgledniony = uwzgledniony;
    }

    @Transient
    @AJpql(propertyFilterExpression = "???." + P_UWZGLEDNIONY)
    public TUwzgledniony getUwzglednionyAsEnum() {
        return getEnumValue(TUwzgledniony.values(), getUwzgledniony());
    }

    public void setUwzglednionyAsEnum(TUwzgledniony v) {
        setUwzgledniony(v.getValue());
    }

    @Temporal(TemporalType.TIMESTAMP)
    public Date getZmiana() {
        return zmiana;
    }

    public void setZmiana(Date zmiana) {
        this.zmiana = zmiana;
    }

    @ManyToOne
    @JoinColumn(name = "polId")
    public TPolityka getPolityka() {
        return polityka;
    }

    public void setPolityka(TPolityka polityka) {
        this.polityka = polityka;
    }

    public Long getCentrHarmId() {
        return centrHarmId;
    }

    public void setCentrHarmId(Long centrHarmId) {
        this.centrHarmId = centrHarmId;
    }

    @Temporal(TemporalType.TIMESTAMP)
    public Date getWaznyOd() {
        return waznyOd;
    }

    public void setWaznyOd(Date waznyOd) {
        // The argument is passed through wyzerujSekundy before it is stored, so getWaznyOd may
        // return a value different from the one passed in. setWaznyDo does the same.
        this.waznyOd = wyzerujSekundy(waznyOd);
    }

    
    @Temporal(TemporalType.TIMESTAMP)
    public Date getWaznyDo() {
        return waznyDo;
    }

    public void setWaznyDo(Date waznyDo) {
        this.waznyDo = wyzerujSekundy(waznyDo);
    }

    @ManyToOne
    @JoinColumn(name = "krajId")
    public TKraj getKraj() {
        return kraj;
    }

    public void setKraj(TKraj kraj) {
        this.kraj = kraj;
    }

    @ManyToOne
    @JoinColumn(name = "harmId",insertable=false,updatable=false)
    public TCennikHarm getCennikHarm() {
        return cennikHarm;
    }

    public void setCennikHarm(TCennikHarm cennikHarm) {
        this.cennikHarm = cennikHarm;
    }

}
