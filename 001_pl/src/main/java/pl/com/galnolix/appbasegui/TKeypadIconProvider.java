/*
 * Supplies the visual keypad with button images: getIcon maps each keypad key type to the
 * TCommonIconResource constant of the same name and asks that resource for an image of the
 * requested size. One flag, fixed at construction, decides whether the pressed state passed in by
 * the keypad is honoured or always replaced by the unpressed image. A keypad built with that flag
 * set has keys that never change picture when touched. The provider holds no other state, so each
 * call depends only on its arguments and that flag.
 */
package pl.com.galnolix.appbasegui;

import javax.swing.ImageIcon;

import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * Package-private implementation of the keypad's icon callback. The keypad decides when to call
 * getIcon and with what size and pressed state; this class only turns those arguments into an
 * icon-resource call.
 */
class TKeypadIconProvider implements IVisualKeypad.KeypadIconProvider {
    /**
     * When true, getIcon ignores its pressed argument and always requests the unpressed picture.
     * Only the constructors set it, so it cannot change during the provider's life.
     */
    private boolean alwaysUnPressed = false;

	/* (non-Javadoc)
	 * @see pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad.KeypadIconProvider#getIcon(pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad.KeypadIconType, int, boolean)
	 */
	public ImageIcon getIcon(IVisualKeypad.KeypadIconType t, int size, boolean pressed) {
        // Starts as null, but every branch of the switch below, default included, assigns it, so
        // it is never null when the method reaches its return.
        IVirtualIcon vi = null;

        // Switching on an enum value throws NullPointerException when t is null, so callers must
        // always pass a key type. Each case ends in break, so the order of the cases does not
        // matter.
        switch(t) {
            // Numeric-pad keys: digits zero to nine, then the clear, comma and double-zero keys.
            case NUM_0:
                vi = TCommonIconResource.NUM_0;
                break;
            case NUM_1:
                vi = TCommonIconResource.NUM_1;
                break;
            case NUM_2:
                vi = TCommonIconResource.NUM_2;
                break;
            case NUM_3:
                vi = TCommonIconResource.NUM_3;
                break;
            case NUM_4:
                vi = TCommonIconResource.NUM_4;
                break;
            case NUM_5:
                vi = TCommonIconResource.NUM_5;
                break;
            case NUM_6:
                vi = TCommonIconResource.NUM_6;
                break;
            case NUM_7:
                vi = TCommonIconResource.NUM_7;
                break;
            case NUM_8:
                vi = TCommonIconResource.NUM_8;
                break;
            case NUM_9:
                vi = TCommonIconResource.NUM_9;
                break;
            case NUM_C:
                vi = TCommonIconResource.NUM_C;
                break;
            case NUM_COMMA:
                vi = TCommonIconResource.NUM_COMMA;
                break;
            case NUM_00:
                vi = TCommonIconResource.NUM_00;
                break;
            // Confirm and cancel keys come in horizontal and vertical forms, each with its own
            // image, so the keypad layout chooses the orientation through the key type it asks
            // for.
            case NUM_YES_HORIZONTAL:
                vi = TCommonIconResource.NUM_YES_HORIZONTAL;
                break;
            case NUM_YES_VERTICAL:
                vi = TCommonIconResource.NUM_YES_VERTICAL;
                break;
            case NUM_CANCEL_HORIZONTAL:
                vi = TCommonIconResource.NUM_CANCEL_HORIZONTAL;
                break;
            case NUM_CANCEL_VERTICAL:
                vi = TCommonIconResource.NUM_CANCEL_VERTICAL;
                break;
            // Arrow keys for moving the cursor, each mapped to its own arrow image.
            case CURSOR_RIGHT:
                vi = TCommonIconResource.CURSOR_RIGHT;
                break;
            case CURSOR_LEFT:
                vi = TCommonIconResource.CURSOR_LEFT;
                break;
            case CURSOR_UP:
                vi = TCommonIconResource.CURSOR_UP;
                break;
            case CURSOR_DOWN:
                vi = TCommonIconResource.CURSOR_DOWN;
                break;
            // Letter keys, listed in QWERTY row order, with the caps, slash, shift, comma, minus,
            // space and alt keys placed where they fall between the rows.
            case ALPHA_Q:
                vi = TCommonIconResource.ALPHA_Q;
                break;
            case ALPHA_W:
                vi = TCommonIconResource.ALPHA_W;
                break;
            case ALPHA_E:
                vi = TCommonIconResource.ALPHA_E;
                break;
            case ALPHA_R:
                vi = TCommonIconResource.ALPHA_R;
                break;
            case ALPHA_T:
                vi = TCommonIconResource.ALPHA_T;
                break;
            case ALPHA_Y:
                vi = TCommonIconResource.ALPHA_Y;
                break;
            case ALPHA_U:
                vi = TCommonIconResource.ALPHA_U;
                break;
            case ALPHA_I:
                vi = TCommonIconResource.ALPHA_I;
                break;
            case ALPHA_O:
                vi = TCommonIconResource.ALPHA_O;
                break;
            case ALPHA_P:
                vi = TCommonIconResource.ALPHA_P;
                break;
            case ALPHA_CAPS:
                vi = TCommonIconResource.ALPHA_CAPS;
                break;
            case ALPHA_A:
                vi = TCommonIconResource.ALPHA_A;
                break;
            case ALPHA_S:
                vi = TCommonIconResource.ALPHA_S;
                break;
            case ALPHA_D:
                vi = TCommonIconResource.ALPHA_D;
                break;
            case ALPHA_F:
                vi = TCommonIconResource.ALPHA_F;
                break;
            case ALPHA_G:
                vi = TCommonIconResource.ALPHA_G;
                break;
            case ALPHA_H:
                vi = TCommonIconResource.ALPHA_H;
                break;
            case ALPHA_J:
                vi = TCommonIconResource.ALPHA_J;
                break;
            case ALPHA_K:
                vi = TCommonIconResource.ALPHA_K;
                break;
            case ALPHA_L:
                vi = TCommonIconResource.ALPHA_L;
                break;
            case ALPHA_SLASH:
                vi = TCommonIconResource.ALPHA_SLASH;
                break;
            case ALPHA_SHIFT:
                vi = TCommonIconResource.ALPHA_SHIFT;
                break;
            case ALPHA_Z:
                vi = TCommonIconResource.ALPHA_Z;
                break;
            case ALPHA_X:
                vi = TCommonIconResource.ALPHA_X;
                break;
            case ALPHA_C:
                vi = TCommonIconResource.ALPHA_C;
                break;
            case ALPHA_V:
                vi = TCommonIconResource.ALPHA_V;
                break;
            case ALPHA_B:
                vi = TCommonIconResource.ALPHA_B;
                break;
            case ALPHA_N:
                vi = TCommonIconResource.ALPHA_N;
                break;
            case ALPHA_M:
                vi = TCommonIconResource.ALPHA_M;
                break;
            case ALPHA_COMMA:
                vi = TCommonIconResource.ALPHA_COMMA;
                break;
            case ALPHA_MINUS:
                vi = TCommonIconResource.ALPHA_MINUS;
                break;
            case ALPHA_SPACE:
                vi = TCommonIconResource.ALPHA_SPACE;
                break;
            case ALPHA_ALT:
                vi = TCommonIconResource.ALPHA_ALT;
                break;
            // Symbol keys, plus the ALPHA_EXTKBD and ALPHA_NORMALKBD keys that switch between the
            // extended and normal keyboards.
            case ALPHA_AMPERSAND:
                vi = TCommonIconResource.ALPHA_AMPERSAND;
                break;
            case ALPHA_APOSTROPHE:
                vi = TCommonIconResource.ALPHA_APOSTROPHE;
                break;
            case ALPHA_ASTERISK:
                vi = TCommonIconResource.ALPHA_ASTERISK;
                break;
            case ALPHA_AT:
                vi = TCommonIconResource.ALPHA_AT;
                break;
            case ALPHA_BACKSLASH:
                vi = TCommonIconResource.ALPHA_BACKSLASH;
                break;
            case ALPHA_BRACKET1_OPEN:
                vi = TCommonIconResource.ALPHA_BRACKET1_OPEN;
                break;
            case ALPHA_BRACKET1_CLOSE:
                vi = TCommonIconResource.ALPHA_BRACKET1_CLOSE;
                break;
            case ALPHA_BRACKET2_OPEN:
                vi = TCommonIconResource.ALPHA_BRACKET2_OPEN;
                break;
            case ALPHA_BRACKET2_CLOSE:
                vi = TCommonIconResource.ALPHA_BRACKET2_CLOSE;
                break;
            case ALPHA_BRACKET3_OPEN:
                vi = TCommonIconResource.ALPHA_BRACKET3_OPEN;
                break;
            case ALPHA_BRACKET3_CLOSE:
                vi = TCommonIconResource.ALPHA_BRACKET3_CLOSE;
                break;
            case ALPHA_COLON:
                vi = TCommonIconResource.ALPHA_COLON;
                break;
            case ALPHA_DOLLAR:
                vi = TCommonIconResource.ALPHA_DOLLAR;
                break;
            case ALPHA_EQUALS:
                vi = TCommonIconResource.ALPHA_EQUALS;
                break;
            case ALPHA_EXCLAMATION:
                vi = TCommonIconResource.ALPHA_EXCLAMATION;
                break;
            case ALPHA_EXTKBD:
                vi = TCommonIconResource.ALPHA_EXTKBD;
                break;
            case ALPHA_HASH:
                vi = TCommonIconResource.ALPHA_HASH;
                break;
            case ALPHA_NORMALKBD:
                vi = TCommonIconResource.ALPHA_NORMALKBD;
                break;
            case ALPHA_PARENTH_OPEN:
                vi = TCommonIconResource.ALPHA_PARENTH_OPEN;
                break;
            case ALPHA_PARENTH_CLOSE:
                vi = TCommonIconResource.ALPHA_PARENTH_CLOSE;
                break;
            case ALPHA_PERCENT:
                vi = TCommonIconResource.ALPHA_PERCENT;
                break;
            case ALPHA_PERIOD:
                vi = TCommonIconResource.ALPHA_PERIOD;
                break;
            case ALPHA_PLUS:
                vi = TCommonIconResource.ALPHA_PLUS;
                break;
            case ALPHA_QUESTION_MARK:
                vi = TCommonIconResource.ALPHA_QUESTION_MARK;
                break;
            case ALPHA_SEMICOLON:
                vi = TCommonIconResource.ALPHA_SEMICOLON;
                break;
            case ALPHA_TILDE:
                vi = TCommonIconResource.ALPHA_TILDE;
                break;
            case ALPHA_UNDERSCORE:
                vi = TCommonIconResource.ALPHA_UNDERSCORE;
                break;
            case ALPHA_SINGLE_APOSTROPHE:
                vi = TCommonIconResource.ALPHA_SINGLE_APOSTROPHE;
                break;
            case ALPHA_VERTICAL_BAR:
                vi = TCommonIconResource.ALPHA_VERTICAL_BAR;
                break;
            // Any key type without its own case, for example a new enum constant, falls back to
            // the comma icon instead of failing. A missing mapping therefore shows as a wrong
            // picture rather than an exception.
            default:
                vi = TCommonIconResource.NUM_COMMA;
        }

        // Example: for t = ALPHA_Q, size 40 and pressed true, a provider built with
        // alwaysUnPressed true returns ALPHA_Q.getIcon(40, false), while the default provider
        // returns ALPHA_Q.getIcon(40, true). Size is passed through unchanged; this method does no
        // scaling of its own.
        if (alwaysUnPressed)
            // do not allow to change icon image when pressed by the user.
            return vi.getIcon(size, false);
        else
            // allow to change icon image to "pressed" version.
            return vi.getIcon(size, pressed);
	}

    /**
     * Default provider, in which pressed keys get their pressed picture.
     */
    TKeypadIconProvider() {
        // Equivalent to calling the other constructor with false.
        this.alwaysUnPressed = false;
    }

    /**
     * Constructor that can make the provider always return unpressed icons.
     * When enabled, no icon pictures change is allowed when the key is pressed by the user.
     *
     * @param alwaysUnPressed always return unpressed icons.
     */
    TKeypadIconProvider(boolean alwaysUnPressed) {
        // There is no setter, so switching between the two behaviours needs a new provider
        // instance.
        this.alwaysUnPressed = alwaysUnPressed;
    }

}
