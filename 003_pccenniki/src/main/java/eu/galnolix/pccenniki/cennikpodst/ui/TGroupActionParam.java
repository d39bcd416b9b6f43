/*
 * Parameter row for group actions that lays out supplier and price components differently from the
 * inherited TParamComponent layout. For price parameters it handles checkbox changes by validating
 * or clearing the error instead of using the inherited behaviour. Any other component falls back
 * to the inherited layout and value handling.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.pccenniki.pcm.ui.TParamComponent;
import eu.galnolix.ui.TSimpleUtil;

    class TGroupActionParam<T extends Component> extends TParamComponent<T> {

        private static final long serialVersionUID = 1L;

        public TGroupActionParam(T component, CheckBox cbActive, TParamComponent.Type type) {
            super(component, cbActive, type);
        }

        @Override
        public GridLayout createContent() {
            // For a supplier component the caption moves to a separate 185-pixel label and is
            // cleared on the component, so it is not shown twice. The checkbox, label and
            // component sit in one row inside a margin-less FormLayout.
            if (component instanceof TGroupActionPopup.TNarzDostComponent) {
                FormLayout formLayout = null;
                layout.setWidth(60, Sizeable.Unit.PIXELS);
                Label caption = new Label(component.getCaption());
                caption.setValue(caption.getValue());
                caption.setWidth(185, Sizeable.Unit.PIXELS);

                component.setCaption(null);
                formLayout = new FormLayout();
                HorizontalLayout hl = new HorizontalLayout(cbActive, caption, component);
                formLayout.addComponent(hl);
                formLayout.setMargin(TSimpleUtil.NO_MARGIN);
                layout.addComponent(formLayout);
                return layout;
            }
            // A price component gets its caption on the checkbox, which is stacked above the
            // component with no spacing.
            if (component instanceof TGroupActionPopup.TPriceComponent) {
                layout.setWidth(60, Sizeable.Unit.PIXELS);
                cbActive.setCaption(((TGroupActionPopup.TPriceComponent) component).componentCaption);               
                VerticalLayout vl = new VerticalLayout(cbActive, component);
                vl.setSpacing(false);
                layout.addComponent(vl);
                return layout;
            }
            return super.createContent();
        }

        @Override
        public void valueChange(Property.ValueChangeEvent event) {
            // The parameter counts as active only when the row is not read-only and the checkbox
            // value is Boolean.TRUE.
            boolean enabled = !readOnlyMode && event.getProperty().getValue() == Boolean.TRUE;
            // A PRICE parameter must wrap a TPriceComponent, otherwise the cast throws. This
            // branch does not call super.valueChange.
            if (type == TParamComponent.Type.PRICE) {
                if (enabled) {
                    ((TGroupActionPopup.TPriceComponent) component).check();
                } else {
                    ((TGroupActionPopup.TPriceComponent) component).setErrMessage("");
                }
            } else {
                super.valueChange(event);
            }
        }
    }
