package pl.com.galnolix.appbasegui;
import java.awt.event.KeyEvent;

import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;

/**
 * Wspólne definicje skrótów klawiszowych.
 */

public class TCommonVirtualKeys  {
    
	/**
	 * Bound to the numeric keypad plus key (VK_ADD), not the main-row plus. The first argument is
	 * the key's identifier string and is kept exactly as written, since it may not match the field
	 * name.
	 */
	public static final IVirtualKey Std_AddComment       = new TVirtualKey("Std_AdComment", new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_ADD)}, "Dodanie komentarza", "Komentarz");
    /**
     * This label comes from Messages at class initialization. Messages.getInstance() must
     * therefore work before any code touches this class, or loading the class fails. Unlike its
     * neighbours, this field is not final, so the binding can be replaced at run time.
     */
    public static       IVirtualKey Std_Ok               = new TVirtualKey("Std_Ok",              new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_ENTER)},      "Akceptacja, potwierdzenie, wybranie elementu", Messages.getInstance().getString("TCommonVirtualKeys.Akceptuj"));    //Klawisz Enter
    /**
     * Escape and Enter are also listed in Std_BreakLockedSession. These keys are shared between
     * more than one virtual key.
     */
    public static final IVirtualKey Std_Cancel           = new TVirtualKey("Std_Cancel",          new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_ESCAPE)},     "Rezygnacja, wyjście, anulacja", "Anuluj");    //Klawisz Esc
    /**
     * Judging by the trailing comments here and on Shift+Tab, the second boolean of TKeyDefinition
     * marks Alt and the third marks Shift. For example, (VK_N, false, true, false) means Alt+N.
     */
    public static final IVirtualKey Std_No               = new TVirtualKey("Std_No",              new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_N,false,true,false)},  "", "NIE");  //Alt+N 
    public static final IVirtualKey Std_Close            = new TVirtualKey("Std_Close",           new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_C,false,true,false)},  "Zamknięcie okna",              "Zamknij");    //Alt+C
    public static final IVirtualKey Std_AcceptAll        = new TVirtualKey("Std_AcceptAll",       new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_F2)},         "Akceptacja wszystkiego (całe okno)", "AKCEPTUJ WSZ.");                  //F2
    /**
     * The cursor keys have empty description and label strings, so anything listing keys by label
     * gets nothing for them.
     */
    public static final IVirtualKey Std_CursorUp         = new TVirtualKey("Std_CursorUp",        new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_UP)},         "", "");    //Klawisz Góra
    /**
     * Std_FocusNextReceipt uses the same key code with the Shift flag set. Only the modifier tells
     * the two bindings apart.
     */
    public static final IVirtualKey Std_CursorRight      = new TVirtualKey("Std_CursorRight",     new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_RIGHT)},      "", "");    //Klawisz Prawo
    public static final IVirtualKey Std_CursorDown       = new TVirtualKey("Std_CursorDown",      new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_DOWN)},       "", "");    //Klawisz Dół
    public static final IVirtualKey Std_CursorLeft       = new TVirtualKey("Std_CursorLeft",      new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_LEFT)},       "", "");    //Klawisz Lewo
    public static final IVirtualKey Std_PgUp             = new TVirtualKey("Std_PgUp",            new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_PAGE_UP)},    "", "");    //Klawisz PageUp
    public static final IVirtualKey Std_PgDown           = new TVirtualKey("Std_PgDown",          new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_PAGE_DOWN)},  "", "");                                  //Klawisz PageDown
    public static final IVirtualKey Std_FocusCycle       = new TVirtualKey("Std_FocusCycle",      new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_TAB)},        "Przełączanie pomiędzy listą towarów i pozycjami paragonu", "TAB");	//Tab
    /**
     * The key code is the same as Std_FocusCycle. Only the third boolean (Shift) makes this the
     * reverse direction.
     */
    public static final IVirtualKey Std_FocusCycleRevert = new TVirtualKey("Std_FocusCycleRevert",new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_TAB, false,false,true)},"Przełączanie pomiędzy listą towarów i pozycjami paragonu","Shift+TAB");	//Shift+ Tab
    /**
     * The array is declared as IKeyDefinition[] rather than TKeyDefinition[], so the TVirtualKey
     * constructor accepts either array type.
     */
    public static final IVirtualKey Std_FocusNextReceipt  = new TVirtualKey("Std_FocusNextReceipt",new IKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_RIGHT, false,false,true)},"Przejście na zakładkę nastepnego dokumentu", "NAST. PARAGON");			//Shift+Right
    public static final IVirtualKey Std_FocusPrevReceipt  = new TVirtualKey("Std_FocusPrevReceipt",new IKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_LEFT,  false,false,true)},"Przejście na zakładkę poprzedniego dokumentu","POPRZ. PARAGON");			//Shift+Left
    /**
     * Shift+Down and Shift+Up switch tabs. Plain Down and Up stay with the cursor keys above.
     */
    public static final IVirtualKey Std_FocusNextTab      = new TVirtualKey("Std_FocusNextTab",new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_DOWN,  false,false,true)}, "Przejście na nastepną zakładkę", "NAST. ZAKŁ.");		//Shift+Down
    public static final IVirtualKey Std_FocusPrevTab      = new TVirtualKey("Std_FocusPrevTab",new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_UP,    false,false,true)}, "Przejście na poprzednią zakładkę", "POPRZ. ZAKŁ.");			//Shift+Up
    /**
     * Several key definitions in one array: pressing Space, Escape or Enter each raises this one
     * virtual key. Escape and Enter are also the plain Std_Cancel and Std_Ok bindings.
     */
    public static final IVirtualKey Std_BreakLockedSession = new TVirtualKey("Std_BreakLockedSession", new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_SPACE), new TKeyDefinition(KeyEvent.VK_ESCAPE), new TKeyDefinition(KeyEvent.VK_ENTER)}, "Wywołanie okna logowania z zablokowanej sesji", "LOGOWANIE");    //Spacja/Esc/Enter  
    
    /**
     * Alt+F7, with the Alt flag in the second boolean. The description and label are empty.
     */
    public static final IVirtualKey List_ShowLot        = new TVirtualKey("List_ShowLot",    new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_F7, false, true, false)},   "", "");    //Alt+F7
    
	/**
	 * Fills keyList with every virtual key, group by group, in the order written here. Anything
	 * that walks keyList sees the keys in this order. Each entry is cast to TVirtualKey, so a
	 * constant whose object is a different IVirtualKey implementation throws ClassCastException
	 * when this runs. The list holds the same instances as the static fields, not copies. Nothing
	 * here checks for duplicates, so a key added twice appears twice.
	 */
	private void initKeyList() {
		//Standardowe operacje i nawigacja:
		keyList.add((TVirtualKey)Std_Ok);
		keyList.add((TVirtualKey)Std_Cancel);
		keyList.add((TVirtualKey)Std_No);
		keyList.add((TVirtualKey)Std_Close);
		keyList.add((TVirtualKey)Std_AcceptAll);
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
		// Std_BreakLockedSession goes into the list once, even though it carries three key
		// definitions.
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
		// List_ShowLot is the only key in this group that is defined in the code shown above.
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
		keyList.add((TVirtualKey)Shcut_K37);
		keyList.add((TVirtualKey)Shcut_K38);
		keyList.add((TVirtualKey)Shcut_K39);
		keyList.add((TVirtualKey)Shcut_K40);
		// Rec_ShowHelp comes right after the shortcut keys, inside the same group.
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
		keyList.add((TVirtualKey) Petrol_Dispenser_30);
		keyList.add((TVirtualKey) Petrol_LockDispenser);
		keyList.add((TVirtualKey) Petrol_UnlockDispenser);
		keyList.add((TVirtualKey) Petrol_LockAllDispensers);
		keyList.add((TVirtualKey) Petrol_UnlockAllDispensers);
		keyList.add((TVirtualKey) Petrol_Prices);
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
		keyList.add((TVirtualKey) BtnDoc_AdditionalTexts);
		//Klawisze rabatów/promocji:
		keyList.add((TVirtualKey) Btn_DisableDiscountRules);
		keyList.add((TVirtualKey) Btn_FiscalPresentMode);
		keyList.add((TVirtualKey) Btn_PresentMode);
		keyList.add((TVirtualKey) Btn_PackageMode);
		keyList.add((TVirtualKey) Btn_PrintCustomerData);
		keyList.add((TVirtualKey) Btn_SaveAsDefault);
	}

}
