package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;
import java.util.Date;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Zmiana danych bazy PCM do obsłużenia (tabela PCDBZmiana): tabela, obiekt, rodzaj zmiany i status obsługi. */
@Entity
@Table(name = "PCDBZMIANA")
public class TPCDBZmiana extends TEntity {

	private static final long serialVersionUID = 1L;

	private TPCDBZmianaPK primaryKey;
	private String tabela;
	private Long obiektId;
	private Short rodzaj;
	private Short status;
	private Date data;

	/** Moduł, którego dotyczy zmiana. */
	public enum TDotyczy implements IEnumType {
		WSPOLNE(0), PCCENNIKI(1);

		private final Short value;

		private TDotyczy(int value) {
			this.value = Short.valueOf((short) value);
		}

		@Override
		public Short getValue() {
			return value;
		}
	}

	/** Status obsługi zmiany: nowa albo obsłużona przez moduł. */
	public enum TStatus implements IEnumType {
		NEW(0), PCCENNIKI(1);

		private final Short value;

		private TStatus(int value) {
			this.value = Short.valueOf((short) value);
		}

		@Override
		public Short getValue() {
			return value;
		}
	}

	@EmbeddedId
	public TPCDBZmianaPK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(TPCDBZmianaPK primaryKey) {
		this.primaryKey = primaryKey;
	}

	public String getTabela() {
		return tabela;
	}

	public void setTabela(String tabela) {
		this.tabela = tabela;
	}

	public Long getObiektId() {
		return obiektId;
	}

	public void setObiektId(Long obiektId) {
		this.obiektId = obiektId;
	}

	public Short getRodzaj() {
		return rodzaj;
	}

	public void setRodzaj(Short rodzaj) {
		this.rodzaj = rodzaj;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	@Temporal(TemporalType.TIMESTAMP)
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

}
