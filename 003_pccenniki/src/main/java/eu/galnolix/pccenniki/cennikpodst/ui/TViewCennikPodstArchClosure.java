/*
 * Dialog that changes the activation date of the price list selected in the archive view. The date
 * field is prefilled from that list and limited to minute resolution. On accept, only a date later
 * than the current time runs a database transaction and then refreshes the owning view.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.FormLayout;

import eu.galnolix.pccenniki.cennikpodst.data.TCennikArch;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TFieldFactory;

import java.util.Date;

class TViewCennikPodstArchClosure extends TAbstractLookup {
   private static final long serialVersionUID = 1L;

   DateField date;
   TCennikArch cennik;
   /**
    * Owning view. It supplies the selected price list when the dialog is built and is refreshed
    * after a successful accept.
    */
   final TViewCennikPodstArch view;

   TViewCennikPodstArchClosure(TViewCennikPodstArch view) {
      super();
      this.view = view;
      // The list is captured once here, so the dialog keeps working on this list even if the
      // view's selection changes while the dialog is open.
      this.cennik = view.getSelectedCennik();
   }

   public void handleAccept(Button.ClickEvent event) {
      // only a future activation date is accepted
      if(date.getValue() != null && date.getValue().after(new Date())) {
         // A null date or one not after the current time does nothing here. The transaction code
         // receives this dialog, so it can read both the date and the captured list.
         this.getDb().runInTransaction(new TViewCennikPodstArchClosure1x1(this));
         this.view.refreshUI();
      }

   }

   protected void initComponents() {
      super.initComponents();
      this.date = TFieldFactory.createDateField("Data zatwierdzenia zmian", Resolution.MINUTE);
      // The range start is the moment the field is built, so the accept check against the current
      // time is still needed once that moment has passed.
      this.date.setRangeStart(new Date());
      this.date.setResolution(Resolution.MINUTE);
      this.date.setValue(this.cennik.getDataZatw());
      this.date.setRequired(true);
   }

   public String getCaption() {
      return "Zmiana daty aktywacji";
   }

   public AbstractOrderedLayout createMainContent() {
      FormLayout layout = new FormLayout(new Component[]{this.date});
      return layout;
   }
}
