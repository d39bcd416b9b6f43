package eu.galnolix.ui;

/** Moduł z nawigatorem akcji, osadzający w sobie inne moduły. */
public interface INavigatorModule extends IModule {

	void runNavigatorAction(IActionDescriptor action);

	/** Czy bieżący osadzony moduł pochodzi z tej akcji. */
	boolean isCurrentModuleFromAction(IActionDescriptor action);

	boolean embedModule(IModule m, IActionDescriptor triggerAction, String caption);
}
