/*
 * Editor for a flag column of the assortment price-list view. It applies a value chosen from the
 * column header to a set of assortments, with an option to include sub-assortments and to
 * propagate the change to wares. The target ids are fixed at construction from the scope choice.
 * Commit splits them into shop and assortment ids on the view and either asks the user first, when
 * the value is 0, or commits at once. updateSelectedItems hands the value, the ids and the
 * propagate flag to the view. reloadData clears both entity caches and refreshes.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstAsortPK;
import eu.galnolix.pcutils.TWareStateTools;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.Collection;

class TViewCennikPodstAsortClosure2 extends TAbstractViewModule.TBooleanColumnEditor {
   private CheckBox withSubAsort;
   /**
    * The dialog callback writes this flag and updateSelectedItems reads it. It starts as true and
    * is set back to true on every non-zero commit.
    */
   volatile boolean propagate = true;
   private Collection<TCennikPodstAsortPK> choosenAsorts;
   final String propertyDbName;
   final TViewCennikPodstAsort view;

   TViewCennikPodstAsortClosure2(TViewCennikPodstAsort view, Table.HeaderClickEvent event, TAbstractViewModule module, String propertyDbName) {
      super(event, module);
      this.view = view;
      this.propertyDbName = propertyDbName;
      // A scope value of 2 takes the visible rows; any other value takes only the selected rows.
      // The choice is fixed here, so changing the scope later does not change the targets.
      this.choosenAsorts = (Collection)(this.scope.getValue().equals(Integer.valueOf(2))?view.getVisibleIds():view.getSelectedIds());
   }

   protected VerticalLayout createWindowContent() {
      VerticalLayout layout = super.createWindowContent();
      this.withSubAsort = new CheckBox("Zmiana dla podasortymentów");
      // Ticked by default, so sub-assortments are included unless the user unticks it.
      this.withSubAsort.setValue(Boolean.valueOf(true));
      layout.addComponent(this.withSubAsort);
      return layout;
   }

   protected void updateSelectedItems() {
      this.updateProperty(this.propertyDbName, this.choosenAsorts, this.propagate);
   }

   private void updateProperty(String propertyDbName, Collection<TCennikPodstAsortPK> choosenAsorts, boolean propagate) {
      // The value is passed as text, so a Short of 0 becomes "0". The checkbox state goes to
      // getFullChoosenAsorts together with the chosen ids.
      this.view.updatePropertyAndPropagateToTowar(propertyDbName, this.value.getValue() + "", this.view.getFullChoosenAsorts(choosenAsorts, this.withSubAsort.getValue().booleanValue()), propagate);
   }

   protected void reloadData() {
      // The ware cache is cleared as well as the assortment cache, because propagate can carry the
      // change to wares and cached ware rows would otherwise show old values.
      this.view.getCennik().getAsortContainer().getEntityCache().clear();
      this.view.getCennik().getTowarContainer().getEntityCache().clear();
      this.view.refreshUI();
   }

   /**
    * Gives the anonymous dialog listener a way to reach the superclass commit, which it cannot
    * call through super from inside its own class.
    */
   protected void superCommit() {
      super.commit();
   }

   protected void commit() {
      // Fills the view's shop and assortment id lists before either branch commits.
      this.view.initAndSplitIdsToSklepAndAsort(this.choosenAsorts);
      if(((Short)this.value.getValue()).shortValue() == 0) {
         // clearing the flag: ask whether it should also be cleared on the wares
         this.view.getApp().showConfirmationDialog("<b>Uwaga</b> Zdejmujesz flagę z asortymetu  czy chcesz również odznaczyć flagę w towarach?? ", new MessageBoxListener() {
            public void buttonClicked(ButtonId buttonId) {
               propagate = buttonId == ButtonId.YES;
               // If the user asks for propagation but the view reports a ware with a non-zero
               // state, propagate is turned off and the commit runs without it. Otherwise the
               // ware-state decision is set to YES first.
               if(view.isTakeOffActiveAndExistsNoZeroStateWares(propertyId, value.getValue()) && propagate) {
                  view.getApp().showInfo("Nie można było odłączyć flagi w towarach.</br>Przynajmniej jeden z towarów przynależących do tego asortymentu ma niezerowy stan");
                  propagate = false;
                  superCommit();
               } else {
                  view.wareStateTools.setDecision(TWareStateTools.TDecision.YES);
                  superCommit();
               }

            }
         });
      }else {
         // A non-zero value always propagates to wares and asks no question.
         this.view.wareStateTools.setDecision(TWareStateTools.TDecision.YES);
         this.propagate = true;
         this.superCommit();
      }

   }
}
