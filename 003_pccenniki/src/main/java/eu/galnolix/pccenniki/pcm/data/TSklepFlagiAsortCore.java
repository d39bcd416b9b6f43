/*
 * Embeddable TEntity subtype that adds no mapped fields of its own.
 */
package eu.galnolix.pccenniki.pcm.data;

import eu.galnolix.jpadb.model.TEntity;

import javax.persistence.Embeddable;

@Embeddable
public class TSklepFlagiAsortCore extends TEntity {
	private static final long serialVersionUID = 1L;
}
