/*
 * Wraps one form field with an optional activation checkbox and a fixed-width caption label, laid
 * out in one row of a two-column grid. When a checkbox is given, the wrapper listens to it and
 * enables the field only while the box is ticked and read-only mode is off. The Type enum maps a
 * parameter kind to the caption of the tab it belongs to.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

import eu.galnolix.ui.TSimpleUtil;

public class TParamComponent<T extends Component> implements Property.ValueChangeListener {

    private static final long serialVersionUID = 1L;
    public static final short LABEL_LENGTH = 185;
    protected T component;
    protected CheckBox cbActive;
    protected GridLayout layout;
    protected Type type;
    protected boolean readOnlyMode;
    private static final String TAB_FLAGS = "Flagi";
    private static final String TAB_PRICES = "Ceny";

    public TParamComponent(T component, Type type) {
        super();
        layout = new GridLayout(2, 1);
        this.component = component;
        // readOnlyMode is still false here, so the component always starts enabled.
        this.component.setEnabled(!readOnlyMode);
        this.type = type;
    }

    public TParamComponent(T component, CheckBox cbActive, Type type) {
        super();
        layout = new GridLayout(2, 1);
        this.component = component;
        this.component.setEnabled(!readOnlyMode);
        this.cbActive = cbActive;
        // The checkbox starts ticked, and the wrapper then listens to it so that unticking it
        // disables the component.
        this.cbActive.setValue(true);
        this.cbActive.addValueChangeListener(this);
        this.type = type;
    }

    public TParamComponent(T component, CheckBox cbActive) {
        // This constructor creates no grid, sets no type and registers no listener. The checkbox
        // does not toggle the component, and createContent needs a layout first.
        this.component = component;
        this.cbActive = cbActive;
        readOnlyMode = false;
    }

    public boolean isReadOnlyMode() {
        return readOnlyMode;
    }

    public TParamComponent<T> setReadOnlyMode(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
        // Switching read-only mode on disables the component at once; switching it off re-enables
        // it even if the checkbox is unticked.
        this.component.setEnabled(!readOnlyMode);
        return this;
    }

    public T getComponent() {
        return component;
    }

    public void setComponent(T component) {
        this.component = component;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public CheckBox getCbActive() {
        return cbActive;
    }

    public void setCbActive(CheckBox cbActive) {
        this.cbActive = cbActive;
    }

    public boolean isActive() {
        // Without a checkbox the parameter counts as inactive.
        return cbActive != null ? cbActive.getValue() : false;
    }

    public Object getComponentValue() {
        // Only AbstractField components carry a value; any other component yields null.
        return component instanceof AbstractField
                ? ((AbstractField) component).getValue() : null;
    }

    public GridLayout createContent() {
        // Text fields are narrowed to 30 px.
        layout.setWidth(60, Sizeable.Unit.PIXELS);
        if (component instanceof TextField) {
            component.setWidth("30px");
        }
        FormLayout formLayout = new FormLayout();
        // The component's caption moves to a separate label of LABEL_LENGTH pixels so captions
        // line up. The component's own caption is then cleared so it is not shown twice.
        Label caption = new Label(component.getCaption());
        caption.setValue(caption.getValue());
        caption.setWidth(LABEL_LENGTH, Sizeable.Unit.PIXELS);
        component.setCaption(null);
        HorizontalLayout hl = new HorizontalLayout(cbActive, caption, component);
        formLayout.addComponent(hl);
        formLayout.setMargin(TSimpleUtil.NO_MARGIN);
        layout.addComponent(formLayout);
        return layout;
    }

    public void setVisible(boolean value) {
        layout.setVisible(value);
    }

    public void valueChange(Property.ValueChangeEvent event) {
        // The component is enabled only when read-only mode is off and the checkbox value is
        // Boolean.TRUE. Label components are never toggled.
        boolean b = !readOnlyMode && event.getProperty().getValue() == Boolean.TRUE;
        if (!(component instanceof Label)) {
            component.setEnabled(b);
        }
    }

    public enum Type {

        PRICE, OTHER_PRICE, FLAG, FLAG_IMPORTANT;

        public String toString() {
            // PRICE maps to the "Ceny" tab; FLAG, OTHER_PRICE and FLAG_IMPORTANT all map to
            // "Flagi".
            switch (this) {
                case PRICE:
                    return TAB_PRICES;
                case FLAG:
                    return TAB_FLAGS;
            }
            return TAB_FLAGS;
        }
    }
}
