// Stand-in for org.vaadin.teemu.wizards.event.WizardProgressListener (Wizards add-on for Vaadin 7,
// not served by Maven Central): told when a Wizard shows another step, is completed or cancelled.
package org.vaadin.teemu.wizards.event;

public interface WizardProgressListener {

    void activeStepChanged(WizardStepActivationEvent event);

    void wizardCompleted(WizardCompletedEvent event);

    void wizardCancelled(WizardCancelledEvent event);
}
