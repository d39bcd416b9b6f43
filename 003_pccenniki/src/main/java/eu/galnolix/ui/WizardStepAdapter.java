package eu.galnolix.ui;

import org.vaadin.teemu.wizards.WizardStep;

/** Krok kreatora z domyślnym przejściem dalej i wstecz bez warunków. */
public abstract class WizardStepAdapter implements WizardStep {

	@Override
	public boolean onAdvance() {
		return true;
	}

	@Override
	public boolean onBack() {
		return true;
	}
}
