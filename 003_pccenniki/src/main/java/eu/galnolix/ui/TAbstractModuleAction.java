package eu.galnolix.ui;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.Icon;
import de.steinwedel.messagebox.MessageBox;
import de.steinwedel.messagebox.MessageBoxListener;

import java.io.Serializable;

/**
 * Akcja modułu: kod akcji (runThreadAction, zwraca komunikat końcowy) wykonany od razu albo w tle
 * z komunikatem postępu, a potem odświeżenie modułu (refreshUI). executeWithStartDlg pyta
 * wcześniej o potwierdzenie (okno z formularzem createStartDialogForm).
 */
public abstract class TAbstractModuleAction implements Serializable {

	private static final long serialVersionUID = 1L;

	protected IModule module;
	protected String caption;
	protected String startDlgCaption;
	protected String startMssg = "";
	protected String progressMssg = "Proszę czekać...";
	protected String finalMssg = "";
	protected Icon iconType = Icon.QUESTION;
	protected boolean inBackground;
	protected boolean showFinalNotification = true;
	protected boolean updateInBackground;
	protected boolean progressIndeterminate = true;
	protected float indicatorValue;

	private transient IUIActionRunner runner;

	public TAbstractModuleAction(IModule module, String caption) {
		this.module = module;
		this.caption = caption;
		this.startDlgCaption = caption;
	}

	/** Kod akcji; zwraca komunikat dla użytkownika (domyślnie brak kodu). */
	protected String runThreadAction() throws TAppException {
		return null;
	}

	/** Odświeżenie po akcji; domyślnie odświeża moduł. */
	protected void refreshUI() {
		if (module != null) {
			module.refreshUI();
		}
	}

	public TApplication getApplication() {
		return TApplication.getApp();
	}

	public TApplication getApp() {
		return TApplication.getApp();
	}

	public String getCaption() {
		return caption;
	}

	protected String getProgressMssg() {
		return progressMssg;
	}

	protected String getFinalMssgFormat() {
		return "%s";
	}

	public void setInBackground(boolean inBackground) {
		this.inBackground = inBackground;
	}

	public void setShowFinalNotification(boolean showFinalNotification) {
		this.showFinalNotification = showFinalNotification;
	}

	public void setUpdateInBackgroud(boolean updateInBackground) {
		this.updateInBackground = updateInBackground;
	}

	public void setProgressIndeterminate(boolean progressIndeterminate) {
		this.progressIndeterminate = progressIndeterminate;
	}

	public void setIndicatorValue(float value) {
		this.indicatorValue = value;
		if (runner != null && !progressIndeterminate) {
			runner.setProgressMssg(progressMssg + " " + Math.round(value * 100) + "%");
		}
	}

	public void setProgressMssg(String mssg) {
		this.progressMssg = mssg;
		if (runner != null) {
			runner.setProgressMssg(mssg);
		}
	}

	/** Układ formularza okna potwierdzenia. */
	protected com.vaadin.ui.Layout createLayout() {
		com.vaadin.ui.VerticalLayout l = new com.vaadin.ui.VerticalLayout();
		l.setSpacing(true);
		return l;
	}

	/** Formularz okna potwierdzenia; domyślnie komunikat startowy. */
	protected Component createStartDialogForm() {
		com.vaadin.ui.Layout l = createLayout();
		l.addComponent(new Label(startMssg, ContentMode.HTML));
		return l;
	}

	/** Pyta o potwierdzenie (OK/Anuluj) i wykonuje akcję po OK. */
	public MessageBox executeWithStartDlg() {
		return MessageBox.showCustomized(iconType, startDlgCaption, createStartDialogForm(), new MessageBoxListener() {
			@Override
			public void buttonClicked(ButtonId buttonId) {
				if (buttonId == ButtonId.OK) {
					execute();
				}
			}
		}, ButtonId.OK, ButtonId.CANCEL);
	}

	public void execute() {
		final String[] result = new String[1];
		runner = new TUIActionRunner();
		runner.setInitialProgressMssg(getProgressMssg());
		runner.setInterruptible(false);
		runner.setActionCode(new IUIActionRunner.IUIActionCode() {
			private static final long serialVersionUID = 1L;

			@Override
			public void runCode(IUIActionRunner r) throws Exception {
				result[0] = runThreadAction();
			}
		});
		runner.setRefreshUICode(new IUIActionRunner.IUIActionCode() {
			private static final long serialVersionUID = 1L;

			@Override
			public void runCode(IUIActionRunner r) throws Exception {
				runner = null;
				refreshUI();
				showFinalMessage(result[0]);
			}
		});
		if (inBackground) {
			runner.execute();
		} else {
			try {
				result[0] = runThreadAction();
			} catch (TAppException e) {
				runner = null;
				getApp().showError(e.getMessage());
				return;
			}
			runner = null;
			refreshUI();
			showFinalMessage(result[0]);
		}
	}

	protected void showFinalMessage(String mssg) {
		if (showFinalNotification && mssg != null && !mssg.isEmpty() && getApp() != null) {
			getApp().showInfoNotification(String.format(getFinalMssgFormat(), mssg));
		}
	}
}
