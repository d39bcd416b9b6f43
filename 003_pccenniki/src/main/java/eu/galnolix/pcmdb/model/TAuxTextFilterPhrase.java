package eu.galnolix.pcmdb.model;

import eu.galnolix.jpadb.model.TEntity;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** Fraza zestawu filtra tekstowego (tabela AuxTextFilterPhrase). */
@Entity
@Table(name = "AUXTEXTFILTERPHRASE")
public class TAuxTextFilterPhrase extends TEntity {

	private static final long serialVersionUID = 1L;

	private Long auxPhraseId;
	private Long auxId;
	private String phrase;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	public Long getAuxPhraseId() {
		return auxPhraseId;
	}

	public void setAuxPhraseId(Long auxPhraseId) {
		this.auxPhraseId = auxPhraseId;
	}

	public Long getAuxId() {
		return auxId;
	}

	public void setAuxId(Long auxId) {
		this.auxId = auxId;
	}

	public String getPhrase() {
		return phrase;
	}

	public void setPhrase(String phrase) {
		this.phrase = phrase;
	}

}
