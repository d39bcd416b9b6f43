// Stand-in for org.vaadin.teemu.wizards.event.WizardCompletedEvent (Wizards add-on for Vaadin 7,
// not served by Maven Central): a Wizard was finished on its last step.
package org.vaadin.teemu.wizards.event;

import java.util.EventObject;

import org.vaadin.teemu.wizards.Wizard;

public class WizardCompletedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public WizardCompletedEvent(Wizard source) {
        super(source);
    }

    public Wizard getWizard() {
        return (Wizard) getSource();
    }
}
