package eu.galnolix.ui.views;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TTaskLog;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.items.TItemTaskLog;

/** Przebiegi zadania pokazanego w formatce nadrzędnej (od najnowszego). */
public class TViewTaskLogDetail extends TAbstractViewModule {

	private static final long serialVersionUID = 1L;

	public TViewTaskLogDetail(IItemModule parent) {
		super(TTaskLog.class);
		setParentModule(parent);
		loadAppropriateColumnSettings();
		setOperationMode(IViewModule.OperationMode.VIEW_SINGLE);
		setDefaultIconAktywny(new ThemeResource("img/tasklog16.png"));
		setItemModuleClazz(TItemTaskLog.class);
		setToolbarVisible(true);
		refreshPrimaryFilterFromParent();
	}

	@Override
	public void refreshPrimaryFilterFromParent() {
		Object taskId = ((IItemModule) getParentModule()).getEntityItem().getEntity().getPK();
		setPrimaryFilter(TJPQLFilterFactory.equal(TTaskLog.class, "task.taskId", taskId));
	}

	@Override
	public String getWindowCaption() {
		return "Log zadania";
	}

	@Override
	public int getViewId() {
		return 61;
	}

	@Override
	public void loadDefaultColumnSettings() {
		setColumnParams("start").setSorted(true).setSortedAscending(false).setLink(true);
		setColumnParams("koniec");
		setColumnParams("status");
		setColumnParams("opis").setWidth(500);
	}
}
