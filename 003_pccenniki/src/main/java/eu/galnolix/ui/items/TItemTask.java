package eu.galnolix.ui.items;

import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.ui.TAbstractItemModule;
import eu.galnolix.ui.views.TViewTaskLogDetail;

import java.util.Arrays;
import java.util.List;

/** Formatka zadania systemowego: dane zadania i jego przebiegi. */
public class TItemTask extends TAbstractItemModule {

	private static final long serialVersionUID = 1L;

	private static final int TA_ZAPISZ = 2;

	protected TViewTaskLogDetail logi;

	public TItemTask() {
		super(TTask.class);
		navActionDescr = createNavigatorActionDescr();
		setNavigatorVisible(false);
	}

	public TItemTask(Object entityId) {
		super(TTask.class, entityId);
		navActionDescr = createNavigatorActionDescr();
		setNavigatorVisible(false);
	}

	public TTask getTask() {
		return (TTask) item.getEntity();
	}

	@Override
	protected void createForms() {
		addFieldGroupToTab("Dane ogólne", item, Arrays.asList("nazwa", "harmonogram", "ostatnieUruchomienie", "aktywny"), "", false);
		// harmonogram i aktywność ustawia użytkownik, nazwę i ostatnie uruchomienie - aplikacja
		getField("Dane ogólne", "nazwa").setReadOnly(true);
		getField("Dane ogólne", "ostatnieUruchomienie").setReadOnly(true);
	}

	@Override
	public List<IActionDescriptor> getOwnToolbarActionDescr() {
		List<IActionDescriptor> l = super.getOwnToolbarActionDescr();
		l.add(new TActionDescriptor(this, TA_ZAPISZ, "Zapisz", "Zapisz zmiany", "img/save.png"));
		return l;
	}

	@Override
	protected void doRunToolbarAction(IActionDescriptor action) {
		if (Integer.valueOf(TA_ZAPISZ).equals(action.getActionId())) {
			if (saveItem(false) && getParentModule() != null) {
				getParentModule().refreshUI();
			}
		} else {
			super.doRunToolbarAction(action);
		}
	}

	@Override
	public String getWindowCaption() {
		return isNewItem() ? "Zadanie" : "Zadanie: " + getTask().getNazwa();
	}
}
