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

/** Wpis dziennika przebiegu zadania (tabela TaskLogDetail). */
@Entity
@Table(name = "TASKLOGDETAIL")
public class TTaskLogDetail extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long taskLogDetailId;
	private TTaskLog taskLog;
	private Date data;
	private String opis;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getTaskLogDetailId() {
		return taskLogDetailId;
	}

	public void setTaskLogDetailId(Long taskLogDetailId) {
		this.taskLogDetailId = taskLogDetailId;
	}

	@ManyToOne
	@JoinColumn(name = "TASKLOGID")
	public TTaskLog getTaskLog() {
		return taskLog;
	}

	public void setTaskLog(TTaskLog taskLog) {
		this.taskLog = taskLog;
	}

	@Temporal(TemporalType.TIMESTAMP)
	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

}
