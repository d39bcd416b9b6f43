/*
 * Ware price-list view seen from one ware: each row is a shop, keyed by the shop/ware composite
 * key. The vertical filter panel is hidden, but its property is still set to the shop id. The view
 * also updates the rows that are not selected. Their ids are split into ware and shop lists on the
 * view, then passed in one transaction to a TNotConnectedUpdater built from the current user, the
 * price list id and the archive flag.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArchTow;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArchTowNarzDost;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstPropProvider;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTow;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTowNarzDost;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTowPK;
import eu.galnolix.pccenniki.cennikpodst.data.TNotConnectedUpdater;
import eu.galnolix.pccenniki.pcm.ui.TItemSklep;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.Collection;

class TViewCennikPodstTowDlaTow extends TViewCennikPodstTow {
   private static final long serialVersionUID = -4187083350007583988L;

   public TViewCennikPodstTowDlaTow(TAbstractItemCennikPodst cennik, Class<? extends TEntity> type) {
      super(cennik, type);
      this.setDefaultIconAktywny(new ThemeResource("img/sklep16_edit.png"));
      this.setDefaultIconNieaktywny(new ThemeResource("img/sklep16.png"));
      this.setIconWPromocji(new ThemeResource("img/sklep-promocja.png"));
      this.setIconNiezgodnosc(new ThemeResource("img/sklep16_rozb.png"));
      this.setIconBrakEksportu(new ThemeResource("img/sklep16Del2.png"));
      this.getDataContainer().setAdditionalPropertyProvider(new TCennikPodstPropProvider(cennik.isArchiwum()));
      // The panel is hidden, but the filter property below is still set.
      this.setVerticalFilterPanelVisible(false);
      this.setVerticalFilterPropertyId("primaryKey.sklepId");
      this.setItemModuleClazz(TItemSklep.class);
   }

   public int getViewId() {
      return 53;
   }

   public void loadDefaultColumnSettings() {
      TAbstractViewModule.TColumnParams p = this.setColumnParams("sklep.nazwa");
      p.setSorted(true);
      p.setItemDescription(true);
      p.setLink(true);
      this.setColumnParams("sklep.nrSklepu");
      this.setColumnParams("sklepAktywnyAsBoolean").setFilterable(true).setTooltip("Czy sklep jest aktywny");
      // The no-argument call sits between the shop columns and zmiana, so zmiana is set last.
      this.setColumnParams();
      this.setColumnParams("zmiana");
   }

   public void editItem(Object id) {
      super.editItem(((TCennikPodstTowPK)id).getSklepId());
   }

   protected void handleNotConnectedUpdate() {
      // The updater reads the view's towIds and sklepIds, so they are filled from the unselected
      // rows before the transaction starts.
      this.initAndSplitIdsToSklepAndTowar((Collection)this.getNotSelectedIds());
      // The updater works on the session that runInTransaction passes to runCode.
      this.getDb().runInTransaction(new TJPASession.ITransactionCode() {
         public void runCode(TJPASession db) throws Exception {
            (new TNotConnectedUpdater(TViewCennikPodstTowDlaTow.this.getApp().getUserInfo().getUserId(), TViewCennikPodstTowDlaTow.this.getCennikId(), TViewCennikPodstTowDlaTow.this.getCennik().isArchiwum())).update(db, TViewCennikPodstTowDlaTow.this.towIds, TViewCennikPodstTowDlaTow.this.sklepIds);
         }
      });
   }

   public Object getAktywnyProperty() {
      // This is the same column that the defaults make filterable, with the shop-active tooltip.
      return "sklepAktywnyAsBoolean";
   }

   public TAbstractViewModule.TColumnFilter createColumnFilter(Object columnId) {
      if("narzDostawcy".equals(columnId)) {
         if(this.getDataContainer().getEntityType().equals(TCennikPodstTow.class)) {
            // The key order is towId then sklepId, the reverse of the per-shop ware view.
            return new TNarzDostColumnFilter(TCennikPodstTowNarzDost.class, "primaryKey.towId", "primaryKey.sklepId", columnId, this);
         }

         if(this.getDataContainer().getEntityType().equals(TCennikArchTow.class)) {
            return new TNarzDostColumnFilter(TCennikArchTowNarzDost.class, "primaryKey.towId", "primaryKey.sklepId", columnId, this);
         }
      }

      // Any other column, and an entity type matching neither class, falls back to the inherited
      // filter.
      return super.createColumnFilter(columnId);
   }
}
