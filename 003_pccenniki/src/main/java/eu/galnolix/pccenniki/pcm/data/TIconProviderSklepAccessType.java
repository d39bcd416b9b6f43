/*
 * Chooses a shop icon from the current user's permission on that shop: edit, read or none. The map
 * keys are shop kontrId values, so the methods named ...Asort take a shop id here. The map is
 * filled once, by the caller or by the no-argument constructor, and refresh leaves it unchanged.
 */
package eu.galnolix.pccenniki.pcm.data;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.TCentralaUprawnienia.TTypUprawnien;
import eu.galnolix.pcmdb.model.TCentralaUprSklep;
import eu.galnolix.ui.IEntityIconProvider;
import eu.galnolix.ui.TApplication;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TIconProviderSklepAccessType implements IEntityIconProvider {
	private static final long serialVersionUID = -1103361993081342659L;

	private static final Resource noAccessIcon = new ThemeResource("img/sklep16_grey.png");
	private static final Resource readAccessIcon = new ThemeResource("img/sklep16.png");
	private static final Resource editAccessIcon = new ThemeResource("img/sklep16_edit.png");

	private Map<Object, TTypUprawnien> uprawnienia = null;

	public TIconProviderSklepAccessType(final Map<Object, TTypUprawnien> upr) {
		uprawnienia = upr;
	}

	/**
	 * Loads the current user's TCentralaUprSklep rows and keys each permission by the shop's
	 * kontrId. Every row must have a shop, since getSklep is dereferenced without a check.
	 */
	public TIconProviderSklepAccessType() {
		uprawnienia = new HashMap<Object, TTypUprawnien>();
		final TApplication app = (TApplication) TApplication.getCurrent();
		final IJPQLFilter f = TJPQLFilterFactory.equal(TCentralaUprSklep.class, "uzytkownik.uzId", app.getUserInfo().getUserId());
		final Collection<TCentralaUprSklep> upr = app.getDb().getEntityList(TCentralaUprSklep.class, f, null);
		for (TCentralaUprSklep v : upr) {
			uprawnienia.put(v.getSklep().getKontrId(), v.getTypAsEnum());
		}
	}

	public boolean hasEditRightToAsort(final Object asId) {
		if (!uprawnienia.containsKey(asId))
			return false;

		return uprawnienia.get(asId).equals(TTypUprawnien.EDYCJA);
	}

	/**
	 * Both EDYCJA and ODCZYT count as read access. An id missing from the map returns false.
	 */
	public boolean hasReadRightToAsort(final Object asId) {
		if (!uprawnienia.containsKey(asId))
			return false;

		return uprawnienia.get(asId).equals(TTypUprawnien.EDYCJA) || uprawnienia.get(asId).equals(TTypUprawnien.ODCZYT);
	}

	@Override
	public Resource getEntityIcon(final Object entityId) {
		// Edit is checked before read, because a shop with edit rights also passes the read test.
		if (hasEditRightToAsort(entityId))
			return editAccessIcon;
		else if (hasReadRightToAsort(entityId))
			return readAccessIcon;
		else
			return noAccessIcon;
	}

	@Override
	public void refresh() {
		// empty
	}

}
