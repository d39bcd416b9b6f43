package eu.galnolix.ui;

import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

/** Pasek informacyjny z treścią HTML i, opcjonalnie, komponentem (np. PopupView) obok. */
public class THtmlInfo extends HorizontalLayout {

	private static final long serialVersionUID = 1L;

	private final Label label = new Label("", ContentMode.HTML);

	public THtmlInfo() {
		setWidth("100%");
		setSpacing(true);
		addComponent(label);
		setExpandRatio(label, 1f);
	}

	public void showHtml(String html) {
		removeAllComponents();
		label.setValue(html);
		addComponent(label);
		setExpandRatio(label, 1f);
	}

	public void showHtmlAndPopup(String html, Component popup) {
		showHtml(html);
		if (popup != null) {
			addComponent(popup);
		}
	}
}
