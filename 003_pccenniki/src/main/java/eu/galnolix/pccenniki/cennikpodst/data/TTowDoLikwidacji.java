/*
 * JPA entity for rows of the TowDoLikwidacji table, each tying a goods id and a shop id to a
 * creation time and an archived price list id. The scalar id fields carry the writable columns.
 * The towar, sklep, cennik and cennikArch relations reuse the same columns read-only, so they only
 * load related rows. The P_ constants name property paths, some of them through those relations,
 * and the ALabel annotations supply form, column and filter labels.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ALabels;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TCennikPodstPozExt;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "TowDoLikwidacji")
public class TTowDoLikwidacji extends TEntity {

    private static final long serialVersionUID = 8105625802360187596L;
    /**
     * Property path strings. Dotted ones such as sklep.nazwa or cennikArch.opis go through a
     * relation getter of this entity.
     */
    public static final String P_DATA = "dataUtworzenia";
    public static final String P_TOWID = "towId";
    public static final String P_ID = "towDoLikwidacjiId";
    public static final String P_SKLEPID = "sklepId";
    public static final String P_CENNIKARCHID = "cennikArchId";
    public static final String P_NAZWA = "nazwa";
    public static final String P_SKLEP = "sklep.nazwa";
    public static final String P_SKLEP_NR = "sklep.nrSklepu";
    public static final String P_TOWAR = "towar.nazwa";
    public static final String P_TOWAR_KOD = "towar.kod";
    public static final String P_CENNIK_STAN = "cennik.stan";
    public static final String P_CENNIKARCH_DATE = "cennikArch.zatwierdzony";
    public static final String P_CENNIKARCH_UZID = "cennikArch.uzId";
    public static final String P_CENNIKARCH_OPIS = "cennikArch.opis";

    private Long towDoLikwidacjiId;
    private Long towId;
    private Long sklepId;
    private Date dataUtworzenia;
    /**
     * Primitive long, so it reads as 0 rather than null when no value was set.
     */
    private long cennikArchId;
    private TTowar towar;
    private TSklep sklep;
    private TCennikPodstPozExt cennik;
    private TCennikArch cennikArch;

    public TTowDoLikwidacji() {
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Long getTowDoLikwidacjiId() {
        return towDoLikwidacjiId;
    }

    public void setTowDoLikwidacjiId(Long towDoLikwidacjiId) {
        this.towDoLikwidacjiId = towDoLikwidacjiId;
    }

    public Long getTowId() {
        return towId;
    }

    public void setTowId(Long towId) {
        this.towId = towId;
    }

    public Long getSklepId() {
        return sklepId;
    }

    public void setSklepId(Long sklepId) {
        this.sklepId = sklepId;
    }

    /**
     * The one scalar property labelled for forms, views and filters; it is stored as a full date
     * and time.
     */
    @ALabel(
            formFieldLabel = "Data Utworzenia",
            viewColumnLabel = "Data Utworzenia",
            filterLabel = "Data Utworzenia")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getDataUtworzenia() {
        return dataUtworzenia;
    }

    public void setDataUtworzenia(Date dataUtworzenia) {
        this.dataUtworzenia = dataUtworzenia;
    }

    public long getCennikArchId() {
        return cennikArchId;
    }

    public void setCennikArchId(long cennikArchId) {
        this.cennikArchId = cennikArchId;
    }

    /**
     * Read-only view of the towId column. Changing towar does not change the stored goods id; set
     * towId for that.
     */
    @ManyToOne
    @JoinColumn(insertable = false, updatable = false, name = "towId")
    @ALabels(
            labels = @ALabel(
                    propId = "nazwa",
                    formFieldLabel = "Nazwa Towaru",
                    filterLabel = "Nazwa Towaru"))
    public TTowar getTowar() {
        return towar;
    }

    public void setTowar(TTowar towar) {
        this.towar = towar;
    }

    /**
     * Read-only join on sklepId. Its label attaches to the shop's nazwa property.
     */
    @ManyToOne
    @JoinColumn(insertable = false, updatable = false, name = "sklepId")
    @ALabels(
            labels = @ALabel(
                    propId = "nazwa",
                    formFieldLabel = "Nazwa sklepu",
                    filterLabel = "Nazwa sklepu"))
    public TSklep getSklep() {
        return sklep;
    }

    public void setSklep(TSklep sklep) {
        this.sklep = sklep;
    }

    /**
     * Joined on both sklepId and towId, so the matching TCennikPodstPozExt is found by the pair of
     * ids, not by either one alone.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(insertable = false, updatable = false, name = "sklepId", referencedColumnName = "sklepId"),
        @JoinColumn(insertable = false, updatable = false, name = "towId", referencedColumnName = "towId")})
    public TCennikPodstPozExt getCennik() {
        return cennik;
    }

    public void setCennik(TCennikPodstPozExt cennik) {
        this.cennik = cennik;
    }

    /**
     * Read-only join on cennikArchId. The P_CENNIKARCH_* paths go through this relation.
     */
    @ManyToOne
    @JoinColumn(insertable = false, updatable = false, name = "cennikArchId")
    public TCennikArch getCennikArch() {
        return cennikArch;
    }

    public void setCennikArch(TCennikArch cennikArch) {
        this.cennikArch = cennikArch;
    }

}
