/*
 * Lists TWaluta currencies in a view without selection, captioned Lista walut, with one default
 * active icon. The default columns are kod, which is sorted, then nazwa. Column settings are
 * loaded in the constructor before the mode and icon are set.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.pcmdb.model.TWaluta;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

public class TViewWaluty extends TAbstractViewModule {

    // -----------------------------------
    // Constants
    // -----------------------------------

    private static final long serialVersionUID = -5421470636155668736L;

    // -----------------------------------
    // Construction
    // -----------------------------------
    public TViewWaluty() {
	super(TWaluta.class);

	loadAppropriateColumnSettings();
	setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
	setDefaultIconAktywny(new ThemeResource("img/waluta16.png"));
    }

    // -----------------------------------
    // Service Methods
    // -----------------------------------
    @Override
    public String getWindowCaption() {
	return "Lista walut";
    }

    @Override
    public int getViewId() {
	return 37;
    }

    @Override
    public void loadDefaultColumnSettings() {
	TColumnParams p = setColumnParams("kod");
	p.setSorted(true);
	setColumnParams("nazwa");
    }
}
