package eu.galnolix.ui;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Label;

/** Okno "O programie" z opisem w HTML. */
public class TAboutModule extends TAbstractModule {

	private static final long serialVersionUID = 1L;

	private final String html;

	public TAboutModule(String html) {
		this.html = html;
		toolbarVisible = false;
		setCaption("O programie");
		preferedWindowWidth = "450px";
		preferedWindowHeight = "300px";
	}

	@Override
	protected void doCreateUI() {
		setMargin(true);
		addComponent(new Label(html, ContentMode.HTML));
	}
}
