package eu.galnolix.ui.items;

/** Formatka zadania uruchamianego przez harmonogram zewnętrzny (dane zadania i log). */
public class TItemExternalScheduledTask extends TItemTask {

	private static final long serialVersionUID = 1L;

	public TItemExternalScheduledTask() {
		super();
	}

	@Override
	protected void createModules() {
		logi = new eu.galnolix.ui.views.TViewTaskLogDetail(this);
		logi.createUI();
		setContentOfTab("Log", logi);
	}
}
