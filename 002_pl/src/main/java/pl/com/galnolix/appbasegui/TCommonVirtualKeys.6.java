package pl.com.galnolix.appbasegui;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.keyboard.EKeyboardException;
import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad.KeypadKeyCode;

/**
 * Registry of the shared virtual keys; subclasses fill keyList through initKeyList(), and
 * readMapCfg, saveMapCfg, resetToDefault and getKeyForName all work only on the keys listed there.
 */
public class TCommonVirtualKeys {

    /**
     * Std_Ok is the only key here that is not final, so it can be reassigned; pcPosKey2KeypadKey
     * compares against whatever instance it holds at call time.
     */
    public static IVirtualKey Std_Ok =
            new TVirtualKey("Std_Ok",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ENTER)},
            "Akceptacja, potwierdzenie, wybranie elementu",
            Messages.getInstance().getString("TCommonVirtualKeys.Akceptuj"));
    public static final IVirtualKey Std_Cancel =
            new TVirtualKey("Std_Cancel",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ESCAPE)},
            "Rezygnacja, wyjście, anulacja",
            "Anuluj");
    public static final IVirtualKey Std_CursorUp =
            new TVirtualKey("Std_CursorUp",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_UP)},
            "", "");
    public static final IVirtualKey Std_CursorRight =
            new TVirtualKey("Std_CursorRight",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_RIGHT)},
            "", "");
    public static final IVirtualKey Std_CursorDown =
            new TVirtualKey("Std_CursorDown",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DOWN)},
            "", "");
    public static final IVirtualKey Std_CursorLeft =
            new TVirtualKey("Std_CursorLeft",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_LEFT)},
            "", "");
    public static final IVirtualKey NumC =
            new TVirtualKey("NumC",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_BACK_SPACE)},
            "", "");
    /**
     * Digits accept both the numeric-keypad code and the main-row code, so either key produces the
     * same virtual key.
     */
    public static final IVirtualKey Num0 =
            new TVirtualKey("Num0",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD0),
                new TKeyDefinition(KeyEvent.VK_0)},
            "", "0");
    /**
     * Num00 reuses the NUMPAD0 code with only the second flag set, which in the
     * createKeyDefinition parameter order is Ctrl, so it does not collide with the plain Num0
     * binding.
     */
    public static final IVirtualKey Num00 =
            new TVirtualKey("Num00",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD0, false, true, false)},
            "", "00");
    public static final IVirtualKey Num1 =
            new TVirtualKey("Num1",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD1),
                new TKeyDefinition(KeyEvent.VK_1)},
            "", "1");
    public static final IVirtualKey Num2 =
            new TVirtualKey("Num2",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD2),
                new TKeyDefinition(KeyEvent.VK_2)},
            "", "2");
    public static final IVirtualKey Num3 =
            new TVirtualKey("Num3",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD3),
                new TKeyDefinition(KeyEvent.VK_3)},
            "", "3");
    public static final IVirtualKey Num4 =
            new TVirtualKey("Num4",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD4),
                new TKeyDefinition(KeyEvent.VK_4)},
            "", "4");
    public static final IVirtualKey Num5 =
            new TVirtualKey("Num5",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD5),
                new TKeyDefinition(KeyEvent.VK_5)},
            "", "5");
    public static final IVirtualKey Num6 =
            new TVirtualKey("Num6",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD6),
                new TKeyDefinition(KeyEvent.VK_6)},
            "", "6");
    public static final IVirtualKey Num7 =
            new TVirtualKey("Num7",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD7),
                new TKeyDefinition(KeyEvent.VK_7)},
            "", "7");
    public static final IVirtualKey Num8 =
            new TVirtualKey("Num8",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD8),
                new TKeyDefinition(KeyEvent.VK_8)},
            "", "8");
    public static final IVirtualKey Num9 =
            new TVirtualKey("Num9",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD9),
                new TKeyDefinition(KeyEvent.VK_9)},
            "", "9");
    /**
     * Three physical codes enter the decimal separator. 108 is passed as a raw code beside the
     * named constants, and the label shown is a comma.
     */
    public static final IVirtualKey NumDecimal =
            new TVirtualKey("NumDecimal",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DECIMAL),
                new TKeyDefinition(KeyEvent.VK_PERIOD),
                new TKeyDefinition(108)},
            "", ",");
    public static final IVirtualKey Alf_A =
            new TVirtualKey("Alf_a",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_A)},
            "", "a");
    public static final IVirtualKey Alf_B =
            new TVirtualKey("Alf_b",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_B)},
            "", "b");
    public static final IVirtualKey Alf_C =
            new TVirtualKey("Alf_c",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_C)},
            "", "c");
    public static final IVirtualKey Alf_D =
            new TVirtualKey("Alf_d",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_D)},
            "", "d");
    public static final IVirtualKey Alf_E =
            new TVirtualKey("Alf_e",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_E)},
            "", "e");
    public static final IVirtualKey Alf_F =
            new TVirtualKey("Alf_f",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F)},
            "", "f");
    public static final IVirtualKey Alf_G =
            new TVirtualKey("Alf_g",
            new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_G)},
            "", "g");
    /**
     * With an empty definitions array, this key is not triggered by any physical key until it is
     * mapped in configuration.
     */
    public static final IVirtualKey Btn_SCOServiceButtons =
            new TVirtualKey("Btn_SCOServiceButtons",
            new TKeyDefinition[]{},
            "Klawisze serwisowe", "Klawisze serwisowe");
    /**
     * This list is filled per instance by initKeyList(); only keys added to it can be configured,
     * saved or looked up by name.
     */
    protected ArrayList<IVirtualKey> keyList = new ArrayList<IVirtualKey>();
    private IEventJournal locLog = null;

    public static IVirtualKey createVirtualKey(String keyName,
            IKeyDefinition[] keyDefs, String helpId, String displayLabel) {
        return new TVirtualKey(keyName, keyDefs, helpId, displayLabel);
    }

    protected static IKeyDefinition createKeyDefinition(int keyCode,
            boolean isShiftDown, boolean isCtrlDown, boolean isAltDown) {
        return new TKeyDefinition(keyCode, isShiftDown, isCtrlDown, isAltDown);
    }

    /**
     * The string form must be one that TKeyDefinition can parse; readMapCfg uses the same
     * constructor, so output from toString() in saveMapCfg is expected to read back.
     */
    public static IKeyDefinition createKeyDefinition(String keyDefInfo) throws EKeyboardException {
        return new TKeyDefinition(keyDefInfo);
    }

    /**
     * Each key's configured definitions replace its current ones, and the current definitions
     * serve as the default when the parameter is absent, so an unconfigured key keeps its mapping.
     */
    protected void readMapCfg(ISIngleSectionConfigParams cfg) {
        for (int i = 0; i < keyList.size(); i++) {
            IVirtualKey key = keyList.get(i);
            String[] keyDefInfoList = cfg.readParamAsStringsWithDefault(key.getKeyName(),
                    keyDefinitionToStringTab(key.getKeyDefinitions()));
            IKeyDefinition[] keyDefs = new TKeyDefinition[keyDefInfoList.length];
            for (int j = 0; j < keyDefInfoList.length; j++) {
                // One malformed entry is logged and dropped; the other entries of the same key are
                // still used.
                try {
                    keyDefs[j] = new TKeyDefinition(keyDefInfoList[j]);
                } catch (EKeyboardException e) {
                    // locLog is set only by the constructor; if it was given null, the first
                    // malformed entry throws a NullPointerException here.
                    locLog.logEvent(Level.WARNING,
                            keyDefInfoList[j] + " nie jest poprawną wartością parametru: " + key.getKeyName());
                    keyDefs[j] = null;
                }
            }
            int nValidKeys = 0;
            for (int j = 0; j < keyDefs.length; j++) {
                if (keyDefs[j] != null) {
                    nValidKeys++;
                }
            }
            // Nulls are compacted out so setKeyDefinitions never sees null slots; for example,
            // with entries "a", bad, "b", the three-slot array shrinks to two. If every entry is
            // bad, the key ends up with an empty array and no bindings.
            if (nValidKeys != keyDefs.length) {
                IKeyDefinition[] newKeyDefs = new TKeyDefinition[nValidKeys];
                int k = 0;
                for (int j = 0; j < keyDefs.length; j++) {
                    if (keyDefs[j] != null) {
                        newKeyDefs[k++] = keyDefs[j];
                    }
                }
                keyDefs = newKeyDefs;
            }
            key.setKeyDefinitions(keyDefs);
        }
    }

    /**
     * Each key is written as one string list; a null definitions array is saved as an empty list,
     * so on the next read the key has no bindings rather than its default.
     */
    protected void saveMapCfg(ISIngleSectionConfigParams cfg) {
        for (int i = 0; i < keyList.size(); i++) {
            IVirtualKey key = keyList.get(i);
            String[] keyDefInfoList = null;
            if (key.getKeyDefinitions() != null) {
                keyDefInfoList = new String[key.getKeyDefinitions().length];
                for (int j = 0; j < key.getKeyDefinitions().length; j++) {
                    keyDefInfoList[j] = key.getKeyDefinitions()[j].toString();
                }
            } else {
                keyDefInfoList = new String[0];
            }
            // A failed write is logged and the loop moves on, so a save can be partial and the
            // caller is not told.
            try {
                cfg.writeParamAsStrings(key.getKeyName(), keyDefInfoList);
            } catch (EAppConfigException e) {
                locLog.logEvent(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * Only keys in keyList are restored; static keys that no subclass registered keep whatever
     * definitions they have.
     */
    protected void resetToDefault() {
        for (int i = 0; i < keyList.size(); i++) {
            keyList.get(i).restoreDefault();
        }
    }

    /**
     * The lookup ignores case and returns the first match, or null. Names such as "Alf_a" differ
     * from their field names only in case, so "ALF_A" finds them; a null keyName throws.
     */
    public IVirtualKey getKeyForName(String keyName) {
        for (int i = 0; i < keyList.size(); i++) {
            IVirtualKey key = keyList.get(i);
            if (key.getKeyName().compareToIgnoreCase(keyName) == 0) {
                return key;
            }
        }
        return null;
    }

    /**
     * Matching is by reference identity against these static instances, so a key built through
     * createVirtualKey with the same name never matches and falls through to the exception.
     */
    public static KeypadKeyCode pcPosKey2KeypadKey(IVirtualKey virtKey) throws Exception {
        if (virtKey == Num0) {
            return KeypadKeyCode.ZERO;
        }
        if (virtKey == Num1) {
            return KeypadKeyCode.ONE;
        }
        if (virtKey == Num2) {
            return KeypadKeyCode.TWO;
        }
        if (virtKey == Num3) {
            return KeypadKeyCode.THREE;
        }
        if (virtKey == Num4) {
            return KeypadKeyCode.FOUR;
        }
        if (virtKey == Num5) {
            return KeypadKeyCode.FIVE;
        }
        if (virtKey == Num6) {
            return KeypadKeyCode.SIX;
        }
        if (virtKey == Num7) {
            return KeypadKeyCode.SEVEN;
        }
        if (virtKey == Num8) {
            return KeypadKeyCode.EIGHT;
        }
        if (virtKey == Num9) {
            return KeypadKeyCode.NINE;
        }
        if (virtKey == NumDecimal) {
            return KeypadKeyCode.DECIMALPOINT;
        }
        if (virtKey == NumC) {
            return KeypadKeyCode.CLEAR;
        }
        if (virtKey == Num00) {
            return KeypadKeyCode.DOUBLEZERO;
        }
        if (virtKey == Std_Ok) {
            return KeypadKeyCode.OK;
        }
        if (virtKey == Std_Cancel) {
            return KeypadKeyCode.CANCEL;
        }
        if (virtKey == Alf_A) {
            return KeypadKeyCode.A;
        }
        if (virtKey == Alf_B) {
            return KeypadKeyCode.B;
        }
        if (virtKey == Alf_C) {
            return KeypadKeyCode.C;
        }
        if (virtKey == Alf_D) {
            return KeypadKeyCode.D;
        }
        if (virtKey == Alf_E) {
            return KeypadKeyCode.E;
        }
        if (virtKey == Alf_F) {
            return KeypadKeyCode.F;
        }
        if (virtKey == Alf_G) {
            return KeypadKeyCode.G;
        }
        if (virtKey == Alf_H) {
            return KeypadKeyCode.H;
        }
        if (virtKey == Alf_I) {
            return KeypadKeyCode.I;
        }
        if (virtKey == Alf_J) {
            return KeypadKeyCode.J;
        }
        if (virtKey == Alf_K) {
            return KeypadKeyCode.K;
        }
        if (virtKey == Alf_L) {
            return KeypadKeyCode.L;
        }
        if (virtKey == Alf_M) {
            return KeypadKeyCode.M;
        }
        if (virtKey == Alf_N) {
            return KeypadKeyCode.N;
        }
        if (virtKey == Alf_O) {
            return KeypadKeyCode.O;
        }
        if (virtKey == Alf_P) {
            return KeypadKeyCode.P;
        }
        if (virtKey == Alf_Q) {
            return KeypadKeyCode.Q;
        }
        if (virtKey == Alf_R) {
            return KeypadKeyCode.R;
        }
        if (virtKey == Alf_S) {
            return KeypadKeyCode.S;
        }
        if (virtKey == Alf_T) {
            return KeypadKeyCode.T;
        }
        if (virtKey == Alf_U) {
            return KeypadKeyCode.U;
        }
        if (virtKey == Alf_V) {
            return KeypadKeyCode.V;
        }
        if (virtKey == Alf_W) {
            return KeypadKeyCode.W;
        }
        if (virtKey == Alf_X) {
            return KeypadKeyCode.X;
        }
        if (virtKey == Alf_Y) {
            return KeypadKeyCode.Y;
        }
        if (virtKey == Alf_Z) {
            return KeypadKeyCode.Z;
        }
        if (virtKey == Alf_Space) {
            return KeypadKeyCode.SPACE;
        }
        if (virtKey == Alf_Caps) {
            return KeypadKeyCode.CAPS;
        }
        if (virtKey == Alf_Shift) {
            return KeypadKeyCode.SHIFT;
        }
        if (virtKey == Alf_Alt) {
            return KeypadKeyCode.ALT;
        }
        if (virtKey == Alf_Comma) {
            return KeypadKeyCode.COMMA;
        }
        if (virtKey == Alf_Minus) {
            return KeypadKeyCode.MINUS;
        }
        if (virtKey == Alf_Slash) {
            return KeypadKeyCode.SLASH;
        }
        if (virtKey == Std_CursorDown) {
            return KeypadKeyCode.CURSOR_DOWN;
        }
        if (virtKey == Std_CursorLeft) {
            return KeypadKeyCode.CURSOR_LEFT;
        }
        if (virtKey == Std_CursorRight) {
            return KeypadKeyCode.CURSOR_RIGHT;
        }
        if (virtKey == Std_CursorUp) {
            return KeypadKeyCode.CURSOR_UP;
        }
        if (virtKey == Alf_Ampersand) {
            return KeypadKeyCode.AMPERSAND;
        }
        if (virtKey == Alf_Apostrophe) {
            return KeypadKeyCode.APOSTROPHE;
        }
        if (virtKey == Alf_Asterisk) {
            return KeypadKeyCode.ASTERISK;
        }
        if (virtKey == Alf_At) {
            return KeypadKeyCode.AT;
        }
        if (virtKey == Alf_Backslash) {
            return KeypadKeyCode.BACKSLASH;
        }
        if (virtKey == Alf_Parenth_Open) {
            return KeypadKeyCode.PARENTH_OPEN;
        }
        if (virtKey == Alf_Parenth_Close) {
            return KeypadKeyCode.PARENTH_CLOSE;
        }
        if (virtKey == Alf_Bracket1_Open) {
            return KeypadKeyCode.BRACKET1_OPEN;
        }
        if (virtKey == Alf_Bracket1_Close) {
            return KeypadKeyCode.BRACKET1_CLOSE;
        }
        if (virtKey == Alf_Bracket2_Open) {
            return KeypadKeyCode.BRACKET2_OPEN;
        }
        if (virtKey == Alf_Bracket2_Close) {
            return KeypadKeyCode.BRACKET2_CLOSE;
        }
        if (virtKey == Alf_Bracket3_Open) {
            return KeypadKeyCode.BRACKET3_OPEN;
        }
        if (virtKey == Alf_Bracket3_Close) {
            return KeypadKeyCode.BRACKET3_CLOSE;
        }
        if (virtKey == Alf_Colon) {
            return KeypadKeyCode.COLON;
        }
        if (virtKey == Alf_Dollar) {
            return KeypadKeyCode.DOLLAR;
        }
        if (virtKey == Alf_Equals) {
            return KeypadKeyCode.EQUALS;
        }
        if (virtKey == Alf_Exclamation) {
            return KeypadKeyCode.EXCLAMATION;
        }
        if (virtKey == Alf_Hash) {
            return KeypadKeyCode.HASH;
        }
        if (virtKey == Alf_Percent) {
            return KeypadKeyCode.PERCENT;
        }
        if (virtKey == Alf_Period) {
            return KeypadKeyCode.PERIOD;
        }
        if (virtKey == Alf_Plus) {
            return KeypadKeyCode.PLUS;
        }
        if (virtKey == Alf_Question_Mark) {
            return KeypadKeyCode.QUESTION_MARK;
        }
        if (virtKey == Alf_Semicolon) {
            return KeypadKeyCode.SEMICOLON;
        }
        if (virtKey == Alf_Tilde) {
            return KeypadKeyCode.TILDE;
        }
        if (virtKey == Alf_Underscore) {
            return KeypadKeyCode.UNDERSCORE;
        }
        if (virtKey == Alf_Single_Apostrophe) {
            return KeypadKeyCode.SINGLE_APOSTROPHE;
        }
        if (virtKey == Alf_VerticalBar) {
            return KeypadKeyCode.VERTICAL_BAR;
        }
        // Any key without a keypad counterpart ends here, including Btn_SCOServiceButtons and a
        // null argument.
        throw new Exception("Podany kod VirtualPcPosKey nie mógł być przetłumaczony na kod KeypadKeyCode");
    }

    private static IVirtualKey keypadKey2PcPosKey(KeypadKeyCode keyCode) throws Exception {
        switch (keyCode) {
            case ZERO:
                return Num0;
            case ONE:
                return Num1;
            case TWO:
                return Num2;
            case THREE:
                return Num3;
            case FOUR:
                return Num4;
            case FIVE:
                return Num5;
            case SIX:
                return Num6;
            case SEVEN:
                return Num7;
            case EIGHT:
                return Num8;
            case NINE:
                return Num9;
            case DECIMALPOINT:
                return NumDecimal;
            case CLEAR:
                return NumC;
            case DOUBLEZERO:
                return Num00;
            case OK:
                return Std_Ok;
            case CANCEL:
                return Std_Cancel;
            case A:
                return Alf_A;
            case B:
                return Alf_B;
            case C:
                return Alf_C;
            case D:
                return Alf_D;
            case E:
                return Alf_E;
            case F:
                return Alf_F;
            case G:
                return Alf_G;
            case H:
                return Alf_H;
            case I:
                return Alf_I;
            case J:
                return Alf_J;
            case K:
                return Alf_K;
            case L:
                return Alf_L;
            case M:
                return Alf_M;
            case N:
                return Alf_N;
            case O:
                return Alf_O;
            case P:
                return Alf_P;
            case Q:
                return Alf_Q;
            case R:
                return Alf_R;
            case S:
                return Alf_S;
            case T:
                return Alf_T;
            case U:
                return Alf_U;
            case V:
                return Alf_V;
            case W:
                return Alf_W;
            case X:
                return Alf_X;
            case Y:
                return Alf_Y;
            case Z:
                return Alf_Z;
            case SPACE:
                return Alf_Space;
            case CAPS:
                return Alf_Caps;
            case SHIFT:
                return Alf_Shift;
            case ALT:
                return Alf_Alt;
            case COMMA:
                return Alf_Comma;
            case MINUS:
                return Alf_Minus;
            case SLASH:
                return Alf_Slash;
            case CURSOR_DOWN:
                return Std_CursorDown;
            case CURSOR_LEFT:
                return Std_CursorLeft;
            case CURSOR_RIGHT:
                return Std_CursorRight;
            case CURSOR_UP:
                return Std_CursorUp;
            case AMPERSAND:
                return Alf_Ampersand;
            case APOSTROPHE:
                return Alf_Apostrophe;
            case ASTERISK:
                return Alf_Asterisk;
            case AT:
                return Alf_At;
            case BACKSLASH:
                return Alf_Backslash;
            case PARENTH_OPEN:
                return Alf_Parenth_Open;
            case PARENTH_CLOSE:
                return Alf_Parenth_Close;
            case BRACKET1_OPEN:
                return Alf_Bracket1_Open;
            case BRACKET1_CLOSE:
                return Alf_Bracket1_Close;
            case BRACKET2_OPEN:
                return Alf_Bracket2_Open;
            case BRACKET2_CLOSE:
                return Alf_Bracket2_Close;
            case BRACKET3_OPEN:
                return Alf_Bracket3_Open;
            case BRACKET3_CLOSE:
                return Alf_Bracket3_Close;
            case COLON:
                return Alf_Colon;
            case DOLLAR:
                return Alf_Dollar;
            case EQUALS:
                return Alf_Equals;
            case EXCLAMATION:
                return Alf_Exclamation;
            case HASH:
                return Alf_Hash;
            case PERCENT:
                return Alf_Percent;
            case PERIOD:
                return Alf_Period;
            case PLUS:
                return Alf_Plus;
            case QUESTION_MARK:
                return Alf_Question_Mark;
            case SEMICOLON:
                return Alf_Semicolon;
            case TILDE:
                return Alf_Tilde;
            case UNDERSCORE:
                return Alf_Underscore;
            // EXTKBD and NORMALKBD deliberately map to null rather than throwing, so arrays
            // returned by the public overload may hold null entries that callers must skip.
            case EXTKBD:
                return null;
            case NORMALKBD:
                return null;
            case SINGLE_APOSTROPHE:
                return Alf_Single_Apostrophe;
            case VERTICAL_BAR:
                return Alf_VerticalBar;
            // The default branch is reached only by enum constants not listed above, so a new
            // KeypadKeyCode value throws until a case is added here.
            default:
                throw new Exception("Podany kod KeypadKeyCode nie mógł być przetłumaczony na kod VirtualPcPosKey");
        }
    }

    /**
     * The output has the same length and order as the input, and one untranslatable code makes the
     * whole call throw with no partial result; a null array throws a NullPointerException.
     */
    public static IVirtualKey[] keypadKey2PcPosKey(KeypadKeyCode[] keyCodes) throws Exception {
        IVirtualKey[] virtKeys = new IVirtualKey[keyCodes.length];
        for (int i = 0; i < keyCodes.length; i++) {
            virtKeys[i] = keypadKey2PcPosKey(keyCodes[i]);
        }
        return virtKeys;
    }

    /**
     * initKeyList() is called from the constructor, so an override runs before the subclass's own
     * fields are initialised and must not depend on them.
     */
    protected TCommonVirtualKeys(IEventJournal l) {
        locLog = l;
        initKeyList();
    }

    /**
     * Every element must be non-null, because toString() is called on each one; an empty input
     * gives an empty array.
     */
    private String[] keyDefinitionToStringTab(IKeyDefinition[] keyDefs) {
        String[] keyDefInfoList = new String[keyDefs.length];
        for (int i = 0; i < keyDefs.length; i++) {
            keyDefInfoList[i] = keyDefs[i].toString();
        }
        return keyDefInfoList;
    }
}
