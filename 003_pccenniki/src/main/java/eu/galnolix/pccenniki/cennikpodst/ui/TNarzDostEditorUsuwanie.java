/*
 * Editor variant for picking suppliers to remove, offering only an accept button. On accept it
 * requires a selection, deletes every unselected row from the current user's temporary list, and
 * then runs the base accept, so only the selected suppliers remain.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstNarzDostTmpPK;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class TNarzDostEditorUsuwanie extends TNarzDostEditor {

    private static final long serialVersionUID = 1L;

    private static final String WINDOW_CAPTION = "Lista narzuconych dostawców do usunięcia";
    private static final String SELECT_DOST_TO_DELETE = "Proszę zaznaczyć dostawców do usunięcia";

    @Override
    public String getWindowCaption() {
        return WINDOW_CAPTION;
    }

    @Override
    protected void createEditActionDescriptors(List<IModule.IActionDescriptor> actionDescriptors) {
        actionDescriptors.add(new TAbstractModule.TActionDescriptor(this, Integer.valueOf(2), "Zatwierdź - USUWANIE wybranych dostawców", "Akceptuj wybór i zamknij okno", "img/accept.png"));
    }

    @Override
    protected void accept() {
        // Accepting with nothing selected is refused with an error and nothing is changed.
        if (TObjectUtil.nullOrEmpty(getSelectedIds())) {
            getApp().showError(SELECT_DOST_TO_DELETE);
            return;
        }

        // The not-selected ids are composite keys of the temporary table, hence the raw cast.
        Collection<TCennikPodstNarzDostTmpPK> keys = (Collection) getNotSelectedIds();

        // When every row is selected nothing is deleted. Example: with 5 rows and 2 selected, the
        // 3 other kontrIds are joined with commas and deleted, leaving 2.
        if (!TObjectUtil.nullOrEmpty(keys)) {

            final String kontrIdsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(getKontrIds(keys));

            getDb().runInTransaction(new TJPASession.ITransactionCode() {
                @Override
                public void runCode(TJPASession session) throws Exception {
                    session.executeNativeQuery("DELETE FROM CennikPodstNarzDostTmp WHERE cennikPodstId =?1 AND kontrId IN(?2)",
                            new Object[]{getApp().getUserInfo().getUserId(), kontrIdsSeparatedByComa});
                }
            });
        }
        super.accept();
    }

    /**
     * Extracts the kontrId part of each key, keeping the input order.
     */
    private List<Object> getKontrIds(Collection<TCennikPodstNarzDostTmpPK> primaryKeys) {
        List<Object> kontrIds = new ArrayList<Object>();
        for (TCennikPodstNarzDostTmpPK primaryKey : primaryKeys) {
            kontrIds.add(primaryKey.getKontrId());
        }
        return kontrIds;
    }
}
