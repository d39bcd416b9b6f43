// Stand-in for org.vaadin.teemu.wizards.WizardStep (Wizards add-on for Vaadin 7, not served by
// Maven Central): one step of a Wizard, with its caption, its content and the checks run before
// the wizard leaves it forwards or backwards.
package org.vaadin.teemu.wizards;

import com.vaadin.ui.Component;

public interface WizardStep {

    String getCaption();

    Component getContent();

    /** Whether the wizard may go on to the next step (or finish). */
    boolean onAdvance();

    /** Whether the wizard may go back to the previous step. */
    boolean onBack();
}
