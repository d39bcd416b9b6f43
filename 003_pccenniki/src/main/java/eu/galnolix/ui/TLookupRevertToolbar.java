package eu.galnolix.ui;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Przyciski wyboru w widoku: "Wybierz" przekazuje wybór odbiorcom i zamyka okno, "Cofnij" zamyka
 * je bez wyboru.
 */
public class TLookupRevertToolbar extends HorizontalLayout {

	private static final long serialVersionUID = 1L;

	private final IViewModule viewModule;

	private final List<IViewLookupResultHandler> handlers = new ArrayList<IViewLookupResultHandler>();

	/** Elementy listy będące odbiorcami wyboru są dodawane jako odbiorcy. */
	public TLookupRevertToolbar(IViewModule viewModule, List<?> handlers) {
		this.viewModule = viewModule;
		for (Object o : handlers) {
			if (o instanceof IViewLookupResultHandler) {
				this.handlers.add((IViewLookupResultHandler) o);
			}
		}
		setSpacing(true);
		Button accept = new Button("Wybierz", new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				for (IViewLookupResultHandler h : new ArrayList<IViewLookupResultHandler>(TLookupRevertToolbar.this.handlers)) {
					h.handleViewLookupAccept(TLookupRevertToolbar.this.viewModule);
				}
				TLookupRevertToolbar.this.viewModule.closeWindow();
			}
		});
		accept.setIcon(new ThemeResource("img/accept.png"));
		Button revert = new Button("Cofnij", new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				for (IViewLookupResultHandler h : new ArrayList<IViewLookupResultHandler>(TLookupRevertToolbar.this.handlers)) {
					h.handleViewLookupCancel(TLookupRevertToolbar.this.viewModule);
				}
				TLookupRevertToolbar.this.viewModule.closeWindow();
			}
		});
		revert.setIcon(new ThemeResource("img/cancel.png"));
		addComponents(accept, revert);
	}

	public void addLookupResultHandler(IViewLookupResultHandler handler) {
		handlers.add(handler);
	}
}
