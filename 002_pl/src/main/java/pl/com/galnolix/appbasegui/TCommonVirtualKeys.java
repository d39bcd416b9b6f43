/*
 * Holds the point-of-sale GUI's shared table of virtual keys. Each static field pairs a key name
 * with zero or more key definitions, a help text and a display label. An instance is created
 * through the protected constructor and copies a chosen subset of those static keys into keyList;
 * readMapCfg, saveMapCfg, resetToDefault and getKeyForName then work only on that list. Reading
 * configuration replaces each listed key's definitions with parsed strings, using the key's
 * current definitions as the default, and drops entries that fail to parse after logging them. Two
 * static translators map between these keys and the visual keypad's KeypadKeyCode values by object
 * identity, and every instance and caller shares the same key objects.
 */
package pl.com.galnolix.appbasegui;
import java.awt.event.KeyEvent;

import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;
import java.util.ArrayList;
import java.util.logging.Level;
import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.keyboard.EKeyboardException;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad.KeypadKeyCode;

/**
 * Static fields are initialised in textual order when the class loads. Std_Ok calls
 * Messages.getInstance() during that step, so an exception there fails class initialisation and
 * leaves every field unusable. A key's identity for configuration and for getKeyForName is the
 * first constructor string, not the Java field name; for example, Safe_Acceptation is stored as
 * "Safe_acceptation" and BtnDoc_Weight as "BtnDoc_ReadWeight". Comments below refer to the three
 * optional booleans of a TKeyDefinition as the first, second and third flag, by position only.
 */
public class TCommonVirtualKeys {

  /**
   * Registered in keyList, so it is read and saved under the string "Std_AdComment". A
   * getKeyForName search for the field name "Std_AddComment" matches no registered key and returns
   * null. Its one definition is VK_ADD with no flags, the same code and flags that Btn_ReceiptSave
   * uses.
   */
  public static final IVirtualKey Std_AddComment = new TVirtualKey(
    "Std_AdComment", new TKeyDefinition[]{
      new TKeyDefinition(KeyEvent.VK_ADD)
    }, "Dodanie komentarza", "Komentarz");
  
  /**
   * Unlike its neighbours this field is not final. pcPosKey2KeypadKey compares against, and
   * keypadKey2PcPosKey returns, whatever instance the field holds at call time. Its label is
   * fetched through Messages while the class is being initialised, not when the key is shown.
   */
  public static IVirtualKey Std_Ok = new TVirtualKey(
          "Std_Ok", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_ENTER)
          }, "Akceptacja, potwierdzenie, wybranie elementu",
          Messages.getInstance().getString("TCommonVirtualKeys.Akceptuj"));

  /**
   * VK_ESCAPE with no flags; it maps to KeypadKeyCode.CANCEL in both translators.
   * Btn_ReceiptCancel carries the same single definition, and Std_BreakLockedSession lists
   * VK_ESCAPE among its three.
   */
  public static final IVirtualKey Std_Cancel = new TVirtualKey(
          "Std_Cancel", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_ESCAPE)
          }, "Rezygnacja, wyjście, anulacja",
          "Anuluj");
  
  /**
   * The help text is empty, so only the "NIE" label describes this key. Its definition is VK_N
   * with the second flag set, the same as BtnDoc_NewLot.
   */
  public static final IVirtualKey Std_No = new TVirtualKey(
          "Std_No", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_N,false,true,false)},
          "", "NIE");
  
  /**
   * VK_C with only the second flag. BtnDoc_Freeze uses the same code and flags, and both are
   * registered, so each is read and saved under its own name.
   */
  public static final IVirtualKey Std_Close = new TVirtualKey(
          "Std_Close", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_C,false,true,false)},
          "Zamknięcie okna", "Zamknij");
  
  /**
   * VK_F2 with no flags. Its counterpart Std_AcceptNone, declared much later, uses VK_F3 with all
   * flags false.
   */
  public static final IVirtualKey Std_AcceptAll = new TVirtualKey(
          "Std_AcceptAll", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_F2)
          }, "Akceptacja wszystkiego (całe okno)",
          "AKCEPTUJ WSZ.");
  
  /**
   * The four cursor keys use the one-argument TKeyDefinition constructor and have empty help and
   * label strings. They are the only navigation keys that pcPosKey2KeypadKey translates: this one
   * becomes CURSOR_UP.
   */
  public static final IVirtualKey Std_CursorUp = new TVirtualKey(
          "Std_CursorUp", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_UP)
          }, "", "");
  
  /**
   * Translated to CURSOR_RIGHT. The variant with the second flag set is a separate key,
   * Std_CursorRightWithCtrl, and Btn_Right is a third key on the same arrow.
   */
  public static final IVirtualKey Std_CursorRight = new TVirtualKey(
          "Std_CursorRight", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_RIGHT)
          }, "", "");
  
  /**
   * Translated to CURSOR_DOWN. Std_NextDay, Std_NextWeek and Std_NextMonth use VK_DOWN with one
   * flag each, which keeps their definitions apart from this plain one.
   */
  public static final IVirtualKey Std_CursorDown = new TVirtualKey(
          "Std_CursorDown", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_DOWN)
          }, "", "");
  
  /**
   * Translated to CURSOR_LEFT and back again by keypadKey2PcPosKey, so a round trip through both
   * translators returns this same object.
   */
  public static final IVirtualKey Std_CursorLeft = new TVirtualKey(
          "Std_CursorLeft", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_LEFT)
          }, "", "");
  
  /**
   * No keypad mapping exists for this key, so passing it to pcPosKey2KeypadKey reaches the final
   * throw. Btn_ItemDeleteByBarcode also carries plain VK_PAGE_UP.
   */
  public static final IVirtualKey Std_PgUp = new TVirtualKey(
          "Std_PgUp", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_PAGE_UP)
          }, "", "");
  
  /**
   * Like Std_PgUp, this key has no KeypadKeyCode counterpart and only empty help and label
   * strings.
   */
  public static final IVirtualKey Std_PgDown = new TVirtualKey(
          "Std_PgDown", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_PAGE_DOWN)
          }, "", "");
  
  /**
   * Plain VK_TAB; the reverse-direction key differs only by the third flag.
   */
  public static final IVirtualKey Std_FocusCycle = new TVirtualKey(
          "Std_FocusCycle", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_TAB)
          }, "Przełączanie pomiędzy listą towarów i pozycjami paragonu",
          "TAB");
  
  /**
   * The label text "Shift+TAB" is display data only; the stored definition is VK_TAB with the
   * third flag set, and readMapCfg and saveMapCfg work from the definition, not the label.
   */
  public static final IVirtualKey Std_FocusCycleRevert = new TVirtualKey(
          "Std_FocusCycleRevert", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_TAB, false, false, true)
          }, "Przełączanie pomiędzy listą towarów i pozycjami paragonu",
          "Shift+TAB");
  
  /**
   * The array is declared as IKeyDefinition[] rather than TKeyDefinition[], but it still holds a
   * TKeyDefinition: VK_RIGHT with the third flag.
   */
  public static final IVirtualKey Std_FocusNextReceipt = new TVirtualKey(
          "Std_FocusNextReceipt", new IKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_RIGHT, false, false, true)
          }, "Przejście na zakładkę nastepnego dokumentu", 
          "NAST. PARAGON");
  
  /**
   * Mirror of Std_FocusNextReceipt on VK_LEFT with the third flag.
   */
  public static final IVirtualKey Std_FocusPrevReceipt = new TVirtualKey(
          "Std_FocusPrevReceipt", new IKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_LEFT, false, false, true)
          }, "Przejście na zakładkę poprzedniego dokumentu", 
          "POPRZ. PARAGON");
  
  /**
   * VK_DOWN with the third flag. Std_NextDay has the identical definition, and both are registered
   * under different names.
   */
  public static final IVirtualKey Std_FocusNextTab = new TVirtualKey(
          "Std_FocusNextTab", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_DOWN, false, false, true)
          }, "Przejście na nastepną zakładkę", 
          "NAST. ZAKŁ.");
  
  /**
   * VK_UP with the third flag, the same as Std_PrevDay.
   */
  public static final IVirtualKey Std_FocusPrevTab = new TVirtualKey(
          "Std_FocusPrevTab", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_UP, false, false, true)
          }, "Przejście na poprzednią zakładkę", 
          "POPRZ. ZAKŁ.");
  
  /**
   * The only key here with three definitions (space, escape and enter). saveMapCfg writes all
   * three strings in this order, and readMapCfg keeps whichever of them parse back.
   */
  public static final IVirtualKey Std_BreakLockedSession = new TVirtualKey(
          "Std_BreakLockedSession", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_SPACE),
            new TKeyDefinition(KeyEvent.VK_ESCAPE),
            new TKeyDefinition(KeyEvent.VK_ENTER)
          }, "Wywołanie okna logowania z zablokowanej sesji", 
          "LOGOWANIE");
 
  /**
   * Day, week and month steps share VK_DOWN and differ only in which single flag is set: third for
   * day, second for week, first for month. The previous-period keys repeat this pattern on VK_UP.
   */
  public static final IVirtualKey Std_NextDay = new TVirtualKey(
          "Std_NextDay", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_DOWN, false, false, true)
          }, "Następny dzień", 
          "NAST. DZIEŃ");
  
  /**
   * Second flag only. This matches Btn_Crtl_Down's definition, which is built through
   * createKeyDefinition with the same flags.
   */
  public static final IVirtualKey Std_NextWeek = new TVirtualKey(
          "Std_NextWeek", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_DOWN, false, true, false)
          }, "Następny tydzień", 
          "NAST. TYDZIEŃ");
  
  /**
   * First flag only, completing the one-flag-per-period pattern over VK_DOWN.
   */
  public static final IVirtualKey Std_NextMonth = new TVirtualKey(
          "Std_NextMonth", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_DOWN, true, false, false)
          }, "Następny miesiąc", 
          "NAST. MIESIĄC");
  
  /**
   * Same definition as Std_FocusPrevTab: VK_UP with the third flag.
   */
  public static final IVirtualKey Std_PrevDay = new TVirtualKey(
          "Std_PrevDay", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_UP, false, false, true)
          }, "Poprzedni dzień", 
          "POPRZ. DZIEŃ");
  
  /**
   * VK_UP with the second flag, the same as Btn_Crtl_Up.
   */
  public static final IVirtualKey Std_PrevWeek = new TVirtualKey(
          "Std_PrevWeek", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_UP, false, true, false)
          }, "Poprzedni tydzień", 
          "POPRZ. TYDZIEŃ");
  
  /**
   * VK_UP with the first flag, the last of the six date-step keys registered together in
   * initKeyList.
   */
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
  /**
   * Plain VK_DELETE, also used unchanged by BtnDoc_RemoveItem.
   */
  public static final IVirtualKey List_Delete = new TVirtualKey(
          "List_Delete", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_DELETE)
          }, "Usunięcie zaznaczonego elementu z listy", "");
  /**
   * The second flag separates this from the plain VK_ENTER used by Std_Ok and Barcode_Ok.
   */
  public static final IVirtualKey List_EditItem = new TVirtualKey(
          "List_EditItem", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_ENTER, false, true, false)
          }, "Edycja zaznaczonego elementu listy", "");
  /**
   * Both help and label are empty. The definition is VK_F7 with the second flag, which
   * Btn_TabReceiptButtons also uses.
   */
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
   * Lists the numeric-pad digit first and the main-row digit second; both survive a save/read
   * cycle as two separate strings. It maps to ZERO in both translators.
   */
  public static final IVirtualKey Num0 = new TVirtualKey(
          "Num0", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_NUMPAD0),
            new TKeyDefinition(KeyEvent.VK_0)
          }, "", "0");
  /**
   * A single definition (the numeric-pad zero with the second flag) produces the "00" label.
   * pcPosKey2KeypadKey maps it to DOUBLEZERO.
   */
  public static final IVirtualKey Num00 = new TVirtualKey(
          "Num00", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_NUMPAD0, false, true, false)
          }, "", "00");
  /**
   * Num1 through Num9 follow Num0's layout: the pad digit, then the main-row digit, each with no
   * flags, and the digit itself as the label. Each maps to the matching KeypadKeyCode digit.
   */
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
   * Three definitions share the "," label: VK_DECIMAL, VK_PERIOD and VK_SEPARATOR. Plain VK_PERIOD
   * also belongs to Alf_Period, and VK_PERIOD with the third flag belongs to Alf_Bracket1_Close.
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
   * This is the upper-case partner of Alf_A, stored under "Alf_A" while Alf_A itself is stored as
   * "Alf_a". Only Alf_A is in keyList, so getKeyForName("Alf_A"), compared without case, returns
   * Alf_A and never this key. Because it has no keypad mapping, pcPosKey2KeypadKey throws for it.
   * Its definition (VK_A with the third flag) matches Petrol_LockDispenser.
   */
  public static final IVirtualKey Alf_AA = new TVirtualKey(
          "Alf_A", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_A, false, false, true)
          }, "", "A");
  /**
   * Lower-case letter keys use the plain letter code, are registered, and translate to the
   * single-letter KeypadKeyCode.
   */
  public static final IVirtualKey Alf_B = new TVirtualKey(
          "Alf_b", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_B)
          }, "", "b");
  /**
   * Upper-case letter keys from Alf_AA to Alf_ZZ add the third flag, are left out of keyList, and
   * have no keypad translation. VK_B with the third flag is also Petrol_UnlockDispenser's
   * definition.
   */
  public static final IVirtualKey Alf_BB = new TVirtualKey(
          "Alf_B", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_B, false, false, true)
          }, "", "B");
  /**
   * Plain VK_C. VK_C with the second flag is Std_Close and with the third is
   * Petrol_LockAllDispensers.
   */
  public static final IVirtualKey Alf_C = new TVirtualKey(
          "Alf_c", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_C)
          }, "", "c");
  /**
   * Same definition as Petrol_LockAllDispensers; only the latter is read from or saved to
   * configuration.
   */
  public static final IVirtualKey Alf_CC = new TVirtualKey(
          "Alf_C", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_C, false, false, true)
          }, "", "C");
  public static final IVirtualKey Alf_D = new TVirtualKey(
          "Alf_d", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_D)
          }, "", "d");
  /**
   * VK_D with the third flag matches Petrol_UnlockAllDispensers.
   */
  public static final IVirtualKey Alf_DD = new TVirtualKey(
          "Alf_D", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_D, false, false, true)
          }, "", "D");
  public static final IVirtualKey Alf_E = new TVirtualKey(
          "Alf_e", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_E)
          }, "", "e");
  /**
   * VK_E with the third flag matches Petrol_DayNight.
   */
  public static final IVirtualKey Alf_EE = new TVirtualKey(
          "Alf_E", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_E, false, false, true)
          }, "", "E");
  public static final IVirtualKey Alf_F = new TVirtualKey(
          "Alf_f", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_F)
          }, "", "f");
  /**
   * VK_F with the third flag matches Petrol_Loyalty_PCFlota.
   */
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
  /**
   * VK_H with the third flag matches Safe_History, which is also absent from keyList.
   */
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
  /**
   * VK_L with the third flag matches Petrol_Prices.
   */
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
  /**
   * VK_O with the third flag matches Safe_open.
   */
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
  /**
   * Plain VK_T translates to KeypadKeyCode.T. The modified VK_T definitions belong to other keys:
   * the first flag to Btn_AddCustomerPhoneNumber and Btn_TransactionHistory, the second to
   * Btn_DispenserTransactions and BtnDoc_AdditionalTexts.
   */
  public static final IVirtualKey Alf_T = new TVirtualKey(
          "Alf_t", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_T)
          }, "", "t");
  /**
   * VK_T with the third flag matches Safe_payOut.
   */
  public static final IVirtualKey Alf_TT = new TVirtualKey(
          "Alf_T", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_T, false, false, true)
          }, "", "T");
  public static final IVirtualKey Alf_U = new TVirtualKey(
          "Alf_u", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_U)
          }, "", "u");
  /**
   * VK_U with the third flag matches Petrol_Loyalty_UTA.
   */
  public static final IVirtualKey Alf_UU = new TVirtualKey(
          "Alf_U", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_U, false, false, true)
          }, "", "U");
  public static final IVirtualKey Alf_V = new TVirtualKey(
          "Alf_v", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_V)
          }, "", "v");
  /**
   * VK_V with the third flag matches Petrol_Loyalty_DKV.
   */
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
  /**
   * The label is the word "Space", not a blank. Plain VK_SPACE is also the first of
   * Std_BreakLockedSession's definitions.
   */
  public static final IVirtualKey Alf_Space = new TVirtualKey(
          "Alf_Space", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_SPACE)
          }, "", "Space");
  /**
   * Translated to CAPS and back. Like Alf_Shift and Alf_Alt, this key takes its whole binding from
   * the modifier key's own code, with no flags.
   */
  public static final IVirtualKey Alf_Caps = new TVirtualKey(
          "Alf_Caps", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_CAPS_LOCK)
          }, "", "Caps Lock");
  /**
   * Translated to SHIFT.
   */
  public static final IVirtualKey Alf_Shift = new TVirtualKey(
          "Alf_Shift", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_SHIFT)
          }, "", "Shift");
  /**
   * Translated to ALT; the last of the keyboard-state keys before the punctuation group.
   */
  public static final IVirtualKey Alf_Alt = new TVirtualKey(
          "Alf_Alt", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_ALT)
          }, "", "Alt");

  /**
   * The label is ",", the same text NumDecimal shows. VK_COMMA with the third flag is the second
   * definition of Alf_Bracket1_Open.
   */
  public static final IVirtualKey Alf_Comma = new TVirtualKey(
          "Alf_Comma", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_COMMA)
          }, "", ",");
  /**
   * Two definitions: the main-row minus and the numeric-pad subtract. Plain VK_SUBTRACT is also
   * Btn_ItemPrice's definition.
   */
  public static final IVirtualKey Alf_Minus = new TVirtualKey(
          "Alf_Minus", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_MINUS),
            new TKeyDefinition(KeyEvent.VK_SUBTRACT)
          }, "", "-");
  /**
   * Plain VK_SLASH. The third flag on the same code gives Alf_Question_Mark.
   */
  public static final IVirtualKey Alf_Slash = new TVirtualKey(
          "Alf_Slash", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_SLASH)
          }, "", "/");
  /**
   * Symbol keys with two definitions list the dedicated VK_ constant first and a digit or
   * punctuation key with the third flag second. Here that is VK_7 with the third flag, which
   * Petrol_Dispenser_07 also uses.
   */
  public static final IVirtualKey Alf_Ampersand = new TVirtualKey(
          "Alf_Ampersand", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_AMPERSAND),
            new TKeyDefinition(KeyEvent.VK_7, false, false, true)
          }, "", "&");
  /**
   * The definition is VK_QUOTEDBL and the label is a double-quote character, while
   * pcPosKey2KeypadKey maps this key to APOSTROPHE. The single-quote character is handled by
   * Alf_Single_Apostrophe.
   */
  public static final IVirtualKey Alf_Apostrophe = new TVirtualKey(
          "Alf_Apostrophe", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_QUOTEDBL)
          }, "", "\"");
  /**
   * The second definition, VK_8 with the third flag, is also Petrol_Dispenser_08's.
   */
  public static final IVirtualKey Alf_Asterisk = new TVirtualKey(
          "Alf_Asterisk", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_ASTERISK),
            new TKeyDefinition(KeyEvent.VK_8, false, false, true)
          }, "", "*");
  /**
   * The second definition, VK_2 with the third flag, is shared with Petrol_Dispenser_02.
   */
  public static final IVirtualKey Alf_At = new TVirtualKey(
          "Alf_At", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_AT),
            new TKeyDefinition(KeyEvent.VK_2, false, false, true)
          }, "", "@");
  /**
   * Plain VK_BACK_SLASH, the same definition as Btn_PaperFeed. With the third flag the same code
   * gives Alf_VerticalBar.
   */
  public static final IVirtualKey Alf_Backslash = new TVirtualKey(
          "Alf_Backslash", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_BACK_SLASH)
          }, "", "\\");
  /**
   * The second definition, VK_9 with the third flag, is shared with Petrol_Dispenser_09.
   */
  public static final IVirtualKey Alf_Parenth_Open = new TVirtualKey(
          "Alf_Parenth_Open", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_LEFT_PARENTHESIS),
            new TKeyDefinition(KeyEvent.VK_9, false, false, true)
          }, "", "(");
  /**
   * Stored under "Alf_Parenth_CLose". Because getKeyForName ignores case, a search for
   * "Alf_Parenth_Close" still finds it. The second definition, VK_0 with the third flag, is shared
   * with Petrol_Dispenser_10.
   */
  public static final IVirtualKey Alf_Parenth_Close = new TVirtualKey(
          "Alf_Parenth_CLose", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_RIGHT_PARENTHESIS),
            new TKeyDefinition(KeyEvent.VK_0, false, false, true)
          }, "", ")");
  /**
   * "Bracket1" keys are the angle brackets ("<" here). Each pairs the dedicated VK_ constant with
   * the comma or period key plus the third flag.
   */
  public static final IVirtualKey Alf_Bracket1_Open = new TVirtualKey(
          "Alf_Bracket1_Open", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_LESS),
            new TKeyDefinition(KeyEvent.VK_COMMA, false, false, true)
          }, "", "<");
  /**
   * ">" via VK_GREATER, or VK_PERIOD with the third flag.
   */
  public static final IVirtualKey Alf_Bracket1_Close = new TVirtualKey(
          "Alf_Bracket1_Close", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_GREATER),
            new TKeyDefinition(KeyEvent.VK_PERIOD, false, false, true)
          }, "", ">");
  /**
   * "Bracket2" keys are the square brackets and have one plain definition each.
   */
  public static final IVirtualKey Alf_Bracket2_Open = new TVirtualKey(
          "Alf_Bracket2_Open", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_OPEN_BRACKET)
          }, "", "[");
  /**
   * Plain VK_CLOSE_BRACKET. With the third flag the same code is Alf_Bracket3_Close's second
   * definition.
   */
  public static final IVirtualKey Alf_Bracket2_Close = new TVirtualKey(
          "Alf_Bracket2_Close", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_CLOSE_BRACKET)
          }, "", "]");
  /**
   * "Bracket3" keys are the braces. This one lists VK_BRACELEFT and VK_OPEN_BRACKET with the third
   * flag.
   */
  public static final IVirtualKey Alf_Bracket3_Open = new TVirtualKey(
          "Alf_Bracket3_Open", new TKeyDefinition[]{
            new TKeyDefinition(KeyEvent.VK_BRACELEFT),
            new TKeyDefinition(KeyEvent.VK_OPEN_BRACKET, false, false, true)
          }, "", "{");


  /* grupa klawiszy wirtualnych: Klawisze alfanumeryczne */
  public static final IVirtualKey Alf_Plus = new TVirtualKey("Alf_Plus", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_PLUS),
    new TKeyDefinition(KeyEvent.VK_EQUALS, false, false, true)
  }, "", "+");

  /**
   * Plain VK_EQUALS. With the third flag the same code is Alf_Plus's second definition.
   */
  public static final IVirtualKey Alf_Equals = new TVirtualKey("Alf_Equals", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_EQUALS)
  }, "", "=");

  /**
   * VK_EXCLAMATION_MARK, or VK_1 with the third flag, which Petrol_Dispenser_01 also uses.
   */
  public static final IVirtualKey Alf_Exclamation = new TVirtualKey("Alf_Exclamation", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_EXCLAMATION_MARK),
    new TKeyDefinition(KeyEvent.VK_1, false, false, true)
  }, "", "!");

  /**
   * VK_COLON, or VK_SEMICOLON with the third flag; plain VK_SEMICOLON belongs to Alf_Semicolon.
   */
  public static final IVirtualKey Alf_Colon = new TVirtualKey("Alf_Colon", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_COLON),
    new TKeyDefinition(KeyEvent.VK_SEMICOLON, false, false, true)
  }, "", ":");

  /**
   * Unlike most symbol keys, this one has a single definition, VK_3 with the third flag, shared
   * with Petrol_Dispenser_03.
   */
  public static final IVirtualKey Alf_Hash = new TVirtualKey("Alf_Hash", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_3, false, false, true)
  }, "", "#");

  /**
   * The second definition, VK_4 with the third flag, is shared with Petrol_Dispenser_04.
   */
  public static final IVirtualKey Alf_Dollar = new TVirtualKey("Alf_Dollar", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_DOLLAR),
    new TKeyDefinition(KeyEvent.VK_4, false, false, true)
  }, "", "$");

  /**
   * VK_UNDERSCORE, or VK_MINUS with the third flag.
   */
  public static final IVirtualKey Alf_Underscore = new TVirtualKey("Alf_Underscore", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_UNDERSCORE),
    new TKeyDefinition(KeyEvent.VK_MINUS, false, false, true)
  }, "", "_");

  /**
   * Only VK_5 with the third flag, the same as Petrol_Dispenser_05.
   */
  public static final IVirtualKey Alf_Percent = new TVirtualKey("Alf_Percent", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_5, false, false, true)
  }, "", "%");

  /**
   * Only VK_SLASH with the third flag; plain VK_SLASH belongs to Alf_Slash.
   */
  public static final IVirtualKey Alf_Question_Mark = new TVirtualKey("Alf_Question_Mark", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_SLASH, false, false, true)
  }, "", "?");

  /**
   * VK_BRACERIGHT, or VK_CLOSE_BRACKET with the third flag.
   */
  public static final IVirtualKey Alf_Bracket3_Close = new TVirtualKey("Alf_Bracket3_Close", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_BRACERIGHT),
    new TKeyDefinition(KeyEvent.VK_CLOSE_BRACKET, false, false, true)
  }, "", "}");

  /**
   * The definition uses the dead-key constant VK_DEAD_TILDE. It maps to TILDE in both directions.
   */
  public static final IVirtualKey Alf_Tilde = new TVirtualKey("Alf_Tilde", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_DEAD_TILDE)
  }, "", "~");

  /**
   * Plain VK_QUOTE with a single-quote label; it maps to SINGLE_APOSTROPHE.
   */
  public static final IVirtualKey Alf_Single_Apostrophe = new TVirtualKey("Alf_Single_Apostrophe", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_QUOTE)
  }, "", "'");

  /**
   * Only VK_BACK_SLASH with the third flag.
   */
  public static final IVirtualKey Alf_VerticalBar = new TVirtualKey("Alf_VerticalBar", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_BACK_SLASH, false, false, true)
  }, "", "|");

  /**
   * Plain VK_PERIOD, which is also NumDecimal's second definition, but the label here is "." where
   * NumDecimal shows ",".
   */
  public static final IVirtualKey Alf_Period = new TVirtualKey("Alf_Period", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_PERIOD)
  }, "", ".");

  /**
   * Plain VK_SEMICOLON, the last symbol that pcPosKey2KeypadKey and keypadKey2PcPosKey translate.
   */
  public static final IVirtualKey Alf_Semicolon = new TVirtualKey("Alf_Semicolon", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_SEMICOLON)
  }, "", ";");

  /* grupa klawiszy wirtualnych: Przyciski biznesowe */
  public static final IVirtualKey Btn_ItemDeleteSelected = new TVirtualKey("Btn_ItemDeleteSelected", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_HOME)
  }, "Storno towaru wskazanego na liście", "WYCOFAJ");

  /**
   * Plain VK_MULTIPLY. With the first flag the code gives Btn_ReceiptMarkupPerc, and with the
   * third it gives Btn_ItemMarkupPerc.
   */
  public static final IVirtualKey Btn_ItemQuantity = new TVirtualKey("Btn_ItemQuantity", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_MULTIPLY)
  }, "Podanie ilości towaru", "ILOŚĆ");

  /**
   * Plain VK_SUBTRACT. Btn_ItemValue adds the second flag and Btn_SetPriceLevel the first.
   */
  public static final IVirtualKey Btn_ItemPrice = new TVirtualKey("Btn_ItemPrice", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_SUBTRACT)
  }, "Podanie ceny towaru", "CENA");

  /**
   * VK_SUBTRACT with the second flag.
   */
  public static final IVirtualKey Btn_ItemValue = new TVirtualKey("Btn_ItemValue", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_SUBTRACT, false, true, false)
  }, "Podanie wartości towaru", "WARTOŚĆ");

  /**
   * VK_SUBTRACT with the first flag. This key is registered near the end of the special-buttons
   * group, not next to its siblings.
   */
  public static final IVirtualKey Btn_SetPriceLevel = new TVirtualKey("Btn_SetPriceLevel", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_SUBTRACT, true, false, false)
  }, "Wybór poziomu cen", "POZIOM CEN");

  /**
   * The two percentage-discount keys share VK_DIVIDE: the first flag for an item, no flags for the
   * whole receipt.
   */
  public static final IVirtualKey Btn_ItemDiscountPerc = new TVirtualKey("Btn_ItemDiscountPerc",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_DIVIDE, true, false, false)
  }, "Rabat procentowy na towar", "RABAT %% TOWAR");

  /**
   * Passes all three flags as false explicitly, not through the one-argument constructor used by
   * most plain keys.
   */
  public static final IVirtualKey Btn_ReceiptDiscountPerc = new TVirtualKey("Btn_ReceiptDiscountPerc",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_DIVIDE, false, false, false)
  }, "Rabat procentowy na cały paragon", "RABAT %% PARAG");

  /**
   * VK_MULTIPLY with the first flag.
   */
  public static final IVirtualKey Btn_ReceiptMarkupPerc = new TVirtualKey("Btn_ReceiptMarkupPerc",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_MULTIPLY, true, false, false)
  }, "Narzut procentowy na cały paragon", "Narzut %% PARAG");

  /**
   * VK_MULTIPLY with the third flag.
   */
  public static final IVirtualKey Btn_ItemMarkupPerc = new TVirtualKey("Btn_ItemMarkupPerc", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_MULTIPLY, false, false, true)
  }, "Narzut procentowy na towar", "Narzut %% TOWAR");

  /**
   * VK_ADD carries a family of save keys that differ only in flags: none here, first for
   * Btn_PetrolExternalReleaseSave, second for Btn_ReceiptExternalReleaseSave, third for
   * Btn_StandardExternalReleaseSave, second and third for the RW save, first and third for the
   * room save, and first and second for the delivery save. Four of them show the label "RAZEM".
   */
  public static final IVirtualKey Btn_ReceiptSave = new TVirtualKey("Btn_ReceiptSave",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ADD)
  }, "Zapis paragonu", "RAZEM");

  /**
   * VK_ADD with the first flag.
   */
  public static final IVirtualKey Btn_PetrolExternalReleaseSave = new TVirtualKey("Btn_PetrolExternalReleaseSave",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ADD, true, false, false)
  }, "Zapis WZ-tki paliw.", "RAZEM");

  /**
   * VK_ADD with the second flag.
   */
  public static final IVirtualKey Btn_ReceiptExternalReleaseSave = new TVirtualKey("Btn_ReceiptExternalReleaseSave",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ADD, false, true, false)
  }, "Zapis WZ-tki parag.", "RAZEM");

  /**
   * VK_ADD with the third flag.
   */
  public static final IVirtualKey Btn_StandardExternalReleaseSave = new TVirtualKey("Btn_StandardExternalReleaseSave",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ADD, false, false, true)
  }, "Zapis WZ-tki", "RAZEM");

  /**
   * VK_ADD with the second and third flags; the help text and label are the same string.
   */
  public static final IVirtualKey Btn_ReceiptRozchodWewnetrznySave = new TVirtualKey("Btn_ReceiptRozchodWewnetrznySave", new TKeyDefinition[]{
    new TKeyDefinition(KeyEvent.VK_ADD, false, true, true)
  }, "Zapis RW", "Zapis RW");

  /**
   * VK_ADD with the first and third flags.
   */
  public static final IVirtualKey Btn_ReceiptRoomSave = new TVirtualKey("Btn_ReceiptRoomSave",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ADD, true, false, true)
  }, "Zapis na pokój", "Rachunek na pokój");

  /**
   * VK_ADD with the first and second flags.
   */
  public static final IVirtualKey Btn_ReceiptDeliverySave = new TVirtualKey("Btn_ReceiptDeliverySave",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ADD, true, true, false)
  }, "Zamrożenie rachuneku z dostawą", "Rachunek z dostawą");

  /**
   * VK_V with the first flag. Plain VK_V is Alf_V.
   */
  public static final IVirtualKey Btn_ReceiptInvoiceVATSave = new TVirtualKey("Btn_ReceiptInvoiceVATSave", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_V, true, false, false)
  }, "Zapis faktury VAT", "Zapis faktury VAT");

  /**
   * Its only definition, plain VK_ESCAPE, is also Std_Cancel's.
   */
  public static final IVirtualKey Btn_ReceiptCancel = new TVirtualKey("Btn_ReceiptCancel", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ESCAPE)
  }, "Anulowanie całego paragonu", "ANULUJ PARAG.");

  /**
   * VK_F3 with the first and second flags. Btn_RemoveCustomer has the same definition.
   */
  public static final IVirtualKey Btn_ReadWeight = new TVirtualKey("Btn_ReadWeight", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F3, true, true, false)
  }, "Odczyt wagi z wagi przykasowej", "WAGA");

  /**
   * VK_F3 with all three flags. Not added by initKeyList, so configuration reading, saving, reset
   * and name lookup never see this key.
   */
  public static final IVirtualKey Btn_ReadWeightReceipt = new TVirtualKey("Btn_ReadWeightReceipt", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F3, true, true, true)
  }, "Odczyt wagi paragonu", "WAGA Paragonu");

  /**
   * Plain VK_INSERT, the same as List_Insert.
   */
  public static final IVirtualKey Btn_ItemDeleteLast = new TVirtualKey("Btn_ItemDeleteLast", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_INSERT)
  }, "Storno ostatniego nabitego towaru", "WYCOFAJ OST.");

  /**
   * VK_F1 with the first and second flags.
   */
  public static final IVirtualKey Btn_PriceCheck = new TVirtualKey("Btn_PriceCheck", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F1, true, true, false)
  }, "Sprawdzenie ceny towaru", "SPRAWDŹ CENĘ");

  /**
   * VK_F4 with the first and second flags.
   */
  public static final IVirtualKey Btn_LoyaltyCheck = new TVirtualKey("Btn_LoyaltyCheck", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F4, true, true, false)
  }, "Sprawdzanie stałego klienta", "SPRAWDŹ KLIENTA");

  /**
   * Plain VK_PAGE_UP, the same definition as Std_PgUp.
   */
  public static final IVirtualKey Btn_ItemDeleteByBarcode = new TVirtualKey("Btn_ItemDeleteByBarcode", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_PAGE_UP)
  }, "Storno towaru o podanym kodzie", "WYCOFAJ KOD");

  /**
   * Plain VK_END.
   */
  public static final IVirtualKey Btn_OpenDrawer = new TVirtualKey("Btn_OpenDrawer", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_END)
  }, "Otwarcie szuflady", "SZUFLADA");

  /**
   * Plain VK_BACK_SLASH, the same as Alf_Backslash.
   */
  public static final IVirtualKey Btn_PaperFeed = new TVirtualKey("Btn_PaperFeed", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_BACK_SLASH)
  }, "Wysuw papieru", "WYSUW PAPIERU");

  /**
   * VK_F2 with the first and third flags.
   */
  public static final IVirtualKey Btn_AddDriver = new TVirtualKey("Btn_AddDriver", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F2, true, false, true)
  }, "Przypisz kierowcę do zamówienia", "Przypisz kierowcę");

  /**
   * VK_F2 with the first and second flags. The phone-number and from-list variants below reuse its
   * help text and label.
   */
  public static final IVirtualKey Btn_AddCustomer = new TVirtualKey("Btn_AddCustomer", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F2, true, true, false)
  }, "Rejestracja karty stałego klienta", "KARTA RAB.");

  /**
   * VK_T with the first flag, the same definition as Btn_TransactionHistory.
   */
  public static final IVirtualKey Btn_AddCustomerPhoneNumber = new TVirtualKey("Btn_AddCustomerPhoneNumber", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_T, true, false, false)
  }, "Rejestracja karty stałego klienta", "KARTA RAB.");

  /**
   * VK_F1 with the first flag, the same as Spec_NewReceipt. This key is registered much later in
   * initKeyList than its siblings.
   */
  public static final IVirtualKey Btn_AddCustomerFromList = new TVirtualKey("Btn_AddCustomerFromList", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F1, true, false, false)
  }, "Rejestracja karty stałego klienta", "KARTA RAB.");

  /**
   * VK_F2 with all three flags.
   */
  public static final IVirtualKey Btn_EnterCustomerNip = new TVirtualKey("Btn_EnterCustomerNip", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F2, true, true, true)
  }, "Wprowadzenie Nip-u klienta", "NIP KLIENTA");

  /**
   * VK_R with all three flags. Not in keyList.
   */
  public static final IVirtualKey Btn_EnterKDRCode = new TVirtualKey("Btn_EnterKDRCode", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_R, true, true, true)
  }, "Wprowadzenie kodu karty KDR", "KARTA KDR");

  /**
   * Same definition as Btn_ReadWeight: VK_F3 with the first and second flags.
   */
  public static final IVirtualKey Btn_RemoveCustomer = new TVirtualKey("Btn_RemoveCustomer", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F3, true, true, false)
  }, "Usunięcie stałego klienta", "USUNIĘCIE KARTY RAB.");

  /**
   * VK_F5 with the first and second flags.
   */
  public static final IVirtualKey Btn_SetLoyaltyCouponCode = new TVirtualKey("Btn_SetLoyaltyCouponCode", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F5, true, true, false)
  }, "Rejestracja kuponu", "KUPON LOJAL.");

  /**
   * VK_F6 with the first and second flags.
   */
  public static final IVirtualKey Btn_SetLoyaltyCouponCodes = new TVirtualKey("Btn_SetLoyaltyCouponCodes", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F6, true, true, false)
  }, "Edycja kuponów", "KUPONY LOJAL.");

  /**
   * VK_F6 with the second and third flags. Not in keyList.
   */
  public static final IVirtualKey Btn_SetLoyaltyDiscountCouponCodes = new TVirtualKey("Btn_SetLoyaltyDiscountCouponCodes", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F6, false, true, true)
  }, "Edycja rabatu kuponowego", "RABAT KUPONOWY");

  /**
   * VK_F7 with the first and second flags, the same as Btn_BillbirdBill. Not in keyList.
   */
  public static final IVirtualKey Btn_SetShellCouponCodes = new TVirtualKey("Btn_SetShellCouponCodes", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F7, true, true, false)
  }, "Rejestracja kuponu Shell", "KUPON LOJAL. SHELL");

  /**
   * Built with an empty definition array. saveMapCfg writes an empty string list for it, and
   * readMapCfg passes an empty list as the default, so the key only gets a binding if the
   * configuration supplies strings for "Btn_ShowLastReceipt".
   */
  public static final IVirtualKey Btn_ShowLastReceipt = new TVirtualKey("Btn_ShowLastReceipt", new IKeyDefinition[0], "Wyświetlenie informacji o ostatnio wprowadzonym paragonie", "POKAŻ OSTATNI PAR.");

  /**
   * Empty definition array; registered, so a configured binding can still be read for it.
   */
  public static final IVirtualKey Btn_CardSale = new TVirtualKey("Btn_CardSale", new IKeyDefinition[0], "Pobranie dowolnej kwoty z karty płatniczej", "KARTA PL. SPRZED.");

  /**
   * Empty definition array, like Btn_CardSale.
   */
  public static final IVirtualKey Btn_CardRefund = new TVirtualKey("Btn_CardRefund", new IKeyDefinition[0], "Zwrot dowolnej kwoty na kartę płatniczą", "KARTA PL. REFUND.");
  /**
   * Plain VK_F7. The permanent variant on the next line has no definitions but shows the same
   * label.
   */
  public static final IVirtualKey Btn_PackageReturn = new TVirtualKey("Btn_PackageReturn", new TKeyDefinition[] {
          new TKeyDefinition(KeyEvent.VK_F7)
          }, "Zwrot opakowania (tylko raz)", "ZWROT OPAK.");
  /**
   * Empty definition array with the same "ZWROT OPAK." label as Btn_PackageReturn.
   */
  public static final IVirtualKey Btn_PackageReturnPerm = new TVirtualKey("Btn_PackageReturnPerm", new IKeyDefinition[0], "Zwrot opakowania (na stałe)", "ZWROT OPAK.");
  /**
   * The bill-payment keys use VK_F7, VK_F8 and VK_F9 with the first and second flags. Removing a
   * single selected bill uses VK_F9 with the third flag.
   */
  public static final IVirtualKey Btn_BillbirdBill = new TVirtualKey("Btn_BillbirdBill", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F7, true, true, false)
  }, "Zapłata za rachunek (energia, telefon)", "VIA RACHUNEK");

  /**
   * VK_F8 with the first and second flags.
   */
  public static final IVirtualKey Btn_BillbirdPrepaid = new TVirtualKey("Btn_BillbirdPrepaid", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F8, true, true, false)
  }, "Zakup doładowania pre-paid (np. telepin)", "VIA PRE-PAID");
  
  /**
   * VK_F9 with the first and second flags.
   */
  public static final IVirtualKey Btn_BillbirdRemoveAllBills = new TVirtualKey("Btn_BillbirdRemoveAllBills", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F9, true, true, false)
  }, "Usunięcie wszystkich wprowadzonych rachunków", "ANULUJ RACHUNKI");

  /**
   * VK_F9 with the third flag.
   */
  public static final IVirtualKey Btn_BillbirdRemoveSelectedBill = new TVirtualKey("Btn_BillbirdRemoveSelectedBill", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F9, false, false, true)
  }, "Usunięcie zaznaczonego na liście rachunku", "USUŃ RACHUNEK");
  /**
   * VK_M with the first flag, the same as Btn_PrintItemsInfo.
   */
  public static final IVirtualKey Btn_ShowMPlatformRuleList = new TVirtualKey("Btn_ShowMPlatformRuleList", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_M, true, false, false)
  }, "Wykaz reguł M/platform", "Wykaz reguł M/platform");

  /**
   * Empty TKeyDefinition[0] array. readMapCfg always builds a TKeyDefinition[] regardless of which
   * array type a key started with.
   */
  public static final IVirtualKey Btn_ShowPCLoyaltyRuleList = new TVirtualKey("Btn_ShowPCLoyaltyRuleList", new TKeyDefinition[0], "Wykaz reguł PC-Loyalty", "Wykaz reguł PC-Loyalty");

  /**
   * VK_F10 with the first and second flags.
   */
  public static final IVirtualKey Btn_PrintLabels = new TVirtualKey("Btn_PrintLabels", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F10, true, true, false)
  }, "Wydruk etykietek", "ETYKIETKA");

  /**
   * VK_F10 with the third flag.
   */
  public static final IVirtualKey Btn_PrintLabelsByReceiptItems = new TVirtualKey("Btn_PrintLabelsByReceiptItems", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F10, false, false, true)
  }, "Wydruk etykietek wg pozycji paragonu", "ETYKIETKA DO PARAGONU");

  /**
   * No definitions; registered, so only configuration can give it a binding.
   */
  public static final IVirtualKey Btn_PrintLabelsForce = new TVirtualKey("Btn_PrintLabelsForce", new TKeyDefinition[0], "Wymuś wydruk etykietek", "WYMUŚ ETYK.");

  /**
   * VK_F11 with the first and second flags.
   */
  public static final IVirtualKey Btn_Inventory = new TVirtualKey("Btn_Inventory", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F11, true, true, false)
  }, "Inwentaryzacja", "INWENTAR.");

  /**
   * VK_F12 with the first and second flags.
   */
  public static final IVirtualKey Btn_ImportInventory = new TVirtualKey("Btn_ImportInventory", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F12, true, true, false)
  }, "Import inwentaryzacji na paragon", "IMPORT INWENT.");

  /**
   * VK_I with the second flag, the same as BtnDoc_ImportFromStockTacking.
   */
  public static final IVirtualKey Btn_Import = new TVirtualKey("Btn_Import", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_I, false, true, false)
  }, "Importowanie", "IMPORT");

  /**
   * VK_E with the second flag, the same as BtnDoc_EdiExport.
   */
  public static final IVirtualKey Btn_Export = new TVirtualKey("Btn_Export", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_E, false, true, false)
  }, "Eksportowanie", "EXPORT");

  /* grupa klawiszy wirtualnych: Przyciski sejfu */
  public static final IVirtualKey Safe_open = new TVirtualKey("Safe_open", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_O, false, false, true)
      }, "Otwarcie sejfu", "OTWARCIE SEJFU");

  /**
   * Like every Safe_ key, this one is never added by initKeyList, so its third-flag letter binding
   * cannot be changed through readMapCfg. VK_Z with the third flag matches Alf_ZZ.
   */
  public static final IVirtualKey Safe_close = new TVirtualKey("Safe_close", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_Z, false, false, true)
      }, "Zamknięcie sejfu", "ZAMKNIECIE SEJFU");

  /**
   * VK_N with the third flag.
   */
  public static final IVirtualKey Safe_payIn = new TVirtualKey("Safe_payIn", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_N, false, false, true)
      }, "Wpłata do sejfu", "WPLATA DO SEJFU");

  /**
   * VK_T with the third flag.
   */
  public static final IVirtualKey Safe_payOut = new TVirtualKey("Safe_payOut", new TKeyDefinition[]{
          new TKeyDefinition(KeyEvent.VK_T, false, false, true)
  }, "Wypłata z sejfu", "WYPLATA Z SEJFU");

  /**
   * Stored under "Safe_acceptation", with a lower-case "a" unlike the field. VK_P with the third
   * flag.
   */
  public static final IVirtualKey Safe_Acceptation = new TVirtualKey("Safe_acceptation", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_P, false, false, true)
      }, "Przyjęcie do sejfu", "PRZYJECIE DO SEJFU");

  /**
   * VK_W with the third flag.
   */
  public static final IVirtualKey Safe_release = new TVirtualKey("Safe_release", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_W, false, false, true)
      }, "Wydanie z sejfu", "WYDANIE Z SEJFU");

  /**
   * VK_R with the third flag.
   */
  public static final IVirtualKey Safe_inventory = new TVirtualKey("Safe_inventory", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_R, false, false, true)
      }, "Rozliczenie sejfu", "ROZLICZENIE SEJFU");

  /**
   * Stored under "Safe_checkOut". VK_S with the third flag, which Petrol_DocumentSS also uses.
   */
  public static final IVirtualKey Safe_CheckOut = new TVirtualKey("Safe_checkOut", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_S, false, false, true)
      }, "Raport stanu środków sejfu", "RAPORT STANU SRODKOW SEJFU");

  /**
   * Stored under "Safe_history". VK_H with the third flag.
   */
  public static final IVirtualKey Safe_History = new TVirtualKey("Safe_history", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_H, false, false, true)
      }, "Historia operacji sejfu", "HISTORIA SEJFU");

  /* grupa klawiszy wirtualnych: Specjalne przyciski */
  public static final IVirtualKey Spec_NewReceipt = new TVirtualKey("Spec_NewReceipt", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F1, true, false, false)
  }, "Otwarcie nowej zakładki z paragonem", "NOWY PARAGON");

  /**
   * VK_Q with the first flag.
   */
  public static final IVirtualKey Spec_ExitProgram = new TVirtualKey("Spec_ExitProgram", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_Q, true, false, false)
  }, "Wyjście z programu PC-POS", "WYŁĄCZ PROG.");

  /**
   * VK_F2 with the first flag.
   */
  public static final IVirtualKey Spec_LockSession = new TVirtualKey("Spec_LockSession", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F2, true, false, false)
  }, "Blokada stanowiska", "BLOKADA STANOWISKA");

  /**
   * VK_F3 with the first flag.
   */
  public static final IVirtualKey Spec_ChangeOperator = new TVirtualKey("Spec_ChangeOperator", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F3, true, false, false)
  }, "Przelogowanie na innego operatora", "OPERATOR");

  /**
   * VK_F5 with the first flag.
   */
  public static final IVirtualKey Spec_CashIn = new TVirtualKey("Spec_CashIn", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F5, true, false, false)
  }, "Wpłata gotówki do kasy", "WPŁATA");

  /**
   * VK_F6 with the first flag.
   */
  public static final IVirtualKey Spec_CashOut = new TVirtualKey("Spec_CashOut", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F6, true, false, false)
  }, "Wypłata gotówki z kasy", "WYPŁATA");

  /**
   * VK_F7 with the first flag. The following Spec_ keys pass raw integers instead of KeyEvent
   * constants.
   */
  public static final IVirtualKey Spec_ShiftOpen = new TVirtualKey("Spec_ShiftOpen", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F7, true, false, false)
  }, "Otwarcie zmiany kasjera", "OTWARCIE ZMIANY");

/**
 * Uses the raw integer 119 with the first flag. The same integer appears in Shcut_K08, Shcut_K20
 * and Shcut_K32 with other flags, and alone in Pmt_04.
 */
public static final IVirtualKey Spec_ShiftClose = new TVirtualKey("Spec_ShiftClose",
                                                                 new TKeyDefinition[] {
                                                                     new TKeyDefinition(119, true, false, false)
                                                                 },
                                                                 "Zakończenie zmiany kasjera (raport kasjera)",
                                                                 "RAPORT KASJERA");

/**
 * Raw integer 120 with the first flag. It continues a run of consecutive integers, 119 to 123,
 * across the five Spec_ keys that end with Spec_ProgramTesting.
 */
public static final IVirtualKey Spec_FiscalDaily = new TVirtualKey("Spec_FiscalDaily",
                                                                  new TKeyDefinition[] {
                                                                      new TKeyDefinition(120, true, false, false)
                                                                  },
                                                                  "Raport dobowy fiskalny",
                                                                  "RAPORT DOBOWY");

/**
 * Raw integer 121 with the first flag.
 */
public static final IVirtualKey Spec_FiscalPeriod = new TVirtualKey("Spec_FiscalPeriod",
                                                                   new TKeyDefinition[] {
                                                                       new TKeyDefinition(121, true, false, false)
                                                                   },
                                                                   "Raport fiskalny okresowy",
                                                                   "RAPORT OKRESOWY");

/**
 * Raw integer 122 with the first flag.
 */
public static final IVirtualKey Spec_DrawerStatus = new TVirtualKey("Spec_DrawerStatus",
                                                                   new TKeyDefinition[] {
                                                                       new TKeyDefinition(122, true, false, false)
                                                                   },
                                                                   "Stan kasy",
                                                                   "STAN KASY");

/**
 * Raw integer 68 with the first flag.
 */
public static final IVirtualKey Spec_Reports_AddCashiers = new TVirtualKey("Spec_Reports_AddCashiers",
                                                                          new TKeyDefinition[] {
                                                                              new TKeyDefinition(68, true, false, false)
                                                                          },
                                                                          "Dodatkowi kasjerzy",
                                                                          "DODATKOWI KASJERZY");

/**
 * Raw integer 80 with the first flag.
 */
public static final IVirtualKey Spec_Find_Receipt = new TVirtualKey("Spec_Find_Receipt",
                                                                   new TKeyDefinition[] {
                                                                       new TKeyDefinition(80, true, false, false)
                                                                   },
                                                                   "Przywołaj rachunek",
                                                                   "PRZYWOŁAJ RACHUNEK");

/**
 * Raw integer 89 with the first flag. SpecBtn_ReceiptRefundInvoiceList uses the same integer with
 * the first and second flags.
 */
public static final IVirtualKey SpecBtn_CardPaymentDayReport = new TVirtualKey("SpecBtn_CardPaymentDayReport",
                                                                               new TKeyDefinition[] {
                                                                                    new TKeyDefinition(89, true, false, false)
                                                                               },
                                                                               "Serwis Płatności Zamknięcie dnia",
                                                                               "SP ZAMKNIECIE DNIA");

/**
 * Raw integer 76 with the first flag.
 */
public static final IVirtualKey SpecBtn_CardPaymentLastTransaction = new TVirtualKey("SpecBtn_CardPaymentLastTransaction",
                                                                                     new TKeyDefinition[] {
                                                                                          new TKeyDefinition(76, true, false, false)
                                                                                     },
                                                                                     "Serwis Płatności Ostatnia transakcja",
                                                                                     "SP OSTATNIA TRAN.");

/**
 * The three gift-card keys use raw integers 71, 72 and 74, each with the first flag only.
 */
public static final IVirtualKey SpecBtn_GiftCardsActivate = new TVirtualKey("SpecBtn_GiftCardsActivate",
                                                                            new TKeyDefinition[] {
                                                                                 new TKeyDefinition(71, true, false, false)
                                                                            },
                                                                            "Karty podarunkowe - aktywacja",
                                                                            "KARTY PODARUNKOWE AKTYWACJA");

/**
 * Raw integer 72 with the first flag.
 */
public static final IVirtualKey SpecBtn_GiftCardsTopUp = new TVirtualKey("SpecBtn_GiftCardsTopUp",
                                                                         new TKeyDefinition[] {
                                                                              new TKeyDefinition(72, true, false, false)
                                                                         },
                                                                         "Karty podarunkowe - doładowanie",
                                                                         "KARTY PODARUNKOWE DOŁADOWANIE");

/**
 * Raw integer 74 with the first flag.
 */
public static final IVirtualKey SpecBtn_GiftCardsCheck = new TVirtualKey("SpecBtn_GiftCardsCheck",
                                                                         new TKeyDefinition[] {
                                                                              new TKeyDefinition(74, true, false, false)
                                                                         },
                                                                         "Karty podarunkowe - sprawdzenie karty",
                                                                         "KARTY PODARUNKOWE SPRAWDZENIE KARTY");

/**
 * Raw integer 89 with the first and second flags, which keeps it apart from
 * SpecBtn_CardPaymentDayReport.
 */
public static final IVirtualKey SpecBtn_ReceiptRefundInvoiceList = new TVirtualKey("SpecBtn_ReceiptRefundInvoiceList",
                                                                                   new TKeyDefinition[] {
                                                                                        new TKeyDefinition(89, true, true, false)
                                                                                   },
                                                                                   "Lista faktur do zwrotów do paragonów",
                                                                                   "Lista faktur do zwr do par.");

/**
 * Raw integer 69 with the first flag.
 */
public static final IVirtualKey Spec_Delivery = new TVirtualKey("Spec_Delivery",
                                                                new TKeyDefinition[] {
                                                                    new TKeyDefinition(69, true, false, false)
                                                                },
                                                                "Otwarcie nowej zakładki z paragonem dostawy na telefon",
                                                                "DOSTAWA NA TELEFON");

/**
 * Raw integer 123 with the first flag, the top of the 119 to 123 run.
 */
public static final IVirtualKey Spec_ProgramTesting = new TVirtualKey("Spec_ProgramTesting",
                                                                     new TKeyDefinition[] {
                                                                         new TKeyDefinition(123, true, false, false)
                                                                     },
                                                                     "Klawisz serwisowy (testowy)",
                                                                     "TEST");

/**
 * Empty definition array; registered.
 */
public static final IVirtualKey Spec_DatabaseReports = new TVirtualKey("Spec_DatabaseReports",
                                                                       new IKeyDefinition[0],
                                                                       "Raporty z bazy danych",
                                                                       "RAPORTY DB");

/**
 * Empty definition array and not in keyList, so it has no binding unless code assigns one
 * directly.
 */
public static final IVirtualKey Spec_ExporDataCataloguer = new TVirtualKey("Spec_ExporDataCataloguer",
                                                                       new IKeyDefinition[0],
                                                                        "Eksport na kolektor",
                                                                        "Eksport na kolektor");



/**
 * The shortcut keys come in three blocks of twelve over the same run of raw integers, 112 to 123.
 * K01 to K12 set the third flag, using integer 111+n (K05 gets 116). K13 to K24 set the second and
 * third, using 99+n (K20 gets 119). K25 to K36 set only the second, using 87+n (K30 gets 117).
 */
public static final IVirtualKey Shcut_K01 = new TVirtualKey("Shcut_K01",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(112, false, false, true)
                                                            }, "", "");

/**
 * Integer 113 with the third flag, following the 111+n rule.
 */
public static final IVirtualKey Shcut_K02 = new TVirtualKey("Shcut_K02",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(113, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K03 = new TVirtualKey("Shcut_K03",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(114, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K04 = new TVirtualKey("Shcut_K04",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(115, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K05 = new TVirtualKey("Shcut_K05",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(116, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K06 = new TVirtualKey("Shcut_K06",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(117, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K07 = new TVirtualKey("Shcut_K07",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(118, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K08 = new TVirtualKey("Shcut_K08",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(119, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K09 = new TVirtualKey("Shcut_K09",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(120, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K10 = new TVirtualKey("Shcut_K10",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(121, false, false, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K11 = new TVirtualKey("Shcut_K11",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(122, false, false, true)
                                                            }, "", "");

/**
 * Integer 123 with the third flag, the last of the first block.
 */
public static final IVirtualKey Shcut_K12 = new TVirtualKey("Shcut_K12",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(123, false, false, true)
                                                            }, "", "");

/**
 * The second block starts here: integer 112 with the second and third flags.
 */
public static final IVirtualKey Shcut_K13 = new TVirtualKey("Shcut_K13",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(112, false, true, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K14 = new TVirtualKey("Shcut_K14",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(113, false, true, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K15 = new TVirtualKey("Shcut_K15",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(114, false, true, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K16 = new TVirtualKey("Shcut_K16",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(115, false, true, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K17 = new TVirtualKey("Shcut_K17",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(116, false, true, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K18 = new TVirtualKey("Shcut_K18",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(117, false, true, true)
                                                            }, "", "");

public static final IVirtualKey Shcut_K19 = new TVirtualKey("Shcut_K19",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(118, false, true, true)
                                                            }, "", "");
/**
 * Integer 119 with the second and third flags, per the 99+n rule for n=20.
 */
public static final IVirtualKey Shcut_K20 = new TVirtualKey("Shcut_K20",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(119, false, true, true)
                                                            }, "", "");
public static final IVirtualKey Shcut_K21 = new TVirtualKey("Shcut_K21",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(120, false, true, true)
                                                            }, "", "");
public static final IVirtualKey Shcut_K22 = new TVirtualKey("Shcut_K22",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(121, false, true, true)
                                                            }, "", "");
public static final IVirtualKey Shcut_K23 = new TVirtualKey("Shcut_K23",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(122, false, true, true)
                                                            }, "", "");
/**
 * Integer 123 with the second and third flags, closing the second block.
 */
public static final IVirtualKey Shcut_K24 = new TVirtualKey("Shcut_K24",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(123, false, true, true)
                                                            }, "", "");
/**
 * The third block starts here: integer 112 with only the second flag.
 */
public static final IVirtualKey Shcut_K25 = new TVirtualKey("Shcut_K25",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(112, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K26 = new TVirtualKey("Shcut_K26",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(113, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K27 = new TVirtualKey("Shcut_K27",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(114, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K28 = new TVirtualKey("Shcut_K28",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(115, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K29 = new TVirtualKey("Shcut_K29",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(116, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K30 = new TVirtualKey("Shcut_K30",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(117, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K31 = new TVirtualKey("Shcut_K31",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(118, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K32 = new TVirtualKey("Shcut_K32",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(119, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K33 = new TVirtualKey("Shcut_K33",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(120, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K34 = new TVirtualKey("Shcut_K34",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(121, false, true, false)
                                                            }, "", "");
public static final IVirtualKey Shcut_K35 = new TVirtualKey("Shcut_K35",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(122, false, true, false)
                                                            }, "", "");
/**
 * Integer 123 with the second flag, the last shortcut that has a built-in definition.
 */
public static final IVirtualKey Shcut_K36 = new TVirtualKey("Shcut_K36",
                                                            new TKeyDefinition[] {
                                                                new TKeyDefinition(123, false, true, false)
                                                            }, "", "");

/**
 * Shcut_K37 to Shcut_K40 start with no definitions. All four are registered, so configuration can
 * bind them.
 */
public static final IVirtualKey Shcut_K37 = new TVirtualKey("Shcut_K37", new IKeyDefinition[0], "", "");
public static final IVirtualKey Shcut_K38 = new TVirtualKey("Shcut_K38", new IKeyDefinition[0], "", "");
public static final IVirtualKey Shcut_K39 = new TVirtualKey("Shcut_K39", new IKeyDefinition[0], "", "");
public static final IVirtualKey Shcut_K40 = new TVirtualKey("Shcut_K40", new IKeyDefinition[0], "", "");

/**
 * The one-argument constructor with raw integer 112, the same integer the first shortcut of each
 * block uses, but with no flags.
 */
public static final IVirtualKey Rec_ShowHelp = new TVirtualKey("Rec_ShowHelp", new TKeyDefinition[] {
                                                                   new TKeyDefinition(112)
                                                               }, "Okienko z pomocą", "POMOC");

/**
 * The char literal '1' is widened to int by Java, and VK_0 to VK_9 equal the ASCII digits. This
 * definition is therefore the digit 1 with the second flag. Tab_Sort2 to Tab_Sort4 repeat it for
 * digits 2 to 4.
 */
public static final IVirtualKey Tab_Sort1 = new TVirtualKey("Tab_Sort1", new TKeyDefinition[] {
                                                                new TKeyDefinition('1', false, true, false)
                                                            }, "", "");
/**
 * Digit 2 with the second flag.
 */
public static final IVirtualKey Tab_Sort2 = new TVirtualKey("Tab_Sort2", new TKeyDefinition[] {
                                                                new TKeyDefinition('2', false, true, false)
                                                            }, "", "");
/**
 * Digit 3 with the second flag.
 */
public static final IVirtualKey Tab_Sort3 = new TVirtualKey("Tab_Sort3", new TKeyDefinition[] {
                                                                new TKeyDefinition('3', false, true, false)
                                                            }, "", "");
/**
 * Digit 4 with the second flag.
 */
public static final IVirtualKey Tab_Sort4 = new TVirtualKey("Tab_Sort4", new TKeyDefinition[] {
                                                                new TKeyDefinition('4', false, true, false)
                                                            }, "", "");

/**
 * Raw integer 87 with the first flag.
 */
public static final IVirtualKey Tab_InvokeFilterWindow = new TVirtualKey("Tab_InvokeFilterWindow", new TKeyDefinition[] {
                                                                            new TKeyDefinition(87, true, false, false)
                                                                         },
                                                                         "Okno Filtra", "Okno Filtra");

/**
 * Raw integer 120 with all flags explicitly false. The label "Kontekst" differs from the help
 * text.
 */
public static final IVirtualKey Tab_InvokeFastFilter = new TVirtualKey("Tab_InvokeFastFilter", new TKeyDefinition[] {
                                                                           new TKeyDefinition(120, false, false, false)
                                                                       },
                                                                       "Szybki warunek", "Kontekst");

/**
 * The numbered filter-window keys use the digits 1 to 4 with the first flag. The sort keys use the
 * second flag and the clear-filter keys the second and third, so the three groups stay apart on
 * the same digits.
 */
public static final IVirtualKey Tab_InvokeFilterWindow1 = new TVirtualKey("Tab_InvokeFilterWindow1", new TKeyDefinition[] {
                                                                              new TKeyDefinition('1', true, false, false)
                                                                          },
                                                                          "Okno Filtra1", "Okno Filtra1");

/**
 * Digit 2 with the first flag.
 */
public static final IVirtualKey Tab_InvokeFilterWindow2 = new TVirtualKey("Tab_InvokeFilterWindow2", new TKeyDefinition[] {
                                                                              new TKeyDefinition('2', true, false, false)
                                                                          },
                                                                          "Okno Filtra2", "Okno Filtra2");

/**
 * Digit 3 with the first flag.
 */
public static final IVirtualKey Tab_InvokeFilterWindow3 = new TVirtualKey("Tab_InvokeFilterWindow3", new TKeyDefinition[] {
                                                                              new TKeyDefinition('3', true, false, false)
                                                                          },
                                                                          "Okno Filtra3", "Okno Filtra3");

/**
 * Digit 4 with the first flag.
 */
public static final IVirtualKey Tab_InvokeFilterWindow4 = new TVirtualKey("Tab_InvokeFilterWindow4", new TKeyDefinition[] {
                                                                              new TKeyDefinition('4', true, false, false)
                                                                          },
                                                                          "Okno Filtra4", "Okno Filtra4");

/**
 * Tab_SetFilter1 to Tab_SetFilter4 share help and label text and start with no definitions. Their
 * distinct key names keep their configuration entries separate.
 */
public static final IVirtualKey Tab_SetFilter1 = new TVirtualKey("Tab_SetFilter1", new IKeyDefinition[0],
                                                                 "Dodaj filtr", "Dodaj filtr");

/**
 * No definitions; stored as "Tab_SetFilter2".
 */
public static final IVirtualKey Tab_SetFilter2 = new TVirtualKey("Tab_SetFilter2", new IKeyDefinition[0],
                                                                 "Dodaj filtr", "Dodaj filtr");
/**
 * No definitions; stored as "Tab_SetFilter3".
 */
public static final IVirtualKey Tab_SetFilter3 = new TVirtualKey("Tab_SetFilter3", new IKeyDefinition[0],
                                                                 "Dodaj filtr", "Dodaj filtr");

/**
 * No definitions; stored as "Tab_SetFilter4".
 */
public static final IVirtualKey Tab_SetFilter4 = new TVirtualKey("Tab_SetFilter4", new IKeyDefinition[0],
                                                                 "Dodaj filtr", "Dodaj filtr");


/**
 * Digit 1 with the second and third flags.
 */
public static final IVirtualKey Tab_ClearFilter1 = new TVirtualKey("Tab_ClearFilter1", new TKeyDefinition[] {
                                                                       new TKeyDefinition('1', false, true, true)
                                                                   },
                                                                   "Usuń filtry", "Usuń filtry");

/**
 * Digit 2 with the second and third flags.
 */
public static final IVirtualKey Tab_ClearFilter2 = new TVirtualKey("Tab_ClearFilter2", new TKeyDefinition[] {
                                                                       new TKeyDefinition('2', false, true, true)
                                                                   },
                                                                   "Usuń filtry", "Usuń filtry");
/**
 * Digit 3 with the second and third flags.
 */
public static final IVirtualKey Tab_ClearFilter3 = new TVirtualKey("Tab_ClearFilter3", new TKeyDefinition[] {
                                                                       new TKeyDefinition('3', false, true, true)
                                                                   },
                                                                   "Usuń filtry", "Usuń filtry");
/**
 * Digit 4 with the second and third flags.
 */
public static final IVirtualKey Tab_ClearFilter4 = new TVirtualKey("Tab_ClearFilter4", new TKeyDefinition[] {
                                                                       new TKeyDefinition('4', false, true, true)
                                                                   },
                                                                   "Usuń filtry", "Usuń filtry");


/**
 * The one-argument constructor with the raw integer 10.
 */
public static final IVirtualKey Pmt_Cash = new TVirtualKey("Pmt_Cash", new TKeyDefinition[] {
                                                               new TKeyDefinition(10)
                                                           }, "Zapłata gotówką", "GOTÓWKA");

/**
 * Pmt_01 to Pmt_08 use the one-argument constructor with raw integers 116 to 123, following 115+n
 * (Pmt_03 gets 118). Their labels are empty and their help texts count from the second payment
 * form.
 */
public static final IVirtualKey Pmt_01 = new TVirtualKey("Pmt_01", new TKeyDefinition[] {
                                                             new TKeyDefinition(116)
                                                         }, "Zapłata 2 formą płatności", "");

/**
 * Raw integer 117, no flags.
 */
public static final IVirtualKey Pmt_02 = new TVirtualKey("Pmt_02", new TKeyDefinition[] {
                                                             new TKeyDefinition(117)
                                                         }, "Zapłata 3 formą płatności", "");

/**
 * Raw integer 118, no flags.
 */
public static final IVirtualKey Pmt_03 = new TVirtualKey("Pmt_03", new TKeyDefinition[] {
                                                             new TKeyDefinition(118)
                                                         }, "Zapłata 4 formą płatności", "");

/**
 * Raw integer 119, no flags.
 */
public static final IVirtualKey Pmt_04 = new TVirtualKey("Pmt_04", new TKeyDefinition[] {
                                                             new TKeyDefinition(119)
                                                         }, "Zapłata 5 formą płatności", "");

/**
 * Raw integer 120, no flags.
 */
public static final IVirtualKey Pmt_05 = new TVirtualKey("Pmt_05", new TKeyDefinition[] {
                                                             new TKeyDefinition(120)
                                                         }, "Zapłata 6 formą płatności", "");

/**
 * Raw integer 121, no flags.
 */
public static final IVirtualKey Pmt_06 = new TVirtualKey("Pmt_06", new TKeyDefinition[] {
                                                             new TKeyDefinition(121)
                                                         }, "Zapłata 7 formą płatności", "");

/**
 * Raw integer 122, no flags.
 */
public static final IVirtualKey Pmt_07 = new TVirtualKey("Pmt_07", new TKeyDefinition[] {
                                                             new TKeyDefinition(122)
                                                         }, "Zapłata 8 formą płatności", "");

/**
 * Raw integer 123, no flags, the last payment key with a built-in definition.
 */
public static final IVirtualKey Pmt_08 = new TVirtualKey("Pmt_08", new TKeyDefinition[] {
                                                             new TKeyDefinition(123)
                                                         }, "Zapłata 9 formą płatności", "");
/**
 * The last two payment keys start empty but are registered, so configuration can bind them.
 */
public static final IVirtualKey Pmt_09 = new TVirtualKey("Pmt_09", new IKeyDefinition[0],
                                                            "Zapłata 10 formą płatności", "");

/**
 * No definitions; stored as "Pmt_10".
 */
public static final IVirtualKey Pmt_10 = new TVirtualKey("Pmt_10", new IKeyDefinition[0],
                                                            "Zapłata 11 formą płatności", "");

/**
 * Empty help, label and definitions; registered.
 */
public static final IVirtualKey Oth_ScanMagneticCard = new TVirtualKey("Oth_ScanMagneticCard",
                                                                       new IKeyDefinition[0], "", "");

/**
 * The char 'Z' widened to int, with the first flag. VK_A to VK_Z equal the ASCII capitals, so this
 * is the same code as VK_Z.
 */
public static final IVirtualKey Btn_ReceiptRefund = new TVirtualKey("Btn_ReceiptRefund", new TKeyDefinition[] {
                                                                        new TKeyDefinition('Z', true, false, false)
                                                                    },
                                                                    "Zwrot do paragonu", "ZWROT DO PARAGONU");

/**
 * The char '!' widened to int, with no flags.
 */
public static final IVirtualKey Btn_ReceiptRefund_Select_Receipt = new TVirtualKey("Btn_ReceiptRefund_Select_Receipt", new TKeyDefinition[] {
                                                                                       new TKeyDefinition('!', false, false, false)
                                                                                   },
                                                                                   "Wybierz paragon", "WYBIERZ PARAGON");

/**
 * The char ' ' widened to int, with no flags.
 */
public static final IVirtualKey Btn_ReceiptRefund_Select_Item = new TVirtualKey("Btn_ReceiptRefund_Select_Item", new TKeyDefinition[] {
                                                                                    new TKeyDefinition(' ', false, false, false)
                                                                                },
                                                                                "Wybierz towar", "WYBIERZ TOWAR");

/**
 * A char escape literal widened to int, with no flags.
 */
public static final IVirtualKey Btn_ReceiptRefund_Select_Item_All = new TVirtualKey("Btn_ReceiptRefund_Select_Item_All", new TKeyDefinition[] {
                                                                                        new TKeyDefinition('\u009b', false, false, false)
                                                                                    },
                                                                                    "Wybierz wszystko", "WYBIERZ WSZYSTKO");

/**
 * Raw integer 127 with no flags.
 */
public static final IVirtualKey Btn_ReceiptRefund_Unselect_Item_All = new TVirtualKey("Btn_ReceiptRefund_Unselect_Item_All", new TKeyDefinition[] {
                                                                                          new TKeyDefinition(127, false, false, false)
                                                                                      },
                                                                                      "Odznacz wszystko", "ODZNACZ WSZYSTKO");

/**
 * The one-argument constructor with the lower-case char 'j' widened to int.
 */
public static final IVirtualKey Btn_ReceiptRefund_Set_Quantity = new TVirtualKey("Btn_ReceiptRefund_Set_Quantity", new TKeyDefinition[] {
                                                                                     new TKeyDefinition('j')
                                                                                 },
                                                                                 "Podanie ilości towaru", "ILOŚĆ");

/**
 * 'F' with the first flag, the same code as VK_F.
 */
public static final IVirtualKey Btn_Invoice = new TVirtualKey("Btn_Invoice", new TKeyDefinition[] {
                                                                  new TKeyDefinition('F', true, false, false)
                                                              },
                                                              "Faktura do paragonu", "FAKTURA DO PARAGONU");

/**
 * 'F' with the first and second flags, which is also Btn_info's definition built from VK_F.
 */
public static final IVirtualKey Btn_InvoiceVAT = new TVirtualKey("Btn_InvoiceVAT", new TKeyDefinition[] {
                                                                     new TKeyDefinition('F', true, true, false)
                                                                 },
                                                                 "Faktura VAT", "FAKTURA VAT");

/**
 * 'D' with the second flag, the same definition BtnDoc_Supplier builds from VK_D. The label
 * strings in this group are upper-case identifiers rather than display text.
 */
public static final IVirtualKey Btn_AddNewRule = new TVirtualKey("Btn_AddNewRule", new TKeyDefinition[] {
                                                                     new TKeyDefinition('D', false, true, false)
                                                                 },
                                                                 "Dodaj Warunek", "BTN_ADDNEWRULE");
/**
 * 'U' with the second flag.
 */
public static final IVirtualKey Btn_RemoveAllRules = new TVirtualKey("Btn_RemoveAllRules", new TKeyDefinition[] {
                                                                         new TKeyDefinition('U', false, true, false)
                                                                     },
                                                                     "Usuń warunki", "BTN_REMOVEALLRULES");
/**
 * 'N' with the second flag, the same as Std_No and BtnDoc_NewLot.
 */
public static final IVirtualKey Btn_OverwriteRules = new TVirtualKey("Btn_OverwriteRules", new TKeyDefinition[] {
                                                                         new TKeyDefinition('N', false, true, false)
                                                                     },
                                                                     "Nadpisz warunek", "BTN_OVERWRITERULES");

/**
 * 'K' with the first flag, equal to VK_K with the first flag.
 */
public static final IVirtualKey Btn_SwitchLoginMode = new TVirtualKey("Btn_SwitchLoginMode", new TKeyDefinition[] {
                                                                         new TKeyDefinition('K', true, false, false)
                                                                     },
                                                                     "Zmień tryb logowania", "BTN_SWITCHLOGINMODE");
   /**
    * Klawisz &quot;strzałka w dół&quot;.
    */
   public static final IVirtualKey Btn_Down = createVirtualKey
           (
              "Btn_Down",
              new IKeyDefinition[]{
                 createKeyDefinition(KeyEvent.VK_DOWN,false,false,false)
              },
              "down",
         "BTN_DOWN"
           );
   
   /**
    * Klawisz &quot;strzałka w górę&quot;.
    */
   public static final IVirtualKey Btn_Up = createVirtualKey
           (
              "Btn_Up",
              new IKeyDefinition[]{
                 createKeyDefinition(KeyEvent.VK_UP,false,false,false)
              },
              "up",
         "BTN_UP"
           );
   
   /**
    * Klawisz &quot;strzałka w lewo&quot;.
    */
   public static final IVirtualKey Btn_Left = createVirtualKey
           (
              "Btn_Left",
              new IKeyDefinition[]{
                 createKeyDefinition(KeyEvent.VK_LEFT,false,false,false)
              },
              "down",
         "BTN_LEFT"
           );
   
   /**
    * Klawisz &quot;strzałka w prawo&quot;.
    */
   public static final IVirtualKey Btn_Right = createVirtualKey
           (
              "Btn_Right",
              new IKeyDefinition[]{
                 createKeyDefinition(KeyEvent.VK_RIGHT,false,false,false)
              },
              "up",
         "BTN_RIGHT"
           );
   
   /**
    * Klawisz &quot;page up&quot;.
    */
   public static final IVirtualKey Btn_PgUp = createVirtualKey
           (
              "Btn_PgUp",
              new IKeyDefinition[]{
                 createKeyDefinition(KeyEvent.VK_PAGE_UP,false,false,false)
              },
              "up",
         "BTN_PGUP"
           );
   
   /**
    * Klawisz &quot;page down&quot;.
    */
   public static final IVirtualKey Btn_PgDown = createVirtualKey
           (
              "Btn_PgDown",
              new IKeyDefinition[]{
                 createKeyDefinition(KeyEvent.VK_PAGE_DOWN,false,false,false)
              },
              "up",
         "BTN_PGDOWN"
           );
   
   /**
    * Klawisz &quot;Print Invoice to Receipt&quot;.
    */
   public static final IVirtualKey Btn_Print_Invoice = new TVirtualKey
           (
              "Btn_Print_Invoice",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_E,true,false,false)
              },
              "Wydruk faktury do paragonu",
         "WYDRUK FAKTURY DO PARAGONU"
           );
      
   /**
    * Klawisz &quot;Bilet lotniczy&quot;.
    */
   public static final IVirtualKey Btn_BiletLotniczy = new TVirtualKey
           (
              "Btn_BiletLotniczy",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_L,false,true,false)
              },
              "Bilet lotniczy",
       "BILET LOTNICZY"
           );
   
   /**
    * Klawisz &quot;Print Refund to Receipt&quot;.
    */
   public static final IVirtualKey Btn_Print_ReceiptRefund = new TVirtualKey
           (
              "Btn_PrintReceiptRefund",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_D,true,false,false)
              },
              "Wydruk zwrotu do paragonu",
         "WYDRUK ZWROTU DO PARAGONU"
           );
   
   /**
    * Klawisz &quot;RePrint Invoice to Receipt&quot;.
    */
   public static final IVirtualKey Btn_RePrint_Invoice = new TVirtualKey
           (
              "Btn_RePrint_Invoice",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_E,true,false,false)
              },
              "Ponowny wydruk faktury do paragonu",
         "PONOWNY WYDRUK FAKTURY DO PARAGONU"
           );
   
   /**
    * Klawisz &quot;RePrint InvoiceVAT&quot;.
    */
   public static final IVirtualKey Btn_RePrint_InvoiceVAT = new TVirtualKey
           (
              "Btn_RePrint_InvoiceVAT",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_V,true,true,false)
              },
              "Ponowny wydruk faktury VAT",
         "PONOWNY WYDRUK FAKTURY VAT"
           );
   
   /**
    * Klawisz &quot;RePrint WZ&quot;.
    */
   public static final IVirtualKey Btn_RePrint_WZ = new TVirtualKey
           (
              "Btn_RePrint_WZ",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_W,true,true,false)
              },
              "Ponowny wydruk WZ",
         "PONOWNY WYDRUK WZ"
           );
   
   /**
    * Klawisz &quot;RePrint PayIn PayOut&quot;.
    */
   public static final IVirtualKey Btn_RePrint_PayInPayOut = new TVirtualKey
           (
              "Btn_RePrint_PayInPayOut",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_P,true,true,false)
              },
              "Ponowny wydruk wpłaty wypłaty",
         "PONOWNY WYDRUK WPŁATY WYPŁATY"
           );
   
   /**
    * Klawisz &quot;RePrint RefundInvoice to Receipt&quot;.
    */
   public static final IVirtualKey Btn_RePrint_RefundInvoice = new TVirtualKey
           (
              "Btn_RePrint_RefundInvoice",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_E,true,true,true)
              },
              "Ponowny wydruk faktury do zwrotu",
         "PONOWNY WYDRUK FAKTURY DO ZWROTU"
           );
   
   /**
    * Klawisz &quot;New RefundInvoice&quot;.
    */
   public static final IVirtualKey Btn_New_RefundInvoice = new TVirtualKey
           (
              "Btn_New_RefundInvoice",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_E,true,true,false)
              },
              "Faktura do zwrotu",
         "FAKTURA DO ZWROTU"
           );
   
   /**
    * Klawisz &quot;RePrint Refund to Receipt&quot;.
    */
   public static final IVirtualKey Btn_RePrint_ReceiptRefund = new TVirtualKey
           (
              "Btn_RePrintReceiptRefund",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_D,true,false,false)
              },
              "Ponowny wydruk zwrotu do paragonu",
         "PONOWNY WYDRUK ZWROTU DO PARAGONU"
           );
   
   /**
    * Klawisz &quot;List WZ&quot;.
    */
   public static final IVirtualKey Btn_List_WZ = new TVirtualKey
           (
              "Btn_List_WZ",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_W,true,false,false)
              },
              "Lista WZ",
         "Lista WZ"
           );
   
   /**
    * Klawisz &quot;List Receipt&quot;.
    */
   public static final IVirtualKey Btn_List_Receipt = new TVirtualKey
           (
              "Btn_List_Receipt",
              new TKeyDefinition[]{
                 new TKeyDefinition(KeyEvent.VK_R,true,false,false)
              },
              "Lista paragonów",
         "Lista paragonów"
           );
   
   /**
    * Klawisz &quot;Save as Default&quot;.
    */
   public static final IVirtualKey Btn_SaveAsDefault = new TVirtualKey
           (
                 "Btn_SaveAsDefault",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F2,true,false,false)
                 },
                 "Zapisz jako domyślny",
         "Zapisz"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z paragonem&quot;.
    */
   public static final IVirtualKey Btn_ReceiptTab = new TVirtualKey
           (
                 "Btn_ReceiptTab",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F1,false,true,false)
                 },
                 "Przejście na zakładkę z paragonem",
         "PRZEJŚCIE NA ZAKŁADKĘ Z PARAGONEM"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z lastReceipt&quot;.
    */
   public static final IVirtualKey Btn_LastReceiptTab = new TVirtualKey
           (
                 "Btn_LastReceiptTab",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F10,false,true,false)
                 },
                 "Przejście na zakładkę z ostatnim paragonem",
         "PRZEJŚCIE NA ZAKŁADKĘ Z OSTATNIM PARAGONEM"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z danymi klienta&quot;.
    */
   public static final IVirtualKey Btn_TabCustomerData = new TVirtualKey
           (
                 "Btn_TabCustomerData",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F2,false,true,false)
                 },
                 "Przejście na zakładkę z kodem",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KODEM"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z listą produktów&quot;.
    */
   public static final IVirtualKey Btn_TabItemsList = new TVirtualKey
           (
                 "Btn_TabItemsList",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F3,false,true,false)
                 },
                 "Przejście na zakładkę z listą produktów",
         "PRZEJŚCIE NA ZAKŁADKĘ Z LISTĄ PRODUKTÓW"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z listą produktów wg kategorii&quot;.
    */
   public static final IVirtualKey Btn_TabCategoryList = new TVirtualKey
           (
                 "Btn_TabCategoryList",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F4,false,true,false)
                 },
                 "Przejście na zakładkę z listą produktów wg kategorii",
         "PRZEJŚCIE NA ZAKŁADKĘ Z LISTĄ PRODUKTÓW WG KATEGORII"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z przyciskami specjalnymi&quot;.
    */
   public static final IVirtualKey Btn_TabSpecialFunctions = new TVirtualKey
           (
                 "Btn_TabSpecialFunctions",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F5,false,true,false)
                 },
                 "Przejście na zakładkę z przyciskami specjalnymi",
         "PRZEJŚCIE NA ZAKŁADKĘ Z PRZYCISKAMI SPECJALNYMI"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z panelami szybkiej sprzedaży&quot;.
    */
   public static final IVirtualKey Btn_TabShcutPanels = new TVirtualKey
           (
                 "Btn_TabShcutPanels",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F6,false,true,false)
                 },
                 "Przejście na zakładkę z panelami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z PANELAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton0 = new TVirtualKey
           (
                 "Btn_TabsShcutButton0",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F1,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton1 = new TVirtualKey
           (
                 "Btn_TabsShcutButton1",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F2,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton2 = new TVirtualKey
           (
                 "Btn_TabsShcutButton2",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F3,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton3 = new TVirtualKey
           (
                 "Btn_TabsShcutButton3",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F4,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton4 = new TVirtualKey
           (
                 "Btn_TabsShcutButton4",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F5,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton5 = new TVirtualKey
           (
                 "Btn_TabsShcutButton5",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F6,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton6 = new TVirtualKey
           (
                 "Btn_TabsShcutButton6",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F7,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton7 = new TVirtualKey
           (
                 "Btn_TabsShcutButton7",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F8,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton8 = new TVirtualKey
           (
                 "Btn_TabsShcutButton8",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F9,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami szybkiej sprzedaży n&quot;.
    */
   public static final IVirtualKey Btn_TabsShcutButton9 = new TVirtualKey
           (
                 "Btn_TabsShcutButton9",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F10,true,true,false)
                 },
                 "Przejście na zakładkę z klawiszami szybkiej sprzedaży",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI SZYBKIEJ SPRZEDAŻY"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami funkcyjnymi&quot;.
    */
   public static final IVirtualKey Btn_TabReceiptButtons = new TVirtualKey
           (
                 "Btn_TabReceiptButtons",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F7,false,true,false)
                 },
                 "Przejście na zakładkę z klawiszami funkcyjnymi",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI FUNKCYJNYMI"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę Moje Rachunki&quot;.
    */
   public static final IVirtualKey Btn_TabBills = new TVirtualKey
           (
                 "Btn_TabBills",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F8,false,true,false)
                 },
                 "Przejście na zakładkę Moje Rachunki",
         "PRZEJŚCIE NA ZAKŁADKĘ MOJE RACHUNKI"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z klawiszami numerycznymi&quot;.
    */
   public static final IVirtualKey Btn_TabBarcodeSearching = new TVirtualKey
           (
                 "Btn_TabBarcodeSearching",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F9,false,true,false)
                 },
                 "Przejście na zakładkę z klawiszami numerycznymi",
         "PRZEJŚCIE NA ZAKŁADKĘ Z KLAWISZAMI NUMERYCZNYMI"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z zamrożonymi rachunkami&quot;.
    */
   public static final IVirtualKey Btn_TabForozenReceipts = new TVirtualKey
           (
                 "Btn_TabForozenReceipts",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F10,false,true,false)
                 },
                 "Przejście na zakładkę z zamrożonymi rachunkami",
         "PRZEJŚCIE NA ZAKŁADKĘ Z ZAMROŻONYMI RACHUNKAMI"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę z graficzną prezentacją sali&quot;.
    */
   public static final IVirtualKey Btn_TabGraphicRoom = new TVirtualKey
           (
                 "Btn_TabGraphicRoom",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F11,false,true,false)
                 },
                 "Przejście na zakładkę z graficzną prezentacją sali",
         "PRZEJŚCIE NA ZAKŁADKĘ Z GRAFICZNĄ PREZENTACJĄ SALI"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę domyślną&quot;.
    */
   public static final IVirtualKey Btn_DefaultTab = new TVirtualKey
           (
                 "Btn_DefaultTab",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F12,false,true,false)
                 },
                 "Przejście na zakładkę domyślną",
         "PRZEJŚCIE NA ZAKŁADKĘ DOMYŚLNĄ"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab1 = new TVirtualKey
           (
                 "Btn_FastJumpToTab1",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F1,true,true,false)
                 },
                 "Przejście na zakładkę nr:1",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:1"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab2 = new TVirtualKey
           (
                 "Btn_FastJumpToTab2",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F2,true,true,false)
                 },
                 "Przejście na zakładkę nr:2",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:2"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab3 = new TVirtualKey
           (
                 "Btn_FastJumpToTab3",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F3,true,true,false)
                 },
                 "Przejście na zakładkę nr:3",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:3"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab4 = new TVirtualKey
           (
                 "Btn_FastJumpToTab4",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F4,true,true,false)
                 },
                 "Przejście na zakładkę nr:4",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:4"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab5 = new TVirtualKey
           (
                 "Btn_FastJumpToTab5",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F5,true,true,false)
                 },
                 "Przejście na zakładkę nr:5",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:5"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab6 = new TVirtualKey
           (
                 "Btn_FastJumpToTab6",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F6,true,true,false)
                 },
                 "Przejście na zakładkę nr:6",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:6"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab7 = new TVirtualKey
           (
                 "Btn_FastJumpToTab7",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F7,true,true,false)
                 },
                 "Przejście na zakładkę nr:7",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:7"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab8 = new TVirtualKey
           (
                 "Btn_FastJumpToTab8",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F8,true,true,false)
                 },
                 "Przejście na zakładkę nr:8",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:8"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab9 = new TVirtualKey
           (
                 "Btn_FastJumpToTab9",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F9,true,true,false)
                 },
                 "Przejście na zakładkę nr:9",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:9"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab10 = new TVirtualKey
           (
                 "Btn_FastJumpToTab10",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F10,true,true,false)
                 },
                 "Przejście na zakładkę nr:10",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:10"
           );
   
   /**
    * Klawisz &quot;Przejscie na zakładkę nr:&quot;.
    */
   public static final IVirtualKey Btn_FastJumpToTab11 = new TVirtualKey
           (
                 "Btn_FastJumpToTab11",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F11,true,true,false)
                 },
                 "Przejście na zakładkę nr:11",
         "PRZEJŚCIE NA ZAKŁADKĘ NR:11"
           );

   /**
    * Klawisz &quot;Przegladarka www&quot;.
    */
   public static final IVirtualKey Btn_WebBrowser = new TVirtualKey
           (
                   "Btn_WebBrowser",
                   new TKeyDefinition[]{
                      new TKeyDefinition(KeyEvent.VK_W,true,false,false)
                   },
                   "Przeglądarka WWW",
           "PRZEGLĄDARKA WWW"
           );

    /**
    * Klawisz &quot;Dodatkowy kasjer&quot;.
    */
   public static final IVirtualKey Btn_ExtOperator = new TVirtualKey
           (
                   "Btn_ExtOperator",
                   new TKeyDefinition[]{
                      new TKeyDefinition(KeyEvent.VK_X,true,false,false)
                   },
                   "Dodatkowy kasjer",
           "DODATKOWY KASJER"
           );
   
     /**
    * Klawisz &quot;Wydruk raportu zmiany&quot;.
    */
   public static final IVirtualKey Btn_ReprintShiftReport = new TVirtualKey
           (
                 "Btn_ReprintShiftReport",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F4,true,false,false)
                 },
                 "Wydruk raportu zmiany",
         "WYDRUK RAPORTU ZMIANY"
           );
   /**
    * Klawisz &quot;Drukuj raport&quot;.
    */
   public static final IVirtualKey Btn_PrintReport = new TVirtualKey
           (
                 "Btn_PrintReport",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_F4,false,false,false)
                 },
                 "Drukuj raport",
         "DRUKUJ RAPORT"
           );
  

  /**
    * Klawisz &quot;Drukarka kuchenna&quot;.
    */
   public static final IVirtualKey Btn_KitchenPrinter = new TVirtualKey
           (
                 "Btn_KitchenPrinter",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_K,true,false,false)
                 },
                 "Drukarka Kuchenna",
         "DRUKARKA KUCHENNA"
           );
   /**
    * Klawisz &quot;Zmiana kolejności wydruku w drukarkach kuchennych&quot;.
    */
   public static final IVirtualKey Btn_KitchenItemOrder = new TVirtualKey
           (
                 "Btn_KitchenItemOrder",
                 new TKeyDefinition[]{
                    new TKeyDefinition(KeyEvent.VK_I,true,false,false)
                 },
                 "Kolejność wydruku potraw",
         "KOLEJNOŚĆ WYDRUKU POTRAW"
           );
 

    /**
    * Klawisz &quot;Wydruk danych dokumentu&quot;.
    */
   public static final IVirtualKey Btn_PrintA4 = new TVirtualKey ("Btn_PrintA4",
           new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_P,true,false,false)},
           "Drukuj","Drukuj");
   
   /**
    * Dispensers 1 to 10 use the digit keys with the third flag, and dispenser 10 takes VK_0.
    * Dispensers 11 to 20 add the first flag, and 21 to 30 set all three. For example, dispenser 17
    * is VK_7 with the first and third flags.
    */
   public static final IVirtualKey Petrol_Dispenser_01 = new TVirtualKey ("Petrol_Dispenser_01",
           new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_1,false,false,true)},
           "Dystrybutor 1","D1");
   
   /**
    * VK_2 with the third flag, also Alf_At's second definition.
    */
   public static final IVirtualKey Petrol_Dispenser_02 = new TVirtualKey ("Petrol_Dispenser_02",
           new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_2,false,false,true)},
           "Dystrybutor 2","D2");
   
   /**
    * VK_3 with the third flag, also Alf_Hash's only definition.
    */
   public static final IVirtualKey Petrol_Dispenser_03 = new TVirtualKey ("Petrol_Dispenser_03",
           new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_3,false,false,true)},
           "Dystrybutor 3","D3");
   
   /**
    * VK_4 with the third flag, also Alf_Dollar's second definition.
    */
   public static final IVirtualKey Petrol_Dispenser_04 = new TVirtualKey ("Petrol_Dispenser_04",
           new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_4,false,false,true)},
           "Dystrybutor 4","D4");

	/**
	 * VK_5 with the third flag.
	 */
	public static final IVirtualKey Petrol_Dispenser_05 = new TVirtualKey("Petrol_Dispenser_05", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_5, false, false, true) }, "Dystrybutor 5", "D5");
	public static final IVirtualKey Petrol_Dispenser_06 = new TVirtualKey("Petrol_Dispenser_06", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_6, false, false, true) }, "Dystrybutor 6", "D6");
	public static final IVirtualKey Petrol_Dispenser_07 = new TVirtualKey("Petrol_Dispenser_07", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_7, false, false, true) }, "Dystrybutor 7", "D7");
	public static final IVirtualKey Petrol_Dispenser_08 = new TVirtualKey("Petrol_Dispenser_08", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_8, false, false, true) }, "Dystrybutor 8", "D8");
	public static final IVirtualKey Petrol_Dispenser_09 = new TVirtualKey("Petrol_Dispenser_09", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_9, false, false, true) }, "Dystrybutor 9", "D9");
	/**
	 * The tenth dispenser wraps to VK_0, so the digit does not equal the dispenser number here.
	 */
	public static final IVirtualKey Petrol_Dispenser_10 = new TVirtualKey("Petrol_Dispenser_10", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_0, false, false, true) }, "Dystrybutor 10", "D10");
	/**
	 * The second block starts here: VK_1 with the first and third flags.
	 */
	public static final IVirtualKey Petrol_Dispenser_11 = new TVirtualKey("Petrol_Dispenser_11", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_1, true, false, true) }, "Dystrybutor 11", "D11");
	public static final IVirtualKey Petrol_Dispenser_12 = new TVirtualKey("Petrol_Dispenser_12", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_2, true, false, true) }, "Dystrybutor 12", "D12");
	public static final IVirtualKey Petrol_Dispenser_13 = new TVirtualKey("Petrol_Dispenser_13", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_3, true, false, true) }, "Dystrybutor 13", "D13");
	public static final IVirtualKey Petrol_Dispenser_14 = new TVirtualKey("Petrol_Dispenser_14", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_4, true, false, true) }, "Dystrybutor 14", "D14");
	public static final IVirtualKey Petrol_Dispenser_15 = new TVirtualKey("Petrol_Dispenser_15", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_5, true, false, true) }, "Dystrybutor 15", "D15");
	public static final IVirtualKey Petrol_Dispenser_16 = new TVirtualKey("Petrol_Dispenser_16", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_6, true, false, true) }, "Dystrybutor 16", "D16");
	public static final IVirtualKey Petrol_Dispenser_17 = new TVirtualKey("Petrol_Dispenser_17", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_7, true, false, true) }, "Dystrybutor 17", "D17");
	public static final IVirtualKey Petrol_Dispenser_18 = new TVirtualKey("Petrol_Dispenser_18", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_8, true, false, true) }, "Dystrybutor 18", "D18");
	public static final IVirtualKey Petrol_Dispenser_19 = new TVirtualKey("Petrol_Dispenser_19", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_9, true, false, true) }, "Dystrybutor 19", "D19");
	/**
	 * VK_0 with the first and third flags, for the twentieth dispenser.
	 */
	public static final IVirtualKey Petrol_Dispenser_20 = new TVirtualKey("Petrol_Dispenser_20", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_0, true, false, true) }, "Dystrybutor 20", "D20");
	/**
	 * The third block starts here: VK_1 with all three flags.
	 */
	public static final IVirtualKey Petrol_Dispenser_21 = new TVirtualKey("Petrol_Dispenser_21", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_1, true, true, true) }, "Dystrybutor 21", "D21");
	public static final IVirtualKey Petrol_Dispenser_22 = new TVirtualKey("Petrol_Dispenser_22", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_2, true, true, true) }, "Dystrybutor 22", "D22");
	public static final IVirtualKey Petrol_Dispenser_23 = new TVirtualKey("Petrol_Dispenser_23", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_3, true, true, true) }, "Dystrybutor 23", "D23");
	public static final IVirtualKey Petrol_Dispenser_24 = new TVirtualKey("Petrol_Dispenser_24", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_4, true, true, true) }, "Dystrybutor 24", "D24");
	public static final IVirtualKey Petrol_Dispenser_25 = new TVirtualKey("Petrol_Dispenser_25", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_5, true, true, true) }, "Dystrybutor 25", "D25");
	public static final IVirtualKey Petrol_Dispenser_26 = new TVirtualKey("Petrol_Dispenser_26", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_6, true, true, true) }, "Dystrybutor 26", "D26");
	public static final IVirtualKey Petrol_Dispenser_27 = new TVirtualKey("Petrol_Dispenser_27", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_7, true, true, true) }, "Dystrybutor 27", "D27");
	public static final IVirtualKey Petrol_Dispenser_28 = new TVirtualKey("Petrol_Dispenser_28", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_8, true, true, true) }, "Dystrybutor 28", "D28");
	public static final IVirtualKey Petrol_Dispenser_29 = new TVirtualKey("Petrol_Dispenser_29", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_9, true, true, true) }, "Dystrybutor 29", "D29");
	/**
	 * VK_0 with all three flags, the last dispenser key.
	 */
	public static final IVirtualKey Petrol_Dispenser_30 = new TVirtualKey("Petrol_Dispenser_30", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_0, true, true, true) }, "Dystrybutor 30", "D30");

	/**
	 * VK_A with the third flag. Dispenser control keys use letters with the third flag, the same
	 * definitions the unregistered upper-case Alf_ keys hold.
	 */
	public static final IVirtualKey Petrol_LockDispenser = new TVirtualKey("Petrol_LockDispenser", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_A, false, false, true) }, "Zablokuj dystrybutor",
			"ZABLOKUJ");

	/**
	 * VK_B with the third flag.
	 */
	public static final IVirtualKey Petrol_UnlockDispenser = new TVirtualKey("Petrol_UnlockDispenser", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_B, false, false, true) }, "Odblokuj dystrybutor",
			"ODBLOKUJ");

	/**
	 * VK_C with the third flag.
	 */
	public static final IVirtualKey Petrol_LockAllDispensers = new TVirtualKey("Petrol_LockAllDispensers", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_C, false, false, true) }, "Zablokuj wszystkie dystrybutory",
			"ZABLOKUJ WSZ.");

	/**
	 * VK_D with the third flag.
	 */
	public static final IVirtualKey Petrol_UnlockAllDispensers = new TVirtualKey("Petrol_UnlockAllDispensers", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_D, false, false, true) }, "Odblokuj wszystkie dystrybutory",
			"ODBLOKUJ WSZ.");

	/**
	 * VK_E with the third flag.
	 */
	public static final IVirtualKey Petrol_DayNight = new TVirtualKey("Petrol_DayNight", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_E, false, false, true) }, "Zmień tryb noc/dzień",
			"NOC/DZIEŃ");

	/**
	 * VK_L with the third flag.
	 */
	public static final IVirtualKey Petrol_Prices = new TVirtualKey("Petrol_Prices", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_L, false, false, true) }, "Zaktualizuj ceny na dystrybutorach",
			"CENY NA DYSTR.");

	/**
	 * VK_F with the third flag.
	 */
	public static final IVirtualKey Petrol_Loyalty_PCFlota = new TVirtualKey("Petrol_Loyalty_PCFlota", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F, false, false, true) }, "Płatność kartą PC-Flota",
			"PC-Flota");

	/**
	 * VK_U with the third flag.
	 */
	public static final IVirtualKey Petrol_Loyalty_UTA = new TVirtualKey("Petrol_Loyalty_UTA", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_U, false, false, true) }, "Płatnośc kartą UTA",
			"UTA");

	/**
	 * VK_V with the third flag.
	 */
	public static final IVirtualKey Petrol_Loyalty_DKV = new TVirtualKey("Petrol_Loyalty_DKV", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_V, false, false, true) }, "Płatnośc kartą DKV",
			"DKV");

	/**
	 * Stored under "PetrolDocumentSS", without the underscore the field name has. VK_S with the
	 * third flag.
	 */
	public static final IVirtualKey Petrol_DocumentSS = new TVirtualKey("PetrolDocumentSS", //$NON-NLS-1$
			new TKeyDefinition[] {new TKeyDefinition(KeyEvent.VK_S, false, false, true)},
			"Stan Stacji", "STAN STACJI");
	/**
	 * VK_F3 with all flags false, the same as BtnDoc_DateDelivery and BtnDoc_CombineItem. Although
	 * declared here, it is registered early in initKeyList; all static fields are set before any
	 * constructor runs.
	 */
	public static final IVirtualKey Std_AcceptNone = new TVirtualKey("Std_AcceptNone", 
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F3, false, false, false) },
			"Odznacz wszystko", //$NON-NLS-1$ $NON-NLS-2$
			"ODZNACZ WSZYSTKO" );
	
	/**
	 * VK_P with the first and second flags.
	 */
	public static final IVirtualKey Btn_LoyaltyTransactionsList = new TVirtualKey("Btn_LoyaltyTransactionsList", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_P, true, true, false) }, "Historia transakcji", //$NON-NLS-1$
			"Historia transackji" );
	
	/**
	 * No definitions, and not in keyList.
	 */
	public static final IVirtualKey Btn_TurnOnWorkModeSelfService = new TVirtualKey("Btn_TurnOnWorkModeSelfService", //$NON-NLS-1$
			new IKeyDefinition[]{ }, "Włącz tryb samoobsługowy", "Włącz tryb samoobsługowy" ); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * No definitions, and not in keyList.
	 */
	public static final IVirtualKey Btn_TurnOffWorkModeSelfService = new TVirtualKey("Btn_TurnOffWorkModeSelfService", //$NON-NLS-1$
			new IKeyDefinition[]{ }, "Wyłącz tryb samoobsługowy", "Wyłącz tryb samoobsługowy" );  //$NON-NLS-1$//$NON-NLS-2$
	
	/**
	 * VK_D with the second flag.
	 */
	public static final IVirtualKey BtnDoc_Supplier = new TVirtualKey("BtnDoc_Supplier", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_D, false, true, false) }, "Dostawca", //$NON-NLS-1$
			"Dostawca" );
 
	/**
	 * VK_P with the second flag. The only BtnDoc_ key left out of keyList.
	 */
	public static final IVirtualKey BtnDoc_TaxPayer = new TVirtualKey("BtnDoc_TaxPayer", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_P, false, true, false) }, "Płatnik", "Płatnik" );
	/**
	 * VK_F3 with all flags false.
	 */
	public static final IVirtualKey BtnDoc_DateDelivery = new TVirtualKey("BtnDoc_DateDelivery", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F3, false, false, false) }, "Data wystawienia", //$NON-NLS-1$
			"Data wystawienia" );
 
	/**
	 * VK_F4 with all flags false, the same as BtnDoc_Print.
	 */
	public static final IVirtualKey BtnDoc_DateCreate = new TVirtualKey("BtnDoc_DateCreate", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F4, false, false, false) }, "Data dostawy", //$NON-NLS-1$
			"Data dostawy" );
 
	/**
	 * Plain VK_DELETE with explicit false flags; List_Delete uses the one-argument form.
	 */
	public static final IVirtualKey BtnDoc_RemoveItem = new TVirtualKey("BtnDoc_RemoveItem", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_DELETE, false, false, false) }, "Usuń pozycję", //$NON-NLS-1$
			"Usuń pozycję" );
 
	/**
	 * VK_I with the second flag.
	 */
	public static final IVirtualKey BtnDoc_ImportFromStockTacking = new TVirtualKey("BtnDoc_ImportFromStockTacking", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_I, false, true, false) }, "Import z inwentaryzatora", //$NON-NLS-1$
			"Import z inwentaryzatora" );
 
	/**
	 * VK_J with the second flag.
	 */
	public static final IVirtualKey BtnDoc_ImportFromFile = new TVirtualKey("BtnDoc_ImportFromFile", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_J, false, true, false) }, "Import z pliku", //$NON-NLS-1$
			"Import z pliku" );
 
	/**
	 * Stored under "BtnDoc_ImportFromOtherOrder", which is spelled differently from the field.
	 * VK_V with the second flag.
	 */
	public static final IVirtualKey BtnDoc_ImportFromOherOrder = new TVirtualKey("BtnDoc_ImportFromOtherOrder", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_V, false, true, false) }, "Import z innego zamówienia", //$NON-NLS-1$
			"Import z innego zamówienia" );
	/**
	 * VK_K with the second flag.
	 */
	public static final IVirtualKey BtnDoc_Comment = new TVirtualKey("BtnDoc_Comment", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_K, false, true, false) }, "Komentarz", //$NON-NLS-1$
			"Komentarz" );
 
	/**
	 * VK_F5 with all flags false, the same as BtnDoc_PrintLabel.
	 */
	public static final IVirtualKey BtnDoc_CopyQuantity = new TVirtualKey("BtnDoc_CopyQuantity", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F5, false, false, false) }, "Przepisanie ilości", //$NON-NLS-1$
			"Przepisanie ilości" );
 
	/**
	 * VK_G with the second flag.
	 */
	public static final IVirtualKey BtnDoc_GenerateOrder = new TVirtualKey("BtnDoc_GenerateOrder", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_G, false, true, false) }, "Generuj zamówienie", //$NON-NLS-1$
			"Generuj zamówienie" );
	/**
	 * VK_F6 with all flags false, the same as BtnDoc_Automat.
	 */
	public static final IVirtualKey BtnDoc_SelectPattern = new TVirtualKey("BtnDoc_SelectPattern", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F6, false, false, false) }, "Wybierz wzorzec", //$NON-NLS-1$
			"Wybierz wzorzec" );
	/**
	 * VK_F4 with all flags false.
	 */
	public static final IVirtualKey BtnDoc_Print = new TVirtualKey("BtnDoc_Print", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F4, false, false, false) }, "Drukuj", "Drukuj" ); //$NON-NLS-1$//$NON-NLS-2$
	/**
	 * VK_F5 with all flags false.
	 */
	public static final IVirtualKey BtnDoc_PrintLabel = new TVirtualKey("BtnDoc_PrintLabel", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F5, false, false, false) }, "Wydruk etykiet", //$NON-NLS-1$
			"Wydruk etykiet" );
 
	/**
	 * VK_F7 with all flags false.
	 */
	public static final IVirtualKey BtnDoc_ForcePrintLabel = new TVirtualKey("BtnDoc_ForcePrintLabel", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F7, false, false, false) }, "Wymuś wydruk etykiet", //$NON-NLS-1$
			"Wymuś wydruk etykiet" );
 
	/**
	 * VK_C with the second flag.
	 */
	public static final IVirtualKey BtnDoc_Freeze = new TVirtualKey("BtnDoc_Freeze", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_C, false, true, false) }, "Zamrożenie", //$NON-NLS-1$
			"Zamrożenie" );
 
	/**
	 * VK_F8 with all flags false, the same definition as the field named F8.
	 */
	public static final IVirtualKey BtnDoc_Unfreeze = new TVirtualKey("BtnDoc_Unfreeze", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F8, false, false, false) }, "Odmrożenie", //$NON-NLS-1$
			"Odmrożenie" );
 
	/**
	 * Stored under "BtnDoc_ReadWeight". VK_W with the second flag.
	 */
	public static final IVirtualKey BtnDoc_Weight = new TVirtualKey("BtnDoc_ReadWeight", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_W, false, true, false) }, "Waga", "Waga" ); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * VK_F10 with all flags false, the same as BtnDoc_Edit.
	 */
	public static final IVirtualKey BtnDoc_Sort = new TVirtualKey("BtnDoc_Sort", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F10, false, false, false) }, "Sortuj", "Sortuj" ); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * VK_F9 with all flags false.
	 */
	public static final IVirtualKey BtnDoc_FindContext = new TVirtualKey("BtnDoc_FindContext", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F9, false, false, false) }, "Wyszukiwanie kontekstowe", //$NON-NLS-1$
			"Wyszukiwanie kontekstowe" );
 
	/**
	 * VK_F6 with all flags false.
	 */
	public static final IVirtualKey BtnDoc_Automat = new TVirtualKey("BtnDoc_Automat", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F6, false, false, false) }, "Automat", "Automat" ); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * VK_E with the second flag.
	 */
	public static final IVirtualKey BtnDoc_EdiExport = new TVirtualKey("BtnDoc_EdiExport", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_E, false, true, false) }, "Edi eksport", //$NON-NLS-1$
			"Edi eksport" );
 
	
	/**
	 * Its help text is the key name itself, and its label is the same string BtnDoc_EdiExport
	 * shows.
	 */
	public static final IVirtualKey BtnDoc_CombineItem = new TVirtualKey("BtnDoc_CombineItem", //$NON-NLS-1$ 
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F3, false, false, false) }, "BtnDoc_CombineItem",  //$NON-NLS-1$
			"Edi eksport" );
 	
			
	/**
	 * VK_F10 with all flags false, with help text equal to the key name.
	 */
	public static final IVirtualKey BtnDoc_Edit = new TVirtualKey("BtnDoc_Edit", //$NON-NLS-1$ 
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F10, false, false, false) }, "BtnDoc_Edit",  //$NON-NLS-1$
			"Edi eksport" );
 
	
	/**
	 * VK_N with the second flag. The help text is the key name and the label is "Partie".
	 */
	public static final IVirtualKey BtnDoc_NewLot = new TVirtualKey("BtnDoc_NewLot", //$NON-NLS-1$ 
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_N, false, true, false) }, "BtnDoc_NewLot",  //$NON-NLS-1$
			"Partie" );
	
	/**
	 * Stored under "Btn_AdditionalTexts" although the field is named BtnDoc_AdditionalTexts. Its
	 * definition is built through createKeyDefinition and passed straight to the TVirtualKey
	 * constructor.
	 */
	public static final IVirtualKey BtnDoc_AdditionalTexts = new TVirtualKey("Btn_AdditionalTexts", //$NON-NLS-1$
			new IKeyDefinition[]{createKeyDefinition(KeyEvent.VK_T, false, true, false)}, //$NON-NLS-1$
			"Btn_AdditionalTexts", "Dodatkowe teksty" ); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Stored under "Btn_Select_Item". It has no definitions and is not in keyList.
	 */
	public static final IVirtualKey BtnDoc_Select_Item_From_Panel = new TVirtualKey("Btn_Select_Item", //$NON-NLS-1$
			new IKeyDefinition[]{}, "Btn_Select_Item", "Wybierz z panelu" ); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Plain VK_ENTER, the same as Std_Ok. Both are registered and are kept apart only by their key
	 * names.
	 */
	public static final IVirtualKey Barcode_Ok = new TVirtualKey("Barcode_Ok", //$NON-NLS-1$
			new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_ENTER)}, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * The bindings use (false, true, false) with the arrow keys.
	 */
	public static final IVirtualKey Std_CursorLeftWithCtrl = new TVirtualKey("Std_CursorLeftWithCtrl", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_LEFT, false, true, false) }, "", ""  ); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * VK_RIGHT with the second flag, the same as Btn_Crtl_Right.
	 */
	public static final IVirtualKey Std_CursorRightWithCtrl = new TVirtualKey("Std_CursorRightWithCtrl", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_RIGHT, false, true, false) }, "", ""  ); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Built through the two factory methods, and createVirtualKey returns a TVirtualKey, so
	 * initKeyList's cast succeeds. VK_DOWN with the second flag.
	 */
	public static final IVirtualKey Btn_Crtl_Down = createVirtualKey("Btn_Crtl_Down", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_DOWN, false, true, false) }, "crtl+down", "" ); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * VK_UP with the second flag.
	 */
	public static final IVirtualKey Btn_Crtl_Up = createVirtualKey("Btn_Crtl_Up", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_UP, false, true, false) }, "crtl+up", "" ); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * VK_LEFT with the second flag, the same as Std_CursorLeftWithCtrl. Its help text reads
	 * "crtl+down".
	 */
	public static final IVirtualKey Btn_Crtl_Left = createVirtualKey("Btn_Crtl_Left", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_LEFT, false, true, false) }, "crtl+down", "" ); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * VK_RIGHT with the second flag; its help text reads "crtl+up".
	 */
	public static final IVirtualKey Btn_Crtl_Right = createVirtualKey("Btn_Crtl_Right", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_RIGHT, false, true, false) }, "crtl+up", "" ); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * VK_ESCAPE with the second flag.
	 */
	public static final IVirtualKey Btn_Crtl_Escape = createVirtualKey("Btn_Crtl_Escape", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_ESCAPE, false, true, false) }, "crtl+escape", "" ); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * VK_M with the first flag, built through the factories.
	 */
	public static final IVirtualKey Btn_PrintItemsInfo = createVirtualKey("Btn_PrintItemsInfo", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_M, true, false, false) }, "Wydrukuj informacje o towarach z paragonu",  //$NON-NLS-1$
			"DRUK. INFO" ); //$NON-NLS-1$
	
	/**
	 * VK_T with the first flag.
	 */
	public static final IVirtualKey Btn_TransactionHistory = new TVirtualKey("Btn_TransactionHistory", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_T, true, false, false) }, "Wyświetlenie listy ostatnio wykonanych transakcji",  //$NON-NLS-1$
			"POKAŻ OST. TRANS." ); //$NON-NLS-1$
	
	/**
	 * VK_T with the second flag.
	 */
	public static final IVirtualKey Btn_DispenserTransactions = new TVirtualKey("Btn_DispenserTransactions", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_T, false, true, false) }, "Wyświetlenie historii transacji paliwowych",  //$NON-NLS-1$
			"POKAŻ TRANS. PAL." ); //$NON-NLS-1$
	
	/**
	 * VK_S with the first and second flags.
	 */
	public static final IVirtualKey Btn_SellPosition = new TVirtualKey("Btn_SellPosition", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_S, true, true, false) }, "Sprzedaż",  //$NON-NLS-1$
			"SPRZED." ); //$NON-NLS-1$
	
	/**
	 * VK_R with the first and second flags.
	 */
	public static final IVirtualKey Btn_ReturnPackage = new TVirtualKey("Btn_ReturnPackage", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_R, true, true, false) }, "Zwrot opakowania",  //$NON-NLS-1$
			"ZW. OP." ); //$NON-NLS-1$
	
	/**
	 * VK_F with the first and second flags.
	 */
	public static final IVirtualKey Btn_info = new TVirtualKey("Btn_info", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_F, true, true, false) }, "Sprawdzanie towaru",  //$NON-NLS-1$
			"INFO." ); //$NON-NLS-1$
	
	/**
	 * No definitions; registered.
	 */
	public static final IVirtualKey Btn_DisableDiscountRules = new TVirtualKey("Btn_DisableDiscountRules", //$NON-NLS-1$
			new IKeyDefinition[]{}, "Blokada reguł rabatowych",  //$NON-NLS-1$
			"BLOKADA REG." ); //$NON-NLS-1$
	
	/**
	 * No definitions; registered.
	 */
	public static final IVirtualKey Btn_FiscalPresentMode = new TVirtualKey("Btn_FiscalPresentMode", //$NON-NLS-1$
			new IKeyDefinition[]{}, "Fiskalne wydanie prezentu",   //$NON-NLS-1$
			"WYD. PREZENT F." ); //$NON-NLS-1$
	
	/**
	 * No definitions, and the same label as Btn_FiscalPresentMode.
	 */
	public static final IVirtualKey Btn_PresentMode = new TVirtualKey("Btn_PresentMode", //$NON-NLS-1$
			new IKeyDefinition[]{}, "Wydanie prezentu",  //$NON-NLS-1$
			"WYD. PREZENT F." ); //$NON-NLS-1$
	/**
	 * No definitions; registered.
	 */
	public static final IVirtualKey Btn_PackageMode = new TVirtualKey("Btn_PackageMode", //$NON-NLS-1$
			new IKeyDefinition[]{}, "Przyjęcie opakowań",   //$NON-NLS-1$
			"PRZYJ OPAK." ); //$NON-NLS-1$
	
	/**
	 * No definitions; registered.
	 */
	public static final IVirtualKey Btn_PrintCustomerData = new TVirtualKey("Btn_PrintCustomerData", //$NON-NLS-1$
			new TKeyDefinition[]{}, "Wydruk danych klienta", //$NON-NLS-1$
			"WYD. D. KLIENTA" ); //$NON-NLS-1$
	
	/**
	 * Stored under "Btn_ChangeInputMode". Plain VK_F8 with explicit false flags. Not in keyList.
	 */
	public static final IVirtualKey F8 = new TVirtualKey("Btn_ChangeInputMode", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F8, false, false, false) }, "", "" );//$NON-NLS-2$ //$NON-NLS-1$
	
	/**
	 * VK_D with the first flag and empty texts. Not in keyList.
	 */
	public static final IVirtualKey Btn_DocListAdditionalButton = new TVirtualKey("Btn_DocListAdditionalButton", //$NON-NLS-1$
			new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_D, true, false, false)}, "", "");  //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * No definitions, and not in keyList.
	 */
	public static final IVirtualKey Btn_ShowLots = new TVirtualKey("Btn_ShowLots", //$NON-NLS-1$
			new TKeyDefinition[]{}, "Pokaż partie", "POKAZ PARTIE");  //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * No definitions, and not in keyList.
	 */
	public static final IVirtualKey Btn_DocumentList = new TVirtualKey("Btn_DocumentList", //$NON-NLS-1$
			new TKeyDefinition[]{}, "Lista zbiorcza dokumentów", "LISTA ZBIORCZA");  //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * No definitions, and not in keyList.
	 */
	public static final IVirtualKey Btn_ItemAddByBarcode = new TVirtualKey("Btn_ItemAddByBarcode", //$NON-NLS-1$
			new TKeyDefinition[] {}, "Wpisz kod", "Wpisz kod");
    /**
     * No definitions, and not in keyList.
     */
    public static final IVirtualKey Btn_SCOServiceButtons =
            new TVirtualKey("Btn_SCOServiceButtons",
            new TKeyDefinition[]{},
            "Klawisze serwisowe", "Klawisze serwisowe");
    /**
     * Each instance gets its own list, but the entries are the shared static key objects.
     * Insertion order from initKeyList is the order readMapCfg and saveMapCfg visit keys, and the
     * order in which getKeyForName returns the first match.
     */
    protected ArrayList<IVirtualKey> keyList = new ArrayList<IVirtualKey>();
    /**
     * Set only by the constructor and used for warnings in readMapCfg and saveMapCfg. It must be
     * non-null whenever a configuration string can fail to parse or a write can fail, or those
     * warning paths throw instead of logging.
     */
    private IEventJournal locLog = null;

    /**
     * Public factory used by static initialisers, so it cannot rely on any instance state. Every
     * key it makes is a TVirtualKey, which initKeyList's casts need.
     */
    public static IVirtualKey createVirtualKey(String keyName,
            IKeyDefinition[] keyDefs, String helpId, String displayLabel) {
        return new TVirtualKey(keyName, keyDefs, helpId, displayLabel);
    }

    /**
     * The parameter names give the three flags as shift, ctrl and alt in that order, and they
     * reach TKeyDefinition unchanged in that order.
     */
    protected static IKeyDefinition createKeyDefinition(int keyCode,
            boolean isShiftDown, boolean isCtrlDown, boolean isAltDown) {
        return new TKeyDefinition(keyCode, isShiftDown, isCtrlDown, isAltDown);
    }

    /**
     * Parses a configuration-style string through the same TKeyDefinition(String) constructor
     * readMapCfg uses. A string that constructor rejects surfaces as EKeyboardException to the
     * caller instead of being logged.
     */
    public static IKeyDefinition createKeyDefinition(String keyDefInfo) throws EKeyboardException {
        return new TKeyDefinition(keyDefInfo);
    }

    /**
     * Runs once per registered key and replaces its definitions with whatever parses. Keys not in
     * keyList keep their definitions.
     */
    protected void readMapCfg(ISIngleSectionConfigParams cfg) {
        for (int i = 0; i < keyList.size(); i++) {
            IVirtualKey key = keyList.get(i);
            // The default passed to the config call is the key's current definitions, rendered by
            // toString. That rendering must be accepted by TKeyDefinition(String), or the default
            // itself gets dropped as invalid below.
            String[] keyDefInfoList = cfg.readParamAsStringsWithDefault(key.getKeyName(),
                    keyDefinitionToStringTab(key.getKeyDefinitions()));
            // Sized for every string. A slot that fails to parse stays null until the compaction
            // step.
            IKeyDefinition[] keyDefs = new TKeyDefinition[keyDefInfoList.length];
            for (int j = 0; j < keyDefInfoList.length; j++) {
                try {
                    keyDefs[j] = new TKeyDefinition(keyDefInfoList[j]);
                } catch (EKeyboardException e) {
                    // Logs the rejected string and the key name, then continues with the next
                    // string, so one bad entry never discards the key's other entries.
                    locLog.logEvent(Level.WARNING,
                            keyDefInfoList[j] + " nie jest poprawną wartością parametru: " + key.getKeyName());
                    keyDefs[j] = null;
                }
            }
            // Counts the surviving entries so the array is rebuilt only when something failed.
            int nValidKeys = 0;
            for (int j = 0; j < keyDefs.length; j++) {
                if (keyDefs[j] != null) {
                    nValidKeys++;
                }
            }
            // Example: the strings {a, bad, c} give keyDefs {A, null, C} and nValidKeys 2, so
            // newKeyDefs becomes {A, C} with order kept.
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
            // Called even when every string failed. The key then ends with an empty array rather
            // than falling back to its default definitions.
            key.setKeyDefinitions(keyDefs);
        }
    }

    /**
     * Writes each registered key's definitions as one string list under its key name, in keyList
     * order.
     */
    protected void saveMapCfg(ISIngleSectionConfigParams cfg) {
        for (int i = 0; i < keyList.size(); i++) {
            IVirtualKey key = keyList.get(i);
            String[] keyDefInfoList = null;
            // A key with null definitions is written as an empty list, the same form as a key that
            // has no bindings.
            if (key.getKeyDefinitions() != null) {
                keyDefInfoList = new String[key.getKeyDefinitions().length];
                for (int j = 0; j < key.getKeyDefinitions().length; j++) {
                    keyDefInfoList[j] = key.getKeyDefinitions()[j].toString();
                }
            } else {
                keyDefInfoList = new String[0];
            }
            // A failed write is logged and the loop moves on, so one failing key does not stop the
            // rest from being saved.
            try {
                cfg.writeParamAsStrings(key.getKeyName(), keyDefInfoList);
            } catch (EAppConfigException e) {
                locLog.logEvent(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    /**
     * Delegates to each registered key's restoreDefault. Keys outside keyList, and any
     * configuration already written, are left alone.
     */
    protected void resetToDefault() {
        for (int i = 0; i < keyList.size(); i++) {
            keyList.get(i).restoreDefault();
        }
    }

    /**
     * Linear search through keyList by key name, not by field name.
     */
    public IVirtualKey getKeyForName(String keyName) {
        for (int i = 0; i < keyList.size(); i++) {
            IVirtualKey key = keyList.get(i);
            // Case is ignored, so "alf_a" finds Alf_A, whose stored name is "Alf_a". A null
            // keyName makes compareToIgnoreCase throw a NullPointerException.
            if (key.getKeyName().compareToIgnoreCase(keyName) == 0) {
                return key;
            }
        }
        // Also returned for every key that initKeyList does not register, such as the Safe_ keys.
        return null;
    }

    /**
     * Compares by reference, so only these exact static objects match; a different TVirtualKey
     * with the same name or definitions falls through to the exception. Because each constant is a
     * distinct object, the order of the checks does not change the result.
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
        // Num00 is the only key that yields DOUBLEZERO. It is checked after the single digits, but
        // identity tests cannot collide.
        if (virtKey == Num00) {
            return KeypadKeyCode.DOUBLEZERO;
        }
        // Compares against the value Std_Ok holds at call time, since that field is not final.
        if (virtKey == Std_Ok) {
            return KeypadKeyCode.OK;
        }
        if (virtKey == Std_Cancel) {
            return KeypadKeyCode.CANCEL;
        }
        // Only the lower-case letter keys map to letter codes. Alf_AA to Alf_ZZ reach the final
        // throw.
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
        // The four plain cursor keys are the only navigation keys mapped. Btn_Down and the page
        // keys throw.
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
        // Alf_Apostrophe (the double-quote key) maps to APOSTROPHE, and Alf_Single_Apostrophe maps
        // to SINGLE_APOSTROPHE further down.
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
        // Also reached for a null argument, because null equals no constant. Callers must catch
        // the broad Exception type.
        throw new Exception("Podany kod VirtualPcPosKey nie mógł być przetłumaczony na kod KeypadKeyCode");
    }

    /**
     * Exact inverse of pcPosKey2KeypadKey for every code it lists except EXTKBD and NORMALKBD. For
     * example, ONE gives Num1, and Num1 gives ONE.
     */
    private static IVirtualKey keypadKey2PcPosKey(KeypadKeyCode keyCode) throws Exception {
        // A null keyCode makes the enum switch throw a NullPointerException before any case is
        // tried.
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
            // These two codes return null instead of throwing, so callers may receive null
            // entries.
            case EXTKBD:
                return null;
            case NORMALKBD:
                return null;
            case SINGLE_APOSTROPHE:
                return Alf_Single_Apostrophe;
            case VERTICAL_BAR:
                return Alf_VerticalBar;
            // Any KeypadKeyCode value not named above ends here with an exception.
            default:
                throw new Exception("Podany kod KeypadKeyCode nie mógł być przetłumaczony na kod VirtualPcPosKey");
        }
    }

    /**
     * The result has the same length and order as the input. Example: {ONE, EXTKBD, A} gives
     * {Num1, null, Alf_A}. One unmappable code throws and discards everything translated before
     * it.
     */
    public static IVirtualKey[] keypadKey2PcPosKey(KeypadKeyCode[] keyCodes) throws Exception {
        IVirtualKey[] virtKeys = new IVirtualKey[keyCodes.length];
        for (int i = 0; i < keyCodes.length; i++) {
            virtKeys[i] = keypadKey2PcPosKey(keyCodes[i]);
        }
        return virtKeys;
    }

    /**
     * Field initialisers run before this body, so keyList already exists when initKeyList fills
     * it. Every instance registers the same static objects, so readMapCfg on any instance changes
     * the keys all others see.
     */
    protected TCommonVirtualKeys(IEventJournal l) {
        locLog = l;
        initKeyList();
    }

    /**
     * Produces one string per definition, in the same order. It is used only to build readMapCfg's
     * default list.
     */
    private String[] keyDefinitionToStringTab(IKeyDefinition[] keyDefs) {
        String[] keyDefInfoList = new String[keyDefs.length];
        for (int i = 0; i < keyDefs.length; i++) {
            keyDefInfoList[i] = keyDefs[i].toString();
        }
        return keyDefInfoList;
    }
    //Alt+F7
    
	private void initKeyList() {
		//Standardowe operacje i nawigacja:
		keyList.add((TVirtualKey)Std_Ok);
		// Each cast succeeds because every registered field was created by new TVirtualKey or by
		// createVirtualKey. The order of these calls is the order keys are read, saved and
		// searched.
		keyList.add((TVirtualKey)Std_Cancel);
		keyList.add((TVirtualKey)Std_No);
		keyList.add((TVirtualKey)Std_Close);
		keyList.add((TVirtualKey)Std_AcceptAll);
		// Registered here although declared near the end of the field list; declaration order does
		// not matter once the class is initialised.
		keyList.add((TVirtualKey)Std_AcceptNone);
		keyList.add((TVirtualKey)Std_CursorUp);
		keyList.add((TVirtualKey)Std_CursorRight);
		keyList.add((TVirtualKey)Std_CursorDown);
		keyList.add((TVirtualKey)Std_CursorLeft);
		keyList.add((TVirtualKey)Std_CursorLeftWithCtrl);
		keyList.add((TVirtualKey)Std_CursorRightWithCtrl);
		keyList.add((TVirtualKey)Std_AddComment);
		keyList.add((TVirtualKey)Std_FocusCycleRevert);
		keyList.add((TVirtualKey)Std_FocusPrevReceipt);
		//Klawisze na przyciskach nawigacyjnych:
		keyList.add((TVirtualKey)Btn_Down);
		// The Btn_ navigation keys come from createVirtualKey, whose TVirtualKey result makes this
		// cast valid.
		keyList.add((TVirtualKey)Btn_Up);
		keyList.add((TVirtualKey)Btn_Left);
		keyList.add((TVirtualKey)Btn_Right);
		keyList.add((TVirtualKey)Btn_PgUp);
		keyList.add((TVirtualKey)Btn_PgDown);
		keyList.add((TVirtualKey)Btn_Crtl_Down);
		keyList.add((TVirtualKey)Btn_Crtl_Up);
		keyList.add((TVirtualKey)Btn_Crtl_Left);
		keyList.add((TVirtualKey)Btn_Crtl_Right);
		//Inne keycody do nawigacji:
		keyList.add((TVirtualKey)Std_PgUp);
		keyList.add((TVirtualKey)Std_PgDown);
		keyList.add((TVirtualKey)Std_FocusCycle);
		keyList.add((TVirtualKey)Std_FocusNextReceipt);
		keyList.add((TVirtualKey)Std_FocusNextTab);
		keyList.add((TVirtualKey)Std_FocusPrevTab);
		// Registering this key lets configuration replace all three of its default definitions at
		// once.
		keyList.add((TVirtualKey)Std_BreakLockedSession);
		//Standardowe operacje dotyczące datamodułu:
		keyList.add((TVirtualKey)Std_NextDay);
		keyList.add((TVirtualKey)Std_NextWeek);
		keyList.add((TVirtualKey)Std_NextMonth);
		keyList.add((TVirtualKey)Std_PrevDay);
		keyList.add((TVirtualKey)Std_PrevWeek);
		keyList.add((TVirtualKey)Std_PrevMonth);
		keyList.add((TVirtualKey)List_Insert);
		keyList.add((TVirtualKey)List_Delete);
		keyList.add((TVirtualKey)List_EditItem);
		keyList.add((TVirtualKey)List_ShowLot); 
		//Klawiatura numeryczna i alfanumeryczna:
		keyList.add((TVirtualKey)NumC);
		keyList.add((TVirtualKey)Num0);
		keyList.add((TVirtualKey)Num00);
		keyList.add((TVirtualKey)Num1);
		keyList.add((TVirtualKey)Num2);
		keyList.add((TVirtualKey)Num3);
		keyList.add((TVirtualKey)Num4);
		keyList.add((TVirtualKey)Num5);
		keyList.add((TVirtualKey)Num6);
		keyList.add((TVirtualKey)Num7);
		keyList.add((TVirtualKey)Num8);
		keyList.add((TVirtualKey)Num9);
		keyList.add((TVirtualKey)NumDecimal);
		keyList.add((TVirtualKey)Alf_A);
		keyList.add((TVirtualKey)Alf_B);
		keyList.add((TVirtualKey)Alf_C);
		keyList.add((TVirtualKey)Alf_D);
		keyList.add((TVirtualKey)Alf_E);
		keyList.add((TVirtualKey)Alf_F);
		keyList.add((TVirtualKey)Alf_G);
		keyList.add((TVirtualKey)Alf_H);
		keyList.add((TVirtualKey)Alf_I);
		keyList.add((TVirtualKey)Alf_J);
		keyList.add((TVirtualKey)Alf_K);
		keyList.add((TVirtualKey)Alf_L);
		keyList.add((TVirtualKey)Alf_M);
		keyList.add((TVirtualKey)Alf_N);
		keyList.add((TVirtualKey)Alf_O);
		keyList.add((TVirtualKey)Alf_P);
		keyList.add((TVirtualKey)Alf_Q);
		keyList.add((TVirtualKey)Alf_R);
		keyList.add((TVirtualKey)Alf_S);
		keyList.add((TVirtualKey)Alf_T);
		keyList.add((TVirtualKey)Alf_U);
		keyList.add((TVirtualKey)Alf_V);
		keyList.add((TVirtualKey)Alf_W);
		keyList.add((TVirtualKey)Alf_X);
		keyList.add((TVirtualKey)Alf_Y);
		keyList.add((TVirtualKey)Alf_Z);
		keyList.add((TVirtualKey)Alf_Space);
		keyList.add((TVirtualKey)Alf_Caps);
		keyList.add((TVirtualKey)Alf_Shift);
		keyList.add((TVirtualKey)Alf_Alt);
		keyList.add((TVirtualKey)Alf_Comma);
		keyList.add((TVirtualKey)Alf_Minus);
		keyList.add((TVirtualKey)Alf_Slash);
		keyList.add((TVirtualKey)Alf_Ampersand);
		keyList.add((TVirtualKey)Alf_Apostrophe);
		keyList.add((TVirtualKey)Alf_Asterisk);
		keyList.add((TVirtualKey)Alf_At);
		keyList.add((TVirtualKey)Alf_Backslash);
		keyList.add((TVirtualKey)Alf_Parenth_Open);
		keyList.add((TVirtualKey)Alf_Parenth_Close);
		keyList.add((TVirtualKey)Alf_Bracket1_Open);
		keyList.add((TVirtualKey)Alf_Bracket1_Close);
		keyList.add((TVirtualKey)Alf_Bracket2_Open);
		keyList.add((TVirtualKey)Alf_Bracket2_Close);
		keyList.add((TVirtualKey)Alf_Bracket3_Open);
		keyList.add((TVirtualKey)Alf_Bracket3_Close);
		keyList.add((TVirtualKey)Alf_Colon);
		keyList.add((TVirtualKey)Alf_Dollar);
		keyList.add((TVirtualKey)Alf_Equals);
		keyList.add((TVirtualKey)Alf_Exclamation);
		keyList.add((TVirtualKey)Alf_Hash);
		keyList.add((TVirtualKey)Alf_Percent);
		keyList.add((TVirtualKey)Alf_Period);
		keyList.add((TVirtualKey)Alf_Plus);
		keyList.add((TVirtualKey)Alf_Question_Mark);
		keyList.add((TVirtualKey)Alf_Semicolon);
		keyList.add((TVirtualKey)Alf_Tilde);
		keyList.add((TVirtualKey)Alf_Underscore);
		keyList.add((TVirtualKey)Alf_Single_Apostrophe);
		keyList.add((TVirtualKey)Alf_VerticalBar);
		//Przyciski specjalne:
		keyList.add((TVirtualKey)Btn_ItemDeleteSelected);
		keyList.add((TVirtualKey)Btn_ItemQuantity);
		keyList.add((TVirtualKey)Btn_ItemPrice);
		keyList.add((TVirtualKey)Btn_ItemValue);
		keyList.add((TVirtualKey)Btn_ItemDiscountPerc);
		keyList.add((TVirtualKey)Btn_ReceiptDiscountPerc);
		keyList.add((TVirtualKey)Btn_ReceiptMarkupPerc);
		keyList.add((TVirtualKey)Btn_ItemMarkupPerc);
		keyList.add((TVirtualKey)Btn_ReceiptSave);
		keyList.add((TVirtualKey)Btn_ReceiptCancel);
		keyList.add((TVirtualKey)Btn_ReadWeight);
		keyList.add((TVirtualKey)Btn_ItemDeleteLast);
		keyList.add((TVirtualKey)Btn_PriceCheck);
		keyList.add((TVirtualKey)Btn_LoyaltyCheck);
		keyList.add((TVirtualKey)Btn_ItemDeleteByBarcode);
		keyList.add((TVirtualKey)Btn_OpenDrawer);
		keyList.add((TVirtualKey)Btn_PaperFeed);
		keyList.add((TVirtualKey)Btn_AddDriver);
		keyList.add((TVirtualKey)Btn_AddCustomer);
		keyList.add((TVirtualKey)Btn_AddCustomerPhoneNumber);
		keyList.add((TVirtualKey)Btn_EnterCustomerNip);
		keyList.add((TVirtualKey)Btn_RemoveCustomer);
		keyList.add((TVirtualKey)Btn_SetLoyaltyCouponCode);
		keyList.add((TVirtualKey)Btn_SetLoyaltyCouponCodes);
		keyList.add((TVirtualKey)Btn_ShowLastReceipt);
		keyList.add((TVirtualKey)Btn_CardSale);
		keyList.add((TVirtualKey)Btn_CardRefund);
		keyList.add((TVirtualKey)Btn_PackageReturn);
		keyList.add((TVirtualKey)Btn_PackageReturnPerm);
		keyList.add((TVirtualKey)Btn_BillbirdBill);
		keyList.add((TVirtualKey)Btn_BillbirdPrepaid);
		keyList.add((TVirtualKey)Btn_BillbirdRemoveAllBills);
		keyList.add((TVirtualKey)Btn_BillbirdRemoveSelectedBill);
		keyList.add((TVirtualKey)Btn_PrintLabels);
		keyList.add((TVirtualKey)Btn_PrintLabelsForce);
		keyList.add((TVirtualKey)Btn_PrintLabelsByReceiptItems);
		keyList.add((TVirtualKey)Btn_Inventory);
		keyList.add((TVirtualKey)Btn_ImportInventory);
		keyList.add((TVirtualKey)Btn_KitchenPrinter);
		keyList.add((TVirtualKey)Btn_ReprintShiftReport);
		// Btn_Crtl_Escape is registered in this group rather than with the other Btn_Crtl_ keys.
		keyList.add((TVirtualKey)Btn_Crtl_Escape);
		keyList.add((TVirtualKey)Btn_SetPriceLevel);
		keyList.add((TVirtualKey)Btn_PetrolExternalReleaseSave);
		keyList.add((TVirtualKey)Btn_ReceiptExternalReleaseSave);
		keyList.add((TVirtualKey)Btn_StandardExternalReleaseSave);
		keyList.add((TVirtualKey)Btn_ReceiptRozchodWewnetrznySave);
		keyList.add((TVirtualKey)Btn_ReceiptRoomSave);
		keyList.add((TVirtualKey)Btn_ReceiptDeliverySave);
		keyList.add((TVirtualKey)Btn_AddNewRule);
		keyList.add((TVirtualKey)Btn_RemoveAllRules);
		keyList.add((TVirtualKey)Btn_OverwriteRules);
		keyList.add((TVirtualKey)Btn_SwitchLoginMode);
		keyList.add((TVirtualKey)Btn_Print_Invoice);
		keyList.add((TVirtualKey)Btn_Print_ReceiptRefund);
		keyList.add((TVirtualKey)Btn_RePrint_Invoice);
		keyList.add((TVirtualKey)Btn_RePrint_InvoiceVAT);
		keyList.add((TVirtualKey)Btn_RePrint_WZ);
		keyList.add((TVirtualKey)Btn_RePrint_PayInPayOut);
		keyList.add((TVirtualKey)Btn_RePrint_RefundInvoice);
		keyList.add((TVirtualKey)Btn_New_RefundInvoice);
		keyList.add((TVirtualKey)Btn_RePrint_ReceiptRefund);
		keyList.add((TVirtualKey)Btn_List_WZ);
		keyList.add((TVirtualKey)Btn_List_Receipt);
		keyList.add((TVirtualKey)Btn_TabShcutPanels);
		keyList.add((TVirtualKey)Btn_WebBrowser);
		keyList.add((TVirtualKey)Btn_ExtOperator);
		keyList.add((TVirtualKey)Btn_PrintReport);
		keyList.add((TVirtualKey)Btn_PrintA4);
		// Barcode_Ok is registered among the special buttons.
		keyList.add((TVirtualKey)Barcode_Ok);
		keyList.add((TVirtualKey)Btn_AddCustomerFromList);
		keyList.add((TVirtualKey)Btn_TransactionHistory);
		keyList.add((TVirtualKey)Btn_DispenserTransactions);
		keyList.add((TVirtualKey)Btn_TabForozenReceipts);
		keyList.add((TVirtualKey)Btn_Export);
		keyList.add((TVirtualKey)Btn_Import);
		keyList.add((TVirtualKey)Btn_SellPosition);
		keyList.add((TVirtualKey)Btn_ReturnPackage);
		keyList.add((TVirtualKey)Btn_info);
		keyList.add((TVirtualKey)Btn_LoyaltyTransactionsList);
		keyList.add((TVirtualKey)Btn_ReceiptInvoiceVATSave);
		keyList.add((TVirtualKey)Btn_ShowMPlatformRuleList);
		// Keys with empty definitions, such as this one, are still registered so configuration can
		// bind them.
		keyList.add((TVirtualKey)Btn_ShowPCLoyaltyRuleList);
		//Funkcje specjalne:
		keyList.add((TVirtualKey)Spec_NewReceipt);
		keyList.add((TVirtualKey)Spec_ExitProgram);
		keyList.add((TVirtualKey)Spec_LockSession);
		keyList.add((TVirtualKey)Spec_ChangeOperator);
		keyList.add((TVirtualKey)Spec_CashIn);
		keyList.add((TVirtualKey)Spec_CashOut);
		keyList.add((TVirtualKey)Spec_ShiftOpen);
		keyList.add((TVirtualKey)Spec_ShiftClose);
		keyList.add((TVirtualKey)Spec_FiscalDaily);
		keyList.add((TVirtualKey)Spec_FiscalPeriod);
		keyList.add((TVirtualKey)Spec_DrawerStatus);
		keyList.add((TVirtualKey)Spec_ProgramTesting);
		keyList.add((TVirtualKey)Spec_DatabaseReports);
		keyList.add((TVirtualKey)Spec_Reports_AddCashiers);
		keyList.add((TVirtualKey)Spec_Find_Receipt);
		keyList.add((TVirtualKey)SpecBtn_CardPaymentDayReport);
		keyList.add((TVirtualKey)SpecBtn_CardPaymentLastTransaction);
		keyList.add((TVirtualKey)SpecBtn_ReceiptRefundInvoiceList);
		keyList.add((TVirtualKey)SpecBtn_GiftCardsActivate);
		keyList.add((TVirtualKey)SpecBtn_GiftCardsTopUp);
		keyList.add((TVirtualKey)SpecBtn_GiftCardsCheck);
		keyList.add((TVirtualKey)Spec_Delivery);
		//Skróty 1-40:
		keyList.add((TVirtualKey)Shcut_K01);
		keyList.add((TVirtualKey)Shcut_K02);
		keyList.add((TVirtualKey)Shcut_K03);
		keyList.add((TVirtualKey)Shcut_K04);
		keyList.add((TVirtualKey)Shcut_K05);
		keyList.add((TVirtualKey)Shcut_K06);
		keyList.add((TVirtualKey)Shcut_K07);
		keyList.add((TVirtualKey)Shcut_K08);
		keyList.add((TVirtualKey)Shcut_K09);
		keyList.add((TVirtualKey)Shcut_K10);
		keyList.add((TVirtualKey)Shcut_K11);
		keyList.add((TVirtualKey)Shcut_K12);
		keyList.add((TVirtualKey)Shcut_K13);
		keyList.add((TVirtualKey)Shcut_K14);
		keyList.add((TVirtualKey)Shcut_K15);
		keyList.add((TVirtualKey)Shcut_K16);
		keyList.add((TVirtualKey)Shcut_K17);
		keyList.add((TVirtualKey)Shcut_K18);
		keyList.add((TVirtualKey)Shcut_K19);
		keyList.add((TVirtualKey)Shcut_K20);
		keyList.add((TVirtualKey)Shcut_K21);
		keyList.add((TVirtualKey)Shcut_K22);
		keyList.add((TVirtualKey)Shcut_K23);
		keyList.add((TVirtualKey)Shcut_K24);
		keyList.add((TVirtualKey)Shcut_K25);
		keyList.add((TVirtualKey)Shcut_K26);
		keyList.add((TVirtualKey)Shcut_K27);
		keyList.add((TVirtualKey)Shcut_K28);
		keyList.add((TVirtualKey)Shcut_K29);
		keyList.add((TVirtualKey)Shcut_K30);
		keyList.add((TVirtualKey)Shcut_K31);
		keyList.add((TVirtualKey)Shcut_K32);
		keyList.add((TVirtualKey)Shcut_K33);
		keyList.add((TVirtualKey)Shcut_K34);
		keyList.add((TVirtualKey)Shcut_K35);
		keyList.add((TVirtualKey)Shcut_K36);
		// Shcut_K37 to Shcut_K40 have no built-in definitions; registering them is the only way
		// configuration can bind them.
		keyList.add((TVirtualKey)Shcut_K37);
		keyList.add((TVirtualKey)Shcut_K38);
		keyList.add((TVirtualKey)Shcut_K39);
		keyList.add((TVirtualKey)Shcut_K40);
		keyList.add((TVirtualKey)Rec_ShowHelp);
		//Klawisze sortowania/filtrowania tabeli:
		keyList.add((TVirtualKey)Tab_Sort1);
		keyList.add((TVirtualKey)Tab_Sort2);
		keyList.add((TVirtualKey)Tab_Sort3);
		keyList.add((TVirtualKey)Tab_Sort4);
		keyList.add((TVirtualKey)Tab_InvokeFilterWindow);
		keyList.add((TVirtualKey)Tab_InvokeFastFilter);
		keyList.add((TVirtualKey)Tab_InvokeFilterWindow1);
		keyList.add((TVirtualKey)Tab_InvokeFilterWindow2);
		keyList.add((TVirtualKey)Tab_InvokeFilterWindow3);
		keyList.add((TVirtualKey)Tab_InvokeFilterWindow4);
		// Each of the four set-filter keys is registered separately under its own name.
		keyList.add((TVirtualKey)Tab_SetFilter1);
		keyList.add((TVirtualKey)Tab_SetFilter2);
		keyList.add((TVirtualKey)Tab_SetFilter3);
		keyList.add((TVirtualKey)Tab_SetFilter4);
		keyList.add((TVirtualKey)Tab_ClearFilter1);
		keyList.add((TVirtualKey)Tab_ClearFilter2);
		keyList.add((TVirtualKey)Tab_ClearFilter3);
		keyList.add((TVirtualKey)Tab_ClearFilter4);
		//Klawisze inicjujące płatność i obsługujące sposoby płatności:					
		keyList.add((TVirtualKey)Pmt_Cash);
		keyList.add((TVirtualKey)Pmt_01);
		keyList.add((TVirtualKey)Pmt_02);
		keyList.add((TVirtualKey)Pmt_03);
		keyList.add((TVirtualKey)Pmt_04);
		keyList.add((TVirtualKey)Pmt_05);
		keyList.add((TVirtualKey)Pmt_06);
		keyList.add((TVirtualKey)Pmt_07);
		keyList.add((TVirtualKey)Pmt_08);
		keyList.add((TVirtualKey)Pmt_09);
		// Pmt_09 and Pmt_10 are registered even though they start with no definitions.
		keyList.add((TVirtualKey)Pmt_10);
		//Klawisze inicjownia obsługi czytnika kart:
		keyList.add((TVirtualKey)Oth_ScanMagneticCard);
		//Klawisze paragonu:
		keyList.add((TVirtualKey)Btn_ReceiptRefund);
		keyList.add((TVirtualKey)Btn_ReceiptRefund_Select_Receipt);
		keyList.add((TVirtualKey)Btn_ReceiptRefund_Select_Item);
		keyList.add((TVirtualKey)Btn_ReceiptRefund_Select_Item_All);
		keyList.add((TVirtualKey)Btn_ReceiptRefund_Unselect_Item_All);
		keyList.add((TVirtualKey)Btn_ReceiptRefund_Set_Quantity);
		keyList.add((TVirtualKey)Btn_Invoice);
		keyList.add((TVirtualKey)Btn_InvoiceVAT);
		// Btn_BiletLotniczy's definition is VK_L with the second flag.
		keyList.add((TVirtualKey)Btn_BiletLotniczy);
		keyList.add((TVirtualKey)Btn_PrintItemsInfo);
		keyList.add((TVirtualKey) Btn_DefaultTab);
		keyList.add((TVirtualKey) Btn_FastJumpToTab1);
		keyList.add((TVirtualKey) Btn_FastJumpToTab2);
		keyList.add((TVirtualKey) Btn_FastJumpToTab3);
		keyList.add((TVirtualKey) Btn_FastJumpToTab4);
		keyList.add((TVirtualKey) Btn_FastJumpToTab5);
		keyList.add((TVirtualKey) Btn_FastJumpToTab6);
		keyList.add((TVirtualKey) Btn_FastJumpToTab7);
		keyList.add((TVirtualKey) Btn_FastJumpToTab8);
		keyList.add((TVirtualKey) Btn_FastJumpToTab9);
		keyList.add((TVirtualKey) Btn_FastJumpToTab10);
		keyList.add((TVirtualKey) Btn_FastJumpToTab11);
		// Btn_LastReceiptTab is registered before Btn_ReceiptTab, so it is read and saved first.
		keyList.add((TVirtualKey) Btn_LastReceiptTab);
		keyList.add((TVirtualKey) Btn_ReceiptTab);
		keyList.add((TVirtualKey) Btn_TabCustomerData);
		keyList.add((TVirtualKey) Btn_TabItemsList);
		keyList.add((TVirtualKey) Btn_TabCategoryList);
		keyList.add((TVirtualKey) Btn_TabSpecialFunctions);
		keyList.add((TVirtualKey) Btn_TabsShcutButton0);
		keyList.add((TVirtualKey) Btn_TabsShcutButton1);
		keyList.add((TVirtualKey) Btn_TabsShcutButton2);
		keyList.add((TVirtualKey) Btn_TabsShcutButton3);
		keyList.add((TVirtualKey) Btn_TabsShcutButton4);
		keyList.add((TVirtualKey) Btn_TabsShcutButton5);
		keyList.add((TVirtualKey) Btn_TabsShcutButton6);
		keyList.add((TVirtualKey) Btn_TabsShcutButton7);
		keyList.add((TVirtualKey) Btn_TabsShcutButton8);
		keyList.add((TVirtualKey) Btn_TabsShcutButton9);
		keyList.add((TVirtualKey) Btn_TabReceiptButtons);
		keyList.add((TVirtualKey) Btn_TabBills);
		keyList.add((TVirtualKey) Btn_TabBarcodeSearching);
		//Klawisze przypisane do dystrybutorów paliwowych:
		keyList.add((TVirtualKey) Petrol_Dispenser_01);
		keyList.add((TVirtualKey) Petrol_Dispenser_02);
		keyList.add((TVirtualKey) Petrol_Dispenser_03);
		keyList.add((TVirtualKey) Petrol_Dispenser_04);
		keyList.add((TVirtualKey) Petrol_Dispenser_05);
		keyList.add((TVirtualKey) Petrol_Dispenser_06);
		keyList.add((TVirtualKey) Petrol_Dispenser_07);
		keyList.add((TVirtualKey) Petrol_Dispenser_08);
		keyList.add((TVirtualKey) Petrol_Dispenser_09);
		keyList.add((TVirtualKey) Petrol_Dispenser_10);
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
		keyList.add((TVirtualKey) Petrol_Dispenser_21);
		keyList.add((TVirtualKey) Petrol_Dispenser_22);
		keyList.add((TVirtualKey) Petrol_Dispenser_23);
		keyList.add((TVirtualKey) Petrol_Dispenser_24);
		keyList.add((TVirtualKey) Petrol_Dispenser_25);
		keyList.add((TVirtualKey) Petrol_Dispenser_26);
		keyList.add((TVirtualKey) Petrol_Dispenser_27);
		keyList.add((TVirtualKey) Petrol_Dispenser_28);
		keyList.add((TVirtualKey) Petrol_Dispenser_29);
		// All thirty dispenser keys are registered in numeric order.
		keyList.add((TVirtualKey) Petrol_Dispenser_30);
		keyList.add((TVirtualKey) Petrol_LockDispenser);
		keyList.add((TVirtualKey) Petrol_UnlockDispenser);
		keyList.add((TVirtualKey) Petrol_LockAllDispensers);
		keyList.add((TVirtualKey) Petrol_UnlockAllDispensers);
		keyList.add((TVirtualKey) Petrol_Prices);
		// Registered under the stored name "PetrolDocumentSS".
		keyList.add((TVirtualKey) Petrol_DocumentSS);
		keyList.add((TVirtualKey) Petrol_DayNight);
		keyList.add((TVirtualKey) Petrol_Loyalty_PCFlota);
		keyList.add((TVirtualKey) Petrol_Loyalty_UTA);
		keyList.add((TVirtualKey) Petrol_Loyalty_DKV);
		//Klawisze formatki dokumentów:
		keyList.add((TVirtualKey) BtnDoc_Supplier);
		keyList.add((TVirtualKey) BtnDoc_DateCreate);
		keyList.add((TVirtualKey) BtnDoc_DateDelivery);
		keyList.add((TVirtualKey) BtnDoc_RemoveItem);
		keyList.add((TVirtualKey) BtnDoc_ImportFromStockTacking);
		keyList.add((TVirtualKey) BtnDoc_ImportFromFile);
		keyList.add((TVirtualKey) BtnDoc_ImportFromOherOrder);
		keyList.add((TVirtualKey) BtnDoc_Comment);
		keyList.add((TVirtualKey) BtnDoc_CopyQuantity);
		keyList.add((TVirtualKey) BtnDoc_GenerateOrder);
		keyList.add((TVirtualKey) BtnDoc_SelectPattern);
		keyList.add((TVirtualKey) BtnDoc_Print);
		keyList.add((TVirtualKey) BtnDoc_PrintLabel);
		keyList.add((TVirtualKey) BtnDoc_Freeze);
		keyList.add((TVirtualKey) BtnDoc_Unfreeze);
		keyList.add((TVirtualKey) BtnDoc_Sort);
		keyList.add((TVirtualKey) BtnDoc_FindContext);
		keyList.add((TVirtualKey) BtnDoc_Automat);
		keyList.add((TVirtualKey) BtnDoc_Weight);
		keyList.add((TVirtualKey) BtnDoc_EdiExport);
		keyList.add((TVirtualKey) BtnDoc_CombineItem);
		keyList.add((TVirtualKey) BtnDoc_Edit);
		keyList.add((TVirtualKey) BtnDoc_NewLot);
		keyList.add((TVirtualKey) BtnDoc_ForcePrintLabel);
		// Registered under the stored name "Btn_AdditionalTexts".
		keyList.add((TVirtualKey) BtnDoc_AdditionalTexts);
		//Klawisze rabatów/promocji:
		keyList.add((TVirtualKey) Btn_DisableDiscountRules);
		keyList.add((TVirtualKey) Btn_FiscalPresentMode);
		keyList.add((TVirtualKey) Btn_PresentMode);
		keyList.add((TVirtualKey) Btn_PackageMode);
		keyList.add((TVirtualKey) Btn_PrintCustomerData);
		// This is the last key added. Any new key must be appended to this method, or readMapCfg,
		// saveMapCfg, resetToDefault and getKeyForName will not see it.
		keyList.add((TVirtualKey) Btn_SaveAsDefault);
	}
}
