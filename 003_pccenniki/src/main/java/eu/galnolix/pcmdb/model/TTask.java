package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.ADescription;
import eu.galnolix.jpadb.model.TEntity;
import java.util.Date;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Zadanie harmonogramu aplikacji (tabela Task): typ zadania, obiekt, którego dotyczy, i harmonogram (wyrażenie cron). */
@Entity
@Table(name = "TASK")
public class TTask extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long taskId;
	private Short typ;
	private String nazwa;
	private Long obiektId;
	private Short obiektTyp;
	private String harmonogram;
	private Short aktywny;
	private Date ostatnieUruchomienie;

	/** Rodzaj obiektu, którego dotyczy zadanie. */
	public enum TTypObiektu implements IEnumType {
		BRAK("Brak", 0), CENNIK("Cennik", 1);

		private final String name;
		private final Short value;

		private TTypObiektu(String name, int value) {
			this.name = name;
			this.value = Short.valueOf((short) value);
		}

		@Override
		public Short getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getTaskId() {
		return taskId;
	}

	public void setTaskId(Long taskId) {
		this.taskId = taskId;
	}

	public Short getTyp() {
		return typ;
	}

	public void setTyp(Short typ) {
		this.typ = typ;
	}

	@ADescription
	public String getNazwa() {
		return nazwa;
	}

	public void setNazwa(String nazwa) {
		this.nazwa = nazwa;
	}

	public Long getObiektId() {
		return obiektId;
	}

	public void setObiektId(Long obiektId) {
		this.obiektId = obiektId;
	}

	public Short getObiektTyp() {
		return obiektTyp;
	}

	public void setObiektTyp(Short obiektTyp) {
		this.obiektTyp = obiektTyp;
	}

	public String getHarmonogram() {
		return harmonogram;
	}

	public void setHarmonogram(String harmonogram) {
		this.harmonogram = harmonogram;
	}

	public Short getAktywny() {
		return aktywny;
	}

	public void setAktywny(Short aktywny) {
		this.aktywny = aktywny;
	}

	@Temporal(TemporalType.TIMESTAMP)
	public Date getOstatnieUruchomienie() {
		return ostatnieUruchomienie;
	}

	public void setOstatnieUruchomienie(Date ostatnieUruchomienie) {
		this.ostatnieUruchomienie = ostatnieUruchomienie;
	}

}
