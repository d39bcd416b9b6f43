package eu.galnolix.ui;

import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

/**
 * Wykonuje kod akcji w osobnym wątku z oknem postępu (UI odpytuje serwer w trakcie pracy), a po
 * jej zakończeniu kod odświeżenia interfejsu w wątku interfejsu. Bez interfejsu (np. w zadaniu)
 * wykonuje oba kody od razu.
 */
public class TUIActionRunner implements IUIActionRunner {

	private static final long serialVersionUID = 1L;

	private static final int POLL_INTERVAL = 500;

	private IUIActionCode actionCode;
	private IUIActionCode refreshUICode;
	private String progressMssg = "Proszę czekać...";
	private boolean interruptible = true;
	private volatile boolean interrupted;

	private transient Label progressLabel;
	private transient Window window;

	@Override
	public void setActionCode(IUIActionCode code) {
		this.actionCode = code;
	}

	@Override
	public void setRefreshUICode(IUIActionCode code) {
		this.refreshUICode = code;
	}

	@Override
	public void setInitialProgressMssg(String mssg) {
		this.progressMssg = mssg;
	}

	@Override
	public void setProgressMssg(final String mssg) {
		this.progressMssg = mssg;
		final UI ui = window == null ? null : window.getUI();
		if (ui != null) {
			ui.access(new Runnable() {
				@Override
				public void run() {
					progressLabel.setValue(mssg);
				}
			});
		}
	}

	@Override
	public void setInterruptible(boolean interruptible) {
		this.interruptible = interruptible;
	}

	@Override
	public boolean isInterrupted() {
		return interrupted;
	}

	@Override
	public void execute() {
		final UI ui = UI.getCurrent();
		if (ui == null) {
			Exception e = runAction();
			if (e != null) {
				throw new RuntimeException(e);
			}
			runRefresh();
			return;
		}
		showProgressWindow(ui);
		final int oldPoll = ui.getPollInterval();
		ui.setPollInterval(POLL_INTERVAL);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				UI.setCurrent(ui);
				com.vaadin.server.VaadinSession.setCurrent(ui.getSession());
				final Exception error = runAction();
				ui.access(new Runnable() {
					@Override
					public void run() {
						ui.setPollInterval(oldPoll);
						ui.removeWindow(window);
						if (error != null) {
							TApplication.putOnLogIfLoggingMode(error);
							if (ui instanceof TApplication) {
								((TApplication) ui).showError(error.getMessage());
							}
						}
						runRefresh();
					}
				});
			}
		}, "TUIActionRunner");
		t.setDaemon(true);
		t.start();
	}

	private Exception runAction() {
		try {
			if (actionCode != null) {
				actionCode.runCode(this);
			}
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	private void runRefresh() {
		try {
			if (refreshUICode != null) {
				refreshUICode.runCode(this);
			}
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
			if (TApplication.getCurrent() instanceof TApplication) {
				TApplication.getApp().showError(e.getMessage());
			}
		}
	}

	private void showProgressWindow(UI ui) {
		progressLabel = new Label(progressMssg);
		ProgressBar bar = new ProgressBar();
		bar.setIndeterminate(true);
		VerticalLayout l = new VerticalLayout(progressLabel, bar);
		l.setMargin(true);
		l.setSpacing(true);
		if (interruptible) {
			l.addComponent(new Button("Przerwij", new Button.ClickListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					interrupted = true;
					event.getButton().setEnabled(false);
				}
			}));
		}
		window = new Window("Proszę czekać", l);
		window.setModal(true);
		window.setClosable(false);
		window.setResizable(false);
		window.center();
		ui.addWindow(window);
	}
}
