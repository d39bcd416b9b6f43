package eu.galnolix.ui;

import com.vaadin.server.ThemeResource;

import org.vaadin.teemu.wizards.Wizard;
import org.vaadin.teemu.wizards.WizardStep;

/** Kreator z polskimi podpisami i ikonami przycisków. */
public class TWizard extends Wizard {

	private static final long serialVersionUID = 1L;

	/** Odbiorca zmiany kroku: przed zmianą (false zatrzymuje zmianę) i po niej. */
	public interface IStepChangeListener extends java.io.Serializable {
		boolean beforeStepChange(WizardStep wizardStep);

		void afterStepChange(WizardStep wizardStep);
	}

	private final java.util.List<IStepChangeListener> stepChangeListeners = new java.util.ArrayList<IStepChangeListener>();

	public void addStepChangeListener(IStepChangeListener l) {
		stepChangeListeners.add(l);
	}

	@Override
	public void next() {
		if (fireBefore()) {
			super.next();
			fireAfter();
		}
	}

	@Override
	public void back() {
		if (fireBefore()) {
			super.back();
			fireAfter();
		}
	}

	private boolean fireBefore() {
		for (IStepChangeListener l : stepChangeListeners) {
			if (!l.beforeStepChange(getCurrentStep())) {
				return false;
			}
		}
		return true;
	}

	private void fireAfter() {
		for (IStepChangeListener l : stepChangeListeners) {
			l.afterStepChange(getCurrentStep());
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
