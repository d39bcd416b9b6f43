/*
 * Contract for callbacks that apply a changed price property to a collection of entities and say
 * whether a property may be zero.
 */
package eu.galnolix.pccenniki.cennikczas.data;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikczas.ui.TViewCennikPoz;

import java.util.Collection;

public interface IPriceActionListener {
	public void updatePriceProperty(Object obj, TViewCennikPoz.TProcedure prop, Object old, Collection<? extends TEntity> items)
	throws RuntimeException;
	
	public boolean isPropertyZeroAllowed(final Object property);
}
