/*
 * Extends the import submit action for this price list kind with a submit checkbox and two
 * supplier combo boxes passed in by the caller. createStartDialogForm builds a vertical form once,
 * guarded by created, and createContent reuses it with tighter styling. isFormValid requires a
 * valid action and date plus a non-empty description, and a future date when action 2 is chosen.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Field;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Layout;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.Icon;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.ui.IModule;

import java.util.Date;

public class TImportNarzDostSubmitCennikAction extends TImportSubmitCennikAction {
  private static final long serialVersionUID = -357724557939411850L;

  ComboBox dostawcaTabOptions, dostawcaImportTabOptions;
  CheckBox submitCheck;

  public TImportNarzDostSubmitCennikAction(IModule module, TJPADatabase db, Long cennikId, Long userId, TViewCennikImportPozWeryfikacja verificationTable, ComboBox dostawcaTabOptions2,
      ComboBox dostawcaImportTabOptions2, CheckBox submitCheck) {
    super(module, db, cennikId, userId, verificationTable);
    this.dostawcaTabOptions = dostawcaTabOptions2;
    this.dostawcaImportTabOptions = dostawcaImportTabOptions2;
    this.submitCheck = submitCheck;
  }

  @Override
  public Component createContent() {
    // Casting is safe only because createStartDialogForm assigns a VerticalLayout to layout;
    // component 0 is the form layout.
    VerticalLayout c = (VerticalLayout) createStartDialogForm();
    c.setSpacing(true);
    c.getComponent(0).setStyleName("formlayout-no-margin");
    this.description.setWidth("250px");
    c.setMargin(false);
    return c;
  }

  @Override
  protected Layout createLayout() {
    return new VerticalLayout();
  }

  @Override
  protected void addSubmitAllCheck() {
    ((VerticalLayout) layout).addComponent(submitAllCheck);
  }

  @Override
  protected Component createStartDialogForm() {
    // The created flag keeps repeated calls from rebuilding the fields and adding duplicate
    // components.
    if (!created) {
      iconType = Icon.NONE;

      FormLayout fl = new FormLayout();
      fl.addStyleName("formLayout");
      layout = new VerticalLayout();

      initActionCombo();
      initSimpleFields();
      initDescription();
      // The date and ownership fields are passed false before being placed in the form.
      setFieldVisibleAndRequired((Field<?>) data, false);
      setFieldVisibleAndRequired((Field<?>) data_ownership, false);

      // Component order here is the on-screen order; errorMsg sits below the form.
      fl.addComponents(submitCheck, cbAkcja, (Component) data, description, submitAllCheck, dostawcaImportTabOptions, dostawcaTabOptions);

      ((VerticalLayout) layout).addComponents(fl, errorMsg);

      created = true;
    }

    return layout;
  }
  
  @Override
  public void setComponentsEnabled(boolean enabled) {
    for (Component c : new Component[]{data, cbAkcja, submitAllCheck, cbNarzDost, description}) {
      c.setEnabled(enabled);
    }
  }

  @Override
  public boolean isFormValid(){
    // Any of the three missing fields shows the required-fields message and fails validation.
    if (!this.cbAkcja.isValid() || !this.data.isValid() || this.description.getValue() == null || this.description.getValue().isEmpty()) {
      errorMsg.setValue("<i style = \"color:#dd0000; font-size: 11px\">Proszę uzupełnić wymagane pola</i>");
      return false;
    } else if((Integer) this.cbAkcja.getValue() == 2 && this.data.getValue().before(new Date())) {
      errorMsg.setValue("<i style = \"color:#dd0000; font-size: 11px\">Proszę wprowadzić datę późniejszą niż data aktualna</i>");
      return false;
    } else {
      return true;
    }
  }
}
