package eu.galnolix.pccenniki.cennikczas.data;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Key of a THarmSklepy row in the shared ZASOB table: the schedule entry id, the row type
 * ("Sklepy0", "Sklepy1", ...) and the table code, which is 1021 for schedule shop lists.
 */
@Embeddable
public class THarmSklepyPK implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Table code of schedule shop lists in ZASOB. */
	public static final int TABELA_HARM_SKLEPY = 1021;

	private Long id;
	private String typ;
	private Integer tabela = TABELA_HARM_SKLEPY;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTyp() {
		return typ;
	}

	public void setTyp(String typ) {
		this.typ = typ;
	}

	public Integer getTabela() {
		return tabela;
	}

	public void setTabela(Integer tabela) {
		this.tabela = tabela;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof THarmSklepyPK)) {
			return false;
		}
		THarmSklepyPK p = (THarmSklepyPK) o;
		return Objects.equals(id, p.id) && Objects.equals(typ, p.typ) && Objects.equals(tabela, p.tabela);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, typ, tabela);
	}
}
