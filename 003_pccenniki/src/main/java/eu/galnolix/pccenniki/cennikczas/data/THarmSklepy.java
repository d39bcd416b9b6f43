/*
 * JPA entity mapped onto the ZASOB table through an embedded THarmSklepyPK key, storing a string
 * of ids in the SCIEZKA column. Its named query deletes the rows whose key id equals the given
 * parameter, whose typ starts with "SKLEPY", and whose tabela is 1021.
 */
package eu.galnolix.pccenniki.cennikczas.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "ZASOB")
@NamedQueries(
		@NamedQuery(
				name = THarmSklepy.Q_DELETE_BY_HARMID, 
				query = "DELETE FROM THarmSklepy e WHERE e.harmSklepyId.id = ?1 and e.harmSklepyId.typ LIKE 'SKLEPY%' and e.harmSklepyId.tabela=1021"))
public class THarmSklepy extends TEntity {
	
	private static final long serialVersionUID = 7341412191450452839L;

	/**
	 * The JPQL name under which the delete query above is registered. Its single parameter ?1 is
	 * compared with harmSklepyId.id.
	 */
	public static final String Q_DELETE_BY_HARMID = "THarmSklepy.deleteByHarmId";
	
	/**
	 * A length limit for sklepyIds; setSklepyIds does not check it.
	 */
	public static final int MAX_SKLEPY_IDS_SIZE = 255;

	private THarmSklepyPK harmSklepyId;

	private String sklepyIds;

	@EmbeddedId
	public THarmSklepyPK getHarmSklepyId() {
		return harmSklepyId;
	}

	public void setHarmSklepyId(THarmSklepyPK harmSklepyId) {
		this.harmSklepyId = harmSklepyId;
	}

	@Column(name = "SCIEZKA")
	public String getSklepyIds() {
		return sklepyIds;
	}

	public void setSklepyIds(String sklepyIds) {
		this.sklepyIds = sklepyIds;
	}

}
