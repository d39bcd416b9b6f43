package eu.galnolix.params.data;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/** Parametr aplikacji (tabela RapParam): grupa, skrót, nazwa i wartość tekstowa. */
@Entity
@Table(name = "RAPPARAM")
public class TParam extends TEntity {

	private static final long serialVersionUID = 1L;

	private TParamPK paramPK;
	private String nazwa;
	private String wartosc;

	@EmbeddedId
	public TParamPK getParamPK() {
		return paramPK;
	}

	public void setParamPK(TParamPK paramPK) {
		this.paramPK = paramPK;
	}

	@ADescription
	@Column(name = "NAZWA")
	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	@Column(name = "WARTOSC")
	public String getWartosc() {
		return wartosc;
	}

	public void setWartosc(String wartosc) {
		this.wartosc = wartosc;
	}

	/** Parametr znany aplikacji o tym kluczu; inny - null. */
	@Transient
	public TParamUtil.TParamEnum getParamEnum() {
		return TParamUtil.TParamEnum.fromPK(paramPK);
	}
}
