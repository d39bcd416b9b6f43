package eu.galnolix.ui.views;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.Collection;

/** Lista aktywnych użytkowników (wybór wielu). */
public class TViewUzytkownicy extends TAbstractViewModule {

	private static final long serialVersionUID = 1L;

	private final int viewId;

	public TViewUzytkownicy(IJPQLFilter primaryFilter, int viewId) {
		super(TUzytkownik.class);
		this.viewId = viewId;
		loadAppropriateColumnSettings();
		setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
		setDefaultIconAktywny(new ThemeResource("img/user16.png"));
		setAktywnyFilter("aktywny", eu.galnolix.jpadb.model.TEntity.TBoolean.TAK);
		if (primaryFilter != null) {
			setPrimaryFilter(primaryFilter);
		}
		setToolbarVisible(false);
	}

	/** Klucze wszystkich użytkowników listy (z filtrem głównym i bieżącym). */
	public Collection<Object> getAllIds() {
		TJPASession se = getDb().createJPASession();
		try {
			return se.getEntityIdList(TUzytkownik.class, getFullViewFilter(), null);
		} finally {
			se.close();
		}
	}

	@Override
	public String getWindowCaption() {
		return "Użytkownicy";
	}

	@Override
	public int getViewId() {
		return viewId;
	}

	@Override
	public void loadDefaultColumnSettings() {
		setColumnParams("nazwisko").setSorted(true).setWidth(250);
		setColumnParams("identyfikator");
	}
}
