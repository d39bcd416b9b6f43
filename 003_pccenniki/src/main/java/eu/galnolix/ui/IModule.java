package eu.galnolix.ui;

import com.vaadin.server.Resource;
import com.vaadin.ui.Component;

import java.io.Serializable;
import java.util.List;

/**
 * Moduł aplikacji: komponent pokazywany na stronie głównej albo w oknie, z paskiem narzędzi akcji.
 */
public interface IModule extends Component {

	/** Opis akcji (paska narzędzi albo nawigatora): moduł właściciel, identyfikator, opis, ikona. */
	interface IActionDescriptor extends Serializable {
		IModule getOwnerModule();

		void setOwnerModule(IModule m);

		Object getActionId();

		String getCaption();

		String getDescription();

		Resource getIcon();

		Long getPrivilegeId();

		void setPrivilegeId(Long privilegeId);

		/** Akcja wykonywana bez zmiany bieżącego modułu (np. okno dialogowe). */
		boolean isPopup();
	}

	/** Wynik procesu wykonanego w tle, przekazywany modułowi. */
	interface BackgroundProcessData extends Serializable {
		Object getResultId();
	}

	IModule getParentModule();

	void setParentModule(IModule parent);

	String getWindowCaption();

	Component getContent();

	void createUI();

	void refreshUI();

	void refreshModule();

	List<IActionDescriptor> getOwnToolbarActionDescr();

	void runToolbarAction(IActionDescriptor action);

	void backgroundProcessCallback(BackgroundProcessData d);

	/** Czy moduł można zamknąć bez pytania (np. brak niezapisanych zmian). */
	boolean queryCloseByNavigatorAction(IActionDescriptor action);

	String getConditionalClosingQuestion();

	void runConditionalClosingYesAction();

	void runConditionalClosingNoAction();

	void closeWindow();

	String getHelpId();

	/** Czy zawartość modułu została już utworzona (createUI). */
	boolean isUICreated();
}
