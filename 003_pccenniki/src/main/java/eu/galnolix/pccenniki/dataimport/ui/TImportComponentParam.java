/*
 * Wraps a Vaadin field as an import parameter whose activity depends on the field holding a
 * non-empty value. A force-inactive flag overrides that: it makes the parameter inactive, keeps it
 * read-only and stops binding to a data source. Non-checkbox fields have their caption moved into
 * a fixed-width label beside the field.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

import eu.galnolix.pccenniki.pcm.ui.TParamComponent;
import eu.galnolix.ui.TSimpleUtil;

public class TImportComponentParam<T extends AbstractField> extends TParamComponent<T> {
  private static final long serialVersionUID = 1L;

  /**
   * Caption label width in pixels; setLabelWidth only affects layouts built afterwards by
   * createContent.
   */
  private int labelWidth = 185;
  private boolean forceInactive = false;

  public TImportComponentParam(T component, TParamComponent.Type type) {
    super(component, type);
  }

  @Override
  public boolean isActive() {

    if (forceInactive) {
      return false;
    }

    // Null or an empty string value means inactive; e.g. a column field holding "C" is active.
    return this.getComponentValue() == null ? false : !this.getComponentValue().toString().isEmpty();
  }

  @SuppressWarnings("unchecked")
  @Override
  public GridLayout createContent() {

    FormLayout formLayout = new FormLayout();
    HorizontalLayout hl = null;

    // A checkbox keeps its own caption. Other fields lose theirs to a separate label so captions
    // line up at labelWidth.
    if (component instanceof CheckBox) {
      hl = new HorizontalLayout(component);
      formLayout.addComponent(hl);
    } else {
      Label caption = new Label(component.getCaption());
      caption.setValue(caption.getValue());
      caption.setWidth(labelWidth, Sizeable.Unit.PIXELS);
      component.setCaption(null);

      hl = new HorizontalLayout(caption, (Component) component);
      formLayout.addComponent(hl);
    }

    formLayout.setMargin(TSimpleUtil.NO_MARGIN);
    formLayout.setSpacing(false);

    layout.addComponent(formLayout);

    return layout;
  }

  @Override
  public void valueChange(Property.ValueChangeEvent event) {
  }

  @Override
  public TParamComponent<T> setReadOnlyMode(boolean readOnlyMode) {
    // Forced-inactive parameters stay read-only whatever mode is requested.
    if (isForceInactive()) {
      super.setReadOnlyMode(true);
    } else {
      super.setReadOnlyMode(readOnlyMode);
    }

    return this;
  }

  public void setLabelWidth(int capWidth) {
    this.labelWidth = capWidth;
  }

  public boolean isForceInactive() {
    return forceInactive;
  }

  public void setForceInactive(boolean forceInactive) {
    this.forceInactive = forceInactive;
  }

  @SuppressWarnings("unchecked")
  public void setPropertySource(Property p) {
    // Force-inactive parameters are never bound, so their value stays as it is.
    if (forceInactive == false)
      component.setPropertyDataSource(p);
  }
}
