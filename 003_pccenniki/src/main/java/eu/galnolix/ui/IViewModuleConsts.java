package eu.galnolix.ui;

/** Identyfikatory widoków wspólnych aplikacji (widoki modułów aplikacji mają numery od 0). */
public interface IViewModuleConsts {

	int VIEW_KOD_DOD = 1002;
}
