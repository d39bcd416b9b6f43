/*
 * Task detail item that always shows a "Log" tab holding the task's log view. For tasks whose type
 * number is 23 it adds a "Zlecenia" tab holding a TViewTowDoLikw list.
 */
package eu.galnolix.pccenniki.admin.ui;

import eu.galnolix.ui.items.TItemTask;
import eu.galnolix.ui.views.TViewTaskLogDetail;

public class TItemPCCennikiTask extends TItemTask {

    private static final long serialVersionUID = 3754108264612631436L;

    public TItemPCCennikiTask(){

    }

    public TItemPCCennikiTask(Object entityId) {
        super(entityId);
    }
    /**
     * Stays null unless the task type is 23, when createModules fills it.
     */
    protected TViewTowDoLikw zlecenia = null;

    @Override
    protected void createModules() {

        logi = new TViewTaskLogDetail(this);
        logi.createUI();
        setContentOfTab("Log", logi);
        
        // dla tego typu zadania pokazujemy zakładkę ze zleceniami
        if (getTask().getTyp().intValue() == 23) {
            // The list is built with this item as its parent, so its toolbar is hidden.
            zlecenia = new TViewTowDoLikw(this);
            zlecenia.createUI();
            setContentOfTab("Zlecenia", zlecenia);
        }

    }
}
