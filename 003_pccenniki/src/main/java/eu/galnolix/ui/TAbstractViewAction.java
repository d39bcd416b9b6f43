package eu.galnolix.ui;

import eu.galnolix.jpadb.TJPASession;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Akcja na pozycjach widoku: wybrane pozycje (itemIds) przetwarzane po kolei w jednej transakcji
 * (processItem); bez wybranych pozycji komunikat braku.
 */
public abstract class TAbstractViewAction extends TAbstractModuleAction {

	private static final long serialVersionUID = 1L;

	protected String noItemsMssg = "Proszę wskazać przynajmniej jedną pozycję.";

	protected Collection itemIds;

	public TAbstractViewAction(TAbstractViewModule module, String caption) {
		super(module, caption);
		itemIds = new ArrayList<Object>(module.getSelectedIds());
	}

	protected String getBrakMssg() {
		return noItemsMssg;
	}

	protected String getFinalMssg() {
		return finalMssg;
	}

	protected String getStartMssg() {
		return startMssg;
	}

	@Override
	protected com.vaadin.ui.Component createStartDialogForm() {
		return new com.vaadin.ui.Label(getStartMssg() + "<br/>Liczba pozycji: " + itemIds.size() + ". Kontynuować?", com.vaadin.shared.ui.label.ContentMode.HTML);
	}

	/** Przetwarza jedną pozycję; false przerywa akcję. */
	protected boolean processItem(TJPASession se, Object id) throws TAppException {
		return true;
	}

	@Override
	public void execute() {
		if (itemIds.isEmpty()) {
			getApp().showInfo(getBrakMssg());
			return;
		}
		super.execute();
	}

	@Override
	protected String runThreadAction() throws TAppException {
		setProgressMssg(getProgressMssg());
		TJPASession se = getApp().getDb().createJPASession();
		try {
			se.startTransaction();
			for (Object id : itemIds) {
				if (!processItem(se, id)) {
					se.rollback();
					return getBrakMssg();
				}
			}
			se.commit();
			return getFinalMssg();
		} catch (TAppException e) {
			se.rollback();
			throw e;
		} catch (RuntimeException e) {
			se.rollback();
			throw new TAppException(e.getMessage());
		} finally {
			se.close();
		}
	}
}
