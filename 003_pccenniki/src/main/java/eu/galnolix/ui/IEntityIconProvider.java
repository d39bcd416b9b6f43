package eu.galnolix.ui;

import com.vaadin.server.Resource;

/** Dostarcza ikonę dla encji o podanym kluczu. */
public interface IEntityIconProvider {

	Resource getEntityIcon(Object entityId);

	/** Wczytuje na nowo dane, od których zależą ikony. */
	void refresh();
}
