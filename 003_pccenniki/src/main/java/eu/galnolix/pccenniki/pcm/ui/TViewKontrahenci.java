/*
 * Sets up a read-only list view of TKontrahent records. The entity-class constructor does the
 * shared setup: it loads column settings, shows the toolbar, selects no-selection mode, filters on
 * active records, and sets the icons and help topic. The no-arg constructor also sets the item
 * module class. Toolbar actions come from the parent only in lookup modes. The column layout sorts
 * by and links the name column.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.ui.THelpTopics;
import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.List;

public class TViewKontrahenci extends TAbstractExportableViewModule {

    private static final long serialVersionUID = -5268765086717529702L;

    public static final String KONTRAHENCI = "Kontrahenci";

    /**
     * The no-arg constructor is the only one that sets TItemKontrahent as the item module class.
     * The entity-class constructor does not set it, so a subclass that calls that constructor must
     * set one itself.
     */
    public TViewKontrahenci() {
        this(TKontrahent.class);
        this.setItemModuleClazz(TItemKontrahent.class);
    }

    public TViewKontrahenci(Class<? extends TEntity> entityClass) {
        super(entityClass);

        loadAppropriateColumnSettings();
        setToolbarVisible(true);

        setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);        
        setAktywnyFilter("aktywnyAsBoolean", TEntity.TBoolean.TAK);
        
        setDefaultIconAktywny(new ThemeResource("img/kontr16.png"));
        setDefaultIconNieaktywny(new ThemeResource("img/kontr16del.png"));
        
        setHelpId(THelpTopics.DOSTAWCY);
        
    }

    public String getWindowCaption() {
        return "Lista kontrahentów";
    }

    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        // Only LOOKUP_MULTI and LOOKUP_SINGLE keep the parent's toolbar actions. Every other mode
        // gets an empty list.
        if (getOperationMode().equals(IViewModule.OperationMode.LOOKUP_MULTI ) || getOperationMode().equals(IViewModule.OperationMode.LOOKUP_SINGLE )) {
            return super.getOwnToolbarActionDescr();
        }
        return new ArrayList<IModule.IActionDescriptor>();
    }

    @Override    
    protected boolean isPropertyEditable(Object itemId, Object propertyId) {
        // Every cell is read-only, whatever the item or property.
        return false;
    }
    
    @Override
    public int getViewId() {
        return 29;
    }   
    
    @Override
    public void loadDefaultColumnSettings() {
        
        TAbstractViewModule.TColumnParams p = null;

        p = setColumnParams("nazwa");
        p.setSorted(true);
        p.setItemDescription(true);
        p.setLink(true);
        
        setColumnParams("skrot");
        setColumnParams("miasto");
        setColumnParams("ulica");
        setColumnParams("nip");
                
        setColumnParams("dostawcaAsBoolean");
        setColumnParams("odbiorcaAsBoolean");
        setColumnParams("producentAsBoolean");
        setColumnParams("stalyAsBoolean");
        // The active column's filter label matches the aktywnyAsBoolean filter set in the
        // constructor.
        p = setColumnParams("aktywnyAsBoolean");
        p.setFilterLabel("Aktywny");
    }

    @Override
    public String getName() {
        return KONTRAHENCI;
    }
    
    
}
