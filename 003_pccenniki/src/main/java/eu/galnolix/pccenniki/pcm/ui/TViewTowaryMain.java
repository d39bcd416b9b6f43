/*
 * Turns the product list into a multi-select view with a visible toolbar carrying one action, the
 * group VAT change. Running it builds a central or non-central VAT change view depending on the
 * database. On a central database it shows an error while the user holds basic price list
 * positions in edit, or while any are in edit and TCennikPodstTools.isDoEdycjiSilowo is false.
 * Otherwise the view opens in a sub-window.
 */
package eu.galnolix.pccenniki.pcm.ui;

import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pcutils.TListBuilder;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;

import java.util.List;

public class TViewTowaryMain extends TViewTowary {

    private static final long serialVersionUID = 1L;
    /**
     * Action id matched in doRunToolbarAction; every other id goes to the superclass.
     */
    private static final int VAT_CHANGE_ACTION = 10;

    public TViewTowaryMain() {
        super();
        setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
        setToolbarVisible(true);
    }

    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        return new TListBuilder<IModule.IActionDescriptor>(new IModule.IActionDescriptor[] {
                new TAbstractModule.TActionDescriptor(this, VAT_CHANGE_ACTION, VAT_CHANGE_CAPTION,
                        VAT_CHANGE_TOOLTIP, "img/edit.png")
                }).build();
    }

    @Override
    protected void doRunToolbarAction(final IModule.IActionDescriptor actionDescriptor) {
        if ((Integer) actionDescriptor.getActionId() == VAT_CHANGE_ACTION) {
            showVatChangeLookup();
        } else {
            super.doRunToolbarAction(actionDescriptor);
        }
    }

    private void showVatChangeLookup() {

        // The view is built before the checks because the checks are asked of it; non-central
        // databases skip both checks.
        final TViewGroupVatChange vatChange = getDb().isCentrala() ? new TViewGroupVatChange(
                this) : new TViewPCMGroupVatChange(this);

        if (vatChange.isExistsOwnInEdit() && getDb().isCentrala()) {
            getApp().showError(
                    "Zmiana stawek VAT niemożliwa. <br/>"
                            + "W chwili obecnej masz przejęte do edycji pozycje cennika. "
                            + "Proszę zakończyć edycję cennika podstawowego i ponownie uruchomić akcję.");
        } else if (vatChange.isExistsInEdit() && getDb().isCentrala()
                && !TCennikPodstTools.isDoEdycjiSilowo(getDataContainer().getJPADatabase())) {
            getApp().showError(
                    "Zmiana stawek VAT niemożliwa. <br/>"
                            + "Cennik podstawowy jest w trakcie modyfikacji. "
                            + "Proszę zakończyć edycję cennika podstawowego i ponownie uruchomić akcję.");
        } else {
            getApp().showInSubWindow(vatChange);
        }
    }
}
