package eu.galnolix.ui;

import com.vaadin.ui.Field;
import com.vaadin.ui.Label;

import eu.galnolix.jpadb.IDataContainer;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.model.TEntity;

import java.util.Collection;
import java.util.Collections;

/** Strona zastępcza dla typu encji bez własnej listy ani formatki. */
public class TDummyPage extends TAbstractModule implements IItemModule, IViewModule {

	private static final long serialVersionUID = 1L;

	private final String name;

	private OperationMode operationMode = OperationMode.VIEW_NO_SELECTION;

	private IJPQLFilter primaryFilter;

	public TDummyPage(String name) {
		this.name = name;
		setCaption(name);
	}

	@Override
	protected void doCreateUI() {
		setMargin(true);
		addComponent(new Label("Brak modułu dla: " + name));
	}

	// IItemModule
	@Override
	public TJPAItem<?> getEntityItem() {
		return null;
	}

	@Override
	public void setEntityItem(Object id) {
	}

	@Override
	public Field<?> getField(String tab, String propertyId) {
		return null;
	}

	@Override
	public boolean isNewItem() {
		return false;
	}

	@Override
	public boolean saveItem(boolean quiet) {
		return false;
	}

	@Override
	public void setNavigatorVisible(boolean visible) {
	}

	@Override
	public TAbstractNavigatorModule getNavContainerModule() {
		return getParentModule() instanceof TAbstractNavigatorModule ? (TAbstractNavigatorModule) getParentModule() : null;
	}

	@Override
	public void registerNavContainerModule(TAbstractNavigatorModule module, IActionDescriptor action) {
	}

	@Override
	public void runNavigatorAction(IActionDescriptor action) {
	}

	@Override
	public boolean isCurrentModuleFromAction(IActionDescriptor action) {
		return false;
	}

	@Override
	public boolean embedModule(IModule m, IActionDescriptor triggerAction, String caption) {
		return false;
	}

	// IViewModule
	@Override
	public Class<? extends TEntity> getEntityType() {
		return null;
	}

	@Override
	public IDataContainer getDataContainer() {
		return null;
	}

	@Override
	public int getViewId() {
		return -1;
	}

	@Override
	public void setPrimaryFilter(IJPQLFilter filter) {
		this.primaryFilter = filter;
	}

	@Override
	public IJPQLFilter getPrimaryFilter() {
		return primaryFilter;
	}

	@Override
	public void setOperationMode(OperationMode mode) {
		this.operationMode = mode;
	}

	@Override
	public OperationMode getOperationMode() {
		return operationMode;
	}

	@Override
	public void setLookupHandler(IViewLookupResultHandler handler) {
	}

	@Override
	public Object getSelectedId() {
		return null;
	}

	@Override
	public void deselectAll() {
	}

	@Override
	public <T> Collection<T> getVisibleIds() {
		return Collections.emptyList();
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Collection<TJPAItem> getSelectedItems() {
		return Collections.emptyList();
	}

	@Override
	public void addSelectionChangeListener(IViewModuleSelectionChangeListener l) {
	}

	@Override
	public <T> Collection<T> getSelectedIds() {
		return Collections.emptyList();
	}

	@Override
	public <T> Collection<T> getSelectedOrVisibleIds() {
		return Collections.emptyList();
	}
}
