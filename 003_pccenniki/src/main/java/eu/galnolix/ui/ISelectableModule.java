package eu.galnolix.ui;

import java.util.Collection;

/** Moduł z wyborem pozycji. */
public interface ISelectableModule extends IModule {

	<T> Collection<T> getSelectedIds();

	/** Wybrane pozycje albo, gdy nic nie wybrano, wszystkie widoczne. */
	<T> Collection<T> getSelectedOrVisibleIds();

	/** Pozycje widoczne (wszystkie pozycje listy). */
	<T> Collection<T> getVisibleIds();
}
