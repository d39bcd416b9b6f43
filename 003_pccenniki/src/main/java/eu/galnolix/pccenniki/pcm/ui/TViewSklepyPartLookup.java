/*
 * Reuses the shop list as a multi-selection lookup with a leading icon-only column and without the
 * name link.
 */
package eu.galnolix.pccenniki.pcm.ui;

import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

public class TViewSklepyPartLookup extends TViewSklepy
{
    private static final long serialVersionUID = 1L;

    public TViewSklepyPartLookup()
    {
        // The parent constructor has already set VIEW_NO_SELECTION; this overrides it afterwards.
        setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
    }

    @Override
    public void loadDefaultColumnSettings()
    {
    	TColumnParams p = setColumnParams("icon");
        p.setIconOnly(true);
        p.setHeader("");
        p.setWidth(16);
        
        super.loadDefaultColumnSettings();
        
        // Runs after super so it can turn off the link the parent enables on nazwa.
        p = getColumnsConfig().get("nazwa");
        p.setLink(false);
    }

    @Override
    public int getViewId()
    {
        return 50;
    }
    
	@Override
	protected boolean isPropertyEditable(Object itemId, Object propertyId)
	{
		return false;
	}
}
