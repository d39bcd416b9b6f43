package eu.galnolix.ui;

import com.vaadin.ui.Field;

import eu.galnolix.jpadb.TJPAItem;

/** Formatka jednej encji. */
public interface IItemModule extends INavigatorModule {

	TJPAItem<?> getEntityItem();

	void setEntityItem(Object id);

	/** Pole właściwości na zakładce formatki. */
	Field<?> getField(String tab, String propertyId);

	boolean isNewItem();

	/** Zapisuje formatkę; false po błędzie. */
	boolean saveItem(boolean quiet);

	void setNavigatorVisible(boolean visible);

	TAbstractNavigatorModule getNavContainerModule();

	void registerNavContainerModule(TAbstractNavigatorModule module, IActionDescriptor action);
}
