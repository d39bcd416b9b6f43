// Stand-in for org.vaadin.teemu.wizards.event.WizardStepActivationEvent (Wizards add-on for
// Vaadin 7, not served by Maven Central): a Wizard has shown another step.
package org.vaadin.teemu.wizards.event;

import java.util.EventObject;

import org.vaadin.teemu.wizards.Wizard;
import org.vaadin.teemu.wizards.WizardStep;

public class WizardStepActivationEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final WizardStep activatedStep;

    public WizardStepActivationEvent(Wizard source, WizardStep activatedStep) {
        super(source);
        this.activatedStep = activatedStep;
    }

    public Wizard getWizard() {
        return (Wizard) getSource();
    }

    public WizardStep getActivatedStep() {
        return activatedStep;
    }
}
