// Stand-in for org.vaadin.peter.contextmenu.ContextMenu (ContextMenu add-on for Vaadin 7, not
// served by Maven Central), built on plain Vaadin 7 components: a menu of items opened as a small
// window at a point of the page. A click on an enabled item closes the menu and tells the item's
// listeners; the window's close button (or Esc) and opening the menu again close it too. It does
// not close on blur: the browser blurs the window before the item click arrives.
package org.vaadin.peter.contextmenu;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class ContextMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<ContextMenuItem> items = new ArrayList<ContextMenuItem>();
    private Window popup;

    public ContextMenuItem addItem(String caption) {
        ContextMenuItem item = new ContextMenuItem(caption);
        items.add(item);
        return item;
    }

    public void removeAllItems() {
        items.clear();
    }

    /** Opens the menu with its top left corner at the given page coordinates. */
    public void open(int x, int y) {
        hide();
        VerticalLayout list = new VerticalLayout();
        for (final ContextMenuItem item : items) {
            Button button = new Button(item.getCaption(), new Button.ClickListener() {
                private static final long serialVersionUID = 1L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    hide();
                    item.fireClicked();
                }
            });
            button.addStyleName(ValoTheme.BUTTON_BORDERLESS);
            button.setWidth("100%");
            button.setEnabled(item.isEnabled());
            list.addComponent(button);
            if (item.isSeparatorVisible()) {
                list.addComponent(new Label("<hr/>", ContentMode.HTML));
            }
        }
        popup = new Window(null, list);
        popup.setClosable(true);
        popup.setResizable(false);
        popup.setDraggable(false);
        popup.setPositionX(x);
        popup.setPositionY(y);
        UI.getCurrent().addWindow(popup);
        popup.focus();
    }

    public void hide() {
        if (popup != null) {
            popup.close();
            popup = null;
        }
    }

    /** One entry of the menu. */
    public static class ContextMenuItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String caption;
        private final List<ContextMenuItemClickListener> listeners = new ArrayList<ContextMenuItemClickListener>();
        private boolean enabled = true;
        private boolean separatorVisible;
        private Object data;

        ContextMenuItem(String caption) {
            this.caption = caption;
        }

        public String getCaption() {
            return caption;
        }

        public void addItemClickListener(ContextMenuItemClickListener listener) {
            listeners.add(listener);
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isSeparatorVisible() {
            return separatorVisible;
        }

        /** Draws a line under the item. */
        public void setSeparatorVisible(boolean separatorVisible) {
            this.separatorVisible = separatorVisible;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        void fireClicked() {
            ContextMenuItemClickEvent event = new ContextMenuItemClickEvent(this);
            for (ContextMenuItemClickListener listener : new ArrayList<ContextMenuItemClickListener>(listeners)) {
                listener.contextMenuItemClicked(event);
            }
        }
    }

    /** Tells that an item was clicked; its source is the item. */
    public static class ContextMenuItemClickEvent extends EventObject {

        private static final long serialVersionUID = 1L;

        public ContextMenuItemClickEvent(ContextMenuItem item) {
            super(item);
        }
    }

    public interface ContextMenuItemClickListener extends Serializable {

        void contextMenuItemClicked(ContextMenuItemClickEvent event);
    }
}
