package eu.galnolix.ui.views;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TKodDod;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

/** Kody dodatkowe towaru. */
public class TViewKodDod extends TAbstractViewModule {

	private static final long serialVersionUID = 1L;

	public TViewKodDod(Long towId) {
		super(TKodDod.class);
		loadAppropriateColumnSettings();
		setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
		setDefaultIconAktywny(new ThemeResource("img/Towar16.png"));
		setPrimaryFilter(TJPQLFilterFactory.equal(TKodDod.class, "primaryKey.towId", towId));
		setToolbarVisible(false);
	}

	@Override
	public String getWindowCaption() {
		return "Kody dodatkowe";
	}

	@Override
	public int getViewId() {
		return eu.galnolix.ui.IViewModuleConsts.VIEW_KOD_DOD;
	}

	@Override
	public void loadDefaultColumnSettings() {
		setColumnParams("primaryKey.kod").setSorted(true);
	}
}
