package eu.galnolix.pcmdb.model;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/** Klucz zmiany w bazie PCM: identyfikator zmiany i moduł, którego dotyczy. */
@Embeddable
public class TPCDBZmianaPK implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long zmianaId;
	private Short dotyczy;

	public Long getZmianaId() {
		return zmianaId;
	}

	public void setZmianaId(Long zmianaId) {
		this.zmianaId = zmianaId;
	}

	public Short getDotyczy() {
		return dotyczy;
	}

	public void setDotyczy(Short dotyczy) {
		this.dotyczy = dotyczy;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TPCDBZmianaPK)) {
			return false;
		}
		TPCDBZmianaPK p = (TPCDBZmianaPK) o;
		return true && Objects.equals(zmianaId, p.zmianaId) && Objects.equals(dotyczy, p.dotyczy);
	}

	@Override
	public int hashCode() {
		return Objects.hash(zmianaId, dotyczy);
	}
}
