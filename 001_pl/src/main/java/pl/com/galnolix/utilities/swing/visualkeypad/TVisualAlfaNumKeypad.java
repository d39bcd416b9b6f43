/*
 * Combines a numeric, an alphanumeric and a cursor keypad into one bordered panel: numeric on the
 * east, alphanumeric on the west, and optionally the cursor keys at the bottom of the middle. Key
 * events are offered to the parts in the order numeric, alphanumeric, cursor, and the first part
 * that claims one ends the search. Used key codes are the concatenation of the parts' codes.
 * Target component and enabled state are forwarded to all three parts. The cursor keypad is
 * created even when it is not shown.
 */
package pl.com.galnolix.utilities.swing.visualkeypad;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Klawiatura Numeryczno-Alfanumeryczna
 */
class TVisualAlfaNumKeypad implements IVisualKeypad {
    private final IVisualKeypad numKeys;
    private final IVisualKeypad alfaKeys;
    private final IVisualKeypad cursorKeys;
    /**
     * Controls whether the cursor keypad is laid out, receives key events and contributes key
     * codes; setEnabled and setTargetComponent reach it regardless.
     */
    private final boolean useCursorKeys;
    private Component mainComp;

    TVisualAlfaNumKeypad(IVisualKeypad.IKeypadListener _listener, Component _targetComp,
            boolean _numKeyPressable, boolean _cashier, final boolean _useCursorKeys, int _scaleFactor,
            KeypadIconProvider _iconProv, final Font _iconFont) throws VisualKeypadException {

        numKeys = TVisualKeypadFactory.createNumericKeypad(_listener, _targetComp, _numKeyPressable, _cashier, false, _scaleFactor, _iconProv, _iconFont);
        alfaKeys = TVisualKeypadFactory.createAlfaKeypad(_listener, _targetComp, _scaleFactor, _iconFont, _iconProv);
        // Always built with the four-arrow layout; a VisualKeypadException from any factory call
        // aborts construction.
        cursorKeys = TVisualKeypadFactory.createCursorsKeypad(KeypadCursorsLayout.ALL, _listener, 
        	_scaleFactor, _iconProv, _iconFont);
        useCursorKeys = _useCursorKeys;

        JPanel panMain = new JPanel(new BorderLayout(5, 0));

		panMain.add(numKeys.getKeypadComponent(), BorderLayout.EAST);
		if (useCursorKeys){
			// Wrapping the cursor panel at SOUTH keeps it at its preferred height at the bottom of
			// the middle area instead of being stretched to fill it.
			JPanel cPan = new JPanel(new BorderLayout());
			cPan.add(cursorKeys.getKeypadComponent(), BorderLayout.SOUTH);
			panMain.add(cPan, BorderLayout.CENTER);
		}
		
		panMain.add(alfaKeys.getKeypadComponent(), BorderLayout.WEST);
    	mainComp = panMain;
    	if (mainComp instanceof JPanel) { 
    		((JPanel) mainComp).setBorder(BorderFactory.createTitledBorder(""));
    	}
    }

    /**
     * Same assembly as the first constructor except that the numeric part comes from
     * createNumericKeypadNoBorders; the extra argument selects this overload and its value is not
     * read.
     */
    TVisualAlfaNumKeypad(IVisualKeypad.IKeypadListener _listener, Component _targetComp, boolean _numKeyPressable, boolean _cashier,
                         final boolean _useCursorKeys, int _scaleFactor, KeypadIconProvider _iconProv, final Font _iconFont, boolean noBorder) throws VisualKeypadException {

        numKeys = TVisualKeypadFactory.createNumericKeypadNoBorders(_listener, _targetComp, _numKeyPressable, _cashier, false, _scaleFactor, _iconProv, _iconFont);
        alfaKeys = TVisualKeypadFactory.createAlfaKeypad(_listener, _targetComp, _scaleFactor, _iconFont, _iconProv);
        cursorKeys = TVisualKeypadFactory.createCursorsKeypad(KeypadCursorsLayout.ALL, _listener,
                _scaleFactor, _iconProv, _iconFont);
        useCursorKeys = _useCursorKeys;

        JPanel panMain = new JPanel(new BorderLayout(5, 0));

        panMain.add(numKeys.getKeypadComponent(), BorderLayout.EAST);
        if (useCursorKeys){
            JPanel cPan = new JPanel(new BorderLayout());
            cPan.add(cursorKeys.getKeypadComponent(), BorderLayout.SOUTH);
            panMain.add(cPan, BorderLayout.CENTER);
        }

        panMain.add(alfaKeys.getKeypadComponent(), BorderLayout.WEST);
        mainComp = panMain;
        if (mainComp instanceof JPanel) {
            ((JPanel) mainComp).setBorder(BorderFactory.createTitledBorder(""));
        }
    }

    public Component getKeypadComponent(){
    	return mainComp;
    }
    
    /**
     * Order matters: a key code that more than one part accepts is handled only by the first of
     * numeric, alphanumeric, cursor.
     */
    public boolean processKeyEvent(final KeypadKeyCode _vk, KeyEvent _ke) {
	    if (numKeys.processKeyEvent(_vk, _ke)){
	        return true;
	    }
	    if (alfaKeys.processKeyEvent(_vk, _ke)){
	        return true;
		}
	    if (useCursorKeys && cursorKeys.processKeyEvent(_vk, _ke)){
	    	return true;
	    } 
    	return false;
	}

	/**
	 * Events synthesized by the keypads are let through to the component; every other typed event
	 * is consumed.
	 */
	public boolean consumeTypedEvent(KeyEvent _ke) {
		if (_ke instanceof TVisualKeyEvent){
			return false;
		}
		return true;
	}
	
    /**
     * The array is sized exactly to the parts being used, without removing duplicates; e.g. 12
     * numeric and 30 alphanumeric codes plus 4 cursor codes give 46 slots, or 42 when cursor keys
     * are off. Cursor codes are fetched either way but copied only when used.
     */
    public IVisualKeypad.KeypadKeyCode[] getUsedKeyCodes() {
		int curIdx = 0;
		IVisualKeypad.KeypadKeyCode[] numKeyCodes = numKeys.getUsedKeyCodes();
		IVisualKeypad.KeypadKeyCode[] alfaKeyCodes = alfaKeys.getUsedKeyCodes();
		IVisualKeypad.KeypadKeyCode[] cursorKeyCodes = cursorKeys.getUsedKeyCodes();
		IVisualKeypad.KeypadKeyCode[] allKeyCodes = new IVisualKeypad.KeypadKeyCode[numKeyCodes.length + alfaKeyCodes.length +
		(useCursorKeys? cursorKeyCodes.length: 0)];
		for (IVisualKeypad.KeypadKeyCode vk: numKeyCodes){
			allKeyCodes[curIdx++] = vk;
		}
		for (IVisualKeypad.KeypadKeyCode vk: alfaKeyCodes){
			allKeyCodes[curIdx++] = vk;
		}
		if (useCursorKeys){
			for (IVisualKeypad.KeypadKeyCode vk: cursorKeyCodes){
				allKeyCodes[curIdx++] = vk;
			}
		}
		
		return allKeyCodes;
    };
    	    
	public void setTargetComponent(Component _targetComp){
		numKeys.setTargetComponent(_targetComp);
		alfaKeys.setTargetComponent(_targetComp);
		cursorKeys.setTargetComponent(_targetComp);
	}
	
	public void setEnabled(boolean _enabled) {
		alfaKeys.setEnabled(_enabled);
		numKeys.setEnabled(_enabled);
		cursorKeys.setEnabled(_enabled);
	}
	
	/**
	 * Returns true when an event should be ignored by a keypad. Synthetic keypad events are always
	 * refused, so a keypad never reacts to its own output; on macOS any Caps Lock event is
	 * accepted whatever its type; otherwise only key-released events are accepted, so presses and
	 * typed events are refused.
	 */
	static boolean shouldBeRefused(KeyEvent _ke){
		if (_ke instanceof TVisualKeyEvent){
			return true;
		}
		if (System.getProperty("os.name").toLowerCase().contains("mac") && _ke.getKeyCode() == KeyEvent.VK_CAPS_LOCK){
			return false;
		}
		if (_ke.getID() == KeyEvent.KEY_RELEASED){
			return false;
		}
		return true;
	}
}
