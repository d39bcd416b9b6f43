package eu.galnolix.ui;

/** Identyfikatory widoków wspólnych dla aplikacji (widoki modułów liczone są od 0). */
public interface IViewModuleConsts {

	int VIEW_UZYTKOWNICY_FRAMEWORK = 1000;
	int VIEW_TASK_LOG_DETAIL = 1001;
	int VIEW_KOD_DOD = 1002;
}
