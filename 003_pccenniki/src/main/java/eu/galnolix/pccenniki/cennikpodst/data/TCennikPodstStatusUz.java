/*
 * Maps one row of table CennikPodstStatusUz as a JPA entity keyed by the embedded pair
 * cennikPodstId and uzId, holding three timestamps and a Short status. Annotations sit on the
 * getters, so the provider reads and writes state through these getter and setter pairs;
 * getStatusAsEnum and setStatusAsEnum give a typed view of the same status field and add no
 * column.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

import eu.galnolix.jpadb.model.TEntity;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
@Table(name = "CennikPodstStatusUz")
public class TCennikPodstStatusUz extends TEntity {
    private static final long serialVersionUID = 1L;
    private TCennikPodstStatusUzPK primaryKey;
    private Date przejData;
    private Date planZatwData;
    private Date zatwData;
    private Short status;

    /**
     * Bare names with the same strings as TCennikPodstStatusUzPK.P_UZ_ID and P_CENNIK_ID, kept
     * here as separate literals.
     */
    public static final String C_UZ_ID = "uzId";
    public static final String C_CENNIK_PODST_ID = "cennikPodstId";

    public TCennikPodstStatusUz() {
    }

    @EmbeddedId
    public TCennikPodstStatusUzPK getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(TCennikPodstStatusUzPK primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Basic
    @Temporal(TemporalType.TIMESTAMP)
    public Date getPrzejData() {
        return przejData;
    }

    public void setPrzejData(Date przejData) {
        this.przejData = przejData;
    }

    @Basic
    @Temporal(TemporalType.TIMESTAMP)
    public Date getPlanZatwData() {
        return planZatwData;
    }

    public void setPlanZatwData(Date planZatwData) {
        this.planZatwData = planZatwData;
    }

    @Basic
    @Temporal(TemporalType.TIMESTAMP)
    public Date getZatwData() {
        return zatwData;
    }

    public void setZatwData(Date zatwData) {
        this.zatwData = zatwData;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }

    /**
     * Required because, with getter-based mapping, the provider would otherwise treat this getter
     * as a persistent property; the value comes from getStatus through TEntity.getEnumValue.
     */
    @Transient
    public TCennikPodstEnum.TUzStatus getStatusAsEnum() {
        return TEntity.<TCennikPodstEnum.TUzStatus>getEnumValue(TCennikPodstEnum.TUzStatus.values(), getStatus());
    }

    /**
     * Stores model.getValue() into status; a null model throws NullPointerException.
     */
    public void setStatusAsEnum(TCennikPodstEnum.TUzStatus model) {
        this.setStatus(model.getValue());
    }

}
