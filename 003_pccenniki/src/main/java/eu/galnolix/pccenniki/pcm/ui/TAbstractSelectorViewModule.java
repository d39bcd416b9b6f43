/*
 * Extends the exportable view with two header context-menu items: a group action and a
 * take-to-edit action. setListener switches groupActionEnabled on. While either feature is
 * available, both items are added, and each one's last argument passes whether its own feature is
 * available. The launchers carry the numeric action ids 18 and 9.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.ui.Table;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.ITakeToEditActionListener;

/**
 * selectory
 */
public abstract class TAbstractSelectorViewModule extends
		TAbstractExportableViewModule {
	private static final long serialVersionUID = 1L;

	protected boolean groupActionEnabled;
	protected ITakeToEditActionListener takeToEditListener;

	public TAbstractSelectorViewModule(Class<? extends TEntity> cls) {
		super(cls);
		
	}

	public boolean isGroupActionEnabled() {
		return groupActionEnabled;
	}

	public void setGroupActionEnabled(boolean groupActionEnabled) {
		this.groupActionEnabled = groupActionEnabled;
	}

	@Override
	public void setListener(IOtherActionListener listener) {
		super.setListener(listener);
		// Registering any listener turns the group action on, overriding an earlier
		// setGroupActionEnabled(false).
		groupActionEnabled = true;
	}
	
	protected void createOtherContextMenuActions(Table.HeaderClickEvent event) {
		// If neither the group action nor a take-to-edit listener is present, no items are added
		// to the menu.
		if (groupActionEnabled || takeToEditListener != null) {
			createContextMenuItem("Akcja grupowa", event,
					new TContextMenuActionLauncher(this,
							18), false,
					groupActionEnabled);
			
			createContextMenuItem("Przejmij do edycji", event,
					new TContextMenuActionLauncher(this,
							9), false,
					takeToEditListener != null);
		}
	}

	public ITakeToEditActionListener getTakeToEditListener() {
		return takeToEditListener;
	}

	public void setTakeToEditListener(ITakeToEditActionListener takeToEditListener) {
		this.takeToEditListener = takeToEditListener;
	}

	protected void takeToEditSelected() {
		// Without a listener this does nothing.
		if (takeToEditListener != null) {
			takeToEditListener.takeToEdit();
		}
	}
}
