package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Klucz rozszerzenia pozycji cennika podstawowego: sklep i towar. */
@Embeddable
public class TCennikPodstPozExtPK implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long sklepId;
	private Long towId;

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

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TCennikPodstPozExtPK)) {
			return false;
		}
		TCennikPodstPozExtPK p = (TCennikPodstPozExtPK) o;
		return true && Objects.equals(sklepId, p.sklepId) && Objects.equals(towId, p.towId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sklepId, towId);
	}
}
