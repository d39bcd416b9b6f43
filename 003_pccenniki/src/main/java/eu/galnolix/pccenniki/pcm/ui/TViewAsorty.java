/*
 * Tree-table list of assortments, limited to those the current user has a permission row for with
 * a type other than 0. It opens TItemAsort for a row. Configuration parameters are exposed as
 * extra properties so percentage columns can be shown. The margin switch also used by the product
 * form picks which three percentage columns appear.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcmdb.model.TKonfigParamAsPropertyProvider;
import eu.galnolix.pcmwin.TPCMKonfigParam;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.List;

public class TViewAsorty extends TAbstractSelectorViewModule {

    private static final long serialVersionUID = 5317421082403421880L;
    private static final String ASORTS = "Asortymenty";

    public TViewAsorty() {
        super(TAsort.class);
        // Supplies the extra, non-entity properties such as the percentage columns used in
        // loadDefaultColumnSettings.
        getDataContainer().setAdditionalPropertyProvider(new TKonfigParamAsPropertyProvider(getDb()));
        loadAppropriateColumnSettings();
        setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
        setTreeTable(true);
        setDefaultIconAktywny(new ThemeResource("img/AsNew16.png"));
        // The subquery keeps an assortment only when a TCentralaUprAsort row exists for its asId
        // and the logged-in user's id with typ not 0. A user with no such rows sees an empty list.
        setPrimaryFilter(TJPQLFilterFactory.exists(
                "select u.centralaUprAsortPK.asId "
                + "from TCentralaUprAsort u "
                + "where u.centralaUprAsortPK.asId = ???.asId and "
                + "u.centralaUprAsortPK.uzId = ?1 and "
                + "u.typ <> 0", getApp().getUserInfo().getUserId()));
        setToolbarVisible(true);
        setItemModuleClazz(TItemAsort.class);

    }

    @Override
    public String getWindowCaption() {
        return "Lista asortymentow";
    }

    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        return new ArrayList<IModule.IActionDescriptor>();
    }

    @Override
    public int getViewId() {
        return 4;
    }

    @Override
    public void loadDefaultColumnSettings() {
        TAbstractViewModule.TColumnParams p = setColumnParams("nazwa");

        p.setSortable(false);
        // Rows sort by name ascending by default, while the user cannot change the sort on this
        // column.
        p.setSorted(true).setSortedAscending(true);
        p.setItemDescription(true);
        p.setWidth(450);

        TPCMKonfigParam param = new TPCMKonfigParam(getDb());
        // The percentage columns are neither sortable nor filterable. Margin-based configuration
        // shows retail, wholesale and night margins; otherwise it shows the retail margin,
        // wholesale discount and night markup.
        boolean marze = param.getParamAsBoolean(TPCMKonfigParam.TPCMParam.pcmparWszystkieCenySpLiczoneOdCenyZak);
        if (marze) {
            p = setColumnParams("marzaAsPercent");
            p.setWidth(250).setSortable(false).setFilterable(false);
            p = setColumnParams("hurtMarzaAsPercent");
            p.setWidth(250).setSortable(false).setFilterable(false);
            p = setColumnParams("nocMarzaAsPercent");
            p.setWidth(250).setSortable(false).setFilterable(false);
        } else {
            p = setColumnParams("marzaAsPercent");
            p.setWidth(250).setSortable(false).setFilterable(false);
            p = setColumnParams("hurtRabatAsPercent");
            p.setWidth(250).setSortable(false).setFilterable(false);
            p = setColumnParams("nocNarzutAsPercent");
            p.setWidth(250).setSortable(false).setFilterable(false);
        }
    }

    @Override
    public String getName() {
        return ASORTS;
    }
}
