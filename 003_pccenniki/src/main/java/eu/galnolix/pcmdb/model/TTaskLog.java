package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;
import java.util.Date;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Przebieg zadania (tabela TaskLog): początek, koniec, wynik. */
@Entity
@Table(name = "TASKLOG")
public class TTaskLog extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long taskLogId;
	private TTask task;
	private Date start;
	private Date koniec;
	private Short status;
	private String opis;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getTaskLogId() {
		return taskLogId;
	}

	public void setTaskLogId(Long taskLogId) {
		this.taskLogId = taskLogId;
	}

	@ManyToOne
	@JoinColumn(name = "TASKID")
	public TTask getTask() {
		return task;
	}

	public void setTask(TTask task) {
		this.task = task;
	}

	@Temporal(TemporalType.TIMESTAMP)
	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	@Temporal(TemporalType.TIMESTAMP)
	public Date getKoniec() {
		return koniec;
	}

	public void setKoniec(Date koniec) {
		this.koniec = koniec;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

}
