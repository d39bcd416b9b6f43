/*
 * Assortment price-list view seen from one shop: rows are assortments shown in a tree table, keyed
 * by the composite assortment/shop key. The constructor sets assortment icons and the
 * archive-aware property provider. The view builds narzDostawcy filters for either the current or
 * the archive entity type, and editing a row opens the assortment item for its asId.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.server.ThemeResource;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArchAsort;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikArchAsortNarzDost;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstAsort;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstAsortNarzDost;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstAsortPK;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstPropProvider;
import eu.galnolix.pccenniki.pcm.ui.TItemAsort;
import eu.galnolix.ui.TAbstractViewModule;

class TViewCennikPodstAsortDlaSklepu extends TViewCennikPodstAsort {
   private static final long serialVersionUID = 2453723488768261047L;

   public TViewCennikPodstAsortDlaSklepu(TAbstractItemCennikPodst cennik, Class<? extends TEntity> type) {
      super(cennik, type);
      this.loadAppropriateColumnSettings();
      this.setDefaultIconAktywny(new ThemeResource("img/AsNew16_edit.png"));
      this.setDefaultIconNieaktywny(new ThemeResource("img/AsNew16.png"));
      this.getDataContainer().setAdditionalPropertyProvider(new TCennikPodstPropProvider(cennik.isArchiwum()));
      this.setTreeTable(true);
      this.setItemModuleClazz(TItemAsort.class);
   }

   public TAbstractViewModule.TColumnFilter createColumnFilter(Object columnId) {
      if("narzDostawcy".equals(columnId)) {
         if(this.getDataContainer().getEntityType().equals(TCennikPodstAsort.class)) {
            // The key order is sklepId then asId, the reverse of the per-assortment view.
            return new TNarzDostColumnFilter(TCennikPodstAsortNarzDost.class, "primaryKey.sklepId", "primaryKey.asId", columnId, this);
         }

         if(this.getDataContainer().getEntityType().equals(TCennikArchAsort.class)) {
            return new TNarzDostColumnFilter(TCennikArchAsortNarzDost.class, "primaryKey.sklepId", "primaryKey.asId", columnId, this);
         }
      }

      // Other columns, and entity types matching neither class, use the inherited filter.
      return super.createColumnFilter(columnId);
   }

   public int getViewId() {
      return 51;
   }

   public void loadDefaultColumnSettings() {
      // Only the name column is set here, sorted and used as the item description. Unlike the
      // per-assortment view, it is not a link, and no active-flag column is added.
      TAbstractViewModule.TColumnParams p = this.setColumnParams("asort.nazwa");
      p.setSorted(true);
      p.setItemDescription(true);
      super.loadDefaultColumnSettings();
   }

   public void editItem(Object id) {
      // Passes the asId part of the key to the inherited edit, matching the TItemAsort module.
      super.editItem(((TCennikPodstAsortPK)id).getAsId());
   }
}
