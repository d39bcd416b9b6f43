/*
 * Multi-select lookup version of the assortment list that returns chosen rows instead of opening
 * them. It keeps its own view id and turns the name link and all editing off.
 */
package eu.galnolix.pccenniki.pcm.ui;

import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

public class TViewAsortyPartLookup extends TViewAsorty {

    private static final long serialVersionUID = 4349893531128014861L;

    public TViewAsortyPartLookup() {
        super();
        setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
    }

    @Override
    public int getViewId() {
        return 49;
    }

    @Override
    public void loadDefaultColumnSettings() {
        super.loadDefaultColumnSettings();
        TAbstractViewModule.TColumnParams p = getColumnsConfig().get("nazwa");
        // The name stays visible but is no longer a link, so clicking selects rather than opens.
        p.setLink(false);
    }

    @Override
    protected boolean isPropertyEditable(Object itemId, Object propertyId) {
        return false;
    }
}
