/*
 * Chooses a tree icon for an assortment node from the user's permission on it: edit, read or none.
 * The permissions are held in a map from asort id to TTypUprawnien, which is either passed in or
 * loaded once for the current user by the no-argument constructor. refresh does nothing, so the
 * map is never reloaded.
 */
package eu.galnolix.pccenniki.pcm.data;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.TCentralaUprawnienia.TTypUprawnien;
import eu.galnolix.pcmdb.model.TCentralaUprAsort;
import eu.galnolix.ui.IEntityIconProvider;
import eu.galnolix.ui.TApplication;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TIconProviderAsortAccessType implements IEntityIconProvider {
	private static final long serialVersionUID = -1103361993081342659L;

	private static final Resource noAccessIcon = new ThemeResource("img/AsNew16Grey.png");
	private static final Resource readAccessIcon = new ThemeResource("img/AsNew16.png");
	private static final Resource editAccessIcon = new ThemeResource("img/AsNew16_edit.png");

	private Map<Object, TTypUprawnien> uprAsorty = null;

	public TIconProviderAsortAccessType(final Map<Object, TTypUprawnien> upr) {
		uprAsorty = upr;
	}

	/**
	 * Loads the current user's TCentralaUprAsort rows from the application database. Rows without
	 * an assortment are skipped.
	 */
	public TIconProviderAsortAccessType() {
		uprAsorty = new HashMap<Object, TTypUprawnien>();
		final TApplication app = (TApplication) TApplication.getCurrent();
		final IJPQLFilter f = TJPQLFilterFactory.equal(TCentralaUprAsort.class, "uzytkownik.uzId", app.getUserInfo().getUserId());
		final Collection<TCentralaUprAsort> asUpr = app.getDb().getEntityList(TCentralaUprAsort.class, f, null);
		for (TCentralaUprAsort v : asUpr) {
			if (v.getAsort() != null)
				uprAsorty.put(v.getAsort().getAsId(), v.getTypAsEnum());
		}
	}

	public boolean hasEditRightToAsort(final Object asId) {
		if (!uprAsorty.containsKey(asId))
			return false;

		return uprAsorty.get(asId).equals(TTypUprawnien.EDYCJA);
	}

	/**
	 * Read access is granted by either EDYCJA or ODCZYT, so an id with edit rights also passes
	 * this check. Unknown ids return false.
	 */
	public boolean hasReadRightToAsort(final Object asId) {
		if (!uprAsorty.containsKey(asId))
			return false;

		return uprAsorty.get(asId).equals(TTypUprawnien.EDYCJA) || uprAsorty.get(asId).equals(TTypUprawnien.ODCZYT);
	}

	@Override
	public Resource getEntityIcon(final Object entityId) {
		// Edit is tested first, because an id with edit rights would also pass the read check.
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
