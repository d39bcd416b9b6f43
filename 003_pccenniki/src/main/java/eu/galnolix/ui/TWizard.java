package eu.galnolix.ui;

import com.vaadin.server.ThemeResource;

import org.vaadin.teemu.wizards.Wizard;
import org.vaadin.teemu.wizards.WizardStep;

/** Kreator z polskimi podpisami i ikonami przycisków. */
public class TWizard extends Wizard {

	private static final long serialVersionUID = 1L;

	/** Odbiorca zmiany kroku: przed zmianą (krok, który stanie się aktywny; false zatrzymuje zmianę) i po niej. */
	public interface IStepChangeListener extends java.io.Serializable {
		boolean beforeStepChange(WizardStep wizardStep);

		void afterStepChange(WizardStep wizardStep);
	}

	private final java.util.List<IStepChangeListener> stepChangeListeners = new java.util.ArrayList<IStepChangeListener>();

	public void addStepChangeListener(IStepChangeListener l) {
		stepChangeListeners.add(l);
	}

	/** Krok staje się aktywny (dalej, wstecz, pierwszy krok), gdy odbiorcy zgodzą się przed zmianą. */
	@Override
	protected void activateStep(WizardStep step) {
		if (fireBefore(step)) {
			super.activateStep(step);
			fireAfter(step);
		}
	}

	private boolean fireBefore(WizardStep step) {
		for (IStepChangeListener l : stepChangeListeners) {
			if (!l.beforeStepChange(step)) {
				return false;
			}
		}
		return true;
	}

	private void fireAfter(WizardStep step) {
		for (IStepChangeListener l : stepChangeListeners) {
			l.afterStepChange(step);
		}
	}

	public void translateAndAddIcons() {
		getBackButton().setCaption("Wstecz");
		getBackButton().setIcon(new ThemeResource("img/back.png"));
		getNextButton().setCaption("Dalej");
		getNextButton().setIcon(new ThemeResource("img/next.png"));
		getFinishButton().setCaption("Zakończ");
		getFinishButton().setIcon(new ThemeResource("img/accept.png"));
		getCancelButton().setCaption("Anuluj");
		getCancelButton().setIcon(new ThemeResource("img/cancel.png"));
	}
}
