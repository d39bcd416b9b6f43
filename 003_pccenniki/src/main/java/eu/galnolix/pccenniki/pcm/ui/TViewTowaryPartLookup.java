/*
 * Read-only multi-select lookup over the product list. Every property is reported non-editable and
 * the view uses its own id. An icon-only first column is added, and the name column stops being a
 * link.
 */
package eu.galnolix.pccenniki.pcm.ui;

import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

public class TViewTowaryPartLookup extends TViewTowary {

    // -----------------------------------
    // Constants
    // -----------------------------------
    private static final long serialVersionUID = 1793360575494466822L;

    // -----------------------------------
    // Construction
    // -----------------------------------
    public TViewTowaryPartLookup() {
	super();
	setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
    }

    // -----------------------------------
    // Service Methods
    // -----------------------------------
    @Override
    public int getViewId() {
	return 48;
    }

    @Override
    public void loadDefaultColumnSettings() {
	// The icon column is set up before the inherited columns. The name column is adjusted after
	// super has created it, because the get lookup needs that entry to exist.
	TAbstractViewModule.TColumnParams p = setColumnParams("icon");
	p.setIconOnly(true);
	p.setHeader("");
	p.setWidth(16);
	super.loadDefaultColumnSettings();
	p = getColumnsConfig().get("nazwa");
	p.setLink(false);

    }

    @Override
    protected boolean isPropertyEditable(final Object itemId,
	    final Object propertyId) {
	return false;
    }

}
