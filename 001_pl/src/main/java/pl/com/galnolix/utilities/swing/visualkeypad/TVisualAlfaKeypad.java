/*
 * Builds an on-screen alphabetic keyboard as a Swing panel whose buttons turn clicks into typed
 * characters for one target component and a listener. Two key panels, a QWERTY letter layout and a
 * symbol layout, are built once. The main panel shows two disabled checkboxes on top and one key
 * panel at a time in its centre, swapped by the EXTKBD and NORMALKBD keys. Each TKeyButton
 * registers itself in locButtons under the ordinal from getOrdinal, so processKeyEvent can map a
 * physical key code to a button and click it. A click on an ordinary key reports the name, shaped
 * by caps and alt state, to the listener, then sends a KEY_TYPED TVisualKeyEvent to the target,
 * then clears the one-shot modes; CAPS, SHIFT and ALT only change that shared mode state.
 */
package pl.com.galnolix.utilities.swing.visualkeypad;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Holds the mode flags, the button table and the target's editable/focusable snapshot as instance
 * state, which both the interface methods and each TKeyButton's action listener read and change.
 */
class TVisualAlfaKeypad implements IVisualKeypad {

    /**
     * Returned as-is by getUsedKeyCodes, and its length (66) sets the width of locButtons. It is
     * declared above locButtons, and instance fields initialise in textual order, so it exists
     * when that table is sized. BACKSLASH, SLASH, COMMA and MINUS appear twice here. The order has
     * no link to getOrdinal, whose numbering runs 0 to 61, so columns 62 to 65 of locButtons stay
     * null.
     */
    private final KeypadKeyCode VIRTUAL_KEY_CODES[] = {
        KeypadKeyCode.A, KeypadKeyCode.B, KeypadKeyCode.C, KeypadKeyCode.D, KeypadKeyCode.E, KeypadKeyCode.F, KeypadKeyCode.G,
        KeypadKeyCode.H, KeypadKeyCode.I, KeypadKeyCode.J, KeypadKeyCode.K, KeypadKeyCode.L, KeypadKeyCode.M, KeypadKeyCode.N,
        KeypadKeyCode.O, KeypadKeyCode.P, KeypadKeyCode.Q, KeypadKeyCode.R, KeypadKeyCode.S, KeypadKeyCode.T, KeypadKeyCode.U,
        KeypadKeyCode.V, KeypadKeyCode.W, KeypadKeyCode.X, KeypadKeyCode.Y, KeypadKeyCode.Z,
        KeypadKeyCode.SPACE,
        KeypadKeyCode.CAPS, KeypadKeyCode.SHIFT, KeypadKeyCode.ALT,
        KeypadKeyCode.SLASH, KeypadKeyCode.MINUS, KeypadKeyCode.COMMA,
        KeypadKeyCode.EXTKBD, KeypadKeyCode.NORMALKBD,
        KeypadKeyCode.BACKSLASH, KeypadKeyCode.COLON, KeypadKeyCode.SEMICOLON,
        KeypadKeyCode.PARENTH_OPEN, KeypadKeyCode.PARENTH_CLOSE, KeypadKeyCode.APOSTROPHE, KeypadKeyCode.PERIOD, KeypadKeyCode.QUESTION_MARK,
        KeypadKeyCode.EXCLAMATION, KeypadKeyCode.AT, KeypadKeyCode.HASH, KeypadKeyCode.DOLLAR,
        KeypadKeyCode.PERCENT, KeypadKeyCode.AMPERSAND, KeypadKeyCode.ASTERISK, KeypadKeyCode.PLUS, KeypadKeyCode.UNDERSCORE, KeypadKeyCode.EQUALS,
        KeypadKeyCode.TILDE,
        KeypadKeyCode.BACKSLASH, KeypadKeyCode.SLASH,
        KeypadKeyCode.BRACKET1_OPEN, KeypadKeyCode.BRACKET1_CLOSE, KeypadKeyCode.BRACKET2_OPEN, KeypadKeyCode.BRACKET2_CLOSE, KeypadKeyCode.BRACKET3_OPEN, KeypadKeyCode.BRACKET3_CLOSE,
        KeypadKeyCode.COMMA, KeypadKeyCode.MINUS, KeypadKeyCode.SINGLE_APOSTROPHE, KeypadKeyCode.VERTICAL_BAR
    };
    private JPanel panQwerty = null; //Special keypad area with standard QWERTY layout
    private JPanel panExtKeys = null; //Similar to the above one, but with some special keys (brackets etc.)
    /**
     * Built at field initialisation so createMainPanel can fill it. It stays the one component
     * handed out by getKeypadComponent, while its CENTER slot switches between panQwerty and
     * panExtKeys.
     */
    private JPanel panMain = new JPanel(); //Main panel, contains all kinds of panels
    /**
     * A percentage: 100 gives 68-pixel buttons in getButtonSize, and the value is also passed to
     * the icon provider. The constructor always overwrites this default before any button is
     * built.
     */
    private int locScaleFactor = 100; //All the layout is scaled with this scale factor
    //Create keys:
    private TKeyButton locButtons[][] = new TKeyButton[2][VIRTUAL_KEY_CODES.length]; //Each virtual key code may have either one or two buttons
    //Identifies, to which AWT-component should all the virtual key codes be directed:
    private Component locTargetComponent = null;
    //Listener, to be notified about any virtual keys hit:
    private IKeypadListener keyListener = null;
    private boolean capsMode = false; //Indicates, whether we're in 'caps mode': on first letter typed after caps key, change the type to caps
    private boolean altMode = false; //Indicates, whether we're in 'alt mode': on first letter typed after alt key, change the letter to polish correspoding one
    private JCheckBox cbxCapsMode = new JCheckBox(); //Checkbox, prepresenting the caps keyboard graphically
    private JCheckBox cbxAltMode = new JCheckBox(); //Checkbox, prepresenting the 1st alt keyboard graphically
    /**
     * Snapshot taken by setTargetComponent and written back after each virtual key is dispatched
     * to a JTextComponent. Both default to true and keep their old values when the target is not a
     * JTextComponent.
     */
    private boolean targetOrgEditable = true;
    private boolean targetOrgFocusable = true;
    /**
     * Handed to TVisualKeypadFactory.createIconedButton for every key; no check is made on it
     * here.
     */
    private Font locButtonFont = null;
    private boolean capsModeInShiftMode = false; //Indicates, whether we're in 'caps mode', but caused by pressing the shift key et al
    /**
     * Asked by every TKeyButton for its icons, so it must be set before any button is created.
     */
    private final KeypadIconProvider locIconProvider;

    /**
     * Assigns scale, target, listener, font and icon provider before building panels, because each
     * TKeyButton constructor reads locScaleFactor, locButtonFont and locIconProvider. A
     * VisualKeypadException from getOrdinal in any button constructor propagates out and aborts
     * construction.
     */
    TVisualAlfaKeypad(IKeypadListener keyListener, Component component, Font locButtonFont, int locScaleFactor, KeypadIconProvider locIconProvider) throws VisualKeypadException {
        this.locScaleFactor = locScaleFactor;
        setTargetComponent(component);
        this.keyListener = keyListener;
        this.locButtonFont = locButtonFont;
        this.locIconProvider = locIconProvider;

        //Create panels:
        panQwerty = createKeysQWERTY();
        // Built after the QWERTY panel. Its SPACE, SLASH, MINUS and COMMA buttons repeat codes
        // already placed there, so they land in row 1 of locButtons, and processKeyEvent clicks
        // the QWERTY copies.
        panExtKeys = createKeysExt();
        // Needs panQwerty already built, as it places that panel in the centre.
        createMainPanel();
    }

    @Override
    public Component getKeypadComponent() {
        // Always the same panMain object. Switching between key panels changes only its children,
        // so a caller's reference stays valid.
        return panMain;
    }

    /**
     * Maps a physical key to the matching on-screen button and clicks it, so the same
     * action-listener path runs as for a mouse click, mode keys included. Returns true when the
     * key is clicked or refused.
     */
    @Override
    public boolean processKeyEvent(KeypadKeyCode aCode, KeyEvent aEvent) {
        // When TVisualAlfaNumKeypad.shouldBeRefused returns true for the event, it is reported as
        // handled without any click.
        if (TVisualAlfaNumKeypad.shouldBeRefused(aEvent)) {
            return true;
        }
        try {
            switch (aCode) {
                case A:
                case B:
                case C:
                case D:
                case E:
                case F:
                case G:
                case H:
                case I:
                case J:
                case K:
                case L:
                case M:
                case N:
                case O:
                case P:
                case Q:
                case R:
                case S:
                case T:
                case U:
                case V:
                case W:
                case X:
                case Y:
                case Z:
                case SPACE:
                case CAPS:
                case SHIFT:
                case ALT:
                case SLASH:
                case MINUS:
                case COMMA:
                case AMPERSAND:
                case APOSTROPHE:
                case ASTERISK:
                case AT:
                case BACKSLASH:
                case BRACKET1_CLOSE:
                case BRACKET1_OPEN:
                case BRACKET2_CLOSE:
                case BRACKET2_OPEN:
                case BRACKET3_CLOSE:
                case BRACKET3_OPEN:
                case COLON:
                case DOLLAR:
                case EQUALS:
                case EXCLAMATION:
                case HASH:
                case PARENTH_CLOSE:
                case PARENTH_OPEN:
                case PERCENT:
                case PERIOD:
                case PLUS:
                case QUESTION_MARK:
                case SEMICOLON:
                case SINGLE_APOSTROPHE:
                case TILDE:
                case UNDERSCORE:
                case VERTICAL_BAR:
                {
                    //Simulate a click:
                    locButtons[0][getOrdinal(aCode)].getBtn().doClick();
                    // Row 0 holds the first button registered for a code, which is the QWERTY one
                    // for codes on both panels. Clicking works even when that panel is not shown.
                    // True is returned even if the button was disabled through setEnabled, in
                    // which case the click produces no action.
                    return true;
                }
                default:
                    // EXTKBD and NORMALKBD fall here, so panels cannot be switched from a physical
                    // key.
                    return false;
            }
        } catch (VisualKeypadException e) {
            // Only getOrdinal can throw here. Every code listed in the switch has an ordinal, so
            // adding a case above without adding one in getOrdinal lands here and returns false.
            return false;
        }
    }

    //Decide, whether the event should be consumed (potential virtualCodeEntered notification should be raised)
    @Override
    public boolean consumeTypedEvent(KeyEvent aEvent) {
        //Check, if it's an virtual event (meaning: most likely produced by button pressing on the screen),
        //or a natural keyboard stroke:
        if (aEvent instanceof TVisualKeyEvent) {//It's an virtual key event:
            // TKeyButton's action listener is where TVisualKeyEvent instances are created, and it
            // does so after it has already called virtualCodeEntered.
            return false; //Reject, we should notify's the key press on the keypad's listener
        }

        return true; //Accept, as we've got a natural keypress, which should be redirected by the underlying visual component, etc
    }

    @Override
    public KeypadKeyCode[] getUsedKeyCodes() {
        // The field itself is returned, so a caller writing into the array changes what later
        // callers see.
        return VIRTUAL_KEY_CODES;
    }

    @Override
    public void setTargetComponent(Component aAwtComponent) {
        // Can be called again after construction, and the next virtual key then goes to the new
        // component. A null target makes the listener skip dispatch entirely.
        locTargetComponent = aAwtComponent;
        //Memorize the information about keys availability. This information is to be restored
        //after virtual key hits:
        if (locTargetComponent instanceof JTextComponent) {
            // The snapshot is taken now, not at each key. Later changes to the target's editable
            // or focusable flags are overwritten by these values the next time a virtual key is
            // dispatched.
            targetOrgFocusable = ((JTextComponent) locTargetComponent).isFocusable();
            targetOrgEditable = ((JTextComponent) locTargetComponent).isEditable();
        }
    }

    @Override
    public void setEnabled(boolean aEnabled) {
        //Set the enabled mode for all keys:
        for (TKeyButton btn : locButtons[0]) {
            // Null checks are needed because columns 62 to 65 are never filled.
            if (btn != null) {
                btn.setEnabled(aEnabled);
            }
        }
        // Row 1 holds the EXT-panel copies of SPACE, SLASH, MINUS and COMMA and is null elsewhere.
        // Without this loop those four buttons would keep their old enabled state.
        for (TKeyButton btn : locButtons[1]) {
            if (btn != null) {
                btn.setEnabled(aEnabled);
            }
        }
    }

    //Private methods
    private JPanel createKeysQWERTY() throws VisualKeypadException {
        // At scale 100 this is 68 by 68.
        Dimension preffSize = getButtonSize();

        //Main panel:
        JPanel pMain = new JPanel();
        // TKbdLayout gets half a button as its unit, so positions below are in half-button cells.
        // At scale 100 each cell is 34 by 34 pixels, and rows sit at y 0, 2, 4 and 6.
        pMain.setLayout(new TKbdLayout(new Dimension(preffSize.width / 2, preffSize.height / 2)));

        //First row:
        pMain.add((new TKeyButton(KeypadKeyCode.Q)).getBtn(), new TKbdConstraints(2, 0));
        // Letter keys step by two cells, one key width apart. This row begins at column 2, the
        // next at 3 and the third at 4, so each row is shifted half a key further right.
        pMain.add((new TKeyButton(KeypadKeyCode.W)).getBtn(), new TKbdConstraints(4, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.E)).getBtn(), new TKbdConstraints(6, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.R)).getBtn(), new TKbdConstraints(8, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.T)).getBtn(), new TKbdConstraints(10, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.Y)).getBtn(), new TKbdConstraints(12, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.U)).getBtn(), new TKbdConstraints(14, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.I)).getBtn(), new TKbdConstraints(16, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.O)).getBtn(), new TKbdConstraints(18, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.P)).getBtn(), new TKbdConstraints(20, 0));

        //Second row:
        pMain.add((new TKeyButton(KeypadKeyCode.CAPS)).getBtn(), new TKbdConstraints(0, 2, 3));
        // CAPS at column 0 carries a third argument of 3 and A starts at column 3. In these rows
        // the third argument matches the gap to the next key, e.g. SHIFT with 4 before Z at column
        // 4.
        pMain.add((new TKeyButton(KeypadKeyCode.A)).getBtn(), new TKbdConstraints(3, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.S)).getBtn(), new TKbdConstraints(5, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.D)).getBtn(), new TKbdConstraints(7, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.F)).getBtn(), new TKbdConstraints(9, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.G)).getBtn(), new TKbdConstraints(11, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.H)).getBtn(), new TKbdConstraints(13, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.J)).getBtn(), new TKbdConstraints(15, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.K)).getBtn(), new TKbdConstraints(17, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.L)).getBtn(), new TKbdConstraints(19, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.SLASH)).getBtn(), new TKbdConstraints(21, 2));

        //Third row:
        pMain.add((new TKeyButton(KeypadKeyCode.SHIFT)).getBtn(), new TKbdConstraints(0, 4, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.Z)).getBtn(), new TKbdConstraints(4, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.X)).getBtn(), new TKbdConstraints(6, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.C)).getBtn(), new TKbdConstraints(8, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.V)).getBtn(), new TKbdConstraints(10, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.B)).getBtn(), new TKbdConstraints(12, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.N)).getBtn(), new TKbdConstraints(14, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.M)).getBtn(), new TKbdConstraints(16, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.COMMA)).getBtn(), new TKbdConstraints(18, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.MINUS)).getBtn(), new TKbdConstraints(20, 4));

        //Fourth row:
        pMain.add((new TKeyButton(KeypadKeyCode.SPACE)).getBtn(), new TKbdConstraints(3, 6, 15));
        // ALT starts at 18, where SPACE's 15 cells from column 3 end. EXTKBD fills columns 0 to 2
        // before SPACE, so this row spans columns 0 to 21.
        pMain.add((new TKeyButton(KeypadKeyCode.ALT)).getBtn(), new TKbdConstraints(18, 6, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.EXTKBD)).getBtn(), new TKbdConstraints(0, 6, 3));

        //Return:
        return pMain;
    }

    //Private methods
    private void createMainPanel() throws VisualKeypadException {
        // BorderLayout lets the key panel be swapped by replacing whatever sits in CENTER.
        panMain.setLayout(new BorderLayout());
        //Top panel:
        JPanel pTop = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panMain.add(pTop, BorderLayout.NORTH);
        // Only the QWERTY panel is added; panExtKeys stays detached until onExtKbdPressed swaps it
        // in.
        panMain.add(panQwerty, BorderLayout.CENTER);

        //Top panel - checkboxes:
        pTop.add(cbxCapsMode);
        cbxCapsMode.setText("Caps Lock");
        // Reads capsMode, which is still false here because no key has been pressed yet.
        cbxCapsMode.setSelected(capsMode);
        cbxCapsMode.setFocusable(false);
        // Disabled so a click on it cannot change it. Only onCapsPressed, onShiftPressed and
        // onOtherKeyPressed update it.
        cbxCapsMode.setEnabled(false);
        cbxCapsMode.setHorizontalTextPosition(JCheckBox.LEFT);

        pTop.add(cbxAltMode);
        cbxAltMode.setText("Alt");
        cbxAltMode.setSelected(altMode);
        //|Very important here - otherwise, it will capture every keybad-key>-press, as it
        //|is a Swing component with the keyboard focusable property (JCheckBox.focusable == true)
        cbxAltMode.setFocusable(false);
        // Likewise disabled; onAltPressed and onOtherKeyPressed are its only updaters.
        cbxAltMode.setEnabled(false);
        cbxAltMode.setHorizontalTextPosition(JCheckBox.LEFT);
    }

    //Private methods
    private JPanel createKeysExt() throws VisualKeypadException {
        Dimension preffSize = getButtonSize();

        //Main panel:
        JPanel pMain = new JPanel();
        // Same half-button cell grid as the QWERTY panel, so keys keep their size when the panels
        // are swapped.
        pMain.setLayout(new TKbdLayout(new Dimension(preffSize.width / 2, preffSize.height / 2)));

        //First row:
        pMain.add((new TKeyButton(KeypadKeyCode.EXCLAMATION)).getBtn(), new TKbdConstraints(3, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.AT)).getBtn(), new TKbdConstraints(5, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.HASH)).getBtn(), new TKbdConstraints(7, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.DOLLAR)).getBtn(), new TKbdConstraints(9, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.PERCENT)).getBtn(), new TKbdConstraints(11, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.AMPERSAND)).getBtn(), new TKbdConstraints(13, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.ASTERISK)).getBtn(), new TKbdConstraints(15, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.PARENTH_OPEN)).getBtn(), new TKbdConstraints(17, 0));
        pMain.add((new TKeyButton(KeypadKeyCode.PARENTH_CLOSE)).getBtn(), new TKbdConstraints(19, 0));

        //Second row:
        pMain.add((new TKeyButton(KeypadKeyCode.MINUS)).getBtn(), new TKbdConstraints(1, 2));
        // This MINUS is the second button for that code, so it is stored in row 1 of locButtons,
        // as are COMMA, SLASH and SPACE below.
        pMain.add((new TKeyButton(KeypadKeyCode.UNDERSCORE)).getBtn(), new TKbdConstraints(3, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.PLUS)).getBtn(), new TKbdConstraints(5, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.EQUALS)).getBtn(), new TKbdConstraints(7, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.BRACKET1_OPEN)).getBtn(), new TKbdConstraints(9, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.BRACKET1_CLOSE)).getBtn(), new TKbdConstraints(11, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.BRACKET2_OPEN)).getBtn(), new TKbdConstraints(13, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.BRACKET2_CLOSE)).getBtn(), new TKbdConstraints(15, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.COLON)).getBtn(), new TKbdConstraints(17, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.SEMICOLON)).getBtn(), new TKbdConstraints(19, 2));
        pMain.add((new TKeyButton(KeypadKeyCode.APOSTROPHE)).getBtn(), new TKbdConstraints(21, 2));

        //Third row:
        pMain.add((new TKeyButton(KeypadKeyCode.BACKSLASH)).getBtn(), new TKbdConstraints(2, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.TILDE)).getBtn(), new TKbdConstraints(4, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.BRACKET3_OPEN)).getBtn(), new TKbdConstraints(6, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.BRACKET3_CLOSE)).getBtn(), new TKbdConstraints(8, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.COMMA)).getBtn(), new TKbdConstraints(10, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.PERIOD)).getBtn(), new TKbdConstraints(12, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.SLASH)).getBtn(), new TKbdConstraints(14, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.QUESTION_MARK)).getBtn(), new TKbdConstraints(16, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.SINGLE_APOSTROPHE)).getBtn(), new TKbdConstraints(18, 4));
        pMain.add((new TKeyButton(KeypadKeyCode.VERTICAL_BAR)).getBtn(), new TKbdConstraints(20, 4));

        //Fourth row:
        pMain.add((new TKeyButton(KeypadKeyCode.NORMALKBD)).getBtn(), new TKbdConstraints(3, 6, 3));
        // SPACE starts at 6, right after NORMALKBD's 3 cells from column 3, which leaves columns 0
        // to 2 empty.
        pMain.add((new TKeyButton(KeypadKeyCode.SPACE)).getBtn(), new TKbdConstraints(6, 6, 15));

        //Return:
        return pMain;
    }

    /**
     * Pressing CAPS after SHIFT turns caps off rather than making it stick, because it toggles the
     * true value SHIFT set. The shift flag is cleared either way, so caps turned on here survives
     * later letters.
     */
    private void onCapsPressed() {
        capsMode = !capsMode;
        capsModeInShiftMode = false;
        //Reflect the key setting on the checkbox:
        cbxCapsMode.setSelected(capsMode);
    }

    /**
     * Sets caps only if it is off, and marks it as shift-caused so the next ordinary key turns it
     * off again. If CAPS already set caps, SHIFT changes nothing, and pressing SHIFT twice does
     * not toggle back.
     */
    private void onShiftPressed() {
        if (!capsMode) {
            capsMode = !capsMode;
            capsModeInShiftMode = true;
        }
        //Reflect the key setting on the checkbox:
        cbxCapsMode.setSelected(capsMode);
    }

    /**
     * The panel swap is queued with invokeLater, so it runs after the current event, including
     * this button's actionPerformed, has finished.
     */
    private void onExtKbdPressed() {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                //Switch from QWERTY to EXT, using swing magic:
                panMain.remove(panQwerty);
                // The old panel is removed first so it is no longer a child of panMain before the
                // new one takes CENTER.
                panMain.add(panExtKeys, BorderLayout.CENTER);
                // revalidate makes Swing lay out the new child, and repaint clears what the
                // removed panel had drawn.
                panMain.revalidate();
                panMain.repaint();
            }
        });
    }

    /**
     * Mirror of onExtKbdPressed, queued the same way.
     */
    private void onNormalKbdPressed() {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                //Switch from EXT to QWERTY, using swing magic:
                panMain.remove(panExtKeys);
                panMain.add(panQwerty, BorderLayout.CENTER);
                panMain.revalidate();
                panMain.repaint();
            }
        });
    }

    /**
     * A toggle, but onOtherKeyPressed clears it after any ordinary key, so it applies to one key
     * unless pressed again.
     */
    private void onAltPressed() {
        altMode = !altMode;
        //Reflect the key setting on the checkbox:
        cbxAltMode.setSelected(altMode);
    }

    /**
     * Runs after every ordinary key, once the listener and the target have seen the current modes.
     * Caps from SHIFT is dropped and caps from CAPS stays. E.g. after SHIFT, the first letter is
     * upper-cased and the second is not.
     */
    private void onOtherKeyPressed() {
        if (capsMode && capsModeInShiftMode) { //Capsmode, is caused by shift change it (with a normal key) to normal mode again
            capsMode = false;
            capsModeInShiftMode = false;
        }
        //Clear the flags and reflect it on the checkboxes
        cbxCapsMode.setSelected(capsMode);
        // Cleared unconditionally, so alt never lasts beyond one ordinary key.
        altMode = false;
        cbxAltMode.setSelected(altMode);
    }

    /**
     * Builds a key's text from TVisualKeypadFactory's name. Alt substitution comes first and case
     * conversion last, so a substituted letter still follows caps mode. With alt on and caps off,
     * A yields the lower-case form of its mapped character. Case conversion uses the default
     * locale.
     */
    private String getCodeName(KeypadKeyCode aCode) {
        String res = TVisualKeypadFactory.getNameForKeypadCode(aCode);
        if (altMode) { //Modify the char to polish one:
            res = polishLetterOf(res);
        }
        if (capsMode) {
            return res.toUpperCase();
        }
        return res.toLowerCase();
    }

    /**
     * Looks only at the first character, upper-cased. Each of the nine listed letters maps to one
     * fixed single-character string. Any other first character returns the whole name untouched.
     */
    private String polishLetterOf(String aKeyName) {
        String res;
        // An empty name would make charAt(0) throw StringIndexOutOfBoundsException.
        char ch = aKeyName.toUpperCase().charAt(0);

        switch (ch) {
            case 'L':
                res = "\u0141";
                break;
            case 'S':
                res = "\u015A";
                break;
            case 'Z':
                res = "\u017B";
                break;
            case 'O':
                res = "\u00D3";
                break;
            case 'A':
                res = "\u0104";
                break;
            case 'E':
                res = "\u0118";
                break;
            case 'C':
                res = "\u0106";
                break;
            case 'N':
                res = "\u0143";
                break;
            case 'X':
                res = "\u0179";
                break;
            default:
                // The original string keeps its original case here; getCodeName applies caps
                // afterwards.
                res = aKeyName;
        }
        return res;
    }

    /**
     * Square button size from the scale factor. Multiplying before dividing means integer division
     * truncates only once: scale 150 gives 102, and scale 33 gives 22 (2244 / 100).
     */
    private Dimension getButtonSize() {
        //Return:
        int height = 68 * locScaleFactor / 100;
        int width = 68 * locScaleFactor / 100;
        return new Dimension(width, height);
    }

    /**
     * Gives each code its column in locButtons, with a numbering independent of VIRTUAL_KEY_CODES.
     * EXTKBD is 33 in both, but NORMALKBD is 59 here while it sits at index 34 of the array.
     * Values run 0 to 61 without gaps, so a new code needs a value below locButtons' width as well
     * as a case in selectIconType.
     */
    private int getOrdinal(KeypadKeyCode aCode) throws VisualKeypadException {
        int res;

        switch (aCode) {
            case A:
                res = 0;
                break;
            case B:
                res = 1;
                break;
            case C:
                res = 2;
                break;
            case D:
                res = 3;
                break;
            case E:
                res = 4;
                break;
            case F:
                res = 5;
                break;
            case G:
                res = 6;
                break;
            case H:
                res = 7;
                break;
            case I:
                res = 8;
                break;
            case J:
                res = 9;
                break;
            case K:
                res = 10;
                break;
            case L:
                res = 11;
                break;
            case M:
                res = 12;
                break;
            case N:
                res = 13;
                break;
            case O:
                res = 14;
                break;
            case P:
                res = 15;
                break;
            case Q:
                res = 16;
                break;
            case R:
                res = 17;
                break;
            case S:
                res = 18;
                break;
            case T:
                res = 19;
                break;
            case U:
                res = 20;
                break;
            case V:
                res = 21;
                break;
            case W:
                res = 22;
                break;
            case X:
                res = 23;
                break;
            case Y:
                res = 24;
                break;
            case Z:
                res = 25;
                break;
            case SPACE:
                res = 26;
                break;
            case CAPS:
                res = 27;
                break;
            case SHIFT:
                res = 28;
                break;
            case ALT:
                res = 29;
                break;
            case SLASH:
                res = 30;
                break;
            case MINUS:
                res = 31;
                break;
            case COMMA:
                res = 32;
                break;
            case EXTKBD:
                res = 33;
                break;
            case AMPERSAND:
                res = 34;
                break;
            case APOSTROPHE:
                res = 35;
                break;
            case ASTERISK:
                res = 36;
                break;
            case AT:
                res = 37;
                break;
            case BACKSLASH:
                res = 38;
                break;
            case BRACKET1_OPEN:
                res = 39;
                break;
            case BRACKET1_CLOSE:
                res = 40;
                break;
            case BRACKET2_OPEN:
                res = 41;
                break;
            case BRACKET2_CLOSE:
                res = 42;
                break;
            case BRACKET3_OPEN:
                res = 43;
                break;
            case BRACKET3_CLOSE:
                res = 44;
                break;
            case COLON:
                res = 45;
                break;
            case DOLLAR:
                res = 46;
                break;
            case EQUALS:
                res = 47;
                break;
            case EXCLAMATION:
                res = 48;
                break;
            case HASH:
                res = 49;
                break;
            case PARENTH_OPEN:
                res = 50;
                break;
            case PARENTH_CLOSE:
                res = 51;
                break;
            case PERCENT:
                res = 52;
                break;
            case PERIOD:
                res = 53;
                break;
            case PLUS:
                res = 54;
                break;
            case QUESTION_MARK:
                res = 55;
                break;
            case SEMICOLON:
                res = 56;
                break;
            case TILDE:
                res = 57;
                break;
            case UNDERSCORE:
                res = 58;
                break;
            case NORMALKBD:
                res = 59;
                break;
            case SINGLE_APOSTROPHE:
                res = 60;
                break;
            case VERTICAL_BAR:
                res = 61;
                break;
            default:
                // Codes outside this keypad throw. TKeyButton's constructor lets the exception
                // propagate, and processKeyEvent turns it into false.
                throw new VisualKeypadException("");
        }
        return res;
    }

    /**
     * Used only by TKeyButton to fetch both icon variants; every code placed on either panel has
     * its own case.
     */
    private KeypadIconType selectIconType(KeypadKeyCode aCode) {
        //Translate the keyboard KeypadKeyCode, e.g. S to icon, e.g. big S icon.
        //Unknown codes fall back to the minus icon.

        KeypadIconType res;

        switch (aCode) {
            case A:
                res = KeypadIconType.ALPHA_A;
                break;
            case B:
                res = KeypadIconType.ALPHA_B;
                break;
            case C:
                res = KeypadIconType.ALPHA_C;
                break;
            case D:
                res = KeypadIconType.ALPHA_D;
                break;
            case E:
                res = KeypadIconType.ALPHA_E;
                break;
            case F:
                res = KeypadIconType.ALPHA_F;
                break;
            case G:
                res = KeypadIconType.ALPHA_G;
                break;
            case H:
                res = KeypadIconType.ALPHA_H;
                break;
            case I:
                res = KeypadIconType.ALPHA_I;
                break;
            case J:
                res = KeypadIconType.ALPHA_J;
                break;
            case K:
                res = KeypadIconType.ALPHA_K;
                break;
            case L:
                res = KeypadIconType.ALPHA_L;
                break;
            case M:
                res = KeypadIconType.ALPHA_M;
                break;
            case N:
                res = KeypadIconType.ALPHA_N;
                break;
            case O:
                res = KeypadIconType.ALPHA_O;
                break;
            case P:
                res = KeypadIconType.ALPHA_P;
                break;
            case Q:
                res = KeypadIconType.ALPHA_Q;
                break;
            case R:
                res = KeypadIconType.ALPHA_R;
                break;
            case S:
                res = KeypadIconType.ALPHA_S;
                break;
            case T:
                res = KeypadIconType.ALPHA_T;
                break;
            case U:
                res = KeypadIconType.ALPHA_U;
                break;
            case V:
                res = KeypadIconType.ALPHA_V;
                break;
            case W:
                res = KeypadIconType.ALPHA_W;
                break;
            case X:
                res = KeypadIconType.ALPHA_X;
                break;
            case Y:
                res = KeypadIconType.ALPHA_Y;
                break;
            case Z:
                res = KeypadIconType.ALPHA_Z;
                break;
            case SPACE:
                res = KeypadIconType.ALPHA_SPACE;
                break;
            case CAPS:
                res = KeypadIconType.ALPHA_CAPS;
                break;
            case SHIFT:
                res = KeypadIconType.ALPHA_SHIFT;
                break;
            case ALT:
                res = KeypadIconType.ALPHA_ALT;
                break;
            case SLASH:
                res = KeypadIconType.ALPHA_SLASH;
                break;
            case MINUS:
                res = KeypadIconType.ALPHA_MINUS;
                break;
            case COMMA:
                res = KeypadIconType.ALPHA_COMMA;
                break;
            case AMPERSAND:
                res = KeypadIconType.ALPHA_AMPERSAND;
                break;
            case APOSTROPHE:
                res = KeypadIconType.ALPHA_APOSTROPHE;
                break;
            case ASTERISK:
                res = KeypadIconType.ALPHA_ASTERISK;
                break;
            case AT:
                res = KeypadIconType.ALPHA_AT;
                break;
            case BACKSLASH:
                res = KeypadIconType.ALPHA_BACKSLASH;
                break;
            case BRACKET1_OPEN:
                res = KeypadIconType.ALPHA_BRACKET1_OPEN;
                break;
            case BRACKET1_CLOSE:
                res = KeypadIconType.ALPHA_BRACKET1_CLOSE;
                break;
            case BRACKET2_OPEN:
                res = KeypadIconType.ALPHA_BRACKET2_OPEN;
                break;
            case BRACKET2_CLOSE:
                res = KeypadIconType.ALPHA_BRACKET2_CLOSE;
                break;
            case BRACKET3_OPEN:
                res = KeypadIconType.ALPHA_BRACKET3_OPEN;
                break;
            case BRACKET3_CLOSE:
                res = KeypadIconType.ALPHA_BRACKET3_CLOSE;
                break;
            case COLON:
                res = KeypadIconType.ALPHA_COLON;
                break;
            case DOLLAR:
                res = KeypadIconType.ALPHA_DOLLAR;
                break;
            case EQUALS:
                res = KeypadIconType.ALPHA_EQUALS;
                break;
            case EXCLAMATION:
                res = KeypadIconType.ALPHA_EXCLAMATION;
                break;
            case HASH:
                res = KeypadIconType.ALPHA_HASH;
                break;
            case PARENTH_OPEN:
                res = KeypadIconType.ALPHA_PARENTH_OPEN;
                break;
            case PARENTH_CLOSE:
                res = KeypadIconType.ALPHA_PARENTH_CLOSE;
                break;
            case PERCENT:
                res = KeypadIconType.ALPHA_PERCENT;
                break;
            case PERIOD:
                res = KeypadIconType.ALPHA_PERIOD;
                break;
            case PLUS:
                res = KeypadIconType.ALPHA_PLUS;
                break;
            case QUESTION_MARK:
                res = KeypadIconType.ALPHA_QUESTION_MARK;
                break;
            case SEMICOLON:
                res = KeypadIconType.ALPHA_SEMICOLON;
                break;
            case TILDE:
                res = KeypadIconType.ALPHA_TILDE;
                break;
            case UNDERSCORE:
                res = KeypadIconType.ALPHA_UNDERSCORE;
                break;
            case EXTKBD:
                res = KeypadIconType.ALPHA_EXTKBD;
                break;
            case NORMALKBD:
                res = KeypadIconType.ALPHA_NORMALKBD;
                break;
            case SINGLE_APOSTROPHE:
                res = KeypadIconType.ALPHA_SINGLE_APOSTROPHE;
                break;
            case VERTICAL_BAR:
                res = KeypadIconType.ALPHA_VERTICAL_BAR;
                break;
            default:
                res = KeypadIconType.ALPHA_MINUS;
        }

        //Return:
        return res;
    }

    /**
     * One on-screen key. It owns its JButton, registers itself in the outer locButtons table on
     * construction, and routes clicks either to a mode handler or to the listener-and-target path.
     * As an inner class it reads and changes the outer keypad's fields directly.
     */
    private class TKeyButton {

        private KeypadKeyCode locCode; //Keycode, associated with this button
        private JButton locButton; //Button with layout, icon, etc

        TKeyButton(KeypadKeyCode aCode) throws VisualKeypadException {
            locCode = aCode;
            //Create and set up the button:
            ImageIcon imgPressed = null;
            ImageIcon imgNormal = null;
            // Both icons use the same icon type and scale and differ only in the provider's
            // boolean flag. The true variant goes in the second slot of createIconedButton.
            ImageIcon imgDisabled = locIconProvider.getIcon(selectIconType(aCode), locScaleFactor, true);
            locButton = TVisualKeypadFactory.createIconedButton(locIconProvider.getIcon(selectIconType(aCode), locScaleFactor, false),
                    imgDisabled, TVisualKeypadFactory.KeypadButtonAlignment.ICON_ON_TOP, locButtonFont);
            locButton.setMargin(new Insets(0, 0, 0, 0)); //Exclude the buttons size to the image
            locButton.setBorderPainted(false); //No border, please!

            //Add the button to the table:
            int ordinal = getOrdinal(locCode);
            // The first button built for a code takes row 0 and a second takes row 1; a third
            // would overwrite the row-1 entry. getOrdinal runs before this check, so a code
            // without an ordinal throws before the button is stored.
            if (locButtons[0][ordinal] == null) {
                locButtons[0][getOrdinal(locCode)] = this;
            } else {
                locButtons[1][getOrdinal(locCode)] = this;
            }

            //Add special event to the button, to dispatch the key on this concrete keyboard.
            locButton.addActionListener(new ActionListener() {

                // Mode and panel keys only change state. They are not reported to the listener,
                // not sent to the target, and do not clear one-shot modes.
                @Override
                public void actionPerformed(ActionEvent aEvent) {
                    //Handle special keys:
                    if (locCode == KeypadKeyCode.CAPS) {
                        onCapsPressed();
                    } else if (locCode == KeypadKeyCode.SHIFT) {
                        onShiftPressed();
                    } else if (locCode == KeypadKeyCode.ALT) {
                        onAltPressed();
                    } else if (locCode == KeypadKeyCode.EXTKBD) {
                        onExtKbdPressed(); //Switch from QWERTY to EXT, do not event to the component
                    } else if (locCode == KeypadKeyCode.NORMALKBD) {
                        onNormalKbdPressed(); //Switch from EXT to QWERTY, do not event to the component
                    } else { //All of the other keys:
                        //Notify the listener about the hit:
                        if (keyListener != null) {
                            // The listener is told first, with caps and alt as they stand before
                            // onOtherKeyPressed clears them, so it sees the same modes that shaped
                            // the name.
                            keyListener.virtualCodeEntered(locCode, capsMode, altMode, getCodeName(locCode));
                        }
                        //Dispatch the key to the target component, to simulate the key were hit on the board:
                        if (locTargetComponent != null) {
                            // Only the first character of the name is typed. getCodeName is called
                            // again and gives the same result, since this code changes no mode in
                            // between. The event carries the current time and no modifiers.
                            char ch = getCodeName(locCode).charAt(0);
                            TVisualKeyEvent event = new TVisualKeyEvent(locTargetComponent, KeyEvent.KEY_TYPED,
                                    System.currentTimeMillis(), 0, 0, ch);

                            //Dispatch the event:
                            if (locTargetComponent instanceof JTextComponent) {
                                ((JTextComponent) locTargetComponent).setEditable(true);
                                ((JTextComponent) locTargetComponent).setFocusable(true);
                                // The target is made editable and focusable only for this
                                // dispatch, so a read-only or non-focusable text field still
                                // accepts the virtual character. It then gets back the values
                                // captured by setTargetComponent. dispatchEvent handles the event
                                // before returning, so the restore comes after the character is
                                // processed.
                                locTargetComponent.dispatchEvent(event);
                                ((JTextComponent) locTargetComponent).setEditable(targetOrgEditable);
                                ((JTextComponent) locTargetComponent).setFocusable(targetOrgFocusable);
                            } else { //The component is a 'standard' AWT component and we should simply dispatch the event
                                // Other components get the event unchanged, with no snapshot or
                                // restore.
                                locTargetComponent.dispatchEvent(event);
                            }
                        }

                        //Consume the pressing of other keys:
                        onOtherKeyPressed();
                    }
                }
            });
        }

        //Getters & setters:
        JButton getBtn() {
            // Used by the panel builders to add the button, while the TKeyButton itself stays
            // reachable through locButtons.
            return locButton;
        }

        public void setEnabled(boolean aEnabled) {
            // Called from the outer setEnabled for both rows of locButtons.
            locButton.setEnabled(aEnabled);
        }
    }

}
