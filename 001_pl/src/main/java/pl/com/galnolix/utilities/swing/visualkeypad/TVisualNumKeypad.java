/*
 * Builds a Swing panel of numeric keypad buttons (digits, double zero, decimal point, clear, and
 * optional accept and cancel) and routes their clicks to a target component and a listener. A
 * click on a key button first notifies the active keypad listener. If the target is not a
 * TNumberField, the click then synthesizes key events and sends them to the target. For a
 * TNumberField, the built-in TDefaultNFListener edits the field's text directly instead.
 * setTargetComponent decides which listener is active and saves the target's editable and
 * focusable flags, which sendEvent restores after each typed event. processKeyEvent turns physical
 * key codes into clicks on the buttons registered in locButtons, using the slot numbers from
 * getOrdinal.
 */
package pl.com.galnolix.utilities.swing.visualkeypad;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import pl.com.galnolix.utilities.swing.fields.TNumberField;

/**
 * układ klawiatury (pionowy):
 *         C   7  8  9
 *             4  5  6
 * cancel      1  2  3  yes
 *         00  0     .
 */
class TVisualNumKeypad implements IVisualKeypad {

    /**
     * Whether key buttons paint their borders; applied only to TKeyButton, not to accept or
     * cancel. Only the nine-argument constructor changes it from true.
     */
    private boolean borders = true;
    /**
     * Panel holding every button; created by the constructors just before createKeys fills it, and
     * handed out by getKeypadComponent.
     */
    private JPanel panKey = null;
    /**
     * Supplies the two icons per button; read by every button constructor, so it must be set
     * before createKeys runs.
     */
    private IVisualKeypad.KeypadIconProvider locIconProvider = null;

    @Override
    public Component getKeypadComponent() {
        return panKey;
    }
    /**
     * Component that receives synthesized key events, or whose text TDefaultNFListener rewrites
     * when it is a TNumberField.
     */
    private Component locTargetComponent = null;
    /**
     * Listener actually notified by button clicks: the user listener itself, or a
     * TDefaultNFListener that edits a TNumberField and then forwards to the user listener.
     */
    private IVisualKeypad.IKeypadListener keypadListener = null;
    /**
     * Listener passed to the constructor; may be null, and every call through it is null-checked.
     */
    private IVisualKeypad.IKeypadListener userKeypadListener = null;
    private boolean locUseAcceptBtn = true;
    private boolean locUseCancelBtn = true;
    private boolean locHorizontal = false;
    /**
     * Button registry indexed by getOrdinal: slots 0 to 9 hold the digits, 10 double zero, 11
     * clear, 12 decimal point, hence 13 entries. TKeyButton fills it on construction;
     * processKeyEvent and setEnabled read it.
     */
    private TKeyButton[] locButtons = new TKeyButton[12 + 1];
    private TAcceptButton acceptButton = null;
    private TCancelButton cancelButton = null;
    /**
     * Size in percent of the 64-pixel base key; also passed to the icon provider when icons are
     * fetched.
     */
    private int locKeyScaleFactor = 100;
    /**
     * Editable and focusable state of a JTextComponent target, captured in setTargetComponent and
     * put back by sendEvent after each forced-editable dispatch.
     */
    private boolean targetOrgEditable = true;
    private boolean targetOrgFocusable = true;
    private Font locBtnFont = null;

    /**
     * Lays the keys on a GridBagLayout: clear at column 1 row 0, digits 7-9, 4-6 and 1-3 in
     * columns 2 to 4 of rows 0 to 2, and row 3 holding double zero at column 1, zero across
     * columns 2-3 and the decimal point at column 4. Cancel sits at column 0 spanning rows 2-3
     * when vertical, or on row 4 across columns 1-2 when horizontal; accept mirrors it at column 5
     * or row 4 columns 3-4. All insets are zero.
     */
    private void createKeys() throws VisualKeypadException {
        final int rtop = 0;
        final int rleft = 0;
        final int rbottom = 0;
        final int rright = 0;

        GridBagConstraints gbc = null;

        // The layout must be installed before any add call, since the constraints passed to add
        // are only read by a GridBagLayout.
        panKey.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.0;
        // Placement of the cancel button depends on orientation: a two-row cell to the left of the
        // digits, or a two-column cell below them.
        if (locHorizontal) {
            gbc.gridx = 1;
            gbc.gridy = 4;
            gbc.gridheight = 1;
            gbc.gridwidth = 2;
        } else {
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.gridheight = 2;
            gbc.gridwidth = 1;
        }

        // Vertical fill lets the cancel button stretch over its two rows in the vertical layout.
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        if (locUseCancelBtn) {
            cancelButton = new TCancelButton();
            panKey.add(cancelButton.getBtn(), gbc);
        }
        // The one constraints object is reused for every key, so any span or fill changed for one
        // key must be reset before the next is added.
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;

        // Each TKeyButton registers itself in locButtons while being constructed, so the local
        // variable can be overwritten by the next key.
        TKeyButton tempKeyButton = new TKeyButton(IVisualKeypad.KeypadKeyCode.CLEAR);
        gbc.weightx = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        panKey.add(tempKeyButton.getBtn(), gbc);

        tempKeyButton = new TKeyButton(IVisualKeypad.KeypadKeyCode.SEVEN);
        gbc.weightx = 0.0;
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        panKey.add(tempKeyButton.getBtn(), gbc);

        tempKeyButton = new TKeyButton(IVisualKeypad.KeypadKeyCode.EIGHT);
        gbc.weightx = 0.0;
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        panKey.add(tempKeyButton.getBtn(), gbc);

        tempKeyButton = new TKeyButton(IVisualKeypad.KeypadKeyCode.NINE);
        gbc.weightx = 0.0;
        gbc.gridx = 4;
        gbc.gridy = 0;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        panKey.add(tempKeyButton.getBtn(), gbc);

        tempKeyButton = new TKeyButton(IVisualKeypad.KeypadKeyCode.FOUR);
        gbc.weightx = 0.0;
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        panKey.add(tempKeyButton.getBtn(), gbc);

        tempKeyButton = new TKeyButton(IVisualKeypad.KeypadKeyCode.FIVE);
        gbc.weightx = 0.0;
        gbc.gridx = 3;
        gbc.gridy = 1;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        panKey.add(tempKeyButton.getBtn(), gbc);

        tempKeyButton = new TKeyButton(IVisualKeypad.KeypadKeyCode.SIX);
        gbc.weightx = 0.0;
        gbc.gridx = 4;
        gbc.gridy = 1;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        panKey.add(tempKeyButton.getBtn(), gbc);

        tempKeyButton = new TKeyButton(IVisualKeypad.KeypadKeyCode.ONE);
        gbc.weightx = 0.0;
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        panKey.add(tempKeyButton.getBtn(), gbc);

        tempKeyButton = new TKeyButton(IVisualKeypad.KeypadKeyCode.TWO);
        gbc.weightx = 0.0;
        gbc.gridx = 3;
        gbc.gridy = 2;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        panKey.add(tempKeyButton.getBtn(), gbc);

        tempKeyButton = new TKeyButton(IVisualKeypad.KeypadKeyCode.THREE);
        gbc.weightx = 0.0;
        gbc.gridx = 4;
        gbc.gridy = 2;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        panKey.add(tempKeyButton.getBtn(), gbc);

        tempKeyButton = new TKeyButton(IVisualKeypad.KeypadKeyCode.DOUBLEZERO);
        gbc.weightx = 0.0;
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        panKey.add(tempKeyButton.getBtn(), gbc);

        tempKeyButton = new TKeyButton(IVisualKeypad.KeypadKeyCode.ZERO);
        gbc.weightx = 0.0;
        gbc.gridx = 2;
        gbc.gridy = 3;
        // Zero is the only digit spanning two columns; horizontal fill makes it cover both.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        panKey.add(tempKeyButton.getBtn(), gbc);

        // Back to single-cell, no-fill constraints so the decimal point does not inherit zero's
        // width.
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;

        tempKeyButton = new TKeyButton(IVisualKeypad.KeypadKeyCode.DECIMALPOINT);
        gbc.weightx = 0.0;
        gbc.gridx = 4;
        gbc.gridy = 3;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LINE_START;

        panKey.add(tempKeyButton.getBtn(), gbc);


        // Accept placement mirrors cancel: a two-row cell right of the digits, or the right half
        // of row 4 in the horizontal layout.
        gbc.weightx = 0.0;
        if (locHorizontal) {
            gbc.gridx = 3;
            gbc.gridy = 4;
            gbc.gridheight = 1;
            gbc.gridwidth = 2;
        } else {
            gbc.gridx = 5;
            gbc.gridy = 2;
            gbc.gridheight = 2;
            gbc.gridwidth = 1;
        }

        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets = new Insets(rtop, rleft, rbottom, rright);
        gbc.anchor = GridBagConstraints.LAST_LINE_END;

        if (locUseAcceptBtn) {
            acceptButton = new TAcceptButton();
            panKey.add(acceptButton.getBtn(), gbc);
        }

        // Span and fill are reset after the last add, leaving the shared constraints in their
        // single-cell state.
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridheight = 1;
    }

    /**
     * Alternative layout on TKbdLayout whose unit is half the button size; key coordinates step by
     * 2, so one key occupies two units in each direction.
     */
    private void createKeysNew() throws VisualKeypadException {
        // Horizontal offset that leaves room for a vertical cancel button at the left edge: with
        // cancel enabled and vertical it is 2, so clear lands at x 2 and seven at x 4; otherwise
        // keys start at x 0.
        int noffsx = (locUseCancelBtn && !locHorizontal) ? 2 : 0;
        Dimension d = getButtonSize();
        TKbdLayout kl = new TKbdLayout(new Dimension(d.width / 2, d.height / 2));
        panKey.setLayout(kl);

        panKey.add(new TKeyButton(IVisualKeypad.KeypadKeyCode.CLEAR).getBtn(), new TKbdConstraints(0 + noffsx, 0));
        panKey.add(new TKeyButton(IVisualKeypad.KeypadKeyCode.SEVEN).getBtn(), new TKbdConstraints(2 + noffsx, 0));
        panKey.add(new TKeyButton(IVisualKeypad.KeypadKeyCode.EIGHT).getBtn(), new TKbdConstraints(4 + noffsx, 0));
        panKey.add(new TKeyButton(IVisualKeypad.KeypadKeyCode.NINE).getBtn(), new TKbdConstraints(6 + noffsx, 0));

        panKey.add(new TKeyButton(IVisualKeypad.KeypadKeyCode.FOUR).getBtn(), new TKbdConstraints(2 + noffsx, 2));
        panKey.add(new TKeyButton(IVisualKeypad.KeypadKeyCode.FIVE).getBtn(), new TKbdConstraints(4 + noffsx, 2));
        panKey.add(new TKeyButton(IVisualKeypad.KeypadKeyCode.SIX).getBtn(), new TKbdConstraints(6 + noffsx, 2));

        panKey.add(new TKeyButton(IVisualKeypad.KeypadKeyCode.ONE).getBtn(), new TKbdConstraints(2 + noffsx, 4));
        panKey.add(new TKeyButton(IVisualKeypad.KeypadKeyCode.TWO).getBtn(), new TKbdConstraints(4 + noffsx, 4));
        panKey.add(new TKeyButton(IVisualKeypad.KeypadKeyCode.THREE).getBtn(), new TKbdConstraints(6 + noffsx, 4));

        panKey.add(new TKeyButton(IVisualKeypad.KeypadKeyCode.DOUBLEZERO).getBtn(), new TKbdConstraints(0 + noffsx, 6));
        panKey.add(new TKeyButton(IVisualKeypad.KeypadKeyCode.ZERO).getBtn(), new TKbdConstraints(2 + noffsx, 6, 4));
        panKey.add(new TKeyButton(IVisualKeypad.KeypadKeyCode.DECIMALPOINT).getBtn(), new TKbdConstraints(6 + noffsx, 6));

        if (locUseCancelBtn) {
            cancelButton = new TCancelButton();
            if (locHorizontal) {
                // In the horizontal case cancel goes below the keys at row 8, and accept sits
                // beside it at x 4.
                panKey.add(cancelButton.getBtn(), new TKbdConstraints(0 + noffsx, 8));
            } else {
                // The vertical cancel stays at x 0, inside the gap opened by noffsx, level with
                // the 1-2-3 row.
                panKey.add(cancelButton.getBtn(), new TKbdConstraints(0, 4));
            }
        }
        if (locUseAcceptBtn) {
            acceptButton = new TAcceptButton();
            if (locHorizontal) {
                panKey.add(acceptButton.getBtn(), new TKbdConstraints(4 + noffsx, 8));
            } else {
                panKey.add(acceptButton.getBtn(), new TKbdConstraints(8 + noffsx, 4));
            }
        }

    }
    /**
     * Scales the 64-pixel base by the percentage with integer division, so 75 gives 48 and 33
     * gives 21 (2112 / 100 truncated).
     */
    private Dimension getButtonSize() {
        int h = 64 * locKeyScaleFactor / 100;
        int w = 64 * locKeyScaleFactor / 100;
        return new Dimension(w, h);
    }

    /**
     * The font, icon provider, scale factor and flags must all be stored before createKeys,
     * because the button constructors read those fields while building. In this constructor
     * borders keeps its default of true.
     */
    TVisualNumKeypad(final IKeypadListener kl,
            final Component target,
            final boolean locUseAcceptBtn,
            final boolean locUseCancelBtn,
            final boolean locHorizontal,
            final int locKeyScaleFactor,
            final KeypadIconProvider locIconProvider,
            final Font locBtnFont) throws VisualKeypadException {

        super();

        this.locBtnFont = locBtnFont;
        this.locIconProvider = locIconProvider;
        this.locKeyScaleFactor = locKeyScaleFactor;
        this.userKeypadListener = kl;
        // Runs after userKeypadListener is set, so a non-TNumberField target picks up the user
        // listener here. A TNumberField target gets a new TDefaultNFListener, since keypadListener
        // is still null at this point.
        this.setTargetComponent(target);
        this.locUseCancelBtn = locUseCancelBtn;
        this.locUseAcceptBtn = locUseAcceptBtn;
        this.locHorizontal = locHorizontal;
        // The panel must exist before createKeys adds buttons to it.
        panKey = new JPanel();
        this.createKeys();

    }

    /**
     * Same construction sequence as the other constructor, with an extra flag that decides whether
     * key buttons paint borders.
     */
    TVisualNumKeypad(final IKeypadListener kl,
            final Component target,
            final boolean locUseAcceptBtn,
            final boolean locUseCancelBtn,
            final boolean locHorizontal,
            final int locKeyScaleFactor,
            final KeypadIconProvider locIconProvider,
            final Font locBtnFont,
            final boolean borders
    ) throws VisualKeypadException {

        super();

        this.locBtnFont = locBtnFont;
        this.borders = borders;
        this.locIconProvider = locIconProvider;
        this.locKeyScaleFactor = locKeyScaleFactor;
        this.userKeypadListener = kl;
        this.setTargetComponent(target);
        this.locUseCancelBtn = locUseCancelBtn;
        this.locUseAcceptBtn = locUseAcceptBtn;
        this.locHorizontal = locHorizontal;
        panKey = new JPanel();
        this.createKeys();

    }

    /**
     * Text passed as codeName to listeners; TDefaultNFListener compares it with "C" and "." and
     * appends any other value. Codes not listed here, such as OK and CANCEL, yield an empty
     * string.
     */
    private String getCodeName(IVisualKeypad.KeypadKeyCode KeypadKeyCode) {
        String rv = "";

        switch (KeypadKeyCode) {

            case CLEAR:
                rv = "C";
                break;
            case ZERO:
                rv = "0";
                break;
            case ONE:
                rv = "1";
                break;
            case TWO:
                rv = "2";
                break;
            case THREE:
                rv = "3";
                break;
            case FOUR:
                rv = "4";
                break;
            case FIVE:
                rv = "5";
                break;
            case SIX:
                rv = "6";
                break;
            case SEVEN:
                rv = "7";
                break;
            case EIGHT:
                rv = "8";
                break;
            case NINE:
                rv = "9";
                break;
            case DOUBLEZERO:
                rv = "00";
                break;
            case DECIMALPOINT:
                rv = ".";
                break;
        }
        return rv;
    }

    /**
     * Slot in locButtons for a key; codes without a key button fall to the default branch and
     * throw, which processKeyEvent catches and reports as unhandled.
     */
    private int getOrdinal(IVisualKeypad.KeypadKeyCode KeypadKeyCode) throws VisualKeypadException {
        int rv = 0;

        switch (KeypadKeyCode) {
            case CLEAR:
                rv = 11;
                break;
            case ZERO:
                rv = 0;
                break;
            case ONE:
                rv = 1;
                break;
            case TWO:
                rv = 2;
                break;
            case THREE:
                rv = 3;
                break;
            case FOUR:
                rv = 4;
                break;
            case FIVE:
                rv = 5;
                break;
            case SIX:
                rv = 6;
                break;
            case SEVEN:
                rv = 7;
                break;
            case EIGHT:
                rv = 8;
                break;
            case NINE:
                rv = 9;
                break;
            case DOUBLEZERO:
                rv = 10;
                break;
            case DECIMALPOINT:
                rv = 12;

                break;
            default:
                throw new VisualKeypadException("");

        }
        return rv;
    }

    /**
     * Icon type for each key; any code not listed falls back to the decimal-point icon.
     */
    private IVisualKeypad.KeypadIconType selectIconType(IVisualKeypad.KeypadKeyCode KeypadKeyCode) {
        IVisualKeypad.KeypadIconType rv = null;
        switch (KeypadKeyCode) {
            case CLEAR:
                rv = IVisualKeypad.KeypadIconType.NUM_C;
                break;
            case ZERO:
                rv = IVisualKeypad.KeypadIconType.NUM_0;
                break;
            case ONE:
                rv = IVisualKeypad.KeypadIconType.NUM_1;
                break;
            case TWO:
                rv = IVisualKeypad.KeypadIconType.NUM_2;
                break;
            case THREE:
                rv = IVisualKeypad.KeypadIconType.NUM_3;
                break;
            case FOUR:
                rv = IVisualKeypad.KeypadIconType.NUM_4;
                break;
            case FIVE:
                rv = IVisualKeypad.KeypadIconType.NUM_5;
                break;
            case SIX:
                rv = IVisualKeypad.KeypadIconType.NUM_6;
                break;
            case SEVEN:
                rv = IVisualKeypad.KeypadIconType.NUM_7;
                break;
            case EIGHT:
                rv = IVisualKeypad.KeypadIconType.NUM_8;
                break;
            case NINE:
                rv = IVisualKeypad.KeypadIconType.NUM_9;
                break;
            case DOUBLEZERO:
                rv = IVisualKeypad.KeypadIconType.NUM_00;
                break;
            case DECIMALPOINT:
                rv = IVisualKeypad.KeypadIconType.NUM_COMMA;
                break;
            default:
                rv = IVisualKeypad.KeypadIconType.NUM_COMMA;

        }
        return rv;
    }
// <editor-fold defaultstate="collapsed" desc=" Send Event ">

    private void sendEvent(Component target, TVisualKeyEvent tmpEvent) {

        // A formatted field is wiped completely on backspace rather than losing one character;
        // other events are dispatched unchanged.
        if (target instanceof javax.swing.JFormattedTextField) {
            if (tmpEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                ((JFormattedTextField) target).setText(""); //delete all for numeric
            } else {
                target.dispatchEvent(tmpEvent);
            }
        } else if (target instanceof JTextComponent) {
            // Backspace removes the character before the caret and moves the caret back one. For
            // example, "123" with the caret at 2 becomes "13" with the caret at 1. Nothing happens
            // with empty text or the caret at 0.
            if (tmpEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                JTextComponent txt = (JTextComponent) target;
                int idx = txt.getCaretPosition();
                String valueStr = txt.getText();
                if (valueStr.length() > 0 && idx > 0) {
                    String leftStr = valueStr.substring(0, idx - 1);
                    txt.setText(leftStr + valueStr.substring(idx));
                    txt.setCaretPosition(idx - 1);
                }
            } else {
                ((JTextComponent) target).setEditable(true); // temporary                 
                ((JTextComponent) target).setFocusable(true);
                // The target was just made editable and focusable so that even a read-only field
                // takes the typed character. The next two lines restore the flags saved by
                // setTargetComponent.
                target.dispatchEvent(tmpEvent);
                ((JTextComponent) target).setEditable(targetOrgEditable);
                ((JTextComponent) target).setFocusable(targetOrgFocusable);
            }
        } else {
            // Targets that are not text components receive the event as built, with no special
            // backspace handling.
            target.dispatchEvent(tmpEvent);
        }
    }
// </editor-fold>

    public boolean processKeyEvent(KeypadKeyCode code, KeyEvent event) {
        // Events refused by the shared alphanumeric check are reported as handled, so nothing
        // further processes them, and no button is clicked.
        if (TVisualAlfaNumKeypad.shouldBeRefused(event)) {
            return true;
        }
        try {
            switch (code) {
                case ZERO:
                case ONE:
                case TWO:
                case THREE:
                case FOUR:
                case FIVE:
                case SIX:
                case SEVEN:
                case EIGHT:
                case NINE:
                case DOUBLEZERO:
                case DECIMALPOINT:
                case CLEAR:
                    // doClick runs the button's ActionListener exactly as a mouse click would, so
                    // physical keys and on-screen taps take the same path.
                    int i = getOrdinal(code);
                    locButtons[i].getBtn().doClick();
                    return true;
                case OK:
                    // OK and cancel are still reported as handled when their buttons were not
                    // created; the click is simply skipped.
                    if (acceptButton != null) {
                        acceptButton.getBtn().doClick();
                    }
                    return true;
                case CANCEL:
                    if (cancelButton != null) {
                        cancelButton.getBtn().doClick();
                    }
                    return true;
                default:
                    return false;
            }
        } catch (Exception ex) {
            // Any exception raised while mapping or clicking makes the event count as not handled.
            return false;
        }
    }

    /**
     * Typed events this keypad synthesized (TVisualKeyEvent) are let through with false; all other
     * typed events get true.
     */
    public boolean consumeTypedEvent(KeyEvent event) {
        if (event instanceof TVisualKeyEvent) {
            return false;
        }
        return true;
    }

    /**
     * Lists the 13 codes of the key buttons, then OK and cancel only if those buttons are enabled.
     * With both enabled the result has 15 entries, OK at index 13 and cancel at index 14; with
     * only cancel, cancel takes index 13.
     */
    public KeypadKeyCode[] getUsedKeyCodes() {
        IVisualKeypad.KeypadKeyCode[] ukc = {IVisualKeypad.KeypadKeyCode.ZERO, IVisualKeypad.KeypadKeyCode.DOUBLEZERO, IVisualKeypad.KeypadKeyCode.ONE, IVisualKeypad.KeypadKeyCode.TWO, IVisualKeypad.KeypadKeyCode.THREE, IVisualKeypad.KeypadKeyCode.FOUR, IVisualKeypad.KeypadKeyCode.FIVE, IVisualKeypad.KeypadKeyCode.SIX, IVisualKeypad.KeypadKeyCode.SEVEN, IVisualKeypad.KeypadKeyCode.EIGHT, IVisualKeypad.KeypadKeyCode.NINE, IVisualKeypad.KeypadKeyCode.DECIMALPOINT, IVisualKeypad.KeypadKeyCode.CLEAR};
        IVisualKeypad.KeypadKeyCode[] ukc_p = new IVisualKeypad.KeypadKeyCode[ukc.length + (locUseAcceptBtn ? 1 : 0) + (locUseCancelBtn ? 1 : 0)];
        int cnt = ukc.length;
        for (int lp = 0; lp < ukc.length; lp++) {
            ukc_p[lp] = ukc[lp];
        }
        if (locUseAcceptBtn) {
            ukc_p[cnt++] = IVisualKeypad.KeypadKeyCode.OK;
        }
        if (locUseCancelBtn) {
            ukc_p[cnt++] = IVisualKeypad.KeypadKeyCode.CANCEL;
        }
        return ukc_p;
    }

    /**
     * Saves the focus and edit flags of text targets, then picks the listener. A TNumberField
     * keeps its existing TDefaultNFListener when that listener already wraps the same component,
     * which preserves its firstTime state. Any other TNumberField gets a fresh one, and other
     * targets use the user listener directly.
     */
    public void setTargetComponent(Component target) {
        locTargetComponent = target;
        if (locTargetComponent instanceof JTextComponent) {
            targetOrgFocusable = ((JTextComponent) locTargetComponent).isFocusable();
            targetOrgEditable = ((JTextComponent) locTargetComponent).isEditable();
        }
        if (locTargetComponent instanceof TNumberField) {
            if (!(keypadListener instanceof TDefaultNFListener)) {
                keypadListener = new TDefaultNFListener(target);
            } else {
                if (((TDefaultNFListener) keypadListener).component != target) {
                    keypadListener = new TDefaultNFListener(target);
                }
            }
        } else {
            keypadListener = userKeypadListener;
        }

    }

    /**
     * Enables or disables every registered key button and whichever of accept and cancel exist.
     */
    public void setEnabled(boolean enable) {
        for (TKeyButton btn : locButtons) {
            if (btn != null) {
                btn.setEnabled(enable);
            }
        }
        if (acceptButton != null) {
            acceptButton.getBtn().setEnabled(enable);
        }
        if (cancelButton != null) {
            cancelButton.getBtn().setEnabled(enable);
        }
    }
// <editor-fold defaultstate="collapsed" desc=" TDefaultNFListener ">

    private class TDefaultNFListener implements IKeypadListener {

        /**
         * Target this listener was made for; setTargetComponent compares it by identity to decide
         * whether to reuse the listener.
         */
        private final Component component;

        private TDefaultNFListener(Component target) {
            component = target;
        }
        /**
         * True until the first key press; that press discards whatever text the field held and
         * starts input from empty.
         */
        private boolean firstTime = true;

        /**
         * Rebuilds the field's text from its current value and the pressed key, limited by the
         * field's format string. decimal counts the characters after the last '.' in the format:
         * "0.00" gives 4 - 1 - 1 = 2, and a format without a dot gives 0.
         */
        public void virtualCodeEntered(KeypadKeyCode code, boolean shift, boolean autoRepeat, String codeName) {
            assert (locTargetComponent instanceof TNumberField) : "Klasa TDefaultNFListener może obsługiwać tylko TNumberField";

            TNumberField nf = (TNumberField) locTargetComponent;
            String format = nf.getFormat();
            String curent = nf.getText();
            int decimal = format.indexOf(".") == -1 ? 0 : format.length() - format.lastIndexOf(".") - 1;
            // On the first press the text is treated as equal to the format, so the next check
            // empties it and input starts fresh.
            if (firstTime) {
                curent = format;
                firstTime = false;
            }
            // Text identical to the format counts as untouched and is cleared before the key is
            // applied.
            if (curent.compareTo(format) == 0) {
                curent = "";
            }
            // Clear puts the format string back, which the next press will again treat as empty.
            if (codeName.compareTo("C") == 0) {
                curent = format;
            } else if (codeName.compareTo(".") == 0) {
                // A point is added only when the format allows decimals and the text has none yet.
                if (decimal > 0 && !curent.contains(".")) {
                    curent = curent + codeName;
                }
            } else {
// numeric code
                if (curent.indexOf(".") == -1) {

                    curent = curent + codeName;
                } else if (curent.length() - curent.indexOf(".") - 1 < decimal) {
                    curent = curent + codeName;
                }
            }
            // The field is updated before the user listener hears of the key, so that listener
            // sees the new text.
            nf.setText(curent);
            if (userKeypadListener != null) {
                userKeypadListener.virtualCodeEntered(code, shift, autoRepeat, codeName);
            }
        }

        /**
         * Accept, cancel and the cursor callbacks only forward to the user listener when one was
         * supplied.
         */
        public void accept() {
            if (userKeypadListener != null) {
                userKeypadListener.accept();
            }
        }

        public void cancel() {
            if (userKeypadListener != null) {
                userKeypadListener.cancel();
            }
        }

        public void cursorDown() {
            if (userKeypadListener != null) {
                userKeypadListener.cursorDown();
            }
        }

        public void cursorLeft() {
            if (userKeypadListener != null) {
                userKeypadListener.cursorLeft();
            }
        }

        public void cursorRight() {
            if (userKeypadListener != null) {
                userKeypadListener.cursorRight();
            }
        }

        public void cursorUp() {
            if (userKeypadListener != null) {
                userKeypadListener.cursorUp();
            }
        }

    }
// </editor-fold> 

    // <editor-fold defaultstate="collapsed" desc=" komponent Button">
    private class TKeyButton {

        /**
         * Key this button stands for; read by its click handler to choose the listener callback
         * and the synthesized event.
         */
        private KeypadKeyCode locCode;
        private final JButton locButton;

        /**
         * Builds the button from two icons fetched with the false and true flags, at the keypad's
         * scale and font. It then registers itself in locButtons at its getOrdinal slot, which
         * throws for codes that have no slot.
         */
        TKeyButton(KeypadKeyCode kcode) throws VisualKeypadException {
            super();
            locCode = kcode;
            ImageIcon wpmode = locIconProvider.getIcon(selectIconType(kcode), locKeyScaleFactor, true);
            locButton = TVisualKeypadFactory.createIconedButton(
                    locIconProvider.getIcon(selectIconType(kcode), locKeyScaleFactor, false),
                    wpmode,
                    TVisualKeypadFactory.KeypadButtonAlignment.ICON_ON_TOP, locBtnFont);
            // Zero margin and the borders flag apply to key buttons only.
            locButton.setMargin(new Insets(0, 0, 0, 0));
            locButton.setBorderPainted(borders);
            // rejestracja
            locButtons[getOrdinal(kcode)] = this;
            // A click notifies the active listener first. Key events are synthesized only when the
            // target is set and is not a TNumberField, because a TNumberField is edited by
            // TDefaultNFListener instead.
            locButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (keypadListener != null) {
                        keypadListener.virtualCodeEntered(locCode, false, false, getCodeName(locCode));
                    }

                    if (locTargetComponent != null && !(locTargetComponent instanceof TNumberField)) {
                        // Every listed key overrides this default, so a space would be sent only
                        // for a code the switch does not cover.
                        int outKey = KeyEvent.VK_SPACE;
                        switch (locCode) {
                            // Clear sends a single pressed backspace and returns, so no typed
                            // event follows; sendEvent turns that backspace into a full wipe or a
                            // one-character delete.
                            case CLEAR:
                                TVisualKeyEvent event2send = null;
                                event2send = new TVisualKeyEvent(locTargetComponent, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_BACK_SPACE, ' ');
                                sendEvent(locTargetComponent, event2send);
                                return;
                            case ZERO:
                                outKey = KeyEvent.VK_0;
                                break;
                            case ONE:
                                outKey = KeyEvent.VK_1;
                                break;
                            case TWO:
                                outKey = KeyEvent.VK_2;
                                break;
                            case THREE:
                                outKey = KeyEvent.VK_3;
                                break;
                            case FOUR:
                                outKey = KeyEvent.VK_4;
                                break;
                            case FIVE:
                                outKey = KeyEvent.VK_5;
                                break;
                            case SIX:
                                outKey = KeyEvent.VK_6;
                                break;
                            case SEVEN:
                                outKey = KeyEvent.VK_7;
                                break;
                            case EIGHT:
                                outKey = KeyEvent.VK_8;
                                break;
                            case NINE:
                                outKey = KeyEvent.VK_9;
                                break;
                            case DOUBLEZERO:
                                outKey = KeyEvent.VK_0;
                                // Double zero sends one typed '0' here, and the common send after
                                // the switch adds the second.
                                TVisualKeyEvent event2send1 = new TVisualKeyEvent(locTargetComponent, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, 0, (char) outKey);
                                sendEvent(locTargetComponent, event2send1);
                                break;
                            case DECIMALPOINT:
                                outKey = KeyEvent.VK_PERIOD;
                                break;
                        }
                        // The VK_ codes for digits equal the characters '0' to '9', and VK_PERIOD
                        // equals '.', so casting the code gives the character to type.
                        TVisualKeyEvent event2send3 = new TVisualKeyEvent(locTargetComponent, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, 0, (char) outKey);
                        sendEvent(locTargetComponent, event2send3);
                    }
                }
            });
        }

        public JButton getBtn() {
            return locButton;
        }

        public void setEnabled(boolean v) {
            locButton.setEnabled(v);
        }
    }
// </editor-fold> 

    // <editor-fold defaultstate="collapsed" desc=" komponent CancelButton ">
    private class TCancelButton {

        /**
         * Button created in the constructor; its icon type depends on orientation, and a click
         * calls the active listener's cancel.
         */
        private JButton btn = null;

        /**
         * Unlike key buttons, cancel neither registers in locButtons nor takes the borders flag;
         * processKeyEvent and setEnabled reach it through the cancelButton field.
         */
        TCancelButton() throws VisualKeypadException {
            super();
            IVisualKeypad.KeypadIconType kiT = locHorizontal ? IVisualKeypad.KeypadIconType.NUM_CANCEL_HORIZONTAL : IVisualKeypad.KeypadIconType.NUM_CANCEL_VERTICAL;
            ImageIcon wpmode = locIconProvider.getIcon(kiT, locKeyScaleFactor, true);
            btn = TVisualKeypadFactory.createIconedButton(
                    locIconProvider.getIcon(kiT, locKeyScaleFactor, false),
                    wpmode,
                    TVisualKeypadFactory.KeypadButtonAlignment.ICON_ON_TOP, locBtnFont);
            btn.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    if (keypadListener != null) {
                        keypadListener.cancel();
                    }
                }
            });
        }

        public JButton getBtn() {
            return btn;
        }
    }
// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" komponent AcceptButton">
    private class TAcceptButton {

        private JButton btn = null;

        /**
         * Builds the accept button with the same icon scheme as cancel; a click calls the active
         * listener's accept, and processKeyEvent reaches it through acceptButton.
         */
        TAcceptButton() throws VisualKeypadException {
            super();

            IVisualKeypad.KeypadIconType kiT = locHorizontal ? IVisualKeypad.KeypadIconType.NUM_YES_HORIZONTAL : IVisualKeypad.KeypadIconType.NUM_YES_VERTICAL;
            ImageIcon wpmode = locIconProvider.getIcon(kiT, locKeyScaleFactor, true);
            btn = TVisualKeypadFactory.createIconedButton(
                    locIconProvider.getIcon(kiT, locKeyScaleFactor, false),
                    wpmode,
                    TVisualKeypadFactory.KeypadButtonAlignment.ICON_ON_TOP, locBtnFont);
            btn.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    if (keypadListener != null) {
                        keypadListener.accept();
                    }
                }
            });
        }

        public JButton getBtn() {
            return btn;
        }
    }
// </editor-fold> 

}
