package pl.com.galnolix.appbasegui;
import java.awt.event.KeyEvent;

import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;

/**
 * Shared virtual key constants, each built from a key name, its key definitions,
 * a description and a label.
 */
public class TCommonVirtualKeys {

  /* grupa klawiszy wirtualnych: Klawisze alfanumeryczne */
  public static final IVirtualKey Alf_Plus = new TVirtualKey("Alf_Plus", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_PLUS),
    new TKeyDefinition(KeyEvent.VK_EQUALS, false, false, true)
  }, "", "+");

  /**
   * Keys with no alternative definition react only to the single key code listed. Unlike Alf_Plus,
   * there is no second entry for a modified press.
   */
  public static final IVirtualKey Alf_Equals = new TVirtualKey("Alf_Equals", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_EQUALS)
  }, "", "=");

  /**
   * The second entry covers keyboards that send the digit key with a modifier instead of a
   * dedicated exclamation-mark code. The same three-flag form, with the last flag set, is used for
   * every shifted symbol in this group.
   */
  public static final IVirtualKey Alf_Exclamation = new TVirtualKey("Alf_Exclamation", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_EXCLAMATION_MARK),
    new TKeyDefinition(KeyEvent.VK_1, false, false, true)
  }, "", "!");

  public static final IVirtualKey Alf_Colon = new TVirtualKey("Alf_Colon", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_COLON),
    new TKeyDefinition(KeyEvent.VK_SEMICOLON, false, false, true)
  }, "", ":");

  /**
   * Only the digit-key form is listed, so this key is matched only by the modified press of 3.
   */
  public static final IVirtualKey Alf_Hash = new TVirtualKey("Alf_Hash", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_3, false, false, true)
  }, "", "#");

  public static final IVirtualKey Alf_Dollar = new TVirtualKey("Alf_Dollar", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_DOLLAR),
    new TKeyDefinition(KeyEvent.VK_4, false, false, true)
  }, "", "$");

  public static final IVirtualKey Alf_Underscore = new TVirtualKey("Alf_Underscore", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_UNDERSCORE),
    new TKeyDefinition(KeyEvent.VK_MINUS, false, false, true)
  }, "", "_");

  public static final IVirtualKey Alf_Percent = new TVirtualKey("Alf_Percent", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_5, false, false, true)
  }, "", "%");

  public static final IVirtualKey Alf_Question_Mark = new TVirtualKey("Alf_Question_Mark", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_SLASH, false, false, true)
  }, "", "?");

  /**
   * The dedicated brace code comes first and the bracket key with the last flag set comes second.
   * Both definitions map to the same virtual key.
   */
  public static final IVirtualKey Alf_Bracket3_Close = new TVirtualKey("Alf_Bracket3_Close", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_BRACERIGHT),
    new TKeyDefinition(KeyEvent.VK_CLOSE_BRACKET, false, false, true)
  }, "", "}");

  /**
   * This uses the dead-key code, so it matches only layouts that report tilde as a dead key.
   */
  public static final IVirtualKey Alf_Tilde = new TVirtualKey("Alf_Tilde", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_DEAD_TILDE)
  }, "", "~");

  public static final IVirtualKey Alf_Single_Apostrophe = new TVirtualKey("Alf_Single_Apostrophe", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_QUOTE)
  }, "", "'");

  /**
   * The unmodified back slash is already taken by Btn_PaperFeed, so the vertical bar is reachable
   * only with the last flag set.
   */
  public static final IVirtualKey Alf_VerticalBar = new TVirtualKey("Alf_VerticalBar", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_BACK_SLASH, false, false, true)
  }, "", "|");

  public static final IVirtualKey Alf_Period = new TVirtualKey("Alf_Period", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_PERIOD)
  }, "", ".");

  public static final IVirtualKey Alf_Semicolon = new TVirtualKey("Alf_Semicolon", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_SEMICOLON)
  }, "", ";");

  /* grupa klawiszy wirtualnych: Przyciski biznesowe */
  public static final IVirtualKey Btn_ItemDeleteSelected = new TVirtualKey("Btn_ItemDeleteSelected", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_HOME)
  }, "Storno towaru wskazanego na liście", "WYCOFAJ");

  public static final IVirtualKey Btn_ItemQuantity = new TVirtualKey("Btn_ItemQuantity", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_MULTIPLY)
  }, "Podanie ilości towaru", "ILOŚĆ");

  public static final IVirtualKey Btn_ItemPrice = new TVirtualKey("Btn_ItemPrice", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_SUBTRACT)
  }, "Podanie ceny towaru", "CENA");

  /**
   * Subtract is bound three ways: plain for CENA, with the second flag for WARTOŚĆ, and with the
   * first flag for POZIOM CEN. Changing one flag moves the key onto another action.
   */
  public static final IVirtualKey Btn_ItemValue = new TVirtualKey("Btn_ItemValue", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_SUBTRACT, false, true, false)
  }, "Podanie wartości towaru", "WARTOŚĆ");

  public static final IVirtualKey Btn_SetPriceLevel = new TVirtualKey("Btn_SetPriceLevel", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_SUBTRACT, true, false, false)
  }, "Wybór poziomu cen", "POZIOM CEN");

  /**
   * The labels in this group contain a doubled percent sign. Keep the same form when adding a
   * label with a percent sign, so that it renders like its neighbours.
   */
  public static final IVirtualKey Btn_ItemDiscountPerc = new TVirtualKey("Btn_ItemDiscountPerc",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_DIVIDE, true, false, false)
  }, "Rabat procentowy na towar", "RABAT %% TOWAR");

  /**
   * All four flags are written out here even though they are all false. The single-argument form
   * used elsewhere gives the plain key.
   */
  public static final IVirtualKey Btn_ReceiptDiscountPerc = new TVirtualKey("Btn_ReceiptDiscountPerc",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_DIVIDE, false, false, false)
  }, "Rabat procentowy na cały paragon", "RABAT %% PARAG");

  public static final IVirtualKey Btn_ReceiptMarkupPerc = new TVirtualKey("Btn_ReceiptMarkupPerc",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_MULTIPLY, true, false, false)
  }, "Narzut procentowy na cały paragon", "Narzut %% PARAG");

  public static final IVirtualKey Btn_ItemMarkupPerc = new TVirtualKey("Btn_ItemMarkupPerc", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_MULTIPLY, false, false, true)
  }, "Narzut procentowy na towar", "Narzut %% TOWAR");

  /**
   * The numeric-pad add key carries seven save actions, told apart only by their flag combination.
   * A new combination must not repeat one already listed here.
   */
  public static final IVirtualKey Btn_ReceiptSave = new TVirtualKey("Btn_ReceiptSave",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ADD)
  }, "Zapis paragonu", "RAZEM");

  public static final IVirtualKey Btn_PetrolExternalReleaseSave = new TVirtualKey("Btn_PetrolExternalReleaseSave",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ADD, true, false, false)
  }, "Zapis WZ-tki paliw.", "RAZEM");

  public static final IVirtualKey Btn_ReceiptExternalReleaseSave = new TVirtualKey("Btn_ReceiptExternalReleaseSave",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ADD, false, true, false)
  }, "Zapis WZ-tki parag.", "RAZEM");

  public static final IVirtualKey Btn_StandardExternalReleaseSave = new TVirtualKey("Btn_StandardExternalReleaseSave",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ADD, false, false, true)
  }, "Zapis WZ-tki", "RAZEM");

  /**
   * The key name and the label are identical here. Renaming the key name string changes how the
   * key is identified, not only what is displayed.
   */
  public static final IVirtualKey Btn_ReceiptRozchodWewnetrznySave = new TVirtualKey("Btn_ReceiptRozchodWewnetrznySave", new TKeyDefinition[]{
    new TKeyDefinition(KeyEvent.VK_ADD, false, true, true)
  }, "Zapis RW", "Zapis RW");

  public static final IVirtualKey Btn_ReceiptRoomSave = new TVirtualKey("Btn_ReceiptRoomSave",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ADD, true, false, true)
  }, "Zapis na pokój", "Rachunek na pokój");

  public static final IVirtualKey Btn_ReceiptDeliverySave = new TVirtualKey("Btn_ReceiptDeliverySave",new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ADD, true, true, false)
  }, "Zamrożenie rachuneku z dostawą", "Rachunek z dostawą");

  public static final IVirtualKey Btn_ReceiptInvoiceVATSave = new TVirtualKey("Btn_ReceiptInvoiceVATSave", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_V, true, false, false)
  }, "Zapis faktury VAT", "Zapis faktury VAT");

  public static final IVirtualKey Btn_ReceiptCancel = new TVirtualKey("Btn_ReceiptCancel", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_ESCAPE)
  }, "Anulowanie całego paragonu", "ANULUJ PARAG.");

  /**
   * Btn_RemoveCustomer below uses the same key code and flags.
   */
  public static final IVirtualKey Btn_ReadWeight = new TVirtualKey("Btn_ReadWeight", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F3, true, true, false)
  }, "Odczyt wagi z wagi przykasowej", "WAGA");

  public static final IVirtualKey Btn_ReadWeightReceipt = new TVirtualKey("Btn_ReadWeightReceipt", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F3, true, true, true)
  }, "Odczyt wagi paragonu", "WAGA Paragonu");

  public static final IVirtualKey Btn_ItemDeleteLast = new TVirtualKey("Btn_ItemDeleteLast", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_INSERT)
  }, "Storno ostatniego nabitego towaru", "WYCOFAJ OST.");

  public static final IVirtualKey Btn_PriceCheck = new TVirtualKey("Btn_PriceCheck", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F1, true, true, false)
  }, "Sprawdzenie ceny towaru", "SPRAWDŹ CENĘ");

  /**
   * F1 to F12 with the first two flags set form a block of business actions. Check the whole file
   * for a combination before reusing it.
   */
  public static final IVirtualKey Btn_LoyaltyCheck = new TVirtualKey("Btn_LoyaltyCheck", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F4, true, true, false)
  }, "Sprawdzanie stałego klienta", "SPRAWDŹ KLIENTA");

  public static final IVirtualKey Btn_ItemDeleteByBarcode = new TVirtualKey("Btn_ItemDeleteByBarcode", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_PAGE_UP)
  }, "Storno towaru o podanym kodzie", "WYCOFAJ KOD");

  public static final IVirtualKey Btn_OpenDrawer = new TVirtualKey("Btn_OpenDrawer", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_END)
  }, "Otwarcie szuflady", "SZUFLADA");

  public static final IVirtualKey Btn_PaperFeed = new TVirtualKey("Btn_PaperFeed", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_BACK_SLASH)
  }, "Wysuw papieru", "WYSUW PAPIERU");

  public static final IVirtualKey Btn_AddDriver = new TVirtualKey("Btn_AddDriver", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F2, true, false, true)
  }, "Przypisz kierowcę do zamówienia", "Przypisz kierowcę");

  public static final IVirtualKey Btn_AddCustomer = new TVirtualKey("Btn_AddCustomer", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F2, true, true, false)
  }, "Rejestracja karty stałego klienta", "KARTA RAB.");

  /**
   * Three customer-card keys share the same description and label. They can be told apart only by
   * their key name.
   */
  public static final IVirtualKey Btn_AddCustomerPhoneNumber = new TVirtualKey("Btn_AddCustomerPhoneNumber", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_T, true, false, false)
  }, "Rejestracja karty stałego klienta", "KARTA RAB.");

  /**
   * Spec_NewReceipt uses the same key code and flags.
   */
  public static final IVirtualKey Btn_AddCustomerFromList = new TVirtualKey("Btn_AddCustomerFromList", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F1, true, false, false)
  }, "Rejestracja karty stałego klienta", "KARTA RAB.");

  /**
   * All three flags are set here; this is the only F2 variant with that combination.
   */
  public static final IVirtualKey Btn_EnterCustomerNip = new TVirtualKey("Btn_EnterCustomerNip", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F2, true, true, true)
  }, "Wprowadzenie Nip-u klienta", "NIP KLIENTA");

  public static final IVirtualKey Btn_EnterKDRCode = new TVirtualKey("Btn_EnterKDRCode", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_R, true, true, true)
  }, "Wprowadzenie kodu karty KDR", "KARTA KDR");

  /**
   * Btn_ReadWeight above uses the same key code and flags.
   */
  public static final IVirtualKey Btn_RemoveCustomer = new TVirtualKey("Btn_RemoveCustomer", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F3, true, true, false)
  }, "Usunięcie stałego klienta", "USUNIĘCIE KARTY RAB.");

  public static final IVirtualKey Btn_SetLoyaltyCouponCode = new TVirtualKey("Btn_SetLoyaltyCouponCode", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F5, true, true, false)
  }, "Rejestracja kuponu", "KUPON LOJAL.");

  public static final IVirtualKey Btn_SetLoyaltyCouponCodes = new TVirtualKey("Btn_SetLoyaltyCouponCodes", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F6, true, true, false)
  }, "Edycja kuponów", "KUPONY LOJAL.");

  public static final IVirtualKey Btn_SetLoyaltyDiscountCouponCodes = new TVirtualKey("Btn_SetLoyaltyDiscountCouponCodes", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F6, false, true, true)
  }, "Edycja rabatu kuponowego", "RABAT KUPONOWY");

  /**
   * Btn_BillbirdBill uses the same key code and flags.
   */
  public static final IVirtualKey Btn_SetShellCouponCodes = new TVirtualKey("Btn_SetShellCouponCodes", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F7, true, true, false)
  }, "Rejestracja kuponu Shell", "KUPON LOJAL. SHELL");

  /**
   * An empty definition array leaves the key with no keyboard binding by default. It keeps its
   * name, description and label.
   */
  public static final IVirtualKey Btn_ShowLastReceipt = new TVirtualKey("Btn_ShowLastReceipt", new IKeyDefinition[0], "Wyświetlenie informacji o ostatnio wprowadzonym paragonie", "POKAŻ OSTATNI PAR.");

  public static final IVirtualKey Btn_CardSale = new TVirtualKey("Btn_CardSale", new IKeyDefinition[0], "Pobranie dowolnej kwoty z karty płatniczej", "KARTA PL. SPRZED.");

  public static final IVirtualKey Btn_CardRefund = new TVirtualKey("Btn_CardRefund", new IKeyDefinition[0], "Zwrot dowolnej kwoty na kartę płatniczą", "KARTA PL. REFUND.");
  /**
   * This is bound to plain F7, with no flags. The permanent variant below has no binding.
   */
  public static final IVirtualKey Btn_PackageReturn = new TVirtualKey("Btn_PackageReturn", new TKeyDefinition[] {
          new TKeyDefinition(KeyEvent.VK_F7)
          }, "Zwrot opakowania (tylko raz)", "ZWROT OPAK.");
  /**
   * The label is the same as Btn_PackageReturn. Only the key name and description tell them apart.
   */
  public static final IVirtualKey Btn_PackageReturnPerm = new TVirtualKey("Btn_PackageReturnPerm", new IKeyDefinition[0], "Zwrot opakowania (na stałe)", "ZWROT OPAK.");
  public static final IVirtualKey Btn_BillbirdBill = new TVirtualKey("Btn_BillbirdBill", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F7, true, true, false)
  }, "Zapłata za rachunek (energia, telefon)", "VIA RACHUNEK");

  public static final IVirtualKey Btn_BillbirdPrepaid = new TVirtualKey("Btn_BillbirdPrepaid", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F8, true, true, false)
  }, "Zakup doładowania pre-paid (np. telepin)", "VIA PRE-PAID");
  
  public static final IVirtualKey Btn_BillbirdRemoveAllBills = new TVirtualKey("Btn_BillbirdRemoveAllBills", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F9, true, true, false)
  }, "Usunięcie wszystkich wprowadzonych rachunków", "ANULUJ RACHUNKI");

  /**
   * This uses F9 with only the last flag set, while remove-all uses F9 with the first two flags.
   */
  public static final IVirtualKey Btn_BillbirdRemoveSelectedBill = new TVirtualKey("Btn_BillbirdRemoveSelectedBill", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F9, false, false, true)
  }, "Usunięcie zaznaczonego na liście rachunku", "USUŃ RACHUNEK");
  public static final IVirtualKey Btn_ShowMPlatformRuleList = new TVirtualKey("Btn_ShowMPlatformRuleList", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_M, true, false, false)
  }, "Wykaz reguł M/platform", "Wykaz reguł M/platform");

  /**
   * This key has no keyboard binding. The empty array is typed as TKeyDefinition rather than
   * IKeyDefinition as in the other unbound keys.
   */
  public static final IVirtualKey Btn_ShowPCLoyaltyRuleList = new TVirtualKey("Btn_ShowPCLoyaltyRuleList", new TKeyDefinition[0], "Wykaz reguł PC-Loyalty", "Wykaz reguł PC-Loyalty");

  public static final IVirtualKey Btn_PrintLabels = new TVirtualKey("Btn_PrintLabels", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F10, true, true, false)
  }, "Wydruk etykietek", "ETYKIETKA");

  /**
   * The variant with only the last flag set prints labels for the receipt positions, while the
   * first two flags print labels in general.
   */
  public static final IVirtualKey Btn_PrintLabelsByReceiptItems = new TVirtualKey("Btn_PrintLabelsByReceiptItems", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F10, false, false, true)
  }, "Wydruk etykietek wg pozycji paragonu", "ETYKIETKA DO PARAGONU");

  public static final IVirtualKey Btn_PrintLabelsForce = new TVirtualKey("Btn_PrintLabelsForce", new TKeyDefinition[0], "Wymuś wydruk etykietek", "WYMUŚ ETYK.");

  public static final IVirtualKey Btn_Inventory = new TVirtualKey("Btn_Inventory", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F11, true, true, false)
  }, "Inwentaryzacja", "INWENTAR.");

  public static final IVirtualKey Btn_ImportInventory = new TVirtualKey("Btn_ImportInventory", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F12, true, true, false)
  }, "Import inwentaryzacji na paragon", "IMPORT INWENT.");

  /**
   * Import and export use letter keys with only the second flag set.
   */
  public static final IVirtualKey Btn_Import = new TVirtualKey("Btn_Import", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_I, false, true, false)
  }, "Importowanie", "IMPORT");

  public static final IVirtualKey Btn_Export = new TVirtualKey("Btn_Export", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_E, false, true, false)
  }, "Eksportowanie", "EXPORT");

  /* grupa klawiszy wirtualnych: Przyciski sejfu */
  public static final IVirtualKey Safe_open = new TVirtualKey("Safe_open", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_O, false, false, true)
      }, "Otwarcie sejfu", "OTWARCIE SEJFU");

  public static final IVirtualKey Safe_close = new TVirtualKey("Safe_close", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_Z, false, false, true)
      }, "Zamknięcie sejfu", "ZAMKNIECIE SEJFU");

  public static final IVirtualKey Safe_payIn = new TVirtualKey("Safe_payIn", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_N, false, false, true)
      }, "Wpłata do sejfu", "WPLATA DO SEJFU");

  public static final IVirtualKey Safe_payOut = new TVirtualKey("Safe_payOut", new TKeyDefinition[]{
          new TKeyDefinition(KeyEvent.VK_T, false, false, true)
  }, "Wypłata z sejfu", "WYPLATA Z SEJFU");

  /**
   * The key name string starts in lower case although the field does not. The string, not the
   * field name, is what the key is constructed with.
   */
  public static final IVirtualKey Safe_Acceptation = new TVirtualKey("Safe_acceptation", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_P, false, false, true)
      }, "Przyjęcie do sejfu", "PRZYJECIE DO SEJFU");

  public static final IVirtualKey Safe_release = new TVirtualKey("Safe_release", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_W, false, false, true)
      }, "Wydanie z sejfu", "WYDANIE Z SEJFU");

  public static final IVirtualKey Safe_inventory = new TVirtualKey("Safe_inventory", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_R, false, false, true)
      }, "Rozliczenie sejfu", "ROZLICZENIE SEJFU");

  /**
   * The key name string is "Safe_checkOut", whose case differs from the field name.
   */
  public static final IVirtualKey Safe_CheckOut = new TVirtualKey("Safe_checkOut", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_S, false, false, true)
      }, "Raport stanu środków sejfu", "RAPORT STANU SRODKOW SEJFU");

  public static final IVirtualKey Safe_History = new TVirtualKey("Safe_history", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_H, false, false, true)
      }, "Historia operacji sejfu", "HISTORIA SEJFU");

  /* grupa klawiszy wirtualnych: Specjalne przyciski */
  public static final IVirtualKey Spec_NewReceipt = new TVirtualKey("Spec_NewReceipt", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F1, true, false, false)
  }, "Otwarcie nowej zakładki z paragonem", "NOWY PARAGON");

  /**
   * This uses the letter Q with the first flag set. It is the only binding that exits the program.
   */
  public static final IVirtualKey Spec_ExitProgram = new TVirtualKey("Spec_ExitProgram", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_Q, true, false, false)
  }, "Wyjście z programu PC-POS", "WYŁĄCZ PROG.");

  public static final IVirtualKey Spec_LockSession = new TVirtualKey("Spec_LockSession", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F2, true, false, false)
  }, "Blokada stanowiska", "BLOKADA STANOWISKA");

  public static final IVirtualKey Spec_ChangeOperator = new TVirtualKey("Spec_ChangeOperator", new TKeyDefinition[] {
    new TKeyDefinition(KeyEvent.VK_F3, true, false, false)
  }, "Przelogowanie na innego operatora", "OPERATOR");

  /**
   * F5 to F7 with only the first flag set are used for cash-in, cash-out and opening a shift. The
   * same F-keys with the first two flags set belong to the coupon and payment keys above.
   */
  public static final IVirtualKey Spec_CashIn = new TVirtualKey("Spec_CashIn", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F5, true, false, false)
  }, "Wpłata gotówki do kasy", "WPŁATA");

  public static final IVirtualKey Spec_CashOut = new TVirtualKey("Spec_CashOut", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F6, true, false, false)
  }, "Wypłata gotówki z kasy", "WYPŁATA");

  public static final IVirtualKey Spec_ShiftOpen = new TVirtualKey("Spec_ShiftOpen", new TKeyDefinition[] {
      new TKeyDefinition(KeyEvent.VK_F7, true, false, false)
  }, "Otwarcie zmiany kasjera", "OTWARCIE ZMIANY");
}
