// Stand-in for de.steinwedel.messagebox.MessageBox (MessageBox add-on for Vaadin 7, not served by
// Maven Central), built on plain Vaadin 7 components: a modal window with an icon, a message (HTML
// text or any component) and a row of buttons. A click on a button closes the window and tells the
// listener which button it was.
package de.steinwedel.messagebox;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.EnumMap;
import java.util.Map;

public class MessageBox {

    private final Window window = new Window();
    private final Map<ButtonId, Button> buttons = new EnumMap<ButtonId, Button>(ButtonId.class);

    private MessageBox(Icon icon, String caption, Component message, final MessageBoxListener listener, ButtonId... buttonIds) {
        window.setCaption(caption);
        window.setModal(true);
        window.setResizable(false);
        window.setClosable(false);

        HorizontalLayout body = new HorizontalLayout();
        body.setSpacing(true);
        if (icon != null && icon.getResource() != null) {
            Label symbol = new Label(icon.getResource().getHtml(), ContentMode.HTML);
            symbol.setSizeUndefined();
            symbol.addStyleName("messagebox-icon");
            body.addComponent(symbol);
        }
        body.addComponent(message);
        body.setExpandRatio(message, 1.0f);
        body.setWidth("100%");

        HorizontalLayout buttonRow = new HorizontalLayout();
        buttonRow.setSpacing(true);
        for (final ButtonId id : buttonIds) {
            Button button = new Button(id.getCaption(), new Button.ClickListener() {
                private static final long serialVersionUID = 1L;

                @Override
                public void buttonClick(Button.ClickEvent event) {
                    window.close();
                    if (listener != null) {
                        listener.buttonClicked(id);
                    }
                }
            });
            buttons.put(id, button);
            buttonRow.addComponent(button);
        }

        VerticalLayout content = new VerticalLayout(body, buttonRow);
        content.setMargin(true);
        content.setSpacing(true);
        content.setComponentAlignment(buttonRow, Alignment.BOTTOM_RIGHT);
        window.setContent(content);
        window.setWidth("400px");
        window.center();
        UI.getCurrent().addWindow(window);
    }

    /** Opens a message box with an HTML message. */
    public static MessageBox showHTML(Icon icon, String caption, String htmlMessage, MessageBoxListener listener, ButtonId... buttonIds) {
        return new MessageBox(icon, caption, htmlLabel(htmlMessage), listener, buttonIds);
    }

    /** Opens a message box with an HTML message and no listener. */
    public static MessageBox showHTML(Icon icon, String caption, String htmlMessage, ButtonId... buttonIds) {
        return new MessageBox(icon, caption, htmlLabel(htmlMessage), null, buttonIds);
    }

    /** Opens a message box showing the given component as its message. */
    public static MessageBox showCustomized(Icon icon, String caption, Component message, MessageBoxListener listener, ButtonId... buttonIds) {
        return new MessageBox(icon, caption, message, listener, buttonIds);
    }

    private static Label htmlLabel(String html) {
        Label label = new Label(html, ContentMode.HTML);
        label.setWidth("100%");
        return label;
    }

    public Button getButton(ButtonId id) {
        return buttons.get(id);
    }

    public Window getWindow() {
        return window;
    }

    public void setWidth(String width) {
        window.setWidth(width);
    }
}
