/*
 * Keeps key actions in a list sorted by key code, then alt, ctrl and shift, so an event can be
 * matched by binary search. processEvent sends KEY_TYPED events to the subclass's
 * consumeTypedEvent; for any other event it builds a probe from the event's code and modifiers,
 * finds the stored action and runs it. Registering a key that is already bound replaces its
 * action.
 */
package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Bazowy kontekst klawiatury.<br><br>
 * Przechowuje akcje posortowane według kodu klawisza i modyfikatorów.
 * Zdarzenia KEY_TYPED przechodzą przez {@link IKeyboardContext#consumeTypedEvent},
 * pozostałe zdarzenia wywołują akcję dołączoną przez {@link IKeyboardContext#addAction}.
 */
public abstract class TBaseKbdContext implements IKeyboardContext
{
	private ArrayList<IKeyboardContextAction> actionTab = null;
	
	private TLocActionComparator actionCmp = null;
	
	/**
	 * Orders by key code, then puts an absent alt before a present one, then ctrl, then shift. For
	 * code 10: no modifiers, then shift only, then alt.
	 */
	private class TLocActionComparator implements Comparator<IKeyboardContextAction>
	{
		/**
		 * Porównanie dwóch obiektów w celu uszeregowania ich we właściwy sposób.
		 */
		public int compare(IKeyboardContextAction o1, IKeyboardContextAction o2)
		{
			if (o1.getKeyCode() < o2.getKeyCode()) 
				return -1;
			if (o1.getKeyCode() > o2.getKeyCode())
				return 1;
		
			if (!o1.isAltDown() && o2.isAltDown()) return -1;
			if (o1.isAltDown() && !o2.isAltDown()) return 1;
			if (!o1.isControlDown() && o2.isControlDown()) return -1;
			if (o1.isControlDown() && !o2.isControlDown()) return 1;
			if (!o1.isShiftDown() && o2.isShiftDown()) return -1;
			if (o1.isShiftDown() && !o2.isShiftDown()) return 1;
			return 0;
		}		
	}
		
	/**
	 * Patrz: {@link IExternalAction}
	 */
	private class TLocContextAction implements IKeyboardContextAction
	{
		private int locKeyCode = 0;
		private boolean locIsAltDown = false;
		private boolean locIsCtrlDown = false;
		private boolean locIsShiftDown = false;
		
		private IExternalAction locExtAction = null;
		
		TLocContextAction(int keyCode, boolean isAltDown, boolean isControlDown, boolean isShiftDown, IExternalAction extAction)
		{
			locKeyCode = keyCode;
			locIsAltDown = isAltDown;
			locIsCtrlDown = isControlDown;
			locIsShiftDown = isShiftDown;
			locExtAction = extAction;
		}
		
		public boolean execute(Component source, KeyEvent e) 
		{
			// An action without an external action, such as the search probe, reports the event as
			// not handled.
			if (locExtAction != null)
				return locExtAction.executeAction(source, e.getID(), e);
			else
				return false;
		}

		public int getKeyCode()
		{
			return locKeyCode;
		}

		public boolean isAltDown()
		{
			return locIsAltDown;
		}

		public boolean isControlDown()
		{
			return locIsCtrlDown;
		}

		public boolean isShiftDown()
		{
			return locIsShiftDown;
		}				
	} 

	/**
	 * Obsługa zdarzenia klawiatury.<br><br>
	 * Zdarzenia KEY_TYPED przekazywane są do {@link IKeyboardContext#consumeTypedEvent}.
	 * Pozostałe zdarzenia wywołują akcję przypisaną do kodu klawisza i modyfikatorów.
	 * Obsłużone zdarzenie jest konsumowane.
	 */	
	public boolean processEvent(KeyEvent e, Component source)
	{
		if (e.getID() == KeyEvent.KEY_TYPED)
		{
			boolean result = consumeTypedEvent(e, source);
			if (result)
				e.consume();
			return result;
		}
		// The probe has no action and is used only as a search key for binarySearch.
		IKeyboardContextAction action = new TLocContextAction(
				e.getKeyCode(), e.isAltDown(), e.isControlDown(), e.isShiftDown(), null);
		int index = Collections.binarySearch(actionTab, action, actionCmp);
		// A matching action that returns false leaves the event unconsumed, so default processing
		// continues.
		if (index >= 0 && actionTab.get(index).execute(source, e))
		{
			e.consume();
			return true;
		}
		else
			return false;
	}
	
	protected void addAction(IKeyboardContextAction action)
	{
		// binarySearch needs actionTab kept sorted, so a new entry is appended and the list
		// re-sorted; a hit means the same code and modifiers, and the entry is replaced in place.
		int index = Collections.binarySearch(actionTab, action, actionCmp);
		if (index < 0)
		{
			actionTab.add(action);
			Collections.sort(actionTab,actionCmp);
		}
		else
		{
			actionTab.set(index, action);	
		}
	}
	
	public void addAction(IKeyDefinition[] keys, IExternalAction action)
	{	
		// A null array adds nothing; the same action object is bound to every key in the array.
		if (keys != null)
			for (IKeyDefinition key : keys)
			{
				IKeyboardContextAction actionDef = null;
				addAction(new TLocContextAction(
						key.getKeyCode(), key.isAltDown(), key.isControlDown(), key.isShiftDown(), action));
			}
	}

	/**
	 * The returned array is new and sorted, but it shares the action objects.
	 */
	protected IKeyboardContextAction[] getActions()
	{
		IKeyboardContextAction[] result = new IKeyboardContextAction[actionTab.size()];
		for(int i = 0; i < result.length; i++)
			result[i] = actionTab.get(i);
		return result;
	}
	
	/**
	 * ArrayList.remove matches by equals, not by the comparator; TLocContextAction does not
	 * override equals, so only the same instance is removed, and the remaining order stays sorted.
	 */
	protected void removeAction(IKeyboardContextAction action)
	{
		actionTab.remove(action);	
	}
		
	public TBaseKbdContext()
	{
		actionTab = new ArrayList<IKeyboardContextAction>();
		actionCmp = new TLocActionComparator();
	}
}
