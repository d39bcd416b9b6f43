package eu.galnolix.ui;

import com.vaadin.server.Page;

/** Dodaje reguły CSS do bieżącej strony. */
public class TStyleInjector {

	public static void inject(String css) {
		Page p = Page.getCurrent();
		if (p != null) {
			p.getStyles().add(css);
		}
	}
}
