package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** Numeracja dokumentów (tabela NumDok): licznik i format numeru danego typu. */
@Entity
@Table(name = "NUMDOK")
public class TNumDok extends TEntity {

	private static final long serialVersionUID = 1L;

	private Integer typNumeru;
	private int licznik;
	private String format;

	/** Typ numeracji cenników czasowych. */
	public static final Integer TD_CENNIK = Integer.valueOf(124);

	@Id
	public Integer getTypNumeru() {
		return typNumeru;
	}

	public void setTypNumeru(Integer typNumeru) {
		this.typNumeru = typNumeru;
	}

	public int getLicznik() {
		return licznik;
	}

	public void setLicznik(int licznik) {
		this.licznik = licznik;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}
