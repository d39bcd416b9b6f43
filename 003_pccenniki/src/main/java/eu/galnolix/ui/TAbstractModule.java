package eu.galnolix.ui;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import eu.galnolix.export.TAbstractExport;
import eu.galnolix.jpadb.TJPADatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Moduł: układ pionowy z paskiem narzędzi akcji (getOwnToolbarActionDescr), tworzony przy
 * pierwszym pokazaniu (doCreateUI), pokazywany na stronie głównej albo w oknie.
 */
public abstract class TAbstractModule extends VerticalLayout implements IModule {

	private static final long serialVersionUID = 1L;

	/** Opis akcji modułu. */
	public static class TActionDescriptor implements IActionDescriptor, Cloneable {

		private static final long serialVersionUID = 1L;
		private IModule ownerModule;
		private Object actionId;
		private final String caption;
		private final String description;
		private String icon;
		private final boolean popup;
		private Long privilegeId;
		private Object parentActionId;
		private boolean groupParent;
		private TAbstractExport downloadResourceProvider;

		/** Nagłówek grupy akcji (bez identyfikatora). */
		public TActionDescriptor(IModule owner, String caption, String description, String icon) {
			this(owner, null, caption, description, icon, false);
		}

		public TActionDescriptor(IModule owner, Object actionId, String caption, String description, String icon) {
			this(owner, actionId, caption, description, icon, false);
		}

		public TActionDescriptor(IModule owner, Object actionId, String caption, String description, String icon, boolean popup) {
			this.ownerModule = owner;
			this.actionId = actionId;
			this.caption = caption;
			this.description = description;
			this.icon = icon;
			this.popup = popup;
		}

		@Override
		public IModule getOwnerModule() {
			return ownerModule;
		}

		@Override
		public void setOwnerModule(IModule m) {
			this.ownerModule = m;
		}

		@Override
		public Object getActionId() {
			return actionId;
		}

		@Override
		public String getCaption() {
			return caption;
		}

		@Override
		public String getDescription() {
			return description;
		}

		@Override
		public Resource getIcon() {
			return icon == null || icon.isEmpty() ? null : new ThemeResource(icon);
		}

		@Override
		public Long getPrivilegeId() {
			return privilegeId;
		}

		@Override
		public void setPrivilegeId(Long privilegeId) {
			this.privilegeId = privilegeId;
		}

		@Override
		public boolean isPopup() {
			return popup;
		}

		public TActionDescriptor setActionId(Object actionId) {
			this.actionId = actionId;
			return this;
		}

		public TActionDescriptor setIconUrl(String icon) {
			this.icon = icon;
			return this;
		}

		/** Grupa akcji (menu) na pasku narzędzi: akcje z jej identyfikatorem jako nadrzędnym. */
		public boolean isGroupParent() {
			return groupParent;
		}

		public TActionDescriptor setGroupParent(boolean groupParent) {
			this.groupParent = groupParent;
			return this;
		}

		/** Akcja nadrzędna w drzewie nawigatora albo w menu paska narzędzi. */
		public Object getParentActionId() {
			return parentActionId;
		}

		public TActionDescriptor setParentActionId(Object parentActionId) {
			this.parentActionId = parentActionId;
			return this;
		}

		@Override
		public TActionDescriptor clone() {
			try {
				return (TActionDescriptor) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}

		/** Eksport pobierany przyciskiem akcji (przycisk pobiera plik zamiast wykonywać akcję). */
		public TAbstractExport getDownloadResourceProvider() {
			return downloadResourceProvider;
		}

		public void setDownloadResourceProvider(TAbstractExport downloadResourceProvider) {
			this.downloadResourceProvider = downloadResourceProvider;
		}

		@Override
		public String toString() {
			return caption;
		}
	}

	/** Pasek narzędzi: przyciski akcji modułu. */
	public class TToolbar extends HorizontalLayout {

		private static final long serialVersionUID = 1L;
		private final HorizontalLayout toolbar = new HorizontalLayout();

		public TToolbar() {
			toolbar.setSpacing(true);
			addComponent(toolbar);
			setWidth("100%");
			setMargin(false);
		}

		public HorizontalLayout getToolbar() {
			return toolbar;
		}

		/** Przyciski akcji na początku paska; grupy akcji jako menu. */
		public void setActions(List<IActionDescriptor> actions) {
			int i = 0;
			com.vaadin.ui.MenuBar menu = null;
			java.util.Map<Object, com.vaadin.ui.MenuBar.MenuItem> groups = new java.util.HashMap<Object, com.vaadin.ui.MenuBar.MenuItem>();
			for (final IActionDescriptor a : actions) {
				if (a instanceof TActionDescriptor && ((TActionDescriptor) a).isGroupParent()) {
					if (menu == null) {
						menu = new com.vaadin.ui.MenuBar();
						menu.addStyleName("small");
						menu.setData(a);
						toolbar.addComponent(menu, i++);
					}
					com.vaadin.ui.MenuBar.MenuItem g = menu.addItem(a.getCaption(), a.getIcon(), null);
					g.setDescription(a.getDescription());
					groups.put(a.getActionId(), g);
				}
			}
			for (final IActionDescriptor a : actions) {
				if (a instanceof TActionDescriptor && ((TActionDescriptor) a).isGroupParent()) {
					continue;
				}
				Object parent = a instanceof TActionDescriptor ? ((TActionDescriptor) a).getParentActionId() : null;
				if (parent != null && groups.containsKey(parent)) {
					com.vaadin.ui.MenuBar.MenuItem mi = groups.get(parent).addItem(a.getCaption(), a.getIcon(), new com.vaadin.ui.MenuBar.Command() {
						private static final long serialVersionUID = 1L;

						@Override
						public void menuSelected(com.vaadin.ui.MenuBar.MenuItem selectedItem) {
							runActionOfOwner(a);
						}
					});
					mi.setDescription(a.getDescription());
					continue;
				}
				Button b;
				if (a instanceof TActionDescriptor && ((TActionDescriptor) a).getDownloadResourceProvider() != null) {
					b = TSimpleUtil.createDownloadButton(a.getCaption(), null, ((TActionDescriptor) a).getDownloadResourceProvider());
				} else {
					b = new Button(a.getCaption(), new Button.ClickListener() {
						private static final long serialVersionUID = 1L;

						@Override
						public void buttonClick(Button.ClickEvent event) {
							runActionOfOwner(a);
						}
					});
				}
				b.setIcon(a.getIcon());
				b.setDescription(a.getDescription());
				b.addStyleName("small");
				b.setData(a);
				toolbar.addComponent(b, i++);
			}
		}

		/** Akcja modułu osadzonego (pokazana na pasku tego modułu) wykonuje moduł, do którego należy. */
		private void runActionOfOwner(IActionDescriptor a) {
			(a.getOwnerModule() != null ? a.getOwnerModule() : TAbstractModule.this).runToolbarAction(a);
		}

		public void disableAllButtons() {
			setButtonsEnabled(false);
		}

		public void activateAllButtons() {
			setButtonsEnabled(true);
		}

		private void setButtonsEnabled(boolean enabled) {
			for (Component c : getComponents(toolbar)) {
				if (c instanceof Button) {
					c.setEnabled(enabled);
				}
			}
		}

		public void removeActions() {
			for (Component c : new ArrayList<Component>(getComponents(toolbar))) {
				if ((c instanceof Button && ((Button) c).getData() instanceof IActionDescriptor)
						|| (c instanceof com.vaadin.ui.MenuBar && ((com.vaadin.ui.MenuBar) c).getData() instanceof IActionDescriptor)) {
					toolbar.removeComponent(c);
				}
			}
		}

		private List<Component> getComponents(HorizontalLayout l) {
			List<Component> r = new ArrayList<Component>();
			for (Component c : l) {
				r.add(c);
			}
			return r;
		}
	}

	protected IModule parentModule;

	protected TToolbar toolbar;

	protected boolean toolbarVisible = true;

	protected String helpId;

	protected transient Window window;

	protected String preferedWindowWidth = "800px";

	protected String preferedWindowHeight = "600px";

	private boolean uiCreated;

	private final java.util.Map<Class<?>, IModule> childModules = new java.util.HashMap<Class<?>, IModule>();

	/** Moduł podrzędny danej klasy, tworzony raz. */
	public IModule getChildModuleObject(Class<? extends IModule> clazz) {
		IModule m = childModules.get(clazz);
		if (m == null) {
			try {
				m = clazz.newInstance();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			childModules.put(clazz, m);
		}
		return m;
	}

	public TApplication getApp() {
		return TApplication.getApp();
	}

	public TApplication getApplication() {
		return TApplication.getApp();
	}

	public TJPADatabase getDb() {
		return getApp().getDb();
	}

	@Override
	public IModule getParentModule() {
		return parentModule;
	}

	@Override
	public void setParentModule(IModule parentModule) {
		this.parentModule = parentModule;
	}

	@Override
	public String getWindowCaption() {
		return getCaption();
	}

	@Override
	public Component getContent() {
		return this;
	}

	@Override
	public String getHelpId() {
		return helpId;
	}

	public void setHelpId(String helpId) {
		this.helpId = helpId;
	}

	public Window getWindow() {
		return window;
	}

	public void setWindow(Window window) {
		this.window = window;
	}

	@Override
	public void closeWindow() {
		if (window != null && window.getUI() != null) {
			window.getUI().removeWindow(window);
		}
	}

	/** Powrót z modułu: zamknięcie okna modułu. */
	public void goBack() {
		closeWindow();
	}

	public String getPreferedWindowWidth() {
		return preferedWindowWidth;
	}

	public String getPreferedWindowHeight() {
		return preferedWindowHeight;
	}

	public void setPreferedWindowWidth(int px) {
		preferedWindowWidth = px + "px";
	}

	public void setPreferedWindowHeight(int px) {
		preferedWindowHeight = px + "px";
	}

	public void setPreferedWindowWidthAsPercent(int percent) {
		preferedWindowWidth = percent + "%";
	}

	public void setPreferedWindowHeightAsPercent(int percent) {
		preferedWindowHeight = percent + "%";
	}

	public boolean isToolbarVisible() {
		return toolbarVisible;
	}

	/** Akcje paska pobiera (getOwnToolbarActionDescr) tylko pasek widoczny. */
	public void setToolbarVisible(boolean toolbarVisible) {
		boolean shown = !this.toolbarVisible && toolbarVisible;
		this.toolbarVisible = toolbarVisible;
		if (toolbar != null) {
			toolbar.setVisible(toolbarVisible);
			if (shown) {
				refreshToolbar();
			}
		}
	}

	/** Pasek narzędzi modułu. */
	public TToolbar getToolbar() {
		if (toolbar == null) {
			createToolbar();
		}
		return toolbar;
	}

	// -----------------------------------
	// Tworzenie i odświeżanie
	// -----------------------------------
	@Override
	public void attach() {
		// moduł, który zbudował swoją zawartość sam (doCreateUI w konstruktorze), nie jest budowany drugi raz
		uiCreated |= getComponentCount() > 0;
		createUI();
		super.attach();
	}

	@Override
	public void createUI() {
		if (!uiCreated) {
			uiCreated = true;
			doCreateUI();
		}
	}

	@Override
	public boolean isUICreated() {
		return uiCreated;
	}

	/** Tworzy zawartość modułu; domyślnie pasek narzędzi. */
	protected void doCreateUI() {
		if (toolbar == null) {
			createToolbar();
		}
		addComponent(toolbar, 0);
	}

	protected void createToolbar() {
		toolbar = new TToolbar();
		if (toolbarVisible) {
			toolbar.setActions(getToolbarActionDescr());
		}
		toolbar.setVisible(toolbarVisible);
	}

	/** Odbudowuje przyciski akcji paska narzędzi. */
	public void refreshToolbar() {
		if (toolbar != null) {
			toolbar.removeActions();
			if (toolbarVisible) {
				toolbar.setActions(getToolbarActionDescr());
			}
		}
	}

	/** Akcje pokazywane na pasku narzędzi modułu; domyślnie akcje własne. */
	protected List<IActionDescriptor> getToolbarActionDescr() {
		return getOwnToolbarActionDescr();
	}

	/** Czy moduł pokazuje własny pasek narzędzi. */
	protected boolean isToolbarShown() {
		return toolbarVisible && toolbar != null && toolbar.getParent() == this;
	}

	/** Odbudowuje menu i przyciski akcji paska narzędzi. */
	public void createPopup() {
		refreshToolbar();
	}

	@Override
	public List<IActionDescriptor> getOwnToolbarActionDescr() {
		return new ArrayList<IActionDescriptor>();
	}

	@Override
	public void runToolbarAction(IActionDescriptor action) {
		try {
			doRunToolbarAction(action);
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
			getApp().showError(e.getMessage());
		}
	}

	protected void doRunToolbarAction(IActionDescriptor action) {
	}

	@Override
	public void refreshUI() {
	}

	@Override
	public void refreshModule() {
		refreshUI();
	}

	@Override
	public void backgroundProcessCallback(BackgroundProcessData d) {
	}

	@Override
	public boolean queryCloseByNavigatorAction(IActionDescriptor action) {
		return true;
	}

	@Override
	public String getConditionalClosingQuestion() {
		return null;
	}

	@Override
	public void runConditionalClosingYesAction() {
	}

	@Override
	public void runConditionalClosingNoAction() {
	}
}
