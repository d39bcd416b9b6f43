package eu.galnolix.ui;

import com.vaadin.event.ShortcutAction;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

/**
 * Okno dialogowe (formularz) z przyciskami akceptacji i anulowania: kontrolki (initComponents),
 * przyciski (createButtons), treść (createMainContent), obsługa zdarzeń (initListeners) i układ
 * (locateComponents).
 */
public abstract class TAbstractLookup extends TAbstractModule {

	private static final long serialVersionUID = 1L;

	protected Button acceptButton;

	protected Button cancelButton;

	protected AbstractOrderedLayout mainContent;

	protected HorizontalLayout buttonsBar;

	public TAbstractLookup() {
		toolbarVisible = false;
		preferedWindowWidth = "600px";
		preferedWindowHeight = "450px";
	}

	@Override
	public String getWindowCaption() {
		return getCaption();
	}

	/** Tworzy kontrolki formularza. */
	protected void initComponents() {
	}

	protected void createButtons() {
		acceptButton = new Button("OK");
		acceptButton.setIcon(new ThemeResource("img/accept.png"));
		acceptButton.setClickShortcut(ShortcutAction.KeyCode.ENTER);
		cancelButton = new Button("Anuluj");
		cancelButton.setIcon(new ThemeResource("img/cancel.png"));
		cancelButton.setClickShortcut(ShortcutAction.KeyCode.ESCAPE);
		setAcceptButtonParams();
	}

	/** Parametry przycisku akceptacji (podpis, ikona); domyślnie bez zmian. */
	protected void setAcceptButtonParams() {
	}

	/** Treść formularza. */
	public AbstractOrderedLayout createMainContent() {
		VerticalLayout l = new VerticalLayout();
		l.setSpacing(true);
		l.setMargin(true);
		return l;
	}

	public void setMainContent(AbstractOrderedLayout mainContent) {
		this.mainContent = mainContent;
	}

	public AbstractOrderedLayout getMainContent() {
		if (mainContent == null) {
			mainContent = createMainContent();
		}
		return mainContent;
	}

	protected void initListeners() {
		if (acceptButton != null) {
			acceptButton.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					handleAccept(event);
				}
			});
		}
		if (cancelButton != null) {
			cancelButton.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					handleCancel(event);
				}
			});
		}
	}

	/** Układ: treść, pod nią przyciski. */
	protected void locateComponents() {
		AbstractOrderedLayout main = getMainContent();
		addComponent(main);
		setExpandRatio(main, 1f);
		buttonsBar = new HorizontalLayout();
		buttonsBar.setSpacing(true);
		buttonsBar.setMargin(true);
		if (acceptButton != null) {
			buttonsBar.addComponent(acceptButton);
		}
		if (cancelButton != null) {
			buttonsBar.addComponent(cancelButton);
		}
		addComponent(buttonsBar);
	}

	@Override
	protected void doCreateUI() {
		setSizeFull();
		if (toolbarVisible) {
			super.doCreateUI();
		}
		initComponents();
		createButtons();
		locateComponents();
		initListeners();
	}

	public void handleAccept(Button.ClickEvent event) {
		closeWindow();
	}

	public void handleCancel(Button.ClickEvent event) {
		closeWindow();
	}
}
