/*
 * Ware price-list view seen from one shop: each row is a ware, keyed by a shop/ware composite key.
 * The constructor sets the ware icons, the archive-aware property provider and a vertical filter
 * on the ware's assortment id. That filter's panel is a TFilterAsorty, created in
 * doCreateVerticalFilterPanel and exposed through getFilterAsorty. The column filters handle
 * narzDostawcy, towar.kod and towar.indeks1 before falling back to the inherited filters.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArchTow;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArchTowNarzDost;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstPropProvider;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTow;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTowNarzDost;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTowPK;
import eu.galnolix.pccenniki.pcm.ui.TItemTowar;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.views.TSwwColumnFilter;

class TViewCennikPodstTowDlaSklepu extends TViewCennikPodstTow {
   private static final long serialVersionUID = -6757230038878222392L;
   /**
    * Null until doCreateVerticalFilterPanel runs. After that it holds the panel built most
    * recently.
    */
   private TViewCennikPodstTow.TFilterAsorty filterAsorty;

   public TViewCennikPodstTowDlaSklepu(TAbstractItemCennikPodst cennik, Class<? extends TEntity> type) {
      super(cennik, type);
      this.setDefaultIconAktywny(new ThemeResource("img/Towar16_edit.png"));
      this.setDefaultIconNieaktywny(new ThemeResource("img/Towar16.png"));
      this.setIconWPromocji(new ThemeResource("img/towar-promocja.png"));
      this.setIconNiezgodnosc(new ThemeResource("img/Towar16_rozb.png"));
      this.setIconBrakEksportu(new ThemeResource("img/Towar16Del2.png"));
      this.getDataContainer().setAdditionalPropertyProvider(new TCennikPodstPropProvider(cennik.isArchiwum()));
      // The vertical filter narrows rows by towar.asort.asId.
      this.setVerticalFilterPropertyId("towar.asort.asId");
      this.setItemModuleClazz(TItemTowar.class);
   }

   public TAbstractViewModule.TColumnFilter createColumnFilter(Object columnId) {
      if("narzDostawcy".equals(columnId)) {
         if(this.getDataContainer().getEntityType().equals(TCennikPodstTow.class)) {
            // The key order is sklepId then towId, the reverse of the per-ware view.
            return new TNarzDostColumnFilter(TCennikPodstTowNarzDost.class, "primaryKey.sklepId", "primaryKey.towId", columnId, this);
         }

         if(this.getDataContainer().getEntityType().equals(TCennikArchTow.class)) {
            return new TNarzDostColumnFilter(TCennikArchTowNarzDost.class, "primaryKey.sklepId", "primaryKey.towId", columnId, this);
         }
      } else {
         // These two special filters are checked only when the column is not narzDostawcy.
         if("towar.kod".equals(columnId)) {
            return new TCennikPodstKodKreskowyFilter(columnId, this);
         }

         if("towar.indeks1".equals(columnId)) {
            return new TSwwColumnFilter(columnId, this);
         }
      }

      // This covers any other column, and narzDostawcy when the entity type matches neither class.
      return super.createColumnFilter(columnId);
   }

   public int getViewId() {
      return 54;
   }

   public void loadDefaultColumnSettings() {
      TAbstractViewModule.TColumnParams p = this.setColumnParams("towar.nazwa");
      p.setSorted(true);
      p.setItemDescription(true);
      p.setLink(true);
      // The towar.cku column is added only when getApp().isCentrala() is true.
      if(this.getApp().isCentrala()) {
         this.setColumnParams("towar.cku");
      }

      this.setColumnParams("towar.kod").setLink(true);
      this.setColumnParams("towar.indeks1");
      this.setColumnParams("towar.producent.nazwa").setFilterLabel("Producent");
      this.setColumnParams("towar.asort.nazwa").setFilterLabel("Asortyment");
      // The active flag is filterable here, with a tooltip, so the list can be limited by it.
      this.setColumnParams("towAktywnyAsBoolean").setFilterable(true).setTooltip("Czy towar jest aktywny w centralnym wykazie towarów");
      // The no-argument call comes after the named columns, so whatever it sets follows them.
      this.setColumnParams();
   }

   protected TAbstractViewModule.TVerticalFilterPanel doCreateVerticalFilterPanel() {
      // Each call creates a new panel and replaces the stored reference.
      this.filterAsorty = new TViewCennikPodstTow.TFilterAsorty();
      return this.filterAsorty;
   }

   public TViewCennikPodstTow.TFilterAsorty getFilterAsorty() {
      return this.filterAsorty;
   }

   public void editItem(Object id) {
      // Only the ware id of the key reaches the inherited edit, matching TItemTowar.
      super.editItem(((TCennikPodstTowPK)id).getTowId());
   }

   public Object getAktywnyProperty() {
      // This is the same column that the defaults make filterable.
      return "towAktywnyAsBoolean";
   }
}
