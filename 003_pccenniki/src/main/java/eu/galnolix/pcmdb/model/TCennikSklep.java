package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.AJpql;
import eu.galnolix.jpadb.model.ALabel;
import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

/** Sklep, w którym obowiązuje cennik czasowy (tabela CennikSklep). */
@Entity
@Table(name = "CENNIKSKLEP")
@NamedQueries({
		@NamedQuery(name = TCennikSklep.NQ_BY_CENNIKID, query = "SELECT cs FROM TCennikSklep cs WHERE cs.cennik.cennikId = ?1"),
		@NamedQuery(name = TCennikSklep.NQ_SKLEPID_BY_CENNIKID, query = "SELECT cs.sklep.kontrId FROM TCennikSklep cs WHERE cs.cennik.cennikId = ?1") })
@NamedNativeQueries({
		// Kopiuje sklepy cennika ?2 do cennika ?1 (?3 - użytkownik kopiujący, sklepy go nie zapisują).
		@NamedNativeQuery(name = TCennikSklep.NQ_COPY_FROM_CENNIK, query = "insert into CennikSklep(CennikId, SklepId, Aktywny)"
				+ " select ?1, SklepId, Aktywny from CennikSklep where CennikId = ?2"),
		@NamedNativeQuery(name = TCennikSklep.NQ_DELETE_BY_CENNIKID, query = "delete from CennikSklep where CennikId = ?1"),
		// Usuwa sklepy wyłączone (nieaktywne) cennika ?1.
		@NamedNativeQuery(name = TCennikSklep.NQ_DELETE_DELETED_BY_CENNIKID, query = "delete from CennikSklep where CennikId = ?1 and Aktywny = 0") })
public class TCennikSklep extends TEntity {

	private static final long serialVersionUID = 1L;

	public static final String NQ_BY_CENNIKID = "TCennikSklep.ByCennikId";
	public static final String NQ_SKLEPID_BY_CENNIKID = "TCennikSklep.SklepIdByCennikId";
	public static final String NQ_COPY_FROM_CENNIK = "TCennikSklep.copyFromCennik";
	public static final String NQ_DELETE_BY_CENNIKID = "TCennikSklep.deleteByCennikId";
	public static final String NQ_DELETE_DELETED_BY_CENNIKID = "TCennikSklep.deleteDeletedByCennikId";

	private Long cennikSklepId;
	private TCennik cennik;
	private TSklep sklep;
	private Short aktywny = TBoolean.TAK.getValue();

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getCennikSklepId() {
		return cennikSklepId;
	}

	public void setCennikSklepId(Long cennikSklepId) {
		this.cennikSklepId = cennikSklepId;
	}

	@ManyToOne
	@JoinColumn(name = "CENNIKID", referencedColumnName = "CENNIKID")
	public TCennik getCennik() {
		return cennik;
	}

	public void setCennik(TCennik cennik) {
		this.cennik = cennik;
	}

	@ManyToOne
	@JoinColumn(name = "SKLEPID", referencedColumnName = "KONTRID")
	public TSklep getSklep() {
		return sklep;
	}

	public void setSklep(TSklep sklep) {
		this.sklep = sklep;
	}

	public Short getAktywny() {
		return aktywny;
	}

	public void setAktywny(Short aktywny) {
		this.aktywny = aktywny;
	}

	@Transient
	@AJpql(propertyFilterExpression = "???.aktywny")
	@ALabel(formFieldLabel = "Aktywny", viewColumnLabel = "A", viewColumnTooltip = "Aktywny")
	public TBoolean getAktywnyAsBoolean() {
		return getEnumValue(TBoolean.values(), aktywny);
	}

	public void setAktywnyAsBoolean(TBoolean v) {
		aktywny = v == null ? null : v.getValue();
	}
}
