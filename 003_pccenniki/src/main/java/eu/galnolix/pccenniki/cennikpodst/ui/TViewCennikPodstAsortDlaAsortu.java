/*
 * Assortment price-list view seen from one assortment: each row is a shop, keyed by a composite
 * assortment/shop key. The constructor sets shop icons, a filter on active shops, and a property
 * provider that depends on whether the price list is archived. The narzDostawcy filter chooses the
 * link entity that matches the container's current or archive entity type. Editing a row opens the
 * shop item for its shop id.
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
import eu.galnolix.pccenniki.pcm.ui.TItemSklep;
import eu.galnolix.ui.TAbstractViewModule;

class TViewCennikPodstAsortDlaAsortu extends TViewCennikPodstAsort {
   private static final long serialVersionUID = -2201516963712101803L;

   public TViewCennikPodstAsortDlaAsortu(TAbstractItemCennikPodst cennik, Class<? extends TEntity> type) {
      super(cennik, type);
      this.loadAppropriateColumnSettings();
      this.setDefaultIconAktywny(new ThemeResource("img/sklep16_edit.png"));
      this.setDefaultIconNieaktywny(new ThemeResource("img/sklep16.png"));
      // Rows are filtered on sklepAktywnyAsBoolean with TAK. This is the same column that
      // loadDefaultColumnSettings makes filterable but not editable.
      this.setAktywnyFilter("sklepAktywnyAsBoolean", TEntity.TBoolean.TAK);
      this.getDataContainer().setAdditionalPropertyProvider(new TCennikPodstPropProvider(cennik.isArchiwum()));
      this.setItemModuleClazz(TItemSklep.class);
   }

   public TAbstractViewModule.TColumnFilter createColumnFilter(Object columnId) {
      if("narzDostawcy".equals(columnId)) {
         if(this.getDataContainer().getEntityType().equals(TCennikPodstAsort.class)) {
            // The key arguments are asId then sklepId, the reverse of the order used by the
            // per-shop assortment view.
            return new TNarzDostColumnFilter(TCennikPodstAsortNarzDost.class, "primaryKey.asId", "primaryKey.sklepId", columnId, this);
         }

         if(this.getDataContainer().getEntityType().equals(TCennikArchAsort.class)) {
            return new TNarzDostColumnFilter(TCennikArchAsortNarzDost.class, "primaryKey.asId", "primaryKey.sklepId", columnId, this);
         }
      }

      // Any other column, or an entity type matching neither class, falls back to the inherited
      // filter.
      return super.createColumnFilter(columnId);
   }

   public int getViewId() {
      return 52;
   }

   public void loadDefaultColumnSettings() {
      TAbstractViewModule.TColumnParams p = this.setColumnParams("sklep.nazwa");
      p.setSorted(true);
      p.setItemDescription(true);
      p.setLink(true);
      // The shop number column keeps default parameters; p is then reused for the active column.
      this.setColumnParams("sklep.nrSklepu");
      p = this.setColumnParams("sklepAktywnyAsBoolean");
      p.setEditable(false);
      p.setFilterable(true);
      // The columns set above come first, and the inherited settings are added after them.
      super.loadDefaultColumnSettings();
   }

   public void editItem(Object id) {
      // Only the shop id of the composite key is passed on, matching the TItemSklep item module.
      super.editItem(((TCennikPodstAsortPK)id).getSklepId());
   }
}
