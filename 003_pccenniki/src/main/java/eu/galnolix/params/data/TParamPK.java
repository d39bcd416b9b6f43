package eu.galnolix.params.data;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/** Klucz parametru: skrót grupy i skrót parametru (pusty skrót - cała grupa). */
@Embeddable
public class TParamPK implements Serializable {

	private static final long serialVersionUID = 1L;

	private String rapGrupaSkrot;
	private String skrot;

	public TParamPK() {
	}

	public TParamPK(String rapGrupaSkrot, String skrot) {
		this.rapGrupaSkrot = rapGrupaSkrot;
		this.skrot = skrot;
	}

	@Column(name = "RAPGRUPASKROT")
	public String getRapGrupaSkrot() {
		return rapGrupaSkrot;
	}

	public void setRapGrupaSkrot(String rapGrupaSkrot) {
		this.rapGrupaSkrot = rapGrupaSkrot;
	}

	@Column(name = "SKROT")
	public String getSkrot() {
		return skrot;
	}

	public void setSkrot(String skrot) {
		this.skrot = skrot;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TParamPK)) {
			return false;
		}
		TParamPK p = (TParamPK) o;
		return java.util.Objects.equals(rapGrupaSkrot, p.rapGrupaSkrot) && java.util.Objects.equals(skrot, p.skrot);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(rapGrupaSkrot, skrot);
	}

	@Override
	public String toString() {
		return rapGrupaSkrot + "/" + skrot;
	}
}
