// Stand-in for de.steinwedel.messagebox.Icon (MessageBox add-on for Vaadin 7, not served by Maven
// Central): the symbol shown beside the message of a message box.
package de.steinwedel.messagebox;

import com.vaadin.server.FontAwesome;

public enum Icon {
    NONE(null),
    INFO(FontAwesome.INFO_CIRCLE),
    QUESTION(FontAwesome.QUESTION_CIRCLE),
    ERROR(FontAwesome.TIMES_CIRCLE);

    private final FontAwesome resource;

    Icon(FontAwesome resource) {
        this.resource = resource;
    }

    FontAwesome getResource() {
        return resource;
    }
}
