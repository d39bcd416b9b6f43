package pl.com.galnolix.appbasegui;
import java.awt.event.KeyEvent;

import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;

/**
 * Shared set of virtual keys. Each key pairs a name with one or more physical key definitions, a
 * description and a short label. Every field is created once, when the class is first loaded, and
 * the same instances are used wherever the class is referenced.
 */
public class TCommonVirtualKeys {

  /**
   * The first argument is the name this key is known by, and it is not the same as the field name.
   * Code that looks keys up by name has to use the string here, not the field identifier.
   */
  public static final IVirtualKey Std_AddComment = new TVirtualKey(
    "Std_AdComment", new TKeyDefinition[]{
      new TKeyDefinition(KeyEvent.VK_ADD)
    }, "Dodanie komentarza", "Komentarz");
  
  /**
   * The label comes from Messages while this class is being initialised, so Messages must be
   * usable by then or loading the whole class fails. This field is also the only one not declared
   * final, so it can be reassigned at run time.
   */
  public static IVirtualKey Std_Ok = new TVirtualKey(
          "Std_Ok", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_ENTER)
          }, "Akceptacja, potwierdzenie, wybranie elementu",
          Messages.getInstance().getString("TCommonVirtualKeys.Akceptuj"));

  public static final IVirtualKey Std_Cancel = new TVirtualKey(
          "Std_Cancel", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_ESCAPE)
          }, "Rezygnacja, wyjście, anulacja",
          "Anuluj");
  
  /**
   * The second of the three modifier flags is set here. The same flag is on Std_Close,
   * Std_NextWeek, List_EditItem and Num00.
   */
  public static final IVirtualKey Std_No = new TVirtualKey(
          "Std_No", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_N,false,true,false)},
          "", "NIE");
  
  public static final IVirtualKey Std_Close = new TVirtualKey(
          "Std_Close", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_C,false,true,false)},
          "Zamknięcie okna", "Zamknij");
  
  public static final IVirtualKey Std_AcceptAll = new TVirtualKey(
          "Std_AcceptAll", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_F2)
          }, "Akceptacja wszystkiego (całe okno)",
          "AKCEPTUJ WSZ.");
  
  public static final IVirtualKey Std_CursorUp = new TVirtualKey(
          "Std_CursorUp", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_UP)
          }, "", "");
  
  public static final IVirtualKey Std_CursorRight = new TVirtualKey(
          "Std_CursorRight", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_RIGHT)
          }, "", "");
  
  public static final IVirtualKey Std_CursorDown = new TVirtualKey(
          "Std_CursorDown", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_DOWN)
          }, "", "");
  
  public static final IVirtualKey Std_CursorLeft = new TVirtualKey(
          "Std_CursorLeft", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_LEFT)
          }, "", "");
  
  public static final IVirtualKey Std_PgUp = new TVirtualKey(
          "Std_PgUp", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_PAGE_UP)
          }, "", "");
  
  public static final IVirtualKey Std_PgDown = new TVirtualKey(
          "Std_PgDown", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_PAGE_DOWN)
          }, "", "");
  
  public static final IVirtualKey Std_FocusCycle = new TVirtualKey(
          "Std_FocusCycle", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_TAB)
          }, "Przełączanie pomiędzy listą towarów i pozycjami paragonu",
          "TAB");
  
  /**
   * Third modifier flag set. The label "Shift+TAB" matches the flag that the upper-case Alf_ keys
   * also set.
   */
  public static final IVirtualKey Std_FocusCycleRevert = new TVirtualKey(
          "Std_FocusCycleRevert", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_TAB, false, false, true)
          }, "Przełączanie pomiędzy listą towarów i pozycjami paragonu",
          "Shift+TAB");
  
  /**
   * The array type here is IKeyDefinition[] rather than TKeyDefinition[], as in
   * Std_FocusPrevReceipt. The elements are still TKeyDefinition.
   */
  public static final IVirtualKey Std_FocusNextReceipt = new TVirtualKey(
          "Std_FocusNextReceipt", new IKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_RIGHT, false, false, true)
          }, "Przejście na zakładkę nastepnego dokumentu", 
          "NAST. PARAGON");
  
  public static final IVirtualKey Std_FocusPrevReceipt = new TVirtualKey(
          "Std_FocusPrevReceipt", new IKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_LEFT, false, false, true)
          }, "Przejście na zakładkę poprzedniego dokumentu", 
          "POPRZ. PARAGON");
  
  /**
   * Uses the same key combination as Std_NextDay, and Std_FocusPrevTab uses the same one as
   * Std_PrevDay.
   */
  public static final IVirtualKey Std_FocusNextTab = new TVirtualKey(
          "Std_FocusNextTab", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_DOWN, false, false, true)
          }, "Przejście na nastepną zakładkę", 
          "NAST. ZAKŁ.");
  
  public static final IVirtualKey Std_FocusPrevTab = new TVirtualKey(
          "Std_FocusPrevTab", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_UP, false, false, true)
          }, "Przejście na poprzednią zakładkę", 
          "POPRZ. ZAKŁ.");
  
  /**
   * Three separate definitions, so Space, Escape and Enter each produce this key. Escape and Enter
   * are also bound to Std_Cancel and Std_Ok.
   */
  public static final IVirtualKey Std_BreakLockedSession = new TVirtualKey(
          "Std_BreakLockedSession", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_SPACE),
            new TKeyDefinition(KeyEvent.VK_ESCAPE),
            new TKeyDefinition(KeyEvent.VK_ENTER)
          }, "Wywołanie okna logowania z zablokowanej sesji", 
          "LOGOWANIE");
 
  /**
   * Day, week and month differ only in which modifier flag goes with the Down arrow. The third
   * flag gives a day, the second a week and the first a month, and the Prev* keys repeat the same
   * pattern with the Up arrow.
   */
  public static final IVirtualKey Std_NextDay = new TVirtualKey(
          "Std_NextDay", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_DOWN, false, false, true)
          }, "Następny dzień", 
          "NAST. DZIEŃ");
  
  public static final IVirtualKey Std_NextWeek = new TVirtualKey(
          "Std_NextWeek", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_DOWN, false, true, false)
          }, "Następny tydzień", 
          "NAST. TYDZIEŃ");
  
  public static final IVirtualKey Std_NextMonth = new TVirtualKey(
          "Std_NextMonth", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_DOWN, true, false, false)
          }, "Następny miesiąc", 
          "NAST. MIESIĄC");
  
  public static final IVirtualKey Std_PrevDay = new TVirtualKey(
          "Std_PrevDay", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_UP, false, false, true)
          }, "Poprzedni dzień", 
          "POPRZ. DZIEŃ");
  
  public static final IVirtualKey Std_PrevWeek = new TVirtualKey(
          "Std_PrevWeek", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_UP, false, true, false)
          }, "Poprzedni tydzień", 
          "POPRZ. TYDZIEŃ");
  
  public static final IVirtualKey Std_PrevMonth = new TVirtualKey(
          "Std_PrevMonth", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_UP, true, false, false)
          }, "Poprzedni miesiąc", 
          "POPRZ. MIESIĄC");
  
  /*
   * Kody przycisków elementów typu: lista
   */
  public static final IVirtualKey List_Insert = new TVirtualKey(
          "List_Insert", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_INSERT)
          }, "Dodanie nastepnego elementu do listy (np. nowa waluta)", "");
  public static final IVirtualKey List_Delete = new TVirtualKey(
          "List_Delete", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_DELETE)
          }, "Usunięcie zaznaczonego elementu z listy", "");
  /**
   * Enter with the second modifier flag, which keeps it separate from plain Enter on Std_Ok.
   */
  public static final IVirtualKey List_EditItem = new TVirtualKey(
          "List_EditItem", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_ENTER, false, true, false)
          }, "Edycja zaznaczonego elementu listy", "");
  public static final IVirtualKey List_ShowLot = new TVirtualKey(
          "List_ShowLot", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_F7, false, true, false)
          }, "", "");

  /*
   * Kody przycisków stylu klawiatury numerycznej
   */
  public static final IVirtualKey NumC = new TVirtualKey(
          "NumC", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_BACK_SPACE)
          }, "", "");
  /**
   * Both the numeric keypad and the top-row digit map to the same virtual key. Num1 to Num9 follow
   * the same pattern.
   */
  public static final IVirtualKey Num0 = new TVirtualKey(
          "Num0", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_NUMPAD0),
            new TKeyDefinition(KeyEvent.VK_0)
          }, "", "0");
  /**
   * Same key code as Num0 with the second modifier flag set. Only that flag decides whether "0" or
   * "00" is produced.
   */
  public static final IVirtualKey Num00 = new TVirtualKey(
          "Num00", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_NUMPAD0, false, true, false)
          }, "", "00");
  public static final IVirtualKey Num1 = new TVirtualKey(
          "Num1", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_NUMPAD1),
            new TKeyDefinition(KeyEvent.VK_1)
          }, "", "1");
  public static final IVirtualKey Num2 = new TVirtualKey(
          "Num2", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_NUMPAD2),
            new TKeyDefinition(KeyEvent.VK_2)
          }, "", "2");
  public static final IVirtualKey Num3 = new TVirtualKey(
          "Num3", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_NUMPAD3),
            new TKeyDefinition(KeyEvent.VK_3)
          }, "", "3");
  public static final IVirtualKey Num4 = new TVirtualKey(
          "Num4", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_NUMPAD4),
            new TKeyDefinition(KeyEvent.VK_4)
          }, "", "4");
  public static final IVirtualKey Num5 = new TVirtualKey(
          "Num5", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_NUMPAD5),
            new TKeyDefinition(KeyEvent.VK_5)
          }, "", "5");
  public static final IVirtualKey Num6 = new TVirtualKey(
          "Num6", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_NUMPAD6),
            new TKeyDefinition(KeyEvent.VK_6)
          }, "", "6");
  public static final IVirtualKey Num7 = new TVirtualKey(
          "Num7", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_NUMPAD7),
            new TKeyDefinition(KeyEvent.VK_7)
          }, "", "7");
  public static final IVirtualKey Num8 = new TVirtualKey(
          "Num8", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_NUMPAD8),
            new TKeyDefinition(KeyEvent.VK_8)
          }, "", "8");
  public static final IVirtualKey Num9 = new TVirtualKey(
          "Num9", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_NUMPAD9),
            new TKeyDefinition(KeyEvent.VK_9)
          }, "", "9");
  /**
   * Three alternative codes all give the decimal key. Its label is a comma, not the period of
   * VK_PERIOD.
   */
  public static final IVirtualKey NumDecimal = new TVirtualKey(
          "NumDecimal", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_DECIMAL),
            new TKeyDefinition(KeyEvent.VK_PERIOD),
            new TKeyDefinition(KeyEvent.VK_SEPARATOR)
          }, "", ",");

  /*
   * Kody przycisków klawiatury alfanumerycznej
   */
  public static final IVirtualKey Alf_A = new TVirtualKey(
          "Alf_a", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_A)
          }, "", "a");
  /**
   * The field name doubles the letter, but the key name given to the key is "Alf_A".
   */
  public static final IVirtualKey Alf_AA = new TVirtualKey(
          "Alf_A", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_A, false, false, true)
          }, "", "A");
  public static final IVirtualKey Alf_B = new TVirtualKey(
          "Alf_b", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_B)
          }, "", "b");
  public static final IVirtualKey Alf_BB = new TVirtualKey(
          "Alf_B", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_B, false, false, true)
          }, "", "B");
  public static final IVirtualKey Alf_C = new TVirtualKey(
          "Alf_c", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_C)
          }, "", "c");
  public static final IVirtualKey Alf_CC = new TVirtualKey(
          "Alf_C", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_C, false, false, true)
          }, "", "C");
  public static final IVirtualKey Alf_D = new TVirtualKey(
          "Alf_d", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_D)
          }, "", "d");
  public static final IVirtualKey Alf_DD = new TVirtualKey(
          "Alf_D", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_D, false, false, true)
          }, "", "D");
  public static final IVirtualKey Alf_E = new TVirtualKey(
          "Alf_e", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_E)
          }, "", "e");
  public static final IVirtualKey Alf_EE = new TVirtualKey(
          "Alf_E", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_E, false, false, true)
          }, "", "E");
  public static final IVirtualKey Alf_F = new TVirtualKey(
          "Alf_f", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_F)
          }, "", "f");
  public static final IVirtualKey Alf_FF = new TVirtualKey(
          "Alf_F", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_F, false, false, true)
          }, "", "F");
  public static final IVirtualKey Alf_G = new TVirtualKey(
          "Alf_g", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_G)
          }, "", "g");
  public static final IVirtualKey Alf_GG = new TVirtualKey(
          "Alf_G", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_G, false, false, true)
          }, "", "G");
  public static final IVirtualKey Alf_H = new TVirtualKey(
          "Alf_h", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_H)
          }, "", "h");
  public static final IVirtualKey Alf_HH = new TVirtualKey(
          "Alf_H", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_H, false, false, true)
          }, "", "H");
  public static final IVirtualKey Alf_I = new TVirtualKey(
          "Alf_i", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_I)
          }, "", "i");
  public static final IVirtualKey Alf_II = new TVirtualKey(
          "Alf_I", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_I, false, false, true)
          }, "", "I");
  public static final IVirtualKey Alf_J = new TVirtualKey(
          "Alf_j", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_J)
          }, "", "j");
  public static final IVirtualKey Alf_JJ = new TVirtualKey(
          "Alf_J", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_J, false, false, true)
          }, "", "J");
  public static final IVirtualKey Alf_K = new TVirtualKey(
          "Alf_k", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_K)
          }, "", "k");
  public static final IVirtualKey Alf_KK = new TVirtualKey(
          "Alf_K", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_K, false, false, true)
          }, "", "K");
  public static final IVirtualKey Alf_L = new TVirtualKey(
          "Alf_l", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_L)
          }, "", "l");
  public static final IVirtualKey Alf_LL = new TVirtualKey(
          "Alf_L", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_L, false, false, true)
          }, "", "L");
  public static final IVirtualKey Alf_M = new TVirtualKey(
          "Alf_m", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_M)
          }, "", "m");
  public static final IVirtualKey Alf_MM = new TVirtualKey(
          "Alf_M", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_M, false, false, true)
          }, "", "M");
  public static final IVirtualKey Alf_N = new TVirtualKey(
          "Alf_n", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_N)
          }, "", "n");
  public static final IVirtualKey Alf_NN = new TVirtualKey(
          "Alf_N", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_N, false, false, true)
          }, "", "N");
  public static final IVirtualKey Alf_O = new TVirtualKey(
          "Alf_o", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_O)
          }, "", "o");
  public static final IVirtualKey Alf_OO = new TVirtualKey(
          "Alf_O", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_O, false, false, true)
          }, "", "O");
  public static final IVirtualKey Alf_P = new TVirtualKey(
          "Alf_p", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_P)
          }, "", "p");
  public static final IVirtualKey Alf_PP = new TVirtualKey(
          "Alf_P", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_P, false, false, true)
          }, "", "P");
  public static final IVirtualKey Alf_Q = new TVirtualKey(
          "Alf_q", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_Q)
          }, "", "q");
  public static final IVirtualKey Alf_QQ = new TVirtualKey(
          "Alf_Q", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_Q, false, false, true)
          }, "", "Q");
  public static final IVirtualKey Alf_R = new TVirtualKey(
          "Alf_r", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_R)
          }, "", "r");
  public static final IVirtualKey Alf_RR = new TVirtualKey(
          "Alf_R", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_R, false, false, true)
          }, "", "R");
  public static final IVirtualKey Alf_S = new TVirtualKey(
          "Alf_s", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_S)
          }, "", "s");
  public static final IVirtualKey Alf_SS = new TVirtualKey(
          "Alf_S", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_S, false, false, true)
          }, "", "S");
  public static final IVirtualKey Alf_T = new TVirtualKey(
          "Alf_t", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_T)
          }, "", "t");
  public static final IVirtualKey Alf_TT = new TVirtualKey(
          "Alf_T", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_T, false, false, true)
          }, "", "T");
  public static final IVirtualKey Alf_U = new TVirtualKey(
          "Alf_u", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_U)
          }, "", "u");
  public static final IVirtualKey Alf_UU = new TVirtualKey(
          "Alf_U", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_U, false, false, true)
          }, "", "U");
  public static final IVirtualKey Alf_V = new TVirtualKey(
          "Alf_v", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_V)
          }, "", "v");
  public static final IVirtualKey Alf_VV = new TVirtualKey(
          "Alf_V", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_V, false, false, true)
          }, "", "V");
  public static final IVirtualKey Alf_W = new TVirtualKey(
          "Alf_w", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_W)
          }, "", "w");
  public static final IVirtualKey Alf_WW = new TVirtualKey(
          "Alf_W", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_W, false, false, true)
          }, "", "W");
  public static final IVirtualKey Alf_X = new TVirtualKey(
          "Alf_x", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_X)
          }, "", "x");
  public static final IVirtualKey Alf_XX = new TVirtualKey(
          "Alf_X", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_X, false, false, true)
          }, "", "X");
  public static final IVirtualKey Alf_Y = new TVirtualKey(
          "Alf_y", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_Y)
          }, "", "y");
  public static final IVirtualKey Alf_YY = new TVirtualKey(
          "Alf_Y", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_Y, false, false, true)
          }, "", "Y");
  public static final IVirtualKey Alf_Z = new TVirtualKey(
          "Alf_z", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_Z)
          }, "", "z");
  public static final IVirtualKey Alf_ZZ = new TVirtualKey(
          "Alf_Z", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_Z, false, false, true)
          }, "", "Z");
  public static final IVirtualKey Alf_Space = new TVirtualKey(
          "Alf_Space", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_SPACE)
          }, "", "Space");
  public static final IVirtualKey Alf_Caps = new TVirtualKey(
          "Alf_Caps", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_CAPS_LOCK)
          }, "", "Caps Lock");
  public static final IVirtualKey Alf_Shift = new TVirtualKey(
          "Alf_Shift", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_SHIFT)
          }, "", "Shift");
  public static final IVirtualKey Alf_Alt = new TVirtualKey(
          "Alf_Alt", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_ALT)
          }, "", "Alt");

  /**
   * Produces the same "," label as NumDecimal but from a different key code, so the two stay
   * separate keys.
   */
  public static final IVirtualKey Alf_Comma = new TVirtualKey(
          "Alf_Comma", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_COMMA)
          }, "", ",");
  public static final IVirtualKey Alf_Minus = new TVirtualKey(
          "Alf_Minus", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_MINUS),
            new TKeyDefinition(KeyEvent.VK_SUBTRACT)
          }, "", "-");
  public static final IVirtualKey Alf_Slash = new TVirtualKey(
          "Alf_Slash", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_SLASH)
          }, "", "/");
  /**
   * Symbol keys list the dedicated key code first and then the digit key with the third modifier
   * flag. This lets either form produce the same virtual key, and the same pattern is used for *,
   * @, ( and ).
   */
  public static final IVirtualKey Alf_Ampersand = new TVirtualKey(
          "Alf_Ampersand", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_AMPERSAND),
            new TKeyDefinition(KeyEvent.VK_7, false, false, true)
          }, "", "&");
  /**
   * The field is named for an apostrophe, but the key code and the label are both a double quote.
   */
  public static final IVirtualKey Alf_Apostrophe = new TVirtualKey(
          "Alf_Apostrophe", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_QUOTEDBL)
          }, "", "\"");
  public static final IVirtualKey Alf_Asterisk = new TVirtualKey(
          "Alf_Asterisk", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_ASTERISK),
            new TKeyDefinition(KeyEvent.VK_8, false, false, true)
          }, "", "*");
  public static final IVirtualKey Alf_At = new TVirtualKey(
          "Alf_At", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_AT),
            new TKeyDefinition(KeyEvent.VK_2, false, false, true)
          }, "", "@");
  public static final IVirtualKey Alf_Backslash = new TVirtualKey(
          "Alf_Backslash", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_BACK_SLASH)
          }, "", "\\");
  public static final IVirtualKey Alf_Parenth_Open = new TVirtualKey(
          "Alf_Parenth_Open", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_LEFT_PARENTHESIS),
            new TKeyDefinition(KeyEvent.VK_9, false, false, true)
          }, "", "(");
  /**
   * The key name is spelled "Alf_Parenth_CLose" with a capital L, so lookups by name must use that
   * exact spelling.
   */
  public static final IVirtualKey Alf_Parenth_Close = new TVirtualKey(
          "Alf_Parenth_CLose", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_RIGHT_PARENTHESIS),
            new TKeyDefinition(KeyEvent.VK_0, false, false, true)
          }, "", ")");
  /**
   * The field name says bracket, but the code and the label are "<". Alf_Bracket1_Close likewise
   * maps to ">", using the comma and period keys with the third flag.
   */
  public static final IVirtualKey Alf_Bracket1_Open = new TVirtualKey(
          "Alf_Bracket1_Open", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_LESS),
            new TKeyDefinition(KeyEvent.VK_COMMA, false, false, true)
          }, "", "<");
  public static final IVirtualKey Alf_Bracket1_Close = new TVirtualKey(
          "Alf_Bracket1_Close", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_GREATER),
            new TKeyDefinition(KeyEvent.VK_PERIOD, false, false, true)
          }, "", ">");
  public static final IVirtualKey Alf_Bracket2_Open = new TVirtualKey(
          "Alf_Bracket2_Open", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_OPEN_BRACKET)
          }, "", "[");
  public static final IVirtualKey Alf_Bracket2_Close = new TVirtualKey(
          "Alf_Bracket2_Close", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_CLOSE_BRACKET)
          }, "", "]");
  /**
   * The opening brace is also reached through the open-bracket key with the third flag, while
   * Alf_Bracket2_Open uses the same key without any flag.
   */
  public static final IVirtualKey Alf_Bracket3_Open = new TVirtualKey(
          "Alf_Bracket3_Open", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_BRACELEFT),
            new TKeyDefinition(KeyEvent.VK_OPEN_BRACKET, false, false, true)
          }, "", "{");
}
