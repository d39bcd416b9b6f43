/*
 * JPA entity for the SKLEPFLAGI table. Its identity is the embedded composite key TSklepFlagiPK,
 * and its other columns come from the embedded TSklepFlagiCore.
 */
package eu.galnolix.pccenniki.pcm.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "SKLEPFLAGI")
public class TSklepFlagi extends TEntity {
	private static final long serialVersionUID = 8808633593107399829L;

	private TSklepFlagiPK primaryKey;
	private TSklepFlagiCore sklepFlagi;

	@EmbeddedId
	public TSklepFlagiPK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(TSklepFlagiPK v) {
		primaryKey = v;
	}

	@Embedded
	public TSklepFlagiCore getSklepFlagi() {
		return sklepFlagi;
	}

	public void setSklepFlagi(TSklepFlagiCore sklepFlagi) {
		this.sklepFlagi = sklepFlagi;
	}

}
