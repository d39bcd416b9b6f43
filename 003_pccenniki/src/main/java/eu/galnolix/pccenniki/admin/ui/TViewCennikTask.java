/*
 * Scheduled-task list that can stand alone or be embedded under a TItemCennik parent. When
 * embedded, the primary filter keeps only tasks whose obiektTyp is CENNIK and whose obiektId is
 * the parent's TCennik id. getFilterForTask limits task types to TPCCennikiTask.scheduledTasks,
 * leaving out up to two of them depending on isCentrala. Opening a row shows a sub-window with
 * either a TItemExternalScheduledTask or a TItemPCCennikiTask, depending on the task type.
 */
package eu.galnolix.pccenniki.admin.ui;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pccenniki.cennikczas.ui.TItemCennik;
import eu.galnolix.pccenniki.jobs.TPCCennikiJobScheduler;
import eu.galnolix.pccenniki.ui.THelpTopics;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.items.TItemExternalScheduledTask;
import eu.galnolix.ui.views.TAbstractViewTask;

import java.util.ArrayList;
import java.util.List;

public class TViewCennikTask extends TAbstractViewTask {

    private static final long serialVersionUID = -7011828884173414737L;

    public TViewCennikTask() {
        setItemModuleClazz(TItemPCCennikiTask.class);
        setHelpId(THelpTopics.ZADANIA_SYSTEMOWE);
    }

    @Override
    public void editItem(Object id) {
        IItemModule m = null;
        TTask t = (TTask) getDataContainer().getJPADatabase().getEntity(getEntityType(), id);

        IItemModule childModuleObject;

        // Tasks of type PCMDB_OBSLUGA_ZMIAN, PCM7DB_OBSLUGA_ZMIAN or ZMIANA_STAWEK_VAT open in the
        // generic external scheduled-task item.
        if (t.getTyp().equals(TPCCennikiJobScheduler.TPCCennikiTask.PCMDB_OBSLUGA_ZMIAN.getValue())
                || t.getTyp().equals(TPCCennikiJobScheduler.TPCCennikiTask.PCM7DB_OBSLUGA_ZMIAN.getValue())
                || t.getTyp().equals(TPCCennikiJobScheduler.TPCCennikiTask.ZMIANA_STAWEK_VAT.getValue())) {

            childModuleObject = new TItemExternalScheduledTask();
        } else {
            // Every other type opens in the class set as item module, TItemPCCennikiTask.
            childModuleObject = (IItemModule) getChildModuleObject(getItemModuleClazz());
        }

        // The entity id and the parent are set on the child before it is shown.
        childModuleObject.setEntityItem(id);
        childModuleObject.setParentModule(this);
        getApp().showInSubWindow(childModuleObject);
    }

    /**
     * The parent must be set before refreshPrimaryFilterFromParent, because the filter reads the
     * TCennik through getParentModule().
     */
    public TViewCennikTask(IItemModule parent) {
        this.setParentModule(parent);
        refreshPrimaryFilterFromParent();
        setToolbarVisible(true);
        setItemModuleClazz(TItemPCCennikiTask.class);
        setHelpId(THelpTopics.ZADANIA_SYSTEMOWE);
    }

    @Override
    public void refreshPrimaryFilterFromParent() {

        IJPQLFilter filter;
        Long id = null;
        // Both branches take getCennikId(), so the filter is the same for any status.
        switch (getCennik().getStatusAsEnum()) {
            case ZATWIERDZONY:
                id = getCennik().getCennikId();
                break;
            default:
                id = getCennik().getCennikId();
        }
        // Both conditions must hold: the object id equals the Cennik id and the object type is
        // CENNIK.
        filter = TJPQLFilterFactory.and(
                TJPQLFilterFactory.equal(TTask.class, "obiektId", id),
                TJPQLFilterFactory.equal(TTask.class, "obiektTyp", TTask.TTypObiektu.CENNIK.getValue()));

        setPrimaryFilter(filter);
    }

    /**
     * Returns the parent's entity only when the parent is exactly a TItemCennik. A missing parent,
     * or any other class including a subclass, gives null.
     */
    protected TCennik getCennik() {
        if (getParentModule() == null) {
            return null;
        }
        if (getParentModule().getClass().equals(TItemCennik.class)) {
            return (TCennik) ((TItemCennik) getParentModule()).getEntityItem().getEntity();
        }
        return null;
    }

    /**
     * Filtr ograniczający typy zadań do zadań harmonogramu, zależnie od tego, czy aplikacja działa w centrali.
     */
    @Override
    public IJPQLFilter getFilterForTask() {
        List<Object> typyZadan = new ArrayList<Object>();
        // The types are collected in the order of scheduledTasks, and each type is tested against
        // the current isCentrala result.
        for (TPCCennikiJobScheduler.TPCCennikiTask z : TPCCennikiJobScheduler.TPCCennikiTask.scheduledTasks) {

            if (!getApp().isCentrala()) {
                // For example, when not centrala, LIKWIDACJA_PRZYDZIALU_STAN_NIEZEROWY and
                // PCMDB_OBSLUGA_ZMIAN are skipped while PCM7DB_OBSLUGA_ZMIAN is kept.
                if (!(z.equals(TPCCennikiJobScheduler.TPCCennikiTask.LIKWIDACJA_PRZYDZIALU_STAN_NIEZEROWY)
                        || z.equals(TPCCennikiJobScheduler.TPCCennikiTask.PCMDB_OBSLUGA_ZMIAN))) {
                    typyZadan.add(z.getValue());
                }
            } else {
                // In centrala only PCM7DB_OBSLUGA_ZMIAN is skipped, so PCMDB_OBSLUGA_ZMIAN and the
                // liquidation task stay in the list.
                if (!z.equals(TPCCennikiJobScheduler.TPCCennikiTask.PCM7DB_OBSLUGA_ZMIAN)) {
                    typyZadan.add(z.getValue());
                }
            }
        }
        // Keeps tasks whose typ is any of the collected values.
        return TJPQLFilterFactory.in(TTask.class, "typ", typyZadan);
    }
}
