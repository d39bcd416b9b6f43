/*
 * Read-only list of products that belong to the assortment shown by the parent module. It opens
 * TItemTowar for a row. The parent must be a TItemAsort, because the constructor reads the
 * assortment from it to build the filter. In the central database, products with an empty cku are
 * also left out.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Table;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.List;

public class TViewAsortTowary extends TAbstractViewModule {

    private static final long serialVersionUID = 5957563406894598995L;

    public TViewAsortTowary(IItemModule parent) {
        super(TTowar.class);
        setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
        loadAppropriateColumnSettings();
        setAktywnyFilter("aktywnyAsBoolean", TEntity.TBoolean.TAK);
        setDefaultIconAktywny(new ThemeResource("img/Towar16.png"));
        setDefaultIconNieaktywny(new ThemeResource("img/Towar16Del.png"));
        // The parent must be set before getAsort is called below, since getAsort reads the entity
        // from the parent module.
        setParentModule(parent);
        if (getDb().isCentrala()) {
            setPrimaryFilter(TJPQLFilterFactory.and(
                    TJPQLFilterFactory.notEqual(TTowar.class, "cku", new String("")),
                    TJPQLFilterFactory.equal(TTowar.class, "asort.asId", getAsort().getAsId())));
        } else {
            setPrimaryFilter(TJPQLFilterFactory.and(
                    TJPQLFilterFactory.equal(TTowar.class, "asort.asId", getAsort().getAsId())));

        }
        setToolbarVisible(false);
        setItemModuleClazz(TItemTowar.class);

    }

    protected TAsort getAsort() {
        // Throws ClassCastException if the parent is not a TItemAsort.
        return (TAsort) ((TItemAsort) getParentModule()).getEntityItem().getEntity();
    }

    @Override
    public String getWindowCaption() {
        return "Lista towarów";
    }

    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        return new ArrayList<IModule.IActionDescriptor>();
    }

    @Override
    public int getViewId() {
        return 3;
    }

    @Override
    protected void doCreateUI() {
        super.doCreateUI();
        // Loads rows as soon as the UI is built, so the list is filled when first shown.
        refreshUI();
    }

    @Override
    public void loadDefaultColumnSettings() {
        // The name column is the default sort, shows the item description and acts as a link that
        // opens the product.
        TAbstractViewModule.TColumnParams p = setColumnParams("nazwa");
        p.setSorted(true);
        p.setItemDescription(true);
        p.setLink(true);
        setColumnParams("cku");
        setColumnParams("kod");
        setColumnParams("jm.nazwa", false, false, Table.Align.CENTER);
        setColumnParams("stawkaVat", false, false, Table.Align.CENTER);
        setColumnParams("cenaEwBrutto");
        setColumnParams("cenaDetBrutto");
        setColumnParams("cenaHurtBrutto");
        setColumnParams("cenaNocBrutto");

    }

}
