package eu.galnolix.ui;

import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.data.Validator;
import com.vaadin.data.util.converter.Converter;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Field;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.Label;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Formatka encji: nagłówek (headerContent), nawigator akcji po lewej, zakładki (tabSheet) z
 * grupami pól właściwości encji i z modułami podrzędnymi; zapis encji (commit).
 */
public abstract class TAbstractItemModule extends TAbstractNavigatorModule implements IItemModule {

	private static final long serialVersionUID = 1L;

	protected static final int TA_POWROT = 1;

	protected final Class<? extends TEntity> entityType;

	protected TJPAItem<TEntity> item;

	protected boolean newItem;

	protected TabSheet tabSheet;

	protected THtmlInfo headerContent;

	protected boolean navigatorVisible = true;

	protected TAbstractNavigatorModule navContainerModule;

	protected IActionDescriptor navContainerAction;

	private final Map<String, VerticalLayout> tabs = new LinkedHashMap<String, VerticalLayout>();

	private final Map<String, Map<Object, Field<?>>> fields = new LinkedHashMap<String, Map<Object, Field<?>>>();

	private final Set<IModule> modulesToRefresh = new HashSet<IModule>();

	private VerticalLayout contentArea;

	public TAbstractItemModule(Class<? extends TEntity> entityType, Object entityId) {
		this.entityType = entityType;
		if (entityType != null) {
			setEntityItem(entityId);
		}
		setSizeFull();
		preferedWindowWidth = "80%";
		preferedWindowHeight = "80%";
	}

	public TAbstractItemModule(Class<? extends TEntity> entityType) {
		this(entityType, null);
	}

	public Class<? extends TEntity> getEntityType() {
		return entityType;
	}

	/** Encja o kluczu z bazy; bez klucza nowa encja. */
	@Override
	public void setEntityItem(Object id) {
		try {
			if (id == null) {
				newItem = true;
				item = new TJPAItem<TEntity>(entityType.newInstance());
			} else {
				newItem = false;
				item = new TJPAItem<TEntity>((TEntity) getDb().getEntity(entityType, id));
			}
		} catch (InstantiationException | IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public TJPAItem<TEntity> getEntityItem() {
		return item;
	}

	@Override
	public boolean isNewItem() {
		return newItem;
	}

	@Override
	public String getWindowCaption() {
		if (item == null || newItem) {
			return getCaption();
		}
		return item.getEntity().getDescription();
	}

	@Override
	public List<IActionDescriptor> getOwnToolbarActionDescr() {
		List<IActionDescriptor> l = new ArrayList<IActionDescriptor>();
		l.add(new TActionDescriptor(this, TA_POWROT, "Powrót", "Powrót do poprzedniego modułu", "img/cancel.png"));
		return l;
	}

	@Override
	protected void doRunToolbarAction(IActionDescriptor action) {
		if (Integer.valueOf(TA_POWROT).equals(action.getActionId())) {
			goBack();
		}
	}

	// -----------------------------------
	// Tworzenie
	// -----------------------------------
	@Override
	protected void doCreateUI() {
		super.doCreateUI();
		headerContent = new THtmlInfo();
		headerContent.addStyleName("pcm-item-header");
		addComponent(headerContent);
		tabSheet = new TabSheet();
		tabSheet.setSizeFull();
		tabSheet.addSelectedTabChangeListener(new TabSheet.SelectedTabChangeListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
				Component c = event.getTabSheet().getSelectedTab();
				for (IModule m : new ArrayList<IModule>(modulesToRefresh)) {
					if (isInside(m, c)) {
						refreshModule(m);
					}
				}
				refreshToolbar();
			}
		});
		contentArea = new VerticalLayout(tabSheet);
		contentArea.setSizeFull();
		createNavigator();
		navigator.setVisible(navigatorVisible);
		HorizontalSplitPanel split = new HorizontalSplitPanel(navigator, contentArea);
		split.setSplitPosition(navigatorVisible ? 180 : 0, Unit.PIXELS);
		split.setSizeFull();
		addComponent(split);
		setExpandRatio(split, 1f);
		createForms();
		createModules();
		updateHeaderFrame();
		refreshToolbar();
	}

	/** Akcje paska formatki: własne i modułu z wybranej zakładki, który nie pokazuje własnego paska. */
	@Override
	protected List<IActionDescriptor> getToolbarActionDescr() {
		List<IActionDescriptor> l = new ArrayList<IActionDescriptor>(getOwnToolbarActionDescr());
		TAbstractModule m = getCurrentModule();
		if (m != null && m != currentEmbeddedModule && !m.isToolbarShown()) {
			l.addAll(m.getOwnToolbarActionDescr());
		}
		return l;
	}

	private static boolean isInside(Component m, Component c) {
		for (Component p = m; p != null; p = p.getParent()) {
			if (p == c) {
				return true;
			}
		}
		return false;
	}

	/** Grupy pól formatki. */
	protected void createForms() {
	}

	/** Moduły podrzędne formatki. */
	protected void createModules() {
	}

	/** Usuwa zakładki i pola formatki. */
	protected void deleteForms() {
		if (tabSheet != null) {
			tabSheet.removeAllComponents();
		}
		tabs.clear();
		fields.clear();
	}

	public void updateHeaderFrame() {
		if (headerContent != null) {
			headerContent.showHtml("<b>" + escapeHtml(getWindowCaption() == null ? "" : getWindowCaption()) + "</b>");
		}
	}

	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	public void setNavigatorVisible(boolean visible) {
		this.navigatorVisible = visible;
		if (navigator != null) {
			navigator.setVisible(visible);
		}
	}

	public TAbstractNavigatorModule getNavContainerModule() {
		if (navContainerModule == null && getParentModule() instanceof TAbstractNavigatorModule) {
			return (TAbstractNavigatorModule) getParentModule();
		}
		return navContainerModule;
	}

	public void registerNavContainerModule(TAbstractNavigatorModule module, IActionDescriptor action) {
		this.navContainerModule = module;
		this.navContainerAction = action;
	}

	/** Zamknięcie formatki: okno albo powrót do akcji nawigatora strony. */
	@Override
	public void goBack() {
		if (getWindow() != null) {
			closeWindow();
		} else if (getNavContainerModule() != null) {
			TAbstractNavigatorModule m = getNavContainerModule();
			IActionDescriptor a = navContainerAction;
			if (a != null) {
				m.runNavigatorAction(a);
			}
		}
	}

	// -----------------------------------
	// Zakładki
	// -----------------------------------
	public ComponentContainer getTab(String caption) {
		VerticalLayout t = tabs.get(caption);
		if (t == null) {
			t = new VerticalLayout();
			t.setMargin(true);
			t.setSpacing(true);
			t.setSizeFull();
			tabs.put(caption, t);
			if (tabSheet == null) {
				createUI();
			}
			tabSheet.addTab(t, caption);
		}
		return t;
	}

	public void setContentOfTab(String caption, Component c) {
		VerticalLayout t = (VerticalLayout) getTab(caption);
		t.removeAllComponents();
		t.setMargin(false);
		c.setSizeFull();
		t.addComponent(c);
		t.setExpandRatio(c, 1f);
	}

	public void addComponentToTab(String caption, Component c) {
		getTab(caption).addComponent(c);
	}

	/** Pola właściwości w jednej kolumnie. */
	@SuppressWarnings("rawtypes")
	protected void addFieldGroupToTab(String tabCaption, Item item, List<String> propertyIds, String description, boolean readOnly) {
		addFieldGroup(tabCaption, item, propertyIds, 1, readOnly, description);
	}

	protected void addFieldGroupToTabTwoColumns(String tabCaption, Item item, List<String> propertyIds, String description1, String description2, boolean readOnly) {
		addFieldGroup(tabCaption, item, propertyIds, 2, readOnly, description1);
	}

	protected void addFieldGroupToTabTreeColumns(String tabCaption, Item item, List<String> propertyIds, String description1, String description2, String description3, boolean readOnly) {
		addFieldGroup(tabCaption, item, propertyIds, 3, readOnly, description1);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void addFieldGroup(String tabCaption, Item item, List<String> propertyIds, int columns, boolean readOnly, String description) {
		ComponentContainer tab = getTab(tabCaption);
		if (description != null && !description.isEmpty()) {
			tab.addComponent(new Label(description));
		}
		GridLayout grid = new GridLayout(columns, (propertyIds.size() + columns - 1) / columns);
		grid.setSpacing(true);
		Map<Object, Field<?>> tabFields = fields.get(tabCaption);
		if (tabFields == null) {
			tabFields = new LinkedHashMap<Object, Field<?>>();
			fields.put(tabCaption, tabFields);
		}
		for (String propId : propertyIds) {
			if (propId == null) {
				grid.addComponent(new Label(""));
				continue;
			}
			AbstractField f = TFieldFactory.createFieldForProperty(entityType, propId);
			f.setCaption(getFieldDisplayName(tabCaption, item, propId));
			f.setWidth(getFieldWidth(tabCaption, item, propId));
			if (f instanceof DateField) {
				((DateField) f).setResolution(getDateTimeResolution(tabCaption, item, propId));
			}
			Converter<String, ?> conv = getFieldValueConverter(tabCaption, item, propId);
			if (conv != null) {
				f.setConverter(conv);
			}
			Property p = item.getItemProperty(propId);
			if (p != null) {
				f.setPropertyDataSource(p);
			}
			f.setBuffered(true);
			f.setRequired(isFieldRequired(tabCaption, item, propId));
			f.setRequiredError(String.format("Pole '%s' jest wymagane", f.getCaption()));
			Collection<Validator> validators = getFieldValidators(tabCaption, item, propId);
			if (validators != null) {
				for (Validator v : validators) {
					f.addValidator(v);
				}
			}
			Property.ValueChangeListener l = getFieldValueChangeListener(tabCaption, item, propId);
			if (l != null) {
				f.addValueChangeListener(l);
			}
			f.setReadOnly(readOnly);
			tabFields.put(propId, f);
			grid.addComponent(f);
		}
		tab.addComponent(grid);
	}

	@Override
	public Field<?> getField(String tab, String propertyId) {
		Map<Object, Field<?>> m = fields.get(tab);
		return m == null ? null : m.get(propertyId);
	}

	public void setFieldVisible(String tab, String propertyId, boolean visible) {
		Field<?> f = getField(tab, propertyId);
		if (f != null) {
			f.setVisible(visible);
		}
	}

	// Ustawienia pól (do nadpisania)
	public String getFieldDisplayName(String tabCaption, Item item, Object propId) {
		return TEntity.getDisplayNameForProperty(entityType, propId);
	}

	public String getFieldWidth(String tabCaption, Item item, Object propId) {
		return "300px";
	}

	public Resolution getDateTimeResolution(String tabCaption, Item item, Object propId) {
		return Resolution.DAY;
	}

	public Converter<String, ?> getFieldValueConverter(String tabCaption, Item item, Object propId) {
		return null;
	}

	public Collection<Validator> getFieldValidators(String tabCaption, Item item, Object propId) {
		return null;
	}

	public Property.ValueChangeListener getFieldValueChangeListener(String tabCaption, Item item, Object propId) {
		return null;
	}

	/** Czy pole musi mieć wartość przy zapisie; domyślnie nie. */
	public boolean isFieldRequired(String tabCaption, Item item, Object propId) {
		return false;
	}

	/** Sprawdza i zapisuje pola w encji, a encję w bazie (nowa encja jest dodawana). */
	public void commit() throws Exception {
		triggerBeforeCommit();
		for (Map<Object, Field<?>> m : fields.values()) {
			for (Field<?> f : m.values()) {
				if (!f.isReadOnly()) {
					f.validate();
				}
			}
		}
		for (Map<Object, Field<?>> m : fields.values()) {
			for (Field<?> f : m.values()) {
				if (!f.isReadOnly()) {
					f.commit();
				}
			}
		}
		TJPASession se = getDb().createJPASession();
		try {
			se.startTransaction();
			triggerBeforeItemSaveDbAction(se);
			if (newItem) {
				se.insertEntity(item.getEntity());
			} else {
				se.updateEntity(item.getEntity());
			}
			triggerPostItemSaveDbAction(se);
			se.commit();
			newItem = false;
		} catch (Exception e) {
			se.rollback();
			throw e;
		} finally {
			se.close();
		}
	}

	/** Przed sprawdzeniem i zapisem pól (np. poprawa wartości pól). */
	protected void triggerBeforeCommit() {
	}

	/** W transakcji zapisu, przed zapisem encji. */
	protected void triggerBeforeItemSaveDbAction(TJPASession se) {
	}

	/** W transakcji zapisu, po zapisie encji (isNewItem jeszcze jak przed zapisem). */
	protected void triggerPostItemSaveDbAction(TJPASession se) {
	}

	/** Zapisuje formatkę (commit); po błędzie zwraca false i pokazuje komunikat (quiet: jako powiadomienie). */
	@Override
	public boolean saveItem(boolean quiet) {
		try {
			commit();
			return true;
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
			if (quiet) {
				getApp().showErrorNotification(e.getMessage());
			} else {
				getApp().showError(e.getMessage());
			}
			return false;
		}
	}

	// -----------------------------------
	// Moduły podrzędne
	// -----------------------------------
	/** Moduł odświeżany przy najbliższym pokazaniu. */
	public void scheduleForRefresh(IModule m) {
		modulesToRefresh.add(m);
	}

	public void refreshModule(IModule m) {
		modulesToRefresh.remove(m);
		m.refreshUI();
	}

	/** Moduł pokazany na wybranej zakładce albo osadzony przez nawigator. */
	public TAbstractModule getCurrentModule() {
		if (currentEmbeddedModule instanceof TAbstractModule && contentArea != null && contentArea.getComponentIndex(currentEmbeddedModule) >= 0) {
			return (TAbstractModule) currentEmbeddedModule;
		}
		if (tabSheet != null && tabSheet.getSelectedTab() instanceof VerticalLayout) {
			VerticalLayout t = (VerticalLayout) tabSheet.getSelectedTab();
			if (t.getComponentCount() > 0 && t.getComponent(0) instanceof TAbstractModule) {
				return (TAbstractModule) t.getComponent(0);
			}
		}
		return null;
	}

	/** Osadza moduł w miejscu zakładek formatki. */
	@Override
	public boolean embedModule(IModule m, IActionDescriptor triggerAction, String caption) {
		if (!super.embedModule(m, triggerAction, caption)) {
			return false;
		}
		createUI();
		contentArea.removeAllComponents();
		m.setSizeFull();
		contentArea.addComponent(m);
		contentArea.setExpandRatio(m, 1f);
		return true;
	}

	/** Przywraca zakładki formatki w miejscu modułu osadzonego. */
	protected void showTabs() {
		createUI();
		contentArea.removeAllComponents();
		contentArea.addComponent(tabSheet);
		currentEmbeddedModule = null;
		currentAction = null;
	}

	/** Akcja ogólna formatki: moduł akcji albo powrót do zakładek formatki. */
	@Override
	protected void runGenericNavigatorAction(IActionDescriptor action) {
		if (action.getActionId() instanceof Class) {
			super.runGenericNavigatorAction(action);
		} else {
			showTabs();
		}
	}
}
