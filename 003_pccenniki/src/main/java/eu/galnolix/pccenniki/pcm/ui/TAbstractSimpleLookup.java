/*
 * Turns a view module into a lookup by putting a TLookupRevertToolbar at the front of the toolbar
 * and passing lookup result handlers to it. setLookupHandler uses toolbarButtons, which exists
 * only after createToolbar has run, so the toolbar must be built before a handler is set.
 */
package eu.galnolix.pccenniki.pcm.ui;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TLookupRevertToolbar;

import java.util.ArrayList;

/**
 * widok lookupa
 */
public abstract class TAbstractSimpleLookup extends TAbstractViewModule {
	private static final long serialVersionUID = 1L;

	private TLookupRevertToolbar toolbarButtons;

	public TAbstractSimpleLookup(Class<? extends TEntity> cls) {
		super(cls);
	}

	@Override
	protected void createToolbar() {
		super.createToolbar();

		toolbarButtons = new TLookupRevertToolbar(this,
				new ArrayList<IActionDescriptor>());
		// Index 0 places these buttons before anything the superclass added.
		toolbar.getToolbar().addComponent(toolbarButtons, 0);
	}

	@Override
	public void setLookupHandler(IViewLookupResultHandler handler) {
		toolbarButtons.addLookupResultHandler(handler);
	}
}
