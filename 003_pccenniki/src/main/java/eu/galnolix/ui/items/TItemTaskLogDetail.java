package eu.galnolix.ui.items;

import eu.galnolix.pcmdb.model.TTaskLogDetail;
import eu.galnolix.ui.TAbstractItemModule;

import java.util.Arrays;

/** Formatka szczegółu przebiegu zadania. */
public class TItemTaskLogDetail extends TAbstractItemModule {

	private static final long serialVersionUID = 1L;

	public TItemTaskLogDetail(Object entityId) {
		super(TTaskLogDetail.class, entityId);
		navActionDescr = createNavigatorActionDescr();
		setNavigatorVisible(false);
	}

	@Override
	protected void createForms() {
		addFieldGroupToTab("Dane ogólne", item, Arrays.asList("data", "opis"), "", true);
	}

	@Override
	public String getWindowCaption() {
		return "Szczegół przebiegu zadania";
	}
}
