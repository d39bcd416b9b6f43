/*
 * Defines a catalogue of named virtual keys for a point-of-sale GUI. Each public static field
 * pairs a key name with zero or more default keyboard combinations, a description and a caption.
 * Static helpers translate the character and navigation keys to and from the on-screen keypad's
 * KeypadKeyCode, and back again. The key objects are static, so they are shared by the whole
 * process. Each instance built through the protected constructor collects references to most of
 * them into keyList in a fixed order, and readMapCfg, saveMapCfg, resetToDefault and getKeyForName
 * walk that list. Because the list holds the shared objects, loading a configuration through one
 * instance changes the bindings seen through every reference to those fields.
 */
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
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * Modifier flags in every TKeyDefinition below run alt, ctrl, shift, the order in which
 * createKeyDefinition passes its parameters. The code agrees with that reading:
 * Std_FocusCycleRevert, captioned "Shift+TAB", sets only the last flag, and Btn_Crtl_Down,
 * described "crtl+down", sets only the middle one. So TKeyDefinition(KeyEvent.VK_N, false, true,
 * false) in Std_No is Ctrl+N, and (KeyEvent.VK_F3, true, true, false) is Alt+Ctrl+F3. Many fields
 * share a default combination, so code that needs one particular key compares the field itself by
 * reference, as pcPosKey2KeypadKey does.
 */
public class TCommonVirtualKeys {
    //Obsluga list

    public static final IVirtualKey
    Std_AddComment = new TVirtualKey("Std_AdComment", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ADD)
            },
            "Dodanie komentarza", "Komentarz");
    /**
     * Plain Enter is also the default of Pmt_Cash and Barcode_Ok, and one of the three defaults of
     * Std_BreakLockedSession. Std_Ok is translated to KeypadKeyCode.OK and back by the two
     * conversion methods, which match by reference, so this exact object has to stay the one the
     * keypad code resolves to.
     */
    public static final IVirtualKey
    Std_Ok = new TVirtualKey("Std_Ok", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ENTER)
            },
            "Akceptacja, potwierdzenie, wybranie elementu", "Akceptuj");
    //end of Std_Ok
    public static final IVirtualKey
    Std_Cancel = new TVirtualKey("Std_Cancel", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ESCAPE)
            },
            "Rezygnacja, wyjście, anulacja", "Anuluj");
    //end of Std_Cancel
    public static final IVirtualKey
    Std_No = new TVirtualKey("Std_No", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_N, false, true, false)
            },
            "", "NIE");
    //end of Std_No
    public static final IVirtualKey
    Std_AcceptAll = new TVirtualKey("Std_AcceptAll", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F2)
            },
            "Akceptacja wszystkiego (całe okno)", "AKCEPTUJ WSZ.");
    //end of Std_AcceptAll
    public static final IVirtualKey
    Std_CursorUp = new TVirtualKey("Std_CursorUp", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_UP)
            },
            "", "");
    //end of Std_CursorUp
    public static final IVirtualKey
    Std_CursorRight = new TVirtualKey("Std_CursorRight", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_RIGHT)
            },
            "", "");
    //end of Std_CursorRight
    public static final IVirtualKey
    Std_CursorDown = new TVirtualKey("Std_CursorDown", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DOWN)
            },
            "", "");
    //end of Std_CursorDown
    public static final IVirtualKey
    Std_CursorLeft = new TVirtualKey("Std_CursorLeft", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_LEFT)
            },
            "", "");
    //end of Std_CursorLeft
    public static final IVirtualKey
    Std_PgUp = new TVirtualKey("Std_PgUp", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_PAGE_UP)
            },
            "", "");
    //end of Std_PgUp
    public static final IVirtualKey
    Std_PgDown = new TVirtualKey("Std_PgDown", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_PAGE_DOWN)
            },
            "", "");
    //end of Std_Pgdown    
    public static final IVirtualKey
    Std_FocusCycle = new TVirtualKey("Std_FocusCycle", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_TAB)
            },
            "Przełączanie pomiędzy listą towarów i pozycjami paragonu", "TAB");
    //end of Std_FocusCycle
    public static final IVirtualKey
    Std_FocusCycleRevert = new TVirtualKey("Std_FocusCycleRevert", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_TAB, false, false, true)
            },
            "Przełączanie pomiędzy listą towarów i pozycjami paragonu", "Shift+TAB");
    //end of Std_FocusCycleRevert

    public static final IVirtualKey
    Std_FocusNextReceipt = new TVirtualKey("Std_FocusNextReceipt", new IKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_RIGHT, false, false, true)
            },
            "Przejście na zakładkę nastepnego dokumentu", "NAST. PARAGON");
    //end of Std_FocusNextReceipt
    public static final IVirtualKey
    Std_FocusPrevReceipt = new TVirtualKey("Std_FocusPrevReceipt", new IKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_LEFT, false, false, true)
            },
            "Przejście na zakładkę poprzedniego dokumentu", "POPRZ. PARAGON");
    //end of Std_FocusPrevReceipt
    public static final IVirtualKey
    Std_FocusNextTab = new TVirtualKey("Std_FocusNextTab", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DOWN, false, false, true)
            },
            "Przejście na nastepną zakładkę", "NAST. ZAKŁ.");
    //end of Std_FocusNextTab
    public static final IVirtualKey
    Std_FocusPrevTab = new TVirtualKey("Std_FocusPrevTab", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_UP, false, false, true)
            },
            "Przejście na poprzednią zakładkę", "POPRZ. ZAKŁ.");
    //end of Std_FocusPrevTab
    public static final IVirtualKey
    Std_BreakLockedSession = new TVirtualKey("Std_BreakLockedSession", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_SPACE),
                new TKeyDefinition(KeyEvent.VK_ESCAPE),
                new TKeyDefinition(KeyEvent.VK_ENTER)
            },
            "Wywołanie okna logowania z zablokowanej sesji", "LOGOWANIE");
    //end of Std_BreakLockedSession
    public static final IVirtualKey
    Std_NextDay = new TVirtualKey("Std_NextDay", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DOWN, false, false, true)
            },
            "Następny dzień", "NAST. DZIEŃ");
    //end of Std_NextDay
    public static final IVirtualKey
    Std_NextWeek = new TVirtualKey("Std_NextWeek", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DOWN, false, true, false)
            },
            "Następny tydzień", "NAST. TYDZIEŃ");
    //end of Std_NextWeek
    public static final IVirtualKey
    Std_NextMonth = new TVirtualKey("Std_NextMonth", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DOWN, true, false, false)
            },
            "Następny miesiąc", "NAST. MIESIĄC");
    //end of Std_NextMonth
    public static final IVirtualKey
    Std_PrevDay = new TVirtualKey("Std_PrevDay", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_UP, false, false, true)
            },
            "Poprzedni dzień", "POPRZ. DZIEŃ");
    //end of Std_PrevDay
    public static final IVirtualKey
    Std_PrevWeek = new TVirtualKey("Std_PrevWeek", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_UP, false, true, false)
            },
            "Poprzedni tydzień", "POPRZ. TYDZIEŃ");
    //end of Std_PrevWeek
    public static final IVirtualKey
    Std_PrevMonth = new TVirtualKey("Std_PrevMonth", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_UP, true, false, false)
            },
            "Poprzedni miesiąc", "POPRZ. MIESIĄC");
    //end of Std_PrevMonth
    public static final IVirtualKey
    List_Insert = new TVirtualKey("List_Insert", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_INSERT)
            }, "Dodanie nastepnego elementu do listy (np. nowa waluta)", "");
    //end of List_Insert
    public static final IVirtualKey
    List_Delete = new TVirtualKey("List_Delete", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DELETE)
            }, "Usunięcie zaznaczonego elementu z listy", "");
    //end of List_Delete
    public static final IVirtualKey
    List_EditItem = new TVirtualKey("List_EditItem", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ENTER, false, true, false)
            }, "Edycja zaznaczonego elementu listy", "");
    //end of List_EditItem

    //Klawiatura numeryczna
    /**
     * Wirtualny klawisz numeryczny odpowiadający przyciskowi 'C'
     */
    public static final IVirtualKey
    NumC = new TVirtualKey("NumC", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_BACK_SPACE)
            },
            "", "C");
    //end of C

    /**
     * Wirtualny klawisz odpowiadający przyciskowi numerycznemu "0" na klawiaturze
     * alfanumerycznej i numerycznej.
     */
    public static final IVirtualKey
    Num0 = new TVirtualKey("Num0", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD0),
                new TKeyDefinition(KeyEvent.VK_0)
            },
            "", "0");
    //end of Num0

    /**
     * Wirtualny klawisz odpowiadający przyciskowi "00" na klawiaturze numerycznej
     */
    public static final IVirtualKey
    Num00 = new TVirtualKey("Num00", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD0, false, true, false)
            },
            "", "00");
    //end of Num00

    /**
     * Wirtualny klawisz numeryczny "1" (klawiatura alfanumeryczna lub numeryczna)
     */
    public static final IVirtualKey
    Num1 = new TVirtualKey("Num1", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD1),
                new TKeyDefinition(KeyEvent.VK_1)
            },
            "", "1");
    //end of Num1

    /**
     * Wirtualny klawisz numeryczny "2" (klawiatura alfanumeryczna lub numeryczna)
     */
    public static final IVirtualKey
    Num2 = new TVirtualKey("Num2", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD2),
                new TKeyDefinition(KeyEvent.VK_2)
            },
            "", "2");
    //end of Num2

    /**
     * Wirtualny klawisz numeryczny "3" (klawiatura alfanumeryczna lub numeryczna)
     */
    public static final IVirtualKey
    Num3 = new TVirtualKey("Num3", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD3),
                new TKeyDefinition(KeyEvent.VK_3)
            },
            "", "3");
    //end of Num3

    /**
     * Wirtualny klawisz numeryczny "4" (klawiatura alfanumeryczna lub numeryczna)
     */
    public static final IVirtualKey
    Num4 = new TVirtualKey("Num4", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD4),
                new TKeyDefinition(KeyEvent.VK_4)
            },
            "", "4");
    //end of Num4

    /**
     * Wirtualny klawisz numeryczny "5" (klawiatura alfanumeryczna lub numeryczna)
     */
    public static final IVirtualKey
    Num5 = new TVirtualKey("Num5", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD5),
                new TKeyDefinition(KeyEvent.VK_5)
            },
            "", "5");
    //end of Num5

    /**
     * Wirtualny klawisz numeryczny "6" (klawiatura alfanumeryczna lub numeryczna)
     */
    public static final IVirtualKey
    Num6 = new TVirtualKey("Num6", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD6),
                new TKeyDefinition(KeyEvent.VK_6)
            },
            "", "6");
    //end of Num6

    /**
     * Wirtualny klawisz numeryczny "7" (klawiatura alfanumeryczna lub numeryczna)
     */
    public static final IVirtualKey
    Num7 = new TVirtualKey("Num7", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD7),
                new TKeyDefinition(KeyEvent.VK_7)
            },
            "", "7");
    //end of Num7

    /**
     * Wirtualny klawisz numeryczny "8" (klawiatura alfanumeryczna lub numeryczna)
     */
    public static final IVirtualKey
    Num8 = new TVirtualKey("Num8", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD8),
                new TKeyDefinition(KeyEvent.VK_8)
            },
            "", "8");
    //end of Num8

    /**
     * Wirtualny klawisz numeryczny "9" (klawiatura alfanumeryczna lub numeryczna)
     */
    public static final IVirtualKey
    Num9 = new TVirtualKey("Num9", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_NUMPAD9),
                new TKeyDefinition(KeyEvent.VK_9)
            },
            "", "9");
    //end of Num9

    /**
     * Wirtualny klawisz numeryczny "kropka (,)"" (klawiatura numeryczna)
     */
    public static final IVirtualKey
    NumDecimal = new TVirtualKey("NumDecimal", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DECIMAL),
                new TKeyDefinition(KeyEvent.VK_COMMA),
                new TKeyDefinition(KeyEvent.VK_SEPARATER)
            },
            "", ",");
    //end of NumDecimal

    //Klawiatura alfanumeryczna - znaki
    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_A = new TVirtualKey("Alf_A", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_A)
            },
            "", "A");
    //end of A

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_B = new TVirtualKey("Alf_B", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_B)
            },
            "", "B");
    //end of B

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_C = new TVirtualKey("Alf_C", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_C)
            },
            "", "C");
    //end of C

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_D = new TVirtualKey("Alf_D", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_D)
            },
            "", "D");
    //end of D

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_E = new TVirtualKey("Alf_E", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_E)
            },
            "", "E");
    //end of E

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_F = new TVirtualKey("Alf_F", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F)
            },
            "", "F");
    //end of F

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_G = new TVirtualKey("Alf_G", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_G)
            },
            "", "G");
    //end of G

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_H = new TVirtualKey("Alf_H", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_H)
            },
            "", "H");
    //end of H

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_I = new TVirtualKey("Alf_I", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_I)
            },
            "", "I");
    //end of I

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_J = new TVirtualKey("Alf_J", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_J)
            },
            "", "J");
    //end of J

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_K = new TVirtualKey("Alf_K", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_K)
            },
            "", "K");
    //end of K

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_L = new TVirtualKey("Alf_L", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_L)
            },
            "", "L");
    //end of L

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_M = new TVirtualKey("Alf_M", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_M)
            },
            "", "M");
    //end of M

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_N = new TVirtualKey("Alf_N", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_N)
            },
            "", "N");
    //end of N

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_O = new TVirtualKey("Alf_O", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_O)
            },
            "", "O");
    //end of O

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_P = new TVirtualKey("Alf_P", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_P)
            },
            "", "P");
    //end of P

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_Q = new TVirtualKey("Alf_Q", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_Q)
            },
            "", "Q");
    //end of Q

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_R = new TVirtualKey("Alf_R", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_R)
            },
            "", "R");
    //end of R

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_S = new TVirtualKey("Alf_S", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_S)
            },
            "", "S");
    //end of S

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_T = new TVirtualKey("Alf_T", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_T)
            },
            "", "T");
    //end of T

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_U = new TVirtualKey("Alf_U", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_U)
            },
            "", "U");
    //end of U

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_V = new TVirtualKey("Alf_V", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_V)
            },
            "", "V");
    //end of V

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_W = new TVirtualKey("Alf_W", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_W)
            },
            "", "W");
    //end of W

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_X = new TVirtualKey("Alf_X", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_X)
            },
            "", "X");
    //end of X

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_Y = new TVirtualKey("Alf_Y", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_Y)
            },
            "", "Y");
    //end of Y

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_Z = new TVirtualKey("Alf_Z", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_Z)
            },
            "", "Z");
    //end of Z

    /**
     * Wirtualny klawisz alfanumeryczny (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_Space = new TVirtualKey("Alf_Space", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_SPACE)
            },
            "", "Space");
    //end of SPACE

    /**
     * Wirtualny klawisz modyfikatora Caps (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_Caps = new TVirtualKey("Alf_Caps", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_CAPS_LOCK)
            },
            "", "Caps Lock");
    //end of Caps

    /**
     * Wirtualny klawisz modyfikatora Shift (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_Shift = new TVirtualKey("Alf_Shift", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_SHIFT)
            },
            "", "Shift");
    //end of Shift

    /**
     * Wirtualny klawisz modyfikatora Alt (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_Alt = new TVirtualKey("Alf_Alt", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ALT)
            },
            "", "Alt");
    //end of Alt

    /**
     * Wirtualny klawisz "," (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_Comma = new TVirtualKey("Alf_Comma", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_COMMA)
            },
            "", ",");
    //end of Comma

    /**
     * Wirtualny klawisz "-" (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_Minus = new TVirtualKey("Alf_Minus", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_MINUS),
                new TKeyDefinition(KeyEvent.VK_SUBTRACT)
            },
            "", "-");
    //end of Minus

    /**
     * Wirtualny klawisz "/" (klawiatura alfanumeryczna)
     */
    public static final IVirtualKey
    Alf_Slash = new TVirtualKey("Alf_Slash", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_SLASH),
            },
            "", "/");
    //end of Slash

    //Klawisze znaków specjalnych
    public static final IVirtualKey
    Alf_Ampersand = new TVirtualKey("Alf_Ampersand", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_AMPERSAND),
                new TKeyDefinition(KeyEvent.VK_7, false, false, true)
            },
            "", "&");
    //end of Alf_Ampersand
    public static final IVirtualKey
    Alf_Apostrophe = new TVirtualKey("Alf_Apostrophe", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_QUOTEDBL)
            },
            "", "\"");
    //end of Alf_Apostrophe
    public static final IVirtualKey
    Alf_Asterisk = new TVirtualKey("Alf_Asterisk", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ASTERISK),
                new TKeyDefinition(KeyEvent.VK_8, false, false, true)
            },
            "", "*");
    //end of Alf_Asterisk
    public static final IVirtualKey
    Alf_At = new TVirtualKey("Alf_At", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_AT),
                new TKeyDefinition(KeyEvent.VK_2, false, false, true)
            },
            "", "@");
    //end of Alf_At
    public static final IVirtualKey
    Alf_Backslash = new TVirtualKey("Alf_Backslash", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_BACK_SLASH)
            },
            "", "\\");
    //end of Alf_Backslash
    public static final IVirtualKey
    Alf_Parenth_Open = new TVirtualKey("Alf_Parenth_Open", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_LEFT_PARENTHESIS),
                new TKeyDefinition(KeyEvent.VK_9, false, false, true)
            },
            "", "(");
    //end of Alf_Parenth_Open
    public static final IVirtualKey
    Alf_Parenth_Close = new TVirtualKey("Alf_Parenth_CLose", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_RIGHT_PARENTHESIS),
                new TKeyDefinition(KeyEvent.VK_0, false, false, true)
            },
            "", ")");
    //end of Alf_Parenth_Close
    public static final IVirtualKey
    Alf_Bracket1_Open = new TVirtualKey("Alf_Bracket1_Open", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_LESS),
                new TKeyDefinition(KeyEvent.VK_COMMA, false, false, true)
            },
            "", "<");
    //end of Alf_Bracket1_Open
    public static final IVirtualKey
    Alf_Bracket1_Close = new TVirtualKey("Alf_Bracket1_Close", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_GREATER),
                new TKeyDefinition(KeyEvent.VK_PERIOD, false, false, true)
            },
            "", ">");
    //end of Alf_Bracket1_Close
    public static final IVirtualKey
    Alf_Bracket2_Open = new TVirtualKey("Alf_Bracket2_Open", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_OPEN_BRACKET)
            },
            "", "[");
    //end of Alf_Bracket2_Open
    public static final IVirtualKey
    Alf_Bracket2_Close = new TVirtualKey("Alf_Bracket2_Close", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_CLOSE_BRACKET)
            },
            "", "]");
    //end of Alf_Bracket2_Close
    public static final IVirtualKey
    Alf_Bracket3_Open = new TVirtualKey("Alf_Bracket3_Open", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_BRACELEFT),
                new TKeyDefinition(KeyEvent.VK_OPEN_BRACKET, false, false, true)
            },
            "", "{");
    //end of Alf_Bracket3_Open
    public static final IVirtualKey
    Alf_Bracket3_Close = new TVirtualKey("Alf_Bracket3_Close", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_BRACERIGHT),
                new TKeyDefinition(KeyEvent.VK_CLOSE_BRACKET, false, false, true)
            },
            "", "}");
    //end of Alf_Bracket3_CLose
    public static final IVirtualKey
    Alf_Colon = new TVirtualKey("Alf_Colon", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_COLON),
                new TKeyDefinition(KeyEvent.VK_SEMICOLON, false, false, true)
            },
            "", ":");
    //end of Alf_Colon
    public static final IVirtualKey
    Alf_Dollar = new TVirtualKey("Alf_Dollar", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DOLLAR),
                new TKeyDefinition(KeyEvent.VK_4, false, false, true)
            },
            "", "$");
    //end of Alf_Dollar
    public static final IVirtualKey
    Alf_Equals = new TVirtualKey("Alf_Equals", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_EQUALS)
            },
            "", "=");
    //end of Alf_Equals
    public static final IVirtualKey
    Alf_Exclamation = new TVirtualKey("Alf_Exclamation", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_EXCLAMATION_MARK),
                new TKeyDefinition(KeyEvent.VK_1, false, false, true)
            },
            "", "!");
    //end of Alf_Exclamation
    public static final IVirtualKey
    Alf_Hash = new TVirtualKey("Alf_Hash", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_3, false, false, true)
            },
            "", "#");
    //end of Alf_Hash
    public static final IVirtualKey
    Alf_Percent = new TVirtualKey("Alf_Percent", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_5, false, false, true)
            },
            "", "%");
    //end of Alf_Percent
    public static final IVirtualKey
    Alf_Period = new TVirtualKey("Alf_Period", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_PERIOD)
            },
            "", ".");
    //end of Alf_Period
    public static final IVirtualKey
    Alf_Plus = new TVirtualKey("Alf_Plus", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_PLUS),
                new TKeyDefinition(KeyEvent.VK_EQUALS, false, false, true)
            },
            "", "+");
    //end of Alf_Plus
    public static final IVirtualKey
    Alf_Question_Mark = new TVirtualKey("Alf_Question_Mark", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_SLASH, false, false, true)
            },
            "", "?");
    //end of Alf_Question_Mark
    public static final IVirtualKey
    Alf_Semicolon = new TVirtualKey("Alf_Semicolon", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_SEMICOLON)
            },
            "", ";");
    //end of Alf_Semicolon
    public static final IVirtualKey
    Alf_Tilde = new TVirtualKey("Alf_Tilde", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DEAD_TILDE)
            },
            "", "~");
    //end of Alf_Tilde
    public static final IVirtualKey
    Alf_Underscore = new TVirtualKey("Alf_Underscore", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_UNDERSCORE),
                new TKeyDefinition(KeyEvent.VK_MINUS, false, false, true)
            },
            "", "_");
    //end of Alf_Underscore
    public static final IVirtualKey
    Alf_Single_Apostrophe = new TVirtualKey("Alf_Single_Apostrophe", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_QUOTE)
            },
            "", "'");
    //end of Alf_Single_Apostrophe
    public static final IVirtualKey
    Alf_VerticalBar = new TVirtualKey("Alf_VerticalBar", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_BACK_SLASH, false, false, true)
            },
            "", "|");
    //end of Alf_VerticalBar

    //Klawisze przycisków systemowych

    /**
     * Przycisk umożliwiający usunięcie zaznaczonego w liście sprzedaży towaru
     */
    public static final IVirtualKey
    Btn_ItemDeleteSelected = new TVirtualKey("Btn_ItemDeleteSelected", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_HOME)
            },
            "Storno towaru wskazanego na liście", "WYCOFAJ");
    //end of Btn_ItemDeleteSelected

    /**
     * Przycisk inicjujący wprowadzenie ilości
     */
    public static final IVirtualKey
    Btn_ItemQuantity = new TVirtualKey("Btn_ItemQuantity", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_MULTIPLY)
            },
            "Podanie ilości towaru", "ILOŚĆ");
    //end of Btn_ItemQuantity

    /**
     * Przycisk inicjujący wprowadzenie ceny
     */
    public static final IVirtualKey
    Btn_ItemPrice = new TVirtualKey("Btn_ItemPrice", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_SUBTRACT)
            },
            "Podanie ceny towaru", "CENA");
    //end of Btn_ItemPrice

    /**
     * Przycisk inicjujący wprowadzenie wartości towaru
     */
    public static final IVirtualKey
    Btn_ItemValue = new TVirtualKey("Btn_ItemValue", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_SUBTRACT, false, true, false)
            },
            "Podanie wartości towaru", "WARTOŚĆ");
    //end of Btn_ItemValue
    /**
     * Przycisk wywołujący zmianę poziomu cen
     */
    public static final IVirtualKey
    Btn_SetPriceLevel = new TVirtualKey("Btn_SetPriceLevel", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_SUBTRACT, true, false, false)
            },
            "Wybór poziomu cen", "POZIOM CEN");
    //end of Btn_SetPriceLevel

    /**
     * Przycisk dający możliwość wprowadzenia rabatu procentowego na dany
     * towar.
     */
    public static final IVirtualKey
    Btn_ItemDiscountPerc = new TVirtualKey("Btn_ItemDiscountPerc", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DIVIDE, true, false, false)
            },
            "Rabat procentowy na towar", "RABAT %% TOWAR");
    //end of Btn_ItemDiscountPerc

    /**
     * Przycisk dający możliwość wprowadzenia rabatu procentowego na cały
     * paragon.
     */
    public static final IVirtualKey
    Btn_ReceiptDiscountPerc = new TVirtualKey("Btn_ReceiptDiscountPerc", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DIVIDE)
            },
            "Rabat procentowy na cały paragon", "RABAT %% PARAG");
    //end of Btn_ReceiptDiscountPerc

    /**
     * Klawisz "zapłata"
     */
    public static final IVirtualKey
    Btn_ReceiptSave = new TVirtualKey("Btn_ReceiptSave", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ADD)
            },
            "Zapis paragonu", "RAZEM");
    //end of Btn_ReceiptSave
    /**
     * Klawisz "Zapis paragonu tankowania paliw"
     */
    public static final IVirtualKey
    Btn_PetrolExternalReleaseSave = new TVirtualKey("Btn_PetrolExternalReleaseSave", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ADD, true, false, false)
            },
            "Zapis WZ-tki paliw.", "RAZEM");
    //end of Btn_PetrolExternalReleaseSave
    /**
     * Klawisz "Zapis fakturowego paragonu (zewnętrzna WZ-tka)"
     */
    public static final IVirtualKey
    Btn_ReceiptExternalReleaseSave = new TVirtualKey("Btn_ReceiptExternalReleaseSave", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ADD, false, true, false)
            },
            "Zapis WZ-tki parag.", "RAZEM");
    //end of Btn_ReceiptExternalReleaseSave
    /**
     * Klawisz "zapis standardowej (zewnętrznej WZtki)"
     */
    public static final IVirtualKey
    Btn_StandardExternalReleaseSave = new TVirtualKey("Btn_StandardExternalReleaseSave", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ADD, false, false, true)
            },
            "Zapis WZ-tki", "RAZEM");
    //end of Btn_StandardExternalReleaseSave
    /**
     * Klawisz "zapis RW"
     */
    public static final IVirtualKey
    Btn_ReceiptRozchodWewnetrznySave = new TVirtualKey("Btn_ReceiptRozchodWewnetrznySave", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ADD, false, true, true)
            },
            "Zapis RW", "Zapis RW");
    //end of Btn_ReceiptRozchodWewnetrznySave
    /**
     * Przycisk umożliwiający anulowanie bieżącego paragonu
     */
    public static final IVirtualKey
    Btn_ReceiptCancel = new TVirtualKey("Btn_ReceiptCancel", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ESCAPE)
            },
            "Anulowanie całego paragonu", "ANULUJ PARAG.");
    //end of Btn_ReceiptCancel
    /**
     * Przycisk umożliwiający odczyt wagi z wagi przykasowej
     */
    public static final IVirtualKey
    Btn_ReadWeight = new TVirtualKey("Btn_ReadWeight", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F3, true, true, false)
            },
            "Odczyt wagi z wagi przykasowej", "WAGA");
    //end of Btn_ReadWeight

//Przyciski umożliwiające pęsywną komunikację z programami zewnętrznymi
    /**
     * Przycisk umożliwiający odczyt ceny towaru wg kodu kreskowego
     */
    public static final IVirtualKey
    Btn_PriceCheck = new TVirtualKey("Btn_PriceCheck", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F1, true, true, false)
            },
            "Sprawdzenie ceny towaru", "SPRAWDŹ CENĘ");
    //end of Btn_PriceCheck
    /**
     * Przycisk umożliwiający sprawdzenie danych stałego klienta
     */
    public static final IVirtualKey
    Btn_LoyaltyCheck = new TVirtualKey("Btn_LoyaltyCheck", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F4, true, true, false)
            },
            "Sprawdzanie stałego klienta", "SPRAWDŹ KLIENTA");
    //end of Btn_LoyaltyCheck
//end of pasywna komunikacja z programami zewnętrznymi
    /**
     * Przycisk umożliwiający usunięcie z paragonu przedmiotu o wprowadzonym
     * kodzie
     */
    public static final IVirtualKey
    Btn_ItemDeleteByBarcode = new TVirtualKey("Btn_ItemDeleteByBarcode", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_PAGE_UP)
            },
            "Storno towaru o podanym kodzie", "WYCOFAJ KOD");
    //end of Btn_ItemDeleteByBarcode

    /**
     * Przycisk anulowania ostatnio sprzedanego towaru
     */
    public static final IVirtualKey
    Btn_ItemDeleteLast = new TVirtualKey("Btn_ItemDeleteLast", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_INSERT)
            },
            "Storno ostatniego nabitego towaru", "WYCOFAJ OST.");
    //end of Btn_ItemDeleteLast

    /**
     * Otwarcie szuflady kasowej
     */
    public static final IVirtualKey
    Btn_OpenDrawer = new TVirtualKey("Btn_OpenDrawer", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_END)
            },
            "Otwarcie szuflady", "SZUFLADA");
    //end of Btn_OpenDrawer
    /**
     * Wysuniecie papieru
     */
    public static final IVirtualKey
    Btn_PaperFeed = new TVirtualKey("Btn_PaperFeed", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_BACK_SLASH)
            },
            "Wysuw papieru", "WYSUW PAPIERU");
    //end of Btn_PaperFeed
    /**
     * Dodanie stałego klienta
     */
    public static final IVirtualKey
    Btn_AddCustomer = new TVirtualKey("Btn_AddCustomer", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F2, true, true, false)
            },
            "Rejestracja karty stałego klienta", "KARTA RAB.");
    //end of Btn_AddCustomer
    /**
     * Usunięcie stałego klienta
     */
    public static final IVirtualKey
    Btn_RemoveCustomer = new TVirtualKey("Btn_RemoveCustomer", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F3, true, true, false)
            },
            "Usunięcie stałego klienta", "USUNIĘCIE KARTY RAB.");
    //end of Btn_RemoveCustomer
    /**
     * Podanie kodu kuponu
     */
    public static final IVirtualKey
    Btn_SetLoyaltyCouponCode = new TVirtualKey("Btn_SetLoyaltyCouponCode", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F5, true, true, false)
            },
            "Rejestracja kuponu", "KUPON LOJAL.");
    //end of Btn_SetLoyaltyCouponCode
    /**
     * Edycja kuponów
     */
    public static final IVirtualKey
    Btn_SetLoyaltyCouponCodes = new TVirtualKey("Btn_SetLoyaltyCouponCodes", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F6, true, true, false)
            },
            "Edycja kuponów", "KUPONY LOJAL.");
    //end of Btn_SetLoyaltyCouponCodes

    /**
     * Dodatkowy rabat kuponowy
     */
    public static final IVirtualKey
    Btn_SetLoyaltyDiscountCouponCodes = new TVirtualKey("Btn_SetLoyaltyDiscountCouponCodes", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F6, false, true, true)
            },
            "Edycja rabatu kuponowego", "RABAT KUPONOWY");
    //end of Btn_SetLoyaltyDiscountCouponCodes

    /**
     * Wyświetlenie informacji o ostatnim paragonie
     */
    public static final IVirtualKey
    Btn_ShowLastReceipt = new TVirtualKey("Btn_ShowLastReceipt", new IKeyDefinition[]{},
            "Wyświetlenie informacji o ostatnio wprowadzonym paragonie", "POKAŻ OSTATNI PAR.");
    //end of Btn_ShowLastReceipt

    /**
     * Pobranie dowolnej kwoty z karty płatniczej
     */
    public static final IVirtualKey
    Btn_CardSale = new TVirtualKey("Btn_CardSale", new IKeyDefinition[]{},
            "Pobranie dowolnej kwoty z karty płatniczej", "KARTA PL. SPRZED.");
    //end of Btn_CardSale

    /**
     * Zwrot dowolnej kwoty na kartę płatniczą
     */
    public static final IVirtualKey
    Btn_CardRefund = new TVirtualKey("Btn_CardRefund", new IKeyDefinition[]{},
            "Zwrot dowolnej kwoty na kartę płatniczą", "KARTA PL. REFUND.");
    //end of Btn_CardRefund

    /**
     * Zwrot opakowania
     */
    public static final IVirtualKey
    Btn_PackageReturn = new TVirtualKey("Btn_PackageReturn", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F7)
            },
            "Zwrot opakowania (tylko raz)", "ZWROT OPAK.");
    //end of Btn_PackageReturn
    public static final IVirtualKey
    Btn_PackageReturnPerm = new TVirtualKey("Btn_PackageReturnPerm", new IKeyDefinition[]{
            },
            "Zwrot opakowania (na stałe)", "ZWROT OPAK.");
    //end of Btn_PackageReturnPerm

    /**
     * Zapłata za rachunek
     */
    public static final IVirtualKey
    Btn_BillbirdBill = new TVirtualKey("Btn_BillbirdBill", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F7, true, true, false)
            },
            "Zapłata za rachunek (energia, telefon)", "VIA RACHUNEK");
    //end of Btn_BillbirdBill
    /**
     * Zakup doładowań pre-paid
     */
    public static final IVirtualKey
    Btn_BillbirdPrepaid = new TVirtualKey("Btn_BillbirdPrepaid", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F8, true, true, false)
            },
            "Zakup doładowania pre-paid (np. telepin)", "VIA PRE-PAID");
    //end of Btn_BillbirdPrepaid
    /**
     * Usunięcie wszystkich wprowadzonych rachunków
     */
    public static final IVirtualKey
    Btn_BillbirdRemoveAllBills = new TVirtualKey("Btn_BillbirdRemoveAllBills", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F9, true, true, false)
            },
            "Usunięcie wszystkich wprowadzonych rachunków", "ANULUJ RACHUNKI");
    //end of Btn_BillbirdRemoveAllBills
    /**
     * Usunięcie rachunku wprowadzonego dla danego paragonu
     */
    public static final IVirtualKey
    Btn_BillbirdRemoveSelectedBill = new TVirtualKey("Btn_BillbirdRemoveSelectedBill", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F9, false, false, true)
            },
            "Usunięcie zaznaczonego na liście rachunku", "USUŃ RACHUNEK");
    //end of Btn_BillbirdRemoveSelectedBill

    /**
     * Wydruk etykietek
     */
    public static final IVirtualKey
    Btn_PrintLabels = new TVirtualKey("Btn_PrintLabels", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F10, true, true, false)
            },
            "Wydruk etykietek", "ETYKIETKA");
    //end of Btn_PrintLabels
    public static final IVirtualKey
    Btn_PrintLabelsByReceiptItems = new TVirtualKey("Btn_PrintLabelsByReceiptItems", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F10, false, false, true)
            },
            "Wydruk etykietek wg pozycji paragonu", "ETYKIETKA DO PARAGONU");
    //end of Btn_PrintLabelsByReceiptItems
    public static final IVirtualKey
    Btn_PrintLabelsForce = new TVirtualKey("Btn_PrintLabelsForce",
            new TKeyDefinition[]{
            },
            "Wymuś wydruk etykietek", "WYMUŚ ETYK.");
    //end of Btn_PrintLabelsForce

    /**
     * Wydruk etykietek wybranych do inwentaryzacji
     */
    public static final IVirtualKey
    Btn_Inventory = new TVirtualKey("Btn_Inventory", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F11, true, true, false)
            },
            "Inwentaryzacja", "INWENTAR.");
    //end of Btn_Inventory
    public static final IVirtualKey
    Btn_ImportInventory = new TVirtualKey("Btn_ImportInventory", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F12, true, true, false)
            },
            "Import inwentaryzacji na paragon", "IMPORT INWENT.");
    //end of Btn_ImportInventory
    /**
     *Wywołanie drukowanie na ppraktonice kuchennej           
     */
    public static final IVirtualKey
    Btn_KitchenPrinter = new TVirtualKey("Btn_KitchenPrinter", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_K, true, false, false)
            },
            "Drukarka Kuchenna", "DRUKARKA KUCHENNA");
    //end of Btn_KitchenPrinter

    //Przyciski obslugi sejfu
    public static final IVirtualKey
    Safe_open = new TVirtualKey("Safe_open", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_O, false, false, true)
            },
            "Otwarcie sejfu", "OTWARCIE SEJFU");
    //end of Safe_open
    public static final IVirtualKey
    Safe_close = new TVirtualKey("Safe_close", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_Z, false, false, true)
            },
            "Zamknięcie sejfu", "ZAMKNIECIE SEJFU");
    //end of Safe_close
    public static final IVirtualKey
    Safe_payIn = new TVirtualKey("Safe_payIn", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_N, false, false, true)
            },
            "Wpłata do sejfu", "WPLATA DO SEJFU");
    //end of Safe_payIn
    public static final IVirtualKey
    Safe_payOut = new TVirtualKey("Safe_payOut", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_T, false, false, true)
            },
            "Wypłata z sejfu", "WYPLATA Z SEJFU");
    //end of Safe_payOut
    public static final IVirtualKey
    Safe_Acceptation = new TVirtualKey("Safe_acceptation", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_P, false, false, true)
            },
            "Przyjęcie do sejfu", "PRZYJECIE DO SEJFU");
    //end of Safe_acceptation
    public static final IVirtualKey
    Safe_release = new TVirtualKey("Safe_release", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_W, false, false, true)
            },
            "Wydanie z sejfu", "WYDANIE Z SEJFU");
    //end of Safe_release
    public static final IVirtualKey
    Safe_inventory = new TVirtualKey("Safe_inventory", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_R, false, false, true)
            },
            "Rozliczenie sejfu", "ROZLICZENIE SEJFU");
    //end of Safe_inventory
    public static final IVirtualKey
    Safe_CheckOut = new TVirtualKey("Safe_checkOut", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_S, false, false, true)
            },
            "Raport stanu środków sejfu", "RAPORT STANU SRODKOW SEJFU");
    //end of Safe_checkOut
    public static final IVirtualKey
    Safe_History = new TVirtualKey("Safe_history", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_H, false, false, true)
            },
            "Historia operacji sejfu", "HISTORIA SEJFU");
    //end of Safe_history
//end of przyciski obslugi sejfu

    //Specjalne funkcje programu PC-POS
    /**
     * Otwarcie nowej zakładki programu
     */
    public static final IVirtualKey
    Spec_NewReceipt = new TVirtualKey("Spec_NewReceipt", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F1, true, false, false)
            },
            "Otwarcie nowej zakładki z paragonem", "NOWY PARAGON");
    //end of Spec_NewReceipt
    /**
     * Wyjście z programu
     */
    public static final IVirtualKey
    Spec_ExitProgram = new TVirtualKey("Spec_ExitProgram", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_Q, true, false, false)
            },
            "Wyjście z programu PC-POS", "WYŁĄCZ PROG.");
    //end of Spec_ExitProgram
    /**
     * Zablokowanie sesji
     */
    public static final IVirtualKey
    Spec_LockSession = new TVirtualKey("Spec_LockSession", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F2, true, false, false)
            },
            "Blokada stanowiska", "BLOKADA STANOWISKA");
    //end of Spec_LockSession
    /**
     * Zmiana operatora
     */
    public static final IVirtualKey
    Spec_ChangeOperator = new TVirtualKey("Spec_ChangeOperator", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F3, true, false, false)
            },
            "Przelogowanie na innego operatora", "OPERATOR");
    //end of Spec_ChangeOperator
    /**
     * Wpłata gotówki
     */
    public static final IVirtualKey
    Spec_CashIn = new TVirtualKey("Spec_CashIn", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F5, true, false, false)
            },
            "Wpłata gotówki do kasy", "WPŁATA");
    //end of Spec_CashIn
    /**
     * Wypłata gotówki
     */
    public static final IVirtualKey
    Spec_CashOut = new TVirtualKey("Spec_CashOut", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F6, true, false, false)
            },
            "Wypłata gotówki z kasy", "WYPŁATA");
    //end of Spec_CashOut
    /**
     * Otwarcie zmiany
     */
    public static final IVirtualKey
    Spec_ShiftOpen = new TVirtualKey("Spec_ShiftOpen", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F7, true, false, false)
            },
            "Otwarcie zmiany kasjera", "OTWARCIE ZMIANY");
    //end of Spec_ShiftOpen
    /**
     * Zakończenie zmiany
     */
    public static final IVirtualKey
    Spec_ShiftClose = new TVirtualKey("Spec_ShiftClose", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F8, true, false, false)
            },
            "Zakończenie zmiany kasjera (raport kasjera)", "RAPORT KASJERA");
    //end of Spec_ShiftClose
    /**
     * Raport dobowy kasy
     */
    public static final IVirtualKey
    Spec_FiscalDaily = new TVirtualKey("Spec_FiscalDaily", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F9, true, false, false)
            },
            "Raport dobowy fiskalny", "RAPORT DOBOWY");
    //end of Spec_FiscalDaily
    /**
     * Raport okresowy kasy
     */
    public static final IVirtualKey
    Spec_FiscalPeriod = new TVirtualKey("Spec_FiscalPeriod", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F10, true, false, false)
            },
            "Raport fiskalny okresowy", "RAPORT OKRESOWY");
    //end of Spec_FiscalPeriod
    /**
     * Stan kasy drukarki fiskalnej
     */
    public static final IVirtualKey
    Spec_DrawerStatus = new TVirtualKey("Spec_DrawerStatus", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F11, true, false, false)
            },
            "Stan kasy", "STAN KASY");
    //end of Spec_DrawerStatus

    public static final IVirtualKey
    Spec_Reports_AddCashiers = new TVirtualKey("Spec_Reports_AddCashiers", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_D, true, false, false)
            },
            "Dodatkowi kasjerzy",
            "DODATKOWI KASJERZY");

    /**
     * Defaults to Alt+F12 and closes the Alt+F1 to Alt+F12 row used by the Spec_ keys: NewReceipt
     * F1, LockSession F2, ChangeOperator F3, CashIn F5, CashOut F6, ShiftOpen F7, ShiftClose F8,
     * FiscalDaily F9, FiscalPeriod F10, DrawerStatus F11. Alt+F4 in that row belongs to
     * Btn_ReprintShiftReport.
     */
    public static final IVirtualKey
    Spec_ProgramTesting = new TVirtualKey("Spec_ProgramTesting", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F12, true, false, false)
            },
            "Klawisz serwisowy (testowy)", "TEST");

    /**
     * The empty definition array gives this key no default keystroke, so it fires only once a
     * configured binding is loaded by readMapCfg. Until then, keyDefinitionToStringTab turns its
     * definitions into a zero-length default, and saveMapCfg writes a zero-length string array
     * under "Spec_DatabaseReports".
     */
    public static final IVirtualKey
    Spec_DatabaseReports = new TVirtualKey("Spec_DatabaseReports", new IKeyDefinition[]{
            },
            "Raporty z bazy danych", "RAPORTY DB");

    //konce specjalnych funkcji programu PC-POS
    //Klawisze szybkiej sprzedazy
    public static final IVirtualKey
    Shcut_K01 = new TVirtualKey("Shcut_K01", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F1, false, false, true)
            },
            "", "");
    /**
     * Shcut_K01 to Shcut_K12 bind Shift+F1 to Shift+F12 in order, so Shcut_Kn defaults to
     * Shift+Fn; here n is 2, giving Shift+F2.
     */
    public static final IVirtualKey
    Shcut_K02 = new TVirtualKey("Shcut_K02", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F2, false, false, true)
            },
            "", "");
    /**
     * Shift+F3, following the Shcut_Kn to Shift+Fn pattern of the first block.
     */
    public static final IVirtualKey
    Shcut_K03 = new TVirtualKey("Shcut_K03", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F3, false, false, true)
            },
            "", "");
    public static final IVirtualKey
    Shcut_K04 = new TVirtualKey("Shcut_K04", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F4, false, false, true)
            },
            "", "");
    public static final IVirtualKey
    Shcut_K05 = new TVirtualKey("Shcut_K05", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F5, false, false, true)
            },
            "", "");
    public static final IVirtualKey
    Shcut_K06 = new TVirtualKey("Shcut_K06", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F6, false, false, true)
            },
            "", "");
    public static final IVirtualKey
    Shcut_K07 = new TVirtualKey("Shcut_K07", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F7, false, false, true)
            },
            "", "");
    /**
     * Shift+F8. No other field in this catalogue uses this combination by default.
     */
    public static final IVirtualKey
    Shcut_K08 = new TVirtualKey("Shcut_K08", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F8, false, false, true)
            },
            "", "");
    /**
     * Shift+F9. This combination is also the default of another button field declared above, so
     * both share it until reconfigured.
     */
    public static final IVirtualKey
    Shcut_K09 = new TVirtualKey("Shcut_K09", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F9, false, false, true)
            },
            "", "");
    /**
     * Shift+F10 is also the default of Btn_PrintLabelsByReceiptItems, so both keys start on the
     * same combination until one is reconfigured.
     */
    public static final IVirtualKey
    Shcut_K10 = new TVirtualKey("Shcut_K10", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F10, false, false, true)
            },
            "", "");
    public static final IVirtualKey
    Shcut_K11 = new TVirtualKey("Shcut_K11", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F11, false, false, true)
            },
            "", "");
    /**
     * Shift+F12 ends the Shift block. The next field starts the Ctrl+Shift block, so the key
     * number and the F-key number part ways from here on.
     */
    public static final IVirtualKey
    Shcut_K12 = new TVirtualKey("Shcut_K12", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F12, false, false, true)
            },
            "", "");
    /**
     * Shcut_K13 to Shcut_K24 repeat F1 to F12 with both the ctrl and shift flags set, so
     * Shcut_K(12+n) defaults to Ctrl+Shift+Fn. For K13, n is 1, giving Ctrl+Shift+F1.
     */
    public static final IVirtualKey
    Shcut_K13 = new TVirtualKey("Shcut_K13", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F1, false, true, true)
            },
            "", "");
    /**
     * Ctrl+Shift+F2, which is n = 2 in the K(12+n) rule.
     */
    public static final IVirtualKey
    Shcut_K14 = new TVirtualKey("Shcut_K14", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F2, false, true, true)
            },
            "", "");
    public static final IVirtualKey
    Shcut_K15 = new TVirtualKey("Shcut_K15", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F3, false, true, true)
            },
            "", "");
    public static final IVirtualKey
    Shcut_K16 = new TVirtualKey("Shcut_K16", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F4, false, true, true)
            },
            "", "");
    public static final IVirtualKey
    Shcut_K17 = new TVirtualKey("Shcut_K17", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F5, false, true, true)
            },
            "", "");
    /**
     * Ctrl+Shift+F6, the same combination declared for Btn_SetLoyaltyDiscountCouponCodes. That
     * field is not added by initKeyList, so only this one is read, saved and reset through
     * keyList.
     */
    public static final IVirtualKey
    Shcut_K18 = new TVirtualKey("Shcut_K18", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F6, false, true, true)
            },
            "", "");
    public static final IVirtualKey
    Shcut_K19 = new TVirtualKey("Shcut_K19", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F7, false, true, true)
            },
            "", "");
    public static final IVirtualKey
    Shcut_K20 = new TVirtualKey("Shcut_K20", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F8, false, true, true)
            },
            "", "");
    public static final IVirtualKey
    Shcut_K21 = new TVirtualKey("Shcut_K21", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F9, false, true, true)
            },
            "", "");
    public static final IVirtualKey
    Shcut_K22 = new TVirtualKey("Shcut_K22", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F10, false, true, true)
            },
            "", "");
    public static final IVirtualKey
    Shcut_K23 = new TVirtualKey("Shcut_K23", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F11, false, true, true)
            },
            "", "");
    /**
     * Ctrl+Shift+F12 ends the second block: 12 + 12 = 24.
     */
    public static final IVirtualKey
    Shcut_K24 = new TVirtualKey("Shcut_K24", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F12, false, true, true)
            },
            "", "");
    /**
     * Shcut_K25 to Shcut_K36 use Ctrl alone, Shcut_K(24+n) on Ctrl+Fn. Ctrl+F1 here is also the
     * default of Btn_ReceiptTab. Most of this block overlaps the Ctrl+F tab-switching keys
     * declared further down.
     */
    public static final IVirtualKey
    Shcut_K25 = new TVirtualKey("Shcut_K25", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F1, false, true, false)
            },
            "", "");
    /**
     * Ctrl+F2, shared by default with Btn_TabCustomerData.
     */
    public static final IVirtualKey
    Shcut_K26 = new TVirtualKey("Shcut_K26", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F2, false, true, false)
            },
            "", "");
    /**
     * Ctrl+F3, shared by default with Btn_TabItemsList.
     */
    public static final IVirtualKey
    Shcut_K27 = new TVirtualKey("Shcut_K27", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F3, false, true, false)
            },
            "", "");
    /**
     * Ctrl+F4, shared by default with Btn_TabCategoryList.
     */
    public static final IVirtualKey
    Shcut_K28 = new TVirtualKey("Shcut_K28", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F4, false, true, false)
            },
            "", "");
    /**
     * Ctrl+F5, shared by default with Btn_TabSpecialFunctions.
     */
    public static final IVirtualKey
    Shcut_K29 = new TVirtualKey("Shcut_K29", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F5, false, true, false)
            },
            "", "");
    /**
     * Ctrl+F6, shared by default with Btn_TabShcutPanels.
     */
    public static final IVirtualKey
    Shcut_K30 = new TVirtualKey("Shcut_K30", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F6, false, true, false)
            },
            "", "");
    /**
     * Ctrl+F7, shared by default with Btn_TabReceiptButtons.
     */
    public static final IVirtualKey
    Shcut_K31 = new TVirtualKey("Shcut_K31", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F7, false, true, false)
            },
            "", "");
    /**
     * Ctrl+F8, shared by default with Btn_TabBills.
     */
    public static final IVirtualKey
    Shcut_K32 = new TVirtualKey("Shcut_K32", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F8, false, true, false)
            },
            "", "");
    /**
     * Ctrl+F9, shared by default with Btn_TabBarcodeSearching.
     */
    public static final IVirtualKey
    Shcut_K33 = new TVirtualKey("Shcut_K33", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F9, false, true, false)
            },
            "", "");
    /**
     * Ctrl+F10, shared by default with Btn_LastReceiptTab.
     */
    public static final IVirtualKey
    Shcut_K34 = new TVirtualKey("Shcut_K34", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F10, false, true, false)
            },
            "", "");
    /**
     * Ctrl+F11 is the one combination in the Ctrl block that no tab key declares as its default.
     */
    public static final IVirtualKey
    Shcut_K35 = new TVirtualKey("Shcut_K35", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F11, false, true, false)
            },
            "", "");
    /**
     * Ctrl+F12, shared by default with Btn_DefaultTab. This closes the three twelve-key blocks: 36
     * keys on F-key combinations.
     */
    public static final IVirtualKey
    Shcut_K36 = new TVirtualKey("Shcut_K36", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F12, false, true, false)
            },
            "", "");

    /**
     * Shcut_K37 to Shcut_K40 are declared with empty IKeyDefinition arrays. They have no default
     * keystroke and get one only through a binding read by readMapCfg.
     */
    public static final IVirtualKey
    Shcut_K37 = new TVirtualKey("Shcut_K37", new IKeyDefinition[]{
            },
            "", "");

    /**
     * Same as Shcut_K37: no default combination, configurable under the name "Shcut_K38".
     */
    public static final IVirtualKey
    Shcut_K38 = new TVirtualKey("Shcut_K38", new IKeyDefinition[]{
            },
            "", "");

    /**
     * No default combination; configurable under the name "Shcut_K39".
     */
    public static final IVirtualKey
    Shcut_K39 = new TVirtualKey("Shcut_K39", new IKeyDefinition[]{
            },
            "", "");

    /**
     * Last quick-sale key, also without a default combination. All forty are added to keyList
     * without a cast, which is enough because the list's element type is IVirtualKey.
     */
    public static final IVirtualKey
    Shcut_K40 = new TVirtualKey("Shcut_K40", new IKeyDefinition[]{
            },
            "", "");
    //end of klawisze szybkiej sprzedaży

    //Klawisze obsługi paragonu
    /**
     * Wywołanie pomocy
     */
    public static final IVirtualKey
    Rec_ShowHelp = new TVirtualKey("Rec_ShowHelp", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F1)
            },
            "Okienko z pomocą", "POMOC");
    //end of Rec_ShowHelp
//end of klawisze obsługi paragonu


    //Klawisze obsługi zakładek list
    public static final IVirtualKey
    Tab_Sort1 = new TVirtualKey("Tab_Sort1", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_1, false, true, false)
            },
            "", "");
    /**
     * Ctrl+2. Tab_Sort1 to Tab_Sort4 take Ctrl with the digits 1 to 4. The same digits also carry
     * filter keys: Alt+1 to Alt+4 open filter windows and Ctrl+Shift+1 to Ctrl+Shift+4 clear
     * filters.
     */
    public static final IVirtualKey
    Tab_Sort2 = new TVirtualKey("Tab_Sort2", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_2, false, true, false)
            },
            "", "");
    /**
     * Ctrl+3, the third sort key.
     */
    public static final IVirtualKey
    Tab_Sort3 = new TVirtualKey("Tab_Sort3", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_3, false, true, false)
            },
            "", "");
    /**
     * Ctrl+4, the last sort key. Ctrl+5 and higher digits have no Tab_Sort default.
     */
    public static final IVirtualKey
    Tab_Sort4 = new TVirtualKey("Tab_Sort4", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_4, false, true, false)
            },
            "", "");

    /**
     * Alt+W by default, the same combination declared for Btn_WebBrowser and Btn_RePrint_WZ. All
     * three are in keyList and are saved under separate names.
     */
    public static final IVirtualKey
    Tab_InvokeFilterWindow = new TVirtualKey("Tab_InvokeFilterWindow", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_W, true, false, false)
            },
            "Okno Filtra", "Okno Filtra");

    /**
     * All three modifier flags are false, so this is plain F9. Pmt_05 also defaults to plain F9.
     */
    public static final IVirtualKey
    Tab_InvokeFastFilter = new TVirtualKey("Tab_InvokeFastFilter", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F9, false, false, false)
            },
            "Szybki warunek", "Kontekst");

    /**
     * Alt+1. The numbered filter-window keys use the alt flag with the same digits that Tab_SortN
     * uses with Ctrl.
     */
    public static final IVirtualKey
    Tab_InvokeFilterWindow1 = new TVirtualKey("Tab_InvokeFilterWindow1", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_1, true, false, false)
            },
            "Okno Filtra1", "Okno Filtra1");

    /**
     * Alt+2, second filter window.
     */
    public static final IVirtualKey
    Tab_InvokeFilterWindow2 = new TVirtualKey("Tab_InvokeFilterWindow2", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_2, true, false, false)
            },
            "Okno Filtra2", "Okno Filtra2");

    /**
     * Alt+3, third filter window.
     */
    public static final IVirtualKey
    Tab_InvokeFilterWindow3 = new TVirtualKey("Tab_InvokeFilterWindow3", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_3, true, false, false)
            },
            "Okno Filtra3", "Okno Filtra3");

    /**
     * Alt+4, fourth filter window.
     */
    public static final IVirtualKey
    Tab_InvokeFilterWindow4 = new TVirtualKey("Tab_InvokeFilterWindow4", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_4, true, false, false)
            },
            "Okno Filtra4", "Okno Filtra4");

    /**
     * Tab_SetFilter1 to Tab_SetFilter4 have no default keystroke. All four share the description
     * and caption "Dodaj filtr" ("add filter"), so only the key name tells them apart in
     * configuration and in getKeyForName.
     */
    public static final IVirtualKey
    Tab_SetFilter1 = new TVirtualKey("Tab_SetFilter1",
            new IKeyDefinition[]{},
            "Dodaj filtr",
            "Dodaj filtr");

    /**
     * Second add-filter key, with no default binding and the same texts as the other three.
     */
    public static final IVirtualKey
    Tab_SetFilter2 = new TVirtualKey("Tab_SetFilter2",
            new IKeyDefinition[]{},
            "Dodaj filtr",
            "Dodaj filtr");

    /**
     * Third add-filter key, with no default binding.
     */
    public static final IVirtualKey
    Tab_SetFilter3 = new TVirtualKey("Tab_SetFilter3",
            new IKeyDefinition[]{},
            "Dodaj filtr",
            "Dodaj filtr");

    /**
     * Fourth add-filter key, with no default binding.
     */
    public static final IVirtualKey
    Tab_SetFilter4 = new TVirtualKey("Tab_SetFilter4",
            new IKeyDefinition[]{},
            "Dodaj filtr",
            "Dodaj filtr");

    /**
     * Ctrl+Shift+1: the middle and last flags are set. Tab_ClearFilterN takes Ctrl+Shift with
     * digit N, pairing with Alt+N for Tab_InvokeFilterWindowN.
     */
    public static final IVirtualKey
    Tab_ClearFilter1 = new TVirtualKey("Tab_ClearFilter1", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_1, false, true, true)
            },
            "Usuń filtry",
            "Usuń filtry");

    /**
     * Ctrl+Shift+2, clears filter set 2.
     */
    public static final IVirtualKey
    Tab_ClearFilter2 = new TVirtualKey("Tab_ClearFilter2", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_2, false, true, true)
            },
            "Usuń filtry",
            "Usuń filtry");

    /**
     * Ctrl+Shift+3, clears filter set 3.
     */
    public static final IVirtualKey
    Tab_ClearFilter3 = new TVirtualKey("Tab_ClearFilter3", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_3, false, true, true)
            },
            "Usuń filtry",
            "Usuń filtry");

    /**
     * Ctrl+Shift+4, clears filter set 4. All four share the texts "Usuń filtry" ("remove
     * filters").
     */
    public static final IVirtualKey
    Tab_ClearFilter4 = new TVirtualKey("Tab_ClearFilter4", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_4, false, true, true)
            },
            "Usuń filtry",
            "Usuń filtry");
//End of klawisze obsługi zakładek list

    //Klawisze główne punkty płatności

    /**
     * Zapłata gotówką
     */
    public static final IVirtualKey
    Pmt_Cash = new TVirtualKey("Pmt_Cash", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ENTER)
            },
            "Zapłata gotówką", "GOTÓWKA");
    //end of Pmt_Cash
    /**
     * Punkt płatności 1.
     */
    public static final IVirtualKey
    Pmt_01 = new TVirtualKey("Pmt_01", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F5)
            },
            "Zapłata 2 formą płatności", "");
    //end of Pmt_01
    /**
     * Punkt płatności 2.
     */
    public static final IVirtualKey
    Pmt_02 = new TVirtualKey("Pmt_02", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F6)
            },
            "Zapłata 3 formą płatności", "");
    //end of Pmt_02
    /**
     * Punkt płatności 3.
     */
    public static final IVirtualKey
    Pmt_03 = new TVirtualKey("Pmt_03", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F7)
            },
            "Zapłata 4 formą płatności", "");
    //end of Pmt_03
    /**
     * Punkt płatności 4.
     */
    public static final IVirtualKey
    Pmt_04 = new TVirtualKey("Pmt_04", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F8)
            },
            "Zapłata 5 formą płatności", "");
    //end of Pmt_04

    /**
     * Punkt płatności 5.
     */
    public static final IVirtualKey
    Pmt_05 = new TVirtualKey("Pmt_05", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F9)
            },
            "Zapłata 6 formą płatności", "");
    //end of Pmt_05
    /**
     * Punkt płatności 6.
     */
    public static final IVirtualKey
    Pmt_06 = new TVirtualKey("Pmt_06", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F10)
            },
            "Zapłata 7 formą płatności", "");
    //end of Pmt_06
    /**
     * Punkt płatności 7.
     */
    public static final IVirtualKey
    Pmt_07 = new TVirtualKey("Pmt_07", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F11)
            },
            "Zapłata 8 formą płatności", "");
    //end of Pmt_07
    /**
     * Punkt płatności 8.
     */
    public static final IVirtualKey
    Pmt_08 = new TVirtualKey("Pmt_08", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F12)
            },
            "Zapłata 9 formą płatności", "");
    //end of Pmt_08
    /**
     * Punkt płatności 9.
     */
    public static final IVirtualKey
    Pmt_09 = new TVirtualKey("Pmt_09", new IKeyDefinition[]{
            },
            "Zapłata 10 formą płatności", "");
    //end of Pmt_09
    /**
     * Punkt płatności 10.
     */
    public static final IVirtualKey
    Pmt_10 = new TVirtualKey("Pmt_10", new IKeyDefinition[]{
            },
            "Zapłata 11 formą płatności", "");
    //end of Pmt_10
    /**
     * Odczyt karty magnetycznej
     */
    public static final IVirtualKey
    Oth_ScanMagneticCard = new TVirtualKey("Oth_ScanMagneticCard", new IKeyDefinition[]{
            },
            "", "");
    //end of Oth_ScanMagneticCard
    //Mapa klawiszy itp.
    public static final IVirtualKey
    Btn_WebBrowser =
            new TVirtualKey("Btn_WebBrowser",
                    new TKeyDefinition[]{
                        new TKeyDefinition(KeyEvent.VK_W, true, false, false)
                    },
                    "Przeglądarka WWW", "PRZEGLĄDARKA WWW");
    //end of Btn_WebBrowser
    public static final IVirtualKey
    Btn_ExtOperator =
            new TVirtualKey("Btn_ExtOperator",
                    new TKeyDefinition[]{
                        new TKeyDefinition(KeyEvent.VK_X, true, false, false)
                    },
                    "Dodatkowy kasjer", "DODATKOWY KASJER");
    //end of Btn_ExtOperator
    public static final IVirtualKey
    Btn_ReprintShiftReport =
            new TVirtualKey("Btn_ReprintShiftReport",
                    new TKeyDefinition[]{
                        new TKeyDefinition(KeyEvent.VK_F4, true, false, false)
                    },
                    "Wydruk raportu zmiany", "WYDRUK RAPORTU ZMIANY");
    //end of Btn_ReprintShiftReport
    /**
     *	Opcja stworzenia wydruku rachunku
     */
    public static final IVirtualKey
    Btn_PrintReport =
            new TVirtualKey("Btn_PrintReport", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F4, false, false, false)
            },
            "Przejście na zakładkę nr:4", "PRZEJŚCIE NA ZAKŁADKĘ NR:4");
    //end of Btn_PrintReport
    /**
     *	Opcja zatwierdzenia wydruku A4
     */
    public static final IVirtualKey
    Btn_PrintA4 = new TVirtualKey("Btn_PrintA4", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_P, true, false, false)
            }, "Drukuj", "Drukuj");
    //end of Btn_PrintA4
    /**
     *	Klawisz OK dla czytnika kodów kresowych
     *	w liście rodzai towarów.
     */
    public static final IVirtualKey
    Barcode_Ok = new TVirtualKey("Barcode_Ok", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_ENTER)
            }, "", "");
    //end of Barcode_Ok
    //"szybkie skoki" na konkretna zakladke
    public static final IVirtualKey
    Btn_FastJumpToTab1 = new TVirtualKey("Btn_FastJumpToTab1", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F1, true, true, false)
            },
            "Przejście na zakładkę nr:1", "PRZEJŚCIE NA ZAKŁADKĘ NR:1");
    //end of Btn_FastJumpToTab1
    public static final IVirtualKey
    Btn_FastJumpToTab2 = new TVirtualKey("Btn_FastJumpToTab2", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F2, true, true, false)
            },
            "Przejście na zakładkę nr:2", "PRZEJŚCIE NA ZAKŁADKĘ NR:2");
    //end of Btn_FastJumpToTab2
    public static final IVirtualKey
    Btn_FastJumpToTab3 = new TVirtualKey("Btn_FastJumpToTab3", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F3, true, true, false)
            },
            "Przejście na zakładkę nr:3", "PRZEJŚCIE NA ZAKŁADKĘ NR:3");
    //end of Btn_FastJumpToTab3
    public static final IVirtualKey
    Btn_FastJumpToTab4 = new TVirtualKey("Btn_FastJumpToTab4", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F4, true, true, false)
            },
            "Przejście na zakładkę nr:4", "PRZEJŚCIE NA ZAKŁADKĘ NR:4");
    //end of Btn_FastJumpToTab4
    public static final IVirtualKey
    Btn_FastJumpToTab5 = new TVirtualKey("Btn_FastJumpToTab5", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F5, true, true, false)
            },
            "Przejście na zakładkę nr:5", "PRZEJŚCIE NA ZAKŁADKĘ NR:5");
    //end of Btn_FastJumpToTab5
    public static final IVirtualKey
    Btn_FastJumpToTab6 = new TVirtualKey("Btn_FastJumpToTab6", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F6, true, true, false)
            },
            "Przejście na zakładkę nr:6", "PRZEJŚCIE NA ZAKŁADKĘ NR:6");
    //end of Btn_FastJumpToTab6
    public static final IVirtualKey
    Btn_FastJumpToTab7 = new TVirtualKey("Btn_FastJumpToTab7", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F7, true, true, false)
            },
            "Przejście na zakładkę nr:7", "PRZEJŚCIE NA ZAKŁADKĘ NR:7");
    //end of Btn_FastJumpToTab7
    public static final IVirtualKey
    Btn_FastJumpToTab8 = new TVirtualKey("Btn_FastJumpToTab8", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F8, true, true, false)
            },
            "Przejście na zakładkę nr:8", "PRZEJŚCIE NA ZAKŁADKĘ NR:8");
    //end of Btn_FastJumpToTab8
    public static final IVirtualKey
    Btn_FastJumpToTab9 = new TVirtualKey("Btn_FastJumpToTab9", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F9, true, true, false)
            },
            "Przejście na zakładkę nr:9", "PRZEJŚCIE NA ZAKŁADKĘ NR:9");
    //end of Btn_FastJumpToTab9
    public static final IVirtualKey
    Btn_FastJumpToTab10 = new TVirtualKey("Btn_FastJumpToTab10", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F10, true, true, false)
            },
            "Przejście na zakładkę nr:10", "PRZEJŚCIE NA ZAKŁADKĘ NR:10");
    //end of Btn_FastJumpToTab10
    public static final IVirtualKey
    Btn_FastJumpToTab11 = new TVirtualKey("Btn_FastJumpToTab11", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F11, true, true, false)
            },
            "Przejście na zakładkę nr:11", "PRZEJŚCIE NA ZAKŁADKĘ NR:11");
    //end of Btn_FastJumpToTab11

    public static final IVirtualKey
    Btn_LastReceiptTab = new TVirtualKey("Btn_LastReceiptTab", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F10, false, true, false)
            },
            "Przejście na zakładkę z ostatnim paragonem", "PRZEJŚCIE NA ZAKŁADKĘ Z OSTATNIM PARAGONEM");
    //end of Btn_LastReceiptTab
    public static final IVirtualKey
    Btn_ReceiptTab = new TVirtualKey("Btn_ReceiptTab", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F1, false, true, false)
            },
            "Przejście na zakładkę z paragonem", "PRZEJŚCIE NA ZAKŁADKĘ Z PARAGONEM");
    //end of Btn_ReceiptTab
    public static final IVirtualKey
    Btn_TabsShcutButton0 = new TVirtualKey("Btn_TabsShcutButton0", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F1, true, true, false)
            },
            "Przejście na zakładkę z klawiszami szybkiej sprzedaży", "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY");
    //end of Btn_TabsShcutButton0
    public static final IVirtualKey
    Btn_TabsShcutButton1 = new TVirtualKey("Btn_TabsShcutButton1", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F2, true, true, false)
            },
            "Przejście na zakładkę z klawiszami szybkiej sprzedaży", "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY");
    //end of Btn_TabsShcutButton1
    public static final IVirtualKey
    Btn_TabsShcutButton2 = new TVirtualKey("Btn_TabsShcutButton2", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F3, true, true, false)
            },
            "Przejście na zakładkę z klawiszami szybkiej sprzedaży", "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY");
    //end of Btn_TabsShcutButton2
    public static final IVirtualKey
    Btn_TabsShcutButton3 = new TVirtualKey("Btn_TabsShcutButton3", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F4, true, true, false)
            },
            "Przejście na zakładkę z klawiszami szybkiej sprzedaży", "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY");
    //end of Btn_TabsShcutButton3
    public static final IVirtualKey
    Btn_TabsShcutButton4 = new TVirtualKey("Btn_TabsShcutButton4", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F5, true, true, false)
            },
            "Przejście na zakładkę z klawiszami szybkiej sprzedaży", "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY");
    //end of Btn_TabsShcutButton4
    public static final IVirtualKey
    Btn_TabsShcutButton5 = new TVirtualKey("Btn_TabsShcutButton5", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F6, true, true, false)
            },
            "Przejście na zakładkę z klawiszami szybkiej sprzedaży", "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY");
    //end of Btn_TabsShcutButton5
    public static final IVirtualKey
    Btn_TabsShcutButton6 = new TVirtualKey("Btn_TabsShcutButton6", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F7, true, true, false)
            },
            "Przejście na zakładkę z klawiszami szybkiej sprzedaży", "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY");
    //end of Btn_TabsShcutButton6
    public static final IVirtualKey
    Btn_TabsShcutButton7 = new TVirtualKey("Btn_TabsShcutButton7", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F8, true, true, false)
            },
            "Przejście na zakładkę z klawiszami szybkiej sprzedaży", "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY");
    //end of Btn_TabsShcutButton7
    public static final IVirtualKey
    Btn_TabsShcutButton8 = new TVirtualKey("Btn_TabsShcutButton8", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F9, true, true, false)
            },
            "Przejście na zakładkę z klawiszami szybkiej sprzedaży", "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY");
    //end of Btn_TabsShcutButton8
    public static final IVirtualKey
    Btn_TabsShcutButton9 = new TVirtualKey("Btn_TabsShcutButton9", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F10, true, true, false)
            },
            "Przejście na zakładkę z klawiszami szybkiej sprzedaży", "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY");
    //end of Btn_TabsShcutButton9
    public static final IVirtualKey
    Btn_TabShcutPanels = new TVirtualKey("Btn_TabShcutPanels", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F6, false, true, false)
            },
            "Przejście na zakładkę z panelami szybkiej sprzedaży", "PRZEJŚCIE NA ZAKŁADKĘ Z PANELAMI SZYBKIEJ SPRZEDAŻY");
    //end of Btn_TabShcutPanels
    public static final IVirtualKey
    Btn_TabBarcodeSearching = new TVirtualKey("Btn_TabBarcodeSearching", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F9, false, true, false)
            },
            "Przejście na zakładkę z klawiszami numerycznymi", "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI NUMERYCZNYMI");
    //end of Btn_TabBarcodeSearching
    public static final IVirtualKey
    Btn_TabReceiptButtons = new TVirtualKey("Btn_TabReceiptButtons", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F7, false, true, false)
            },
            "Przejście na zakładkę z klawiszami funkcyjnymi", "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI FUNKCYJNYMI");
    //end of Btn_TabReceiptButtons
    public static final IVirtualKey
    Btn_TabBills = new TVirtualKey("Btn_TabBills", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F8, false, true, false)
            },
            "Przejście na zakładkę Moje Rachunki", "PRZEJŚCIE NA ZAKŁADKĘ MOJE RACHUNKI");
    //end of Btn_TabBills
    public static final IVirtualKey
    Btn_TabCustomerData = new TVirtualKey("Btn_TabCustomerData", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F2, false, true, false)
            },
            "Przejście na zakładkę z kodem", "PRZEJŚCIE NA ZAKŁADKĘ Z KODEM");
    //end of Btn_TabCustomerData
    public static final IVirtualKey
    Btn_TabItemsList = new TVirtualKey("Btn_TabItemsList", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F3, false, true, false)
            },
            "Przejście na zakładkę z listą produktów", "PRZEJŚCIE NA ZAKŁADKĘ Z LISTĄ PRODUKTÓW");
    //end of Btn_TabItemsList
    public static final IVirtualKey
    Btn_TabCategoryList = new TVirtualKey("Btn_TabCategoryList", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F4, false, true, false)
            },
            "Przejście na zakładkę z listą produktów wg kategorii",
            "PRZEJŚCIE NA ZAKŁADKĘ Z LISTĄ PRODUKTÓW WG KATEGORII");
    //end of Btn_TabCategoryList
    public static final IVirtualKey
    Btn_TabSpecialFunctions = new TVirtualKey("Btn_TabSpecialFunctions", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F5, false, true, false)
            },
            "Przejście na zakładkę z przyciskami specjalnymi",
            "PRZEJŚCIE NA ZAKŁADKĘ Z PRZYCISKAMI SPECJALNYMI");
    //end of Btn_TabSpecialFunctions

    public static final IVirtualKey
    Btn_DefaultTab = new TVirtualKey("Btn_DefaultTab", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F12, false, true, false)
            },
            "Przejście na zakładkę domyślną",
            "PRZEJŚCIE NA ZAKŁADKĘ DOMYŚLNĄ");
    //end of Btn_DefaultTab

    //Dystrybutory
    public static final IVirtualKey
    Petrol_Dispenser_01 = new TVirtualKey("Petrol_Dispenser_01", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_1, false, false, true)
            }, "Dystrybutor 1", "D1");
    //end of Petrol_Dispenser_01
    public static final IVirtualKey
    Petrol_Dispenser_02 = new TVirtualKey("Petrol_Dispenser_02", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_2, false, false, true)
            }, "Dystrybutor 2", "D2");
    //end of Petrol_Dispenser_02
    public static final IVirtualKey
    Petrol_Dispenser_03 = new TVirtualKey("Petrol_Dispenser_03", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_3, false, false, true)
            }, "Dystrybutor 3", "D3");
    //end of Petrol_Dispenser_03
    public static final IVirtualKey
    Petrol_Dispenser_04 = new TVirtualKey("Petrol_Dispenser_04", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_4, false, false, true)
            }, "Dystrybutor 4", "D4");
    //end of Petrol_Dispenser_04
    public static final IVirtualKey
    Petrol_Dispenser_05 = new TVirtualKey("Petrol_Dispenser_05", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_5, false, false, true)
            }, "Dystrybutor 5", "D5");
    //end of Petrol_Dispenser_05
    public static final IVirtualKey
    Petrol_Dispenser_06 = new TVirtualKey("Petrol_Dispenser_06", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_6, false, false, true)
            }, "Dystrybutor 6", "D6");
    //end of Petrol_Dispenser_06
    public static final IVirtualKey
    Petrol_Dispenser_07 = new TVirtualKey("Petrol_Dispenser_07", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_7, false, false, true)
            }, "Dystrybutor 7", "D7");
    //end of Petrol_Dispenser_07
    public static final IVirtualKey
    Petrol_Dispenser_08 = new TVirtualKey("Petrol_Dispenser_08", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_8, false, false, true)
            }, "Dystrybutor 8", "D8");
    //end of Petrol_Dispenser_08
    public static final IVirtualKey
    Petrol_Dispenser_09 = new TVirtualKey("Petrol_Dispenser_09", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_9, false, false, true)
            }, "Dystrybutor 9", "D9");
    //end of Petrol_Dispenser_09
    public static final IVirtualKey
    Petrol_Dispenser_10 = new TVirtualKey("Petrol_Dispenser_10", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_0, false, false, true)
            }, "Dystrybutor 10", "D10");
    //end of Petrol_Dispenser_10
    public static final IVirtualKey
    Petrol_Dispenser_11 = new TVirtualKey("Petrol_Dispenser_11", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_1, true, false, true)
            }, "Dystrybutor 11", "D11");
    //end of Petrol_Dispenser_11
    public static final IVirtualKey
    Petrol_Dispenser_12 = new TVirtualKey("Petrol_Dispenser_12", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_2, true, false, true)
            }, "Dystrybutor 12", "D12");
    //end of Petrol_Dispenser_12
    public static final IVirtualKey
    Petrol_Dispenser_13 = new TVirtualKey("Petrol_Dispenser_13", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_3, true, false, true)
            }, "Dystrybutor 13", "D13");
    //end of Petrol_Dispenser_13
    public static final IVirtualKey
    Petrol_Dispenser_14 = new TVirtualKey("Petrol_Dispenser_14", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_4, true, false, true)
            }, "Dystrybutor 14", "D14");
    //end of Petrol_Dispenser_14
    public static final IVirtualKey
    Petrol_Dispenser_15 = new TVirtualKey("Petrol_Dispenser_15", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_5, true, false, true)
            }, "Dystrybutor 15", "D15");
    //end of Petrol_Dispenser_15
    public static final IVirtualKey
    Petrol_Dispenser_16 = new TVirtualKey("Petrol_Dispenser_16", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_6, true, false, true)
            }, "Dystrybutor 16", "D16");
    //end of Petrol_Dispenser_16
    public static final IVirtualKey
    Petrol_Dispenser_17 = new TVirtualKey("Petrol_Dispenser_17", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_7, true, false, true)
            }, "Dystrybutor 17", "D17");
    //end of Petrol_Dispenser_17
    public static final IVirtualKey
    Petrol_Dispenser_18 = new TVirtualKey("Petrol_Dispenser_18", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_8, true, false, true)
            }, "Dystrybutor 18", "D18");
    //end of Petrol_Dispenser_18
    public static final IVirtualKey
    Petrol_Dispenser_19 = new TVirtualKey("Petrol_Dispenser_19", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_9, true, false, true)
            }, "Dystrybutor 19", "D19");
    //end of Petrol_Dispenser_19
    public static final IVirtualKey
    Petrol_Dispenser_20 = new TVirtualKey("Petrol_Dispenser_20", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_0, true, false, true)
            }, "Dystrybutor 20", "D20");
    //end of Petrol_Dispenser_20
    public static final IVirtualKey
    Petrol_Dispenser_21 = new TVirtualKey("Petrol_Dispenser_21", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_1, true, true, true)
            }, "Dystrybutor 21", "D21");
    //end of Petrol_Dispenser_21
    public static final IVirtualKey
    Petrol_Dispenser_22 = new TVirtualKey("Petrol_Dispenser_22", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_2, true, true, true)
            }, "Dystrybutor 22", "D22");
    //end of Petrol_Dispenser_22
    public static final IVirtualKey
    Petrol_Dispenser_23 = new TVirtualKey("Petrol_Dispenser_23", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_3, true, true, true)
            }, "Dystrybutor 23", "D23");
    //end of Petrol_Dispenser_23
    public static final IVirtualKey
    Petrol_Dispenser_24 = new TVirtualKey("Petrol_Dispenser_24", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_4, true, true, true)
            }, "Dystrybutor 24", "D24");
    //end of Petrol_Dispenser_24
    public static final IVirtualKey
    Petrol_Dispenser_25 = new TVirtualKey("Petrol_Dispenser_25", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_5, true, true, true)
            }, "Dystrybutor 25", "D25");
    //end of Petrol_Dispenser_25
    public static final IVirtualKey
    Petrol_Dispenser_26 = new TVirtualKey("Petrol_Dispenser_26", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_6, true, true, true)
            }, "Dystrybutor 26", "D26");
    //end of Petrol_Dispenser_26
    public static final IVirtualKey
    Petrol_Dispenser_27 = new TVirtualKey("Petrol_Dispenser_27", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_7, true, true, true)
            }, "Dystrybutor 27", "D27");
    //end of Petrol_Dispenser_27
    public static final IVirtualKey
    Petrol_Dispenser_28 = new TVirtualKey("Petrol_Dispenser_28", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_8, true, true, true)
            }, "Dystrybutor 28", "D28");
    //end of Petrol_Dispenser_28
    public static final IVirtualKey
    Petrol_Dispenser_29 = new TVirtualKey("Petrol_Dispenser_29", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_9, true, true, true)
            }, "Dystrybutor 29", "D29");
    //end of Petrol_Dispenser_29
    public static final IVirtualKey
    Petrol_Dispenser_30 = new TVirtualKey("Petrol_Dispenser_30", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_0, true, true, true)
            }, "Dystrybutor 30", "D30");
    //end of Petrol_Dispenser_30
    public static final IVirtualKey
    Petrol_LockDispenser = new TVirtualKey("Petrol_LockDispenser", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_A, false, false, true)
            }, "Zablokuj dystrybutor", "ZABLOKUJ");
    //end of Petrol_LockDispenser
    public static final IVirtualKey
    Petrol_UnlockDispenser = new TVirtualKey("Petrol_UnlockDispenser", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_B, false, false, true)
            }, "Odblokuj dystrybutor", "ODBLOKUJ");
    //end of Petrol_UnlockDispenser
    public static final IVirtualKey
    Petrol_LockAllDispensers = new TVirtualKey("Petrol_LockAllDispensers", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_C, false, false, true)
            }, "Zablokuj wszystkie dystrybutory", "ZABLOKUJ WSZ.");
    //end of Petrol_LockAllDispensers
    public static final IVirtualKey
    Petrol_UnlockAllDispensers = new TVirtualKey("Petrol_UnlockAllDispensers", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_D, false, false, true)
            }, "Odblokuj wszystkie dystrybutory", "ODBLOKUJ WSZ.");
    //end of Petrol_UnlockAllDispensers
    public static final IVirtualKey
    Petrol_DayNight = new TVirtualKey("Petrol_DayNight", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_E, false, false, true)
            }, "Zmień tryb noc/dzień", "NOC/DZIEŃ");
    //end od Petrol_DayNight
    public static final IVirtualKey
    Petrol_Prices = new TVirtualKey("Petrol_Prices", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_L, false, false, true)
            }, "Zaktualizuj ceny na dystrybutorach", "CENY NA DYSTR.");
    //end od Petrol_Prices
    public static final IVirtualKey
    Petrol_Loyalty_PCFlota = new TVirtualKey("Petrol_Loyalty_PCFlota", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F, false, false, true)
            }, "Płatność kartą PC-Flota", "PC-Flota");
    //end of Petrol_Loyalty_PCFlota
    public static final IVirtualKey
    Petrol_Loyalty_UTA = new TVirtualKey("Petrol_Loyalty_UTA", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_U, false, false, true)
            }, "Płatnośc kartą UTA", "UTA");
    //end of Petrol_UTA
    public static final IVirtualKey
    Petrol_Loyalty_DKV = new TVirtualKey("Petrol_Loyalty_DKV", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_V, false, false, true)
            }, "Płatnośc kartą DKV", "DKV");
    //end of Petrol_DKV
    public static final IVirtualKey
    Petrol_DocumentSS = new TVirtualKey("PetrolDocumentSS", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_S, false, false, true)
            }, "Stan Stacji", "STAN STACJI");

    /**
     * Odznaczenie wszystkiego w oknie
     */
    public static final IVirtualKey
    Std_AcceptNone = new TVirtualKey("Std_AcceptNone", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F3, false, false, false)
            },
            "Odznacz wszystko", "ODZNACZ WSZYSTKO");
    //end of Std_AcceptNone

    public static final IVirtualKey
    Btn_BiletLotniczy = new TVirtualKey("Btn_BiletLotniczy", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_L, false, true, false)
            },
            "Bilet lotniczy", "BILET LOTNICZY");


    /**
     * Alt+Z by default; the description reads "refund against a receipt". The Btn_ReceiptRefund_
     * keys that follow reuse plain navigation and editing keys, so they overlap general list keys.
     */
    public static final IVirtualKey
    Btn_ReceiptRefund = new TVirtualKey("Btn_ReceiptRefund", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_Z, true, false, false)
            },
            "Zwrot do paragonu", "ZWROT DO PARAGONU");

    /**
     * Plain Page Up is also the default of Std_PgUp, Btn_PgUp and Btn_ItemDeleteByBarcode. The
     * explicit four-flag form spells out that no modifier is set.
     */
    public static final IVirtualKey
    Btn_ReceiptRefund_Select_Receipt = new TVirtualKey("Btn_ReceiptRefund_Select_Receipt", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_PAGE_UP, false, false, false)
            },
            "Wybierz paragon", "WYBIERZ PARAGON");

    /**
     * Plain Space is also the default of Alf_Space and one of the three defaults of
     * Std_BreakLockedSession.
     */
    public static final IVirtualKey
    Btn_ReceiptRefund_Select_Item = new TVirtualKey("Btn_ReceiptRefund_Select_Item", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_SPACE, false, false, false)
            },
            "Wybierz towar", "WYBIERZ TOWAR");

    /**
     * Plain Insert is also the default of List_Insert and Btn_ItemDeleteLast.
     */
    public static final IVirtualKey
    Btn_ReceiptRefund_Select_Item_All = new TVirtualKey("Btn_ReceiptRefund_Select_Item_All", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_INSERT, false, false, false)
            },
            "Wybierz wszystko", "WYBIERZ WSZYSTKO");

    /**
     * Plain Delete matches List_Delete. The texts ("Odznacz wszystko", "deselect all") are the
     * same as Std_AcceptNone's, but that key defaults to F3, so the two differ only in name and
     * binding.
     */
    public static final IVirtualKey
    Btn_ReceiptRefund_Unselect_Item_All = new TVirtualKey("Btn_ReceiptRefund_Unselect_Item_All", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_DELETE, false, false, false)
            },
            "Odznacz wszystko", "ODZNACZ WSZYSTKO");

    /**
     * Numpad multiply, with the same description and caption as Btn_ItemQuantity. Only the key
     * name separates the two in configuration and in getKeyForName.
     */
    public static final IVirtualKey
    Btn_ReceiptRefund_Set_Quantity = new TVirtualKey("Btn_ReceiptRefund_Set_Quantity", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_MULTIPLY)
            },
            "Podanie ilości towaru", "ILOŚĆ");

    /**
     * Alt+F by default; the description is "invoice for a receipt".
     */
    public static final IVirtualKey
    Btn_Invoice = new TVirtualKey("Btn_Invoice", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_F, true, false, false)
            },
            "Faktura do paragonu", "FAKTURA DO PARAGONU");
    /**
     * Ctrl+D by default. The caption is the upper-cased key name rather than readable text, unlike
     * most captions above.
     */
    public static final IVirtualKey
    Btn_AddNewRule = new TVirtualKey("Btn_AddNewRule", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_D, false, true, false)
            },
            "Dodaj Warunek", "BTN_ADDNEWRULE");

    /**
     * Ctrl+U by default; the caption is again the upper-cased name.
     */
    public static final IVirtualKey
    Btn_RemoveAllRules = new TVirtualKey("Btn_RemoveAllRules", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_U, false, true, false)
            },
            "Usuń warunki", "BTN_REMOVEALLRULES");

    /**
     * Ctrl+N, the same default as Std_No, so both begin on one combination.
     */
    public static final IVirtualKey
    Btn_OverwriteRules = new TVirtualKey("Btn_OverwriteRules", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_N, false, true, false)
            },
            "Nadpisz warunek", "BTN_OVERWRITERULES");

    /**
     * Alt+K, the same default as Btn_KitchenPrinter.
     */
    public static final IVirtualKey
    Btn_SwitchLoginMode = new TVirtualKey("Btn_SwitchLoginMode", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_K, true, false, false)
            },
            "Zmień tryb logowania", "BTN_SWITCHLOGINMODE");



    /**
     * Built through the static factories instead of the constructors. The result is the same kind
     * of object, because createVirtualKey and createKeyDefinition only call the TVirtualKey and
     * TKeyDefinition constructors. Calling static methods from a static field initializer works
     * here because they read no static fields. Plain Down duplicates Std_CursorDown, but only
     * Std_CursorDown is translated by pcPosKey2KeypadKey, which compares references.
     */
    public static final IVirtualKey
    Btn_Down = createVirtualKey("Btn_Down", new IKeyDefinition[]{
                createKeyDefinition(KeyEvent.VK_DOWN, false, false, false)
            },
            "down", "BTN_DOWN");

    /**
     * Plain Up, the factory-built counterpart of Std_CursorUp. It is a separate object, so keypad
     * translation does not recognise it.
     */
    public static final IVirtualKey
    Btn_Up = createVirtualKey("Btn_Up", new IKeyDefinition[]{
                createKeyDefinition(KeyEvent.VK_UP, false, false, false)
            },
            "up", "BTN_UP");

    /**
     * Plain Left, factory-built like Btn_Down. It has its own entry in keyList, separate from
     * Std_CursorLeft.
     */
    public static final IVirtualKey
    Btn_Left = createVirtualKey("Btn_Left", new IKeyDefinition[]{
                createKeyDefinition(KeyEvent.VK_LEFT, false, false, false)
            },
            "down", "BTN_LEFT");

    /**
     * Plain Right, factory-built. It is configured independently of Std_CursorRight.
     */
    public static final IVirtualKey
    Btn_Right = createVirtualKey("Btn_Right", new IKeyDefinition[]{
                createKeyDefinition(KeyEvent.VK_RIGHT, false, false, false)
            },
            "up", "BTN_RIGHT");

    /**
     * Plain Page Up, the third field with this default after Std_PgUp and Btn_ItemDeleteByBarcode.
     */
    public static final IVirtualKey
    Btn_PgUp = createVirtualKey("Btn_PgUp", new IKeyDefinition[]{
                createKeyDefinition(KeyEvent.VK_PAGE_UP, false, false, false)
            },
            "up", "BTN_PGUP");

    /**
     * Plain Page Down, shared by default with Std_PgDown.
     */
    public static final IVirtualKey
    Btn_PgDown = createVirtualKey("Btn_PgDown", new IKeyDefinition[]{
                createKeyDefinition(KeyEvent.VK_PAGE_DOWN, false, false, false)
            },
            "up", "BTN_PGDOWN");


    /**
     * Alt+E by default, the same as Btn_RePrint_Invoice.
     */
    public static final IVirtualKey
    Btn_Print_Invoice = new TVirtualKey("Btn_Print_Invoice", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_E, true, false, false)
            },
            "Wydruk faktury do paragonu", "WYDRUK FAKTURY DO PARAGONU");

    /**
     * The name string is "Btn_PrintReceiptRefund", without the underscore the field name has. The
     * config parameter and getKeyForName use that spelling. Alt+D is also the default of
     * Spec_Reports_AddCashiers and Btn_RePrint_ReceiptRefund.
     */
    public static final IVirtualKey
    Btn_Print_ReceiptRefund = new TVirtualKey("Btn_PrintReceiptRefund", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_D, true, false, false)
            },
            "Wydruk zwrotu do paragonu", "WYDRUK ZWROTU DO PARAGONU");

    /**
     * Alt+E by default, the same as Btn_Print_Invoice; the description is "reprint of the receipt
     * invoice".
     */
    public static final IVirtualKey
    Btn_RePrint_Invoice = new TVirtualKey("Btn_RePrint_Invoice", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_E, true, false, false)
            },
            "Ponowny wydruk faktury do paragonu", "PONOWNY WYDRUK FAKTURY DO PARAGONU");

    /**
     * Alt+W, the third field with this default after Tab_InvokeFilterWindow and Btn_WebBrowser.
     */
    public static final IVirtualKey
    Btn_RePrint_WZ = new TVirtualKey("Btn_RePrint_WZ", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_W, true, false, false)
            },
            "Ponowny wydruk WZ", "PONOWNY WYDRUK WZ");

    /**
     * Alt+Ctrl+E, the same as Btn_New_RefundInvoice; the description is "reprint of the refund
     * invoice".
     */
    public static final IVirtualKey
    Btn_RePrint_RefundInvoice = new TVirtualKey("Btn_RePrint_RefundInvoice", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_E, true, true, false)
            },
            "Ponowny wydruk faktury do zwrotu", "PONOWNY WYDRUK FAKTURY DO ZWROTU");

    /**
     * Alt+Ctrl+E by default, paired with Btn_RePrint_RefundInvoice.
     */
    public static final IVirtualKey
    Btn_New_RefundInvoice = new TVirtualKey("Btn_New_RefundInvoice", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_E, true, true, false)
            },
            "Faktura do zwrotu", "FAKTURA DO ZWROTU");

    /**
     * The name string is "Btn_RePrintReceiptRefund", without the underscore of the field name, and
     * that string is what configuration and getKeyForName use. Alt+D by default.
     */
    public static final IVirtualKey
    Btn_RePrint_ReceiptRefund = new TVirtualKey("Btn_RePrintReceiptRefund", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_D, true, false, false)
            },
            "Ponowny wydruk zwrotu do paragonu", "PONOWNY WYDRUK ZWROTU DO PARAGONU");

    /**
     * Ctrl+Left, the same default as Btn_Crtl_Left. The two differ only in how they were built and
     * in their names, and each gets its own config entry.
     */
    public static final IVirtualKey
    Std_CursorLeftWithCtrl = new TVirtualKey("Std_CursorLeftWithCtrl", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_LEFT, false, true, false)
            },
            "", "");
    //end of Std_CursorLeftWithCtrl
    public static final IVirtualKey
    Std_CursorRightWithCtrl = new TVirtualKey("Std_CursorRightWithCtrl", new TKeyDefinition[]{
                new TKeyDefinition(KeyEvent.VK_RIGHT, false, true, false)
            },
            "", "");
    //end of Std_CursorRightWithCtrl

    public static final IVirtualKey
    Btn_Crtl_Down = createVirtualKey("Btn_Crtl_Down", new IKeyDefinition[]{
                createKeyDefinition(KeyEvent.VK_DOWN, false, true, false)
            },
            "crtl+down", "");

    /**
     * Ctrl+Up, factory-built. It is one of the four Ctrl+arrow keys in the list-handling part of
     * keyList.
     */
    public static final IVirtualKey
    Btn_Crtl_Up = createVirtualKey("Btn_Crtl_Up", new IKeyDefinition[]{
                createKeyDefinition(KeyEvent.VK_UP, false, true, false)
            },
            "crtl+up", "");

    /**
     * Ctrl+Left, duplicating Std_CursorLeftWithCtrl's default under a different name.
     */
    public static final IVirtualKey
    Btn_Crtl_Left = createVirtualKey("Btn_Crtl_Left", new IKeyDefinition[]{
                createKeyDefinition(KeyEvent.VK_LEFT, false, true, false)
            },
            "crtl+down", "");

    /**
     * Ctrl+Right, duplicating Std_CursorRightWithCtrl's default.
     */
    public static final IVirtualKey
    Btn_Crtl_Right = createVirtualKey("Btn_Crtl_Right", new IKeyDefinition[]{
                createKeyDefinition(KeyEvent.VK_RIGHT, false, true, false)
            },
            "crtl+up", "");

    /**
     * Ctrl+Escape. initKeyList adds it among the receipt buttons rather than beside the other
     * Btn_Crtl_ keys; only iteration order depends on that.
     */
    public static final IVirtualKey
    Btn_Crtl_Escape = createVirtualKey("Btn_Crtl_Escape", new IKeyDefinition[]{
                createKeyDefinition(KeyEvent.VK_ESCAPE, false, true, false)
            },
            "crtl+escape", "");

    /**
     * Alt+M by default; the description is "print item information from the receipt".
     */
    public static final IVirtualKey
    Btn_PrintItemsInfo = createVirtualKey("Btn_PrintItemsInfo", new IKeyDefinition[]{
                createKeyDefinition(KeyEvent.VK_M, true, false, false)
            },
            "Wydrukuj informacje o towarach z paragonu", "DRUK. INFO");

    /**
     * Builds one combination from a java.awt.event.KeyEvent code and the three modifier flags, in
     * the order alt, ctrl, shift that every four-argument TKeyDefinition above follows. It is
     * protected and static, so subclasses and same-package code can create definitions the same
     * way.
     */
    protected static IKeyDefinition createKeyDefinition(int keyCode, boolean alt, boolean ctrl, boolean shift) {
        return new TKeyDefinition(keyCode, alt, ctrl, shift);
    }

    /**
     * Public factory for extra virtual keys. A key created here is a separate object and is not in
     * keyList unless a subclass adds it. It is therefore not read, saved or reset with the
     * catalogue, and keypad translation never matches it.
     */
    public static IVirtualKey createVirtualKey(String name, IKeyDefinition[] definitions, String description, String caption) {
        return new TVirtualKey(name, definitions, description, caption);
    }

    /**
     * Parses a definition from its text form through TKeyDefinition's String constructor, the same
     * parser readMapCfg applies to configured values. Text that constructor rejects raises
     * EKeyboardException. Saved values come from TKeyDefinition.toString, so a save and reload
     * cycle needs toString output that this constructor accepts.
     */
    public static IKeyDefinition createKeyDefinition(String caption) throws EKeyboardException {
        return new TKeyDefinition(caption);
    }


    //Lista klawiszy virtualnych
    protected ArrayList<IVirtualKey> keyList =
            new ArrayList<IVirtualKey>();
    /**
     * Journal given to the constructor. It is used only on failure paths: an unparsable definition
     * in readMapCfg and a write error in saveMapCfg.
     */
    private IEventJournal locLog = null;

    /**
     * Replaces the binding of every key in keyList with the definitions stored in the config
     * section under the key's name. Entries that fail to parse are logged and dropped, not fatal.
     * The keys are the shared static objects, so the new bindings apply to every holder of these
     * fields, not just this instance.
     */
    protected void readMapCfg(ISIngleSectionConfigParams params) {
        // Walks keyList in initKeyList order. Fields that were never added to the list are not
        // read from configuration.
        for (int i = 0; i < keyList.size(); i++) {
            IVirtualKey key = keyList.get(i);
            // The default offered to the section is the key's current definitions turned to
            // strings. Whenever the section falls back to that default, the key keeps the binding
            // it has now, whether that is the declared default or an earlier loaded one.
            String[] definitions = params.readParamAsStringsWithDefault(key.getKeyName(), keyDefinitionToStringTab(key.getKeyDefinitions()));
            // The array's runtime type is TKeyDefinition[], and only TKeyDefinition objects or
            // null are stored in it, so no ArrayStoreException can occur.
            IKeyDefinition[] keyDef = new TKeyDefinition[definitions.length];
            // One parse per configured string. Output positions stay aligned with input positions
            // until the compaction step below.
            for (int ii = 0; ii < definitions.length; ii++) {
                try {
                    keyDef[ii] = new TKeyDefinition(definitions[ii]);
                } catch (EKeyboardException ex) {
                    // Logs the rejected text together with the key name at WARNING. The Polish
                    // message reads "... is not a valid value of parameter ...". Loading continues
                    // with the next string, so one bad entry does not discard the others.
                    locLog.logEvent(Level.WARNING,
                                    definitions[ii] + " nie jest poprawną wartością parametru: "
                                    + key.getKeyName());
                    // A null marks the failed slot so the count and copy below can skip it while
                    // keeping the valid definitions in their configured order.
                    keyDef[ii] = null;
                }
            }
            // Odrzucenie niepoprawnych (pustych) definicji
            int notNullCount = 0;
            // Counts the definitions that parsed. For configured strings {a, bad, c} with "bad"
            // rejected, keyDef is [a, null, c] and the count is 2.
            for(int ii = 0; ii < keyDef.length; ii++)
                if( keyDef[ii] != null )
                    notNullCount++;
            // A new array is built only when something failed. With no failures keyDef is passed
            // on as is, and with the count of 2 above it is copied into a length-2 array.
            if( notNullCount != keyDef.length ) {
                IKeyDefinition[] keyDefNew = new TKeyDefinition[ notNullCount ];
                // The counter is reused as the write index, so valid entries pack to the front in
                // their original order: [a, null, c] becomes [a, c].
                notNullCount = 0;
                for(int ii = 0; ii < keyDef.length; ii++) {
                    if( keyDef[ii] != null ) {
                        keyDefNew[ notNullCount ] = keyDef[ii];
                        notNullCount++;
                    }
                }
                // If every string failed, notNullCount is 0 and the key ends up with a zero-length
                // array, leaving it with no keystroke rather than with its previous one.
                keyDef = keyDefNew;
            }

            // Applies the cleaned list to the shared key object. This is the only step that
            // changes bindings, and it runs once per key even when nothing was configured.
            key.setKeyDefinitions(keyDef);
        }
    }

    /**
     * Writes each listed key's current definitions to the config section under its name string, in
     * TKeyDefinition.toString form, which readMapCfg parses back.
     */
    protected void saveMapCfg(ISIngleSectionConfigParams params) {
        for (int i = 0; i < keyList.size(); i++) {
            IVirtualKey key = keyList.get(i);
            String[] definitions;
            // A key whose getKeyDefinitions returns null is saved as a zero-length string array
            // rather than skipped, so its parameter is still written.
            if (key.getKeyDefinitions() != null) {
                definitions = new String[key.getKeyDefinitions().length];
                // Each definition is turned into text in place. Definition order is kept, so
                // reloading restores the same sequence of combinations.
                for (int ii = 0; ii < key.getKeyDefinitions().length; ii++) {
                    definitions[ii] = key.getKeyDefinitions()[ii].toString();
                }
            } else {
                definitions = new String[0];
            }
            // A failed write for one key is logged at WARNING with the exception, and the loop
            // goes on to the next key. The result can be a partly written section, with no
            // exception reaching the caller.
            try {
                params.writeParamAsStrings(key.getKeyName(), definitions);
            } catch (EAppConfigException ex) {
                locLog.logEvent(Level.WARNING, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Asks each key in keyList to restoreDefault, in list order. Fields that initKeyList does not
     * add are left as they are. Like readMapCfg, this acts on the shared static objects.
     */
    protected void resetToDefault() {
        for (int i = 0; i < keyList.size(); i++) {
            keyList.get(i).restoreDefault();
        }
    }

    /**
     * Looks a key up by its name string, not its field name. The search is a linear scan in
     * keyList order; the first case-insensitive match wins, and null is returned when nothing
     * matches. A null name fails inside compareToIgnoreCase with NullPointerException.
     */
    public IVirtualKey getKeyForName(String name) {
        for (int i = 0; i < keyList.size(); i++) {
            IVirtualKey key = keyList.get(i);
            // compareToIgnoreCase makes "NUM0" and "num0" both find Num0. Only the characters must
            // match, so "Std_AddComment" does not find the key whose name string is
            // "Std_AdComment".
            if (key.getKeyName().compareToIgnoreCase(name) == 0) {
                return key;
            }
        }
        // No listed key has this name. Keys outside keyList, including ones from createVirtualKey,
        // are never found here.
        return null;
    }

    /**
     * Translates a catalogue key into the visual keypad's code by checking references one by one
     * against the digit, Std_Ok and Std_Cancel, letter, modifier, punctuation and cursor fields.
     * Any other key, for example Std_PgUp or a factory-built Btn_Down, ends in a plain Exception.
     * A null argument matches no branch and so also ends in that Exception, not in a
     * NullPointerException.
     */
    public static IVisualKeypad.KeypadKeyCode pcPosKey2KeypadKey(IVirtualKey key) throws Exception {
        // Every field is a distinct object, so at most one branch can match and the order of the
        // checks does not change the result.
        if (key == Num0) {
            return IVisualKeypad.KeypadKeyCode.ZERO;
        }
        if (key == Num1) {
            return IVisualKeypad.KeypadKeyCode.ONE;
        }
        if (key == Num2) {
            return IVisualKeypad.KeypadKeyCode.TWO;
        }
        if (key == Num3) {
            return IVisualKeypad.KeypadKeyCode.THREE;
        }
        if (key == Num4) {
            return IVisualKeypad.KeypadKeyCode.FOUR;
        }
        if (key == Num5) {
            return IVisualKeypad.KeypadKeyCode.FIVE;
        }
        if (key == Num6) {
            return IVisualKeypad.KeypadKeyCode.SIX;
        }
        if (key == Num7) {
            return IVisualKeypad.KeypadKeyCode.SEVEN;
        }
        if (key == Num8) {
            return IVisualKeypad.KeypadKeyCode.EIGHT;
        }
        if (key == Num9) {
            return IVisualKeypad.KeypadKeyCode.NINE;
        }
        // NumDecimal and Alf_Comma map to different codes (DECIMALPOINT and COMMA) although both
        // list VK_COMMA among their defaults. Matching by object keeps them apart where matching
        // by keystroke could not.
        if (key == NumDecimal) {
            return IVisualKeypad.KeypadKeyCode.DECIMALPOINT;
        }
        // NumC maps to CLEAR even though its default keystroke is Backspace; the mapping follows
        // the field, not the key code.
        if (key == NumC) {
            return IVisualKeypad.KeypadKeyCode.CLEAR;
        }
        // Num00, whose default is Ctrl+numpad 0, maps to DOUBLEZERO.
        if (key == Num00) {
            return IVisualKeypad.KeypadKeyCode.DOUBLEZERO;
        }
        // The two dialog keys map to OK and CANCEL. No other keys outside the digit and character
        // groups are translated, apart from the four cursor keys further down.
        if (key == Std_Ok) {
            return IVisualKeypad.KeypadKeyCode.OK;
        }
        if (key == Std_Cancel) {
            return IVisualKeypad.KeypadKeyCode.CANCEL;
        }
        if (key == Alf_A) {
            return IVisualKeypad.KeypadKeyCode.A;
        }
        if (key == Alf_B) {
            return IVisualKeypad.KeypadKeyCode.B;
        }
        if (key == Alf_C) {
            return IVisualKeypad.KeypadKeyCode.C;
        }
        if (key == Alf_D) {
            return IVisualKeypad.KeypadKeyCode.D;
        }
        if (key == Alf_E) {
            return IVisualKeypad.KeypadKeyCode.E;
        }
        if (key == Alf_F) {
            return IVisualKeypad.KeypadKeyCode.F;
        }
        if (key == Alf_G) {
            return IVisualKeypad.KeypadKeyCode.G;
        }
        if (key == Alf_H) {
            return IVisualKeypad.KeypadKeyCode.H;
        }
        if (key == Alf_I) {
            return IVisualKeypad.KeypadKeyCode.I;
        }
        if (key == Alf_J) {
            return IVisualKeypad.KeypadKeyCode.J;
        }
        if (key == Alf_K) {
            return IVisualKeypad.KeypadKeyCode.K;
        }
        if (key == Alf_L) {
            return IVisualKeypad.KeypadKeyCode.L;
        }
        if (key == Alf_M) {
            return IVisualKeypad.KeypadKeyCode.M;
        }
        if (key == Alf_N) {
            return IVisualKeypad.KeypadKeyCode.N;
        }
        if (key == Alf_O) {
            return IVisualKeypad.KeypadKeyCode.O;
        }
        if (key == Alf_P) {
            return IVisualKeypad.KeypadKeyCode.P;
        }
        if (key == Alf_Q) {
            return IVisualKeypad.KeypadKeyCode.Q;
        }
        if (key == Alf_R) {
            return IVisualKeypad.KeypadKeyCode.R;
        }
        if (key == Alf_S) {
            return IVisualKeypad.KeypadKeyCode.S;
        }
        if (key == Alf_T) {
            return IVisualKeypad.KeypadKeyCode.T;
        }
        if (key == Alf_U) {
            return IVisualKeypad.KeypadKeyCode.U;
        }
        if (key == Alf_V) {
            return IVisualKeypad.KeypadKeyCode.V;
        }
        if (key == Alf_W) {
            return IVisualKeypad.KeypadKeyCode.W;
        }
        if (key == Alf_X) {
            return IVisualKeypad.KeypadKeyCode.X;
        }
        if (key == Alf_Y) {
            return IVisualKeypad.KeypadKeyCode.Y;
        }
        if (key == Alf_Z) {
            return IVisualKeypad.KeypadKeyCode.Z;
        }
        if (key == Alf_Space) {
            return IVisualKeypad.KeypadKeyCode.SPACE;
        }
        if (key == Alf_Caps) {
            return IVisualKeypad.KeypadKeyCode.CAPS;
        }
        if (key == Alf_Shift) {
            return IVisualKeypad.KeypadKeyCode.SHIFT;
        }
        if (key == Alf_Alt) {
            return IVisualKeypad.KeypadKeyCode.ALT;
        }
        if (key == Alf_Comma) {
            return IVisualKeypad.KeypadKeyCode.COMMA;
        }
        // Only Alf_Minus maps to MINUS. Btn_ItemPrice, which also defaults to numpad subtract, is
        // not translated.
        if (key == Alf_Minus) {
            return IVisualKeypad.KeypadKeyCode.MINUS;
        }
        if (key == Alf_Slash) {
            return IVisualKeypad.KeypadKeyCode.SLASH;
        }
        // The four Std_Cursor keys are the only navigation keys with keypad codes. Btn_Down,
        // Btn_Up, Btn_Left and Btn_Right share their default keystrokes but are not mapped.
        if (key == Std_CursorDown) {
            return IVisualKeypad.KeypadKeyCode.CURSOR_DOWN;
        }
        if (key == Std_CursorLeft) {
            return IVisualKeypad.KeypadKeyCode.CURSOR_LEFT;
        }
        if (key == Std_CursorRight) {
            return IVisualKeypad.KeypadKeyCode.CURSOR_RIGHT;
        }
        if (key == Std_CursorUp) {
            return IVisualKeypad.KeypadKeyCode.CURSOR_UP;
        }
        if (key == Alf_Ampersand) {
            return IVisualKeypad.KeypadKeyCode.AMPERSAND;
        }
        // Alf_Apostrophe, captioned with a double quote, maps to APOSTROPHE. The single quote is a
        // separate key, Alf_Single_Apostrophe, mapping to SINGLE_APOSTROPHE.
        if (key == Alf_Apostrophe) {
            return IVisualKeypad.KeypadKeyCode.APOSTROPHE;
        }
        if (key == Alf_Asterisk) {
            return IVisualKeypad.KeypadKeyCode.ASTERISK;
        }
        if (key == Alf_At) {
            return IVisualKeypad.KeypadKeyCode.AT;
        }
        if (key == Alf_Backslash) {
            return IVisualKeypad.KeypadKeyCode.BACKSLASH;
        }
        if (key == Alf_Parenth_Open) {
            return IVisualKeypad.KeypadKeyCode.PARENTH_OPEN;
        }
        if (key == Alf_Parenth_Close) {
            return IVisualKeypad.KeypadKeyCode.PARENTH_CLOSE;
        }
        if (key == Alf_Bracket1_Open) {
            return IVisualKeypad.KeypadKeyCode.BRACKET1_OPEN;
        }
        if (key == Alf_Bracket1_Close) {
            return IVisualKeypad.KeypadKeyCode.BRACKET1_CLOSE;
        }
        if (key == Alf_Bracket2_Open) {
            return IVisualKeypad.KeypadKeyCode.BRACKET2_OPEN;
        }
        if (key == Alf_Bracket2_Close) {
            return IVisualKeypad.KeypadKeyCode.BRACKET2_CLOSE;
        }
        if (key == Alf_Bracket3_Open) {
            return IVisualKeypad.KeypadKeyCode.BRACKET3_OPEN;
        }
        if (key == Alf_Bracket3_Close) {
            return IVisualKeypad.KeypadKeyCode.BRACKET3_CLOSE;
        }
        if (key == Alf_Colon) {
            return IVisualKeypad.KeypadKeyCode.COLON;
        }
        if (key == Alf_Dollar) {
            return IVisualKeypad.KeypadKeyCode.DOLLAR;
        }
        if (key == Alf_Equals) {
            return IVisualKeypad.KeypadKeyCode.EQUALS;
        }
        if (key == Alf_Exclamation) {
            return IVisualKeypad.KeypadKeyCode.EXCLAMATION;
        }
        if (key == Alf_Hash) {
            return IVisualKeypad.KeypadKeyCode.HASH;
        }
        if (key == Alf_Percent) {
            return IVisualKeypad.KeypadKeyCode.PERCENT;
        }
        if (key == Alf_Period) {
            return IVisualKeypad.KeypadKeyCode.PERIOD;
        }
        if (key == Alf_Plus) {
            return IVisualKeypad.KeypadKeyCode.PLUS;
        }
        if (key == Alf_Question_Mark) {
            return IVisualKeypad.KeypadKeyCode.QUESTION_MARK;
        }
        if (key == Alf_Semicolon) {
            return IVisualKeypad.KeypadKeyCode.SEMICOLON;
        }
        if (key == Alf_Tilde) {
            return IVisualKeypad.KeypadKeyCode.TILDE;
        }
        if (key == Alf_Underscore) {
            return IVisualKeypad.KeypadKeyCode.UNDERSCORE;
        }
        if (key == Alf_Single_Apostrophe) {
            return IVisualKeypad.KeypadKeyCode.SINGLE_APOSTROPHE;
        }
        if (key == Alf_VerticalBar) {
            // Last reference check. Every field that keypadKey2PcPosKey can return is matched by
            // one of these branches, so the two methods invert each other for those keys.
            return IVisualKeypad.KeypadKeyCode.VERTICAL_BAR;
        }

        // The Polish message reads "the given VirtualPcPosKey code could not be translated into a
        // KeypadKeyCode". Callers must catch the checked Exception.
        throw new Exception("Podany kod VirtualPcPosKey nie mógł być przetłumaczony na kod KeypadKeyCode");
    }

    /**
     * Inverse of pcPosKey2KeypadKey for a single code. It is reached only through the public array
     * overload, and for every mapped code it returns the exact static field that the other method
     * recognises.
     */
    private static IVirtualKey keypadKey2PcPosKey(IVisualKeypad.KeypadKeyCode key) throws Exception {
        // A switch on a null enum value throws NullPointerException before any case is tried, so a
        // null entry in the input array aborts the whole conversion.
        switch (key) {
            // Codes ZERO to NINE map to Num0 to Num9. The keypad's numeric keys become the fields
            // whose defaults accept both the numpad and the main-row digit.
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
            // OK and CANCEL return the same Std_Ok and Std_Cancel instances used across the
            // application, so identity checks elsewhere keep working.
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
            // The cursor codes return the Std_Cursor keys, not the factory-built Btn_ arrows,
            // matching the choice made in pcPosKey2KeypadKey.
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
            // EXTKBD and NORMALKBD have no catalogue key. They yield null rather than an
            // exception, so the array overload returns a null element at that position.
            case EXTKBD:
                return null;
            case NORMALKBD:
                return null;
            // These two cases follow EXTKBD and NORMALKBD in the source, but case order in a
            // switch does not affect which branch is taken.
            case SINGLE_APOSTROPHE:
                return Alf_Single_Apostrophe;
            case VERTICAL_BAR:
                return Alf_VerticalBar;
            // Reached only for enum constants that none of the cases above names. It raises a
            // checked Exception whose Polish text is the reverse of the one in pcPosKey2KeypadKey.
            default:
                throw new Exception(
                        "Podany kod KeypadKeyCode nie mógł być przetłumaczony na kod VirtualPcPosKey"
                );
        }
    }

    /**
     * Converts a whole keypad sequence, keeping position i of the input at position i of the
     * output. Example: [ONE, ZERO, OK] gives [Num1, Num0, Std_Ok]. A null array fails on its
     * length before anything is converted.
     */
    public static IVirtualKey[] keypadKey2PcPosKey(IVisualKeypad.KeypadKeyCode[] keyCodes) throws Exception {
        // The output has exactly the input length, including null slots for EXTKBD or NORMALKBD
        // entries.
        IVirtualKey[] posKeys = new IVirtualKey[keyCodes.length];
        for (int i = 0; i < keyCodes.length; i++) {
            // If any element throws, the exception leaves this method and the partly filled array
            // is discarded; callers get either a full result or nothing.
            posKeys[i] = keypadKey2PcPosKey(keyCodes[i]);
        }
        return posKeys;
    }

    /**
     * Field initializers run before this body, so keyList is a new empty list and locLog is null
     * when it starts. Each instance therefore gets its own list, filled with references to the
     * same shared static keys. The constructor is protected, so instances come from subclasses or
     * code in the same package.
     */
    protected TCommonVirtualKeys(IEventJournal locLog) {
        // The journal is stored before the list is built. initKeyList never logs, but readMapCfg
        // and saveMapCfg dereference locLog on their failure paths.
        this.locLog = locLog;
        // Fills keyList once per construction. Its order fixes the order of the read, save and
        // reset loops and which entry getKeyForName finds first.
        initKeyList();
    }

    /**
     * Turns definitions into their toString text, the same format saveMapCfg writes. readMapCfg
     * uses the result as the fallback value, so an unconfigured key round-trips to what it already
     * has. An empty array gives an empty String[].
     */
    private String[] keyDefinitionToStringTab(IKeyDefinition[] keyDefinitions) {
        String[] definitionStrings = new String[keyDefinitions.length];
        // One string per definition, in the same order, so default and configured lists line up
        // element for element.
        for (int i = 0; i < keyDefinitions.length; i++) {
            definitionStrings[i] = keyDefinitions[i].toString();
        }
        return definitionStrings;
    }

    /**
     * Registers the catalogue keys that take part in configuration. A new field must be added here
     * to be read, saved, reset or found by name. The casts to TVirtualKey always succeed, because
     * every field is built by the TVirtualKey constructor or by createVirtualKey, which returns
     * one; the Shcut_ and Oth_ entries are added without the cast.
     */
    private void initKeyList() {
        //Obsluga list
        keyList.add((TVirtualKey) Std_Ok);
        // List-handling keys come first in the list. This only decides their position in the saved
        // section and in name lookup, not any keyboard priority.
        keyList.add((TVirtualKey) Std_Cancel);
        keyList.add((TVirtualKey) Std_No);
        keyList.add((TVirtualKey) Std_AcceptAll);
        // Std_AcceptNone is declared near the end of the fields but registered here beside
        // Std_AcceptAll; list order is independent of declaration order.
        keyList.add((TVirtualKey) Std_AcceptNone);
        keyList.add((TVirtualKey) Std_CursorUp);
        keyList.add((TVirtualKey) Std_CursorRight);
        keyList.add((TVirtualKey) Std_CursorDown);
        keyList.add((TVirtualKey) Std_CursorLeft);
        // Std_CursorLeftWithCtrl and, further on, Btn_Crtl_Left both default to Ctrl+Left. Both
        // are registered, so both are saved and reloaded under their own names.
        keyList.add((TVirtualKey) Std_CursorLeftWithCtrl);
        keyList.add((TVirtualKey) Std_CursorRightWithCtrl);
        // This key's name string is "Std_AdComment", so that spelling is what appears in
        // configuration and what getKeyForName must be given.
        keyList.add((TVirtualKey) Std_AddComment);
        keyList.add((TVirtualKey) Std_FocusCycleRevert);
        // Std_FocusPrevReceipt is registered here with the list keys, while its partner
        // Std_FocusNextReceipt is registered in the next group.
        keyList.add((TVirtualKey) Std_FocusPrevReceipt);
        // The factory-built arrow and page keys are registered like the constructor-built ones;
        // createVirtualKey returns a TVirtualKey, so the cast holds.
        keyList.add((TVirtualKey) Btn_Down);
        keyList.add((TVirtualKey) Btn_Up);
        keyList.add((TVirtualKey) Btn_Left);
        keyList.add((TVirtualKey) Btn_Right);
        keyList.add((TVirtualKey) Btn_PgUp);
        keyList.add((TVirtualKey) Btn_PgDown);
        // Ctrl+arrow keys. Their fifth sibling, Btn_Crtl_Escape, is registered later among the
        // receipt buttons.
        keyList.add((TVirtualKey) Btn_Crtl_Down);
        keyList.add((TVirtualKey) Btn_Crtl_Up);
        keyList.add((TVirtualKey) Btn_Crtl_Left);
        keyList.add((TVirtualKey) Btn_Crtl_Right);
        //end of obsluga list

        keyList.add((TVirtualKey) Std_PgUp);
        keyList.add((TVirtualKey) Std_PgDown);
        keyList.add((TVirtualKey) Std_FocusCycle);
        keyList.add((TVirtualKey) Std_FocusNextReceipt);
        keyList.add((TVirtualKey) Std_FocusNextTab);
        keyList.add((TVirtualKey) Std_FocusPrevTab);
        // Std_BreakLockedSession is saved as three strings (Space, Escape and Enter) unless
        // configuration has changed it.
        keyList.add((TVirtualKey) Std_BreakLockedSession);
        // The date-stepping keys share defaults with tab keys: Std_NextDay uses Shift+Down like
        // Std_FocusNextTab, and Std_PrevDay uses Shift+Up like Std_FocusPrevTab.
        keyList.add((TVirtualKey) Std_NextDay);
        keyList.add((TVirtualKey) Std_NextWeek);
        keyList.add((TVirtualKey) Std_NextMonth);
        keyList.add((TVirtualKey) Std_PrevDay);
        keyList.add((TVirtualKey) Std_PrevWeek);
        keyList.add((TVirtualKey) Std_PrevMonth);
        keyList.add((TVirtualKey) List_Insert);
        keyList.add((TVirtualKey) List_Delete);
        keyList.add((TVirtualKey) List_EditItem);
        //Klawisze numeryczne
        keyList.add((TVirtualKey) NumC);
        // Num0 to Num9 each default to two definitions, the numpad and the main-row digit, so each
        // is saved as two strings.
        keyList.add((TVirtualKey) Num0);
        keyList.add((TVirtualKey) Num00);
        keyList.add((TVirtualKey) Num1);
        keyList.add((TVirtualKey) Num2);
        keyList.add((TVirtualKey) Num3);
        keyList.add((TVirtualKey) Num4);
        keyList.add((TVirtualKey) Num5);
        keyList.add((TVirtualKey) Num6);
        keyList.add((TVirtualKey) Num7);
        keyList.add((TVirtualKey) Num8);
        keyList.add((TVirtualKey) Num9);
        // NumDecimal carries three default definitions (decimal, comma and separator), more than
        // any other numeric key.
        keyList.add((TVirtualKey) NumDecimal);
        //end of klawisze numeryczne
        //Klawiatura alfanumeryczna
        keyList.add((TVirtualKey) Alf_A);
        keyList.add((TVirtualKey) Alf_B);
        keyList.add((TVirtualKey) Alf_C);
        keyList.add((TVirtualKey) Alf_D);
        keyList.add((TVirtualKey) Alf_E);
        keyList.add((TVirtualKey) Alf_F);
        keyList.add((TVirtualKey) Alf_G);
        keyList.add((TVirtualKey) Alf_H);
        keyList.add((TVirtualKey) Alf_I);
        keyList.add((TVirtualKey) Alf_J);
        keyList.add((TVirtualKey) Alf_K);
        keyList.add((TVirtualKey) Alf_L);
        keyList.add((TVirtualKey) Alf_M);
        keyList.add((TVirtualKey) Alf_N);
        keyList.add((TVirtualKey) Alf_O);
        keyList.add((TVirtualKey) Alf_P);
        keyList.add((TVirtualKey) Alf_Q);
        keyList.add((TVirtualKey) Alf_R);
        keyList.add((TVirtualKey) Alf_S);
        keyList.add((TVirtualKey) Alf_T);
        keyList.add((TVirtualKey) Alf_U);
        keyList.add((TVirtualKey) Alf_V);
        keyList.add((TVirtualKey) Alf_W);
        keyList.add((TVirtualKey) Alf_X);
        keyList.add((TVirtualKey) Alf_Y);
        keyList.add((TVirtualKey) Alf_Z);
        keyList.add((TVirtualKey) Alf_Space);
        keyList.add((TVirtualKey) Alf_Caps);
        keyList.add((TVirtualKey) Alf_Shift);
        keyList.add((TVirtualKey) Alf_Alt);
        //Klawisze znaków specjalnych
        keyList.add((TVirtualKey) Alf_Comma);
        keyList.add((TVirtualKey) Alf_Minus);
        keyList.add((TVirtualKey) Alf_Slash);
        keyList.add((TVirtualKey) Alf_Ampersand);
        keyList.add((TVirtualKey) Alf_Apostrophe);
        keyList.add((TVirtualKey) Alf_Asterisk);
        keyList.add((TVirtualKey) Alf_At);
        keyList.add((TVirtualKey) Alf_Backslash);
        keyList.add((TVirtualKey) Alf_Parenth_Open);
        keyList.add((TVirtualKey) Alf_Parenth_Close);
        keyList.add((TVirtualKey) Alf_Bracket1_Open);
        keyList.add((TVirtualKey) Alf_Bracket1_Close);
        keyList.add((TVirtualKey) Alf_Bracket2_Open);
        keyList.add((TVirtualKey) Alf_Bracket2_Close);
        keyList.add((TVirtualKey) Alf_Bracket3_Open);
        keyList.add((TVirtualKey) Alf_Bracket3_Close);
        keyList.add((TVirtualKey) Alf_Colon);
        keyList.add((TVirtualKey) Alf_Dollar);
        keyList.add((TVirtualKey) Alf_Equals);
        keyList.add((TVirtualKey) Alf_Exclamation);
        // Alf_Hash and Alf_Percent have only the Shift+digit definition, with no dedicated key
        // code.
        keyList.add((TVirtualKey) Alf_Hash);
        keyList.add((TVirtualKey) Alf_Percent);
        keyList.add((TVirtualKey) Alf_Period);
        keyList.add((TVirtualKey) Alf_Plus);
        keyList.add((TVirtualKey) Alf_Question_Mark);
        keyList.add((TVirtualKey) Alf_Semicolon);
        keyList.add((TVirtualKey) Alf_Tilde);
        keyList.add((TVirtualKey) Alf_Underscore);
        keyList.add((TVirtualKey) Alf_Single_Apostrophe);
        keyList.add((TVirtualKey) Alf_VerticalBar);
        //end of klawisze znaków specjalnych
        //end of keyboard

        //Przypinacze rachunku finansowego
        keyList.add((TVirtualKey) Btn_ItemDeleteSelected);
        keyList.add((TVirtualKey) Btn_ItemQuantity);
        keyList.add((TVirtualKey) Btn_ItemPrice);
        keyList.add((TVirtualKey) Btn_ItemValue);
        keyList.add((TVirtualKey) Btn_ItemDiscountPerc);
        keyList.add((TVirtualKey) Btn_ReceiptDiscountPerc);
        // Btn_ReceiptSave and Std_AddComment both default to numpad add. The external-release and
        // internal-release save keys further down add Alt, Ctrl, Shift, or Ctrl+Shift to that key.
        keyList.add((TVirtualKey) Btn_ReceiptSave);
        keyList.add((TVirtualKey) Btn_ReceiptCancel);
        // Btn_ReadWeight defaults to Alt+Ctrl+F3, which Btn_RemoveCustomer, Btn_FastJumpToTab3 and
        // Btn_TabsShcutButton2 share.
        keyList.add((TVirtualKey) Btn_ReadWeight);
        keyList.add((TVirtualKey) Btn_ItemDeleteLast);
        // Alt+Ctrl+F1 to Alt+Ctrl+F12 are used by buttons registered here; from F1 to F10 each is
        // also taken by a Btn_FastJumpToTab and a Btn_TabsShcutButton key.
        keyList.add((TVirtualKey) Btn_PriceCheck);
        keyList.add((TVirtualKey) Btn_LoyaltyCheck);
        keyList.add((TVirtualKey) Btn_ItemDeleteByBarcode);
        keyList.add((TVirtualKey) Btn_OpenDrawer);
        keyList.add((TVirtualKey) Btn_PaperFeed);
        keyList.add((TVirtualKey) Btn_AddCustomer);
        keyList.add((TVirtualKey) Btn_RemoveCustomer);
        keyList.add((TVirtualKey) Btn_SetLoyaltyCouponCode);
        keyList.add((TVirtualKey) Btn_SetLoyaltyCouponCodes);
        // Btn_ShowLastReceipt, Btn_CardSale and Btn_CardRefund are declared with empty definition
        // arrays, so they start without keystrokes.
        keyList.add((TVirtualKey) Btn_ShowLastReceipt);
        keyList.add((TVirtualKey) Btn_CardSale);
        keyList.add((TVirtualKey) Btn_CardRefund);
        // Zwrot opakowania
        keyList.add((TVirtualKey) Btn_PackageReturn);
        // Zwrot opakowania na stałe
        keyList.add((TVirtualKey) Btn_PackageReturnPerm);

        // Obsługa przycisków Billbirda
        keyList.add((TVirtualKey) Btn_BillbirdBill);
        keyList.add((TVirtualKey) Btn_BillbirdPrepaid);
        keyList.add((TVirtualKey) Btn_BillbirdRemoveAllBills);
        keyList.add((TVirtualKey) Btn_BillbirdRemoveSelectedBill);

        //Wydruk etykietek
        keyList.add((TVirtualKey) Btn_PrintLabels);
        // Btn_PrintLabelsForce is registered between the two label keys and has no default
        // combination.
        keyList.add((TVirtualKey) Btn_PrintLabelsForce);
        keyList.add((TVirtualKey) Btn_PrintLabelsByReceiptItems);

        //Inwentaryzacja
        keyList.add((TVirtualKey) Btn_Inventory);
        keyList.add((TVirtualKey) Btn_ImportInventory);
        //drukarka kuchenna
        keyList.add((TVirtualKey) Btn_KitchenPrinter);
        //reprint raportu kasjera (zmiany)
        keyList.add((TVirtualKey) Btn_ReprintShiftReport);
        // Registered apart from the other Ctrl+arrow keys; the position only changes its place in
        // iteration.
        keyList.add((TVirtualKey) Btn_Crtl_Escape);
        // Btn_SetPriceLevel defaults to Alt+numpad subtract. Btn_ItemPrice and Btn_ItemValue use
        // the same key with no modifier and with Ctrl.
        keyList.add((TVirtualKey) Btn_SetPriceLevel);

        // Btn_PetrolExternalReleaseSave is Alt+numpad add; the next three saves use Ctrl, Shift,
        // and Ctrl+Shift on the same key.
        keyList.add((TVirtualKey) Btn_PetrolExternalReleaseSave);
        // paragon WZ
        keyList.add((TVirtualKey) Btn_ReceiptExternalReleaseSave);
        // STD WZ
        keyList.add((TVirtualKey) Btn_StandardExternalReleaseSave);
        // RW
        keyList.add((TVirtualKey) Btn_ReceiptRozchodWewnetrznySave);

        //Dodaj warunek
        keyList.add((TVirtualKey) Btn_AddNewRule);
        //Skasuj wszytkie warunki
        keyList.add((TVirtualKey) Btn_RemoveAllRules);
        //Nadpisz warunek
        keyList.add((TVirtualKey) Btn_OverwriteRules);
        // Btn_SwitchLoginMode shares Alt+K with Btn_KitchenPrinter, which is registered above.
        keyList.add((TVirtualKey) Btn_SwitchLoginMode);
        //Wydruk faktury do paragonu
        keyList.add((TVirtualKey) Btn_Print_Invoice);
        //Wydruk zwrotu do paragonu
        keyList.add((TVirtualKey) Btn_Print_ReceiptRefund);
        //Ponowny wydruk faktury do paragonu
        keyList.add((TVirtualKey) Btn_RePrint_Invoice);
        //Ponowny/bezpośredni wydruk raportu WZ
        keyList.add((TVirtualKey) Btn_RePrint_WZ);
        //Ponowny wydruk faktury do zwrotu
        keyList.add((TVirtualKey) Btn_RePrint_RefundInvoice);
        //Wydruk faktury do zwrotu
        keyList.add((TVirtualKey) Btn_New_RefundInvoice);        
        //Ponowny wydruk zwrotu do paragonu
        keyList.add((TVirtualKey) Btn_RePrint_ReceiptRefund);
        //end of Przypinacze rachunku finansowego
        //Szybka sprzedaz

        keyList.add((TVirtualKey) Btn_TabShcutPanels);

        // Btn_WebBrowser shares Alt+W with Tab_InvokeFilterWindow and Btn_RePrint_WZ, both also
        // registered.
        keyList.add((TVirtualKey) Btn_WebBrowser);
        keyList.add((TVirtualKey) Btn_ExtOperator);
        // Btn_PrintReport is plain F4, part of the plain F1 to F4 group with Rec_ShowHelp,
        // Std_AcceptAll and Std_AcceptNone.
        keyList.add((TVirtualKey) Btn_PrintReport);
        keyList.add((TVirtualKey) Btn_PrintA4);
        // Barcode_Ok is a third key on plain Enter, registered under its own name.
        keyList.add((TVirtualKey) Barcode_Ok);
        //end of szybka sprzedaz

        //Zagadnienia specjalne
        keyList.add((TVirtualKey) Spec_NewReceipt);
        keyList.add((TVirtualKey) Spec_ExitProgram);
        keyList.add((TVirtualKey) Spec_LockSession);
        keyList.add((TVirtualKey) Spec_ChangeOperator);
        keyList.add((TVirtualKey) Spec_CashIn);
        keyList.add((TVirtualKey) Spec_CashOut);
        keyList.add((TVirtualKey) Spec_ShiftOpen);
        keyList.add((TVirtualKey) Spec_ShiftClose);
        keyList.add((TVirtualKey) Spec_FiscalDaily);
        keyList.add((TVirtualKey) Spec_FiscalPeriod);
        keyList.add((TVirtualKey) Spec_DrawerStatus);
        // Spec_ProgramTesting and Spec_DatabaseReports close the Spec_ group.
        // Spec_Reports_AddCashiers follows, although it is declared before them.
        keyList.add((TVirtualKey) Spec_ProgramTesting);
        // Spec_DatabaseReports enters the list with no default definitions, so its saved form is
        // an empty array.
        keyList.add((TVirtualKey) Spec_DatabaseReports);
        //Raporty/Dodatkowi kasjerzy
        keyList.add((TVirtualKey) Spec_Reports_AddCashiers);
        //end of Zagadnienia specjalne
        //Klawisze szybkiej sprzedaży
        keyList.add(Shcut_K01);
        // Quick-sale keys are added without a cast, which is all the list's IVirtualKey element
        // type needs.
        keyList.add(Shcut_K02);
        keyList.add(Shcut_K03);
        keyList.add(Shcut_K04);
        keyList.add(Shcut_K05);
        keyList.add(Shcut_K06);
        keyList.add(Shcut_K07);
        keyList.add(Shcut_K08);
        keyList.add(Shcut_K09);
        keyList.add(Shcut_K10);
        keyList.add(Shcut_K11);
        keyList.add(Shcut_K12);
        keyList.add(Shcut_K13);
        keyList.add(Shcut_K14);
        keyList.add(Shcut_K15);
        keyList.add(Shcut_K16);
        keyList.add(Shcut_K17);
        keyList.add(Shcut_K18);
        keyList.add(Shcut_K19);
        keyList.add(Shcut_K20);
        keyList.add(Shcut_K21);
        keyList.add(Shcut_K22);
        keyList.add(Shcut_K23);
        keyList.add(Shcut_K24);
        keyList.add(Shcut_K25);
        keyList.add(Shcut_K26);
        keyList.add(Shcut_K27);
        keyList.add(Shcut_K28);
        keyList.add(Shcut_K29);
        keyList.add(Shcut_K30);
        keyList.add(Shcut_K31);
        keyList.add(Shcut_K32);
        keyList.add(Shcut_K33);
        keyList.add(Shcut_K34);
        keyList.add(Shcut_K35);
        keyList.add(Shcut_K36);
        // Shcut_K37 to Shcut_K40 are registered even though they have no defaults, so
        // configuration can give them bindings.
        keyList.add(Shcut_K37);
        keyList.add(Shcut_K38);
        keyList.add(Shcut_K39);
        keyList.add(Shcut_K40);

        //Klawisze obsługi paragonu
        keyList.add((TVirtualKey) Rec_ShowHelp);
        //end of klawisze obsługi paragonu
        //Klawisze obsługi zakładek list
        keyList.add((TVirtualKey) Tab_Sort1);
        keyList.add((TVirtualKey) Tab_Sort2);
        keyList.add((TVirtualKey) Tab_Sort3);
        keyList.add((TVirtualKey) Tab_Sort4);
        // Tab_InvokeFilterWindow (Alt+W) is registered here separately from the numbered filter
        // windows on Alt+1 to Alt+4.
        keyList.add((TVirtualKey) Tab_InvokeFilterWindow);
        // Tab_InvokeFastFilter (plain F9) shares its default with Pmt_05, registered below.
        keyList.add((TVirtualKey) Tab_InvokeFastFilter);
        keyList.add((TVirtualKey) Tab_InvokeFilterWindow1);
        keyList.add((TVirtualKey) Tab_InvokeFilterWindow2);
        keyList.add((TVirtualKey) Tab_InvokeFilterWindow3);
        keyList.add((TVirtualKey) Tab_InvokeFilterWindow4);
        // The four Tab_SetFilter keys start with empty definitions and identical texts; only their
        // names tell them apart.
        keyList.add((TVirtualKey) Tab_SetFilter1);
        keyList.add((TVirtualKey) Tab_SetFilter2);
        keyList.add((TVirtualKey) Tab_SetFilter3);
        keyList.add((TVirtualKey) Tab_SetFilter4);
        keyList.add((TVirtualKey) Tab_ClearFilter1);
        keyList.add((TVirtualKey) Tab_ClearFilter2);
        keyList.add((TVirtualKey) Tab_ClearFilter3);
        keyList.add((TVirtualKey) Tab_ClearFilter4);
        //end of klawisze obsługi zakładek

        //Klawisze płatności
        keyList.add((TVirtualKey) Pmt_Cash);
        // Pmt_01 to Pmt_08 default to plain F5 to F12, one F-key per payment slot. Pmt_03 on F7
        // meets Btn_PackageReturn there.
        keyList.add((TVirtualKey) Pmt_01);
        keyList.add((TVirtualKey) Pmt_02);
        keyList.add((TVirtualKey) Pmt_03);
        keyList.add((TVirtualKey) Pmt_04);
        keyList.add((TVirtualKey) Pmt_05);
        keyList.add((TVirtualKey) Pmt_06);
        keyList.add((TVirtualKey) Pmt_07);
        keyList.add((TVirtualKey) Pmt_08);
        // Pmt_09 and Pmt_10 have no default keys, which leaves eight payment slots bound out of
        // the box.
        keyList.add((TVirtualKey) Pmt_09);
        keyList.add((TVirtualKey) Pmt_10);
        //end of Klawisze płatności
        //Inne
        keyList.add(Oth_ScanMagneticCard);
        //end of inne

        //Zwracanie paragonu
        keyList.add((TVirtualKey) Btn_ReceiptRefund);
        // The refund selection keys use plain Page Up, Space, Insert and Delete, keys that earlier
        // list entries also use by default.
        keyList.add((TVirtualKey) Btn_ReceiptRefund_Select_Receipt);
        keyList.add((TVirtualKey) Btn_ReceiptRefund_Select_Item);
        keyList.add((TVirtualKey) Btn_ReceiptRefund_Select_Item_All);
        keyList.add((TVirtualKey) Btn_ReceiptRefund_Unselect_Item_All);
        keyList.add((TVirtualKey) Btn_ReceiptRefund_Set_Quantity);
        //end of zwracanie paragonu
        keyList.add((TVirtualKey) Btn_Invoice);
        // Btn_BiletLotniczy defaults to Ctrl+L.
        keyList.add((TVirtualKey) Btn_BiletLotniczy);

        //Wydruk informacji o towarach na paragonie
        keyList.add((TVirtualKey) Btn_PrintItemsInfo);
        //Przejscie na domyślna zakladkę
        keyList.add((TVirtualKey) Btn_DefaultTab);

        //"szybkie skoki" na konkretna zakladke
        keyList.add((TVirtualKey) Btn_FastJumpToTab1);
        // Btn_FastJumpToTabN defaults to Alt+Ctrl+FN for N from 1 to 11.
        keyList.add((TVirtualKey) Btn_FastJumpToTab2);
        keyList.add((TVirtualKey) Btn_FastJumpToTab3);
        keyList.add((TVirtualKey) Btn_FastJumpToTab4);
        keyList.add((TVirtualKey) Btn_FastJumpToTab5);
        keyList.add((TVirtualKey) Btn_FastJumpToTab6);
        keyList.add((TVirtualKey) Btn_FastJumpToTab7);
        keyList.add((TVirtualKey) Btn_FastJumpToTab8);
        keyList.add((TVirtualKey) Btn_FastJumpToTab9);
        // Btn_FastJumpToTab10 uses Alt+Ctrl+F10, which Btn_TabsShcutButton9 and Btn_PrintLabels
        // share. Btn_FastJumpToTab11 on Alt+Ctrl+F11 shares with Btn_Inventory only.
        keyList.add((TVirtualKey) Btn_FastJumpToTab10);
        keyList.add((TVirtualKey) Btn_FastJumpToTab11);
        //end of "szybkie skoki" na konkretna zakladke

        //Przejście na zakładkę z ostatnim paragonem
        keyList.add((TVirtualKey) Btn_LastReceiptTab);
        //Przejście na zakładkę z paragonem
        keyList.add((TVirtualKey) Btn_ReceiptTab);
        //Przejście na zakładkę z kodem
        keyList.add((TVirtualKey) Btn_TabCustomerData);
        //Przejście na zakładkę z listą produktów
        keyList.add((TVirtualKey) Btn_TabItemsList);
        //Przejście na zakładkę z listą produktów wg kategorii
        keyList.add((TVirtualKey) Btn_TabCategoryList);
        //Przejście na zakładkę z przyciskami specjalnymi
        keyList.add((TVirtualKey) Btn_TabSpecialFunctions);
        // Btn_TabsShcutButtonN defaults to Alt+Ctrl+F(N+1), so button 0 is on Alt+Ctrl+F1 together
        // with Btn_FastJumpToTab1 and Btn_PriceCheck.
        keyList.add((TVirtualKey) Btn_TabsShcutButton0);
        keyList.add((TVirtualKey) Btn_TabsShcutButton1);
        keyList.add((TVirtualKey) Btn_TabsShcutButton2);
        keyList.add((TVirtualKey) Btn_TabsShcutButton3);
        keyList.add((TVirtualKey) Btn_TabsShcutButton4);
        keyList.add((TVirtualKey) Btn_TabsShcutButton5);
        keyList.add((TVirtualKey) Btn_TabsShcutButton6);
        keyList.add((TVirtualKey) Btn_TabsShcutButton7);
        keyList.add((TVirtualKey) Btn_TabsShcutButton8);
        // Btn_TabsShcutButton9 ends the series on Alt+Ctrl+F10.
        keyList.add((TVirtualKey) Btn_TabsShcutButton9);
        // Zakładka z klawiszami funkcyjnymi
        keyList.add((TVirtualKey) Btn_TabReceiptButtons);
        // Zakładka Moje Rachunki
        keyList.add((TVirtualKey) Btn_TabBills);
        // Zakładka z klawiatura numeryczna.
        keyList.add((TVirtualKey) Btn_TabBarcodeSearching);

        // Przypisania klawiszy do dystrybutorów
        keyList.add((TVirtualKey) Petrol_Dispenser_01);
        // Dispensers 1 to 10 default to Shift with the digits 1 to 9 and then 0. Several of these
        // are also the Shift+digit secondary definitions of special characters, for example
        // Shift+2 for Alf_At.
        keyList.add((TVirtualKey) Petrol_Dispenser_02);
        keyList.add((TVirtualKey) Petrol_Dispenser_03);
        keyList.add((TVirtualKey) Petrol_Dispenser_04);
        keyList.add((TVirtualKey) Petrol_Dispenser_05);
        keyList.add((TVirtualKey) Petrol_Dispenser_06);
        keyList.add((TVirtualKey) Petrol_Dispenser_07);
        keyList.add((TVirtualKey) Petrol_Dispenser_08);
        keyList.add((TVirtualKey) Petrol_Dispenser_09);
        keyList.add((TVirtualKey) Petrol_Dispenser_10);
        // Dispensers 11 to 20 add the alt flag to the same digits: Petrol_Dispenser_11 is
        // Alt+Shift+1 and _20 is Alt+Shift+0.
        keyList.add((TVirtualKey) Petrol_Dispenser_11);
        keyList.add((TVirtualKey) Petrol_Dispenser_12);
        keyList.add((TVirtualKey) Petrol_Dispenser_13);
        keyList.add((TVirtualKey) Petrol_Dispenser_14);
        keyList.add((TVirtualKey) Petrol_Dispenser_15);
        keyList.add((TVirtualKey) Petrol_Dispenser_16);
        keyList.add((TVirtualKey) Petrol_Dispenser_17);
        keyList.add((TVirtualKey) Petrol_Dispenser_18);
        keyList.add((TVirtualKey) Petrol_Dispenser_19);
        keyList.add((TVirtualKey) Petrol_Dispenser_20);
        // Dispensers 21 to 30 set all three flags: Petrol_Dispenser_21 is Alt+Ctrl+Shift+1 and _30
        // is Alt+Ctrl+Shift+0.
        keyList.add((TVirtualKey) Petrol_Dispenser_21);
        keyList.add((TVirtualKey) Petrol_Dispenser_22);
        keyList.add((TVirtualKey) Petrol_Dispenser_23);
        keyList.add((TVirtualKey) Petrol_Dispenser_24);
        keyList.add((TVirtualKey) Petrol_Dispenser_25);
        keyList.add((TVirtualKey) Petrol_Dispenser_26);
        keyList.add((TVirtualKey) Petrol_Dispenser_27);
        keyList.add((TVirtualKey) Petrol_Dispenser_28);
        keyList.add((TVirtualKey) Petrol_Dispenser_29);
        keyList.add((TVirtualKey) Petrol_Dispenser_30);
        // Dispenser lock and unlock keys use Shift with the letters A to D, in the order lock,
        // unlock, lock all, unlock all.
        keyList.add((TVirtualKey) Petrol_LockDispenser);
        keyList.add((TVirtualKey) Petrol_UnlockDispenser);
        keyList.add((TVirtualKey) Petrol_LockAllDispensers);
        // The remaining petrol keys registered after this one also sit on Shift+letter defaults.
        keyList.add((TVirtualKey) Petrol_UnlockAllDispensers);
        //aktualizacja cen
        keyList.add((TVirtualKey) Petrol_Prices);
        //stan stacji
        keyList.add((TVirtualKey) Petrol_DocumentSS);
        //Zmiana trybu dzień/noc
        keyList.add((TVirtualKey) Petrol_DayNight);

        //KARTY:
        //Płatność kartą PC-flota
        keyList.add((TVirtualKey) Petrol_Loyalty_PCFlota);
        //Płatność kartą UTA
        keyList.add((TVirtualKey) Petrol_Loyalty_UTA);
        //Płatność kartą DKV
        keyList.add((TVirtualKey) Petrol_Loyalty_DKV);


    }
}
