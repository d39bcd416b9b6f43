// Stand-in for de.steinwedel.messagebox.ButtonId (MessageBox add-on for Vaadin 7, not served by
// Maven Central): the buttons a message box can show, each with its default caption.
package de.steinwedel.messagebox;

public enum ButtonId {
    OK("OK"),
    YES("Tak"),
    NO("Nie"),
    CANCEL("Anuluj"),
    SAVE("Zapisz"),
    RETRY("Ponów"),
    IGNORE("Ignoruj");

    private final String caption;

    ButtonId(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }
}
