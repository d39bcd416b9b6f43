/*
 * Supplier-only variant of the contractor list. A primary filter keeps records whose
 * dostawcaAsBoolean equals TAK. It has its own view id, and a column layout that adds an icon
 * column and does not make the name a link. After the parent builds the UI, it refreshes at once.
 */
package eu.galnolix.pccenniki.pcm.ui;

import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TKontrahent;
import eu.galnolix.ui.TAbstractViewModule;

public class TViewKontrahenciLookup extends TViewKontrahenci {

    private static final long serialVersionUID = 8501035594865472412L;

    public TViewKontrahenciLookup() {
        // Calls the entity-class constructor, so no item module class is set here.
        super(TKontrahent.class);
        setPrimaryFilter(TJPQLFilterFactory.equal(TKontrahent.class, "dostawcaAsBoolean", TEntity.TBoolean.TAK.getValue()));
    }

    @Override
    public int getViewId() {
        return 56;
    }

    @Override
    protected void doCreateUI() {
        super.doCreateUI();
        // Refreshes straight after the parent builds the UI, so the view is redrawn with the
        // primary filter applied.
        refreshUI();
    }

    @Override
    public void loadDefaultColumnSettings() {

        TAbstractViewModule.TColumnParams p = null;

        // The first column is a 16-pixel, icon-only column with an empty header.
        p = setColumnParams("icon");
        p.setIconOnly(true);
        p.setWidth(16);
        p.setHeader("");
        
        p = setColumnParams("nazwa");
        p.setSorted(true);
        p.setItemDescription(true);
        
        setColumnParams("skrot");
        setColumnParams("miasto");
        setColumnParams("ulica");
        setColumnParams("nip");
                
        setColumnParams("dostawcaAsBoolean");
        setColumnParams("odbiorcaAsBoolean");
        setColumnParams("producentAsBoolean");
        setColumnParams("stalyAsBoolean");
        p = setColumnParams("aktywnyAsBoolean");
        p.setFilterLabel("Aktywny");
    }
    
}
