package eu.galnolix.pccenniki.rapzmcen.data;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Key of a price change report row: shop, product, user and the date of the change. */
@Embeddable
public class TRapZmCenPK implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long sklepId;
	private Long towId;
	private Long uzId;
	private Date data;

	public Long getSklepId() {
		return sklepId;
	}

	public void setSklepId(Long sklepId) {
		this.sklepId = sklepId;
	}

	public Long getTowId() {
		return towId;
	}

	public void setTowId(Long towId) {
		this.towId = towId;
	}

	public Long getUzId() {
		return uzId;
	}

	public void setUzId(Long uzId) {
		this.uzId = uzId;
	}

	@Temporal(TemporalType.TIMESTAMP)
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TRapZmCenPK)) {
			return false;
		}
		TRapZmCenPK p = (TRapZmCenPK) o;
		return Objects.equals(sklepId, p.sklepId) && Objects.equals(towId, p.towId) && Objects.equals(uzId, p.uzId)
				&& Objects.equals(data, p.data);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sklepId, towId, uzId, data);
	}
}
