package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.ATreeStructure;
import eu.galnolix.jpadb.model.TEntity;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/** Asortyment (tabela Asort), ułożony w drzewo przez TAsortParent. */
@Entity
@Table(name = "ASORT")
@ATreeStructure(parentIdProperty = "parent.parentAsId",
		rootIdsFilterClause = "not exists (select p.id from TAsortParent p where p.id = this.asId)")
public class TAsort extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long asId;
	private String nazwa;
	private BigDecimal marza;
	private BigDecimal hurtRabat;
	private BigDecimal nocNarzut;
	private TAsortParent parent;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getAsId() {
		return asId;
	}

	public void setAsId(Long asId) {
		this.asId = asId;
	}

	@ADescription
	@ALabel(formFieldLabel = "Nazwa", viewColumnLabel = "Nazwa")
	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	public BigDecimal getMarza() {
		return marza;
	}

	public void setMarza(BigDecimal marza) {
		this.marza = marza;
	}

	public BigDecimal getHurtRabat() {
		return hurtRabat;
	}

	public void setHurtRabat(BigDecimal hurtRabat) {
		this.hurtRabat = hurtRabat;
	}

	public BigDecimal getNocNarzut() {
		return nocNarzut;
	}

	public void setNocNarzut(BigDecimal nocNarzut) {
		this.nocNarzut = nocNarzut;
	}

	@OneToOne
	@JoinColumn(name = "ASID", referencedColumnName = "ID", insertable = false, updatable = false)
	public TAsortParent getParent() {
		return parent;
	}

	public void setParent(TAsortParent parent) {
		this.parent = parent;
	}

	@Override
	public String toString() {
		return nazwa;
	}
}
