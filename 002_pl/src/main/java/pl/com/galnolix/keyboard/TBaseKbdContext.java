package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Klasa bazowa implementująca generyczne funkcjonalności kontekstów klawiatury.
 * 
 */
public abstract class TBaseKbdContext implements IKeyboardContext {
	/* lokalne pola obiektu */
	protected ArrayList<IKeyboardContextAction> actionTab = null;

	/* kompatator akcji */
	protected TLocActionComparator actionCmp = null;

	/**
	 * Konstruktor
	 */
	public TBaseKbdContext() {
		super();

		// Kept sorted by actionCmp at all times; every lookup relies on binary search over this
		// order.
		actionTab = new ArrayList<IKeyboardContextAction>();
		actionCmp = new TLocActionComparator();
	}

	/**
	 * Dodanie nowej akcji kontekstu klawiatury lub zastąpienie akcji
	 * zarejestrowanej dla tej samej kombinacji klawiszy.
	 * 
	 * @param ctxAction
	 *            akcja kontekstu klawiatury
	 */
	protected void addAction(IKeyboardContextAction ctxAction) {
		// bieżąca akcja kontekstowa
		IKeyboardContextAction curCtxAction = null;
		// indeks akcji
		int actionIdx = -1;

		/* wstawienie lub modyfikacja obiektu akcji */
		actionIdx = Collections.binarySearch(actionTab, ctxAction, actionCmp);
		// nowa pozycja
		if (actionIdx < 0) {
			// New combinations go to the end and the list is re-sorted, so binarySearch in both
			// addAction and processEvent stays valid; appending without sorting would make later
			// lookups miss.
			actionTab.add(ctxAction);
			Collections.sort(actionTab, actionCmp);
		} else
		// modyfikacja istniejącej pozycji
		{
			// A match means the same key code and the same Alt/Ctrl/Shift state, so the old action
			// is replaced and the list never holds two entries for one combination.
			curCtxAction = ctxAction;
			actionTab.set(actionIdx, curCtxAction);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galnolix.keyboard.IKeyboardContext#addAction(pl.com.galnolix.keyboard
	 * .IKeyDefinition[], pl.com.galnolix.keyboard.IExternalAction)
	 */
	@Override
	public void addAction(IKeyDefinition[] keyDefList, IExternalAction extAction) {
		// A null array registers nothing; a null element inside it throws when its key code is
		// read.
		if (keyDefList != null)
			for (IKeyDefinition keyDef : keyDefList) {
				IKeyboardContextAction ctxAction = null;

				// Each key definition becomes its own entry sharing the same external action, so
				// one action can answer to several key combinations.
				ctxAction = new TLocContextAction(keyDef.getKeyCode(), keyDef.isAltDown(), keyDef.isControlDown(), keyDef.isShiftDown(), extAction);
				addAction(ctxAction);
			}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * pl.com.galnolix.keyboard.IKeyboardContext#processEvent(java.awt.event.KeyEvent
	 * , java.awt.Component)
	 */
	@Override
	public boolean processEvent(KeyEvent event, Component comp) {
		// spr. czy zwykłe zdarzenie
		if (event.getID() == KeyEvent.KEY_TYPED) {
			// KEY_TYPED events carry no key code to match, so they go to consumeTypedEvent instead
			// of the action table.
			if (consumeTypedEvent(event, comp)) {
				event.consume();
				// zdarzenie obsłużone
				return true;
			} else
			// zdarzenie nie zostało obsłużone
				return false;
		}
		{
			/* poszukanie akcji kontekstowej dla aktualnego zdarzenia */
			IKeyboardContextAction keyCtxAction = new TLocContextAction(event.getKeyCode(), event.isAltDown(), event.isControlDown(), event.isShiftDown(), null);
			// The probe has a null external action; only the comparator fields matter for the
			// search, and the stored entry is taken from the list before running.
			int idx = Collections.binarySearch(actionTab, keyCtxAction, actionCmp);
			if (idx >= 0) {
				keyCtxAction = actionTab.get(idx);
				// wywołanie zewn. akcji
				if (keyCtxAction.execute(comp, event)) {
					// The event is consumed only when the action reports it handled; otherwise it
					// goes on to other listeners.
					event.consume();
					// zdarzenie obsłużone
					return true;
				}
			}
		}
		// zdarzenie nie zostało obsłużone
		return false;
	}

	/**
	 * Pobranie zarejestrowanych akcji kontekstu klawiatury.
	 * 
	 * @return tablica zarejestrowanych akcji
	 */
	protected IKeyboardContextAction[] getActions() {
		IKeyboardContextAction[] actionList = null;

		/* konwersja do tablicy */
		actionList = new IKeyboardContextAction[actionTab.size()];
		// Returns a copy in comparator order, so callers can change the array without disturbing
		// the sorted list.
		for (int i = 0; i < actionList.length; i++)
			actionList[i] = actionTab.get(i);
		// końcowa tablicy
		return actionList;
	}

	/**
	 * Metoda kasuje zarejestrowaną akcję.
	 * 
	 * @param removedCtxAction
	 *            usuwana akcja kontekstu klawiatury
	 */
	protected void removeAction(IKeyboardContextAction removedCtxAction) {
		// Removal relies on the action's equals; TLocContextAction does not override it, so only
		// the same instance is removed, not another with the same keys. Removing keeps the list
		// sorted.
		actionTab.remove(removedCtxAction);
	}

	/*
	 * =============================================================
	 * Lokalna klasa do obsługi definicji akcji kontekstów klawiatury.
	 * =============================================================
	 */
	protected class TLocContextAction implements IKeyboardContextAction {
		// lokalne pola obiektu
		private int locKeyCode = 0; // kod klawisza
		private boolean locIsAltDown = false; // czy ALT
		private boolean locIsCtrlDown = false; // czy CTRL
		private boolean locIsShiftDown = false; // czy SHIFT

		/**
		 * May be null, as in the search probe; execute then reports the event as not handled.
		 */
		private IExternalAction locExtAction = null;

		/**
		 * Konstruktor
		 * 
		 * @param keyCode
		 *            kod klawisza
		 * @param isAltDown
		 *            status wciśnięcia klawisza ALT
		 * @param isCtrlDown
		 *            status wciśnięcia klawisza CTRL
		 * @param isShiftDown
		 *            status wciśnięcia klawisza SHIFT
		 * @param extAction
		 *            obiekt akcji zewnętrznej
		 */
		public TLocContextAction(int keyCode, boolean isAltDown, boolean isCtrlDown, boolean isShiftDown, IExternalAction extAction) {
			locKeyCode = keyCode;

			locIsAltDown = isAltDown;
			locIsCtrlDown = isCtrlDown;
			locIsShiftDown = isShiftDown;

			locExtAction = extAction;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * pl.com.galnolix.keyboard.IKeyboardContextAction#execute(java.awt.Component
		 * , java.awt.event.KeyEvent)
		 */
		@Override
		public boolean execute(Component comp, KeyEvent keyEvent) {
			if (locExtAction != null)
				return locExtAction.executeAction(comp, keyEvent.getID(), keyEvent);
			// zdarzenie nie zostało obsłużone
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see pl.com.galnolix.keyboard.IKeyboardContextAction#getKeyCode()
		 */
		@Override
		public int getKeyCode() {
			return locKeyCode;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see pl.com.galnolix.keyboard.IKeyboardContextAction#isAltDown()
		 */
		@Override
		public boolean isAltDown() {
			return locIsAltDown;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see pl.com.galnolix.keyboard.IKeyboardContextAction#isControlDown()
		 */
		@Override
		public boolean isControlDown() {
			return locIsCtrlDown;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see pl.com.galnolix.keyboard.IKeyboardContextAction#isShiftDown()
		 */
		@Override
		public boolean isShiftDown() {
			return locIsShiftDown;
		}

	}

	/*
	 * =======================================================
	 * Lokalna klasa do sortowania akcji kontekstów klawiatury.
	 * =======================================================
	 */
	protected class TLocActionComparator implements Comparator<IKeyboardContextAction> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(IKeyboardContextAction o1, IKeyboardContextAction o2) {
			// pora. na podstawie kodu klawisza
			if (o1.getKeyCode() < o2.getKeyCode()) {
				// Ordered by key code, then Alt, Ctrl, Shift, with an unpressed modifier before a
				// pressed one; e.g. code 65 with Ctrl only sorts before code 65 with Alt only.
				return -1;
			} else if (o1.getKeyCode() > o2.getKeyCode()) {
				return 1;
			}

			/* porównanie na podstawie statusu klawisza ALT */
			// jest ALT, porównaj stronę
			if (!o1.isAltDown() && o2.isAltDown()) {
				return -1;
			} else if (o1.isAltDown() && !o2.isAltDown()) {
				return 1;
			}

			/* porównanie na podstawie statusu klawisza CTRL */
			// jest CTRL, porównaj stronę
			if (!o1.isControlDown() && o2.isControlDown()) {
				return -1;
			} else if (o1.isControlDown() && !o2.isControlDown()) {
				return 1;
			}

			/* porównanie na podstawie statusu klawisza SHIFT */
			// jest SHIFT, porównaj stronę
			if (!o1.isShiftDown() && o2.isShiftDown()) {
				return -1;
			} else if (o1.isShiftDown() && !o2.isShiftDown()) {
				return 1;
			}

			// oba takie same
			return 0;
		}
	}

}
