/*
 * Shows up to four arrow buttons in one of three layouts and turns their presses into the
 * listener's cursor callbacks. The constructor stores the settings that button creation reads,
 * then createKeys makes all four buttons, each of which registers itself in locButtons at the
 * index of its code in VIRTUAL_KEY_CODES. Only buttons placed by the chosen layout are marked
 * active, and only those are reported by getUsedKeyCodes. A matching physical key event becomes a
 * programmatic click, so it follows the same action path as a mouse press.
 */
package pl.com.galnolix.utilities.swing.visualkeypad;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class TVisualCursorsKeypad implements IVisualKeypad {

	/**
	 * The order fixes both each button's slot in locButtons (via getOrdinal) and the order of
	 * getUsedKeyCodes: up, right, down, left.
	 */
	private static final KeypadKeyCode[] VIRTUAL_KEY_CODES = {KeypadKeyCode.CURSOR_UP, KeypadKeyCode.CURSOR_RIGHT, 
		KeypadKeyCode.CURSOR_DOWN, KeypadKeyCode.CURSOR_LEFT};
	
	private final int iconScaleFactor;
	private final IKeypadListener keyListener;
	private final Font buttonFont;
	private final KeypadIconProvider iconProvider;
	private final KeypadCursorsLayout layout;

	private final TKeyButton[] locButtons;

	private final JPanel panMain;

	TVisualCursorsKeypad(KeypadCursorsLayout _layout, IKeypadListener _listener,
			int _iconScalePercent,
			KeypadIconProvider _iconProvider,
			Font _buttonFont) throws VisualKeypadException {
		// The array and the fields below must be set before createKeys, because each TKeyButton
		// constructor reads the icon settings, font and listener and writes itself into
		// locButtons.
		this.locButtons = new TKeyButton[VIRTUAL_KEY_CODES.length];
		this.panMain = new JPanel();
		this.layout = _layout;
		this.iconScaleFactor = _iconScalePercent; 
		this.keyListener = _listener;
		this.buttonFont = _buttonFont;
		this.iconProvider = _iconProvider;
		createKeys();
	}

	private void createKeys() throws VisualKeypadException {
		Dimension dimPanMain = getButtonSize();
		JPanel panKbd = new JPanel();
		// Cells are half a button, so constraints are in half-button units; at scale 100 buttons
		// are 68x68 and cells 34x34.
		panKbd.setLayout(new TKbdLayout(new Dimension(dimPanMain.width / 2, dimPanMain.height / 2)));

		TKeyButton butLeft = new TKeyButton(KeypadKeyCode.CURSOR_LEFT);
		TKeyButton butRight = new TKeyButton(KeypadKeyCode.CURSOR_RIGHT);
		TKeyButton butUp = new TKeyButton(KeypadKeyCode.CURSOR_UP);
		TKeyButton butDown = new TKeyButton(KeypadKeyCode.CURSOR_DOWN);

		// Up sits at (2,0) directly above down at (2,2), with left and right at either side of
		// down: an inverted T three buttons wide and two tall.
		if (layout == KeypadCursorsLayout.ALL) {
			panKbd.add(butUp.getBtn(), new TKbdConstraints(2, 0));
			panKbd.add(butLeft.getBtn(), new TKbdConstraints(0, 2));
			panKbd.add(butDown.getBtn(), new TKbdConstraints(2, 2));
			panKbd.add(butRight.getBtn(), new TKbdConstraints(4, 2));
			butUp.isActive = true;
			butDown.isActive = true;
			butLeft.isActive = true;
			butRight.isActive = true;
		} else if (layout == KeypadCursorsLayout.LEFT_RIGHT) {
			panKbd.add(butLeft.getBtn(), new TKbdConstraints(0, 0));
			panKbd.add(butRight.getBtn(), new TKbdConstraints(2, 0));
			butLeft.isActive = true;
			butRight.isActive = true;
		} else if (layout == KeypadCursorsLayout.UP_DOWN) {
			panKbd.add(butUp.getBtn(), new TKbdConstraints(0, 0));
			panKbd.add(butDown.getBtn(), new TKbdConstraints(0, 2));
			butUp.isActive = true;
			butDown.isActive = true;
		}
		panMain.setLayout(new BorderLayout());
		panMain.add(panKbd, BorderLayout.CENTER);
	}

	@Override
	public boolean consumeTypedEvent(KeyEvent _ke) {
		if (_ke instanceof TVisualKeyEvent) {
			return false;
		}
		return true;
	}

	@Override
	public Component getKeypadComponent() {
		return panMain;
	}

	private Dimension getButtonSize() {
		// Multiplies before dividing to keep precision in integer math: scale 150 gives 102 and 75
		// gives 51, with any fraction truncated.
		int h = 68 * iconScaleFactor / 100;
		int w = 68 * iconScaleFactor / 100;
		return new Dimension(w, h);
	}

	@Override
	public KeypadKeyCode[] getUsedKeyCodes() {
		int curIdx = 0;
		int kCnt = 0;
		for(TKeyButton kb: locButtons){
			if (kb.isActive){
				kCnt++;
			}
		}
		KeypadKeyCode[] kc = new KeypadKeyCode[kCnt];
		for (KeypadKeyCode virtCode: VIRTUAL_KEY_CODES) {
			if (locButtons[getOrdinal(virtCode)].isActive){
    			kc[curIdx++] = virtCode;
			}
		}
		return kc;
	}

	/**
	 * Linear search over the four codes; any non-cursor code throws IllegalArgumentException, so
	 * callers pass only cursor codes.
	 */
	private int getOrdinal(KeypadKeyCode _virtCode) {
		for (int i = 0; i < VIRTUAL_KEY_CODES.length; i++) {
			if (VIRTUAL_KEY_CODES[i].equals(_virtCode)) {
				return i;
			}
		}
		throw new IllegalArgumentException(_virtCode.toString());
	}

    @Override
    public boolean processKeyEvent(KeypadKeyCode _vk, KeyEvent _ke) {
    	// Refused events are reported as handled without clicking anything.
    	if (TVisualAlfaNumKeypad.shouldBeRefused(_ke)){
            return true;
        }
        try {
            switch (_vk) {
                case CURSOR_DOWN:
                case CURSOR_UP:
                case CURSOR_RIGHT:
                case CURSOR_LEFT:
                    // Buttons not placed by the layout still exist and are clicked too; after
                    // setEnabled(false) the click has no effect, yet the method still returns
                    // true.
                    locButtons[getOrdinal(_vk)].getBtn().doClick();
                    break;
                default:
                    return false;
            }
            return true;
        } catch (Exception _ex) {
            return false;
        }
    }
	
	/**
	 * The NUM_COMMA fallback is not reached from TKeyButton, which is built only for the four
	 * cursor codes.
	 */
	private KeypadIconType selectIconType(KeypadKeyCode _virtualCode) {
		KeypadIconType resultIcon;
		switch (_virtualCode) {
			case CURSOR_DOWN:
				resultIcon = KeypadIconType.CURSOR_DOWN;
				break;
			case CURSOR_UP:
				resultIcon = KeypadIconType.CURSOR_UP;
				break;
			case CURSOR_RIGHT:
				resultIcon = KeypadIconType.CURSOR_RIGHT;
				break;
			case CURSOR_LEFT:
				resultIcon = KeypadIconType.CURSOR_LEFT;
				break;
			default:
				resultIcon = KeypadIconType.NUM_COMMA;
				break;
		}
		return resultIcon;
	}
	
    @Override
    public void setEnabled(boolean _enabled) {
    	for(TKeyButton kb: locButtons){
    		kb.setEnabled(_enabled);
    	}
    }
    
    /**
     * Cursor keys notify the listener directly, so no target component is needed.
     */
    @Override
    public void setTargetComponent(Component _targetComp) {
    }

    /**
     * Inner class so each button can read the outer keypad's icon provider, scale, font, listener
     * and button array.
     */
    private class TKeyButton {
		private KeypadKeyCode locCode;
		private JButton locButton;
		boolean isActive = false;

		TKeyButton(KeypadKeyCode _virtKeyCode) throws VisualKeypadException {
			locCode = _virtKeyCode;
			// Loads the hover and normal images separately; a provider failure here aborts the
			// whole keypad's construction.
			ImageIcon imgEntered = iconProvider.getIcon(selectIconType(_virtKeyCode), iconScaleFactor, true);

			locButton = TVisualKeypadFactory.createIconedButton(
					iconProvider.getIcon(selectIconType(_virtKeyCode), iconScaleFactor, false),
					imgEntered,
					TVisualKeypadFactory.KeypadButtonAlignment.ICON_ON_TOP,
					buttonFont);

			locButton.setMargin(new Insets(0, 0, 0, 0));
			locButton.setBorderPainted(false);
			// Self-registration at the code's slot is what fills locButtons; it relies on the
			// array already being allocated.
			locButtons[getOrdinal(this.locCode)] = this;

			locButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent _e) {
					// With no listener the buttons still click but report nothing.
					if (keyListener != null) {
						switch (locCode) {
							case CURSOR_DOWN:
								keyListener.cursorDown();
								break;
							case CURSOR_UP:
								keyListener.cursorUp();
								break;
							case CURSOR_LEFT:
								keyListener.cursorLeft();
								break;
							case CURSOR_RIGHT:
								keyListener.cursorRight();
								break;
							default:
								break;
						}
					}
				}
			});
		}

		JButton getBtn() {
			return locButton;
		}

	    public void setEnabled(boolean _enabled){
	    	locButton.setEnabled(_enabled);
	    }
	}
}
