package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Polityka cenowa (tabela Polityka): łączy wpisy harmonogramu zmian cen sprzedaży i zakupu. Tabela
 * ma tylko klucz, więc jego wartość bierze się z sekwencji kolumny i wstawia wprost.
 */
@Entity
@Table(name = "POLITYKA")
public class TPolityka extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long polId;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "POLITYKA_POLID")
	@SequenceGenerator(name = "POLITYKA_POLID", sequenceName = "polityka_polid_seq", allocationSize = 1)
	public Long getPolId() {
		return polId;
	}

	public void setPolId(Long polId) {
		this.polId = polId;
	}
}
