package eu.galnolix.ui.views;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

/** Lista zadań systemowych aplikacji (typy zadań wskazuje getFilterForTask). */
public abstract class TAbstractViewTask extends TAbstractViewModule {

	private static final long serialVersionUID = 1L;

	public TAbstractViewTask() {
		super(TTask.class);
		loadAppropriateColumnSettings();
		setOperationMode(IViewModule.OperationMode.VIEW_SINGLE);
		setDefaultIconAktywny(new ThemeResource("img/task16.png"));
		setCaption("Zadania systemowe");
	}

	/** Warunek wybierający zadania tej aplikacji. */
	public abstract IJPQLFilter getFilterForTask();

	@Override
	public IJPQLFilter getDefaultPrimaryFilter() {
		return getFilterForTask();
	}

	@Override
	public IJPQLFilter getPrimaryFilter() {
		IJPQLFilter p = super.getPrimaryFilter();
		IJPQLFilter t = getFilterForTask();
		return p == null || p == t ? t : TJPQLFilterFactory.and(p, t);
	}

	@Override
	public String getWindowCaption() {
		return "Zadania systemowe";
	}

	@Override
	public int getViewId() {
		return 60;
	}

	@Override
	public void loadDefaultColumnSettings() {
		setColumnParams("nazwa").setSorted(true).setLink(true).setWidth(300);
		setColumnParams("harmonogram");
		setColumnParams("ostatnieUruchomienie");
		setColumnParams("aktywny");
	}
}
