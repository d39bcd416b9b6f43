package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;
import java.util.Date;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Zestaw fraz filtra tekstowego zapisany w bazie (tabela AuxTextFilter), gdy fraz jest za dużo na listę w zapytaniu. */
@Entity
@Table(name = "AUXTEXTFILTER")
public class TAuxTextFilter extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long auxId;
	private Date data;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getAuxId() {
		return auxId;
	}

	public void setAuxId(Long auxId) {
		this.auxId = auxId;
	}

	@Temporal(TemporalType.TIMESTAMP)
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

}
