// Stand-in for org.vaadin.teemu.wizards.event.WizardCancelledEvent (Wizards add-on for Vaadin 7,
// not served by Maven Central): a Wizard was cancelled.
package org.vaadin.teemu.wizards.event;

import java.util.EventObject;

import org.vaadin.teemu.wizards.Wizard;

public class WizardCancelledEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public WizardCancelledEvent(Wizard source) {
        super(source);
    }

    public Wizard getWizard() {
        return (Wizard) getSource();
    }
}
