package eu.galnolix.ui;

import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.BaseTheme;

import java.util.Collection;

/** Odnośnik z liczbą wybranych pozycji, otwierający okno wyboru (widok albo lista). */
public class TShowLookupLink extends Button {

	private static final long serialVersionUID = 1L;

	private final Component lookup;

	private final String caption;

	public TShowLookupLink(IViewModule lookup) {
		this(lookup, lookup.getWindowCaption());
	}

	public TShowLookupLink(Component lookup, String caption) {
		this.lookup = lookup;
		this.caption = caption;
		setStyleName(BaseTheme.BUTTON_LINK);
		addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				show();
			}
		});
		refresh();
	}

	protected void show() {
		if (lookup instanceof IModule) {
			Window w = TApplication.getApp().showInSubWindow((IModule) lookup, true, true);
			w.addCloseListener(new Window.CloseListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void windowClose(Window.CloseEvent e) {
					refresh();
				}
			});
		} else {
			VerticalLayout l = new VerticalLayout(lookup);
			l.setMargin(true);
			Window w = new Window(caption, l);
			w.setModal(true);
			w.center();
			w.addCloseListener(new Window.CloseListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void windowClose(Window.CloseEvent e) {
					refresh();
				}
			});
			TApplication.getApp().addWindow(w);
		}
	}

	/** Podpis: liczba wybranych pozycji (bez wyboru: wszystkie widoczne). */
	public void refresh() {
		int n;
		if (lookup instanceof ISelectableModule) {
			Collection<?> s = ((ISelectableModule) lookup).getSelectedIds();
			n = s.isEmpty() ? -1 : s.size();
		} else if (lookup instanceof AbstractSelect) {
			Object v = ((AbstractSelect) lookup).getValue();
			n = v instanceof Collection ? ((Collection<?>) v).size() : v == null ? 0 : 1;
		} else {
			n = -1;
		}
		setCaption(n < 0 ? "wszystkie" : "wybrano: " + n);
		setDescription(caption);
	}
}
