/*
 * Cycles focus over registered elements: it moves forwards or backwards and jumps to the first,
 * current or default element. Elements can be added, added as the default, removed or all cleared.
 */
package pl.com.galnolix.appbasegui;

import java.awt.event.FocusListener;

public interface IFocusLoopController {

	/**
	 * An element that reports whether it can take focus, takes it on request, and accepts a focus
	 * listener.
	 */
	public interface IFocusable {
		void takeFocus();

		void setFocusListener(FocusListener focusListener);

		boolean canTakeFocus();
	}

	public void moveFocusForwards();

	public void moveFocusBackwards();

	public void addElement(Object component);

	public void addDefaultElement(Object component);

	public void removeElement(Object component);

	public void clearAll();

	public void putFocusToFirst();

	public void putFocusToCurrent();

	public void putFocusToDefault();
}
