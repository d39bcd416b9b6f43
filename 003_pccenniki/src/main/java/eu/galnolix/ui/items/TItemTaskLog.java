package eu.galnolix.ui.items;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TTaskLog;
import eu.galnolix.pcmdb.model.TTaskLogDetail;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractItemModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.Arrays;

/** Formatka przebiegu zadania: dane przebiegu i jego szczegóły. */
public class TItemTaskLog extends TAbstractItemModule {

	private static final long serialVersionUID = 1L;

	public TItemTaskLog(Object entityId) {
		super(TTaskLog.class, entityId);
		navActionDescr = createNavigatorActionDescr();
		setNavigatorVisible(false);
	}

	@Override
	protected void createForms() {
		addFieldGroupToTab("Dane ogólne", item, Arrays.asList("start", "koniec", "status", "opis"), "", true);
	}

	@Override
	protected void createModules() {
		TAbstractViewModule details = new TAbstractViewModule(TTaskLogDetail.class) {
			private static final long serialVersionUID = 1L;

			@Override
			public int getViewId() {
				return 63;
			}

			@Override
			public void loadDefaultColumnSettings() {
				setColumnParams("data").setSorted(true).setLink(true);
				setColumnParams("opis").setWidth(600);
			}
		};
		details.setPrimaryFilter(TJPQLFilterFactory.equal(TTaskLogDetail.class, "taskLog.taskLogId", item.getEntityId()));
		details.setOperationMode(IViewModule.OperationMode.VIEW_SINGLE);
		details.setDefaultIconAktywny(new ThemeResource("img/tasklog16.png"));
		details.setItemModuleClazz(TItemTaskLogDetail.class);
		details.createUI();
		setContentOfTab("Szczegóły", details);
	}

	@Override
	public String getWindowCaption() {
		return "Przebieg zadania";
	}
}
