package eu.galnolix.ui.views;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.TAbstractViewModule;

/**
 * Widok pozycji dokumentu (cennika) edytowanych w tabeli: pozycje zapisywane w pamięci kontenera
 * albo od razu w bazie, z edytorami kolumn i menu kontekstowym.
 */
public abstract class TAbstractViewPoz extends TAbstractViewModule {

	private static final long serialVersionUID = 1L;

	public TAbstractViewPoz(Class<? extends TEntity> clazz) {
		super(clazz);
	}
}
