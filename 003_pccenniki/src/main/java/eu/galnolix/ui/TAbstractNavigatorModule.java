package eu.galnolix.ui;

import com.vaadin.data.Property;
import com.vaadin.ui.Tree;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import java.util.List;

/**
 * Moduł z nawigatorem: drzewo grup akcji (navActionDescr; pierwszy element grupy to jej nagłówek),
 * akcje wykonywane przez doRunNavigatorAction, moduły osadzane przez embedModule.
 */
public abstract class TAbstractNavigatorModule extends TAbstractModule implements INavigatorModule {

	private static final long serialVersionUID = 1L;

	/** Drzewo akcji nawigatora. */
	public class TNavigator extends Tree {

		private static final long serialVersionUID = 1L;
		private IActionDescriptor previous;
		private boolean cancelling;

		public TNavigator() {
			setImmediate(true);
			setNullSelectionAllowed(false);
			addStyleName("pcm-navigator");
			fill();
			addValueChangeListener(new Property.ValueChangeListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void valueChange(Property.ValueChangeEvent event) {
					if (cancelling) {
						return;
					}
					IActionDescriptor a = getSelectedItem();
					if (a == null || a.getActionId() == null) {
						return;
					}
					if (a.isPopup()) {
						cancelAction();
					}
					runNavigatorAction(a);
				}
			});
		}

		protected void fill() {
			removeAllItems();
			if (navActionDescr == null) {
				return;
			}
			for (IActionDescriptor[] group : navActionDescr) {
				if (group == null || group.length == 0) {
					continue;
				}
				IActionDescriptor header = group[0];
				if (!isAllowed(header)) {
					continue;
				}
				addAction(header, null);
				for (int i = 1; i < group.length; i++) {
					if (group[i] != null && isAllowed(group[i])) {
						IActionDescriptor parent = header;
						if (group[i] instanceof TActionDescriptor && ((TActionDescriptor) group[i]).getParentActionId() != null) {
							IActionDescriptor p = getNavigatorActionDescr(((TActionDescriptor) group[i]).getParentActionId());
							if (p != null && containsId(p)) {
								parent = p;
								setChildrenAllowed(p, true);
							}
						}
						addAction(group[i], parent);
					}
				}
				if (group.length > 1) {
					expandItem(header);
				}
			}
		}

		private void addAction(IActionDescriptor a, IActionDescriptor parent) {
			addItem(a);
			setItemCaption(a, a.getCaption());
			setItemIcon(a, a.getIcon());
			if (parent != null) {
				setParent(a, parent);
			}
			setChildrenAllowed(a, parent == null);
		}

		public IActionDescriptor getSelectedItem() {
			return (IActionDescriptor) getValue();
		}

		/** Przywraca poprzednio wybraną akcję (bez jej ponownego wykonania). */
		public void cancelAction() {
			cancelling = true;
			try {
				setValue(previous);
			} finally {
				cancelling = false;
			}
		}

		/** Zaznacza akcję bez jej wykonania. */
		public void selectWithoutAction(IActionDescriptor a) {
			cancelling = true;
			try {
				if (a != null && containsId(a)) {
					setValue(a);
					previous = a;
				}
			} finally {
				cancelling = false;
			}
		}
	}

	/** Wykonuje akcję nawigatora po odpowiedzi na pytanie o zamknięcie bieżącego modułu. */
	public class TConditionalNavigatorActionRunner implements MessageBoxListener {

		protected IActionDescriptor action;

		public TConditionalNavigatorActionRunner(IActionDescriptor action) {
			this.action = action;
		}

		@Override
		public void buttonClicked(ButtonId buttonType) {
			switch (buttonType) {
			case SAVE:
			case YES:
				currentEmbeddedModule.runConditionalClosingYesAction();
				forcedRunNavigatorAction(action);
				break;
			case NO:
			case IGNORE:
				currentEmbeddedModule.runConditionalClosingNoAction();
				forcedRunNavigatorAction(action);
				break;
			default:
				navigator.cancelAction();
			}
		}
	}

	protected IActionDescriptor[][] navActionDescr;

	protected TNavigator navigator;

	protected IModule currentEmbeddedModule;

	protected IActionDescriptor currentAction;

	protected IActionDescriptor[][] createNavigatorActionDescr() {
		return new IActionDescriptor[0][];
	}

	protected void createNavigator() {
		navigator = new TNavigator();
	}

	/** Czy użytkownik ma uprawnienie wymagane przez akcję. */
	protected boolean isAllowed(IActionDescriptor a) {
		if (a.getPrivilegeId() == null) {
			return true;
		}
		List<Short> p = getApp().getUserPrivileges();
		return p == null || p.contains(a.getPrivilegeId().shortValue());
	}

	public IActionDescriptor getNavigatorActionDescr(Object actionId) {
		if (navActionDescr != null) {
			for (IActionDescriptor[] group : navActionDescr) {
				if (group != null) {
					for (IActionDescriptor a : group) {
						if (a != null && a.getActionId() != null && a.getActionId().equals(actionId)) {
							return a;
						}
					}
				}
			}
		}
		return null;
	}

	/** Akcja wykonywana właśnie przez doRunNavigatorAction. */
	private transient IActionDescriptor runningAction;

	@Override
	public void runNavigatorAction(IActionDescriptor action) {
		if (action == null) {
			return;
		}
		if (action == runningAction) {
			// wywołanie z doRunNavigatorAction dla akcji, której moduł nie obsługuje sam
			runGenericNavigatorAction(action);
			return;
		}
		if (currentEmbeddedModule != null && !action.isPopup() && !currentEmbeddedModule.queryCloseByNavigatorAction(action)) {
			getApp().showSaveOrNoDialog(currentEmbeddedModule.getConditionalClosingQuestion(), new TConditionalNavigatorActionRunner(action));
			return;
		}
		forcedRunNavigatorAction(action);
	}

	protected void forcedRunNavigatorAction(IActionDescriptor action) {
		if (navigator != null && !action.isPopup()) {
			navigator.selectWithoutAction(action);
		}
		runningAction = action;
		try {
			doRunNavigatorAction(action);
		} finally {
			runningAction = null;
		}
	}

	protected void doRunNavigatorAction(IActionDescriptor action) {
		runGenericNavigatorAction(action);
	}

	/** Akcja ogólna: identyfikator będący klasą modułu osadza ten moduł. */
	@SuppressWarnings("unchecked")
	protected void runGenericNavigatorAction(IActionDescriptor action) {
		if (action.getActionId() instanceof Class && IModule.class.isAssignableFrom((Class<?>) action.getActionId())) {
			embedModule(getChildModuleObject((Class<? extends IModule>) action.getActionId()), action, action.getCaption());
		}
	}

	@Override
	public boolean isCurrentModuleFromAction(IActionDescriptor action) {
		return action != null && action.equals(currentAction) && currentEmbeddedModule != null;
	}

	/** Zapamiętuje moduł osadzony przez akcję; miejsce modułu wyznacza podklasa. */
	@Override
	public boolean embedModule(IModule m, IActionDescriptor triggerAction, String caption) {
		if (m == null) {
			return false;
		}
		m.setParentModule(this);
		if (caption != null && !caption.isEmpty()) {
			m.setCaption(caption);
		}
		currentEmbeddedModule = m;
		currentAction = triggerAction;
		return true;
	}

	public IModule getCurrentEmbeddedModule() {
		return currentEmbeddedModule;
	}

	/** Odświeża akcje nawigatora dla modułu osadzonego (np. po zmianie jego statusu). */
	public void refreshEmbeddedModuleNavActions(IModule m) {
		if (navigator != null) {
			navigator.selectWithoutAction(currentAction);
		}
	}
}
