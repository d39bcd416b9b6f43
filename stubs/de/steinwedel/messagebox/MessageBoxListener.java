// Stand-in for de.steinwedel.messagebox.MessageBoxListener (MessageBox add-on for Vaadin 7, not
// served by Maven Central): told which button closed a message box.
package de.steinwedel.messagebox;

public interface MessageBoxListener {

    void buttonClicked(ButtonId buttonId);
}
